/*
 * Works on the phone's own file system through JSR-75 FileConnection, and keeps the browsing state
 * in the shared owner object (currentPath, savedPath, pathLevel, the list arrays and the transfer
 * progress fields). listRoots and browse gather entries into sorted vectors and hand them to
 * showListing, which rebuilds owner.fileList and its parallel arrays (isDirectory, fileDates,
 * selected, fileSizes) by row index. createFolder and rename call browse again to refresh the list
 * after they succeed. copyFile reads from the source folder (savedPath) and writes into the shown
 * folder (currentPath). It relies on owner.bufferSize, the progress gauge and the owner.failed
 * flag that another thread may set.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import multime.MultiME;

import Manager.Manager_2;

/**
 * The phone's own files for the Bluetooth file manager (JSR-75). Paths are URLs such as
 * "file:///root1/a/" with a trailing slash; "file:///" is the list of roots, path level 0. A
 * browse with onSource set works in the source folder (savedPath) of a transfer, otherwise in
 * currentPath. copyFile answers 160 on success, -1 when the user stopped, 8 when the source cannot
 * be opened, 9 when the destination cannot be written, 10 when the source cannot be read, 224 when
 * the destination lacks space, and 0 for any other failure.
 */
public final class FileHandler {

    static {
        // Runs once when the class is initialized; staticClinitSuperClone makes the same call.
        MultiME.classLoaded("unnamed.FileHandler");
    }
    /**
     * The root path is also the shortest path: browse compares lengths against it to tell when it
     * has reached the list of roots.
     */
    private static final String ROOT = "file:///";
    /**
     * Holds all the browsing state and UI this class reads and writes; none of it is kept here.
     */
    private final Manager_2 owner;

    public FileHandler(Manager_2 owner) {
        this.owner = owner;
    }

    /**
     * Lists the roots as a single level of folders with no files, and resets currentPath and
     * pathLevel, so a later browse starts again from level 0.
     */
    public void listRoots(boolean show) {
        Vector roots = new Vector();
        Enumeration e = FileSystemRegistry.listRoots();
        while (e.hasMoreElements()) {
            String root = (String) e.nextElement();
            // A root such as "root1/" is shown as "root1"; browse adds the slash back when the
            // user enters it.
            insertSorted(roots, null, root.endsWith("/") ? root.substring(0, root.length() - 1) : root, null);
        }
        owner.currentPath = ROOT;
        owner.pathLevel = 0;
        showListing(roots, new Vector(), new Vector(), null, true);
        if (show) {
            owner.display.setCurrent(owner.fileList);
        }
    }

    /**
     * Enters the folder name (or the parent, with up; or stays, with an empty name) and lists it.
     * Answers true on failure, with the path left as it was.
     */
    public boolean browse(String name, boolean up, boolean show, boolean onSource) {
        // The new path is only worked out here; owner's fields are changed only after the listing
        // succeeds.
        String path = onSource ? owner.savedPath : owner.currentPath;
        int level = owner.pathLevel;
        if (up) {
            path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
            level--;
        } else if (name.length() > 0) {
            path += name + "/";
            level++;
        }
        if (!onSource && path.length() <= ROOT.length()) {
            listRoots(show);
            return false;
        }
        Vector folders = new Vector();
        Vector files = new Vector();
        Vector sizes = new Vector();
        FileConnection fc = null;
        try {
            // Listing with hidden entries included (the second list argument); folder entries end
            // in "/".
            fc = (FileConnection) Connector.open(path, Connector.READ);
            Enumeration e = fc.list("*", true);
            while (e.hasMoreElements()) {
                String entry = (String) e.nextElement();
                if (entry.endsWith("/")) {
                    insertSorted(folders, null, entry.substring(0, entry.length() - 1), null);
                } else {
                    // Each file's size comes from its own connection, opened by sizeOf; a failure
                    // records -1 instead of stopping the listing.
                    insertSorted(files, sizes, entry, new Long(sizeOf(path + entry)));
                }
            }
        } catch (Exception e) {
            // Any failure, on open or while listing, leaves currentPath, savedPath and pathLevel
            // unchanged and reports true.
            if (show) {
                owner.showErrorMessage(owner.strings[80]);
            }
            return true;
        } finally {
            close(fc);
        }
        // The source browse keeps pathLevel unchanged, so the level always tracks the destination
        // side.
        if (onSource) {
            owner.savedPath = path;
        } else {
            owner.currentPath = path;
            owner.pathLevel = level;
        }
        showListing(folders, files, sizes, null, true);
        if (show) {
            owner.display.setCurrent(owner.fileList);
        }
        return false;
    }

