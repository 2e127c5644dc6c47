import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per JVM in MicroEmulator's in-process runner and drives it as the
 * phone does: a key code to the canvas, then a wait for the canvas thread.
 */
public abstract class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            CLEAR = -8, STAR = 42;
    private static boolean started;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                "src/main/resources/Conqueror.jad", "Conqueror"});
        waitUntil("the ready message", new Check() {
            boolean ok() {
                return ViewState.message != null;
            }
        }, 20000);
    }

    /** Starts the MIDlet if needed and waits until the main menu has slid in. */
    static void toMainMenu() throws Exception {
        start();
        if (GameMenus.mainMenuList == null) {
            press(FIRE);
        }
        waitForScreen(GameMenus.mainMenuList);
    }

    static void press(int key) throws InterruptedException {
        GameMenus.canvas.keyPressed(key);
        GameMenus.canvas.keyReleased(key);
        Thread.sleep(150);
    }

    static void typeNumber(int n) throws InterruptedException {
        String s = Integer.toString(n);
        for (int i = 0; i < s.length(); i++) {
            press(s.charAt(i));
        }
    }

    /** Moves a menu's selection down from its first entry to the given one and fires it. */
    static void choose(MenuLayout menu, int index) throws Exception {
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits until the canvas shows the menu or box, with its commands live (slide-in over). */
    static void waitForScreen(final Screen s) throws Exception {
        waitUntil("screen " + s, new Check() {
            boolean ok() {
                return GameCanvas.getScreen() == s && s.owner != null;
            }
        }, 20000);
    }

    /** Fires the name box's OK with the given text and waits for the canvas to come back. */
    static void nameBoxOk(String name) throws Exception {
        GameMenus.nameBox.setString(name);
        GameMenus.getInstance(null).commandAction(GameMenus.nameOkCommand, GameMenus.nameBox);
        waitUntil("the canvas", new Check() {
            boolean ok() {
                return Conqueror.instance.display.getCurrent() == GameMenus.canvas;
            }
        }, 5000);
    }

    abstract static class Check {
        abstract boolean ok() throws Exception;
    }

    static void waitUntil(String what, Check c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Reads a field the game keeps private; a Class reads a static one. */
    static Object get(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    static int stage() throws Exception {
        return ((Integer) get(GameMenus.board, "stage")).intValue();
    }

    static int subStage() throws Exception {
        return ((Integer) get(GameMenus.board, "subStage")).intValue();
    }

    static GameController controller() throws Exception {
        return (GameController) get(GameMenus.board, "controller");
    }

    /** Waits until the board reaches one of the given stages and returns it. */
    static int waitForStage(final int[] stages, long millis) throws Exception {
        final int[] seen = new int[1];
        waitUntil("one of the stages " + java.util.Arrays.toString(stages), new Check() {
            boolean ok() throws Exception {
                seen[0] = stage();
                for (int i = 0; i < stages.length; i++) {
                    if (GameMenus.board.state == 1 && seen[0] == stages[i]) {
                        return true;
                    }
                }
                return false;
            }
        }, millis);
        return seen[0];
    }
}
