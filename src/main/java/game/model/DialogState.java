package game.model;

/**
 * Item record: type, stat bonuses, price and name, as GameDatabase stores it. name may be null
 * when the default constructor is used.
 */
public class DialogState {
    public int iconIndex;
    public int rangeBonus;
    public int charType;
    public int tier;
    public int evasionBonus;
    public int equipped;
    public int hpBonus;
    public int starter;
    public int price;
    public char type;
    public int id;
    public int grade;
    public int staminaBonus;
    public int speedBonus;
    public String name;
    public int attackBonus;
    public int power;
    public int defenseBonus;

    /**
     * Leaves name null and type as the char with code zero.
     */
    public DialogState() {}

    /**
     * The parameter order follows neither the field order nor any grouping. Check each argument
     * against its name when calling.
     */
    public DialogState(char type, int id, int grade, int starter, int hpBonus, int defenseBonus,
                       int attackBonus, int rangeBonus, int speedBonus, int staminaBonus, int evasionBonus,
                       int power, int tier, int price, int charType, int equipped,
                       String name, int iconIndex) {
        this.type = type;
        this.id = id;
        this.grade = grade;
        this.starter = starter;
        this.hpBonus = hpBonus;
        this.defenseBonus = defenseBonus;
        this.attackBonus = attackBonus;
        this.rangeBonus = rangeBonus;
        this.speedBonus = speedBonus;
        this.staminaBonus = staminaBonus;
        this.evasionBonus = evasionBonus;
        this.power = power;
        this.tier = tier;
        this.price = price;
        this.charType = charType;
        this.equipped = equipped;
        this.name = name;
        this.iconIndex = iconIndex;
    }
}
