/*
 * Decodes a GIF held in a byte array into a looping series of full-screen ARGB images. decode
 * first walks every block once to count the image descriptors. It then rewinds pos to first, the
 * offset just past the header and global colour table. Each nextFrame call reads the graphic
 * control values it meets, decodes one frame's LZW data, paints it onto the shared pixels canvas
 * and makes an Image from that canvas. It then applies the disposal so the next frame starts from
 * the right background. pos is the one cursor every private reader shares, and each reader leaves
 * it just past the bytes it consumed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * An animated GIF: nextFrame gives the frames in order, and after the last the first again (a GIF
 * of one frame gives it once, then null with no more frames); frameDelay is the delay of the
 * frame just given, in 10 ms units.
 */
public final class Animation {

    static {
        MultiME.classLoaded("unnamed.Animation");
    }
    /**
     * Set by skipToImage from each graphic control extension. A frame without one of its own
     * reuses the last delay read, as do the disposal and transparent values.
     */
    public int frameDelay;
    private byte[] data;
    /**
     * Read cursor into data.
     */
    private int pos;
    /**
     * Offset of the first block after the header and global colour table; nextFrame rewinds to it
     * to loop.
     */
    private int first;
    private final int width;
    private final int height;
    private final int[] globalColors;
    /**
     * Logical-screen canvas of width*height ARGB values that frames are drawn over in turn; it
     * starts all zero, which is fully transparent.
     */
    private int[] pixels;
    private int transparent = -1;
    private int disposal;
    /**
     * Cleared by decode for a single-frame GIF, and by nextFrame when no frame is found even after
     * rewinding.
     */
    private boolean more = true;

    private Animation(byte[] data) {
        this.data = data;
        // Logical screen size is little-endian at offsets 6 and 8. The flags at 10 hold the
        // global-table bit and its size exponent, and the header and screen descriptor end at 13.
        width = u16(6);
        height = u16(8);
        int flags = data[10] & 0xFF;
        pos = 13;
        // A table of 2 << (flags & 7) entries: for flags & 7 = 7 that is 256 colours in 768 bytes,
        // and colors leaves pos just after them.
        globalColors = ((flags & 0x80) != 0) ? colors(2 << (flags & 7)) : null;
        first = pos;
        pixels = new int[width * height];
    }

