/*
 * Runs a three-player territory game as a numbered state machine. update() acts on the current
 * state, and most steps end through setNextState(), which parks the machine at state 0 until
 * applyPendingState() moves it on. States 11, 15, 22, 26 and 27 instead wait for input and resume
 * through advanceToNext() or selectPlayer(). Setup rounds (states 10 to 18) put a question to all
 * players and let the ranked ones claim counties. The move phase (states 20 to 30) walks a
 * nine-entry queue, and each attack becomes a question duel with the territory's owner. The
 * players, the human player, the counties and the round counters are static and shared.
 */
import java.io.IOException;
import java.util.Random;

public final class GameController {
	public static final Random random = new Random();
	public static long timeoutMillis = 15000L;
	public GameScreen listener;
	private int state;
	public int nextState;
	public int stepTarget;
	/**
	 * Filled by loadCounties() and nulled by reset(), so loadCounties() must run before update()
	 * reaches state 1, which reads counties.length.
	 */
	public static Territory[] counties;
	public QuestionPool questionPool;
	/**
	 * Players taking part in the current step: all three during a setup round, and the attacker
	 * plus the defender during a duel.
	 */
	public PlayerList activeSet;
	/**
	 * Copy of activeSet taken after ranking by distance; at state 100 it holds the final
	 * standings.
	 */
	public PlayerList savedSet;
	/**
	 * Whether the human takes part in the current question: true in setup rounds, and in duels
	 * only when activeSet contains the human.
	 */
	public boolean humanAnswers;
	public static Player[] players = new Player[3];
	public static Player humanPlayer;
	public RobotPlayer[] robots;
	public static int roundLimit = 0;
	public static int roundCount = 0;
	public Player activePlayer;
	public Player duelWinner;
	public int outcome;
	public Question currentQuestion;
	public boolean gameOver;
	/**
	 * Turn order for the move phase, built from three shuffled passes over the players.
	 */
	public PlayerList moveQueue;
	public static final short[] dropChances = {
			100, 75, 45
	};
	public static final short[] difficultyChances = {
			70, 80, 95
	};
	public static int difficulty;

	public GameController(GameScreen listener) {
		state = 1;
		nextState = -1;
		stepTarget = -1;
		humanAnswers = false;
		robots = new RobotPlayer[2];
		gameOver = false;
		moveQueue = new PlayerList();
		duelWinner = null;
		currentQuestion = null;
		activeSet = new PlayerList();
		this.listener = listener;
		questionPool = new QuestionPool();
		// Sized for the nine entries that shuffleMoveQueue() adds; starting in state 1 makes the
		// first update() set up the players.
		moveQueue.resize(9);
	}

	public static void loadCounties() throws IOException {
		counties = ArrayUtils.loadRegions("/counties.dat");
	}

	public final void loadQuestions(byte category, ArrayUtils loader) throws IOException {
		// Category 0 calls loadTips and category 1 calls loadPossessions; any other value loads
		// nothing.
		switch (category) {
			case 0 :
				questionPool.loadTips(loader);
				break;

			case 1 :
				questionPool.loadPossessions(loader);
				break;
		}
	}

	private void setState(int newState) {
		// For the five waiting states this records where advanceToNext() or selectPlayer() will
		// resume (11 to 12, 15 to 16, 22 to 23, 26 to 28, 27 to 29) and notifies the screen. Any
		// other state is assigned silently and is driven by the next update().
		switch (newState) {
			case 11 :
				stepTarget = 12;
				listener.setStageSync(newState);
				break;

			case 15 :
				stepTarget = 16;
				listener.setStageSync(newState);
				break;

			case 22 :
				stepTarget = 23;
				listener.setStageSync(newState);
				break;

			case 26 :
				stepTarget = 28;
				listener.setStageSync(newState);
				break;

			case 27 :
				stepTarget = 29;
				listener.setStageSync(newState);
				break;
		}

		state = newState;
	}

	public final void advanceToNext() {
		// Before any waiting state has set stepTarget this passes -1, which update() ignores
		// through its default case.
		setState(stepTarget);
	}

