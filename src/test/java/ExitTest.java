/*
 * Checks that leaving through the main menu's fifth entry saves the player's name and difficulty,
 * and that building the menus again reads them back. The test sets the difficulty to 1 and the
 * name to Zoli in the settings, then exits. It reads record 1 of the store as a UTF string
 * followed by a short, clears the static state and the menus singleton, and calls getInstance
 * again.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

    @Test
    public void exitSavesTheNameAndDifficultyAndTheNextStartRestoresThem() throws Exception {
        toMainMenu();
        choose(GameMenus.mainMenuList, 1);
        waitForScreen(GameMenus.statsList);
        // FIRE on the first settings row steps the difficulty from 0 to 1; DOWN then FIRE opens
        // the name box on the second row.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        nameBoxOk("Zoli");
        press(SOFT_LEFT);
        waitForScreen(GameMenus.mainMenuList);
        choose(GameMenus.mainMenuList, 4);
        assertTrue(GameMenus.canvas.isStopped());
        assertNotSame(Conqueror.instance, MIDletBridge.getCurrentMIDlet());
        RecordStore store = RecordStore.openRecordStore("conqueror", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals("Zoli", saved.readUTF());
        assertEquals(1, saved.readShort());
        store.closeRecordStore();

        // The next start makes the menus anew, as startApp does on a fresh phone.
        GameMenus.playerName = null;
        GameController.difficulty = 0;
        // The singleton field is private, so reflection clears it; if it were left set,
        // getInstance would hand back the old menus and never read the store again.
        Field menus = GameMenus.class.getDeclaredField("instance");
        menus.setAccessible(true);
        menus.set(null, null);
        GameMenus.getInstance(Conqueror.instance);
        assertEquals("Zoli", GameMenus.playerName);
        assertEquals("Zoli", GameMenus.nameBox.getString());
        assertEquals(1, GameController.difficulty);
    }
}
