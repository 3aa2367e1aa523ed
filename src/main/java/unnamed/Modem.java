package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import multime.MultiME;

/** The phone's AT modem over a stream connection; enabled once it is open. */
public final class Modem {

    static {
        MultiME.classLoaded("unnamed.Modem");
    }
    boolean enabled = false;
    InputStream input;
    /** While the response reader runs, what it reads that is no key report; else null. */
    StringBuffer passed;
    private OutputStream output;
    private StreamConnection connection;

    Modem(String url) {
        try {
            connection = (StreamConnection) Connector.open(url);
            input = connection.openInputStream();
            output = connection.openOutputStream();
            enabled = true;
        } catch (Exception e) {
        }
    }

    final void write(String s) throws IOException {
        output.write(s.getBytes());
        output.flush();
    }

    /** Sends a command and answers the phone's reply up to its final OK or ERROR. */
    final String send(String at) {
        return send(at, true);
    }

    /**
     * Without wait, a reply that has not come within half a second is not waited for. While the
     * response reader runs, the reply comes through it.
     */
    final synchronized String send(String at, boolean wait) {
        StringBuffer reply = new StringBuffer();
        try {
            StringBuffer from = passed;
            if (from != null) {
                synchronized (from) {
                    from.setLength(0);
                }
            }
            write(at + AtConstants.lineEnd);
            long end = System.currentTimeMillis() + (wait ? 10000 : 500);
            while (System.currentTimeMillis() < end) {
                from = passed;
                if ((from == null) ? (input.available() == 0) : (from.length() == 0)) {
                    Thread.sleep(10);
                    continue;
                }
                if (from == null) {
                    reply.append((char) input.read());
                } else {
                    synchronized (from) {
                        reply.append(from.charAt(0));
                        from.deleteCharAt(0);
                    }
                }
                String text = reply.toString();
                if (text.endsWith("OK\r\n") || (text.indexOf("ERROR") > -1 && text.endsWith("\r\n"))) {
                    break;
                }
            }
        } catch (Exception e) {
            reply.append("ERROR ").append(e);
        }
        return reply.toString();
    }

    final void close() {
        try {
            connection.close();
        } catch (Exception e) {
        }
        enabled = false;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.Modem");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
