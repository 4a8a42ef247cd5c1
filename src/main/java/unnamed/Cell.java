package unnamed;

/**
 * A board position, as column and row.
 */
public class Cell
{
    public int col;
    public int row;

    public Cell(int col, int row)
    {
        this.col = col;
        this.row = row;
    }
}
