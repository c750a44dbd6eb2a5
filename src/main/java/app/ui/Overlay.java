/*
 * Builds a fixed set of unit templates, then places units and effects into shared static lists and
 * decides whether the player can reach a unit. spawnEnemy and configureUnit set a unit's position,
 * timers, type and stats from the current world, stage, difficulty and spawnRule, then hand it to
 * addUnit. spawnEffect and clearEffectSlot share a six-entry occupancy array in Game and its count
 * in Game.progress.effectCount, which must stay in step for slots to be reused. canAttackUnit and
 * checkReachable gate on Game.spawnDelay, which clearEffectSlot resets from the player's level.
 * drawUnitLabel draws a marker image above a unit at a given index.
 */
package app.ui;

import game.model.ActorState;
import model.EffectItem;
import game.model.EffectState;
import game.model.ScoreState;
import game.model.StatBlock;

import java.util.Vector;

public class Overlay {
    /**
     * Kind letters are compared against unit.type and unit.kind, assigned as a recruit's type in
     * spawnEnemy, and used as an effect's type in spawnEffect.
     */
    public static final char KIND_L = 'L';
    public static final char KIND_Z = 'Z';
    public static final char KIND_K = 'K';
    public static final char KIND_N = 'N';
    public static final char KIND_Y = 'Y';
    public static final char KIND_I = 'I';
    public static final char KIND_A = 'A';
    public static final char KIND_H = 'H';
    public static final char KIND_J = 'J';
    public static final char KIND_E = 'E';
    public static final char KIND_G = 'G';
    public static final char KIND_D = 'D';
    public static final char KIND_F = 'F';
    public static final char KIND_U = 'U';
    public static final char KIND_O = 'O';
    public static final char KIND_X = 'X';
    public static final char KIND_M = 'M';
    public static final char KIND_S = 'S';
    public static final char KIND_T = 'T';
    public static final char KIND_P = 'P';
    public static final char KIND_Q = 'Q';
    /**
     * MODE_DEFAULT and MODE_OFF both equal 0 and MODE_ONE and MODE_ON both equal 1, so a stored
     * value alone does not say which pair it came from.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_TWO = 2;
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    /**
     * CODE_R, CODE_R2 and CODE_R3 are the same character, as are CODE_C and CODE_C2, so any test
     * against one also matches the others.
     */
    public static final char CODE_N = 'N';
    public static final char CODE_A = 'A';
    public static final char CODE_F = 'F';
    public static final char CODE_H = 'H';
    public static final char CODE_S = 'S';
    public static final char CODE_J = 'J';
    public static final char CODE_T = 'T';
    public static final char CODE_K = 'K';
    public static final char CODE_R = 'R';
    public static final char CODE_C = 'C';
    public static final char CODE_R2 = 'R';
    public static final char CODE_W = 'W';
    public static final char CODE_R3 = 'R';
    public static final char CODE_C2 = 'C';
    public static final char CODE_B = 'B';
    /**
     * Units are stored as ActorState and read by index in checkReachable, drawUnitLabel and
     * spawnEnemy; being static, every Overlay instance sees the same list.
     */
    public static Vector units;
    /**
     * Cells hold ScoreState entries; spawnEnemy scans only the first spawnRule.cellCount of them,
     * so that count must not exceed the list size.
     */
    public static Vector cells;
    /**
     * Actions hold EffectItem entries; clearEffectSlot walks the first actionCount of them from
     * the end, so actionCount must not exceed the list size.
     */
    public static Vector actions;
    public static int nextSpawnTick;
    /**
     * checkReachable and canAttackUnit return 0 when this is negative.
     */
    public static int unitCount;
    public static int actionCount;
    int savedX;
    int offset;
    /**
     * Indexed by Context.player.level - 1, so only levels 1 to 6 are valid; level 1 gives a delay
     * of 15 and level 5 gives 20.
     */
    private int[] columnHeights = {15, 15, 15, 15, 20, 20};
    int phase;
    static int budget;

