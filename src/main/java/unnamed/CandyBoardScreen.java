package unnamed;

import com.seltezo.candycatchup.CandyCatchup;

import java.util.Vector;

/**
 * Play screen for one game. state is 0 while the board slides in, 1 during play, 2 in the pause
 * menu and 3 at game over. board holds a colour 0..3 per cell, or -1 for an empty cell, indexed
 * row * columns + col.
 */
public class CandyBoardScreen extends BaseScreen
{
    /// Array til resursnavnene for de grafiske filene
    private static final String[] imageNames = new String[] {
            "block1.png",    // Grafisk repr. for blokk 1
            "block2.png",    // Grafisk repr. for blokk 2
            "block3.png",    // Grafisk repr. for blokk 3
            "block4.png",    // Grafisk repr. for blokk 4
            "cursor.png",     // Grafisk repr. for spillebrettet markør
            "font.png",       // Grafisk repr. for skrifttype
            "scorepanel.png", // Grafisk repr. for poengpanel
            "ingamepanel.png",// Grafisk repr. for spillpanel
            "levelpanel.png", // Grafisk repr. for nivåpanel
            "pointer.png"     // Grafisk repr. for menypeker
    };
    /// Array til resursnavnene for lydfilene
    private static final String[] soundNames = new String[] {
            "no_clear.ott",       // Repr. lydsignal for når ingen uthogging skjer
            "level_up.ott",       // Repr. lydsignal for når et nivå avsluttes
            "little_clear.ott",   // Repr. lydsignal for tilfelle av et lite uthogg 
            "big_clear.ott",      // Repr. lydsignal for tilfelle av et stort uthogg
            "timercountdown.ott", // Repr. lydsignal for når tiden renner ut
            "gameover.ott",       // Repr. lydsignal for når spillet er over
            "bonk_sound.ott",     // Repr. lydsignal for når brettet er på plass og spillet starter
            "menu_select.ott"     // Repr. lydsignal for valgt menyvalg
    };
    /// Array til ofsett for menyvelgerens animasjon
    private static final int[] pointerOffsets = new int[] {
            0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5
    };
    /// Array til ofsett for nivåpanelets bevegelse
    private static final int[] bounceOffsets = new int[] {
            248, 120, 56, 24, 8, 0, -4, -6, -8, -6, -4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 8, 16, 32,
            64, 128, 256
    };
    /// Array til grafisk repr. av blokkene
    private Picture[] tileImages;
    /// Grafisk repr. for spillebrettets markør
    private Picture cursorImage;
    /// Grafisk repr. for poengpanelet
    private Picture panelImage;
    /// Grafisk repr. for pausebakgrunn
    private Picture pauseBackground;
    /// Grafisk repr. for nivåpanelet
    private Picture levelPanelImage;
    /// Grafisk repr. for menypeker
    private Picture pointerImage;
    /// Array til lydene i spillet
    private Object[] soundEffects;
    /// Array til repr. av brettet
    private int[] board;
    /// Antall kolonner på brettet
    private int columns;
    /// Antall rader på brettet
    private int rows;
    /// Bredden på en blokk
    private int cellWidth;
    /// Høyden på en blokk
    private int cellHeight;
    /// Kolonne markøren er plassert i
    private int cursorCol;
    /// Rad markøren er plassert i
    private int cursorRow;
    /// X-koordinaten til spillebrettet på skjermen
    private int boardX;
    /// X-koordinaten til pauseskjermen
    private int pauseX;
    /// Y-koordinaten til pauseskjermen
    private int pauseY;
    /// Valgt menyvalg i pauseskjermen
    private int menuSelection;
    /// Animasjonssteg for menypekeren
    private int animFrame;
    /// X-koordinaten til nivåpanelet
    private int levelPanelX;
    /// Y-koordinaten til nivåpanelet
    private int levelPanelY;
    /// Blinkingens steg
    private int flashStep;
    /// Hvorvidt panelet blinker
    private boolean flashing;
    /// Spillerens poeng
    private int score;
    /// Antall utthogde blokker i dette nivået
    private int clearedCount;
    /// Teller for gjentakelse av markørbevegelse
    private int moveCooldown;
    /// Y-koordinaten til tekstene i poengpanelet
    private int scoreRowY;
    /// X-koordinaten til score-feltet
    private int scoreLabelX;
    /// X-koordinaten til målfeltet
    private int levelX;
    /// X-koordinaten til nedtellingsfeltet
    private int timerX;
    /// Spillets hjelpevariabel
    private int stateTimer;
    /// Hvorvidt det er tomme felt på brettet 
    private boolean needsRefill;
    /// Spillets status
    private int state;
    /// Antall sekunder som gjenstår på nedtellingen i hvert nivå
    private int secondsLeft;
    /// Sist viste antall gjenstående sekunder
    private int lastSecondsShown;
    /// Vektor med repr. for blokkene på brettet
    private Vector pieces;
    /// Vektor med repr. for utthogde blokker
    private Vector clearingPieces;
    /// Brettets grafiske repr.
    private Picture boardImage; 
    /// Brettets gaphics-instans
    private ScreenGraphics boardGraphics;  
    /// Spillets font
    private Picture fontImage;            
    /// Nåværende nivå i spillet
    private int level;                    
    /// Minste antall blokker i et uthogg som nullstiller tiden
    private int levelTarget;              
    /// Antall tillatte millisekunder i nåværende nivå
    private long timeLimitMs;             
    /// Starttidspunkt for nåværende nivå
    private long startTimeMs;             
    /// Pausetidspunktet
    private long pauseTimeMs;             

