package Manager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import host.PhoneHost;

/** Test helper: a program running headless in MicroEmulator beside the stand-in phones. */
public final class Phone {

    public static File files;
    public static File remote;
    static Manager_2 m;
    public static MIDlet midlet;

    private Phone() {
    }

    /** Starts the host once per JVM (each test class runs in its own) and the file manager. */
    static Manager_2 start() throws Exception {
        m = (Manager_2) launch("Manager.Manager_2");
        return m;
    }

    /** Starts the host once per JVM, then the program cls. */
    public static MIDlet launch(String cls) throws Exception {
        if (files == null) {
            File base = Files.createTempDirectory("phone").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> remove(base)));
            System.setProperty("user.home", base.getPath());
            files = new File(base, "files");
            remote = new File(base, "remote");
            new File(files, "root1").mkdirs();
            PhoneHost.start(files, remote);
        }
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "file", cls});
        MIDlet before = midlet;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            MIDlet now = MIDletBridge.getMIDletContext() == null ? null : MIDletBridge.getMIDletContext().getMIDlet();
            if (now != null && now != before && current(now) != null) {
                midlet = now;
                return now;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the program did not start");
    }

    /** Exits through the main menu's Exit and starts the program again. */
    static Manager_2 restart() throws Exception {
        command(29);
        return start();
    }

    static Displayable current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static Displayable current() {
        return current(midlet);
    }

    static Command cmd(int i) throws Exception {
        Field f = Manager_2.class.getDeclaredField("commands");
        f.setAccessible(true);
        return ((Command[]) f.get(m))[i];
    }

    /** Gives the file manager's command i to the screen that holds it, once that screen is shown. */
    static void command(int i) throws Exception {
        give(cmd(i));
    }

    /** Dismisses the shown alert as its Done key does. */
    public static void dismiss() throws Exception {
        Alert alert = (Alert) current();
        listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
    }

    /** Gives c to the screen that holds it, once that screen is shown and, for a list, idle. */
    public static void give(Command c) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        long end = System.currentTimeMillis() + 15000;
        while (!((java.util.Vector) commands.invoke(current())).contains(c) || (current() instanceof List && busy())) {
            if (System.currentTimeMillis() > end) {
                fail("no command " + c.getLabel() + " on " + text());
            }
            Thread.sleep(20);
        }
        listener(current()).commandAction(c, current());
    }

    /** The listener the screen gives its commands to. */
    static CommandListener listener(Displayable d) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener) listener.invoke(d);
    }

    /** Picks entry i of the shown list as the select key does. */
    public static void select(int i) throws Exception {
        List l = (List) current();
        l.setSelectedIndex(i, true);
        listener(l).commandAction(List.SELECT_COMMAND, l);
    }

    public static int indexOf(String name) throws Exception {
        waitList(null, name);
        List l = (List) current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(name)) {
                return i;
            }
        }
        fail(name + " not in " + names());
        return -1;
    }

    public static void select(String name) throws Exception {
        select(indexOf(name));
    }

    /** Selects the entry and waits for the next screen, as opening a folder or menu entry gives. */
    public static void open(String name) throws Exception {
        int i = indexOf(name);
        Displayable before = current();
        select(i);
        long end = System.currentTimeMillis() + 15000;
        while (current() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** Focuses the entry without selecting it. */
    public static void focus(String name) throws Exception {
        ((List) current()).setSelectedIndex(indexOf(name), true);
    }

    public static String names() {
        List l = (List) current();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < l.size(); i++) {
            sb.append(l.getString(i)).append(i + 1 < l.size() ? "," : "");
        }
        return sb.toString();
    }

    public static String text() {
        Displayable d = current();
        StringBuffer sb = new StringBuffer(d.getTitle() == null ? "" : d.getTitle()).append('|');
        if (d instanceof Alert) {
            sb.append(((Alert) d).getString()).append('|');
        }
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                sb.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('|');
            }
        }
        return sb.toString();
    }

    /** Waits until the shown screen is the list titled title (any list when null) holding entry. */
    public static void waitList(String title, String entry) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d instanceof List && (title == null || title.equals(d.getTitle())) && (entry == null || names().indexOf(entry) > -1) && !busy()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("no list " + title + " with " + entry + ", shown: " + text() + (current() instanceof List ? names() : ""));
    }

    /**
     * Whether the file manager still runs an action: it shows a list before its action ends and
     * drops an action started in the meantime, as a key pressed then would be.
     */
    static boolean busy() throws Exception {
        if (midlet != m) {
            return false;
        }
        Field f = Manager_2.class.getDeclaredField("running");
        f.setAccessible(true);
        return f.getBoolean(m);
    }

    /** Waits until the shown screen is of type, and answers it. */
    public static Displayable waitFor(Class type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(current()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("shown: " + current(), type.isInstance(current()));
        return current();
    }

    /** Waits until the shown screen is a list titled title without entry. */
    public static void waitGone(String title, String entry) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!(current() instanceof List && title.equals(current().getTitle()) && names().indexOf(entry) < 0 && !busy()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(entry + " still in " + text() + (current() instanceof List ? names() : ""), names().indexOf(entry) < 0);
    }

    /** Waits until the shown screen's text contains part. */
    public static void waitText(String part) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (text().indexOf(part) > -1) {
                return;
            }
            Thread.sleep(50);
        }
        fail("no " + part + " in " + text());
    }

    /** Types text into the name field of the shown form. */
    public static void type(String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!(current() instanceof Form && ((Form) current()).get(0) instanceof TextField) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ((TextField) ((Form) current()).get(0)).setString(text);
    }

    static void remove(File f) {
        File[] inside = f.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            remove(inside[i]);
        }
        f.delete();
    }

    public static File file(File dir, String path, int size) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        java.io.OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(f));
        for (int i = 0; i < size; i++) {
            out.write('a' + i % 26);
        }
        out.close();
        return f;
    }

    public static void assertFile(File f, int size) {
        assertTrue(f + " missing", f.isFile());
        assertTrue(f + " is " + f.length(), f.length() == size);
    }
}
