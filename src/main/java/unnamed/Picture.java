package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Wrapper around an lcdui Image.
 */
public final class Picture
{
    public Image representation;

    private Picture()
    {
    }

    
    /**
     * A blank image is mutable, so createGraphics can draw into it.
     */
    public static Picture createBlank(int w, int h)
    {
        Picture picture = new Picture();
        picture.representation = Image.createImage(w, h);
        return picture;
    }

    
    /**
     * Decoded images are immutable; createGraphics on one fails in getGraphics.
     */
    public static Picture decodeImage(byte[] data, int offset, int length)
    {
        Picture picture = new Picture();
        picture.representation = Image.createImage(data, offset, length);
        return picture;
    }

    /**
     * Metode som henter bildets bredde.
     * @retval Bildets bredde i piksler.
     */
    public final int getWidth()
    {
        return representation.getWidth();
    }

    /**
     * Metode som henter bildets høyde.
     * @return Bildets høyde i piksler.
     */
    public final int getHeight()
    {
        return representation.getHeight();
    }

    /**
     * Metode for oppretting av grafikkobjekketet for "bilde"
     * @return Grafikkobjektet for "bilde"
     */
    public final ScreenGraphics createGraphics()
    {
        return new ScreenGraphics(this);
    }
}
