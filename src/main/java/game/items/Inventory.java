package game.items;

import game.model.ItemState;
import game.model.SpriteData;

/**
 * Items carried into play: the item list the HUD shows, the counts of the four consumables (each
 * use takes 2) and the unit that owns them.
 */
public class Inventory {
    public static ItemState[] items;
    public static int itemCount;
    public static int heals;
    public static int smallHeals;
    public static int shields;
    public static int bombs;
    public static SpriteData owner = new SpriteData();
}
