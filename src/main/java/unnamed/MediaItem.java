/*
 * Mutable playlist entry with a position, marked and selected flags, and a title that starts empty
 * rather than null.
 */
package unnamed;

import multime.MultiME;

public final class MediaItem {
    public int position = 0;
    public boolean marked = false, selected = false;
    public String title = "";

    static {
        MultiME.classLoaded("am");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("am");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
