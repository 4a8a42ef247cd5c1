/*
 * Shows logos one after another over a background, each sliding in from the right, resting centred
 * and sliding out, then moves on to the main menu. The constructor may append a distributor logo
 * path, setSize loads the pictures and starts drawing, update advances the animation and paint
 * draws the current frame. A newly pressed key in mask 7 ends the splash early.
 */
package unnamed;

import com.seltezo.candycatchup.CandyCatchup;

public class SplashScreen extends BaseScreen
{

    private static String[] LOGO_PATHS = {"high.png", "logo1.png", "logo2.png", "logo3.png"};

    private static int LOGO_COUNT = 3;

    /**
     * Horizontal pixel offset of the logo for each of the 41 frames: it comes in from 248,
     * overshoots to -8, holds at 0, then leaves out to 256.
     */
    private static final int[] FRAME_OFFSETS = {
        248, 248, 248, 248, 120, 56, 24, 8,
        0,
        -4, -6, -8, -6, -4,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0,
        2,
        4,
        8,
        16,
        32,
        64,
        128,
        256
    };

    private Picture background;
    private Picture[] logos;

    private int logoIndex;
    private int frameIndex;

    private boolean done;

    public SplashScreen(CandyCatchup game)
    {
        super(game);

        done = false;

        // check if there's a logo defined
        final String logo = game.getAppProperty("Distributer-Logo");
        // The extra path goes last and is counted, so it becomes the final logo shown.
        if (logo != null)
        {
            // distribution logo is defined in the application properties
            ++LOGO_COUNT;
            String tmpList[] = new String[LOGO_PATHS.length + 1];
            int i = 0;
            for (i = 0; i < LOGO_PATHS.length; i++)
                tmpList[i] = LOGO_PATHS[i];
            tmpList[i] = logo;
            LOGO_PATHS = tmpList;
        }
    }

    public void setSize(int width, int height)
    {
        super.setSize(width, height);

        // load graphics
        // res[0] is the background and res[1..LOGO_COUNT] are the logos, in LOGO_PATHS order.
        Object[] res = GameMidlet.loadResources("/0.bin", LOGO_PATHS);

        background = (Picture) res[0];
        logos = new Picture[LOGO_COUNT];
        for (int i = 0; i < LOGO_COUNT; i++)
            logos[i] = (Picture) res[i + 1];
        res = null;

        logoIndex = 0;
        frameIndex = 0;

        // paint draws pictures only once this flag is set, so the screen stays black until loading
        // is done.
        setRunning(true);
    }

    public void release()
    {
        // Drops the picture references so the pictures can be reclaimed.
        for (int i = 0; i < LOGO_COUNT; i++)
            logos[i] = null;
        background = null;
    }

    public GameScreen nextScreen()
    {
        return new MainMenuScreen(game, -1);
    }

    public boolean update()
    {
        super.update();

        ++frameIndex;
        // After the last frame the next logo starts. Returning false after the final logo ends the
        // screen.
        if (frameIndex == FRAME_OFFSETS.length)
        {
            frameIndex = 0;
            ++logoIndex;
            if (logoIndex == logos.length)
            {
                return false;
            }
        }

        // Checked after advancing, so key bits 1, 2 or 4 end the splash at any frame.
        if ((getKeysPressed() & 7) > 0)
            return false;

        return true;
    }

    public void paint(ScreenGraphics g)
    {
        g.setRgbColor(0, 0, 0);
        g.fillRect(0, 0, width, height);

        if (isRunning())
        {
            g.drawImage(background, 0, 0);

            int x = (width - logos[logoIndex].getWidth()) / 2;
            int y = (height - logos[logoIndex].getHeight()) / 2;
            // The logo is centred on screen, then shifted right by the current frame's offset.
            g.drawImage(logos[logoIndex], x + FRAME_OFFSETS[frameIndex], y);
        }
    }

}
