/*
 * Acts as the command hub: every screen it shows gets this object as command listener, and
 * commandAction routes each command by the screen that sent it and which command it was. The
 * constructor loads the language texts, builds the commands and the menu, opens the modem, and
 * creates the keypad canvas and the repeating timer before showing the menu. Choosing a map for
 * the remote loads the keypad picture, sends an event-reporting command and starts a
 * ResponseReader, which from then shares the modem's passed buffer with send. One file list serves
 * both the picture choice and the calendar export, told apart by its title.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * Phone remote: drives a phone over its AT modem (the stream connection named by the setting
 * modem.url). The menu starts the remote keypad, the key-map editor, the choice of the keypad
 * picture, the settings timer and the calendar export. Texts come from /lang/a (English) or, for a
 * Slovak or Czech locale, /lang/b.
 */
public final class start extends FakeMIDlet implements CommandListener {

    static {
        MultiME.classLoaded("unnamed.start");
    }
    /**
     * Texts by index: 0 is the menu title, 1 to 5 the menu entries, 6 to 8 the command labels, and
     * from 20 onward the labels of calendar fields by their position.
     */
    public String[] strings;
    public Modem modem;
    /**
     * Wraps text arguments of AT commands, and ResponseReader strips it from quoted key names.
     */
    public final String quote = "\"";
    /** Which phone settings the settings timer sends: 0 the clock, 1 a random clock. */
    public boolean[] toggles = new boolean[2];
    public Command closeCommand;
    public Command okCommand;
    public Command cancelCommand;
    public ResponseReader responseReader;
    public List menuList;
    public TextBox nameBox;
    public List actionList;
    /** The actions a key can get, as "label,AT+CKPD keys". */
    public String[][] menuItems;
    /**
     * Slot 41 is set in the constructor to a new 12 by 12 image, used as the icon of every list
     * entry this class appends.
     */
    public Image[] icons = new Image[42];
    private final FakeDisplay display;
    private final KeypadCanvas keypad;
    private final RepeatingTimer timer;
    private List mapList;
    private List fileList;
    private Form timerForm;
    /**
     * Full file URLs, parallel by index to fileList, whose entries show only the name found under
     * each root.
     */
    private Vector paths;
    /**
     * Null until a picture is picked in the file list; after that openMap loads this file instead
     * of the bundled keypad.bt.
     */
    private String picturePath;
    /**
     * Set by showMaps so openMap knows whether a chosen map is to be edited or used to run the
     * remote.
     */
    private boolean editing;

    public start() {
        display = FakeDisplay.getDisplay(this);
        String locale = System.getProperty("microedition.locale");
        // Any locale starting with sk or cs, such as "sk-SK", picks language 1; a missing property
        // or any other locale gives 0.
        strings = LanguageLoader.loadLanguage((locale != null) && (locale.startsWith("sk") || locale.startsWith("cs")) ? 1 : 0, this);
        closeCommand = new Command(strings[6], Command.EXIT, 1);
        okCommand = new Command(strings[7], Command.OK, 1);
        cancelCommand = new Command(strings[8], Command.BACK, 2);
        icons[41] = Image.createImage(12, 12);
        // Row 0 maps each of the twelve keypad keys to itself; rows 1 and 2 pair a translated
        // label (strings 28 to 37) with its key code, so only those labels change with the
        // language.
        menuItems = new String[][]{
            {"0,0", "1,1", "2,2", "3,3", "4,4", "5,5", "6,6", "7,7", "8,8", "9,9", "*,*", "#,#"},
            {strings[28] + ",^", strings[29] + ",<", strings[30] + ",>", strings[31] + ",V", strings[32] + ",:J"},
            {strings[33] + ",[", strings[34] + ",]", strings[35] + ",s", strings[36] + ",e", strings[37] + ",c"}};
        // A missing modem.url property or a failed connection leaves the Modem disabled instead of
        // throwing, and openMap then refuses to run the remote.
        modem = new Modem(System.getProperty("modem.url"));
        keypad = new KeypadCanvas(this);
        keypad.setCommandListener(this);
        timer = new RepeatingTimer(this);
        menuList = new List(strings[0], Choice.IMPLICIT);
        // The five menu entries use strings 1 to 5, and commandAction maps indices 0 to 4 to the
        // actions in the same order.
        for (int i = 1; i <= 5; i++) {
            menuList.append(strings[i], icons[41]);
        }
        menuList.addCommand(closeCommand);
        menuList.setCommandListener(this);
        showScreen(menuList);
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        timer.stopTimer();
        // Modem.close swallows its own errors and leaves enabled false.
        modem.close();
    }

