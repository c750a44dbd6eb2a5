/*
 * Drives the emulator from a new game into the base and opens stage select, which the test then
 * works through. It checks that key '3' changes the play mode only once a win is recorded and that
 * key '1' switches it back. It then checks that the menu cursor moves and returns, that OK raises
 * a prompt which a first Back dismisses, and that a second Back leaves the menu. It then runs a
 * sortie, returns to the base and opens stage select again to repeat the mode and prompt checks.
 * All state is read from static fields that the emulator updates on later frames, so each key
 * press is followed by a bounded wait.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: stage select from the base, chapter mode '1' and battlefield mode '3' with their rules, the prompt, Back; again after a sortie. */
public class StageSelectTest {
    @Test
    public void modesCursorPromptAndBack() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        Emulator.press(-5);
        Emulator.waitState(10, 5000);
        assertEquals(1, StageEngine.state);
        assertEquals(0, Game.playMode);
        Emulator.press(51);
        Thread.sleep(300);
        // No condition changes here, so a fixed sleep gives the frames time to ignore the key
        // before playMode is checked again.
        assertEquals("'3' needs a cleared chapter", 0, Game.playMode);
        // Writing winCount directly stands in for clearing chapters, so the same '3' press now has
        // to switch playMode to 1.
        GameDatabase.userInfo.winCount = 2;
        Emulator.press(51);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Game.playMode == 1;
            }
        }, 3000);
        Emulator.press(-4);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuState.option == 1;
            }
        }, 3000);
        // A second press of the same key brings option from 1 back to 0.
        Emulator.press(-4);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MenuState.option == 0;
            }
        }, 3000);
        assertEquals(0, MenuState.option);
        Emulator.press(49);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Game.playMode == 0;
            }
        }, 3000);
        assertEquals(0, Game.playMode);
        Emulator.press(-5);
        Emulator.waitSub(1, 3000);
        assertEquals(1, MenuState.subPhase);
        Emulator.press(-7);
        Emulator.waitSub(0, 3000);
        // Dismissing the prompt resets subPhase to 0 but leaves KeyHandler in state 10, so the
        // player is still in stage select.
        assertEquals(10, KeyHandler.state);
        Emulator.press(-7);
        Emulator.waitState(9, 5000);
        assertEquals(11, StageEngine.state);

        // Opened again after a sortie (whose pre-sortie step was 6), at its first step
        Emulator.baseToPlayNoTips();
        // Setting targets to 0 lets the sortie reach state 24, after which resultsToBase brings
        // the game back to the base.
        GameDatabase.userInfo.targets = 0;
        Emulator.waitState(24, 5000);
        Emulator.resultsToBase();
        Emulator.press(-5);
        Emulator.waitState(10, 5000);
        // winCount is still 2 from earlier, so '3' should switch the mode here without setting it
        // again.
        Emulator.press(51);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Game.playMode == 1;
            }
        }, 3000);
        assertEquals("'3' switches the mode", 1, Game.playMode);
        Emulator.press(-5);
        assertTrue("OK asks before the sortie", Emulator.waitSub(1, 3000));
        assertEquals(10, KeyHandler.state);
    }
}
