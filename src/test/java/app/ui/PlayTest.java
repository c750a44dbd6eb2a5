package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 11 and 16: from the base to a stage, its loading, "press any key" and play keys. */
public class PlayTest {
    static boolean lastKey(int key, final char action) throws Exception {
        return Emulator.playKey(key, new Emulator.Condition() {
            public boolean holds() {
                return Stage.player.action == action;
            }
        });
    }

    @Test
    public void walkingMovesTheHeroAndKeysAct() throws Exception {
        Emulator.start();
        Emulator.newGameToBase();
        // With the first-time tips seen, no tip (KH 31) stops play at a random moment
        Emulator.baseToPlayNoTips();
        // No enemy strike gets in the way of the keys (a struck hero reels and ignores them)
        Stage.config.invincible = 1;
        assertTrue(Emulator.waitState(20, 3000));
        assertEquals(2, StageEngine.state);
        assertEquals(100, Renderer.loadPercent);
        // Outside chapter 4's scrolling levels the hero walks on the screen
        final int start = Stage.player.x;
        Emulator.canvas().keyPressed(-4);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.player.x > start && Stage.player.dir == 'R';
            }
        }, 5000));
        Emulator.canvas().keyReleased(-4);
        assertTrue(lastKey(-5, 'B'));
        assertTrue(lastKey(-1, 'J'));
        // Keys other than walking wait until the jump has landed.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Stage.player.action == 'S';
            }
        }, 5000));
        // The special attack spends one of the hero's charges (3 of 5 at the start). Its blasts
        // mark what they overlap: an arrow flying away far behind the hero is spared.
        game.model.SaveData arrow = new game.model.SaveData();
        arrow.kind = 'B';
        arrow.type = 'V';
        arrow.side = 'L';
        arrow.x = -300;
        arrow.w = arrow.h = 10;
        final Object flying;
        synchronized (Emulator.canvas()) {
            Emulator.canvas().getOverlay().addEntry(arrow);
            flying = Overlay.actions.lastElement();
        }
        assertEquals(3, Stage.config.charges);
        assertTrue(lastKey(-2, 'A'));
        assertEquals(2, Stage.config.charges);
        assertTrue(Emulator.waitFor(() -> Stage.player.action != 'A', 15000));
        assertTrue(Overlay.actions != null && Overlay.actions.contains(flying));
        // Three keys pressed and let go within one frame (the canvas held, so no frame runs in
        // between): the five-slot key queue takes the sixth event
        synchronized (Emulator.canvas()) {
            for (int key = 49; key <= 51; key++)
                Emulator.canvas().keyPressed(key);
            for (int key = 49; key <= 51; key++)
                Emulator.canvas().keyReleased(key);
        }
    }

    @Test
    public void specialNeedsAChargeAndItemsAreCounted() throws Exception {
        Emulator.newGameToPlay();
        Stage.config.invincible = 1;
        Stage.config.charges = 0;
        Emulator.playKey(-2, null);
        assertTrue(Stage.player.action != 'A');
        assertEquals(0, Stage.config.charges);
        // '*' heals 30% of maxHp from the small heals (2 a use), then nothing when none is left.
        Stage.config.hp = 2;
        GameDatabase.userInfo.flags[0] = 2;
        assertTrue(Emulator.playKey(42, new Emulator.Condition() {
            public boolean holds() {
                return GameDatabase.userInfo.flags[0] == 0;
            }
        }));
        assertEquals(3, Stage.config.hp);
        Emulator.playKey(42, null);
        assertEquals(3, Stage.config.hp);
        assertEquals(0, GameDatabase.userInfo.flags[1]);
    }

    /** The first catch of the weapon drop (here the fifth weapon) raises it and shows its tip. */
    @Test
    public void caughtWeaponLuckyPanelAndHudCounters() throws Exception {
        Emulator.newGameToPlay();
        Stage.config.invincible = 1;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(log, true));
        GameDatabase.userInfo.weaponTutorialShown = 0;
        BattleEngine.bonusWeapon = 5;
        // The drop falls at a random x: the hero, standing (not reeling from a strike taken before
        // he was made invincible), walks under it
        assertTrue(Emulator.waitFor(() -> Stage.player.action != 'M', 5000));
        BattleEngine.spawnItem = true;
        assertTrue(Emulator.waitFor(() -> EnemyTest.bonusWeapon() != null, 3000));
        int key = EnemyTest.bonusWeapon().x > Stage.player.x + Stage.config.xOffset ? -4 : -3;
        Emulator.canvas().keyPressed(key);
        Emulator.waitFor(() -> {
            game.model.SaveData drop = EnemyTest.bonusWeapon();
            return drop == null || Math.abs(Stage.player.x + Stage.config.xOffset + Stage.config.width / 2 - (drop.x + drop.w / 2)) < 12;
        }, 5000);
        Emulator.canvas().keyReleased(key);
        assertTrue(Emulator.waitState(31, 5000));
        assertEquals(1, GameDatabase.userInfo.weaponLevels[4]);
        Emulator.press(-7);
        assertTrue(Emulator.waitState(20, 3000));
        // The arrow key let go while the tip showed (when the catch came mid-walk) is let go again
        Emulator.canvas().keyReleased(key);

        // A lucky panel in the hero's strike (on his right once he has walked right), struck: its
        // bonus runs (and its HUD icon draws). A strike that misses (the hero still on the move
        // or his key lost) strikes again at the panel put back before him, up to three times.
        Screen screen = Emulator.canvas().getScreen();
        screen.startEffect(Screen.EP_LUCKY);
        boolean struck = false;
        for (int i = 0; i < 3 && !struck; i++) {
            screen.panel.speedX = 0;
            screen.panel.x = Stage.player.x + Stage.config.xOffset + (Stage.player.dir == 'R' ? Stage.config.frameOffset + 10 : -20);
            struck = Emulator.pressUntil(-5, () -> Stage.config.statusEffect == 3);
        }
        assertTrue(struck);
        // The HUD's counters: the goal over the points, the points drawn last (set again until
        // drawn, as a kill may add to them)
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                BattleEngine game = Emulator.canvas().getGame();
                GameDatabase.userInfo.score = 123;
                return game.digitAt(0) == 3 && game.digitAt(1) == 2 && game.digitAt(2) == 1;
            }
        }, 3000));
        System.setErr(err);
        assertEquals(20, KeyHandler.state);
        assertFalse(log.toString(), log.toString().matches("(?s)(.*\n)?java\\.lang\\..*"));
    }
}
