package app.ui;

/**
 * Demo play: while active the player marker blinks by timer.
 */
public class Demo {

    public static boolean active;
    public static int timer;
}