    /**
     * Holds the 26 templates built in the constructor, indexed 0 to 25.
     */
    private ActorState[] slots = new ActorState[26];
    /**
     * Provides the game, renderer, loader and navigator that the placement, drawing and overlap
     * code call into.
     */
    private Host controller;
    /**
     * Supplies side, leftChance and cellCount, which configureUnit and spawnEnemy read when
     * placing units.
     */
    public static EffectState spawnRule = new EffectState();

    /**
     * Stores the host before filling the template slots; it is not read during construction.
     */
    public Overlay(Host controller) {
        this.controller = controller;
        // Unit templates, one per kind
        slots[0] = new ActorState(10, 68, CODE_R, 0, 0, 11, 0, 27, 49,
                1, 1, 5, 1, 9, 20, 10, 10, 5, 5, 5,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[1] = new ActorState(10, 70, CODE_R, 0, 0, 11, 0, 27, 49,
                2, 2, 10, 1, 9, 20, 25, 15, 4, 4, 4,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                2, 0, 40);
        slots[2] = new ActorState(10, 85, CODE_R, 0, 0, 11, 0, 27, 49,
                3, 3, 15, 1, 9, 20, 30, 25, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
                3, 0, 40);
        slots[3] = new ActorState(11, 65, CODE_S, 0, 0, 11, 0, 27, 49,
                1, 1, 0, 1, 80, 90, 40, 10, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[4] = new ActorState(12, 87, CODE_A, 0, 0, 0, 0, 32, 32,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 7,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[5] = new ActorState(13, 82, CODE_A, 0, 0, 0, 0, 34, 32,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 9,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[6] = new ActorState(14, 66, CODE_A, 0, 0, 0, 0, 20, 18,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 9,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[7] = new ActorState(15, 67, CODE_A, 0, 0, 0, 0, 21, 20,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 10,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[8] = new ActorState(16, 77, CODE_R, 0, 0, 23, 16, 27, 40,
                2, 2, 15, 1, 12, 25, 10, 20, 3, 3, 4,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                2, 0, 0);
        slots[9] = new ActorState(17, 83, CODE_S, 0, 0, 23, 16, 27, 40,
                1, 1, 0, 1, 80, 100, 30, 20, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[10] = new ActorState(16, 80, CODE_H, 0, 0, 23, 16, 27, 40,
                3, 3, 15, 2, 14, 35, 35, 30, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                3, 0, 24);
        slots[11] = new ActorState(18, 84, CODE_J, 0, 0, 23, 16, 27, 40,
                2, 2, 50, 1, 0, 80, 40, 30, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
                2, 0, 24);
        slots[12] = new ActorState(19, 71, CODE_C, 0, 0, 11, 0, 27, 49,
                1, 1, 0, 0, 0, 50, 60, 30, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[13] = new ActorState(20, 90, CODE_K, 190, 140, 0, 0, 21, 70,
                400, 400, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                76, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                400, 0, 0);
        slots[14] = new ActorState(16, 88, CODE_N, 0, 0, 18, 16, 27, 40,
                1, 1, 5, 1, 9, 20, 5, 10, 3, 3, 5,
                76, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[15] = new ActorState(11, 74, CODE_N, 0, 0, 11, 0, 34, 49,
                1, 1, 5, 1, 9, 20, 5, 10, 3, 3, 5,
                76, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[16] = new ActorState(1, 73, CODE_K, 0, 0, 0, -2, 38, 45,
                1, 1, 0, 0, 0, 0, 0, 0, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[17] = new ActorState(2, 89, CODE_K, 0, 0, 0, -2, 38, 39,
                1, 1, 0, 0, 0, 0, 0, 0, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[18] = new ActorState(21, 76, CODE_R, 0, 0, 10, -2, 47, 42,
                1, 1, 80, 1, 5, 10, 35, 30, 9, 9, 2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[19] = new ActorState(3, 78, CODE_K, 0, 0, 0, 0, 37, 23,
                1, 1, 0, 0, 0, 0, 0, 0, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[20] = new ActorState(23, 79, CODE_F, 208, 145, 32, 21, 32, 57,
                350, 350, 40, 3, 45, 60, 50, 40, 3, 3, 2,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                350, 0, 0);
        slots[21] = new ActorState(24, 75, CODE_F, 210, 150, 30, 15, 30, 55,
                300, 300, 20, 2, 35, 50, 45, 30, 3, 3, 2,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                300, 0, 0);
        slots[22] = new ActorState(25, 72, CODE_F, 213, 145, 25, 4, 27, 50,
                200, 200, 30, 2, 32, 50, 40, 30, 3, 3, 3,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                200, 0, 0);
        slots[23] = new ActorState(26, 69, CODE_F, 198, 145, 24, 12, 42, 49,
                200, 200, 35, 2, 32, 50, 55, 40, 3, 3, 3,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                200, 0, 0);
        // This template's y is computed from Images.costTable2[10] when the constructor runs, so
        // that table must already be filled before an Overlay is created.
        slots[24] = new ActorState(27, 81, CODE_T, 260, 145 - Images.costTable2[10], 5, -12, 28, 36,
                1, 1, 35, 1, 10, 20, 90, 50, 11, 3, 2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        slots[25] = new ActorState(28, 86, CODE_R, 0, 0, 0, 0, 30, 7,
                1, 1, 35, 1, 5, 0, 0, 0, 10, 10, 2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
    }

    /**
     * Removes at most one effect per call: the search stops at the first matching entry, newest
     * first. When actionCount is 0 or nothing matches, only the spawn delay is reset.
     */
    public void clearEffectSlot() {
        EffectItem effect = null;

        // Runs before the search, so the delay is reset even when no effect is removed; while it
        // stays above 0, canAttackUnit and checkReachable both return 0.
        Game.spawnDelay = columnHeights[Context.player.level - 1];
        if (actionCount > 0) {
            for (int i = actionCount - 1; i >= 0; i--) {
                effect = (EffectItem) actions.elementAt(i);
                // On a match the count is decremented first, and the slot cleared is the one at
                // the new count rather than one tied to this effect; with a count of 3, it becomes
                // 2 and effectSlots[2] is set to 0.
                if (effect.type == 69) {
                    Game.progress.effectCount -= 1;
                    Game.effectSlots[Game.progress.effectCount] = 0;
                    // An expiry of 1L marks the effect as finished; spawnEffect creates effects
                    // with an expiry of 0L.
                    effect.expiry = 1L;
                    return;
                }
            }
        }
    }

    /**
     * Builds a new effect and always passes it to addEntry, even when no slot was free. Only types
     * 2 and 3 set a type and a y value; any other value leaves them at whatever EffectItem starts
     * with.
     */
    public void spawnEffect(int effectType) {
        EffectItem effect = new EffectItem();
        int value = 0;
        if (effectType == 3) {
            effect.type = KIND_E;
            // The ground height is taken at world 3, stage 1, x 120, regardless of the current
            // progress, then moved down by 51.
            effect.y = controller.getGame().groundY(3, 1, 120) + 51;
        } else if (effectType == 2) {
            effect.type = CODE_B;
            effect.y = 218 - Images.costTable2[5];
        }

        // These defaults apply to both effect types; x starts at 0, so an effect that finds no
        // free slot stays at the left edge.
        effect.code = 83;
        effect.x = 0;
        effect.width = 24;
        effect.height = 36;
        effect.frameCount = 4;
        effect.frame = 0;
        effect.expiry = 0L;
        if (effectType == 2) {
            // The draw picks one of six columns, 35 pixels apart. A column is claimed only if its
            // slot is free; otherwise x stays 0, no slot is claimed and the count is unchanged. A
            // value outside 0 to 5 matches no branch. Example: value 3 with slot 3 empty gives x =
            // 105, marks slot 3 and raises effectCount by one.
            value = MathUtil.randomRange(0, 6);
            if ((value == 0) && !(Game.effectSlots[0] == 1)) {
                effect.x = 0;
                Game.effectSlots[0] = 1;
                Game.progress.effectCount += 1;
            } else if ((value == 1) && !(Game.effectSlots[1] == 1)) {
                effect.x = 35;
                Game.effectSlots[1] = 1;
                Game.progress.effectCount += 1;
            } else if ((value == 2) && !(Game.effectSlots[2] == 1)) {
                effect.x = 70;
                Game.effectSlots[2] = 1;
                Game.progress.effectCount += 1;
            } else if ((value == 3) && !(Game.effectSlots[3] == 1)) {
                effect.x = 105;
                Game.effectSlots[3] = 1;
                Game.progress.effectCount += 1;
            } else if ((value == 4) && !(Game.effectSlots[4] == 1)) {
                effect.x = 140;
                Game.effectSlots[4] = 1;
                Game.progress.effectCount += 1;
            } else if ((value == 5) && !(Game.effectSlots[5] == 1)) {
                effect.x = 175;
                Game.effectSlots[5] = 1;
                Game.progress.effectCount += 1;
            }

        } else if (effectType == 3) {
            // Takes the first free slot, at x = 3 + i2 * 40, so slot 1 gives x 43. This path does
            // not raise Game.progress.effectCount, unlike type 2. If all six slots are taken, x
            // stays 0.
            for (int i2 = 0; i2 < 6; i2++) {
                if (!(Game.effectSlots[i2] == 1)) {
                    effect.x = 3 + (i2 * 40);
                    Game.effectSlots[i2] = 1;
                    break;
                }
            }
        }

        addEntry(effect);
    }

    /**
     * Returns 1 or 0. For player actions 13 and 15, a draw below 20 gives an immediate hit; for 14
     * and 16, a draw below 40. A failed draw, or any other action, falls through to the overlap
     * test in checkReachable.
     */
    public int canAttackUnit(int toUnit) {
        int value = 0;
        // While the delay set by clearEffectSlot is still positive, no unit can be hit.
        if (0 < Game.spawnDelay) {
            return 0;
        }
        if (units == null) {
            return 0;
        }
        if (unitCount < 0) {
            return 0;
        }
        switch (Context.player.action) {
            case 13:
                value = MathUtil.randomRange(0, 100);
                if (20 > value) {
                    return 1;
                }
                break;
            case 15:
                value = MathUtil.randomRange(0, 100);
                if (20 > value) {
                    return 1;
                }
                break;
            case 14:
                value = MathUtil.randomRange(0, 100);
                if (40 > value) {
                    return 1;
                }
                break;
            case 16:
                value = MathUtil.randomRange(0, 100);
                if (40 > value) {
                    return 1;
                }
                break;
        }
        return checkReachable(toUnit);
    } // canAttackUnit


    /**
     * Returns 1 when the player's hit box overlaps the hit box of the unit at index from, and 0
     * otherwise.
     */
    public int checkReachable(int from) { // represents the host unit
        StatBlock yHost = new StatBlock();
        StatBlock yEnemy = new StatBlock();
        ActorState host = null;

        if (0 < Game.spawnDelay) {
            return 0;
        }
        if (units == null) {
            return 0;
        }
        if (unitCount < 0) {
            return 0;
        }

        // The player box is widened by hitMarginX, split evenly to left and right, and extended
        // upward by hitMarginY. Example: playerPos.x 100, hitOffsetX 4 and hitMarginX 10 give x =
        // 99 and width = hitWidth + 10.
        yHost.x = Context.playerPos.x + Context.player.hitOffsetX - (Context.player.hitMarginX / 2);
        yHost.y = Context.playerPos.y + Context.player.hitOffsetY - Context.player.hitMarginY;
        yHost.width = Context.player.hitWidth + Context.player.hitMarginX;
        yHost.height = Context.player.hitHeight + Context.player.hitMarginY;

        // The index must be valid for the units list; Vector.elementAt throws
        // ArrayIndexOutOfBoundsException otherwise.
        host = (ActorState) (units.elementAt(from));
        // The unit box is its position shifted by its own offsets, with its stored width and
        // height.
        yEnemy.x = host.x + host.offsetX;
        yEnemy.y = host.y + host.offsetY;
        yEnemy.width = host.width;
        yEnemy.height = host.height;
        if (controller.getLoader().overlaps(yEnemy, yHost)) {
            return 1;
        }
        return 0;
    } // checkReachable()

    /**
     * Draws a marker 10 pixels right of the unit box's left edge and 15 pixels above the unit's y.
     * Units of type KIND_A or kind KIND_N are skipped. The image index is pickVariant(2) + 2.
     */
    public void drawUnitLabel(int currentUnit) {
        ActorState unit = null;
        unit = (ActorState) (units.elementAt(currentUnit));
        if (!(unit.type == KIND_A)) {
            if (!(unit.kind == KIND_N)) {
                controller.getRenderer().drawImage(unit.x + unit.offsetX + 10,
                        unit.y - 15,
                        Images.characterImages[controller.getGame().pickVariant(2) + 2]);
            }
        }
    }

    /**
     * Adds at most one KIND_N recruit per call, and only when none of the first getMoveCount units
     * is already of that kind. The recruit comes from findMove and is placed at x 240, y 60, with
     * its timer and type drawn from the current world and stage.
     */
    public void spawnEnemy() {
        ActorState recruit1 = null;
        ScoreState currentCell = null;
        int toCell = 0;
        int x = 0;
        ActorState unit = null;
        int moveCount = getMoveCount();
        if (moveCount > 0) {
            for (int i2 = 0; i2 < moveCount; i2++) {
                unit = (ActorState) (units.elementAt(i2));
                if (unit.kind == KIND_N) {
                    return;
                }
            }
        }
        // toCell stays 0 when no cell of kind KIND_N is found. The check below also treats a match
        // at index 0 as no cell, so nothing is spawned in either case.
        for (int u = 0; u < spawnRule.cellCount; u++) {
            currentCell = (ScoreState) (cells.elementAt(u));
            if (currentCell.kind == KIND_N) {
                toCell = u;
                break;
            }
        }
        recruit1 = findMove(KIND_N);
        currentCell = (ScoreState) (cells.elementAt(toCell));
        if (!(toCell <= 0)) {
            if (!(recruit1 == null)) {
                // The recruit takes the value of the chosen cell.
                recruit1.cellValue = currentCell.value;
                recruit1.direction = 76;
                recruit1.x = 240;
                x = MathUtil.randomRange(0, 30);
                recruit1.y = 40 + 20;
                recruit1.active = 1;
                // Outside world 3 the timer is drawn from 20 to 200. In world 3 it falls to the
                // last branch, with a range of 120 to 200.
                if (!(Game.progress.world == 3)) {
                    recruit1.timer = MathUtil.randomRange(20, 200);
                } else {
                    if ((Game.progress.world == 1) && (Game.progress.stage == 3)) {
                        recruit1.timer = MathUtil.randomRange(110, 140);
                    } else if ((Game.progress.world == 1) && (Game.progress.stage == 4)) {
                        recruit1.timer = MathUtil.randomRange(60, 200);
                    } else {
                        recruit1.timer = MathUtil.randomRange(120, 200);
                    }
                }
                recruit1.mode = 75;
                // This draw picks the type by bands of 250 or 500. Example: in world 1 stage 3, a
                // draw of 300 gives KIND_P and a draw of 600 gives KIND_J. A draw of 1000 or more,
                // an unlisted stage, or a world outside 1 to 5 matches nothing and keeps the type
                // the recruit already had.
                x = MathUtil.randomRange(0, 1000);
                switch (Game.progress.world) {
                    case 1:
                        switch (Game.progress.stage) {
                            case 1:
                                recruit1.type = KIND_M;
                                break;
                            case 2:
                                if (x < 500) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 500 && x < 1000) {
                                    recruit1.type = KIND_D;
                                }
                                break;
                            case 3:
                                if (x < 250) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 250 && x < 500) {
                                    recruit1.type = KIND_P;
                                } else if (x >= 500 && x < 1000) {
                                    recruit1.type = KIND_J;
                                }
                                break;
                            case 4:
                                if (x < 250) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 250 && x < 500) {
                                    recruit1.type = KIND_D;
                                } else if (x >= 500 && x < 750) {
                                    recruit1.type = KIND_J;
                                } else if (x >= 750 && x < 1000) {
                                    recruit1.type = KIND_P;
                                }
                                break;
                            case 5:
                                if (x < 250) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 250 && x < 500) {
                                    recruit1.type = KIND_D;
                                } else if (x >= 500 && x < 750) {
                                    recruit1.type = KIND_J;
                                } else if (x >= 750 && x < 1000) {
                                    recruit1.type = KIND_P;
                                }
                                break;
                        }
                        break;
                    // Worlds 2, 3 and 4 share one table. Its stage 3 gives KIND_D where world 1
                    // stage 3 gives KIND_P.
                    case 2:
                    case 3:
                    case 4:
                        switch (Game.progress.stage) {
                            case 1:
                                recruit1.type = KIND_M;
                                break;
                            case 2:
                                if (x < 500) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 500 && x < 1000) {
                                    recruit1.type = KIND_D;
                                }
                                break;
                            case 3:
                                if (x < 250) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 250 && x < 500) {
                                    recruit1.type = KIND_D;
                                } else if (x >= 500 && x < 1000) {
                                    recruit1.type = KIND_J;
                                }
                                break;
                            case 4:
                                if (x < 250) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 250 && x < 500) {
                                    recruit1.type = KIND_D;
                                } else if (x >= 500 && x < 750) {
                                    recruit1.type = KIND_J;
                                } else if (x >= 750 && x < 1000) {
                                    recruit1.type = KIND_P;
                                }
                                break;
                            case 5:
                                if (x < 250) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 250 && x < 500) {
                                    recruit1.type = KIND_D;
                                } else if (x >= 500 && x < 750) {
                                    recruit1.type = KIND_J;
                                } else if (x >= 750 && x < 1000) {
                                    recruit1.type = KIND_P;
                                }
                                break;
                        }
                        break;
                    // World 5 uses one even four-way split for stages 1 to 4; stage 5 there leaves
                    // the type unchanged.
                    case 5:
                        switch (Game.progress.stage) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                if (x < 250) {
                                    recruit1.type = KIND_M;
                                } else if (x >= 250 && x < 500) {
                                    recruit1.type = KIND_D;
                                } else if (x >= 500 && x < 750) {
                                    recruit1.type = KIND_P;
                                } else if (x >= 750 && x < 1000) {
                                    recruit1.type = KIND_J;
                                }
                                break;
                        }
                        break;
                }
                addUnit(recruit1);
            }
        }
    }

    /**
     * Places a unit off screen by side, sets its mode and adjusts its stats for difficulty, then
     * adds it. Nothing happens when Game.spawnBlocked is set. spacing multiplies the random gap,
     * so spacing 0 puts every unit on the same starting edge.
     */
    void configureUnit(ActorState unit, int spacing) {
        int value = 0;
        int border = 0;
        if (Game.spawnBlocked) {
            return;
        }
        if (!(unit.type == KIND_N)) {
            // For a right-side entry with border 10 and spacing 3, x = 250 + 30 = 280.
            if (spawnRule.side == 76) {
                border = MathUtil.randomRange(5, 15);
                unit.direction = 76;
                unit.x = 250 + (border * spacing);
            } else if (spawnRule.side == 82) {
                border = MathUtil.randomRange(5, 15);
                unit.direction = 82;
                // The box's right edge ends border * spacing left of 0. With offsetX 5, width 20,
                // border 10 and spacing 3, x = -25 - 30 = -55.
                unit.x = -(unit.offsetX + unit.width) - (border * spacing);
            } else if (spawnRule.side == 66) {
                // For a mixed side, a roll below leftChance uses the right-side start; otherwise
                // the unit starts on the left side.
                value = MathUtil.randomRange(0, 100);
                if (value < spawnRule.leftChance) {
                    border = MathUtil.randomRange(5, 15);
                    unit.direction = 76;
                    unit.x = 250 + (border * spacing);
                } else {
                    border = MathUtil.randomRange(5, 15);
                    unit.direction = 82;
                    unit.x = -(unit.offsetX + unit.width) - (border * spacing);
                }
            }
            // Ground height is sampled at the left edge of the unit's box for the current world
            // and stage.
            unit.y = controller.getGame().groundY(Game.progress.world, Game.progress.stage, unit.x + unit.offsetX);
            unit.active = 1;
            // These four kinds discard the edge placement: they start 30 to 60 pixels above the
            // top at a random x from 10 to 230, widened to 470 for kinds 87 and 82 in world 4
            // except stages 4 and 5.
            if ((unit.kind == 87)
                    || (unit.kind == 82)
                    || (unit.kind == 66)
                    || (unit.kind == 67)) {
                unit.y = -30 - MathUtil.randomRange(0, 30);
                unit.direction = 68;
                border = MathUtil.randomRange(10, 230);
                if (((unit.kind == 87)
                        || (unit.kind == 82))
                        && ((Game.progress.world == 4)
                        && !(Game.progress.stage == 4)
                        && !(Game.progress.stage == 5))) {
                    border = MathUtil.randomRange(10, 470);
                }
                unit.x = border;
                unit.mode = 84;
                // Placing a unit of kind CODE_C also opens navigator screen 12 with
                // Messages.notice.
                if (unit.kind == CODE_C) {
                    controller.getNavigator().open(12, false, Messages.notice, 12);
                }
            } else {
                unit.mode = 87;
            }
        } else {
            // Branch taken when the unit's type, not its kind, is KIND_N. It starts at 240 +
            // border * spacing, with a random height lowered by Images.costTable2[19].
            border = MathUtil.randomRange(5, 15);
            unit.direction = 76;
            unit.x = 240 + (border * spacing);
            unit.y = 60 + MathUtil.randomRange(0, 35) - Images.costTable2[19];
            unit.active = 1;
            unit.mode = 87;
        }
        // In scaling mode 1, units other than the four falling kinds gain (difficulty - 1) / 2
        // power and armor, using integer division, so difficulty 5 adds 2. Every unit also gains
        // rank once for each step while i * i < difficulty: difficulty 10 adds 3, and difficulty 1
        // adds 0.
        if (Game.scalingMode == 1) {
            if ((unit.kind == 87)
                    || (unit.kind == 82)
                    || (unit.kind == 66)
                    || (unit.kind == 67)) {
            } else {
                unit.power += Math.max(0, Game.difficulty - 1) / 2;
                unit.armor += Math.max(0, Game.difficulty - 1) / 2;
            }
            int i = 1;
            while (i * i < Game.difficulty) {
                i++;
                unit.rank++;
            }
        } else if ((unit.kind == 87)
                || (unit.kind == 82)
                || (unit.kind == 66)
                || (unit.kind == 67)) {
        } else {
            // In other scaling modes, units other than the four falling kinds gain exactly one
            // power and one armor, whatever the difficulty.
            unit.power++;
            unit.armor++;
        }
        addUnit(unit);
    }

}
