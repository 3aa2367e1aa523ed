package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/** MiniCommander: loads its settings and strings, then shows the main screen on the phone's roots. */
public final class MiniCommander extends FakeMIDlet {

    static {
        MultiME.classLoaded("unnamed.MiniCommander");
    }
    public static MiniCommander instance;
    public static AppModel mainScreen;
    public static Strings strings = new Strings();

    public MiniCommander() {
        instance = this;
        Strings.load(0);
        mainScreen = new AppModel();
        mainScreen.applyZoomLevel();
        mainScreen.applySettings();
        FakeDisplay.getDisplay(this).setCurrent(mainScreen);
    }

    /** The phone's roots can be listed once the program runs. */
    public void startApp() {
        mainScreen.panels[0].reload();
        mainScreen.panels[1].reload();
        mainScreen.setSelection(-1);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.MiniCommander");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
