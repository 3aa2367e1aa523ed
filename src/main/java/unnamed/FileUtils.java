/*
 * Static helpers over the optional file connection API. Each helper takes a Connection from open
 * or openWithMode, casts it to FileConnection and forwards one call, so any other kind of
 * connection fails with ClassCastException. listRoots and listChildren turn enumerations of names
 * into full path strings through toPathArray, which prefixes each name with its parent path.
 * deleteRecursive is the only method that opens and closes its own connections. It walks a
 * directory tree depth first and reports each path to a ProgressListener or a dialog before
 * deleting it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import multime.MultiME;

public final class FileUtils {

    static {
        MultiME.classLoaded("ak");
    }

    //------------------------------------------------------------------------
    public static Connection open(final String dir_itemName) throws IOException {
        return Connector.open(dir_itemName);
    }

    //------------------------------------------------------------------------
    public static Connection openWithMode(final String dir_itemName, final int mode) throws IOException {
        // mode is one of the Connector access modes such as Connector.READ, Connector.WRITE or
        // Connector.READ_WRITE.
        return Connector.open(dir_itemName, mode);
    }

    //------------------------------------------------------------------------
    public static long fileSize(final Connection obj) throws IOException {
        return ((FileConnection)obj).fileSize();
    }

    //------------------------------------------------------------------------
    public static DataInputStream openDataInput(final Connection obj) throws IOException {
        return ((FileConnection)obj).openDataInputStream();
    }

    //------------------------------------------------------------------------
    public static DataOutputStream openDataOutput(final Connection obj) throws IOException {
        return ((FileConnection)obj).openDataOutputStream();
    }

    //------------------------------------------------------------------------
    public static void closeConnection(final Connection obj) {
        // Close failures are swallowed so cleanup paths can call this unconditionally; a non-file
        // connection still throws ClassCastException, since only IOException is caught.
        try {
            ((FileConnection)obj).close();
        } catch (final IOException ex) {
        }
    }

    //------------------------------------------------------------------------
    public static String [] listRoots() {
        // Root names get a leading slash through toPathArray's empty-path rule, so a root named
        // "root1/" becomes "/root1/".
        final Enumeration dir = FileSystemRegistry.listRoots();
        return FileUtils.toPathArray(dir, "");
    }

    //------------------------------------------------------------------------
    public static String [] listChildren(final Connection c, final String path, final boolean hiddenFiles) throws IOException {
        // Lists every entry matching "*", hidden ones only when hiddenFiles is true; path must
        // already end with a separator because names are appended directly, e.g. path
        // "/root1/music/" and entry "a.mp3" give "/root1/music/a.mp3".
        final Enumeration dir = ((FileConnection)c).list("*", hiddenFiles);
        return FileUtils.toPathArray(dir, path);
    }

    //------------------------------------------------------------------------
    public static boolean isDirectory(final Connection c) {
        final FileConnection fc = (FileConnection)c;
        return fc.isDirectory();
    }

    //------------------------------------------------------------------------
    public static java.io.InputStream openInputStream(final Connection c) throws IOException {
        return ((FileConnection)c).openInputStream();
    }

    //------------------------------------------------------------------------
    public static void setHidden(final Connection c, final boolean on) throws IOException {
        ((FileConnection)c).setHidden(on);
    }

    //------------------------------------------------------------------------
    public static void setReadable(final Connection c, final boolean on) throws IOException {
        ((FileConnection)c).setReadable(on);
    }

    //------------------------------------------------------------------------
    public static void setWritable(final Connection c, final boolean on) throws IOException {
        ((FileConnection)c).setWritable(on);
    }

    //------------------------------------------------------------------------
    public static long totalSize(final Connection c) {
        // This and the next two sizes are byte counts for the file system the connection lives on,
        // as reported by FileConnection.
        return ((FileConnection)c).totalSize();
    }

    //------------------------------------------------------------------------
    public static long usedSize(final Connection c) {
        return ((FileConnection)c).usedSize();
    }

    //------------------------------------------------------------------------
    public static long availableSize(final Connection c) {
        return ((FileConnection)c).availableSize();
    }

    //------------------------------------------------------------------------
    public static boolean canRead(final Connection c) {
        return ((FileConnection)c).canRead();
    }

    //------------------------------------------------------------------------
    public static boolean canWrite(final Connection c) {
        return ((FileConnection)c).canWrite();
    }

    //------------------------------------------------------------------------
    public static boolean isHidden(final Connection c) {
        return ((FileConnection)c).isHidden();
    }

    //------------------------------------------------------------------------
    public static boolean create(final Connection c) throws IOException {
        ((FileConnection)c).create();
        // Always returns true; failure shows up only as the IOException from create, and rename
        // and delete below follow the same pattern.
        return true;
    }

    //------------------------------------------------------------------------
    public static boolean rename(final Connection c, final String newName) throws IOException {
        ((FileConnection)c).rename(newName);
        return true;
    }

    //------------------------------------------------------------------------
    public static boolean delete(final Connection c) throws IOException {
        ((FileConnection)c).delete();
        return true;
    }

    //------------------------------------------------------------------------
    // this should close connection itself
    public static boolean deleteRecursive(final String dir_item, final ProgressListener pl, final boolean [] isStopped) {
        // Holds whichever connection is open at the moment so the catch blocks can close it.
        // Example: for "/root1/tmp/" holding "x.txt" and "sub/", x.txt is deleted, the call
        // recurses into "/root1/tmp/sub/", and finally "/root1/tmp/" itself is deleted.
        FileConnection c = null;
        try {
            // dir_item is a path without scheme that must end in a separator; hidden entries are
            // listed too, since a directory that still has children cannot be deleted.
            c = (FileConnection)Connector.open("file://" + dir_item);
            final String [] s_dir = FileUtils.toPathArray(c.list("*", true), dir_item);
            // The names are copied into an array and the directory connection closed before any
            // child is opened, so only one connection is held at a time, even across recursion.
            c.close();
            // isStopped is a one-element array so the caller can set element 0 while the walk
            // runs; it is checked before each entry, and a recursive call that returns false
            // aborts the whole walk with false.
            for (int i = 0; i < s_dir.length && !isStopped[0]; i++) {
                c = (FileConnection)Connector.open("file://" + s_dir[i]);
                // Directory entries returned by list end with a slash, so s_dir[i] can serve
                // directly as the parent path of the recursive call.
                if (c.isDirectory()) {
                    c.close();
                    if (!deleteRecursive(s_dir[i], pl, isStopped)) return false;
                } else {
                  if (pl == null) {
                      // Without a listener each path goes to a dialog instead; listener lines use
                      // colour 0x00ffffff for progress and 0x00ff8080 for errors.
                      Dialogs.showMessage(Strings.deleting, s_dir[i], "", 0);
                  } else {
                      pl.addLine(s_dir[i], 0x00ffffff);
                  }
                    c.delete();
                    c.close();
                }
            }

            if (pl == null) {
                Dialogs.showMessage(Strings.deleting, dir_item, "", 0);
            } else {
                pl.addLine(dir_item, 0x00ffffff);
            }
            // The directory itself is deleted only after its children and only when no stop was
            // requested; an early stop still returns true and leaves the directory in place.
            if (!isStopped[0]) {
                c = (FileConnection)Connector.open("file://" + dir_item);
                c.delete();
                c.close();
            }
            return true;
        } catch (final Exception ex) {
            // Any exception or Error ends the walk with false after its text is reported and the
            // open connection closed, ignoring any failure of that close.
            if (pl != null) pl.addLine(ex.toString(), 0x00ff8080);
            try {
                if (c != null) c.close();
            } catch (final Exception ex2) {
            } catch (final Error er2) {
            }
        } catch (final Error er) {
            if (pl != null) pl.addLine(er.toString(), 0x00ff8080);
            try {
                if (c != null) c.close();
            } catch (final Exception ex2) {
            } catch (final Error er2) {
            }
        }
        return false;
    }

    //------------------------------------------------------------------------
    public static boolean exists(final Connection c) {
        return ((FileConnection)c).exists();
    }

    //------------------------------------------------------------------------
    public static void makeDirectory(final Connection c) throws IOException {
        ((FileConnection)c).mkdir();
    }

    //------------------------------------------------------------------------
    private static String [] toPathArray(final Enumeration dir, final String path) {
        String [] files = null;
        final Vector v = new Vector();
        // The enumeration is drained into a Vector first because its element count is needed to
        // size the array.
        while (dir.hasMoreElements()) {
            v.addElement(dir.nextElement());
        }

        files = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            // An empty path becomes "/", giving root names a leading slash; otherwise the name is
            // appended with no separator added.
            files[i] = (path.length() == 0 ? "/" : path) + v.elementAt(i);
        }
        return files;
    }

    //------------------------------------------------------------------------
    public static long directorySize(final Connection c, final boolean includeSubDirs) throws IOException {
        // includeSubDirs decides whether nested directories count toward the byte total.
        return ((FileConnection)c).directorySize(includeSubDirs);
    }

    //------------------------------------------------------------------------
    public static String getUrl(final Connection c) {
        return ((FileConnection)c).getURL();
    }

    //------------------------------------------------------------------------
    public static void staticClinitSuperClone() {
        // Repeats the class-load notice sent by the static initializer.
        MultiME.classLoaded("ak");
    }

    //------------------------------------------------------------------------
    public static void staticSuperCleaningRoutine() {
    }
}
