/*
 * Stand-in for the phone behind the phone remote: an AT modem on a loopback TCP port. It answers
 * the commands the remote sends (AT, AT+CKPD, AT+CMER, AT+CBC, AT+CCLK) and, while AT+CMER has
 * asked for key reports, reports each key it is made to press as "+CKEV: key,1" and, after the
 * key was held for 0.1 s, "+CKEV: key,0", as a phone does. Every command line it got is kept in
 * received.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AtModemPhone implements Runnable {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Socket socket;
    private OutputStream out;
    private boolean reporting = false;
    private String clock = "00/01/01,00:00:00+00";

    private AtModemPhone(Socket socket) {
        this.socket = socket;
    }

    /** Listens on a free loopback port and answers every connection; returns the port. */
    public static int start() throws IOException {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        new Thread(new AtModemPhone(server.accept())).start();
                    }
                } catch (IOException e) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void run() {
        try {
            InputStream in = socket.getInputStream();
            out = socket.getOutputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\r') {
                    received.add(line.toString());
                    answer(line.toString().trim());
                    line.setLength(0);
                } else if (c != '\n') {
                    line.append((char) c);
                }
            }
        } catch (IOException e) {
        }
    }

    private void answer(String at) throws IOException {
        String upper = at.toUpperCase();
        if (upper.equals("AT")) {
            reply("OK");
        } else if (upper.startsWith("AT+CKPD=")) {
            String keys = at.substring(8).replace("\"", "");
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.substring(i, (keys.charAt(i) == ':' && i + 1 < keys.length()) ? ++i + 1 : i + 1);
                if (reporting) {
                    reply("+CKEV: " + key + ",1");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    reply("+CKEV: " + key + ",0");
                }
            }
            reply("OK");
        } else if (upper.startsWith("AT+CMER=")) {
            String[] fields = at.substring(8).split(",");
            reporting = fields.length > 1 && !fields[1].trim().equals("0");
            reply("OK");
        } else if (upper.equals("AT+CBC")) {
            reply("+CBC: 0,80");
            reply("OK");
        } else if (upper.equals("AT+CCLK?")) {
            reply("+CCLK: \"" + clock + "\"");
            reply("OK");
        } else if (upper.startsWith("AT+CCLK=") && at.substring(8).matches("\"\\d\\d/(0[1-9]|1[0-2])/(0[1-9]|[12]\\d|3[01]),([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d[+-]\\d\\d\"")) {
            clock = at.substring(9, at.length() - 1);
            reply("OK");
        } else {
            reply("ERROR");
        }
    }

    private synchronized void reply(String text) throws IOException {
        out.write((text + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }
}
