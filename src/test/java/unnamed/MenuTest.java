/*
 * Tests the main menu: item wrapping, leaving the MIDlet, the audio option and its saved value,
 * and the credits, help and score views. These are told apart by screenState: 0 main menu, 1
 * options, 2 score list, 3 credits, 4 help. Some tests press keys through the running game loop.
 * Others build their own menu and step it with tap and update, so update counts are exact.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest extends GameHarness
{
    @Test
    public void menuWrapsAndExitEndsTheMidlet() throws Exception
    {
        // There are four items: UP from the first wraps to index 3 and DOWN returns to 0. SELECT
        // on index 3 ends the MIDlet, clearing its thread and scene and changing the emulator's
        // current MIDlet.
        MainMenuScreen menu = startAtMenu();
        press(UP);
        assertEquals(3, get(menu, "selectedIndex"));
        press(DOWN);
        assertEquals(0, get(menu, "selectedIndex"));
        press(UP);
        press(SELECT);
        waitFor(() -> get(game, "gameThread") == null);
        assertNull(scene());
        Object destroyed = get(game, "destroyed");
        assertEquals(Boolean.TRUE, destroyed);
        assertNotSame(game, (MIDlet) org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void audioTogglesIsSavedAndSilencesTheDevice() throws Exception
    {
        MainMenuScreen menu = startAtMenu();
        press(DOWN);
        press(SELECT);
        assertEquals(1, get(menu, "screenState"));
        PrintStream console = System.out;
        // Played sounds appear as 'Sound play' lines on standard output, so output is captured
        // while sound is toggled.
        ByteArrayOutputStream device = new ByteArrayOutputStream();
        System.setOut(new PrintStream(device, true));
        try
        {
            press(SELECT);
            assertFalse(game.isSoundOn());
            assertEquals("AUDIO OFF", ((String[]) get(menu, "optionItems"))[0]);
            // credits and back play the select and cancel sounds when sound is on
            press(DOWN);
            press(SELECT);
            press(BACK);
            assertFalse(device.toString().contains("Sound play"));
            // This SELECT turns sound back on and its own sound is printed. The last SELECT
            // switches it off again, which is the value that gets saved.
            press(SELECT);
            assertTrue(game.isSoundOn());
            assertTrue(device.toString().contains("Sound play"));
            press(SELECT);
        }
        finally
        {
            System.setOut(console);
        }
        // a new start reads the saved setting back
        game.initialize();
        assertFalse(game.isSoundOn());
        assertFalse((Boolean) get(game, "soundEnabled"));
    }

    /** A menu created as the game creates it, updated by the test, opened at its options. */
    private static MainMenuScreen options() throws Exception
    {
        startAtMenu();
        // Rank -1 is what the menu gets after a game that entered no score, as PlayTest shows.
        MainMenuScreen menu = new MainMenuScreen(game, -1);
        menu.setSize(176, 208);
        tap(menu, DOWN);
        tap(menu, SELECT);
        return menu;
    }

    @Test
    public void creditsSlideThroughAndBackReturnsAtOnce() throws Exception
    {
        MainMenuScreen menu = options();
        tap(menu, DOWN);
        tap(menu, SELECT);
        assertEquals(3, get(menu, "screenState"));
        int groups = 1;
        // An update may move to the next credit group. Counting steps up by one gives 11 groups,
        // after which the view returns to options by itself within 1000 updates.
        for (int i = 0; (Integer) get(menu, "screenState") == 3; i++)
        {
            assertTrue(i < 1000);
            int group = (Integer) get(menu, "creditGroup");
            menu.update();
            if ((Integer) get(menu, "creditGroup") == group + 1)
                groups++;
        }
        assertEquals(11, groups);
        assertEquals(1, get(menu, "screenState"));
        tap(menu, DOWN);
        tap(menu, SELECT);
        tap(menu, BACK);
        assertEquals(1, get(menu, "screenState"));
    }

    @Test
    public void helpAndHighscoreListsScrollAndStopAtBothEnds() throws Exception
    {
        MainMenuScreen menu = options();
        tap(menu, UP);
        tap(menu, SELECT);
        assertEquals(4, get(menu, "screenState"));
        // The help view's last row index is 11 and the score list's is 81. BACK from help returns
        // to options, and from the list to the main menu.
        scrollToBothEnds(menu, 29 - 18);
        tap(menu, BACK);
        assertEquals(1, get(menu, "screenState"));
        tap(menu, BACK);
        tap(menu, DOWN);
        tap(menu, DOWN);
        tap(menu, SELECT);
        assertEquals(2, get(menu, "screenState"));
        scrollToBothEnds(menu, 99 - 18);
        tap(menu, BACK);
        assertEquals(0, get(menu, "screenState"));
    }

    /** Holding a key scrolls one row per update. */
    private void scrollToBothEnds(MainMenuScreen menu, int last) throws Exception
    {
        // Holding DOWN for five more updates than needed shows the selection stops at the last
        // row.
        menu.keyPressed(DOWN);
        for (int i = 0; i < last + 5; i++)
            menu.update();
        menu.keyReleased(DOWN);
        menu.update();
        assertEquals(last, get(menu, "selectedIndex"));
        // Three updates with UP held move three rows, one per update. The selection then stops at
        // 0.
        menu.keyPressed(UP);
        for (int i = 0; i < 3; i++)
            menu.update();
        assertEquals(last - 3, get(menu, "selectedIndex"));
        for (int i = 0; i < last; i++)
            menu.update();
        menu.keyReleased(UP);
        menu.update();
        assertEquals(0, get(menu, "selectedIndex"));
    }
}
