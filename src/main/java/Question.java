/**
 * Shared quiz question fields: prompt text, correct answer and difficulty level.
 */
public abstract class Question {
	public String text;
	public int answer;
	public int difficulty;
}
