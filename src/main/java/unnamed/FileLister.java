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
     * Lists the entries of directory s that match filter s1, hidden ones included. Entries ending
     * in "/" are directories and are left out. Any failure yields what was gathered so far, often
     * an empty vector.
     */
    static Vector listFiles(String s, String s1)
    {
        Vector vector = new Vector();
        FileConnection fileconnection = null;
        try
        {
            // Mode 1 is Connector.READ.
            Enumeration enumeration = (fileconnection = (FileConnection)Connector.open(s, 1)).list(s1, true);
            do
            {
                if(!enumeration.hasMoreElements())
                {
                    break;
                }
                String s2;
                if(!(s2 = (String)enumeration.nextElement()).endsWith("/"))
                {
                    vector.addElement(s2);
                }
            } while(true);
            try
            {
                fileconnection.close();
            }
            catch(Exception e) { }
        }
        catch(Exception e)
        {
            try { fileconnection.close(); } catch(Exception e1) { }
        }
        return vector;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bv");
    }

    public static void staticSuperCleaningRoutine() { }
}