    /**
     * Instansieringsmetode
     * @param game Instans til hovedklassen
     */
    public CandyBoardScreen(CandyCatchup game)
    {
        super(game);
    }

    /**
     * Metode som initialiserer spillskjermen 
     * @param newWidth Skjermens bredde
     * @param newHeight Skjermens høyde
     */
    public final void setSize(int newWidth, int newHeight)
    {
        super.setSize(newWidth, newHeight);
        // The order of imageNames fixes the resource indices read below.
        Object[] resources = GameMidlet.loadResources("/0.bin", imageNames);
        tileImages = new Picture[4];
        tileImages[0] = (Picture) resources[0];
        tileImages[1] = (Picture) resources[1];
        tileImages[2] = (Picture) resources[2];
        tileImages[3] = (Picture) resources[3];
        cursorImage = (Picture) resources[4];
        fontImage = (Picture) resources[5];
        panelImage = (Picture) resources[6];
        pauseBackground = (Picture) resources[7];
        levelPanelImage = (Picture) resources[8];
        pointerImage = (Picture) resources[9];
        resources = GameMidlet.loadResources("/0.bin", soundNames);
        soundEffects = new Object[soundNames.length];
        for(int i = 0; i < soundNames.length; i++)
            soundEffects[i] = resources[i];

        resources = null;
        animFrame = 0;
        cellWidth = tileImages[0].getWidth();
        cellHeight = tileImages[0].getHeight();
        // Whole tiles only, sized from the first tile. For example, a 128 px width with 16 px
        // tiles gives 8 columns, and the panel height is taken off before counting rows.
        columns = width / cellWidth;
        rows = (height - panelImage.getHeight()) / cellHeight;
        // The cursor starts just up and left of centre: 8 columns puts it in column 3.
        cursorCol = (columns / 2) - 1;
        cursorRow = (rows / 2) - 1;
        // Centres the leftover pixels. A 130 px width with 8 columns of 16 px gives boardX 1.
        boardX = (width - (columns * cellWidth)) / 2;
        pauseX = (width - pauseBackground.getWidth()) / 2;
        pauseY = (height - pauseBackground.getHeight()) / 2;
        // The panel sits directly below the last row. Its numbers are drawn one pixel above its
        // vertical middle.
        scoreRowY = rows * cellHeight + (panelImage.getHeight() / 2) - 1;
        // Screens 128 px wide or less use tighter spacing for the three panel numbers.
        if(width <= 128)
        {
            scoreLabelX = boardX + 4;
            levelX = boardX + 76;
            timerX = boardX + 98;
        } 
        else
        {
            scoreLabelX = boardX + 8;
            levelX = boardX + 128;
            timerX = boardX + 154;
        }
        pieces = new Vector();
        clearingPieces = new Vector();
        board = new int[columns * rows];
        needsRefill = false;
        // Pieces are added in row-major order, which is the order insertPiece keeps when
        // refilling.
        for(int row = 0; row < rows; row++)
        {
            for(int col = 0; col < columns; col++)
            {
                Hopper piece = new Hopper(cellWidth, cellHeight);
                int color = GameMidlet.nextRandom(4);
                piece.setup(col * cellWidth, row * cellHeight, color, columns, rows);
                board[row * columns + col] = color;
                pieces.addElement(piece);
            }
        }

        score = 0;
        levelTarget = 0;
        secondsLeft = 0;
        // This off-screen image caches every idle piece, so paint only draws the moving ones on
        // top.
        boardImage = Picture.createBlank(columns * cellWidth, rows * cellHeight);
        boardGraphics = boardImage.createGraphics();
        levelPanelX = (width - (levelPanelImage.getWidth() << 1));
        levelPanelY = levelPanelImage.getHeight();
        flashing = false;
        // boardImage must exist before setState(0), which reads its height.
        renderBoard();
        setState(0);
        setRunning(true);
    }

