package game.model;

/**
 * One spawn cell: sprite amount, kind letter, weight column and row, all kept as raw ints.
 */
public class ScoreState {
    public int amount;
    public int kind;
    public int weight;
    public int row;
}
