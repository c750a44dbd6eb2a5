package app.ui;

import game.model.EnemyState;

/**
 * Boss battle state the renderer draws: the boss actor and its enemies, the battle event, the
 * target marker and the popup and gauge of the battle HUD.
 */
public class Battle {

    // Battle event: state 1..3, the enemies 0..lastEnemy it updates, the image it shows
    public static class Event {
        public int state;
        public int lastEnemy;
        public int imageIndex;
    }

    // Target marker x
    public static class Target {
        public int x;
    }

    // Cell of the target marker
    public static class Cell {
        public int column;
        public int row;
    }

    public static EnemyState actor = new EnemyState();
    // Enemies 0..event.lastEnemy; lastEnemy starts at 0
    public static EnemyState[] enemies = { new EnemyState() };
    public static Event event = new Event();
    public static Target target = new Target();
    public static Cell targetCell = new Cell();
    public static int gaugeX;
    public static int markerMode;
    public static int pendingEvent;
    public static int popupAlpha;
    public static int popupType;
    public static boolean scoreHidden;
}
