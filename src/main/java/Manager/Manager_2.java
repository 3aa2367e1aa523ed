/*
 * Runs a file manager that browses the local file system through FileHandler or a Bluetooth device
 * through BtHandler, and copies, moves, deletes, renames and creates entries, with paired devices
 * and settings kept in a record store. commandAction turns commands into screens, or into an
 * action code that startAction hands to run on a new thread, where localMode picks the local or
 * the device branch. A listing is fileList plus isDirectory, fileSizes, fileDates and selected,
 * all read by the same index. The failed and cancelled flags carry errors and stops through the
 * recursive copy and delete routines. A Ticker thread reports transfer speed, animates gauges and
 * applies language changes.
 */
package Manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

import unnamed.BtHandler;
import unnamed.FileHandler;
import unnamed.Localization;

/**
 * Implements CommandListener to receive every command from its screens, and Runnable so that
 * startAction can run the slow file and Bluetooth work on a separate thread while the UI stays
 * responsive.
 */
public class Manager_2 extends FakeMIDlet implements CommandListener, Runnable {

    static {
        // Registers under the name Manager.Manager. The same name is passed to every createImage
        // and openRecordStore call in this class.
        MultiME.classLoaded("Manager.Manager");
    }
    // connection and file system handlers
    private BtHandler btHandler;
    public FileHandler fileHandler;
    public FakeDisplay display;
    // UI components
    private Command[] commands = new Command[47];
    /**
     * Main menu: entry 0 opens the local file system and entry 1 opens the device menu. Rebuilt by
     * showMainMenu, because its entries and commands depend on pickingDestination and localMode.
     */
    private List mainMenu;
    /**
     * Current folder listing. When rootIndex is 1, index 0 is the ".." entry. The arrays
     * isDirectory, fileSizes, fileDates and selected are read with the same indices as this list.
     */
    public List fileList;
    /**
     * Source listing kept while a destination is picked. The transferSelected routines read the
     * names of marked entries from it by the indices of selected.
     */
    private List savedFileList;
    /**
     * Settings list with four entries. commandAction maps them, in order, to the language,
     * navigation, connection and time zone forms.
     */
    private List settingsMenu;
    /**
     * Results of a device search, built empty by showBtSearch. Its entries line up with
     * btHandler.deviceUrls, which commandAction and saveEditedName index with its selected
     * position.
     */
    public List btDeviceList;
    /**
     * Device menu. Its entries shift by one depending on deviceConnected, which the deviceMenu
     * switch in commandAction accounts for.
     */
    private List deviceMenu;
    /**
     * Paired devices loaded from record 2. Positions line up with the names and addresses vectors.
     */
    private List pairedDevicesList;
    /**
     * Form built by most show methods. The Ticker writes the speed line into item 2 of it, and
     * setProgress puts its gauge at item 1.
     */
    public Form currentForm;
    /**
     * Separate form used by showProgressForm, showStatusMessage and showAlert. The Ticker and
     * setProgress never touch it, and an alert shown here leaves currentForm intact to return to.
     */
    public Form progressForm;
    /**
     * Name input shared by the rename, new folder and paired device name forms. It is read by
     * validateName and saveEditedName.
     */
    private TextField nameField;
    // navigation and state tracking
    public int pathLevel = -1;
    // set while the local file system is browsed
    private boolean localMode = false;
    /**
     * Side of the source (true for local) while a destination is chosen. restoreBrowseState copies
     * it back into localMode, and run uses it to pick the copy direction for action 6.
     */
    private boolean savedLocalMode = false;
    // file listing caches
    public boolean[] isDirectory;
    /**
     * Sizes for the current listing, passed to receiveFile as the expected length. A value of -1
     * hides the size in showFileInfo.
     */
    public long[] fileSizes;
    /**
     * Timestamps in the text form that formatIsoDate parses. A null entry hides the date in
     * showFileInfo.
     */
    public String[] fileDates;
    /**
     * Mark flags per listing index. The delete and transfer routines read them from rootIndex
     * onward.
     */
    public boolean[] selected;
    // flags for various operations
    public boolean pickingDestination = false;
    /**
     * Set for a move. The copy routines then delete each source after its copy succeeds, and
     * showResult picks the move wording.
     */
    public boolean moving = false;
    /**
     * Set by showLoadingForm and cleared by the Ticker, which then calls reloadLocale on its own
     * thread.
     */
    private boolean loading = false;
    /**
     * While true, every Ticker tick compares the language choice with languageIndex.
     */
    private boolean settingsOpen = false;
    /**
     * Cleared at the start of commandAction and set by the handlers that deal with a command
     * fully. The list selection fallback at the end of commandAction runs only while it is still
     * false.
     */
    private boolean commandBusy = false;
    // Bluetooth connection
    public boolean deviceConnected = false;
    /**
     * Read before every closeSession call. Together with keepSession it decides whether run closes
     * the session after an action.
     */
    public boolean bluetoothSession = false;
    /**
     * Passed to btHandler.poll when run executes action 12. It is volatile because it is read on
     * the thread that startAction creates.
     */
    public volatile int pollDelay;
    // storage for paired Bluetooth devices
    private Vector names;
    /**
     * Addresses paired with names by position. It is filled by loadDeviceList and set to null by
     * clearLists.
     */
    private Vector addresses;
    /**
     * Action code read by run. startAction sets it before starting the thread.
     */
    private int action = 0;
    // paths and settings
    public String currentPath;
    /**
     * Path of the source folder during a transfer. The folder copy routines trim one segment from
     * it each time they climb out of a subfolder.
     */
    public String savedPath;
    /**
     * Name of the single folder chosen for a folder transfer, used by transferFolder.
     */
    private String selectedName;
    /**
     * Name typed for a new folder or a rename. Actions 3 and 8 read it on the worker thread, after
     * validateName has accepted it.
     */
    private String newName;
    /**
     * Title of the device listing and the name shown as entry 0 of the device menu.
     */
    private String deviceName;
    /**
     * Index into Localization. -1 means the language is taken from microedition.locale. The
     * constructor accepts only the range -1 to 3 from the stored record.
     */
    private int languageIndex = -1;
    /**
     * Transfer block size. The constructor treats only 512, 1024, 2048, 4096 and 8192 as valid,
     * and it is stored as a short.
     */
    public int bufferSize = 8192;
    /**
     * Time zone offset seen at the last start, rounded down to half hours. A change in it replaces
     * timeOffset on the next start.
     */
    private int savedTimeOffset = 0;
    /**
     * pathLevel saved before a transfer or tree delete, and restored afterward.
     */
    private int savedLevel = 0;
    /**
     * Milliseconds added to displayed times. The settings code keeps it between -12 h and +14 h.
     */
    private int timeOffset = 0;
    /**
     * Tells commands[27] which form to save: 0 language, 1 navigation, 2 connection, 3 time zone.
     */
    private int settingsPage = 0;
    // 1 when the file list starts with a ".." entry, else 0
    public int rootIndex = 0;
    // index of currently processed item
    private int selectedItemIndex = 0;
    // number of selected items, -1 when a single folder is transferred
    private int selectedCount = 0;
    /**
     * When false, isBtReady opens a session before each device action and run closes it again
     * afterward.
     */
    private boolean keepSession = true;
    /**
     * Chooses between scaled sizes such as "1,46 MB" and raw byte counts in formatSize.
     */
    private boolean humanReadableSizes = true;
    /**
     * 0 shows only the ".." entry, 1 shows only the back command, and 2 shows both (see
     * rebuildFileList). The constructor accepts only 0 to 2.
     */
    private int navigationStyle = 2;
    // progress tracking
    public String[] strings;
    /**
     * Gauge on the current progress form. Copy and delete loops set it to its maximum after each
     * file, and the Ticker cycles it while gaugeRunning is true.
     */
    public Gauge progressGauge;
    /**
     * Bytes moved since the last Ticker tick, reset to 0 on each tick.
     */
    public int bytesTransferred = 0;
    /**
     * While true and failed is false, each Ticker tick writes a speed line into currentForm.
     */
    public boolean transferring = false;
    /**
     * While true, each Ticker tick advances progressGauge by one step.
     */
    public boolean gaugeRunning = false;
    /**
     * Guards run so only one action runs at a time. A second thread started meanwhile returns at
     * once, except for action 12.
     */
    private boolean running = false;
    /**
     * Shared failure flag. Every copy and delete step checks it first, so once it is set the rest
     * of a recursive operation does nothing. run clears it after each action.
     */
    public boolean failed = false;
    /**
     * Set together with failed by the stop command. The final screen choices test failed &&
     * !cancelled, so after a stop the listing is shown rather than an error form.
     */
    public boolean cancelled = false;
    // input controls
    private ChoiceGroup optionGroup;
    /**
     * Second option group on the navigation and connection forms: size display and buffer size.
     */
    private ChoiceGroup optionGroupB;
    // timer and cached icons
    private Ticker timer;
    /**
     * Icons by slot. 1 and 4 are the unmarked and marked file icons, 7 is the ".." entry, and 2,
     * 3, 5 and 6 are menu icons. A failed load leaves the slots empty.
     */
    public Image[] icons = new Image[8];

