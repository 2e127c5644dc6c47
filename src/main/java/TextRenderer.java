import javax.microedition.lcdui.Graphics;

/**
 * TextRenderer abstract class (font renderer).
 */
public abstract class TextRenderer {

    /**
     * The colour text is drawn in, by the renderers that can colour it.
     */
    public int color = 0;

    public abstract int stringWidth(String text);

    public abstract int getGlyphHeight();

    public abstract int getLineHeight();

    public abstract void drawString(Graphics g, String s, int x, int y, int a);
}
