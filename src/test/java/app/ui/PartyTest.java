/*
 * Drives the party panel with presses on the shared MenuState cursor, sets hp and gold directly to
 * choose the revive, refusal and sortie branches, and checks both the live GameData hero and the
 * copy the database finds by id.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the party panel, a fallen hero revived for 500 gold (saved), the refusal when gold is short, OK on a live hero. */
public class PartyTest {
    @Test
    public void reviveRefusalAndSortieChoice() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToParty();
        assertEquals(12, StageEngine.state);
        assertEquals(3, GameDatabase.userInfo.charCount);
        Emulator.press(-4);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuState.slot == 1;
            }
        }, 3000);
        // Hp 0 marks the second hero fallen; OK opens sub-phase 1 and a second OK pays and returns
        // to 0.
        GameData.characters[1].hp = 0;
        Emulator.press(-5);
        Emulator.waitSub(1, 3000);
        Emulator.press(-5);
        Emulator.waitSub(0, 3000);
        // A new game starts with 5000 gold, so one revive leaves 4500.
        assertEquals(4500, GameDatabase.userInfo.gold);
        assertEquals(GameData.characters[1].maxHp, GameData.characters[1].hp);
        assertEquals(GameData.characters[1].maxHp, Emulator.canvas().getDatabase().findCharById(GameData.characters[1].id).hp);

        GameData.characters[1].hp = 0;
        // 100 gold is below the 500 a revive costs: sub-phase 4 shows, nothing is taken, and OK
        // closes it.
        GameDatabase.userInfo.gold = 100;
        Emulator.press(-5);
        Emulator.waitSub(4, 3000);
        assertEquals("not enough gold: refused", 4, MenuState.subPhase);
        assertEquals(100, GameDatabase.userInfo.gold);
        assertEquals(0, GameData.characters[1].hp);
        Emulator.press(-5);
        Emulator.waitSub(0, 3000);

        Emulator.press(-3);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuState.slot == 0;
            }
        }, 3000);
        Emulator.press(-5);
        Emulator.waitState(17, 3000);
        assertEquals(13, StageEngine.state);
    }
}