    /**
     * Loads the icons, reads and checks the stored settings, aligns the time offset with the
     * device zone, and picks the language strings. It then builds the commands, checks both
     * optional APIs and shows the main menu.
     */
    public Manager_2() {
        display = FakeDisplay.getDisplay(this);
        try {
            icons[0] = MultiME.createImage("/0.png", "Manager.Manager");
            icons[1] = MultiME.createImage("/1.png", "Manager.Manager");
            icons[2] = MultiME.createImage("/2.png", "Manager.Manager");
            icons[3] = MultiME.createImage("/3.png", "Manager.Manager");
            icons[4] = MultiME.createImage("/4.png", "Manager.Manager");
            icons[5] = MultiME.createImage("/5.png", "Manager.Manager");
            icons[6] = MultiME.createImage("/6.png", "Manager.Manager");
            icons[7] = MultiME.createImage("/7.png", "Manager.Manager");
        } catch (IOException e) {
            // A single failed image replaces the whole array with empty slots, so lists show no
            // icons rather than only some of them.
            icons = new Image[8];
        }
        boolean corruptRms = false;
        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            // Opened with create true, so a first run gets an empty store instead of an exception.
            rs = MultiME.openRecordStore("btfilemanagerstore", true, "Manager.Manager");
            // On a first run there are no records. persistSettings(true) then adds the default
            // settings as record 1, so that the getRecord(1) below succeeds.
            if (rs.getNumRecords() == 0) {
                persistSettings(true);
            }
            byte[] b = rs.getRecord(1);
            dis = new DataInputStream(new ByteArrayInputStream(b));
            // Field order and widths must match the writes in persistSettings: boolean, short,
            // short, short, int, int, boolean.
            keepSession = dis.readBoolean();
            bufferSize = dis.readShort();
            navigationStyle = dis.readShort();
            languageIndex = dis.readShort();
            timeOffset = dis.readInt();
            savedTimeOffset = dis.readInt();
            humanReadableSizes = dis.readBoolean();
            // Only the five sizes offered on the connection form are accepted. Any other value
            // marks the record as damaged.
            if ((bufferSize != 512) && (bufferSize != 1024) && (bufferSize != 2048) && (bufferSize != 4096) && (bufferSize != 8192)) {
                corruptRms = true;
            }
            if ((navigationStyle > 2) || (navigationStyle < 0)) {
                corruptRms = true;
            }
            if ((languageIndex > 3) || (languageIndex < -1)) {
                corruptRms = true;
            }
        } catch (Exception e) {
            corruptRms = true;
        } finally {
            try {
                rs.closeRecordStore();
                dis.close();
            } catch (Exception e) {
            }

        }
        if (corruptRms == true) {
            // Restores the defaults and rewrites record 1 before the values are used.
            resetSettings();
        }
        TimeZone tz = TimeZone.getDefault();
        // The raw offset is truncated to whole half hours (1800000 ms); for example +5:45
        // (20700000) becomes +5:30 (19800000). When this differs from the stored zone, any offset
        // the user chose is replaced by the zone's own offset.
        if ((tz.getRawOffset() / (30 * 60 * 1000)) * (30 * 60 * 1000) != savedTimeOffset) {
            savedTimeOffset = (tz.getRawOffset() / (30 * 60 * 1000)) * (30 * 60 * 1000);
            timeOffset = savedTimeOffset;
        }
        // After a reset, languageIndex is -1 and a language is derived from the locale. The
        // derived index is kept, so a later persistSettings stores it.
        if (languageIndex == -1) {
            languageIndex = Localization.languageFor(System.getProperty("microedition.locale"));
            strings = Localization.strings(languageIndex);
        } else {
            strings = Localization.strings(languageIndex);
        }
        // Must follow the strings assignment, because every command label is taken from strings.
        initCommands();
        // The && checks Bluetooth first and stops there if it is missing, so only one error form
        // appears. The main menu is shown only when both APIs exist.
        if (initHandler(false) && initHandler(true)) {
            showMainMenu();
            display.setCurrent(mainMenu);
        }
    }

    /**
     * Probes an optional API with Class.forName: false checks Bluetooth and creates btHandler,
     * true checks file connections and creates fileHandler. If the class is missing, the exception
     * leads to an error form whose only command, commands[29], ends the application. Returns true
     * only on success.
     */
    private boolean initHandler(boolean loadFiles) {
        try {
            if (!loadFiles) {
                Class.forName("javax.bluetooth.RemoteDevice");
                btHandler = new BtHandler(this);
            } else {
                Class.forName("javax.microedition.io.file.FileConnection");
                fileHandler = new FileHandler(this);
            }
            return true;
        } catch (Exception e) {
            currentForm = new Form(strings[65]);
            if (!loadFiles) {
                currentForm.append(strings[19]);
            } else {
                currentForm.append(strings[20]);
            }
            currentForm.addCommand(commands[29]);
            currentForm.setCommandListener(this);
            display.setCurrent(currentForm);
        }
        return false;
    }

    /**
     * Creates all command objects with labels from the current strings. commandAction matches
     * commands by reference, so a screen responds only to commands from the latest call.
     * reloadLocale therefore rebuilds its menus after calling this.
     */
    private void initCommands() {
        commands[0] = new Command(strings[1], Command.BACK, 1);
        commands[1] = new Command(strings[2], Command.SCREEN, 2);
        commands[2] = new Command(strings[0], Command.OK, 1);
        commands[3] = new Command(strings[3], Command.BACK, 12);
        commands[4] = new Command(strings[1], Command.BACK, 1);
        commands[5] = new Command(strings[4], Command.STOP, 1);
        commands[6] = new Command(strings[5], Command.SCREEN, 6);
        commands[7] = new Command(strings[1], Command.BACK, 1);
        commands[8] = new Command(strings[0], Command.OK, 1);
        commands[9] = new Command(strings[0], Command.OK, 1);
        commands[10] = new Command(strings[6], Command.SCREEN, 3);
        commands[11] = new Command(strings[7], Command.SCREEN, 1);
        commands[12] = new Command(strings[8], Command.BACK, 1);
        commands[13] = new Command(strings[9], Command.SCREEN, 7);
        commands[14] = new Command(strings[10], Command.SCREEN, 8);
        commands[15] = new Command(strings[0], Command.OK, 1);
        commands[16] = new Command(strings[4], Command.STOP, 1);
        commands[17] = new Command(strings[11], Command.SCREEN, 9);
        commands[18] = new Command(strings[0], Command.OK, 1);
        commands[19] = new Command(strings[12], Command.SCREEN, 4);
        commands[20] = new Command(strings[7], Command.SCREEN, 1);
        commands[21] = new Command(strings[13], Command.SCREEN, 2);
        commands[22] = new Command(strings[8], Command.SCREEN, 3);
        commands[46] = new Command(strings[100], Command.SCREEN, 3);
        commands[23] = new Command(strings[14], Command.SCREEN, 4);
        commands[24] = new Command(strings[15], Command.SCREEN, 5);
        commands[25] = new Command(strings[16], Command.SCREEN, 1);
        commands[26] = new Command(strings[17], Command.SCREEN, 2);
        commands[27] = new Command(strings[1], Command.BACK, 1);
        commands[28] = new Command(strings[18], Command.SCREEN, 3);
        commands[29] = new Command(strings[3], Command.BACK, 1);
        commands[30] = new Command(strings[1], Command.BACK, 3);
        commands[31] = new Command(strings[86], Command.SCREEN, 2);
        commands[32] = new Command(strings[88], Command.SCREEN, 1);
        commands[33] = new Command(strings[6], Command.SCREEN, 3);
        commands[34] = new Command(strings[7], Command.SCREEN, 1);
        commands[35] = new Command(strings[8], Command.BACK, 1);
        commands[36] = new Command(strings[1], Command.BACK, 2);
        commands[37] = new Command(strings[0], Command.OK, 1);
        commands[38] = new Command(strings[11], Command.SCREEN, 2);
        commands[39] = new Command(strings[93], Command.SCREEN, 1);
        commands[40] = new Command(strings[14], Command.SCREEN, 12);
        commands[41] = new Command(strings[97], Command.BACK, 11);
        commands[42] = new Command(strings[1], Command.BACK, 1);
        commands[43] = new Command(strings[99], Command.SCREEN, 10);
        commands[44] = new Command(strings[7], Command.SCREEN, 1);
        commands[45] = new Command(strings[8], Command.BACK, 1);
    }

    /**
     * The Ticker runs every 3000 ms, which is why it divides bytesTransferred by 3 to show a
     * per-second rate.
     */
    public final void beginTransfer() {
        bytesTransferred = 0;
        transferring = true;
        startTimer(3000);
    }

    /**
     * Clears the transfer flag and stops the Ticker.
     */
    public final void endTransfer() {
        transferring = false;
        stopTimer();

    }

    /**
     * halt only clears the thread's flag. The thread ends after its current sleep, and the check
     * after sleep keeps it from doing one more round of work. Setting timer to null lets the next
     * startTimer create a fresh thread.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.halt();
            timer = null;
        }
    }

    /**
     * Creates a new Ticker on every call. Callers pair it with stopTimer, endTransfer or
     * stopGaugeAnimation to end it.
     */
    public final void startTimer(int delayMs) {
        timer = new Ticker(this, delayMs);
        timer.start();
    }

    // periodic worker: language reload, transfer speed and gauge animation
    private static final class Ticker extends Thread {

        static {
            // Registers under the name bm when the nested class loads.
            MultiME.classLoaded("bm");
        }
        /**
         * Loop flag, cleared by halt from another thread.
         */
        public boolean running;
        /**
         * Sleep between ticks in milliseconds: 3000 for transfers, 500 for the language form.
         */
        private int delay;
        private final Manager_2 owner;

        Ticker(Manager_2 owner, int delayMs) {
            this.owner = owner;
            running = true;
            delay = delayMs;
        }

        public final void halt() {
            running = false;
        }

        /**
         * Each tick sleeps, then, if still running, handles in order: a pending language reload, a
         * change of language choice, the transfer speed line and the gauge animation.
         */
        public final void run() {
            while (running) {
                try {
                    sleep(delay);
                } catch (Exception e) {
                }
                // Tested again after the sleep, so a halt that arrives during the sleep ends the
                // loop without touching the UI again.
                if (running == true) {
                    // The reload runs one tick after showLoadingForm, so the loading form is
                    // already on screen while the strings, commands and menus are rebuilt on this
                    // thread.
                    if (owner.loading) {
                        owner.loading = false;
                        owner.reloadLocale();
                    }
                    if (owner.settingsOpen) {
                        // With the 500 ms timer from the language form, choosing another entry is
                        // noticed within half a second and switches language without any confirm
                        // command.
                        if (owner.languageIndex != owner.optionGroup.getSelectedIndex()) {
                            owner.showLoadingForm();
                        }
                    }
                    if ((owner.transferring == true) && (owner.failed == false)) {
                        // Worked example: 10000 bytes in the 3 s window gives 3333 B/s, so
                        // kilobytes = 3 and tenths = (3333 - 3072) * 10 / 1024 = 2, shown as "3,2
                        // kB/s".
                        int kilobytes = (owner.bytesTransferred / 3) / 1024;
                        int tenths = ((owner.bytesTransferred / 3) - (kilobytes * 1024)) * 10 / 1024;
                        // A progress form holds a text and a gauge. The speed line is appended
                        // once as item 2 and replaced in place on later ticks.
                        if (owner.currentForm.size() == 2) {
                            owner.currentForm.append(kilobytes + "," + tenths + " kB/s\n");
                        } else {
                            owner.currentForm.set(2, new StringItem(null, kilobytes + "," + tenths + " kB/s\n"));
                        }
                        owner.bytesTransferred = 0;
                    }
                    if (owner.gaugeRunning == true) {
                        // Counts 0 to 20 and wraps back to 0, matching the maximum of 20 set in
                        // showBtSearch.
                        if (owner.progressGauge.getValue() == 20) {
                            owner.progressGauge.setValue(0);
                        } else {
                            owner.progressGauge.setValue(owner.progressGauge.getValue() + 1);
                        }
                    }
                }
            }
        }

        /**
         * Makes the same registration call as the static initializer of this class.
         */
        public static void staticClinitSuperClone() {
            MultiME.classLoaded("bm");
        }

        public static void staticSuperCleaningRoutine() {
        }
    }

    /**
     * Parses a stamp laid out as year (0-3), month (4-5), day (6-7), one separator character, then
     * hours, minutes and seconds (9-14). It returns day.month.year h:mm:ss, with the hour unpadded
     * and minutes and seconds padded to two digits. Calendar months count from 0, hence the -1.
     */
    private String formatIsoDate(String d) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(d.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(d.substring(4, 6)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d.substring(6, 8)));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.substring(9, 11)));
        cal.set(Calendar.MINUTE, Integer.parseInt(d.substring(11, 13)));
        cal.set(Calendar.SECOND, Integer.parseInt(d.substring(13, 15)));
        // The user offset, of either sign, is added only to stamps marked with Z.
        if (d.indexOf("Z") > -1) {
            // Shifting through a Date lets the Calendar roll the day, month and year over when the
            // offset crosses midnight.
            Date tempDate = cal.getTime();
            tempDate.setTime(tempDate.getTime() + timeOffset);
            cal.setTime(tempDate);
        }
        d = cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":";
        // Values below 10 get a leading "0", so 5 minutes prints as "05".
        if (cal.get(Calendar.MINUTE) > 9) {
            d += cal.get(Calendar.MINUTE) + ":";
        } else {
            d += "0" + cal.get(Calendar.MINUTE) + ":";
        }
        if (cal.get(Calendar.SECOND) > 9) {
            d += "" + cal.get(Calendar.SECOND);
        } else {
            d += "0" + cal.get(Calendar.SECOND);
        }
        return d;
    }

    /**
     * Formats epoch milliseconds shifted by timeOffset, in the same day.month.year h:mm:ss layout
     * as formatIsoDate. The fields are read in the Calendar's default time zone.
     */
    private String formatMillisDate(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(ms + timeOffset));
        String d = cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":";
        if (cal.get(Calendar.MINUTE) > 9) {
            d += cal.get(Calendar.MINUTE) + ":";
        } else {
            d += "0" + cal.get(Calendar.MINUTE) + ":";
        }
        if (cal.get(Calendar.SECOND) > 9) {
            d += "" + cal.get(Calendar.SECOND);
        } else {
            d += "0" + cal.get(Calendar.SECOND);
        }
        return d;
    }

    /**
     * Chooses the unit by dividing by 1000 but scales the value by 1024, and shows two decimals
     * after a comma. Example: 1536000 passes the loop twice (1536, then 1), so the unit is MB with
     * dec 1048576, value 1 and floatPart 487424 * 100 / 1048576 = 46, giving "1,46 MB". Values
     * under 1000 print as plain bytes.
     */
    private String formatSize(long size) {
        String units[] = {" B", " kB", " MB", " GB"};
        int level = 0;
        long tempSize = 0;
        int dec = 1;
        String buf = null;
        if (humanReadableSizes == true) {
            tempSize = size;
            // 1000 bytes already moves up a level, so it prints as "0,97 kB" (1000 * 100 / 1024 =
            // 97).
            while (tempSize / 1000 > 0) {
                dec *= 1024;
                level++;
                tempSize /= 1000;
            }
            if (level > 0) {
                int value = (int) (size / dec);
                int floatPart = (int) (((size - (long) value * dec) * 100) / dec);
                // Two-digit decimals: 1050 bytes gives floatPart 26 * 100 / 1024 = 2, which is
                // padded to "1,02 kB".
                if (floatPart > 9) {
                    buf = "" + value + "," + floatPart + units[level];
                } else {
                    buf = "" + value + ",0" + floatPart + units[level];
                }
            } else {
                buf = "" + size + units[level];
            }
        } else {
            // With human readable sizes off, level stays 0, so the raw count always gets " B".
            buf = String.valueOf(size) + units[level];
        }
        return buf;
    }

    /**
     * Puts every setting back to its default and writes record 1. A zero savedTimeOffset makes the
     * constructor's zone check afterward take the device zone, unless that zone's offset is itself
     * 0.
     */
    private void resetSettings() {
        languageIndex = -1;
        keepSession = true;
        humanReadableSizes = true;
        bufferSize = 8192;
        navigationStyle = 2;
        timeOffset = 0;
        savedTimeOffset = 0;
        persistSettings(true);
    }

    /**
     * With saveAlways true it writes record 1 at once. Otherwise it reads the stored record in
     * write order and writes only if a field differs. If that record cannot be read, resetSettings
     * replaces the in-memory settings with defaults and writes them, and nothing more is written
     * here.
     */
    private void persistSettings(boolean saveAlways) {
        RecordStore rs = null;
        boolean writeRecord = false;
        boolean corruptRms = false;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        ByteArrayOutputStream baos = null;
        if (saveAlways == true) {
            writeRecord = true;
        } else {
            try {
                rs = MultiME.openRecordStore("btfilemanagerstore", true, "Manager.Manager");
                byte[] b = rs.getRecord(1);
                dis = new DataInputStream(new ByteArrayInputStream(b));
                // Each read must happen even after a difference is found, so the fields are
                // compared in the same order as they are written below.
                if (keepSession != dis.readBoolean()) {
                    writeRecord = true;
                }
                if (bufferSize != dis.readShort()) {
                    writeRecord = true;
                }
                if (navigationStyle != dis.readShort()) {
                    writeRecord = true;
                }
                if (languageIndex != dis.readShort()) {
                    writeRecord = true;
                }
                if (timeOffset != dis.readInt()) {
                    writeRecord = true;
                }
                if (savedTimeOffset != dis.readInt()) {
                    writeRecord = true;
                }
                if (humanReadableSizes != dis.readBoolean()) {
                    writeRecord = true;
                }
                rs.closeRecordStore();
            } catch (Exception e) {
                corruptRms = true;
            } finally {
                try {
                    rs.closeRecordStore();
                    rs = null;
                    dis.close();
                } catch (Exception e) {
                }
            }
            if (corruptRms == true) {
                resetSettings();
            }
        }
        if (writeRecord == true) {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            try {
                rs = MultiME.openRecordStore("btfilemanagerstore", true, "Manager.Manager");
                dos.writeBoolean(keepSession);
                dos.writeShort(bufferSize);
                dos.writeShort(navigationStyle);
                dos.writeShort(languageIndex);
                dos.writeInt(timeOffset);
                dos.writeInt(savedTimeOffset);
                dos.writeBoolean(humanReadableSizes);
                byte[] b = baos.toByteArray();
                // A store without records gets record 1 through addRecord, since a new store's
                // first id is 1. Otherwise record 1 is overwritten, leaving the device list in
                // record 2 untouched.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(b, 0, b.length);
                } else {
                    rs.setRecord(1, b, 0, b.length);
                }
            } catch (Exception e) {
            } finally {
                try {
                    rs.closeRecordStore();
                    dos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows a fixed information form. commands[4] returns to the main menu.
     */
    private void showAbout() {
        currentForm = new Form(strings[18]);
        currentForm.append(strings[21] + "\nPat Example\n");
        currentForm.append(strings[22] + "\nauthor@mail.example\n");
        currentForm.append(strings[23] + "\nhttp://www.filemanager.example\n");
        currentForm.append(strings[24] + "\n1.0.0\n");
        currentForm.addCommand(commands[4]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * Builds the menu without showing it. During a destination pick with a device source
     * (localMode false), only the local entry is offered, so files from a device can only go to
     * the local file system. During a pick the only command is commands[23], which runs action 11
     * to abandon the pick.
     */
    private void showMainMenu() {
        mainMenu = new List(strings[25], Choice.IMPLICIT);
        mainMenu.append(strings[26], icons[2]);
        if ((pickingDestination == false) || (localMode == true)) {
            mainMenu.append(strings[27], icons[3]);
        }
        if (pickingDestination == false) {
            mainMenu.addCommand(commands[29]);
            mainMenu.addCommand(commands[26]);
            mainMenu.addCommand(commands[28]);
        } else {
            mainMenu.addCommand(commands[23]);
        }
        mainMenu.setCommandListener(this);
    }

    /**
     * When connected, entry 0 is the device itself and the search and paired-list entries follow
     * at 1 and 2. Otherwise search is at 0 and the paired list at 1. The deviceMenu switch in
     * commandAction mirrors this shift. The disconnect command, commands[25], is added only when
     * connected and not picking.
     */
    private void showDeviceMenu() {
        deviceMenu = new List(strings[25], Choice.IMPLICIT);
        if (deviceConnected) {
            deviceMenu.append(deviceName, icons[3]);
        }
        deviceMenu.append(strings[28], icons[5]);
        deviceMenu.append(strings[87], icons[6]);
        deviceMenu.addCommand(commands[4]);
        if (pickingDestination == true) {
            deviceMenu.addCommand(commands[23]);
        } else {
            if (deviceConnected) {
                deviceMenu.addCommand(commands[25]);
            }
        }
        deviceMenu.setCommandListener(this);
        display.setCurrent(deviceMenu);
    }

    /**
     * Offers 48 local times half an hour apart instead of offsets. The user picks the current time
     * of day, and commands[27] turns that back into an offset. When timeOffset is a whole number
     * of half hours, as both places that compute it produce, exactly one entry matches and is
     * preselected.
     */
    private void showTimeZoneSettings() {
        Date now = new Date();
        optionGroup = new ChoiceGroup(strings[95], Choice.EXCLUSIVE);
        // Time past the full hour in ms. At 14:20 UTC the entries read 0:20, 0:50, 1:20 and so on,
        // up to 23:50.
        long slot = now.getTime() % 3600000;
        // Adding a day before the modulo keeps negative offsets positive: at 02:00 with -5 h,
        // -18000000 + 7200000 + 86400000 = 75600000, which is 21:00.
        long localTime = (timeOffset + (now.getTime() % 86400000) + 86400000) % 86400000;
        for (int i = 0; i < 48; i++) {
            long minutes = (slot % 3600000) / 60000;
            if (minutes > 9) {
                optionGroup.append("" + (slot % 86400000) / 3600000 + ":" + minutes, null);
            } else {
                optionGroup.append("" + (slot % 86400000) / 3600000 + ":0" + minutes, null);
            }
            // localTime is the time of day under the current offset. The entry equal to it is
            // preselected, and commands[27] inverts the same sum.
            if (localTime == slot % 86400000) {
                optionGroup.setSelectedIndex(i, true);
            }
            // Moves to the next half hour. The % 86400000 used for display and matching wraps
            // entries past midnight back to 0.
            slot += 1800000;
        }
        currentForm = new Form(strings[94]);
        currentForm.append(optionGroup);
        currentForm.addCommand(commands[27]);
        currentForm.setCommandListener(this);
        settingsPage = 3;
        display.setCurrent(currentForm);
    }

    /**
     * Builds the list without showing it. Callers set it as current, and reloadLocale rebuilds it
     * after the labels change.
     */
    private void showSettingsMenu() {
        settingsMenu = new List(strings[17], Choice.IMPLICIT);
        settingsMenu.append(strings[29], null);
        settingsMenu.append(strings[30], null);
        settingsMenu.append(strings[31], null);
        settingsMenu.append(strings[94], null);
        settingsMenu.addCommand(commands[4]);
        settingsMenu.setCommandListener(this);
    }

    /**
     * The four entries must stay in Localization's index order, because the selected index becomes
     * languageIndex directly. settingsOpen lets the 500 ms Ticker started by the caller react to a
     * new choice.
     */
    private void showLanguageSettings() {
        optionGroup = new ChoiceGroup(strings[32], Choice.EXCLUSIVE);
        optionGroup.append("English", null);
        optionGroup.append("Čeština", null);
        optionGroup.append("Slovenčina", null);
        optionGroup.append("Русский", null);
        optionGroup.setSelectedIndex(languageIndex, true);
        currentForm = new Form(strings[29]);
        currentForm.append(optionGroup);
        currentForm.addCommand(commands[27]);
        currentForm.setCommandListener(this);
        settingsPage = 0;
        settingsOpen = true;
        display.setCurrent(currentForm);
    }

    /**
     * The first group's index equals navigationStyle, and in the second group index 0 means human
     * readable sizes. commands[27] reads both back when settingsPage is 1.
     */
    private void showNavigationSettings() {
        optionGroup = new ChoiceGroup(strings[33], Choice.EXCLUSIVE);
        optionGroup.append(strings[34], null);
        optionGroup.append(strings[35], null);
        optionGroup.append(strings[36], null);
        optionGroup.setSelectedIndex(navigationStyle, true);
        optionGroupB = new ChoiceGroup(strings[96], Choice.EXCLUSIVE);
        optionGroupB.append(strings[7], null);
        optionGroupB.append(strings[8], null);
        if (humanReadableSizes == true) {
            optionGroupB.setSelectedIndex(0, true);
        } else {
            optionGroupB.setSelectedIndex(1, true);
        }
        currentForm = new Form(strings[30]);
        currentForm.append(optionGroup);
        currentForm.append(optionGroupB);
        currentForm.addCommand(commands[27]);
        currentForm.setCommandListener(this);
        settingsPage = 1;
        display.setCurrent(currentForm);
    }

    /**
     * Entry i of the buffer group stands for 512 << i bytes (512 to 8192). commands[27] converts
     * the chosen index back the same way.
     */
    private void showConnectionSettings() {
        optionGroup = new ChoiceGroup(strings[37], Choice.EXCLUSIVE);
        optionGroup.append(strings[7], null);
        optionGroup.append(strings[8], null);
        if (keepSession == true) {
            optionGroup.setSelectedIndex(0, true);
        } else {
            optionGroup.setSelectedIndex(1, true);
        }
        optionGroupB = new ChoiceGroup(strings[38], Choice.EXCLUSIVE);
        optionGroupB.append("512 B", null);
        optionGroupB.append("1024 B", null);
        optionGroupB.append("2048 B", null);
        optionGroupB.append("4096 B", null);
        optionGroupB.append("8192 B", null);
        switch (bufferSize) {
            case 512:
                optionGroupB.setSelectedIndex(0, true);
                break;
            case 1024:
                optionGroupB.setSelectedIndex(1, true);
                break;
            case 2048:
                optionGroupB.setSelectedIndex(2, true);
                break;
            case 4096:
                optionGroupB.setSelectedIndex(3, true);
                break;
            case 8192:
                optionGroupB.setSelectedIndex(4, true);
                break;
        }
        currentForm = new Form(strings[31]);
        currentForm.append(optionGroup);
        currentForm.append(optionGroupB);
        currentForm.addCommand(commands[27]);
        currentForm.setCommandListener(this);
        settingsPage = 2;
        display.setCurrent(currentForm);
    }

    /**
     * Everything is set up in the constructor, so starting needs no work here.
     */
    public void startApp() {
    }

    public void pauseApp() {
    }

    /**
     * Closes an open session and writes the settings only if they differ from record 1.
     */
    public void destroyApp(boolean unconditional) {
        if (bluetoothSession == true) {
            btHandler.closeSession();
        }
        persistSettings(false);
    }

    /**
     * Reads record 2, laid out as a short count followed by that many pairs of UTF name and UTF
     * address. If the record is missing or breaks part way, both vectors are reset to empty, so
     * they always keep equal length. With showList false the vectors are filled but nothing is
     * shown.
     */
    private void loadDeviceList(boolean showList) {
        names = new Vector();
        addresses = new Vector();
        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            rs = MultiME.openRecordStore("btfilemanagerstore", true, "Manager.Manager");
            byte[] b = rs.getRecord(2);
            dis = new DataInputStream(new ByteArrayInputStream(b));
            int count = dis.readShort();
            for (int i = 0; i < count; i++) {
                names.addElement(dis.readUTF());
                addresses.addElement(dis.readUTF());
            }
        } catch (Exception e) {
            names = new Vector();
            addresses = new Vector();
        } finally {
            try {
                rs.closeRecordStore();
                dis.close();
            } catch (Exception e) {
            }
        }
        // The list is rebuilt every time. commands[30] saves and returns, [32] connects, [33]
        // deletes and [38] renames.
        pairedDevicesList = new List(strings[64], Choice.IMPLICIT);
        pairedDevicesList.addCommand(commands[30]);
        pairedDevicesList.addCommand(commands[32]);
        pairedDevicesList.addCommand(commands[33]);
        pairedDevicesList.addCommand(commands[38]);
        pairedDevicesList.setCommandListener(this);
        if (showList == true) {
            for (int i = 0; i < names.size(); i++) {
                pairedDevicesList.append((String) names.elementAt(i), icons[3]);
            }
            display.setCurrent(pairedDevicesList);
        }
    }

    /**
     * After this, names and addresses are null until loadDeviceList runs again. Every path that
     * reads them reloads them first.
     */
    private void clearLists() {
        names = null;
        addresses = null;
    }

    /**
     * commands[34] removes the focused paired device, and commands[35] goes back to the list.
     */
    private void showDeleteConfirm() {
        currentForm = new Form(strings[53]);
        currentForm.append(strings[89]);
        currentForm.addCommand(commands[34]);
        currentForm.addCommand(commands[35]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * The restart flag only picks the title. commands[37] stores the name through saveEditedName,
     * and commands[36] returns to the list it came from.
     */
    private void showNameInput(String name, boolean restart) {
        nameField = new TextField(strings[57], name, 200, TextField.ANY);
        if (restart == false) {
            currentForm = new Form(strings[11]);
        } else {
            currentForm = new Form(strings[101]);
        }
        currentForm.append(nameField);
        currentForm.addCommand(commands[36]);
        currentForm.addCommand(commands[37]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * Writes both vectors to record 2 in the layout loadDeviceList reads, then clears them. When
     * the store holds only the settings record, addRecord is relied on to give id 2.
     */
    private void saveDeviceList() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        RecordStore rs = null;
        try {
            rs = MultiME.openRecordStore("btfilemanagerstore", true, "Manager.Manager");
            dos.writeShort(names.size());
            for (int i = 0; i < names.size(); i++) {
                dos.writeUTF((String) names.elementAt(i));
                dos.writeUTF((String) addresses.elementAt(i));
            }
            byte[] b = baos.toByteArray();
            if (rs.getNumRecords() == 1) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(2, b, 0, b.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                rs.closeRecordStore();
                dos.close();
            } catch (Exception e) {
            }
        }
        clearLists();
    }

    /**
     * Offers a device search (commands[39]) and a way back to the device menu (commands[42]).
     */
    public final void showWelcome() {
        currentForm = new Form(strings[39]);
        currentForm.append(strings[40]);
        currentForm.addCommand(commands[42]);
        currentForm.addCommand(commands[39]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * Creates a new empty list with a ".." entry and commands that suit the current mode. It
     * resets rootIndex, which every listing loop uses as its first real entry. Outside a pick it
     * adds the file commands, and rename only on the local side.
     */
    public final void rebuildFileList() {
        fileList = null;
        if (localMode == false) {
            // A false localMode is the device side, so the list is titled with the device
            // name.
            fileList = new List(deviceName, Choice.IMPLICIT);
        } else {
            fileList = new List(strings[26], Choice.IMPLICIT);
        }
        // navigationStyle: 0 and 2 put ".." at index 0 and set rootIndex to 1,
        // while 1 and 2 add the back command.
        if (navigationStyle != 1) {
            rootIndex = 1;
            fileList.append("..", icons[7]);
        } else {
            rootIndex = 0;
        }
        if (navigationStyle != 0) {
            fileList.addCommand(commands[0]);
        }
        fileList.addCommand(commands[6]);
        fileList.addCommand(commands[41]);
        fileList.addCommand(commands[43]);
        if (pickingDestination == false) {
            fileList.addCommand(commands[1]);
            fileList.addCommand(commands[3]);
            fileList.addCommand(commands[10]);
            fileList.addCommand(commands[13]);
            fileList.addCommand(commands[14]);
            fileList.addCommand(commands[19]);
            fileList.addCommand(commands[24]);
            if (localMode == true) {
                fileList.addCommand(commands[17]);
            }
        } else {
            fileList.addCommand(commands[40]);
            if (moving == false) {
                fileList.addCommand(commands[19]);
            } else {
                fileList.addCommand(commands[24]);
            }
        }
        fileList.setCommandListener(this);
    }

    /**
     * Creates the progress form for a transfer, with its stop command. The success flag only
     * chooses the text.
     */
    private void showResult(boolean success) {
        currentForm = new Form(strings[41]);
        if (success == false) {
            // moving selects the move wording of each result text.
            if (moving == false) {
                currentForm.append(strings[42]);
            } else {
                currentForm.append(strings[45]);
            }
        } else {
            if (moving == false) {
                currentForm.append(strings[43]);
            } else {
                currentForm.append(strings[46]);
            }
        }
        currentForm.addCommand(commands[16]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * The gauge replaces item 1 if the form has one, or is appended otherwise. After a stop,
     * showFinished has emptied the form and set cancelled, and the check here keeps a new gauge
     * from being added back.
     */
    public final void setProgress(int maxValue, String label) {
        if (cancelled == false) {
            progressGauge = new Gauge(label, false, maxValue, 0);
            if (currentForm.size() > 1) {
                currentForm.set(1, progressGauge);
            } else {
                currentForm.append(progressGauge);
            }
        }
    }

    /**
     * Deletes index 0 once per item, because the items move down after each delete. It also
     * removes the stop command, so the form ends with only the finished text.
     */
    private void showFinished() {
        int s = currentForm.size();
        currentForm.removeCommand(commands[16]);
        for (int i = 0; i < s; i++) {
            currentForm.delete(0);
        }
        currentForm.append(strings[84]);
    }

    /**
     * Uses progressForm rather than currentForm, so the Ticker's speed line and setProgress do not
     * write into this screen.
     */
    public final void showProgressForm() {
        progressGauge = new Gauge("", false, 4, 0);
        progressForm = new Form(strings[41]);
        progressForm.append(strings[48]);
        progressForm.append(progressGauge);
        display.setCurrent(progressForm);
    }

    /**
     * With a positive count the gauge's maximum is numFiles; with 0 only a text is shown. It
     * carries commands[16] so the operation can be stopped.
     */
    private void showCountProgress(int numFiles) {
        currentForm = new Form(strings[41]);
        if (numFiles > 0) {
            currentForm.append(strings[49]);
            progressGauge = new Gauge("", false, numFiles, 0);
            currentForm.append(progressGauge);
        } else {
            currentForm.append(strings[50]);
        }
        currentForm.addCommand(commands[16]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * Asks about one name clash. selectedCount < 0 means a single folder and shows the folder
     * text. commands[20] keeps the item and checks the next one, and commands[22] drops this item.
     * When selectedCount > 1 (the selection came from marks), it also offers commands[21] to keep
     * all, commands[46] to drop every clash and commands[23] to cancel.
     */
    private void showCopyConfirm(String name) {
        currentForm = new Form(strings[53]);
        if (selectedCount < 0) {
            currentForm.append(strings[98]);
        } else {
            currentForm.append(strings[52] + " \n" + name);
        }
        currentForm.addCommand(commands[20]);
        currentForm.addCommand(commands[22]);
        if (selectedCount > 1) {
            currentForm.addCommand(commands[21]);
            currentForm.addCommand(commands[46]);
            currentForm.addCommand(commands[23]);
        }
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * Asks before deleting: 0 for marked files, 1 for marked files with a focused file, 2 for a
     * focused folder. commands[11] confirms with deleteSelected(true), and commands[12] clears all
     * marks and goes back.
     */
    private void showStatusMessage(int state) {
        progressForm = new Form(strings[53]);
        switch (state) {
            case 0:
                progressForm.append(strings[54]);
                break;
            case 1:
                progressForm.append(strings[55]);
                break;
            case 2:
                progressForm.append(strings[56]);
                break;
        }
        progressForm.addCommand(commands[11]);
        progressForm.addCommand(commands[12]);
        progressForm.setCommandListener(this);
        display.setCurrent(progressForm);
    }

    /**
     * Shows name and type, plus size and date for files. A size of -1 or a time of 0 leaves that
     * field out.
     */
    public final void showInfo(String name, boolean isDir, long size, long millis) {
        currentForm = new Form(strings[2]);
        currentForm.append(strings[57] + "\n");
        currentForm.append(name + "\n");
        currentForm.append(strings[58] + "\n");
        if (isDir == true) {
            currentForm.append(strings[59] + "\n");
        } else {
            currentForm.append(strings[60] + "\n");
            if (size > -1) {
                currentForm.append(strings[61] + "\n");
                currentForm.append(formatSize(size) + "\n");
            }
            if (millis > 0) {
                currentForm.append(strings[92] + "\n");
                currentForm.append(formatMillisDate(millis) + "\n");
            }
        }
        currentForm.addCommand(commands[2]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * Shows the same fields as showInfo, taken from the cached arrays at listing index i, with the
     * date parsed by formatIsoDate.
     */
    private void showFileInfo(int i) {
        currentForm = new Form(strings[2]);
        currentForm.append(strings[57] + "\n");
        currentForm.append(fileList.getString(i) + "\n");
        currentForm.append(strings[58] + "\n");
        if (isDirectory[i] == true) {
            currentForm.append(strings[59] + "\n");
        } else {
            currentForm.append(strings[60] + "\n");
            if (fileSizes[i] > -1) {
                currentForm.append(strings[61] + "\n");
                currentForm.append(formatSize(fileSizes[i]) + "\n");
            }
            if (fileDates[i] != null) {
                currentForm.append(strings[92] + "\n");
                currentForm.append(formatIsoDate(fileDates[i]) + "\n");
            }
        }
        currentForm.addCommand(commands[2]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * commands[44] closes any session, saves settings and ends the application. commands[45] goes
     * back to the listing.
     */
    public final void showDisconnectConfirm() {
        currentForm = new Form(strings[53]);
        currentForm.append(strings[83]);
        currentForm.addCommand(commands[44]);
        currentForm.addCommand(commands[45]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    /**
     * Shows a search form whose 20-step gauge the Ticker animates, and creates an empty result
     * list. commands[31] saves a found device as paired, and commands[42] goes back. Choosing an
     * entry is handled by the fallback at the end of commandAction.
     */
    public final void showBtSearch() {
        progressGauge = new Gauge("", false, 20, 0);
        currentForm = new Form(strings[62]);
        currentForm.append(strings[63]);
        currentForm.append(progressGauge);
        currentForm.addCommand(commands[5]);
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
        btDeviceList = new List(strings[64], Choice.IMPLICIT);
        btDeviceList.addCommand(commands[32]);
        btDeviceList.addCommand(commands[42]);
        btDeviceList.addCommand(commands[31]);
        btDeviceList.setCommandListener(this);
    }

    /**
     * Ends gauge cycling and the Ticker.
     */
    public final void stopGaugeAnimation() {
        gaugeRunning = false;
        stopTimer();
    }

    /**
     * Always builds the form in currentForm, but shows it only while failed is false. The copy and
     * delete loops set failed before calling this, so their error form waits in currentForm until
     * transferFolder or deleteFocusedTree shows it at the end.
     */
    public final void showErrorMessage(String msg) {
        currentForm = new Form(strings[65]);
        currentForm.append(msg);
        currentForm.addCommand(commands[2]);
        currentForm.setCommandListener(this);
        if (failed == false) {
            display.setCurrent(currentForm);
        }
    }

    /**
     * With hide true, the OK command, commands[15], goes to the main menu; otherwise commands[2]
     * goes to the listing. Callers pass the result of browse here, so when relisting fails the
     * user lands on the main menu and not on a stale list.
     */
    public final void showMessage(String msg, boolean hide) {
        currentForm = new Form(strings[65]);
        currentForm.append(msg);
        if (hide == true) {
            currentForm.addCommand(commands[15]);
        } else {
            currentForm.addCommand(commands[2]);
        }
        currentForm.setCommandListener(this);
        if (failed == false) {
            display.setCurrent(currentForm);
        }
    }

    /**
     * Uses progressForm, so the input form in currentForm stays intact. commands[9] returns to it
     * for another try.
     */
    private void showAlert(String message) {
        progressForm = new Form(strings[65]);
        progressForm.append(message);
        progressForm.addCommand(commands[9]);
        progressForm.setCommandListener(this);
        display.setCurrent(progressForm);
    }

    /**
     * With readField false it checks the name already stored in newName. It rejects an empty name,
     * a name containing any of the nine character codes checked (the alert lists the characters),
     * and a name already in the listing. It shows an alert and returns false on the first problem
     * found.
     */
    private boolean validateName(boolean readField) {
        if (readField == true) {
            newName = nameField.getString();
        }
        if (newName.length() < 1) {
            showAlert(strings[66]);
            return false;
        } else if ((newName.indexOf(47) > -1) || (newName.indexOf(58) > -1) || (newName.indexOf(42) > -1) || (newName.indexOf(63) > -1) || (newName.indexOf(34) > -1) || (newName.indexOf(60) > -1) || (newName.indexOf(62) > -1) || (newName.indexOf(124) > -1) || (newName.indexOf(92) > -1)) {
            showAlert(strings[67] + "\n" + "\\ / : * ? \" < > |");
            return false;
        } else {
            boolean exists = false;
            for (int i = rootIndex; i < fileList.size(); i++) {
                // Equal length together with containment means the two names are equal ignoring
                // case. Starting at rootIndex skips the ".." entry.
                if ((fileList.getString(i).length() == newName.length()) && (fileList.getString(i).toLowerCase().indexOf(newName.toLowerCase()) > -1)) {
                    exists = true;
                }
            }
            if (exists == true) {
                showAlert(strings[68]);
                return false;
            }
            return true;
        }
    }

    /**
     * Saves where the source is, so restoreBrowseState can return there, then shows the main menu
     * in pick mode to choose a destination.
     */
    private void beginDestinationPick() {
        savedPath = currentPath;
        savedLocalMode = localMode;
        savedFileList = fileList;
        savedLevel = pathLevel;
        pickingDestination = true;
        showMainMenu();
        display.setCurrent(mainMenu);
    }

    /**
     * With keyAction false it only asks for confirmation, and the focused ".." with no marks is
     * ignored. With keyAction true (the confirm command) it starts action 5, which deletes the
     * focused folder's tree, when no files are marked; otherwise it starts action 4 for the marked
     * files.
     */
    private void deleteSelected(boolean keyAction) {
        boolean selectionMade = false;
        if (fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                if (selected[i] == true) {
                    selectionMade = true;
                    break;
                }
            }
            if (keyAction == true) {
                if ((isDirectory[fileList.getSelectedIndex()] == true) && (selectionMade == false)) {
                    startAction(5);
                } else {
                    startAction(4);
                }
            } else {
                if (fileList.getSelectedIndex() <= rootIndex - 1 && selectionMade != true) {
                    return;
                }
                if ((isDirectory[fileList.getSelectedIndex()] == true) && (selectionMade == false)) {
                    showStatusMessage(2);
                } else {
                    showStatusMessage(1);
                }
                // With nothing marked and a file focused, that file is marked, so action 4 later
                // finds it through selected.
                if ((selectionMade == false) && (isDirectory[fileList.getSelectedIndex()] == false)) {
                    selected[fileList.getSelectedIndex()] = true;
                    showStatusMessage(0);
                }
            }
        }
    }

    /**
     * Before a pick, it counts marks into selectedCount (1 + marks), turns a lone focused folder
     * into a folder transfer (selectedCount -1), marks a lone focused file, and opens the
     * destination pick. During a pick, the same command confirms the destination and starts the
     * clash check from index 0.
     */
    private void transferSelected(boolean move) {
        moving = move;
        boolean selectionMade = false;
        if ((fileList.size() > rootIndex) || (pickingDestination == true)) {
            if (pickingDestination == true) {
                checkConflicts(0, 0, 0);
            } else {
                selectedCount = 1;
                for (int i = rootIndex; i < fileList.size(); i++) {
                    if (selected[i] == true) {
                        selectionMade = true;
                        selectedCount++;
                    }
                }
                // The ".." entry with no marks is not a transfer source.
                if ((fileList.getSelectedIndex() <= rootIndex - 1) && (selectionMade != true)) {
                    return;
                }
                if ((isDirectory[fileList.getSelectedIndex()] == true) && (selectionMade == false)) {
                    selectedName = fileList.getString(fileList.getSelectedIndex());
                    selectedCount = -1;
                }
                if (selectionMade == false) {
                    selected[fileList.getSelectedIndex()] = true;
                }
                beginDestinationPick();
            }
        }
    }

    /**
     * With edit false it is the new folder form (commands[8]); with edit true it is the rename
     * form (commands[18]). The field's maximum grows for names longer than 200 characters, because
     * TextField refuses initial text longer than its maximum.
     */
    private void showRenameForm(boolean edit, String name) {
        if (name.length() < 201) {
            nameField = new TextField(strings[57], name, 200, TextField.ANY);
        } else {
            nameField = new TextField(strings[57], name, name.length(), TextField.ANY);
        }
        if (edit == false) {
            currentForm = new Form(strings[5]);
        } else {
            currentForm = new Form(strings[11]);
        }
        currentForm.append(nameField);
        currentForm.addCommand(commands[7]);
        if (edit == false) {
            currentForm.addCommand(commands[8]);
        } else {
            currentForm.addCommand(commands[18]);
        }
        currentForm.setCommandListener(this);
        display.setCurrent(currentForm);
    }

    private boolean isBtReady() {
        // When keepSession is false and no session is open, each action opens its own session
        // here, and the session is closed again after the switch. A result other than 160 skips
        // the action.
        if (keepSession == false) {
            if (deviceConnected == true && bluetoothSession == false) {
                if (btHandler.openSession() == 160) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Entry point of every startAction thread. Action 12 bypasses the running guard and only
     * polls. Any other action runs only if no action is in progress. It is dispatched by
     * localMode, with the device branch first passing isBtReady.
     */
    public void run() {
        if (action == 12) {
            btHandler.poll(pollDelay);
        } else if (running == false) {
            running = true;
            if (localMode == false) {
                if (isBtReady()) {
                    switch (action) {
                        case 0:
                            btHandler.connect();
                            break;
                        case 1:
                            browseBluetoothRoot();
                            break;
                        case 2:
                            browseBluetoothFolder();
                            break;
                        case 3:
                            connectNewDevice();
                            break;
                        case 4:
                            deleteSelectedBt();
                            break;
                        case 5:
                            deleteFocusedTree();
                            break;
                        case 6:
                            transferSelectedToDevice();
                            break;
                        case 7:
                            transferFolder();
                            break;
                        case 10:
                            showProgressForm();
                            btHandler.listFolder(true);
                            break;
                        case 11:
                            resumeBrowse();
                            break;
                    }
                }
            } else {
                switch (action) {
                    case 0:
                        fileHandler.listRoots(true);
                        break;
                    case 1:
                        refreshFileSystem();
                        break;
                    case 2:
                        openSelectedFolder();
                        break;
                    case 3:
                        showProgressForm();
                        fileHandler.createFolder(newName, false, true);
                        break;
                    case 4:
                        deleteSelectedFs();
                        break;
                    case 5:
                        deleteFocusedTree();
                        break;
                    case 6:
                        // A device source (savedLocalMode false) is received into the local
                        // folder; otherwise both sides are local. A device-side action 6 always
                        // sends local files, since a device source can only pick a local
                        // destination.
                        if (savedLocalMode == false) {
                            transferSelectedFromDevice();
                        } else {
                            transferSelectedFileSys();
                        }
                        break;
                    case 7:
                        transferFolder();
                        break;
                    case 8:
                        showProgressForm();
                        fileHandler.rename(isDirectory[selectedItemIndex], fileList.getString(selectedItemIndex), newName);
                        break;
                    case 9:
                        fileHandler.showProperties(fileList.getString(fileList.getSelectedIndex()), isDirectory[fileList.getSelectedIndex()]);
                        break;
                    case 10:
                        fileHandler.browse("", false, true, false);
                        break;
                    case 11:
                        resumeBrowse();
                        break;
                }
            }
            // Without a kept session, one that an action on either side opened is closed after it.
            if (bluetoothSession && !keepSession) {
                btHandler.closeSession();
            }
            running = false;
            // The flags are cleared after every action, so the next action starts without an old
            // failure or stop.
            failed = false;
            cancelled = false;
        }
    }

    /**
     * Ends a pick or a recursive operation and returns to the source side, path and level. It
     * rebuilds the main menu, whose entries depend on pickingDestination. It does not relist, so
     * callers relist afterward.
     */
    public final void restoreBrowseState() {
        moving = false;
        pickingDestination = false;
        localMode = savedLocalMode;
        if (savedPath != null) {
            currentPath = savedPath;
            savedPath = null;
        }
        pathLevel = savedLevel;
        savedFileList = null;
        showMainMenu();
    }

    /**
     * Action 11: abandons a pick and relists the source folder on its own side, with an error
     * message if the local relisting fails.
     */
    private void resumeBrowse() {
        restoreBrowseState();
        if (localMode == true) {
            if (!fileHandler.browse("", false, false, false)) {
                display.setCurrent(fileList);
            } else {
                showMessage(strings[80], true);
            }
        } else {
            showProgressForm();
            btHandler.listFolder(true);
        }
    }

    /**
     * Action 7: copies or moves selectedName with all its contents into the current folder, after
     * refusing a destination inside the source or the source's own parent. It then returns to the
     * source side, relists it, and shows the error form kept in currentForm unless the work
     * succeeded or was stopped.
     */
    private void transferFolder() {
        int conflict = 0;
        pickingDestination = true;
        failed = false;
        showResult(true);
        // refuse to copy a folder into itself
        if (savedLocalMode == localMode) {
            int prev = 8;
            // Walks the '/'-separated segments of currentPath from offset 8. If currentPath lies
            // under savedPath and its segment at depth savedLevel equals selectedName, the
            // destination lies inside the folder being copied.
            for (int j = 0; j < savedLevel + 1; j++) {
                int index;
                if ((index = currentPath.indexOf("/", prev)) > -1) {
                    if ((j == savedLevel) && currentPath.startsWith(savedPath)) {
                        if ((currentPath.substring(prev, index).length() == selectedName.length()) && (currentPath.substring(prev, index).indexOf(selectedName) > -1)) {
                            conflict = 1;
                        }
                    }
                    prev = index + 1;
                }
            }
            // A destination equal to the folder that holds the source makes savedPath + name start
            // with currentPath + name. For example, both "…/a/" with name "b" gives conflict 2, a
            // copy onto itself.
            if ((savedPath + selectedName).indexOf(currentPath + selectedName) == 0) {
                conflict = 2;
            }
        }
        if (conflict == 0) {
            // A false localMode means the Bluetooth device side. A source on the device is
            // copied down, a local source is copied to the device, and local to local is copied on
            // the file system.
            if (savedLocalMode == false) {
                copyDirFromDevice(selectedName, -1);
            } else if (localMode == false) {
                copyDirToDevice(selectedName, -1);
            } else {
                copyDirFs(selectedName, -1);
            }
        } else {
            failed = true;
            if (conflict == 1) {
                showErrorMessage(strings[85]);
            } else {
                showErrorMessage(strings[69]);
            }
        }
        restoreBrowseState();
        if (localMode == true) {
            if (fileHandler.browse("", false, false, false)) {
                showMessage(strings[80], true);
            }
        } else {
            if (bluetoothSession == true) {
                btHandler.listFolder(false);
            }
        }
        // Shows the error form that showErrorMessage built during the copy, but only when the
        // failure was not a stop.
        if ((failed == true) && (cancelled == false)) {
            display.setCurrent(currentForm);
        } else {
            display.setCurrent(fileList);
        }
        cancelled = false;
        failed = false;
    }

    /**
     * Enters the source folder (a true result means failure), creates the same folder at the
     * destination and descends into it, then copies each file and recurses into each subfolder. On
     * the way out it trims savedPath and currentPath by one segment each and, for a move, deletes
     * the emptied source folder. A result of 160 is the only success. -1 fails without a message,
     * and every other code builds an error naming the file.
     */
    private void copyDirFs(String rootFolder, int modifyPaths) {
        int fileCount = 0;
        int currentLevel = 0;
        if (failed == false) {
            if (fileHandler.browse(rootFolder, false, false, true)) {
                failed = true;
                cancelled = false;
                showErrorMessage(strings[80]);
            } else {
                if (!fileHandler.createFolder(rootFolder, false, false)) {
                    failed = true;
                    cancelled = false;
                    showErrorMessage(strings[70]);
                }
                currentPath += rootFolder + '/';
                // currentLevel records how far the descent got, so the trims below undo exactly
                // the steps that succeeded.
                currentLevel = 2;
            }
            files: for (int i = rootIndex; i < fileList.size(); i++) {
                if ((failed == false) && (isDirectory[i] == false)) {
                    fileCount++;
                    switch (fileHandler.copyFile(fileList.getString(i))) {
                        case -1:
                            failed = true;
                            break files;
                        case 8:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[91] + " " + fileList.getString(i));
                            break files;
                        case 9:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[51] + " " + fileList.getString(i));
                            break files;
                        case 10:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[47] + " " + fileList.getString(i));
                            break files;
                        case 160:
                            // When moving is set, each source file is deleted after a
                            // successful copy, so the operation acts as a move.
                            if ((failed == false) && (moving == true) && !fileHandler.delete(fileList.getString(i), false, true)) {
                                failed = true;
                                cancelled = false;
                                showErrorMessage(strings[72] + " " + fileList.getString(i));
                                break files;
                            }
                            progressGauge.setValue(progressGauge.getMaxValue());
                            break;
                        case 224:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[74] + " " + fileList.getString(i));
                            break files;
                        default:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[71] + " " + fileList.getString(i));
                            break files;
                    }
                }
            }
            // Files were handled first and counted in fileCount, so the j entries right after
            // rootIndex are taken as the subfolders. This relies on the listing putting folders
            // ahead of files.
            int j = fileList.size() - fileCount - rootIndex;
            if ((failed == false) && (j > 0)) {
                String[] subfolders = new String[j];
                for (int k = rootIndex; k < j + rootIndex; k++) {
                    subfolders[k - rootIndex] = fileList.getString(k);
                }
                for (int k = 0; k < j; k++) {
                    if (failed == false) {
                        copyDirFs(subfolders[k], modifyPaths);
                    }
                }
            }
        }
        if (currentLevel > 0) {
            // Removes the last folder segment: "…/a/b/" becomes "…/a/", because lastIndexOf starts
            // before the trailing slash.
            savedPath = savedPath.substring(0, savedPath.lastIndexOf('/', savedPath.length() - 2) + 1);
        }
        if (currentLevel > 1) {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf('/', currentPath.length() - 2) + 1);
        }
        if ((failed == false) && (moving == true) && !fileHandler.delete(rootFolder, true, true)) {
            failed = true;
            cancelled = false;
            showErrorMessage(strings[73] + " " + rootFolder);
        }
    }

    /**
     * Sends a local folder tree to the device. setPath with the third argument true is tried
     * first, then with false if that fails while a session exists. currentLevel is 1 after the
     * device folder is entered and 2 once the local source folder is entered too. On the way out
     * the device climbs back up when currentLevel > 0, and savedPath is trimmed when it is 2.
     */
    private void copyDirToDevice(String rootFolder, int modifyPaths) {
        int fileCount = 0;
        int currentLevel = 0;
        if (failed == false) {
            int result = btHandler.setPath(rootFolder, false, true);
            if ((result != 160) && bluetoothSession) {
                result = btHandler.setPath(rootFolder, false, false);
            }
            switch (result) {
                case -1:
                    failed = true;
                    cancelled = false;
                    break;
                case 160:
                    currentLevel = 1;
                    if (fileHandler.browse(rootFolder, false, false, true)) {
                        failed = true;
                        cancelled = false;
                        showErrorMessage(strings[80]);
                        break;
                    }
                    currentLevel = 2;
                    break;
                default:
                    failed = true;
                    cancelled = false;
                    showErrorMessage(strings[70]);
                    break;
            }
            // Files are taken from the local source listing, which browse has just replaced with
            // the contents of rootFolder.
            files: for (int i = rootIndex; i < fileList.size(); i++) {
                if ((failed == false) && (isDirectory[i] == false)) {
                    fileCount++;
                    switch (btHandler.sendFile(fileList.getString(i))) {
                        case -1:
                            failed = true;
                            break files;
                        case 9:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[44]);
                            break files;
                        case 10:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[74] + " " + fileList.getString(i));
                            break files;
                        case 160:
                            if ((failed == false) && (moving == true) && !fileHandler.delete(fileList.getString(i), false, true)) {
                                failed = true;
                                cancelled = false;
                                showErrorMessage(strings[72] + " " + fileList.getString(i));
                                break files;
                            }
                            progressGauge.setValue(progressGauge.getMaxValue());
                            break;
                        case 224:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[74] + " " + fileList.getString(i));
                            break files;
                        default:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[51] + " " + fileList.getString(i));
                            break files;
                    }
                }
            }
            int j = fileList.size() - fileCount - rootIndex;
            if ((failed == false) && (j > 0)) {
                String[] subfolders = new String[j];
                for (int k = rootIndex; k < j + rootIndex; k++) {
                    subfolders[k - rootIndex] = fileList.getString(k);
                }
                for (int k = 0; k < j; k++) {
                    if (failed == false) {
                        copyDirToDevice(subfolders[k], modifyPaths);
                    }
                }
            }
        }

        // Climbing back up on the device is attempted whenever the descent happened. A failed
        // climb becomes an error if the run had not failed yet or was only stopped.
        if ((currentLevel > 0) && bluetoothSession && (btHandler.setPath("", true, false) != 160) && ((failed == false) || (cancelled == true))) {
            failed = true;
            cancelled = false;
            showErrorMessage(strings[80]);
        }
        if (currentLevel > 1) {
            savedPath = savedPath.substring(0, savedPath.lastIndexOf('/', savedPath.length() - 2) + 1);
        }
        if ((failed == false) && (moving == true) && !fileHandler.delete(rootFolder, true, true)) {
            failed = true;
            cancelled = false;
            showErrorMessage(strings[73] + " " + rootFolder);
        }
    }

    /**
     * Receives a device folder tree. It enters and lists the folder on the device, which refills
     * the listing arrays, creates the local folder and appends it to currentPath, then receives
     * each file and recurses. On the way out it climbs back up on the device, trims currentPath
     * and, for a move, deletes the source folder on the device.
     */
    private void copyDirFromDevice(String rootFolder, int modifyPaths) {
        int fileCount = 0;
        int currentLevel = 0;
        if (failed == false) {
            if ((btHandler.setPath(rootFolder, false, false) == 160) && (btHandler.listFolder(false) == 160)) {
                if (!fileHandler.createFolder(rootFolder, false, false)) {
                    failed = true;
                    cancelled = false;
                    showErrorMessage(strings[70]);
                }
                currentPath += rootFolder + '/';
                currentLevel = 2;
            } else {
                failed = true;
                cancelled = false;
                showErrorMessage(strings[80]);
            }
            files: for (int i = rootIndex; i < fileList.size(); i++) {
                if ((failed == false) && (isDirectory[i] == false)) {
                    fileCount++;
                    // The cached size at the same index is passed to receiveFile with the name.
                    switch (btHandler.receiveFile(fileList.getString(i), fileSizes[i])) {
                        case -1:
                            failed = true;
                            break files;
                        case 9:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[44]);
                            break files;
                        case 10:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[51] + " " + fileList.getString(i));
                            break files;
                        case 160:
                            if ((moving == true) && (failed == false)) {
                                // For a move, each device file is deleted right after it is
                                // received. -1 stops without a message, and any other result
                                // besides 160 reports the file.
                                switch (btHandler.delete(fileList.getString(i))) {
                                    case -1:
                                        failed = true;
                                        cancelled = false;
                                        break files;
                                    case 160:
                                        break;
                                    default:
                                        failed = true;
                                        cancelled = false;
                                        showErrorMessage(strings[72] + " " + fileList.getString(i));
                                        break files;
                                }
                            }
                            progressGauge.setValue(progressGauge.getMaxValue());
                            break;
                        case 224:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[74] + " " + fileList.getString(i));
                            break files;
                        default:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[47] + " " + fileList.getString(i));
                            break files;
                    }
                }
            }
            int j = fileList.size() - fileCount - rootIndex;
            if ((failed == false) && (j > 0)) {
                String[] subfolders = new String[j];
                for (int k = rootIndex; k < j + rootIndex; k++) {
                    subfolders[k - rootIndex] = fileList.getString(k);
                }
                for (int k = 0; k < j; k++) {
                    if (failed == false) {
                        copyDirFromDevice(subfolders[k], modifyPaths);
                    }
                }
            }
        }
        if ((currentLevel > 0) && bluetoothSession && (btHandler.setPath("", true, false) != 160) && ((failed == false) || (cancelled == true))) {
            failed = true;
            cancelled = false;
            showMessage(strings[80], true);
        }
        if (currentLevel > 1) {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf('/', currentPath.length() - 2) + 1);
        }
        if ((failed == false) && (moving == true)) {
            switch (btHandler.delete(rootFolder)) {
                case -1:
                    failed = true;
                    cancelled = false;
                    return;
                case 160:
                    return;
                default:
                    failed = true;
                    cancelled = false;
                    showErrorMessage(strings[73] + " " + rootFolder);
                    break;
            }
        }
    }

    /**
     * Action 6 with both sides local: copies each marked entry of the saved source listing into
     * the current folder. Each error returns to the source, relists it and shows a message that
     * leads to the main menu if relisting failed. After the last file it shows the relisted
     * source.
     */
    private void transferSelectedFileSys() {
        String fileName = null;
        showResult(false);
        for (int i = rootIndex; i < savedFileList.size(); i++) {
            if (selected[i] == true) {
                if (failed == false) {
                    fileName = savedFileList.getString(i);
                    switch (fileHandler.copyFile(fileName)) {
                        case -1:
                            restoreBrowseState();
                            // -1 returns quietly unless failed is already set, as the stop command
                            // does. In that case the failed branch below relists and clears the
                            // flags.
                            if (failed == false) {
                                return;
                            }
                            break;
                        case 8:
                            restoreBrowseState();
                            showMessage(strings[91] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                        case 9:
                            restoreBrowseState();
                            showMessage(strings[51] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                        case 10:
                            restoreBrowseState();
                            showMessage(strings[47] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                        case 160:
                            break;
                        case 224:
                            restoreBrowseState();
                            showMessage(strings[74] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                        default:
                            restoreBrowseState();
                            showMessage(strings[71] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                    }
                }
                if ((moving == true) && (failed == false) && !fileHandler.delete(fileName, false, true)) {
                    restoreBrowseState();
                    showMessage(strings[72] + " " + fileName, fileHandler.browse("", false, false, false));
                    return;
                }
                // Fills the gauge for each finished file. The file gauge has no per-file position
                // here, only done or not done.
                progressGauge.setValue(progressGauge.getMaxValue());
                if (failed == true) {
                    restoreBrowseState();
                    cancelled = false;
                    if (fileHandler.browse("", false, true, false) == true) {
                        failed = false;
                        showMessage(strings[80], true);
                    }
                    failed = false;
                    return;
                }
            }
        }
        restoreBrowseState();
        if (fileHandler.browse("", false, false, false) == false) {
            display.setCurrent(fileList);
        } else {
            showMessage(strings[80], true);
        }
    }

    /**
     * Action 6 on the device side: sends each marked local file to the device folder. It follows
     * the same error and stop handling as transferSelectedFileSys, and for a move it deletes the
     * local source after each send.
     */
    private void transferSelectedToDevice() {
        String fileName = null;
        showResult(false);
        for (int i = rootIndex; i < savedFileList.size(); i++) {
            if (selected[i] == true) {
                if (failed == false) {
                    fileName = savedFileList.getString(i);
                    switch (btHandler.sendFile(fileName)) {
                        case -1:
                            restoreBrowseState();
                            if (failed == false) {
                                return;
                            }
                            break;
                        case 9:
                            restoreBrowseState();
                            showMessage(strings[44], fileHandler.browse("", false, false, false));
                            return;
                        case 10:
                            restoreBrowseState();
                            showMessage(strings[47] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                        case 160:
                            break;
                        case 224:
                            restoreBrowseState();
                            showMessage(strings[74] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                        default:
                            restoreBrowseState();
                            showMessage(strings[51] + " " + fileName, fileHandler.browse("", false, false, false));
                            return;
                    }
                }
                if ((moving == true) && (failed == false) && !fileHandler.delete(fileName, false, true)) {
                    restoreBrowseState();
                    showMessage(strings[72] + " " + fileName, fileHandler.browse("", false, false, false));
                    return;
                }
                progressGauge.setValue(progressGauge.getMaxValue());
                if (failed == true) {
                    restoreBrowseState();
                    cancelled = false;
                    if (fileHandler.browse("", false, true, false) == true) {
                        failed = false;
                        showMessage(strings[80], true);
                    }
                    failed = false;
                    return;
                }
            }
        }
        restoreBrowseState();
        if (fileHandler.browse("", false, false, false) == false) {
            display.setCurrent(fileList);
        } else {
            showMessage(strings[80], true);
        }
    }

    /**
     * Action 6 with a device source: receives each marked file into the local folder and, for a
     * move, deletes it on the device afterward. Because the source is on the device, errors relist
     * the device folder, and a message appears only when that listing returns 160.
     */
    private void transferSelectedFromDevice() {
        String fileName = null;
        showResult(false);
        for (int i = rootIndex; i < savedFileList.size(); i++) {
            if (selected[i] == true) {
                if (failed == false) {
                    fileName = savedFileList.getString(i);
                    // Uses fileSizes at the same index as the marked entry for the expected
                    // length.
                    switch (btHandler.receiveFile(fileName, fileSizes[i])) {
                        case -1:
                            restoreBrowseState();
                            if (failed == false) {
                                return;
                            }
                            break;
                        case 9:
                            restoreBrowseState();
                            if (btHandler.listFolder(false) == 160) {
                                showErrorMessage(strings[44]);
                            }
                            return;
                        case 10:
                            restoreBrowseState();
                            if (btHandler.listFolder(false) == 160) {
                                showErrorMessage(strings[51] + " " + fileName);
                            }
                            return;
                        case 160:
                            break;
                        case 224:
                            restoreBrowseState();
                            if (btHandler.listFolder(false) == 160) {
                                showErrorMessage(strings[74] + " " + fileName);
                            }
                            return;
                        default:
                            restoreBrowseState();
                            if (btHandler.listFolder(false) == 160) {
                                showErrorMessage(strings[47] + " " + fileName);
                            }
                            return;
                    }
                }
                if ((moving == true) && (failed == false)) {
                    switch (btHandler.delete(fileName)) {
                        case -1:
                            restoreBrowseState();
                            return;
                        case 160:
                            break;
                        default:
                            restoreBrowseState();
                            if (btHandler.listFolder(false) == 160) {
                                showErrorMessage(strings[72] + " " + fileName);
                            }
                            return;
                    }
                }
                progressGauge.setValue(progressGauge.getMaxValue());
                if (failed) {
                    restoreBrowseState();
                    cancelled = false;
                    failed = false;
                    btHandler.listFolder(true);
                    return;
                }
            }
        }
        restoreBrowseState();
        btHandler.listFolder(true);
    }

    /**
     * Device-side action 3: calls setPath on newName with the third argument true. On 160 it
     * climbs back to the parent and relists, so the new entry appears. Other results report
     * strings[70] if the folder can still be listed, and -1 returns quietly.
     */
    private void connectNewDevice() {
        showProgressForm();
        switch (btHandler.setPath(newName, false, true)) {
            case -1:
                return;
            case 160:
                btHandler.setPath("", true, false);
                btHandler.listFolder(true);
                return;
            default:
                if (btHandler.listFolder(false) == 160) {
                    showErrorMessage(strings[70]);
                }
                return;
        }
    }

    /**
     * Action 5: deletes the focused folder with all its contents on the current side.
     * pickingDestination is held true and pathLevel is saved meanwhile, then both are restored.
     * The folder is relisted, and an error form is shown unless the delete succeeded or was
     * stopped.
     */
    private void deleteFocusedTree() {
        pickingDestination = true;
        savedLevel = pathLevel;
        failed = false;
        showCountProgress(0);
        if (localMode == false) {
            deleteDeviceTree(fileList.getString(fileList.getSelectedIndex()));
        } else {
            deleteLocalTree(fileList.getString(fileList.getSelectedIndex()));
        }
        pickingDestination = false;
        pathLevel = savedLevel;
        if (localMode == true) {
            if (fileHandler.browse("", false, false, false)) {
                showMessage(strings[80], true);
            }
        } else {
            if (bluetoothSession == true) {
                btHandler.listFolder(false);
            }
        }
        if ((failed == true) && (cancelled == false)) {
            display.setCurrent(currentForm);
        } else {
            display.setCurrent(fileList);
        }
        cancelled = false;
        failed = false;
    }

    /**
     * Enters and lists folderName on the device, deletes its files, recurses into its subfolders,
     * climbs back up and deletes the now empty folder from its parent. Once failed is set, later
     * recursive calls do nothing.
     */
    private void deleteDeviceTree(String folderName) {
        int fileCount = 0;
        boolean goDown = false;
        if (failed == false) {
            if ((btHandler.setPath(folderName, false, false) == 160) && (btHandler.listFolder(false) == 160)) {
                goDown = true;
            } else {
                failed = true;
                cancelled = false;
                showErrorMessage(strings[80]);
            }
            files: for (int i = rootIndex; i < fileList.size(); i++) {
                if ((failed == false) && (isDirectory[i] == false)) {
                    fileCount++;
                    switch (btHandler.delete(fileList.getString(i))) {
                        case -1:
                            failed = true;
                            cancelled = false;
                            break files;
                        case 160:
                            progressGauge.setValue(progressGauge.getMaxValue());
                            break;
                        default:
                            failed = true;
                            cancelled = false;
                            showErrorMessage(strings[72] + " " + fileList.getString(i));
                            break files;
                    }
                }
            }
            int j = fileList.size() - fileCount - rootIndex;
            if (j > 0) {
                String[] subfolders = new String[j];
                for (int k = rootIndex; k < j + rootIndex; k++) {
                    subfolders[k - rootIndex] = fileList.getString(k);
                }
                for (int k = 0; k < j; k++) {
                    if (failed == false) {
                        deleteDeviceTree(subfolders[k]);
                    }
                }
            }
        }
        // The climb must happen before the folder delete, because the folder is removed from
        // within its parent.
        if (bluetoothSession && goDown == true && (btHandler.setPath("", true, false) != 160) && ((failed == false) || (cancelled == true))) {
            failed = true;
            cancelled = false;
            showMessage(strings[80], true);
        }
        if (failed == false) {
            switch (btHandler.delete(folderName)) {
                case -1:
                    failed = true;
                    cancelled = false;
                    return;
                case 160:
                    return;
                default:
                    failed = true;
                    cancelled = false;
                    showErrorMessage(strings[73] + " " + folderName);
                    break;
            }
        }
    }

    /**
     * Enters folderName locally (a false browse result means success), deletes its files, recurses
     * into its subfolders, trims currentPath back to the parent and deletes the folder there.
     */
    private void deleteLocalTree(String folderName) {
        int fileCount = 0;
        boolean goDown = false;
        if (failed == false) {
            if (fileHandler.browse(folderName, false, false, false)) {
                failed = true;
                cancelled = false;
                showErrorMessage(strings[80]);
            } else {
                goDown = true;
            }
            for (int i = rootIndex; i < fileList.size(); i++) {
                if ((failed == false) && (isDirectory[i] == false)) {
                    fileCount++;
                    if (!fileHandler.delete(fileList.getString(i), false, false)) {
                        failed = true;
                        cancelled = false;
                        showErrorMessage(strings[72] + " " + fileList.getString(i));
                        break;
                    }
                    progressGauge.setValue(progressGauge.getMaxValue());
                }
            }
            int j = fileList.size() - fileCount - rootIndex;
            if (j > 0) {
                String[] subfolders = new String[j];
                for (int k = rootIndex; k < j + rootIndex; k++) {
                    subfolders[k - rootIndex] = fileList.getString(k);
                }
                for (int k = 0; k < j; k++) {
                    if (failed == false) {
                        deleteLocalTree(subfolders[k]);
                    }
                }
            }
        }
        // Trims only when the descent succeeded, so currentPath stays matched to the folder depth.
        if (goDown == true) {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf('/', currentPath.length() - 2) + 1);
        }
        if ((failed == false) && !fileHandler.delete(folderName, true, false)) {
            failed = true;
            cancelled = false;
            showErrorMessage(strings[73] + " " + folderName);
        }
    }

    /**
     * Device-side action 4: deletes every marked file in the current device folder, with a gauge
     * sized to the mark count, then relists. A delete error relists and reports the file only if
     * the listing returns 160.
     */
    private void deleteSelectedBt() {
        int numFiles = 0;
        for (int i = rootIndex; i < fileList.size(); i++) {
            if (selected[i] == true) {
                numFiles++;
            }
        }
        showCountProgress(numFiles);
        for (int i = rootIndex; i < fileList.size(); i++) {
            if (selected[i] == true) {
                if (failed == false) {
                    String fileName = fileList.getString(i);
                    switch (btHandler.delete(fileName)) {
                        case -1:
                            // -1 returns quietly unless the stop command set failed, in which case
                            // the branch below relists and clears the flags.
                            if ((failed == false)) {
                                return;
                            }
                            break;
                        case 160:
                            break;
                        default:
                            if (btHandler.listFolder(false) == 160) {
                                showErrorMessage(strings[72] + " " + fileName);
                            }
                            return;
                    }
                }
                if (failed == true) {
                    cancelled = false;
                    failed = false;
                    btHandler.listFolder(true);
                    return;
                }
            }
        }
        btHandler.listFolder(true);
    }

    /**
     * Local action 4: deletes every marked file in the current local folder, then relists. A
     * failed delete shows a message whose OK leads to the main menu if relisting also failed.
     */
    private void deleteSelectedFs() {
        int numFiles = 0;
        for (int i = rootIndex; i < fileList.size(); i++) {
            if (selected[i] == true) {
                numFiles++;
            }
        }
        showCountProgress(numFiles);
        for (int i = rootIndex; i < fileList.size(); i++) {
            if (selected[i] == true) {
                if (failed == false) {
                    String fileName = fileList.getString(i);
                    if (!fileHandler.delete(fileName, false, false)) {
                        showMessage(strings[72] + " " + fileName, fileHandler.browse("", false, false, false));
                        return;
                    }
                }
                if (failed == true) {
                    cancelled = false;
                    failed = false;
                    fileHandler.browse("", false, true, false);
                    return;
                }
            }
        }
        if (fileHandler.browse("", false, false, false) == false) {
            display.setCurrent(fileList);
        } else {
            showMessage(strings[80], true);
        }
    }

    /**
     * Local action 2: enters the focused folder.
     */
    private void openSelectedFolder() {
        fileHandler.browse(fileList.getString(fileList.getSelectedIndex()), false, true, false);
    }

    /**
     * Local action 1, started by navigateUp: browse with an empty name and the first flag true,
     * which moves the listing up one level.
     */
    private void refreshFileSystem() {
        fileHandler.browse("", true, true, false);
    }

    /**
     * Device action 1, started by navigateUp: setPath with an empty name and the second argument
     * true (the same call the recursive routines use to climb out), then a listing. During a pick,
     * -1 abandons the pick.
     */
    private void browseBluetoothRoot() {
        showProgressForm();
        switch (btHandler.setPath("", true, false)) {
            case -1:
                if (pickingDestination == true) {
                    restoreBrowseState();
                    return;
                }
                break;
            case 160:
                btHandler.listFolder(true);
                return;
            default:
                if (btHandler.listFolder(false) == 160) {
                    showErrorMessage(strings[80]);
                }
                break;
        }
    }

    /**
     * Device action 2: enters the focused folder and lists it. During a pick, -1 abandons the
     * pick.
     */
    private void browseBluetoothFolder() {
        showProgressForm();
        switch (btHandler.setPath(fileList.getString(fileList.getSelectedIndex()), false, false)) {
            case -1:
                if (pickingDestination == true) {
                    restoreBrowseState();
                    return;
                }
                break;
            case 160:
                btHandler.listFolder(true);
                return;
            default:
                if (btHandler.listFolder(false) == 160) {
                    showErrorMessage(strings[80]);
                }
                break;
        }
    }

    // looks for selected items that already exist in the target folder
    private void checkConflicts(int startIndex, int targetStart, int mode) {
        if (((selectedCount > 1) || (startIndex == 0)) && (mode != 1)) {
            for (int i = startIndex; i < savedFileList.size(); i++) {
                for (int j = targetStart; j < fileList.size(); j++) {
                    if ((selected[i] == true) && (savedFileList.getString(i).length() == fileList.getString(j).length()) && (savedFileList.getString(i).toLowerCase().indexOf(fileList.getString(j).toLowerCase()) > -1)) {
                        if (mode != 2) {
                            if (selectedCount == -1) {
                                // -2 makes the keep command pass -1 as startIndex. That fails the
                                // startIndex == 0 test, so a folder goes straight to action 7.
                                selectedItemIndex = -2;
                            } else {
                                selectedItemIndex = i;
                            }
                            showCopyConfirm(savedFileList.getString(i));
                            return;
                        }
                        selected[i] = false;
                    }
                }
            }
        }
        if (selectedCount < 0) {
            startAction(7);
        } else {
            startAction(6);
        }
    }

    /**
     * Each call starts a new thread. The running guard in run drops a second action started while
     * one is still in progress.
     */
    public final void startAction(int actionCode) {
        Thread t = new Thread(this);
        action = actionCode;
        t.start();
    }

    /**
     * Above level 0 the parent is listed on a worker thread; at the top, the user returns to the
     * main menu.
     */
    private void navigateUp() {
        if (pathLevel > 0) {
            commandBusy = true;
            startAction(1);
        } else {
            display.setCurrent(mainMenu);
        }
    }

    /**
     * selectedItemIndex -1 means a device found by a search is being added; otherwise a paired
     * device is renamed. An unchanged name returns at once, and a name equal to any paired name is
     * refused. After saving, the vectors are cleared, so a rename reloads and shows the list.
     */
    private void saveEditedName() {
        String newName = nameField.getString();
        if (selectedItemIndex == -1) {
            loadDeviceList(false);
        } else {
            String prevName = (String) names.elementAt(selectedItemIndex);
            if ((newName.length() == prevName.length()) && (newName.indexOf(prevName) == 0)) {
                display.setCurrent(pairedDevicesList);
                return;
            }
        }
        for (int i = 0; i < names.size(); i++) {
            if ((newName.length() == ((String) names.elementAt(i)).length()) && (newName.indexOf((String) names.elementAt(i)) > -1)) {
                showAlert(strings[90]);
                return;
            }
        }
        if (selectedItemIndex == -1) {
            names.addElement(newName);
            // The stored address is "btspp" followed by the found URL from its first ':' onward,
            // the same rewrite used when connecting from the result list.
            addresses.addElement("btspp" + ((String) btHandler.deviceUrls.elementAt(btDeviceList.getSelectedIndex())).substring(((String) btHandler.deviceUrls.elementAt(btDeviceList.getSelectedIndex())).indexOf(":")));
            saveDeviceList();
            display.setCurrent(btDeviceList);
            return;
        }
        names.setElementAt(newName, pairedDevicesList.getSelectedIndex());
        saveDeviceList();
        loadDeviceList(true);
    }

    /**
     * Checks each command reference in turn, because several entries share a label but act
     * differently. Handlers that deal with a command fully set commandBusy. The final block
     * handles plain list selections by the screen they came from.
     */
    public void commandAction(Command c, Displayable d) {
        if (!MultiME.previewCommandAction(this, c, d)) {
            commandBusy = false;
            if (c == commands[0]) {
                commandBusy = true;
                navigateUp();
            }
            if (c == commands[1]) {
                if (fileList.size() > 0) {
                    commandBusy = true;
                    // With a ".." entry at index 0, info is refused for it. Device info comes from
                    // the cached arrays, and local info runs action 9 on a thread.
                    if (((rootIndex == 1) && (fileList.getSelectedIndex() > 0)) || (rootIndex == 0)) {
                        if (localMode == false) {
                            showFileInfo(fileList.getSelectedIndex());
                        } else {
                            startAction(9);
                        }
                    }
                }
            }
            if (c == commands[2]) {
                display.setCurrent(fileList);
            }
            if (c == commands[3]) {
                commandBusy = true;
                showDisconnectConfirm();
            }
            if (c == commands[4]) {
                commandBusy = true;
                display.setCurrent(mainMenu);
            }
            if (c == commands[5]) {
                btHandler.cancelSearch();
                stopGaugeAnimation();
                showDeviceMenu();
            }
            if (c == commands[6]) {
                commandBusy = true;
                showRenameForm(false, "");
            }
            if (c == commands[7]) {
                display.setCurrent(fileList);
            }
            if (c == commands[8]) {
                if (validateName(true) == true) {
                    startAction(3);
                }
            }
            if (c == commands[9]) {
                display.setCurrent(currentForm);
            }
            if (c == commands[10]) {
                commandBusy = true;
                deleteSelected(false);
            }
            if (c == commands[11]) {
                deleteSelected(true);
            }
            if (c == commands[12]) {
                for (int i = 0; i < fileList.size(); i++) {
                    if (selected[i] == true) {
                        selected[i] = false;
                        // Also restores the unmarked icon, since marks are shown only by the icon
                        // in slot 4.
                        fileList.set(i, fileList.getString(i), icons[1]);
                    }
                }
                display.setCurrent(fileList);
            }
            if (c == commands[13]) {
                if (fileList.size() > 0) {
                    commandBusy = true;
                    int i = fileList.getSelectedIndex();
                    // Only files can be marked. The icon is swapped to show the new state.
                    if (isDirectory[i] == false) {
                        if (selected[i] == true) {
                            selected[i] = false;
                            fileList.set(i, fileList.getString(i), icons[1]);
                        } else {
                            selected[i] = true;
                            fileList.set(i, fileList.getString(i), icons[4]);
                        }
                    }
                }
            }
            if (c == commands[14]) {
                if (fileList.size() > 0) {
                    commandBusy = true;
                    boolean setIt = false;
                    // If any file is unmarked, every file becomes marked; if all are marked, every
                    // mark is cleared. For example, 3 files with 2 marked all end up marked.
                    for (int i = 0; i < fileList.size(); i++) {
                        if (!selected[i]) {
                            if (isDirectory[i] == false) {
                                setIt = true;
                            }
                        }
                    }
                    for (int i = 0; i < fileList.size(); i++) {
                        if (isDirectory[i] == false) {
                            selected[i] = setIt;
                            if (setIt == true) {
                                fileList.set(i, fileList.getString(i), icons[4]);
                            } else {
                                fileList.set(i, fileList.getString(i), icons[1]);
                            }
                        }
                    }
                }
            }
            if (c == commands[15]) {
                display.setCurrent(mainMenu);
            }
            // A stop empties the progress form. failed and cancelled are set only if no real
            // failure came first, so an earlier error form is still shown at the end.
            if (c == commands[16]) {
                showFinished();
                if (failed == false) {
                    failed = true;
                    cancelled = true;
                }
            }
            if (c == commands[17]) {
                if (fileList.size() > 0) {
                    commandBusy = true;
                    if (((rootIndex == 1) && (fileList.getSelectedIndex() > 0)) || (rootIndex == 0)) {
                        selectedItemIndex = fileList.getSelectedIndex();
                        showRenameForm(true, fileList.getString(selectedItemIndex));
                    }
                }
            }
            if (c == commands[18]) {
                newName = nameField.getString();
                // Equal length and a match at position 0 means the name is unchanged, so nothing
                // is renamed.
                if ((fileList.getString(selectedItemIndex).length() == newName.length()) && (fileList.getString(selectedItemIndex).indexOf(newName) == 0)) {
                    display.setCurrent(fileList);
                } else {
                    if (validateName(false) == true) {
                        startAction(8);
                    }
                }
            }
            if (c == commands[19]) {
                commandBusy = true;
                transferSelected(false);
            }
            if (c == commands[20]) {
                // Keeps the clashing item and resumes the check just after it.
                checkConflicts(selectedItemIndex + 1, 0, 0);
            }
            if (c == commands[21]) {
                checkConflicts(selectedItemIndex, 0, 1);
            }
            if (c == commands[22]) {
                // selectedCount > 2 means at least two marks: this item is unmarked and checking
                // goes on. Otherwise there is nothing else to transfer, so the pick is abandoned
                // and the source relisted with action 10.
                if (selectedCount > 2) {
                    selected[selectedItemIndex] = false;
                    checkConflicts(selectedItemIndex + 1, 0, 0);
                    selectedCount--;
                } else {
                    restoreBrowseState();
                    startAction(10);
                }
            }
            if (c == commands[46]) {
                checkConflicts(selectedItemIndex, 0, 2);
            }
            if (c == commands[23]) {
                commandBusy = true;
                startAction(11);
            }
            if (c == commands[24]) {
                commandBusy = true;
                transferSelected(true);
            }
            if (c == commands[25]) {
                commandBusy = true;
                if (deviceMenu.getSelectedIndex() == 0) {
                    if (bluetoothSession) {
                        btHandler.closeSession();
                    }
                    deviceConnected = false;
                    showDeviceMenu();
                }
            }
            if (c == commands[26]) {
                commandBusy = true;
                showSettingsMenu();
                display.setCurrent(settingsMenu);
            }
            if (c == commands[27]) {
                // Settings change only in memory here. destroyApp writes them through
                // persistSettings(false) when the application ends.
                switch (settingsPage) {
                    case 0:
                        settingsOpen = false;
                        // The language was already applied by the Ticker, so leaving the form only
                        // stops watching and ends the 500 ms timer.
                        stopTimer();
                        break;
                    case 1:
                        navigationStyle = optionGroup.getSelectedIndex();
                        if (optionGroupB.getSelectedIndex() == 0) {
                            humanReadableSizes = true;
                        } else {
                            humanReadableSizes = false;
                        }
                        break;
                    case 2:
                        if (optionGroup.getSelectedIndex() == 0) {
                            keepSession = true;
                        } else {
                            keepSession = false;
                        }
                        switch (optionGroupB.getSelectedIndex()) {
                            case 0:
                                bufferSize = 512;
                                break;
                            case 1:
                                bufferSize = 1024;
                                break;
                            case 2:
                                bufferSize = 2048;
                                break;
                            case 3:
                                bufferSize = 4096;
                                break;
                            case 4:
                                bufferSize = 8192;
                                break;
                        }
                        break;
                    case 3:
                        long millis = new Date().getTime();
                        // The inverse of the list in showTimeZoneSettings. At 14:20 UTC, picking
                        // index 33 (16:50) gives 59400000 + 1200000 - 51600000 = 9000000 ms, so
                        // +2:30. The result can be negative; it is brought into -12..+14 h.
                        timeOffset = (int) (1800000 * optionGroup.getSelectedIndex() + millis % 3600000L - millis % 86400000L);
                        // Wrapping by a full day keeps the offset between -12 h and +14 h. For
                        // example, -13 h becomes +11 h.
                        if (timeOffset < -43200000) {
                            timeOffset += 86400000;
                        } else if (timeOffset > 50400000) {
                            timeOffset -= 86400000;
                        }
                        break;
                }
                display.setCurrent(settingsMenu);
                currentForm = null;
            }
            if (c == commands[28]) {
                commandBusy = true;
                showAbout();
            }
            if (c == commands[29]) {
                commandBusy = true;
                if (bluetoothSession == true) {
                    btHandler.closeSession();
                }
                // Closes any session before saving, then asks the platform to end the application.
                destroyApp(false);
                notifyDestroyed();
            }
            if (c == commands[30]) {
                commandBusy = true;
                // Writes the edited paired list to record 2, which also clears the vectors, before
                // returning to the device menu.
                saveDeviceList();
                display.setCurrent(deviceMenu);
            }
            if (c == commands[31]) {
                commandBusy = true;
                if (btDeviceList.size() > 0) {
                    selectedItemIndex = -1;
                    showNameInput(btDeviceList.getString(btDeviceList.getSelectedIndex()), true);
                }
            }
            if (c == commands[32]) {
                // On btDeviceList this command sets no busy flag, so the fallback at the end of
                // commandAction connects to the chosen search result.
                if (d == pairedDevicesList) {
                    commandBusy = true;
                    if (pairedDevicesList.size() > 0) {
                        if (bluetoothSession == true) {
                            btHandler.closeSession();
                        }
                        deviceConnected = false;
                        // Takes the name and address before clearLists drops the vectors, then
                        // connects with action 0 on the device side.
                        deviceName = (String) names.elementAt(pairedDevicesList.getSelectedIndex());
                        btHandler.url = (String) addresses.elementAt(pairedDevicesList.getSelectedIndex());
                        clearLists();
                        startAction(0);
                    }
                }
            }
            if (c == commands[33]) {
                commandBusy = true;
                if (pairedDevicesList.size() > 0) {
                    showDeleteConfirm();
                }
            }
            if (c == commands[34]) {
                // Removing the same index from both vectors keeps names and addresses paired.
                names.removeElementAt(pairedDevicesList.getSelectedIndex());
                addresses.removeElementAt(pairedDevicesList.getSelectedIndex());
                saveDeviceList();
                loadDeviceList(true);
            }
            if (c == commands[35]) {
                display.setCurrent(pairedDevicesList);
            }
            if (c == commands[36]) {
                if (selectedItemIndex == -1) {
                    display.setCurrent(btDeviceList);
                } else {
                    display.setCurrent(pairedDevicesList);
                }
            }
            if (c == commands[37]) {
                saveEditedName();
            }
            if (c == commands[38]) {
                commandBusy = true;
                if (pairedDevicesList.size() > 0) {
                    selectedItemIndex = pairedDevicesList.getSelectedIndex();
                    showNameInput(pairedDevicesList.getString(selectedItemIndex), false);
                }
            }
            if (c == commands[39]) {
                commandBusy = true;
                btHandler.searchDevices();
            }
            if (c == commands[40]) {
                commandBusy = true;
                startAction(11);
            }
            if (c == commands[41]) {
                commandBusy = true;
                display.setCurrent(mainMenu);
            }
            if (c == commands[42]) {
                commandBusy = true;
                showDeviceMenu();
            }
            if (c == commands[43]) {
                commandBusy = true;
                startAction(10);
            }
            if (c == commands[44]) {
                commandBusy = true;
                if (bluetoothSession == true) {
                    btHandler.closeSession();
                }
                destroyApp(false);
                notifyDestroyed();
            }
            if (c == commands[45]) {
                commandBusy = true;
                display.setCurrent(fileList);
            }
            // Selecting an item in an IMPLICIT List arrives as a command that is not in the array,
            // so commandBusy stays false and this block acts on the screen it came from.
            if (commandBusy == false) {
                if (d == pairedDevicesList) {
                    if (pairedDevicesList.size() > 0) {
                        if (bluetoothSession == true) {
                            btHandler.closeSession();
                        }
                        deviceConnected = false;
                        deviceName = (String) names.elementAt(pairedDevicesList.getSelectedIndex());
                        btHandler.url = (String) addresses.elementAt(pairedDevicesList.getSelectedIndex());
                        clearLists();
                        startAction(0);
                    }
                }
                if (d == mainMenu) {
                    // Entry 0 starts the local root listing. During a pick, entry 1 exists only
                    // for a local source and opens the device side.
                    switch (mainMenu.getSelectedIndex()) {
                        case 0:
                            localMode = true;
                            startAction(0);
                            break;
                        case 1:
                            localMode = false;
                            showDeviceMenu();
                            break;
                    }
                }
                if (d == settingsMenu) {
                    switch (settingsMenu.getSelectedIndex()) {
                        case 0:
                            showLanguageSettings();
                            // The 500 ms Ticker watches the language choice on this form.
                            startTimer(500);
                            break;
                        case 1:
                            showNavigationSettings();
                            break;
                        case 2:
                            showConnectionSettings();
                            break;
                        case 3:
                            showTimeZoneSettings();
                            break;
                    }
                }
                if (d == deviceMenu) {
                    // The cases follow the entry shift from showDeviceMenu. The device entry
                    // connects, the search entry closes any session and searches, and the paired
                    // list entry loads record 2.
                    switch (deviceMenu.getSelectedIndex()) {
                        case 0:
                            if (deviceConnected) {
                                startAction(0);
                            } else {
                                if (bluetoothSession == true) {
                                    deviceConnected = false;
                                    btHandler.closeSession();
                                }
                                btHandler.searchDevices();
                            }
                            break;
                        case 1:
                            if (deviceConnected) {
                                if (bluetoothSession == true) {
                                    deviceConnected = false;
                                    btHandler.closeSession();
                                }
                                btHandler.searchDevices();
                            } else {
                                loadDeviceList(true);
                            }
                            break;
                        case 2:
                            if (deviceConnected) {
                                loadDeviceList(true);
                            }
                            break;
                    }
                }
                if (d == btDeviceList) {
                    if (btHandler.deviceUrls.size() > 0) {
                        // The connection URL keeps the found URL from its first ':' and puts
                        // "btspp" in front of it.
                        btHandler.url = "btspp" + ((String) btHandler.deviceUrls.elementAt(btDeviceList.getSelectedIndex())).substring(((String) btHandler.deviceUrls.elementAt(btDeviceList.getSelectedIndex())).indexOf(":"));
                        deviceName = btDeviceList.getString(btDeviceList.getSelectedIndex());
                        startAction(0);
                    }
                }
                if (d == fileList) {
                    if (fileList.size() > 0) {
                        // A folder opens, and ".." at index 0 goes up. A file toggles its mark,
                        // except during a pick, where files cannot be marked.
                        if (isDirectory[fileList.getSelectedIndex()] == true) {
                            if ((rootIndex == 1) && (fileList.getSelectedIndex() == 0)) {
                                navigateUp();
                            } else {
                                startAction(2);
                            }
                        } else {
                            if (pickingDestination == false) {
                                int i = fileList.getSelectedIndex();
                                if (selected[i] == true) {
                                    selected[i] = false;
                                    fileList.set(i, fileList.getString(i), icons[1]);
                                } else {
                                    selected[i] = true;
                                    fileList.set(i, fileList.getString(i), icons[4]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the Ticker thread after a language change. It loads the strings, creates new
     * commands, rebuilds the menus with them, and shows the language form again, which turns
     * watching back on.
     */
    private void reloadLocale() {
        strings = Localization.strings(languageIndex);
        initCommands();
        showMainMenu();
        showSettingsMenu();
        showLanguageSettings();
    }

    /**
     * Takes the chosen entry as the new languageIndex at once. Its wait texts are fixed per
     * language, because strings still holds the old language. settingsOpen is cleared so the
     * change is not handled twice, and loading makes the next tick call reloadLocale.
     */
    private void showLoadingForm() {
        languageIndex = optionGroup.getSelectedIndex();
        switch (languageIndex) {
            case 1:
                currentForm = new Form("Nahrávam");
                currentForm.append("Prosím čekejte");
                break;
            case 2:
                currentForm = new Form("Nahrávam");
                currentForm.append("Prosím čakajte");
                break;
            case 3:
                currentForm = new Form("Загрузка");
                currentForm.append("Ожидайте");
                break;
            default:
                currentForm = new Form("Loading");
                currentForm.append("Please wait");
                break;
        }
        display.setCurrent(currentForm);
        settingsOpen = false;
        loading = true;
    }

    /**
     * Makes the same registration call as the static initializer of this class.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Manager.Manager");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
