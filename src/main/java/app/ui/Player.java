package app.ui;

/**
 * Player flags the renderer and the overlay share: boosted shows the boost marker, crashed is set
 * when the player runs into a block.
 */
public class Player {

    public static boolean boosted;
    public static boolean crashed;
}
