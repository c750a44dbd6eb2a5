package progress;

/**
 * Stage progress shown on the result and status screens: the stage goal, best scores per stage,
 * the current stage and chapter.
 */
public class Stats {
    public static int goal;
    public static int[] bestScores = new int[5];
    public static int stageNumber;
    public static int chapter;
    public static int mode;
}
