package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.model.ActorState;
import org.junit.Test;

/** Job 12: chapter 4's castle gate: its camera stands still, the hero walks in, strikes it down, it counts and the results come; again in the same run. */
public class GateTest {
    static ActorState toTheGate() throws Exception {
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
        // Right held walks the hero in, past the gate (x 190), to where he stops, while the world
        // stands. An item picked up or a drop that strikes him on the way stands him, so the key is
        // let go and held again.
        boolean stopped = false;
        for (int i = 0; i < 3 && !stopped; i++) {
            Emulator.canvas().keyPressed(-4);
            stopped = Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Stage.player.x >= 205;
                }
            }, 5000);
            Emulator.canvas().keyReleased(-4);
        }
        assertTrue("hero at " + Stage.player.x, stopped);
        assertEquals(0, BattleEngine.scrollX);
        return gate;
    }

    /** Strikes facing left ('7') bring the gate down by its hp; its target counts and the results come. */
    static void strikeDown(ActorState gate) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (KeyHandler.state == 20 && System.currentTimeMillis() < end) {
            Emulator.press(55);
            Thread.sleep(300);
        }
        assertEquals(24, KeyHandler.state);
        assertEquals(0, GameDatabase.userInfo.targets);
        assertTrue(gate.hp <= 0);
    }

    @Test
    public void theGateIsReachedStruckDownAndCountedTwice() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        ActorState gate = toTheGate();
        // The gate counts as the level's special unit, as the bosses do
        assertEquals(1, BattleEngine.bossCount);
        // A special it outlasts ends with the gate still standing, not in the common dying code 'D'
        gate.hp = 1000;
        Emulator.playKey(-2, new Emulator.Condition() {
            public boolean holds() {
                return Stage.player.action == 'A';
            }
        });
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.player.action != 'A';
            }
        }, 15000));
        assertTrue(Overlay.units.contains(gate) && gate.code != 'D');
        // Back at its full hp, it is struck down from where the hero stands
        gate.hp = 400;
        strikeDown(gate);
        // Back to the base, and chapter 4's gate met again in the same run
        Emulator.resultsToBase();
        strikeDown(toTheGate());
    }
}
