/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain MIDP Canvas that
 * puts itself in full-screen mode. Nothing else of the Nokia class is used by the game.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * addCommand works here, unlike Nokia's FullCanvas, which throws.
 */
public abstract class FullCanvas extends Canvas
{

    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