    /**
     * Metode som slipper ressurser når spillet ender.
     */
    public final void release()
    {
        for(int i = 0; i < soundNames.length; i++)
            soundEffects[i] = null;
        soundEffects = null;
        pointerImage = null;
        pauseBackground = null;
        levelPanelImage = null;
        boardImage = null;
        board = null;
        clearingPieces = null;
        pieces = null;
        panelImage = null;
        fontImage = null;
        cursorImage = null;
        tileImages[3] = null;
        tileImages[2] = null;
        tileImages[1] = null;
        tileImages[0] = null;
        tileImages = null;
    }

    /**
     * A qualifying score goes to name entry. Otherwise the menu gets -1 where the high-score path
     * passes the player's rank.
     */
    public final GameScreen nextScreen()
    {
        if(game.qualifiesForScore(score))
            return new HighScoreScreen(game, score);
        else
            return new MainMenuScreen(game, -1);
    }

    /**
     * Metode kalt ved fokusendring i applikasjonen. Setter spillet på pause.
     * @param hasFocus Flagg som setter et pågående spill på pause når det er sant.
     */
    public final void onFocusChange(boolean hasFocus)
    {
        // Only a running game (state 1) reacts; the other states ignore focus changes.
        if(state == 1 && hasFocus)
            setState(2);
    }

