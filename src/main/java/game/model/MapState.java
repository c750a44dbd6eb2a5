/*
 * Map size, tile and scroll values together with one body's position, frame, side, speed and hit
 * box, all plain fields with no logic relating them.
 */
package game.model;

public class MapState {
    public int width;
    public int height;
    public int tileSize;
    public int scrollX;
    public int scrollY;
    public int cols;
    public int rows;
    public int tiles;
    public int seed;
    public int mask;
    public int layer;
    public int flag;
    public int x;
    public int y;
    public int frame;
    public int state;
    public char side;
    public int speedX;
    public int offsetY;
    public int touching;
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
}
