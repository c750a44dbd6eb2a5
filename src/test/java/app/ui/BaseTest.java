package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Base: the arrows cycle its three tabs (sortie / shop / back to title) and OK opens the tab's screen. */
public class BaseTest {
    @Test
    public void tabsWrapAndTheShopTabOpensTheShop() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        assertTrue(Emulator.moveTab(-1, 2));
        assertTrue(Emulator.moveTab(-2, 0));
        assertTrue(Emulator.moveTab(-2, 1));
        Emulator.press(-5);
        Emulator.waitState(11, 5000);
        assertEquals(11, KeyHandler.state);
        assertEquals(15, StageEngine.state);
    }
}
