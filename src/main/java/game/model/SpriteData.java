/*
 * Mutable character record holding identity, price and ownership; combat stats with current and
 * maximum hit points, stamina and charges; win and loss counts; equipment ids; a status effect
 * with its turn count; and layout and movement values. It is built either blank or through the
 * long constructor, which fills the first 31 declared fields.
 */
package game.model;

/**
 * Character record: stats, equipment, price and names, as GameDatabase stores it. Fields are
 * declared in no particular order.
 */
public class SpriteData {
    public int statusTurns;
    public int shieldId;
    public int maskId;
    public int wins;
    public int weaponId;
    public int armorId;
    public int accessoryId;
    public int battles;
    public int exp;
    public int id;
    public int price;
    public int accuracy;
    public int maxHp;
    public int hp;
    public int defense;
    public int level;
    public int classCode;
    public int evasion;
    public int maxStamina;
    public int attack;
    public int speed;
    public int moveRange;
    public int owned;
    public int losses;
    public int maxCharges;
    public int charges;
    public String name;
    public String nickname;
    public int statusEffect;
    public int critical;
    public int stamina;
    /**
     * The long constructor never sets x through legId, so these start at zero and must be assigned
     * afterwards.
     */
    public int x;
    public int xOffset;
    public int yOffset;
    public int width;
    public int height;
    public int frameOffset;
    public int boxOffset;
    public int marginX;
    public int marginY;
    public int stepDistance;
    public int stepSize;
    public int stepCount;
    public int reach;
    public int guard;
    public int invincible;
    public int stage;
    public int power;
    public int extraScore;
    public int shooterCount;
    public int dirty;
    public int legId;

    /**
     * Default constructor leaves both strings null, so callers must handle a missing name or
     * nickname.
     */
    public SpriteData() {}

    /**
     * Arguments follow neither the field order nor a grouping: id first, then stats, counters and
     * price, then name and nickname as the only String arguments, then equipment ids, status, and
     * shieldId last. hp, stamina and charges are taken as given, with no check against maxHp,
     * maxStamina or maxCharges.
     */
    public SpriteData(int id, int attack, int defense, int speed, int accuracy, int maxHp, int maxStamina, int exp,
                      int battles, int hp, int stamina, int level, int classCode, int wins,
                      int evasion, int critical, int charges, int maxCharges, int moveRange,
                      int price, int losses, int owned, String name, String nickname,
                      int weaponId, int armorId, int accessoryId, int maskId, int statusEffect, int statusTurns, int shieldId) {
        // Each assignment maps a parameter to the field of the same name.
        this.id = id;
        this.attack = attack;
        this.defense = defense;
        this.speed = speed;
        this.accuracy = accuracy;
        this.maxHp = maxHp;
        this.maxStamina = maxStamina;
        this.exp = exp;
        this.battles = battles;
        this.hp = hp;
        this.stamina = stamina;
        this.level = level;
        this.classCode = classCode;
        this.wins = wins;
        this.evasion = evasion;
        this.critical = critical;
        this.charges = charges;
        this.maxCharges = maxCharges;
        this.moveRange = moveRange;
        this.price = price;
        this.losses = losses;
        this.owned = owned;
        // name and nickname are stored as passed, so a null argument leaves the same missing-name
        // case as the blank constructor.
        this.name = name;
        this.nickname = nickname;
        this.weaponId = weaponId;
        this.armorId = armorId;
        this.accessoryId = accessoryId;
        this.maskId = maskId;
        this.statusEffect = statusEffect;
        this.statusTurns = statusTurns;
        this.shieldId = shieldId;
    }
}
