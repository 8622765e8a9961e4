/*
 * Reads named records from an RMS record store. openStore loads a name index from record 1, and
 * readRecord maps a name to record 2 plus its position in that index and returns the data as a
 * stream. openStore must run first, because readRecord needs both the store name and the index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class Storage
{

    public static Storage getInstance()
    {
        return instance;
    }

    private Storage()
    {
        new Hashtable();
        try
        {
            storeName = null;
        }
        catch(Exception exception)
        {
            ErrorLogger.logException(exception);
        }
    }

    // record 1 lists the names of the records that follow from record 2 on
    public final void openStore(String s)
    {
        // The name is kept even if opening fails. Any exception, including a missing store, is
        // swallowed and leaves whatever names were read so far.
        storeName = s;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(s, false);
            try
            {
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
                // The count is an unsigned byte, so the index holds at most 255 names. Names are
                // appended, so opening a second time adds duplicates, and indexOf finds the first
                // one.
                for(int i = datainputstream.readUnsignedByte(); i > 0; i--)
                    recordNames.addElement(datainputstream.readUTF());

                datainputstream.close();
            }
            finally
            {
                recordstore.closeRecordStore();
            }
        }
        catch(Exception exception)
        {
            return;
        }
    }

    public final DataInputStream readRecord(String s)
        throws Exception
    {
        // The third name in the index maps to record 4. The store is closed before the stream is
        // returned, because getRecord hands back its own copy of the bytes.
        if(!recordNames.contains(s))
            throw new Exception((new StringBuffer(String.valueOf(s))).append(" \u8BB0\u5F55\u4E0D\u5B58\u5728").toString());
        RecordStore recordstore = RecordStore.openRecordStore(storeName, false);
        byte data[];
        try
        {
            data = recordstore.getRecord(2 + recordNames.indexOf(s));
        }
        finally
        {
            recordstore.closeRecordStore();
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    private static final Storage instance = new Storage();
    private String storeName;
    private Vector recordNames = new Vector(2);

}
