package game.model;

/**
 * Tick index with a limit and a repeat flag. Nothing here advances it or compares index to
 * limit.
 */
public class TimerState {
    public boolean repeat;
    public int index;
    public int limit;
}
