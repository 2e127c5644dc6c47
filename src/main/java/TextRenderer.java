import javax.microedition.lcdui.Graphics;

/**
 * TextRenderer abstract class (font renderer).
 */
public abstract class TextRenderer {

    /**
     * Extra pixels between glyphs, set by subclasses as they need.
     */
    public int spacing = 0;

    public abstract int stringWidth(String text);

    public abstract int getGlyphHeight();

    public abstract int getLineHeight();

    public abstract void drawString(Graphics g, String s, int x, int y, int a);
}
