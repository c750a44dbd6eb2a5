package app.ui;

/**
 * Channel letter of the hero purchase sound (see Messages).
 */
public class Sounds {

    public static char purchase = SoundManager.defaultVolume;
}
