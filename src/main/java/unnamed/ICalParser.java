package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class ICalParser
{
    static
    {
        MultiME.classLoaded("bq");
    }

    /**
     * Returns one field vector per VEVENT block, in document order. Each block is the text between
     * its BEGIN:VEVENT marker and the next END:VEVENT; a block with no END:VEVENT is not read.
     */
    public static Vector parseEvents(String s, start app)
    {

        Vector vector = new Vector();
        String s2 = s;
        int i;

        while((i = s2.indexOf("BEGIN:VEVENT")) != -1 && s2.indexOf("END:VEVENT", i) != -1)
        {            
            // The 12 skipped characters are the length of "BEGIN:VEVENT".
            s2 = s2.substring(i + 12);
            vector.addElement(parseEvent(s2.substring(0, s2.indexOf("END:VEVENT")), app));
        }
        return vector;

    }

    /**
     * The result holds slots 0-7 in the order of the first eight keys. A key that is absent adds
     * "" so the positions stay fixed. The last two keys only overwrite slot 2 or 7.
     */
    private static Vector parseEvent(String s, start app)
    {
        
        String keys[] = { "DTSTART:", "DTEND:", "SUMMARY:", "DALARM:", "AALARM:", "LAST-MODIFIED:", "RRULE:", "LOCATION:", "SUMMARY;", "LOCATION;" };
        Vector vector = new Vector();
        String s2 = s;
        

        for(int i = 0; i <= keys.length - 1; i++)
        {
            int j;            
            if((j = s.indexOf(keys[i])) != -1)
            {
                String s3;
                int k;
                // The value runs to the first CR, or to the end of the block if there is none.
                if((k = (s3 = s2.substring(j + keys[i].length())).indexOf("\r")) != -1)
                {
                    s3 = s3.substring(0, k);
                }
                if(i > 7)
                {
                    // Quoted-printable variants replace the plain SUMMARY (slot 2) or LOCATION (slot 7)
                    try
                    {
                        String s4;                        
                        s4 = decodeQuotedPrintable(s3.substring(s3.indexOf("PRINTABLE:") + 10));
                        String s5 = Utf8Codec.decode(s4.getBytes(), 0, s4.length());
                        vector.setElementAt(s5, i == 8 ? 2 : 7);
                        continue;
                    }
                    catch(Exception e)
                    {
                        continue;
                    }
                }
                // DTSTART, DTEND, DALARM, AALARM and LAST-MODIFIED are reformatted as dates.
                if(i < 2 | i == 3 | i == 4 | i == 5)
                {
                    s3 = formatDateTime(s3);
                } else
                if(i == 6)
                {
                    s3 = parseRecurrence(s3, app);
                }
                vector.addElement(s3);
            } else
            if(i < 8)
            {
                vector.addElement("");
            }
        }
        return vector;
    }

    /**
     * Returns day names from strings[236..242] (MO..SU) joined by "<br>". A "YM1" prefix adds
     * strings[262] first. If nothing matches, a single space is returned.
     */
    private static String parseRecurrence(String s, start app)
    {
        String days[] = { "MO", "TU", "WE", "TH", "FR", "SA", "SU" };
        String s1 = "";
        if(s.startsWith("YM1"))
        {
            s1 = app.strings[262];
        }
        for(int i = 0; i <= days.length - 1; i++)
        {
            if(s.indexOf(days[i]) != -1)
            {
                if(s1 != "")
                {
                    s1 = new StringBuffer().append(s1).append("<br>").toString();
                }
                s1 = new StringBuffer().append(s1).append(app.strings[236 + i]).toString();
            }
        }

        if(s1 == "")
        {
            s1 = " ";
        }
        return s1;
    }

    /**
     * Turns "YYYYMMDDTHHMMSS" into "DD-MM-YYYY HH:MM:SS". Input shorter than 15 characters is
     * returned unchanged.
     */
    private static String formatDateTime(String s)
    {
        try
        {
            String s1 = new StringBuffer().append(s.substring(6, 8)).append("-").append(s.substring(4, 6)).append("-").append(s.substring(0, 4)).toString();
            String s2 = new StringBuffer().append(s.substring(9, 11)).append(":").append(s.substring(11, 13)).append(":").append(s.substring(13, 15)).toString();
            return new StringBuffer().append(s1).append(" ").append(s2).toString();
        }
        catch(Exception e) { }
        return s;
    }

    /**
     * Only "=" followed by two uppercase hex digits is decoded; any other "=" is kept literally.
     * Example: "=3D" gives char 61.
     */
    private static String decodeQuotedPrintable(String s)
    {
        String s1 = "";
        char c = '\0';
        int i = s.length() - 1;
        for(int j = 0; j <= i; j++)
        {
            if((c = s.charAt(j)) != '=')
            {
                s1 = new StringBuffer().append(s1).append("").append((char)c).toString();
                continue;
            }
            if(j + 2 <= i)
            {
                int hexDigits[] = { s.charAt(j + 1), s.charAt(j + 2) };
                int k = decodeHexPair(hexDigits);
                if(k > -1)
                {
                    s1 = new StringBuffer().append(s1).append("").append((char)k).toString();
                    j += 2;
                } else
                {
                    s1 = new StringBuffer().append(s1).append("=").toString();
                }
            } else
            {
                s1 = new StringBuffer().append(s1).append("=").toString();
            }
        }
        return s1;
    }

    private static int hexValue(int i)
    {
        // 'A' (65) through 'F' (70) map to 10..15, e.g. 65 - 7 - 48 = 10. Lowercase digits return
        // -1.
        for(int j = 65; j <= 70; j++)
        {
            if(i == j)
            {
                return j - 7 - 48;
            }
        }
        for(int j1 = 48; j1 <= 57; j1++)
        {
            if(i == j1)
            {
                return j1 - 48;
            }
        }
        return -1;
    }

    private static int decodeHexPair(int digits[])
    {
        // The caller's array is overwritten in place with the digit values.
        int values[] = digits;
        for(int i = 0; i <= values.length - 1; i++)
        {
            values[i] = hexValue(values[i]);
            if(values[i] == -1)
            {
                return -1;
            }
        }

        return values[0] * 16 + values[1];
    }    

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bq");
    }

    public static void staticSuperCleaningRoutine() { }
}
