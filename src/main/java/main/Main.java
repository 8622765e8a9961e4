/*
 * Starts the game: the first startApp binds the canvas from ErrorLogger.getInstance to this MIDlet
 * through init, each start shows it, and quit ends the MIDlet.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ErrorLogger;

/**
 * The MIDlet: hands itself to the game's canvas once and shows it.
 */
public final class Main extends MIDlet
{

    protected final void startApp()
    {
        // The null check lets a resume after pauseApp show the same canvas again without a second
        // init.
        if(canvas == null)
        {
            canvas = ErrorLogger.getInstance();
            canvas.init(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
    }

    public final void quit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    private ErrorLogger canvas;

}
