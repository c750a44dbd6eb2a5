package progress;

/**
 * Stage progress shown on the result and status screens: the stage goal, best scores per stage,
 * the current stage and chapter, and the counts the status bar draws.
 */
public class Stats {
    public static Stats instance = new Stats();
    public static int goal;
    public static int[] bestScores = new int[5];
    public static int stageNumber;
    public static int chapter;
    public static int mode;

    public int coins;
    public int slotOneCount;
    public int slotOneAltCount;
    public int slotTwoCount;
    public int slotThreeCount;
}
