package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.model.ActorState;
import game.model.SaveData;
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
        Stage.player.dir = enemy.x < Stage.player.x ? 'L' : 'R';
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
        final Overlay overlay = Emulator.canvas().getOverlay();
        for (int i = 0; i < 10 && !gone.holds(); i++) {
            // Another unit in reach takes the same hits and would count, so the others, also those
            // that came since, outlast them. A hit from out of reach is no finishing hit, so the
            // hero strikes once the enemy stands in his reach.
            for (int j = 0; j < Overlay.units.size(); j++)
                if (Overlay.units.elementAt(j) != enemy)
                    ((ActorState) Overlay.units.elementAt(j)).hp = 1000;
            Emulator.waitFor(() -> {
                int index = Overlay.units.indexOf(enemy);
                return index < 0 || overlay.checkReachable(index) == 1;
            }, 1000);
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

    /** The first bonus weapon, falling from above, or null. */
    static SaveData bonusWeapon() {
        java.util.Vector actions = Overlay.actions;
        for (int i = 0; actions != null && i < actions.size(); i++)
            if (((SaveData) actions.elementAt(i)).type == 't')
                return (SaveData) actions.elementAt(i);
        return null;
    }

    /** A new game, and the hero invincible in the given level. */
    static void playInvincible(int stage, int level) throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        GameDatabase.userInfo.stage = stage;
        GameDatabase.userInfo.level = level;
        Emulator.baseToPlayNoTips();
        Stage.config.invincible = 1;
    }

    /**
     * Chapter 3's first level, whose template gives the other side a share of 0, sends its waves at the template's pace (up to 2 units, then a wait of up to 5 seconds), not a wave a frame.
     * Its next level in the same run, whose wave state carries over, has its first wave on its own clock, not after the last level's last wave.
     */
    @Test
    public void wavesComeAtTheTemplatesPace() throws Exception {
        playInvincible(3, 1);
        assertTrue(Emulator.waitFor(() -> BattleEngine.world.elapsed >= 300, 60000));
        assertTrue("units " + Overlay.unitCount, Overlay.unitCount > 0 && Overlay.unitCount < 50);
        GameDatabase.userInfo.targets = 0;
        Emulator.waitState(24, 5000);
        Emulator.resultsToBase();
        GameDatabase.userInfo.level = 2;
        Emulator.baseToPlayNoTips();
        firstWave();
    }

    /** Waits up to 100 frames of a level just begun for its first wave, and returns the wave count as it came. */
    static int firstWave() throws Exception {
        final int[] count = {-1};
        Emulator.waitFor(() -> {
            count[0] = Stage.player.wave;
            return BattleEngine.world.elapsed >= 100 || Overlay.state.lastFrame > 0 && Overlay.state.lastFrame <= BattleEngine.world.elapsed;
        }, 30000);
        assertTrue("last wave at " + Overlay.state.lastFrame, Overlay.state.lastFrame > 0 && Overlay.state.lastFrame <= 100);
        return count[0];
    }

    /**
     * Each wave counts, and the tenth brings a bonus weapon falling from above (chapter 4's first level, a wave every 2 seconds at most).
     * After a game over, continued from the title, the next level counts from 0 again.
     */
    @Test
    public void theTenthWaveBringsABonusWeapon() throws Exception {
        playInvincible(4, 1);
        assertTrue(Emulator.waitFor(() -> bonusWeapon() != null, 60000));
        assertTrue("waves " + Stage.player.wave, Stage.player.wave >= 10);
        Stage.config.hp = 0;
        Emulator.waitState(6, 8000);
        Emulator.press(-7);
        Emulator.waitState(3, 8000);
        Emulator.waitFor(() -> StageEngine.step > 3, 5000);
        while (MenuState.tab != 1)
            Emulator.moveTab(-2, (MenuState.tab + 1) % 5);
        Emulator.press(-5);
        Emulator.waitState(9, 5000);
        while (MenuState.tab != 0)
            Emulator.moveTab(-2, (MenuState.tab + 1) % 5);
        GameDatabase.userInfo.level = 2;
        Emulator.baseToPlayNoTips();
        assertTrue(firstWave() <= 2);
    }
}
