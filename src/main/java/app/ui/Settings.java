package app.ui;

/**
 * Tutorial mode: the pre-sortie menu then shows a single confirm key and chapter title 1.
 */
public class Settings {

    public static boolean tutorialMode;
}
