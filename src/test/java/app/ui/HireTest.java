/*
 * Drives the hire screen through Emulator presses and waits, sets gold straight on
 * GameDatabase.userInfo to steer each branch, then reloads the saved data to check what the
 * purchase wrote.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: hire heroes (KH 14): not enough coins, the purchase, already owned, saved; Back to the base. */
public class HireTest {
    @Test
    public void hireTakesCoinsSavesTheHeroAndBackLeadsToTheBase() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.toShopRow(0);
        Emulator.press(-5);
        Emulator.waitState(14, 5000);
        assertEquals(3, MenuState.slot);
        Emulator.pressTo(-5, 2);
        // Each step's text is set on the frame after it is shown
        assertTrue(Emulator.waitFor(() -> "錢幣不夠。".equals(Renderer.message.trim()), 3000));
        Emulator.pressTo(-5, 0);
        GameDatabase.userInfo.gold = 20000;
        Emulator.pressTo(-5, 1);
        Emulator.pressTo(-5, 3);
        // Gold set to 20000 and left at 4000 after the purchase: this hero costs 16000.
        assertTrue(Emulator.waitFor(() -> GameDatabase.userInfo.gold == 4000, 3000));
        Emulator.pressTo(-5, 0);
        Emulator.pressTo(-5, 3);
        assertTrue(Emulator.waitFor(() -> "已經購買的主角。".equals(Renderer.message.trim()), 3000));
        Emulator.pressTo(-5, 0);
        // Back twice: state 11, then 9, the base state NewGameTest checks after a new game.
        Emulator.press(-7);
        Emulator.waitState(11, 3000);
        Emulator.press(-7);
        Emulator.waitState(9, 3000);
        // Read back from the store: character slot 3 has id 4, is owned, and its weapon is saved
        // as a starter item.
        GameDatabase db = Emulator.reload();
        assertEquals(4000, GameDatabase.userInfo.gold);
        assertEquals(4, GameData.characters[3].id);
        assertEquals(1, GameData.characters[3].owned);
        assertEquals(1, db.findUserItem(GameData.characters[3].weaponId).starter);
    }
}
