package game.model;

/**
 * Saved settings (level, selection in y, volume, silence), all kept as raw ints.
 */
public class CameraState {
    public int level;
    public int optionLevel;
    public int volume;
    public int vibration;
}
