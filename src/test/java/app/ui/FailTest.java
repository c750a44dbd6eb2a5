package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: the hero down, the fail page, the continue prompt: refused with too little gold, a revive for 500 gold, then Back is game over to the title, whose Options come back to it. */
public class FailTest {
    @Test
    public void deathPromptReviveAndGameOver() throws Exception {
        Emulator.newGameToPlay();
        // No enemy strike takes hp after the revive
        Stage.config.invincible = 1;
        Stage.config.hp = 0;
        assertTrue(Emulator.waitState(6, 8000));
        GameDatabase.userInfo.gold = 100;
        Emulator.press(-5);
        Thread.sleep(500);
        assertEquals("not enough gold: refused", 6, KeyHandler.state);
        assertEquals(100, GameDatabase.userInfo.gold);
        assertEquals(0, Stage.config.hp);

        GameDatabase.userInfo.gold = 600;
        Emulator.press(-5);
        assertTrue(Emulator.waitState(20, 5000));
        assertEquals(100, GameDatabase.userInfo.gold);
        assertEquals(Stage.config.maxHp, Stage.config.hp);

        Stage.config.hp = 0;
        assertTrue(Emulator.waitState(6, 8000));
        Emulator.press(-7);
        assertTrue(Emulator.waitState(3, 8000));
        // From that title, Options and Back come back to the title (not the in-game menu)
        Emulator.waitFor(() -> StageEngine.step > 3, 5000);
        while (MenuState.tab != 2) {
            Emulator.moveTab(-2, (MenuState.tab + 1) % 5);
        }
        assertTrue("options", Emulator.pressUntil(-5, () -> KeyHandler.state == 4));
        assertTrue("back to the title", Emulator.pressUntil(-7, () -> KeyHandler.state == 3));
    }
}
