/**
 * One contestant: a name, a strength score, owned territories, the territories it may target and
 * the answer given this round with the time it took. choice is -1 until an answer is assigned.
 */
public class Player {
    public static final int palette[] = {
        13571344, 14603520, 1101586
    };

    public String name;
	public int strength;
    public int status;
    public Territory marker;
    
    public ItemList territories;
	public int colorIndex = 0;
    public ItemList candidates;
    public Territory target = null;
	public int choice = -1;
	public long answerTime = -1;
	public Player opponent = null;
	
	
	public Player(String n) {
		name = n;
        territories = new ItemList();
		candidates = new ItemList();
	}
	
	public final void setCounty(Territory c) {
        marker = c;
        // The home territory starts with 3 towers and takes the fixed opening strength of 1000.
        c.towers = 3;
        territories.add(marker);
		strength = 1000;
		c.setValue(strength);
	}

    public final void chooseTarget(int index) {
        // Index is into candidates; out-of-range handling is left to ItemList.
        target = candidates.get(index);
    }
	
	public final void assignChoice(int choice, long answerTime) {
		this.choice = choice;
		// The answer time is stored beside the choice so both can be read once hasChoice is true.
		this.answerTime = answerTime;
	}
	
	public final boolean hasChoice() {
		if(choice != -1)
			return true;
		else return false;
	}
	
	public final void adjustScore(int winnings) {
		strength += winnings;
	};

    public String toString() {
        return name + " " + strength + " " + status + " " + choice;

    }
};
