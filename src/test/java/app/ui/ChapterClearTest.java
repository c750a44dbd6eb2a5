package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.model.ActorState;
import org.junit.Test;

import progress.Stats;

/** Jobs 12-13: a chapter level gets its goal at its start; kills by play count it down, and the goal met brings the results. */
public class ChapterClearTest {
    @Test
    public void killsMeetTheGoalAndTheResultsCome() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        // Chapter 1 at level 2 (its waves come three times as often as level 1's)
        GameDatabase.userInfo.level = 2;
        Emulator.baseToPlayNoTips();
        // The stage starts at 0 points with its goal's kills to make.
        assertEquals(0, GameDatabase.userInfo.score);
        assertEquals(BattleEngine.STAGE_GOAL, Stats.goal);
        assertEquals(Stats.goal, GameDatabase.userInfo.targets);
        // Each enemy coming within 50 px is struck with 7 (left) or 9 (right), until the stage ends.
        long end = System.currentTimeMillis() + 120000;
        while (KeyHandler.state == 20 && System.currentTimeMillis() < end) {
            java.util.Vector units = Overlay.units;
            Object[] all = units == null ? new Object[0] : units.toArray();
            for (int i = 0; i < all.length; i++) {
                ActorState enemy = (ActorState) all[i];
                if (enemy.code != 'D' && enemy.variant != 'N' && Math.abs(enemy.x - Stage.cursor.x) < 50) {
                    Emulator.press(enemy.x < Stage.cursor.x ? 55 : 57);
                    break;
                }
            }
            Thread.sleep(150);
        }
        // The goal met: mission success, the result tally.
        assertTrue(Emulator.waitState(24, 5000));
        assertEquals(0, GameDatabase.userInfo.targets);
        assertEquals(0, BattleEngine.resultType);
        assertTrue(GameDatabase.userInfo.score > 0);
    }

    /** After a stage, back at the title, a new game loads again from its first step: data wiped, the opening story drawn. */
    @Test
    public void newGameAfterAStageLoadsAgain() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToPlayNoTips();
        assertTrue(Emulator.pressUntil(-8, () -> KeyHandler.state == 13));
        for (int row = 1; row <= 4; row++) {
            final int r = row;
            assertTrue(Emulator.pressUntil(-2, () -> MenuState.slot == r));
        }
        assertTrue(Emulator.pressUntil(-5, () -> KeyHandler.state == 22));
        assertTrue(Emulator.pressUntil(-5, () -> KeyHandler.state == 3 && StageEngine.step > 3));
        GameDatabase.userInfo.gold = 1;
        Emulator.press(-5);
        assertTrue(Emulator.waitState(7, 5000));
        Emulator.press(-5);
        assertTrue(Emulator.waitState(29, 20000));
        assertEquals(5000, GameDatabase.userInfo.gold);
        Emulator.press(53);
        assertTrue(Emulator.waitState(8, 5000));
        final int step = StageEngine.step;
        assertTrue(Emulator.waitFor(() -> StageEngine.step > step + 3, 3000));
    }
}
