package app.ui;

/**
 * The sound settings of the options screen.
 * volume is the volume step 0-3 (0 plays nothing); vibrationOn is the
 * vibration switch that gates SoundManager's level updates.
 */
public class Messages {

    public static int volume;
    public static boolean vibrationOn;
}
