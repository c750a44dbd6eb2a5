/*
 * Mutable enemy record of type, position, velocity, hit points, animation and state counters, and
 * left and right counts, all plain ints with no logic.
 */
package game.model;

public class EnemyState {
    public int type;
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int hp;
    public int frame;
    public int state;
    public int dir;
    public int timer;
    public int damage;
    public int flags;
    public int counter;
    public int offset;
    public int speed;
    public int leftCount;
    public int rightCount;
    public int rightOffset;
}
