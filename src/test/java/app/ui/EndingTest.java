package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the last chapter cleared, its result, the epilogue scroll ('#' skips), the end page, OK to the title. */
public class EndingTest {
    @Test
    public void epilogueSkipsToTitle() throws Exception {
        Emulator.newGameToPlay();
        GameDatabase.userInfo.stage = 5;
        GameDatabase.userInfo.level = 4;
        GameDatabase.userInfo.targets = 0;
        assertTrue(Emulator.waitState(24, 5000));
        Emulator.press(-5);
        assertTrue(Emulator.waitState(26, 5000));
        final int step = StageEngine.step;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return StageEngine.step > step;
            }
        }, 3000));
        Emulator.press(35);
        assertTrue(Emulator.waitState(28, 5000));
        Emulator.press(-5);
        assertTrue(Emulator.waitState(3, 8000));
    }
}
