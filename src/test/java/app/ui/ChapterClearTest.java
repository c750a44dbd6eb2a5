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
        // No strike ends the hero's play before the goal
        Stage.config.invincible = 1;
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
                if (enemy.code != 'D' && enemy.variant != 'N' && Math.abs(enemy.x - Stage.player.x) < 50) {
                    Emulator.press(enemy.x < Stage.player.x ? 55 : 57);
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
}
