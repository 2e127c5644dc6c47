/**
 * Numeric question carrying the weights that set how far robot guesses spread.
 */
public final class Scene extends Question {
	public int bonusWeight;
    public int penaltyWeight;

}
