/*
 * Moves from the base through the party panel into the pre-sortie screen, and from there into the
 * mask step, the item shop and the sortie, checking each state by KeyHandler.state and
 * StageEngine.state. Counts and gold are set on GameDatabase.userInfo first, and the saved copy is
 * read back from the database to show each change was written.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 9: the pre-sortie screen: '3' equips a mask (one spent, equipped, saved), Back to the party, '2' the item shop, '1' sorties. */
public class PreSortieTest {
    @Test
    public void equipMaskBackAndSortie() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToParty();
        Emulator.press(-5);
        Emulator.waitState(17, 3000);
        // Two masks of index 1; the equipped mask id 2 below is one above that index.
        GameDatabase.userInfo.maskCounts[1] = 2;
        Emulator.press(51);
        Emulator.waitState(18, 3000);
        assertEquals(14, StageEngine.state);
        Emulator.press(-4);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Game.pageIndex == 1;
            }
        }, 3000);
        Emulator.press(-5);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameDatabase.userInfo.maskCounts[1] == 1;
            }
        }, 3000);
        assertEquals(2, Context.character.maskId);
        Emulator.press(-7);
        Emulator.waitState(17, 3000);
        assertEquals(2, Emulator.canvas().getDatabase().findCharById(1).maskId);

        // Back from the pre-sortie screen reaches the party panel (12), whose OK returns to it
        // (17).
        Emulator.press(-7);
        Emulator.waitState(12, 3000);
        Emulator.press(-5);
        Emulator.waitState(17, 3000);

        // '2' the item shop: its grid is drawn for every item (the frame's log stays clean), OK OK buys
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(log, true));
        GameDatabase.userInfo.gold = 1000;
        Emulator.pressTo(50, 0);
        // The cursor steps right through every item, waiting until slot plus offset equals the
        // cell, then sleeps so a frame draws it; a stack trace from any draw lands in the captured
        // log.
        for (int item = 1; item < GameDatabase.matchCount; item++) {
            Emulator.press(-4);
            final int cell = item;
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return MenuState.slot + MenuState.offset == cell;
                }
            }, 3000);
            Thread.sleep(300);
        }
        System.setErr(err);
        assertFalse(log.toString(), log.toString().matches("(?s)(.*\n)?java\\.lang\\..*"));
        assertEquals(13, StageEngine.state);
        // The last item's count before the purchase, to check it rose by one.
        int count = GameDatabase.userInfo.flags[4];
        Emulator.pressTo(-5, 1);
        Emulator.pressTo(-5, 2);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameDatabase.userInfo.gold < 1000;
            }
        }, 3000);
        assertEquals("the last item (31, +1) bought", count + 1, GameDatabase.userInfo.flags[4]);
        Emulator.pressTo(-5, 0);
        Emulator.pressTo(-7, 6);
        Emulator.press(49);
        Emulator.waitState(29, 20000);
        assertEquals("the stage loading ran to its end", 26, StageEngine.state);
        assertEquals(1, GameDatabase.userInfo.level);
        assertEquals(1, GameDatabase.userInfo.currentChar);
        // A fresh WorldState replaces the live one, so the current hero 1 can only come from the
        // saved record.
        GameDatabase.userInfo = new game.model.WorldState();
        Emulator.canvas().getDatabase().loadUserInfo();
        assertEquals("saved", 1, GameDatabase.userInfo.currentChar);
    }
}
