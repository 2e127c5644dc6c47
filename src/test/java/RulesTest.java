/*
 * Checks the game's rules by driving its own classes directly. It covers how a robot player's
 * guesses depend on the static GameController.difficulty, and how guesses rank against a numeric
 * answer. It covers which duel players score, and that a four-option list's answer index points at
 * its first-added option. It also covers how standings order players, and how a territory loses
 * towers and value. Tests that need the screens first bring the game up through Phone's toMainMenu
 * or start.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the jobs rest on, through the game's own classes. */
public class RulesTest extends Phone {

    @Test
    public void robotGuessesFollowTheDifficulty() throws Exception {
        toMainMenu();
        MenuLayout rows = (MenuLayout) get(GameScreen.class, "resultMenu");
        GameController game = new GameController(null);
        RobotPlayer robot = new RobotPlayer("R", game);
        Scene tip = new Scene();
        tip.answer = 1000;
        tip.bonusWeight = 100;
        tip.penaltyWeight = 100;
        NameList options = new NameList();
        options.add("a");
        options.add("b");
        options.add("c");
        options.add("d");
        options.difficulty = 3;
        // wide counts tip guesses more than 45 from the answer and right counts correct option
        // picks, indexed by level; only 0 (easy) and 2 (hard) are filled, as the loop steps by 2.
        int[] wide = new int[3], right = new int[3];
        for (int level = 0; level < 3; level += 2) {
            GameController.difficulty = level;
            for (int i = 0; i < 300; i++) {
                // Even rounds pose the numeric tip and odd rounds the four options, so each level
                // gets 150 of each.
                game.currentQuestion = i % 2 == 0 ? (Question) tip : options;
                // Resetting choice to -1 makes a round in which the robot chooses nothing fail the
                // range checks below.
                robot.choice = -1;
                for (int row = 0; row < 4; row++) {
                    ((ScrollingText) rows.get(row)).setText("-");
                }
                robot.resetSchedule(1);
                // The sleep makes at least 2 ms pass after resetSchedule(1) before onState(15) has
                // the robot act.
                Thread.sleep(2);
                robot.onState(15);
                if (game.currentQuestion == tip) {
                    // Hard scales the weights to 45: guesses stay within 45 of the answer.
                    assertTrue(level == 0 || Math.abs(robot.choice - 1000) <= 45);
                    wide[level] += Math.abs(robot.choice - 1000) > 45 ? 1 : 0;
                } else {
                    assertTrue(robot.choice >= 0 && robot.choice < 4);
                    right[level] += robot.choice == options.answer ? 1 : 0;
                }
            }
        }
        // difficulty is static, so it is set back to 0 before any assertion can end the test and
        // leave hard mode behind.
        GameController.difficulty = 0;
        // On easy at least one tip guess must fall outside 45, and on hard the robot must pick the
        // right option more than 50 times more often than on easy.
        assertTrue(wide[0] > 0);
        assertTrue(right[2] > right[0] + 50);
    }

    @Test
    public void guessesRankByClosenessThenTime() {
        Scene tip = new Scene();
        tip.answer = 100;
        // Distances to 100 are exact 0, near 10 and far 10; near and far tie, so near's earlier
        // time, 1000 against 2000, must put it ahead.
        Player far = player("far", 90, 2000), near = player("near", 110, 1000), exact = player("exact", 100, 5000);
        PlayerList list = new PlayerList();
        list.add(far);
        list.add(near);
        list.add(exact);
        new QuestionPool().sortByDistance(tip, list);
        assertSame(exact, list.get(0));
        assertSame(near, list.get(1));
        assertSame(far, list.get(2));
    }

    @Test
    public void duelWinnerBitsAndTheOptionsShuffle() {
        for (int i = 0; i < 20; i++) {
            NameList options = new NameList();
            // new String gives a distinct object, so assertSame proves the answer index points at
            // this very entry, not at an equal string.
            String right = new String("right");
            options.add(right);
            options.add("b");
            options.add("c");
            options.add("d");
            assertSame(right, options.names[options.answer]);
        }
        NameList q = new NameList();
        q.answer = 2;
        PlayerList duel = new PlayerList();
        Player a = player("a", 2, 0), b = player("b", 1, 0);
        duel.add(a);
        duel.add(b);
        // With answer 2, a chose 2 and b chose 1, so only bit 0 (a) is set; b at 2 gives 3, a at
        // -2 leaves 2, b at 0 gives 0, and a third player throws.
        assertEquals(1, QuestionPool.getWinnerBits(q, duel));
        b.choice = 2;
        assertEquals(3, QuestionPool.getWinnerBits(q, duel));
        a.choice = -2;
        assertEquals(2, QuestionPool.getWinnerBits(q, duel));
        b.choice = 0;
        assertEquals(0, QuestionPool.getWinnerBits(q, duel));
        duel.add(player("c", 2, 0));
        try {
            QuestionPool.getWinnerBits(q, duel);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void standingsSortByScoreThenColour() {
        Player low = player("low", 0, 0), high = player("high", 0, 0), tie = player("tie", 0, 0);
        low.strength = 800;
        high.strength = 2400;
        tie.strength = 800;
        tie.colorIndex = 2;
        PlayerList standings = new PlayerList(new Player[] {low, high, tie});
        // high's 2400 leads; low and tie share 800, and tie's colorIndex 2 against low's unset one
        // must put tie ahead.
        standings.sort(0);
        assertSame(high, standings.get(0));
        assertSame(tie, standings.get(1));
        assertSame(low, standings.get(2));
        // A list with fewer players than its capacity sorts only its own.
        PlayerList pair = new PlayerList();
        pair.add(low);
        pair.add(high);
        pair.sort(0);
        assertSame(high, pair.get(0));
    }

    @Test
    public void aCastleStandsThreeWonDuels() throws Exception {
        start();
        Territory castle = new Territory();
        Player owner = new Player("owner");
        owner.setCounty(castle);
        // Owning the territory gives it value 1000 and three towers; after four removals, one of
        // them at zero, towers stay at 0 and the value ends at 400.
        assertEquals(1000, castle.value);
        for (int towers = 3; towers > 0; towers--) {
            assertEquals(towers, castle.towers);
            assertTrue(castle.hasTowers());
            castle.removeTower();
        }
        assertFalse(castle.hasTowers());
        castle.removeTower();
        assertEquals(0, castle.towers);
        assertEquals(400, castle.value);
    }

    /**
     * Builds a player whose choice and answer time are already recorded, as the ranking and duel
     * tests need.
     */
    private static Player player(String name, int choice, long millis) {
        Player p = new Player(name);
        p.assignChoice(choice, millis);
        return p;
    }
}
