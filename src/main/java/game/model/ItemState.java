package game.model;

/**
 * One inventory entry. Every field is a raw int (side a char), with no limits enforced here.
 */
public class ItemState {
    public int id;
    public int count;
    public int slot;
    public int kind;
    public int value;
    public int price;
    public int flags;
    public int x;
    public int y;
    public int frame;
    public int state;
    public char side;
    public int rank;
    public int image;
}
