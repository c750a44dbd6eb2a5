/*
 * Stage progress: wave and index, enemy, spawn, kill and remaining counts, boss values, cleared
 * and locked markers, and size.
 */
package game.model;

public class StageState {
    public int wave;
    public int index;
    public int enemies;
    public int spawned;
    public int timer;
    public int delay;
    public int kills;
    public int remaining;
    public int bossHp;
    public int boss;
    public int cleared;
    public int locked;
    public int width;
    public int height;
}
