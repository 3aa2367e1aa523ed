/*
 * Exercises browsing and changing local files through the shown lists, and checks results on disk
 * under root1. startProgram adds a second root and opens the Phone root list. The first test by
 * name therefore starts there and ends back at the main menu, where the second test starts. Each
 * test creates its own files on disk before browsing to them.
 */
package Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Browsing and changing the phone's own files; the tests run in order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalFilesTest {

    static File root;

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
        root = new File(Phone.files, "root1");
        new File(Phone.files, "root2").mkdirs();
        Phone.waitList(null, "Phone");
        Phone.open("Phone");
        Phone.waitList("Phone", "root2");
    }

    /**
     * Selects by name, then waits for a list titled Phone holding entry, which shows the new
     * folder's listing has arrived.
     */
    static void open(String name, String entry) throws Exception {
        Phone.select(name);
        Phone.waitList("Phone", entry);
    }

    @Test
    public void browsesRootsAndFoldersAndShowsInfo() throws Exception {
        Phone.file(root, "docs/a.txt", 1500);
        // The root list shows .. and both roots. docs was created on disk before root1 is opened,
        // so it appears there.
        assertEquals("..,root1,root2", Phone.names());
        open("root1", "docs");
        open("docs", "a.txt");
        assertEquals("..,a.txt", Phone.names());
        Phone.focus("a.txt");
        Phone.command(1);
        // 1500 bytes / 1024 = 1.46 kB.
        Phone.waitText("1,46 kB");
        Phone.command(2);
        Phone.select("..");
        Phone.waitList("Phone", "docs");
        Phone.focus("docs");
        Phone.command(1);
        Phone.waitText("Folder");
        Phone.command(2);
        // Command 0 twice climbs from root1 to the root list and then to the main menu.
        Phone.command(0);
        Phone.waitList("Phone", "root2");
        Phone.command(0);
        Phone.waitList("BT File Manager", null);
    }

    @Test
    public void createsRenamesMarksAndDeletes() throws Exception {
        Phone.file(root, "work/b.txt", 10);
        Phone.file(root, "work/c.txt", 10);
        Phone.file(root, "work/tree/sub/d.txt", 10);
        Phone.open("Phone");
        Phone.waitList("Phone", "root1");
        open("root1", "work");
        open("work", "b.txt");
        Phone.command(6);
        Phone.type("made");
        Phone.command(8);
        Phone.waitList("Phone", "made");
        // Commands 6 and 8 around the typed name create a folder, checked on disk.
        assertTrue(new File(root, "work/made").isDirectory());

        Phone.focus("b.txt");
        Phone.command(17);
        Phone.type("e.txt");
        Phone.command(18);
        Phone.waitList("Phone", "e.txt");
        assertTrue(new File(root, "work/e.txt").isFile());

        Phone.focus("c.txt");
        Phone.command(13);
        // selected is indexed like the shown list, so a mark is read at the entry's position.
        assertTrue(Phone.m.selected[Phone.indexOf("c.txt")]);
        Phone.command(14);
        assertTrue(Phone.m.selected[Phone.indexOf("e.txt")]);
        // Both files are now marked. The delete takes both and leaves the folders made and tree.
        Phone.command(10);
        Phone.waitText("Delete the marked files?");
        Phone.command(11);
        Phone.waitList("Phone", "made");
        assertEquals("..,made,tree", Phone.names());
        assertFalse(new File(root, "work/c.txt").exists());

        Phone.focus("tree");
        Phone.command(10);
        // A folder raises a warning about its contents, then goes with everything under it.
        Phone.waitText("all its contents");
        Phone.command(11);
        Phone.waitList("Phone", "made");
        assertEquals("..,made", Phone.names());
        assertFalse(new File(root, "work/tree").exists());
        Phone.command(41);
    }
}
