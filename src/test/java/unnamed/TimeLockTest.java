/*
 * Runs a minimal GameMidlet subclass in the time-limited mode: a notice waits for a soft or select
 * key, then the scene plays until the MIDlet is destroyed. The emulator builds the MIDlet from its
 * class name, so the test hands it settings and reads its update count through static fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The framework's time-limited build, as a GameMidlet(frameRate, stepFactor) subclass runs it. */
public class TimeLockTest extends GameHarness
{
    /**
     * These are shared with the MIDlet the emulator creates: updates counts scene updates, and
     * noScene makes createScene return null.
     */
    static int updates;
    static boolean noScene;

    public static class TimedGame extends GameMidlet
    {
        public TimedGame()
        {
            // 30 is the frame rate and 1 the step factor, in the constructor's order.
            super(30, 1);
        }

        public void initialize()
        {
        }

        public GameScreen createScene()
        {
            if (noScene)
                return null;
            return new GameScreen()
            {
                public void setSize(int width, int height)
                {
                }

                public void release()
                {
                }

                public GameScreen nextScreen()
                {
                    return null;
                }

                public void onFocusChange(boolean focused)
                {
                }

                // Counts every update and returns true, so the scene never ends by itself.
                public boolean update()
                {
                    updates++;
                    return true;
                }

                public void paint(ScreenGraphics g)
                {
                }

                public void keyPressed(int keyCode)
                {
                }

                public void keyReleased(int keyCode)
                {
                }
            };
        }

        public void onPause(boolean paused)
        {
        }

        public void readState(DataInputStream in)
        {
        }

        public void writeState(DataOutputStream out)
        {
        }
    }

    private static GameMidlet startTimed(boolean withoutScene) throws Exception
    {
        noScene = withoutScene;
        start(TimedGame.class.getName());
        GameMidlet midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        return midlet;
    }

    @Test
    public void noticeHoldsUntilSoftOrSelectKeyThenTheGameEndsAfterItsFrames() throws Exception
    {
        GameMidlet midlet = startTimed(false);
        assertEquals(0, GameMidlet.getPlayMode(midlet));
        // UP is neither a soft key nor the select key, so the notice (play mode 0) stays and no
        // update runs.
        canvas.keyPressed(UP);
        Thread.sleep(200);
        assertEquals(0, GameMidlet.getPlayMode(midlet));
        assertEquals(0, updates);
        // SELECT switches to play mode 2 within keyPressed. 30 updates then run, as many as the
        // frame rate, before the MIDlet is destroyed.
        canvas.keyPressed(SELECT);
        assertEquals(2, GameMidlet.getPlayMode(midlet));
        waitFor(() -> (Boolean) get(midlet, "destroyed"));
        assertEquals(30, updates);
    }

    @Test
    public void aGameWithNoSceneToPlayIsDestroyedAndItsTimerStopped() throws Exception
    {
        GameMidlet midlet = startTimed(true);
        // With no scene to play, the MIDlet is destroyed and its timer is set to null.
        canvas.keyPressed(SELECT);
        waitFor(() -> (Boolean) get(midlet, "destroyed"));
        assertNull(get(midlet, "timer"));
    }
}
