/*
 * Passes drawing calls on to an lcdui Graphics. The Graphics either comes from a Picture's image
 * or is attached later through attachGraphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper over an lcdui Graphics. Text and images are anchored at TOP | LEFT, so x and y give
 * the top-left corner.
 */
public final class ScreenGraphics
{
    public Graphics graphicObj;

    /**
     * Leaves graphicObj null, so attachGraphics must supply a Graphics before any drawing call.
     */
    ScreenGraphics()
    {
    }

    ScreenGraphics(Picture picture)
    {
        // Works only on mutable images, such as those from Picture.createBlank, because lcdui
        // refuses getGraphics on immutable ones.
        graphicObj = picture.representation.getGraphics();
    }

    private final void setGraphics(Graphics graphics)
    {
        graphicObj = graphics;
    }

    public final void setColor(int rgb)
    {
        graphicObj.setColor(rgb);
    }

    public final void setRgbColor(int r, int g, int b)
    {
        graphicObj.setColor(r, g, b);
    }

    public final void setClip(int x, int y, int w, int h)
    {
        graphicObj.setClip(x, y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h)
    {
        graphicObj.drawRect(x, y, w, h);
    }

    public final void fillRect(int x, int y, int w, int h)
    {
        graphicObj.fillRect(x, y, w, h);
    }

    public final void drawText(String text, int x, int y)
    {
        graphicObj.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawImage(Picture picture, int x, int y)
    {
        graphicObj.drawImage(picture.representation, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Static access to the private setter, so code in the package can point an existing wrapper at
     * a different Graphics.
     */
    public static void attachGraphics(ScreenGraphics gfx, Graphics graphics)
    {
        gfx.setGraphics(graphics);
    }
}
