package game.model;

/**
 * Saved settings (level, option level, volume, vibration), all kept as raw ints.
 */
public class CameraState {
    public int level;
    public int optionLevel;
    public int volume;
    public int vibration;
}
