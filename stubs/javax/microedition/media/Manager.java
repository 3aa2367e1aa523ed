/*
 * Stand-in for JSR-135's Manager, in place of MicroEmulator 2.0.4's, whose createPlayer(String)
 * answers null: file:// media get the plain player stand-in host.FilePlayer. Called members only.
 */
package javax.microedition.media;

import java.io.IOException;

import host.FilePlayer;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("file://")) {
            throw new MediaException("no player for " + locator);
        }
        return new FilePlayer(locator);
    }
}
