package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 11 and 16: from the base to a stage, its loading, "press any key" and play keys. */
public class PlayTest {
    static boolean lastKey(int key, final char action) throws Exception {
        return Emulator.playKey(key, new Emulator.Condition() {
            public boolean holds() {
                return Stage.cursor.lastKey == action;
            }
        });
    }

    @Test
    public void walkingMovesTheWorldAndKeysAct() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        // With the first-time tips seen, no tip (KH 31) stops play at a random moment
        Emulator.baseToPlayNoTips();
        // No enemy strike gets in the way of the keys (a struck hero reels and ignores them)
        Stage.config.invincible = 1;
        assertTrue(Emulator.waitState(20, 3000));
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
        assertTrue(lastKey(-5, 'B'));
        assertTrue(lastKey(-1, 'J'));
        // Keys other than walking wait until the jump has landed.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.cursor.lastKey == 'S';
            }
        }, 5000));
        // The special attack spends one of the hero's charges (3 of 5 at the start).
        assertEquals(3, Stage.config.minRange);
        assertTrue(lastKey(-2, 'A'));
        assertEquals(2, Stage.config.minRange);
    }

    @Test
    public void specialNeedsAChargeAndItemsAreCounted() throws Exception {
        Emulator.newGameToPlay();
        Stage.config.invincible = 1;
        Stage.config.minRange = 0;
        Emulator.playKey(-2, null);
        assertTrue(Stage.cursor.lastKey != 'A');
        assertEquals(0, Stage.config.minRange);
        // '*' heals 30% of maxHp from the small heals (2 a use), then nothing when none is left.
        Stage.config.hp = 2;
        GameDatabase.userInfo.flags[0] = 2;
        assertTrue(Emulator.playKey(42, new Emulator.Condition() {
            public boolean holds() {
                return GameDatabase.userInfo.flags[0] == 0;
            }
        }));
        assertEquals(3, Stage.config.hp);
        Emulator.playKey(42, null);
        assertEquals(3, Stage.config.hp);
        assertEquals(0, GameDatabase.userInfo.flags[1]);
    }
}
