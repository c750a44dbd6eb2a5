/*
 * Player record of stats, position, speed, stage progress, combo and charge values. dir, action
 * and ground are chars and the rest are ints, and every field starts at zero or the zero char.
 */
package game.model;

public class PlayerState {
    public int hp;
    public int mp;
    public int attack;
    public int defense;
    public int speed;
    public int level;
    public int exp;
    public int gold;
    public int x;
    public char dir;
    public char action;
    public int frame;
    public int flags;
    public int y;
    public int active;
    public int speedX;
    public int speedY;
    public int stage;
    public int stepDone;
    public int wait;
    public int wave;
    public int flag;
    public int combo;
    public int comboActive;
    public int chargeLevel;
    public int chargeTime;
    public int hitFlag;
    public char ground;
}
