package app.ui;

/**
 * Menu cursors of the key handler: the tab and option of the base menus, the slot, offset and
 * selection of the grid lists, the sub-phase of the current dialog, and the play flags moving
 * and running.
 */
public class MenuState {

    public static int tab;
    public static int option;
    public static int slot;
    public static int offset;
    public static int selected;
    public static int subPhase;
    public static int unitIndex;
    public static int itemMode;
    public static boolean active;
    public static boolean moving;
    public static boolean running;
    public static int walkCount;
    public static boolean purchaseOk;
    // Debug level and step, each cycling 1..5
    public static int debugLevel = 1;
    public static int debugStep = 1;
}
