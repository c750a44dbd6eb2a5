package app.ui;

/**
 * The four character keys the renderer's handleKey tells apart, and whether the opening menu
 * offers only its single fixed entry.
 */
public class GameData {

    public static char firstChar;
    public static char secondChar;
    public static char thirdChar;
    public static char fourthChar;
    public static boolean menuLocked;
}
