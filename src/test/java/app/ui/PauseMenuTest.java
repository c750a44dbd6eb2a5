package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15 and the in-game half of 16: RSK pause, the in-game menu, the system pause and back to the title. */
public class PauseMenuTest {
    @Test
    public void pauseMenuSystemPauseAndBackToTitle() throws Exception {
        Emulator.newGameToPlay();
        // RSK pauses; while paused LSK is dropped; RSK again resumes.
        assertTrue(Emulator.pressUntil(-7, () -> MainCanvas.paused));
        assertEquals(Strings.resumeLabel, MainCanvas.rightLabel);
        Emulator.press(-6);
        Thread.sleep(400);
        assertEquals(20, KeyHandler.state);
        assertTrue(Emulator.pressUntil(-7, () -> !MainCanvas.paused));
        assertEquals("選單", MainCanvas.leftLabel);
        // LSK opens the in-game menu, Back resumes play.
        assertTrue(Emulator.pressUntil(-6, () -> KeyHandler.state == 13 && StageEngine.state == 21));
        assertTrue(Emulator.pressUntil(-7, () -> KeyHandler.state == 20 && StageEngine.state == 2));
        // The platform pauses the MIDlet: progress saved, pause card; on its resume RSK plays on.
        GameDatabase.userInfo.gold = 4321;
        Emulator.app.pauseApp();
        assertTrue(MainCanvas.paused);
        game.model.WorldState live = GameDatabase.userInfo;
        Emulator.canvas().getDatabase().loadUserInfo(); // the saved record; play keeps its own
        assertEquals(4321, GameDatabase.userInfo.gold);
        GameDatabase.userInfo = live;
        Emulator.canvas().hideNotify();
        MoApp.launched = 1; // as the first startApp leaves it
        Emulator.app.startApp();
        Thread.sleep(300);
        assertTrue(MainCanvas.paused);
        assertEquals(20, KeyHandler.state);
        assertTrue(Emulator.pressUntil(-7, () -> !MainCanvas.paused));
        // CLEAR opens the menu; row 4, confirm, OK: back at the title.
        assertTrue(Emulator.pressUntil(-8, () -> KeyHandler.state == 13));
        for (int row = 1; row <= 4; row++) {
            final int r = row;
            assertTrue(Emulator.pressUntil(-2, () -> MenuState.slot == r));
        }
        assertTrue(Emulator.pressUntil(-5, () -> KeyHandler.state == 22));
        assertTrue(Emulator.pressUntil(-5, () -> KeyHandler.state == 3));
        assertEquals(MainCanvas.titleMode, MainCanvas.mode);
        assertFalse(MainCanvas.paused);
    }
}
