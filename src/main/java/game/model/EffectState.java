package game.model;

/**
 * Stage spawn rule: side kind, left chance, cell count and the wave timing values.
 */
public class EffectState {
    public int count;
    public int duration;
    public int speed;
    public int interval;
    public int lastFrame;
    public int dy;
    public int x;
    public int maxInterval;
    public int maxPerWave;
    public int phase;
    public int kind;
    public int index;
    public int repeat;
    public int velocity;
    public int done;
}
