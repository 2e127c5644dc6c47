import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * BitmapFont encapsulates a bitmap image of a font, with a supplied array of
 * character widths.
 *
 * Strings are drawn by iterating over all characters of the string and using
 * Image.drawRegion to draw the corresponding letter glyph at the current
 * position. The string can optionally be drawn above a solid background.
 *
 * The font data starts with a version byte, the number of characters and the
 * number of rows; version 2 and above then store the line height. Each
 * character follows as its char value and its glyph width.
 */
public final class BitmapFont extends TextRenderer {
    // Saves character glyph widths of this font.
    private byte[] charWidths;
    private short[] charOffsets; // x offset from the beginning of the image of each character
    /**
     * Maps a char value to its glyph index, so only chars below 1000 are allowed, and chars
     * missing from the font map to glyph 0.
     */
    private char[] charIndex = new char[1000];

    private Image image = null; // Our font rendered into a single image with multiple rows.
    private byte rows = 1;

    public int letterSpacing = 0;
    public int lineHeight = 10;
    public int backgroundColor = 0x000000;
    public boolean noBackground = true; // toggle background rendering

    // Constructor, reads the font data from the start of the stream, then
    // supplies the graphics glyphs of the font with the created Image object.
    public BitmapFont(InputStream glyphData, Image im) throws IOException {
        image = im;
        readFont(glyphData);
    }

    // Reads the font definition from the stream.
    private void readFont(InputStream indata) throws IOException {
        DataInputStream dis = new DataInputStream(indata);
        byte version = dis.readByte();
        // A signed byte, so 127 is the most glyphs a font can hold.
        byte length = dis.readByte();
        rows = dis.readByte();
        if (version > 1) {
            lineHeight = (int) dis.readShort();
        } else {
            // Version 1 fonts have no stored line height, so the height of one glyph row is used.
            lineHeight = getGlyphHeight();
        }
        charWidths = new byte[length];
        charOffsets = new short[length];
        for (int i = 0; i < length; i++) {
            char c = dis.readChar();
            charIndex[c] = (char) i;
            charWidths[i] = dis.readByte();
            int offset = 0;
            // Offsets add up the widths of all earlier glyphs, which means all glyphs sit in the
            // first row; for example, widths 3, 5 give offsets 0, 3, 8.
            for (int j = 0; j < i; j++) {
                offset += charWidths[j];
            }
            charOffsets[i] = (short) offset;
        }
    }

    // Returns pixel width of a string in the current font.
    public final int stringWidth(String text) {
        int r = 0;
        int n = text.length();
        int i = 0;
        try {
            // A bad character stops the count, and the width measured up to that point is
            // returned.
            for (i = 0; i < n; i++) {
                r += charWidths[charIndex[text.charAt(i)]] + letterSpacing;
            }
        } catch (Exception e) {
            System.err.println("Invalid charcter: " + text.charAt(i) + " in: " + text);
        }
        return r;
    }

    public final int getGlyphHeight() {
        return image.getHeight() / rows;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    // A simple alignment-supporting string drawing function.
    public final void drawString(Graphics g, String text, int x, int y, int a) {
        int n = text.length();
        int gh = getGlyphHeight();
        int cx = (a & Graphics.RIGHT) == Graphics.RIGHT ? x - stringWidth(text)
                : (a & Graphics.HCENTER) == Graphics.HCENTER ? x - (stringWidth(text) >> 1) : x;
        int cy = (a & Graphics.BOTTOM) == Graphics.BOTTOM ? y - gh
                : (a & Graphics.VCENTER) == Graphics.VCENTER ? y - (gh >> 1) : y;
        if (!noBackground) {
            g.setColor(backgroundColor);
            // The background is one pixel larger than the text on every side.
            g.fillRect(cx - 1, cy - 1, stringWidth(text) + 2, gh + 2);
        }
        for (int i = 0; i < n; i++) {
            char ci = charIndex[text.charAt(i)];
            byte dx = charWidths[ci];
            // Always draws from the top row, whatever the number of rows.
            g.drawRegion(image, charOffsets[ci], 0, dx, gh, Sprite.TRANS_NONE, cx, cy, Graphics.TOP | Graphics.LEFT);
            cx += dx + letterSpacing;
        }
    }
}
