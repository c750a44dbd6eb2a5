package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.model.ActorState;
import progress.Stats;

/** Job 12: the chosen level is built by resetStage; chapter 1's level 5 is a boss level and its boss ('H') is on the field. */
public class BossTest {
    static ActorState boss() {
        for (int i = 0; Overlay.units != null && i < Overlay.units.size(); i++) {
            if (((ActorState) Overlay.units.elementAt(i)).variant == 'H') {
                return (ActorState) Overlay.units.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void bossLevelLoadsItsBoss() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        GameDatabase.userInfo.level = 5;
        Emulator.baseToPlayNoTips();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return boss() != null;
            }
        }, 5000));
    }

    /** The boss comes out of loading alive, walks up, takes the hero's hits, and its kill alone (goal 1) brings the results. */
    @Test
    public void theBossFightsAndItsKillBringsTheResults() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        GameDatabase.userInfo.level = 5;
        Emulator.baseToPlayNoTips();
        Stage.config.invincible = 1;
        final ActorState boss = boss();
        final int x = boss.x;
        assertTrue(boss.code != 'D');
        assertEquals(1, Stats.goal);
        assertTrue(Emulator.waitFor(() -> boss.x != x, 3000));
        long end = System.currentTimeMillis() + 60000;
        while (KeyHandler.state == 20 && System.currentTimeMillis() < end) {
            if (boss.code != 'D' && Math.abs(boss.x - Stage.cursor.x) < 60) {
                Emulator.press(boss.x < Stage.cursor.x ? 55 : 57);
            }
            Thread.sleep(150);
        }
        assertTrue(boss.hp <= 0);
        assertTrue(Emulator.waitState(24, 5000));
        assertEquals(0, GameDatabase.userInfo.targets);
    }
}
