package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import multime.MultiME;

public final class FileLister
{
    static
    {
        MultiME.classLoaded("bv");
    }

    /**
     * Lists the entries of directory path that match filter, hidden ones included. Entries ending
     * in "/" are directories and are left out. Any failure yields what was gathered so far, often
     * an empty vector.
     */
    static Vector listFiles(String path, String filter)
    {
        Vector files = new Vector();
        FileConnection fileconnection = null;
        try
        {
            Enumeration enumeration = (fileconnection = (FileConnection)Connector.open(path, Connector.READ)).list(filter, true);
            do
            {
                if(!enumeration.hasMoreElements())
                {
                    break;
                }
                String entry;
                if(!(entry = (String)enumeration.nextElement()).endsWith("/"))
                {
                    files.addElement(entry);
                }
            } while(true);
        }
        catch(Exception e) { }
        finally
        {
            try { fileconnection.close(); } catch(Exception e) { }
        }
        return files;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bv");
    }

    public static void staticSuperCleaningRoutine() { }
}
