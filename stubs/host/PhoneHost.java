/*
 * Launcher glue for the phone host: MicroEmulator 2.0.4 with its JSR-75 roots on the subfolders
 * of a folder of this machine (-Dphone.files, default phone/files), BlueCove's emulator stack in
 * this JVM, the stand-in remote phone serving -Dphone.remote (default phone/remote), and the
 * stand-in AT-modem phone on a loopback port, which the setting modem.url points at.
 * Usage: PhoneHost [--headless] <MIDlet class>. The JVM ends when the program exits.
 */
package host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.Main;
import org.microemu.cldc.file.FileSystem;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public final class PhoneHost {

    private PhoneHost() {
    }

    public static void main(String[] args) throws Exception {
        boolean headless = args[0].equals("--headless");
        start(new File(System.getProperty("phone.files", "phone/files")), new File(System.getProperty("phone.remote", "phone/remote")));
        String[] emulator = {"--usesystemclassloader", "--rms", "file", "--logCallLocation", "false", args[args.length - 1]};
        if (headless) {
            Headless.main(emulator);
        } else {
            Main.main(emulator);
        }
        MIDlet program = MIDletBridge.getMIDletContext().getMIDlet();
        if (!headless) {
            // a first screen set in the program's constructor can be painted before the window is up and lost
            Display display = Display.getDisplay(program);
            display.setCurrent(display.getCurrent());
        }
        // MicroEmulator keeps the JVM alive after the program exits
        while (MIDletBridge.getMIDletContext(program) != null) {
            Thread.sleep(200);
        }
        System.exit(0);
    }

    /** Maps the phone's roots, starts the Bluetooth stack, the remote phone (when remote is set) and the modem. */
    public static void start(File files, File remote) throws Exception {
        files.mkdirs();
        Map config = new HashMap();
        config.put("fsRoot", files.getAbsolutePath() + File.separator);
        new FileSystem().registerImplementation(config);
        if (System.getProperty("bluecove.emulator.properties") == null) {
            System.setProperty("bluecove.emulator.properties", new File("stubs/bluecove.emulator.properties").getAbsolutePath());
        }
        EmulatorTestsHelper.startInProcessServer();
        if (remote != null) {
            remote.mkdirs();
            ObexFtpPhone.start(remote);
        }
        System.setProperty("modem.url", "socket://localhost:" + AtModemPhone.start());
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }
}
