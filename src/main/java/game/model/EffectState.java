package game.model;

/**
 * One visual effect's lifetime, motion and appearance values.
 */
public class EffectState {
    public int life;
    public int duration;
    public int speed;
    public int radius;
    public int color;
    public int frame;
    public int x;
    public int y;
    public int count;
    public int phase;
    public int kind;
    public int alpha;
}
