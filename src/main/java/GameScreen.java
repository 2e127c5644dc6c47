/*
 * Runs the in-game screen of a turn-based quiz and territory game. tick() is the per-frame entry
 * point. In state 0 it loads images and two question files across several ticks. In state 1 it
 * calls controller.update() and then update(), a state machine keyed by stage and subStage. In
 * state 6 it reloads menu resources and hands the canvas back to the main menu. Stage changes come
 * in through setStageSync, which holds the same lock as update(), so stage setup and per-tick
 * stage logic do not overlap. handleKey only sets flags such as confirmed, selectPending and the
 * digit buffer, and update() acts on them on a later tick. render() draws from the same state,
 * stage and subStage fields, and many of those fields are static.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses the inherited canvas for screen size, key translation and switching screens.
 */
public final class GameScreen extends Screen {
	/**
	 * Built in the constructor with a back reference to this screen. It holds the players,
	 * counties, current question and duel outcome that update and render read.
	 */
	private GameController controller;
	
	/**
	 * Reset at the start of each timed stage. Its elapsed time in milliseconds is compared with
	 * fixed delays such as 1500, 4000 and controller.timeoutMillis.
	 */
	private Format timer = new Format();	
	/**
	 * While true, tick returns at once, so neither loading nor game logic advances. setActive sets
	 * it.
	 */
	public static boolean paused = false;
	
	/** State machine for screen flow. Switches between loading, play and returning to the menu */
	public int state = 0;
	/**
	 * Gameplay stage, written only by setStage (and cleared to 0 by reset). update, render and
	 * handleKey all branch on it.
	 */
	private int stage = 0;
	/** For substages of stages that need them */
	private int subStage = 0;
	/**
	 * Step counter for the multi-tick loading in state 0 and the menu return in state 6.
	 */
	private int loadStep = 0;
	private GameMenus app;
	/**
	 * Wrapped lines for the centred info box. In stage 100 a null value means there is no message,
	 * and update then leaves without waiting for a key.
	 */
	private String[] infoLines;
	
	public static Image boardImage;
	public static Image panelImage;
	public static Image questionButton;
	public static Image scoreImage;
	public static Image timerSprite;
	public static Image flashSprite;
	public static Image tileImage;
	public static Image iconImage;
	public static Image alertImage;
	public static Image badgeImage;
	public static Image pieceImage;
	public static Image digitsImage;
	/**
	 * Width of one digit cell in digitsImage, which holds ten cells side by side. Computed in load
	 * step 0.
	 */
	private int letterWidth;
	public static Image statusImage;
	public static Image lifeImage;
	public static Image burstBackground;
	public static Image burstClicked;
	public static Image burstSheet;
	/**
	 * Height of one of the three rows in burstSheet. Set when state 1 is entered.
	 */
	public static int burstFrameHeight;
	
	/**
	 * Shared reader handed to controller.loadQuestions. Its readNext() progress is polled once per
	 * tick.
	 */
	private static ArrayUtils questionLoader = new ArrayUtils();
	/**
	 * Runs 0..49 across both question files. It is drawn as loadProgress / 4 of 12 pips, so 49
	 * gives 12.
	 */
	private static int loadProgress = 0;
	public static final String[] difficultyNames = new String[] { "Könnyű", "Normál", "Nehéz" };
	private static String[] subtitleLines;
	/**
	 * Anchor used for subtitle lines. 4 is Graphics.LEFT, drawn at x = 3, and 1 is
	 * Graphics.HCENTER, drawn at mid width.
	 */
	private static int textAlign = 4;
	/**
	 * Horizontal board scroll, added to boardX on every board draw. autoScroll moves it in steps
	 * of width/32.
	 */
	private static int scrollX = 0;
	private static int boardY = 0;
	private static int boardX = 0;
	private static boolean showBoard;
	private static boolean showCounties = true;
	/**
	 * Direction of the last autoScroll step. A scroll continues only in its current direction
	 * until it stops and this returns to 0.
	 */
	private byte scrollDir = 0;
	/**
	 * Vertical offset added to the alert marker. Negative values lift it, and slideBack eases it
	 * back down to 0.
	 */
	private int slideOffset = 0;
	private static String[] panelLines;
	/**
	 * Set by key handlers and consumed, then cleared, by update.
	 */
	private boolean confirmed = false;
	/**
	 * Timer sprite frame (elapsed / 3000) while counting down. It is reused as a 0..3 flash frame
	 * counter while waiting.
	 */
	private int animFrame = 0;
	/**
	 * Pixel offset of the question text inside the 29-pixel header window. infoScrollDir and
	 * infoPause drive it in scrollInfo.
	 */
	private static int infoScroll = 0;
	private static byte infoScrollDir = 1;
	private static int infoPause = 0;
	/**
	 * Four ScrollingText rows: the multiple-choice names, plus the players who picked each one.
	 */
	private static MenuLayout resultMenu;
	/**
	 * Total height of resultMenu, cached in load step 0 and used to centre the menu on the panel.
	 */
	private static int resultHeight;
	/**
	 * Digits typed for a numeric guess, at most six.
	 */
	private StringBuffer input = new StringBuffer();
	/**
	 * Counter cycling 0..7 via advanceTick. Checks such as tick > 3 split the cycle into two
	 * halves to make things blink.
	 */
	private int tick = 0;
	/**
	 * Source y in buttonImage, choosing its top or bottom half as the button frame.
	 */
	private int scrollOffset = 0;
	private static String headline;
	/**
	 * Number of result rows or players revealed so far; -1 means none.
	 */
	private static int revealIndex = -1;
	private static ResultPanel[] resultPanels;
	/**
	 * Written by drawResultRows and read by drawResults, so the rows must be drawn before the
	 * answer line in the same frame.
	 */
	private int listTop = 0;
	private int selectedIndex = 0;
	private Territory selectedTerritory = null;
	/**
	 * Set by handleDirectionKey and resolved in update, where selectedTerritory is refreshed.
	 */
	private boolean selectPending = false;
	/**
	 * Human first, then the other players in controller order. Sized for exactly three players.
	 */
	private static Player[] rankedPlayers = new Player[3];
	/**
	 * Half-height of the clipped band that shows the new owner's colour during a capture.
	 */
	private static int strikeOffset = 0;
	/**
	 * Becomes true on entering play. When it is already true, load step 0 skips reset and the
	 * question reload. Stage 100 clears it.
	 */
	public boolean boardReady = false;
	
