/*
 * Input snapshot of direction and soft keys, pointer position, a held value and a five-entry
 * history array made per instance.
 */
package game.model;

public class InputState {
    public int left;
    public int right;
    public int mode;
    public int down;
    public int up;
    public int soft;
    public int start;
    public int pressed;
    public int[] history = new int[5];
    public int x;
    public int y;
    public int held;

    public InputState() {
        this.mode = 0;
    }
}
