/*
 * Walks through every settings page of the file manager, changes each one, and checks after a
 * restart that the stored values came back. It then plants a malformed settings record and checks
 * the values the program ends up with. The helpers read private fields of the running Manager_2 by
 * reflection and fetch choice groups from the current form. The two tests run in name order, and
 * the second starts from the state the first leaves.
 */
package Manager;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The settings pages, kept across restarts, and a damaged settings record; run in order of names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
        Phone.file(Phone.files, "root1/s.txt", 1500);
        Phone.waitList(null, "Phone");
    }

    /**
     * Reads the named private field of Phone.m by reflection, so a renamed field makes the test
     * fail with NoSuchFieldException.
     */
    static Object field(String name) throws Exception {
        Field f = Manager_2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Phone.m);
    }

    static ChoiceGroup choice(int i) {
        return (ChoiceGroup) ((Form) Phone.current()).get(i);
    }

    @Test
    public void a_changesEveryPageAndKeepsItAcrossARestart() throws Exception {
        Phone.command(26);
        Phone.open("Language");
        Phone.waitText("Language");
        choice(0).setSelectedIndex(1, true);
        // The Language page's own title switches to the new language as soon as the choice is
        // made, before the page is closed.
        Phone.waitText("Jazyk|");
        Phone.command(27);
        Phone.waitList("Nastavení", "Navigace");
        Phone.open("Navigace");
        choice(0).setSelectedIndex(1, true);
        choice(1).setSelectedIndex(1, true);
        Phone.command(27);
        Phone.open("Spojení");
        choice(0).setSelectedIndex(1, true);
        choice(1).setSelectedIndex(2, true);
        Phone.command(27);
        Phone.open("Časové pásmo");
        // Moves the zone three entries on, wrapping within 48 entries, so entry 46 becomes 1.
        int zone = (choice(0).getSelectedIndex() + 3) % 48;
        choice(0).setSelectedIndex(zone, true);
        Phone.command(27);
        Phone.waitList("Nastavení", null);
        // The offset is read once the pages are closed, so after the restart the derived value is
        // compared, not just the index.
        int offset = ((Integer) field("timeOffset")).intValue();

        Phone.command(4);
        Phone.waitList("BT Správce souborů", null);
        // After the restart every value set above must come back from storage: language index 1,
        // navigation style 1, both flags off, a 2048 buffer and the same offset.
        Phone.restart();
        Phone.waitList("BT Správce souborů", "Telefon");
        assertEquals(1, ((Integer) field("languageIndex")).intValue());
        assertEquals(1, ((Integer) field("navigationStyle")).intValue());
        assertEquals(Boolean.FALSE, field("humanReadableSizes"));
        assertEquals(Boolean.FALSE, field("keepSession"));
        assertEquals(2048, Phone.m.bufferSize);
        assertEquals(offset, ((Integer) field("timeOffset")).intValue());
        Phone.open("Telefon");
        Phone.open("root1");
        Phone.waitList("Telefon", "s.txt");
        assertEquals("s.txt", Phone.names());
        // After command 0 the Telefon list must show again with root1 in it.
        Phone.command(0);
        Phone.waitList("Telefon", "root1");
    }

    @Test
    public void b_repairsADamagedSettingsRecord() throws Exception {
        // The record holds a boolean, three shorts, two ints and a boolean: 1+6+8+1 = 16 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(true);
        out.writeShort(1000);
        out.writeShort(1);
        out.writeShort(2);
        out.writeInt(0);
        out.writeInt(0);
        out.writeBoolean(false);
        Phone.command(41);
        Phone.command(29);
        // Record 1 of the program's store is overwritten directly, so the fresh start below has to
        // load it.
        RecordStore rs = RecordStore.openRecordStore("btfilemanagerstore", true);
        rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
        Phone.start();
        Phone.waitList("BT File Manager", "Phone");
        // After loading the damaged record the program must hold an 8192 buffer, navigation style
        // 2 and readable sizes.
        assertEquals(8192, Phone.m.bufferSize);
        assertEquals(2, ((Integer) field("navigationStyle")).intValue());
        assertEquals(Boolean.TRUE, field("humanReadableSizes"));
    }
}