	/**
	 * Builds the static result menu and result panels, so a new GameScreen replaces them for every
	 * instance.
	 */
	public GameScreen(GameMenus app) {
		this.app = app;
		this.controller = new GameController(this);
		resultMenu = new MenuLayout();
		resultMenu.visible = false;
		resultMenu.separatorColor = 16635532;
		resultMenu.wrapAround = false;
		resultMenu.gap = 1;
		resultMenu.font = GameMenus.smallFont;
		resultMenu.textColor = 2;
		// Four rows, matching the four names that stage 24 copies in.
		for (int i = 0; i < 4; i += 1) {
			resultMenu.appendItem(new ScrollingText(resultMenu));
		}
		resultPanels = new ResultPanel[3];
		for (int i = 0; i < 3; i += 1) {
			resultPanels[i] = new ResultPanel(this);
		}
	}
	
	/** Sets high level state of the screen */
	private void setState(int state) {		
		// State 0 falls through into 6, so both clear loadStep and only 0 also clears
		// loadProgress. Any other value, such as -1 after a load error, is simply stored.
		switch (state) {
			case 0: {
				loadProgress = 0;
			} // pass
			case 6: {
				loadStep = 0;
			} break;
			// Entering play needs boardImage, burstSheet and the header and background images
			// already loaded, so state 1 must only be set after the load steps finish.
			case 1: {
				boardReady = true;
				// Centres the board vertically in the background area under the header. Example:
				// header 20, background 200 and board 160 give 20 + 100 - 80 = 40.
				boardY = GameCanvas.headerImage.getHeight() + (GameCanvas.background.getHeight() >> 1) - (boardImage.getHeight() >> 1);
				// A left margin of width/32, for example 7 on a 240-pixel screen.
				boardX = canvas.width >> 5;				
				// burstSheet holds three equal rows stacked vertically, so one row is a third of its
				// height.
				burstFrameHeight = burstSheet.getHeight() / 3;
			} break;
		}
		this.state = state;
	}
	
	private void setTitle(String lines) {
		// Leaves room for scoreImage at the top right plus one pixel.
		subtitleLines = Utils.wrapText(lines, canvas.width - scoreImage.getWidth() - 1, GameMenus.smallFont);
	}
	
	private void setInfo(String lines) {
		// Wraps to the same width that drawInfoBox uses for its box, width minus width/16.
		infoLines = Utils.wrapText(lines, canvas.width - (canvas.width >> 4), GameMenus.smallFont);
	}
	
	/** Handles stage transition - initializes stages that have some state by default */
	private void setStage(int stage) {
		// Every stage change clears subStage and the info scroll and shows the board and county
		// labels. The cases below override these defaults.
		subStage = 0;
		infoScroll = 0;
		showBoard = true;
		showCounties = true;		
		switch (stage) {
			case 1: { // board setup, dealt players
				scrollX = 0;
				revealIndex = 0;
				// rearrange ordering for slotted reveal order
				int i1 = 1;
				rankedPlayers[0] = controller.humanPlayer;
				for (int i2 = 0; i2 < controller.players.length; i2 += 1) {
					if (controller.players[i2] != controller.humanPlayer) {
						rankedPlayers[i1++] = controller.players[i2];
					}
				}
				showCounties = false;
				timer.reset();
				setInfo("Felosztás");
				textAlign = 1;
				setTitle("Bázismegyék sorsolása...");
			} break;
			case 10: // neutral morph
			case 20: {
				selectedIndex = 0;
				// Requires the active player to have at least one candidate territory.
				selectedTerritory = controller.activePlayer.candidates.get(selectedIndex);
				textAlign = 4;
				if (stage == 10) {
					setTitle(controller.isHumanTurn() ? "Válassz területet!" : controller.activePlayer.name + " választ...");
				} else {
					setTitle(controller.isHumanTurn() ? "Válassz területet!" : controller.activePlayer.name + " választ...");
					// Only stage 20 hides the county labels here.
					showCounties = false;
				}
			} break;
			// Stage 22 hides the counties and then falls into 11's HUD reset. That reset starts
			// the marker 5 pixels up and restarts the timer.
			case 22: { // player morph
				showCounties = false;
			} // pass
			case 11: { // neutral selection
				slideOffset = -5; // animate HUD in from the top
				confirmed = false;
				animFrame = 0;
				tick = 0;
				timer.reset();
			} break;
			case 18: { // battle begin
				// Stage 18 sets its info text and then falls into the shared party setup.
				setInfo("Harc");
			} // pass
			case 12: // neutral party
			case 23: { // human party
				showCounties = false;				
				selectedTerritory = controller.activePlayer.target;
				// With this offset, drawSelected puts the marker's top at minus the alert height,
				// fully above the screen. slideBack then drops it onto the territory.
				slideOffset = -(selectedTerritory.y + boardY);
			} break;
			case 14: // neutral intro
			case 25: { // player target select
				// Clears the previous guess before a new question.
				input.setLength(0);
				if (stage == 14) {
					textAlign = 4;
					setTitle("Válaszolj!");
				}
				panelLines = Utils.wrapText(controller.currentQuestion.text, canvas.width,
					GameMenus.smallFont);
				showBoard = false;
			} break;
			// These cases chain downward. 16/29 set the title and records, 15/27 add the headline,
			// 28 enables showAll and clears strikeOffset, and 26 resets the HUD and timer. Each
			// earlier stage therefore also gets every later default.
			case 16: // neutral results
			case 29: { // player results
				textAlign = 1;
				setTitle("Eredmény");
				revealIndex = -1;
				setRecords(controller.savedSet, (byte)0);
			} // pass
			case 15: // neutral guess
			case 27: { // player guess
				headline = "Tipp elküldése";
			} // pass
			case 28: { // human results
				if (stage == 28) {
					textAlign = 1;
					setTitle("Eredmény");
				}
				ScrollingText.showAll = true;
				strikeOffset = 0;
			} // pass
			case 26: { // player select
				showBoard = false;
				confirmed = false;
				animFrame = 0;
				tick = 0;
				timer.reset();
			} break;				
			case 17: { // battle win
				setInfo("Utolsó megye elfoglalása!");
				timer.reset();
			} break;
			case 24: { // human select
				showBoard = false;
				textAlign = 4;
				setTitle(controller.activePlayer.name + " >> " + controller.activePlayer.opponent.name);
				// No row is highlighted when the human is not answering; otherwise the first row
				// is preselected.
				if (!controller.humanAnswers) {
					resultMenu.setSelected(-1);
				} else {
					resultMenu.setSelected(0);
				}
				panelLines = Utils.wrapText(controller.currentQuestion.text, canvas.width,
					GameMenus.smallFont);
				// Expects the current question to be a NameList with at least four names, one per
				// menu row created in the constructor.
				for (int i1 = 0; i1 < 4; i1 += 1) {
					((ScrollingText)resultMenu.get(i1)).setText(((NameList)controller.currentQuestion).names[i1]);
				}				
			} break;
			case 100: { // end results
				showBoard = false;
				revealIndex = -1;
				setRecords(controller.savedSet, (byte)1);
				infoLines = null;
				// A status of -1 jumps straight to subStage 2, skipping the row reveal. With
				// neither message set, infoLines stays null and update leaves at once.
				if (controller.humanPlayer.status == -1) {
					setInfo("Sajnos kiestél a játékból...");
					subStage = 2;
				} else if (controller.savedSet.get(0) == controller.humanPlayer) {
					setInfo("Gratulálunk, Te nyertél!");
				}
				textAlign = 1;
				setTitle("Végeredmény");
				timer.reset();
				// Cleared so the next load performs a full reset and reloads the questions.
				boardReady = false;
			} break;
		}
		this.stage = stage;
	}
	