    /**
     * Rebuilds the file list: folders, then files. While a destination is picked, the transfer
     * reads the marks, and the sizes of a device listing, by source index: so the marks are kept,
     * and the sizes too when the phone's own folder is listed (keepSizes).
     */
    public void showListing(Vector folders, Vector files, Vector sizes, Vector dates, boolean keepSizes) {
        // fresh is false only while a destination is being picked in the phone's own folder, so
        // the source's sizes and marks indexed by row survive the new listing.
        boolean fresh = !(owner.pickingDestination && keepSizes);
        owner.rebuildFileList();
        int first = owner.rootIndex;
        int n = first + folders.size() + files.size();
        owner.isDirectory = new boolean[n];
        owner.fileDates = new String[n];
        // Marks are kept while picking a destination, so the transfer can still read which source
        // rows were marked.
        if (!owner.pickingDestination || owner.selected == null) {
            owner.selected = new boolean[n];
        }
        if (fresh || owner.fileSizes == null) {
            owner.fileSizes = new long[n];
        }
        // When owner.rootIndex is 1, row 0 is one extra row ahead of the entries, and it is
        // flagged as a folder.
        if (first == 1) {
            owner.isDirectory[0] = true;
        }
        for (int i = 0; i < folders.size(); i++) {
            owner.fileList.append((String) folders.elementAt(i), owner.icons[0]);
            owner.isDirectory[first + i] = true;
        }
        // From here on, first is the row of the first file, so a file's row is first plus its
        // position among files.
        first += folders.size();
        for (int i = 0; i < files.size(); i++) {
            owner.fileList.append((String) files.elementAt(i), owner.icons[1]);
            // sizes is read only when fresh; listRoots passes an empty vector, which is fine
            // because it has no files.
            if (fresh) {
                owner.fileSizes[first + i] = ((Long) sizes.elementAt(i)).longValue();
            }
            if (dates != null) {
                owner.fileDates[first + i] = (String) dates.elementAt(i);
            }
        }
    }

    /** Keeps names in case-blind order; the parallel vector, if any, moves along. */
    static int insertSorted(Vector names, Vector values, String name, Object value) {
        // A linear scan that stops at the first name not smaller in lower case, so a duplicate
        // goes before its equal; inserting "b" into ["a","C"] gives index 1.
        int i = 0;
        while ((i < names.size()) && (((String) names.elementAt(i)).toLowerCase().compareTo(name.toLowerCase()) < 0)) {
            i++;
        }
        names.insertElementAt(name, i);
        if (values != null) {
            values.insertElementAt(value, i);
        }
        return i;
    }

