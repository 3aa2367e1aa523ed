package unnamed;

import multime.MultiME;

/**
 * Reads the modem while the remote keypad runs and turns the phone's "+CKEV: key,press" reports
 * into highlights on the keypad, and passes every other line to the modem, whose send waits for
 * its reply there. It ends after the next line once stopRequested is set.
 */
public final class ResponseReader extends Thread {

    static {
        MultiME.classLoaded("unnamed.ResponseReader");
    }
    volatile boolean stopRequested = false;
    volatile Thread thread;
    private final start app;
    private final KeypadCanvas keypad;

    ResponseReader(start app, KeypadCanvas keypad) {
        this.app = app;
        this.keypad = keypad;
        thread = this;
        app.modem.passed = new StringBuffer();
    }

    public void run() {
        StringBuffer line = new StringBuffer();
        try {
            int c;
            while (!stopRequested && (c = app.modem.input.read()) != -1) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString().trim();
                line.setLength(0);
                if (text.startsWith("+CKEV:") && (text.indexOf(',') > -1)) {
                    String key = text.substring(6, text.lastIndexOf(',')).trim();
                    if (key.startsWith(app.quote) && key.endsWith(app.quote) && (key.length() > 1)) {
                        key = key.substring(1, key.length() - 1);
                    }
                    keypad.mark(key, text.substring(text.lastIndexOf(',') + 1).trim().equals("1"));
                } else {
                    StringBuffer passed = app.modem.passed;
                    synchronized (passed) {
                        passed.append(text).append("\r\n");
                    }
                }
            }
        } catch (Exception e) {
        }
        app.modem.passed = null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.ResponseReader");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
