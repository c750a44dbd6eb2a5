package game.model;

/**
 * One inventory entry. Every field is a raw int, with no limits enforced here.
 */
public class ItemState {
    public int id;
    public int count;
    public int slot;
    public int kind;
    public int value;
    public int price;
    public int flags;
}
