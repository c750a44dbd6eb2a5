package game.model;

/**
 * Mutable per-player stats. Every field starts at zero and nothing here limits its range.
 */
public class PlayerState {
    public int hp;
    public int mp;
    public int attack;
    public int defense;
    public int speed;
    public int level;
    public int exp;
    public int gold;
    public int posX;
    public char facing;
    public int state;
    public int frame;
    public int flags;
}
