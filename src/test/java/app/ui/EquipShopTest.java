package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: weapon/armour shop (KH 15) and the hero to equip (KH 16): bought, stats, the class and already-owned checks, saved. */
public class EquipShopTest {
    @Test
    public void weaponGoesToTheHeroOfItsClassOnly() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.toShopRow(1);
        GameDatabase.userInfo.gold = 50000;
        toHeroStep();
        // Gold short when the hero is chosen: the refusal leaves his weapon and stats as they were
        GameDatabase.userInfo.gold = 100;
        Emulator.pressTo(-5, 8);
        assertEquals("錢幣不夠。", Renderer.message.trim());
        assertEquals(1, GameData.characters[0].weaponId);
        assertEquals(50, GameData.characters[0].attack);
        GameDatabase.userInfo.gold = 50000;
        toHeroStep();
        Emulator.pressTo(-5, 8);
        assertEquals(7, GameData.characters[0].weaponId);
        assertEquals(60, GameData.characters[0].attack);
        toHeroStep();
        Emulator.pressTo(-5, 7);
        assertEquals("已經擁有。", Renderer.message.trim());
        Emulator.press(-7);
        Emulator.waitState(15, 3000);
        for (int i = 1; i <= 2; i++) {
            final int slot = i;
            Emulator.press(-4);
            Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return MenuState.slot == slot;
                }
            }, 3000);
        }
        Emulator.pressTo(-5, 5);
        Emulator.press(-5);
        Emulator.waitState(16, 3000);
        Emulator.pressTo(-5, 7);
        assertEquals("不能使用這個武器。", Renderer.message.trim());
        Emulator.reload();
        assertEquals(44700, GameDatabase.userInfo.gold);
        assertEquals(7, GameData.characters[0].weaponId);
    }

    /** OK from the shop's list, or after a purchase's message, opens the item (KH 15), its purchase step and the hero to equip (KH 16). */
    private static void toHeroStep() throws Exception {
        Emulator.press(-5);
        Emulator.waitState(15, 5000);
        Emulator.pressTo(-5, 5);
        Emulator.press(-5);
        Emulator.waitState(16, 3000);
    }
}
