package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that the canvas drives: entered once, then updated and rendered every frame.
 */
public interface GameContext
{

    public abstract void onEnter();

    public abstract void update();

    public abstract void render(Graphics g);

    /**
     * Drops the images the screen holds.
     */
    public abstract void releaseImages();
}