    /**
     * Spilløkken. Metode kalt for hvert oppdateringssteg.
     * @retval False, når spillet er over.
     */
    public final boolean update()
    {
        super.update();
        boolean isAnimFinished = true;
        // Bits used below: 0x40 right, 0x20 left, 0x10 down, 8 up, 5 select, 2 pause.
        int pressed = getKeysPressed();
        int held = getKeysPrevious();
        switch(state)
        {
            case 0: // Spilleren ber om å gjøre seg klar
                // The board starts only on the update after stateTimer reaches 0.
                if(stateTimer == 0)
                {
                    GameMidlet.playSound(soundEffects[6], 1);// Spille lydeffekt for "bonk"
                    startLevel(1);
                    setState(1);
                }
                // Shrinks the negative offset by a quarter, rounding toward zero, so it always
                // reaches 0: -160, -120, -90, -67 … -1, 0.
                stateTimer = (3 * stateTimer) / 4;
                break;

            case 1: // Spillerfremgang
                // A fresh direction press makes the step immediate. Held keys then step once every
                // 5 updates, as moveCooldown cycles 0..4.
                if((pressed & 0x78) > 0) // Retningstastene
                    moveCooldown = 0;
                if(moveCooldown == 0)
                {
                    // Steps use the getKeysPrevious mask. Right wins over left and down over up,
                    // but one horizontal and one vertical step can happen together. Moving past an
                    // edge wraps to the other side.
                    if((held & 0x40) > 0) // Høyre
                    {
                        if(cursorCol < columns - 1)
                            cursorCol++;
                        else
                            cursorCol = 0;
                    } else
                    if((held & 0x20) > 0) // Venstre
                    {
                        if(cursorCol > 0)
                            cursorCol--;
                        else
                            cursorCol = columns - 1;
                    }
                    if((held & 0x10) > 0) // Ned
                    {
                        if(cursorRow < rows - 1)
                            cursorRow++;
                        else
                            cursorRow = 0;
                    } else
                    if((held & 8) > 0) // Opp
                    {
                        if(cursorRow > 0)
                            cursorRow--;
                        else
                            cursorRow = rows - 1;
                    }
                }
                moveCooldown++;
                if(moveCooldown >= 5)
                    moveCooldown = 0;
                // A pop is allowed while earlier pieces are still moving.
                if((pressed & 5) > 0)
                    popCluster(cursorCol, cursorRow);
                if((pressed & 2) > 0)
                    setState(2);
                for(int i = 0; i < pieces.size(); i++)
                {
                    Hopper piece = (Hopper) pieces.elementAt(i);
                    // Compares idle state before and after the update. A piece that has just
                    // settled is stamped into boardImage. A piece that has just left idle has its
                    // cell blanked there, because paint draws it live from now on.
                    boolean wasIdle = piece.isIdle();
                    boolean done = piece.update(board);
                    isAnimFinished &= done;
                    if(done && !wasIdle)
                        drawPiece(piece);
                    if(wasIdle && !done)
                        clearPieceArea(piece);
                }

                for(int i = 0; i < clearingPieces.size(); i++)
                    if(((Hopper) clearingPieces.elementAt(i)).update(board))
                        clearingPieces.removeElementAt(i--);

                // Refilling waits until every piece in pieces reports done.
                if(isAnimFinished && needsRefill)
                    refillBoard();
                long time = System.currentTimeMillis();
                // Adding 999 rounds up, so the display shows 1 until the limit has passed. With a
                // 30000 ms limit and 100 ms elapsed: (30000 + 999 - 100) / 1000 = 30.
                secondsLeft = (int) ((timeLimitMs + 999L - (time - startTimeMs)) / 1000L);
                if(secondsLeft != lastSecondsShown)
                {
                    lastSecondsShown = secondsLeft;
                    // The tick sound plays once per second change, only in the last 5 seconds.
                    if(secondsLeft <= 5)
                        GameMidlet.playSound(soundEffects[4], 1);
                }
                // Game over is decided on raw milliseconds, not on the rounded display value.
                if(time - startTimeMs >= timeLimitMs)
                {
                    GameMidlet.playSound(soundEffects[5], 1);
                    setState(3);
                }
                if(flashing)
                {
                    flashStep++;
                    // The flash lasts bounceOffsets.length updates. The reset keeps flashStep a
                    // valid index for paint.
                    if(flashStep == bounceOffsets.length)
                    {
                        flashStep = 0;
                        flashing = false;
                    }
                }
                break;

            case 2: // Spillet er stoppet
                if((pressed & 7) > 0)
                {
                    GameMidlet.playSound(soundEffects[7], 1);
                    switch(this.menuSelection)
                    {
                        case 0: // Forsett spillet
                            // Moves the start forward by the time spent paused, so the pause does
                            // not use up the countdown.
                            startTimeMs += System.currentTimeMillis() - pauseTimeMs;
                            setState(1);
                            break;

                        case 1: // Slå lyden av eller på
                            game.toggleSound();
                            break;

                        case 2: // Avslutt spillet
                            // A zero score keeps a quit game out of the high-score check in
                            // nextScreen.
                            score = 0;
                            return false;
                    }
                }
                // The three menu entries wrap in both directions.
                if((pressed & 0x10) > 0)
                    if(this.menuSelection < 2)
                        this.menuSelection++;
                    else
                        this.menuSelection = 0;
                if((pressed & 8) > 0)
                    if(this.menuSelection > 0)
                        this.menuSelection--;
                    else
                        this.menuSelection = 2;
                animFrame++;
                if(animFrame == pointerOffsets.length)
                    animFrame = 0;
                break;

            case 3: // Spillet er over
                stateTimer++;
                // Game over is shown for 45 updates, counted from 0 by setState.
                if(stateTimer == 45)
                    return false;
                break;
        }
        return true;
    }

