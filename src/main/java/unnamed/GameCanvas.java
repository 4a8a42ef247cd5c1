/*
 * Adapts the platform's full-screen canvas to the game object, forwarding visibility changes,
 * painting and key events to it. The canvas and the shared pause lock are the link between the
 * platform's event thread and the game's paused flag. Painting goes through one reused
 * ScreenGraphics wrapper and depends on the game's play mode. In mode 0, a message screen is shown
 * and keys are filtered. Otherwise the current scene draws and gets key events, with an FPS
 * overlay and a time bar in mode 2.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas {

    public final GameMidlet game;

    /**
     * Created once and re-pointed at the platform Graphics on every paint, so no wrapper is
     * allocated per frame.
     */
    private ScreenGraphics buffer;

    public GameCanvas(GameMidlet midlet) {
        game = midlet;
        buffer = new ScreenGraphics();
    }

    public final void showNotify() {
        // Holding the game's pause lock while calling notify wakes one thread waiting on that lock
        // and keeps the resume steps atomic with respect to it.
        synchronized (GameMidlet.getPauseLock(game)) {
            GameMidlet.getPauseLock(game).notify();
            if (GameMidlet.isPaused(game)) {
                game.resumeRequest();
                GameMidlet.setPaused(game, false);
                game.onPause(false);
                if (GameMidlet.getScene(game) != null) {
                    // Reads isPaused again after it was cleared, so the scene is told false here.
                    GameMidlet.getScene(game).onFocusChange(GameMidlet.isPaused(game));
                }
            }
        }
    }

    public final void hideNotify() {
        game.pauseApp();
        game.notifyPaused();
    }

    public final void paint(Graphics g) {
        // The platform may hand a different Graphics to each paint call, so the wrapper must be
        // re-attached before any drawing.
        ScreenGraphics.attachGraphics(buffer, g);
        if (GameMidlet.getPlayMode(game) == 0) {
            buffer.setColor(0);
            buffer.fillRect(0, 0, this.getWidth(), this.getHeight());
            buffer.setColor(0xFFFFFF);
            // Each message line is drawn 16 pixels below the previous one, starting at the
            // top-left corner.
            for (int i = 0; i < GameMidlet.getMessages(game).length; i++) {
                buffer.drawText(GameMidlet.getMessages(game)[i], 0, i * 16);
            }
            return;
        }
        if (GameMidlet.getScene(game) != null) {
            GameMidlet.getScene(game).paint(buffer);
        }
        // The FPS text is drawn twice: first dark and offset by one pixel, then white on top,
        // giving a drop shadow.
        if (GameMidlet.isFpsEnabled(game) & GameMidlet.getFpsText(game) != null) {
            buffer.setRgbColor(0, 0, 25);
            buffer.drawText(GameMidlet.getFpsText(game), 1, 1);
            buffer.setRgbColor(0xFF, 0xFF, 0xFF);
            buffer.drawText(GameMidlet.getFpsText(game), 0, 0);
        }
        if (GameMidlet.getPlayMode(game) == 2) {
            buffer.setColor(0);
            buffer.fillRect(1, 1, 51, 6);
            buffer.setColor(0x800000);
            // Multiplying before dividing keeps integer precision. For example, 30 of 60 time
            // units left gives 50*30/60 = 25 pixels inside the 50-pixel frame.
            buffer.fillRect(1, 1, 50 * GameMidlet.getTimeLeft(game) / GameMidlet.getTotalTime(game), 5);
            buffer.setColor(0xFF0000);
            buffer.drawRect(1, 1, 50, 5);
        }
    }

    public final void keyPressed(int keyCode) {
        if (GameMidlet.getPlayMode(game) == 0) {
            // In mode 0, only these two key codes leave the message screen, and every other key is
            // swallowed.
            if (keyCode == -6 || keyCode == -5) {
                GameMidlet.setPlayMode(game, 2);
            }
            return;
        }
        if (GameMidlet.getScene(game) != null) {
            GameMidlet.getScene(game).keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (GameMidlet.getScene(game) != null) {
            GameMidlet.getScene(game).keyReleased(keyCode);
        }
    }

    public final void keyRepeated(int keyCode) {
        // Repeats are routed through keyPressed, so the mode 0 filtering applies to them as well.
        if (this.hasRepeatEvents()) {
            this.keyPressed(keyCode);
        }
    }

}
