/*
 * Tests the board screen's rules directly: each test starts the game at the menu, builds its own
 * board screen and writes into the screen's cell array before calling popCluster. Score, level and
 * timer fields are then read back by reflection. One test runs a Hopper alone over a one-column
 * array. The last test lets the screen animate its pieces and checks that no two of them end on
 * the same cell.
 */
package unnamed;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/** The board's rules, on a screen created as the menu creates it and updated by the test. */
public class BoardRulesTest extends GameHarness
{
    private static final int COLUMNS = 11;

    private CandyBoardScreen screen;
    private int[] board;

    private void startBoard() throws Exception
    {
        startAtMenu();
        screen = new CandyBoardScreen(game);
        screen.setSize(176, 208);
        // The screen leaves state 0 only through its own updates, so it is stepped until then. The
        // array read afterwards is the one the screen holds, so writes to it change the screen's
        // board.
        while ((Integer) get(screen, "state") == 0)
            screen.update();
        board = (int[]) get(screen, "board");
    }

    /** Lays out a board without clusters: colours 0 and 1 alternate. */
    private void checker()
    {
        // Neighbouring cells always differ: cell 0 gets 0, cell 1 gets 1 and cell 11, the first of
        // row 1, gets 1. No two joined cells share a colour.
        for (int i = 0; i < board.length; i++)
            board[i] = (i / COLUMNS + i % COLUMNS) % 2;
    }

    /** Colours a block of cells from (col, row), width x height. */
    private void block(int col, int row, int width, int height, int colour)
    {
        for (int r = row; r < row + height; r++)
            for (int c = col; c < col + width; c++)
                board[r * COLUMNS + c] = colour;
    }

    private int score() throws Exception
    {
        return (Integer) get(screen, "score");
    }

    @Test
    public void smallClustersArePutBackWithTheirPenaltyAndEmptyCellsDoNothing() throws Exception
    {
        startBoard();
        checker();
        block(0, 0, 3, 1, 2);
        // Three joined cells score 10 << 3 = 80 and leave their first cell empty (-1). Popping
        // that empty cell again changes nothing.
        screen.popCluster(0, 0);
        assertEquals(80, score());
        assertEquals(-1, board[0]);
        screen.popCluster(0, 0);
        assertEquals(80, score());

        int before;
        // A lone cell is put back with its colour and costs a tenth of a score above 10, or 1
        // point at 10 or below. So 80 becomes 72, then 65, down to 0, and the last pass shows the
        // score stays at 0.
        do
        {
            before = score();
            screen.popCluster(5, 5);
            assertEquals((5 + 5) % 2, board[5 * COLUMNS + 5]);
            assertEquals(before > 10 ? before - before / 10 : before > 0 ? before - 1 : 0, score());
        }
        while (before > 0);
        // Penalties leave the count at the three cells of the first pop.
        assertEquals(3, get(screen, "clearedCount"));
    }

    @Test
    public void pointsDoublePerCellUpToTheCapAndLevelsRiseOnlyPastTheirCount() throws Exception
    {
        startBoard();
        checker();
        block(0, 0, 3, 1, 2);
        block(0, 2, 4, 1, 3);
        block(0, 4, 9, 2, 2);
        // Points are 10 << size: 3 cells give 80 and 4 give 160. The 18 cells of the 9 by 2 block
        // are held at the cap of 655360. The count becomes 3 + 4 + 18 = 25.
        screen.popCluster(0, 0);
        assertEquals(80, score());
        screen.popCluster(0, 2);
        assertEquals(80 + 160, score());
        screen.popCluster(0, 4);
        assertEquals(80 + 160 + 655360, score());
        assertEquals(25, get(screen, "clearedCount"));

        // 150 cells cleared at level 1 is not yet past its count
        block(0, 0, COLUMNS, 12, 0);
        block(0, 11, 7, 1, 1);
        screen.popCluster(10, 0);
        assertEquals(150, get(screen, "clearedCount"));
        assertEquals(1, get(screen, "level"));

        // Moving the start one second back lets a later restart of the countdown show up as a
        // larger start time.
        long start = System.currentTimeMillis() - 1000;
        set(screen, "startTimeMs", start);
        checker();
        block(0, 0, 3, 1, 2);
        // These three cells bring the count to 153, past 150. The level rises to 2, the count
        // restarts at 0 and levelTarget becomes 4.
        screen.popCluster(0, 0);
        assertEquals(2, get(screen, "level"));
        assertEquals(4, get(screen, "levelTarget"));
        assertEquals(0, get(screen, "clearedCount"));
        assertTrue((Boolean) get(screen, "flashing"));
        // three cells are below the new target: the countdown runs on
        assertEquals(start, get(screen, "startTimeMs"));
        block(0, 2, 4, 1, 3);
        screen.popCluster(0, 2);
        assertEquals(20000L, get(screen, "timeLimitMs"));
        assertTrue((Long) get(screen, "startTimeMs") > start);
    }

    @Test
    public void aTileFallsIntoTheGapAndLandsOnTheOneBelow()
    {
        // The colour-2 tile at index 0 falls through two empty entries and stops on the 1 at index
        // 3. It lands at index 2, 32 pixels down at 16 per cell, and moves its colour there.
        Hopper tile = new Hopper(16, 16);
        tile.setup(0, 0, 2, 1, 4);
        int[] lattice = {2, -1, -1, 1};
        int updates = 0;
        while (!tile.update(lattice))
            assertTrue(++updates < 20);
        assertEquals(32, tile.getY());
        assertArrayEquals(new int[] {-1, -1, 2, 1}, lattice);

        // a fall through eight empty cells, fast by then, still stops on the first occupied one
        tile.setup(0, 0, 2, 1, 12);
        // Index 8 is 128 pixels down. Entries 10 and 11 stay empty, so the tile did not pass the 1
        // at index 9.
        lattice = new int[] {2, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1};
        while (!tile.update(lattice))
            assertTrue(++updates < 40);
        assertEquals(128, tile.getY());
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1, -1, -1, 2, 1, -1, -1}, lattice);
    }

    @Test
    public void aFastTileThatCatchesUpWithALandingOneStillLandsOnItsOwnCell() throws Exception
    {
        startBoard();
        checker();
        // Column 0 rows 4 and 8 and column 1 rows 4 to 8 join into one 7-cell cluster, so the pop
        // opens gaps of different depth in two columns.
        board[4 * COLUMNS] = board[8 * COLUMNS] = 2;
        block(1, 4, 1, 5, 2);
        screen.popCluster(0, 4);
        for (int i = 0; i < 200; i++)
            screen.update();
        // There is one piece per cell. A piece's pixel position divided by 16 gives its cell, and
        // a cell claimed twice means two pieces ended there.
        Vector pieces = (Vector) get(screen, "pieces");
        assertEquals(board.length, pieces.size());
        boolean[] taken = new boolean[board.length];
        for (Object o : pieces)
        {
            Hopper piece = (Hopper) o;
            int cell = piece.getY() / 16 * COLUMNS + piece.getX() / 16;
            assertFalse("two pieces on cell " + cell, taken[cell]);
            taken[cell] = true;
        }
    }
}
