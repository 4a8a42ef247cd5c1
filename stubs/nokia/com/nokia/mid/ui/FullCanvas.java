/*
 * Stand-in for the phone's Nokia UI API, which no package registry serves: a Canvas in full-screen
 * mode, so the game draws on the whole display.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
