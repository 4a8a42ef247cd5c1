/*
 * Tests name entry on a screen the test updates itself, and tests the score table and saved state
 * through the game object. By default, entry 0 holds 1000000, entry 1 holds 990000 and entry 98,
 * the last, holds 20000.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class HighScoreTest extends GameHarness
{
    private static HighScoreScreen nameEntry(int score) throws Exception
    {
        startAtMenu();
        HighScoreScreen screen = new HighScoreScreen(game, score);
        screen.setSize(176, 208);
        return screen;
    }

    @Test
    public void nameEntryTypesDeletesRefusesEmptyAndInsertsAtItsRank() throws Exception
    {
        HighScoreScreen screen = nameEntry(500000);
        // UP from row 0 wraps to the last row, whose 8 columns make LEFT from column 0 wrap to 7.
        // SELECT on that key with no name typed is refused, and the screen keeps running.
        tap(screen, UP);
        tap(screen, LEFT);
        assertEquals(7, get(screen, "cursorCol"));
        assertTrue(tap(screen, SELECT));
        assertEquals("", get(screen, "enteredName"));
        // Column 7 types '7' in row 0 and 'H' in row 1.
        tap(screen, DOWN);
        tap(screen, SELECT);
        tap(screen, DOWN);
        tap(screen, SELECT);
        assertEquals("7H", get(screen, "enteredName"));
        tap(screen, UP);
        tap(screen, UP);
        // Column 6 of the last row deletes the last character. Column 7 there ends the entry once
        // the name is not empty, so update returns false.
        tap(screen, LEFT);
        tap(screen, SELECT);
        assertEquals("7", get(screen, "enteredName"));
        tap(screen, RIGHT);
        assertFalse(tap(screen, SELECT));

        // ties go above the equal score, the last entry drops out
        assertEquals("7", game.getEntry(50).name);
        assertEquals(500000, game.getEntry(50).score);
        assertFalse(game.getEntry(50).saved);
        // The new 500000 takes rank 50 above the equal default, which moves to 51. Entries below
        // shift down one, so entry 98 holds 30000 and 20000 is gone.
        assertEquals("CANDY", game.getEntry(51).name);
        assertEquals(500000, game.getEntry(51).score);
        assertEquals(30000, game.getEntry(98).score);
        assertEquals("7", game.getPlayerName());

        // The list opened after entry is the score view (state 2), with the new rank marked and
        // the selection 9 rows above it, at 41.
        MainMenuScreen list = (MainMenuScreen) screen.nextScreen();
        list.setSize(176, 208);
        assertEquals(2, get(list, "screenState"));
        assertEquals(50, get(list, "playerRank"));
        assertEquals(50 - 9, get(list, "selectedIndex"));
    }

    @Test
    public void nameGridWrapsClampsTheLastRowAndTakesEightCharacters() throws Exception
    {
        HighScoreScreen screen = nameEntry(20000);
        tap(screen, LEFT);
        // Row 0 has 10 columns, so LEFT from 0 wraps to 9. Moving onto the 8-column last row
        // clamps column 9 to 7.
        assertEquals(9, get(screen, "cursorCol"));
        tap(screen, RIGHT);
        assertEquals(0, get(screen, "cursorCol"));
        tap(screen, LEFT);
        tap(screen, UP);
        assertEquals(3, get(screen, "cursorRow"));
        assertEquals(7, get(screen, "cursorCol"));
        tap(screen, RIGHT);
        assertEquals(0, get(screen, "cursorCol"));
        tap(screen, DOWN);
        assertEquals(0, get(screen, "cursorRow"));
        // Nine presses on the key at (0, 0) type eight characters; the ninth is ignored.
        for (int i = 0; i < 9; i++)
            tap(screen, SELECT);
        assertEquals("00000000", get(screen, "enteredName"));
    }

    @Test
    public void tableQualifiesAtTheLowestEntryAndStateReadsBackInOrder() throws Exception
    {
        startAtMenu();
        // A score equal to the lowest entry qualifies; one point less does not.
        assertTrue(game.qualifiesForScore(20000));
        assertFalse(game.qualifiesForScore(19999));

        game.getEntry(3).name = "RT";
        game.getEntry(3).saved = false;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeState keeps the changed name and unsaved flag. initialize brings entry 3 back to
        // its default, and readState restores both.
        game.writeState(new DataOutputStream(bytes));
        game.initialize();
        assertEquals("CANDY", game.getEntry(3).name);
        game.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("RT", game.getEntry(3).name);
        assertFalse(game.getEntry(3).saved);

        // short data: what it holds is read, the rest keeps the defaults
        game.initialize();
        bytes.reset();
        DataOutputStream out = new DataOutputStream(bytes);
        // Read order is sound flag, player name, then name and score per entry. The stream ends
        // after entry 0, and readState stops there without failing.
        out.writeBoolean(false);
        out.writeUTF("SHORT");
        out.writeUTF("ONE");
        out.writeInt(5);
        game.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertFalse(game.isSoundOn());
        assertEquals("SHORT", game.getPlayerName());
        assertEquals("ONE", game.getEntry(0).name);
        assertEquals(5, game.getEntry(0).score);
        assertEquals("CANDY", game.getEntry(1).name);
        assertEquals(990000, game.getEntry(1).score);
    }

    @Test
    public void savedTableAndNameComeBackAtTheNextStart() throws Exception
    {
        startAtMenu();
        // addScore gives rank 23 and stores table and name, so initialize reads both back.
        assertEquals(23, game.addScore("ZED", 777777));
        game.initialize();
        assertEquals("ZED", game.getEntry(23).name);
        assertEquals(777777, game.getEntry(23).score);
        assertEquals("ZED", game.getPlayerName());
    }
}
