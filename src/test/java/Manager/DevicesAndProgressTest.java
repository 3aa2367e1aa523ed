/*
 * Covers saving, renaming, connecting, disconnecting and deleting a found device, then a large
 * copy from the device that is stopped while its speed is shown. Test a ends with no saved device
 * and no connection, so b searches again and connects to the first device found. big.bin is
 * 100,000,000 bytes, so the copy is still running when the speed text appears and the stop command
 * is given.
 */
package Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saved devices, disconnecting, and a long transfer's speed and stop; run in order of names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DevicesAndProgressTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
        Phone.file(Phone.remote, "big.bin", 100000000);
        // root1/in is made here because test b picks it by name as the copy's destination.
        new File(Phone.files, "root1/in").mkdirs();
        Phone.waitList(null, "Phone");
    }

    @Test
    public void a_savesConnectsRenamesAndDeletesADevice() throws Exception {
        Phone.open("Bluetooth device");
        Phone.open("Search devices");
        Phone.waitList("Devices", null);
        Phone.command(31);
        Phone.type("Friend");
        Phone.command(37);
        Phone.waitList("Devices", null);
        Phone.command(31);
        Phone.type("Friend");
        Phone.command(37);
        // Saving the same device a second time under the same name is refused with the text
        // already saved.
        Phone.waitText("already saved");
        Phone.command(9);
        Phone.command(36);
        Phone.command(42);
        // Commands 9, 36 and 42 leave the refusal and reach a list holding Saved devices, which
        // open waits for.
        Phone.open("Saved devices");
        Phone.waitList("Devices", "Friend");
        Phone.focus("Friend");
        Phone.command(38);
        Phone.type("Pal");
        Phone.command(37);
        Phone.waitList("Devices", "Pal");
        Phone.open("Pal");
        // Opening a saved device connects to it. The folder list is titled with the saved name and
        // shows big.bin.
        Phone.waitList("Pal", "big.bin");
        Phone.command(41);
        Phone.open("Bluetooth device");
        // While connected, the Bluetooth device menu lists the connected device above its two
        // fixed entries.
        assertEquals("Pal,Search devices,Saved devices", Phone.names());
        Phone.focus("Pal");
        Phone.command(25);
        // Command 25 disconnects: the device drops out of the menu and deviceConnected is cleared.
        Phone.waitGone("BT File Manager", "Pal");
        assertEquals("Search devices,Saved devices", Phone.names());
        assertFalse(Phone.m.deviceConnected);
        Phone.open("Saved devices");
        Phone.focus("Pal");
        Phone.command(33);
        Phone.command(34);
        Phone.waitGone("Devices", "Pal");
        // Commands 33 and 34 remove the saved device, leaving the Devices list empty.
        assertEquals(0, ((List) Phone.current()).size());
        Phone.command(30);
        Phone.command(4);
    }

    @Test
    /** With the session closed after each action, every action opens its own in the same folder. */
    public void b_showsTheSpeedOfALongTransferAndStops() throws Exception {
        Phone.waitList("BT File Manager", "Phone");
        Phone.command(26);
        Phone.open("Connection");
        Phone.waitText("Buffer size");
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) ((Form) Phone.current()).get(1)).setSelectedIndex(0, true);
        // The first choice group was set to entry 1 and the second to entry 0 just above. Commands
        // 27 and 4 then lead back to the main menu.
        Phone.command(27);
        Phone.command(4);
        Phone.waitList("BT File Manager", "Phone");
        Phone.open("Bluetooth device");
        Phone.open("Search devices");
        Phone.waitList("Devices", null);
        // The device name is not kept here, so the first device found is opened and the next wait
        // accepts any list title.
        Phone.open(((List) Phone.current()).getString(0));
        Phone.waitList(null, "big.bin");
        Phone.focus("big.bin");
        Phone.command(19);
        Phone.waitList("BT File Manager", null);
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open("in");
        Phone.command(19);
        // The speed text appears while the copy runs. Command 16 stops it, and the device list is
        // shown again.
        Phone.waitText("kB/s");
        Phone.command(16);
        Phone.waitList(null, "big.bin");
        // A stopped copy leaves no partial big.bin in the destination.
        assertFalse(new File(Phone.files, "root1/in/big.bin").exists());
        // The session may still be open when the list returns, so bluetoothSession is polled every
        // 50 ms for up to 15 seconds before the assertion.
        long end = System.currentTimeMillis() + 15000;
        while (Phone.m.bluetoothSession && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse("the session the copy opened is still open", Phone.m.bluetoothSession);
    }
}
