/*
 * Run-wide progress record: stage, mode and level, lives, score, gold and points, play time, win,
 * loss, draw and battle counts, mission and tutorial progress, the current character with a
 * character count, and one-time event markers. Every array is created with the object, so none is
 * null on a fresh instance.
 */
package game.model;

/**
 * Global run state, saved as the user info record. rewards holds 12 entries and slots holds 8,
 * both allocated by the constructor; maskCounts, records and flags hold 5 each.
 */
public class WorldState {
    public int winCount;
    public int[] slots;
    public int stage;
    public int playTime;
    public int lives;
    public int score;
    public int level;
    public int gold;
    public int drawCount;
    public int mode;
    public int totalDamage;
    public int eventIndex;
    public int itemCount;
    public boolean cleared;
    public int bonusCount;
    public int points;
    public int currentChar;
    public int energy;
    public int totalKills;
    public int loseCount;
    public int tutorialStep;
    public int missionId;
    public int[] maskCounts = new int[5];
    public int charCount;
    public int[] records = new int[5];
    public int[] flags = new int[5];
    public int battleCount;
    public int rank;
    public int maxCombo;
    public int[] rewards;
    public int missionProgress;
    public int dailyCount;
    public int saveVersion;
    public int effectCount;
    public int combos;
    public int targets;
    public int goalReached;
    public int bombSeen;
    public int bombUsed;
    public int bonusSeen;
    public int lightningUsed;
    public int luckyUsed;
    public int soldierSpawned;
    public int stageFlag;
    public int weaponTutorialShown;
    /**
     * weaponLevels also holds five entries, so valid indexes run from 0 to 4, and index 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] weaponLevels = new int[5];

    public WorldState() {
        this.rewards = new int[12];
        this.slots = new int[8];
    }
}
