package app.ui;

/**
 * Channel letter of the spawn sounds (see Messages).
 */
public class Sound {

    public static char context = SoundManager.defaultVolume;
}