	/** Scroll the board so territory is in view and returns true if scrolled */
	private boolean autoScroll(Territory territory) {
		// Moves scrollX one width/32 step toward placing territory.x at mid-screen, within the
		// range canvas.width - board width - 2*boardX up to boardX. Example: width 240, boardX 7,
		// board 400 and territory x 300 from scrollX 0 step left by 7 until scrollX reaches -175,
		// the first value not above -174, then return false.
		if (scrollDir <= 0 && territory.x + scrollX > (canvas.width >> 1) - boardX &&
				scrollX > canvas.width - boardImage.getWidth() - (boardX << 1)) {
			scrollX -= canvas.width >> 5;
			scrollDir = -1;
		} else if (scrollDir >= 0 && (territory.x) + scrollX < (canvas.width >> 1) - boardX &&
				scrollX < boardX) {
			scrollX += canvas.width >> 5;
			scrollDir = 1;
		} else {
			scrollDir = 0;
			return false;
		}
		return true;
	}
	
	/**
	 * Raises slideOffset by height/32 per call and clamps it at 0. It returns true while movement
	 * happened; with height 320, -5 reaches 0 in one call.
	 */
	private boolean slideBack() {
		if (slideOffset < 0) {
			slideOffset += (canvas.height >> 5);
			if (slideOffset > 0) {
				slideOffset = 0;
			}
			return true;
		}
		return false;
	}
	
	private void updateIntro(long elapsed) {
		switch (subStage) {
			case 0: {
				// One row every 1500 ms measured from the stage start. With three saved players,
				// revealIndex reaches 3 at 4500 ms, which ends the reveal.
				revealIndex = (int)(elapsed / 1500);
				if (revealIndex >= controller.savedSet.count) {
					timer.reset();
					subStage += 1;
					break;
				}
			} break;
			case 1: {
				// Holds the full list for up to 5000 ms or until confirmed. Callers act once
				// subStage reaches 2.
				if (elapsed >= 5000 || confirmed) {
					confirmed = false;
					subStage += 1;
				}
			} break;
		}
	}
	
	private void advanceTick() {
		// Compares the old value, so tick runs 0,1,...,7 and then returns to 0: an eight-tick
		// cycle.
		if (tick++ > 6) {
			tick = 0;
		}
	}
	
	private void setAnimFrame(long elapsed) {
		// One frame per 3000 ms of the countdown.
		animFrame = (int)(elapsed / 3000);
	}
	
	/**
	 * Shows the waiting title, hands the choice and elapsed time to the human player, and
	 * registers that player with the controller.
	 */
	private void submitChoice(int choice, long elapsed) {
		setTitle("Kérlek várj...");
		controller.humanPlayer.assignChoice(choice, elapsed);
		controller.selectPlayer(controller.humanPlayer);
		animFrame = 0;
		confirmed = false;
	}
	
