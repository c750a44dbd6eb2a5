/*
 * Tests the title's continue entry through the headless emulator. With the save store deleted,
 * continue shows a page (input state 2) that a key leaves for the title (state 3); after leaving
 * the base with gold set, a restarted game's continue restores that gold at the base. Both tests
 * call start first, then pickContinue.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Title entry 1, continue: without a save it says so; leaving the base saves what it reads back after a restart. */
public class ContinueTest {
    static void pickContinue() throws Exception {
        Emulator.toTitle();
        while (MenuState.tab != 1) {
            // Each press steps one tab further, wrapping after 4, and waits for it, since a second
            // press within one frame drops the first.
            Emulator.moveTab(-2, (MenuState.tab + 1) % 5);
        }
        Emulator.press(-5);
    }

    @Test
    public void withoutSaveAMessagePageLeadsBackToTheTitle() throws Exception {
        try {
            // Deleting a store that does not exist throws; that is ignored, as either way no save
            // remains.
            RecordStore.deleteRecordStore("db.dat");
        } catch (Exception e) {
        }
        Emulator.start();
        pickContinue();
        Emulator.waitState(2, 5000);
        assertEquals(2, KeyHandler.state);
        Emulator.press(49);
        Emulator.waitState(3, 10000);
        assertEquals(3, KeyHandler.state);
    }

    @Test
    public void leavingTheBaseSavesWhatContinueReadsBack() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        GameDatabase.userInfo.gold = 1234;
        Emulator.moveTab(-1, 2);
        Emulator.press(-5);
        Emulator.waitState(3, 10000);
        Emulator.start();
        // Zeroed so that 1234 afterwards can only come from the save.
        GameDatabase.userInfo.gold = 0;
        pickContinue();
        Emulator.waitState(9, 5000);
        assertEquals(11, StageEngine.state);
        assertEquals(1234, GameDatabase.userInfo.gold);
    }
}