	/**
	 * Advances once no active player still has index -1, which askQuestion() sets for everyone.
	 */
	public final void selectPlayer(Player playerTarget) {
		int i;
		// On a name-list question each picked player is also passed to the screen.
		if (currentQuestion instanceof NameList) {
			GameScreen.onPlayerSelected(playerTarget);
		}

		for (i = 0; i < activeSet.count; i++) {
			if (activeSet.items[i].choice == -1) {
				break;
			}
		}

		// i reaches count only when no active player is still unanswered; with an empty active set
		// this holds at once.
		if (i == activeSet.count) {
			setState(stepTarget);
		}
	}

	/**
	 * Claims the target outright, with no duel, and credits its value. Targets gathered with
	 * canMoveTo flags 0 are always unowned, so no previous owner has to be updated.
	 */
	private static void deployUnit(Player player) {
		player.territories.add(player.target);
		player.target.owner = player;
		player.adjustScore(player.target.value);
	}

	public final boolean isHumanTurn() {
		return activePlayer == humanPlayer;
	}

	/**
	 * Clears the old target, leaving it null for the player to choose, and rebuilds the candidate
	 * list for the given canMoveTo flags sorted by compare(); robots also get a fresh schedule of
	 * 2000.
	 */
	private void runPlayerTurn(int sortMode) {
		activePlayer.target = null;
		collectReachable(activePlayer, sortMode);
		activePlayer.candidates.sort();
		if (activePlayer instanceof RobotPlayer) {
			((RobotPlayer) activePlayer).resetSchedule(2000);
		}

	}

	private static void resolveCombat(Player activePlayer) {
		activePlayer.territories.add(activePlayer.target);
		activePlayer.target.owner = activePlayer;
		// Removed from the loser before the transfer loop below, so the target is not added to the
		// winner twice.
		activePlayer.opponent.territories.remove(activePlayer.target);
		activePlayer.status++;
		// A target with towers 0 eliminates the loser: all their land passes to the winner, the
		// winner gains the loser's strength, and the captured territory is set to value 400 with
		// towers -1.
		if (activePlayer.target.towers == 0) {
			for (int i = 0; i < activePlayer.opponent.territories.size; i++) {
				Territory territory = activePlayer.opponent.territories.get(i);
				activePlayer.territories.add(territory);
				territory.owner = activePlayer;
			}

			activePlayer.opponent.territories.clear();
			activePlayer.opponent.status = -1;
			activePlayer.adjustScore(activePlayer.opponent.strength);
			activePlayer.opponent.strength = 0;
			activePlayer.opponent.marker = null;
			activePlayer.target.setValue(400);
			activePlayer.target.towers = -1;
		} else {
			// Otherwise the winner gains 400 and the loser pays according to the tower code. A
			// code of -1 costs 1000 and becomes -2. A code of -2 costs the territory's value,
			// which then resets to 400. Other codes cost nothing.
			activePlayer.adjustScore(400);
			switch (activePlayer.target.towers) {
				case -1 :
					activePlayer.opponent.adjustScore(-1000);
					activePlayer.target.towers = -2;
					break;

				case -2 :
					activePlayer.opponent.adjustScore(-activePlayer.target.value);
					activePlayer.target.setValue(400);
			}
		}

	}

	private void notifyRobots(int stateCode) {
		for (int i = 0; i < activeSet.count; i++) {
			if (activeSet.items[i] instanceof RobotPlayer) {
				((RobotPlayer) activeSet.items[i]).onState(stateCode);
			}
		}

	}

	private void askQuestion(byte category) {
		// Resets the choice of all three players, not only the active ones. Robot timeouts are
		// then staggered by position in activeSet: entries 0, 1 and 2 get 1000, 3000 and 5000.
		for (int i = 0; i < players.length; i++) {
			players[i].choice = -1;
		}

		currentQuestion = questionPool.nextQuestion(category);

		for (int i = 0; i < activeSet.count; i++) {
			if (activeSet.items[i] instanceof RobotPlayer) {
				((RobotPlayer) activeSet.items[i]).setTimeout((i + 1) * 2000 - 1000);
			}
		}

	}

