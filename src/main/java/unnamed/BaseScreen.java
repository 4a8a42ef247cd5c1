/*
 * Base for game screens: it stores the owning game and the screen size, turns device key events
 * into a bit mask, and draws text and numbers from strips of 8 by 8 pixel glyphs. keyPressed and
 * keyReleased only record bits. update must run once per frame to work out the newly pressed keys
 * and to apply releases. Subclasses override the empty lifecycle methods and call super.update()
 * to keep the key state current.
 */
package unnamed;

import com.seltezo.candycatchup.CandyCatchup;

import java.util.Vector;

public class BaseScreen implements GameScreen
{

    public CandyCatchup game;

    public int width, height;

    /**
     * One bit per held key. Bits are set by keyPressed and cleared only in update.
     */
    private int keysDown;
    private int keysPrevious;
    private int keysPressed;
    /**
     * Releases wait here until the next update, so a key pressed and released between two updates
     * still counts as pressed once.
     */
    private int keysToRelease;

    private boolean running;

    public BaseScreen(CandyCatchup game)
    {
        this.game = game;
        keysDown = 0;
        keysPrevious = 0;
        keysToRelease = 0;
        keysPressed = 0;
        running = false;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void release()
    {
    }

    public GameScreen nextScreen()
    {
        return null;
    }

    public void onFocusChange(boolean focused)
    {
    }

    public boolean update()
    {
        // update key states
        keysPressed = keysDown & ~keysPrevious;
        keysPrevious = keysDown;

        // Releases are applied only after keysPressed and keysPrevious are taken. For example, bit
        // 1 pressed and released before an update gives keysPressed 1 now and 0 on the next
        // update.
        keysDown &= ~keysToRelease;
        keysToRelease = 0;

        return true;
    }

    public void paint(ScreenGraphics g)
    {
    }

    // input handling

    public final void keyPressed(int keyCode)
    {
        // map device key codes to key bits
        switch (keyCode)
        {
            // Codes -6, -7 and -5 set bits 1, 2 and 4, and codes -1 to -4 set 8, 0x10, 0x20 and
            // 0x40. Other codes are ignored. keyReleased must use the same mapping.
            case -7:
                keysDown |= 2;
                break;
            case -6:
                keysDown |= 1;
                break;
            case -5:
                keysDown |= 4;
                break;
            case -4:
                keysDown |= 0x40;
                break;
            case -3:
                keysDown |= 0x20;
                break;
            case -2:
                keysDown |= 0x10;
                break;
            case -1:
                keysDown |= 8;
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode)
    {
        // map device key codes to key bits
        switch (keyCode)
        {
            case -7:
                keysToRelease |= 2;
                break;
            case -6:
                keysToRelease |= 1;
                break;
            case -5:
                keysToRelease |= 4;
                break;
            case -4:
                keysToRelease |= 0x40;
                break;
            case -3:
                keysToRelease |= 0x20;
                break;
            case -2:
                keysToRelease |= 0x10;
                break;
            case -1:
                keysToRelease |= 8;
                break;
            default:
                break;
        }
    }

    public final int getKeysPressed()
    {
        return keysPressed;
    }

    /**
     * This is the mask as it stood at the last update, before queued releases were applied.
     */
    public final int getKeysPrevious()
    {
        return keysPrevious;
    }

    // utility functions

    public final void setRunning(boolean running)
    {
        this.running = running;
    }

    public final boolean isRunning()
    {
        return running;
    }

    public static final String[] splitString(String src, char separator)
    {
        Vector temp = new Vector();
        int pos = 0;
        int sepPos;
        // Each piece must end with the separator. Text after the last separator is not returned,
        // so "A;B;" gives {"A", "B"}, and a string without the separator gives an empty array.
        while ((sepPos = src.indexOf(separator, pos)) != -1)
        {
            temp.addElement(src.substring(pos, sepPos));
            pos = sepPos + 1;
        }
        int count = temp.size();
        String[] result = new String[count];
        for (int i = 0; i < count; ++i)
            result[i] = (String) temp.elementAt(i);
        return result;
    }

    public static void drawNumber(ScreenGraphics g, Picture numbers, int aNumber, int aLen, int aX, int aY)
    {
        if (aLen < 1)
            return;

        // Starts at the rightmost cell and moves left, least significant digit first. Missing high
        // digits draw as 0, and digits beyond aLen are dropped. For example, 42 with aLen 4 and aX
        // 0 draws 2 at 24, 4 at 16, and 0 at 8 and at 0.
        int x = aX + 8 * (aLen - 1);
        int val;
        for (int i = 0; i < aLen; i++)
        {
            val = aNumber % 10;
            aNumber /= 10;
            g.setClip(x, aY, 8, 8);
            // Shifts the strip left by val*8 so the clip window shows only glyph val.
            g.drawImage(numbers, x - (val << 3), aY);
            x -= 8;
        }
        g.setClip(0, 0, 176, 208);
    }

    public static void drawText(ScreenGraphics g, Picture tx, String aText, int aX, int aY, int aAnchor)
    {
        // anchor codes: ALIGN_LEFT = 0, ALIGN_RIGHT = 1, ALIGN_HCENTER = 2

        int textLen = aText.length();
        int x = aX;

        // Right alignment ends the text at aX. Any anchor other than 1 or 2 is treated as left.
        if (aAnchor == 1)
            x -= textLen << 3;
        else if (aAnchor == 2)
        {
            // Together these steps subtract textLen*4, for example 20 pixels for five characters.
            x -= (textLen / 2) << 3;
            if ((textLen & 1) > 0)
                x -= 4;
        }

        int y = aY;
        int j;
        char c;

        // *** process text ***
        for (j = 0; j < textLen; j++)
        {
            c = aText.charAt(j);

            // Digits use frames 0-9, letters of either case use 10-35, and '.', ',', '[', ']' use
            // 36-39. Any other character, such as a space, draws nothing but still advances 8
            // pixels.
            int frame = -1;
            if (c >= '0' && c <= '9')
                frame = c - '0';
            else if (c >= 'a' && c <= 'z')
                frame = 10 + c - 'a';
            else if (c >= 'A' && c <= 'Z')
                frame = 10 + c - 'A';
            else if (c == '.')
                frame = 36;
            else if (c == ',')
                frame = 37;
            else if (c == '[')
                frame = 38;
            else if (c == ']')
                frame = 39;

            if (frame != -1)
            {
                g.setClip(x, y, 8, 8);
                g.drawImage(tx, x - (frame << 3), y);
            }

            x += 8;
        }
        g.setClip(0, 0, 176, 208);
    }

}
