/*
 * Runs the menu front end as a small state machine driven by screenState. The states are the main
 * menu (0), options (1), the high-score table with network sync (2), scrolling credits (3) and
 * scrolling help (4). setSize loads assets and picks the first state, and update reads keys each
 * frame to change selection or state. paint draws whatever state is current. setScreen resets
 * selectedIndex and maxIndex, which update and paint then share as either the cursor row or the
 * first visible scroll row. A score sync is posted over HTTP and polled in update until its reply
 * replaces the 99 stored entries.
 */
package unnamed;

import com.seltezo.candycatchup.CandyCatchup;

public class MainMenuScreen extends BaseScreen {
    private Picture mainBackground;
    private Picture subBackground;
    private Picture pointerImage;
    private Picture fontImage;
    private Object selectSound;
    private Object cancelSound;
    private Object jingleSound;
    /**
     * Used as the highlighted item in menus 0 and 1, but as the first visible row in the score
     * table and help text.
     */
    private int selectedIndex;
    private int screenState;
    private int maxIndex;
    private int pointerFrame;
    private static final String[] assetNames
            = new String[]{"main.png", "high.png", "font.png", "pointer.png", "menu_select.ott", "menu_cancel.ott", "jingle.ott"};
    private static final String[] mainMenuItems
            = new String[]{"START", "OPTIONS", "HIGHSCORES", "EXIT"};
    private static final String[] optionItems
            = new String[]{"AUDIO", "CREDITS", "HELP"};
    private static final String[] helpLines
            = new String[]{
                "BLOCKS EXPLODE,",
                "WHEN YOU CLICK",
                "THREE OR MORE",
                "CONNECTED",
                "BLOCKS OF THE",
                "SAME COLOR. THE",
                "TIMER WILL",
                "RESET WHEN YOU",
                "BLOW UP THE",
                "NUMBER OF",
                "BLOCKS YOU SEE",
                "IN THE BOTTOM",
                "RIGHT CORNER.",
                "THE GAME IS",
                "OVER WHEN THE",
                "TIMER REACHES",
                "ZERO.",
                "EACH EXTRA",
                "DESTROYED",
                "BLOCK DOUBLES",
                "THE SCORE. AN ",
                "ILLEGAL MOVE",
                "DECREASES THE",
                "SCORE. ",
                "",
                "YOU CAN ACCESS",
                "THE INGAME MENU",
                "WITH THE BACK",
                "BUTTON."
            };
    private static final String[][] creditLines
            = new String[][]{
                new String[]{"GAME DESIGN", "JOHN SMITH"},
                new String[]{"PROGRAMMING", "ALEX BROWN", "SAM GREEN", "DANA WHITE"},
                new String[]{"ARTWORK", "JOHN SMITH"},
                new String[]{"MUSIC AND SFX", "LEE B CARTER"},
                new String[]{"STUDIO TEAM", "MAX STONE", "TOM REED", "NED FOX"},
                new String[]{"THANKS TO"},
                new String[]{"ANN", "BEN", "CARL", "DAN"},
                new String[]{"EVA", "FAY", "GINA", "HOLLY"},
                new String[]{"IVAN", "JACK", "KURT", "LEO"},
                new String[]{"AND YOU", "FOR PLAYING"},
                new String[]{""},
            };
    // horizontal offset per frame: slide in, wobble, hold, slide out
    private static final int[] wobbleOffsets
            = new int[]{
                248,
                120,
                56,
                24,
                8,
                0,
                -4,
                -6,
                -8,
                -6,
                -4,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                2,
                4,
                8,
                16,
                32,
                64,
                128,
                256
            };
    /**
     * Picks the pointer sprite frame for each update, so every frame 0 to 5 is held for two
     * updates.
     */
    private static final int[] pointerOffsets
            = new int[]{
                0,
                0,
                1,
                1,
                2,
                2,
                3,
                3,
                4,
                4,
                5,
                5
            };
    /**
     * Once either request flag is set, update returns false and nextScreen chooses between the
     * board screen and exiting.
     */
    private boolean startRequested = false;
    private boolean exitRequested = false;
    /**
     * A non-null syncRequest marks a sync in progress; it blocks new syncs and the back key until
     * update consumes the reply.
     */
    private HttpPoster syncRequest = null;
    /**
     * Holds the error lines shown in place of the score table after a failed sync, until back
     * dismisses them.
     */
    private String[] syncResult = null;
    private int scrollTimer;
    private int playerRank;
    private int wobbleIndex;
    /**
     * Text rows that fit between the title and the bottom labels. For example, a height of 208
     * gives 208/10 - 2 = 18.
     */
    private int visibleRows;
    private int visibleScores;
    private int creditGroup;
    private int helpTextWidth;

