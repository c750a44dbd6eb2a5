package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: items in the pre-sortie item shop: +2 up to 10 (five uses), re-buyable, saved. */
public class StatItemTest {
    @Test
    public void statItemAddsTwoUpToTenAndStaysOnSale() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.baseToParty();
        Emulator.press(-5);
        Emulator.waitState(17, 5000);
        Emulator.pressTo(50, 0);
        // The list is filled on a frame after the key (subPhase is 0 already)
        Emulator.waitFor(() -> GameDatabase.matchingItems[0] != null && GameDatabase.matchingItems[0].id == 28, 3000);
        assertEquals(28, GameDatabase.matchingItems[0].id);
        GameDatabase.userInfo.gold = 1000;
        for (int i = 0; i < 6; i++) {
            Emulator.pressTo(-5, 1);
            Emulator.pressTo(-5, 2);
            Emulator.pressTo(-5, 0);
        }
        assertEquals(10, GameDatabase.userInfo.flags[1]);
        assertEquals(500, GameDatabase.userInfo.gold);
        Emulator.reload();
        assertEquals(10, GameDatabase.userInfo.flags[1]);
        assertEquals(500, GameDatabase.userInfo.gold);
    }
}
