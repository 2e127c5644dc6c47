/*
 * Draws one player's result card: a frame from the burst sheet picked by the player's colour, then
 * either the guess with its answer time or the won-question count with a status line. setRecord
 * must be called before draw, since draw reads the stored player and mode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ResultPanel {
    private byte mode;
    private Player player;
    private GameScreen board;

    public ResultPanel(GameScreen owner) {
        board = owner;
    }

    public final void setRecord(Player rec, byte gameMode) {
        mode = gameMode;
        player = rec;
    }

    public final void draw(Graphics g, int y) {
        // Source row is colorIndex times the frame height, so colour 2 reads from y = 2 *
        // burstFrameHeight; the frame sits one sixteenth of the background height below y.
        g.drawRegion(GameScreen.burstSheet, 0, player.colorIndex * GameScreen.burstFrameHeight,
                GameScreen.burstSheet.getWidth(), GameScreen.burstFrameHeight,
                Sprite.TRANS_NONE, (GameMenus.canvas.width >> 1) - (GameScreen.burstSheet.getWidth() >> 1),
                y + (GameScreen.burstBackground.getHeight() >> 4), Graphics.TOP | Graphics.LEFT);
        // Mode 0 shows the guess and its answer time; mode 1 shows the rank and the question
        // result.
        switch (mode) {
        case 0:
            g.drawImage(GameScreen.burstClicked, (GameMenus.canvas.width >> 1) - (GameScreen.burstSheet.getWidth() >> 1),
                    y + GameScreen.burstBackground.getHeight() - GameScreen.burstClicked.getHeight(), Graphics.TOP | Graphics.LEFT);
            board.drawNumber(g, Integer.toString(player.choice), (GameMenus.canvas.width >> 1),
                    y + (GameScreen.burstBackground.getHeight() >> 4) + (GameScreen.burstFrameHeight >> 1));
            GameMenus.smallFont.drawString(g, Format.formatMillis(player.answerTime) + " mp", GameMenus.canvas.width >> 1,
                    y + GameScreen.burstBackground.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
            break;
        case 1:
            String stats = "Kisesett a játékból!";
            // A status below zero keeps the fixed message and draws no number; zero or more shows
            // the count both as digits and in the text.
            if (player.status > -1) {
                stats = "Nyert kérdések: " + Integer.toString(player.status);
            }
            if (player.status >= 0) {
                board.drawNumber(g, Integer.toString(player.status),
                        (GameMenus.canvas.width >> 1),
                        y + (GameScreen.burstBackground.getHeight() >> 4) + (GameScreen.burstFrameHeight >> 1));
            }
            GameMenus.smallFont.drawString(g, stats, (GameMenus.canvas.width >> 1),
                    y + GameScreen.burstBackground.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
            break;
        }
    }
}
