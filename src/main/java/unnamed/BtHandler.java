/*
 * Speaks OBEX File Transfer to a remote device over a Bluetooth serial stream, and runs the search
 * that finds such devices. openSession sends CONNECT with the File Transfer target and keeps the
 * connection id and maximum packet size from the reply. It then replays folders so a reopened
 * session is back in the same folder. Every later request goes through send, which reopens a
 * dropped session while the owner still counts as connected. Every packet exchange holds lock, so
 * the keep-alive loop and user actions take turns on the stream. The device search runs as
 * DiscoveryListener callbacks: the inquiry collects devices, then service searches run one device
 * at a time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;

import multime.MultiME;

import Manager.Manager_2;

/**
 * The Bluetooth side of the file manager: device and service search, and an OBEX File Transfer
 * session spoken over the btspp stream of url. Every OBEX call answers the response code of the
 * device (160 is success), or -1 when the connection broke (its message is shown here) or the
 * user stopped. sendFile and receiveFile answer 9 when the connection broke and 10 when the
 * phone's own file cannot be read or written.
 */
public final class BtHandler implements DiscoveryListener {

    static {
        MultiME.classLoaded("unnamed.BtHandler");
    }
    /**
     * Sent as the Target header (0x46) of every CONNECT.
     */
    private static final byte[] FTP_TARGET = {(byte) 0xF9, (byte) 0xEC, 0x7B, (byte) 0xC4, (byte) 0x95, 0x3C, 0x11, (byte) 0xD2, (byte) 0x98, 0x4E, 0x52, 0x54, 0x00, (byte) 0xDC, (byte) 0x9E, 0x09};
    private static final String LISTING = "x-obex/folder-listing";
    /**
     * OBEX response codes with the final bit set: 160 is 0xA0, Success, and 0x90 is Continue, sent
     * while more packets are expected.
     */
    private static final int OK = 160;
    private static final int CONTINUE = 0x90;
    /**
     * Connection URL that openSession opens; it must be set before connect.
     */
    public String url;
    /**
     * Appended together with each btDeviceList entry, so the two keep the same order.
     */
    public Vector deviceUrls = new Vector();
    private final Manager_2 owner;
    private final Object lock = new Object();
    // the device's folders from its root down to the open one, replayed when a session reopens
    private final Vector folders = new Vector();
    private StreamConnection connection;
    private InputStream in;
    private OutputStream out;
    /**
     * Largest packet the device accepts, taken from its CONNECT reply and 255 until then; sendFile
     * sizes its body chunks by it.
     */
    private int maxPacket = 255;
    /**
     * Four-byte id from the device's 0xCB header. idHeader puts it at the start of each request,
     * and it is null until a CONNECT reply carries one.
     */
    private byte[] connectionId;
    /**
     * Time of the last completed exchange; poll sends only after the session has been idle for a
     * full delay.
     */
    private long lastExchange;
    /**
     * Set while a keep-alive loop runs so connect starts action 12 only once.
     */
    private boolean polling = false;
    private DiscoveryAgent agent;
    private Vector found;
    private int searchIndex;
    /**
     * Id of the running service search, or -1 when none, so cancelSearch knows whether to cancel
     * one.
     */
    private int searchId = -1;
    /**
     * Ensures only the first record reported for each device is used.
     */
    private boolean serviceFound;
    private boolean searchCancelled;

    public BtHandler(Manager_2 owner) {
        this.owner = owner;
    }

    //------------------------------------------------------------------------ session
    public void connect() {
        owner.showProgressForm();
        // A new connection starts from the device root, so the saved path is cleared.
        if (!owner.deviceConnected) {
            folders.removeAllElements();
        }
        // An open session is reused; a failed open has already shown its message.
        if (!owner.bluetoothSession && (openSession() != OK)) {
            return;
        }
        owner.deviceConnected = true;
        owner.pathLevel = folders.size();
        if ((listFolder(true) == OK) && !polling) {
            polling = true;
            owner.pollDelay = 15000;
            owner.startAction(12);
        }
    }

