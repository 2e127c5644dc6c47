/*
 * Shared loading screen. Starting from -1, each tick loads one stage from 0 to 5; the first tick
 * only advances, so a frame is drawn before loading begins. After stage 5 it shows the READY
 * message and makes it flash, and the next key press clears the message and refreshes the menus. A
 * loading failure is logged and stops the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ViewState extends Screen {
    
	private ViewState() {
		frameCount = -1;
		flashCounter = 1;
		// Fetches the existing GameMenus; passing null relies on it having been created already in
		// startApp.
		game = GameMenus.getInstance(null);
	}
	
	public static ViewState getInstance() {
		if(sharedInstance == null) sharedInstance = new ViewState();
		return sharedInstance;
	}
	
	public final void setBackgroundImage(Image i) {
		GameCanvas.background = i;
	}
	
	public final void tick() {
		try {
			if (frameCount <= 5) {
				if(frameCount >= 0)
		            game.loadStage(frameCount);
	            frameCount++;
	            // frameCount reaches 6 after stage 5 loads, and from then on ticks only drive the
	            // flashing.
	            if (frameCount > 5)
	                message = Strings.texts[Strings.READY];
	            return;
	        }

	        // Counts down and restarts at 3 after passing -2, so the counter runs 3, 2, 1, 0, -1,
	        // -2, and the message shows on 4 of every 6 ticks.
	        if (flashCounter-- != -2) return;
	        flashCounter = 3;
		} catch(IOException io) {
			Utils.logDebug(io.toString(), Conqueror.instance.display);
			canvas.stop();
		}
    }

    public final void handleKey(int key, boolean state) {
        if (state)
            if (frameCount > 5) {
                message = null;
                game.refreshMenus();
            }
    }

    public final void render(Graphics g) {
        // Centres the text on the bottom row.
        if (message != null && flashCounter >= 0) font.drawString(g, message, canvas.viewWidth >> 1, canvas.viewHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
        // Progress pips appear only while frameCount is 1 to 4.
        if (frameCount < 5 && frameCount >= 1) GameMenus.drawPips(g, frameCount - 1, 5);
    }

    public final void onEnter() { 
    }

    private GameMenus game;
    
    public static String message = null;
    public static TextRenderer font;
    private static ViewState sharedInstance;
    private int flashCounter;
    private int frameCount;
   
}
