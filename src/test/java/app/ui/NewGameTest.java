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
}
