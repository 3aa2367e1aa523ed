package Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stand-in phone over Bluetooth; the tests run in order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest {

    static File root;
    /**
     * Name of the first device found in test a. The device folder's list carries it as its title,
     * so later waits match on it.
     */
    static String device;

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
        root = new File(Phone.files, "root1");
        Phone.file(root, "out/o1.txt", 5000);
        Phone.file(root, "out/o2.txt", 70000);
        Phone.file(root, "out/otree/x.txt", 30);
        Phone.file(root, "out/otree/deep/y.txt", 40);
        Phone.file(Phone.remote, "r1.txt", 3000);
        Phone.file(Phone.remote, "r2.txt", 90000);
        Phone.file(Phone.remote, "rtree/u.txt", 50);
        Phone.file(Phone.remote, "rtree/deep/v.txt", 60);
        Phone.file(Phone.remote, "gone/w.txt", 10);
        Phone.file(Phone.remote, "gone/deep/z.txt", 10);
        // The main menu is recognised as any list holding the entry Phone.
        Phone.waitList(null, "Phone");
    }

    /** Opens the connected device's folder from the main menu. */
    static void openDevice() throws Exception {
        Phone.waitList("BT File Manager", null);
        Phone.open("Bluetooth device");
        Phone.open(device);
        // Waiting for r1.txt makes openDevice usable only while r1.txt is still on the device.
        // That holds because test d calls it before moving r1.txt away.
        Phone.waitList(device, "r1.txt");
    }

    static void openLocal(String folder) throws Exception {
        Phone.waitList("BT File Manager", null);
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open(folder);
    }

    @Test
    public void a_findsAndConnectsTheStandInPhoneAndBrowsesIt() throws Exception {
        Phone.open("Bluetooth device");
        Phone.open("Search devices");
        Phone.waitList("Devices", null);
        device = ((List) Phone.current()).getString(0);
        Phone.open(device);
        Phone.waitList(device, "r1.txt");
        // The root listing puts .. first, then folders, then files.
        assertEquals("..,gone,rtree,r1.txt,r2.txt", Phone.names());
        Phone.focus("r2.txt");
        Phone.command(1);
        // 90000 bytes / 1024 = 87.89 kB, shown with a decimal comma.
        Phone.waitText("87,89 kB");
        Phone.command(2);
        Phone.open("rtree");
        Phone.waitList(device, "u.txt");
        // Selecting .. inside rtree goes back up to the device root, which r1.txt reappearing
        // confirms.
        Phone.select("..");
        Phone.waitList(device, "r1.txt");
        Phone.command(6);
        Phone.type("madehere");
        Phone.command(8);
        Phone.waitList(device, "madehere");
        assertTrue(new File(Phone.remote, "madehere").isDirectory());
        Phone.command(41);
    }

    @Test
    public void b_deletesFilesAndAFolderTreeOnTheDevice() throws Exception {
        Phone.file(Phone.remote, "del1.txt", 10);
        Phone.file(Phone.remote, "del2.txt", 10);
        openDevice();
        Phone.focus("del1.txt");
        Phone.command(13);
        Phone.focus("del2.txt");
        Phone.command(13);
        // After command 13 on each file, commands 10 and 11 remove both. waitGone checks the list
        // and the assertion checks the disk.
        Phone.command(10);
        Phone.command(11);
        Phone.waitGone(device, "del1.txt");
        Phone.waitGone(device, "del2.txt");
        assertFalse(new File(Phone.remote, "del1.txt").exists());
        // gone holds a subfolder with a file, so this checks that a whole tree is removed from the
        // device.
        Phone.focus("gone");
        Phone.command(10);
        Phone.command(11);
        Phone.waitGone(device, "gone");
        assertFalse(new File(Phone.remote, "gone").exists());
        Phone.command(41);
    }

    @Test
    public void c_copiesAndMovesFilesAndTreesToTheDevice() throws Exception {
        openLocal("out");
        Phone.focus("o1.txt");
        Phone.command(13);
        Phone.focus("o2.txt");
        Phone.command(13);
        Phone.command(19);
        openDevice();
        // Command 19 is given twice: first in the local list with the files marked, then in the
        // device folder picked as destination. Afterwards the local source list is shown again.
        Phone.command(19);
        Phone.waitList("Phone", "o1.txt");
        Phone.assertFile(new File(Phone.remote, "o1.txt"), 5000);
        Phone.assertFile(new File(Phone.remote, "o2.txt"), 70000);
        Phone.focus("otree");
        Phone.command(24);
        openDevice();
        Phone.command(24);
        Phone.waitList("Phone", "o1.txt");
        Phone.assertFile(new File(Phone.remote, "otree/deep/y.txt"), 40);
        // Command 24 moves rather than copies: the tree arrives with its nested file, and the
        // local otree is gone.
        assertFalse(new File(root, "out/otree").exists());
        Phone.command(41);
    }

    @Test
    public void d_copiesAndMovesFilesAndTreesFromTheDevice() throws Exception {
        new File(root, "in").mkdirs();
        openDevice();
        Phone.focus("r1.txt");
        Phone.command(13);
        Phone.focus("r2.txt");
        Phone.command(13);
        Phone.command(24);
        openLocal("in");
        Phone.command(24);
        // After the transfer the device list is shown again. r2.txt is gone from the device, so
        // command 24 removed the sources.
        Phone.waitList(device, "rtree");
        Phone.assertFile(new File(root, "in/r1.txt"), 3000);
        Phone.assertFile(new File(root, "in/r2.txt"), 90000);
        assertFalse(new File(Phone.remote, "r2.txt").exists());
        Phone.focus("rtree");
        Phone.command(19);
        openLocal("in");
        Phone.command(19);
        Phone.waitList(device, "rtree");
        Phone.assertFile(new File(root, "in/rtree/deep/v.txt"), 60);
        // Copying with command 19 keeps rtree on the device, unlike the move above.
        assertTrue(new File(Phone.remote, "rtree/deep/v.txt").exists());
        Phone.command(41);
    }
}
