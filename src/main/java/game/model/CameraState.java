package game.model;

/**
 * Saved settings (level, selection, volume, silence), all kept as raw ints.
 */
public class CameraState {
    public int level;
    public int selection;
    public int volume;
    public int silence;
}
