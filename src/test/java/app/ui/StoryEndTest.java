package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The opening story played to its end without '#' (5 speeds it up) reaches the base too; back at the title, the cursor stands on Continue. */
public class StoryEndTest {
    @Test
    public void storyPlayedToItsEndReachesTheBase() throws Exception {
        Emulator.start();
        Emulator.toTitle();
        Emulator.press(-5);
        Emulator.waitState(7, 5000);
        Emulator.press(-5);
        Emulator.waitState(29, 20000);
        Emulator.press(53);
        Emulator.waitState(8, 5000);
        // 5 held down speeds the scroll up until its text has passed.
        Emulator.canvas().keyPressed(53);
        Emulator.waitState(9, 20000);
        Emulator.canvas().keyReleased(53);
        assertEquals(11, StageEngine.state);
        assertEquals(1, GameDatabase.userInfo.stageFlag);
        // Back to the title: its cursor stands on Continue
        Emulator.press(-7);
        Emulator.waitFor(() -> KeyHandler.state == 3 && StageEngine.step > 3, 10000);
        assertEquals("Continue", 1, MenuState.tab);
        // Texts such as the story's break at each "\r\n"; two in a row give an empty line
        assertArrayEquals(new String[] {"a", "", "b"}, Screen.splitString("a\r\n\r\nb", "\r\n"));
    }
}
