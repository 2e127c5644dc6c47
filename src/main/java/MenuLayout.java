/*
 * Draws a vertical list of MenuItems with a selection, a scroll window and an optional slide-in
 * reveal. handleKey moves the selection and marks the screen dirty. render then recomputes the
 * scroll position and redraws only while dirty, and tick advances the slide and blink animations.
 * setLayout arms the slide when wrapping is on, and onEnter starts it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuLayout extends Screen {
    public int selectedColor = 0xaa5500;
    public int selectedTextColor = 0xffffff;
    public int separatorColor = 0xaa0000;
    public int textColor = 0;
    public int selectedIndex;
    public boolean wrapAround = false;
    public boolean showLabels = false;
    public int gap = 0;
    public int alignment = Graphics.LEFT;
    public TextRenderer font = FontHolder.getFont();
    public int backgroundColor = 0xffaa00;
    public boolean showSeparator = false;
    public boolean showBackground = false;
    
    public MenuLayout() {
        hasSelection = true;
        scrollIndex = 0;
        visibleRows = 0;
        offsetY = 0;
        blinkingIndex = -1;
        blinkTimer = 0;
        slideActive = false;
        slideIndex = 0;
        savedScreen = null;
        items = new Vector();
    }
    
    /**
     * Wraps the text, image and trigger in a MenuItem owned by this menu before appending it.
     */
    public final void addItem(String s, Image i, int trigger) {    // adds a textual/iconic menu item
        MenuItem mi = new MenuItem(this, s, i, trigger);
        appendItem(mi);
    }

    public final void appendItem(MenuItem i) {
        items.addElement(i);
        // Each append resets the selection to the first item.
        selectedIndex = 0;
        // Leaves one pixel on each side, and also room for the scroll bar when it is visible.
        i.width = width - 2;
        if (visible) i.width -= Utils.barWidth;
        // Rows are recomputed from the newest item, which replaces any cap set earlier by
        // setLayout, so setLayout must follow the last append.
        visibleRows = height/(i.rowHeight + gap + (showLabels ? font.getGlyphHeight() + 3 : 0));
        // A leftover strip at least one glyph tall counts as a partial row: height 110 with
        // rowHeight 20 gives 5 rows plus one when the glyph height is at most 10.
        if (height%i.rowHeight >= font.getGlyphHeight()) visibleRows++;
    }
  
    
    public final MenuItem get(int index) {
        try {
            return (MenuItem) items.elementAt(index);
        } catch (Exception e) {
            return null;
        }
    }

    public final void setSelected(int selected) {
        // An out-of-range index leaves the current selection, but any negative value turns off
        // highlighting.
        if (selected >= 0 && selected < items.size()) this.selectedIndex = selected;
        hasSelection = selected > -1;
    }

    public final void setLayout(boolean wrap, int maxSlots) {
        // Only lowers visibleRows; a cap of zero or one at least the current count is ignored.
        if (maxSlots > 0 && maxSlots < visibleRows) visibleRows = maxSlots;
        // With more items than rows, one extra partly visible row is drawn.
        int drawRows = items.size() > visibleRows ? visibleRows + 1 : items.size();
        // When wrapping, the block is centred vertically: height 120, rowHeight 20, gap 4 and 3
        // items give 60 minus (60 + 8) / 2, so offsetY is 26. The first item's rowHeight is used
        // for every row.
        if (drawRows > 0)
            offsetY = (wrap ? (height >> 1) - (drawRows * ((MenuItem) items.firstElement()).rowHeight + (drawRows - 1) * (gap + (showLabels ? font.getGlyphHeight() + 3 : 0)) >> 1) : 0);
        else
            offsetY = 0;
        wrapAround = wrap;
        // -1 arms the slide-in for the next onEnter; 0 leaves it off.
        slideIndex = (wrap ? -1 : 0);
    }

    public final void render(Graphics g) {
        int count = items.size();
        if(dirty) {
        	// Keeps the selection inside the window: with 5 rows and scrollIndex 0, selecting item
        	// 5 moves scrollIndex to 1, and moving above scrollIndex scrolls up to the selection.
        	if (selectedIndex >= (visibleRows - 1 + scrollIndex))
                scrollIndex = (selectedIndex - visibleRows) + 1;
            else if (selectedIndex < scrollIndex)
                scrollIndex = selectedIndex;
        	canvas.needsRedraw = true;	//let gamecanvas know we're drawing
        	//show the hint text graphic appropriate to this menu position
            if(selectedIndex == 0) {
            	GameCanvas.hintState = 2;
            } else if(selectedIndex < count-1)
            	GameCanvas.hintState = 3;
            else GameCanvas.hintState = 1; //selected last item
            //draw each visible item
            for (int i = scrollIndex; i < count && i < (visibleRows + scrollIndex + 1); i++) {
                MenuItem item = (MenuItem) items.elementAt(i);
                boolean state = (i == selectedIndex) && hasSelection;
                // The blinking item shows its highlighted state only while blinkTimer is zero or
                // below, whatever the selection.
                if (i == blinkingIndex) state = blinkTimer <= 0;
                // During a slide, only items below slideIndex are drawn, so the list appears one
                // row per tick.
                if (!slideActive || slideActive && (slideIndex > i)) {
                    item.draw(g, 1, (i - scrollIndex) * (item.rowHeight + (showLabels ? font.getGlyphHeight() + 3 : 0) + (i == scrollIndex ? 0 : gap)) + offsetY, state);
                }
            }
            dirty = false;
            if (visible) Utils.drawScrollBar(g, scrollIndex, count, visibleRows, width, height);
        }
    	}

    public final void handleKey(int keyCode, boolean keyDown) {
        // Action 1 moves up and action 6 moves down; other actions change nothing, and keys are
        // ignored while a slide runs.
        int c = canvas.translateAction(keyCode);
        // move the selection on key press
        if (keyDown && !slideActive)
            switch(c) {
                case Canvas.UP:
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = wrapAround ? items.size() - 1 : 0;
                    break;

                case Canvas.DOWN:
                    selectedIndex++;
                    if (selectedIndex == items.size()) selectedIndex = wrapAround ? 0 : items.size() - 1;
                    break;

            }
        // Set on every key event, including releases, so the next render repaints.
        dirty = true;
    }
    /**
     * Index of the first item drawn.
     */
    private int scrollIndex;
    private int visibleRows;
    private int offsetY;
    private boolean hasSelection;
    private Vector items;
    /**
     * -1 means no item blinks.
     */
    private int blinkingIndex;
    private int blinkTimer;
    private boolean slideActive;
    /**
     * During a slide, the count of items revealed so far; -1 means a slide waits for onEnter.
     */
    private int slideIndex;
    private GameMenus savedScreen;

    /**
     * Sums rowHeight plus gap for every item, so 3 items of 20 with gap 4 give 72.
     */
    public final int totalHeight() {
        int count = items.size();
        int y = 0;
        for (int i = 0; i < count; i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            y += item.rowHeight + gap;
        }

        return y;
    }

    public final void tick() {
    	
        if (blinkingIndex > -1) {
            // Post-decrement resets only after passing -1, so the timer cycles -1, 2, 1, 0 and the
            // item shows highlighted on 2 of every 4 ticks.
            if (blinkTimer-- == -1) blinkTimer = 2;
            dirty = true;
        }
        if (slideActive) {
            slideIndex++;
            // Once every item is revealed, the saved owner is restored and slideIndex returns to
            // -1, so the next onEnter slides again.
            if (slideIndex == items.size()) {
                owner = savedScreen;
                slideActive = false;
                slideIndex = -1;
            }
            dirty = true;
        }
    }

    public final void onEnter() {
        savedScreen = owner;
        selectedIndex = 0;
        // Only a menu armed by setLayout(true, ...) starts a slide; the owner is detached until
        // tick restores it.
        if (slideIndex == -1) {
            slideActive = true;
            owner = null;
        }
    }
}
