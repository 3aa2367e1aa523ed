/*
 * Main two-panel file browser screen. It keeps two FilePanel objects and the index of the active
 * one, and render draws both into an off-screen buffer that paint only copies. Key presses move
 * the active panel's selection or open the selected entry, handing a list of the folder's images
 * or videos to a viewer or player. Commands show the settings form, exit, or delete a folder, and
 * during a delete addLine reuses the buffer as a progress log. render needs textRenderer from
 * applyZoomLevel and buffer from applySettings, and the constructor sets neither directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * MiniCommander's main screen: two file panels side by side. Up and down move the selection, left
 * and right change panels, fire or 5 opens a folder, an image in the viewer or a video in the
 * player. Its commands open the settings, delete the selected folder with all it holds, and exit.
 * videoPlaybackSupported and rotationSupported come from the settings of the same names.
 */
public final class AppModel extends KeyHandlingCanvas implements CommandListener, ProgressListener {

    static {
        MultiME.classLoaded("unnamed.AppModel");
    }
    /**
     * Only the exact value "true" turns these on; a missing property or any other value leaves
     * them false.
     */
    public static boolean videoPlaybackSupported = "true".equals(System.getProperty("videoPlaybackSupported"));
    public static boolean rotationSupported = "true".equals(System.getProperty("rotationSupported"));
    /**
     * Endings are compared against lower-cased names, so they must stay lower case.
     */
    private static final String[] IMAGES = {".jpg", ".jpeg", ".png", ".gif"};
    private static final String[] VIDEOS = {".3gp", ".mp4", ".mpg", ".avi"};
    public FilePanel[] panels = {new FilePanel(), new FilePanel()};
    /**
     * 0 or 1, an index into panels; keys and the delete command act on this panel only.
     */
    public int active = 0;
    public TextRenderer textRenderer;
    public Image markIcon;
    public Image warningIcon;
    /**
     * Off-screen image of the whole screen, replaced by applySettings and drawn on by render and
     * addLine.
     */
    Image buffer;
    /**
     * Line addLine writes next; 0 means the buffer is cleared first.
     */
    private int progressLine;
    private final SettingsForm settingsForm;
    private Command settingsCommand;
    private Command deleteCommand;
    private Command exitCommand;

    public AppModel() {
        settingsForm = new SettingsForm(this);
        // Settings are loaded before the strings because the language comes from them.
        settingsForm.load();
        Strings.load(SettingsForm.uiLanguage);
        addCommands();
        setCommandListener(this);
        markIcon = icon(0x00C000);
        warningIcon = icon(0xFF0000);
    }

    private void addCommands() {
        settingsCommand = new Command(Strings.settingsLabel, Command.SCREEN, 1);
        deleteCommand = new Command(Strings.deleteLabel, Command.SCREEN, 2);
        exitCommand = new Command(Strings.exitLabel, Command.EXIT, 3);
        addCommand(settingsCommand);
        addCommand(deleteCommand);
        addCommand(exitCommand);
    }

    /** The commands follow the strings of the language chosen while the screen was hidden. */
    protected void showNotify() {
        // One label is compared as the sign of a language change. All three commands are rebuilt
        // together so their order and priorities stay as first added.
        if (!settingsCommand.getLabel().equals(Strings.settingsLabel)) {
            removeCommand(settingsCommand);
            removeCommand(deleteCommand);
            removeCommand(exitCommand);
            addCommands();
        }
    }