    /**
     * Metode for å tegne opp spillet.
     * @param g Grafisk repr. som blir tegnet på.
     */
    public final void paint(ScreenGraphics g)
    {
        if(isRunning())
        {
            g.setRgbColor(0, 0, 0);
            g.fillRect(0, 0, width, height);
            switch(state)
            {
                case 0: // Spilleren gjør seg klar
                    // The board is drawn at a negative y and slides down as stateTimer rises to 0.
                    g.drawImage(boardImage, boardX, stateTimer);
                    MainMenuScreen.drawText(g, fontImage, "GET READY", width / 2, (height / 2) - 8, 2);
                    break;

                case 1: // Spillet pågår
                    g.drawImage(boardImage, boardX, 0);
                    // Idle pieces are already in boardImage, so only moving pieces are drawn here.
                    for(int i = 0; i < pieces.size(); i++)
                    {
                        Hopper h = (Hopper) pieces.elementAt(i);
                        if(!h.isIdle())
                            h.draw(g, tileImages, boardX);
                    }

                    for(int i = 0; i < clearingPieces.size(); i++)
                        ((Hopper) clearingPieces.elementAt(i)).draw(g, tileImages, boardX);

                    g.drawImage(cursorImage, cursorCol * cellWidth + boardX, cursorRow * cellHeight);
                    if(flashing)
                    {
                        int panelX = levelPanelX + bounceOffsets[flashStep];
                        g.drawImage(levelPanelImage, panelX, levelPanelY);
                        MainMenuScreen.drawNumber(g, fontImage, level, 2, panelX + 6, levelPanelY + 5);
                    }
                    break;

                case 2:  // Spillet er satt på pause
                    g.drawImage(pauseBackground, pauseX, pauseY);
                    MainMenuScreen.drawText(g, fontImage, "RESUME", pauseX + 18, (pauseY + 7) + 0, 0);
                    MainMenuScreen.drawText(g, fontImage, game.isSoundOn() ? "AUDIO ON" : "AUDIO OFF", pauseX + 18, (pauseY + 7) + 10, 0);
                    MainMenuScreen.drawText(g, fontImage, "QUIT", pauseX + 18, (pauseY + 7) + 20, 0);
                    // The pointer image is a strip of 11 px frames. Clipping to one 11×11 cell and
                    // shifting left by frame × 11 shows a single frame.
                    int x = pauseX + 6;
                    int y = (pauseY + 6) + menuSelection * 10;
                    g.setClip(x, y, 11, 11);
                    g.drawImage(pointerImage, x - pointerOffsets[animFrame] * 11, y);
                    // Restores the full clip so the panel below is not cut off.
                    g.setClip(0, 0, width, height);
                    break;

                case 3:  // Spillet over
                    g.drawImage(boardImage, boardX, 0);
                    MainMenuScreen.drawText(g, fontImage, "GAMEOVER", width / 2, (height / 2) - 8, 2);
                    break;
            }
            // The score panel is drawn in every state, below the board rows.
            g.drawImage(panelImage, boardX, rows * cellHeight);
            MainMenuScreen.drawNumber(g, fontImage, score, 8, scoreLabelX, scoreRowY);
            MainMenuScreen.drawNumber(g, fontImage, levelTarget, 2, levelX, scoreRowY);
            MainMenuScreen.drawNumber(g, fontImage, secondsLeft, 2, timerX, scoreRowY);
        }
    }

