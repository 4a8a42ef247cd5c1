/*
 * Lets the player enter a name of up to eight characters by moving a cursor over a 10×4 character
 * grid and selecting cells, then stores it with the score. The constructor only keeps the score,
 * so setSize must run before update or paint, since it loads the images, places the panel and
 * fills in the starting name. update reads the keys every step and returns false once a name has
 * been confirmed. nextScreen then passes the rank that addScore returned to the main menu.
 */
package unnamed;

import com.seltezo.candycatchup.CandyCatchup;

public class HighScoreScreen extends BaseScreen
{
    /// Array til resursnavnene for de grafiske filene
    private static final String resourceNames[] = {
        "high.png", "highscorepanel.png", "font.png", "menu_select.ott"
    };
    /// Bakgrunnsbildet
    private Picture background;
    /// Grafisk repr. for og høyscorepanelet
    private Picture highScorePanel;
    /// Grafisk repr. for fonten
    private Picture font;
    /// Lydeffekten
    private Object selectSound;
    /// Panelets X-koordinat
    private int panelX;
    /// Panelets Y-koordinat
    private int panelY;
    /// Markørens kolonne
    private int cursorCol;
    /// Markørens rad
    private int cursorRow;
    /// Spillerens navn slik det er skrevet inn
    private String enteredName;
    /// Den gitte score

    private int score;
    /// Hvor i listen spilleren har kommet

    private int rank;

    public HighScoreScreen(CandyCatchup game, int score)
    {
        super(game);
        this.score = score;
        finished = false;
    }
    /// Hvorvidt skjermen er ferdig

    private boolean finished;

    public void setSize(int newWidth, int newHeight)
    {
        super.setSize(newWidth, newHeight);
        // Entries come back in resourceNames order, so indices 0 to 3 are the background, the
        // panel, the font and the sound.
        Object resources[] = GameMidlet.loadResources("/0.bin", resourceNames);
        background = (Picture)resources[0];
        highScorePanel = (Picture)resources[1];
        font = (Picture)resources[2];
        selectSound = resources[3];
        resources = null;
        panelX = (width - highScorePanel.getWidth()) / 2;
        panelY = (height - highScorePanel.getHeight()) / 2;
        cursorCol = 0;
        cursorRow = 0;
        // Editing starts from the name the game already holds, so a returning player can confirm
        // it at once or delete characters from its end.
        enteredName = game.getPlayerName();
        setRunning(true);
    }

    public void release()
    {
        selectSound = null;
        font = null;
        highScorePanel = null;
        background = null;
    }

    public GameScreen nextScreen()
    {
        return new MainMenuScreen(game, rank);
    }

    public boolean update()
    {
        super.update();
        int pressed = getKeysPressed();
        // Right wraps from column 9 to 0, but on row 3 it wraps after column 7, because that row
        // has only eight cells.
        if((pressed & 0x40) > 0) // Høyre
        {
            cursorCol++;
            if(cursorCol == 10)
                cursorCol = 0;
            if(cursorRow == 3 && cursorCol > 7)
                cursorCol = 0;
        } else
        if((pressed & 0x20) > 0) // Venstre
        {
            cursorCol--;
            if(cursorCol < 0)
                cursorCol = 9;
        }
        if((pressed & 8) > 0) // Opp
        {
            cursorRow--;
            if(cursorRow < 0)
                cursorRow = 3;
        } else
        if((pressed & 0x10) > 0) // Ned
        {
            cursorRow++;
            if(cursorRow == 4)
                cursorRow = 0;
        }
        // A vertical move or the left wrap to column 9 can leave the cursor past the last cell of
        // row 3, so this puts it on column 7. For example, Down from row 2 column 9 gives row 3
        // column 7.
        if(cursorRow == 3 && cursorCol > 7)
            cursorCol = 7;
        int asciiCode;
        if((pressed & 5) > 0)
        {
            GameMidlet.playSound(selectSound, 1); // Spille lydeffekt for "menyvalg"
            asciiCode = '0';
            // Row 1 starts at 65 ('A') and row 2 at 75 ('K'). Row 3 starts at 85 ('U'), so column
            // 6 gives 91 and column 7 gives 92, which are the delete and confirm cells.
            if(cursorRow == 0)
                asciiCode = '0' + cursorCol;
            else
            if(cursorRow == 1)
                asciiCode = 65 + cursorCol;
            else
            if(cursorRow == 2)
                asciiCode = 75 + cursorCol;
            else
            if(cursorRow == 3)
                asciiCode = 85 + cursorCol;
            if(asciiCode == 91)
            {
                // Deleting from an empty name does nothing.
                if(enteredName.length() > 0)
                    enteredName = enteredName.substring(0, enteredName.length() - 1);
            } else
            if(asciiCode == 92)
            {
                // Confirming an empty name is ignored and the screen stays. Otherwise the result
                // of addScore becomes the rank that nextScreen hands to the menu.
                if(enteredName.length() > 0)
                {
                    rank = game.addScore(enteredName, score);
                    return false;
                }
            } else
            if(enteredName.length() < 8)
                enteredName = enteredName + (char)asciiCode;
        }
        return true;
    }

    public void paint(ScreenGraphics g)
    {
        // The screen is cleared before the isRunning check, so it stays black until setSize has
        // run.
        g.setRgbColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        if(isRunning())
        {
            g.drawImage(background, 0, 0);
            g.drawImage(highScorePanel, panelX, panelY);
            BaseScreen.drawText(g, font, "0123456789", panelX + 24, (panelY + 43) + 0, 0);
            BaseScreen.drawText(g, font, "ABCDEFGHIJ", panelX + 24, (panelY + 43) + 10, 0);
            BaseScreen.drawText(g, font, "KLMNOPQRST", panelX + 24, (panelY + 43) + 20, 0);
            BaseScreen.drawText(g, font, "UVWXYZ[]  ", panelX + 24, (panelY + 43) + 30, 0);
            g.setRgbColor(255, 255, 255);
            // Each cell is 8 px wide (col << 3) and 10 px tall, matching the grid strings. The two
            // nested outlines, 11 and 9 px, frame the chosen cell from 2 px and 1 px outside.
            g.drawRect((cursorCol << 3) + panelX + 24 - 2, cursorRow * 10 + panelY + 43 - 2, 11, 11);
            g.drawRect((cursorCol << 3) + panelX + 24 - 1, cursorRow * 10 + panelY + 43 - 1, 9, 9);
            BaseScreen.drawText(g, font, enteredName, width / 2, panelY + 114, 2);
        }
    }
}
