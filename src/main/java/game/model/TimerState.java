package game.model;

/**
 * Tick counter with a limit and a running flag. Nothing here advances it or compares ticks to
 * limit.
 */
public class TimerState {
    public boolean running;
    public int ticks;
    public int limit;
}
