package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.model.ActorState;
import org.junit.Test;

/** Job 12: chapter 4's castle gate: its camera stands still, the hero walks up, strikes it down, it counts and the results come. */
public class GateTest {
    @Test
    public void theGateIsReachedStruckDownAndCounted() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        // The first three chapters won: chapter 4, level 5
        GameDatabase.userInfo.stage = 4;
        GameDatabase.userInfo.level = 5;
        Emulator.baseToPlayNoTips();
        Stage.config.invincible = 1;
        ActorState gate = null;
        for (int i = 0; i < Overlay.units.size(); i++) {
            if (((ActorState) Overlay.units.elementAt(i)).variant == 'Z') {
                gate = (ActorState) Overlay.units.elementAt(i);
            }
        }
        // Holding right walks the hero up to the gate (x 190) while the world stands
        Emulator.canvas().keyPressed(-4);
        boolean reached = Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.cursor.x >= 136;
            }
        }, 5000);
        Emulator.canvas().keyReleased(-4);
        assertTrue(reached);
        assertEquals(0, BattleEngine.scrollX);
        // A special it outlasts ends with the gate still standing, not in the common dying code 'D'
        gate.hp = 1000;
        Emulator.playKey(-2, new Emulator.Condition() {
            public boolean holds() {
                return Stage.cursor.lastKey == 'A';
            }
        });
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.cursor.lastKey != 'A';
            }
        }, 15000));
        assertTrue(Overlay.units.contains(gate) && gate.code != 'D');
        // Strikes bring it down; its target counts and the results come
        long end = System.currentTimeMillis() + 40000;
        while (KeyHandler.state == 20 && System.currentTimeMillis() < end) {
            Emulator.press(57);
            Thread.sleep(300);
        }
        assertEquals(24, KeyHandler.state);
        assertEquals(0, GameDatabase.userInfo.targets);
        assertTrue(gate.hp <= 0);
    }
}
