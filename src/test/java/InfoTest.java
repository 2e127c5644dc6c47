/*
 * Checks the info box opened from the main menu's fourth entry. Its left soft key goes back to the
 * menu. Its right soft key asks the platform to open the wapupdate address from the descriptor and
 * ends the MIDlet. The emulator reports that request as a message, so a listener collects message
 * texts and the test waits for one that contains the address.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class InfoTest extends Phone {

    @Test
    public void infoCommandOpensTheUpdateLinkAndExits() throws Exception {
        final Vector messages = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                messages.addElement(text);
            }
        });
        toMainMenu();
        choose(GameMenus.mainMenuList, 3);
        waitForScreen(GameMenus.infoBox);
        assertEquals(Strings.texts[Strings.INFO_TITLE], GameMenus.infoBox.title);
        assertSame(GameMenus.dismissCommand, GameMenus.infoBox.primaryCommand);
        press(SOFT_LEFT);
        waitForScreen(GameMenus.mainMenuList);

        choose(GameMenus.mainMenuList, 3);
        waitForScreen(GameMenus.infoBox);
        final String url = Conqueror.instance.getAppProperty("wapupdate");
        assertTrue(url.startsWith("http://localhost"));
        press(SOFT_RIGHT);
        waitUntil("the update link asked for", new Check() {
            boolean ok() {
                return messages.toString().indexOf(url) >= 0;
            }
        }, 10000);
        assertTrue(GameMenus.canvas.isStopped());
        assertNotSame(Conqueror.instance, MIDletBridge.getCurrentMIDlet());
    }
}
