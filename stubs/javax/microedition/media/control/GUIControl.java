/*
 * Stand-in for the JSR-135 type MicroEmulator 2.0.4 lacks: a control with a display, called
 * members only.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

    Object initDisplayMode(int mode, Object arg);
}
