/*
 * Loads a string table from the resource "/lang/" plus a letter, where 0 maps to 'a', 1 to 'b' and
 * so on. Bytes are gathered into lines split at CR, and each line is then rebuilt as bytes and
 * decoded with Utf8Codec. Any failure returns null, including a first line shorter than three
 * characters.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import multime.MultiME;

public final class LanguageLoader
{
    static
    {
        MultiME.classLoaded("bw");
    }

    static String[] loadLanguage(int i, start app)
    {
        try
        {
            InputStream in = MultiME.getResourceAsStream(app.getClass(), "/lang/" + (char)(i + 97), "bw");
            Vector readLines = new Vector();
            int j = 0;
            String s = "";
            do
            {
                if(j == -1)
                {
                    break;
                }
                // The byte after each CR is read and dropped, which expects CR LF line ends.
                if((j = in.read()) == 13)
                {
                    in.read();
                    readLines.addElement(s);
                    s = "";
                } else if(j != -1)
                {
                    s = s + (char)j;
                }
            } while(true);
            // The text after the last CR is always added, so a file ending in CR LF yields a
            // trailing empty entry.
            readLines.addElement(s);
            try
            {
                in.close();
            }
            catch(Exception e) { }
            String lines[] = new String[readLines.size()];
            for(int k = 0; k <= lines.length - 1; k++)
            {
                lines[k] = (String)readLines.elementAt(k);
                if(k == 0)
                {
                    // Skip the UTF-8 byte order mark
                    lines[0] = lines[0].substring(3);
                }
                try
                {
                    lines[k] = Utf8Codec.decode(lines[k].getBytes(), 0, lines[k].length());
                }
                catch(Exception e) { }
            }
            return lines;
        }
        catch(Exception e) { }
        return null;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bw");
    }

    public static void staticSuperCleaningRoutine() { }
}
