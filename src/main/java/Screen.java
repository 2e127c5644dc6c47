/*
 * Base class for screens drawn on the shared game canvas; every screen takes its size from the
 * canvas instance, which must already exist. Subclasses supply enter, tick, key and render
 * behaviour.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Building block of game canvas.
 */
public abstract class Screen {
    public GameCanvas canvas;
    public int width, height;
    public String title = null;

    public boolean dirty = true;
    public GameMenus owner;
    // Menu commands (f.e. 'Cancel') linked to this screen.
    public Command backCommand, primaryCommand, defaultCommand;
    public boolean visible = true;

    // #### CONSTRUCTOR ####
    public Screen() {
        canvas = GameCanvas.getInstance();
        if (canvas == null) {
            throw new RuntimeException("Error, screen is not initialized!");
        }
        setSize(canvas.width, canvas.height);
    }

    public abstract void onEnter();

    public abstract void tick();

    public abstract void handleKey(int key, boolean pressed);

    public abstract void render(Graphics g);

    public void setActive(boolean state) {
    }

    public final void setSize(int x, int y) {
        width = x;
        height = y;
    }

    // Helper function to let the screen render itself into a subcanvas.
    public final void renderAt(Graphics g, int x, int y) {
        // Shifts the origin so render can draw at 0,0, then shifts back so later drawing keeps its
        // coordinates.
        g.translate(x, y);
        render(g);
        g.translate(-x, -y);
    }

    public final void recalculate() {
        dirty = true;
    }

    /**
     * One slot per kind: a back command replaces the previous back command, any other type
     * replaces the primary one, and the canvas is flagged for redraw.
     */
    public final void addCommand(Command c) {
        if (c.getCommandType() == Command.BACK) {
            backCommand = c;
        } else {
            primaryCommand = c;
        }
        canvas.needsRedraw = true;
    }

    /**
     * Unlike addCommand, this does not flag the canvas for redraw.
     */
    public final void clearCommands() {
        defaultCommand = null;
        primaryCommand = null;
        backCommand = null;
    }
}
