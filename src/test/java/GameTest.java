/*
 * Plays one whole game against the two robots through the emulated keys and checks each phase's
 * rules as it goes. The methods run in name order and share the one running game, so each picks up
 * where the one before stopped: loading, the dealt homes, leaving and resuming, the land rounds,
 * the war and the standings. Progress is followed by polling the board's private stage and
 * subStage fields through Phone's helpers. The helpers below type answers, move the cursor and
 * snapshot each duel so its outcome can be checked after the stage moves on.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A whole game, its jobs in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Phone {

    @Test
    public void test1StartAsksTheNameThenLoadsTheBoard() throws Exception {
        toMainMenu();
        choose(GameMenus.mainMenuList, 0);
        // Start opens the name box first; an empty name then falls back to the default player
        // name.
        assertSame(GameMenus.nameBox, Conqueror.instance.display.getCurrent());
        nameBoxOk("");
        assertEquals(Strings.texts[Strings.DEFAULT_PLAYER_NAME], GameMenus.playerName);
        assertSame(GameMenus.board, GameCanvas.getScreen());
        final boolean[] pips = new boolean[1];
        waitUntil("the board", new Check() {
            boolean ok() throws Exception {
                int p = ((Integer) get(GameScreen.class, "loadProgress")).intValue();
                // Records whether loadProgress was ever seen strictly between 0 and 49 while still
                // loading (state 0), so the board must show its progress in steps rather than jump
                // straight to state 1.
                pips[0] |= GameMenus.board.state == 0 && p > 0 && p < 49;
                return GameMenus.board.state == 1;
            }
        }, 30000);
        assertTrue(pips[0]);
        assertEquals(19, GameController.counties.length);
        Vector[] pools = {(Vector) get(controller().questionPool, "tipQuestions"),
                (Vector) get(controller().questionPool, "possessionQuestions")};
        // Both question pools must hold 25 different texts; any duplicate in a Vector collapses in
        // the HashSet and lowers the count.
        for (int i = 0; i < 2; i++) {
            HashSet texts = new HashSet();
            for (int j = 0; j < pools[i].size(); j++) {
                texts.add(((Question) pools[i].elementAt(j)).text);
            }
            assertEquals(25, texts.size());
        }
    }

    @Test
    public void test2HomesAreDealtApartAndShownOneByOne() throws Exception {
        final HashSet shown = new HashSet();
        waitUntil("the homes", new Check() {
            boolean ok() throws Exception {
                // While stage 1 reveals the homes, each polled revealIndex is kept, so indices 0,
                // 1 and 2 must each have been on screen at some poll.
                if (stage() == 1) {
                    shown.add(get(GameScreen.class, "revealIndex"));
                }
                return stage() > 1;
            }
        }, 30000);
        assertTrue(shown.contains(new Integer(0)) && shown.contains(new Integer(1)) && shown.contains(new Integer(2)));
        HashSet names = new HashSet();
        for (int i = 0; i < 3; i++) {
            Player p = GameController.players[i];
            names.add(p.name);
            assertSame(p, p.marker.owner);
            // Each home castle starts with three towers and value 1000.
            assertEquals(3, p.marker.towers);
            assertEquals(1000, p.marker.value);
            for (int j = 0; j < 3; j++) {
                // For i equal to j the check is skipped; otherwise the other player's home must be
                // neither the same county nor a neighbour.
                assertTrue(i == j || !p.marker.neighbors.contains(GameController.players[j].marker)
                        && p.marker != GameController.players[j].marker);
            }
        }
        assertTrue(names.contains(GameMenus.playerName) && names.contains("Robot 1") && names.contains("Robot 2"));
    }

    @Test
    public void test3LeaveAndComeBackToGoOnOrBeginAnew() throws Exception {
        // Answers the first numeric question with FIRE so the game is under way before it is left.
        answerNumber(true);
        waitForStage(new int[] {10, 11, 16}, 60000);
        Player human = GameController.humanPlayer;
        int round = GameController.roundCount;
        press(STAR);
        waitForScreen(GameMenus.mainMenuList);
        // Choosing start while a game exists shows the confirm list; FIRE on its first entry
        // resumes, keeping the same human player and round count.
        choose(GameMenus.mainMenuList, 0);
        waitForScreen(GameMenus.confirmList);
        assertEquals(Strings.texts[Strings.CONFIRM_TITLE], GameMenus.confirmList.title);
        press(FIRE);
        waitForStage(new int[] {10, 11, 12, 13, 14, 15, 16, 17}, 20000);
        assertSame(human, GameController.humanPlayer);
        assertEquals(round, GameController.roundCount);

        waitForStage(new int[] {10, 11, 16}, 60000);
        // The second leave uses the right soft key; entry 1 of the confirm list begins anew, so
        // the game returns to stage 1 with a new human player and round 0.
        press(SOFT_RIGHT);
        waitForScreen(GameMenus.mainMenuList);
        choose(GameMenus.mainMenuList, 0);
        waitForScreen(GameMenus.confirmList);
        choose(GameMenus.confirmList, 1);
        waitForStage(new int[] {1}, 30000);
        assertNotSame(human, GameController.humanPlayer);
        assertEquals(0, GameController.roundCount);
    }

    @Test
    public void test4LandRoundsRankGuessesAndShareTheCounties() throws Exception {
        GameController c = controller();
        Player human = GameController.humanPlayer;
        int[] had = null;
        Player[] ranked = null;
        boolean moved = false;
        for (int round = 1;; round++) {
            // Stage 15 is a numeric question and 18 the end of the land phase; from the second
            // pass on, the counties gained in the round just played are checked against the
            // ranking saved at stage 16.
            int st = waitForStage(new int[] {15, 18}, 60000);
            if (had != null) {
                // The first picks two counties, the second one; the last round's winner takes the last.
                int[] gained = st == 18 ? new int[] {1, 0, 0} : new int[] {2, 1, 0};
                // Worked case: had {5, 4, 3} with stage 18 reached means the first ranked must now
                // own 6 and the others still 4 and 3.
                for (int i = 0; i < 3; i++) {
                    assertEquals(had[i] + gained[i], ranked[i].territories.size);
                }
            }
            if (st == 18) {
                break;
            }
            int answer = c.currentQuestion.answer;
            // Round 1: a wrong digit is cleared, and the timeout sends what was typed.
            answerNumber(round > 1);
            assertEquals(answer, human.choice);
            // In round 1 no FIRE is pressed, so the guess is sent only by the timeout and its time
            // must be at least timeoutMillis.
            assertTrue(round > 1 || human.answerTime >= GameController.timeoutMillis);
            waitForStage(new int[] {16}, 30000);
            ranked = new Player[3];
            had = new int[3];
            for (int i = 0; i < 3; i++) {
                ranked[i] = c.savedSet.get(i);
                had[i] = ranked[i].territories.size;
                if (i > 0) {
                    // A smaller distance to the answer ranks first and equal distances go to the
                    // earlier time; with answer 100, guesses 98 and 103 give distances 2 and 3.
                    int d0 = Math.abs(ranked[i - 1].choice - answer), d1 = Math.abs(ranked[i].choice - answer);
                    assertTrue(d0 < d1 || d0 == d1 && ranked[i - 1].answerTime <= ranked[i].answerTime);
                }
            }
            // Stage 11 is a pick: the loop runs once per pick, waits for stage 12 after it, and
            // ends when any other listed stage comes.
            while (waitForStage(new int[] {11, 15, 17, 18}, 60000) == 11) {
                if (c.isHumanTurn()) {
                    moved |= pickWithCursor(human);
                }
                waitForStage(new int[] {12}, 30000);
            }
        }
        // At least one pick must have moved the cursor, and every one of the 19 counties ends up
        // owned.
        assertTrue(moved);
        for (int i = 0; i < 19; i++) {
            assertNotNull(GameController.counties[i].owner);
        }
    }

    @Test
    public void test5WarFollowsTheRules() throws Exception {
        GameController c = controller();
        waitForStage(new int[] {20}, 60000);
        PlayerList queue = c.moveQueue;
        // Nine moves in three rounds of three, and each round must hold three different players.
        assertEquals(9, queue.count);
        for (int i = 0; i < 9; i++) {
            HashSet round = new HashSet();
            // j spans the round that holds i, since i - i % 3 is that round's first slot; i = 7
            // gives slots 6 to 8.
            for (int j = i - i % 3; j < i - i % 3 + 3; j++) {
                round.add(queue.items[j]);
            }
            assertEquals(3, round.size());
        }
        Duel duel = null;
        boolean sortedChecked = false, acted = false;
        int last = -1;
        while (true) {
            // Polled stages: 20 and 100 close a duel, 22 is target choice, 26 a four-answer
            // question, 27 the numeric tiebreak, 28 and 29 results.
            int st = waitForStage(new int[] {20, 22, 26, 27, 28, 29, 100}, 120000);
            // Polling sees the same stage many times, so this block runs only when the stage
            // changes, and acted is reset so the human acts once per stage.
            if (st != last) {
                acted = false;
                // A duel is verified only once its result stage has passed, so the owner and score
                // changes are already in place.
                if ((st == 20 || st == 100) && duel != null) {
                    duel.verify();
                    duel = null;
                }
                if (st == 100) {
                    break;
                }
                // With readIndex at 7 and gameOver set, queue slots 6 to 8 must be in falling
                // strength; the flag keeps this check to one run.
                if ((st == 20 || st == 22) && queue.readIndex == 7 && c.gameOver && !sortedChecked) {
                    // The last round runs in order of score.
                    assertTrue(queue.items[6].strength >= queue.items[7].strength);
                    assertTrue(queue.items[7].strength >= queue.items[8].strength);
                    sortedChecked = true;
                }
                if (st == 22) {
                    checkTargets(c.activePlayer, queue.readIndex);
                }
                if (st == 27) {
                    // Only a draw, both duellists right, goes to a numeric question.
                    assertEquals(3, duel.bits);
                }
                // The snapshot is taken at the question stage, before any score or owner changes.
                if (st == 26 || st == 27) {
                    duel = new Duel(c);
                }
                if (st == 28 || st == 29) {
                    duel.result(c);
                }
                last = st;
            }
            // The human acts only when subStage is 0, so no key is pressed while something on the
            // board is still moving.
            if (!acted && subStage() == 0) {
                if (st == 22 && c.isHumanTurn()) {
                    steerToCastle(GameController.humanPlayer.candidates);
                    press(FIRE);
                    acted = true;
                } else if (st == 26 && c.humanAnswers) {
                    int answer = c.currentQuestion.answer;
                    // Each DOWN moves one row from the top, so pressing it answer times selects
                    // the row with that index.
                    for (int i = 0; i < answer; i++) {
                        press(DOWN);
                    }
                    press(FIRE);
                    waitUntil("the human's answer", new Check() {
                        boolean ok() {
                            return GameController.humanPlayer.choice != -1;
                        }
                    }, 5000);
                    assertEquals(answer, GameController.humanPlayer.choice);
                    assertTrue(shownOn(answer, GameController.humanPlayer));
                    acted = true;
                } else if (st == 27 && c.humanAnswers) {
                    answerNumber(false);
                    acted = true;
                }
            }
            Thread.sleep(20);
        }
    }

    /**
     * At stage 100 savedSet holds the three players by falling strength. A human who is out or who
     * won gets a one-line message; otherwise no lines are shown and FIRE is not pressed. Back at
     * the menu the board is no longer ready.
     */
    @Test
    public void test6EndShowsTheStandingsThenTheMenu() throws Exception {
        waitForStage(new int[] {100}, 60000);
        GameController c = controller();
        Player human = GameController.humanPlayer;
        assertEquals(3, c.savedSet.count);
        assertTrue(c.savedSet.get(0).strength >= c.savedSet.get(1).strength);
        assertTrue(c.savedSet.get(1).strength >= c.savedSet.get(2).strength);
        String[] lines = (String[]) get(GameMenus.board, "infoLines");
        if (human.status == -1) {
            assertEquals("Sajnos kiestél a játékból...", join(lines));
        } else if (c.savedSet.get(0) == human) {
            assertEquals("Gratulálunk, Te nyertél!", join(lines));
        } else {
            assertNull(lines);
        }
        waitUntil("the reveal", new Check() {
            boolean ok() throws Exception {
                return GameMenus.board.state != 1 || subStage() == 2;
            }
        }, 30000);
        if (lines != null) {
            press(FIRE);
        }
        waitForScreen(GameMenus.mainMenuList);
        assertFalse(GameMenus.board.boardReady);
    }

    /** Types the numeric answer at the question; a wrong last digit is cleared first. */
    private static void answerNumber(boolean fire) throws Exception {
        final GameController c = controller();
        waitUntil("the numeric question", new Check() {
            boolean ok() throws Exception {
                int st = stage();
                // Stage 15 is the land-round question and 27 the war tiebreak; both take typed
                // digits.
                return (st == 15 || st == 27) && c.humanAnswers && subStage() == 0;
            }
        }, 60000);
        typeNumber(c.currentQuestion.answer);
        // A stray 7 followed by CLEAR checks that clearing removes only the last digit and leaves
        // the right number.
        press('7');
        press(CLEAR);
        // Without FIRE the number goes out only when the timeout runs out, so the 20 s wait below
        // has to cover it.
        if (fire) {
            press(FIRE);
        }
        // choice stays -1 until the human's guess has been recorded.
        waitUntil("the human's guess", new Check() {
            boolean ok() {
                return GameController.humanPlayer.choice != -1;
            }
        }, 20000);
    }

    /** Moves the cursor over the free counties, then takes the one it is on. */
    private static boolean pickWithCursor(final Player human) throws Exception {
        ItemList candidates = human.candidates;
        // The candidates are ordered by x, so RIGHT may only move the cursor to a county further
        // right or leave it where it is.
        for (int i = 1; i < candidates.size; i++) {
            assertTrue(candidates.get(i - 1).x <= candidates.get(i).x);
        }
        int before = ((Integer) get(GameMenus.board, "selectedIndex")).intValue();
        press(RIGHT);
        waitUntil("the cursor", new Check() {
            boolean ok() throws Exception {
                return subStage() == 0;
            }
        }, 10000);
        int after = ((Integer) get(GameMenus.board, "selectedIndex")).intValue();
        assertTrue(after == before || candidates.get(after).x > candidates.get(before).x);
        final Territory chosen = candidates.get(after);
        assertNull(chosen.owner);
        press(FIRE);
        waitUntil("the county taken", new Check() {
            boolean ok() {
                return chosen.owner == human;
            }
        }, 10000);
        // Reports whether the cursor moved; test4 needs this at least once.
        return after != before;
    }

    /** Moves the cursor towards a castle among the targets, so that the duels over it are played. */
    private static void steerToCastle(ItemList targets) throws Exception {
        // At most eight presses; a castle not reached by then is left alone.
        for (int tries = 0; tries < 8; tries++) {
            Territory here = targets.get(((Integer) get(GameMenus.board, "selectedIndex")).intValue()), castle = null;
            for (int i = 0; i < targets.size; i++) {
                // Keeps the last target with towers above 0, so castle ends as the final such
                // entry in the list.
                castle = targets.get(i).towers > 0 ? targets.get(i) : castle;
            }
            if (castle == null || castle == here) {
                return;
            }
            int dx = castle.x - here.x, dy = castle.y - here.y;
            // Steps along the larger distance; dx 30, dy -10 presses RIGHT, while dx 5, dy -20
            // presses UP.
            press(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP));
            waitUntil("the cursor", new Check() {
                boolean ok() throws Exception {
                    return subStage() == 0;
                }
            }, 10000);
        }
    }

    /** The mover may target the neighbouring counties of other players, castles from the fourth move. */
    private static void checkTargets(Player mover, int move) {
        HashSet expected = new HashSet();
        for (int i = 0; i < mover.territories.size; i++) {
            ItemList next = mover.territories.get(i).neighbors;
            for (int j = 0; j < next.size; j++) {
                // move comes from the queue's readIndex; above 3 a county with towers may be
                // targeted too.
                if (next.get(j).owner != mover && (move > 3 || next.get(j).towers <= 0)) {
                    expected.add(next.get(j));
                }
            }
        }
        // When no neighbour qualifies, every county of another player is expected, under the same
        // tower rule.
        if (expected.isEmpty()) {
            for (int i = 0; i < 19; i++) {
                Territory t = GameController.counties[i];
                if (t.owner != mover && (move > 3 || t.towers <= 0)) {
                    expected.add(t);
                }
            }
        }
        HashSet got = new HashSet();
        for (int i = 0; i < mover.candidates.size; i++) {
            got.add(mover.candidates.get(i));
        }
        assertEquals(expected, got);
    }

    /** True when the answer's row in the duel menu shows the player's colour bar. */
    private static boolean shownOn(int row, Player p) throws Exception {
        Object text = ((MenuLayout) get(GameScreen.class, "resultMenu")).get(row);
        // Reads the row's private items and itemCount; only the first itemCount entries count.
        Player[] shown = (Player[]) get(text, "items");
        int count = ((Integer) get(text, "itemCount")).intValue();
        for (int i = 0; i < count; i++) {
            if (shown[i] == p) {
                return true;
            }
        }
        return false;
    }

    private static String join(String[] lines) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString();
    }

    /** One duel: the scores before it, its result, and what the move must leave behind. */
    private static final class Duel {
        Player attacker, defender, winner;
        Territory target;
        /**
         * bits holds the controller's outcome after the result stage, towers the target's tower
         * count at that point.
         */
        int attackerScore, defenderScore, value, towers, attackerCounties, defenderCounties, bits;

        Duel(GameController c) {
            attacker = c.activePlayer;
            defender = attacker.opponent;
            target = attacker.target;
            attackerScore = attacker.strength;
            defenderScore = defender.strength;
            value = target.value;
            attackerCounties = attacker.territories.size;
            defenderCounties = defender.territories.size;
        }

        void result(GameController c) throws Exception {
            winner = c.duelWinner;
            bits = c.outcome;
            towers = target.towers;
            for (int i = 0; i < c.activeSet.count; i++) {
                Player p = c.activeSet.items[i];
                // When the question is a NameList, each player who answered (choice 0 or more)
                // must show on the row chosen.
                assertTrue(!(c.currentQuestion instanceof NameList) || p.choice < 0 || shownOn(p.choice, p));
            }
        }

        void verify() {
            // A failed attack leaves the county with the defender and the attacker's score
            // unchanged; the defender gains 100 only when it won the duel.
            if (winner != attacker) {
                assertSame(defender, target.owner);
                assertEquals(attackerScore, attacker.strength);
                assertEquals(defenderScore + (winner == defender ? 100 : 0), defender.strength);
                return;
            }
            assertSame(attacker, target.owner);
            // A tower count of 0 at the result stage is taken as the castle falling.
            if (towers == 0) {
                // The castle fell: its owner is out and hands over all its counties and points.
                assertEquals(-1, defender.status);
                assertEquals(0, defender.territories.size);
                assertEquals(0, defender.strength);
                assertEquals(attackerScore + defenderScore, attacker.strength);
                assertEquals(attackerCounties + defenderCounties, attacker.territories.size);
                assertEquals(-1, target.towers);
            } else {
                // Otherwise the attacker gains 400 and the defender loses the county's value, or
                // 1000 when the recorded towers is -1; the county ends with towers -2 and value
                // 400.
                assertEquals(attackerScore + 400, attacker.strength);
                assertEquals(defenderScore - (towers == -1 ? 1000 : value), defender.strength);
                assertEquals(-2, target.towers);
                assertEquals(400, target.value);
            }
        }
    }
}