	/**
	 * Synchronized with setStageSync, so a stage change cannot land halfway through a tick's stage
	 * logic.
	 */
	private synchronized void update() {
		switch (stage) {
			case 1: { // board setup
				switch (subStage) {
					case 0: { // scroll to the revealed player
						if (!autoScroll(rankedPlayers[revealIndex].marker)) {
							subStage = 1;
						}
					} break;
					case 1: {
						if (timer.elapsed() >= 1500) {
							// Three players are revealed in turn. After the third, revealIndex
							// steps back to 2 so render keeps drawing all three.
							if (++revealIndex < 3) {
								timer.reset();
								subStage = 0;
								break;
							}
							revealIndex -= 1;
							timer.reset();							
							subStage = 2;
						}
					} break;
					case 2: {
						if (timer.elapsed() >= 1500) {
							subStage += 1;
						}
					} break;
					case 3: {
						// Called on every tick of this sub-stage; update itself never leaves the
						// stage from here.
						controller.applyPendingState();
					} break;
				}
			} break;
			case 10: // neutral morph
			case 20: { // player morph
				switch (subStage) {
					case 0: { // check scroll
						if (!autoScroll(selectedTerritory)) {
							subStage += 1;
						}
					} break;
					case 1: { // inform controller in sync
						controller.applyPendingState();
					} break;
				}
			} break;
			case 11: // neutral selection
			case 22: { // player morph
				if (controller.isHumanTurn()) {
					switch (subStage) {
						case 0: { // HUD and interaction
							long elapsed = timer.elapsed();
							setAnimFrame(elapsed);							
							// The pending selection is applied here, on the update path, then
							// subStage 1 scrolls it into view before input resumes.
							if (selectPending) {
								selectPending = false;
								selectedTerritory = controller.activePlayer.candidates.get(selectedIndex);
								subStage = 1;
							}
							// Bounces the marker between 8 and 5 pixels up with the blink halves.
							if (tick >= 3) {
								slideOffset = -8;
							} else {
								slideOffset = -5;
							}
							// A confirm or a timeout commits the current selectedIndex. SubStage 2
							// has no case, so the HUD logic stops there.
							if (confirmed || elapsed >= controller.timeoutMillis) {
								controller.humanPlayer.chooseTarget(selectedIndex); // mark the choice
								controller.advanceToNext();
								animFrame = 0;
								subStage = 2;
							}
						} break;
						case 1: { // do auto scroll
							if (!autoScroll(selectedTerritory)) {
								subStage = 0;
							}
						} break;
					}
				}
				advanceTick();
			} break;
			case 12: // neutral party
			case 18: // battle begin
			case 23: { // human party
				switch (subStage) {
					case 0: { // scroll to target stack
						// The human's own turn skips the scroll to the target.
						if (controller.isHumanTurn()) {
							subStage += 1;
							break;
						}
						if (!autoScroll(selectedTerritory)) {
							subStage += 1;
						}
					} break;
					case 1: { // HUD animation
						if (!slideBack()) {
							timer.reset();
							subStage += 1;
						}
						advanceTick();
					} break;
					case 2: { // delay pips
						// County labels return here for every stage except 23.
						showCounties = stage != 23;
						if (timer.elapsed() > 1800) {
							// Only the battle start goes on to the strike sub-stage, which waits
							// until 3600 ms on the same timer.
							if (stage == 18) {
								subStage = 3;
							} else {
								controller.applyPendingState();
							}
							break;
						}
					} break;
					case 3: { // strike animation
						if (timer.elapsed() > 3600) {
							controller.applyPendingState();
						}
					} break;
				}
			} break;
			case 14: // neutral intro
			case 24: // human select
			case 25: { // player target select
				switch(subStage) {
					case 0: { // inform controller in sync
						controller.applyPendingState();
					} break;
				}
			} break;
			case 15: // neutral guess
			case 27: { // player guess
				scrollInfo();
				if (controller.humanAnswers) {
					switch(subStage) {
						case 0: { // guess number panel, guesses
							long elapsed = timer.elapsed();
							setAnimFrame(elapsed);
							// While digits are typed the button alternates frames with the blink;
							// otherwise it shows the top half.
							scrollOffset = (input.length()) > 0 && tick > 3 ? (GameMenus.buttonImage.getHeight() >> 1) : 0;
							if (confirmed || elapsed >= controller.timeoutMillis) {
								headline = "Tipp elküldve";
								// Empty input submits 0. Six digits at most always fit in an int.
								submitChoice(input.length() > 0 ? Integer.parseInt(input.toString()) : 0, elapsed);
								subStage = 1;
							}
						}; break;
						case 1: { // delay
							scrollOffset = (GameMenus.buttonImage.getHeight() >> 1);
						}; break;
					}
				}
				advanceTick();
			} break;
			case 16: { // neutral results
				updateIntro(timer.elapsed());
				if (subStage == 2) {
					controller.applyPendingState();
				}
				advanceTick();
			} break;
			case 17: { // battle win
				if (timer.elapsed() >= 1500) {
					controller.applyPendingState();
				}
			} break;
			case 26: { // player select
				resultMenu.recalculate();
				scrollInfo();
				switch (subStage) {
					case 0: { // player select
						if (controller.humanAnswers) {
							long elapsed = timer.elapsed();
							setAnimFrame(elapsed);
							if (confirmed || elapsed >= controller.timeoutMillis) {
								// A timeout submits -2 with the full timeout as its time.
								// onPlayerSelected skips negative choices, so no menu row gets the
								// player.
								if (confirmed) {
									submitChoice(resultMenu.selectedIndex, elapsed);
								} else { // time out
									submitChoice(-2, controller.timeoutMillis);
								}
								resultMenu.setSelected(-1);
								subStage = 1;
								break;
							}							
						} else {
							// When the human is not answering, this moves to subStage 1, which has
							// no case and just waits.
							subStage += 1;
						}
					} break;
				}
				advanceTick();
			} break;
			case 28: // human results
			case 29: { // player results
				long elapsed = timer.elapsed();
				switch (subStage) {
					case 0: // play reveal
					case 1: { // play reveal
						showBoard = false;
						if (stage == 28) {
							resultMenu.recalculate();
							// From 2500 ms the correct row blinks as the selection; at 5000 ms the
							// reveal ends.
							if (elapsed >= 2500) {
								resultMenu.setSelected(tick > 3 ? controller.currentQuestion.answer : -1);
							}
							if (elapsed >= 5000) {
								subStage = 2;
							}
						} else {
							updateIntro(elapsed);
						}
						if (subStage == 2) { // intro over
							showBoard = true;
							showCounties = true;
							timer.reset();
							switch (controller.outcome) {
								case 0: {
									setInfo("Sikertelen támadás!");
									subStage = 2;
								} break;
								case 3: {
									setInfo("Döntetlen küzdelem! Tippelős döntés!");
									subStage = 2;
								} break;
								default: // continue
								{									
									// When the winner is not the active player, the message
									// depends only on whether the human won.
									if (controller.duelWinner == null || controller.duelWinner != controller.activePlayer) {
										// territory dispute
										if (controller.duelWinner == controller.humanPlayer) {
											setInfo("Sikeres védelem!");
										} else {
											setInfo("Sikertelen támadás!");
										}
										subStage = 2;
										break;
									}
									showCounties = false;
									// Targets with towers above -2 show the tower display
									// (subStage 4); otherwise the capture animation runs (3).
									if (controller.duelWinner.target.towers > -2) {
										subStage = 4;
										break;
									}
									subStage = 3;
								} break;
							}
						}
					} break;
					case 3: { // territory capture
						// Grows linearly to half the tile height at 4000 ms. For a 32-pixel tile
						// at 2000 ms: 16 * 2000 / 4000 = 8. It then falls into the 4000 ms end
						// check.
						strikeOffset = (int)((tileImage.getHeight() >> 1) * elapsed) / 4000;
					} // pass
					case 2: { // message
						if (elapsed >= 4000) {
							subStage = 5;
						}
					} break;
					case 4: {
						if (elapsed >= 4000) {
							// After the tower display, a target left without towers runs the
							// capture animation on a fresh timer.
							if (controller.duelWinner != null && !controller.duelWinner.target.hasTowers()) {
								timer.reset();
								subStage = 3;
								break;
							}
							subStage = 5;
						}
					} break;
					case 5: { // continue
						controller.applyPendingState();
					} break;
				}
				advanceTick();
			} break;
			case 100: { // end results
				long elapsed = timer.elapsed();
				switch (subStage) {
					case 0: // play reveal
					case 1: { // play reveal
						updateIntro(elapsed);
					} break;
					case 2: { // tip
						// Leaves on a key press, or immediately when there is no message to show.
						if (confirmed || infoLines == null) {
							confirmed = false;
							setState(6);
						}
					} break;
				}				
			} break;
		}
	}
	
	/**
	 * Returns the screen to stage 0 and lets the controller clear its own game state.
	 */
	private void reset() {
		showBoard = false;
		confirmed = false;
		subStage = 0;
		stage = 0;
		controller.reset();
	}
	
