package app.ui;

/**
 * Keys held by the player; a hit clears them.
 */
public class Input {

    public static int keys;
}
