package app.ui;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Title entry 4, exit: the cursor wraps up from new game to exit, and OK ends the MIDlet. */
public class QuitTest {
    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        Emulator.startToTitle();
        Emulator.pressUntil(-3, () -> MenuState.tab == 4);
        final Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(Emulator.pressUntil(-5, () -> destroyed.getBoolean(Emulator.app)));
    }
}