	public final void tick() {
		if (paused) {
			return;
		}
		try { switch (state) {
			case 0: {
				switch (loadStep) {
					case 0: {
						GameCanvas.clearBackground();
						GameCanvas.footerImage = null;
						GameCanvas.headerImage = null;
						System.gc();
						// Frees the previous screen's images and runs the collector before loading
						// the game header, footer and background.
						GameCanvas.headerImage = Utils.loadImage("/ghdr.png");
						GameCanvas.footerImage = Utils.loadImage("/gftr.png");
						GameCanvas.background = Utils.loadImage("/gbg.png");						
						letterWidth = digitsImage.getWidth() / 10;
						GameCanvas.setBackgroundOffset(0, GameCanvas.headerImage.getHeight());						
						// Re-entering an existing board skips straight to the final step.
						if (boardReady) {
							loadStep = 3;
							break;
						}						
						reset();
						resultHeight = resultMenu.totalHeight();
						controller.loadCounties();
						controller.loadQuestions((byte)0, questionLoader);
						++loadStep;
					} break;
					case 1: {
						// Reads one chunk per tick so the loading pips can update between reads.
						loadProgress = questionLoader.readNext();
						// Each question file reports up to 24; the second one adds 25, so
						// loadProgress runs 0..49 across both.
						if (loadProgress == 24) {
							controller.loadQuestions((byte)1, questionLoader);
							++loadStep;
						}
					} break;
					case 2: {
						// The second file's progress is offset by 25, so 0..24 from readNext
						// becomes 25..49.
						loadProgress = 25 + questionLoader.readNext();
						if (loadProgress - 25 == 24) {
							++loadStep;
						}
					} break;
					case 3: {						
						System.gc();
						// Entering play reads boardImage and burstSheet, so it happens only after
						// loading.
						setState(1);
					} break;
				}
			} break;
			case 1: {
				controller.update();
				update();
			} break;			
			case 6: {
				// The first tick only sets loadStep 1, letting a frame with the loading message
				// render before the reload on the next tick.
				if (loadStep == 1) {
					try {
						GameCanvas.clearBackground();
						GameCanvas.footerImage = null;
						GameCanvas.headerImage = null;
						System.gc();						
						GameCanvas.background = Utils.loadImage("/mbg.png");
						GameMenus.loadResources();
						restoreMenu();
					} catch (IOException e) {
						System.out.println("reloading menu error: " + e.getMessage());
					}					
				} else {
					loadStep = 1;
				}
			} break;
		} } catch (IOException e) {
			// State -1 matches no branch in tick or render, so nothing further runs or draws here.
			Utils.logDebug(e.toString(), Conqueror.instance.display);
			setState(-1);
		}
		try {
			// Keeps the backlight at full on every tick. Failures are ignored so the game
			// continues on devices without this call.
			DeviceControl.setLights(0, 100);
		} catch (Exception e) {
			
		}
	}
	
	private void restoreMenu() {
		GameCanvas.setBackgroundOffset(0, 0);
		canvas.setFullScreen(false);
		canvas.setScreen(GameMenus.mainMenuList);
	}
	
	private void handleDigit(int key) {
		if (key >= '0' && key <= '9') {
			if (input.length() < 6) {
				// key - '0' is an int, so append adds it as a single decimal digit.
				this.input.append(key - '0');
			}
		} else if (input.length() > 0) {
			// Only with input present do other keys act: raw code -8 or action 2 (Canvas.LEFT)
			// deletes the last digit, and FIRE confirms. FIRE on empty input does nothing, leaving
			// the timeout to submit 0.
			int action = canvas.translateAction(key);
			if (key == -8) {
				action = 2;
			}
			switch (action) {
				case 2: {
					input.deleteCharAt(input.length() - 1);
				}; break;
				case Canvas.FIRE: {
					confirmed = true;					
				}; break;
			}
		}
	}
		
	/**
	 * Action values 1, 2, 5 and 6 are Canvas UP, LEFT, RIGHT and DOWN. A candidate must lie on
	 * that side, and its sideways distance may be at most twice its forward distance. The nearest
	 * by squared distance wins, or -1 if none qualifies. Example: origin (100,100) going left
	 * accepts (60,150), since 50 <= 80, at distance 4100. Any other action applies no filter, so
	 * the origin wins at distance 0.
	 */
	private int findNearestRegion(int direction) {
		int count = controller.activePlayer.candidates.size;
		Territory origin = controller.activePlayer.candidates.get(selectedIndex);
		int best = 9999999;
		int bestIndex = -1;
		for (int i = 0; i < count; i += 1) {
			Territory candidate = controller.activePlayer.candidates.get(i);
			// must be in the correct direction and approximately same angle
			switch (direction) {
				case 2: { // left
					if (origin.x <= candidate.x || 
							Math.abs(origin.y - candidate.y) > Math.abs(origin.x - candidate.x) * 2) {
						continue;
					}
				} break;
				case 1: { // up
					if (origin.y <= candidate.y || 
							Math.abs(origin.x - candidate.x) > Math.abs(origin.y - candidate.y) * 2) {
						continue;
					}
				} break;
				case 5: { // right
					if (origin.x >= candidate.x || 
							Math.abs(origin.y - candidate.y) > Math.abs(origin.x - candidate.x) * 2) {
						continue;
					}
				} break;
				case 6: { // down
					if (origin.y >= candidate.y || 
							Math.abs(origin.x - candidate.x) > Math.abs(origin.y - candidate.y) * 2) {
						continue;
					}
				} break;
			}
			// check distance
			int dist = (origin.x - candidate.x) * (origin.x - candidate.x) + (origin.y - candidate.y) * (origin.y - candidate.y);
			if (best > dist) {
				best = dist;
				bestIndex = i;
			}
		}
		return bestIndex;
	}
	
	private void handleDirectionKey(int key) {
		int action;
		// FIRE confirms; any other mapped action tries to move the selection.
		if ((action = canvas.translateAction(key)) == Canvas.FIRE) {
			confirmed = true;
		} else if (action != 0) {
			int dir;
			if ((dir = findNearestRegion(action)) > -1) {
				// change area selection
				selectedIndex = dir;
				selectPending = true;
			}
		}
	}
	
	public final void handleKey(int key, boolean pressed) {
		// Key releases are ignored.
		if (!pressed) {
			return;
		}
		switch (this.state) {
			case 1: {
				switch (stage) {				
					case 15: // neutral guess
					case 27: { // player guess
						if (controller.humanAnswers) {
							if (subStage == 0) {
								handleDigit(key);
							}
						}
					} break;
					case 11: // neutral selection
					case 22: { // player morph
						if (subStage == 0) {
							if (!controller.isHumanTurn()) {
								break;
							}
							handleDirectionKey(key);							
						}
					} break;
					case 16: // neutral results
					case 29: { // player results
						if (subStage == 1) {
							confirmed = true;
						}
					} break;
					case 100: {
						if (subStage >= 1) {
							confirmed = true;
						}
					} break;
					case 26: {
						if (controller.humanAnswers) {
							resultMenu.handleKey(key, pressed);
							if (canvas.translateAction(key) == Canvas.FIRE) {
								confirmed = true;
								break;
							}
						}
					} break;
				}
			} break;
		}
		// The right soft key or star leaves to the menu, except in the listed stages where it is
		// swallowed.
		if (pressed && (GameCanvas.isRightSoftKey(key) || key == Canvas.KEY_STAR)) {
			switch (stage) {					
				case 0:
				case 6:
				case 15:
				case 26:
				case 27:
				case 100: {
				}; return;
			}
			setState(6);
		}
	}
	
	/*
	 * Assumes the background image is drawn under the header
	 */
	private int getPanelY() {
		// Minus binds tighter than >>, so this adds half of (background - panel). Example: header
		// 20, panel 40, background 200 give 20 + 40 + 80 = 140.
		return GameCanvas.headerImage.getHeight() + panelImage.getHeight() +
						(GameCanvas.background.getHeight() - panelImage.getHeight() >> 1);
	}
	
