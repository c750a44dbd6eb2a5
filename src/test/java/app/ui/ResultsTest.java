package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import progress.Stats;

/** Job 13: the stage's goal reached, the result tally (a key finishes it), OK back to the base, the best score kept and saved. */
public class ResultsTest {
    @Test
    public void goalReachedShowsResultsThenBase() throws Exception {
        Emulator.newGameToPlay();
        GameDatabase.userInfo.score = 120;
        GameDatabase.userInfo.targets = 0;
        assertTrue(Emulator.waitState(24, 5000));
        assertEquals(0, BattleEngine.resultType);
        Emulator.press(-5);
        assertTrue(Emulator.waitState(25, 5000));
        assertEquals(120, GameDatabase.userInfo.records[0]);
        assertEquals(120, Stats.bestScores[0]);
        assertEquals(5120, GameDatabase.userInfo.gold);
        // The next sortie goes on to the chapter's next level
        assertEquals(2, GameDatabase.userInfo.level);
        Emulator.press(-5);
        assertTrue(Emulator.waitState(9, 5000));
        Emulator.reload();
        assertEquals(120, GameDatabase.userInfo.records[0]);
    }

    /** The chapter's last level cleared: the chapter counts as won and the next one begins at its first level. */
    @Test
    public void lastLevelClearedOpensTheNextChapter() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        GameDatabase.userInfo.level = 5;
        Emulator.baseToPlayNoTips();
        GameDatabase.userInfo.targets = 0;
        assertTrue(Emulator.waitState(24, 5000));
        Emulator.press(-5);
        assertTrue(Emulator.waitState(25, 5000));
        assertEquals(1, GameDatabase.userInfo.winCount);
        assertEquals(2, GameDatabase.userInfo.stage);
        assertEquals(1, GameDatabase.userInfo.level);
    }
}
