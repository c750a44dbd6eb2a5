package game.model;

/**
 * Score, combo, best and multiplier, all kept as raw ints.
 */
public class ScoreState {
    public int score;
    public int combo;
    public int best;
    public int multiplier;
}