    /** Shows d with its commands handed here, as the lists and boxes the keypad builds need. */
    public final void showScreen(Displayable d) {
        d.setCommandListener(this);
        display.setCurrent(d);
    }

    private void showMessage(String text, Displayable next) {
        // The alert stays until dismissed and then shows next; its title strings[17] is also the
        // prefix of the export's file-creation failure.
        Alert alert = new Alert(strings[17], text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, next);
    }

    /** Sends toggle j's setting to the phone; throws when the phone does not answer OK. */
    public final void sendPhoneSetting(int j) throws Exception {
        String at;
        if (j == 0) {
            // Toggle 0 sends the timer's current timestamp; any other j sends a random clock.
            at = "AT+CCLK=" + quote + timer.currentTimestamp() + quote;
        } else {
            // Year, month and day come from randomPaddedNumber with bounds 100, 12 and 28, hour,
            // minute and second from randomNumber with 24, 60 and 60, and the zone is always +00.
            at = "AT+CCLK=" + quote + timer.randomPaddedNumber(100, 0) + "/" + timer.randomPaddedNumber(12, 1) + "/" + timer.randomPaddedNumber(28, 1) + "," + timer.randomNumber(24) + ":" + timer.randomNumber(60) + ":" + timer.randomNumber(60) + "+00" + quote;
        }
        String reply = modem.send(at);
        // Any reply lacking OK fails, including a timed-out empty reply or the "ERROR ..." text
        // send builds from an exception; the thrown message carries both command and reply.
        if (reply.indexOf("OK") < 0) {
            throw new Exception(at + " " + reply);
        }
    }

    private void showMaps(boolean edit) {
        editing = edit;
        // The title is strings[2] when editing and strings[1] when viewing; entry 0 is always the
        // default map.
        mapList = new List(strings[edit ? 2 : 1], Choice.IMPLICIT);
        mapList.append(strings[9], icons[41]);
        String[] stores = RecordStoreHelper.listStores();
        for (int i = 0; (stores != null) && (i < stores.length); i++) {
            // Only record stores named with the "~ke:" prefix are key maps, listed with that
            // prefix cut off.
            if (stores[i].startsWith("~ke:")) {
                mapList.append(stores[i].substring(4), icons[41]);
            }
        }
        if (edit) {
            // In edit mode a last entry stands for a new map, so the list has one more entry than
            // in viewing mode.
            mapList.append(strings[10], icons[41]);
        }
        mapList.addCommand(cancelCommand);
        mapList.setCommandListener(this);
        showScreen(mapList);
    }

