package game.model;

/**
 * Full actor snapshot with 36 fields. Both the copy constructor and the all-fields constructor
 * must be kept in step with this list.
 */
public class ActorState {
    public int x;
    public int y;
    public char facing;
    public int width;
    public int height;
    public int shape;
    public int pose;
    public int mark;
    public int group;
    public int kind;
    public int stun;
    public int maxHp;
    public int hitbox;
    public int jump;
    public int gravity;
    public int color;
    public int flags;
    public int guard;
    public int num;
    public int timeLeft;
    public int lifeSpan;
    public int cooldown;
    public int index;
    public int vx;
    public int dirX;
    public int vy;
    public int tag;
    public int level;
    public int power;
    public int quality;
    public int alpha;
    public int mirror;
    public int energy;
    public int gain;
    public int ammo;
    public int delay;

    /**
     * Field-by-field copy, so the new actor shares nothing with the source; all fields are
     * primitives. Adding a field without copying it here makes clones drop that value.
     */
    public ActorState(ActorState other) {
        this.x = other.x;
        this.y = other.y;
        this.facing = other.facing;
        this.width = other.width;
        this.height = other.height;
        this.shape = other.shape;
        this.pose = other.pose;
        this.mark = other.mark;
        this.group = other.group;
        this.kind = other.kind;
        this.stun = other.stun;
        this.maxHp = other.maxHp;
        this.hitbox = other.hitbox;
        this.jump = other.jump;
        this.gravity = other.gravity;
        this.color = other.color;
        this.flags = other.flags;
        this.guard = other.guard;
        this.num = other.num;
        this.timeLeft = other.timeLeft;
        this.lifeSpan = other.lifeSpan;
        this.cooldown = other.cooldown;
        this.index = other.index;
        this.vx = other.vx;
        this.dirX = other.dirX;
        this.vy = other.vy;
        this.tag = other.tag;
        this.level = other.level;
        this.power = other.power;
        this.quality = other.quality;
        this.alpha = other.alpha;
        this.mirror = other.mirror;
        this.energy = other.energy;
        this.gain = other.gain;
        this.ammo = other.ammo;
        this.delay = other.delay;
    }

    /**
     * Every field is zero; facing is the char with code zero.
     */
    public ActorState() {}

    /**
     * Takes the fields in declaration order. Positional int arguments make swaps easy and the
     * compiler will not catch them.
     */
    public ActorState(int x, int y, char facing, int width, int height, int shape, int pose, int mark,
                      int group, int kind, int stun, int maxHp, int hitbox, int jump, int gravity,
                      int color, int flags, int guard, int num, int timeLeft, int lifeSpan,
                      int cooldown, int index, int vx, int dirX, int vy, int tag, int level,
                      int power, int quality, int alpha, int mirror, int energy, int gain,
                      int ammo, int delay) {
        this.x = x;
        this.y = y;
        this.facing = facing;
        this.width = width;
        this.height = height;
        this.shape = shape;
        this.pose = pose;
        this.mark = mark;
        this.group = group;
        this.kind = kind;
        this.stun = stun;
        this.maxHp = maxHp;
        this.hitbox = hitbox;
        this.jump = jump;
        this.gravity = gravity;
        this.color = color;
        this.flags = flags;
        this.guard = guard;
        this.num = num;
        this.timeLeft = timeLeft;
        this.lifeSpan = lifeSpan;
        this.cooldown = cooldown;
        this.index = index;
        this.vx = vx;
        this.dirX = dirX;
        this.vy = vy;
        this.tag = tag;
        this.level = level;
        this.power = power;
        this.quality = quality;
        this.alpha = alpha;
        this.mirror = mirror;
        this.energy = energy;
        this.gain = gain;
        this.ammo = ammo;
        this.delay = delay;
    }
}