    /** Connects to url with the File Transfer target and returns to the folder that was open. */
    public int openSession() {
        synchronized (lock) {
            try {
                connection = (StreamConnection) Connector.open(url);
                in = connection.openInputStream();
                out = connection.openOutputStream();
                connectionId = null;
                ByteArrayOutputStream h = new ByteArrayOutputStream();
                // CONNECT body: OBEX version 1.0, flags 0, the largest packet this side accepts
                // (bufferSize, big-endian), then the Target header.
                h.write(0x10);
                h.write(0);
                h.write(owner.bufferSize >> 8);
                h.write(owner.bufferSize & 0xFF);
                bytesHeader(h, 0x46, FTP_TARGET);
                // 0x80 is CONNECT.
                byte[] r = send(0x80, h.toByteArray());
                int code = r[0] & 0xFF;
                if (code != OK) {
                    drop();
                    owner.showMessage(owner.strings[75], true);
                    return code;
                }
                // Reply layout: code, 2-byte length, version, flags, 2-byte maximum packet size,
                // then headers from offset 7.
                maxPacket = ((r[5] & 0xFF) << 8) | (r[6] & 0xFF);
                readHeaders(r, 7, null);
                owner.bluetoothSession = true;
                // Replays the saved folders. A step the device refuses cuts the path at that
                // depth, and the loop then ends because the size is now i.
                for (int i = 0; i < folders.size(); i++) {
                    if (setPathPacket((String) folders.elementAt(i), false, false) != OK) {
                        folders.setSize(i);
                    }
                }
                owner.pathLevel = folders.size();
                return OK;
            } catch (Exception e) {
                // Closes whatever was opened, including after a reply too short to read.
                drop();
                owner.showMessage(owner.strings[75], true);
                return -1;
            }
        }
    }

    public void closeSession() {
        synchronized (lock) {
            if (owner.bluetoothSession) {
                try {
                    // 0x81 is DISCONNECT. A failure is ignored because the stream is closed right
                    // after anyway.
                    send(0x81, idHeader().toByteArray());
                } catch (IOException e) {
                }
            }
            drop();
        }
    }

