package game.model;

/**
 * Full actor snapshot with 36 fields, plus six runtime fields after them. Both the copy
 * constructor and the all-fields constructor must be kept in step with the 36; the all-fields
 * constructor leaves the six runtime fields at zero.
 */
public class ActorState {
    public int sprite;
    public int variant;
    public char kind;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int hp;
    public int maxHp;
    public int strength;
    public int damage;
    public int power;
    public int spacing;
    public int hitMargin;
    public int armor;
    public int speed;
    public int total;
    public int fallSpeed;
    public int dir;
    public int code;
    public int index;
    public int frame;
    public int timer;
    public int active;
    public int waitTicks;
    public int finished;
    public int busy;
    public int target;
    public int danger;
    public int rank;
    public int effectType;
    public int points;
    public int phase;
    public int effectOffset;
    public int delay;
    public int travel;
    public int effectSpawned;
    public int lastCombo;
    public int flag;
    public int flagged;

    /**
     * Field-by-field copy, so the new actor shares nothing with the source; all fields are
     * primitives. Adding a field without copying it here makes clones drop that value.
     */
    public ActorState(ActorState other) {
        this.sprite = other.sprite;
        this.variant = other.variant;
        this.kind = other.kind;
        this.x = other.x;
        this.y = other.y;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.width = other.width;
        this.height = other.height;
        this.hp = other.hp;
        this.maxHp = other.maxHp;
        this.strength = other.strength;
        this.damage = other.damage;
        this.power = other.power;
        this.spacing = other.spacing;
        this.hitMargin = other.hitMargin;
        this.armor = other.armor;
        this.speed = other.speed;
        this.total = other.total;
        this.fallSpeed = other.fallSpeed;
        this.dir = other.dir;
        this.code = other.code;
        this.index = other.index;
        this.frame = other.frame;
        this.timer = other.timer;
        this.active = other.active;
        this.waitTicks = other.waitTicks;
        this.finished = other.finished;
        this.busy = other.busy;
        this.target = other.target;
        this.danger = other.danger;
        this.rank = other.rank;
        this.effectType = other.effectType;
        this.points = other.points;
        this.phase = other.phase;
        this.effectOffset = other.effectOffset;
        this.delay = other.delay;
        this.travel = other.travel;
        this.effectSpawned = other.effectSpawned;
        this.lastCombo = other.lastCombo;
        this.flag = other.flag;
        this.flagged = other.flagged;
    }

    /**
     * Every field is zero; kind is the char with code zero.
     */
    public ActorState() {}

    /**
     * Takes the fields in declaration order. Positional int arguments make swaps easy and the
     * compiler will not catch them.
     */
    public ActorState(int sprite, int variant, char kind, int x, int y, int offsetX, int offsetY, int width,
                      int height, int hp, int maxHp, int strength, int damage, int power, int spacing,
                      int hitMargin, int armor, int speed, int total, int fallSpeed, int dir,
                      int code, int index, int frame, int timer, int active, int waitTicks, int finished,
                      int busy, int target, int danger, int rank, int effectType, int points,
                      int phase, int effectOffset) {
        this.sprite = sprite;
        this.variant = variant;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.hp = hp;
        this.maxHp = maxHp;
        this.strength = strength;
        this.damage = damage;
        this.power = power;
        this.spacing = spacing;
        this.hitMargin = hitMargin;
        this.armor = armor;
        this.speed = speed;
        this.total = total;
        this.fallSpeed = fallSpeed;
        this.dir = dir;
        this.code = code;
        this.index = index;
        this.frame = frame;
        this.timer = timer;
        this.active = active;
        this.waitTicks = waitTicks;
        this.finished = finished;
        this.busy = busy;
        this.target = target;
        this.danger = danger;
        this.rank = rank;
        this.effectType = effectType;
        this.points = points;
        this.phase = phase;
        this.effectOffset = effectOffset;
    }
}
