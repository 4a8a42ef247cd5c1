package unnamed;

import com.seltezo.candycatchup.CandyCatchup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in-process the way the emulator does, and drives it through its canvas.
 */
public abstract class GameHarness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, BACK = -7;

    protected static CandyCatchup game;
    protected static GameCanvas canvas;

    protected static void startGame(String... jad) throws Exception
    {
        start("com.seltezo.candycatchup.CandyCatchup", jad);
        game = (CandyCatchup) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(game).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(game).getCurrent();
    }

    /** Starts a MIDlet in-process as the emulator does, with a fresh record store in memory. */
    protected static void start(String midlet, String... jad)
    {
        String[] args = {"--resizableDevice", "176", "208", "--rms", "memory", "--appclassloader", "system"};
        List<String> all = new ArrayList<>(Arrays.asList(args));
        all.addAll(Arrays.asList(jad));
        all.add(midlet);
        Headless.main(all.toArray(new String[0]));
    }

    /** Starts the game and skips the splash by a key, leaving it on the main menu. */
    protected static MainMenuScreen startAtMenu() throws Exception
    {
        startGame();
        waitFor(() -> scene() instanceof SplashScreen && ((BaseScreen) scene()).isRunning());
        press(SELECT);
        waitFor(() -> scene() instanceof MainMenuScreen && ((BaseScreen) scene()).isRunning());
        return (MainMenuScreen) scene();
    }

    protected static GameScreen scene()
    {
        return GameMidlet.getScene(game);
    }

    /**
     * Presses and releases a key, then waits for the game loop to take it in and to let it go (a
     * key counts as pressed again only after an update has seen it up).
     */
    protected static void press(int key) throws Exception
    {
        final Object target = scene();
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        waitFor(() -> scene() != target || (Integer) get(target, "keysToRelease") == 0 && (Integer) get(target, "keysPrevious") == 0);
    }

    /** Presses and releases a key on a screen that the test updates itself, as press does. */
    protected static boolean tap(BaseScreen screen, int key)
    {
        screen.keyPressed(key);
        screen.keyReleased(key);
        return screen.update() && screen.update();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call())
        {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected static Object get(Object target, String name) throws Exception
    {
        return field(target.getClass(), name).get(target);
    }

    protected static void set(Object target, String name, Object value) throws Exception
    {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class type, String name) throws Exception
    {
        for (Class c = type; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
