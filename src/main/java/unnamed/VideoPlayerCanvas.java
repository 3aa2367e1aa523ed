/*
 * Full-screen canvas that plays one entry of a playlist of MediaItem objects through an MMAPI
 * Player, over a black background with optional text overlays and a mark icon. The player is
 * created lazily on first paint and rebuilt by loadPlayer whenever the entry, display mode or
 * aspect setting changes; loadPlayer always discards the old player through releasePlayer first.
 * Key presses reach __keyPressed by way of MultiME, and it seeks, pauses, changes volume, marks
 * entries or moves through the playlist. playerUpdate advances to the next entry when one
 * finishes, and a BacklightThread polls the shared stopped flag that the exit keys set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class VideoPlayerCanvas extends Canvas implements PlayerListener, PublicKeys {
    public AppModel host = null;
    public int currentIndex = 0; // current index in playlist
    /**
     * Shown in kilobytes on the second overlay line.
     */
    public int memoryUsage = 0;
    public Vector playlist; // of MediaItem
    /**
     * Set on first paint, which then records width and height and creates the player.
     */
    public boolean initialized = false;
    public int width = 0, height = 0;
    /**
     * player and both controls are replaced together by loadPlayer and cleared together by
     * releasePlayer; either control is null when the media does not offer it.
     */
    public Player player = null;
    public VideoControl videoControl = null;
    public VolumeControl volumeControl = null;
    /**
     * Started at most once per canvas, and only when rotation is supported.
     */
    public Thread backlightThread = null;
    /**
     * 0 keeps the source orientation, while 1 and 2 swap the video's sides and add extra
     * initDisplayMode bits; starts from the orientation setting and is cycled by the right key.
     */
    public int displayMode = SettingsForm.orientation;
    /**
     * Media time in microseconds that the next loadPlayer resumes from; 0 means start at the
     * beginning.
     */
    public long savedMediaTime = 0;
    public boolean keepAspectRatio = false;
    /**
     * Set by the exit keys and read by the backlight thread, which then ends within about a
     * second.
     */
    public boolean stopped = false;

    static {
        MultiME.classLoaded("aj");
    }

    //------------------------------------------------------------------------
    public VideoPlayerCanvas(AppModel mdl, Vector plist, int idx) {
        playlist = plist;
        // idx must be a valid playlist index, because paint reads that entry directly.
        currentIndex = idx;
        host = mdl;
        setFullScreenMode(true);
    }
    //------------------------------------------------------------------------
    public final void paint(Graphics gc) {
        String s;
        // Size and player are taken on first paint rather than in the constructor, and loadPlayer
        // depends on width and height being set.
        if (!initialized) {
            initialized = true;
            width = getWidth();
            height = getHeight();
            this.loadPlayer();
        }
        gc.setColor(0x000000);
        gc.fillRect(0, 0, width, height);

        // overlayLevel 0 draws no text, 1 draws the entry name, and 2 also draws the memory line
        // below it.
        if (SettingsForm.overlayLevel > 0) {
            s = Dialogs.displayName(Dialogs.entryName(playlist, currentIndex));
            host.textRenderer.drawString(gc, s, 0, 0, 0, 0x0fffff);
        }
        if (SettingsForm.overlayLevel > 1) {
            // Integer division, so memoryUsage 5120 is shown as "5 " followed by the size unit.
            s = memoryUsage/1024 + " " + Strings.sizeUnit;
            host.textRenderer.drawString(gc, s, 0, host.textRenderer.lineHeight, 0, 0x0fffff);
        }
        // Marked entries get the mark icon in the top right corner, provided an icon is loaded.
        if (((MediaItem)playlist.elementAt(currentIndex)).marked && host.markIcon != null) {
            gc.drawImage(host.markIcon, Dialogs.getScreenWidth(this) - host.markIcon.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    //------------------------------------------------------------------------
    private void loadPlayer() {
        // Closes any previous player first; that also resets savedMediaTime unless the caller has
        // already set player to null.
        this.releasePlayer();
        String fileName = Dialogs.entryName(playlist, currentIndex);
        fileName = fileName.toLowerCase();
        try {
            // extra display mode bits, passed to initDisplayMode shifted left by 4
            int mode = 0;
            // displayMode 1 yields 5 and 2 yields 6; shifted left by 4 these become 0x50 and 0x60
            // in the initDisplayMode flags, and they are added only when rotationSupported.
            if (displayMode == 1) {
                mode = 5;
            } else if (displayMode == 2) {
                mode = 6;
            }

            player = Manager.createPlayer("file://" + fileName);
            // The player must be realized before getControl can return its video and volume
            // controls.
            player.realize();

            videoControl = (VideoControl)player.getControl("VideoControl");
            if (videoControl != null) {
                int videoWidth = videoControl.getSourceWidth();
                int videoHeight = videoControl.getSourceHeight();
                // swap the sides so the video is displayed correctly...
                if (displayMode != 0) {
                    videoHeight = videoControl.getSourceWidth();
                    videoWidth = videoControl.getSourceHeight();
                }
                // Fits the video to the screen width and falls back to the height when it is too
                // tall. Example: screen 240x320 and video 176x144 give 240x196 at (0, 62); on a
                // 320x240 screen h = 261 > 240, so the video becomes 293x240 at (13, 0).
                if (keepAspectRatio) {
                    int w = width;
                    int h = width * videoHeight / videoWidth;
                    if (h > height) {
                        h = height;
                        w = height * videoWidth / videoHeight;
                    }
                    videoWidth = w;
                    videoHeight = h;
                }
                // The canvas itself is the display target; full-screen display is turned off so
                // the explicit size and centred location below take effect.
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO | (AppModel.rotationSupported ? mode << 4 : 0), this);
                videoControl.setDisplayFullScreen(false);
                videoControl.setDisplaySize(videoWidth, videoHeight);
                videoControl.setDisplayLocation((width - videoWidth)/2, (height - videoHeight)/2);
                videoControl.setVisible(true);
            }
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            // The listener is added before start so the END_OF_MEDIA event reaches playerUpdate.
            player.addPlayerListener(this);
            player.start();
            if (volumeControl != null) {
                // The level comes from SettingsForm.bufferSize, which the # and * keys keep
                // between 0 and 100.
                volumeControl.setLevel(SettingsForm.bufferSize);
            }
            // The resume position is applied after start, and only when it is greater than 0.
            if (savedMediaTime > 0) {
                player.setMediaTime(savedMediaTime);
            }
            // This class never resets backlightThread to null, so one thread serves every later
            // reload.
            if (AppModel.rotationSupported && backlightThread == null) {
                backlightThread = new BacklightThread(this);
                backlightThread.start();
            }
        } catch (final Exception ex) {
            // Any failure, Errors included, is shown as an error dialog over this canvas, and
            // whatever part of the player was already built stays in the fields.
            Dialogs.showError(Strings.errorTitle, ex.toString(), this);
        } catch (final Error er) {
            Dialogs.showError(Strings.errorTitle, er.toString(), this);
        }
    }

    //------------------------------------------------------------------------
    private void releasePlayer() {
        if (player != null) {
            try {
                // Close errors are ignored and the fields are cleared anyway, so a fresh player
                // can be built.
                player.close();
            } catch (final Exception ex) {
            }
            videoControl = null;
            volumeControl = null;
            player = null;
            savedMediaTime = 0;
            // Asks for a collection so the old player's memory can be reclaimed before the next
            // player is created.
            System.gc();
        }
    }

    //------------------------------------------------------------------------
    public final void keepBacklightOn() {
        try {
            // Flashes the backlight about every 10 seconds and checks stopped once a second, so
            // the loop ends within about a second of an exit key.
            while (!stopped) {
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(1000);
                    if (stopped) {
                        return;
                    }
                }
                FakeDisplay.getDisplay(MiniCommander.instance).flashBacklight(1);
            }
        } catch (final Exception ex) {
        }
    }

    //------------------------------------------------------------------------
    private void seek(int delta) {
        // delta is in microseconds, the MMAPI media time unit, so 5000000 is 5 seconds.
        if (player != null && delta != 0) {
            try {
                long currPos = player.getMediaTime();
                long totalLen = player.getDuration();
                // -1 is Player.TIME_UNKNOWN; no seek happens when either the position or the
                // length is unknown.
                if (currPos != -1 && totalLen != -1) {
                    currPos += delta;
                    // Backward seeks clamp at 0, so at 3 s a -5 s seek goes to 0. Forward seeks
                    // past the end are dropped: at 58 s of 60 s, +5 s returns without repainting.
                    if (delta < 0) {
                        if (currPos < 0) {
                            currPos = 0;
                        }
                    } else {
                        if (currPos >= totalLen) {
                            return;
                        }
                    }
                    player.setMediaTime(currPos);
                }
            } catch (final Exception ex) {
            }
            this.repaint();
        }
    }

    //------------------------------------------------------------------------
    public /*override*/ void keyPressed(int keyCode) {
        // Hands the key, together with this canvas, to MultiME.globalKeyPressed; this canvas's own
        // key handling is in __keyPressed.
        MultiME.globalKeyPressed(this, keyCode);
    }

    //------------------------------------------------------------------------
    final public void playerUpdate(Player pl, String event, Object evt) {
        // The event string is compared by reference with the END_OF_MEDIA constant; every other
        // event is ignored.
        if (event == PlayerListener.END_OF_MEDIA) {
            savedMediaTime = 0;
            // play next item in playlist
            currentIndex++; if (currentIndex >= playlist.size()) currentIndex = 0;
            this.loadPlayer();
        }
    }

    //------------------------------------------------------------------------
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("aj");
    }

    //------------------------------------------------------------------------
    public void __keyPressed(int keyCode) {
        // Both the game action and the key code are remapped through Dialogs before matching, and
        // the exit keys are recognised by their normalised names.
        int gameAction = Dialogs.mapGameAction(getGameAction(keyCode));
        keyCode = Dialogs.mapKeyCode(keyCode);
        String keyName = Dialogs.keyName(this, keyCode);
        keyName = Dialogs.normalizeKeyName(keyName);
        // The soft keys and BACK close the player and set stopped so the backlight thread exits.
        // They then return to host with the current file selected.
        if (keyName.equals("SOFT1") || keyName.equals("SOFT2") || keyName.equals("BACK")) {
            if (player != null) {
                try {
                    player.close();
                } catch (final Exception ex) {
                }
            }
            stopped = true;
            host.selectFile(Dialogs.entryName(playlist, currentIndex));
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(host);
        } else if (keyCode == Canvas.KEY_NUM1) {
            // Cycles through the overlay levels drawn by paint: 0, 1, 2, then back to 0.
            SettingsForm.overlayLevel++; if (SettingsForm.overlayLevel > 2) SettingsForm.overlayLevel = 0;
            this.repaint();
        } else if (keyCode == Canvas.KEY_NUM3) {
            try {
                keepAspectRatio = !keepAspectRatio;
                player.stop();
                savedMediaTime = player.getMediaTime();
                player.close();
                // Stopping, saving the media time and then nulling player before loadPlayer keeps
                // releasePlayer from zeroing savedMediaTime, so playback resumes at the same point
                // with the new scaling.
                player = null;
                this.loadPlayer();
            } catch (final Exception ex) {
                Dialogs.showError(Strings.errorTitle, ex.toString(), this);
            }
        } else if (keyCode == Canvas.KEY_NUM0) {
            // mark selected file
            MediaItem mi = (MediaItem)playlist.elementAt(currentIndex);
            mi.marked = !mi.marked;
            this.repaint();
        } else if (keyCode == Canvas.KEY_NUM6) {
            // Keys 6 and 4 seek 5 seconds forward and back, and keys 2 and 8 seek 10 seconds.
            this.seek(5000000);
        } else if (keyCode == Canvas.KEY_NUM4) {
            this.seek(-5000000);
        } else if (keyCode == Canvas.KEY_NUM2) {
            this.seek(10000000);
        } else if (keyCode == Canvas.KEY_NUM8) {
            this.seek(-10000000);
        } else if (keyCode == Canvas.KEY_NUM5) {
            if (player != null) {
                try {
                    // Toggles between paused and playing.
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                    } else {
                        player.start();
                    }
                } catch (final Exception ex) {
                }
            }
            this.repaint();
        } else if (keyCode == Canvas.KEY_POUND) {
            if (volumeControl != null) {
                // Volume steps by 10 and is clamped to 0..100, so 95 becomes 100; the stored value
                // is applied again by the next loadPlayer.
                SettingsForm.bufferSize += 10;
                if (SettingsForm.bufferSize > 100) {
                    SettingsForm.bufferSize = 100;
                }
                volumeControl.setLevel(SettingsForm.bufferSize);
                this.repaint();
            }
        } else if (keyCode == Canvas.KEY_STAR) {
            if (volumeControl != null) {
                SettingsForm.bufferSize -= 10;
                if (SettingsForm.bufferSize < 0) {
                    SettingsForm.bufferSize = 0;
                }
                volumeControl.setLevel(SettingsForm.bufferSize);
                this.repaint();
            }
        } else if (gameAction == Canvas.RIGHT) {
            if (AppModel.rotationSupported) {
                try {
                    // Cycles displayMode through 0, 1, 2 and back to 0, then rebuilds the player
                    // at the saved position in the same way as the aspect toggle.
                    displayMode++; if (displayMode == 3) displayMode = 0;
                    player.stop();
                    savedMediaTime = player.getMediaTime();
                    player.close();
                    player = null;
                    this.loadPlayer();
                } catch (final Exception ex) {
                    Dialogs.showError(Strings.errorTitle, ex.toString(), this);
                }
            }
        } else if (gameAction == Canvas.LEFT) {
            // stub
        } else if (gameAction == Canvas.UP) {
            // Up and down move to the previous and next entry with wraparound, so up from 0 goes
            // to the last index; when a player was open, releasePlayer clears savedMediaTime and
            // the new entry starts from its beginning.
            currentIndex--; if (currentIndex < 0) currentIndex = playlist.size() - 1;
            this.loadPlayer();
            this.repaint();
        } else if (gameAction == Canvas.DOWN) {
            currentIndex++; if (currentIndex >= playlist.size()) currentIndex = 0;
            this.loadPlayer();
            this.repaint();
        } else if (gameAction == Canvas.FIRE) {
            if (player != null) {
                try {
                    // Fire only stops playback; key 5 starts it again.
                    player.stop();
                } catch (final Exception ex) {
                }
            }
            this.repaint();
        }
    }

    //------------------------------------------------------------------------
    public /*override*/ void keyRepeated(int keyCode) {
        // Repeats and releases are forwarded through MultiME in the same way, and their
        // double-underscore handlers here do nothing.
        MultiME.globalKeyRepeated(this, keyCode);
    }

    //------------------------------------------------------------------------
    public void __keyRepeated(int keyCode) {
    }

    //------------------------------------------------------------------------
    public /*override*/ void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    //------------------------------------------------------------------------
    public void __keyReleased(int keyCode) {
    }

    //------------------------------------------------------------------------
    public static void staticSuperCleaningRoutine() {
    }

}
