/*
 * Holds the carriage return that ends each AT command line, shared by classes in this package.
 */
package unnamed;

import multime.MultiME;

/** What ends an AT command line. */
public final class AtConstants {

    static {
        MultiME.classLoaded("unnamed.AtConstants");
    }
    static final String lineEnd = "\r";

    private AtConstants() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.AtConstants");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
