package game.model;

/**
 * Camera position, zoom and target, all kept as raw ints.
 */
public class CameraState {
    public int x;
    public int y;
    public int zoom;
    public int target;
}