	private void drawLines(Graphics g, String[] lines, int x, int y, int anchor, boolean center, TextRenderer font) {
		if (center) {
			// Moves y up by half the block height to centre it. Line height always comes from
			// smallFont, whatever font is passed.
			y -= lines.length * GameMenus.smallFont.getGlyphHeight() >> 1;
		}
		for (int i1 = 0; i1 < lines.length; i1 += 1) {
			font.drawString(g, lines[i1], x, y, anchor | Graphics.TOP);
			y += GameMenus.smallFont.getGlyphHeight();
		}
	}
	
	public final void drawNumber(Graphics g, String number, int x, int y) {
		int length = number.length();
		// Centres using letterWidth + 1 per character, while glyphs sit letterWidth apart. With
		// "123" and width 8, x moves left by 13 and glyphs land at 0, 8, 16. The string must
		// contain only digits.
		x = x - (length * (letterWidth + 1) >> 1);
		y = y - (digitsImage.getHeight() >> 1);
		for (int i = 0; i < length; i += 1) {
			g.drawRegion(digitsImage, (number.charAt(i) - '0') * letterWidth, 0,
				letterWidth, digitsImage.getHeight(), 0, 
				x + (i * (letterWidth)), y, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void drawInfoBox(Graphics g) {
		// The box holds the lines plus two spare line heights, is centred vertically, and runs
		// from width/32 across width minus width/16.
		int h = (infoLines.length * GameMenus.smallFont.getGlyphHeight())  + (GameMenus.smallFont.getGlyphHeight() << 1);
		int y = (canvas.height >> 1) - (h >> 1);
		g.setColor(5910797);
		g.fillRect(canvas.width >> 5, y, canvas.width - (canvas.width >> 4), h);
		g.setColor(14460755);
		g.drawRect(canvas.width >> 5, y, canvas.width - (canvas.width >> 4), h);
		drawLines(g, infoLines, canvas.width >> 1, canvas.height >> 1, Graphics.HCENTER, true, GameMenus.smallFont);
	}
	
	private void drawSelected(Graphics g, Territory selected, Player player) {
		int width;
		// alertImage holds three colour cells picked by colorIndex. The marker's bottom sits at
		// the territory's y plus slideOffset.
		g.drawRegion(alertImage, player.colorIndex * (width = alertImage.getWidth() / 3), 0,
			width, alertImage.getHeight(), 0, boardX + scrollX + selected.x - (width >> 1),
			boardY + (selected.y) - alertImage.getHeight() + slideOffset,
			Graphics.TOP | Graphics.LEFT);
	}
	
	private void scrollInfo() {
		int height = (panelLines.length * GameMenus.smallFont.getGlyphHeight());
		// Matches the 29-pixel clip in drawHeader.
		int maxHeight = 29;
		if (maxHeight < height) {
			// Text taller than the window moves one pixel, then waits one tick, so it moves every
			// other tick. It pauses 5 ticks at the bottom and 10 at the top before reversing.
			if (infoPause == 0) {
				int rate = 1;
				infoScroll += (infoScrollDir * rate);
				if (infoScroll >= height - maxHeight) {
					infoScrollDir = -1;
					infoPause = 5;
				} else
				if (infoScroll <= 0) {
					infoScrollDir = 1;
					infoPause = 10;
				} else {
					infoPause = 1;
				}
			} else {
				infoPause -= 1;
			}
		}
	}
	
	private void drawHeader(Graphics g, boolean drawText) {
		g.drawImage(panelImage, 0, GameCanvas.headerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		if (drawText) {
			int clipX = g.getClipWidth();
			int clipY = g.getClipHeight();			
			// Restricts the text to the 29-pixel window below the header.
			g.setClip(0, GameCanvas.headerImage.getHeight() + 1, canvas.width,
				29); // restrict text region
			drawLines(g, panelLines, canvas.width >> 1, GameCanvas.headerImage.getHeight() + 1 - infoScroll,
				Graphics.HCENTER, false, GameMenus.smallFont);
			g.setClip(0, 0, clipX, clipY);
		}
	}
	
	private void drawTimer(Graphics g, boolean waiting) {
		g.drawImage(scoreImage, canvas.width - scoreImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		int frameWidth;
		if (!waiting) {
			g.drawRegion(timerSprite, animFrame * (frameWidth = timerSprite.getWidth() / 5), 0,
				frameWidth, timerSprite.getHeight(),
				0, canvas.width - scoreImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
			// After 10 seconds the countdown digits blink off on the first half of each tick
			// cycle.
			if (timer.elapsed >= 10000 && tick <= 3) {
				return;
			}
			drawNumber(g, timer.formatSince(controller.timeoutMillis), canvas.width - (scoreImage.getWidth() >> 1),
				scoreImage.getHeight() >> 1);
		} else {
			frameWidth = flashSprite.getWidth() / 4;
			// In the waiting view drawing also advances the flash frame, cycling 0..3 once per
			// tick cycle.
			if (tick == 2) {
				if (++animFrame == 4) {
					animFrame = 0;
				}
			}
			g.drawRegion(flashSprite, animFrame * (flashSprite.getWidth() / 4), 0,
				frameWidth, flashSprite.getHeight(),
				0, canvas.width - (scoreImage.getWidth() >> 1) - (frameWidth >> 1),
				(scoreImage.getHeight() >> 1) - (flashSprite.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void drawLives(Graphics g) {
		int iconWidth = lifeImage.getWidth() / 2;
		// Centres roundLimit icons to the left of the player pieces.
		int x = canvas.width - pieceImage.getWidth() - ((iconWidth * controller.roundLimit) >> 1);
		int y = canvas.height - (pieceImage.getHeight() / 3) - (GameCanvas.footerImage.getHeight() >> 2) - (lifeImage.getHeight() >> 1);
		for (int i = 0; i < controller.roundLimit; i += 1) {
			// Cell 1 is used for the first roundCount icons and cell 0 for the rest.
			g.drawRegion(lifeImage, iconWidth * (i > controller.roundCount - 1 ? 0 : 1),
				0, iconWidth, lifeImage.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += iconWidth;
		}
	}
	
	private void drawStatus(Graphics g) {
		// statusImage has seven cells: 0..2 highlighted colours, 3..5 plain colours, 6 greyed.
		int iconWidth = statusImage.getWidth() / 7;
		int fontEndY = (GameCanvas.footerImage.getHeight() >> 2);
		int x = canvas.width - ((controller.moveQueue.count + 2) * 5) - 3;
		int y = canvas.height - (pieceImage.getHeight() / 3) - fontEndY - (statusImage.getHeight() >> 1);
		int frame;
		for (int i1 = 0; i1 < controller.moveQueue.count; i1 += 1) {
			Player player = controller.moveQueue.items[i1];
			// Adds an extra 2-pixel gap before each group of three entries.
			if (i1 % 3 == 0) {
				x += 2;
			}
			// Entries from index 6 stay grey until the game is over, as do players with status -1.
			if ((i1 >= 6 && !controller.gameOver) || player.status == -1) {
				frame = 6;
			} else {
				// The entry just before readIndex is drawn highlighted.
				frame = (i1 == controller.moveQueue.readIndex - 1 ?
					0 : 3) + player.colorIndex;
			}
			g.drawRegion(statusImage, iconWidth * frame,
				0, iconWidth, statusImage.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += 5;
		}
	}
	
	private static void setRecords(PlayerList players, byte anim) {
		// Assumes no more than three players, one per result panel.
		for (int i = 0; i < players.count; i += 1) {
			resultPanels[i].setRecord(players.get(i), anim);
		}
	}
	
	private void drawResults(Graphics g, int limit) {
		drawResultRows(g, limit, GameMenus.smallFont.getGlyphHeight() >> 2);
		// The correct answer blinks above the rows.
		if (tick > 3) {
			GameMenus.smallFont.drawString(g, "A helyes válasz: " + Integer.toString(controller.currentQuestion.answer),
				canvas.width >> 1, listTop - (GameMenus.smallFont.getGlyphHeight() >> 3),
				Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	
	private void drawResultRows(Graphics g, int limit, int offset) {
		int h;
		// Centres on savedSet.count rather than limit, so rows keep their positions while more are
		// revealed.
		listTop = GameCanvas.headerImage.getHeight() + offset + 
									(GameCanvas.background.getHeight() >> 1) -
									(((h = burstBackground.getHeight()) * controller.savedSet.count) >> 1);
		int y = listTop;
		// A limit of -1 or 0 draws no rows.
		for (int i1 = 0; i1 < limit; i1 += 1) {
			g.drawImage(burstBackground, (canvas.width >> 1) - (burstBackground.getWidth() >> 1),
				y,
				Graphics.TOP | Graphics.LEFT);
			resultPanels[i1].draw(g, y);
			y += (h + 3);
		}
	}
	
	private void drawResultsScreen(Graphics g, boolean timerAnim) {
		if (timerAnim) {
			drawTimer(g, subStage == 1);
		}
		int panelY = getPanelY();
		drawHeader(g, true);
		// Centres the menu vertically on the panel line.
		resultMenu.renderAt(g, 0, panelY - (resultHeight >> 1));
	}
	
	private void drawRanking(Graphics g) {
		int x = canvas.width - (pieceImage.getWidth() * 3);
		int count = rankedPlayers.length;
		// pieceImage stacks three colour rows; each player's strength is drawn centred on their
		// piece.
		int frameHeight = pieceImage.getHeight() / 3;
		for (int i = 0; i < count; i += 1) {
			Player p = rankedPlayers[i];
			g.drawRegion(pieceImage, 0, p.colorIndex *
				frameHeight,
				pieceImage.getWidth(), frameHeight, 0, x,
				canvas.height - frameHeight, Graphics.TOP | Graphics.LEFT);
			GameMenus.smallFont.drawString(g, Integer.toString(p.strength), x + (pieceImage.getWidth() >> 1),
				canvas.height - (frameHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			x += pieceImage.getWidth();
		}
	}
	
	private void drawTerritories(Graphics g, byte type) {		
		for (int i = 0; i < controller.activePlayer.candidates.size; i += 1) {
			Territory cur = controller.activePlayer.candidates.items[i];
			switch (type) {				
				// Type 0 draws badges in the active player's colour; type 1 draws each territory
				// fully.
				case 0: { // background
					cur.drawBadge(g, boardX + scrollX, boardY,
						((Player)controller.activePlayer).colorIndex);
				} break;
				case 1: { // foreground
					cur.draw(g, boardX + scrollX, boardY);
				} break;
			}
		}
	}
	
	private void drawBoard(Graphics g, boolean withLabels) {
		g.drawImage(boardImage, boardX + scrollX, boardY, Graphics.TOP | Graphics.LEFT);
		// The county labels are skipped when withLabels is false.
		if (withLabels) {
			for (int i = 0, len = controller.counties.length; i < len; i += 1) {
				controller.counties[i].draw(g, boardX + scrollX, boardY);
			}
		}
	}
	
	private void drawMessage(Graphics g, String message) {
		g.setColor(0);
		g.fillRect(0, 0, canvas.width, canvas.height);
		GameMenus.titleFont.drawString(g, message, canvas.width >> 1, canvas.height >> 1, Graphics.HCENTER);
	}
	
	public final void render(Graphics g) {
		// Draws the board, then the header, then the stage layers, and finally the footer bar
		// whenever stage is not 0.
		switch (this.state) {
			case 1: {
				if (showBoard) {
					drawBoard(g, showCounties);
				}
				g.drawImage(GameCanvas.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				if (subtitleLines != null) {
					// Left-aligned text starts at x = 3; centred text uses mid width.
					drawLines(g, subtitleLines, textAlign == 4 ? 3 : canvas.width >> 1, GameCanvas.headerImage.getHeight() >> 1,
						textAlign, true, GameMenus.smallFont);
				}
				switch (stage) {
					case 0: {
						drawMessage(g, Strings.texts[Strings.LOADING]);
					} break;
					case 1: { // dealing
						switch (subStage) {
							case 0: // scrolling
							case 1: { // show moving player after scrolling
								int slot = revealIndex;
								if (subStage == 0) {
									// While scrolling, the player being scrolled to is not drawn
									// yet.
									slot = revealIndex - 1;
								}
								for (int i = 0; i <= slot; i += 1) {
									Player p;
									(p = rankedPlayers[i]).marker.draw(g, boardX + scrollX,
										boardY);
									GameMenus.smallFont.drawString(g, p.name,
										scrollX + boardX + p.marker.x,
										boardY + p.marker.y + badgeImage.getHeight(),
										Graphics.HCENTER | Graphics.TOP);
								}
							} break;
							case 2: { // info dialog
								drawInfoBox(g);
							} break;
						}
					} break;
					case 11:
					case 22: { // territory select in battle mode
						boolean selection = controller.isHumanTurn();
						drawTimer(g, !selection);
						if (stage == 11) {
							drawTerritories(g, (byte)0);
						} else {
							// On the second half of the blink the player markers are drawn over
							// the board.
							if (tick >= 3) { // redraw pips
								for (int i = 0; i < 3; i += 1) {
									Territory marker;
									if ((marker = controller.players[i].marker) != null)
									marker.draw(g, boardX + scrollX, boardY);
								}
							}
							drawTerritories(g, (byte)1);
						}
						if (selection && subStage == 0) {
							drawSelected(g, selectedTerritory, controller.activePlayer);									
						}
					} break;
					case 12: // neutral party
					case 18: // battle begin
					case 23: { // player party
						switch (subStage) {
							case 0: { // prepare
								if (stage == 23) {
									drawTerritories(g, (byte)1);
								} else {
									drawTerritories(g, (byte)0);
								}
							} break;
							case 1: { // HUD moving
								// Runs on ticks 0, 3 and 6 only.
								if (tick % 3 == 0) {
									if (stage == 23) {
										// redraw the territory to cover the previous dialog
										selectedTerritory.draw(g, boardX + scrollX, boardY);
									} else {
										selectedTerritory.drawBadge(g, boardX + scrollX, boardY,
											((Player)selectedTerritory.owner).colorIndex);
									}
								}
								drawSelected(g, selectedTerritory, controller.activePlayer);
							} break;
							case 2: {
								if (stage == 23) {
									selectedTerritory.draw(g, boardX + scrollX, boardY);
								}
							} break;
							case 3: { // dialog fill up
								drawInfoBox(g);
							} break;
						}
					} break;
					case 14: // neutral intro
					case 25: // player target select
					case 15: // neutral guess
					case 27: { // player guess
						drawHeader(g, true);
						if (controller.humanAnswers) {
							int y = getPanelY();
							g.drawImage(burstBackground, (canvas.width >> 1) - (burstBackground.getWidth() >> 1),
								y - burstBackground.getHeight(),
								Graphics.TOP | Graphics.LEFT);
							// submit button
							g.drawRegion(GameMenus.buttonImage, 0, scrollOffset,
								GameMenus.buttonImage.getWidth(),
								GameMenus.buttonImage.getHeight() >> 1, 0, (canvas.width >> 1) - (GameMenus.buttonImage.getWidth() >> 1),
								y + 2,
								Graphics.LEFT | Graphics.TOP);
							// button label
							GameMenus.smallFont.drawString(g, headline,
								canvas.width >> 1, y + 2 + (GameMenus.buttonImage.getHeight() >> 2),
								Graphics.HCENTER | Graphics.VCENTER);
							// Typed digits are centred in the burst background above the button.
							drawNumber(g, input.toString(), canvas.width >> 1, y - (burstBackground.getHeight() >> 1));
							switch (subStage) {
								case 0: { // countdown
									if (tick <= 3) {
										// text cursor
										g.setColor(16777215);
										// Places the blinking cursor just right of the digits, a
										// quarter glyph further once any are typed.
										g.fillRect((canvas.width >> 1) +
											((input.length() * letterWidth) >> 1) + (input.length() > 0 ? (letterWidth >> 2) : 0),
											y - (burstBackground.getHeight() >> 1) - (digitsImage.getHeight() >> 1),
											digitsImage.getHeight() >> 2,
											digitsImage.getHeight());
									}
									drawTimer(g, false);
								} break;
								case 1: { // wait screen
									drawTimer(g, true);
								} break;
							}
						} else { // enemy num select
							drawTimer(g, true);
						}
					} break;					
					case 16: {// battle results
						drawResults(g, revealIndex);
					} break;
					case 17: { // battle win
						drawInfoBox(g);
					} break;
					case 24: // human select
					case 26: { // player select
						drawResultsScreen(g, true);
					} break;
					case 29: // player results
					case 28: { // human results
						switch (subStage) {
							case 0: // revealer
							case 1: { // revealer
								if (stage == 28) {
									drawResultsScreen(g, false);
								} else {
									drawResults(g, revealIndex);
								}
							} break;
							case 2: { // message
								drawInfoBox(g);
							} break;
							case 3: { // territory capture animation
								int clipX = g.getClipWidth();
								int clipY = g.getClipHeight();
								// Draws the old colour first. It then redraws in the active
								// player's colour through a band 2*strikeOffset tall centred on
								// the territory, so the new colour spreads outward from the
								// middle.
								selectedTerritory.drawHighlight(g, boardX + scrollX, boardY,
									((Player)controller.activePlayer.opponent).colorIndex);
								g.setClip(boardX + scrollX + selectedTerritory.x - (Territory.tileWidth >> 1),
									boardY + selectedTerritory.y - strikeOffset, Territory.tileWidth, strikeOffset << 1);
								selectedTerritory.drawHighlight(g, boardX + scrollX, boardY,
									((Player)controller.activePlayer).colorIndex);
								g.setClip(0, 0, clipX, clipY);
								if (tick >= 3) {							
									GameMenus.smallFont.drawString(g, controller.activePlayer.name,
										boardX + scrollX + selectedTerritory.x,
										boardY + selectedTerritory.y,
										Graphics.HCENTER | Graphics.VCENTER);
								}
							} break;
							case 4: { // territory conquer
								selectedTerritory.drawHighlight(g, boardX + scrollX, boardY,
									((Player)selectedTerritory.owner).colorIndex);
								// The tower count blinks one higher on the second half of the tick
								// cycle.
								selectedTerritory.drawIcon(g, boardX + scrollX, boardY,
									selectedTerritory.towers + (tick > 3 ? 1 : 0));
							} break;
						}
					} break;
					case 100: { // end results
						switch (subStage) {
							case 0: // exhibit players
							case 1: { // exhibit players
								drawResultRows(g, revealIndex, 0);
							} break;
							case 2: { // tip
								if (infoLines != null) {
									drawInfoBox(g);
								}
							} break;
						}
					} break;					
				}
				if (stage != 0) {
					// player list
					g.drawImage(GameCanvas.footerImage, 0, canvas.height,
						Graphics.BOTTOM | Graphics.LEFT);					
					if (controller.humanPlayer != null) {
						GameMenus.smallFont.drawString(g, controller.humanPlayer.name, canvas.width >> 2,
							(canvas.height - (pieceImage.getHeight() / 3)) + 1, Graphics.HCENTER | Graphics.BOTTOM);
					}
					drawRanking(g);
					// Stages 20 and above show the move queue; stages 10..19 show lives.
					if (stage >= 20) {
						drawStatus(g);
					} else
					if (stage >= 10) {
						drawLives(g);
					}
				}
			}
			break;
			case 0:
			case 6: {
				drawMessage(g, Strings.texts[Strings.LOADING]);
				// Pips appear only during the two question-reading steps.
				if (state == 0 && loadStep > 0 && loadStep < 3) {
					GameMenus.drawPips(g, loadProgress / 4, 12);
				}
			}			
			break;
		}		
	}
	
	/**
	 * Public entry that applies a stage under the same lock as update.
	 */
	public final void setStageSync(int state) {
		synchronized (this) {
			setStage(state);
		}
	}
	
	/**
	 * Adds the player to the result row for their chosen answer.
	 */
	public static void onPlayerSelected(Player player) {
		// A negative choice means the player has no row in the result menu.
		if (player.choice >= 0) {
			((ScrollingText)resultMenu.get(player.choice)).addItem(player);
		}
	}
	
	public final void setActive(boolean active) {
		// Inactive pauses tick.
		paused = !active;
	}
	
	public final void onEnter() {		
		// Restarts loading so the next ticks reload images, and questions too unless boardReady.
		loadStep = 0;
		setState(0);
	}
}
