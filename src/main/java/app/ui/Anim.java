package app.ui;

/**
 * Animation counters: the frame of the stage's attack animations, the key handler's wait timer
 * and the outcome and flow steps of its dialogs.
 */
public class Anim {

    public static int frame;
    public static int next;
    public static int timer;
    public static int outcome;
    public static int flow;
    public static int hasItem;
    public static int stage;
}
