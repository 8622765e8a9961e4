package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one region of a sprite sheet, transformed and anchored as Graphics.drawRegion does.
 */
public final class SpriteUtil
{

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor)
    {
        // The arguments pass through unchanged; the anchor applies to the region after the
        // transform.
        g.drawRegion(image, x, y, width, height, transform, dx, dy, anchor);
    }
}
