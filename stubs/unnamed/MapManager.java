/*
 * Stand-in for the SMS payment (billing is not rebuilt): no message is sent and no one is charged.
 * Every send is answered as unpaid, from a thread of its own so that the "sending" dialog shows
 * first. Only a test's own call to setPaid makes it answer paid.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class MapManager implements Runnable
{

    public MapManager(Display display)
    {
    }

    // one send of the SMS for this purchase type; the answer goes to owner.onSmsResult
    public final void openMap(int type)
    {
        purchaseType = type;
        (new Thread(this)).start();
    }

    public final void run()
    {
        try
        {
            Thread.sleep(1000L);
        }
        catch(InterruptedException exception)
        {
        }
        owner.onSmsResult(paid, purchaseType);
    }

    static void setPaid(boolean flag)
    {
        paid = flag;
    }

    private static boolean paid;
    public BugCatchGame owner;
    private int purchaseType;

}
