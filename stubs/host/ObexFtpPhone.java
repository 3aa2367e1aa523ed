/*
 * Stand-in for a remote phone: an emulated Bluetooth device (BlueCove's emulator stack) that
 * offers OBEX File Transfer on a folder of this machine, through BlueCove's own OBEX server:
 * connect, set path (with create and up), folder listing, get, put and delete.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * Each accepted session gets its own handler whose current folder starts at root; set path moves
 * that folder, and get, put and delete resolve names against it, so files in subfolders are
 * reached only after set path.
 */
public final class ObexFtpPhone extends ServerRequestHandler {

    private static final byte[] FTP_TARGET = {(byte) 0xF9, (byte) 0xEC, 0x7B, (byte) 0xC4, (byte) 0x95, 0x3C, 0x11, (byte) 0xD2, (byte) 0x98, 0x4E, 0x52, 0x54, 0x00, (byte) 0xDC, (byte) 0x9E, 0x09};
    private static final int CONNECTION_ID = 0xCB;
    private final File root;
    private File current;

    private ObexFtpPhone(File root) {
        this.root = root;
        this.current = root;
    }

    /** Starts the phone on its own emulated stack; it serves folder until the JVM ends. */
    public static void start(final File folder) throws Exception {
        final Object ready = new Object();
        synchronized (ready) {
            EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
                public void run() {
                    try {
                        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                        SessionNotifier notifier = (SessionNotifier) MicroeditionConnector.open("btgoep://localhost:" + new UUID(0x1106) + ";name=OBEX File Transfer");
                        synchronized (ready) {
                            ready.notifyAll();
                        }
                        while (true) {
                            notifier.acceptAndOpen(new ObexFtpPhone(folder));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            ready.wait(10000);
        }
    }

    public int onConnect(HeaderSet request, HeaderSet reply) {
        try {
            if (!Arrays.equals(FTP_TARGET, (byte[]) request.getHeader(HeaderSet.TARGET))) {
                return ResponseCodes.OBEX_HTTP_NOT_ACCEPTABLE;
            }
            reply.setHeader(HeaderSet.WHO, FTP_TARGET);
            reply.setHeader(CONNECTION_ID, new Long(1));
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }

    public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
        try {
            String name = (String) request.getHeader(HeaderSet.NAME);
            File target = current;
            if (backup) {
                if (current.equals(root)) {
                    return ResponseCodes.OBEX_HTTP_NOT_FOUND;
                }
                target = current.getParentFile();
            }
            if (name == null || name.length() == 0) {
                current = (backup) ? target : root;
                return ResponseCodes.OBEX_HTTP_OK;
            }
            target = new File(target, name);
            if (!target.isDirectory() && !(create && target.mkdir())) {
                return ResponseCodes.OBEX_HTTP_NOT_FOUND;
            }
            current = target;
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }

    public int onGet(Operation op) {
        try {
            HeaderSet request = op.getReceivedHeaders();
            String type = (String) request.getHeader(HeaderSet.TYPE);
            String name = (String) request.getHeader(HeaderSet.NAME);
            OutputStream out = op.openOutputStream();
            // The listing is always of the current folder: a Name header naming a subfolder is not
            // used, though OBEX folder browsing allows one.
            if ("x-obex/folder-listing".equals(type)) {
                out.write(listing().getBytes("UTF-8"));
            } else {
                File file = new File(current, name == null ? "" : name);
                if (!file.isFile()) {
                    return ResponseCodes.OBEX_HTTP_NOT_FOUND;
                }
                copy(new FileInputStream(file), out);
            }
            out.close();
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }

    public int onPut(Operation op) {
        File file = null;
        try {
            String name = (String) op.getReceivedHeaders().getHeader(HeaderSet.NAME);
            if (name == null || name.indexOf('/') > -1) {
                return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
            }
            file = new File(current, name);
            copy(op.openInputStream(), new FileOutputStream(file));
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            // an aborted or broken put keeps nothing of the file
            if (file != null) {
                file.delete();
            }
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }

    public int onDelete(HeaderSet request, HeaderSet reply) {
        try {
            File file = new File(current, (String) request.getHeader(HeaderSet.NAME));
            return file.delete() ? ResponseCodes.OBEX_HTTP_OK : ResponseCodes.OBEX_HTTP_NOT_FOUND;
        } catch (IOException e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }

    private String listing() {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<!DOCTYPE folder-listing SYSTEM \"obex-folder-listing.dtd\">\n<folder-listing version=\"1.0\">\n");
        if (!current.equals(root)) {
            sb.append("<parent-folder/>\n");
        }
        File[] entries = current.listFiles();
        for (int i = 0; entries != null && i < entries.length; i++) {
            File f = entries[i];
            sb.append(f.isDirectory() ? "<folder" : "<file").append(" name=\"").append(escape(f.getName())).append('"');
            if (f.isFile()) {
                sb.append(" size=\"").append(f.length()).append('"');
            }
            sb.append(" modified=\"").append(stamp.format(new Date(f.lastModified()))).append("\"/>\n");
        }
        return sb.append("</folder-listing>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
