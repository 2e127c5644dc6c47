/*
 * Menu item on the question button that marks up to three players with colour bars and scrolls
 * text wider than its frame back and forth. setText resets the player list and measures how far
 * the text overflows; draw advances the scroll only while the item is focused and not showing all
 * players.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends MenuItem {
    /**
     * Holds at most three players; setText resets the count to zero.
     */
    private Player[] items = new Player[3];
    private int itemCount = 0, overflow = 0, offset = 0, frameWidth = 0, pause = 0;
    private byte dir = 1;
    public static boolean showAll = false;

    public ScrollingText(MenuLayout owner) {
        super(owner, null, GameScreen.questionButton, 2);
        showText = false;
    }

    public final void setText(String text) {
        this.text = text;
        itemCount = 0;
        // The frame is the image width less one sixteenth; overflow is how many pixels the text is
        // wider than that.
        frameWidth = image.getWidth() - (image.getWidth() >> 4);
        overflow = layout.font.stringWidth(text) - frameWidth;
        showAll = false;
    }

    public final void addItem(Player player) {
        items[itemCount++] = player;
    }

    public final void draw(Graphics g, int x, int y, boolean f) {
        int stepX = 0, stepW = 0;
        super.draw(g, x, y, f);
        if (itemCount > 0) {
            // Bars split the frame width evenly by player count; only the human player's bar is
            // drawn unless showAll is set.
            int tx = (width >> 1) - (image.getWidth() >> 1) + (image.getWidth() >> 5);
            stepW = (image.getWidth() - (image.getWidth() >> 4)) / itemCount;
            for (int k = 0; k < itemCount; k++) {
                Player player = items[k];
                if (showAll || player == GameController.humanPlayer) {
                    g.setColor(Player.palette[player.colorIndex]);
                    g.fillRect(tx, textY + 2, stepW, layout.font.getGlyphHeight() - 2);
                    tx += stepW;
                }
            }
        }
        if (overflow > 0) {
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            int tx = (width >> 1) - (frameWidth >> 1);
            g.setClip(tx, textY, frameWidth, textY + image.getHeight());
            layout.font.drawString(g, text, tx - offset, textY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, clipW, clipH);
            // When not focused, or when all players are shown, the scroll returns to its start.
            if (!f || showAll) {
                offset = 0;
                dir = 1;
                pause = 0;
                return;
            }
            // Moves width/64 pixels per step (2 for a 128-pixel item) on every second call,
            // reverses at either end and then waits 10 calls.
            if (pause == 0) {
                offset += dir * (width >> 6);
                if (offset >= overflow) {
                    dir = -1;
                    pause = 10;
                } else if (offset <= 0) {
                    dir = 1;
                    pause = 10;
                } else {
                    pause = 1;
                }
            } else {
                pause--;
            }
        } else {
            layout.font.drawString(g, text, textX, textY, Graphics.HCENTER | Graphics.TOP);
        }
    }

}
