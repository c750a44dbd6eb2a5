/*
 * Integer constants only. The SIDE_, KIND_, MODE_ and LEVEL_ names each equal their numeric suffix
 * from 0 to 5, MODE_ continues to 8, and KIND_MAX is 255. As static final primitives they are
 * compile-time constants copied into the classes that use them, so changing a value requires
 * recompiling those classes.
 */
package game.model;

public class Flags {
    public static final int SIDE_0 = 0;
    public static final int KIND_0 = 0;
    public static final int MODE_0 = 0;
    public static final int LEVEL_0 = 0;
    public static final int SIDE_1 = 1;
    public static final int KIND_1 = 1;
    public static final int MODE_1 = 1;
    public static final int LEVEL_1 = 1;
    public static final int SIDE_2 = 2;
    public static final int KIND_2 = 2;
    public static final int MODE_2 = 2;
    public static final int LEVEL_2 = 2;
    public static final int SIDE_3 = 3;
    public static final int KIND_3 = 3;
    public static final int MODE_3 = 3;
    public static final int LEVEL_3 = 3;
    public static final int SIDE_4 = 4;
    public static final int KIND_4 = 4;
    public static final int MODE_4 = 4;
    public static final int LEVEL_4 = 4;
    public static final int SIDE_5 = 5;
    public static final int KIND_5 = 5;
    public static final int MODE_5 = 5;
    public static final int LEVEL_5 = 5;
    public static final int KIND_MAX = 255;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;
    /**
     * ZERO_A through ZERO_M are thirteen names for 0, so no comparison can tell one from another
     * or from SIDE_0, KIND_0, MODE_0 and LEVEL_0.
     */
    public static final int ZERO_A = 0;
    public static final int ZERO_B = 0;
    public static final int ZERO_C = 0;
    public static final int ZERO_D = 0;
    public static final int ZERO_E = 0;
    public static final int ZERO_F = 0;
    public static final int ZERO_G = 0;
    public static final int ZERO_H = 0;
    public static final int ZERO_I = 0;
    public static final int ZERO_J = 0;
    public static final int ZERO_K = 0;
    public static final int ZERO_L = 0;
    public static final int ZERO_M = 0;
    /**
     * All five _MIN constants equal Integer.MIN_VALUE, -2147483648. Negating one or subtracting 1
     * overflows: -MIN_VALUE wraps back to MIN_VALUE.
     */
    public static final int FLAG_MIN = Integer.MIN_VALUE;
    public static final int SIDE_MIN = Integer.MIN_VALUE;
    public static final int KIND_MIN = Integer.MIN_VALUE;
    public static final int MODE_MIN = Integer.MIN_VALUE;
    public static final int LEVEL_MIN = Integer.MIN_VALUE;
}
