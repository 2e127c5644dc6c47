/*
 * Draws one menu row: an optional rounded background, a highlight fill, a separator, an optional
 * image frame, the text, and a label above the row. Colours, font and alignment come from the
 * shared MenuLayout. Images are vertical strips of frames, each rowHeight tall.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {
	public String text;
	public Image image;
	public int frameCount;
	public String label;
	public int rowHeight;
	public MenuLayout layout;
	public boolean showText;
	public int frameIndex;
	public int textX;
	public int textY;
	public int width;

	public MenuItem(MenuLayout menu, String text, Image image, int frames) {
		// Row height is one image frame (a 36-pixel strip of 2 frames gives 18), or the glyph
		// height plus 2 when there is no image.
		this(menu, text, image, frames, menu.width, image != null ? image.getHeight() / frames : menu.font
				.getGlyphHeight() + 2);
	}

	public MenuItem(MenuLayout menu, String text, Image image, int frameCount, int width, int rowHeight) {
		this.frameCount = 0;
		label = null;
		this.rowHeight = 18;
		showText = true;
		this.width = 100;
		frameIndex = 0;
		this.text = text;
		this.image = image;
		this.frameCount = frameCount;
		layout = menu;
		this.width = width;
		this.rowHeight = rowHeight;
	}

	public void draw(Graphics g, int x, int y, boolean highlighted) {
		textX = x + 2;
		// Centres the text line in the row. Example: rowHeight 18 and line height 11 give y + 9 -
		// 5 + 1 + 0, which is y + 5.
		textY = y
				+ (rowHeight >> 1)
				- (layout.font.getLineHeight() >> 1)
				+ layout.font.getLineHeight()
				% 2 + rowHeight % 2;
		if (layout.showBackground) {
			g.setColor(layout.backgroundColor);
			g.fillRoundRect(x, y, width, rowHeight, 3, 3);
		}

		// Only single-frame items get this fill; multi-frame images show the highlight through
		// frame 1 instead. The layout's shared font colour changed here is reset to textColor at
		// the end whenever the row is highlighted.
		if (highlighted && frameCount == 1) {
			g.setColor(layout.selectedColor);
			layout.font.color = layout.selectedTextColor;
			g.fillRoundRect(x, y, width, rowHeight, 3, 3);
		}

		if (layout.showSeparator) {
			g.setColor(layout.separatorColor);
			g.drawLine(x + 1, y + rowHeight - 1, x + width - 2, y + rowHeight - 1);
		}

		switch (layout.alignment) {
			case Graphics.HCENTER :
				// For centre and right alignment textX becomes an anchor measured from the row
				// width.
				textX = width >> 1;
				break;

			case Graphics.RIGHT :
				textX = width;
		}

		if (image != null) {
			int sourceFrame = 0;
			if (frameCount > 1) {
				sourceFrame = highlighted ? 1 : frameIndex;
			}

			g.drawRegion(image, 0, rowHeight * sourceFrame, image.getWidth(), rowHeight, 0, textX, y + 1, layout.alignment
					| Graphics.TOP);
			// With an image, left-aligned and right-aligned text is moved past it by the image
			// width plus 2.
			switch (layout.alignment) {
				case Graphics.LEFT :
					textX = image.getWidth() + 2;
					break;

				case Graphics.RIGHT :
					textX = width - image.getWidth() - 2;
			}
		}

		if (showText) {
			layout.font.drawString(g, text, textX, textY, layout.alignment | Graphics.TOP);
		}

		if (layout.showLabels && label != null) {
			layout.font.drawString(g, label, textX, y - 2, layout.alignment | Graphics.BOTTOM);
		}

		if (highlighted) {
			layout.font.color = layout.textColor;
		}

	}
}
