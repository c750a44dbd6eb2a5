package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.model.ActorState;

/** Job 12: the chosen level is built by resetStage; chapter 1's level 5 is a boss level and its boss ('H') is on the field. */
public class BossTest {
    @Test
    public void bossLevelLoadsItsBoss() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        GameDatabase.userInfo.level = 5;
        Emulator.baseToPlayNoTips();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                for (int i = 0; Overlay.units != null && i < Overlay.units.size(); i++) {
                    if (((ActorState) Overlay.units.elementAt(i)).variant == 'H') {
                        return true;
                    }
                }
                return false;
            }
        }, 5000));
    }
}
