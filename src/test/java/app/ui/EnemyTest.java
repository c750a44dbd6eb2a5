package app.ui;

import static org.junit.Assert.assertTrue;

import game.model.ActorState;
import org.junit.Test;

/** Job 11: enemies spawn in play, walk up to the hero, and a hit in reach kills one and scores. */
public class EnemyTest {
    /** The first unit standing in reach of the hero ('S'), or null. */
    static ActorState standing() {
        java.util.Vector units = Overlay.units;
        for (int i = 0; units != null && i < units.size(); i++) {
            if (((ActorState) units.elementAt(i)).code == 'S')
                return (ActorState) units.elementAt(i);
        }
        return null;
    }

    @Test
    public void anEnemyWalksUpAndAHitKillsItForScore() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToPlayNoTips();
        // A wave comes in; a unit walks to the hero and stands in reach ('S').
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return standing() != null;
            }
        }, 15000));
        final ActorState enemy = standing();
        Stage.cursor.dir = enemy.x < Stage.cursor.x ? 'L' : 'R';
        final int score = GameDatabase.userInfo.score;
        // In reach the attack finishes it: removed, and (combo + stage 1) x 5 points.
        assertTrue(Emulator.playKey(-5, new Emulator.Condition() {
            public boolean holds() {
                return Overlay.units == null || !Overlay.units.contains(enemy);
            }
        }));
        assertTrue(GameDatabase.userInfo.score > score && GameDatabase.userInfo.score % 5 == 0);
    }
}
