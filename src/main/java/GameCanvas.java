/*
 * Runs the game's single canvas. init builds the one instance, lays out a header band, a view area
 * and a footer band, and starts a thread whose loop ticks the current Screen, repaints, and pads
 * each frame to about 50 ms. setScreen swaps the active Screen, and paint draws the background,
 * then the Screen shifted into the view area, then the header, footer, hint arrows, title and
 * soft-key labels. The tick in run and the synchronized paint share the canvas monitor, so a tick
 * never overlaps a paint. Key presses go to the Screen first; outside fullScreen mode they may
 * then fire its back, primary or default command through the Screen's owner.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    private static GameCanvas instance;
    /**
     * Loop condition, checked after each frame; stop clears it, and the loop ends once the current
     * frame finishes.
     */
    private boolean running;
    private Thread thread;
    private static Screen currentScreen;
    /**
     * Set by setScreen so that run skips one tick for the newly installed Screen, which is painted
     * once before it first ticks.
     */
    private boolean screenChanged;
    public static int width;
    public static int height;
    /**
     * Controls only whether the header, footer, labels and soft-key commands are used; the
     * constructor always puts the platform Canvas into full-screen mode.
     */
    private static boolean fullScreen;
    public static TextRenderer menuFont;
    public static TextRenderer titleFont;
    public static int labelMargin;
    public static int labelBottomMargin;
    public static int titleX;
    public static int titleY;
    public static int titleHAnchor;
    public static int titleVAnchor;
    public static Image background;
    public static int backColor;
    private static int backgroundX;
    private static int backgroundY;
    private static boolean fillBackground;
    /**
     * When true, paint also draws the overlay; drawOverlay clears it, so the overlay is drawn once
     * until setScreen, showNotify or a Screen sets it again.
     */
    public boolean needsRedraw;
    public static Image headerImage;
    public static Image footerImage;
    public static Image hintImage;
    /**
     * Bit mask read by drawOverlay; setScreen resets it to 0.
     */
    public static int hintState;
    /**
     * Filled in by layout: the rows above and below the view area and the view's size, which the
     * Screen receives through setSize.
     */
    public int topHeight;
    public int bottomHeight;
    public int viewWidth;
    public int viewHeight;
    
    static {
        GameCanvas.fullScreen = false;
        GameCanvas.menuFont = FontHolder.getFont();
        GameCanvas.titleFont = FontHolder.getFont();
        GameCanvas.labelMargin = 10;
        GameCanvas.labelBottomMargin = 10;
        GameCanvas.titleX = 40;
        GameCanvas.titleY = 20;
        GameCanvas.titleHAnchor = Graphics.HCENTER;
        GameCanvas.titleVAnchor = Graphics.TOP;
        GameCanvas.background = null;
        GameCanvas.backColor = 0;
        GameCanvas.backgroundX = 0;
        GameCanvas.backgroundY = 0;
        GameCanvas.fillBackground = false;
        GameCanvas.headerImage = null;
        GameCanvas.footerImage = null;
        GameCanvas.hintImage = null;
        GameCanvas.hintState = 0;
    }
    
    public static GameCanvas getInstance() {
        return GameCanvas.instance;
    }
    
    /**
     * Only the first call creates the canvas and its thread; later calls return the existing
     * instance and ignore their arguments.
     */
    public static GameCanvas init(final int width, final int height) {
        if (GameCanvas.instance == null) {
            GameCanvas.instance = new GameCanvas(width, height);
        }
        return GameCanvas.instance;
    }
    
    public final void setFullScreen(final boolean fullScreen) {
        GameCanvas.fullScreen = fullScreen;
        // Layout is rerun because the header and footer bands are reserved only outside fullScreen
        // mode.
        this.layout();
    }
    
    public static Screen getScreen() {
        return GameCanvas.currentScreen;
    }
    
    /**
     * onEnter runs on the caller's thread before the Screen is published, and the swap happens
     * under the canvas lock, so it cannot land in the middle of a tick or a paint.
     */
    public final void setScreen(final Screen currentScreen) {
        GameCanvas.hintState = 0;
        this.needsRedraw = true;
        currentScreen.dirty = true;
        currentScreen.onEnter();
        synchronized (this) {
            GameCanvas.currentScreen = currentScreen;
            this.screenChanged = true;
        }
    }
    
    public static void clearBackground() {
        GameCanvas.background = null;
        // Dropping the reference and requesting collection frees the image's memory; paint then
        // falls back to filling with backColor.
        System.gc();
    }
    public final void run() {
        do {
            final long currentTimeMillis = System.currentTimeMillis();
            // screenChanged is read without the lock; a frame that sees it set only clears it and
            // skips the tick.
            if (GameCanvas.currentScreen != null && !this.screenChanged) {
                synchronized (this) {
                    GameCanvas.currentScreen.tick();
                }
            }
            else {
                this.screenChanged = false;
            }
            try {
                // Gives up the CPU briefly even when the frame budget is already spent.
                Thread.sleep(1L);
            }
            catch (Exception ex3) {}

            // repaint only queues a paint, and serviceRepaints blocks until paint has run, so the
            // timing below includes the paint.
            if (this.isShown()) {
                this.repaint();
                this.serviceRepaints();
            }

            // Keep each frame at least 50 ms long
            final long n;
            // Example: a frame that took 30 ms waits 20 ms more, and one that took 60 ms does not
            // wait. wait releases the monitor, so paint and setScreen can proceed meanwhile.
            if ((n = System.currentTimeMillis() - currentTimeMillis) < 50L) {
                synchronized (this) {
                    try {
                        this.wait(50L - n);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } while (this.running);
        this.thread = null;
        System.out.println("Thread finished.");
    }

    /**
     * True before the thread starts and after run has returned, not merely once stop is called.
     */
    public final boolean isStopped() {
        return this.thread == null;
    }

    public final void stop() {
        this.running = false;
    }

    public static void setBackgroundOffset(final int backgroundX, final int backgroundY) {
        GameCanvas.backgroundX = backgroundX;
        GameCanvas.backgroundY = backgroundY;
    }
    
    /**
     * Forces a full redraw, including the overlay, when the canvas is shown again.
     */
    public final void showNotify() {
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.dirty = true;
            GameCanvas.currentScreen.setActive(true);
        }
        this.needsRedraw = true;
    }
    
    public final void hideNotify() {
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.setActive(false);
        }
    }
    
    /**
     * Synchronized on the same monitor as the tick in run, so a Screen is never drawn in the
     * middle of an update.
     */
    public final synchronized void paint(final Graphics graphics) {
        // With no Screen the background is always drawn; otherwise it is drawn only while the
        // Screen marks itself dirty.
        boolean b = true;
        if (GameCanvas.currentScreen != null) {
            b = GameCanvas.currentScreen.dirty;
        }
        if (b) {
            // If the physical screen is taller than the logical height, the strip below that
            // height is filled with backColor.
            if (this.getHeight() > GameCanvas.height) {
                graphics.setColor(GameCanvas.backColor);
                graphics.fillRect(0, GameCanvas.height, this.getWidth(), this.getHeight() - GameCanvas.height);
            }
            // The clip keeps the background inside the view area, off the header and footer bands.
            graphics.setClip(0, this.topHeight, this.viewWidth, this.viewHeight);
            if (GameCanvas.background != null) {
                if (GameCanvas.fillBackground) {
                    graphics.setColor(GameCanvas.backColor);
                    graphics.fillRect(0, this.topHeight, this.viewWidth, this.viewHeight);
                }
                // backgroundX and backgroundY are offsets from the view's top-left corner; layout
                // resets them to 0.
                graphics.drawImage(GameCanvas.background, GameCanvas.backgroundX, this.topHeight + GameCanvas.backgroundY, Graphics.TOP | Graphics.LEFT);
            }
            else {
                graphics.setColor(GameCanvas.backColor);
                graphics.fillRect(0, this.topHeight, this.viewWidth, this.viewHeight);
            }
            graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
        if (GameCanvas.currentScreen != null) {
            // The Screen draws in view coordinates, with y 0 at the bottom of the header band.
            // Subtracting the current translation undoes any translation that render left behind.
            graphics.translate(0, this.topHeight);
            GameCanvas.currentScreen.render(graphics);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        }
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        if (!GameCanvas.fullScreen && this.needsRedraw) {
            this.drawOverlay(graphics);
        }
    }
    
    /**
     * getGameAction throws for key codes that are not valid; those map to 0, which matches no game
     * action.
     */
    public final int translateAction(final int n) {
        try {
            return super.getGameAction(n);
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    public static boolean isRightSoftKey(final int n) {
        if (n == -7) {
            return true;
        }
        return false;
    }
    
    public final void keyPressed(final int n) {
        // The Screen handles the key first. If that switched screens, the old Screen's commands
        // must not fire.
        if (GameCanvas.currentScreen != null) {
            final Screen currentScreen = GameCanvas.currentScreen;
            GameCanvas.currentScreen.handleKey(n, true);
            if (currentScreen != GameCanvas.currentScreen) {
                return;
            }
            if (!GameCanvas.fullScreen) {
                // Key -6 fires backCommand, whose label drawOverlay puts near the left edge. Key
                // -7, the code isRightSoftKey tests for, fires primaryCommand, drawn near the
                // right edge. Any key that maps to FIRE fires defaultCommand. Each case needs both
                // the command and an owner to dispatch to.
                switch (n) {
                    case -7: {
                        if (GameCanvas.currentScreen.primaryCommand != null && GameCanvas.currentScreen.owner != null) {
                            GameCanvas.currentScreen.owner.handleScreenCommand(GameCanvas.currentScreen, GameCanvas.currentScreen.primaryCommand);
                            return;
                        }
                        break;
                    }
                    case -6: {
                        if (GameCanvas.currentScreen.backCommand != null && GameCanvas.currentScreen.owner != null) {
                            GameCanvas.currentScreen.owner.handleScreenCommand(GameCanvas.currentScreen, GameCanvas.currentScreen.backCommand);
                            return;
                        }
                        break;
                    }
                    default: {
                        if (this.translateAction(n) == Canvas.FIRE && GameCanvas.currentScreen.defaultCommand != null && GameCanvas.currentScreen.owner != null) {
                            GameCanvas.currentScreen.owner.handleScreenCommand(GameCanvas.currentScreen, GameCanvas.currentScreen.defaultCommand);
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }
    
    public final void keyReleased(final int n) {
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.handleKey(n, false);
        }
    }
    
    /**
     * Recomputes the bands and view size and passes the new size to the current Screen. Example
     * outside fullScreen: height 320, a header 20 tall, no footer and a glyph height of 12 give
     * topHeight 20, bottomHeight 20 and viewHeight 280. In fullScreen the view takes the whole
     * height, and bottomHeight keeps its old value.
     */
    private void layout() {
        this.viewWidth = GameCanvas.width;
        GameCanvas.backgroundX = 0;
        GameCanvas.backgroundY = 0;
        if (GameCanvas.fullScreen) {
            this.topHeight = 0;
            this.viewHeight = GameCanvas.height;
        }
        else {
            final int glyphHeight = GameCanvas.menuFont.getGlyphHeight();
            if (GameCanvas.headerImage != null) {
                this.topHeight = GameCanvas.headerImage.getHeight();
            }
            else {
                this.topHeight = 0;
            }
            if (GameCanvas.footerImage != null) {
                this.bottomHeight = GameCanvas.footerImage.getHeight();
            }
            else {
                // Without a footer, the bottom band mirrors the header's height.
                this.bottomHeight = this.topHeight;
            }
            // Both bands are at least as tall as one line of menuFont.
            if (this.topHeight < glyphHeight) {
                this.topHeight = glyphHeight;
            }
            if (this.bottomHeight < glyphHeight) {
                this.bottomHeight = glyphHeight;
            }
            this.viewHeight = GameCanvas.height - this.bottomHeight - this.topHeight;
        }
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.setSize(this.viewWidth, this.viewHeight);
        }
    }
    
    private void drawOverlay(final Graphics graphics) {
        if (GameCanvas.headerImage != null) {
            graphics.drawImage(GameCanvas.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (GameCanvas.footerImage != null) {
            graphics.drawImage(GameCanvas.footerImage, 0, GameCanvas.height - this.bottomHeight, Graphics.TOP | Graphics.LEFT);
        }
        // hintState bit 1 shows the upper half of the hint image, bit 2 the lower half
        if (GameCanvas.hintState > 0 && GameCanvas.hintImage != null) {
            // The hint image sits one pixel left of horizontal centre, flush with the bottom edge.
            // Example: a 20-pixel-tall image gets an upper clip of 11 rows starting at height -
            // 20, and a lower clip of 10 rows starting 11 rows further down.
            final int n = (GameCanvas.width >> 1) - (GameCanvas.hintImage.getWidth() >> 1) - 1;
            final int n2 = GameCanvas.height - GameCanvas.hintImage.getHeight();
            if ((GameCanvas.hintState & 1) == 1) {
                graphics.setClip(n, n2, GameCanvas.hintImage.getWidth(), (GameCanvas.hintImage.getHeight() >> 1) + 1);
                graphics.drawImage(GameCanvas.hintImage, n, n2, 0);
            }
            if ((GameCanvas.hintState & 2) == 2) {
                graphics.setClip(n, n2 + (GameCanvas.hintImage.getHeight() >> 1) + 1, GameCanvas.hintImage.getWidth(), GameCanvas.hintImage.getHeight() >> 1);
                graphics.drawImage(GameCanvas.hintImage, n, n2, 0);
            }
            // Restores the full clip before the title and labels are drawn.
            graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
        if (GameCanvas.currentScreen != null) {
            if (GameCanvas.currentScreen.title != null) {
                GameCanvas.titleFont.drawString(graphics, GameCanvas.currentScreen.title, GameCanvas.titleX, GameCanvas.titleY, GameCanvas.titleHAnchor | GameCanvas.titleVAnchor);
            }
            if (GameCanvas.currentScreen.backCommand != null) {
                // Labels are centred on x = labelMargin and x = width - labelMargin, with their
                // tops at height - labelBottomMargin.
                GameCanvas.menuFont.drawString(graphics, GameCanvas.currentScreen.backCommand.getLabel(), GameCanvas.labelMargin, GameCanvas.height - GameCanvas.labelBottomMargin, Graphics.TOP | Graphics.HCENTER);
            }
            if (GameCanvas.currentScreen.primaryCommand != null) {
                GameCanvas.menuFont.drawString(graphics, GameCanvas.currentScreen.primaryCommand.getLabel(), GameCanvas.width - GameCanvas.labelMargin, GameCanvas.height - GameCanvas.labelBottomMargin, Graphics.TOP | Graphics.HCENTER);
            }
        }
        this.needsRedraw = false;
    }
    
    /**
     * Runs the frame loop at the highest thread priority.
     */
    private void startThread() {
        (this.thread = new Thread(this)).setPriority(Thread.MAX_PRIORITY);
        this.thread.start();
    }
    
    private GameCanvas(final int width, final int height) {
        this.running = true;
        this.thread = null;
        this.screenChanged = false;
        this.needsRedraw = true;
        // Platform full-screen mode is requested regardless of the fullScreen flag. Layout uses
        // the width and height passed in, not getWidth and getHeight.
        this.setFullScreenMode(true);
        GameCanvas.width = width;
        GameCanvas.height = height;
        this.layout();
        this.startThread();
    }
}
