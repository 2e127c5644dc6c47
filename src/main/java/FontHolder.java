/*
 * Adapts a device Font to the TextRenderer interface, so that text is measured and drawn with that
 * font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontHolder extends TextRenderer {
    private FontHolder(Font f) {
        font = f;
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public final int getGlyphHeight() {
        return font.getHeight();
    }

    public final int getLineHeight() {
        // Returns the distance from the top of the font to its baseline, which is less than the
        // full glyph height.
        return font.getBaselinePosition();

    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        // The drawing colour is taken from the inherited color field.
        g.setColor(super.color);
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }

    public static TextRenderer getFont() {
        // Small plain system face, while the no-argument constructor falls back to the device
        // default font.
        return new FontHolder(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    private Font font;

    public FontHolder() {
        font = Font.getDefaultFont();
    }
}
