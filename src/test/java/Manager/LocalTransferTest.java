/*
 * Tests copy and move between local folders under root1, with src as the source and dst as the
 * destination. A transfer is given as the same command twice: once in the source list with entries
 * focused or marked, and once in the destination folder that pickLocal reaches from the main menu.
 * The source list then returns. Tests run in name order and build on each other. a fills dst, b
 * rewrites src files with new sizes to force overwrite questions, and c recreates the src/tree
 * that a moved away.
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

/** Copy and move between the phone's own folders; the tests run in order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalTransferTest {

    static File root;

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
        root = new File(Phone.files, "root1");
        Phone.file(root, "src/f1.txt", 100);
        Phone.file(root, "src/f2.txt", 200);
        Phone.file(root, "src/f3.txt", 300);
        Phone.file(root, "src/tree/t1.txt", 10);
        Phone.file(root, "src/tree/sub/t2.txt", 20);
        new File(root, "dst").mkdirs();
        Phone.waitList(null, "Phone");
    }

    /** From the main menu of a destination pick: Phone, root1, then folder. */
    static void pickLocal(String folder) throws Exception {
        Phone.waitList("BT File Manager", null);
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open(folder);
        // Waiting for .. rather than a file name works even when the destination folder is empty.
        Phone.waitList("Phone", "..");
    }

    static void openSource() throws Exception {
        Phone.waitList(null, "Phone");
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open("src");
        // f1.txt identifies the src listing and is present in every test.
        Phone.waitList("Phone", "f1.txt");
    }

    @Test
    public void a_copiesMarkedFilesAndMovesAFolderTree() throws Exception {
        openSource();
        Phone.focus("f1.txt");
        Phone.command(13);
        Phone.focus("f2.txt");
        Phone.command(13);
        Phone.command(19);
        pickLocal("dst");
        Phone.command(19);
        // After the copy the src list is shown again. Only the two marked files reached dst.
        Phone.waitList("Phone", "f3.txt");
        Phone.assertFile(new File(root, "dst/f1.txt"), 100);
        Phone.assertFile(new File(root, "dst/f2.txt"), 200);
        assertFalse(new File(root, "dst/f3.txt").exists());

        Phone.focus("tree");
        Phone.command(24);
        pickLocal("dst");
        Phone.command(24);
        Phone.waitList("Phone", "f3.txt");
        // The move leaves src without tree, and dst gains the whole tree.
        assertEquals("..,f1.txt,f2.txt,f3.txt", Phone.names());
        Phone.assertFile(new File(root, "dst/tree/sub/t2.txt"), 20);
        assertFalse(new File(root, "src/tree").exists());
        Phone.command(41);
    }

    @Test
    public void b_asksBeforeOverwritingAndSkips() throws Exception {
        // The new sizes differ from the copies in dst, so each later size shows which version won.
        Phone.file(root, "src/f1.txt", 111);
        Phone.file(root, "src/f2.txt", 222);
        openSource();
        Phone.command(14);
        Phone.command(19);
        pickLocal("dst");
        Phone.command(19);
        // f1.txt and f2.txt already exist in dst, so each raises a question. Answer 22 for f1
        // keeps the old 100 bytes, and 20 for f2 writes the new 222. f3.txt is copied without a
        // question.
        Phone.waitText("f1.txt");
        Phone.command(22);
        Phone.waitText("f2.txt");
        Phone.command(20);
        Phone.waitList("Phone", "f1.txt");
        Phone.assertFile(new File(root, "dst/f1.txt"), 100);
        Phone.assertFile(new File(root, "dst/f2.txt"), 222);
        Phone.assertFile(new File(root, "dst/f3.txt"), 300);

        Phone.file(root, "src/f1.txt", 112);
        Phone.file(root, "src/f2.txt", 223);
        Phone.command(14);
        Phone.command(19);
        pickLocal("dst");
        Phone.command(19);
        Phone.waitText("f1.txt");
        // Answer 46 ends at the source list with dst/f1.txt still at 100 bytes.
        Phone.command(46);
        Phone.waitList("Phone", "f1.txt");
        Phone.assertFile(new File(root, "dst/f1.txt"), 100);

        Phone.command(14);
        Phone.command(19);
        pickLocal("dst");
        Phone.command(19);
        Phone.waitText("f1.txt");
        // Answer 21 to the first question also overwrites f2.txt, and no second question is
        // awaited.
        Phone.command(21);
        Phone.waitList("Phone", "f1.txt");
        Phone.assertFile(new File(root, "dst/f1.txt"), 112);
        Phone.assertFile(new File(root, "dst/f2.txt"), 223);

        Phone.command(14);
        Phone.command(24);
        pickLocal("dst");
        Phone.command(24);
        Phone.waitText("f1.txt");
        // After answer 23 to a move, src/f1.txt is still there, so it was not moved.
        Phone.command(23);
        Phone.waitList("Phone", "f1.txt");
        assertTrue(new File(root, "src/f1.txt").exists());
        Phone.command(41);
    }

    @Test
    public void c_refusesToCopyAFolderIntoItselfOnly() throws Exception {
        // Test a moved tree out of src, so it is made again.
        Phone.file(root, "src/tree/t1.txt", 10);
        openSource();
        Phone.focus("tree");
        Phone.command(19);
        Phone.waitList("BT File Manager", null);
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open("src");
        Phone.open("tree");
        Phone.waitList("Phone", "t1.txt");
        // The destination is src/tree itself, so the copy is refused and nothing is written.
        Phone.command(19);
        Phone.waitText("cannot be copied into itself");
        Phone.command(2);
        Phone.waitList("Phone", "tree");
        assertFalse(new File(root, "src/tree/tree").exists());

        // a same-named folder elsewhere is no part of the source
        Phone.focus("tree");
        Phone.command(19);
        // dst/tree, made by test a, is opened as the destination, so the copy lands in
        // dst/tree/tree.
        pickLocal("dst");
        Phone.open("tree");
        Phone.waitList("Phone", "sub");
        Phone.command(19);
        Phone.waitList("Phone", "tree");
        Phone.assertFile(new File(root, "dst/tree/tree/t1.txt"), 10);
        Phone.command(41);
    }
}
