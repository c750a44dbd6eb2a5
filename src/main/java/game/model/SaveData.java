package game.model;

/**
 * Persisted progress record. The copy constructor below is the only logic in it.
 */
public class SaveData {
    public long playTime;
    public int stage;
    public int lives;
    public int score;
    public int coins;
    public int items;
    public int keys;
    public int ammo;
    public int checkpoint;
    public int hp;
    public long timestamp;
    public int mode;
    public char slot;
    public int chapter;
    public int version;

    /**
     * Leaves every field at zero; slot is the char with code zero.
     */
    public SaveData() {}

    /**
     * Copies all fifteen fields one by one. Any new field must be added here as well, or copies
     * will silently lose it.
     */
    public SaveData(SaveData other) {
        this.slot = other.slot;
        this.lives = other.lives;
        this.chapter = other.chapter;
        this.version = other.version;
        this.mode = other.mode;
        this.score = other.score;
        this.ammo = other.ammo;
        this.keys = other.keys;
        this.items = other.items;
        this.hp = other.hp;
        this.checkpoint = other.checkpoint;
        this.stage = other.stage;
        this.coins = other.coins;
        this.timestamp = other.timestamp;
        this.playTime = other.playTime;
    }
}
