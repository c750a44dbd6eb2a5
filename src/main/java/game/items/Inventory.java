package game.items;

import game.model.SpriteData;

/**
 * Items carried into play: the counts of the four consumables (each use takes 2) and the unit that
 * owns them.
 */
public class Inventory {
    public static int heals;
    public static int smallHeals;
    public static int shields;
    public static int bombs;
    public static SpriteData owner = new SpriteData();
}
