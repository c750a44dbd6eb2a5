package app.ui;

import javax.microedition.lcdui.Image;

/**
 * Screen state that goes with the renderer's images: the shake offsets and hit flash of the
 * play screen, the spark and smoke frames of the bonus panels, and the choice, tab and level
 * values the key handler sets for the menus and the stage it loads.
 */
public class Images {

    // Shake offsets of the play screen, one of them non-zero while a shake runs
    public static int shakeX;
    public static int shakeY;
    public static int hitFlash;
    // Spark frames 2..3 and smoke frames 0..1 of the bonus panels
    public static Image[] sparks = new Image[4];
    public static Image[] smoke = new Image[2];
    // Sprites of the falling thrown items: frame 0 in flight, frame 1 on impact
    public static Image[][] frames = new Image[1][2];
    // 1 while a help topic is open (its pages are counted by Renderer.helpPageCounts)
    public static int topicOpen;
    public static Image[] slots = new Image[19];
    public static int subMode;
    public static int equipMode;
    public static int loadTarget;
    public static int lineIndex;
    public static int tipIndex;
}