    /** Keeps an idle session alive with a folder listing every delay ms, until disconnected. */
    public void poll(int delay) {
        // Loops until deviceConnected is cleared, sleeping before each check.
        while (owner.deviceConnected) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            synchronized (lock) {
                // Skips when no session is open or another exchange happened within delay. A
                // failed listing only drops the session, and the next user request reopens it
                // through send.
                if (owner.bluetoothSession && (System.currentTimeMillis() - lastExchange >= delay)) {
                    try {
                        get(null, LISTING, new ByteArrayOutputStream(), false);
                    } catch (IOException e) {
                        drop();
                    }
                }
            }
        }
        // Lets connect start a new loop after a later reconnect.
        polling = false;
    }

    //------------------------------------------------------------------------ folders and files
    public int setPath(String name, boolean up, boolean create) {
        synchronized (lock) {
            try {
                // On success folders mirrors the device's position: going up pops the last name
                // and going down pushes name, so openSession can replay it.
                int code = setPathPacket(name, up, create);
                if (code == OK) {
                    if (up) {
                        if (folders.size() > 0) {
                            folders.removeElementAt(folders.size() - 1);
                        }
                    } else {
                        folders.addElement(name);
                    }
                    owner.pathLevel = folders.size();
                }
                return code;
            } catch (IOException e) {
                return lost();
            }
        }
    }

    private int setPathPacket(String name, boolean up, boolean create) throws IOException {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        // SETPATH flags: bit 0 backs up one level and bit 1 forbids creating the folder. Going
        // down without create gives 2, going up gives 3, creating gives 0.
        h.write((up ? 1 : 0) | (create ? 0 : 2));
        h.write(0);
        h.write(idHeader().toByteArray());
        if (!up) {
            textHeader(h, 0x01, name);
        }
        // 0x85 is SETPATH; the Name header is left out when going up.
        return send(0x85, h.toByteArray())[0] & 0xFF;
    }

    /** Lists the open folder of the device into the file list, folders first. */
    public int listFolder(boolean show) {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        int code;
        // Only the GET holds lock; parsing and display run after it is released.
        synchronized (lock) {
            try {
                code = get(null, LISTING, xml, false);
            } catch (IOException e) {
                return lost();
            }
        }
        if (code == OK) {
            String text;
            try {
                // The listing is decoded as UTF-8, with the platform default encoding as the
                // fallback.
                text = new String(xml.toByteArray(), "UTF-8");
            } catch (IOException e) {
                text = new String(xml.toByteArray());
            }
            Vector names = new Vector();
            Vector files = new Vector();
            Vector sizes = new Vector();
            Vector dates = new Vector();
            parseListing(text, names, files, sizes, dates);
            owner.fileHandler.showListing(names, files, sizes, dates, false);
            if (show) {
                owner.display.setCurrent(owner.fileList);
            }
        } else if (show) {
            owner.showMessage(owner.strings[80], true);
        }
        return code;
    }

    /** Reads the folder and file elements of an x-obex/folder-listing document. */
    static void parseListing(String xml, Vector folderNames, Vector files, Vector sizes, Vector dates) {
        int at = 0;
        // A tag scan, not a full XML parser: each '<...>' is checked for a name attribute, and
        // tags without one are skipped.
        while ((at = xml.indexOf('<', at)) > -1) {
            int end = xml.indexOf('>', at);
            if (end < 0) {
                break;
            }
            String tag = xml.substring(at + 1, end);
            at = end;
            String name = attribute(tag, "name");
            if (name == null) {
                continue;
            }
            if (tag.startsWith("folder ")) {
                // Folders keep only names. Files keep sizes and dates parallel to names at the
                // index insertSorted returns.
                FileHandler.insertSorted(folderNames, null, name, null);
            } else if (tag.startsWith("file ")) {
                String size = attribute(tag, "size");
                // A missing size is stored as -1.
                int i = FileHandler.insertSorted(files, sizes, name, new Long(size == null ? -1 : Long.parseLong(size.trim())));
                dates.insertElementAt(attribute(tag, "modified"), i);
            }
        }
    }

    private static String attribute(String tag, String key) {
        // Finds " key=", takes the quote character after it and reads to the matching quote. For
        // file name="a&amp;b", i lands on the quote at offset 10 and the value becomes a&b. An
        // unknown entity becomes a lone '&', and a '&' with no later ';' is kept as is.
        int i = tag.indexOf(" " + key + "=");
        if (i < 0) {
            return null;
        }
        i += key.length() + 2;
        int end = tag.indexOf(tag.charAt(i), i + 1);
        StringBuffer sb = new StringBuffer();
        String value = tag.substring(i + 1, end);
        for (int j = 0; j < value.length(); j++) {
            char c = value.charAt(j);
            int semi = value.indexOf(';', j);
            if ((c == '&') && (semi > j)) {
                String entity = value.substring(j + 1, semi);
                j = semi;
                if (entity.equals("amp")) {
                    c = '&';
                } else if (entity.equals("lt")) {
                    c = '<';
                } else if (entity.equals("gt")) {
                    c = '>';
                } else if (entity.equals("quot")) {
                    c = '"';
                } else if (entity.equals("apos")) {
                    c = '\'';
                } else if (entity.startsWith("#x")) {
                    c = (char) Integer.parseInt(entity.substring(2), 16);
                } else if (entity.startsWith("#")) {
                    c = (char) Integer.parseInt(entity.substring(1));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public int delete(String name) {
        synchronized (lock) {
            try {
                ByteArrayOutputStream h = idHeader();
                textHeader(h, 0x01, name);
                // 0x82 is a final PUT; one carrying only a Name and no body asks the device to
                // delete that object.
                return send(0x82, h.toByteArray())[0] & 0xFF;
            } catch (IOException e) {
                return lost();
            }
        }
    }

    /** Sends savedPath + name from the phone into the open folder of the device. */
    public int sendFile(String name) {
        FileConnection fc = null;
        InputStream file = null;
        long size;
        try {
            // When the local file cannot be opened or sized, the call answers 10 before any packet
            // goes out.
            fc = (FileConnection) Connector.open(owner.savedPath + name, Connector.READ);
            size = fc.fileSize();
            file = fc.openInputStream();
        } catch (Exception e) {
            FileHandler.close(fc);
            return 10;
        }
        // Gauge steps are buffers: a 10000-byte file with bufferSize 4096 gives 10000/4096 + 1 = 3
        // steps.
        owner.setProgress((int) (size / owner.bufferSize) + 1, name);
        owner.beginTransfer();
        int code = -1;
        synchronized (lock) {
            try {
                ByteArrayOutputStream h = idHeader();
                textHeader(h, 0x01, name);
                // The Length header (0xC3) carries the 4-byte file size and goes in the first
                // packet only, because h is rebuilt from idHeader after each chunk.
                h.write(0xC3);
                writeInt(h, size);
                byte[] buffer = new byte[owner.bufferSize];
                int sent = 0;
                while (true) {
                    // A stop from the user sends ABORT and answers -1.
                    if (owner.failed) {
                        abort();
                        code = -1;
                        break;
                    }
                    int n;
                    try {
                        // Each read is sized so the packet fits maxPacket: 3 bytes of packet
                        // header, 3 of body header, plus what h already holds. With maxPacket 255
                        // and only a 5-byte connection id in h, up to 244 bytes fit.
                        n = file.read(buffer, 0, Math.min(buffer.length, maxPacket - 6 - h.size()));
                    } catch (IOException e) {
                        abort();
                        code = 10;
                        break;
                    }
                    // At end of file an empty End of Body header (0x49, length 3) goes in a final
                    // PUT, whose response code is the result.
                    if (n < 0) {
                        h.write(0x49);
                        h.write(0);
                        h.write(3);
                        code = send(0x82, h.toByteArray())[0] & 0xFF;
                        break;
                    }
                    // A Body header (0x48) goes in a non-final PUT (0x02); the device answers
                    // Continue while it wants more.
                    h.write(0x48);
                    h.write((n + 3) >> 8);
                    h.write((n + 3) & 0xFF);
                    h.write(buffer, 0, n);
                    code = send(0x02, h.toByteArray())[0] & 0xFF;
                    if (code != CONTINUE) {
                        break;
                    }
                    sent += n;
                    owner.bytesTransferred += n;
                    // Progress counts only chunks the device accepted.
                    owner.progressGauge.setValue(sent / owner.bufferSize);
                    h = idHeader();
                }
            } catch (IOException e) {
                drop();
                code = 9;
            }
        }
        owner.endTransfer();
        FileHandler.close(file);
        FileHandler.close(fc);
        return code;
    }

    /** Fetches name from the open folder of the device into currentPath on the phone. */
    public int receiveFile(String name, long size) {
        FileConnection fc = null;
        OutputStream file = null;
        try {
            fc = (FileConnection) Connector.open(owner.currentPath + name);
            // An existing file is overwritten by truncating it to zero.
            if (fc.exists()) {
                fc.truncate(0);
            } else {
                fc.create();
            }
            file = fc.openOutputStream();
        } catch (Exception e) {
            FileHandler.close(fc);
            return 10;
        }
        owner.setProgress((int) (size / owner.bufferSize) + 1, name);
        owner.beginTransfer();
        int code;
        synchronized (lock) {
            try {
                code = get(name, null, file, true);
            } catch (IOException e) {
                drop();
                code = 9;
            }
        }
        owner.endTransfer();
        FileHandler.close(file);
        // A failed or stopped download is deleted so no partial file is left.
        if (code != OK) {
            try {
                fc.delete();
            } catch (Exception e) {
            }
        }
        FileHandler.close(fc);
        return code;
    }

    /** One GET: the body goes to sink; answers the final response code, -1 on a stop, 10 when sink fails. */
    private int get(String name, String type, OutputStream sink, boolean progress) throws IOException {
        ByteArrayOutputStream h = idHeader();
        // Type header (0x42) as a null-terminated ASCII string. Its length counts the 3 header
        // bytes and the terminator, so the 21-character listing type gives 25.
        if (type != null) {
            h.write(0x42);
            h.write(0);
            h.write(type.length() + 4);
            h.write(type.getBytes());
            h.write(0);
        }
        if (name != null) {
            textHeader(h, 0x01, name);
        }
        int received = 0;
        while (true) {
            // 0x83 is a final GET. The device answers Continue for each part until the last, and
            // each repeat request carries only the connection id.
            byte[] r = send(0x83, h.toByteArray());
            int code = r[0] & 0xFF;
            try {
                // Response headers start after the code and length, at offset 3.
                int n = readHeaders(r, 3, sink);
                received += n;
                if (progress) {
                    owner.bytesTransferred += n;
                    owner.progressGauge.setValue(received / owner.bufferSize);
                }
            } catch (RuntimeException e) {
                abort();
                return 10;
            }
            if (code != CONTINUE) {
                return code;
            }
            // The stop flag is checked only when progress is shown, as receiveFile does, and not
            // for listings.
            if (progress && owner.failed) {
                abort();
                return -1;
            }
            h = idHeader();
        }
    }

    //------------------------------------------------------------------------ OBEX packets
    private byte[] send(int opcode, byte[] payload) throws IOException {
        // with the session closed after each action, an action on the phone's side that reaches
        // the device opens one here
        if ((out == null) && owner.deviceConnected) {
            openSession();
        }
        // There is still no stream when the owner is not connected or the reopen failed.
        if (out == null) {
            throw new IOException("no session");
        }
        // Packet layout: opcode, then a 2-byte big-endian length that counts these 3 bytes, then
        // the payload. The reply has the same layout and is read whole.
        out.write(opcode);
        out.write((payload.length + 3) >> 8);
        out.write((payload.length + 3) & 0xFF);
        out.write(payload);
        out.flush();
        byte[] head = new byte[3];
        readFully(head, 0, 3);
        int length = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
        byte[] r = new byte[length];
        System.arraycopy(head, 0, r, 0, 3);
        readFully(r, 3, length - 3);
        // Marks activity so poll can skip its keep-alive.
        lastExchange = System.currentTimeMillis();
        return r;
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
        // in.read may return fewer bytes than asked, so this loops; end of stream before len bytes
        // counts as a broken connection.
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                throw new IOException("closed");
            }
            off += n;
            len -= n;
        }
    }

    /** Walks the headers from off: keeps the connection id, writes bodies to sink; answers the body bytes. */
    private int readHeaders(byte[] r, int off, OutputStream sink) {
        int bodyBytes = 0;
        while (off < r.length) {
            int hi = r[off] & 0xFF;
            int len;
            // The top two bits of the header id give its form: 0x80 has a one-byte value (2 bytes
            // in all) and 0xC0 a four-byte value (5). The others carry a 2-byte length that
            // includes the id and length bytes.
            switch (hi & 0xC0) {
                case 0x80:
                    len = 2;
                    break;
                case 0xC0:
                    len = 5;
                    break;
                default:
                    len = ((r[off + 1] & 0xFF) << 8) | (r[off + 2] & 0xFF);
                    break;
            }
            // 0xCB is Connection ID. 0x48 and 0x49 are Body and End of Body, whose content is the
            // len - 3 bytes after the length.
            if (hi == 0xCB) {
                connectionId = new byte[4];
                System.arraycopy(r, off + 1, connectionId, 0, 4);
            } else if (((hi == 0x48) || (hi == 0x49)) && (sink != null)) {
                try {
                    sink.write(r, off + 3, len - 3);
                } catch (IOException e) {
                    // Unchecked so that get can tell a local write failure (10) from a broken
                    // connection, which is an IOException.
                    throw new RuntimeException("sink");
                }
                bodyBytes += len - 3;
            }
            off += len;
        }
        return bodyBytes;
    }

    private ByteArrayOutputStream idHeader() {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        // With no id known yet, requests go out without one.
        if (connectionId != null) {
            h.write(0xCB);
            h.write(connectionId, 0, 4);
        }
        return h;
    }

    private static void textHeader(ByteArrayOutputStream h, int hi, String text) {
        // Unicode header: UTF-16 big-endian with a 2-byte null terminator, and a length that
        // includes the 3 header bytes. "abc" gives 3 + 4*2 = 11, and an empty text is just the 3
        // bytes.
        int len = (text.length() == 0) ? 3 : 3 + (text.length() + 1) * 2;
        h.write(hi);
        h.write(len >> 8);
        h.write(len & 0xFF);
        for (int i = 0; i < text.length(); i++) {
            h.write(text.charAt(i) >> 8);
            h.write(text.charAt(i) & 0xFF);
        }
        if (text.length() > 0) {
            h.write(0);
            h.write(0);
        }
    }

    private static void bytesHeader(ByteArrayOutputStream h, int hi, byte[] b) {
        h.write(hi);
        h.write((b.length + 3) >> 8);
        h.write((b.length + 3) & 0xFF);
        h.write(b, 0, b.length);
    }

    private static void writeInt(ByteArrayOutputStream h, long v) {
        // Lowest 32 bits, big-endian, in the form the Length header carries.
        h.write((int) (v >> 24) & 0xFF);
        h.write((int) (v >> 16) & 0xFF);
        h.write((int) (v >> 8) & 0xFF);
        h.write((int) v & 0xFF);
    }

    /** Ends a transfer early; a device may close the session after that, so a fresh one is opened in the same folder. */
    private void abort() throws IOException {
        // 0xFF is ABORT.
        send(0xFF, idHeader().toByteArray());
        drop();
        openSession();
    }

    private int lost() {
        // Called when a request failed on the stream: it closes the stream, shows a message and
        // answers -1.
        drop();
        owner.showMessage(owner.strings[44], true);
        return -1;
    }

    private void drop() {
        // Closes and clears all three, so send sees out == null and reopens on the next request
        // while the owner is still connected.
        FileHandler.close(in);
        FileHandler.close(out);
        FileHandler.close(connection);
        in = null;
        out = null;
        connection = null;
        owner.bluetoothSession = false;
    }

    //------------------------------------------------------------------------ device search
    public void searchDevices() {
        owner.showBtSearch();
        // deviceUrls and found start empty for each search.
        deviceUrls = new Vector();
        found = new Vector();
        searchCancelled = false;
        owner.gaugeRunning = true;
        owner.startTimer(500);
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            // General inquiry; each device arrives in deviceDiscovered, then inquiryCompleted
            // starts the service searches.
            agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Exception e) {
            owner.stopGaugeAnimation();
            owner.showMessage(owner.strings[76], true);
        }
    }

    public void cancelSearch() {
        // Set first, so callbacks that follow the cancel end the chain without switching screens.
        searchCancelled = true;
        // Failures while cancelling are ignored.
        try {
            agent.cancelInquiry(this);
            if (searchId >= 0) {
                agent.cancelServiceSearch(searchId);
            }
        } catch (Exception e) {
        }
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
        // Devices are only collected during the inquiry and are asked for services after it
        // completes.
        found.addElement(device);
    }

    public void inquiryCompleted(int discType) {
        // Runs whatever discType reports; a cancel stops the chain inside nextServiceSearch.
        searchIndex = 0;
        nextServiceSearch();
    }

    /** Asks each found device in turn for OBEX File Transfer (0x1106); the list shows when all answered. */
    private void nextServiceSearch() {
        // One search at a time: after a start it returns, and serviceSearchCompleted calls back
        // here for the next device. A device whose search cannot start is skipped.
        while (!searchCancelled && (searchIndex < found.size())) {
            serviceFound = false;
            try {
                searchId = agent.searchServices(null, new UUID[]{new UUID(0x1106)}, (RemoteDevice) found.elementAt(searchIndex++), this);
                return;
            } catch (Exception e) {
            }
        }
        // Reached once every device has been tried: the device list shows if any offered the
        // service, otherwise the welcome screen.
        searchId = -1;
        if (!searchCancelled) {
            owner.stopGaugeAnimation();
            if (deviceUrls.size() > 0) {
                owner.display.setCurrent(owner.btDeviceList);
            } else {
                owner.showWelcome();
            }
        }
    }

    public void servicesDiscovered(int transID, ServiceRecord[] records) {
        // Only the first record of the first callback for a device is kept, so each device adds
        // one entry to deviceUrls and btDeviceList.
        if (!serviceFound && (records.length > 0)) {
            serviceFound = true;
            RemoteDevice device = records[0].getHostDevice();
            String name;
            try {
                // false lets a name already known be used without asking the device; a failure
                // falls back to the address.
                name = device.getFriendlyName(false);
            } catch (IOException e) {
                name = device.getBluetoothAddress();
            }
            // The URL asks for neither authentication nor encryption.
            deviceUrls.addElement(records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
            owner.btDeviceList.append(name, owner.icons[3]);
        }
    }

    public void serviceSearchCompleted(int transID, int respCode) {
        nextServiceSearch();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.BtHandler");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
