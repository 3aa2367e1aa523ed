/*
 * Opens a file through ResourceHandle, records its byte size in sizeOut[0], decodes it with
 * Image.createImage, and hands the image to ImageScaler for a fitted copy; any failure gives null
 * and the handle is always closed.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** Loads an image file scaled to fit a size; sizeOut[0] gets the file's size. */
public final class ImageLoader {

    static {
        MultiME.classLoaded("unnamed.ImageLoader");
    }

    private ImageLoader() {
    }

    /**
     * sizeOut must have at least one element; on failure it may already hold the size.
     */
    public static Image loadScaledImage(String path, int width, int height, int[] sizeOut) {
        ResourceHandle handle = new ResourceHandle();
        try {
            handle.open(path);
            sizeOut[0] = (int) handle.size();
            InputStream in = handle.openInputStream();
            Image image = Image.createImage(in);
            in.close();
            // Returns only the scaled copy; the decoded full-size image is no longer referenced.
            return new ImageScaler(image, width, height).image;
        } catch (Exception e) {
            // A decode error, a missing file or a scaling error all end here with null.
            return null;
        } finally {
            try {
                handle.close();
            } catch (Exception e) {
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.ImageLoader");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