    /**
     * Rebuilds the cache from scratch, using idle pieces only.
     */
    private void renderBoard()
    {
        boardGraphics.setRgbColor(0, 0, 0);
        boardGraphics.fillRect(0, 0, columns * cellWidth, rows * cellHeight);
        for(int i = 0; i < pieces.size(); i++)
        {
            Hopper h = (Hopper) pieces.elementAt(i);
            if(h.isIdle())
                h.draw(boardGraphics, tileImages, 0);
        }

    }

    private void drawPiece(Hopper piece)
    {
        piece.draw(boardGraphics, tileImages, 0);
    }

    private void clearPieceArea(Hopper piece)
    {
        boardGraphics.setRgbColor(0, 0, 0);
        boardGraphics.fillRect(piece.getX(), piece.getY(), cellWidth, cellHeight);
    }

    /**
     * Metode som fjerner alle tilkobla blokker fra en gitt lokasjon på brettet
     * @param col Klikket kolonne
     * @param row Klikket rad
     */
    public void popCluster(int col, int row)
    {
        int clusterType = board[row * columns + col];
        // Tapping an empty cell does nothing.
        if(clusterType == -1)
            return;
        Cell start = new Cell(col, row);
        Vector pending = new Vector();
        Vector cluster = new Vector();
        pending.addElement(start);
        // Breadth-first flood fill over same-coloured neighbours. Setting a cell to -1 when it is
        // taken both marks it as visited and empties it. A cell queued twice is skipped on its
        // second visit, because it then reads -1.
        while(pending.size() > 0) 
        {
            Cell current = (Cell) pending.firstElement();
            pending.removeElementAt(0);
            if(board[current.row * columns + current.col] == clusterType)
            {
                board[current.row * columns + current.col] = -1;
                cluster.addElement(current);
                if(current.col > 0)
                    pending.addElement(new Cell(current.col - 1, current.row));
                if(current.col < columns - 1)
                    pending.addElement(new Cell(current.col + 1, current.row));
                if(current.row > 0)
                    pending.addElement(new Cell(current.col, current.row - 1));
                if(current.row < rows - 1)
                    pending.addElement(new Cell(current.col, current.row + 1));
            }
        }

        int delta = 10;
        int clusterSize = cluster.size();
        // Clusters under 3 cells are undone, and the score pays a penalty.
        if(clusterSize < 3)
        {
            while(cluster.size() > 0) 
            {
                Cell cell = (Cell) cluster.firstElement();
                cluster.removeElementAt(0);
                board[cell.row * columns + cell.col] = clusterType;
            }

            int pointsLost;
            // Above 10 the score loses a tenth (125 becomes 113). From 1 to 10 it loses 1, and 0
            // stays 0.
            if(score > 10)
                pointsLost = -score / 10;
            else
            if(score > 0)
                pointsLost = -1;
            else
                pointsLost = 0;
            if(pointsLost < 0)
                score += pointsLost;
            GameMidlet.playSound(soundEffects[0], 1);
            return;
        }
        while(cluster.size() > 0) 
        {
            Cell cell = (Cell) cluster.firstElement();
            cluster.removeElementAt(0);
            // Each cleared cell moves its piece from pieces to clearingPieces and blanks its
            // cached cell.
            for(int i = 0; i < pieces.size(); i++)
            {
                Hopper h = (Hopper) pieces.elementAt(i);
                if(!h.isAtCell(cell.col, cell.row))
                    continue;
                pieces.removeElementAt(i);
                h.bounce();
                clearingPieces.addElement(h);
                clearPieceArea(h);
                break;
            }

            // Points start at 10 and double per cell, stopping at 655360. Three cells give 80,
            // four give 160, and 16 or more give 655360.
            if(delta < 655360)
                delta <<= 1;
        }
        needsRefill = true;
        score += delta;
        clearedCount += clusterSize;
        // The level-up sound replaces the size sound. Clusters under 8 cells get the small sound,
        // larger ones the big sound.
        if(checkLevelUp())
            GameMidlet.playSound(soundEffects[1], 1);
        else
        if(clusterSize < 8)
            GameMidlet.playSound(soundEffects[2], 1);
        else
            GameMidlet.playSound(soundEffects[3], 1);
        // Any cluster of at least levelTarget cells restarts the countdown, whether or not the
        // level changes.
        if(clusterSize >= levelTarget)
            resetTimer();
    }