    public MainMenuScreen(CandyCatchup game, int playerRank) {
        super(game);
        this.playerRank = playerRank;
    }

    @Override
    final public void setSize(int width, int height) {
        super.setSize(width, height);
        // Casts rely on the index order of assetNames: three pictures, then the pointer picture,
        // then three sounds.
        Object[] loadedAssets = GameMidlet.loadResources("/0.bin", assetNames);
        mainBackground = (Picture) loadedAssets[0];
        subBackground = (Picture) loadedAssets[1];
        fontImage = (Picture) loadedAssets[2];
        pointerImage = (Picture) loadedAssets[3];
        selectSound = loadedAssets[4];
        cancelSound = loadedAssets[5];
        jingleSound = loadedAssets[6];
        pointerFrame = 0;
        visibleRows = this.height / 10 - 2;
        visibleScores = visibleRows;
        // On narrow screens, each score uses two 10-pixel lines (name, then score below), so only
        // half as many entries fit.
        if (this.width <= 128) {
            visibleScores /= 2;
        }
        updateAudioLabel();
        // A rank other than -1 means a new score was just placed, so the menu opens straight on
        // the table around it.
        if (playerRank != -1) {
            setScreen(2);
        } else {
            setScreen(0);
        }
        setRunning(true);
        GameMidlet.playSound(jingleSound, 0);
    }

    @Override
    final public void release() {
        jingleSound = null;
        cancelSound = null;
        selectSound = null;
        pointerImage = null;
        fontImage = null;
        subBackground = null;
        mainBackground = null;
    }

    @Override
    final public GameScreen nextScreen() {
        // Exit takes priority if both flags were somehow set; null is returned because the game is
        // ending.
        if (exitRequested) {
            GameMidlet.exitGame();
            return null;
        }
        return new CandyBoardScreen(game);
    }

