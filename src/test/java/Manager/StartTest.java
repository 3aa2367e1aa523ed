/*
 * Starts the file manager, checks the main menu's two entries and the about text, and opens the
 * phone's files. It then asks to exit, answers with command 45, and the listing stays.
 */
package Manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsToTheMainMenuShowsAboutAndExitsAfterAsking() throws Exception {
        Phone.start();
        Phone.waitList("BT File Manager", "Phone");
        // Exactly two entries, in this order.
        assertEquals("Phone,Bluetooth device", Phone.names());
        Phone.command(28);
        Phone.waitText("Version:");
        Phone.command(4);
        Phone.waitList("BT File Manager", null);
        Phone.select("Phone");
        Phone.waitList("Phone", "root1");
        Phone.command(3);
        Phone.waitText("Exit the program?");
        Phone.command(45);
        Phone.waitList("Phone", "root1");
    }
}
