/*
 * Plays the board through the running game loop: keys move the cursor and pop clusters, and fields
 * read by reflection show score, timer, state and pause. clusterSize and clusterAt find a cluster
 * by flood fill over same-colour neighbours left, right, up and down. This tells popByKeys where
 * to go and what score to expect.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest extends GameHarness
{
    private static final int COLUMNS = 11, ROWS = 12;

    private static CandyBoardScreen startPlaying() throws Exception
    {
        startAtMenu();
        press(SELECT);
        // SELECT on the first menu item starts the board, and the test waits for state 1 before
        // sending keys.
        waitFor(() -> scene() instanceof CandyBoardScreen && (Integer) get(scene(), "state") == 1);
        return (CandyBoardScreen) scene();
    }

    /** The number of cells of the same colour joined to the given one. */
    private static int clusterSize(int[] board, int col, int row, int colour, boolean[] seen)
    {
        // Out-of-range, already seen or differently coloured cells add nothing. Marking a cell
        // before recursing counts each cell once.
        if (col < 0 || row < 0 || col >= COLUMNS || row >= ROWS || seen[row * COLUMNS + col] || board[row * COLUMNS + col] != colour)
            return 0;
        seen[row * COLUMNS + col] = true;
        return 1 + clusterSize(board, col - 1, row, colour, seen) + clusterSize(board, col + 1, row, colour, seen)
                + clusterSize(board, col, row - 1, colour, seen) + clusterSize(board, col, row + 1, colour, seen);
    }

    private static int clusterAt(int[] board, int cell)
    {
        return clusterSize(board, cell % COLUMNS, cell / COLUMNS, board[cell], new boolean[board.length]);
    }

    /** Moves the cursor by keys onto a cell whose cluster has 3 or more cells and pops it. */
    private static int popByKeys(CandyBoardScreen screen) throws Exception
    {
        int[] board = (int[]) get(screen, "board");
        int cell = 0;
        // Cells are tried in row order. The size is taken before the pop, which empties those
        // cells.
        while (clusterAt(board, cell) < 3)
            cell++;
        int size = clusterAt(board, cell);
        // Cursor moves wrap at the edges, so pressing only RIGHT and DOWN reaches any cell.
        while ((Integer) get(screen, "cursorCol") != cell % COLUMNS)
            press(RIGHT);
        while ((Integer) get(screen, "cursorRow") != cell / COLUMNS)
            press(DOWN);
        press(SELECT);
        return size;
    }

    private static void waitForRefill(CandyBoardScreen screen) throws Exception
    {
        waitFor(() -> {
            // The board counts as refilled once no cell is negative and needsRefill is cleared.
            for (int colour : (int[]) get(screen, "board"))
                if (colour < 0)
                    return false;
            return !(Boolean) get(screen, "needsRefill");
        });
    }

    @Test
    public void playPopsAClusterScoresRefillsAndEndsWhenTimeRunsOut() throws Exception
    {
        CandyBoardScreen screen = startPlaying();
        assertEquals(1, get(screen, "level"));
        assertEquals(30000L, get(screen, "timeLimitMs"));
        // the cursor wraps at the edges
        while ((Integer) get(screen, "cursorCol") > 0)
            press(LEFT);
        // LEFT from column 0 wraps to column 10, and UP from row 0 wraps to row 11.
        press(LEFT);
        assertEquals(COLUMNS - 1, get(screen, "cursorCol"));
        while ((Integer) get(screen, "cursorRow") > 0)
            press(UP);
        press(UP);
        assertEquals(ROWS - 1, get(screen, "cursorRow"));

        long before = (Long) get(screen, "startTimeMs");
        // The pause makes a restarted start time strictly later than the one read before.
        Thread.sleep(20);
        int size = popByKeys(screen);
        // A 3-cell cluster scores 10 << 3 = 80; larger clusters double per cell up to 655360.
        assertEquals(Math.min(10 << size, 655360), get(screen, "score"));
        assertEquals(size, get(screen, "clearedCount"));
        // a cluster of the level target restarts the countdown
        assertTrue((Long) get(screen, "startTimeMs") > before);
        waitForRefill(screen);

        set(screen, "startTimeMs", System.currentTimeMillis() - 30000);
        waitFor(() -> (Integer) get(screen, "state") == 3);
        waitFor(() -> scene() instanceof MainMenuScreen);
    }

    @Test
    public void inGameMenuPausesResumesWithoutLosingTimeAndQuits() throws Exception
    {
        CandyBoardScreen screen = startPlaying();
        popByKeys(screen);
        assertTrue((Integer) get(screen, "score") > 0);
        // the lowest entry is below this score, so only QUIT keeps it out of the table
        game.getEntry(98).score = 1;
        press(BACK);
        assertEquals(2, get(screen, "state"));
        // The pause seems to have lasted five seconds. Resuming moves the start time forward by at
        // least that, so paused time is not counted.
        long paused = System.currentTimeMillis() - 5000;
        set(screen, "pauseTimeMs", paused);
        long start = (Long) get(screen, "startTimeMs");
        press(SELECT);
        assertEquals(1, get(screen, "state"));
        assertTrue((Long) get(screen, "startTimeMs") - start >= 5000);

        press(BACK);
        // DOWN and SELECT in the paused menu turn sound off and leave the menu open. Two UPs from
        // item 1 wrap to item 2, which quits.
        press(DOWN);
        press(SELECT);
        assertFalse(game.isSoundOn());
        assertEquals(2, get(screen, "state"));
        press(UP);
        press(UP);
        assertEquals(2, get(screen, "menuSelection"));
        press(SELECT);
        waitFor(() -> scene() instanceof MainMenuScreen);
        assertEquals(-1, get(scene(), "playerRank"));
    }

    @Test
    public void hidingTheCanvasPausesTheLoopAndShowingResumesIt() throws Exception
    {
        CandyBoardScreen screen = startPlaying();
        canvas.hideNotify();
        assertTrue(GameMidlet.isPaused(game));
        assertEquals(2, get(screen, "state"));
        // The first sleep lets any update already under way finish. animFrame then stays still
        // while hidden and moves again after showNotify.
        Thread.sleep(150);
        Object frame = get(screen, "animFrame");
        Thread.sleep(300);
        assertEquals(frame, get(screen, "animFrame"));
        canvas.showNotify();
        assertFalse(GameMidlet.isPaused(game));
        waitFor(() -> !frame.equals(get(screen, "animFrame")));
    }
}
