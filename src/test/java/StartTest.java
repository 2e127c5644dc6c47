import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Phone {

    @Test
    public void test1StartLoadsTheStagesThenAKeyOpensTheMainMenu() throws Exception {
        start();
        assertTrue(GameCanvas.getScreen() instanceof ViewState);
        assertEquals(Strings.texts[Strings.READY], ViewState.message);
        // Stages 1 to 5 loaded the board's art and the menu's.
        assertNotNull(GameScreen.boardImage);
        assertNotNull(GameScreen.burstSheet);
        assertNotNull(GameScreen.timerSprite);
        assertNotNull(GameCanvas.hintImage);
        assertNotNull(GameMenus.buttonImage);
        assertNull(GameMenus.mainMenuList);

        press(FIRE);
        waitForScreen(GameMenus.mainMenuList);
        assertNull(ViewState.message);
        assertEquals(Strings.texts[Strings.MAIN_TITLE], GameMenus.mainMenuList.title);
        for (int i = 0; i < 5; i++) {
            assertEquals(Strings.texts[Strings.MAIN_MENU_BASE + i], GameMenus.mainMenuList.get(i).text);
        }
        // The menu holds exactly five entries, so the sixth index yields null.
        assertNull(GameMenus.mainMenuList.get(5));
        assertSame(GameMenus.selectCommand, GameMenus.mainMenuList.primaryCommand);
        assertTrue(GameCanvas.hintState > 0);
    }

    @Test
    public void test2MainMenuMovesWrapsAndOpensItsEntries() throws Exception {
        toMainMenu();
        MenuLayout menu = GameMenus.mainMenuList;
        assertEquals(0, menu.selectedIndex);
        press(UP);
        // UP from the first entry wraps to the last, index 4, and DOWN from there wraps back to 0.
        assertEquals(4, menu.selectedIndex);
        press(DOWN);
        assertEquals(0, menu.selectedIndex);
        press(DOWN);
        press(DOWN);
        assertEquals(2, menu.selectedIndex);
        press(UP);
        assertEquals(1, menu.selectedIndex);

        // FIRE on entry 1 opens the stats list, and SOFT_LEFT returns to the main menu.
        press(FIRE);
        waitForScreen(GameMenus.statsList);
        press(SOFT_LEFT);
        waitForScreen(menu);
        // Start asks for the name the first time.
        choose(menu, 0);
        Displayable current = Conqueror.instance.display.getCurrent();
        assertSame(GameMenus.nameBox, current);
    }
}
