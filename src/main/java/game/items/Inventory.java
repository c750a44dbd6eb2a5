package game.items;

/**
 * Items carried into play: the counts of the four consumables (each use takes 2), drawn by
 * Renderer.drawStatusBar and spent by Stage.useItem.
 */
public class Inventory {
    public static int heals;
    public static int smallHeals;
    public static int shields;
    public static int bombs;
}
