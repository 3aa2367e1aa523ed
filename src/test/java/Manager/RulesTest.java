/*
 * Drives the file manager on the emulated phone through its checks on new folder names, a copy
 * whose source has vanished, a copy aimed at a folder that already holds it, and a remote listing
 * with escaped names and times. One setup builds the files and opens the rules folder. The tests
 * run in name order, and each one leaves the screen where the next one expects it.
 */
package Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The checks the jobs rest on: names, a vanished source, the same folder, listing text; in order of names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {

    static File root;

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
        // root1 sits under the emulated phone's file area. Its rules folder holds two files and
        // the subfolder same, and one file whose name has XML-special characters goes on the
        // remote side.
        root = new File(Phone.files, "root1");
        Phone.file(root, "rules/Keep.txt", 10);
        Phone.file(root, "rules/vanish.txt", 10);
        Phone.file(root, "rules/same/s.txt", 10);
        Phone.file(Phone.remote, "a&b <c>.txt", 10);
        Phone.waitList(null, "Phone");
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open("rules");
        Phone.waitList("Phone", "Keep.txt");
    }

    /**
     * Runs one refused naming attempt: the numbered commands drive the program's screens, name is
     * typed, and message must appear. Two further commands follow before the caller checks the
     * listing again, so this sequence must match the screens or later steps start on the wrong
     * one.
     */
    static void newFolder(String name, String message) throws Exception {
        Phone.command(6);
        Phone.type(name);
        Phone.command(8);
        Phone.waitText(message);
        Phone.command(9);
        Phone.command(7);
    }

    @Test
    public void a_refusesEmptyForbiddenAndTakenNames() throws Exception {
        newFolder("", "Enter a name.");
        newFolder("a:b", "must not contain");
        // Keep.txt exists and differs only in case, so this expects names to be compared without
        // regard to case.
        newFolder("KEEP.TXT", "already used");
        Phone.waitList("Phone", "Keep.txt");
        // The refused names left the listing unchanged, with the folder same listed before the
        // files.
        assertEquals("..,same,Keep.txt,vanish.txt", Phone.names());
    }

    @Test
    public void b_reportsAVanishedSourceAndTheSameFolder() throws Exception {
        Phone.focus("vanish.txt");
        Phone.command(13);
        Phone.command(19);
        // The file is removed after the job has picked it up but before a target is chosen, so the
        // program has to report a missing source.
        new File(root, "rules/vanish.txt").delete();
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open("rules");
        Phone.open("same");
        Phone.command(19);
        Phone.waitText("Cannot open vanish.txt");
        Phone.command(2);
        Phone.waitList("Phone", "Keep.txt");
        // Nothing was written into same for the vanished file.
        assertFalse(new File(root, "rules/same/vanish.txt").exists());

        // The second part starts the same job on the folder same and aims it at the folder that
        // already contains it.
        Phone.focus("same");
        Phone.command(19);
        Phone.open("Phone");
        Phone.open("root1");
        Phone.open("rules");
        Phone.waitList("Phone", "Keep.txt");
        Phone.command(19);
        // Both messages must show: first the existing folder, then, after command 20, the
        // same-folder case.
        Phone.waitText("folder already exists");
        Phone.command(20);
        Phone.waitText("same folder");
        Phone.command(2);
    }

    @Test
    public void c_readsEscapedNamesAndDatesInAZoneWestOfUtcFromTheDevice() throws Exception {
        // A fixed modification time makes the expected text exact once the zone is set. The zone
        // chosen below depends on the hour at which the test runs.
        new File(Phone.remote, "a&b <c>.txt").setLastModified(1709633229000L);
        Phone.command(41);
        Phone.command(26);
        Phone.open("Time zone");
        Phone.waitText("Your local time");
        // the entry five hours behind UTC's time of day
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex((int) ((System.currentTimeMillis() % 86400000 / 3600000 * 2 + 38) % 48), true);
        // The zone index chosen above is twice the UTC hour plus 38, modulo 48. At 14 h UTC that
        // gives 66 % 48 = 18, twice 9, which is the half-hour entry five hours behind.
        Phone.command(27);
        Phone.command(4);
        Phone.waitList("BT File Manager", null);
        Phone.open("Bluetooth device");
        Phone.open("Search devices");
        Phone.waitList("Devices", null);
        Phone.select(0);
        // The remote listing must show the name with its ampersand and angle brackets intact. The
        // expected text is the modification time shown in the chosen zone.
        Phone.waitList(null, "a&b <c>.txt");
        Phone.focus("a&b <c>.txt");
        Phone.command(1);
        Phone.waitText("5.3.2024 5:07:09");
    }
}
