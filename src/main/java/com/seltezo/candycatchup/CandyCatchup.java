/*
 * Holds the game's sound setting, last player name and a 99-entry high-score table kept in
 * descending score order, and creates the first screen. initialize fills the table with defaults
 * and then tries to load save slot 0. addScore and toggleSound save slot 0 again after each
 * change. readState and writeState define the saved layout, so their field order must stay
 * identical.
 */
package com.seltezo.candycatchup;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.GameMidlet;
import unnamed.GameScreen;
import unnamed.ScoreEntry;
import unnamed.SplashScreen;

public class CandyCatchup extends GameMidlet
{
    /**
     * Highest score is at index 0 and lowest at index 98. The defaults run 1000000, 990000, and so
     * on down to 20000 at index 98.
     */
    private ScoreEntry[] entries;
    private boolean soundOn;
    private String playerName;

    public final void initialize()
    {
        soundOn = true;
        playerName = "";

        entries = new ScoreEntry[99];
        for (int i = 0; i < 99; ++i)
        {
            entries[i] = new ScoreEntry();
            entries[i].score = 1000000 - i * 10000;
            entries[i].name = "CANDY";
        }

        // load saved data
        try
        {
            loadSlot(0);
        }
        catch (Exception e)
        {
            System.out.println("loadGame : " + e.getMessage());
        }

        // Applied after loading so that a saved sound setting takes effect.
        GameMidlet.setSoundEnabled(soundOn);
    }

    public final GameScreen createScene()
    {
        return new SplashScreen(this);
    }

    public final void onPause(boolean userRequest)
    {
    }

    /**
     * Expects a boolean, a UTF string, then 99 groups of name, score and saved flag. A read error
     * stops partway, which keeps the values already read and leaves the rest unchanged.
     */
    public final void readState(DataInputStream in)
    {
        try
        {
            soundOn = in.readBoolean();
            playerName = in.readUTF();
            for (int i = 0; i < 99; ++i)
            {
                entries[i].name = in.readUTF();
                entries[i].score = in.readInt();
                entries[i].saved = in.readBoolean();
            }
        }
        catch (Exception e)
        {
            System.out.println("loadGame exception : " + e.getMessage());
        }
    }

    public final void writeState(DataOutputStream out)
    {
        try
        {
            out.writeBoolean(soundOn);
            out.writeUTF(playerName);
            for (int i = 0; i < 99; ++i)
            {
                out.writeUTF(entries[i].name);
                out.writeInt(entries[i].score);
                out.writeBoolean(entries[i].saved);
            }
        }
        catch (Exception e)
        {
            System.out.println("saveGame exception : " + e.getMessage());
        }
    }

    public void toggleSound()
    {
        soundOn = !soundOn;
        GameMidlet.setSoundEnabled(soundOn);
        try
        {
            saveSlot(0);
        }
        catch (Exception e)
        {
            System.out.println("Can't save game :" + e.getMessage());
        }
    }

    public boolean isSoundOn()
    {
        return soundOn;
    }

    public String getPlayerName()
    {
        return playerName;
    }

    public ScoreEntry getEntry(int index)
    {
        // An out-of-range index gives null rather than throwing.
        if (index < 0 || index >= 99)
            return null;
        return entries[index];
    }

    public final boolean qualifiesForScore(int score)
    {
        // Compares against the lowest entry, so a tie with it still qualifies.
        if (score >= entries[98].score)
            return true;
        return false;
    }

    public final int addScore(String name, int score)
    {
        playerName = name;

        int pos = 0;

        // find position
        for (int i = 0; i < 99; ++i)
        {
            // The first entry not above the new score marks its place, so a tie goes ahead of the
            // existing entry. For example, with the defaults 995000 stops at index 1 (990000).
            if (score >= entries[i].score)
            {
                pos = i;
                break;
            }
        }

        // Shifts entries pos to 97 down one place, overwriting index 98, so the lowest score drops
        // out.
        for (int i = 98; i >= pos + 1; --i)
        {
            entries[i].score = entries[i - 1].score;
            entries[i].name = entries[i - 1].name;
            entries[i].saved = entries[i - 1].saved;
        }

        entries[pos].score = score;
        entries[pos].name = name;
        // New entries start unsaved, while entries built by ScoreEntry start saved.
        entries[pos].saved = false;
        try
        {
            saveSlot(0);
        }
        catch (Exception e)
        {
            System.out.println("Can't save game :" + e.getMessage());
        }

        return pos;
    }

    public CandyCatchup()
    {
        super(15);
        final String ver = System.getProperty("microedition.platform");
        // display version
        System.out.println("Version: " + ver);
    }

}
