/*
 * Writes text to a new file whose name is made unique with a "(n)" counter, either as plain bytes
 * or as UTF-8 after an HTML charset header. createUniqueFile must succeed first, because it opens
 * the connection and sets the streams that writeHtmlHeader, write, writeLine and newLine use.
 * closeAll closes those streams afterwards. Every write swallows its exceptions, so writing before
 * a successful createUniqueFile silently does nothing.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import multime.MultiME;

public final class FileWriterHelper
{
    start app;
    OutputStream out;
    DataOutputStream dataOut;
    /**
     * True selects UTF-8 output through Utf8Codec and turns on the header; false writes
     * String.getBytes() in the platform default encoding.
     */
    boolean htmlMode = false;
    FileConnection file;

    static
    {
        MultiME.classLoaded("bu");
    }

    public FileWriterHelper(start app, boolean html, boolean forceHtml)
    {
        this.app = app;
        htmlMode = html;
        try
        {
			// HTML mode survives only if app.modem.enabled is true or forceHtml is set; if reading
			// the modem flag throws, the html argument stands.
			if(!app.modem.enabled&!forceHtml)
            {
                htmlMode = false;
            }
        }
        catch(Exception e) { }
    }

    final void writeHtmlHeader()
    {
        if(htmlMode)
        {
            try
            {
                out.write(("<META http-equiv=Content-Type content=" + app.quote + "text/html; charset=utf-8" + app.quote + ">").getBytes());
            }
            catch(Exception e) { }
            newLine();
        }
    }

    static void createDirectory(String path)
    {
        FileConnection fileconnection = null;
        try
        {
            (fileconnection = (FileConnection)Connector.open(path)).mkdir();
        }
        catch(Exception e) { }
        finally
        {
            try { fileconnection.close(); } catch(Exception e) { }
        }
    }

    final void newLine()
    {
        try
        {
            // Lines end in CR LF and are flushed at once, so each finished line is pushed out
            // immediately.
            out.write(13);
            out.write(10);
            out.flush();
        }
        catch(Exception e) { }
    }

    final void closeAll()
    {
        try
        {
            // Closing stops at the first failure, so if dataOut.close() throws, out and file stay
            // open.
            dataOut.close();
            out.close();
            file.close();
        }
        catch(Exception e) { }
    }

    final void writeLine(String s)
    {
        write(s, true);
    }

    final void write(String s, boolean appendNewLine)
    {
        try
        {
            if(!htmlMode)
            {
                out.write(s.getBytes());
            } else
            {
                out.write(Utf8Codec.encode(s));
            }
            if(appendNewLine)
            {
                newLine();
            }
        }
        catch(Exception e) { }
    }

    final boolean createUniqueFile(String s)
    {
        int i = 0;
        String base = "";
        String counter = "";
        String extension = "";
        // The extension is taken from the last dot, so "a.b.txt" splits into base "a.b" and
        // extension ".txt".
        if(s.indexOf(".") != -1)
        {
            for(int k = s.length() - 1; k >= 0; k--)
            {
                if(s.charAt(k) == '.')
                {
                    base = s.substring(0, k);
                    extension = s.substring(k);
                    break;
                }
            }

            if(base == "")
            {
                base = s;
                extension = "";
            }
        } else
        {
            base = s;
        }
        try
        {
            // Append "(n)" before the extension until the name is free
            boolean found = false;
            while(found == false) 
            {
                // Each pass opens the next candidate; with "notes.txt" and "notes(1).txt" present,
                // the third pass finds "notes(2).txt" free.
                file = (FileConnection)Connector.open(base + counter + extension);
                if(file.exists())
                {
                    i++;
                    counter = "(" + i + ")";
                    file.close();
                    file = null;
                } else
                {
                    found = true;
                }
            }
            try
            {
                // A failed create is ignored; if the file really is missing, openOutputStream then
                // throws and the method returns false.
                file.create();
            }
            catch(Exception e) { }
            out = file.openOutputStream();
            dataOut = new DataOutputStream(out);
            return true;
        }
        catch(Exception e)
        {
            try { file.close(); } catch(Exception e1) { }
        }
        return false;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bu");
    }

    public static void staticSuperCleaningRoutine() { }
}
