package unnamed;

import java.util.Vector;

import javax.microedition.io.Connection;

import multime.MultiME;

/**
 * One of the main screen's two file panels: a folder such as "/root1/photos/" ("/" lists the
 * phone's roots), its entries with folders first, and the selected one.
 */
public final class FilePanel {

    static {
        MultiME.classLoaded("unnamed.FilePanel");
    }
    public String path = "/";
    public Vector names = new Vector();
    public int selected = 0;

    /** Lists the folder again; a folder that is gone leaves its parent shown. */
    public final void reload() {
        Vector folders = new Vector();
        Vector files = new Vector();
        Connection c = null;
        try {
            String[] entries;
            if (path.equals("/")) {
                entries = FileUtils.listRoots();
            } else {
                c = FileUtils.open("file://" + path);
                entries = FileUtils.listChildren(c, path, true);
                folders.addElement("../");
            }
            for (int i = 0; i < entries.length; i++) {
                String name = entries[i].substring(path.length());
                FileHandler.insertSorted(name.endsWith("/") ? folders : files, null, name, null);
            }
        } catch (Exception e) {
            if (!path.equals("/")) {
                path = parent(path);
                reload();
                return;
            }
        } finally {
            if (c != null) {
                FileUtils.closeConnection(c);
            }
        }
        names = folders;
        for (int i = 0; i < files.size(); i++) {
            names.addElement(files.elementAt(i));
        }
        selected = Math.max(0, Math.min(selected, names.size() - 1));
    }

    /** Opens the selected folder, or goes up for "../". */
    public final void open() {
        String name = (String) names.elementAt(selected);
        path = name.equals("../") ? parent(path) : path + name;
        selected = 0;
        reload();
    }

    static String parent(String path) {
        return path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.FilePanel");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