    @Override
    final public boolean update() {
        super.update();
        int keys = getKeysPressed();
        int held = getKeysPrevious();
        if (syncRequest != null && syncRequest.isReady()) {
            String response = syncRequest.getResponse();
            // a valid response holds score:name pairs for all 99 entries
            String[] chunks = BaseScreen.splitString(response, ':');
            // Fewer than 198 chunks is treated as a failure; the failure lines are built as
            // platform name, then a status pair, then up to ten 16-character slices of the raw
            // reply.
            if (chunks.length >= 198) {
                for (int i = 0; i < 99; i++) {
                    ScoreEntry entry = game.getEntry(i);
                    // Every entry is overwritten and marked saved, so the next sync sends only
                    // scores added after this one.
                    entry.score = Integer.parseInt(chunks[i * 2]);
                    entry.name = chunks[i * 2 + 1];
                    entry.saved = true;
                }
                try {
                    game.saveSlot(0);
                } catch (Exception e) {
                    System.out.println("Can't save game :" + e.getMessage());
                }
            } else {
                System.out.println("Failure in communication : Received" + chunks.length + " entries");
                String error = "" + System.getProperty("microedition.platform") + ";";
                if (syncRequest.hasTimedOut()) {
                    error = error + "SYNC;TIMEOUT;";
                } else {
                    error = error + "WRONG;DATA FORMAT;";
                }
                // Splits the reply into display-width pieces. For example, a 40-character reply
                // yields slices of 16, 16 and 8 characters, each ending in a semicolon.
                for (int line = 0; line < 10; line++) {
                    if (response.length() <= 16) {
                        error += response + ";";
                        break;
                    }
                    error += response.substring(0, 16) + ";";
                    response = response.substring(16);
                }
                // Every semicolon becomes a line break on screen, because paint draws each element
                // of syncResult on its own row.
                syncResult = BaseScreen.splitString(error, ';');
            }
            // Cleared only after handling, so paint keeps showing the blinking sync text until a
            // reply has been processed.
            syncRequest = null;
        }
        // Advances the pointer animation every update, wrapping after the last entry of
        // pointerOffsets.
        if (++pointerFrame == pointerOffsets.length) {
            pointerFrame = 0;
        }
        // Bits 1 and 4 both confirm in most states, but the score table reacts only to bit 1,
        // below.
        if ((keys & 5) > 0) {
            switch (screenState) {
                case 0:
                    switch (selectedIndex) {
                        case 0:
                            startRequested = true;
                            break;
                        case 1:
                            setScreen(1);
                            break;
                        case 2:
                            setScreen(2);
                            break;
                        case 3:
                            exitRequested = true;
                            break;
                        default:
                            break;
                    }
                    GameMidlet.playSound(selectSound, 1);
                    break;
                case 1:
                    switch (selectedIndex) {
                        case 0:
                            game.toggleSound();
                            updateAudioLabel();
                            break;
                        case 1:
                            setScreen(3);
                            break;
                        case 2:
                            setScreen(4);
                            break;
                        default:
                            break;
                    }
                    GameMidlet.playSound(selectSound, 1);
                    break;
                case 2:
                    // A sync starts only when none is running and no error is on screen.
                    if ((keys & 1) > 0) {
                        if (syncRequest == null && syncResult == null) {
                            GameMidlet.playSound(selectSound, 1);
                            syncRequest = new HttpPoster("http://www.scores.example/scores/candy_sync.asp");
                            String payload = "";
                            // The plt value reports the screen class: 3 for widths up to 128,
                            // otherwise 4.
                            if (width <= 128) {
                                payload = "plt=3";
                            } else {
                                payload = "plt=4";
                            }
                            // Only entries not yet marked saved are sent, each as a name and score
                            // pair.
                            for (int i = 0; i < 99; i++) {
                                ScoreEntry item = game.getEntry(i);
                                if (!item.saved) {
                                    payload += "&name=" + item.name + "&score=" + item.score;
                                }
                            }
                            System.out.println("Sending: " + payload);
                            syncRequest.send(payload);
                        }
                    }
                    break;
                case 3:
                    setScreen(1);
                    GameMidlet.playSound(selectSound, 1);
                    break;
                default:
                    break;
            }
        }
        // Back first dismisses a sync error; while a request is pending, it is ignored entirely.
        if ((keys & 2) > 0) {
            switch (screenState) {
                case 1:
                case 2:
                    if (syncResult != null) {
                        syncResult = null;
                    } else {
                        if (syncRequest == null) {
                            // Clearing the rank stops the table from reopening centred on, and
                            // highlighting, the last new score.
                            playerRank = -1;
                            setScreen(0);
                            GameMidlet.playSound(cancelSound, 1);
                        }
                    }
                    break;
                case 3:
                case 4:
                    setScreen(1);
                    GameMidlet.playSound(cancelSound, 1);
                    break;
                default:
                    break;
            }
        }
        // Bits 16 and 8 move the selection: in the menus it wraps at both ends, and in the
        // scrolling views it stops at 0 and maxIndex.
        switch (screenState) {
            case 0:
            case 1:
                if ((keys & 16) > 0) {
                    if (selectedIndex < maxIndex) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                } else if ((keys & 8) > 0) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = maxIndex;
                    }
                }
                break;
            case 2:
            case 4:
                // A fresh press resets the timer so the scroll step happens on that same update.
                if ((keys & 24) > 0) {
                    scrollTimer = 0;
                }
                if (scrollTimer == 0) {
                    if ((held & 16) > 0) {
                        if (selectedIndex < maxIndex) {
                            selectedIndex++;
                        }
                    } else {
                        if ((held & 8) > 0 && selectedIndex > 0) {
                            selectedIndex--;
                        }
                    }
                }
                // The timer returns to 0 on every update, so a held key scrolls one row per
                // update.
                scrollTimer++;
                if (scrollTimer >= 1) {
                    scrollTimer = 0;
                }
                break;
            // Each credit group stays for one full pass of wobbleOffsets. After the last group,
            // the screen returns to the options menu.
            case 3:
                wobbleIndex++;
                if (wobbleIndex == wobbleOffsets.length) {
                    wobbleIndex = 0;
                    creditGroup++;
                    if (creditGroup == creditLines.length) {
                        creditGroup = 0;
                        setScreen(1);
                    }
                }
        }
        // Returning false tells the caller this screen is finished.
        return !(startRequested || exitRequested);
    }

    @Override
    final public void paint(ScreenGraphics g) {
        // Before setSize has started the screen, only a fixed 176x208 black area is filled.
        if (!isRunning()) {
            g.setRgbColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            return;
        }
        switch (screenState) {
            case 0:
                g.drawImage(mainBackground, 0, 0);
                drawMenuItems(g, mainMenuItems);
                break;
            case 1:
                g.drawImage(mainBackground, 0, 0);
                drawMenuItems(g, optionItems);
                break;
            case 2:
                g.drawImage(subBackground, 0, 0);
                if (syncRequest != null) {
                    // Integer division by 500 toggles every half second, so the text is shown on
                    // odd half-seconds and hidden on even ones.
                    if ((System.currentTimeMillis() / 500L & 1L) == 1L) {
                        drawText(g, fontImage, "SYNCHRONIZING", width / 2, height / 2 - 10, 2);
                    }
                    break;
                }
                if (syncResult != null) {
                    // Centres the error block vertically. For example, 5 lines on a height of 208
                    // start at (208 - 50) / 2 = 79.
                    int y = (height - syncResult.length * 10) / 2;
                    for (int i = 0; i < syncResult.length; i++) {
                        drawText(g, fontImage, syncResult[i], width / 2, y, 2);
                        y += 10;
                    }
                    break;
                }
                drawText(g, fontImage, "HIGHSCORE", width / 2, 2, 2);
                int scoreX;
                int scoreLineOffset;
                // Narrow screens put the score under the name (10 pixels lower, at x 26); wide
                // screens put it on the same row at x 100.
                if (width <= 128) {
                    scoreX = 26;
                    scoreLineOffset = 10;
                } else {
                    scoreX = 100;
                    scoreLineOffset = 0;
                }
                int rowY = 15;
                // The highest index drawn is selectedIndex + visibleScores - 1, and maxIndex keeps
                // that at or below 98.
                for (int i = selectedIndex; i < selectedIndex + visibleScores; i++) {
                    ScoreEntry entry = game.getEntry(i);
                    // The player's new rank gets a red bar sized to one row, or two lines on
                    // narrow screens.
                    if (i == playerRank) {
                        g.setRgbColor(255, 0, 0);
                        g.fillRect(1, rowY - 1, width - 1, 10 + scoreLineOffset);
                    }
                    drawNumber(g, fontImage, i + 1, 2, 4, rowY);
                    drawText(g, fontImage, entry.name, 26, rowY, 0);
                    drawNumber(g, fontImage, entry.score, 8, scoreX, rowY + scoreLineOffset);
                    rowY += 10 + scoreLineOffset;
                }
                drawText(g, fontImage, "SYNC", 2, height - 2 * 4 - 2, 0);
                break;
            case 3: {
                g.drawImage(subBackground, 0, 0);
                // The wobble offset shifts the whole centred group horizontally, sliding it in
                // from the right and back out.
                int offset = wobbleOffsets[wobbleIndex];
                int y = (height - creditLines[creditGroup].length * 10) / 2;
                for (int i = 0; i < creditLines[creditGroup].length; i++) {
                    drawText(g, fontImage, creditLines[creditGroup][i], width / 2 + offset, y, 2);
                    y += 10;
                }
                break;
            }
            case 4: {
                g.drawImage(subBackground, 0, 0);
                drawText(g, fontImage, "HELP", width / 2, 2, 2);
                // Centres the widest help line, so all lines share one left edge. For example, a
                // width of 176 with text 120 wide gives 28.
                int xOffset = (width - helpTextWidth) / 2;
                int y = 15;
                for (int i = selectedIndex; i < selectedIndex + visibleRows; i++) {
                    drawText(g, fontImage, helpLines[i], xOffset, y, 0);
                    y += 10;
                }
                break;
            }
        }
        // The BACK hint is hidden in the main menu, in the credits and while a sync is running,
        // where back does nothing visible.
        if (screenState != 0 && screenState != 3 && syncRequest == null) {
            drawText(g, fontImage, "BACK", width - 2, height - 2 * 4 - 2, 1);
        }
    }

    /**
     * Draws the items in an 80-pixel-wide column starting 10 pixels below the vertical centre,
     * with an animated pointer to the left of the selected row.
     */
    private void drawMenuItems(ScreenGraphics g, String[] items) {
        int x = (width - 80) / 2;
        int y = height / 2 + 10;
        for (int i = 0; i < items.length; i++) {
            drawText(g, fontImage, items[i], x, y, 0);
            y += 10;
        }
        x -= 12;
        // After the loop, y is one row past the last item; stepping back gives the selected row's
        // y, less 1. For example, with 4 items, selection 2 and a start of 114, y goes 154 to 133.
        y -= 10 * (items.length - selectedIndex) + 1;
        g.setClip(x, y, 11, 11);
        // The clip limits drawing to one 11-pixel cell, and shifting the image left by frame times
        // 11 shows that frame of the pointer strip.
        g.drawImage(pointerImage, x - pointerOffsets[pointerFrame] * 11, y);
    }

    /**
     * Every state change resets the cursor to 0 before the state sets its own limit and starting
     * position.
     */
    private void setScreen(int state) {
        screenState = state;
        selectedIndex = 0;
        maxIndex = 0;
        switch (screenState) {
            case 0:
                maxIndex = mainMenuItems.length - 1;
                break;
            case 1:
                maxIndex = optionItems.length - 1;
                break;
            case 2:
                maxIndex = 99 - visibleScores;
                syncResult = null;
                if (playerRank != -1) {
                    // Centres the player's rank in view, clamped to 0 and maxIndex. For example,
                    // with 18 visible and maxIndex 81, rank 5 gives 0 and rank 95 gives 81.
                    selectedIndex = playerRank - visibleScores / 2;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex > maxIndex) {
                        selectedIndex = maxIndex;
                        break;
                    }
                }
                break;
            case 3:
                maxIndex = 0;
                creditGroup = 0;
                wobbleIndex = 0;
                break;
            case 4:
                // maxIndex is the last first-row that still fills the view, so paint never reads
                // past the end of helpLines.
                maxIndex = helpLines.length - visibleRows;
                helpTextWidth = 0;
                for (int i = 0; i < helpLines.length; i++) {
                    if (helpTextWidth < helpLines[i].length()) {
                        helpTextWidth = helpLines[i].length();
                    }
                }
                // characters are 8 pixels wide
                helpTextWidth = helpTextWidth << 3;
                break;
        }
    }

    /**
     * Writes into the static optionItems array, so the label is shared by every instance and must
     * be refreshed after each toggle.
     */
    private void updateAudioLabel() {
        if (game.isSoundOn()) {
            optionItems[0] = "AUDIO ON";
        } else {
            optionItems[0] = "AUDIO OFF";
        }
    }
}
