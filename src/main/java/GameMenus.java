/*
 * Drives the menu flow of the game on a single canvas: a singleton built through getInstance
 * creates the commands, the name box and the canvas, and loadStage is called with stage numbers to
 * load fonts and images in steps. Once stage 5 has loaded the button, header and footer images,
 * refreshMenus builds every menu screen and drops the loading view. Screens hand their commands to
 * handleScreenCommand, which switches the canvas between the main menu, the confirm, stats and
 * info screens and the board. The name box is a separate displayable whose OK command comes back
 * through commandAction. Fonts, screens and commands are held in static fields so that other
 * classes can read them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * GameMenus builds the menu screens, shows the right one according to the
 * issued commands, and stores the shared screens, fonts and commands.
 */
public final class GameMenus implements CommandListener {
    /**
     * Created on the first getInstance call and then shared.
     */
    private static GameMenus instance = null;
    private Conqueror game;
    // Various structures the game will need to operate.
    public static GameCanvas canvas;
    /**
     * Loading view shown while stages load; loadStage loads the fonts only while this is null, and
     * refreshMenus sets it to null again.
     */
    private ViewState gameView;

    public static Image buttonImage;
    public static BitmapFont smallFont, titleFont;

    public static GameScreen board;
    public static MenuLayout mainMenuList, statsList, confirmList;
    public static AlertScreen infoBox;
    public static Command selectCommand, nameOkCommand, cancelCommand, dismissCommand;
    /**
     * Stays null until a name is confirmed, so a first start from the main menu goes through the
     * name box.
     */
    public static String playerName = null;
    /**
     * Text box limited to 10 characters; constraint 0 is TextField.ANY.
     */
    public static TextBox nameBox = new TextBox("J\u00e1t\u00e9kos neve", "", 10, 0);

    /**
     * The game argument is only used when the instance is first created; later calls return the
     * existing instance.
     */
    public static GameMenus getInstance(Conqueror game) {
        if (instance == null) {
            instance = new GameMenus(game);
        }
        return instance;
    }

    private GameMenus(Conqueror c) {
        game = c;
        ArrayUtils.loadProgress();
        selectCommand = new Command(Strings.texts[Strings.CMD_SELECT], Command.SCREEN, 1);
        nameOkCommand = new Command(Strings.texts[Strings.CMD_NAME_OK], Command.SCREEN, 1);
        cancelCommand = new Command(Strings.texts[Strings.CMD_CANCEL], Command.BACK, 1);
        new Command(Strings.texts[Strings.CMD_EXTRA_OK], Command.SCREEN, 1);
        new Command(Strings.texts[Strings.CMD_EXTRA_BACK], Command.BACK, 1);
        dismissCommand = new Command(Strings.texts[Strings.CMD_DISMISS], Command.SCREEN, 1);
        nameBox.addCommand(nameOkCommand);
        nameBox.setCommandListener(this);
        // Pre-fills the box with the stored name or, when there is none, the default player name
        // text.
        nameBox.setString(playerName == null ? Strings.texts[Strings.DEFAULT_PLAYER_NAME] : playerName);
        // The canvas has to exist before any Screen is constructed, because the Screen constructor
        // throws when GameCanvas has no instance.
        canvas = GameCanvas.init(128, 160);
        canvas.setFullScreen(true);
    }

    /**
     * Header and footer images; buildMenus later reads the header height to set titleY, so this
     * must run first.
     */
    public static final void loadResources() throws IOException {
        GameCanvas.footerImage = Utils.loadImage("/ftr.png");
        GameCanvas.headerImage = Utils.loadImage("/hdr.png");
    }

