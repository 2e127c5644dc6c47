/*
 * Models one county on the map: its position, owner, label, neighbours, value and, for a home
 * castle, its remaining towers. The constructor measures frame widths from three GameScreen sprite
 * strips, so those images must be loaded before any Territory is built. draw centres the owner's
 * colour frame on the county, then overlays either a tower icon or the cached value text.
 */
import javax.microedition.lcdui.Graphics;

public final class Territory
{
    public int x, y;
    public int value;
    public Player owner;
    public String label;
    public ItemList neighbors;
    // Towers of a home castle, 3 down to 0; -1 once the castle is taken; -2 for any other county
    public byte towers = -2;
    /**
     * Cached string form of value, refreshed by setValue so drawing allocates nothing.
     */
    private String valueText;
    public static int tileWidth;
    private static int iconWidth;
    private static int badgeWidth;
    
    public Territory()
    {
        this.neighbors = new ItemList();
        this.setValue(200);
        // The strips hold three tile frames and four icon and badge frames each; every
        // construction rewrites these shared widths.
        Territory.tileWidth = GameScreen.tileImage.getWidth() / 3;
        Territory.iconWidth = GameScreen.iconImage.getWidth() / 4;
        Territory.badgeWidth = GameScreen.badgeImage.getWidth() / 4;
    }
    
    public final String toString() {
        return label + " " + ((this.owner == null) ? "" : this.owner.name);
    }
    
    public final void setValue(final int value) {
        this.valueText = Integer.toString(this.value = value);
    }
    
    public final void removeTower() {
        // Decrements only while towers remain, and negative markers are left untouched. Losing the
        // last tower sets value to 400: towers 1 becomes 0 with value 400.
        if (this.towers > 0 && --this.towers == 0) {
            this.setValue(400);
        }
    }
    
    public final boolean hasTowers() {
        if (this.towers > 0) {
            return true;
        }
        return false;
    }
    
    public final void drawBadge(final Graphics graphics, int x, int y, final int n) {
        // x and y are offsets added to the county's position, and the frame is centred on the
        // result.
        x += this.x - (Territory.badgeWidth >> 1);
        y += this.y - (GameScreen.badgeImage.getHeight() >> 1);
        graphics.drawRegion(GameScreen.badgeImage, n * Territory.badgeWidth, 0, Territory.badgeWidth, GameScreen.badgeImage.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void drawHighlight(final Graphics graphics, int x, int y, final int n) {
        x += this.x - (Territory.tileWidth >> 1);
        y += this.y - (GameScreen.tileImage.getHeight() >> 1);
        graphics.drawRegion(GameScreen.tileImage, n * Territory.tileWidth, 0, Territory.tileWidth, GameScreen.tileImage.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void drawIcon(final Graphics graphics, int x, int y, final int n) {
        x += this.x - (Territory.iconWidth >> 1);
        y += this.y - (GameScreen.iconImage.getHeight() >> 1);
        // Frames run in reverse: 3 towers use frame 0, and 1 tower uses frame 2.
        graphics.drawRegion(GameScreen.iconImage, (3 - n) * Territory.iconWidth, 0, Territory.iconWidth, GameScreen.iconImage.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void draw(final Graphics graphics, final int n, final int n2) {
        if (this.owner != null) {
            this.drawHighlight(graphics, n, n2, this.owner.colorIndex);
            if (this.towers > 0) {
                this.drawIcon(graphics, n, n2, this.towers);
            }
            else {
                GameMenus.smallFont.drawString(graphics, this.valueText, n + this.x, n2 + this.y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