    private static Image icon(int color) {
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 8, 8);
        return image;
    }

    /** The list font follows the zoom setting, from small to large. */
    public final void applyZoomLevel() {
        // Zoom levels 0 to 4 index this table; level 4 reuses the large size but in bold.
        int[] sizes = {Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_LARGE};
        textRenderer = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, SettingsForm.zoomLevel == 4 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, sizes[SettingsForm.zoomLevel]));
    }

    /** Takes the settings the main screen shows: the buffer follows the screen size. */
    public final void applySettings() {
        buffer = Image.createImage(getWidth(), getHeight());
    }

    /** Selects entry i of the active panel; -1 keeps the selection, within the entries. */
    public final void setSelection(int i) {
        FilePanel p = panels[active];
        // Clamps to 0 .. size-1. With an empty panel size-1 is -1, and max turns it into 0.
        p.selected = Math.max(0, Math.min(i < 0 ? p.selected : i, p.names.size() - 1));
        render();
    }

    /** Shows the folder of path in the active panel with that file selected. */
    public final void selectFile(String path) {
        FilePanel p = panels[active];
        // The folder part keeps its trailing slash; a path with no slash gives an empty folder.
        p.path = path.substring(0, path.lastIndexOf('/') + 1);
        p.reload();
        // A name missing from the reloaded list selects the first entry.
        int i = p.names.indexOf(Dialogs.displayName(path));
        setSelection(i < 0 ? 0 : i);
    }

    /**
     * Draws a header line with the folder path, then as many entries as fit. The view scrolls so
     * the selection becomes the last visible row once it passes the bottom.
     */
    private void render() {
        Graphics g = buffer.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        int half = getWidth() / 2;
        for (int k = 0; k < 2; k++) {
            FilePanel p = panels[k];
            // Each panel is clipped to its own half so long names do not spill into the other.
            g.setClip(k * half, 0, half, getHeight());
            textRenderer.drawString(g, p.path, k * half + 1, 0, 0, 0x0000A0);
            // Rows left below the header. With height 200 and lineHeight 20 this gives 9 rows, and
            // selection 12 then shows entries 4 to 12.
            int rows = getHeight() / textRenderer.lineHeight - 1;
            int top = Math.max(0, p.selected - rows + 1);
            for (int i = top; (i < p.names.size()) && (i < top + rows); i++) {
                int y = (i - top + 1) * textRenderer.lineHeight;
                // Only the active panel highlights its selection.
                if ((i == p.selected) && (k == active)) {
                    g.setColor(0xC0C0FF);
                    g.fillRect(k * half, y, half, textRenderer.lineHeight);
                }
                textRenderer.drawString(g, (String) p.names.elementAt(i), k * half + 2, y, 0, 0);
            }
        }
        // The clip is reset before the divider is drawn so the line can span the full height.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawLine(half, 0, half, getHeight());
        repaint();
    }

    protected final void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void update() {
        render();
    }

    /** The active panel's files with one of the endings, as MediaItems. */
    private Vector items(String[] endings) {
        FilePanel p = panels[active];
        Vector v = new Vector();
        for (int i = 0; i < p.names.size(); i++) {
            if (endsWith((String) p.names.elementAt(i), endings)) {
                MediaItem item = new MediaItem();
                item.title = p.path + p.names.elementAt(i);
                item.position = v.size();
                v.addElement(item);
            }
        }
        return v;
    }

    private static boolean endsWith(String name, String[] endings) {
        for (int i = 0; i < endings.length; i++) {
            if (name.toLowerCase().endsWith(endings[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to 0, the first item, when the path is not found.
     */
    private static int indexOf(Vector items, String path) {
        for (int i = 0; i < items.size(); i++) {
            if (((MediaItem) items.elementAt(i)).title.equals(path)) {
                return i;
            }
        }
        return 0;
    }

    public void __keyPressed(int keyCode) {
        FilePanel p = panels[active];
        int action = getGameAction(keyCode);
        // Up and down wrap between the first and last entries. On an empty panel both end up at 0
        // through setSelection's clamp.
        if (action == Canvas.UP) {
            setSelection(p.selected == 0 ? p.names.size() - 1 : p.selected - 1);
        } else if (action == Canvas.DOWN) {
            setSelection(p.selected + 1 >= p.names.size() ? 0 : p.selected + 1);
        } else if ((action == Canvas.LEFT) || (action == Canvas.RIGHT)) {
            // Either horizontal key toggles the panel; -1 re-clamps the other panel's kept
            // selection and redraws.
            active = 1 - active;
            setSelection(-1);
        } else if (((action == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5)) && (p.names.size() > 0)) {
            String name = (String) p.names.elementAt(p.selected);
            // Folders are listed with a trailing slash.
            if (name.endsWith("/")) {
                p.open();
                render();
            } else if (endsWith(name, IMAGES)) {
                Vector images = items(IMAGES);
                // The viewer gets every image in the folder and starts at the chosen one.
                ImageViewer viewer = new ImageViewer(this, images, indexOf(images, p.path + name));
                FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(viewer);
            } else if (endsWith(name, VIDEOS)) {
                Vector videos = items(VIDEOS);
                FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new VideoPlayerCanvas(this, videos, indexOf(videos, p.path + name)));
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        // When previewCommandAction returns true, the command is not handled here.
        if (MultiME.previewCommandAction(this, c, d)) {
            return;
        }
        if (c == settingsCommand) {
            settingsForm.buildForm();
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(settingsForm);
        } else if (c == exitCommand) {
            MiniCommander.instance.notifyDestroyed();
        } else if (c == deleteCommand) {
            FilePanel p = panels[active];
            // An empty panel is treated as the parent entry, which the check below refuses.
            String name = (p.names.size() > 0) ? (String) p.names.elementAt(p.selected) : "../";
            // Only real subfolders are deleted: never the parent entry, and nothing while the
            // panel shows the root path.
            if (name.endsWith("/") && !name.equals("../") && !p.path.equals("/")) {
                // The progress log restarts at the top of the screen.
                progressLine = 0;
                // with hints on the lines are listed as they go, else a message box shows each
                FileUtils.deleteRecursive(p.path + name, SettingsForm.showHints ? this : null, new boolean[1]);
                // Reloads whatever the delete did, then re-clamps the selection because entries
                // may be gone.
                p.reload();
                setSelection(-1);
            }
        }
    }

    /** Lists a line of a folder delete on the screen, scrolling back to the top when full. */
    public void addLine(String text, int color) {
        Graphics g = buffer.getGraphics();
        // The first line of a run clears the screen to black.
        if (progressLine == 0) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        textRenderer.drawString(g, text, 0, progressLine * textRenderer.lineHeight, 0, color);
        progressLine = ((progressLine + 2) * textRenderer.lineHeight > getHeight()) ? 0 : progressLine + 1;
        repaint();
        // The delete runs inside commandAction, so serviceRepaints makes each line appear while it
        // is still running.
        serviceRepaints();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.AppModel");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
