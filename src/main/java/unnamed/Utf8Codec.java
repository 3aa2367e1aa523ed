/*
 * Converts between strings and UTF-8 bytes through the platform's named charset; both methods
 * throw UnsupportedEncodingException when the runtime lacks it, and the private constructor keeps
 * the class static-only.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import multime.MultiME;

/** UTF-8 for the language files, vCalendar text and HTML output. */
public final class Utf8Codec {

    static {
        MultiME.classLoaded("unnamed.Utf8Codec");
    }

    private Utf8Codec() {
    }

    static String decode(byte[] b, int offset, int length) throws UnsupportedEncodingException {
        return new String(b, offset, length, "UTF-8");
    }

    static byte[] encode(String s) throws UnsupportedEncodingException {
        return s.getBytes("UTF-8");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.Utf8Codec");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