    private void openMap(int i) {
        // Index 0, the default map, loads under the empty name; any other index under the name
        // shown.
        String name = (i == 0) ? "" : mapList.getString(i);
        if (editing) {
            // the default map and a new one are saved under a name the user gives
            boolean askName = (i == 0) || (i == mapList.size() - 1);
            // With two stored maps the edit list has 4 entries: index 3 loads "@nový", index 0
            // loads "", index 1 loads its own name; indices 0 and 3 are both then marked as
            // "@nový".
            keypad.loadEntries(askName && (i > 0) ? "@nový" : name);
            keypad.editedMap = askName ? "@nový" : name;
            // active stays false here, unlike remote mode below, which sets it true.
            keypad.active = false;
            keypad.setFullScreen(false);
            keypad.paintEntries();
            showScreen(keypad);
            return;
        }
        // Remote mode needs an open modem; without it strings[11] is shown over the menu.
        if (!modem.enabled) {
            showMessage(strings[11], menuList);
            return;
        }
        keypad.loadEntries(name);
        keypad.editedMap = "";
        keypad.setFullScreen(true);
        // Either loader answers "OK" or an error text, which is then shown instead of the keypad.
        String result = (picturePath == null) ? BtImageLoader.parseStream(keypad, keypad.openResource("keypad.bt")) : BtImageLoader.loadFromPath(keypad, picturePath);
        if (!result.equals("OK")) {
            keypad.setFullScreen(false);
            showMessage(result, menuList);
            return;
        }
        // The background is scaled to the canvas size read after setFullScreen(true), and bg is
        // replaced by the scaled image.
        keypad.scale = new ImageScaler(keypad.bg, keypad.getWidth(), keypad.getHeight());
        keypad.bg = keypad.scale.image;
        keypad.marked = new Vector();
        keypad.active = true;
        keypad.mark("", false);
        showScreen(keypad);
        // This is sent before the reader exists, while passed is still null, so its reply is read
        // straight from the modem stream.
        modem.send("AT+CMER=3,2,0,0,0");
        // The reader's constructor gives the modem its passed buffer; from then on send reads
        // replies from that buffer instead of the stream.
        responseReader = new ResponseReader(this, keypad);
        responseReader.start();
    }