    // Loads the fonts on first call, then the images of the given loading stage.
    public final void loadStage(int stage) throws IOException {
        // First call only: loads both fonts and puts the loading view on the canvas, so stage
        // images can be shown as they arrive.
        if (gameView == null) {
            smallFont = Utils.loadFont("/font", "small");
            smallFont.letterSpacing = -1;
            titleFont = Utils.loadFont("/font", "title");
            gameView = ViewState.getInstance();
            ViewState.font = smallFont;
            ViewState.message = null;
            canvas.setScreen(gameView);
            showCanvas();
        }
        // Each stage loads its own group of images; stage 5 also calls loadResources, so it has to
        // run before buildMenus reads the header image, the button image and the fonts.
        switch (stage) {
        case 0:
            GameCanvas.clearBackground();
            gameView.setBackgroundImage(Utils.loadImage("/sp.png"));
            break;
        case 1:
            GameScreen.boardImage = Utils.loadImage("/map.png");
            GameScreen.panelImage = Utils.loadImage("/qbox.png");
            GameScreen.flashSprite = Utils.loadImage("/busy.png");
            GameScreen.iconImage = Utils.loadImage("/basecnt.png");
            break;
        case 2:
            GameScreen.alertImage = Utils.loadImage("/conqarr.png");
            GameScreen.badgeImage = Utils.loadImage("/x.png");
            GameScreen.pieceImage = Utils.loadImage("/ftrplys.png");
            GameScreen.tileImage = Utils.loadImage("/plgnd.png");
            GameScreen.scoreImage = Utils.loadImage("/ghdrt.png");
            break;
        case 3:
            GameScreen.burstBackground = Utils.loadImage("/brstbg.png");
            GameScreen.burstSheet = Utils.loadImage("/brst.png");
            GameScreen.burstClicked = Utils.loadImage("/brstclk.png");
            GameScreen.statusImage = Utils.loadImage("/aseq.png");
            GameScreen.lifeImage = Utils.loadImage("/cseq.png");
            break;
        case 4:
            GameScreen.questionButton = Utils.loadImage("/qbtn.png");
            GameScreen.digitsImage = Utils.loadImage("/snum.png");
            GameScreen.timerSprite = Utils.loadImage("/tleft.png");
            break;
        case 5:
            loadResources();
            GameCanvas.hintImage = Utils.loadImage("/arr.png");
            buttonImage = Utils.loadImage("/mbtn.png");
            // Asks for garbage collection after the last stage has loaded.
            System.gc();
            break;
        }
    }

    // Builds all menu screens.
    private void buildMenus() {
        GameCanvas.menuFont = smallFont;
        GameCanvas.titleFont = titleFont;
        // The menus show the canvas bars; showBoardScreen hides them again.
        canvas.setFullScreen(false);
        GameCanvas.clearBackground();
        // If the menu background fails to load, the debug log form is shown and the method returns
        // before any menu screen is created.
        try {
            GameCanvas.background = Utils.loadImage("/mbg.png");
        } catch (IOException e) {
            Utils.logDebug(e.toString(), Conqueror.instance.display);
            return;
        }
        GameCanvas.labelMargin = 25;
        GameCanvas.labelBottomMargin = 13;
        GameCanvas.menuFont = titleFont;
        GameCanvas.titleHAnchor = Graphics.HCENTER;
        GameCanvas.titleVAnchor = Graphics.VCENTER;
        // Centres the title in the header; with a 20-pixel header image, titleY is 10.
        GameCanvas.titleX = canvas.width >> 1;
        GameCanvas.titleY = GameCanvas.headerImage.getHeight() >> 1;

        mainMenuList = new MenuLayout();
        mainMenuList.visible = false;
        mainMenuList.font = smallFont;
        mainMenuList.gap = 4;
        mainMenuList.alignment = Graphics.HCENTER;
        // Five items whose indices 0 to 4 are the cases handled for mainMenuList in
        // handleScreenCommand.
        for (int i = 0; i < 5; i++) {
            mainMenuList.addItem(Strings.texts[Strings.MAIN_MENU_BASE + i], buttonImage, 2);
        }
        mainMenuList.setLayout(true, 5);
        mainMenuList.title = Strings.texts[Strings.MAIN_TITLE];
        mainMenuList.addCommand(selectCommand);
        mainMenuList.defaultCommand = selectCommand;
        mainMenuList.owner = this;

        infoBox = new AlertScreen();
        infoBox.visible = false;
        infoBox.font = smallFont;
        infoBox.owner = this;

        confirmList = new MenuLayout();
        confirmList.visible = false;
        confirmList.font = smallFont;
        confirmList.gap = 4;
        confirmList.alignment = Graphics.HCENTER;
        confirmList.addItem(Strings.texts[Strings.CONFIRM_ITEM_0], buttonImage, 2);
        confirmList.addItem(Strings.texts[Strings.CONFIRM_ITEM_1], buttonImage, 2);
        confirmList.setLayout(true, 5);
        confirmList.title = Strings.texts[Strings.CONFIRM_TITLE];
        confirmList.addCommand(selectCommand);
        confirmList.addCommand(cancelCommand);
        confirmList.defaultCommand = selectCommand;
        confirmList.owner = this;

        statsList = new MenuLayout();
        statsList.visible = false;
        statsList.font = smallFont;
        statsList.gap = 2;
        statsList.alignment = Graphics.HCENTER;
        statsList.title = Strings.texts[Strings.STATS_TITLE];
        statsList.showLabels = true;
        statsList.addCommand(cancelCommand);
        // Only cancelCommand is added to this list, so selection reaches handleStatsAction through
        // the default command.
        statsList.defaultCommand = selectCommand;
        statsList.owner = this;
        // The "VAL" texts are overwritten with the difficulty and the name before the list is
        // shown (main menu case 1).
        statsList.addItem("VAL", buttonImage, 2); // 0
        statsList.get(0).label = Strings.texts[Strings.STATS_ITEM_0];
        statsList.addItem("VAL", buttonImage, 2); // 1
        statsList.get(1).label = Strings.texts[Strings.STATS_ITEM_1];
        statsList.addItem(Strings.texts[Strings.STATS_ITEM_2], buttonImage, 2); // 2
        statsList.setLayout(true, 0);

        board = new GameScreen(this);

        // The main menu becomes the first screen shown once the menus are built.
        canvas.setScreen(mainMenuList);
    }

