package game.model;

/**
 * One shot on the play screen: position, direction, state and hit box.
 */
public class Shot {
    public int x;
    public int y;
    public char direction;
    public int state;
    public int active;
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
}
