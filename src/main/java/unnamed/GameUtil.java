package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Image loading, text wrapping and random numbers shared by the screens.
 */
public final class GameUtil
{

    // null when the resource is missing or cannot be decoded
    public static Image loadImage(String s)
    {
        try
        {
            // Any failure is logged and gives null, so a caller must check before using the image.
            return Image.createImage(s);
        }
        catch(Exception exception)
        {
            ErrorLogger.logException(exception);
        }
        return null;
    }

    // the text broken into lines at each '\n' and wherever the next character would pass width
    public static String[] wrapText(String s, Font font, int width)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // A line always takes at least one character, so a character wider than the panel gets
            // a line of its own instead of producing empty lines.
            if(line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // The last line is always added: empty text gives one empty line, and text ending in '\n'
        // ends with an empty line.
        lines.addElement(line.toString());
        String result[] = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // lo .. hi - 1
    public static int randomRange(int lo, int hi)
    {
        // hi must be greater than lo; Random.nextInt throws for a bound of 0 or less.
        return lo + randomInt(hi - lo);
    }

    // 0 .. n - 1
    public static int randomInt(int n)
    {
        return random.nextInt(n);
    }

    private static Random random = new Random();

}
