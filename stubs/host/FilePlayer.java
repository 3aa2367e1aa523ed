/*
 * Plain player stand-in behind javax.microedition.media.Manager.createPlayer for file:// media:
 * it shows no picture and plays no sound. It takes the source size and duration from the file
 * (GIF header and frame delays; MP4/3GP movie and track headers), keeps media time while started,
 * honours stop, seek and volume, and ends with END_OF_MEDIA. A file with no picture track (an MP4
 * whose track headers give no size) has no VideoControl.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Reads the whole file into memory up front and takes size and duration from it; a thread only
 * keeps time and ends the media, since nothing is decoded. Apart from realize, it checks no state,
 * so getControl, setMediaTime, stop and deallocate run even on a closed player, where JSR-135
 * throws IllegalStateException.
 */
public final class FilePlayer implements Player, VideoControl, VolumeControl, Runnable {

    private final byte[] data;
    private final String type;
    private int width;
    private int height;
    private long duration;
    private long mediaTime;
    private long startedAt;
    private int state = UNREALIZED;
    private int level = 100;
    private boolean muted;
    private Thread clock;
    private final Vector listeners = new Vector();

    public FilePlayer(String locator) throws IOException, MediaException {
        FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
        try {
            InputStream in = fc.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                bytes.write(b, 0, n);
            }
            in.close();
            data = bytes.toByteArray();
        } finally {
            fc.close();
        }
        if (data.length > 10 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            type = "image/gif";
            width = u16le(6);
            height = u16le(8);
            for (int i = 13; i + 5 < data.length; i++) {
                if ((data[i] & 0xFF) == 0x21 && (data[i + 1] & 0xFF) == 0xF9 && data[i + 2] == 4) {
                    duration += Math.max(1, u16le(i + 4)) * 10000L;
                }
            }
        } else if (data.length > 8 && new String(data, 4, 4, "ISO-8859-1").equals("ftyp")) {
            type = "video/mp4";
            int mvhd = find("mvhd");
            int tkhd = find("tkhd");
            if (mvhd < 0 || tkhd < 0) {
                throw new MediaException("no movie header");
            }
            boolean v1 = data[mvhd + 4] == 1;
            long scale = u32(mvhd + (v1 ? 24 : 16));
            long length = v1 ? (u32(mvhd + 28) << 32) | u32(mvhd + 32) : u32(mvhd + 20);
            duration = length * 1000000L / scale;
            for (; tkhd >= 0; tkhd = find("tkhd", tkhd + 4)) {
                int end = tkhd + ((data[tkhd + 4] == 1) ? 100 : 88);
                if (u32(end - 4) > 0) {
                    width = (int) (u32(end - 8) >> 16);
                    height = (int) (u32(end - 4) >> 16);
                }
            }
        } else {
            throw new MediaException("unsupported media " + locator);
        }
    }

    private int find(String box) {
        return find(box, 0);
    }

    private int find(String box, int from) {
        for (int i = from; i + 4 <= data.length; i++) {
            if (data[i] == box.charAt(0) && data[i + 1] == box.charAt(1) && data[i + 2] == box.charAt(2) && data[i + 3] == box.charAt(3)) {
                return i;
            }
        }
        return -1;
    }

    private int u16le(int at) {
        return (data[at] & 0xFF) | ((data[at + 1] & 0xFF) << 8);
    }

    private long u32(int at) {
        return ((data[at] & 0xFFL) << 24) | ((data[at + 1] & 0xFF) << 16) | ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
    }

    private void event(String event, Object value) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, value);
        }
    }

    public void realize() throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        state = Math.max(state, REALIZED);
    }

    public void prefetch() throws MediaException {
        realize();
        state = Math.max(state, PREFETCHED);
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            startedAt = System.currentTimeMillis();
            clock = new Thread(this);
            clock.start();
            event(PlayerListener.STARTED, new Long(mediaTime));
        }
    }

    /** Ends the media when its time has come, unless stopped or moved first. */
    public void run() {
        Thread me = Thread.currentThread();
        while (true) {
            long left;
            synchronized (this) {
                if (clock != me) {
                    return;
                }
                left = duration - getMediaTime();
                if (left <= 0) {
                    mediaTime = duration;
                    state = PREFETCHED;
                    clock = null;
                    break;
                }
            }
            try {
                Thread.sleep(Math.min(100, left / 1000 + 1));
            } catch (InterruptedException e) {
                return;
            }
        }
        event(PlayerListener.END_OF_MEDIA, new Long(duration));
    }

    public synchronized void stop() throws MediaException {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            clock = null;
            event(PlayerListener.STOPPED, new Long(mediaTime));
        }
    }

    public void deallocate() {
        try {
            stop();
        } catch (MediaException e) {
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        deallocate();
        state = CLOSED;
        // A second close sends CLOSED again, while a JSR-135 player ignores close once it is
        // closed.
        event(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        mediaTime = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        return (state == STARTED) ? Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000) : mediaTime;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    /**
     * The loop count is ignored, so playback always ends after one pass, unlike JSR-135, where a
     * count above one or -1 replays the media.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener l) {
        listeners.addElement(l);
    }

    public void removePlayerListener(PlayerListener l) {
        listeners.removeElement(l);
    }

    public Control getControl(String name) {
        return ((name.endsWith("VideoControl") && width > 0) || name.endsWith("VolumeControl")) ? this : null;
    }

    public Control[] getControls() {
        return new Control[]{this};
    }

    public Object initDisplayMode(int mode, Object arg) {
        // Gives null for every mode, while JSR-135 returns a GUI object, such as an Item, for
        // USE_GUI_PRIMITIVE.
        return null;
    }

    public int getSourceWidth() {
        return width;
    }

    public int getSourceHeight() {
        return height;
    }

    public void setDisplayFullScreen(boolean fullScreen) {
    }

    public void setDisplaySize(int w, int h) {
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setVisible(boolean visible) {
    }

    /**
     * Mute and level changes here send no VOLUME_CHANGED event, which a JSR-135 VolumeControl
     * delivers to the player's listeners.
     */
    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int l) {
        level = Math.max(0, Math.min(100, l));
        return level;
    }

    public int getLevel() {
        return level;
    }
}
