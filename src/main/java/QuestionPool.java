import java.io.IOException;
import java.util.Vector;

/**
 * Question pool holds the tip and possession questions and hands them out in
 * random order. It also sorts the players by their distance to the target.
 */
public final class QuestionPool extends ArraySorter {
    private Vector tipQuestions;
    private Vector possessionQuestions;
    private Scene question;

    public QuestionPool() {
        this.tipQuestions = new Vector();
        this.possessionQuestions = new Vector();
    }

    public final void loadTips(ArrayUtils loader) throws IOException {
        this.tipQuestions.removeAllElements();
        System.gc();
        loader.loadQuestions("/tipq.dat", 0, this.tipQuestions);
    }

    public final void loadPossessions(ArrayUtils loader) throws IOException {
        this.possessionQuestions.removeAllElements();
        System.gc();
        loader.loadQuestions("/possq.dat", 1, this.possessionQuestions);
    }

    private static Question pickRandom(Vector v) { // the picked question is removed from the pool
        // Throws when the pool is empty, because the index is taken modulo size. The drawn
        // question is removed, so each question appears at most once until its pool is reloaded.
        Question q = (Question) v.elementAt(Math.abs(GameController.random.nextInt()) % v.size());
        v.removeElement(q);
        return q;
    }

    public final Question nextQuestion(byte category) {
        return (category == 0) ? pickRandom(this.tipQuestions) : pickRandom(this.possessionQuestions);
    }

    /**
     * Returns true when player1 should sort after player2: it is further from the target, or at
     * the same distance it took longer to answer.
     */
    public final boolean compare(Object o1, Object o2) {
        Player player1 = (Player) o1;
        Player player2 = (Player) o2;
        // Check who is closer to finish.
        if (Math.abs(player1.choice - this.question.answer)
                > Math.abs(player2.choice - this.question.answer)) {
            return true;
        } else if (Math.abs(player1.choice - this.question.answer)
                == Math.abs(player2.choice - this.question.answer)) {
            // At the same distance, the quicker answer wins.
            if (player2.answerTime < player1.answerTime) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The sort uses question inside compare, so it must be set first.
     */
    public final void sortByDistance(Scene question, PlayerList playerList) {
        this.question = question;
        ArraySorter.sortRange(playerList.items, 0, playerList.count, this);
    }

    public static int getWinnerBits(NameList names, PlayerList playerList) {
        if (playerList.count != 2) {
            throw new RuntimeException("only 2 players can be compared!");
        }
        // Bit 1 marks the first player and bit 2 the second; both bits set (3) means both reached
        // the winner position.
        return (playerList.items[0].choice == names.answer ? 1 : 0)
                | (playerList.items[1].choice == names.answer ? 2 : 0);
    }
}
