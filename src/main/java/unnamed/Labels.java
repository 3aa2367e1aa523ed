package unnamed;

import multime.MultiME;

/** The reply rows a MessageBox can show: 1 asks yes or no, 2 confirms, 3 goes back. */
public final class Labels {

    static {
        MultiME.classLoaded("unnamed.Labels");
    }
    static String yesNoReply = "";
    static String okReply = "";
    static String backReply = "";

    private Labels() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.Labels");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
