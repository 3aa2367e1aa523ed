package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import multime.MultiME;

/** An open file of the phone, named by its path such as "/root1/a.jpg". */
public final class ResourceHandle {

    static {
        MultiME.classLoaded("unnamed.ResourceHandle");
    }
    private FileConnection file;

    public final void open(String path) throws IOException {
        // READ mode lets size and openInputStream work, but nothing can be written through this
        // handle.
        file = (FileConnection) Connector.open("file://" + path, Connector.READ);
    }

    public final long size() throws IOException {
        return file.fileSize();
    }

    public final InputStream openInputStream() throws IOException {
        return file.openInputStream();
    }

    public final void close() throws IOException {
        file.close();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.ResourceHandle");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
