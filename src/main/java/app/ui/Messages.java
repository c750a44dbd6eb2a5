package app.ui;

/**
 * The sound settings of the options screen.
 * optionIndex is the volume step 0-3 (0 plays nothing); musicOn is the
 * vibration switch that gates SoundManager's level updates.
 */
public class Messages {

    public static int volume;
    public static boolean vibrationOn;
}
