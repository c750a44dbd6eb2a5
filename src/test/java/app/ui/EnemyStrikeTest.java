package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: an enemy that walks up to a hero standing still strikes, and the hero's hp drops. */
public class EnemyStrikeTest {
    @Test
    public void anEnemyInReachStrikesTheHero() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToPlayNoTips();
        final int maxHp = Stage.config.maxHp;
        Stage.config.hp = maxHp;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.config.hp < maxHp;
            }
        }, 20000));
    }
}
