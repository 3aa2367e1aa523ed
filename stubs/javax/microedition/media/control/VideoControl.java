/*
 * Stand-in for the JSR-135 type MicroEmulator 2.0.4 lacks: the video display of a player, called
 * members only.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

    int USE_DIRECT_VIDEO = 1;

    int getSourceWidth();

    int getSourceHeight();

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayLocation(int x, int y);

    void setVisible(boolean visible);
}
