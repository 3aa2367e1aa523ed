/*
 * Abstract canvas base whose key callbacks do not handle keys themselves. Instead each press,
 * repeat and release is passed, together with this canvas, to MultiME's global dispatch. The
 * double-underscore methods are empty defaults that subclasses override with their real key
 * handling. update is left for each subclass to define.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class KeyHandlingCanvas extends Canvas implements PublicKeys {

    static {
        MultiME.classLoaded("al");
    }

    //------------------------------------------------------------------------
    public abstract void update();

    //------------------------------------------------------------------------
    public static void staticClinitSuperClone() {
        // Repeats the class-load notice sent by the static initializer.
        MultiME.classLoaded("al");
    }

    //------------------------------------------------------------------------
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    //------------------------------------------------------------------------
    public void __keyPressed(int keyCode) {
    }

    //------------------------------------------------------------------------
    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    //------------------------------------------------------------------------
    public void __keyRepeated(int keyCode) {
    }

    //------------------------------------------------------------------------
    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    //------------------------------------------------------------------------
    public void __keyReleased(int keyCode) {
    }

    //------------------------------------------------------------------------
    public static void staticSuperCleaningRoutine() {
    }

}
