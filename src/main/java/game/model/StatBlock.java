/*
 * Rectangle of x, y, width and height ints.
 */
package game.model;

public class StatBlock {
    public int x;
    public int y;
    public int width;
    public int height;
}
