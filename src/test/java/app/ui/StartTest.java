/*
 * Starts the emulator and waits up to 30 seconds for KeyHandler state 2. It then presses '5' and
 * waits until state 3 is reached with StageEngine.step above 3. Last, it presses key -2 and checks
 * that MenuState.tab moves forward by one and wraps after five tabs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: behind the splash check the boot logo runs, the title menu is reached and its cursor moves. */
public class StartTest {
    @Test
    public void bootLogoLeadsToTitleMenuWhoseCursorMoves() throws Exception {
        Emulator.start();
        assertTrue("boot logo shown", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return KeyHandler.state == 2;
            }
        }, 30000));
        Emulator.press(53);
        assertTrue("title menu reached", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return KeyHandler.state == 3 && StageEngine.step > 3;
            }
        }, 30000));
        // The starting tab is saved in a final local so that the anonymous Condition can compare
        // against it.
        final int tab = MenuState.tab;
        Emulator.press(-2);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuState.tab != tab;
            }
        }, 2000);
        // The tab index wraps modulo 5, so starting from tab 4 the expected result is 0.
        assertEquals((tab + 1) % 5, MenuState.tab);
    }
}