    /** The animation in a GIF, or null when the data is no GIF with a frame. */
    public static Animation decode(byte[] data) {
        try {
            // Under 13 bytes there is no room for the header and screen descriptor the constructor
            // reads.
            if ((data.length < 13) || (data[0] != 'G') || (data[1] != 'I') || (data[2] != 'F')) {
                return null;
            }
            Animation a = new Animation(data);
            int frames = 0;
            // The first pass only counts frames, so a malformed block structure fails here and is
            // caught below.
            while (a.skipToImage()) {
                frames++;
                a.skipImage();
            }
            if (frames < 1) {
                return null;
            }
            a.more = frames > 1;
            // Rewound so the first nextFrame call starts at the first frame again.
            a.pos = a.first;
            return a;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final Image nextFrame() {
        // When no image descriptor follows (trailer or end of data), it loops back to the first
        // frame unless the GIF has only one.
        if (!skipToImage()) {
            pos = first;
            if (!more || !skipToImage()) {
                more = false;
                return null;
            }
        }
        // The image descriptor holds left, top, width and height as little-endian pairs after the
        // 0x2C byte, then flags at +9; it is 10 bytes long.
        int x = u16(pos + 1);
        int y = u16(pos + 3);
        int w = u16(pos + 5);
        int h = u16(pos + 7);
        int flags = data[pos + 9] & 0xFF;
        pos += 10;
        // A local colour table replaces the global one for this frame only.
        int[] table = ((flags & 0x80) != 0) ? colors(2 << (flags & 7)) : globalColors;
        byte[] indexes = lzw(w * h);
        // Disposal 3 restores the canvas to its state before this frame, so the canvas is copied
        // before drawing.
        int[] before = (disposal == 3) ? copy(pixels) : null;
        int[] rows = new int[h];
        // rows maps the i-th stored row to its image row. Without the interlace flag only pass 4
        // runs, giving 0,1,2,... With the flag, passes 0 to 3 start at 0, 4, 2, 1 with steps 8, 8,
        // 4, 2. For h = 5 this gives 0, 4, 2, 1, 3.
        for (int pass = ((flags & 0x40) != 0) ? 0 : 4, last = ((flags & 0x40) != 0) ? 4 : 5, k = 0; pass < last; pass++) {
            for (int r = (pass == 4) ? 0 : (pass == 0) ? 0 : (8 >> pass), step = (pass == 4) ? 1 : (pass == 0) ? 8 : (8 >> (pass - 1)); r < h; r += step) {
                rows[k++] = r;
            }
        }
        for (int i = 0; i < h; i++) {
            int py = y + rows[i];
            for (int px = 0; px < w; px++) {
                int c = indexes[i * w + px] & 0xFF;
                // Transparent pixels keep what earlier frames drew, and parts of the frame outside
                // the logical screen are clipped.
                if ((c != transparent) && (py < height) && (x + px < width)) {
                    pixels[py * width + x + px] = table[c];
                }
            }
        }
        // The Image is created before disposal is applied, so it shows this frame over what came
        // before.
        Image frame = Image.createRGBImage(pixels, width, height, true);
        // Disposal 2 clears the frame's rectangle to transparent for the next frame, and disposal
        // 3 puts back the saved canvas.
        if (disposal == 2) {
            for (int py = y; py < Math.min(height, y + h); py++) {
                for (int px = x; px < Math.min(width, x + w); px++) {
                    pixels[py * width + px] = 0;
                }
            }
        } else if (before != null) {
            pixels = before;
        }
        return frame;
    }

    public final boolean hasMoreFrames() {
        return more;
    }

    public final void close() {
        data = null;
        pixels = null;
    }

    public String toString() {
        return "GIF " + width + "x" + height;
    }

    /** Reads the blocks before the next image descriptor, keeping the graphic control values. */
    private boolean skipToImage() {
        // Walks extension blocks (0x21) until an image descriptor (0x2C) and leaves pos on it. Any
        // other byte, such as the trailer, ends the frames.
        while (pos < data.length) {
            int b = data[pos] & 0xFF;
            if (b == 0x2C) {
                return true;
            }
            if (b != 0x21) {
                return false;
            }
            // Graphic control extension: a block size byte, packed flags, a 2-byte delay and the
            // transparent index. Its values stay in force until another one is met.
            if ((data[pos + 1] & 0xFF) == 0xF9) {
                int flags = data[pos + 3] & 0xFF;
                disposal = (flags >> 2) & 7;
                frameDelay = u16(pos + 4);
                transparent = ((flags & 1) != 0) ? (data[pos + 6] & 0xFF) : -1;
            }
            // Steps past the introducer and label, then over the sub-blocks.
            pos += 2;
            skipBlocks();
        }
        return false;
    }

    private void skipImage() {
        int flags = data[pos + 9] & 0xFF;
        // Skips the 10 descriptor bytes, the local colour table if present and the LZW minimum
        // code size byte, then the data sub-blocks.
        pos += 10 + (((flags & 0x80) != 0) ? 3 * (2 << (flags & 7)) : 0) + 1;
        skipBlocks();
    }

    private void skipBlocks() {
        int n;
        // Each sub-block is a length byte followed by that many bytes. A zero length ends the run
        // and leaves pos after it.
        while ((n = data[pos++] & 0xFF) != 0) {
            pos += n;
        }
    }

    private int[] colors(int n) {
        // Always 256 entries so any 8-bit index is in range; entries past n stay 0, which is
        // transparent.
        int[] c = new int[256];
        for (int i = 0; i < n; i++, pos += 3) {
            c[i] = 0xFF000000 | ((data[pos] & 0xFF) << 16) | ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
        }
        return c;
    }

    /** Decodes the LZW data at pos into count colour indexes. */
    private byte[] lzw(int count) {
        // Codes start at minSize + 1 bits, clear resets the table, and clear + 1 ends the data.
        // For minSize 2, clear is 4, end is 5 and the first new code is 6.
        int minSize = data[pos++] & 0xFF;
        int clear = 1 << minSize;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        byte[] out = new byte[count];
        int size = minSize + 1;
        int next = clear + 2;
        int old = -1;
        int firstByte = 0;
        int bits = 0;
        int datum = 0;
        int block = 0;
        int n = 0;
        while (n < count) {
            // Bits are taken least significant first across sub-blocks; block counts the bytes
            // left in the current one.
            while (bits < size) {
                if (block == 0) {
                    block = data[pos++] & 0xFF;
                    // A zero-length block ends the data before count indexes. pos is stepped back
                    // so skipBlocks consumes the terminator, and the rest of out stays 0.
                    if (block == 0) {
                        pos--;
                        skipBlocks();
                        return out;
                    }
                }
                datum |= (data[pos++] & 0xFF) << bits;
                bits += 8;
                block--;
            }
            int code = datum & ((1 << size) - 1);
            datum >>= size;
            bits -= size;
            if (code == clear) {
                size = minSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            // The first code after a clear is a literal with no previous string to extend.
            if (old == -1) {
                out[n++] = suffix[code] = (byte) code;
                firstByte = code;
                old = code;
                continue;
            }
            int in = code;
            int top = 0;
            // A code not yet in the table stands for the previous string plus that string's own
            // first byte.
            if (code >= next) {
                stack[top++] = (byte) firstByte;
                code = old;
            }
            // Codes above clear are table entries, walked back to their root literal, so the stack
            // holds the string in reverse.
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            firstByte = code & 0xFF;
            stack[top++] = (byte) firstByte;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) firstByte;
                next++;
                // Code width grows once next reaches 2^size, up to 12 bits; for example, at size 3
                // next reaching 8 makes it 4.
                if (((next & ((1 << size) - 1)) == 0) && (next < 4096)) {
                    size++;
                }
            }
            old = in;
            // A string longer than the indexes still wanted is cut off.
            while ((top > 0) && (n < count)) {
                out[n++] = stack[--top];
            }
        }
        // Skips what is left of the current sub-block so the following skipBlocks starts on a
        // block boundary.
        while (block > 0) {
            pos++;
            block--;
        }
        skipBlocks();
        return out;
    }

    private int u16(int at) {
        // GIF numbers are little-endian.
        return (data[at] & 0xFF) | ((data[at + 1] & 0xFF) << 8);
    }

    private static int[] copy(int[] a) {
        int[] b = new int[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.Animation");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