    /**
     * Builds the menus and then releases the loading view so its images can be collected.
     */
    public final void refreshMenus() {
        buildMenus();
        gameView = null;
        System.gc();
    }

    // Makes the canvas the current displayable.
    public final void showCanvas() {
        // Only switches when the canvas is not already current, so an active canvas is not set
        // again.
        if (game.display.getCurrent() != canvas) {
            game.display.setCurrent(canvas);
        }
    }

    private void showNameBox() {
        game.display.setCurrent(nameBox);
    }

    /**
     * Board is shown full screen, undoing the bars that buildMenus turned on.
     */
    private static void showBoardScreen() {
        canvas.setFullScreen(true);
        canvas.setScreen(board);
    }

    // #### EXIT GAME ####
    public final void exitGame() {
        // Stops the canvas and saves progress first, then polls isStopped for at most 1500 ms
        // before telling the platform the MIDlet is destroyed.
        canvas.stop();
        ArrayUtils.saveProgress();
        long start = System.currentTimeMillis();
        // allow 1.5 seconds for canvas cleanup
        while (System.currentTimeMillis() - start < 1500) {
            if (canvas.isStopped()) {
                break; // cancel if cleanup was fast
            }
        }
        game.notifyDestroyed();
    }

    // Opens the URL given in the 'wapupdate' application property, then exits.
    private void openUpdateUrl() {
        // The property may be absent; in that case, or if the request throws, the game still
        // exits.
        String url = game.getAppProperty("wapupdate");
        try {
            if (url != null) {
                game.platformRequest(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitGame();
    }

    /**
     * Draws a row of total square pips centred at the bottom, lighting those with index up to
     * count. With a 128-pixel-wide canvas, size is 4 and total 5 gives startX = 64 - 15 = 49;
     * count 2 lights pips 0, 1 and 2.
     */
    public static void drawPips(Graphics g, int count, int total) {
        int range = 0;
        int size = canvas.width >> 5;
        int startX = (canvas.width >> 1) - ((size + 2) * total >> 1);
        g.setColor(0xE7CD62);
        g.drawRect(startX - 2, canvas.height - 1 - size - 4, (size + 2) * total + 1, size + 3);
        for (int k = 0; k < total; k++) {
            // range equals the loop index k, so pip k is bright while k <= count.
            if (count >= range) {
                g.setColor(0xE7CD62);
            } else {
                g.setColor(0xAC8742);
            }
            g.fillRect(startX + k * (size + 2), canvas.height - 1 - size - 2, size, size);
            range++;
        }
    }

    /**
     * cancelCommand always fills the back slot; a non-null extra command of a non-back type fills
     * the primary slot, as dismissCommand does for the info screen.
     */
    private static void showInfo(String title, String info, Command cancel) {
        infoBox.clearCommands();
        infoBox.addCommand(cancelCommand);
        if (cancel != null) {
            infoBox.addCommand(cancel);
        }
        infoBox.title = title;
        infoBox.setText(info);
        canvas.setScreen(infoBox);
    }

    private void handleStatsAction() {
        // Indices follow the item order set up in buildMenus: difficulty, name, about.
        switch (statsList.selectedIndex) {
        case 0:
            // Cycles through values 0, 1, 2, which index difficultyNames.
            GameController.difficulty++;
            if (GameController.difficulty > 2) {
                GameController.difficulty = 0;
            }
            // Updates the shown text right away so the list reflects the new difficulty.
            statsList.get(0).text = GameScreen.difficultyNames[GameController.difficulty];
            break;
        case 1:
            showNameBox();
            break;
        case 2:
            showInfo(Strings.texts[Strings.ABOUT_TITLE],
                    Strings.texts[Strings.VERSION_PREFIX] + "1.0.1F", null);
            break;
        }
    }

    /**
     * Routes a command by the screen that sent it; commands from any other screen are ignored.
     */
    public final void handleScreenCommand(Screen s, Command c) {
        if (s == mainMenuList) {
            if (c == selectCommand) {
                switch (mainMenuList.selectedIndex) {
                case 0: // start
                    // A game already prepared on the board asks whether to continue or start over.
                    if (board.boardReady) {
                        canvas.setScreen(confirmList);
                    } else if (playerName == null) {
                        // After the name is confirmed, commandAction sees that the main menu is
                        // still the canvas screen and opens the board.
                        showNameBox();
                    } else {
                        showBoardScreen();
                    }
                    break;
                case 1:
                    // Fills the placeholder texts with the current difficulty name and the name in
                    // the text box.
                    statsList.get(0).text = GameScreen.difficultyNames[GameController.difficulty];
                    statsList.get(1).text = nameBox.getString();
                    canvas.setScreen(statsList);
                    break;
                case 2:
                    showInfo(Strings.texts[Strings.HELP_TITLE], Strings.texts[Strings.HELP_TEXT],
                            null);
                    break;
                case 3:
                    // This info screen carries dismissCommand, which the infoBox branch turns into
                    // opening the update URL and exiting.
                    showInfo(Strings.texts[Strings.INFO_TITLE],
                            Strings.texts[Strings.INFO_PREFIX] + "1.0.1F",
                            dismissCommand);
                    break;
                case 4:
                    game.destroyApp(true);
                    break;
                }
            }
        } else if (s == infoBox) {
            if (c == dismissCommand) {
                openUpdateUrl();
            } else {
                canvas.setScreen(mainMenuList);
            }
        } else if (s == confirmList) {
            if (c == selectCommand) {
                // Item 1 clears boardReady so the board starts a new game; item 0 keeps the
                // prepared one.
                if (confirmList.selectedIndex == 1) {
                    board.boardReady = false;
                }
                showBoardScreen();
            } else if (c == cancelCommand) {
                canvas.setScreen(mainMenuList);
            }
        } else if (s == statsList) {
            if (c == selectCommand) {
                handleStatsAction();
            } else {
                canvas.setScreen(mainMenuList);
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        // Only the OK command of the name box is handled; other commands on other displayables do
        // nothing.
        if (c == nameOkCommand && d == nameBox) {
            // Empty input keeps the previous name, and with no previous name the default name is
            // used.
            if (nameBox.getString() != null && nameBox.getString().length() > 0) {
                playerName = nameBox.getString();
            }
            if (playerName == null) {
                playerName = Strings.texts[Strings.DEFAULT_PLAYER_NAME];
            }
            statsList.get(1).text = playerName;
            // Opens the board only when the name was asked for by the start item; when opened from
            // the stats list the canvas stays on that list.
            if (GameCanvas.getScreen() == mainMenuList) {
                showBoardScreen();
            }
            // Returns the display from the text box to the canvas in both cases.
            showCanvas();
        }
    }

}
