/*
 * Shows one entry from a list of media items full screen and lets keys step through entries, pan,
 * mark and toggle display settings. openEntry fills image from a scaled JPEG, a decoded animation,
 * a video player handoff or a plain decode; scaleToFit then resizes it by fixed-point factors.
 * paint draws the image and its overlays into an off-screen buffer that is rotated as a whole by
 * the orientation setting. Animation and panning run on helper threads that share image, panX/panY
 * and the flag fields with this object; openEntry and update call waitForStop first so the
 * animation thread has ended before image and animator are reset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class ImageViewer extends KeyHandlingCanvas implements CommandListener, PublicKeys {
    /**
     * Every field is reset before entries, index and gallery are stored; a failure in setupWindow
     * is only printed, so construction does not fail because of it.
     */
    public ImageViewer(AppModel gallery, Vector entries, int index) {
        this.gallery = null;
        animator = null;
        image = null;
        this.index = 0;
        dataSize = 0;
        centered = false;
        messageShown = false;
        imageSize = new int[2];
        rawData = null;
        overlayPending = false;
        panX = 0;
        panY = 0;
        centerX = 0;
        centerY = 0;
        stopRequested = false;
        animating = false;
        panThread = null;
        panControl = null;
        this.entries = entries;
        this.index = index;
        this.gallery = gallery;
        try {
            setupWindow();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Records the screen midpoint once, e.g. a 240x320 screen gives centerX 120 and centerY 160;
     * centered is never cleared, so later screen size changes are not picked up.
     */
    private void initCenter() {
        centered = true;
        int j = Dialogs.getScreenWidth(this);
        int i = Dialogs.getScreenHeight(this);
        centerX = j / 2;
        centerY = i / 2;
    }

    /**
     * Stops the animation thread, then drops the image, raw bytes and decoder, so the next paint
     * finds image null and reloads the entry through loadEntry.
     */
    public final void update() {
        waitForStop();
        image = null;
        rawData = null;
        animator = null;
        System.gc();
    }

    private void setupWindow()
        throws Exception {
        setFullScreenMode(true);
        setCommandListener(this);
    }

    public final void paint(Graphics g)
    {
    // A paint asked for before Back but run after it would load the entry and show the viewer again.
    if (leaving)
        return;
    // Everything is composed in a fresh screen-sized buffer so it can be drawn to g unrotated, or
    // rotated as a whole, at the end.
    Image buffer = Image.createImage(Dialogs.getScreenWidth(this), Dialogs.getScreenHeight(this));
    Graphics graphics = buffer.getGraphics();
    if (!centered)
        initCenter();
    graphics.setColor(0xffffff);
    graphics.fillRect(0, 0, Dialogs.getScreenWidth(this), Dialogs.getScreenHeight(this));
    // A null image, on first show or after update, triggers a synchronous load here inside paint.
    if (image == null)
        loadEntry(index);
    // Anchor 20 is TOP|LEFT; subtracting half the image size from the center centers it, and
    // panX/panY shift the view, e.g. a 400-wide image on a 240-wide screen with panX 0 is drawn at
    // x = 120 - 200 = -80.
    try{graphics.drawImage(image, centerX - image.getWidth() / 2 - panX, centerY - image.getHeight() / 2 - panY, 20);
    // Overlays are skipped once showMessage has replaced the image with error text; overlayLevel 1
    // adds the entry name and 2 also adds the size divided by 1024, e.g. dataSize 51200 shows 50
    // followed by Strings.sizeUnit.
    if (!messageShown)
    {if (SettingsForm.overlayLevel > 0)
    {String s = Dialogs.displayName(Dialogs.entryName(entries, index));
    graphics.setColor(0xffffff);
    // A white box sized to the text is filled first so the name stays readable over the image.
    graphics.fillRect(0, 0, gallery.textRenderer.stringWidth(s), gallery.textRenderer.lineHeight);
    gallery.textRenderer.drawString(graphics, s, 0, 0, 0, 0);
    }if (SettingsForm.overlayLevel > 1)
    {
        String s1 = String.valueOf(dataSize / 1024) + " " + Strings.sizeUnit;
        graphics.setColor(0xffffff);
        graphics.fillRect(0, gallery.textRenderer.lineHeight, gallery.textRenderer.stringWidth(s1), gallery.textRenderer.lineHeight);
        gallery.textRenderer.drawString(graphics, s1, 0, gallery.textRenderer.lineHeight, 0, 0);
    }}
    graphics.setColor(0xffff00);}
    catch(Exception exception)
    {graphics.setColor(0);
    showMessage(Strings.paintFailed, exception.getMessage());
    graphics.drawImage(image, 0, 0, 20);}
    catch(Error error)
    {graphics.setColor(0);
    showMessage(Strings.paintFailed, error.getMessage());
    graphics.drawImage(image, 0, 0, 20);}
    // The mark icon goes in the top-right corner of the buffer.
    if (((MediaItem)entries.elementAt(index)).marked && gallery.markIcon != null)
        graphics.drawImage(gallery.markIcon, Dialogs.getScreenWidth(this) - gallery.markIcon.getWidth(), 0, 20);
    // overlayPending is consumed by one paint, so the warning icon after a degraded load or a
    // scaling problem is drawn once; it moves left of the mark icon when both are shown.
    if (overlayPending)
    {
        overlayPending = false;
        if (gallery.warningIcon != null)
        {
            int i = Dialogs.getScreenWidth(this) - gallery.warningIcon.getWidth();
    
            if (((MediaItem)entries.elementAt(index)).marked && gallery.markIcon != null)
                i -= gallery.markIcon.getWidth();
             
            graphics.drawImage(gallery.warningIcon, i, 0, 20);
        }
    }
    int i;
    // SettingsForm.orientation: 0 draws the buffer as is, 1 rotates it 90° and
    // other values rotate it 270°.
    if ((i = SettingsForm.orientation) == 0)
        g.drawImage(buffer, 0, 0, 20);
    else
    if (i == 1)
    {
        // setPosition places the sprite's reference pixel, the buffer's top-left corner, so the
        // right edge is used for the 90° turn and the bottom edge for 270° to keep the turned
        // buffer on screen.
        Sprite sprite = new Sprite(buffer);
        sprite.setPosition(getWidth() - 1, 0);
        sprite.setTransform(Sprite.TRANS_ROT90);
        sprite.paint(g);
    } else
    {
        Sprite sprite1 = new Sprite(buffer);
        sprite1.setPosition(0, getHeight() - 1);
        sprite1.setTransform(Sprite.TRANS_ROT270);
        sprite1.paint(g);
    }
    System.gc();
}

    /**
     * Replaces image with a screen-sized picture holding the entry title, s, s1 and the animator's
     * string form on four text lines, and sets messageShown so paint leaves the overlays off until
     * openEntry clears it.
     */
    private void showMessage(String s, String s1) {
        image = Image.createImage(Dialogs.getScreenWidth(this), Dialogs.getScreenHeight(this));
        gallery.textRenderer.drawString(image.getGraphics(), ((MediaItem)entries.elementAt(index)).title, 0, 0, 0, 0);
        if (s != null)
            gallery.textRenderer.drawString(image.getGraphics(), s, 0, gallery.textRenderer.lineHeight, 0, 0);
        if (s1 != null)
            gallery.textRenderer.drawString(image.getGraphics(), s1, 0, gallery.textRenderer.lineHeight * 2, 0, 0);
        gallery.textRenderer.drawString(image.getGraphics(), String.valueOf(animator), 0, gallery.textRenderer.lineHeight * 3, 0, 0);
        messageShown = true;
    }

    /**
     * Polls every 100 ms while the animation thread is running, keeping stopRequested set so
     * runAnimation exits; once animating is false it clears the request and returns. An
     * interrupted sleep returns early with stopRequested still set.
     */
    private void waitForStop() {
        do {
            if (!animating) {
                stopRequested = false;
                break;
            }
            stopRequested = true;
            try {
                Thread.sleep(100L);
            }
            catch(Exception exception) {
                break;
            }
        } while (true);
    }

    /**
     * Runs on AnimationThread. It sleeps out the frame delay, decodes the next frame and shows it.
     * The next delay is reduced by the decode time. The loop ends on a stop request, on a decode
     * Exception or Error, or on a null frame when hasMoreFrames is false. Afterwards the decoder
     * is closed, animator is cleared and both flags are reset, which releases waitForStop.
     */
    public final void runAnimation() {
        animating = true;
        // frame delay is given in 10 ms units
        long delay = animator.frameDelay * 10;
        do {
            if (stopRequested)
                break;
            while (delay > 0L && !stopRequested)
            {
                // Sleeping in slices of at most 100 ms lets a stop request take effect quickly,
                // e.g. frameDelay 25 gives 250 ms, slept as 100, 100 and 50.
                long slice = delay <= 100L ? delay : 100L;
                delay -= slice;
                try
                {
                    Thread.sleep(slice);
                }
                catch(Exception exception)
                {
                    break;
                }
                catch(Error error)
                {
                    break;
                }
            }
            Image frame;
            try
            {
                long frameStart = System.currentTimeMillis();
                frame = animator.nextFrame();
                delay = animator.frameDelay * 10;
                // E.g. frameDelay 10 (100 ms) with a 30 ms decode leaves 70 ms to sleep, and a
                // decode slower than the delay leaves 0.
                if (delay > 0L)
                    if ((delay -= System.currentTimeMillis() - frameStart) <= 0L)
                        delay = 0L;
            }
            catch(Exception exception)
            {
                break;
            }
            catch(Error error)
            {
                break;
            }
            // Each decoded frame is scaled and queued for repaint; a null frame while more frames
            // remain just loops back without drawing.
            if (frame != null)
            {
                image = frame;
                scaleToFit();
                repaint();
                continue;
            }
            if (!animator.hasMoreFrames())
                break;
        } while (true);
        try
        {
            animator.close();
        }
        catch(Exception exception1) { }
        catch(Error error1) { }
        animator = null;
        animating = false;
        stopRequested = false;
    }

    /**
     * Reloads through openEntry, with SettingsForm.showHints deciding whether a GIF may animate.
     */
    private void loadEntry(int entryIndex) {
        openEntry(entryIndex, SettingsForm.showHints);
    }

    /**
     * Loads entry entryIndex into image, choosing a path by file extension; any Exception or Error
     * closes the stream and handle and turns image into a load-failure message. The display is
     * switched to this viewer first, so a call made from another screen brings it to the front.
     */
    public final void openEntry(int entryIndex, boolean useAnimation)
    {waitForStop();
    InputStream stream = null;
    messageShown = false;
    panX = 0;
    panY = 0;
    ResourceHandle handle = null;
    // When this class is found, JPEGs go through ImageLoader.loadScaledImage, sized to the screen,
    // instead of a full decode.
    boolean scalable = Dialogs.classExists("com.motorola.extensions.ScalableJPGImage");
	try {
	    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
	    // The old image is dropped before collecting garbage so its memory is free before the new
	    // one is decoded.
	    image = null;
	    System.gc();
	    MediaItem item = (MediaItem)entries.elementAt(entryIndex);
	    String name = item.title.toLowerCase();
	    boolean animate = useAnimation;
	    
	    // With showThumbnail off, the scaled loader is tried directly and header parsing is
	    // skipped; a null result throws into the load-failure handler.
	    if (scalable && !SettingsForm.showThumbnail && (name.endsWith(".jpg") || name.endsWith(".jpeg")))
	    {
	        int sizeOut[] = new int[1];
	        image = ImageLoader.loadScaledImage(item.title, Dialogs.getScreenWidth(this), Dialogs.getScreenHeight(this), sizeOut);
	        if (image == null)
	        	throw new Exception();
	        else
	            overlayPending = false;
	        dataSize = sizeOut[0];
        } else
        if (name.endsWith(".gif") && useAnimation)
        {
            // If a video player can be created for the GIF, the display switches to it and animate is
            // cleared, skipping the animated decoder. Otherwise animate stays true and the animation
            // path below runs.
            if (AppModel.videoPlaybackSupported && useAnimation)
            {
                VideoPlayerScreen vps = new VideoPlayerScreen(gallery, this, item.title);
                if (vps.createPlayer())
                {
                    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(vps);
                    animate = false;
                } else
                {
                    System.gc();
                }
            }
        } else
        {
            // Every other case, including non-scalable JPEGs, JPEGs with showThumbnail set, PNGs
            // and GIFs with useAnimation false, reads the headers first to fill imageSize and, for
            // JPEGs, the list of embedded thumbnails.
            Vector thumbnails = new Vector();
            handle = new ResourceHandle();
            handle.open(item.title);
            dataSize = (int)handle.size();
            ResourceReader reader = new ResourceReader(handle, null);
            if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
                Dialogs.readJpegInfo(reader, imageSize, thumbnails);
            if (name.endsWith(".gif"))
                Dialogs.readGifInfo(reader, imageSize);
            if (name.endsWith(".png"))
                Dialogs.readPngInfo(reader, imageSize);
            reader.close();
            boolean thumbnailShown = false;
            // With showThumbnail set, the first byte array collected by readJpegInfo is decoded in
            // place of the full file. If that fails, normal loading follows.
            if (SettingsForm.showThumbnail && thumbnails.size() > 0 && (name.endsWith(".jpg") || name.endsWith(".jpeg")))
            {
                try {                	
                    image = Image.createImage(new ByteArrayInputStream((byte[])thumbnails.elementAt(0)));
                }
                catch (Exception exception) { }
                catch (Error error) { }                	
                if (image != null)
                {
                    imageSize[0] = image.getWidth();
                    imageSize[1] = image.getHeight();
                    thumbnailShown = true;
                }                	
            }                	
            // Without a thumbnail, a scalable JPEG still tries the scaled loader; on success the
            // handle is closed and the method returns without scaleToFit, since the loader was
            // given the screen size.
            if (!thumbnailShown && scalable && (name.endsWith(".jpg") || name.endsWith(".jpeg")))
            {
                int sizeOut[] = new int[1];
                image = ImageLoader.loadScaledImage(item.title, Dialogs.getScreenWidth(this), Dialogs.getScreenHeight(this), sizeOut);
                if (image != null)
                {
                    overlayPending = false;
                    dataSize = sizeOut[0];
                    rawData = null;
                    handle.close();
                    handle = null;
                    System.gc();
                    return;
                }
            }
            if (!thumbnailShown)
            {
                // Plain full decode of the file, used when neither a thumbnail nor the scaled
                // loader produced an image.
                stream = handle.openInputStream();
                image = Image.createImage(stream);
                stream.close();
            }
            handle.close();
            stream = null;
            handle = null;
            if (image != null)
                scaleToFit();
            // Clearing animate keeps this branch away from the animation path below.
            animate = false;
        }
        // Reached while animate is still set, that is, when useAnimation was true and neither the
        // still-image branch nor a video player cleared it.
        if (animate)
        {
	        try {
	            handle = new ResourceHandle();
	            handle.open(item.title);
	            dataSize = (int)handle.size();
	            stream = handle.openInputStream();
	            // The whole file is read into memory for the decoder, and rawData is released
	            // right after decoding.
	            rawData = new byte[dataSize];
	            new DataInputStream(stream).readFully(rawData);
	            stream.close();
	            handle.close();
	            // A non-null decoder has its first frame shown at once, and the remaining frames
	            // are handed to a new AnimationThread, which calls back into runAnimation.
	            animator = Animation.decode(rawData);
	            rawData = null;
	            if (animator != null) {
	                image = animator.nextFrame();
	                scaleToFit();
	                Thread thread = new AnimationThread(this);
	                thread.start();
	                return;
	            }
	            animator = null;
	        }
	        catch(Exception exception) { }
	        catch(Error error) { }
	        try
	        {
	            if (stream != null)
	                stream.close();
	        }
	        catch(Exception exception1) { }
	        try
	        {
	            if (handle != null)
	                handle.close();
	        }
	        catch(Exception exception2) { }
	        // animated decoding failed, show the entry as a still image
	        update();
	        overlayPending = true;
	        // Retrying with useAnimation false sends a GIF down the still-image branch, which
	        // clears animate. The recursion is therefore only one level deep. overlayPending makes
	        // the warning icon appear on the retry.
	        openEntry(entryIndex, false);
	        return;
        }
        rawData = null;
        System.gc();
        return;
	}
	catch(Exception exception3)
	{
	    // Any Exception, including the one thrown for a null scaled JPEG, closes whatever is still
	    // open and shows the failure text in place of the image.
	    try
	    {
	        if (stream != null)
	            stream.close();
	    }
	    catch(Exception exception4) { }
	    try
	    {
	        if (handle != null)
	            handle.close();
	    }
	    catch(Exception exception5) { }
	    rawData = null;
	    System.gc();
	    showMessage(Strings.loadFailed, exception3.toString());
	    return;
	}
	catch(Error error1)
	{
	    // Errors such as OutOfMemoryError get the same cleanup and message.
	    try
	    {
	        if (stream != null)
	            stream.close();
	    }
	    catch(Exception exception6) { }
	    try
	    {
	        if (handle != null)
	            handle.close();
	    }
	    catch(Exception exception7) { }
	    rawData = null;
	    System.gc();
	    showMessage(Strings.loadFailed, error1.toString());
	    return;
	}
}

    /**
     * Scales image to fit the screen with its aspect ratio kept by using the smaller fixed-point
     * factor; it enlarges only with SettingsForm.upscale and shrinks only with
     * SettingsForm.autoScale. A full pixel copy is scaled in place first; if that array cannot be
     * allocated, pixels are read one at a time into a target-size array. Returns true whenever a
     * rescale was attempted, even if it only set overlayPending.
     */
    private boolean scaleToFit() {
    	if (image == null)
            return false;
    	int imgw = image.getWidth();
    	int imgh = image.getHeight();
    	// scale factors are fixed-point values where 10000 means 1.0
    	int scalex = (Dialogs.getScreenWidth(this) * 10000) / imgw;
    	int scaley = (Dialogs.getScreenHeight(this) * 10000) / imgh;
    	// E.g. a 480x640 image on a 240x320 screen gives 5000 for both, so it shrinks to 240x320;
    	// a 100x400 image gives 24000 and 8000, and 8000 wins so the image fits vertically.
    	int scale = scalex < scaley ? scalex : scaley;
    	if ((SettingsForm.upscale && scale > 10000) || (SettingsForm.autoScale && scale < 10000)) {
    	   	int i = (imgw * scale) / 10000;
    	   	int j = (imgh * scale) / 10000;
    	   	int sizeOut[] = new int[2];
            try {
    		   	// scaleInPlace reads and writes the same buffer, so it must hold the larger pixel
    		   	// count: imgw*imgh when shrinking, i*j when enlarging.
    		   	int srcData[] = new int[i < imgw || j < imgh ? imgw * imgh : i * j];
    		   	image.getRGB(srcData, 0, imgw, 0, 0, imgw, imgh);
    		    System.gc();
    		   	int ret = scaleInPlace(srcData, imgw, imgh, scale, sizeOut);
				// 0 means scaled and 1 means the width was unchanged; both rebuild the image at
				// the size stored in sizeOut, while 2 keeps the old image.
				if ((ret == 0) || (ret == 1))
				    image = Image.createRGBImage(srcData, sizeOut[0], sizeOut[1], false);
            } catch (OutOfMemoryError g) {
    		    // After OutOfMemoryError the full copy is abandoned and only the target-size array
    		    // is allocated, since scaleFromImage reads pixels straight from the image; running
    		    // out of memory again, or a result of 2, keeps the unscaled image and sets
    		    // overlayPending.
    		    try {
    		   	    int srcData[] = new int[i * j];
    		   	    int ret2 = scaleFromImage(image, srcData, imgw, imgh, scale, sizeOut);
    				if ((ret2 == 0) || (ret2 == 1))
    				    image = Image.createRGBImage(srcData, sizeOut[0], sizeOut[1], false);
    				if (ret2 == 2)
    				   overlayPending = true;
                    System.gc();
                } catch (OutOfMemoryError h) {
                   overlayPending = true;
                }
            } catch (Error h) { 
               // Any other Error keeps the unscaled image and sets the warning flag.
               overlayPending = true;
            }
            System.gc();
            return true;
        }
        return false;
}

    public final void commandAction(Command command, Displayable displayable)
    {
        MultiME.previewCommandAction(this, command, displayable);
    }

    /**
     * Repeats one pan step for panKey until panKey is 0 or control.enabled is set, both of which
     * the key handlers do on any release or press. Each step moves a quarter of the screen and is
     * clamped so an image edge never comes inside the screen; a dimension that already fits on
     * screen is not panned.
     */
    public static void runPanLoop(ImageViewer viewer, FlagHolder control)
        throws Exception
    {
        try
        {
            boolean flag = false;
            do
            {
                if (panKey == 0)
                    return;
                if (control.enabled)
                    return;
                // E.g. a 480-wide image on a 240-wide screen has centerX 120: one step gives panX
                // -60 and left edge -60, a second gives -120 and left edge 0, and a third would
                // give a left edge of 60, so panX is clamped back to -120.
                if (panKey == KEY_NUM4)
                {
                    if (viewer.image.getWidth() > Dialogs.getScreenWidth(viewer))
                    {
                        viewer.panX -= Dialogs.getScreenWidth(viewer) / 4;
                        if (viewer.centerX - viewer.image.getWidth() / 2 - viewer.panX > 0)
                            viewer.panX = viewer.centerX - viewer.image.getWidth() / 2;
                        viewer.repaint();
                    }
                } else
                if (panKey == KEY_NUM6)
                {
                    if (viewer.image.getWidth() > Dialogs.getScreenWidth(viewer))
                    {
                        viewer.panX += Dialogs.getScreenWidth(viewer) / 4;
                        // The right edge is kept at or beyond the screen width, the mirror of the
                        // NUM4 clamp; NUM2 and NUM8 do the same vertically.
                        if ((viewer.centerX - viewer.image.getWidth() / 2 - viewer.panX) + viewer.image.getWidth() < Dialogs.getScreenWidth(viewer))
                            viewer.panX = (viewer.centerX - viewer.image.getWidth() / 2) + viewer.image.getWidth() - Dialogs.getScreenWidth(viewer);
                        viewer.repaint();
                    }
                } else
                if (panKey == KEY_NUM2)
                {
                    if (viewer.image.getHeight() > Dialogs.getScreenHeight(viewer))
                    {
                        viewer.panY -= Dialogs.getScreenHeight(viewer) / 4;
                        if (viewer.centerY - viewer.image.getHeight() / 2 - viewer.panY > 0)
                            viewer.panY = viewer.centerY - viewer.image.getHeight() / 2;
                        viewer.repaint();
                    }
                } else
                if (panKey == KEY_NUM8 && viewer.image.getHeight() > Dialogs.getScreenHeight(viewer))
                {
                    viewer.panY += Dialogs.getScreenHeight(viewer) / 4;
                    if ((viewer.centerY - viewer.image.getHeight() / 2 - viewer.panY) + viewer.image.getHeight() < Dialogs.getScreenHeight(viewer))
                        viewer.panY = (viewer.centerY - viewer.image.getHeight() / 2) + viewer.image.getHeight() - Dialogs.getScreenHeight(viewer);
                    viewer.repaint();
                }
                // The first repeat waits SettingsForm.panDelay ms and later repeats wait panRepeat
                // ms.
                if (flag)
                {
                    Thread.sleep(SettingsForm.panRepeat);
                    continue;
                }
                Thread.sleep(SettingsForm.panDelay);
                flag = true;
            } while (true);
        }
        catch(Exception exception) { }
    }

    /**
     * Stores the key in the static panKey and creates a fresh FlagHolder in panControl before the
     * thread starts, since PanThread passes panControl to runPanLoop as its stop flag.
     */
    private void startPan(int keyCode)
    {
    	panKey = keyCode;
        panControl = new FlagHolder();
        panThread = new PanThread(this);
        panThread.start();
    }

    public static void staticClinitSuperClone()
{
    MultiME.classLoaded("v");
    panKey = 0;
}

    public static void staticSuperCleaningRoutine()
    {
    	
        panKey = 0;
    }

    public void keyReleased(int keyCode)
{
        MultiME.globalKeyReleased(this, keyCode);
}

    public void keyPressed(int keyCode)
{
    MultiME.globalKeyPressed(this, keyCode);
}

    /**
     * Nearest-neighbour resize inside srcData: target pixel (i, j) copies source pixel
     * (i*10000/scale, j*10000/scale), with rows laid out at the new width, e.g. scale 5000 maps
     * target (3, 2) to source (6, 4). Returns 1 without touching the buffer when the width is
     * unchanged, 0 after scaling and 2 on any Exception or Error.
     */
    private static int scaleInPlace(int srcData[], int imgw, int imgh, int scale, int sizeOut[])
    {
    	int oldw = imgw;
    	int oldh = imgh;
    	int neww = (oldw * scale) / 10000;
    	int newh = (oldh * scale) / 10000;
    	sizeOut[0] = neww;
    	sizeOut[1] = newh;
    	int i = 0;
    	int j = 0;
    	int k = 0;
    	try {
    		if (neww == oldw) {
    		    return 1;
    	    } else if (neww < oldw) {
    	     	// Shrinking runs forward because each target index i + neww*j is at most the
    	     	// source index it reads, so no unread source pixel is overwritten.
    	     	for (j = 0; j < newh; j++) {
    		    int oldLineOffset = oldw;
    		    int newLineOffset = neww;
    		    for (i = 0; i < neww; i++) {
    			srcData[i + newLineOffset*j] = srcData[(i*10000)/scale + ((j*10000)/scale)*oldLineOffset];
    		    }
    		}
    		k = 0;
    	    } else {
    	    	// enlarging in place: walk backwards so source pixels are read before being overwritten
    	    	for (j = newh-1; j >= 0; j--) {
    		    int oldLineOffset = oldw;
    		    int newLineOffset = neww;
    	    	for (i = neww-1; i >= 0; i--) {
    			srcData[i + newLineOffset*j] = srcData[(i*10000)/scale + ((j*10000)/scale)*oldLineOffset];
    	    	}
    		}
    		k = 0;
    	    }
    		return k;
    	  } catch (Exception exception) {
             return 2;
          } catch (Error error) {
             return 2;
          }
}

    /**
     * Uses the same mapping and return codes as scaleInPlace but fetches each source pixel from
     * src with its own getRGB call, so only the target-size array has to exist.
     */
    private static int scaleFromImage(Image src, int srcData[], int imgw, int imgh, int scale, int sizeOut[])
    {
    	int oldw = imgw;
    	int oldh = imgh;
    	int neww = (oldw * scale) / 10000;
    	int newh = (oldh * scale) / 10000;
    	sizeOut[0] = neww;
    	sizeOut[1] = newh;
    	int i = 0;
    	int j = 0;
    	int k = 0;
    	int pix[] = new int[1];
    	try {
    		if (neww == oldw) {
    		    return 1;
    	    } else {
    	    	for (j = 0; j < newh; j++) {
    		    int newLineOffset = neww;
    		    for (i = 0; i < neww; i++) {
    			src.getRGB(pix, 0, 1, (i*10000)/scale, (j*10000)/scale, 1, 1);
    			srcData[i + newLineOffset*j] = pix[0];
    	    	}
    		}
    		k = 0;
    	    }
    		return k;
    	  } catch (Exception exception) {
             return 2;
          } catch (Error error) {
             return 2;
          }
    }

    public void keyRepeated(int keyCode)
    {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode)
{
    super.__keyRepeated(keyCode);
}

    /**
     * Releasing any key stops panning: panKey 0 ends runPanLoop at its next check, and enabled on
     * the current holder does the same.
     */
    public void __keyReleased(int keyCode)
    {
        panKey = 0;
        if (panControl != null)
            panControl.enabled = true;
        panThread = null;
        System.gc();
    }

    /**
     * Every press first stops any running pan, then acts on the key: Back or SOFT1 returns to the
     * gallery, SOFT2 or SOFT3 opens the options list, digits toggle the mark, overlays, scaling
     * and thumbnails or start a pan, and UP/DOWN step through entries with wraparound.
     */
    public void __keyPressed(int keyCode)
{
    panKey = 0;
    if (panControl != null)
        panControl.enabled = true;
    panThread = null;
    System.gc();
    int gameAction;
    gameAction = Dialogs.mapGameAction(getGameAction(keyCode));
    keyCode = Dialogs.mapKeyCode(keyCode);
    String key;
    key = Dialogs.normalizeKeyName(Dialogs.keyName(this, keyCode));
    if (key.equals("SOFT1") || key.equals("BACK"))
    {
        // leaving is set before update nulls the image, and the gallery is told which file was
        // shown before the display switches back to it.
        waitForStop();
        leaving = true;
        gallery.selectFile(Dialogs.entryName(entries, index));
        update();
        FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(gallery);
        return;
    }
    if (key.equals("SOFT2") || key.equals("SOFT3"))
    {
        OptionsList options = new OptionsList(this);
        FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(options);
        return;
    }
    if (keyCode == KEY_NUM0)
    {
        MediaItem item = (MediaItem)entries.elementAt(index);
        item.marked = !item.marked;
        repaint();
    } else
    if (keyCode == KEY_NUM1)
    {
        // overlayLevel cycles 0, 1, 2, 0.
        SettingsForm.overlayLevel++;
        if (SettingsForm.overlayLevel > 2)
            SettingsForm.overlayLevel = 0;
        repaint();
    } else
    if (keyCode == KEY_NUM9)
    {
        // The scaling toggles reload the entry because scaleToFit runs only while loading.
        SettingsForm.upscale = !SettingsForm.upscale;
        loadEntry(index);
        repaint();
    } else
    if (keyCode == KEY_NUM3)
    {
        SettingsForm.autoScale = !SettingsForm.autoScale;
        loadEntry(index);
        repaint();
    } else
    if (keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == KEY_NUM2 || keyCode == KEY_NUM8)
        startPan(keyCode);
    else
    if (keyCode == KEY_NUM5)
    {
        // NUM5 recenters the image by clearing both pan offsets.
        panX = 0;
        panY = 0;
        repaint();
    } else
    if (keyCode == KEY_NUM7)
    {
        SettingsForm.showThumbnail = !SettingsForm.showThumbnail;
        String s = Dialogs.entryName(entries, index).toLowerCase();
        // showThumbnail affects only JPEGs, so other files are not reloaded.
        if (s.endsWith(".jpg") || s.endsWith(".jpeg"))
        {
            loadEntry(index);
            repaint();
        }
    } else
    if (gameAction == DOWN)
    {
        // DOWN moves to the next entry and wraps from the last one to index 0; UP wraps from 0 to
        // the last.
        index++;
        if (index >= entries.size())
            index = 0;
        loadEntry(index);
        repaint();
    } else
    if (gameAction == UP)
    {
        index--;
        if (index < 0)
            index = entries.size() - 1;
        loadEntry(index);
        repaint();
    }
}

    static 
{
    MultiME.classLoaded("v");
    panKey = 0;
}

    public Vector entries;
    public AppModel gallery;
    public Animation animator;
    public Image image;
    /**
     * dataSize is the byte count from the handle or the scaled loader, and paint shows it divided
     * by 1024.
     */
    public int index, dataSize;
    public boolean centered, messageShown;
    /**
     * imageSize holds width then height, taken from the file headers or from the thumbnail.
     */
    public int imageSize[];
    public byte rawData[];
    /**
     * overlayPending asks the next paint to draw the warning icon once.
     */
    public boolean overlayPending;
    public int panX, panY, centerX, centerY;
    /**
     * stopRequested and animating form the handshake between waitForStop and runAnimation; leaving
     * is set on Back and never cleared in this class.
     */
    public boolean stopRequested, animating, leaving;
    /**
     * panKey is static, so every viewer instance shares it, and the static initializer resets it
     * to 0.
     */
    public static int panKey;
    public Thread panThread;
    public FlagHolder panControl;
}
