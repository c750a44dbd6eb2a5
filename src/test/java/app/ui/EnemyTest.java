package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.model.ActorState;
import org.junit.Test;

/** Job 11: enemies spawn in play, walk up to the hero, and a hit in reach kills one and scores. */
public class EnemyTest {
    /** The first unit standing in reach of the hero ('S') or striking at him ('B'), or null. */
    static ActorState standing() {
        java.util.Vector units = Overlay.units;
        for (int i = 0; units != null && i < units.size(); i++) {
            int code = ((ActorState) units.elementAt(i)).code;
            if (code == 'S' || code == 'B')
                return (ActorState) units.elementAt(i);
        }
        return null;
    }

    @Test
    public void anEnemyWalksUpAndAHitKillsItForScore() throws Exception {
        Emulator.newGameToPlay();
        // A wave comes in; a unit walks to the hero and stands in reach ('S'), then strikes ('B').
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return standing() != null;
            }
        }, 15000));
        final ActorState enemy = standing();
        Stage.cursor.dir = enemy.x < Stage.cursor.x ? 'L' : 'R';
        final int score = GameDatabase.userInfo.score;
        final int targets = GameDatabase.userInfo.targets;
        // In reach the attack finishes it: removed, and (combo + stage 1) x 5 points. A key
        // pressed while the hero reels from a strike ('M') is ignored, so it is pressed again.
        // With the shield up (5 hp off first) it is removed with no hp left, and counted once.
        Game.playerShield = 1;
        enemy.hp = 5;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(log, true));
        Emulator.Condition gone = new Emulator.Condition() {
            public boolean holds() {
                return Overlay.units == null || !Overlay.units.contains(enemy);
            }
        };
        for (int i = 0; i < 10 && !gone.holds(); i++) {
            Emulator.press(-5);
            Emulator.waitFor(gone, 300);
        }
        Thread.sleep(300);
        System.setErr(err);
        assertTrue(gone.holds());
        assertFalse(log.toString(), log.toString().matches("(?s)(.*\n)?java\\.lang\\..*"));
        assertEquals(targets, GameDatabase.userInfo.targets);
        assertTrue(GameDatabase.userInfo.score > score && GameDatabase.userInfo.score % 5 == 0);
    }

    /** Chapter 3's first level, whose template gives the other side a share of 0, sends its waves at the template's pace (up to 2 units, then a wait of up to 5 seconds), not a wave a frame. */
    @Test
    public void wavesComeAtTheTemplatesPace() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        GameDatabase.userInfo.stage = 3;
        GameDatabase.userInfo.level = 1;
        Emulator.baseToPlayNoTips();
        Stage.config.invincible = 1;
        final int start = BattleEngine.world.elapsed;
        assertTrue(Emulator.waitFor(() -> BattleEngine.world.elapsed >= start + 150, 30000));
        assertTrue("units " + Overlay.unitCount, Overlay.unitCount > 0 && Overlay.unitCount < 50);
    }
}
