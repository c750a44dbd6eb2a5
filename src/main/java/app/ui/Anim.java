package app.ui;

/**
 * Animation counters: the frame of the stage's attack animations and the stage-end steps.
 */
public class Anim {

    public static int frame;
    public static int endScreen;
    public static int stage;
}
