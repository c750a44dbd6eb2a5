/*
 * Steps the title into options, leaves once with Back and once with OK, reads the config.dat
 * record the OK wrote, then builds a new MainCanvas to show the values are loaded at start.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 2, options: Back restores the values from before, OK writes config.dat and the next start reads it. */
public class OptionsTest {
    @Test
    public void backRestoresAndOkSavesForTheNextStart() throws Exception {
        Emulator.startToTitle();
        Emulator.pressUntil(-2, () -> MenuState.tab == 1);
        Emulator.pressUntil(-2, () -> MenuState.tab == 2);
        assertTrue("options", Emulator.pressUntil(-5, () -> KeyHandler.state == 4));
        Emulator.pressUntil(-4, () -> MainCanvas.optionLevel == 1);
        assertTrue("back to title", Emulator.pressUntil(-7, () -> KeyHandler.state == 3 && StageEngine.step > 3));
        // The level moved to 1 is dropped by Back: it is at -1 again, its value before options
        // opened.
        assertEquals(-1, MainCanvas.optionLevel);

        assertTrue("options again", Emulator.pressUntil(-5, () -> KeyHandler.state == 4));
        Emulator.pressUntil(-4, () -> MainCanvas.optionLevel == 1);
        Emulator.pressUntil(-1, () -> MenuState.tab == 0);
        // Left walks the volume down to 0, and further left presses bring it to 3, so the saved
        // volume differs from where it started.
        Emulator.pressUntil(-3, () -> Messages.volume == 0);
        Emulator.pressUntil(-3, () -> Messages.volume == 3);
        assertTrue("saved, title", Emulator.pressUntil(-5, () -> KeyHandler.state == 3));
        RecordStore rs = RecordStore.openRecordStore("config.dat", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Record 1 holds four ints, read in the order the message names; volume 3 is the value set
        // above.
        int[] saved = {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        assertEquals("level, selection, volume, vibration", "[40, 1, 3, 1]", java.util.Arrays.toString(saved));

        // Other values go into the fields first, so only the constructor's load from config.dat
        // can bring back 3 and 1.
        Messages.volume = 1;
        MainCanvas.optionLevel = -1;
        new MainCanvas(Emulator.app);
        assertEquals(3, Messages.volume);
        assertEquals(1, MainCanvas.optionLevel);
    }
}
