package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 11 and 16: from the base to a stage, its loading, "press any key" and play keys. */
public class PlayTest {
    @Test
    public void walkingMovesTheWorldAndFireAttacks() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToPlay();
        assertEquals(20, KeyHandler.state);
        assertEquals(2, StageEngine.state);
        assertEquals(100, Renderer.energy);
        final int start = BattleEngine.scrollX;
        Emulator.canvas().keyPressed(-4);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return BattleEngine.scrollX > start && Stage.cursor.dir == 'R';
            }
        }, 5000));
        Emulator.canvas().keyReleased(-4);
        Thread.sleep(300);
        Emulator.canvas().keyPressed(-5);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.cursor.lastKey == 'B' || !Game.actionReady;
            }
        }, 5000));
    }
}
