package app.ui;

/**
 * The sound settings of the options screen and the channel letters handed to
 * SoundManager.queueEvent. optionIndex is the volume step 0-3 (0 plays nothing); musicOn is the
 * vibration switch that gates SoundManager's level updates. startSound and introScript start a
 * looping track that a menu-channel sound (soundStart) later resumes; the others are plain effects.
 */
public class Messages {

    public static int optionIndex;
    public static boolean musicOn;

    public static char startSound = SoundManager.startKey;
    public static char introScript = SoundManager.startKey;
    public static char soundStart = SoundManager.menuKey;
    public static char itemSound = SoundManager.endKey;
    public static char soundClick = SoundManager.defaultVolume;
    public static char soundA = SoundManager.defaultVolume;
    public static char soundFire = SoundManager.defaultVolume;
    public static char soundRoll = SoundManager.defaultVolume;
    public static char sound = SoundManager.defaultVolume;
    public static char soundKey = SoundManager.defaultVolume;
    public static char message = SoundManager.defaultVolume;
    public static char notice = SoundManager.defaultVolume;
    public static char channel = SoundManager.defaultVolume;
}
