package app.ui;

/**
 * Positions StageEngine passes to the renderer's title and stage screens.
 */
public class Layout {

    public static int centerX;
    public static int centerY;
}
