/*
 * Shows wrapped text in a fixed rectangle, scrolled by whole lines. setText wraps the text to the
 * panel's width in BoardScene's font and goes back to the first line, handleKey moves topLine, and
 * render draws from topLine down inside the rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle of wrapped text that scrolls a line at a time with up (4096) and down (8192).
 */
public final class TextPanel
{

    public TextPanel(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        lines = new String[0];
    }

    public final void setText(String s)
    {
        lines = GameUtil.wrapText(s, BoardScene.font, width);
        topLine = 0;
    }

    public final void handleKey(int key)
    {
        // Down stops once the last line fits: with 10 lines and a height of three line heights,
        // topLine reaches at most 7; text that already fits never scrolls.
        if(key == 4096 && topLine > 0)
            topLine--;
        else
        if(key == 8192 && topLine < lines.length - height / BoardScene.lineHeight)
            topLine++;
    }

    public final void render(Graphics g)
    {
        // The caller's clip is saved and restored at the end, so later drawing is not held to the
        // panel.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setFont(BoardScene.font);
        g.setClip(x, y, width, height);
        for(int i = topLine; i < lines.length; i++)
            g.drawString(lines[i], x, y + (i - topLine) * BoardScene.lineHeight, Graphics.LEFT | Graphics.TOP);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int x;
    private int y;
    private int width;
    private int height;
    private String lines[];
    private int topLine;

}
