/*
 * Walks the title menu into help and through one topic with Emulator.pressUntil, which repeats a
 * key until a static field of MenuState, KeyHandler or Images reaches the wanted value, so each
 * step starts only once the last has shown.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3, help: a topic opens, its pages wrap at the topic's page count, Back closes it and then leaves. */
public class HelpTest {
    @Test
    public void topicPagesWrapAtTheirLimitAndBackLeadsToTitle() throws Exception {
        Emulator.startToTitle();
        Emulator.pressUntil(-1, () -> MenuState.tab == 4);
        Emulator.pressUntil(-1, () -> MenuState.tab == 3);
        assertTrue("help", Emulator.pressUntil(-5, () -> KeyHandler.state == 5));
        Emulator.pressUntil(-4, () -> MenuState.tab == 4);
        assertTrue("topic 5 open", Emulator.pressUntil(-5, () -> Images.topicOpen == 1));
        assertEquals(4, Renderer.selectedItem);
        // Left from the first page (tab 0) lands on tab 3, so this topic has four pages, 0 to 3.
        assertTrue("before page 1 is its last, page 4", Emulator.pressUntil(-3, () -> MenuState.tab == 3));
        assertTrue("after the last page comes page 1", Emulator.pressUntil(-4, () -> MenuState.tab == 0));
        assertTrue("topic closed", Emulator.pressUntil(-7, () -> Images.topicOpen == 0 && MenuState.tab == 4));
        assertTrue("title", Emulator.pressUntil(-7, () -> KeyHandler.state == 3));
        assertEquals(3, MenuState.tab);
    }
}