    /**
     * Every empty cell gets a new random colour and a blinking piece, which is stamped into
     * boardImage at once.
     */
    private void refillBoard()
    {
        for(int row = 0; row < rows; row++)
        {
            for(int col = 0; col < columns; col++)
            {
                if(board[row * columns + col] != -1)
                    continue;
                Hopper piece = new Hopper(cellWidth, cellHeight);
                int color = GameMidlet.nextRandom(4);
                piece.setup(col * cellWidth, row * cellHeight, color, columns, rows);
                piece.startBlink();
                board[row * columns + col] = color;
                insertPiece(piece);
            }
        }
        needsRefill = false;
    }

    private void insertPiece(Hopper newPiece)
    {
        boolean inserted = false;
        for(int i = 0; i < pieces.size(); i++)
        {
            Hopper p = (Hopper) pieces.elementAt(i);
            // Inserts before the first piece whose y and x are both not smaller, keeping pieces
            // close to row-major order.
            if(newPiece.getY() <= p.getY() && newPiece.getX() <= p.getX())
            {
                pieces.insertElementAt(newPiece, i);
                inserted = true;
                break;
            }
        }
        // Ingen senere blokk funnet, legg til sist
        if(!inserted)
            pieces.addElement(newPiece);
        drawPiece(newPiece);
    }

    private void startLevel(int newLevel)
    {
        level = newLevel;
        // Level 1 needs clusters of 3 to reset the timer, and each level adds 1.
        levelTarget = newLevel + 2;
        clearedCount = 0;
        resetTimer();
        startFlash();
    }

    private boolean checkLevelUp()
    {
        int clearCountsPerLevel[] = {
            150, 150, 150, 150, 150, 125, 125, 125, 125, 125, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100
        };
        int i = level - 1;
        // Levels past 20 reuse the last entry.
        if(i >= clearCountsPerLevel.length)
            i = clearCountsPerLevel.length - 1;
        // More than the table value must be cleared: levels 1–5 need 151 cells.
        if(clearedCount > clearCountsPerLevel[i])
        {
            level++;
            levelTarget++;
            clearedCount = 0;
            startFlash();
            return true;
        } else
        {
            return false;
        }
    }

    private void resetTimer()
    {
        int secondsPerLevel[] = {
            30, 20, 20, 18, 18, 16, 16, 15, 15, 15, 15, 14, 14, 13,
            12, 11, 10, 10, 10, 10
        };
        int i = level - 1;
        // Levels past 20 reuse the last entry. Level 1 gets 30 s.
        if(i >= secondsPerLevel.length)
            i = secondsPerLevel.length - 1;
        timeLimitMs = secondsPerLevel[i] * 1000;
        startTimeMs = System.currentTimeMillis();
        // Set to the full second count so the tick sound does not fire on the first update.
        lastSecondsShown = (int) (timeLimitMs / 1000L);
    }

    private final void setState(int newState)
    {
        state = newState;
        // Every state change restarts stateTimer; states 0 and 3 rely on this.
        stateTimer = 0;
        switch(state)
        {
            case 0: // Spilleren gjør seg klar
                // The board starts exactly its own height above the top edge.
                stateTimer = -boardImage.getHeight();
                break;

            case 2: // Spillet er på pause
                menuSelection = 0;
                // The pause moment is stored for the resume correction in update.
                pauseTimeMs = System.currentTimeMillis();
                return;
        }
    }

    private final void startFlash()
    {
        flashStep = 0;
        flashing = true;
    }
}
