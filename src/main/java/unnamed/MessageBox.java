package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player. While soundOff is set, the callers play nothing.
 */
public final class MessageBox
{

    public static MessageBox getInstance()
    {
        return instance;
    }

    private MessageBox()
    {
    }

    // plays a MIDI resource loopCount times, -1 for ever, in place of what was playing
    public final void play(String resource, int loopCount)
    {
        // Only one player exists at a time; the old one is closed first.
        stop();
        try
        {
            // A missing resource or a failed start ends in the catch. If only start fails, the
            // player stays set and the next stop closes it.
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        }
        catch(Exception exception)
        {
            // no sound device: the music stays off, the flags still hold
            ErrorLogger.logException(exception);
        }
    }

    public final void stop()
    {
        if(player != null)
            player.close();
        // Cleared even when it was already null, so stop can be called any number of times.
        player = null;
    }

    private static MessageBox instance = new MessageBox();
    public boolean soundOff;
    private Player player;

}
