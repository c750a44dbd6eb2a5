package app.ui;

/**
 * Animation counters: the frame of the stage's attack animations and the outcome and flow steps
 * of the key handler's dialogs.
 */
public class Anim {

    public static int frame;
    public static int next;
    public static int outcome;
    public static int flow;
    public static int stage;
}
