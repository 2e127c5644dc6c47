/*
 * Drives the settings and help screens. In settings, FIRE on the first row steps the difficulty 0,
 * 1, 2 and back to 0, showing its name on the row. The second row opens the name box, where a
 * non-empty name replaces the player name and an empty one leaves it. The third row opens the
 * about box. Help opens a box taller than the screen, and DOWN and UP move its private scrollY
 * below 0 and back to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenusTest extends Phone {

    @Test
    public void settingsCycleTheDifficultyKeepANonEmptyNameAndShowTheVersion() throws Exception {
        toMainMenu();
        choose(GameMenus.mainMenuList, 1);
        MenuLayout list = GameMenus.statsList;
        waitForScreen(list);
        assertEquals(Strings.texts[Strings.STATS_ITEM_0], list.get(0).label);
        assertEquals(Strings.texts[Strings.STATS_ITEM_1], list.get(1).label);
        assertEquals(GameScreen.difficultyNames[0], list.get(0).text);
        assertEquals(Strings.texts[Strings.DEFAULT_PLAYER_NAME], list.get(1).text);
        for (int i = 1; i <= 3; i++) {
            press(FIRE);
            // i % 3 wraps the third press back to difficulty 0.
            assertEquals(i % 3, GameController.difficulty);
            assertEquals(GameScreen.difficultyNames[i % 3], list.get(0).text);
        }
        press(DOWN);
        press(FIRE);
        assertSame(GameMenus.nameBox, Conqueror.instance.display.getCurrent());
        nameBoxOk("Anna");
        assertEquals("Anna", GameMenus.playerName);
        assertEquals("Anna", list.get(1).text);
        // After the name box closes, the settings list is the screen again, not the main menu.
        assertSame(list, GameCanvas.getScreen());
        press(FIRE);
        nameBoxOk("");
        assertEquals("Anna", GameMenus.playerName);
        assertEquals("Anna", list.get(1).text);

        press(DOWN);
        press(FIRE);
        waitForScreen(GameMenus.infoBox);
        assertEquals(Strings.texts[Strings.ABOUT_TITLE], GameMenus.infoBox.title);
        press(SOFT_LEFT);
        waitForScreen(GameMenus.mainMenuList);
    }

    @Test
    public void helpScrollsItsTextUpAndDown() throws Exception {
        toMainMenu();
        choose(GameMenus.mainMenuList, 2);
        final AlertScreen box = GameMenus.infoBox;
        waitForScreen(box);
        assertEquals(Strings.texts[Strings.HELP_TITLE], box.title);
        assertTrue(((Integer) get(box, "textHeight")).intValue() > box.height);
        press(DOWN);
        waitUntil("the text scrolled down", new Check() {
            boolean ok() throws Exception {
                return ((Integer) get(box, "scrollY")).intValue() < 0;
            }
        }, 5000);
        press(UP);
        waitUntil("the text scrolled back", new Check() {
            boolean ok() throws Exception {
                return ((Integer) get(box, "scrollY")).intValue() == 0;
            }
        }, 5000);
        press(SOFT_LEFT);
        waitForScreen(GameMenus.mainMenuList);
    }
}
