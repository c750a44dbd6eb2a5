package app.ui;

import game.model.InputState;

/**
 * Play state shared by the key handler, the stage, the overlay and the renderer: the play and
 * demo flags, the player's run state, the stage limits, the effect slots and the values kept
 * for a retry.
 */
public class Game {

    // Cursor the demo keys move and turn
    public static class Cursor {
        public int col;
        public int row;
        public int dir;
    }

    // Run state of the player in play and in the demo
    public static class Runner {
        public int x;
        public int y;
        public int state;
        public int mode;
        public int kind;
        public int rank;
        public int phase;
        public int step;
        public int flag;
        public int frames;
        public int power;
        public int charge;
    }

    // Left and right edges the player walks between; scrolling while the stage still scrolls
    public static class Limits {
        public int left;
        public int right;
        public boolean scrolling;
    }

    // Base x of the hero drawn in the castle scene
    public static class Hero {
        public int baseX;
    }

    // Score shown on the result panel and the scroll limit of the stage
    public static class StageInfo {
        public int current;
        public int scrollLimit;
    }

    // Middle of the screen, by which units tell their side
    public static class View {
        public int midX = 120;
    }

    public static boolean actionReady;
    public static boolean altFrames;
    public static int buttonCode;
    public static boolean buttonPressed;
    public static Cursor cursor = new Cursor();
    public static int dangerLevel;
    public static int demoMode;
    public static int detailLevel;
    public static int difficulty;
    public static int displayMode;
    public static int distanceMode;
    // Six effect slots; the count of used slots is GameDatabase.userInfo.effectCount
    public static int[] effectSlots = new int[6];
    public static Hero hero = new Hero();
    public static InputState input = new InputState();
    public static int inputState;
    public static int inputTicks;
    public static boolean inverted;
    public static int lastStage;
    public static boolean leftAttack;
    public static Limits limits = new Limits();
    public static boolean locked;
    public static int menuChoice;
    public static boolean menuOpen;
    public static boolean mirrored;
    public static int stageEnded;
    public static int pageIndex;
    public static int phase;
    public static Runner player = new Runner();
    public static int playerShield;
    public static int progress;
    public static boolean quickStart;
    public static boolean rightAttack;
    public static int savedDist;
    public static int savedSlot;
    public static int savedUnit;
    public static int savedLevel;
    public static int savedStage;
    public static int scalingMode;
    public static View screen = new View();
    public static int screenKind;
    public static int scrollIndex;
    // Scroll state of the talk text, zeroed when a stage's HUD is prepared
    public static int scrollLine;
    public static int scrollPos;
    public static long scrollTime;
    public static int scrollMode;
    public static boolean shifted;
    public static boolean shiftedY;
    public static int playMode;
    public static boolean simpleMode;
    public static boolean spawnBlocked;
    public static int spawnDelay;
    public static boolean actionDone;
    public static StageInfo stageInfo = new StageInfo();
    public static int stepToggle;
    public static boolean stopped;
    public static int subSeconds;
    public static int timer;
    public static int turnCount;
    public static boolean visible;
}
