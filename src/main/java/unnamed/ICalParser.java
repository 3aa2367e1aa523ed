/*
 * Turns calendar text into one vector of display strings per VEVENT block. parseEvents cuts out
 * each block and hands it to parseEvent, which looks up a fixed list of property keys. parseEvent
 * fills eight slots in key order, formatting dates with formatDateTime and recurrence with
 * parseRecurrence. It decodes quoted-printable summary or location lines through
 * decodeQuotedPrintable and then Utf8Codec.
 */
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

        Vector events = new Vector();
        int i;

        while((i = s.indexOf("BEGIN:VEVENT")) != -1 && s.indexOf("END:VEVENT", i) != -1)
        {            
            // Dropping the 12 characters of "BEGIN:VEVENT" leaves s inside the block, so the
            // END:VEVENT search stops at this block's end.
            s = s.substring(i + 12);
            events.addElement(parseEvent(s.substring(0, s.indexOf("END:VEVENT")), app));
        }
        return events;

    }

    private static Vector parseEvent(String s, start app)
    {
        
        // The first eight keys each add exactly one element, so slot numbers equal key indexes 0
        // to 7 before the last two keys overwrite slot 2 or 7.
        String keys[] = { "DTSTART:", "DTEND:", "SUMMARY:", "DALARM:", "AALARM:", "LAST-MODIFIED:", "RRULE:", "LOCATION:", "SUMMARY;", "LOCATION;" };
        Vector fields = new Vector();
        

        for(int i = 0; i <= keys.length - 1; i++)
        {
            int j;            
            if((j = s.indexOf(keys[i])) != -1)
            {
                String value;
                int k;
                // A value runs to the next CR; on the block's last line it keeps everything up to
                // the block end.
                if((k = (value = s.substring(j + keys[i].length())).indexOf("\r")) != -1)
                {
                    value = value.substring(0, k);
                }
                if(i > 7)
                {
                    // Quoted-printable variants replace the plain SUMMARY (slot 2) or LOCATION (slot 7)
                    try
                    {
                        // Decoding starts after "PRINTABLE:"; without that marker, indexOf gives
                        // -1 and decoding starts at character 9.
                        String decoded = decodeQuotedPrintable(value.substring(value.indexOf("PRINTABLE:") + 10));
                        fields.setElementAt(Utf8Codec.decode(decoded.getBytes(), 0, decoded.length()), i == 8 ? 2 : 7);
                        continue;
                    }
                    catch(Exception e)
                    {
                        continue;
                    }
                }
                if(i < 2 | i == 3 | i == 4 | i == 5)
                {
                    value = formatDateTime(value);
                } else
                if(i == 6)
                {
                    value = parseRecurrence(value, app);
                }
                fields.addElement(value);
            } else
            if(i < 8)
            {
                // A missing key still takes its slot as an empty string, keeping positions fixed.
                fields.addElement("");
            }
        }
        return fields;
    }

    private static String parseRecurrence(String s, start app)
    {
        String days[] = { "MO", "TU", "WE", "TH", "FR", "SA", "SU" };
        String s1 = "";
        // "YM1" adds strings[262] first; each weekday code found anywhere adds strings[236 + i],
        // so "MO" gives 236 and "SU" gives 242, joined by "<br>".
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
                    s1 = s1 + "<br>";
                }
                s1 = s1 + app.strings[236 + i];
            }
        }

        if(s1 == "")
        {
            // An empty result becomes one space, so a present RRULE never leaves its slot empty.
            s1 = " ";
        }
        return s1;
    }

    private static String formatDateTime(String s)
    {
        try
        {
            // Reorders yyyyMMddTHHmmss into dd-MM-yyyy HH:mm:ss, skipping index 8; a value shorter
            // than 15 characters throws and is returned unchanged.
            String date = s.substring(6, 8) + "-" + s.substring(4, 6) + "-" + s.substring(0, 4);
            String time = s.substring(9, 11) + ":" + s.substring(11, 13) + ":" + s.substring(13, 15);
            return date + " " + time;
        }
        catch(Exception e) { }
        return s;
    }

    private static String decodeQuotedPrintable(String s)
    {
        String s1 = "";
        char c = '\0';
        int last = s.length() - 1;
        for(int j = 0; j <= last; j++)
        {
            if((c = s.charAt(j)) != '=')
            {
                s1 = s1 + c;
                continue;
            }
            // '=' needs two following characters; a trailing "=4", or a pair that is not hex,
            // keeps a literal '='.
            if(j + 2 <= last)
            {
                int hexDigits[] = { s.charAt(j + 1), s.charAt(j + 2) };
                int k = decodeHexPair(hexDigits);
                if(k > -1)
                {
                    s1 = s1 + (char)k;
                    j += 2;
                } else
                {
                    s1 = s1 + "=";
                }
            } else
            {
                s1 = s1 + "=";
            }
        }
        return s1;
    }

    private static int hexValue(int i)
    {
        for(int j = 65; j <= 70; j++)
        {
            if(i == j)
            {
                // Only uppercase 'A' to 'F' (65 to 70) and digits (48 to 57) are accepted; 'A'
                // gives 65 - 55 = 10.
                return j - 7 - 48;
            }
        }
        for(int j = 48; j <= 57; j++)
        {
            if(i == j)
            {
                return j - 48;
            }
        }
        return -1;
    }

    private static int decodeHexPair(int digits[])
    {
        for(int i = 0; i <= digits.length - 1; i++)
        {
            // The array is overwritten in place; {'4','1'} becomes {4,1} and returns 4 * 16 + 1 =
            // 65.
            digits[i] = hexValue(digits[i]);
            if(digits[i] == -1)
            {
                return -1;
            }
        }

        return digits[0] * 16 + digits[1];
    }    

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bq");
    }

    public static void staticSuperCleaningRoutine() { }
}
