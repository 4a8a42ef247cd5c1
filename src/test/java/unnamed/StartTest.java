/*
 * Starts the game through the emulator and checks the first run: defaults when nothing is saved,
 * and the way from splash to menu to board. It also checks that the splash ends on its own, that
 * resources load by file type, and that extra JAD properties add an FPS counter and a further
 * splash logo.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest extends GameHarness
{
    @Test
    public void startsThroughSplashToMenuAndGame() throws Exception
    {
        startGame();
        waitFor(() -> scene() instanceof SplashScreen);
        // nothing saved yet: the defaults stand
        assertTrue(game.isSoundOn());
        assertEquals("", game.getPlayerName());
        assertEquals(1000000, game.getEntry(0).score);
        assertEquals(20000, game.getEntry(98).score);
        waitFor(() -> ((BaseScreen) scene()).isRunning());
        press(SELECT);
        waitFor(() -> scene() instanceof MainMenuScreen);
        press(SELECT);
        waitFor(() -> scene() instanceof CandyBoardScreen);
    }

    @Test
    public void splashEndsByItselfAfterItsLogos() throws Exception
    {
        startAtMenu();
        SplashScreen splash = new SplashScreen(game);
        splash.setSize(176, 208);
        // Each logo lasts 41 updates, counting the final update that returns false.
        int logos = ((Picture[]) get(splash, "logos")).length;
        int updates = 1;
        while (splash.update())
            updates++;
        assertEquals(logos * 41, updates);
        assertTrue(splash.nextScreen() instanceof MainMenuScreen);
    }

    @Test
    public void resourcesDecodeByTypeSkipOthersAndLeaveMissingNull() throws Exception
    {
        startGame();
        // Names are looked up in '/0.bin': the .ott entry becomes a sound, a missing name gives
        // null, and the PNG becomes a 16-pixel-wide picture.
        Object[] res = GameMidlet.loadResources("/0.bin", new String[] {"jingle.ott", "missing.png", "block2.png"});
        assertTrue(res[0] instanceof com.nokia.mid.sound.Sound);
        assertNull(res[1]);
        assertEquals(16, ((Picture) res[2]).getWidth());
    }

    @Test
    public void jadAddsDistributerLogoAndFpsCounter() throws Exception
    {
        File jad = File.createTempFile("candy", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad))
        {
            out.write("MIDlet-Name: CandyCatchup\nMIDlet-Vendor: Seltezo\nMIDlet-Version: 1.0.0\n"
                    + "MIDlet-1: CandyCatchup,,com.seltezo.candycatchup.CandyCatchup\n"
                    + "FPS: Enable\nDistributer-Logo: highscorepanel.png\n");
        }
        // The JAD is passed to the emulator as properties. Its distributer logo adds a fourth
        // splash logo, 128 pixels wide.
        startGame("--propertiesjad", jad.getPath());
        assertTrue(GameMidlet.isFpsEnabled(game));
        waitFor(() -> scene() instanceof SplashScreen && ((BaseScreen) scene()).isRunning());
        Picture[] logos = (Picture[]) get(scene(), "logos");
        assertEquals(4, logos.length);
        assertEquals(128, logos[3].getWidth());
        waitFor(() -> GameMidlet.getFpsText(game) != null);
    }
}
