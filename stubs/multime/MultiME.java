/*
 * Stand-in for the MultiME runtime, which no registry serves: only the members the programs call.
 * Record stores, resources and images go straight to MIDP's own calls; a key event is handed to
 * the canvas's __key method, a release only to the canvas its press went to; every command goes
 * through to the program.
 */
package multime;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

public final class MultiME {

    public static final PrintStream out = System.out;
    /** The canvas each held key was pressed on. */
    private static final Hashtable pressedOn = new Hashtable();

    private MultiME() {
    }

    /** Marks a class of a merged program as loaded; nothing is shared here, so nothing to do. */
    public static void classLoaded(String id) {
    }

    public static Image createImage(String path, String id) throws IOException {
        return Image.createImage(path);
    }

    public static RecordStore openRecordStore(String name, boolean create, String id) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String id) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public static String[] listRecordStores(String id) {
        return RecordStore.listRecordStores();
    }

    public static InputStream getResourceAsStream(Class owner, String path, String id) {
        return owner.getResourceAsStream(path);
    }

    public static void globalKeyPressed(Canvas canvas, int keyCode) {
        pressedOn.put(new Integer(keyCode), canvas);
        ((PublicKeys) canvas).__keyPressed(keyCode);
    }

    public static void globalKeyRepeated(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyRepeated(keyCode);
    }

    /** A release whose press went to another screen is not handed on. */
    public static void globalKeyReleased(Canvas canvas, int keyCode) {
        if (pressedOn.remove(new Integer(keyCode)) == canvas) {
            ((PublicKeys) canvas).__keyReleased(keyCode);
        }
    }

    /** Returns true when the runtime takes the command itself; it never does here. */
    public static boolean previewCommandAction(Object midlet, Command c, Displayable d) {
        return false;
    }
}
