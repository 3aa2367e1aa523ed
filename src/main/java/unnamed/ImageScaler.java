/*
 * Builds a copy of an image resized by nearest-neighbour sampling so that it fits a box while
 * keeping its aspect ratio; the box's width or height is filled exactly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** An image scaled to fit a width and height, keeping its proportions; widthScale and heightScale are its size. */
public final class ImageScaler {

    static {
        MultiME.classLoaded("unnamed.ImageScaler");
    }
    final Image image;
    final int widthScale;
    final int heightScale;

    ImageScaler(Image source, int width, int height) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Compares aspect ratios without division: 200x100 into 50x50 gives 10000 > 5000, so the
        // width is filled with 50 and the height becomes 100*50/200 = 25.
        if (w * height > h * width) {
            widthScale = width;
            heightScale = Math.max(1, h * width / w);
        } else {
            heightScale = height;
            widthScale = Math.max(1, w * height / h);
        }
        // Holds every source pixel in memory at once, w*h ints.
        int[] from = new int[w * h];
        source.getRGB(from, 0, w, 0, 0, w, h);
        int[] to = new int[widthScale * heightScale];
        for (int y = 0; y < heightScale; y++) {
            for (int x = 0; x < widthScale; x++) {
                // Each target pixel takes the source pixel at the proportional spot: with w 200
                // and widthScale 50, x 10 reads column 10*200/50 = 40.
                to[y * widthScale + x] = from[(y * h / heightScale) * w + x * w / widthScale];
            }
        }
        image = Image.createRGBImage(to, widthScale, heightScale, true);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.ImageScaler");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
