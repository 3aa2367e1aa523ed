package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/** Draws text in one font: its width, its line height, and the text in a colour. */
public final class TextRenderer {

    static {
        MultiME.classLoaded("unnamed.TextRenderer");
    }
    private final Font font;
    public final int lineHeight;

    public TextRenderer(Font font) {
        this.font = font;
        lineHeight = font.getHeight();
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /** Anchor 0 means top left. */
    public final void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("unnamed.TextRenderer");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
