/**
 * The game's text table: every menu, command and message text, looked up by the index constants
 * below.
 */
public final class Strings {
    /**
     * Each constant is an index into texts, so its value must match that entry's position; adding
     * or removing an entry shifts every later index.
     */
    public static final int CMD_SELECT = 0;
    public static final int CMD_NAME_OK = 1;
    public static final int CMD_CANCEL = 2;
    public static final int CMD_EXTRA_OK = 3;
    public static final int CMD_EXTRA_BACK = 4;
    public static final int CMD_DISMISS = 5;
    public static final int DEFAULT_PLAYER_NAME = 6;
    // Five entries in a row: start, settings, help, info, exit.
    public static final int MAIN_MENU_BASE = 7;
    /**
     * MAIN_MENU_BASE 7 plus its five entries fills indices 7 to 11, so the menu title comes at 12.
     */
    public static final int MAIN_TITLE = 12;
    public static final int CONFIRM_TITLE = 13;
    /**
     * GameTest fires confirm entry 0 to go on with the game and entry 1 to begin anew.
     */
    public static final int CONFIRM_ITEM_0 = 14;
    public static final int CONFIRM_ITEM_1 = 15;
    public static final int STATS_TITLE = 16;
    /**
     * MenusTest expects the first two of these as the labels of the difficulty and name rows.
     */
    public static final int STATS_ITEM_0 = 17;
    public static final int STATS_ITEM_1 = 18;
    public static final int STATS_ITEM_2 = 19;
    public static final int ABOUT_TITLE = 20;
    public static final int VERSION_PREFIX = 21;
    public static final int HELP_TITLE = 22;
    public static final int HELP_TEXT = 23;
    public static final int INFO_TITLE = 24;
    public static final int INFO_PREFIX = 25;
    public static final int LOADING = 26;
    public static final int READY = 27;

    /**
     * Holds 28 entries, 0 through READY at 27; the help text at 23 is a single string joined with
     * + and split into paragraphs by line breaks.
     */
    public static final String[] texts = {
        "Választ", "OK", "Vissza", "Igen", "Nem", "Frissítés",
        "Játékos",
        "Játék", "Beállítások", "Súgó", "Infó", "Kilépés",
        "Főmenü",
        "Folytatod?", "Folytatás", "Új játék",
        "Beállítások", "Nehézség", "Név", "Névjegy",
        "Névjegy", "Verzió: ",
        "Súgó",
        "Te és két robot versenyeztek Magyarország 19 megyéjéért. Mindenki kap egy várat három toronnyal.\n"
        + "Földosztás: minden körben tippkérdés jön. Írd be a számot (legfeljebb 6 jegy), a törlés gomb töröl, "
        + "a tűz elküldi; 15 mp után a beírt szám megy el. A legközelebbi tipp nyer, egyenlőségnél a gyorsabb. "
        + "Az első két megyét választ, a második egyet: a nyilakkal lépj, tűzzel foglalj. Az utolsó kör "
        + "győztese kapja az utolsó megyét.\n"
        + "Háború: kilenc lépés három kevert körben. A soron lévő játékos egy szomszédos idegen megyét támad, "
        + "várat csak a negyedik lépéstől. Négyválaszos kérdés dönt: fel, le és tűz. A győztes támadó "
        + "elfoglalja a megyét és pontot kap, a sikeres védő 100 pontot. Ha mindketten jól felelnek, "
        + "tippkérdés dönt. A várhoz három nyert csata kell; ha elesik, a gazdája kiesik, és minden megyéje "
        + "a támadóé lesz. Az utolsó kör pontsorrendben megy.\n"
        + "A végén a legtöbb pont nyer. A * gomb visszavisz a menübe.",
        "Infó", "Az újabb változatot a Frissítés paranccsal töltheted le.\nVerzió: ",
        "Betöltés...",
        "Nyomj egy gombot!"
    };

    /**
     * The class only serves static members, so it is never instantiated.
     */
    private Strings() {
    }
}