	private void updateRoundSetup() {
		switch (state) {
			case 10 :
				runPlayerTurn(0);
				setNextState(11);
				break;

			case 12 :
				deployUnit(activePlayer);
				setNextState(13);
				break;

			case 13 :
				// Each active player in turn claims one county through states 10, 11, 12 and 13.
				// When the set is exhausted a new round starts, with state 17 inserted before the
				// last one.
				activePlayer = activeSet.next();
				if (activePlayer != null) {
					setState(10);
				} else if (isLastRound()) {
					setState(17);
				} else {
					setState(14);
				}
				break;

			case 14 :
				// Example with 15 counties, so roundLimit 5: rounds 1 to 4 loop back through 13.
				// After round 4, isLastRound() routes through 17, and round 5 leaves state 16 with
				// roundCount 5 for state 18.
				roundCount++;
				activeSet.copyFrom(players, players.length);
				humanAnswers = true;
				askQuestion((byte) 0);
				setNextState(15);
				break;

			case 16 :
				// The cast requires category 0 questions to be Scene instances.
				questionPool.sortByDistance((Scene) currentQuestion, activeSet);
				savedSet = new PlayerList(activeSet);
				// shift the first two entries down one place and raise the first one's status
				Player[] ranked = activeSet.items;
				// Afterwards entries 0 and 1 both hold the player ranked first, entry 2 holds the
				// former second, and the former third is dropped.
				ranked[2] = ranked[1];
				ranked[1] = ranked[0];
				ranked[0].status++;
				if (roundCount == roundLimit) {
					setNextState(18);
				} else {
					setNextState(13);
				}
				break;

			case 17 :
				setNextState(14);
				break;

			case 18 :
				// In the last round only the player returned by next() claims a county, choosing
				// at once with no waiting state. The move phase then starts at 30 with no duel to
				// resolve.
				activePlayer = activeSet.next();
				collectReachable(activePlayer, 0);
				activePlayer.chooseTarget(0);
				deployUnit(activePlayer);
				shuffleMoveQueue();
				setNextState(30);
				break;
		}

	}

	private static boolean isGameOver() {
		int stillInGame = 0;

		for (int i = 0; i < 3; i++) {
			if (players[i].status != -1) {
				stillInGame++;
			}
		}

		// The game ends when the human is out or when at most one player has a status other than
		// -1.
		return humanPlayer.status == -1 || stillInGame <= 1;
	}

