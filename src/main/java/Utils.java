/*
 * Static helpers for drawing a scroll bar, loading images and bitmap fonts, wrapping text to a
 * pixel width and showing debug messages on a form.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * Collection of random static functions.
 */
public final class Utils {
    public static int fillColor = 0xDD0000;
    public static int borderColor = 0x000000;
    public static int barWidth = 4;
    private static Form debugForm;

    public static void drawScrollBar(Graphics g, int start, int total, int count, int x, int h) {
        // Thumb height is proportional to the visible count, plus one, capped at h. With start 2,
        // total 10, count 4 and h 100, the thumb is 41 pixels high at y 20.
        int fullh = count * h / total + 1;
        if (fullh > h) {
            fullh = h;
        }
        g.setColor(Utils.fillColor);
        g.fillRect(x - barWidth, start * h / total, barWidth, fullh);
        g.setColor(Utils.borderColor);
        g.drawRect(x - barWidth, 0, barWidth - 1, h - 1);
    }

    /**
     * Any failure while creating the image is rethrown as an IOException naming the resource.
     */
    public static Image loadImage(String name) throws IOException {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Failed to load/create file: " + name);
        }
    }

    /**
     * The glyph image comes from ImageLoader; the widths come from the entry "dat" plus the name
     * in the same resource, whose size openEntry returns.
     */
    public static BitmapFont loadFont(String path, String name) throws IOException {
        Image image = new ImageLoader(path).loadImage(name);
        try {
            DataStream input = new DataStream(GameCanvas.getInstance().getClass().getResourceAsStream(path));
            byte[] buf = new byte[input.openEntry("dat" + name)];
            input.read(buf);
            input.close();
            return new BitmapFont(new ByteArrayInputStream(buf), image);
        } catch (Exception e) {
            throw new IOException("Unable to load font from " + path + " " + name);
        }
    }

    /**
     * Splits at spaces and newlines, keeping each word's trailing space; a word longer than maxW
     * still gets a line of its own. For "ab cd" where "ab " plus "cd" reaches maxW, the result is
     * "ab " and "cd".
     */
    public static String[] wrapText(String s, int maxW, TextRenderer font) {
        Vector lines = new Vector();
        StringBuffer buffer = new StringBuffer();
        int k = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            String wrapped = null;
            if (c == ' ' || i == len - 1 || c == '\n') {
                wrapped = s.substring(k, i + 1);
                // Starts a new line when the buffered text plus the next word would reach maxW.
                if (buffer.length() > 0 && font.stringWidth(buffer.toString()) + font.stringWidth(wrapped) >= maxW) {
                    lines.addElement(buffer.toString());
                    buffer.setLength(0);
                }
                // A newline forces a break, and the newline character itself is left out of the
                // line.
                if (c == '\n') {
                    buffer.append(s.substring(k, i));
                    lines.addElement(buffer.toString());
                    buffer.setLength(0);
                    wrapped = null;
                }
                if (wrapped != null) {
                    buffer.append(wrapped);
                }
                k = i + 1;
            }
        }
        if (buffer.length() > 0) {
            lines.addElement(buffer.toString());
        }
        String[] arr = new String[lines.size()];
        for (int j = 0; j < arr.length; j++) {
            arr[j] = (String) lines.elementAt(j);
        }
        System.gc();
        return arr;
    }

    public static void logDebug(String msg, Display display) {
        // Starts a new form once more than five messages are listed; the newest message goes on
        // top and the form becomes the current display.
        if ((debugForm == null) || (debugForm.size() > 5)) {
            debugForm = new Form("DebugLog");
        }
        debugForm.insert(0, new StringItem(null, msg));
        System.out.println("DEBUG> " + msg);
        display.setCurrent(debugForm);
    }

    private Utils() {
    }
}
