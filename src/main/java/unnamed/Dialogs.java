package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * MiniCommander's helpers: the screen as the viewer sees it, key names, entry names, the image
 * header readers, and alerts and message boxes.
 */
public final class Dialogs {

    static {
        MultiME.classLoaded("unnamed.Dialogs");
    }

    private Dialogs() {
    }

    /** The width of the screen in the orientation setting: turned, it is the canvas's height. */
    public static int getScreenWidth(Canvas c) {
        return (SettingsForm.orientation == 0) ? c.getWidth() : c.getHeight();
    }

    public static int getScreenHeight(Canvas c) {
        return (SettingsForm.orientation == 0) ? c.getHeight() : c.getWidth();
    }

    public static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The path of entry i of a list of MediaItems. */
    public static String entryName(Vector entries, int i) {
        return ((MediaItem) entries.elementAt(i)).title;
    }

    /** The name part of a path. */
    public static String displayName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The canvas's name for a key, or "" when it has none. */
    public static String keyName(Canvas c, int keyCode) {
        try {
            return c.getKeyName(keyCode);
        } catch (Exception e) {
            return "";
        }
    }

    /** A key name as "SOFT1", "SOFT2", "SOFT3", "BACK" or itself. */
    public static String normalizeKeyName(String name) {
        String n = name.toUpperCase();
        if (n.indexOf("SOFT") > -1) {
            return (n.indexOf('1') > -1 || n.indexOf("LEFT") > -1) ? "SOFT1" : (n.indexOf('2') > -1 || n.indexOf("RIGHT") > -1) ? "SOFT2" : "SOFT3";
        }
        return (n.equals("BACK") || n.equals("CLEAR") || n.equals("C")) ? "BACK" : name;
    }

    /** The game action the viewers act on; MIDP's own values serve as they are. */
    public static int mapGameAction(int gameAction) {
        return gameAction;
    }

    /** The key code the viewers act on; MIDP's own codes serve as they are. */
    public static int mapKeyCode(int keyCode) {
        return keyCode;
    }

    /**
     * Reads a JPEG's size from its frame header into size, and the EXIF thumbnail, when the APP1
     * segment holds one, into thumbnails.
     */
    public static void readJpegInfo(ResourceReader r, int[] size, Vector thumbnails) throws IOException {
        if ((r.read() != 0xFF) || (r.read() != 0xD8)) {
            return;
        }
        while (true) {
            int marker = r.read();
            while (marker == 0xFF) {
                marker = r.read();
            }
            if ((marker < 0) || (marker == 0xD9) || (marker == 0xDA)) {
                return;
            }
            int length = (r.read() << 8) | r.read();
            if (length < 2) {
                return;
            }
            if ((marker >= 0xC0) && (marker <= 0xCF) && (marker != 0xC4) && (marker != 0xC8) && (marker != 0xCC)) {
                byte[] b = r.read(5);
                size[1] = ((b[1] & 0xFF) << 8) | (b[2] & 0xFF);
                size[0] = ((b[3] & 0xFF) << 8) | (b[4] & 0xFF);
                return;
            }
            byte[] segment = r.read(length - 2);
            if ((marker == 0xE1) && (segment.length > 6) && new String(segment, 0, 4).equals("Exif")) {
                int from = indexOf(segment, 6, 0xD8, 1);
                int to = indexOf(segment, segment.length - 1, 0xD9, -1);
                if ((from > 0) && (to > from)) {
                    ByteArrayOutputStream thumb = new ByteArrayOutputStream();
                    thumb.write(segment, from - 1, to - from + 2);
                    thumbnails.addElement(thumb.toByteArray());
                }
            }
        }
    }

    /** The index of the byte after an 0xFF that is code, searched from from forwards (step 1) or backwards (-1). */
    private static int indexOf(byte[] b, int from, int code, int step) {
        for (int i = from; (i > 0) && (i < b.length); i += step) {
            if (((b[i] & 0xFF) == code) && ((b[i - 1] & 0xFF) == 0xFF)) {
                return i;
            }
        }
        return -1;
    }

    public static void readGifInfo(ResourceReader r, int[] size) throws IOException {
        byte[] b = r.read(10);
        if ((b.length == 10) && new String(b, 0, 3).equals("GIF")) {
            size[0] = (b[6] & 0xFF) | ((b[7] & 0xFF) << 8);
            size[1] = (b[8] & 0xFF) | ((b[9] & 0xFF) << 8);
        }
    }

    public static void readPngInfo(ResourceReader r, int[] size) throws IOException {
        byte[] b = r.read(24);
        if ((b.length == 24) && new String(b, 12, 4).equals("IHDR")) {
            size[0] = ((b[16] & 0xFF) << 24) | ((b[17] & 0xFF) << 16) | ((b[18] & 0xFF) << 8) | (b[19] & 0xFF);
            size[1] = ((b[20] & 0xFF) << 24) | ((b[21] & 0xFF) << 16) | ((b[22] & 0xFF) << 8) | (b[23] & 0xFF);
        }
    }

    /** Shows an alert until dismissed, then next. */
    public static void showError(String title, String text, Displayable next) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(alert, next);
    }

    /** Draws a MessageBox with up to three lines and a reply row over the main screen. */
    public static void showMessage(String l1, String l2, String l3, int askButton) {
        AppModel screen = MiniCommander.mainScreen;
        new MessageBox(screen.buffer.getGraphics(), screen.textRenderer).showMessage(l1, l2, l3, askButton);
        screen.repaint();
        screen.serviceRepaints();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.Dialogs");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