    /** Lists the files with the given ending in every root of the phone. */
    private void showFiles(String title, String filter) {
        fileList = new List(title, Choice.IMPLICIT);
        paths = new Vector();
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            String root = "file:///" + roots.nextElement();
            Vector found = FileLister.listFiles(root, filter);
            for (int i = 0; i < found.size(); i++) {
                paths.addElement(root + found.elementAt(i));
                fileList.append((String) found.elementAt(i), icons[41]);
            }
        }
        fileList.addCommand(cancelCommand);
        fileList.setCommandListener(this);
        // With no match in any root, strings[19] is shown over the menu instead of an empty list.
        if (paths.size() == 0) {
            showMessage(strings[19], menuList);
        } else {
            showScreen(fileList);
        }
    }

    private void showTimer() {
        timerForm = new Form(strings[4]);
        // The two boxes mirror toggles, so the form opens with the last choice; the interval field
        // starts at 60 seconds and holds at most 5 digits.
        ChoiceGroup choice = new ChoiceGroup(strings[4], Choice.MULTIPLE, new String[]{strings[12], strings[13]}, null);
        choice.setSelectedFlags(toggles);
        timerForm.append(choice);
        timerForm.append(new TextField(strings[14], "60", 5, TextField.NUMERIC));
        timerForm.addCommand(okCommand);
        timerForm.addCommand(cancelCommand);
        timerForm.setCommandListener(this);
        showScreen(timerForm);
    }

    /** Writes the events of a vCalendar file into a new file beside it. */
    private void exportCalendar(String path) {
        String text;
        FileConnection fc = null;
        try {
            // The whole file is read byte by byte into memory and decoded as UTF-8 before parsing;
            // any read or decode error is shown and nothing is written.
            fc = (FileConnection) Connector.open(path, Connector.READ);
            InputStream in = fc.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            text = Utf8Codec.decode(bytes.toByteArray(), 0, bytes.size());
        } catch (Exception e) {
            showMessage(e.toString(), menuList);
            return;
        } finally {
            try {
                fc.close();
            } catch (Exception e) {
            }
        }
        Vector events = ICalParser.parseEvents(text, this);
        FileWriterHelper out = new FileWriterHelper(this, true, false);
        String name = path.substring(0, path.lastIndexOf('.')) + (out.htmlMode ? ".html" : ".txt");
        if (!out.createUniqueFile(name)) {
            showMessage(strings[17] + " " + name, menuList);
            return;
        }
        out.writeHtmlHeader();
        for (int i = 0; i < events.size(); i++) {
            Vector fields = (Vector) events.elementAt(i);
            // Each event is a Vector of field texts; field k is labelled with strings[20 + k], and
            // empty fields are skipped.
            for (int k = 0; k < fields.size(); k++) {
                if (((String) fields.elementAt(k)).length() > 0) {
                    out.write(strings[20 + k] + " " + fields.elementAt(k), !out.htmlMode);
                    if (out.htmlMode) {
                        out.writeLine("<br>");
                    }
                }
            }
            // Events are separated by a horizontal rule in HTML or by an empty line in text.
            out.writeLine(out.htmlMode ? "<hr>" : "");
        }
        // The message names the file out actually created, without its folder.
        name = out.file.getName();
        out.closeAll();
        showMessage(strings[18] + " " + name, menuList);
    }

    //------------------------------------------------------------------------ commands
    public void commandAction(Command c, Displayable d) {
        // MultiME may take the command first, and then nothing here runs.
        if (MultiME.previewCommandAction(this, c, d)) {
            return;
        }
        if (c == closeCommand) {
            // Close on the menu ends the program; on any other screen it drops the edited map name
            // and returns to the menu.
            if (d == menuList) {
                destroyApp(true);
                notifyDestroyed();
            } else {
                keypad.editedMap = "";
                showScreen(menuList);
            }
        } else if (d == menuList) {
            switch (menuList.getSelectedIndex()) {
                case 0:
                    showMaps(false);
                    break;
                case 1:
                    showMaps(true);
                    break;
                case 2:
                    showFiles(strings[3], "*.bt");
                    break;
                case 3:
                    showTimer();
                    break;
                default:
                    showFiles(strings[5], "*.vcs");
                    break;
            }
        } else if (c == cancelCommand) {
            // Cancel on the timer form also stops the timer; cancel from the keypad's action list
            // or name box goes back to the keypad, from any other screen to the menu.
            if (d == timerForm) {
                timer.stopTimer();
            }
            if (d == actionList) {
                keypad.paintEntries();
            }
            showScreen(((d == actionList) || (d == nameBox)) ? (Displayable) keypad : menuList);
        } else if (d == mapList) {
            openMap(mapList.getSelectedIndex());
        } else if (d == fileList) {
            String path = (String) paths.elementAt(fileList.getSelectedIndex());
            // Both file actions share fileList, so the title decides: strings[3] means the picture
            // choice, anything else the calendar export.
            if (fileList.getTitle().equals(strings[3])) {
                picturePath = path;
                showScreen(menuList);
            } else {
                exportCalendar(path);
            }
        } else if (d == actionList) {
            int i = actionList.getSelectedIndex();
            // The last action entry adds nothing and only returns to the keypad; any other appends
            // the last pressed key and the code after the item's last comma, so strings[28] + ",^"
            // stores "^", keeping map[0] and map[1] the same length.
            if (i < actionList.size() - 1) {
                String item = actionList.getString(i);
                keypad.map[0].addElement("" + keypad.lastKey);
                keypad.map[1].addElement(item.substring(item.lastIndexOf(',') + 1));
            }
            keypad.paintEntries();
            showScreen(keypad);
        } else if (d == nameBox) {
            // An empty name keeps the box on screen and saves nothing.
            if (nameBox.getString().length() == 0) {
                return;
            }
            keypad.saveEntries(nameBox.getString());
            keypad.editedMap = "";
            showScreen(menuList);
        } else if (d == timerForm) {
            int seconds;
            try {
                seconds = Integer.parseInt(((TextField) timerForm.get(1)).getString());
            } catch (NumberFormatException e) {
                // with no number in the field the form stays and nothing starts
                return;
            }
            ((ChoiceGroup) timerForm.get(0)).getSelectedFlags(toggles);
            timer.startTimer();
            // Seconds become milliseconds: the default 60 gives 60000.
            timer.interval = 1000 * seconds;
            showScreen(menuList);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.start");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
