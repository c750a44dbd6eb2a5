package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: an enemy that walks up to a hero standing still strikes, and the hero's hp drops. */
public class EnemyStrikeTest {
    @Test
    public void anEnemyInReachStrikesTheHero() throws Exception {
        Emulator.newGameToPlay();
        final int maxHp = Stage.config.maxHp;
        Stage.config.hp = maxHp;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.config.hp < maxHp;
            }
        }, 20000));
    }

    /** The guard: while the payload's check value disagrees (verifyKey15), no unit acts, so none strikes. */
    @Test
    public void noUnitActsWhileTheCheckDisagrees() throws Exception {
        Emulator.newGameToPlay();
        Emulator.set("checkKey15", new Long(((Number) Emulator.get("checkKey15")).longValue() + 1));
        assertTrue(Emulator.waitFor(() -> Overlay.unitCount > 0, 20000));
        Stage.config.hp = Stage.config.maxHp;
        Thread.sleep(4000);
        assertEquals(Stage.config.maxHp, Stage.config.hp);
    }
}
