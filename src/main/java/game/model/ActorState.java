/*
 * Mutable record for one actor: position and box size, combat stats, animation and timing
 * counters, and effect bookkeeping, with no behaviour beyond construction. An actor is made blank,
 * from the 36 leading values, or as a copy of another.
 */
package game.model;

/**
 * Full actor snapshot with 36 fields, plus six runtime fields after them. Both the copy
 * constructor and the all-fields constructor must be kept in step with the 36; the all-fields
 * constructor leaves the six runtime fields at zero.
 */
public class ActorState {
    public int kind;
    public int variant;
    /**
     * type is the only char field; it is the third constructor argument, between variant and x.
     */
    public char type;
    public int x;
    public int y;
    public int offsetX;
    public int height;
    public int width;
    public int boxH;
    /**
     * hp and maxHealth are stored as given, and nothing here keeps hp between 0 and maxHealth.
     */
    public int hp;
    public int maxHealth;
    public int strength;
    public int damage;
    public int power;
    public int attackRange;
    public int sightRange;
    public int armor;
    public int step;
    public int total;
    public int fallSpeed;
    public int dir;
    public int code;
    public int index;
    public int frame;
    public int timer;
    public int active;
    public int tick;
    public int finished;
    public int busy;
    public int target;
    public int danger;
    public int rank;
    public int effectType;
    public int points;
    public int phase;
    public int effectOffset;
    /**
     * Only the copy constructor sets delay through flagged; a field added here needs a line there
     * as well, or every copy resets it to zero.
     */
    public int delay;
    public int travel;
    public int effectSpawned;
    public int lastCombo;
    public int flag;
    public int flagged;

    /**
     * Copies all 42 fields, runtime ones included, so a copy continues mid-action. Every field is
     * a primitive, so the copy shares nothing with other afterwards; a null other throws
     * NullPointerException.
     */
    public ActorState(ActorState other) {
        this.kind = other.kind;
        this.variant = other.variant;
        this.type = other.type;
        this.x = other.x;
        this.y = other.y;
        this.offsetX = other.offsetX;
        this.height = other.height;
        this.width = other.width;
        this.boxH = other.boxH;
        this.hp = other.hp;
        this.maxHealth = other.maxHealth;
        this.strength = other.strength;
        this.damage = other.damage;
        this.power = other.power;
        this.attackRange = other.attackRange;
        this.sightRange = other.sightRange;
        this.armor = other.armor;
        this.step = other.step;
        this.total = other.total;
        this.fallSpeed = other.fallSpeed;
        this.dir = other.dir;
        this.code = other.code;
        this.index = other.index;
        this.frame = other.frame;
        this.timer = other.timer;
        this.active = other.active;
        this.tick = other.tick;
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
     * Every field is zero; type is the char with code zero.
     */
    public ActorState() {}

    /**
     * Parameters follow the field order from kind to effectOffset. All but type are int, so two
     * swapped int arguments compile silently and put values in the wrong fields.
     */
    public ActorState(int kind, int variant, char type, int x, int y, int offsetX, int height, int width,
                      int boxH, int hp, int maxHealth, int strength, int damage, int power, int attackRange,
                      int sightRange, int armor, int step, int total, int fallSpeed, int dir,
                      int code, int index, int frame, int timer, int active, int tick, int finished,
                      int busy, int target, int danger, int rank, int effectType, int points,
                      int phase, int effectOffset) {
        this.kind = kind;
        this.variant = variant;
        this.type = type;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.height = height;
        this.width = width;
        this.boxH = boxH;
        this.hp = hp;
        this.maxHealth = maxHealth;
        this.strength = strength;
        this.damage = damage;
        this.power = power;
        this.attackRange = attackRange;
        this.sightRange = sightRange;
        this.armor = armor;
        this.step = step;
        this.total = total;
        this.fallSpeed = fallSpeed;
        this.dir = dir;
        this.code = code;
        this.index = index;
        this.frame = frame;
        this.timer = timer;
        this.active = active;
        this.tick = tick;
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
