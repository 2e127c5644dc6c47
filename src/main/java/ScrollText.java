/*
 * Shows a block of text wrapped to the screen width and scrolls it one and a half lines per key
 * press. setText wraps the string and fixes the text height and the step size. A press maps to a
 * game action, and startScroll sets a target offset. render then moves scrollY half a step per
 * paint toward that target, draws the visible lines and the scroll bar, and updates the canvas
 * hint arrows. While a step is running the screen stays dirty, so every frame keeps painting.
 */
import javax.microedition.lcdui.Graphics;

public class ScrollText extends Screen
{
    public TextRenderer font;
    private String[] lines;
    /**
     * Offset of the text from the view top: 0 at the start, negative once scrolled down, and held
     * by startScroll's targets no lower than height - textHeight.
     */
    private int scrollY;
    /**
     * Target offset of the current scroll step.
     */
    private int hideThreshold;
    private int textHeight;
    private int scrollDelta;
    /**
     * 0 when idle, -1 when moving toward the text's end, 1 when moving toward its start.
     */
    private byte scrollDirection;
    private boolean loop;
    
    public ScrollText() {
        this.font = FontHolder.getFont();
        this.scrollY = 0;
        this.hideThreshold = 0;
        this.textHeight = 0;
        this.scrollDelta = 0;
        this.loop = false;
    }
    
    public final void setText(final String s) {
        final int n = 1 + this.font.getGlyphHeight();
        this.lines = null;
        System.gc();
        // Wraps to the width left beside the scroll bar. Example: glyph height 11 gives a line
        // pitch of 12 and a step of 18, and 10 lines give a textHeight of 122.
        this.lines = Utils.wrapText(s, this.width - Utils.barWidth, this.font);
        this.textHeight = this.lines.length * n + 2;
        this.scrollDelta = n + (n >> 1);
        this.dirty = true;
    }
    
    public void render(final Graphics g) {
        final int length = this.lines.length;
        int n = 1;
        final int n2 = 1 + this.font.getGlyphHeight();
        // Half a step per paint: with a step of 18 the text moves 9 pixels a frame and arrives in
        // two frames.
        switch (this.scrollDirection) {
            case -1: {
                this.scrollY -= (this.scrollDelta >> 1);
                if (this.scrollY <= this.hideThreshold) {
                    this.scrollY = this.hideThreshold;
                    if (this.loop) {
                        this.startScroll(6);
                        break;
                    }
                    this.scrollDirection = 0;
                    break;
                }
                else {
                    break;
                }
            }
            case 1: {
                this.scrollY += (this.scrollDelta >> 1);
                if (this.scrollY >= this.hideThreshold) {
                    this.scrollY = this.hideThreshold;
                    if (this.loop) {
                        this.startScroll(1);
                        break;
                    }
                    this.scrollDirection = 0;
                    break;
                }
                else {
                    break;
                }
            }
        }
        if (!this.dirty) {
            return;
        }
        // Hints apply only when the text overflows: 1 at the end, 2 at the start, 3 in between.
        // Setting needsRedraw makes the canvas redraw the overlay with the new hint.
        if (this.height < this.textHeight) {
            this.canvas.needsRedraw = true;
            if (this.scrollY + this.textHeight <= this.height) {
                GameCanvas.hintState = 1;
            }
            else if (this.scrollY == 0) {
                GameCanvas.hintState = 2;
            }
            else {
                GameCanvas.hintState = 3;
            }
        }
        for (int i = 0; i < length; ++i) {
            // Only lines at least partly inside the view are drawn, and the first line starts one
            // pixel below the offset.
            if (this.scrollY + n >= -n2 && this.scrollY + n < this.height) {
                this.font.drawString(g, this.lines[i], 1, this.scrollY + n, Graphics.TOP | Graphics.LEFT);
            }
            n += n2;
        }
        if (this.visible) {
            Utils.drawScrollBar(g, -this.scrollY, this.textHeight, this.height, this.width, this.height);
        }
        // dirty stays set while scrolling, so the next render keeps animating.
        if (this.scrollDirection == 0) {
            this.dirty = false;
        }
    }
    
    // n is a game action: 1 = up, 6 = down
    private void startScroll(final int n) {
        switch (n) {
            case 1: {
                if ((this.hideThreshold = this.scrollY + this.scrollDelta) > 0) {
                    this.hideThreshold = 0;
                }
                this.scrollDirection = 1;
                break;
            }
            case 6: {
                // Example: height 100, textHeight 122, step 18. From 0 the target is -18. From -18
                // it would be -36, but -36 + 122 = 86 is less than 100, so it clamps to -22.
                if ((this.hideThreshold = this.scrollY - this.scrollDelta) + this.textHeight < this.height) {
                    this.hideThreshold = -this.textHeight + this.height;
                }
                this.scrollDirection = -1;
                break;
            }
        }
    }
    
    public final void handleKey(final int n, final boolean b) {
        // Keys are ignored until the current step ends. Only presses start a step, and only when
        // the text is taller than the view; other game actions fall through startScroll's switch.
        if (this.scrollDirection != 0) {
            return;
        }
        if (b && this.textHeight > this.height) {
            this.startScroll(this.canvas.translateAction(n));
        }
        this.dirty = true;
    }
    
    public final void tick() {
    }
    
    public final void onEnter() {
        // Only the offset is reset; scrollDirection and the target keep their values.
        this.scrollY = 0;
    }
}
