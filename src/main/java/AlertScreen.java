/*
 * Scrolling text panel inset 2 pixels on every side, with drawing shifted and clipped to that
 * inner area.
 */
import javax.microedition.lcdui.Graphics;

public final class AlertScreen extends ScrollText {

    public AlertScreen() {
        super();

        setSize(canvas.viewWidth - 4, canvas.viewHeight - 4);
    }

    public final void render(Graphics g) {
        g.translate(2, 2);
        g.setClip(0, 0, width, height);
        super.render(g);
    }
}
