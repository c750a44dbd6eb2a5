package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.model.ActorState;
import progress.Stats;

/** Job 12: the chosen level is built by resetStage; chapter 1's level 5 is a boss level and its boss ('H', of type 'F' as every boss) is on the field. */
public class BossTest {
    static ActorState boss() {
        for (int i = 0; Overlay.units != null && i < Overlay.units.size(); i++) {
            if (((ActorState) Overlay.units.elementAt(i)).type == 'F') {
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

    /** The boss comes out of loading alive, walks up to the hero's side, takes his hits there and goes down by its hp, and its kill alone (goal 1) brings the results. */
    @Test
    public void theBossFightsAndItsKillBringsTheResults() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        ActorState boss = upToTheHero(1, 5);
        assertEquals(1, Stats.goal);
        strikeDown(boss);
    }

    /** From the base, the boss level of the given chapter; returns its boss once it has walked up to the hero and stands or strikes at his side. */
    static ActorState upToTheHero(int stage, int level) throws Exception {
        GameDatabase.userInfo.stage = stage;
        GameDatabase.userInfo.level = level;
        Emulator.baseToPlayNoTips();
        Stage.config.invincible = 1;
        final ActorState boss = boss();
        assertTrue(Emulator.waitFor(() -> boss.code == 'S' || boss.code == 'B', 20000));
        return boss;
    }

    /** Strikes towards the boss from where the hero stands until the results: it went down by its hp and its target counted. */
    static void strikeDown(ActorState boss) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (KeyHandler.state == 20 && System.currentTimeMillis() < end) {
            Emulator.press(boss.x < Stage.player.x ? 55 : 57);
            Thread.sleep(150);
        }
        assertTrue(boss.hp <= 0);
        assertEquals(24, KeyHandler.state);
        assertEquals(0, GameDatabase.userInfo.targets);
    }

    /** Boss 'O' (chapter 3) and boss 'E' (chapter 2), charged full by strikes they outlast, run their follow-up move ('A', 'X'), which resets the charge; they stand again and are struck down. */
    @Test
    public void aBossStandsAgainAfterItsFollowUpMove() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        for (int stage = 3; stage >= 2; stage--) {
            final ActorState boss = upToTheHero(stage, 5);
            boss.hp = 1000;
            boss.strength = 90;
            long end = System.currentTimeMillis() + 20000;
            while (boss.strength >= 90 && System.currentTimeMillis() < end) {
                Emulator.press(57);
                Thread.sleep(150);
            }
            assertTrue(boss.strength < 90);
            assertTrue(Emulator.waitFor(() -> boss.code == 'S' || boss.code == 'W' || boss.code == 'B', 10000));
            boss.hp = 30;
            strikeDown(boss);
            Emulator.resultsToBase();
        }
    }
}