    /**
     * A folder that already exists counts as success, because ok is set whether or not mkdir ran.
     */
    public boolean createFolder(String name, boolean onSource, boolean show) {
        boolean ok = false;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open((onSource ? owner.savedPath : owner.currentPath) + name + "/");
            if (!fc.exists()) {
                fc.mkdir();
            }
            ok = true;
        } catch (Exception e) {
        } finally {
            close(fc);
        }
        if (show) {
            if (ok) {
                // The refresh lists currentPath again, even when the folder was created on the
                // source side.
                browse("", false, true, false);
            } else {
                owner.showErrorMessage(owner.strings[70]);
            }
        }
        return ok;
    }

    /** Copies savedPath + name to currentPath + name, with progress and stop. */
    public int copyFile(String name) {
        // The name is the same on both sides, so the paths match only when savedPath equals
        // currentPath; that case is refused with 0 before anything is opened.
        String from = owner.savedPath + name;
        String to = owner.currentPath + name;
        if (from.equals(to)) {
            return 0;
        }
        FileConnection src = null;
        FileConnection dst = null;
        InputStream in = null;
        OutputStream out = null;
        // Stays 160 unless the copy loop sets another code; the early returns below leave it as it
        // is.
        int result = 160;
        try {
            long size;
            try {
                src = (FileConnection) Connector.open(from, Connector.READ);
                size = src.fileSize();
                in = src.openInputStream();
            } catch (Exception e) {
                // Returning here still runs the outer finally, which closes whatever was opened
                // and calls owner.endTransfer.
                return 8;
            }
            try {
                dst = (FileConnection) Connector.open(to);
                if (dst.exists()) {
                    // An existing destination is emptied first, so a shorter source leaves no old
                    // bytes at the end.
                    dst.truncate(0);
                } else {
                    dst.create();
                }
                // Compares the free space after truncation with the source size; a larger source
                // stops before any byte is written.
                if (dst.availableSize() < size) {
                    return 224;
                }
                out = dst.openOutputStream();
            } catch (Exception e) {
                return 9;
            }
            // The gauge counts buffer-sized chunks: 10000 bytes with a 4096-byte buffer gives
            // 10000/4096+1 = 3 steps.
            owner.setProgress((int) (size / owner.bufferSize) + 1, name);
            owner.beginTransfer();
            byte[] buffer = new byte[owner.bufferSize];
            int chunks = 0;
            while (true) {
                // The stop flag is checked before each chunk, so a stop takes effect after at most
                // one more buffer write.
                if (owner.failed) {
                    result = -1;
                    break;
                }
                int n;
                try {
                    n = in.read(buffer);
                } catch (IOException e) {
                    result = 10;
                    break;
                }
                // A negative read count is end of stream, the only way the loop ends with 160.
                if (n < 0) {
                    break;
                }
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    result = 9;
                    break;
                }
                // bytesTransferred is added to and never reset here; the owner must reset it
                // between transfers.
                owner.bytesTransferred += n;
                owner.progressGauge.setValue(++chunks);
            }
        } finally {
            owner.endTransfer();
            close(in);
            close(out);
            close(src);
            // A copy that was stopped, or failed in the loop, deletes the partial destination
            // before the connection is closed.
            if ((result != 160) && (dst != null)) {
                try {
                    dst.delete();
                } catch (Exception e) {
                }
            }
            close(dst);
        }
        return result;
    }

    /**
     * A folder URL needs its trailing slash to address the folder; a folder that is not empty can
     * make delete fail, which reports false.
     */
    public boolean delete(String name, boolean isDir, boolean onSource) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open((onSource ? owner.savedPath : owner.currentPath) + name + (isDir ? "/" : ""));
            fc.delete();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(fc);
        }
    }

    /**
     * fc.rename takes just the new name, not a path, so the entry stays in currentPath.
     */
    public void rename(boolean isDir, String oldName, String newName) {
        FileConnection fc = null;
        boolean ok = false;
        try {
            fc = (FileConnection) Connector.open(owner.currentPath + oldName + (isDir ? "/" : ""));
            fc.rename(newName);
            ok = true;
        } catch (Exception e) {
        } finally {
            close(fc);
        }
        if (ok) {
            browse("", false, true, false);
        } else {
            owner.showErrorMessage(owner.strings[77]);
        }
    }

    public void showProperties(String name, boolean isDir) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(owner.currentPath + name + (isDir ? "/" : ""), Connector.READ);
            // Folders report a size of -1 to showInfo; only files are asked for fileSize.
            owner.showInfo(name, isDir, isDir ? -1 : fc.fileSize(), fc.lastModified());
        } catch (Exception e) {
            owner.showErrorMessage(owner.strings[91] + " " + name);
        } finally {
            close(fc);
        }
    }

    /**
     * Any failure, including a missing file, gives -1 rather than an exception.
     */
    private static long sizeOf(String url) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url, Connector.READ);
            return fc.fileSize();
        } catch (Exception e) {
            return -1;
        } finally {
            close(fc);
        }
    }

    /**
     * A null argument matches no instanceof test and is skipped; close errors are swallowed so
     * cleanup in finally blocks cannot throw.
     */
    static void close(Object o) {
        try {
            if (o instanceof InputStream) {
                ((InputStream) o).close();
            } else if (o instanceof OutputStream) {
                ((OutputStream) o).close();
            } else if (o instanceof javax.microedition.io.Connection) {
                ((javax.microedition.io.Connection) o).close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes the same call as the static initializer.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.FileHandler");
    }

    /**
     * Has no body; it releases nothing.
     */
    public static void staticSuperCleaningRoutine() {
    }
}
