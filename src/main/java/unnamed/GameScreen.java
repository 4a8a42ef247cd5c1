package unnamed;

/**
 * A screen's update is called repeatedly until it returns false. nextScreen then names the screen
 * that follows, and release drops what the screen loaded.
 */
public interface GameScreen
{
    /**
     * Setter spillskjermens størrelse.
     * @param width Spillskjermens bredde
     * @param height Spillskjermens høyde
     */
    public abstract void setSize(int width, int height);

    /**
     * Metode for å slippe ressursene spillet spesifikt allokerer
     */
    public abstract void release();

    /**
     * Finner neste aktive GameScreen-instans
     * @return Neste GameScreen-instans
     */
    public abstract GameScreen nextScreen();

    /**
     * Varsler aktiv GameScreen-instans om fokusendring i applikasjonen
     * @param focused Hvorvidt applikasjonen er i fokus
     */
    public abstract void onFocusChange(boolean focused);

    /**
     * Metode for å oppdatere en GameScreen-instans.
     * @retval False, når skjermen er ferdig
     */
    public abstract boolean update();

    /**
     * Metode som tegner opp brukeropplevelsen.
     * @param screenGraphics Grafikkobjektet det tegnes på
     */
    public abstract void paint(ScreenGraphics screenGraphics);

    /**
     * Metode kalt når en tast trykkes ned
     * @param keyCode Koden til tasten som har blitt trykket
     */
    public abstract void keyPressed(int keyCode);

    /**
     * Metode kalt når en tast slippes opp
     * @param keyCode Koden til tasten som har blitt sluppet
     */
    public abstract void keyReleased(int keyCode);
}
