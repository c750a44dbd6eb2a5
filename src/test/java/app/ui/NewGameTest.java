package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 4: new game from the title, loading, the opening story ('#' skips it) and the base. */
public class NewGameTest {
    @Test
    public void newGameWipesTheDataAndReachesTheBase() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        assertEquals(9, KeyHandler.state);
        assertEquals(11, StageEngine.state);
        assertEquals(1, GameDatabase.userInfo.stage);
        RecordStore db = RecordStore.openRecordStore("db.dat", false);
        assertTrue(db.getNumRecords() > 0);
        db.closeRecordStore();
    }

    /** After a stage, back at the title, a new game loads again from its first step: data wiped, the opening story drawn. */
    @Test
    public void newGameAfterAStageLoadsAgain() throws Exception {
        Emulator.newGameToPlay();
        Stage.config.invincible = 1;
        assertTrue(Emulator.pressUntil(-8, () -> KeyHandler.state == 13));
        for (int row = 1; row <= 4; row++) {
            final int r = row;
            assertTrue(Emulator.pressUntil(-2, () -> MenuState.slot == r));
        }
        assertTrue(Emulator.pressUntil(-5, () -> KeyHandler.state == 22));
        assertTrue(Emulator.pressUntil(-5, () -> KeyHandler.state == 3 && StageEngine.step > 3));
        GameDatabase.userInfo.gold = 1;
        Emulator.press(-5);
        assertTrue(Emulator.waitState(7, 5000));
        Emulator.press(-5);
        assertTrue(Emulator.waitState(29, 20000));
        assertEquals(5000, GameDatabase.userInfo.gold);
        Emulator.press(53);
        assertTrue(Emulator.waitState(8, 5000));
        final int step = StageEngine.step;
        assertTrue(Emulator.waitFor(() -> StageEngine.step > step + 3, 3000));
    }
}
