package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: the pre-sortie screen: '3' equips a mask (one spent, equipped, saved), Back to the party, '1' sorties. */
public class PreSortieTest {
    @Test
    public void equipMaskBackAndSortie() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToParty();
        Emulator.press(-5);
        Emulator.waitState(17, 3000);
        GameDatabase.userInfo.keys[1] = 2;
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
                return GameDatabase.userInfo.keys[1] == 1;
            }
        }, 3000);
        assertEquals(2, Context.character.count);
        Emulator.press(-7);
        Emulator.waitState(17, 3000);
        assertEquals(2, Emulator.canvas().getSettings().findCharById(1).count);

        Emulator.press(-7);
        Emulator.waitState(12, 3000);
        Emulator.press(-5);
        Emulator.waitState(17, 3000);
        Emulator.press(49);
        Emulator.waitState(29, 20000);
        assertEquals("the stage loading ran to its end", 26, StageEngine.state);
        assertEquals(1, GameDatabase.userInfo.level);
        assertEquals(1, GameDatabase.userInfo.currentChar);
        GameDatabase.userInfo = new game.model.WorldState();
        Emulator.canvas().getSettings().loadUserInfo();
        assertEquals("saved", 1, GameDatabase.userInfo.currentChar);
    }
}
