package app.ui;

/**
 * Health percent of the last boss-type sprite hit by a ball or shot.
 */
public class SpriteList {

    public static int healthPercent;
}
