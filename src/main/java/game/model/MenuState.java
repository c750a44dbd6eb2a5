/*
 * Menu cursor, count, scroll, page and grid size ints, with no logic.
 */
package game.model;

public class MenuState {
    public int index;
    public int count;
    public int selected;
    public int top;
    public int scroll;
    public int page;
    public int rows;
    public int cols;
    public int focus;
}
