/*
 * Exercises MiniCommander on the emulated phone: file panels, image viewer, video player, options
 * list, settings form, folder deletes and file helpers. The setup builds test media into
 * root1/pics: a gradient PNG, a JPEG carrying an Exif thumbnail, an animated GIF, and two MP4s
 * whose headers give their lengths. Key presses go through the runtime's global key handlers on
 * the event thread, as the phone delivers them. Tests run in name order and share the main screen,
 * its panel positions and the static settings, so each one starts where the previous one stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Manager.Phone;

/** MiniCommander's main screen, viewer, player, settings and deletes; run in order of names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniCommanderTest {

    static File pics;
    static AppModel main;

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.launch("unnamed.MiniCommander");
        pics = new File(Phone.files, "root1/pics");
        pics.mkdirs();
        // A 400x300 picture, the size b_ checks in imageSize.
        ImageIO.write(image(400, 300), "png", new File(pics, "a.png"));
        write(new File(pics, "b.jpg"), jpegWithThumbnail());
        write(new File(pics, "c.gif"), gif(3));
        // v1 lasts 1.5 s, so the player moves on to v2 in d_. v2 lasts 60 s, so it is still
        // playing while the keys are tested.
        write(new File(pics, "v1.mp4"), mp4(1500));
        write(new File(pics, "v2.mp4"), mp4(60000));
        main = MiniCommander.mainScreen;
    }

    /**
     * Fills a w x h picture with red rising from 0 at the left towards 255 at the right, and green
     * rising downward. At x = 200 of 400, red is 200*255/400 = 127.
     */
    static BufferedImage image(int w, int h) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8);
            }
        }
        return b;
    }

    /**
     * Encodes a fresh gradient picture as JPEG through ImageIO and returns its bytes.
     */
    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image(w, h), "jpg", out);
        return out.toByteArray();
    }

    /** A JPEG whose APP1 Exif segment carries a 40x30 thumbnail. */
    static byte[] jpegWithThumbnail() throws Exception {
        // The full picture is 640x480 and the thumbnail 40x30; b_ tells which one is shown from
        // the image width.
        byte[] big = jpeg(640, 480);
        byte[] thumb = jpeg(40, 30);
        ByteArrayOutputStream app1 = new ByteArrayOutputStream();
        app1.write("Exif\0\0II*\0\10\0\0\0\0\0".getBytes("ISO-8859-1"));
        app1.write(thumb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the JPEG's first two bytes, its start marker, so the new segment comes right
        // after it and before all other segments.
        out.write(big, 0, 2);
        out.write(0xFF);
        out.write(0xE1);
        // The segment length is big-endian and counts its own two bytes plus the payload. A
        // 1000-byte payload gives 1002, written as 3 then 234.
        out.write((app1.size() + 2) >> 8);
        out.write((app1.size() + 2) & 0xFF);
        app1.writeTo(out);
        // The rest of the full-size JPEG follows unchanged.
        out.write(big, 2, big.length - 2);
        return out.toByteArray();
    }

    /**
     * Writes an animated GIF of 60x40 frames through the ImageIO GIF writer's sequence calls. Each
     * frame fills a 10-pixel-wide column that moves 10 pixels right per frame, so successive
     * frames differ.
     */
    static byte[] gif(int frames) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        for (int i = 0; i < frames; i++) {
            BufferedImage frame = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            frame.getGraphics().fillRect(i * 10, 0, 10, 40);
            // Each frame gets its own metadata, taken from the writer's default for that image and
            // extended with a graphic control block.
            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
            gce.setAttribute("disposalMethod", "none");
            gce.setAttribute("userInputFlag", "FALSE");
            gce.setAttribute("transparentColorFlag", "FALSE");
            // GIF delays count hundredths of a second, so 10 means 100 ms per frame. b_ waits 400
            // ms and expects a different frame by then.
            gce.setAttribute("delayTime", "10");
            gce.setAttribute("transparentColorIndex", "0");
            root.appendChild(gce);
            meta.setFromTree("javax_imageio_gif_image_1.0", root);
            writer.writeToSequence(new IIOImage(frame, null, meta), null);
        }
        // endWriteSequence finishes the file, and closing the stream flushes it into bytes before
        // they are read.
        writer.endWriteSequence();
        out.close();
        return bytes.toByteArray();
    }

    /** An MP4 file of the given length in ms, with a 320x240 video track header. */
    static byte[] mp4(int ms) throws Exception {
        // The mvhd box is 108 bytes: 8 for size and type, 4 for version and flags, 4 each for
        // creation time, modification time, timescale and duration, and 80 zero bytes (8+4+16+80 =
        // 108).
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        // A timescale of 1000 makes the duration count milliseconds, so d_ expects 60000 ms to
        // read as 60000000 µs.
        d.writeInt(1000);
        d.writeInt(ms);
        d.write(new byte[80]);
        // The tkhd box is 92 bytes: an 8-byte header, flags 3, 32 zero bytes up to the volume, the
        // volume word, a 9-int matrix, and width and height (8+4+32+4+36+8 = 92).
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        d.writeInt(92);
        d.writeBytes("tkhd");
        d.writeInt(3);
        d.write(new byte[32]);
        d.writeInt(0x01000000);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            d.writeInt(m);
        }
        // Width and height are 16.16 fixed point, so 320 << 16 means 320 pixels. They are the
        // file's last 8 bytes, which d_ zeroes to make a file without a picture size.
        d.writeInt(320 << 16);
        d.writeInt(240 << 16);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        d = new DataOutputStream(file);
        // The ftyp box is 16 bytes: size, type, the brand isom, and a zero minor version.
        d.writeInt(16);
        d.writeBytes("ftypisom");
        d.writeInt(0);
        // The moov size covers its own 8-byte header, mvhd, and the trak box, which is an 8-byte
        // header around tkhd: 8+108+8+92 = 216.
        d.writeInt(8 + mvhd.size() + 8 + tkhd.size());
        d.writeBytes("moov");
        mvhd.writeTo(file);
        d.writeInt(8 + tkhd.size());
        d.writeBytes("trak");
        tkhd.writeTo(file);
        return file.toByteArray();
    }

    /**
     * Writes the bytes to f, replacing any file already there.
     */
    static void write(File f, byte[] b) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
    }

    /** A key press and release as the runtime hands them on, on the phone's event thread. */
    static void key(Canvas c, int code) throws Exception {
        // Press and release run as two separate event-thread jobs 50 ms apart, so the canvas sees
        // a short tap rather than a hold.
        onEventThread(() -> multime.MultiME.globalKeyPressed(c, code));
        Thread.sleep(50);
        onEventThread(() -> multime.MultiME.globalKeyReleased(c, code));
    }

    /**
     * Queues r with callSerially and waits up to 20 s for it to finish, so the caller goes on only
     * after the event thread has run it. A timeout fails with "event thread busy".
     */
    static void onEventThread(Runnable r) throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        javax.microedition.lcdui.Display.getDisplay(Phone.midlet).callSerially(() -> {
            r.run();
            done.countDown();
        });
        assertTrue("event thread busy", done.await(20, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** Selects name in the active panel and presses fire on it. */
    static void open(String name) throws Exception {
        // indexOf gives -1 for a name that is not in the active panel's list.
        FilePanel p = main.panels[main.active];
        main.setSelection(p.names.indexOf(name));
        // Key 5 opens the selected folder or file.
        key(main, Canvas.KEY_NUM5);
    }

    @Test
    public void a_browsesBothPanels() throws Exception {
        // Folder names end with a slash in the panel lists, and ../ leads up one level.
        Phone.waitFor(AppModel.class);
        assertTrue(main.panels[0].names.contains("root1/"));
        open("root1/");
        open("pics/");
        assertEquals("/root1/pics/", main.panels[0].path);
        assertEquals("../,a.png,b.jpg,c.gif,v1.mp4,v2.mp4", String.join(",", main.panels[0].names));
        // Right moves focus to panel 1 and Left moves it back to 0; each panel keeps its own path.
        key(main, main.getKeyCode(Canvas.RIGHT));
        assertEquals(1, main.active);
        open("root1/");
        assertEquals("/root1/", main.panels[1].path);
        // From /root1/, ../ leads to the root path /.
        open("../");
        assertEquals("/", main.panels[1].path);
        key(main, main.getKeyCode(Canvas.LEFT));
        assertEquals(0, main.active);
    }

    static ImageViewer viewer(String name) throws Exception {
        open(name);
        ImageViewer v = (ImageViewer) Phone.waitFor(ImageViewer.class);
        // the first paint loads the entry: wait until its image has settled
        Object seen = null;
        long end = System.currentTimeMillis() + 10000;
        // The loop ends after six checks 50 ms apart that find the same non-null image (about 300
        // ms), or after 10 s. Any change restarts the count.
        for (int still = 0; still < 6 && System.currentTimeMillis() < end; still++) {
            if (v.image == null || v.image != seen) {
                seen = v.image;
                still = 0;
            }
            Thread.sleep(50);
        }
        assertNotNull(v.image);
        return v;
    }

    static void viewerPaint(ImageViewer v) {
        // Paints into an offscreen image of the canvas's size, so the paint runs with the current
        // orientation without waiting for the screen.
        v.paint(javax.microedition.lcdui.Image.createImage(v.getWidth(), v.getHeight()).getGraphics());
    }

    @Test
    public void b_viewsImagesWithEveryKey() throws Exception {
        // With video playback off, the GIF opens in the viewer. The Up and Down steps below imply
        // that the viewer's entries are three pictures.
        AppModel.videoPlaybackSupported = false;
        ImageViewer v = viewer("a.png");
        int screen = Dialogs.getScreenWidth(v);
        // With auto scale on, the picture is scaled to the screen width, while imageSize keeps the
        // full 400x300.
        assertEquals(screen, v.image.getWidth());
        assertEquals(400, v.imageSize[0]);
        assertEquals(300, v.imageSize[1]);
        // Key 3 turns auto scale off, so the picture is shown at its full 400 pixels.
        key(v, Canvas.KEY_NUM3);
        assertFalse(SettingsForm.autoScale);
        assertEquals(400, v.image.getWidth());
        // Key 6 is held for 1.5 s so the pan repeats up to its limit. The expected panX is centerX
        // − 200 + 400 − screen, for example 80 with a 240 screen and centerX 120, and a quarter
        // screen less (20) after key 4.
        onEventThread(() -> multime.MultiME.globalKeyPressed(v, Canvas.KEY_NUM6));
        Thread.sleep(1500);
        onEventThread(() -> multime.MultiME.globalKeyReleased(v, Canvas.KEY_NUM6));
        assertEquals(v.centerX - 200 + 400 - screen, v.panX);
        key(v, Canvas.KEY_NUM4);
        assertEquals(v.centerX - 200 + 400 - screen - screen / 4, v.panX);
        // Key 5 recentres the pan to 0, and key 3 again restores the screen-wide scaled image.
        key(v, Canvas.KEY_NUM5);
        assertEquals(0, v.panX);
        key(v, Canvas.KEY_NUM3);
        assertEquals(screen, v.image.getWidth());
        // Key 1 sets the overlay level to 1, and key 0 marks the current entry.
        key(v, Canvas.KEY_NUM1);
        assertEquals(1, SettingsForm.overlayLevel);
        key(v, Canvas.KEY_NUM0);
        assertTrue(((MediaItem) v.entries.elementAt(0)).marked);
        // Orientations 1 and 2 are turned views: after a paint, the width the viewer uses equals
        // the canvas height. Orientation goes back to 0 for the steps that follow.
        for (int turn = 1; turn <= 2; turn++) {
            SettingsForm.orientation = turn;
            viewerPaint(v);
            assertEquals(v.getHeight(), Dialogs.getScreenWidth(v));
        }
        SettingsForm.orientation = 0;

        // Down moves to b.jpg, which first shows its 40-pixel Exif thumbnail. Key 7 loads the
        // 640-pixel picture scaled to the screen, and key 7 again returns to the thumbnail.
        key(v, v.getKeyCode(Canvas.DOWN));
        assertEquals(1, v.index);
        assertEquals(40, v.image.getWidth());
        key(v, Canvas.KEY_NUM7);
        assertEquals(640, v.imageSize[0]);
        assertEquals(screen, v.image.getWidth());
        key(v, Canvas.KEY_NUM7);
        assertEquals(40, v.image.getWidth());

        // Two Ups from index 1 land on 2, so Up wraps from the first entry to the last. c.gif then
        // has an animator that replaces the image within 400 ms.
        key(v, v.getKeyCode(Canvas.UP));
        key(v, v.getKeyCode(Canvas.UP));
        assertEquals(2, v.index);
        assertNotNull(v.animator);
        javax.microedition.lcdui.Image first = v.image;
        Thread.sleep(400);
        assertNotSame(first, v.image);
        // Key 9 turns upscaling on, which enlarges the 60-pixel GIF beyond its size.
        key(v, Canvas.KEY_NUM9);
        assertTrue(SettingsForm.upscale);
        assertTrue(v.image.getWidth() > 60);
        key(v, Canvas.KEY_NUM9);

        // Down from the last entry wraps to 0. After key code -6 the main screen must have a.png
        // selected, the entry the viewer ended on.
        key(v, v.getKeyCode(Canvas.DOWN));
        assertEquals(0, v.index);
        Thread.sleep(300);
        key(v, -6);
        Phone.waitFor(AppModel.class);
        assertEquals("a.png", main.panels[main.active].names.elementAt(main.panels[main.active].selected));
    }

    /**
     * Waits until the player canvas has a player on the entry at index, repainting every 20 ms for
     * up to 10 s.
     */
    static VideoPlayerCanvas player(int index) throws Exception {
        VideoPlayerCanvas c = (VideoPlayerCanvas) Phone.waitFor(VideoPlayerCanvas.class);
        long end = System.currentTimeMillis() + 10000;
        while ((c.player == null || c.currentIndex != index) && System.currentTimeMillis() < end) {
            c.repaint();
            Thread.sleep(20);
        }
        assertEquals(index, c.currentIndex);
        return c;
    }

    /** Counts the paints of the phone's screen that show the warning icon's red at its top right. */
    static int[] countWarnings() {
        int[] seen = new int[1];
        // The listener checks the top-right pixel of each painted screen for pure red. The count
        // array fills for as long as the listener stays registered.
        org.microemu.device.impl.DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(screen -> {
            BufferedImage b = (BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) screen).getImage();
            seen[0] += ((b.getRGB(b.getWidth() - 1, 0) & 0xFFFFFF) == 0xFF0000) ? 1 : 0;
        });
        return seen;
    }

    @Test
    public void c_playsAGifThroughThePlayerAndFallsBack() throws Exception {
        // d.gif holds only the six-byte GIF header with nothing after it, and e.gif has a single
        // frame.
        write(new File(pics, "d.gif"), "GIF89a".getBytes());
        write(new File(pics, "e.gif"), gif(1));
        // reload makes panel 0 pick up the two new files.
        main.panels[0].reload();
        // With video playback on, c.gif opens in the video player screen instead of the viewer.
        AppModel.videoPlaybackSupported = true;
        open("c.gif");
        VideoPlayerScreen screen = (VideoPlayerScreen) Phone.waitFor(VideoPlayerScreen.class);
        long end = System.currentTimeMillis() + 10000;
        while (screen.videoControl == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The source width 60 is the GIF's frame width.
        assertEquals(60, screen.videoControl.getSourceWidth());
        javax.microedition.media.Player shown = screen.player;
        key(screen, -6);
        Phone.waitFor(AppModel.class);
        // Leaving must close the player that was shown, not merely stop it.
        assertEquals(javax.microedition.media.Player.CLOSED, shown.getState());
        open("d.gif");
        ImageViewer v = (ImageViewer) Phone.waitFor(ImageViewer.class);
        Thread.sleep(300);
        // The broken d.gif falls back to the viewer, which shows a message.
        assertTrue(v.messageShown);
        AppModel.videoPlaybackSupported = false;
        key(v, -6);
        Phone.waitFor(AppModel.class);

        // in the viewer: one Back leaves an animated GIF; a GIF of one frame has no warning
        open("c.gif");
        v = (ImageViewer) Phone.waitFor(ImageViewer.class);
        Thread.sleep(300);
        key(v, -6);
        Thread.sleep(500);
        Phone.waitFor(AppModel.class);
        assertEquals("c.gif", main.panels[main.active].names.elementAt(main.panels[main.active].selected));
        // Counting starts only after c.gif has been left, so its paints are not counted; e.gif
        // must never show the warning.
        int[] warnings = countWarnings();
        open("e.gif");
        v = (ImageViewer) Phone.waitFor(ImageViewer.class);
        Thread.sleep(500);
        assertEquals(0, warnings[0]);
        key(v, -6);
        Phone.waitFor(AppModel.class);
    }

    @Test
    public void d_playsAVideoPlaylistWithEveryKey() throws Exception {
        // rotationSupported is switched on for this test and off again at its end, because these
        // statics carry over into later tests.
        AppModel.rotationSupported = true;
        open("v1.mp4");
        VideoPlayerCanvas c = player(0);
        assertEquals(javax.microedition.media.Player.STARTED, c.player.getState());
        // Waiting for index 1 checks that the playlist moved on by itself from the 1.5 s v1 to v2,
        // whose 60000 ms read as 60000000 µs.
        c = player(1);
        assertEquals(60000000L, c.player.getDuration());
        assertEquals(320, c.videoControl.getSourceWidth());
        assertEquals(240, c.videoControl.getSourceHeight());
        // Key 2 seeks forward by at least 10 s, and two presses of 8 bring the position back under
        // 1 s.
        key(c, Canvas.KEY_NUM2);
        assertTrue(c.player.getMediaTime() >= 10000000L);
        key(c, Canvas.KEY_NUM8);
        key(c, Canvas.KEY_NUM8);
        assertTrue(c.player.getMediaTime() < 1000000L);
        // Keys 6 and 4 are pressed without an assertion. Key 5 then pauses, leaving the player
        // PREFETCHED, and a second press restarts it; fire pauses as well.
        key(c, Canvas.KEY_NUM6);
        key(c, Canvas.KEY_NUM4);
        key(c, Canvas.KEY_NUM5);
        assertEquals(javax.microedition.media.Player.PREFETCHED, c.player.getState());
        key(c, Canvas.KEY_NUM5);
        assertEquals(javax.microedition.media.Player.STARTED, c.player.getState());
        key(c, c.getKeyCode(Canvas.FIRE));
        assertEquals(javax.microedition.media.Player.PREFETCHED, c.player.getState());
        // The starting volume is taken from SettingsForm.bufferSize. Star lowers it by 10, never
        // below 0, and pound raises it by 10, never above 100: from 50 that gives 40, then 50.
        int level = SettingsForm.bufferSize;
        key(c, Canvas.KEY_STAR);
        assertEquals(Math.max(0, level - 10), c.volumeControl.getLevel());
        key(c, Canvas.KEY_POUND);
        assertEquals(Math.min(100, Math.max(0, level - 10) + 10), c.volumeControl.getLevel());
        boolean aspect = c.keepAspectRatio;
        // Key 3 flips keepAspectRatio, and Right sets displayMode to 1 and starts the backlight
        // thread.
        key(c, Canvas.KEY_NUM3);
        assertTrue(aspect != c.keepAspectRatio);
        key(c, c.getKeyCode(Canvas.RIGHT));
        assertEquals(1, c.displayMode);
        assertNotNull(c.backlightThread);
        // Key 0 marks the current entry, v2 at playlist index 1.
        key(c, Canvas.KEY_NUM0);
        assertTrue(((MediaItem) c.playlist.elementAt(1)).marked);
        key(c, Canvas.KEY_NUM1);
        // Up and Down step the playlist between its two entries. Key code -6 stops the player and
        // returns to the panel with v2.mp4 selected.
        key(c, c.getKeyCode(Canvas.UP));
        assertEquals(0, c.currentIndex);
        key(c, c.getKeyCode(Canvas.DOWN));
        assertEquals(1, c.currentIndex);
        key(c, -6);
        Phone.waitFor(AppModel.class);
        assertTrue(c.stopped);
        assertEquals("v2.mp4", main.panels[main.active].names.elementAt(main.panels[main.active].selected));
        AppModel.rotationSupported = false;

        // a file with no picture track plays without a video control
        byte[] sound = mp4(1500);
        // Zeroing the last 8 bytes clears tkhd's width and height, so the file has no picture
        // size.
        java.util.Arrays.fill(sound, sound.length - 8, sound.length, (byte) 0);
        write(new File(pics, "v3.mp4"), sound);
        main.panels[main.active].reload();
        open("v3.mp4");
        // v3 is the third playlist entry, index 2.
        c = player(2);
        assertEquals(javax.microedition.media.Player.STARTED, c.player.getState());
        key(c, -6);
        Phone.waitFor(AppModel.class);
        // The file is removed and the panel reloaded, so later tests see the listing they expect.
        new File(pics, "v3.mp4").delete();
        main.panels[main.active].reload();
    }

    @Test
    public void e_optionsListGoesBackAndShowsInfo() throws Exception {
        // Key code -7 opens the options list. Entry 1 shows the about text, and entry 0 closes the
        // viewer, which must then drop its image.
        ImageViewer v = viewer("a.png");
        key(v, -7);
        OptionsList options = (OptionsList) Phone.waitFor(OptionsList.class);
        options.setSelectedIndex(1, true);
        options.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, options);
        Phone.waitText("MiniCommander 1.0");
        Phone.dismiss();
        Phone.waitFor(ImageViewer.class);
        key(v, -7);
        options = (OptionsList) Phone.waitFor(OptionsList.class);
        options.setSelectedIndex(0, true);
        options.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, options);
        Phone.waitFor(AppModel.class);
        assertEquals(null, v.image);
    }

    @Test
    public void f_settingsFormAppliesSavesDiscardsAndReloads() throws Exception {
        // The Command objects are private fields of AppModel; they are read by reflection and
        // given as if the user had chosen them.
        Phone.give(cmd("settingsCommand"));
        SettingsForm form = (SettingsForm) Phone.waitFor(SettingsForm.class);
        form.zoomGroup.setSelectedIndex(4, true);
        form.panDelayField.setString("300");
        // After Back, zoom and pan delay hold 2 and 250, not the 4 and 300 that were entered.
        Phone.give(form.backCommand);
        Phone.waitFor(AppModel.class);
        assertEquals(2, SettingsForm.zoomLevel);
        assertEquals(250, SettingsForm.panDelay);

        Phone.give(cmd("settingsCommand"));
        form = (SettingsForm) Phone.waitFor(SettingsForm.class);
        form.zoomGroup.setSelectedIndex(4, true);
        form.panDelayField.setString("300");
        form.cacheField.setString("");
        form.languageGroup.setSelectedIndex(1, true);
        // With OK the entries are applied: language 1 changes the settings title and the command
        // labels, and the text renderer's font becomes large.
        Phone.give(form.okCommand);
        Phone.waitFor(AppModel.class);
        assertEquals("Nastavenia", Strings.settingsFormTitle);
        assertEquals("Koniec", cmd("exitCommand").getLabel());
        assertEquals(javax.microedition.lcdui.Font.SIZE_LARGE, ((javax.microedition.lcdui.Font) fontOf(main.textRenderer)).getSize());

        Phone.give(cmd("exitCommand"));
        // The statics are zeroed before relaunching, so finding 4 and 300 after launch shows they
        // came from the saved settings.
        SettingsForm.zoomLevel = 0;
        SettingsForm.panDelay = 0;
        Phone.launch("unnamed.MiniCommander");
        main = MiniCommander.mainScreen;
        Phone.waitFor(AppModel.class);
        assertEquals(4, SettingsForm.zoomLevel);
        assertEquals(300, SettingsForm.panDelay);
        assertEquals("Nastavenia", Strings.settingsFormTitle);
    }

    /**
     * Reads a private Command field of the current main screen by reflection.
     */
    static javax.microedition.lcdui.Command cmd(String name) throws Exception {
        java.lang.reflect.Field f = AppModel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (javax.microedition.lcdui.Command) f.get(main);
    }

    /**
     * Reads TextRenderer's private font field by reflection.
     */
    static Object fontOf(TextRenderer t) throws Exception {
        java.lang.reflect.Field f = TextRenderer.class.getDeclaredField("font");
        f.setAccessible(true);
        return f.get(t);
    }

    @Test
    public void g_deletesFolderTreesWithProgressAndWithTheMessageBox() throws Exception {
        // Builds two identical trees, each holding x.txt and sub/y.txt, so each delete has to go
        // one folder deep.
        for (int k = 0; k < 2; k++) {
            File tree = new File(Phone.files, "root1/tree" + k);
            new File(tree, "sub").mkdirs();
            write(new File(tree, "x.txt"), new byte[10]);
            write(new File(tree, "sub/y.txt"), new byte[10]);
        }
        // The active panel is pointed at /root1/, and reload then lists both trees.
        main.selectFile("/root1/tree0/");
        main.panels[main.active].path = "/root1/";
        main.panels[main.active].reload();
        // One tree is deleted with hints shown and the other without. Both must be gone from disk,
        // and the second from the panel listing too.
        SettingsForm.showHints = true;
        main.setSelection(main.panels[main.active].names.indexOf("tree0/"));
        Phone.give(cmd("deleteCommand"));
        assertFalse(new File(Phone.files, "root1/tree0").exists());
        SettingsForm.showHints = false;
        main.setSelection(main.panels[main.active].names.indexOf("tree1/"));
        Phone.give(cmd("deleteCommand"));
        assertFalse(new File(Phone.files, "root1/tree1").exists());
        assertFalse(main.panels[main.active].names.contains("tree1/"));
    }

    @Test
    public void h_fileUtilsWorkOnRealFiles() throws Exception {
        // Calls FileUtils directly on file URLs that map into the phone's file area.
        javax.microedition.io.Connection c = FileUtils.open("file:///root1/made/");
        assertFalse(FileUtils.exists(c));
        FileUtils.makeDirectory(c);
        assertTrue(new File(Phone.files, "root1/made").isDirectory());
        FileUtils.closeConnection(c);
        c = FileUtils.open("file:///root1/made/f.txt");
        assertTrue(FileUtils.create(c));
        java.io.DataOutputStream out = FileUtils.openDataOutput(c);
        // writeUTF writes a 2-byte length plus the 5 bytes of hello, so the file size is 7.
        out.writeUTF("hello");
        out.close();
        assertEquals(7, FileUtils.fileSize(c));
        // After the rename the connection is closed and the folder reopened. The listing gives
        // full paths, here /root1/made/g.txt.
        assertTrue(FileUtils.rename(c, "g.txt"));
        FileUtils.closeConnection(c);
        c = FileUtils.open("file:///root1/made/");
        assertEquals("/root1/made/g.txt", String.join(",", FileUtils.listChildren(c, "/root1/made/", false)));
        FileUtils.closeConnection(c);
        // Roots are listed as paths with a trailing slash.
        assertTrue(java.util.Arrays.asList(FileUtils.listRoots()).contains("/root1/"));
        // deleteRecursive is given null and a one-element boolean array. It must return true and
        // leave neither the folder nor its file.
        assertTrue(FileUtils.deleteRecursive("/root1/made/", null, new boolean[1]));
        assertFalse(new File(Phone.files, "root1/made").exists());
    }
}
