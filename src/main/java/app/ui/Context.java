package app.ui;

import game.model.SpriteData;
import java.util.Vector;

/**
 * Play context: the unit taken into the stage, the key state of the play screen, the castle gate
 * and camera that Renderer draws the gate by, and the squares Screen tests shots against.
 */
public class Context {

    // Screen edge of the castle gate, to which the camera offset is added
    public static class Gate {
        public int left;
        public int top;
    }

    // Horizontal camera offset of the castle scene
    public static class Camera {
        public int x;
    }

    // Unit chosen in the mask dialog (findCharById of the chosen unit); its maskId is the equipped
    // mask
    public static SpriteData character = new SpriteData();
    // True while the player is held and may not start a run
    public static boolean busy;
    public static int cursorPos;
    public static int lastDir;
    public static int step;
    public static Gate gate = new Gate();
    public static Camera camera = new Camera();
    public static Vector squares;
    public static int squareCount;
}
