package game.model;

/**
 * Sprite description with position, frame, animation and bounds. Fields are declared in no
 * particular order.
 */
public class SpriteData {
    public int anchor;
    public int extra;
    public int bottom;
    public int frameIndex;
    public int left;
    public int top;
    public int right;
    public int anim;
    public int flip;
    public int id;
    public int priority;
    public int height;
    public int ox;
    public int layer;
    public int y;
    public int rot;
    public int zoom;
    public int frameCount;
    public int oy;
    public int x;
    public int w;
    public int speed;
    public int visible;
    public int type;
    public int loop;
    public int frame;
    public String name;
    public String label;
    public int pad;
    public int delay;
    public int alpha;

    /**
     * Default constructor leaves both strings null, so callers must handle a missing name or
     * label.
     */
    public SpriteData() {}

    /**
     * The parameter order differs from the field declaration order. Pass arguments by position
     * with care, because swapping two ints still compiles.
     */
    public SpriteData(int id, int x, int y, int w, int height, int ox, int oy, int flip,
                      int anim, int layer, int alpha, int rot, int zoom, int frameIndex,
                      int frameCount, int delay, int frame, int loop, int speed,
                      int priority, int type, int visible, String name, String label,
                      int left, int top, int right, int bottom, int pad, int anchor, int extra) {
        // Each assignment maps a parameter to the field of the same name. Note that the height
        // parameter fills height, not h.
        this.id = id;
        this.x = x;
        this.y = y;
        this.w = w;
        this.height = height;
        this.ox = ox;
        this.oy = oy;
        this.flip = flip;
        this.anim = anim;
        this.layer = layer;
        this.alpha = alpha;
        this.rot = rot;
        this.zoom = zoom;
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
        this.delay = delay;
        this.frame = frame;
        this.loop = loop;
        this.speed = speed;
        this.priority = priority;
        this.type = type;
        this.visible = visible;
        this.name = name;
        this.label = label;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.pad = pad;
        this.anchor = anchor;
        this.extra = extra;
    }
}
