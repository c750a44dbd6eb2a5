package app.ui;

/**
 * Channel letter of the shop purchase sound (see Messages).
 */
public class Menus {

    public static char menuMessage = SoundManager.defaultVolume;
}
