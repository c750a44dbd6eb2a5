package app.ui;

/**
 * Positions StageEngine passes to the renderer's title and stage screens, and the title panel
 * mode (1 when save data with a stage or bonus flag exists).
 */
public class Layout {

    public static int baseX;
    public static int baseY;
    public static int centerX;
    public static int centerY;
    public static int offsetX;
    public static int panelMode;
}
