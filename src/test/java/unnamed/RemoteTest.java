/*
 * Drives the phone remote program against an AT modem host whose received list records each AT
 * line sent to it. Tests run in name order, and before each one the main menu must be showing.
 * Keypad screens are driven either by calling the canvas key handlers directly or, for the key-map
 * editor, by pressing the emulator's device buttons through its input method. Checks count lines
 * in received, polling until a line has arrived often enough.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Manager.Phone;
import host.AtModemPhone;

/** The phone remote against the stand-in AT modem; the tests run in order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteTest {

    static start app;

    @BeforeClass
    public static void startProgram() throws Exception {
        // The launched MIDlet is kept so its Command fields can be given and its private fields
        // read.
        app = (start) Phone.launch("unnamed.start");
    }

    @Before
    public void toMenu() throws Exception {
        // Each test has to start on the main menu, and this waits for it.
        Phone.waitList("Phone remote", "Keypad");
    }

    static KeypadCanvas keypad() throws Exception {
        return (KeypadCanvas) Phone.waitFor(KeypadCanvas.class);
    }

    /** Presses 5 and holds it until the phone's key report lights its region. */
    static void pressFiveUntilLit(KeypadCanvas k) throws Exception {
        // The index of the label 5 is also the index of its flag in pressed.
        int five = java.util.Arrays.asList(k.labels).indexOf("5");
        k.keyPressed(Canvas.KEY_NUM5);
        long end = System.currentTimeMillis() + 2000;
        // pressed is set from the phone's key report, so the loop polls for up to 2 s instead of
        // checking once.
        while (!k.pressed[five] && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        assertTrue("5 highlighted", k.pressed[five]);
    }

    /**
     * Holds key for hold ms: 1700 ms for the long presses, 50 ms for a tap.
     */
    static void press(KeypadCanvas k, int key, long hold) throws Exception {
        k.keyPressed(key);
        Thread.sleep(hold);
        k.keyReleased(key);
    }

    /** Presses and releases the phone's button through the emulator's input method, as a person does. */
    static void button(String name) throws Exception {
        // Finds the device button by name and presses it through the J2SE input method, so the key
        // goes through the emulator as a real press would. The 400 ms pause after release gives
        // the program time to act.
        org.microemu.device.Device device = org.microemu.device.DeviceFactory.getDevice();
        for (Object b : device.getButtons()) {
            org.microemu.device.j2se.J2SEButton button = (org.microemu.device.j2se.J2SEButton) b;
            if (button.getName().equals(name)) {
                org.microemu.device.j2se.J2SEInputMethod input = (org.microemu.device.j2se.J2SEInputMethod) device.getInputMethod();
                input.buttonPressed(button, '\0');
                Thread.sleep(100);
                input.buttonReleased(button, '\0');
                Thread.sleep(400);
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /**
     * Counts lines equal to at, iterating while holding received's lock.
     */
    static int count(String at) {
        int n = 0;
        synchronized (AtModemPhone.received) {
            for (String line : AtModemPhone.received) {
                n += line.equals(at) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Polls every 20 ms for up to 10 s; the failure message gives the count that was reached.
     */
    static void waitSent(String at, int times) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (count(at) < times && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(at + " sent " + count(at) + " times", count(at) >= times);
    }

    @Test
    public void a_remoteKeypadSendsRepeatsHighlightsAndLeaves() throws Exception {
        Phone.open("Keypad");
        Phone.open("Default map");
        KeypadCanvas k = keypad();
        // Opening the keypad sends AT+CMER=3,2,0,0,0 first.
        waitSent("AT+CMER=3,2,0,0,0", 1);
        pressFiveUntilLit(k);
        // Holding 5 for 1.2 s after it lit must send AT+CKPD="5" at least three times, so a held
        // key repeats.
        Thread.sleep(1200);
        k.keyReleased(Canvas.KEY_NUM5);
        assertTrue(count("AT+CKPD=\"5\"") >= 3);
        // A 1.7 s star press leaves the keypad, sending AT+CMER=0,0 and AT+CBC before the menu
        // returns.
        press(k, Canvas.KEY_STAR, 1700);
        waitSent("AT+CMER=0,0", 1);
        waitSent("AT+CBC", 1);
        Phone.waitList("Phone remote", "Keypad");
    }

    @Test
    public void b_keyMapsAreEditedWithThePhonesKeysSavedAndUsed() throws Exception {
        Phone.open("Key maps");
        Phone.waitList(null, "Default map");
        // SELECT opens the highlighted Default map in the editor, and the editor must be current
        // after the release.
        button("SELECT");
        KeypadCanvas k = keypad();
        assertTrue("the select's release acted on the editor", Phone.current() == k);
        // The emulator's 5 button brings up a list that contains Up,^.
        button("5");
        Phone.waitList(null, "Up,^");
        // SOFT1 returns to the editor, which redraws its entries; the corner pixel of its buffer
        // checks this.
        button("SOFT1");
        assertTrue(Phone.current() == k);
        int[] corner = new int[1];
        k.buffer.getRGB(corner, 0, 1, 1, 1, 1, 1);
        assertEquals("the editor's entries are shown again", 0xff8e09, corner[0] & 0xFFFFFF);
        // The default map's map[0] starts with 12 entries.
        assertEquals(12, k.map[0].size());
        // A tap on 5 in the editor lists the key's mapping with 5,5 selected.
        press(k, Canvas.KEY_NUM5, 50);
        Phone.waitList(null, "Up,^");
        assertEquals("5,5", ((javax.microedition.lcdui.List) Phone.current()).getString(((javax.microedition.lcdui.List) Phone.current()).getSelectedIndex()));
        Phone.open("Up,^");
        // Holding 0 in the editor opened from Up,^ leaves map[0] at 12 entries.
        press(keypad(), Canvas.KEY_NUM0, 1700);
        assertEquals(12, k.map[0].size());
        // Choosing Up,^ again appends ^ to map[1].
        press(k, Canvas.KEY_NUM5, 50);
        Phone.open("Up,^");
        assertEquals("^", keypad().map[1].lastElement());
        // Holding star asks for a map name. An empty name keeps the prompt open and creates no
        // record store.
        press(k, Canvas.KEY_STAR, 1700);
        Phone.waitText("Name of the key map");
        javax.microedition.lcdui.TextBox name = (javax.microedition.lcdui.TextBox) Phone.current();
        name.setString("");
        Phone.give(app.okCommand);
        Thread.sleep(300);
        assertTrue(Phone.current() == name);
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("~ke:"));
        // The map is saved as mine. Reopening mine shows 13 entries in map[0], one more than the
        // default, and a long pound press leaves.
        name.setString("mine");
        Phone.give(app.okCommand);
        Phone.waitList("Phone remote", "Keypad");

        Phone.open("Key maps");
        Phone.open("mine");
        assertEquals(13, keypad().map[0].size());
        press(k, Canvas.KEY_POUND, 1700);
        Phone.waitList("Phone remote", "Keypad");

        Phone.open("Keypad");
        Phone.open("mine");
        k = keypad();
        // With mine active, a tap on 5 sends AT+CKPD="^", the mapping chosen above.
        press(k, Canvas.KEY_NUM5, 50);
        waitSent("AT+CKPD=\"^\"", 1);
        press(k, Canvas.KEY_STAR, 1700);
    }

    @Test
    public void c_settingsTimerRepeatsBesideTheKeypadUntilStoppedOrFailing() throws Exception {
        Phone.open("Settings timer");
        // Both options are set on and the interval to 1, so OK starts the timer that sends AT+CCLK
        // lines.
        Form form = (Form) Phone.current();
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[]{true, true});
        ((TextField) form.get(1)).setString("1");
        int before = AtModemPhone.received.size();
        Phone.give(app.okCommand);
        // Within 2.6 s at least 4 clock settings must arrive.
        Thread.sleep(2600);
        int clocks = clocksSince(before);
        assertTrue(clocks + " clock settings", clocks >= 4);
        Phone.open("Settings timer");
        // Cancel on the form stops the timer: after a 300 ms pause, no line arrives during the
        // next 1.5 s.
        Phone.give(app.cancelCommand);
        Thread.sleep(300);
        int stopped = AtModemPhone.received.size();
        Thread.sleep(1500);
        assertEquals(stopped, AtModemPhone.received.size());

        Phone.open("Settings timer");
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedFlags(new boolean[]{false, false});
        // OK with both options off leaves the timer not running.
        Phone.give(app.okCommand);
        Thread.sleep(500);
        // The timer is read from start's private field to check its running flag.
        RepeatingTimer timer = (RepeatingTimer) field("timer");
        assertTrue(!timer.running);

        // no interval: the form stays and nothing starts
        Phone.open("Settings timer");
        form = (Form) Phone.current();
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[]{true, false});
        ((TextField) form.get(1)).setString("");
        // An empty interval keeps the form on screen and starts nothing.
        Phone.give(app.okCommand);
        Thread.sleep(500);
        assertTrue(Phone.current() == form);
        assertTrue(!timer.running);

        // every 2 s beside the keypad, whose key reports still come
        ((TextField) form.get(1)).setString("2");
        Phone.give(app.okCommand);
        // The CMER count taken before opening the keypad lets waitSent wait for the keypad's own
        // line.
        int opened = count("AT+CMER=3,2,0,0,0");
        Phone.open("Keypad");
        Phone.open("Default map");
        KeypadCanvas k = keypad();
        waitSent("AT+CMER=3,2,0,0,0", opened + 1);
        before = AtModemPhone.received.size();
        // For 5 s the timer runs beside the open keypad. Key 5 must still light from the phone's
        // report, and at least 2 clock lines must arrive at 2-second steps.
        Thread.sleep(5000);
        assertTrue(timer.running);
        pressFiveUntilLit(k);
        k.keyReleased(Canvas.KEY_NUM5);
        clocks = clocksSince(before);
        press(k, Canvas.KEY_STAR, 1700);
        Phone.open("Settings timer");
        Phone.give(app.cancelCommand);
        assertTrue(clocks + " clock settings in 5 s", clocks >= 2);
    }

    /**
     * Counts lines starting with AT+CCLK=" from index before to the end of received.
     */
    static int clocksSince(int before) {
        int clocks = 0;
        for (String at : AtModemPhone.received.subList(before, AtModemPhone.received.size())) {
            clocks += at.startsWith("AT+CCLK=\"") ? 1 : 0;
        }
        return clocks;
    }

    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = start.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(app);
    }

    @Test
    public void d_exportsACalendarToNewFiles() throws Exception {
        // Two events: one with start, end, summary and location, and one with a quoted-printable
        // UTF-8 summary and a weekly rule on two days.
        File cal = new File(Phone.files, "root1/cal.vcs");
        OutputStream out = new FileOutputStream(cal);
        out.write(("BEGIN:VCALENDAR\r\nVERSION:1.0\r\n"
            + "BEGIN:VEVENT\r\nDTSTART:20261224T180000\r\nDTEND:20261224T200000\r\nSUMMARY:Dinner\r\nLOCATION:Home\r\nEND:VEVENT\r\n"
            + "BEGIN:VEVENT\r\nDTSTART:20270104T090000\r\nSUMMARY;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Sch=C3=B4dza\r\nRRULE:W1 MO WE #0\r\nEND:VEVENT\r\n"
            + "END:VCALENDAR\r\n").getBytes("ISO-8859-1"));
        out.close();
        // Exporting twice writes cal.html and then cal(1).html under a new name instead of
        // overwriting.
        for (int i = 0; i < 2; i++) {
            Phone.open("Calendar export");
            Phone.open("cal.vcs");
            Phone.waitText("Saved:");
            Phone.dismiss();
        }
        String html = read(new File(Phone.files, "root1/cal.html"));
        // The HTML must show the start as day-month-year with the time, the decoded summary, and
        // the repeat days separated by br.
        assertTrue(html, html.indexOf("Start: 24-12-2026 18:00:00") > -1);
        assertTrue(html, html.indexOf("Summary: Schôdza") > -1);
        assertTrue(html, html.indexOf("Repeats: Monday<br>Wednesday") > -1);
        // Both exports must read back as the same text.
        assertEquals(html, read(new File(Phone.files, "root1/cal(1).html")));
    }

    static String read(File f) throws Exception {
        InputStream in = new java.io.FileInputStream(f);
        // Reads the whole file with one read call into an array of its length and decodes it as
        // UTF-8.
        byte[] b = new byte[(int) f.length()];
        in.read(b);
        in.close();
        return new String(b, "UTF-8");
    }

    @Test
    public void e_aPickedPictureIsUsedAndABrokenOneReported() throws Exception {
        // good receives up to 4096 bytes of the bundled keypad picture in one read, and n is the
        // number of bytes read.
        InputStream in = start.class.getResourceAsStream("/keypad.bt");
        byte[] good = new byte[4096];
        int n = in.read(good);
        in.close();
        OutputStream out = new FileOutputStream(new File(Phone.files, "root1/good.bt"));
        out.write(good, 0, n);
        out.close();
        // cut.bt keeps only the first 200 bytes; old.bt is the full file with byte 6 set to 2.
        out = new FileOutputStream(new File(Phone.files, "root1/cut.bt"));
        out.write(good, 0, 200);
        out.close();
        good[6] = 2;
        out = new FileOutputStream(new File(Phone.files, "root1/old.bt"));
        out.write(good, 0, n);
        out.close();
        String[][] broken = {{"old.bt", "zlá verzia"}, {"cut.bt", "inputstream chyba"}};
        // Each broken picture is picked first, and the error appears only when the keypad opens
        // with it. The expected text is the program's message for that case.
        for (int i = 0; i < broken.length; i++) {
            Phone.open("Keypad picture");
            Phone.open(broken[i][0]);
            Phone.waitList("Phone remote", "Keypad");
            Phone.open("Keypad");
            Phone.open("Default map");
            Phone.waitText(broken[i][1]);
            Phone.dismiss();
            Phone.waitList("Phone remote", "Keypad");
        }
        // The complete picture opens the keypad without error, and a long star press leaves it.
        Phone.open("Keypad picture");
        Phone.open("good.bt");
        Phone.waitList("Phone remote", "Keypad");
        Phone.open("Keypad");
        Phone.open("Default map");
        press(keypad(), Canvas.KEY_STAR, 1700);
        Phone.waitList("Phone remote", "Keypad");
    }

    @Test
    public void f_startsInSlovakAndCloses() throws Exception {
        // Closes the running program, then relaunches with the Slovak locale, whose menu titles
        // must appear.
        Phone.give(app.closeCommand);
        System.setProperty("microedition.locale", "sk-SK");
        app = (start) Phone.launch("unnamed.start");
        Phone.waitList("Diaľkové ovládanie", "Klávesnica");
        // The locale is set back to en-US before closing, so later launches in this JVM start in
        // English.
        System.setProperty("microedition.locale", "en-US");
        Phone.give(app.closeCommand);
    }
}
