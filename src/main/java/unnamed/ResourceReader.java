package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/** Reads a file's bytes in order, for the image header readers; -1 at the end. */
public final class ResourceReader {

    static {
        MultiME.classLoaded("unnamed.ResourceReader");
    }
    private final InputStream in;

    /** Reads the handle's file, or stream when there is no handle. */
    public ResourceReader(ResourceHandle handle, InputStream stream) throws IOException {
        in = (handle != null) ? handle.openInputStream() : stream;
    }

    public final int read() throws IOException {
        return in.read();
    }

    /** Reads n bytes; fewer at the end of the file. */
    public final byte[] read(int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        int r;
        while ((got < n) && ((r = in.read(b, got, n - got)) > 0)) {
            got += r;
        }
        if (got < n) {
            byte[] shorter = new byte[got];
            System.arraycopy(b, 0, shorter, 0, got);
            return shorter;
        }
        return b;
    }

    public final void close() {
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.ResourceReader");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
