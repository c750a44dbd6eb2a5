package game.model;

/**
 * Entry record for the shared actions list (effects, shots, dropped items) and the stage's
 * sprites. The copy constructor below is the only logic in it.
 */
public class SaveData {
    public long hitCount;
    public int done;
    public int width;
    public int target;
    public int amount;
    public int index;
    public int extra;
    public int speed;
    public int startX;
    public int hit;
    public int timer;
    public int mode;
    public char side;
    public int phase;
    public int frame;
    public int x;
    public int y;
    public int w;
    public int h;
    public char kind;
    public char type;
    public int sprite;
    public int targetX;
    public int distance;
    public int step;
    public int velocity;
    public int nextState;
    public int nextKind;
    public int frameA;
    public int frameB;
    public int frameCount;

    /**
     * Leaves every field at zero; side, kind and type are the char with code zero.
     */
    public SaveData() {}

    /**
     * Copies all thirty-one fields one by one. Any new field must be added here as well, or copies
     * will silently lose it.
     */
    public SaveData(SaveData other) {
        this.side = other.side;
        this.width = other.width;
        this.phase = other.phase;
        this.frame = other.frame;
        this.mode = other.mode;
        this.target = other.target;
        this.speed = other.speed;
        this.extra = other.extra;
        this.index = other.index;
        this.hit = other.hit;
        this.startX = other.startX;
        this.done = other.done;
        this.amount = other.amount;
        this.timer = other.timer;
        this.hitCount = other.hitCount;
        this.x = other.x;
        this.y = other.y;
        this.w = other.w;
        this.h = other.h;
        this.kind = other.kind;
        this.type = other.type;
        this.sprite = other.sprite;
        this.targetX = other.targetX;
        this.distance = other.distance;
        this.step = other.step;
        this.velocity = other.velocity;
        this.nextState = other.nextState;
        this.nextKind = other.nextKind;
        this.frameA = other.frameA;
        this.frameB = other.frameB;
        this.frameCount = other.frameCount;
    }
}
