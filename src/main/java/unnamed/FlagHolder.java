package unnamed;

import multime.MultiME;

/** A flag one thread sets for another: set, the pan it belongs to stops. */
public final class FlagHolder {

    static {
        MultiME.classLoaded("unnamed.FlagHolder");
    }
    public volatile boolean enabled = false;

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.FlagHolder");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
