/**
 * Computer opponent driven by tick with the game's current state number. In states 11 and 22 it
 * waits a scheduled delay, then picks a target and tells the controller to advance. In states 15,
 * 26 and 27 it waits for a timeout, schedules a random answer time, then computes an answer and
 * reports itself through selectPlayer. Timing comes from its own Format clock, reset by setTimeout
 * and resetSchedule.
 */
public final class RobotPlayer extends Player {
	public RobotPlayer(String nm, GameController master) {
		super(nm);
        clock = new Format();
        nextActionTime = 0;
        timeout = -1;
		pledgedAlly = null;
		game = master;
	}
	
	/*
	 * pick a random waiting time, or use the one given
	 * */
	private void scheduleAction(int minWaitStage) {
		// Zero picks a random delay from 2500 up to timeoutMillis: with timeoutMillis 10000 the
		// delay falls in 2500..9999; any other value is used as given.
		nextActionTime = (minWaitStage == 0 ? 2500L + Math.abs(GameController.random.nextInt()) % (GameController.timeoutMillis - 2500L) : minWaitStage);
		}
	
	private void pickTarget(int monitor) {
		int contenderIndex = -1;
		// In state 22 it prefers a candidate whose item is the human player, unless its pledged
		// ally is the human.
		if(monitor == 22 && pledgedAlly != GameController.humanPlayer) {
			for(int i=0; i<candidates.size; i++)
				if(candidates.items[i].owner == GameController.humanPlayer) {
					contenderIndex = i;
					break;	//prefer a candidate held by the human player
				}
		}
		if(contenderIndex == -1)
            contenderIndex = Math.abs(GameController.random.nextInt()) % candidates.size;    //pick random target
        chooseTarget(contenderIndex);
		// In state 22, the owner of the chosen target becomes the pledged ally.
		if(monitor == 22 && target.owner != null) {
            pledgedAlly = target.owner;
			if(pledgedAlly!=GameController.humanPlayer)
                ((RobotPlayer) pledgedAlly).pledgedAlly = null;	//the other robot drops its own pledge
		}
        // The controller is told to move on once a target is chosen.
        game.advanceToNext();
	}
	
	private int computeOutcome() {
		Scene scene;
		Question question = game.currentQuestion;
        int chance;
		if(question instanceof Scene) {
            scene = (Scene) question;
            short adjustedChance = GameController.dropChances[GameController.difficulty];
            // Spread of the guess: weights scaled by the current drop chance. With bonus 50,
            // penalty 30 and drop 80, the spread is 40 + 24 = 64.
            chance = (((scene.bonusWeight * adjustedChance / 100) + (scene.penaltyWeight * adjustedChance / 100)));
            chance = Math.abs(GameController.random.nextInt()) % chance;

            // Continuing the example, the guess falls between answer - 40 and answer + 23.
            choice = (scene.answer - ((scene.bonusWeight * adjustedChance) / 100) + chance);
		} else {
            NameList list = (NameList)question;
            chance = Math.abs(GameController.random.nextInt()) % 100;
            // A roll at or above the scaled difficulty chance gives the correct option; a lower
            // roll adds 1 to 3 modulo 4, so it always lands on a different option: answer 2 with
            // roll 5 gives 1.
            if(chance >= GameController.difficultyChances[
                    (list.difficulty - 1)] * 
                    GameController.dropChances[GameController.difficulty] / 100) choice = list.answer;
            else choice = ((list.answer + (chance % 3 + 1)) % 4);
		}
		return choice;
	}
	
	/* let robot determine when we can fire */
	public final void setTimeout(int millis) {
        timeout = millis;
		// -1 means no action is scheduled, so tick waits for the timeout instead.
		nextActionTime = -1;
		clock.reset();
	}
	
	/* reset for next tick cycle */
	public final void resetSchedule(int stage) {
		scheduleAction(stage);
        clock.reset();
	}
	
	public final void onState(int monitor) {
		
		// Elapsed time excludes gaps of a second or more between ticks.
		long currentMillis = clock.elapsed();
		
		switch(monitor) {
		case 11:
		case 22:
			if(currentMillis > nextActionTime)
				pickTarget(monitor);
			break;
		case 15:
        case 26:
        case 27:
			if(nextActionTime > -1) {
				// Answers once per round, recording the scheduled time as the answer time, then
				// reports to the controller.
				if(!hasChoice() && currentMillis >= nextActionTime) {
					assignChoice(computeOutcome(), nextActionTime);
					game.selectPlayer(this);
					return;
				}
			}else if(currentMillis >= timeout)
				scheduleAction(0);
			break;
		default:
			break;
		}
		
	}
	
	private long nextActionTime;	//time at which the robot acts
    /**
     * Milliseconds to wait before scheduling an answer, compared against the robot's own clock.
     */
    public int timeout;	//how long to wait before scheduling an action
    private Player pledgedAlly;
	private Format clock;
	private GameController game;
}
