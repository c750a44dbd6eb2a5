package progress;

/**
 * Stage progress shown on the result and status screens: the stage goal and the best scores per
 * chapter kept at a stage's start (the chapter is GameDatabase.userInfo.stage).
 */
public class Stats {
    public static int goal;
    public static int[] bestScores = new int[5];
    public static int mode;
}
