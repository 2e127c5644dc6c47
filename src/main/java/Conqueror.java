/*
 * Runs the MIDlet lifecycle. The first start builds the shared GameMenus and loads stage -1, and a
 * later start only clears the pause flag; both then show the game screen. Start-up exceptions are
 * written to the display instead of ending the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Conqueror extends MIDlet {
	
	public Display display;
	public GameMenus game = null;
	
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
        display = Display.getDisplay(this);
        // Set on every start, before any game code runs, because other classes reach resources and
        // the display through this static field.
        instance = this;
        try {
            if (game == null) {
                game = GameMenus.getInstance(this);
                game.loadStage(-1);
            } else {    //otherwise assume game was paused and reactivate it
            	GameScreen.paused = false;
            }
            game.showCanvas();
        } catch (Exception e) {
            Utils.logDebug(e.toString(), display);
        }
	}
	
	/*
     * mark the game as paused
     */
    public void pauseApp() {
    	GameScreen.paused = true;
        notifyPaused();
    }
    

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean arg0) {
		// Shutdown is handed to the game when one exists; otherwise the MIDlet ends itself
		// directly.
		if (game != null) {
            game.exitGame();
        } else {
            notifyDestroyed();
        }
	}
	
    public static Conqueror instance;
}