	private void updateMoveState() {
		switch (state) {
			case 20 :
				// After the first three moves, castles that still stand also become targets
				// (flags 3). Before that only the other counties do (flag 1).
				if (moveQueue.readIndex > 3) {
					runPlayerTurn(3);
				} else {
					runPlayerTurn(1);
				}

				setNextState(22);
				break;

			case 23 :
				// The target's owner becomes the defender: it joins activeSet, and attacker and
				// defender are linked as each other's opponent.
				activeSet.add(activePlayer.target.owner);
				activePlayer.target.owner.opponent = activePlayer;
				activePlayer.opponent = activePlayer.target.owner;
				setNextState(24);
				break;

			case 24 :
				// A duel opens with a category 1 question; state 25 asks a category 0 question
				// when the outcome is 3.
				askQuestion((byte) 1);
				humanAnswers = activeSet.contains(humanPlayer);
				setNextState(26);
				break;

			case 25 :
				askQuestion((byte) 0);
				humanAnswers = activeSet.contains(humanPlayer);
				setNextState(27);
				break;

			case 28 :
			case 29 :
				// Scene questions rank the players by distance and always give outcome 1, so only
				// name-list questions can send the duel to state 25.
				if (currentQuestion instanceof NameList) {
					outcome = QuestionPool.getWinnerBits((NameList) currentQuestion, activeSet);
				} else {
					questionPool.sortByDistance((Scene) currentQuestion, activeSet);
					savedSet = new PlayerList(activeSet);
					outcome = 1;
				}

				duelWinner = null;
				// An outcome of 1 or 2 picks that entry of the active set as winner. A value of
				// 3 goes to state 25. Anything else ends the move.
				if (outcome > 0 && outcome < 3) {
					duelWinner = activeSet.items[outcome - 1];
					if (duelWinner == activePlayer) {
						// Each attacker win knocks one tower off the target.
						duelWinner.target.removeTower();
						// While the attacked castle still has towers, the duel repeats from state
						// 24 instead of resolving.
						if (duelWinner.target.hasTowers()) {
							setNextState(24);
							return;
						}
					} else {
						// A defender win earns the defender 100.
						activePlayer.opponent.adjustScore(100);
					}

					setNextState(30);
				} else if (outcome == 3) {
					setNextState(25);
				} else {
					setNextState(30);
				}
				break;

			case 30 :
				// Ownership changes only on an attacker win. The opponent links are then cleared
				// on both sides so the next move starts unlinked.
				if (duelWinner != null && duelWinner == activePlayer) {
					resolveCombat(duelWinner);
				}

				if (activePlayer != null) {
					if (activePlayer.opponent != null) {
						activePlayer.opponent.opponent = null;
					}

					activePlayer.opponent = null;
				}

				// Once six queue entries have been read, the queue gets sort(6) and gameOver is
				// raised; the loop below still takes the next entry.
				if (moveQueue.readIndex == 6) {
					moveQueue.sort(6);
					gameOver = true;
				}

				Player nextPlayer = null;

				// skip players that are already out of the game
				while (moveQueue.hasNext()) {
					nextPlayer = moveQueue.next();
					if (nextPlayer.status != -1) {
						break;
					}

					nextPlayer = null;
				}

				// If no playable entry remains, or isGameOver() holds, the machine goes to the
				// final state 100. Otherwise the next player starts a move alone in activeSet at
				// state 20.
				if (nextPlayer != null && !isGameOver()) {
					activePlayer = nextPlayer;
					activeSet.clear();
					activeSet.add(activePlayer);
					setState(20);
				} else {
					setState(100);
				}
		}

	}

	public final void update() {
		switch (state) {
			case 1 :
				setupPlayers();
				activeSet.copyFrom(players, players.length);
				// One setup round for every three counties; for example, 15 counties give 5 rounds
				// and 16 also give 5.
				roundLimit = counties.length / 3;
				roundCount = 0;
				listener.setStageSync(state);
				setNextState(14);
				break;

			// State 0, set by setNextState(), and -1 land here and do nothing until the state
			// changes.
			default :
				break;

			case 10 :
			case 12 :
			case 13 :
			case 14 :
			case 16 :
			case 17 :
			case 18 :
				updateRoundSetup();
				break;

			case 11 :
			// Only a robot active player is told the state; the machine stays here until
			// advanceToNext() or selectPlayer() moves it on.
			case 22 :
				if (activePlayer instanceof RobotPlayer) {
					((RobotPlayer) activePlayer).onState(state);
				}
				break;

			case 15 :
			case 26 :
			case 27 :
				notifyRobots(state);
				break;

			case 20 :
			case 23 :
			case 24 :
			case 25 :
			case 28 :
			case 29 :
			case 30 :
				updateMoveState();
				break;

			case 100 :
				// The final standings, sorted by score so that the winner comes first.
				savedSet = new PlayerList(players);
				savedSet.sort(0);
				setNextState(-1);
		}

	}

	/**
	 * Reports the finished state, then parks at 0 so that further update() calls do nothing until
	 * applyPendingState() applies value. setState(0) matches no case, so stepTarget is left as it
	 * is.
	 */
	private void setNextState(int value) {
		listener.setStageSync(state);
		nextState = value;
		setState(0);
	}

	public final void applyPendingState() {
		// -1 means nothing is pending; a pending state is applied once and then cleared.
		if (nextState != -1) {
			setState(nextState);
			nextState = -1;
		}

	}

	/**
	 * Returns to state 1 and drops the counties, so loadCounties() must run again before the next
	 * update(); setupPlayers() rebuilds the players there.
	 */
	public final void reset() {
		state = 1;
		stepTarget = -1;
		humanAnswers = false;
		gameOver = false;
		moveQueue.clear();
		counties = null;
		savedSet = null;
		humanPlayer = null;
		activePlayer = null;
		duelWinner = null;
		System.gc();
	}

