package game.model;

/**
 * Global run state. grid holds 12 entries and slots holds 8, both allocated by the constructor;
 * keys and items hold 5 each.
 */
public class WorldState {
    public int mapWidth;
    public int[] slots;
    public int stage;
    public int tick;
    public int lives;
    public int score;
    public int level;
    public int gold;
    public int seed;
    public int mode;
    public int pauseDepth;
    public int next;
    public int frame;
    public boolean isOver;
    public int bonus;
    public int limit;
    public int cursor;
    public int cursorRow;
    public int kills;
    public int deaths;
    public int hue;
    public int delay;
    public int[] keys = new int[5];
    public int count;
    public int[] items = new int[5];
    public int flags;
    public int jumps;
    public int rank;
    public int record;
    public int[] grid;

    /**
     * The arrays are allocated here so that indexing is valid immediately after construction.
     */
    public WorldState() {
        this.grid = new int[12];
        this.slots = new int[8];
    }
}
