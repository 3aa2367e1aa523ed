/*
 * Background thread that runs the canvas's keepBacklightOn loop until that loop returns; any
 * exception thrown from it ends the thread silently.
 */
package unnamed;

import multime.MultiME;

public final class BacklightThread extends Thread {
    private final VideoPlayerCanvas canvas;

    static {
        MultiME.classLoaded("as");
    }

    /** Creates a new instance of BacklightThread */
    public BacklightThread(VideoPlayerCanvas cnv) {
        this.canvas = cnv;
    }
    
    public final void run() {
        try {
            canvas.keepBacklightOn();
        } catch (final Exception ex) {
        }
    }

    /**
     * Repeats the class-load notice sent by the static initializer.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("as");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