	private static boolean isLastRound() {
		return roundCount == roundLimit - 1;
	}

	/**
	 * Takes a random county from the pool and removes it together with all its neighbours, so
	 * counties drawn one after another are never adjacent. An empty pool makes the modulo divide
	 * by zero and throw ArithmeticException.
	 */
	private static Territory pickRandomCounty(ItemList availableTerritories) {
		Territory selectedTerritory = availableTerritories.get(Math.abs(random.nextInt()) % availableTerritories.size);

		for (int i = 0; i < selectedTerritory.neighbors.size; i++) {
			availableTerritories.remove(selectedTerritory.neighbors.get(i));
		}

		availableTerritories.remove(selectedTerritory);
		return selectedTerritory;
	}

	/**
	 * Appends three independently shuffled copies of the player order, nine entries in all, so
	 * every player appears three times.
	 */
	private void shuffleMoveQueue() {
		for (int i = 0; i < 3; i++) {
			Player[] arr = new Player[3];
			System.arraycopy(players, 0, arr, 0, 3);
			ArrayUtils.shuffle(arr);

			for (int j = 0; j < 3; j++) {
				moveQueue.add(arr[j]);
			}

			System.gc();
		}

	}

	private void setupPlayers() {
		int playerIndex = 0;
		// The human gets a random seat; the other two seats become robots numbered 1 and 2 and
		// fill robots in that order.
		int randomPlayerIndex = Math.abs(random.nextInt()) % players.length;
		ItemList availableCounties = new ItemList(counties);

		for (int i = 0; i < players.length; i++) {
			if (randomPlayerIndex == i) {
				humanPlayer = new Player(GameMenus.playerName);
				players[i] = humanPlayer;
			} else {
				String botName = new StringBuffer().append("Robot ").append(Integer.toString(++playerIndex)).toString();
				players[i] = new RobotPlayer(botName, this);
				robots[playerIndex - 1] = (RobotPlayer) players[i];
			}

			players[i].colorIndex = i;
			Player currentPlayer = players[i];
			currentPlayer.setCounty(pickRandomCounty(availableCounties));
			currentPlayer.marker.owner = currentPlayer;
		}

		availableCounties.dispose();
	}

	// bit 1 admits owned territories (never the player's own), bit 2 also admits those where hasTowers() holds
	private static boolean canMoveTo(Territory territory, Player player, int validationFlags) {
		// Unowned territories pass with any flags. A territory already among the candidates is
		// refused, so a neighbour shared by several owned territories appears only once. Example:
		// flags 1 admit an enemy county where hasTowers() is false but not one where it holds, and
		// flags 3 admit both.
		boolean validTransition = true;
		if (territory.owner != null
				&& ((validationFlags & 0x1) != 0x1
				|| territory.owner == player
				|| territory.hasTowers()
				&& (validationFlags & 0x2) != 0x2)) {
			validTransition = false;
		}

		if (player.candidates.contains(territory)) {
			validTransition = false;
		}

		return validTransition;
	}

	private void collectReachable(Player player, int validationFlags) {
		int countyCount = counties.length;
		player.candidates.clear();

		int i;
		int j;
		for (i = 0; i < player.territories.size; i++) {
			Territory currentTerritory = player.territories.get(i);

			for (j = 0; j < currentTerritory.neighbors.size; j++) {
				Territory neighbor = currentTerritory.neighbors.get(j);
				if (canMoveTo(neighbor, player, validationFlags)) {
					player.candidates.add(neighbor);
				}
			}
		}

		// With no qualifying neighbour every county on the map is tested instead, so the list
		// stays empty only if no county passes canMoveTo.
		if (player.candidates.size == 0) {
			for (i = 0; i < countyCount; i++) {
				Territory county = counties[i];
				if (canMoveTo(county, player, validationFlags)) {
					player.candidates.add(county);
				}
			}
		}

	}
}
