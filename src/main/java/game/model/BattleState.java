/*
 * Plain int holder for one battle's turn, round, result and damage.
 */
package game.model;

public class BattleState {
    public int turn;
    public int phase;
    public int round;
    public int result;
    public int ally;
    public int enemy;
    public int damage;
}
