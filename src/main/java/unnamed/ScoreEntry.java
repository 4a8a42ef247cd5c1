/*
 * Holds one high-score row; new rows start empty, zero and saved.
 */
package unnamed;

public class ScoreEntry
{
    public String name;
    public int score;
    public boolean saved;

    public ScoreEntry()
    {
        name = "";
        score = 0;
        saved = true;
    }
}
