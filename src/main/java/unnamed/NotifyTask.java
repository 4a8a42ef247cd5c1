/*
 * On each timer run, wakes one thread waiting on the game's frame lock. notify needs that lock
 * held, hence the synchronized block.
 */
package unnamed;

import java.util.TimerTask;

public class NotifyTask extends TimerTask
{
    public final GameMidlet game;

    public NotifyTask(GameMidlet gameMidlet)
    {
        this.game = gameMidlet;
    }

    public final void run()
    {
        synchronized(GameMidlet.getFrameLock(game))
        {
            GameMidlet.getFrameLock(game).notify();
        }
    }
}
