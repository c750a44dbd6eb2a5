/*
 * Builds a fixed set of unit templates, then places units and effects into shared static lists and
 * decides whether the player can reach a unit. spawnEnemy and configureUnit set a unit's position,
 * timers, type and stats from the current world, stage, difficulty and state, then hand it to
 * addUnit. spawnEffect and clearEffectSlot share a six-entry occupancy array in Game and its count
 * in Game.progress.effectCount, which must stay in step for slots to be reused. canAttackUnit and
 * checkReachable gate on Game.spawnDelay, which clearEffectSlot resets from the player's level.
 * drawUnitLabel draws a marker image above a unit at a given index.
 */
package app.ui;

import game.model.ActorState;
import game.model.EffectState;
import game.model.SaveData;
import game.model.ScoreState;
import game.model.StatBlock;
import progress.Stats;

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
    public static final int MODE_ONE = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_TWO = 2;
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
    public static final char CODE_L = 'L';
    public static final char CODE_E = 'E';
    public static final char CODE_I = 'I';
    public static final char CODE_D = 'D';
    public static final char CODE_G = 'G';
    public static final char CODE_X = 'X';
    public static final char KIND_F2 = 'F';
    public static final char KIND_B = 'B';
    public static final char KIND_C = 'C';
    public static final char KIND_S2 = 'S';
    public static final char KIND_C2 = 'C';
    public static final char KIND_N2 = 'N';
    public static final char KIND_W = 'W';
    public static final char KEY_Y = 'Y';
    public static final char KEY_Q = 'Q';
    public static final char KEY_H = 'H';
    public static final char KEY_A = 'A';
    public static final char ATTACK_CODE = 'A';
    public static final char PRIMARY_CODE = 'K';
    public static final int DEFAULT_LEVEL = 1;
    /**
     * Units are stored as ActorState and read by index in checkReachable, drawUnitLabel and
     * spawnEnemy; being static, every Overlay instance sees the same list.
     */
    public static Vector units;
    /**
     * Cells hold ScoreState entries; spawnEnemy scans only the first state.cellCount of them,
     * so that count must not exceed the list size.
     */
    public static Vector cells;
    /**
     * Actions hold SaveData entries; clearEffectSlot walks the first actionCount of them from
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
    int attackRepeats;
    /**
     * Indexed by the hero's level - 1 (Stage.config.level), so only levels 1 to 6 are valid;
     * level 1 gives a delay of 15 and level 5 gives 20.
     */
    private int[] spawnDelays = {15, 15, 15, 15, 20, 20};
    int savedY;
    static int bossHealthPercent;
    public static int counter;
    static int tick;
    ActorState[] actorTable = new ActorState[26];
    int cursor;

    /**
     * Holds the 26 templates built in the constructor, indexed 0 to 25.
     */
    private ActorState[] templates = new ActorState[26];
    /**
     * Provides the game, renderer, loader and navigator that the placement, drawing and overlap
     * code call into.
     */
    private MainCanvas controller;
    /**
     * Supplies kind (the side rule), duration (the left chance) and cellCount, which configureUnit
     * and spawnEnemy read when placing units.
     */
    public static EffectState state = new EffectState();

    /**
     * Stores the host before filling the template slots; it is not read during construction.
     */
    public Overlay(MainCanvas controller) {
        this.controller = controller;
        // Unit templates, one per kind
        templates[0] = new ActorState(10, 68, CODE_R, 0, 0, 11, 0, 27, 49,
                1, 1, 5, 1, 9, 20, 10, 10, 5, 5, 5,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[1] = new ActorState(10, 70, CODE_R, 0, 0, 11, 0, 27, 49,
                2, 2, 10, 1, 9, 20, 25, 15, 4, 4, 4,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                2, 0, 40);
        templates[2] = new ActorState(10, 85, CODE_R, 0, 0, 11, 0, 27, 49,
                3, 3, 15, 1, 9, 20, 30, 25, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
                3, 0, 40);
        templates[3] = new ActorState(11, 65, CODE_S, 0, 0, 11, 0, 27, 49,
                1, 1, 0, 1, 80, 90, 40, 10, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[4] = new ActorState(12, 87, CODE_A, 0, 0, 0, 0, 32, 32,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 7,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[5] = new ActorState(13, 82, CODE_A, 0, 0, 0, 0, 34, 32,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 9,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[6] = new ActorState(14, 66, CODE_A, 0, 0, 0, 0, 20, 18,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 9,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[7] = new ActorState(15, 67, CODE_A, 0, 0, 0, 0, 21, 20,
                1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 10,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[8] = new ActorState(16, 77, CODE_R, 0, 0, 23, 16, 27, 40,
                2, 2, 15, 1, 12, 25, 10, 20, 3, 3, 4,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                2, 0, 0);
        templates[9] = new ActorState(17, 83, CODE_S, 0, 0, 23, 16, 27, 40,
                1, 1, 0, 1, 80, 100, 30, 20, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[10] = new ActorState(16, 80, CODE_H, 0, 0, 23, 16, 27, 40,
                3, 3, 15, 2, 14, 35, 35, 30, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                3, 0, 24);
        templates[11] = new ActorState(18, 84, CODE_J, 0, 0, 23, 16, 27, 40,
                2, 2, 50, 1, 0, 80, 40, 30, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
                2, 0, 24);
        templates[12] = new ActorState(19, 71, CODE_C, 0, 0, 11, 0, 27, 49,
                1, 1, 0, 0, 0, 50, 60, 30, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[13] = new ActorState(20, 90, CODE_K, 190, 140, 0, 0, 21, 70,
                400, 400, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                76, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                400, 0, 0);
        templates[14] = new ActorState(16, 88, CODE_N, 0, 0, 18, 16, 27, 40,
                1, 1, 5, 1, 9, 20, 5, 10, 3, 3, 5,
                76, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[15] = new ActorState(11, 74, CODE_N, 0, 0, 11, 0, 34, 49,
                1, 1, 5, 1, 9, 20, 5, 10, 3, 3, 5,
                76, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[16] = new ActorState(1, 73, CODE_K, 0, 0, 0, -2, 38, 45,
                1, 1, 0, 0, 0, 0, 0, 0, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[17] = new ActorState(2, 89, CODE_K, 0, 0, 0, -2, 38, 39,
                1, 1, 0, 0, 0, 0, 0, 0, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[18] = new ActorState(21, 76, CODE_R, 0, 0, 10, -2, 47, 42,
                1, 1, 80, 1, 5, 10, 35, 30, 9, 9, 2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[19] = new ActorState(3, 78, CODE_K, 0, 0, 0, 0, 37, 23,
                1, 1, 0, 0, 0, 0, 0, 0, 3, 3, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[20] = new ActorState(23, 79, CODE_F, 208, 145, 32, 21, 32, 57,
                350, 350, 40, 3, 45, 60, 50, 40, 3, 3, 2,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                350, 0, 0);
        templates[21] = new ActorState(24, 75, CODE_F, 210, 150, 30, 15, 30, 55,
                300, 300, 20, 2, 35, 50, 45, 30, 3, 3, 2,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                300, 0, 0);
        templates[22] = new ActorState(25, 72, CODE_F, 213, 145, 25, 4, 27, 50,
                200, 200, 30, 2, 32, 50, 40, 30, 3, 3, 3,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                200, 0, 0);
        templates[23] = new ActorState(26, 69, CODE_F, 198, 145, 24, 12, 42, 49,
                200, 200, 35, 2, 32, 50, 55, 40, 3, 3, 3,
                76, 87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                200, 0, 0);
        // This template's y is computed from Renderer.stageLifts[10] when the constructor runs, so
        // that table must already be filled before an Overlay is created.
        templates[24] = new ActorState(27, 81, CODE_T, 260, 145 - Renderer.stageLifts[10], 5, -12, 28, 36,
                1, 1, 35, 1, 10, 20, 90, 50, 11, 3, 2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
        templates[25] = new ActorState(28, 86, CODE_R, 0, 0, 0, 0, 30, 7,
                1, 1, 35, 1, 5, 0, 0, 0, 10, 10, 2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0, 0);
    }

    /**
     * Removes at most one effect per call: the search stops at the first matching entry, newest
     * first. When actionCount is 0 or nothing matches, only the spawn delay is reset.
     */
    public void clearEffectSlot() {
        SaveData effect = null;

        // Runs before the search, so the delay is reset even when no effect is removed; while it
        // stays above 0, canAttackUnit and checkReachable both return 0.
        Game.spawnDelay = spawnDelays[Stage.config.level - 1];
        if (actionCount > 0) {
            for (int i = actionCount - 1; i >= 0; i--) {
                effect = (SaveData) actions.elementAt(i);
                // On a match the count is decremented first, and the slot cleared is the one at
                // the new count rather than one tied to this effect; with a count of 3, it becomes
                // 2 and effectSlots[2] is set to 0.
                if (effect.type == 69) {
                    GameDatabase.userInfo.effectCount -= 1;
                    Game.effectSlots[GameDatabase.userInfo.effectCount] = 0;
                    // A hitCount of 1L marks the effect as finished; spawnEffect creates effects
                    // with a hitCount of 0L.
                    effect.hitCount = 1L;
                    return;
                }
            }
        }
    }

    /**
     * Builds a new effect and always passes it to addEntry, even when no slot was free. Only types
     * 2 and 3 set a code and a y value; any other value leaves them at whatever SaveData starts
     * with.
     */
    public void spawnEffect(int effectType) {
        SaveData effect = new SaveData();
        int value = 0;
        if (effectType == 3) {
            effect.type = KIND_E;
            // The ground height is taken at world 3, stage 1, x 120, regardless of the current
            // progress, then moved down by 51.
            effect.y = controller.getGame().groundY(3, 1, 120) + 51;
        } else if (effectType == 2) {
            effect.type = CODE_B;
            effect.y = 218 - Renderer.stageLifts[5];
        }

        // These defaults apply to both effect types; x starts at 0, so an effect that finds no
        // free slot stays at the left edge.
        effect.kind = 83;
        effect.x = 0;
        effect.w = 24;
        effect.h = 36;
        effect.frameCount = 4;
        effect.frame = 0;
        effect.hitCount = 0L;
        if (effectType == 2) {
            // The draw picks one of six columns, 35 pixels apart. A column is claimed only if its
            // slot is free; otherwise x stays 0, no slot is claimed and the count is unchanged. A
            // value outside 0 to 5 matches no branch. Example: value 3 with slot 3 empty gives x =
            // 105, marks slot 3 and raises effectCount by one.
            value = Screen.randomRange(0, 6);
            if ((value == 0) && !(Game.effectSlots[0] == 1)) {
                effect.x = 0;
                Game.effectSlots[0] = 1;
                GameDatabase.userInfo.effectCount += 1;
            } else if ((value == 1) && !(Game.effectSlots[1] == 1)) {
                effect.x = 35;
                Game.effectSlots[1] = 1;
                GameDatabase.userInfo.effectCount += 1;
            } else if ((value == 2) && !(Game.effectSlots[2] == 1)) {
                effect.x = 70;
                Game.effectSlots[2] = 1;
                GameDatabase.userInfo.effectCount += 1;
            } else if ((value == 3) && !(Game.effectSlots[3] == 1)) {
                effect.x = 105;
                Game.effectSlots[3] = 1;
                GameDatabase.userInfo.effectCount += 1;
            } else if ((value == 4) && !(Game.effectSlots[4] == 1)) {
                effect.x = 140;
                Game.effectSlots[4] = 1;
                GameDatabase.userInfo.effectCount += 1;
            } else if ((value == 5) && !(Game.effectSlots[5] == 1)) {
                effect.x = 175;
                Game.effectSlots[5] = 1;
                GameDatabase.userInfo.effectCount += 1;
            }

        } else if (effectType == 3) {
            // Takes the first free slot, at x = 3 + i2 * 40, so slot 1 gives x 43, and raises
            // effectCount as type 2 does. If all six slots are taken, x stays 0.
            for (int i2 = 0; i2 < 6; i2++) {
                if (!(Game.effectSlots[i2] == 1)) {
                    effect.x = 3 + (i2 * 40);
                    Game.effectSlots[i2] = 1;
                    GameDatabase.userInfo.effectCount += 1;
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
        switch (Stage.player.action) {
            case 13:
                value = Screen.randomRange(0, 100);
                if (20 > value) {
                    return 1;
                }
                break;
            case 15:
                value = Screen.randomRange(0, 100);
                if (20 > value) {
                    return 1;
                }
                break;
            case 14:
                value = Screen.randomRange(0, 100);
                if (40 > value) {
                    return 1;
                }
                break;
            case 16:
                value = Screen.randomRange(0, 100);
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
        StatBlock playerBox = new StatBlock();
        StatBlock unitBox = new StatBlock();
        ActorState unit = null;

        if (0 < Game.spawnDelay) {
            return 0;
        }
        if (units == null) {
            return 0;
        }
        if (unitCount < 0) {
            return 0;
        }

        // The player box is widened by marginX, split evenly to left and right, and extended
        // upward by marginY. Example: playerPos.x 100, offsetX 4 and marginX 10 give x =
        // 99 and width = width + 10.
        playerBox.x = Stage.player.x + Stage.config.xOffset - (Stage.config.marginX / 2);
        playerBox.y = Stage.player.y + Stage.config.yOffset - Stage.config.marginY;
        playerBox.width = Stage.config.width + Stage.config.marginX;
        playerBox.height = Stage.config.height + Stage.config.marginY;

        // The index must be valid for the units list; Vector.elementAt throws
        // ArrayIndexOutOfBoundsException otherwise.
        unit = (ActorState) (units.elementAt(from));
        // The unit box is its position shifted by its own offsets, with its stored width and
        // height.
        unitBox.x = unit.x + unit.offsetX;
        unitBox.y = unit.y + unit.height;
        unitBox.width = unit.width;
        unitBox.height = unit.boxH;
        if (controller.getScreen().intersects(unitBox, playerBox)) {
            return 1;
        }
        return 0;
    } // checkReachable()

    /**
     * Draws a marker 10 pixels right of the unit box's left edge and 15 pixels above the unit's y.
     * Units of type KIND_A or kind KIND_N are skipped. The image index is randomRange(0, 2) + 2.
     */
    public void drawUnitLabel(int currentUnit) {
        ActorState unit = null;
        unit = (ActorState) (units.elementAt(currentUnit));
        if (!(unit.type == KIND_A)) {
            if (!(unit.variant == KIND_N)) {
                controller.getRenderer().drawImageOffset(unit.x + unit.offsetX + 10,
                        unit.y - 15,
                        Renderer.characterImages[Screen.randomRange(0, 2) + 2]);
            }
        }
    }

    /**
     * Adds at most one KIND_N recruit per call, and only when none of the first getUnitCount units
     * is already of that kind. The recruit comes from copyTemplate and is placed at x 240, y 60, with
     * its timer and type drawn from the current world and stage.
     */
    public void spawnEnemy() {
        ActorState recruit = null;
        ScoreState currentCell = null;
        int toCell = 0;
        int roll = 0;
        ActorState unit = null;
        int moveCount = getUnitCount();
        if (moveCount > 0) {
            for (int i2 = 0; i2 < moveCount; i2++) {
                unit = (ActorState) (units.elementAt(i2));
                if (unit.variant == KIND_N) {
                    return;
                }
            }
        }
        // toCell stays 0 when no cell of kind KIND_N is found; the check below then finds cell 0 of
        // another kind and spawns nothing.
        for (int u = 0; u < state.count; u++) {
            currentCell = (ScoreState) (cells.elementAt(u));
            if (currentCell.kind == KIND_N) {
                toCell = u;
                break;
            }
        }
        recruit = copyTemplate(KIND_N);
        currentCell = (ScoreState) (cells.elementAt(toCell));
        if (currentCell.kind == KIND_N) {
            if (!(recruit == null)) {
                // The recruit draws from the chosen cell's image group.
                recruit.kind = currentCell.row;
                recruit.dir = 76;
                recruit.x = 240;
                roll = Screen.randomRange(0, 30);
                recruit.y = 40 + 20;
                recruit.active = 1;
                // Outside world 3 the timer is drawn from 20 to 200. In world 3 it falls to the
                // last branch, with a range of 120 to 200.
                if (!(GameDatabase.userInfo.stage == 3)) {
                    recruit.timer = Screen.randomRange(20, 200);
                } else {
                    if ((GameDatabase.userInfo.stage == 1) && (GameDatabase.userInfo.level == 3)) {
                        recruit.timer = Screen.randomRange(110, 140);
                    } else if ((GameDatabase.userInfo.stage == 1) && (GameDatabase.userInfo.level == 4)) {
                        recruit.timer = Screen.randomRange(60, 200);
                    } else {
                        recruit.timer = Screen.randomRange(120, 200);
                    }
                }
                recruit.code = 75;
                // This draw picks the type by bands of 250 or 500. Example: in world 1 stage 3, a
                // draw of 300 gives KIND_P and a draw of 600 gives KIND_J. A draw of 1000 or more,
                // an unlisted stage, or a world outside 1 to 5 matches nothing and keeps the type
                // the recruit already had.
                roll = Screen.randomRange(0, 1000);
                switch (GameDatabase.userInfo.stage) {
                    case 1:
                        switch (GameDatabase.userInfo.level) {
                            case 1:
                                recruit.type = KIND_M;
                                break;
                            case 2:
                                if (roll < 500) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 500 && roll < 1000) {
                                    recruit.type = KIND_D;
                                }
                                break;
                            case 3:
                                if (roll < 250) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 250 && roll < 500) {
                                    recruit.type = KIND_P;
                                } else if (roll >= 500 && roll < 1000) {
                                    recruit.type = KIND_J;
                                }
                                break;
                            case 4:
                                if (roll < 250) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 250 && roll < 500) {
                                    recruit.type = KIND_D;
                                } else if (roll >= 500 && roll < 750) {
                                    recruit.type = KIND_J;
                                } else if (roll >= 750 && roll < 1000) {
                                    recruit.type = KIND_P;
                                }
                                break;
                            case 5:
                                if (roll < 250) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 250 && roll < 500) {
                                    recruit.type = KIND_D;
                                } else if (roll >= 500 && roll < 750) {
                                    recruit.type = KIND_J;
                                } else if (roll >= 750 && roll < 1000) {
                                    recruit.type = KIND_P;
                                }
                                break;
                        }
                        break;
                    // Worlds 2, 3 and 4 share one table. Its stage 3 gives KIND_D where world 1
                    // stage 3 gives KIND_P.
                    case 2:
                    case 3:
                    case 4:
                        switch (GameDatabase.userInfo.level) {
                            case 1:
                                recruit.type = KIND_M;
                                break;
                            case 2:
                                if (roll < 500) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 500 && roll < 1000) {
                                    recruit.type = KIND_D;
                                }
                                break;
                            case 3:
                                if (roll < 250) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 250 && roll < 500) {
                                    recruit.type = KIND_D;
                                } else if (roll >= 500 && roll < 1000) {
                                    recruit.type = KIND_J;
                                }
                                break;
                            case 4:
                                if (roll < 250) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 250 && roll < 500) {
                                    recruit.type = KIND_D;
                                } else if (roll >= 500 && roll < 750) {
                                    recruit.type = KIND_J;
                                } else if (roll >= 750 && roll < 1000) {
                                    recruit.type = KIND_P;
                                }
                                break;
                            case 5:
                                if (roll < 250) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 250 && roll < 500) {
                                    recruit.type = KIND_D;
                                } else if (roll >= 500 && roll < 750) {
                                    recruit.type = KIND_J;
                                } else if (roll >= 750 && roll < 1000) {
                                    recruit.type = KIND_P;
                                }
                                break;
                        }
                        break;
                    // World 5 uses one even four-way split for stages 1 to 4; stage 5 there leaves
                    // the type unchanged.
                    case 5:
                        switch (GameDatabase.userInfo.level) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                if (roll < 250) {
                                    recruit.type = KIND_M;
                                } else if (roll >= 250 && roll < 500) {
                                    recruit.type = KIND_D;
                                } else if (roll >= 500 && roll < 750) {
                                    recruit.type = KIND_P;
                                } else if (roll >= 750 && roll < 1000) {
                                    recruit.type = KIND_J;
                                }
                                break;
                        }
                        break;
                }
                addUnit(recruit);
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
            if (state.kind == 76) {
                border = Screen.randomRange(5, 15);
                unit.dir = 76;
                unit.x = 250 + (border * spacing);
            } else if (state.kind == 82) {
                border = Screen.randomRange(5, 15);
                unit.dir = 82;
                // The box's right edge ends border * spacing left of 0. With offsetX 5, width 20,
                // border 10 and spacing 3, x = -25 - 30 = -55.
                unit.x = -(unit.offsetX + unit.width) - (border * spacing);
            } else if (state.kind == 66) {
                // For a mixed side, a roll below the left chance (state.duration) uses the
                // right-side start; otherwise the unit starts on the left side.
                value = Screen.randomRange(0, 100);
                if (value < state.duration) {
                    border = Screen.randomRange(5, 15);
                    unit.dir = 76;
                    unit.x = 250 + (border * spacing);
                } else {
                    border = Screen.randomRange(5, 15);
                    unit.dir = 82;
                    unit.x = -(unit.offsetX + unit.width) - (border * spacing);
                }
            }
            // Ground height is sampled at the left edge of the unit's box for the current world
            // and stage.
            unit.y = controller.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, unit.x + unit.offsetX);
            unit.active = 1;
            // These four kinds discard the edge placement: they start 30 to 60 pixels above the
            // top at a random x from 10 to 230, widened to 470 for kinds 87 and 82 in world 4
            // except stages 4 and 5.
            if ((unit.variant == 87)
                    || (unit.variant == 82)
                    || (unit.variant == 66)
                    || (unit.variant == 67)) {
                unit.y = -30 - Screen.randomRange(0, 30);
                unit.dir = 68;
                border = Screen.randomRange(10, 230);
                if (((unit.variant == 87)
                        || (unit.variant == 82))
                        && ((GameDatabase.userInfo.stage == 4)
                        && !(GameDatabase.userInfo.level == 4)
                        && !(GameDatabase.userInfo.level == 5))) {
                    border = Screen.randomRange(10, 470);
                }
                unit.x = border;
                unit.code = 84;
                // Placing a unit of kind CODE_C also queues sound 12 on
                // SoundManager.defaultChannel.
                if (unit.variant == CODE_C) {
                    controller.getSoundManager().queueEvent(12, false, SoundManager.defaultChannel, 12);
                }
            } else {
                unit.code = 87;
            }
        } else {
            // Branch taken when the unit's type, not its kind, is KIND_N. It starts at 240 +
            // border * spacing, with a random height lowered by Renderer.stageLifts[19].
            border = Screen.randomRange(5, 15);
            unit.dir = 76;
            unit.x = 240 + (border * spacing);
            unit.y = 60 + Screen.randomRange(0, 35) - Renderer.stageLifts[19];
            unit.active = 1;
            unit.code = 87;
        }
        // In scaling mode 1, units other than the four falling kinds gain (difficulty - 1) / 2
        // power and armor, using integer division, so difficulty 5 adds 2. Every unit also gains
        // rank once for each step while i * i < difficulty: difficulty 10 adds 3, and difficulty 1
        // adds 0.
        if (Game.scalingMode == 1) {
            if ((unit.variant == 87)
                    || (unit.variant == 82)
                    || (unit.variant == 66)
                    || (unit.variant == 67)) {
            } else {
                unit.power += Math.max(0, Game.difficulty - 1) / 2;
                unit.armor += Math.max(0, Game.difficulty - 1) / 2;
            }
            int i = 1;
            while (i * i < Game.difficulty) {
                i++;
                unit.rank++;
            }
        } else if ((unit.variant == 87)
                || (unit.variant == 82)
                || (unit.variant == 66)
                || (unit.variant == 67)) {
        } else {
            // In other scaling modes, units other than the four falling kinds gain exactly one
            // power and one armor, whatever the difficulty.
            unit.power++;
            unit.armor++;
        }
        addUnit(unit);
    }

    /*
     * Keeps the stage's shared tables in static fields: units (ActorState), cells (ScoreState, scanned
     * up to state.cellCount) and actions (SaveData). Each table has a counter that is zeroed whenever its
     * Vector is dropped. releaseStage and resetStage check a stage/variant pair and hand it to a
     * per-stage builder. setupBattle fills the slot templates with setTemplate, createSlots and
     * setSlot and loads images, while releaseBattle clears the tables and releases images under the same
     * group indices. copyTemplate builds new ActorState objects from a slot template, the random fill
     * methods look a chosen kind up among the cells and pass it to configureUnit, and executeMove runs
     * one unit's handler by its code character.
     */

    /**
     * Adds a random number of units whose kinds are picked at random from the current cells.
     */
    public void spawnRandomWeapons() {
        // kind is declared outside the loop, so a roll that matches none of the four branches
        // keeps the kind chosen in the previous iteration, starting from 87 ('W').
        int kind = 87;
        // The number of units to add is drawn between 10 and 15, as Screen.randomRange sets its
        // bounds.
        final int moveCount = Screen.randomRange(10, 15);
        for (int index = 0; index < moveCount; index++) {
            // Rolls 0 to 3 map to 'W', 'R', 'B' and 'C' (87, 82, 66, 67).
            final int roll = Screen.randomRange(0, 4);
            if (roll == 0) {
                kind = 87;
            } else if (roll == 1) {
                kind = 82;
            } else if (roll == 2) {
                kind = 66;
            } else if (roll == 3) {
                kind = 67;
            }
            // Stays in place when state.cellCount is zero, so the later cell.kind test never reads a
            // null reference.
            ScoreState cell = new ScoreState();

            // Linear search for the first cell of the wanted kind; break leaves cell on that
            // entry. When nothing matches, cell ends on the last entry scanned and that cell's
            // kind is used instead. Example: with cells of kinds 'R' and 'B' and a wanted kind of
            // 'W', the 'B' cell is used.
            for (int cellIndex = 0; cellIndex < Overlay.state.count; cellIndex++) {
                cell = (ScoreState) Overlay.cells.elementAt(cellIndex);

                if (cell.kind == kind) {
                    break;
                }

            }

            Object obj = null;
            // A cell kind of zero is skipped. Otherwise a unit built from the template of that
            // kind gets the cell's amount as its target and is handed to configureUnit with the
            // loop index.
            if (cell.kind != 0 && (obj = this.copyTemplate((char) cell.kind)) != null) {
                ((ActorState) obj).target = cell.amount;
                this.configureUnit((ActorState) obj, index);
            }
        }
    }

    /**
     * Clears the stage data and releases the images loaded for the given stage;
     * stage 5 is restarted according to the player's rank.
     *
     * @param stage stage number
     */
    public void releaseBattle(final int stage) {
        // Drops all three shared tables first, whatever stage is given, so no old units, cells or
        // actions survive; an unknown stage still reaches clearTables at the end.
        if (Overlay.cells != null) {
            Overlay.cells = null;
        }
        if (Overlay.units != null) {
            Overlay.units = null;
            Overlay.unitCount = 0;
        }
        if (Overlay.actions != null) {
            Overlay.actions = null;
            Overlay.actionCount = 0;
        }
        // Each case releases image groups under the same indices that setupBattle used for that
        // stage. For example, stage 1 releases Hwang groups 0 and 1 with ids 10 and 11, and crow
        // group 2.
        switch (stage) {
            case 5:
                // Stage 5 rebuilds instead of releasing, and rank + 1 picks the variant: rank 0
                // gives releaseStage(5, 1), rank 1 gives 2, rank 2 gives 3 and rank -1 gives 4. Any
                // other rank starts nothing. releaseStage runs its own clearTables before the one
                // below.
                if (Game.player.rank + 1 == 1) {
                    this.releaseStage(5, 1);
                }
                if (Game.player.rank + 1 == 2) {
                    this.releaseStage(5, 2);
                }
                if (Game.player.rank + 1 == 3) {
                    this.releaseStage(5, 3);
                }
                if (Game.player.rank + 1 == 0) {
                    this.releaseStage(5, 4);
                }
                break;

            case 2:
                this.controller.getRenderer().clearNpcRow(0);
                this.controller.getRenderer().clearNpcRow(1);
                this.controller.getRenderer().releaseBottomFireImages(4, 2);
                this.controller.getRenderer().releaseBullNpcImages(2);
                this.controller.getRenderer().clearCrowImages(3);
                // Clears single entries of Renderer's static image arrays directly: job groups 0,
                // 1 and 3, boss-extra groups 0, 1 and 3, and all three frames of boss-extra group
                // 2.
                Renderer.jobImages[0][0] = null;
                Renderer.jobImages[1][0] = null;
                Renderer.jobImages[3][0] = null;
                Renderer.bossExtraImages[0][0] = null;
                Renderer.bossExtraImages[1][0] = null;
                Renderer.bossExtraImages[3][0] = null;
                for (int j = 0; j < 3; j++) {
                    Renderer.bossExtraImages[2][j] = null;
                }

                this.controller.getRenderer().clearEffectImages();
                this.controller.getRenderer().releaseNpcComboImages();
                this.controller.getRenderer().releaseNpcAuroraImages();
                break;

            case 1:
                this.controller.getRenderer().clearCrowImages(2);
                this.controller.getRenderer().releaseHwangImages(0, 10, false);
                this.controller.getRenderer().releaseHwangImages(1, 11, true);
                this.controller.getRenderer().clearEffectImages();
                this.controller.getRenderer().releaseNpcComboImages();
                this.controller.getRenderer().releaseNpcAuroraImages();
                break;

            case 3:
                this.controller.getRenderer().releaseBottomFireImages(4, 3);
                this.controller.getRenderer().clearCrowImages(4);
                this.controller.getRenderer().releaseMadokiImages(0, 16);
                this.controller.getRenderer().releaseMadokiImages(1, 17);
                this.controller.getRenderer().releaseMadokiImages(2, 18);
                this.controller.getRenderer().releaseHwangImages(3, 19, false);
                this.controller.getRenderer().releaseNinjaImages(5);
                this.controller.getRenderer().clearEffectImages();
                this.controller.getRenderer().releaseNpcComboImages();
                this.controller.getRenderer().releaseNpcAuroraImages();
                break;

            case 4:
                this.controller.getRenderer().clearCrowImages(3);
                Renderer.jobImages[0][0] = null;
                Renderer.jobImages[1][0] = null;
                Renderer.bossExtraImages[0][0] = null;
                Renderer.bossExtraImages[1][0] = null;

                this.controller.getRenderer().releaseHwangImages(2, 11, true);
                this.controller.getRenderer().clearEffectImages();
                this.controller.getRenderer().releaseNpcComboImages();
                this.controller.getRenderer().releaseNpcAuroraImages();
                break;
            default:
                break;
        }
        // Runs for every stage, including unknown ones, after the images are released.
        this.clearTables();
    }

    /**
     * Sets up the slot templates and loads the images for the given stage.
     */
    public void setupBattle(final int stage) {
        // Within each case the order is setTemplate, then createSlots(n), then setSlot for indices
        // 0 to n-1, matching the count given to createSlots.
        switch (stage) {
            // Stage 5 does no slot setup here. It builds encounter variant 1 and spawns its
            // pieces, the same pair of calls that resetStage(5, 1) makes after clearing its
            // counters.
            case 5:
                this.setupEncounter(1);
                this.spawnBoss(5, 1);
                break;

            case 2:
                this.setTemplate('B', 50, 50, 6, 0, 3, 5, 1);
                this.createSlots(8);
                // In setSlot, the last argument is the image group and the second is the id that
                // the matching load call receives. For example, setSlot(0, 1, 'I', 4, 0) pairs
                // with loadNpcImages(0, 1), and setSlot(2, 12, 'W', 22, 0) pairs with
                // loadWeaponImages(0, 12).
                this.setSlot(0, 1, 'I', 4, 0);
                this.setSlot(1, 2, 'Y', 4, 1);
                this.controller.getRenderer().loadNpcImages(0, 1);
                this.controller.getRenderer().loadNpcImages(1, 2);
                this.controller.getRenderer().loadBottomFireImages(4, 2);
                this.setSlot(2, 12, 'W', 22, 0);
                this.setSlot(3, 13, 'R', 20, 1);
                this.setSlot(4, 14, 'B', 20, 2);
                this.setSlot(5, 15, 'C', 20, 3);
                this.controller.getRenderer().loadWeaponImages(0, 12);
                this.controller.getRenderer().loadWeaponImages(1, 13);
                this.controller.getRenderer().loadWeaponImages(2, 14);
                this.controller.getRenderer().loadWeaponImages(3, 15);
                this.setSlot(6, 21, 'L', 10, 2);
                this.controller.getRenderer().loadBullNpcImages(2, 21);
                // Slot 7 shares id 21 with slot 6 but uses crow image group 3 instead of bull
                // group 2.
                this.setSlot(7, 21, 'N', 0, 3);
                this.controller.getRenderer().loadCrowImages(3);
                this.controller.getRenderer().loadEffectImages(true);
                this.controller.getRenderer().loadNpcComboImages();
                this.controller.getRenderer().loadNpcAuroraImages();
                break;

            case 1:
                this.setTemplate('B', 50, 50, 3, 2, 3, 5, 1);
                this.createSlots(5);
                this.setSlot(0, 10, 'D', 10, 0);
                this.setSlot(1, 10, 'F', 15, 0);
                this.setSlot(2, 10, 'U', 30, 0);
                this.setSlot(3, 11, 'A', 45, 1);
                this.controller.getRenderer().loadHwangImages(0, 10, false);
                this.controller.getRenderer().loadHwangImages(1, 11, true);
                this.setSlot(4, 3, 'N', 0, 2);
                this.controller.getRenderer().loadCrowImages(2);
                this.controller.getRenderer().loadEffectImages(false);
                this.controller.getRenderer().loadNpcComboImages();
                this.controller.getRenderer().loadNpcAuroraImages();
                break;

            case 3:
                // Stages 3 and 4 set camera parameters before the template; no other stage here
                // does.
                this.setCameraParams(0, 240, false);
                this.setTemplate('L', 100, 0, 4, 0, 2, 5, 1);
                this.createSlots(7);
                this.setSlot(0, 16, 'M', 15, 0);
                this.setSlot(1, 17, 'S', 5, 1);
                this.setSlot(2, 18, 'T', 20, 2);
                // Slot 3 reuses id 16 and image group 0 with slot 0, so one loadMadokiImages call
                // serves both.
                this.setSlot(3, 16, 'P', 20, 0);
                this.setSlot(4, 19, 'G', 40, 3);
                this.controller.getRenderer().loadMadokiImages(0, 16);
                this.controller.getRenderer().loadMadokiImages(1, 17);
                this.controller.getRenderer().loadMadokiImages(2, 18);
                this.controller.getRenderer().loadHwangImages(3, 19, false);
                this.controller.getRenderer().loadBottomFireImages(4, 3);
                this.setSlot(5, 3, 'N', 0, 4);
                this.controller.getRenderer().loadCrowImages(4);
                this.setSlot(6, 27, 'Q', 0, 5);
                this.controller.getRenderer().loadNinjaImages(5, 27);
                this.controller.getRenderer().loadEffectImages(false);
                this.controller.getRenderer().loadNpcComboImages();
                this.controller.getRenderer().loadNpcAuroraImages();
                break;

            case 4:
                this.setCameraParams(0, 240, false);
                this.setTemplate('L', 100, 0, 8, 0, 2, 15, 1);
                this.createSlots(4);
                this.setSlot(0, 12, 'W', 50, 0);
                this.setSlot(1, 13, 'R', 40, 1);
                this.setSlot(2, 11, 'A', 10, 2);
                this.controller.getRenderer().loadWeaponImages(0, 12);
                this.controller.getRenderer().loadWeaponImages(1, 13);
                this.controller.getRenderer().loadHwangImages(2, 11, true);
                this.setSlot(3, 3, 'N', 0, 3);
                this.controller.getRenderer().loadCrowImages(3);
                this.controller.getRenderer().loadEffectImages(false);
                this.controller.getRenderer().loadNpcComboImages();
                this.controller.getRenderer().loadNpcAuroraImages();
                break;
            // Any other stage number leaves the slot templates as they were.
            default:
                break;
        }
    }

    /**
     * Runs the handler for the unit at the given index according to its code.
     */
    public void executeMove(final int i) {

        // Returns before any dispatch whenever Renderer.verifyKey15() is true.
        if (Renderer.verifyKey15()) {
            return;
        }

        // Indices outside 0 to getUnitCount() - 1 are ignored, so callers may pass any int.
        if (i < 0 || i >= this.getUnitCount()) {
            return;
        }

        // Dispatches on the unit's code character. A code with no case leaves the unit untouched
        // for this call.
        switch (((ActorState) Overlay.units.elementAt(i)).code) {
            case 49: // '1'
                this.drawIdleUnit(i);
                break;

            case 65: // 'A'
                this.runAttack(i);
                break;

            case 66: // 'B'
                this.runStrike(i);
                break;

            case 67: // 'C'
                this.drawUnit(i);
                break;

            case 68: // 'D'
                // Only the 'D' handler is guarded: an exception from animateDeath is printed and
                // swallowed, so executeMove returns normally.
                try {
                    this.animateDeath(i);
                } catch (final Exception exception) {
                    System.out.println("MoveNpcDead Error!");
                }
                break;

            case 71: // 'G'
                this.animateUnitStart(i);
                break;

            case 51: // '3'
                this.animateUnit(i);
                break;

            case 74: // 'J'
                this.moveUnit(i);
                break;

            case 75: // 'K'
                this.updateUnit(i);
                break;

            case 76: // 'L'
                this.idleUnit(i);
                break;

            case 77: // 'M'
                this.animateHit(i);
                break;

            case 82: // 'R'
                this.noopUnit(i);
                break;

            case 50: // '2'
                this.drawByHealth(i);
                break;

            case 84: // 'T'
                this.advanceUnit(i);
                break;

            case 86: // 'V'
                this.ignoreUnit(i);
                break;

            case 87: // 'W'
                this.stepUnit(i);
                break;

            case 88: // 'X'
                this.updateUnitPosition(i);
                break;

            case 90: // 'Z'
                this.blinkUnit(i);
                break;

            case 83: // 'S'
                this.animateUnitWalk(i);
                break;

            case 79: // 'O', where updateUnitPosition leaves a boss 'E' it has moved
            case 98: // 'b'
                this.animateCornerImages(i);
                break;
        }
    }

    /**
     * Configures the level for the given stage and variant.
     */
    public void releaseStage(final int stage, final int variant) {
        // Cells and state are reset before the stage and variant are checked, so even a rejected
        // call leaves cells null and a fresh EffectState.
        if (Overlay.cells != null) {
            Overlay.cells = null;
        }
        Overlay.state = new EffectState();
        // Accepted pairs are stage 5 with a variant up to 4, and stages below 5 with a variant up
        // to 5. No lower bound is checked, so zero or negative values reach the switch. Example:
        // releaseStage(5, 5) returns here and keeps units and actions.
        if (stage > 5) {
            return;
        } else if (stage == 5) {
            if (variant > 4) {
                return;
            }
        } else if (variant > 5) {
            return;
        }
        // Units and actions are dropped only once the pair is accepted.
        if (Overlay.units != null) {
            Overlay.units = null;
            Overlay.unitCount = 0;
        }
        if (Overlay.actions != null) {
            Overlay.actions = null;
            Overlay.actionCount = 0;
        }
        // Each stage has its own builder that takes the variant; an unlisted stage builds nothing
        // but still reaches clearTables.
        switch (stage) {
            case 1:
                this.releaseFormation(variant);
                break;

            case 2:
                this.releaseAltLevel(variant);
                break;

            case 3:
                this.releaseLevel(variant);
                break;

            case 4:
                this.releaseBoss(variant);
                break;

            case 5:
                this.releaseEncounter(variant);
                break;
            default:
                break;
        }
        this.clearTables();
    }

    /**
     * Resets the unit list and counters, then sets up the given stage variant.
     */
    public void resetStage(final int stage, final int variant) {
        // Unlike releaseStage, this resets units and the counters Game.turnCount, attackRepeats and bossHealthPercent
        // before the check, and leaves cells, actions and state as they are.
        Overlay.units = null;
        Overlay.unitCount = 0;
        Game.turnCount = 0;
        this.attackRepeats = 0;
        Overlay.bossHealthPercent = 0;
        // Uses the same acceptance rule as releaseStage: resetStage(3, 6) returns after the resets
        // above without building anything.
        if (stage > 5) {
            return;
        } else if (stage == 5) {
            if (variant > 4) {
                return;
            }
        } else if (variant > 5) {
            return;
        }
        switch (stage) {
            case 1:
                this.setupFormation(variant);
                break;

            case 2:
                this.loadAltLevel(variant);
                break;

            case 3:
                this.loadLevel(variant);
                break;

            case 4:
                this.setupBoss(variant);
                break;

            case 5:
                this.setupEncounter(variant);
                break;
            default:
                break;
        }
        // spawnBoss runs for every accepted pair, including stage numbers with no builder case,
        // such as 0.
        this.spawnBoss(stage, variant);
    }

    /**
     * Sets the movement parameters of the unit at the given index.
     */
    public void setMove(final int index, final int x, final int y, final int direction, final char code, final int tick, final int active) {
        // Overwrites an existing unit's fields in place. index must lie within the Vector's size
        // or elementAt throws ArrayIndexOutOfBoundsException. Nothing is added, so unitCount does
        // not change.
        final ActorState obj = (ActorState) Overlay.units.elementAt(index);
        obj.x = x;
        obj.y = y;
        obj.dir = direction;
        obj.code = code;
        obj.tick = tick;
        obj.active = active;
    }

    /**
     * Adds a copy of one of the first two units, unless a unit of type 'I' or 'Y' is already present.
     */
    public void planCounterMove() {
        // Nothing is added while Game.stopped is set.
        if (Game.stopped) {
            return;
        }
        final int moveCount = this.getUnitCount();
        if (moveCount > 0) {
            // Returns as soon as any unit has type 'I' (73) or 'Y' (89); a new unit is added only
            // when none does.
            for (int index = 0; index < moveCount; index++) {
                final ActorState existing = (ActorState) Overlay.units.elementAt(index);
                if (existing.variant == 73 || existing.variant == 89) {
                    return;
                }
            }

        }
        int pick;
        // Picks unit 0 or 1 as the source, so at least two units must exist by this point. The new
        // unit is built from the slot template of the source's type, not from the source itself.
        if (Screen.randomRange(0, 100) < 50) {
            pick = 0;
        } else {
            pick = 1;
        }
        final ActorState source = (ActorState) Overlay.units.elementAt(pick);
        final ActorState copy = this.copyTemplate((char) source.variant);
        if (copy != null) {
            // Modes 1 and 2 take the target from the source, and in the 'R' branch the starting
            // x uses the source's range plus the copy's bonus; the other modes use the copy's
            // own range.
            if (Game.player.mode == 1 || Game.player.mode == 2) {
                copy.target = source.target;

                // The roll sends the copy along direction 'L' (76) starting at x 240, or along
                // 'R' (82) starting at minus range plus bonus. Example: range 30 and bonus 10 give
                // an x of -40. How often each branch runs depends on Screen.randomRange's
                // bounds.
                if (Screen.randomRange(0, 100) > 0) {
                    copy.dir = 76;
                    copy.x = 240;
                } else {
                    copy.dir = 82;
                    copy.x = -(source.offsetX + copy.width);
                }

                // Both branches finish the copy the same way: y 145, count 1 and code 'W'
                // (87), which executeMove routes to stepUnit. addUnit then appends it.
                copy.y = 145;
                copy.active = 1;
                copy.code = 87;
                this.addUnit(copy);
            } else {
                copy.target = source.target;

                if (Screen.randomRange(0, 100) < 0) {
                    copy.dir = 76;
                    copy.x = 240;
                } else {
                    copy.dir = 82;
                    copy.x = -(copy.offsetX + copy.width);
                }

                copy.y = 145;
                copy.active = 1;
                copy.code = 87;
                this.addUnit(copy);
            }
        }
    }

    /**
     * Marks the first 'B' action within reach of the unit at the given index and
     * returns whether one was found.
     */
    private boolean tryTriggerHit(final int i) {

        final ActorState unit = (ActorState) Overlay.units.elementAt(i);
        // Only units of type 'I' (73) or 'Y' (89) can trigger, and only when at least one action
        // exists.
        if ((unit.variant == 73 || unit.variant == 89) && Overlay.actionCount > 0) {
            // An 'L' unit (direction 76) hits the first 'B' action whose time is at or beyond its
            // x; an 'R' unit (direction 82) hits the first whose time is at most x + range.
            // Both need code 'W' (87) and wait 0. Example: an 'R' unit with x -40 and range 30
            // marks the first 'B' action with time <= -10.
            if (unit.dir == 76) {
                if (unit.code == 87 && unit.finished == 0) {
                    for (int k = 0; k < Overlay.actionCount; k++) {
                        final SaveData action = (SaveData) Overlay.actions.elementAt(k);
                        if (action.type == 'B' && action.x >= unit.x) {
                            // Status 2 marks the hit; only the first matching action is marked
                            // before the method returns.
                            action.done = 2;
                            return true;
                        }
                    }

                }
            } else if (unit.dir == 82 && unit.code == 87 && unit.finished == 0) {
                for (int l = 0; l < Overlay.actionCount; l++) {
                    final SaveData action = (SaveData) Overlay.actions.elementAt(l);
                    if (action.type == 'B' && action.x <= unit.x + unit.offsetX) {
                        action.done = 2;
                        return true;
                    }
                }

            }
        }
        // Also reached for any other action code, or when no 'B' action lies within reach.
        return false;
    }

    /**
     * Returns the number of units, never less than zero.
     */
    public int getUnitCount() {
        // Clamped, so a negative unitCount reads as an empty list in executeMove's bounds check
        // and in planCounterMove's loop.
        if (Overlay.unitCount < 0) {
            return 0;
        } else {
            return Overlay.unitCount;
        }
    }

    /**
     * Returns a copy of the slot template of the given type, or null if there is none.
     */
    ActorState copyTemplate(final char c) {
        // Returns null, the same result as a missing template, whenever Renderer.verifyKey14() is
        // true.
        if (Renderer.verifyKey14()) {
            return null;
        }
        // Every array entry up to a match is read, so a null entry reached first throws
        // NullPointerException; when types repeat, the lowest index wins.
        for (int length = this.templates.length, index = 0; index < length; index++) {
            if (this.templates[index].variant == c) {
                // Each call builds a new ActorState from the template, so repeated lookups return
                // distinct objects.
                return new ActorState(this.templates[index]);
            }
        }
        return null;
    }

    /**
     * Returns the number of actions, never less than zero.
     */
    public int getActionCount() {
        // Same clamp as getUnitCount, applied to actionCount.
        if (Overlay.actionCount < 0) {
            return 0;
        } else {
            return Overlay.actionCount;
        }
    }

    /**
     * Adds a random number of units whose kinds are picked at random from the current cells.
     */
    public void spawnRandomUnits() {
        // Adds between 0 and 12 units, as Screen.randomRange sets its bounds, so a call may add
        // none.
        final int count = Screen.randomRange(0, 12);
        for (int index = 0; index < count; index++) {
            final int roll = Screen.randomRange(0, 6);
            // kind is reset on each iteration. Rolls 0 to 5 map to 'D', 'F', 'A', 'U', 'B' and 'C'
            // (68, 70, 65, 85, 66, 67), and any other roll falls back to 'D'.
            int kind = 68;
            if (roll == 0) {
                kind = 68;
            } else if (roll == 1) {
                kind = 70;
            } else if (roll == 2) {
                kind = 65;
            } else if (roll == 3) {
                kind = 85;
            } else if (roll == 4) {
                kind = 66;
            } else if (roll == 5) {
                kind = 67;
            } else {
                kind = 68;
            }

            ScoreState cell = new ScoreState();

            // Same search as spawnRandomWeapons: the first cell of that kind, or else the last cell
            // scanned.
            for (int cellIndex = 0; cellIndex < Overlay.state.count; cellIndex++) {
                cell = (ScoreState) Overlay.cells.elementAt(cellIndex);

                if (cell.kind == kind) {
                    break;
                }

            }

            Object obj = null;
            // There is no zero-kind check here. A unit is skipped only when copyTemplate finds no slot
            // of that type and returns null.
            if ((obj = this.copyTemplate((char) cell.kind)) != null) {
                ((ActorState) obj).target = cell.amount;
                this.configureUnit((ActorState) obj, index);
            }
        }
    }

    /**
     * Adds a random number of units whose kinds are picked at random from a smaller set of the current cells.
     */
    public void spawnFewRandomUnits() {
        // Adds up to 7 units from only four kinds: rolls 0 to 3 give 'D', 'F', 'A' and 'U', and
        // any other roll gives 'D'.
        final int count = Screen.randomRange(0, 7);
        for (int index = 0; index < count; index++) {
            final int roll = Screen.randomRange(0, 4);
            int kind = 68;
            if (roll == 0) {
                kind = 68;
            } else if (roll == 1) {
                kind = 70;
            } else if (roll == 2) {
                kind = 65;
            } else if (roll == 3) {
                kind = 85;
            } else {
                kind = 68;
            }

            ScoreState cell = new ScoreState();

            // Uses the same cell search and last-cell fallback as spawnRandomUnits.
            for (int cellIndex = 0; cellIndex < Overlay.state.count; cellIndex++) {
                cell = (ScoreState) Overlay.cells.elementAt(cellIndex);

                if (cell.kind == kind) {
                    break;
                }

            }

            Object obj = null;
            // Skipped when copyTemplate returns null. Otherwise the target comes from the cell's
            // amount, and configureUnit receives the loop index.
            if ((obj = this.copyTemplate((char) cell.kind)) != null) {
                ((ActorState) obj).target = cell.amount;
                this.configureUnit((ActorState) obj, index);
            }
        }
    }

    /*
     * Runs the per-frame update and drawing for enemy actors in the shared static units list and for
     * the projectiles they fire, which are kept in the shared static actions list. Each routine takes
     * a list index and may shift that element sideways for scrolling when canPush() is false. It then
     * draws the current frame through the controller's renderer and either advances a step counter or
     * resets the actor with finished = 1, timer = 0 and step = 0. Attack routines create SaveData
     * entries with addEntry, and advanceShot later moves, collides and retires them with removeEntry.
     * Within one call the position always changes before collisions are tested and the frame is drawn,
     * so the drawn frame matches the tested position.
     */

    /**
     * Moves one kind 66 entry at indices[0], resolves its hit, bounds and collision cases, and
     * draws it. The index is passed in an array so that after removeEntry the method can decrement
     * the caller's index, and a caller that then increments it lands on the same position again.
     * Returns true only when an entry was removed and actionCount is zero afterwards; a negative
     * index, an entry of another kind, or an entry that survives gives false.
     */
    private boolean advanceShot(int[] indices) {
        int variant = 0;
        if (0 > indices[0]) {
            return false;
        }
        SaveData entry = (SaveData) actions.elementAt(indices[0]);
        // In phase 0 or below, velocity is reset to x on every call, so for non-'A' entries it
        // follows x and both shift by the same 8 per frame; phase 1 keeps velocity as a fall
        // speed.
        if (entry.phase <= 0) {
            entry.velocity = entry.x;
        }
        if (entry.kind == 66) {
            if (entry.side == 76) {
                // Type 'C' drifts diagonally 8 per frame, decreasing x and increasing y on side
                // 76; the side 82 branch mirrors x.
                if (entry.type == 'C') {
                    entry.x -= 8;
                    entry.y += 8;
                } else if (entry.type == 'A') {
                    // Type 'A' climbs 16 per frame in phase 0 and, in phase 1, falls with a speed
                    // that grows by 1 each frame. From velocity 0 the y steps are 1, 2, 3, so y
                    // has grown by 6 after three frames. The local variant records which frame to
                    // draw further down.
                    if (entry.phase == 0) {
                        entry.x -= 16;
                        entry.y -= 16;
                        entry.velocity -= 16;
                        entry.frameA = 23;
                        entry.frameB = 24;
                        variant = 1;
                    } else if (entry.phase == 1) {
                        entry.velocity++;
                        entry.y += entry.velocity;
                        entry.frameA = 7;
                        entry.frameB = 30;
                        variant = 3;
                    }
                } else {
                    entry.x -= 8;
                    entry.velocity -= 8;
                }
                // Scroll compensation applies only when canPush() is false. Key 87 shifts by
                // config.stepDistance and keys 82 or 74 by config.stepSize. The sign depends on whether the
                // entry's side differs from player.dir, and the side 82 branch uses the opposite
                // signs.
                if (!canPush()) {
                    if (entry.side != Stage.player.dir) {
                        if (Stage.player.action == 87) {
                            entry.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            entry.x -= Stage.config.stepSize;
                        }
                    } else if (Stage.player.action == 87) {
                        entry.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        entry.x += Stage.config.stepSize;
                    }
                }
                // A pending hit removes the entry after one last drawn frame. The vertical jitter
                // is +15 when randomRange(0, 2) returns 0 and -15 otherwise, and only type 'A'
                // uses it on this side.
                if (entry.hit == 1) {
                    int jitter;
                    if (Screen.randomRange(0, 2) == 0) {
                        jitter = 15;
                    } else {
                        jitter = -15;
                    }
                    if (entry.type == 'A') {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y + jitter, Renderer.bossExtraImages[entry.sprite][3]);
                    } else {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.gameTextImages[Screen.randomRange(0, 2)]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y >= 180 && entry.type == 'C') {
                    controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y <= 0 && entry.phase == 0 && entry.type == 'A') {
                    entry.phase = 1;
                    entry.x = Stage.player.x + Stage.config.xOffset + Screen.randomRange(0, 30) - 15;
                    entry.velocity = 0;
                } else if (entry.y >= 250 && entry.type == 'A' && entry.phase == 1) {
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if ((entry.type != 'A' || entry.phase != 0) && handleCollision(indices[0])) {
                    if (entry.type == 'A') {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][3]);
                    } else {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.type == 'A') {
                    if (variant == 1) {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][2]);
                    } else if (variant == 3) {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][3]);
                    }
                } else {
                    // entry.type != 'A'
                    controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                }
            } else if (entry.side == 82) {
                if (entry.type == 'C') {
                    entry.x += 8;
                    entry.y += 8;
                } else if (entry.type == 'A') {
                    if (entry.phase == 0) {
                        entry.x += 16;
                        entry.y -= 16;
                        entry.velocity += 16;
                        entry.frameA = 23;
                        entry.frameB = 24;
                        variant = 1;
                    } else if (entry.phase == 1) {
                        entry.velocity++;
                        entry.y += entry.velocity;
                        entry.frameA = 7;
                        entry.frameB = 30;
                        variant = 3;
                    }
                } else {
                    entry.x += 8;
                    entry.velocity += 8;
                }
                if (!canPush()) {
                    if (entry.side != Stage.player.dir) {
                        if (Stage.player.action == 87) {
                            entry.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            entry.x += Stage.config.stepSize;
                        }
                    } else if (Stage.player.action == 87) {
                        entry.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        entry.x -= Stage.config.stepSize;
                    }
                }
                // Unlike side 76, both types get the random ±15 jitter here and both draw from
                // bossExtraImages.
                if (entry.hit == 1) {
                    int jitter;
                    if (Screen.randomRange(0, 2) == 0) {
                        jitter = 15;
                    } else {
                        jitter = -15;
                    }
                    if (entry.type == 'A') {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y + jitter, Renderer.bossExtraImages[entry.sprite][3]);
                    } else {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y + jitter, Renderer.bossExtraImages[entry.sprite][0]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y >= 180 && entry.type == 'C') {
                    controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y <= 0 && entry.phase == 0 && entry.type == 'A') {
                    entry.phase = 1;
                    entry.x = Stage.player.x + Stage.config.xOffset + Screen.randomRange(0, 30) - 15;
                    entry.velocity = 0;
                } else if (entry.y >= 250 && entry.type == 'A' && entry.phase == 1) {
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if ((entry.type != 'A' || entry.phase != 0) && handleCollision(indices[0])) {
                    if (entry.type == 'A') {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][3]);
                    } else {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.type == 'A') {
                    if (variant == 1) {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][2]);
                    } else if (variant == 3) {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][3]);
                    }
                } else {
                    // entry.type != 'A'
                    controller.getRenderer().drawRegionOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                }
            }
        }
        // Reached when the entry survives the frame or its kind is not 66.
        return false;
    }

    /**
     * Drives a seven-step attack (steps 0 to 6) for the actor at index. Step 2 queues sound 0 and
     * clears screen region 2. Steps 0–1 draw frame 2, steps 2–3 frame 7 and step 6 frame 8, while
     * steps 4 and 5 draw nothing. Variant 79 fires two entries at step 3 and repeats the step 2–6
     * cycle through attackRepeats; other variants test collisions at step 2. Finishing resets the actor
     * to step 0 with finished = 1, and it stands again ('S') as runStrike's finish does.
     */
    private void runAttack(int index) {
        ActorState actor = (ActorState) units.elementAt(index);
        SaveData entry = new SaveData();
        int maxStep = 6;
        // Checked before any drawing, so the sound is queued again every time the variant 79 loop
        // returns to step 2.
        if (actor.frame == 2) {
            controller.getSoundManager().queueEvent(0, false, SoundManager.defaultChannel, 0);
        }
        // The scroll compensation here matches advanceShot, so the actor and its projectiles shift
        // by the same amount in a frame.
        if (actor.dir == 76) {
            if (!canPush()) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 87) {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        actor.x -= Stage.config.stepSize;
                    }
                } else if (Stage.player.action == 87) {
                    actor.x += Stage.config.stepDistance;
                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                    actor.x += Stage.config.stepSize;
                }
            }
            if (actor.frame < 2) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
            } else if (actor.frame >= 2 && actor.frame < 4) {
                if (actor.frame == 2) {
                    controller.getRenderer().clearScreenRegion(2);
                }
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][7]);
            } else if (actor.frame >= 4 && actor.frame == maxStep) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][8]);
            }
            if (actor.variant == 79) {
                // Spawns a pair of type 'X', kind 65 entries at step 3, one 10 left of the actor's
                // offset x and one 10 right of its far edge (offsetX + extent). Each limit is the
                // actor's top (y - footOffset) minus its own random roll of 20 to 120. With y 150,
                // footOffset 20 and a roll of 50, limit is 80. The entries start at phase 0,
                // velocity 0 and hit 0.
                if (actor.frame == 3) {
                    int roll = Screen.randomRange(20, 120);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX - 10;
                    entry.y = 170 - Renderer.stageLifts[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 76;
                    entry.width = actor.y - actor.height - roll;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                    int roll2 = Screen.randomRange(20, 120);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX + actor.width + 10;
                    entry.y = 170 - Renderer.stageLifts[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 76;
                    entry.width = actor.y - actor.height - roll2;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                }
            } else if (actor.variant == 75 && actor.frame == 2) {
                checkCollisions(index);
            }
        } else if (actor.dir == 82) {
            if (!canPush()) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 87) {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        actor.x += Stage.config.stepSize;
                    }
                } else if (Stage.player.action == 87) {
                    actor.x -= Stage.config.stepDistance;
                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                    actor.x -= Stage.config.stepSize;
                }
            }
            if (actor.frame < 2) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
            } else if (actor.frame >= 2 && actor.frame < 4) {
                if (actor.frame == 2) {
                    controller.getRenderer().clearScreenRegion(2);
                }
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][7]);
            } else if (actor.frame >= 4 && actor.frame == maxStep) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][8]);
            }
            if (actor.variant == 79) {
                if (actor.frame == 3) {
                    // The first roll on side 82 uses an upper bound of 100 where the other rolls
                    // use 120.
                    int roll = Screen.randomRange(20, 100);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX - 10;
                    entry.y = 170 - Renderer.stageLifts[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 82;
                    entry.width = actor.y - actor.height - roll;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                    int roll2 = Screen.randomRange(20, 120);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX + actor.width + 10;
                    entry.y = 170 - Renderer.stageLifts[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 82;
                    entry.width = actor.y - actor.height - roll2;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                }
            } else if (actor.frame == 2) {
                checkCollisions(index);
            }
        }
        // At the last step the method returns before step++, so a step reset here is exactly what
        // the next call sees.
        if (actor.frame == maxStep) {
            // Variant 79 goes back to step 2 each time it reaches step 6, adding one to attackRepeats
            // each time. On the seventh arrival attackRepeats becomes 7, which exceeds 6, so attackRepeats
            // returns to 0 and the actor finishes. That gives seven passes through steps 2 to 6.
            if (actor.variant == 79) {
                attackRepeats++;
                if (attackRepeats > 6) {
                    attackRepeats = 0;
                    actor.finished = 1;
                    actor.timer = 0;
                    actor.frame = 0;
                    setMove(index, actor.x, actor.y, actor.dir, 'S', 0, 1);
                    return;
                }
                actor.frame = 2;
            } else {
                actor.finished = 1;
                actor.timer = 0;
                actor.frame = 0;
                setMove(index, actor.x, actor.y, actor.dir, 'S', 0, 1);
            }
            return;
        }
        actor.frame++;
    }

    /**
     * Shows frame 2 only on even steps (0, 2, 4), so the sprite appears on alternate calls. After
     * six calls step reaches 6, code becomes 87 and timer and step reset. No scroll compensation
     * is done here.
     */
    private void blinkUnit(int index) {
        int maxSteps = 6;
        ActorState actor = (ActorState) units.elementAt(index);
        if (actor.dir == 76) {
            if (actor.frame % 2 == 0) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
            }
        } else if (actor.dir == 82) {
            // actor.side == RIGHT
            if (actor.frame % 2 == 0) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
            }
        }
        actor.frame++;
        if (actor.frame >= maxSteps) {
            actor.code = 87;
            actor.timer = 0;
            actor.frame = 0;
        }
    }

    /**
     * Cycles cornerImages by step: step 0 shows image 0, step 1 image 1, step 2 image 2 only when
     * code is 71, and steps 3 to 5 image 3. After step 5 the counter wraps to 0 and code is set to
     * 71. This means step 2 draws nothing on a first pass unless code was already 71. The draw
     * position ignores side and always uses drawImageOffset.
     */
    private void animateCornerImages(int index) {
        int lastStep = 5;
        ActorState actor = (ActorState) units.elementAt(index);
        if (actor.frame == 0) {
            controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.cornerImages[0]);
        } else if (actor.frame == 1) {
            controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.cornerImages[1]);
        } else if (actor.frame == 2) {
            if (actor.code == 71) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.cornerImages[2]);
            }
        } else {
            controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.cornerImages[3]);
        }
        actor.frame++;
        if (actor.frame > lastStep) {
            actor.frame = 0;
            actor.code = 71;
        }
    }

    /**
     * Runs a windup-and-strike sequence of total + 1 steps for actors whose kind is not 'A', 'J',
     * 'K' or 'C'. Steps before total - 1 show frame 2, step total - 1 shows frame 0 and any step
     * from total on shows frame 1. Melee kinds 'R', 'H', 'T' and 'F' may end early on a collision,
     * and kind 'S' fires one kind 66 entry at step total, which advanceShot then animates. For
     * example, with total 4, steps 0–2 wind up, step 3 strikes, step 4 fires, and the fifth call
     * finishes the actor.
     */
    private void runStrike(int index) {
        ActorState actor = (ActorState) units.elementAt(index);
        SaveData entry = new SaveData();
        int total = actor.total;
        if (actor.type != 'A' && actor.type != 'J' && actor.type != 'K' && actor.type != 'C') {
            if (actor.type == 'R' || actor.type == 'H' || actor.type == 'T') {
                // The strike sound plays once, on the step that shows frame 0: sound 0 for 'R',
                // 'H' and 'T' unless variant is 76, and sound 1 for 'S' only with variant 65.
                if (actor.frame == total - 1 && actor.variant != 76) {
                    controller.getSoundManager().queueEvent(0, false, SoundManager.defaultChannel, 0);
                }
            } else if (actor.type == 'S' || actor.type == 'J') {
                if (actor.frame == total - 1 && actor.variant == 65) {
                    controller.getSoundManager().queueEvent(1, false, SoundManager.defaultChannel, 1);
                }
            }
            if (actor.dir == 76) {
                if (!canPush()) {
                    if (actor.dir != Stage.player.dir) {
                        if (Stage.player.action == 87) {
                            actor.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            actor.x -= Stage.config.stepSize;
                        }
                    } else if (Stage.player.action == 87) {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        actor.x += Stage.config.stepSize;
                    }
                }
                if (actor.frame < total - 1) {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
                } else if (actor.frame == total - 1) {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][0]);
                } else if (actor.frame >= total) {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][1]);
                }
                if (actor.type == 'R' || actor.type == 'H' || actor.type == 'T' || actor.type == 'F') {
                    // From the strike step on, each frame tests checkCollisions; a positive result
                    // ends the sequence at once without the final step++. The test is inside &&,
                    // so it runs only when step >= total - 1.
                    if (actor.frame >= total - 1 && checkCollisions(index) > 0) {
                        // Key 77 against an 'F' cuts strength by 20 but never below a floor that
                        // depends on variant: 75 gives 20, 72 gives 30, 69 gives 35, 79 gives 40.
                        // For example, strength 45 with variant 72 drops to 25 and is raised back
                        // to 30. Other variants have no floor.
                        if (Stage.player.action == 77 && actor.type == 'F') {
                            actor.strength -= 20;
                            if (actor.variant == 75) {
                                if (actor.strength <= 20) {
                                    actor.strength = 20;
                                }
                            } else if (actor.variant == 72) {
                                if (actor.strength <= 30) {
                                    actor.strength = 30;
                                }
                            } else if (actor.variant == 69) {
                                if (actor.strength <= 35) {
                                    actor.strength = 35;
                                }
                            } else if (actor.variant == 79 && actor.strength <= 40) {
                                actor.strength = 40;
                            }
                        }
                        actor.finished = 1;
                        actor.timer = 0;
                        actor.frame = 0;
                        return;
                    }
                } else if (actor.type == 'S') {
                    // Variant 83 fires a type 'V' entry, which advanceShot moves in a straight
                    // line. Every other variant fires type 'A', which rises, is re-aimed and
                    // falls.
                    if (actor.frame == total) {
                        if (actor.variant == 83) {
                            entry.type = 'V';
                        } else {
                            entry.type = 'A';
                        }
                        entry.kind = 66;
                        entry.x = actor.x + actor.offsetX;
                        entry.frameA = 30;
                        entry.frameB = 7;
                        // Variant 65 aims at the player: limit is player.x + config.xOffset and extra
                        // is its distance from the spawn x, e.g. 200 - 120 = 80. This variant also
                        // multiplies actor.damage by 5 on every firing. Other variants start lower
                        // (+38 rather than +20) and set limit spacing to the left.
                        if (actor.variant == 65) {
                            entry.y = actor.y - actor.height + 20;
                            entry.width = Stage.player.x + Stage.config.xOffset;
                            entry.extra = entry.width - (actor.x + actor.offsetX);
                            actor.damage *= 5;
                        } else {
                            entry.y = actor.y - actor.height + 38;
                            entry.width = actor.x + actor.offsetX - actor.attackRange;
                        }
                        entry.side = 76;
                        entry.phase = 0;
                        entry.velocity = 0;
                        entry.sprite = actor.kind;
                        addEntry(entry);
                    }
                }
                // Runs every frame after the attack logic, but not on the early return after a
                // melee hit.
                drawUnitEffect(index);
            } else if (actor.dir == 82) {
                // actor.side == RIGHT
                if (!canPush()) {
                    if (actor.dir != Stage.player.dir) {
                        if (Stage.player.action == 87) {
                            actor.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            actor.x += Stage.config.stepSize;
                        }
                    } else if (Stage.player.action == 87) {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        actor.x -= Stage.config.stepSize;
                    }
                }
                if (actor.frame < total - 1) {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
                }
                if (actor.frame == total - 1) {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][0]);
                } else if (actor.frame >= total) {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][1]);
                }
                if (actor.type == 'R' || actor.type == 'H' || actor.type == 'T' || actor.type == 'F') {
                    if (actor.frame >= total - 1 && checkCollisions(index) > 0) {
                        if (Stage.player.action == 77 && actor.type == 'F') {
                            actor.strength -= 20;
                            if (actor.variant == 75) {
                                if (actor.strength <= 20) {
                                    actor.strength = 20;
                                }
                            } else if (actor.variant == 72) {
                                if (actor.strength <= 30) {
                                    actor.strength = 30;
                                }
                            } else if (actor.variant == 69) {
                                if (actor.strength <= 35) {
                                    actor.strength = 35;
                                }
                            } else if (actor.variant == 79 && actor.strength <= 40) {
                                actor.strength = 40;
                            }
                        }
                        actor.finished = 1;
                        actor.timer = 0;
                        actor.frame = 0;
                        return;
                    }
                } else if (actor.type == 'S') {
                    if (actor.frame == total) {
                        if (actor.variant == 83) {
                            entry.type = 'V';
                        } else {
                            entry.type = 'A';
                        }
                        entry.kind = 66;
                        // On side 82 the spawn point is the actor's far edge (offsetX + extent)
                        // rather than its offset x.
                        entry.x = actor.x + actor.offsetX + actor.width;
                        entry.y = actor.y + actor.height + 30;
                        entry.frameA = 30;
                        entry.frameB = 7;
                        if (actor.variant == 65) {
                            entry.y = actor.y - actor.height + 20;
                            entry.width = Stage.player.x + Stage.config.xOffset;
                            entry.extra = Stage.player.x + Stage.config.xOffset - (actor.x + actor.offsetX + actor.width);
                            // Because extra is the target minus the spawn x, adding it back to the
                            // spawn x gives player.x + config.xOffset again.
                            entry.width = actor.x + actor.offsetX + actor.width + entry.extra;
                            actor.damage *= 5;
                        } else {
                            entry.y = actor.y - actor.height + 38;
                            // The non-aimed limit lies spacing - 30 to the right of the spawn
                            // edge.
                            entry.width = actor.x + actor.offsetX + actor.width + actor.attackRange - 30;
                        }
                        entry.side = 82;
                        entry.phase = 0;
                        entry.velocity = 0;
                        entry.sprite = actor.kind;
                        addEntry(entry);
                    }
                }
                drawUnitEffect(index);
            }
            // step advances after drawing, and once it passes total the actor finishes and stands
            // again ('S'); the strike and fire steps therefore each run exactly once unless a
            // collision ends the sequence earlier.
            actor.frame++;
            if (actor.frame > total) {
                actor.finished = 1;
                actor.timer = 0;
                actor.frame = 0;
                setMove(index, actor.x, actor.y, actor.dir, 'S', 0, 1);
            }
        }
    }

    /*
     * Runs one tick of the units and the weapon entries they fire. updateUnit moves an 'L' unit left,
     * corrects for scrolling when canPush() is false, draws it, and may append a kind 'S' SaveData to
     * actions through addEntry. advanceItem then moves each entry down to ground height (from
     * groundY) or along an arc, and applies score, kill or reward effects when handleCollision
     * reports a hit. advanceBottomFire adds mode-dependent drift and frame cycling, while drawByHealth,
     * animateUnit and drawIdleUnit draw units by energy. State is shared through the static units,
     * actions and actionCount. The entry index is passed in a one-element array so that removals here
     * can move the caller's index.
     */

    /**
     * Draws and cycles the entry at counter[0]. It returns true only when actionCount is already
     * zero; every other path returns false, including the one that removes the entry. numFrames
     * and yOffset default to 0, so outside modes 3 and MODE_TWO the frame resets every tick and
     * image 0 is always drawn.
     */
    private boolean advanceBottomFire(int[] counter) {
        int numFrames = 0;
        int yOffset = 0;
        // Exits before elementAt, which would fail on an empty list.
        if (actionCount == 0) return true;
        SaveData entry = (SaveData) actions.elementAt(counter[0]);
        if (entry == null) System.out.println("weapon null");
        // In mode 3 the cycle is frames 0 and 1. The entry also drifts one pixel per tick, right
        // when getCounter(2) is 0 and left otherwise.
        if (GameDatabase.userInfo.mode == 3) {
            numFrames = 1;
            // hitCount is a long. Only an entry with exactly one hit sinks 10 pixels per tick.
            if (entry.hitCount == 1L) entry.y += 10;
            if (controller.getGame().getCounter(2) == 0) entry.x++;
            else entry.x--;
        } else if (GameDatabase.userInfo.mode == Overlay.MODE_TWO) {
            numFrames = 2;
            yOffset = 5;
        }
        // Example: in MODE_TWO, frame runs 0, 1, 2, 0 with images 0, 1 and 2; in mode 3 it runs 0,
        // 1, 0.
        if (entry.kind == 'S') {
            if (entry.frame == 0) controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
            else if (entry.frame == 1) controller.getRenderer().drawImageOffset(entry.x, entry.y + yOffset, Renderer.bossExtraImages[entry.sprite][1]);
            else if (entry.frame == 2) controller.getRenderer().drawImageOffset(entry.x, entry.y + yOffset, Renderer.bossExtraImages[entry.sprite][2]);
            entry.frame++;
            if (entry.frame > numFrames) entry.frame = 0;
        }
        // A mode 3 entry that reaches y 274 is removed. The remaining 'E' entries are then laid
        // out by list position at x = 10 + i*40 (index 0 at 10, index 2 at 90), which closes the
        // gap left by the removal.
        if (GameDatabase.userInfo.mode == 3 && entry.y >= 274) {
            removeEntry(counter[0]);
            // Written through the array, so the caller sees the index step back after the removal.
            counter[0]--;
            for (int i = 0; i < getActionCount(); i++) {
                SaveData nextEntry = (SaveData) actions.elementAt(i);
                if (nextEntry.type == 'E') nextEntry.x = 10 + i * 40;
            }
            return false;
        }
        return false;
    }

    /**
     * Chooses the image column from energy: above 250 gives 0, 151 to 250 gives 1, 1 to 150 gives
     * 2, and zero or below gives 3. For example, energy 200 draws column 1. Drawing height is y
     * minus offsetY.
     */
    private void drawByHealth(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        if (actor.hp > 250) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][0]);
        else if (actor.hp <= 250 && actor.hp > 150) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][1]);
        else if (actor.hp <= 150 && actor.hp > 0) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
        else controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][3]);
    }

    /**
     * Draws the same energy-based body image as drawByHealth, then an overlay jittered by
     * Screen.randomRange offsets in x (-5, 5) and y (-8, 8). The overlay image comes from the
     * distance band: 14 or more uses 4 or 5, 7 to 13 uses 2 or 3, and below 7 uses 0 or 1. The
     * lower image of each pair is used while frame is under 3.
     */
    private void animateUnit(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        int offX = Screen.randomRange(-5, 5);
        int offY = Screen.randomRange(-8, 8);
        // Runs only on frame 0, so the dialog call happens once per animation cycle rather than
        // every tick.
        if (actor.frame == 0) controller.getSoundManager().queueEvent(22, false, SoundManager.defaultChannel, 22);
        if (actor.hp > 250) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][0]);
        else if (actor.hp <= 250 && actor.hp > 150) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][1]);
        else if (actor.hp <= 150 && actor.hp > 0) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][2]);
        else controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][3]);
        if (actor.power >= 14) {
            if (actor.frame < 3) controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.height + offY, Renderer.gameTextImages[4]);
            else controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.height + offY, Renderer.gameTextImages[5]);
        } else if (actor.power >= 7 && actor.power < 14) {
            if (actor.frame < 3) controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.height + offY, Renderer.gameTextImages[2]);
            else controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.height + offY, Renderer.gameTextImages[3]);
        } else {
            if (actor.frame < 3) controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.height + offY, Renderer.gameTextImages[0]);
            else controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.height + offY, Renderer.gameTextImages[1]);
        }
        // Column 4 is an extra layer drawn 10 pixels left of and 3 pixels below the body position.
        controller.getRenderer().drawImageOffset(actor.x - 10, actor.y - actor.height + 3, Renderer.bossImages[actor.kind][4]);
        actor.frame++;
        // After frames 0, 1 and 2 the cycle ends. The unit is put into a 50-tick delay with
        // waitTicks cleared, so the next call starts again at frame 0.
        if (actor.frame > 2) {
            actor.tick = 0;
            actor.frame = 0;
            actor.delay = 50;
        }
    }

    /**
     * Always uses column 3, the same image drawByHealth shows at zero energy.
     */
    private void drawIdleUnit(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][3]);
    }

    /**
     * Only units with actionType 'L' change here. They move left by speed each call, alternate
     * between images 0 and 1, and may fire one entry.
     */
    private void updateUnit(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        int w = 0;
        int h = 0;
        int imgIdx = 0;
        int fire = 0;
        SaveData newEntry = new SaveData();
        if (actor.dir == 'L') {
            actor.x -= actor.step;
            // When canPush() is false, the unit is shifted to offset the step. If actionType
            // differs from player.dir it moves left by stepX for key 'W' or by stepY for 'R'
            // or 'J'; otherwise it moves right by the same amounts. advanceItem repeats this
            // pattern for 'L' entries.
            if (!canPush()) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') actor.x -= Stage.config.stepDistance;
                    else if (Stage.player.action == 'R' || Stage.player.action == 'J') actor.x -= Stage.config.stepSize;
                } else {
                    if (Stage.player.action == 'W') actor.x += Stage.config.stepDistance;
                    else if (Stage.player.action == 'R' || Stage.player.action == 'J') actor.x += Stage.config.stepSize;
                }
            }
            if (actor.frame % 2 == 0) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][0]);
            else controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][1]);
            // A 'D' unit fires when Stage.player.y + height + width/2 exceeds its right edge.
            // Example: 100 + 20 + 40/2 = 140 against x 100 plus width 30 = 130, so it fires with a
            // 10x10 box and sprite 6.
            if (actor.type == 'D') {
                if (Stage.player.y + Stage.config.height + Stage.config.width / 2 - (actor.x + actor.offsetX) > 0 && actor.busy != 1) {
                    fire = 1;
                    w = 10;
                    h = 10;
                    imgIdx = 6;
                }
            } else if (actor.timer - actor.x >= 0 && actor.busy != 1) {
                if (actor.type == 'M') { w = 16; h = 15; imgIdx = 5; }
                else if (actor.type == 'J') { w = 15; h = 13; imgIdx = 9; }
                else if (actor.type == 't') { w = 18; h = 18; imgIdx = 10; }
                else if (actor.type == 'P') { w = 17; h = 12; imgIdx = 7; }
                else if (actor.type == 'N') { w = 15; h = 15; imgIdx = 8; }
                fire = 1;
            }
            // The entry starts at the unit's right edge, falling ('S', 'L') with frame and done
            // cleared. Setting busy to 1 blocks further shots, and nothing in this method clears
            // it.
            if (fire != 0) {
                newEntry.type = actor.type;
                newEntry.kind = 'S';
                newEntry.x = actor.x + actor.offsetX;
                newEntry.y = actor.y - actor.height;
                newEntry.w = w;
                newEntry.h = h;
                newEntry.sprite = imgIdx;
                newEntry.side = 'L';
                newEntry.frame = 0;
                newEntry.done = 0;
                addEntry(newEntry);
                actor.busy = 1;
            }
            actor.frame++;
        }
    }

    /**
     * Advances the entry at counter[0] for one tick. It returns true only when a removal or effect
     * leaves actionCount at zero. Nothing happens when Renderer.verifyKey14() returns true.
     */
    private boolean advanceItem(int[] counter) {
        if (Renderer.verifyKey14()) return false;
        controller.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, Stage.player.y + Stage.config.height);
        SaveData entry = (SaveData) actions.elementAt(counter[0]);
        if (entry.kind == 'S') {
            // Falling entries drop 10 pixels per tick, with the same scroll correction as units.
            if (entry.side == 'L') {
                entry.y += 10;
                if (!canPush()) {
                    if (entry.side != Stage.player.dir) {
                        if (Stage.player.action == 'W') entry.x -= Stage.config.stepDistance;
                        else if (Stage.player.action == 'R' || Stage.player.action == 'J') entry.x -= Stage.config.stepSize;
                    } else {
                        if (Stage.player.action == 'W') entry.x += Stage.config.stepDistance;
                        else if (Stage.player.action == 'R' || Stage.player.action == 'J') entry.x += Stage.config.stepSize;
                    }
                }
                // The ground height is taken at the entry's own x, plus 31. The entry is clamped
                // there once it reaches or passes that height.
                int limitY = controller.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, entry.x) + 31;
                if (entry.y >= limitY) {
                    entry.y = limitY;
                    // On the first landing, frame restarts at 0 and done becomes 1. The 60-tick
                    // lifetime at the bottom of the method therefore counts from the landing.
                    if (entry.done == 0) {
                        entry.frame = 0;
                        entry.done = 1;
                    }
                    // From frame 50 onward only even frames draw, which makes the landed entry
                    // blink before removal.
                    if (entry.frame >= 50) {
                        if (entry.frame % 2 == 0) controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                    } else {
                        // Each landed 'H' entry counts one hit per tick while frame is below 50.
                        // It is removed once hitCount reaches 5, which is about five ticks after
                        // landing.
                        if (entry.type == 'H') {
                            entry.hitCount++;
                            if (entry.hitCount >= 5L) {
                                removeEntry(counter[0]);
                                counter[0]--;
                                if (actionCount == 0) return true;
                                return false;
                            }
                        } else if (entry.type == 'N') {
                            if (entry.frame % 2 == 0) controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                            else controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][1]);
                        } else {
                            controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                        }
                    }
                    // A 'D' entry draws image 2 and is removed as soon as it lands, before any
                    // collision check.
                    if (entry.type == 'D') {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][2]);
                        removeEntry(counter[0]);
                        counter[0]--;
                        if (actionCount == 0) return true;
                        return false;
                    }
                    // On a landed hit, codes M, J, t and P apply their effect, call playMenuChoice(1)
                    // and remove the entry. An 'N' entry adds 10 to the score and becomes 'H',
                    // then expires through the hit count above. Every hit returns early, so frame
                    // is not advanced on that tick.
                    if (handleCollision(counter[0])) {
                        if (entry.type == 'M') {
                            controller.getScreen().heal(4);
                            controller.getGame().updateFrame();
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.type == 'J') {
                            BattleEngine.kills++;
                            GameDatabase.userInfo.score += 500;
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.type == 't') {
                            BattleEngine.weaponPickedUp = true;
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.type == 'P') {
                            Stage.config.x += 30;
                            controller.getGame().resetPosition();
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.type == 'N') {
                            GameDatabase.userInfo.score += 10;
                            // Caps the score. Example: 999995 + 10 = 1000005, which is stored as
                            // 999999.
                            if (GameDatabase.userInfo.score > 999999) GameDatabase.userInfo.score = 999999;
                            entry.type = 'H';
                            controller.getSoundManager().playMenuChoice(0);
                        }
                        if (actionCount == 0) return true;
                        return false;
                    }
                } else {
                    // Airborne hits have the same effects as landed ones, except that a 'D' entry
                    // only draws image 2 and calls updateFrame. It stays in the list and keeps
                    // falling.
                    if (handleCollision(counter[0])) {
                        if (entry.type == 'D') {
                            controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][2]);
                            controller.getGame().updateFrame();
                        } else if (entry.type == 'M') {
                            controller.getScreen().heal(4);
                            controller.getGame().updateFrame();
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.type == 'J') {
                            BattleEngine.kills++;
                            GameDatabase.userInfo.score += 500;
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.type == 't') {
                            BattleEngine.weaponPickedUp = true;
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.type == 'P') {
                            Stage.config.x += 30;
                            controller.getGame().resetPosition();
                            controller.getSoundManager().playMenuChoice(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.type == 'N') {
                            GameDatabase.userInfo.score += 10;
                            if (GameDatabase.userInfo.score > 999999) GameDatabase.userInfo.score = 999999;
                            entry.type = 'H';
                            controller.getSoundManager().playMenuChoice(0);
                        }
                        if (actionCount == 0) return true;
                        return false;
                    } else {
                        // An airborne entry with no hit alternates between images 0 and 1.
                        if (entry.frame % 2 == 0) controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                        else controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][1]);
                    }
                }
                entry.frame++;
                // A landed entry is removed when frame passes 60, which is the 61st increment
                // after landing unless a hit returns first. An airborne entry just wraps its frame
                // to 0.
                if (entry.frame > 60) {
                    entry.frame = 0;
                    if (entry.done == 1) {
                        removeEntry(counter[0]);
                        counter[0]--;
                        if (actionCount == 0) return true;
                        return false;
                    }
                }
            }
        } else if (entry.kind == 'B') {
            // A startX of 0 counts as unset, so it is copied from x. startX then moves with x
            // during the arc but not with the scroll shift below, so targetX - startX tracks
            // horizontal travel toward the target.
            if (entry.startX == 0) entry.startX = entry.x;
            if (entry.done == 0) {
                // Landing height for arcing entries is ground plus 36, taken at the current x.
                int targetY = controller.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, entry.x) + 36;
                if (entry.side == 'L') {
                    // The step per tick is speed/10 + 5. Example: speed 50 gives a step of 10 and
                    // a threshold of 25. With startX 200 and targetX 100 the entry rises while the
                    // gap is below -25, then descends until it is at or below targetY with the gap
                    // at least 0. A speed of 0 descends by 10.
                    if (entry.targetX - entry.startX < -(entry.speed / 2)) {
                        if (entry.targetX - entry.startX < 0) {
                            entry.x -= entry.speed / 10 + 5;
                            entry.startX -= entry.speed / 10 + 5;
                        }
                        entry.y -= entry.speed / 10 + 5;
                    } else {
                        if (entry.targetX - entry.startX < 0) {
                            entry.x -= entry.speed / 10 + 5;
                            entry.startX -= entry.speed / 10 + 5;
                        }
                        if (entry.speed != 0) entry.y += entry.speed / 10 + 5;
                        else entry.y += 10;
                    }
                    if (entry.y >= targetY && entry.targetX - entry.startX >= 0) {
                        if (entry.done == 0) entry.frame = 0;
                        entry.y = targetY;
                        entry.done = 1;
                    }
                } else if (entry.side == 'R') {
                    // Mirror of the 'L' case for rightward arcs. The entry rises while the gap to
                    // targetX exceeds speed/2, and lands once the gap is 0 or less.
                    if (entry.targetX - entry.startX > entry.speed / 2) {
                        if (entry.targetX - entry.startX > 0) {
                            entry.x += entry.speed / 10 + 5;
                            entry.startX += entry.speed / 10 + 5;
                        }
                        entry.y -= entry.speed / 10 + 5;
                    } else {
                        if (entry.targetX - entry.startX > 0) {
                            entry.x += entry.speed / 10 + 5;
                            entry.startX += entry.speed / 10 + 5;
                        }
                        if (entry.speed != 0) entry.y += entry.speed / 10 + 5;
                        else entry.y += 10;
                    }
                    if (entry.y >= targetY && entry.targetX - entry.startX <= 0) {
                        if (entry.done == 0) entry.frame = 0;
                        entry.y = targetY;
                        entry.done = 1;
                    }
                }
            }
            // Unlike falling entries, arcing entries always shift left on a step, whatever their
            // direction.
            if (!canPush()) {
                if (Stage.player.action == 'W') entry.x -= Stage.config.stepDistance;
                else if (Stage.player.action == 'R' || Stage.player.action == 'J') entry.x -= Stage.config.stepSize;
            }
            if (entry.frame % 2 == 0) {
                controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
            } else {
                // After landing, odd frames from 50 onward draw nothing, so the entry blinks
                // before it expires.
                if (entry.done != 1 || entry.frame < 50) controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][1]);
            }
            entry.frame++;
            // A landed arcing entry that is hit scores 10, capped at 999999. It is turned into a
            // falling 'H' entry with done cleared, so from the next tick the 'S' branch handles it
            // and removes it after five landed hits.
            if (entry.done == 1 && handleCollision(counter[0])) {
                GameDatabase.userInfo.score += 10;
                if (GameDatabase.userInfo.score > 999999) GameDatabase.userInfo.score = 999999;
                entry.kind = 'S';
                entry.type = 'H';
                entry.side = 'L';
                entry.done = 0;
                controller.getSoundManager().playMenuChoice(0);
                if (actionCount == 0) return true;
                return false;
            } else if (entry.done == 1 && entry.frame > 60) {
                entry.frame = 0;
                if (entry.done == 1) {
                    removeEntry(counter[0]);
                    counter[0]--;
                    if (actionCount == 0) return true;
                    return false;
                }
            }
        }
        return false;
    }

    /*
     * Draws and advances the per-tick animations of units held in the shared static units vector, each
     * an ActorState addressed by its slot index. animateHit and animateDeath are the entry points;
     * animateDeath either plays a fixed move or hands off by tier to animateLongRange (tier 14 and up),
     * animateMediumRange (7 to 13) or animateShortRange (below 7). Every routine reads and changes the
     * actor's frame counter, position, damage and charge, and shifts x to follow the player's own step
     * whenever canPush() is false. It then draws through the controller's renderer and calls the
     * sound manager's queueEvent with SoundManager.defaultChannel. The range routines remove the unit once frame
     * passes their limit, while animateHit loops back to frame 0 and sets phase 'S'.
     */

    /**
     * Runs one tick of a piece animation for the unit at slot, cycling frames 0 to 5. The jitter
     * bonusX (−5..5) and bonusY (−8..8) is drawn fresh each call, so the text image shakes from
     * tick to tick. Frame 0 is also where type 'F' actors build charge; when a charge fills, the
     * method swaps to a new move and returns before frame is advanced.
     */
    private void animateHit(int slot) {
        ActorState actor = (ActorState) units.elementAt(slot);
        int bonusX = Screen.randomRange(-5, 5);
        int bonusY = Screen.randomRange(-8, 8);

        // Facing left, the body slides right 3 px per tick on frames 0 to 2, 9 px in all, then
        // holds.
        if (actor.dir == 'L') {
            if (actor.frame < 3) {
                actor.x += 3;
            }
            // shift along with the player's own movement
            if (!(canPush())) {
                // When the actor faces away from the player's facing it shifts the opposite way,
                // otherwise with it: by stepX for key 'W', by stepY for 'R' or 'J', and not at all
                // for any other key. The 'R' branch below flips both signs.
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x -= Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x += Stage.config.stepSize;
                    }
                }
            }
            // Clamp so the right edge plus gap never passes bounds.right; e.g. right 240, width 30
            // and gap 10 pin x at 200.
            if (actor.x + actor.offsetX + actor.width >= BattleEngine.bounds.right) {
                actor.x = BattleEngine.bounds.right - actor.width - actor.offsetX;
            }
            // Body image index follows frame: frame 1 uses 2, frame 2 uses 3, and frames 0 and 3
            // to 5 use 4.
            if ((actor.frame) == 1) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][2]);
            } else if ((actor.frame) == 2) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][3]);
            } else {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
            }
            // Tier picks the sound and the text pair: 14 and up uses queueEvent 4 with text
            // images 4/5, 7 to 13 uses 5 with 2/3, and below 7 uses 6 with 0/1. The sound fires
            // only on frame 0; the first text image shows on frames 0 to 2 and the second on
            // frames 3 to 5.
            if (actor.power >= 14) {
                if ((actor.frame) == 0) {
                    controller.getSoundManager().queueEvent(4, false, SoundManager.defaultChannel, 4);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[4]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[5]);
                }
            } else if (actor.power >= 7 && actor.power < 14) {
                if ((actor.frame) == 0) {
                    controller.getSoundManager().queueEvent(5, false, SoundManager.defaultChannel, 5);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[2]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[3]);
                }
            } else {
                if ((actor.frame) == 0) {
                    controller.getSoundManager().queueEvent(6, false, SoundManager.defaultChannel, 6);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[0]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[1]);
                }
            }

        } else if (actor.dir == 'R') {
            // Facing right mirrors the left branch: x slides left 3 px per tick on frames 0 to 2,
            // and the body is drawn with drawRegionOffset instead of drawImageOffset.
            if (actor.frame < 3) {
                actor.x -= 3;
            }
            if (!(canPush())) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x += Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x -= Stage.config.stepSize;
                    }
                }
            }
            // Left clamp: once the right edge reaches bounds.left, x is pinned so the right edge
            // sits exactly on left; e.g. left 0 and width 30 give x = −30.
            if (actor.x + actor.offsetX <= BattleEngine.bounds.left) {
                actor.x = BattleEngine.bounds.left - (actor.offsetX);
            }

            if ((actor.frame) == 1) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][2]);
            } else if ((actor.frame) == 2) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][3]);
            } else {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
            }

            if (actor.power >= 14) {
                if ((actor.frame) == 0) {
                    controller.getSoundManager().queueEvent(4, false, SoundManager.defaultChannel, 4);
                }
                // Text on this side is placed from x + 2·width + gap minus a per-image constant,
                // plus jitter; e.g. x 100, width 30 and gap 10 give 143 for image 4 (−27) and 125
                // for image 5 (−45) before jitter.
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 27 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[4]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 45 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[5]);
                }
            } else if (actor.power >= 7 && actor.power < 14) {
                if ((actor.frame) == 0) {
                    controller.getSoundManager().queueEvent(5, false, SoundManager.defaultChannel, 5);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[2]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[3]);
                }
            } else {
                if ((actor.frame) == 0) {
                    controller.getSoundManager().queueEvent(6, false, SoundManager.defaultChannel, 6);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[0]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[1]);
                }
            }

        }

        // The gauge is drawn 10 px above the body's top at its right edge, except for jobs 'I',
        // 'Y' and 'N' and for type 'F' actors.
        if (actor.variant != 'I' && actor.variant != 'Y' && actor.variant != 'N' && actor.type != 'F') {
            controller.getRenderer().drawGauge(actor.x + actor.offsetX, actor.y - actor.height - 10, actor.hp, actor.maxHealth);
        }
        // Damage is shown at the right edge 20 px above y for one tick only, then cleared so the
        // next call does not draw it again.
        if (actor.danger > 0) {
            controller.getRenderer().drawUnitNumber(actor.x + actor.offsetX, (actor.y) - 20, actor.danger);
            actor.danger = 0;
        }

        // Frame-0 work runs once per six-tick cycle: spawnNearby for tier 14 and up when
        // player.count exceeds 1, then the charge handling.
        if (actor.frame == 0) {
            if (actor.power >= 14 && Stage.player.combo > 1) {
                spawnNearby(slot);
            }

            // charge up and switch to a follow-up move once full
            if (actor.type == 'F') {
                // Each job adds a fixed charge and, on reaching 100, resets to a job-specific
                // floor and starts its follow-up move. After the first fill, 'K' (+10 from 20)
                // needs 8 cycles, 'H' (+15 from 30) and 'E' (+15 from 35) need 5, and 'O' (+20
                // from 40) needs 3.
                if (actor.variant == 'K') {
                    actor.strength += 10;
                    if (actor.strength >= 100) {
                        actor.strength = 20;
                        setMove(slot, actor.x, actor.y, actor.dir, ATTACK_CODE, 0, 1);
                        // Returning here skips both the frame advance and the phase reset below.
                        state.done = 1;
                        return;
                    }

                } else if (actor.variant == 'H') {
                    actor.strength += 15;
                    if (actor.strength >= 100) {
                        actor.strength = 30;
                        setMove(slot, actor.x, actor.y, actor.dir, 'Z', 0, 1);
                        state.done = 1;
                        return;
                    }

                } else if (actor.variant == 'E') {
                    actor.strength += 15;
                    if (actor.strength >= 100) {
                        actor.strength = 35;
                        setMove(slot, actor.x, actor.y, actor.dir, 'X', 0, 1);
                        state.done = 1;
                        return;
                    }

                } else if (actor.variant == 'O') {
                    actor.strength += 20;
                    if (actor.strength >= 100) {
                        actor.strength = 40;
                        // 'O' chooses its next direction by comparing px, built from player.y plus
                        // offsetY and reach, with the actor's right edge ex. A difference of at
                        // least reach + gap turns it 'R', at most the negative of that turns it
                        // 'L', and anything between keeps dir; e.g. with reach 20 and gap 10, 35
                        // gives 'R', −30 gives 'L' and 12 keeps dir.
                        int px = Stage.player.y + (Stage.config.yOffset) + (Stage.config.reach);
                        int ex = (actor.x + actor.offsetX);
                        if (px - ex >= Stage.config.reach + actor.width && px - ex > 0) {
                            setMove(slot, actor.x, actor.y, 'R', ATTACK_CODE, 0, 1);
                        } else if ((px - ex) <= -(Stage.config.reach + actor.width) && (px - ex) < 0) {
                            setMove(slot, actor.x, actor.y, 'L', ATTACK_CODE, 0, 1);
                        } else {
                            setMove(slot, actor.x, actor.y, actor.dir, ATTACK_CODE, 0, 1);
                        }
                        state.done = 1;
                        return;

                    }
                }
            }

        }

        // Frames run 0 to 5; the sixth increment wraps frame to 0 and sets phase 'S' with timer 0,
        // ending the cycle.
        actor.frame += 1;
        if (actor.frame > 5) {
            actor.code = 'S';
            actor.timer = 0;
            actor.frame = 0;
        }

    }

    /**
     * Runs one tick of a move for the unit at slot. Jobs 'K' and 'O' hold image 9 and only advance
     * frame, with no end check here. 'Q' does a short hop and is removed after frame 8, and every
     * other job goes to a range routine chosen by tier.
     */
    private void animateDeath(int slot) {
        ActorState actor = (ActorState) units.elementAt(slot);
        if (actor.variant == 'K' || actor.variant == 'O') {

            if (actor.frame == 0) {
                controller.getSoundManager().queueEvent(20, false, SoundManager.defaultChannel, 20);
            }
            if (actor.dir == 'L') {
                // Facing picks the draw call, drawImageOffset for 'L' and drawRegionOffset for
                // 'R'; any other dir draws nothing but frame still advances.
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][9]);
            } else if (actor.dir == 'R') {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][9]);
            }
            actor.frame += 1;
        } else if (actor.variant == 'Q') {

            if (actor.frame == 0) {
                controller.getSoundManager().queueEvent(6, false, SoundManager.defaultChannel, 6);
            }

            // 'Q' hop: frame 3 lifts 30 px and every later frame drops 25 px, with x stepping 5 px
            // each time. Over frames 3 to 8 that is 30 px across and a net drop of 95 px.
            if (actor.dir == 'L') {
                if (actor.frame == 3) {
                    actor.x += 5;
                    actor.y -= 30;
                } else if (actor.frame > 3) {
                    actor.x += 5;
                    actor.y += 25;
                }
                // Images 10 and 11 alternate by frame parity, even frames showing 10.
                if (actor.frame % 2 == 0) {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][10]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][11]);
                }

            } else if (actor.dir == 'R') {

                if (actor.frame == 3) {
                    actor.x -= 5;
                    actor.y -= 30;
                } else if (actor.frame > 3) {
                    actor.x -= 5;
                    actor.y += 25;
                }

                if (actor.frame % 2 == 0) {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][10]);
                } else {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][11]);
                }

            }
            actor.frame += 1;
            // Removal follows the frame-8 pass, so a 'Q' move gets nine drawn ticks.
            if (actor.frame > 8) {
                removeUnit(slot);
            }

        } else {

            // The spawn runs only on the first tick of the move, and only when player.count
            // exceeds 1.
            if (actor.frame == 0 && Stage.player.combo > 1) {
                spawnNearby(slot);
            }

            if (actor.power >= 14) {
                animateLongRange(slot);

            } else if (actor.power >= 7 && actor.power < 14) {
                animateMediumRange(slot);
            } else {
                animateShortRange(slot);

            }

        }

    }

    /**
     * Tier 14 and up attack, nine ticks then removal. Frames 0 to 2 show the body; frames 3 to 5
     * each move 12 px forward and 20 px up and draw effect 1 or 0; frame 6 moves 11 px forward and
     * 16 px down with effect 2; frames 7 and 8 draw nothing for the actor. Net motion is 47 px
     * forward and 44 px up. Text jitter is wider here, ±15 by ±18.
     */
    private void animateLongRange(int slot) {
        ActorState actor = (ActorState) units.elementAt(slot);
        int bonusX = Screen.randomRange(-15, 15);
        int bonusY = Screen.randomRange(-18, 18);
        if ((actor.frame) == 0) {
            controller.getSoundManager().queueEvent(3, false, SoundManager.defaultChannel, 3);
        }
        if (actor.dir == 'L') {
            if (actor.frame < 3) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
            } else if (actor.frame <= 5) {
                actor.x += 12;
                actor.y -= 20;
                if (!canPush()) {
                    if (actor.dir != Stage.player.dir) {
                        if (Stage.player.action == 'W') {
                            actor.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x -= Stage.config.stepSize;
                        }
                    } else {
                        if (Stage.player.action == 'W') {
                            actor.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x += Stage.config.stepSize;
                        }
                    }
                }
                // Jobs 'M', 'S', 'T' and 'O' draw effect 1 at x; all other jobs draw effect 0 one
                // width further along.
                if (actor.variant == 'M' || actor.variant == 'S' || actor.variant == 'T' || actor.variant == 'O') {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.actorEffectImages[1]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX, actor.y - (actor.height), Renderer.actorEffectImages[0]);
                }
            } else if (actor.frame < 7) {
                actor.x += 11;
                actor.y += 16;
                if (!canPush()) {
                    if (actor.dir != Stage.player.dir) {
                        if (Stage.player.action == 'W') {
                            actor.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x -= Stage.config.stepSize;
                        }
                    } else {
                        if (Stage.player.action == 'W') {
                            actor.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x += Stage.config.stepSize;
                        }
                    }
                }
                controller.getRenderer().drawImageOffset(actor.x + (actor.offsetX), actor.y - (actor.height), Renderer.actorEffectImages[2]);
            }
            if ((actor.frame) == 0) {
                controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[6]);
            } else if ((actor.frame) == 1) {
                controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[7]);
            }

        } else if (actor.dir == 'R') {
            // Right-facing mirror: x moves the other way and the body uses drawRegionOffset, but
            // the effect images still use drawImageOffset at the same offsets.
            if (actor.frame < 3) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
            } else if (actor.frame <= 5) {
                actor.x -= 12;
                actor.y -= 20;
                if (!canPush()) {
                    if (actor.dir != Stage.player.dir) {
                        if (Stage.player.action == 'W') {
                            actor.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x += Stage.config.stepSize;
                        }
                    } else {
                        if (Stage.player.action == 'W') {
                            actor.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x -= Stage.config.stepSize;
                        }
                    }
                }
                if (actor.variant == 'M' || actor.variant == 'S' || actor.variant == 'T' || actor.variant == 'O') {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.actorEffectImages[1]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX, actor.y - (actor.height), Renderer.actorEffectImages[0]);
                }

            } else if (actor.frame < 7) {
                actor.x -= 11;
                actor.y += 16;
                if (!canPush()) {
                    if (actor.dir != Stage.player.dir) {
                        if (Stage.player.action == 'W') {
                            actor.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x += Stage.config.stepSize;
                        }
                    } else {
                        if (Stage.player.action == 'W') {
                            actor.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                            actor.x -= Stage.config.stepSize;
                        }
                    }
                }
                controller.getRenderer().drawImageOffset(actor.x + (actor.offsetX), actor.y - (actor.height), Renderer.actorEffectImages[2]);
            }
            if ((actor.frame) == 0) {
                controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 27 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[6]);
            } else if ((actor.frame) == 1) {
                controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 45 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[7]);
            }

        }

        // Damage is drawn on frames 0 to 2 whatever its value, and unlike in animateHit it is
        // not cleared here.
        if ((actor.frame) < 3) {
            controller.getRenderer().drawUnitNumber(actor.x + (actor.offsetX), (actor.y) - 20, actor.danger);
        }

        actor.frame += 1;
        if (actor.frame > 8) {
            removeUnit(slot);
        }
    }

    /**
     * Tier 7 to 13 attack, removed after frame 8. Frame 3 lifts 50 px and each later frame drops
     * 40 px with a 5 px forward step, so by frame 8 the actor is 30 px forward and 150 px below
     * its start. Body image 4 and the player drift apply on every tick, not just while moving.
     */
    private void animateMediumRange(int slot) {
        int bonusY = 0;
        int bonusX = Screen.randomRange(-10, 10);
        bonusY = Screen.randomRange(-13, 13);
        ActorState actor = (ActorState) units.elementAt(slot);
        if ((actor.frame) == 0) {
            controller.getSoundManager().queueEvent(5, false, SoundManager.defaultChannel, 5);
        }
        if (actor.dir == 'L') {
            if (actor.frame == 3) {
                actor.x += 5;
                actor.y -= 50;
            } else if (actor.frame > 3) {
                actor.x += 5;
                actor.y += 40;
            }
            if (!canPush()) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x -= Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x += Stage.config.stepSize;
                    }
                }
            }

            controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);

            // Text images 2 and 3 appear only on frames 0 and 1, jittered ±10 by ±13.
            if ((actor.frame) == 0) {
                controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[2]);
            } else if ((actor.frame) == 1) {
                controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[3]);
            }

        } else if (actor.dir == 'R') {
            if (actor.frame == 3) {
                actor.x -= 5;
                actor.y -= 50;
            } else if (actor.frame > 3) {
                actor.x -= 5;
                actor.y += 40;
            }

            if (!canPush()) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x += Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x -= Stage.config.stepSize;
                    }
                }
            }
            controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);

            // The right-facing text uses the same x + 2·width + gap − 35 anchor for both images.
            if ((actor.frame) == 0) {
                controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[2]);
            } else if ((actor.frame) == 1) {
                controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[3]);
            }
        }

        actor.frame += 1;
        if (actor.frame > 8) {
            removeUnit(slot);
        }
    }

    /**
     * Tier below 7 attack, eight ticks (frames 0 to 7) then removal. If Renderer.verifyKey15()
     * returns true, the method returns before reading the actor, so that tick neither draws nor
     * advances frame.
     */
    private void animateShortRange(int slot) {
        if (Renderer.verifyKey15()) {
            return;
        }
        int bonusY = 0;
        int bonusX = Screen.randomRange(-5, 5);
        bonusY = Screen.randomRange(-8, 8);
        ActorState actor = (ActorState) units.elementAt(slot);

        if ((actor.frame) == 0) {
            controller.getSoundManager().queueEvent(6, false, SoundManager.defaultChannel, 6);
        }

        // Frame 3 lifts 30 px and frames 4 to 7 each drop 25 px, with a 5 px forward step on every
        // moving frame: 25 px across and a net drop of 70 px by the last tick.
        if (actor.dir == 'L') {
            if (actor.frame == 3) {
                actor.x += 5;
                actor.y -= 30;
            } else if (actor.frame > 3) {
                actor.x += 5;
                actor.y += 25;
            }
            if (!canPush()) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x -= Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x += Stage.config.stepSize;
                    }
                }
            }
            // Job 'V' draws its job image 20 px lower and shows no text; job 'N' draws no body,
            // only the text on frames 0 and 1.
            if (actor.variant == 'V') {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height) + 20, Renderer.jobImages[actor.kind][0]);
            } else {
                if (actor.variant != 'N') {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
                }
                if ((actor.frame) == 0) {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[0]);
                } else if ((actor.frame) == 1) {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[1]);
                }
            }
        } else if (actor.dir == 'R') {
            if (actor.frame == 3) {
                actor.x -= 5;
                actor.y -= 30;
            } else if (actor.frame > 3) {
                actor.x -= 5;
                actor.y += 25;
            }
            if (!canPush()) {
                if (actor.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        actor.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x += Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        actor.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        actor.x -= Stage.config.stepSize;
                    }
                }
            }
            if (actor.variant == 'V') {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height) + 20, Renderer.jobImages[actor.kind][0]);
            } else {
                if (actor.variant != 'N') {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
                }
                if ((actor.frame) == 0) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[0]);
                } else if ((actor.frame) == 1) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.offsetX * 2 + (actor.width) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[1]);
                }
            }
        }

        actor.frame += 1;
        // The limit here is 7, not 8 as in the other range routines, so this attack is one tick
        // shorter.
        if (actor.frame > 7) {
            removeUnit(slot);
        }
    }

    /*
     * Overlay advances and draws the units (ActorState entries in the static units Vector) and the
     * actions (SaveData entries in the static actions Vector) by one frame per call. Each step method
     * reads an entry, changes its x, y, frame and state, draws a sprite through controller.getRenderer(),
     * and then either hands the unit to its next move through setMove or removes the action with
     * removeEntry. The action methods take the index in a one-element array so that, after a removal,
     * they can move the caller's index back by one. Many paths also shift x by Stage.config steps
     * while canPush() is false, so entries move along with the player's scrolling.
     */

    /**
     * Moves a unit by its own step speed and, once it passes its limit or a fixed screen bound,
     * resets timer and frame, adds 5 to step and sets nextState 87. Every trigger adds another 5,
     * so a unit that triggers again moves faster each time. In state 69 the unit does not move at
     * all.
     */
    private void updateUnitPosition(int idx) {
        ActorState u = (ActorState) units.elementAt(idx);
        int spd = u.step;

        // Every state except 69 moves the unit; only the dir values 76 and 82 are handled, and any
        // other dir leaves the unit where it is.
        if (u.variant != 69) {
            if (u.dir == 76) { // 'L': moves left
                u.x -= spd;
                // y is not stepped but looked up again from groundY for the unit's new leading edge
                // (x + width), so the height follows the grid under that edge.
                u.y = controller.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, u.x + u.offsetX);
                // Triggers once the leading edge reaches limit from the right. Example: limit 45,
                // width 10, step 4, x 40 gives an edge of 46 and 45 - 46 = -1, so nothing happens;
                // the next frame x is 36, the edge is 46 - 4 = 42, 45 - 42 = 3 >= 0, and step
                // becomes 9.
                if ((u.timer - (u.x + u.offsetX)) >= 0) {
                    u.timer = 0;
                    u.frame = 0;
                    u.step = u.step + 5;
                    u.code = 87;
                } else {
                    // Second bound: the leading edge has gone below 20.
                    if ((u.x + u.offsetX) < 20) {
                        u.timer = 0;
                        u.frame = 0;
                        u.step = u.step + 5;
                        u.code = 87;
                    }
                }
            } else if (u.dir == 82) { // 'R': moves right
                u.x += spd;
                u.y = controller.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, u.x + u.offsetX);
                // Triggers when x + width reaches limit + height, i.e. the far edge of the unit's
                // height has passed limit.
                if (((u.timer - (u.x + u.offsetX)) + u.width) <= 0) {
                    u.timer = 0;
                    u.frame = 0;
                    u.step = u.step + 5;
                    u.code = 87;
                } else {
                    // Second bound for this direction: the edge plus height is below 210.
                    if (((u.x + u.offsetX) + u.width) < 210) {
                        u.timer = 0;
                        u.frame = 0;
                        u.step = u.step + 5;
                        u.code = 87;
                    }
                }
            }
        } else { // place the unit at a random x while few units are left
            // A random x between 50 and 190 is drawn on every call, but it is applied only while
            // two or fewer units remain; otherwise the unit stays in state 69 and unchanged.
            int rndX = Screen.randomRange(50, 190);
            if (unitCount <= 2) {
                u.timer = 0;
                u.frame = 0;
                u.x = rndX;
                u.code = 79;
            }
        }
    }

    // Advances an action of kind 'A'; returns true once the action list has become empty.
    private boolean advanceProjectileA(int[] idxRef) {
        // idxRef[0] is the caller's loop index into actions; the method may lower it by one after
        // a removal.
        SaveData a = (SaveData) actions.elementAt(idxRef[0]);
        if (a.kind == 65) {
            if (a.side == 76) {
                // State 0 rises 10 per frame until y falls to a.width or below, and then switches
                // to state 2. Example: y 50 and width 35 give 40 and then 30, which is <= 35, so
                // state 2 starts on the second frame.
                if (a.done == 0) {
                    a.y -= 10;
                    if (a.width >= a.y) {
                        a.done = 2;
                    }
                } else if (a.done == 1) {
                    removeEntry(idxRef[0]);
                    // After the removal the element that followed shifts into this slot; lowering
                    // the index means the caller's next increment lands on it instead of skipping
                    // it.
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (a.done == 2) {
                    // While in state 2 these next values are written on every frame as the action
                    // drops diagonally, 10 left and 10 down.
                    a.nextState = 73;
                    a.nextKind = 77;
                    a.x -= 10;
                    a.y += 10;
                }
                // The floor check comes after the move, so an action that reaches 180 is drawn
                // once more with the second sprite at its final position before it is removed.
                if (a.y >= 180) {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[0][1]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                // Collision is tested only after the move and the floor check; on a hit the impact
                // sprite is drawn and the entry removed in the same frame.
                if (handleCollision(idxRef[0])) {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[0][1]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                // State 0 draws the first sprite; state 2 draws the second.
                if (a.done == 0) {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[0][0]);
                } else {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[0][1]);
                }
            } else if (a.side == 82) {
                // Same flight as the dir-76 branch, but the fall in state 2 moves x right by 10,
                // and the sprites are drawn with drawRegionOffset.
                if (a.done == 0) {
                    a.y -= 10;
                    if (a.width >= a.y) {
                        a.done = 2;
                    }
                } else if (a.done == 1) {
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                } else if (a.done == 2) {
                    a.nextState = 73;
                    a.nextKind = 77;
                    a.x += 10;
                    a.y += 10;
                }
                if (a.y >= 180) {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[0][1]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (handleCollision(idxRef[0])) {
                    controller.getRenderer().drawRegionOffset(a.x, a.y, Images.frames[0][1]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (a.done == 0) {
                    controller.getRenderer().drawRegionOffset(a.x, a.y, Images.frames[0][0]);
                } else {
                    controller.getRenderer().drawRegionOffset(a.x, a.y, Images.frames[0][1]);
                }
            }
            // Only actions that survive the frame reach this increment, since every removal path
            // returns first.
            a.frame++;
        }
        // Actions whose kind is not 65 fall through here untouched, and the caller is told the
        // list is not empty.
        return false;
    }

    // Moves a unit; units with role 'J' jump in an arc, the others slide diagonally.
    private void moveUnit(int idx) {
        // While Renderer.isPaused() reports a pause, units neither move nor draw.
        if (Renderer.isPaused() == false) {
            ActorState u = (ActorState) units.elementAt(idx);
            if (u.type != 'J') {
                // Slides 5 left and 5 down per frame. Once y reaches 126 it is clamped there and
                // the unit switches to move 'W' with frame and timer reset.
                if (u.dir == 76) {
                    u.x -= 5;
                    u.y += 5;
                    controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][2]);
                    if (u.y >= 126) {
                        u.y = 126;
                        u.frame = 0;
                        u.timer = 0;
                        setMove(idx, u.x, u.y, u.dir, 'W', 0, 1);
                    }
                } else if (u.dir == 82) {
                    // Moves diagonally up-right until x reaches the screen's midX, then only
                    // straight up; the move ends at y 125.
                    if (u.x >= Game.screen.midX) {
                        u.y -= 5;
                    } else {
                        u.x += 5;
                        u.y -= 5;
                    }
                    controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][2]);
                    if (u.y <= 125) {
                        u.y = 125;
                        u.frame = 0;
                        u.timer = 0;
                        setMove(idx, u.x, u.y, u.dir, 'W', 0, 1);
                    }
                }
            } else {
                if (u.dir == 76) {
                    // Frame 0 is the standing frame of the hop: the unit only follows the
                    // scrolling and draws sprite 0.
                    if (u.frame == 0) {
                        // While canPush() is false, x follows the player: stepDistance when
                        // Stage.player.action is 87, stepSize when it is 82 or 74. The sign flips
                        // depending on whether the unit's dir equals Stage.player.dir.
                        if (canPush() == false) {
                            if (u.dir != Stage.player.dir) {
                                if (Stage.player.action == 87) {
                                    u.x -= Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x -= Stage.config.stepSize;
                                }
                            } else {
                                if (Stage.player.action == 87) {
                                    u.x += Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x += Stage.config.stepSize;
                                }
                            }
                        }
                        controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][0]);
                    } else if (u.frame <= 2) {
                        u.x -= 6;
                        u.y -= 17;
                        if (canPush() == false) {
                            if (u.dir != Stage.player.dir) {
                                if (Stage.player.action == 87) {
                                    u.x -= Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x -= Stage.config.stepSize;
                                }
                            } else {
                                if (Stage.player.action == 87) {
                                    u.x += Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x += Stage.config.stepSize;
                                }
                            }
                        }
                        controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][1]);
                    } else if (u.frame >= 3) {
                        u.x -= 6;
                        u.y += 17;
                        if (canPush() == false) {
                            if (Stage.player.action == 87) {
                                u.x -= Stage.config.stepDistance;
                            } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                u.x -= Stage.config.stepSize;
                            }
                        }
                        controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][5]);
                        checkCollisions(idx);
                    }
                } else if (u.dir == 82) {
                    // Mirror of the dir-76 hop, with the x steps added instead of subtracted and
                    // sprites drawn with drawRegionOffset.
                    if (u.frame == 0) {
                        if (canPush() == false) {
                            if (u.dir != Stage.player.dir) {
                                if (Stage.player.action == 87) {
                                    u.x += Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x += Stage.config.stepSize;
                                }
                            } else {
                                if (Stage.player.action == 87) {
                                    u.x -= Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x -= Stage.config.stepSize;
                                }
                            }
                        }
                        controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][0]);
                    } else if (u.frame <= 2) {
                        u.x += 6;
                        u.y -= 17;
                        if (canPush() == false) {
                            if (u.dir != Stage.player.dir) {
                                if (Stage.player.action == 87) {
                                    u.x += Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x += Stage.config.stepSize;
                                }
                            } else {
                                if (Stage.player.action == 87) {
                                    u.x -= Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x -= Stage.config.stepSize;
                                }
                            }
                        }
                        controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][1]);
                    } else if (u.frame >= 3) {
                        u.x += 6;
                        u.y += 17;
                        if (canPush() == false) {
                            if (u.dir != Stage.player.dir) {
                                if (Stage.player.action == 87) {
                                    u.x += Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x += Stage.config.stepSize;
                                }
                            } else {
                                if (Stage.player.action == 87) {
                                    u.x -= Stage.config.stepDistance;
                                } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                                    u.x -= Stage.config.stepSize;
                                }
                            }
                        }
                        controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][5]);
                        checkCollisions(idx);
                    }
                }
                // Landing: the ground line is 145 minus stageLifts[10]. Example: starting on that
                // line, frames 1 and 2 rise 34, and frames 3 and 4 fall 34, so at frame 4 the unit
                // is back on the line, frame is reset to 0, and the increment below makes the next
                // call frame 1, which starts the next hop at once.
                if (u.y >= 145 - Renderer.stageLifts[10] && u.frame > 0) {
                    u.y = 145 - Renderer.stageLifts[10];
                    u.frame = 0;
                    u.timer = 0;
                }
                // The increment comes after the landing reset on purpose, so a landed unit never
                // replays the frame-0 standing step.
                u.frame++;
            }
        }
    }

    private void idleUnit(int idx) {
        // no-op
    }

    /**
     * Entry animation: frames 0 to 2 draw the corner images in place, frame 2 adds a fourth piece
     * 10 to the right and stores the position in savedX and savedY. From frame 3 on, the unit drops
     * diagonally until it reaches the ground line and switches to move 'S'.
     */
    private void animateUnitStart(int idx) {
        ActorState u = (ActorState) units.elementAt(idx);
        if (u.frame == 0) {
            controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.cornerImages[0]);
        } else if (u.frame == 1) {
            controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.cornerImages[1]);
        } else if (u.frame == 2) {
            controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.cornerImages[2]);
            controller.getRenderer().drawImageOffset(u.x + 10, u.y - u.height, Renderer.cornerImages[3]);
            savedX = u.x;
            savedY = u.y;
        } else {
            // Each frame moves 10 sideways and 15 down. Sprite 10 is drawn on even frames after
            // frame 4, and sprite 11 otherwise.
            if (u.dir == 76) {
                u.x -= 10;
                u.y += 15;
                if (u.frame > 4 && u.frame % 2 == 0) {
                    controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][10]);
                } else {
                    controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][11]);
                }
            } else if (u.dir == 82) {
                u.x += 10;
                u.y += 15;
                if (u.frame > 4 && u.frame % 2 == 0) {
                    controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][10]);
                } else {
                    controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][11]);
                }
            }
            // Example: with stageLifts[10] at 25 the ground is 120, so starting from y 60 the
            // frames 3 to 6 reach 75, 90, 105 and 120, and the switch happens at frame 6.
            if (u.y >= 145 - Renderer.stageLifts[10]) {
                setMove(idx, u.x, u.y, u.dir, 'S', 0, 1);
                // Returns before the increment, so the frame count left on the unit is the one
                // setMove was given.
                return;
            }
        }
        u.frame++;
    }

    private void noopUnit(int idx) {
        // no-op
    }

    /**
     * Walk step: the unit follows the scrolling, alternates sprites 5 and 6 by frame parity (state
     * 81 always shows sprite 5), and then the state decides when the walk ends or loops.
     */
    private void animateUnitWalk(int idx) {
        ActorState u = (ActorState) units.elementAt(idx);
        if (u.dir == 76) {
            if (canPush() == false) {
                if (u.dir != Stage.player.dir) {
                    if (Stage.player.action == 87) {
                        u.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        u.x -= Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 87) {
                        u.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        u.x += Stage.config.stepSize;
                    }
                }
            }
            // State 81 holds a single pose instead of the two-frame walk cycle.
            if (u.variant != 81) {
                if (u.frame % 2 == 0) {
                    controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][5]);
                } else {
                    controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][6]);
                }
            } else {
                controller.getRenderer().drawImageOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][5]);
            }
        } else if (u.dir == 82) {
            if (canPush() == false) {
                if (u.dir != Stage.player.dir) {
                    if (Stage.player.action == 87) {
                        u.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        u.x += Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 87) {
                        u.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                        u.x -= Stage.config.stepSize;
                    }
                }
            }
            if (u.variant != 81) {
                if (u.frame % 2 == 0) {
                    controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][5]);
                } else {
                    controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][6]);
                }
            } else {
                controller.getRenderer().drawRegionOffset(u.x, u.y - u.height, Renderer.bossImages[u.kind][5]);
            }
        }
        // The frame is counted before the state checks, so the thresholds below compare against
        // the number of frames already drawn.
        u.frame++;
        if (u.variant != 73 && u.variant != 89) {
            // State 76 ends after nine frames: starting from frame 0, the ninth call raises frame
            // to 9, which is above 8, so the unit switches to 'W'.
            if (u.variant == 76) {
                if (u.frame > 8) {
                    u.frame = 0;
                    u.timer = 0;
                    setMove(idx, u.x, u.y, u.dir, 'W', 0, 1);
                }
            } else if (u.variant == 81) {
                if (u.frame > 4) {
                    u.frame = 0;
                    u.timer = 0;
                    setMove(idx, u.x, u.y, u.dir, 'W', 0, 1);
                }
            } else {
                // Any other state stands two frames, then strikes ('B') while the player is still
                // in reach, or walks on ('W').
                if (u.frame > 1) {
                    u.frame = 0;
                    u.timer = 0;
                    setMove(idx, u.x, u.y, u.dir, canAttackUnit(idx) == 1 ? 'B' : 'W', 0, 1);
                }
            }
        } else {
            // States 73 and 89 last 36 frames. The unit is then marked finished and switched to
            // 'W', and at most one action is released from state 2 first.
            if (u.frame > 35) {
                if (actionCount > 0) {
                    // reset the first role 'B' action that is in state 2
                    int i = 0;
                    // Only the first role-'B' action in state 2 is set back to state 0; the break
                    // leaves any later ones as they are.
                    while (i < actionCount) {
                        SaveData sa = (SaveData) actions.elementAt(i);
                        if (sa.type == 'B' && sa.done == 2) {
                            sa.done = 0;
                            break;
                        }
                        i++;
                    }
                }
                u.finished = 1;
                u.frame = 0;
                u.timer = 0;
                setMove(idx, u.x, u.y, u.dir, 'W', 0, 1);
            }
        }
    }

    // Advances an action of kind 'B'; returns true once the action list has become empty.
    private boolean advanceProjectileB(int[] idxRef) {
        SaveData a = (SaveData) actions.elementAt(idxRef[0]);
        // Only kind-66 actions are moved; all others return false unchanged.
        if (a.kind == 66) {
            int randChoice;
            if (a.side == 76) {
                // For the first five frames the action rises (17 per frame here, 20 in the dir-82
                // branch) and amount stays 0. From frame 5 amount grows by 3 each frame and is
                // added to y. Example: frames 5, 6 and 7 add 3, 6 and 9, a drop of 18 in three
                // frames. x changes by a.width on every frame.
                if (a.frame < 5) {
                    a.x -= a.width;
                    a.y -= 17;
                    a.amount = 0;
                } else if (a.frame >= 5) {
                    a.x -= a.width;
                    a.amount += 3;
                    a.y += a.amount;
                }
                if (canPush() == false) {
                    if (a.side != Stage.player.dir) {
                        if (Stage.player.action == 87) {
                            a.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            a.x -= Stage.config.stepSize;
                        }
                    } else {
                        if (Stage.player.action == 87) {
                            a.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            a.x += Stage.config.stepSize;
                        }
                    }
                }
                // State 1 ends the action: the final sprite is drawn 15 above or below its
                // position, picked by randomRange(0, 2) == 0, and the entry is removed.
                if (a.done == 1) {
                    if (Screen.randomRange(0, 2) == 0) {
                        randChoice = 15;
                    } else {
                        randChoice = -15;
                    }
                    controller.getRenderer().drawImageOffset(a.x, a.y + randChoice, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                } else if (a.y >= 180) {
                    controller.getSoundManager().queueEvent(10, false, SoundManager.defaultChannel, 10);
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                // A collision draws the final sprite and removes the entry, like the other end
                // cases.
                if (handleCollision(idxRef[0])) {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                // A surviving action alternates sprites 0 and 1 on even and odd frames.
                if (a.frame % 2 == 0) {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[a.sprite][0]);
                } else {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[a.sprite][1]);
                }
            } else if (a.side == 82) {
                if (a.frame < 5) {
                    a.x -= a.width;
                    a.y -= 20;
                    a.amount = 0;
                } else if (a.frame >= 5) {
                    a.x -= a.width;
                    a.amount += 3;
                    a.y += a.amount;
                }
                if (canPush() == false) {
                    if (a.side != Stage.player.dir) {
                        if (Stage.player.action == 87) {
                            a.x += Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            a.x += Stage.config.stepSize;
                        }
                    } else {
                        if (Stage.player.action == 87) {
                            a.x -= Stage.config.stepDistance;
                        } else if (Stage.player.action == 82 || Stage.player.action == 74) {
                            a.x -= Stage.config.stepSize;
                        }
                    }
                }
                // In this branch the random offset is 15 or -17.
                if (a.done == 1) {
                    if (Screen.randomRange(0, 2) == 0) {
                        randChoice = 15;
                    } else {
                        randChoice = -17;
                    }
                    controller.getRenderer().drawRegionOffset(a.x, a.y + randChoice, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                } else if (a.y >= 180) {
                    controller.getSoundManager().queueEvent(10, false, SoundManager.defaultChannel, 10);
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (handleCollision(idxRef[0])) {
                    controller.getRenderer().drawRegionOffset(a.x, a.y, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (a.frame % 2 == 0) {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[a.sprite][0]);
                } else {
                    controller.getRenderer().drawImageOffset(a.x, a.y, Images.frames[a.sprite][1]);
                }
            }
            // Reached only by actions that were not removed this frame.
            a.frame++;
        }
        return false;
    }

    private void ignoreUnit(int idx) {
        // no-op
    }

    /*
     * Keeps the game's active units and queued actions in shared static vectors and drives them frame
     * by frame: spawning, moving, drawing, hitting the player and removing. Units come from the cell
     * table in two ways: one at a time near the screen edge the player is heading toward, or in timed
     * waves picked by cell weight. Each frame, a unit is moved by its own speed, drawn, and tested
     * against the player's box. When the stage scrolls instead of the player moving, the unit is also
     * shifted against the player's facing so it stays fixed in the world. unitCount must always match
     * the size of units, and units is null whenever the count is zero.
     */

    /**
     * Moves a walking unit horizontally by its speed, keeping it on the ground and in step with the
     * scrolling screen. Units of kind 'F' turn around at the stage bounds. The unit is drawn, and it
     * starts an attack when it can reach the player.
     */
    private void stepUnit(int unitIndex) {
        final int MAX_MOVE_COUNT = 1;   // last walk frame before the animation restarts
        int lift = 0;
        // The unit is looked up by its vector index, so the caller must pass a position that is
        // valid in units this frame.
        ActorState unit = (ActorState) units.elementAt(unitIndex);
        int step = unit.step;
        // Kind 'N' keeps its current y. Every other kind is snapped to the ground height under the
        // left edge of its hit box.
        if (unit.type != 'N') {
            unit.y = controller.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, unit.x + unit.offsetX);
        }
        if (unit.dir == 'L') {
            unit.x -= step;
            // When the player cannot push, the screen scrolls instead, so the unit is moved
            // against the player's facing by the walk or run speed. For example, a left-walking
            // unit at x 100 with speed 2 and a player facing right and walking at speed 3 ends at
            // 100 - 2 - 3 = 95.
            if (!canPush()) {
                if (unit.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        unit.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x -= Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        unit.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x += Stage.config.stepSize;
                    }
                }
            }
            // The left turn-around test uses the left edge of the hit box, and the right one uses
            // the right edge (boxX + boxWidth). Either way the whole box stays inside the bounds.
            if (unit.type == 'F') {
                if (unit.x + unit.offsetX <= BattleEngine.bounds.left) {
                    unit.dir = 'R';
                }
            }
            // Frame 0 draws walk image 2 and frame 1 draws image 3. Any larger frame draws
            // nothing, but the reset at the end of the method keeps frame at 0 or 1 between calls.
            if (unit.frame < MAX_MOVE_COUNT) {
                controller.getRenderer().drawImageOffset(unit.x, unit.y - unit.height, Renderer.bossImages[unit.kind][2]);
            } else if (unit.frame == MAX_MOVE_COUNT) {
                controller.getRenderer().drawImageOffset(unit.x, unit.y - unit.height, Renderer.bossImages[unit.kind][3]);
            }
            // Variant 'L' adds three copies of an effect image in a row beside the unit. Each one
            // is lifted by its own random 0 to 10 pixels, so they flicker from frame to frame.
            if (unit.variant == 'L') {
                lift = Screen.randomRange(0, 10);
                controller.getRenderer().drawImageOffset(unit.x + 30, unit.y - unit.height + 20 - lift, Renderer.actorEffectImages[3]);
                lift = Screen.randomRange(0, 10);
                controller.getRenderer().drawImageOffset(unit.x + 45, unit.y - unit.height + 20 - lift, Renderer.actorEffectImages[3]);
                lift = Screen.randomRange(0, 10);
                controller.getRenderer().drawImageOffset(unit.x + 60, unit.y - unit.height + 20 - lift, Renderer.actorEffectImages[3]);
            }
            drawUnitEffect(unitIndex);
        } else if (unit.dir == 'R') {
            unit.x += step;
            if (!canPush()) {
                if (unit.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        unit.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x += Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        unit.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x -= Stage.config.stepSize;
                    }
                }
            }
            if (unit.type == 'F') {
                if (unit.x + unit.offsetX + unit.width >= BattleEngine.bounds.right) {
                    unit.dir = 'L';
                }
            }
            if (unit.frame < MAX_MOVE_COUNT) {
                controller.getRenderer().drawRegionOffset(unit.x, unit.y - unit.height, Renderer.bossImages[unit.kind][2]);
            } else if (unit.frame == MAX_MOVE_COUNT) {
                controller.getRenderer().drawRegionOffset(unit.x, unit.y - unit.height, Renderer.bossImages[unit.kind][3]);
            }
            // The effect offsets are mirrored from the left-facing case (+30, +45, +60 against
            // +20, +5, -10) because the sprite is drawn flipped.
            if (unit.variant == 'L') {
                lift = Screen.randomRange(0, 10);
                controller.getRenderer().drawImageOffset(unit.x + 20, unit.y - unit.height + 20 - lift, Renderer.actorEffectImages[3]);
                lift = Screen.randomRange(0, 10);
                controller.getRenderer().drawImageOffset(unit.x + 5, unit.y - unit.height + 20 - lift, Renderer.actorEffectImages[3]);
                lift = Screen.randomRange(0, 10);
                controller.getRenderer().drawImageOffset(unit.x - 10, unit.y - unit.height + 20 - lift, Renderer.actorEffectImages[3]);
            }
            drawUnitEffect(unitIndex);
        }
        // Advancing before the attack test means an attack started by setMove sees the next frame.
        // If no attack starts, the walk cycle restarts once frame passes 1.
        unit.frame++;
        if (canAttackUnit(unitIndex) == 1) {
            this.setMove(unitIndex, unit.x, unit.y, unit.dir, 'S', 0, 1);
        } else if (unit.frame > MAX_MOVE_COUNT) {
            unit.phase = 0;
            unit.frame = 0;
        }
    }

    /**
     * Runs the handler that fits the kind of each queued action, and stops as soon as a handler
     * returns true.
     */
    public void processActions() {
        int action = -1;
        // Walks the queue in order. Each handler gets the loop index in a one-element array, so it
        // can move the index (for example after taking entries out of the queue). The loop then
        // resumes one past the value the handler left.
        if (Overlay.actionCount > 0) {
            for (int i = 0; i < Overlay.actionCount; i++) {
                if (i == Overlay.actionCount) {
                    return;
                }
                // Only the kind is read here, and any kind not listed below is passed over. A
                // handler returning true ends this whole pass, not just the current entry.
                action = ((SaveData) Overlay.actions.elementAt(i)).type;

                // C, V, A
                if (action == 'A' || action == 'V' || action == 'C') {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean emptied = advanceShot(iArray);
                    i = iArray[0];
                    if(emptied)
                        return;
                }
                else if(action == 'M' || action == 'J' || action == 't' || action == 'D' || action == 'N' || action == 'P' || action == 'H')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean emptied = advanceItem(iArray);
                    i = iArray[0];
                    if(emptied)
                        return;
                }
                else if(action == 'S')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean emptied = advanceProjectileB(iArray);
                    i = iArray[0];
                    if(emptied)
                        return;
                }
                else if(action == 'B' || action == 'E')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    // Only this handler is guarded. An exception from it is printed and the loop
                    // moves on to the next entry, keeping the index from before the call.
                    try {
                        boolean emptied = advanceBottomFire(iArray);
                        i = iArray[0];
                        if(emptied)
                            return;
                    } catch (Exception e) {
                        System.out.println("MoveNpcBottomFire() Error");
                    }
                }
                else if(action == 'X')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean emptied = advanceProjectileA(iArray);
                    i = iArray[0];
                    if(emptied)
                        return;
                }
            }
        }
    }   // end of processActions()


    /**
     * Draws a unit together with an overlay image chosen by its power and animation frame, and
     * removes the unit once the animation has run for more than five frames.
     */
    private void drawUnit(int unitIndex) {
        final int MAX_STEP_COUNT = 5;   // maximum step count before removing the unit
        // Random offsets of -5..5 in x and -8..8 in y jitter the overlay image each frame.
        int offsetX = Screen.randomRange(-5, 5);
        int offsetY = Screen.randomRange(-8, 8);
        ActorState unit = (ActorState) Overlay.units.elementAt(unitIndex);
        // Variant 'B' always uses image 2 unflipped, even when facing right, while other variants
        // use image 0, flipped for 'R'. Direction 'D' uses jobImages instead of bossExtraImages.
        if (unit.dir == 'L') {
            if(unit.variant != 'B')
                controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][0]);
            else
                controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][2]);
            // Power picks the overlay pair: 14 and up uses images 4/5, 7 to 13 uses 2/3, and below
            // 7 uses 0/1. Within a pair, frames 0 to 2 show the first image and later frames the
            // second.
            if (unit.power >= 14) {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[4]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[5]);
                }
            } else if (unit.power >= 7 && unit.power < 14) {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[2]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[3]);
                }
            } else {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[0]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[1]);
                }
            }
        } else if (unit.dir == 'R') {
            if(unit.variant != 'B')
                controller.getRenderer().drawRegionOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][0]);
            else
                controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][2]);
            if (unit.power >= 14) {
                if (unit.frame < 3) {
                    // Facing right, the overlay is placed from the hit box's right side, not from
                    // x. With x 50, boxX 10 and boxWidth 30 at power 14 and frame 0, it lands at
                    // 50 + 20 + 30 - 27 = 73 plus the jitter.
                    controller.getRenderer().drawImageOffset(unit.x + unit.offsetX * 2 + unit.width - 27 + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[4]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + unit.offsetX * 2 + unit.width - 45 + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[5]);
                }
            } else if (unit.power >= 7 && unit.power < 14) {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + unit.offsetX * 2 + unit.width - 35 + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[2]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + unit.offsetX * 2 + unit.width - 35 + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[3]);
                }
            } else {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + unit.offsetX * 2 + unit.width - 25 + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[0]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + unit.offsetX * 2 + unit.width - 25 + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[1]);
                }
            }
        } else if (unit.dir == 'D') {
            if(unit.variant != 'B')
                controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.jobImages[unit.kind][0]);
            else
                controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.jobImages[unit.kind][2]);
            if (unit.power >= 14) {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[4]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[5]);
                }
            } else if (unit.power >= 7 && unit.power < 14) {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[2]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[3]);
                }
            } else {
                if (unit.frame < 3) {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[0]);
                } else {
                    controller.getRenderer().drawImageOffset(unit.x + offsetX, unit.y - unit.height + offsetY, Renderer.gameTextImages[1]);
                }
            }
        }
        // A score number is drawn above the box only when the unit carries positive points.
        if (unit.points > 0)
            controller.getRenderer().drawUnitNumber(unit.x + unit.offsetX, unit.y - 20, unit.points);

        // The unit is drawn on frames 0 through 5. The call that draws frame 5 raises frame to 6
        // and removes the unit, so it shows for six calls. The unit must not be used after
        // removeUnit, since the vector has shifted or been set to null.
        unit.frame++;
        if (unit.frame > MAX_STEP_COUNT) {
            // A charge level above 1 spawns nearby units from this one before it is removed, while
            // its index is still valid.
            if (Stage.player.chargeLevel > 1)
                this.spawnNearby(unitIndex);
            removeUnit(unitIndex);
        }
    }

    /**
     * Moves a falling unit by its speed: diagonally for 'L' and 'R', straight down for 'D', in step
     * with the scrolling screen. Once it reaches y 170 it is removed, mostly with a sound; otherwise it
     * is drawn and tested against the player.
     */
    private void advanceUnit(int unitIndex) {
        ActorState unit = (ActorState) Overlay.units.elementAt(unitIndex);
        // 'L' and 'R' move fallSpeed in both x and y, a 45-degree path, while 'D' only adds to y.
        // All three also get the same scroll shift as walking units.
        if (unit.dir == 'L') {
            unit.x -= unit.fallSpeed;
            unit.y += unit.fallSpeed;
            if (!canPush()) {
                if (unit.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        unit.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x -= Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        unit.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x += Stage.config.stepSize;
                    }
                }
            }
            // y 170 is the removal line for falling units. For example, y 166 with fallSpeed 4
            // reaches 170 and is removed this call without being drawn.
            if (unit.y >= 170) {
                if(unit.variant == 'C') {
                    if (Stats.mode == 2)
                        controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                    else
                        controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                } else {
                    if (unit.variant == 'R' && Stats.mode == 2)
                        controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                    else
                        controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                }
                // Returning at once matters: the index no longer points at this unit once it is
                // removed.
                removeUnit(unitIndex);
                return;
            } else {
                controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][0]);
                // The collision test comes last because it may remove the unit itself when the
                // unit's kind is 'A'.
                checkCollisions(unitIndex);
            }
        } else if(unit.dir == 'R') {
            unit.x += unit.fallSpeed;
            unit.y += unit.fallSpeed;
            if (!canPush()) {
                if (unit.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        unit.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x += Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        unit.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x -= Stage.config.stepSize;
                    }
                }
            }
            if (unit.y >= 170) {
                if(unit.variant == 'C') {
                    if (Stats.mode == 2) {}
                } else {
                    if(unit.variant == 'R' && Stats.mode == 2) {}
                    controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                }
                removeUnit(unitIndex);
                return;
            } else {
                // The right-moving branch draws its sprite flipped. The left branch draws it
                // unflipped, and the downward branch uses jobImages.
                controller.getRenderer().drawRegionOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][0]);
                checkCollisions(unitIndex);
            }
        } else if(unit.dir == 'D') {
            unit.y += unit.fallSpeed;
            if (!canPush()) {
                if (unit.dir != Stage.player.dir) {
                    if (Stage.player.action == 'W') {
                        unit.x -= Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x -= Stage.config.stepSize;
                    }
                } else {
                    if (Stage.player.action == 'W') {
                        unit.x += Stage.config.stepDistance;
                    } else if (Stage.player.action == 'R' || Stage.player.action == 'J') {
                        unit.x += Stage.config.stepSize;
                    }
                }
            }
            if (unit.y >= 170) {
                if(unit.variant == 'C') {
                    controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                } else {
                    controller.getSoundManager().queueEvent(9, false, SoundManager.defaultChannel, 9);
                }
                removeUnit(unitIndex);
                return;
            } else {
                controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.jobImages[unit.kind][0]);
                checkCollisions(unitIndex);
            }
        }
    }   // end of advanceUnit()


    /**
     * Spawns a 'Q' unit near the screen edge the player is heading to, unless one is already active.
     * In spawn mode 1 this happens at most once per interval, which shrinks as time goes on.
     */
    public void spawnUnit() {
        int j = 0;
        int travel = 0;
        int unitPos = -1;
        // Nothing spawns while the engine holds spawnLocked, or while a 'Q' unit is already
        // active, so at most one 'Q' unit exists at a time.
        if(BattleEngine.spawnLocked) {
            return;
        }
        int countOfMove = this.getUnitCount();
        if (countOfMove > 0) {
            for (int i = 0; i < countOfMove; i++) {
                if (((ActorState) Overlay.units.elementAt(i)).variant == 'Q') {
                    return;
                }
            }
        }
        // In spawn mode 1 the wait is max(0, 5 - elapsed / 100). At elapsed 250 that is 3, so the
        // next spawn can come at 253. From elapsed 500 on the wait is 0 and every call may spawn.
        if(BattleEngine.spawnMode == 1 && nextSpawnTick > BattleEngine.world.elapsed) {
            return;
        }
        if (BattleEngine.spawnMode == 1) {
            int elapsed = BattleEngine.world.elapsed;
            int interval = Math.max(0, 5 - elapsed / 100);
            nextSpawnTick = BattleEngine.world.elapsed + interval;
        }
        j = 0;
        // Finds the first cell whose code is 'Q' among the first state.cellCount cells and
        // remembers its position (-1 when there is none) to copy its sprite.
        while (true) {
            if (j >= Overlay.state.count) {
                break;
            } else if (((ScoreState) Overlay.cells.elementAt(j)).kind == 'Q') {
                unitPos = j;
                break;
            } else {
                j++;
            }
        }
        if (unitPos >= 0) {
            ActorState unit = null;
            unit = this.copyTemplate('Q');
            if (unit != null) {
                unit.kind = ((ScoreState) Overlay.cells.elementAt(unitPos)).row;
                Screen.randomRange(60, 120);
                // A player facing right spawns a unit only when side is 'B' or 'L', and only when
                // the right edge of the player's box is within three box widths of the right
                // bound. The unit then starts at x 120..240 and walks left.
                if ((Stage.player.dir == 'R' && Overlay.state.kind == 'B') || (Stage.player.dir == 'R' && Overlay.state.kind == 'L')) {
                    if (Stage.player.x + Stage.config.xOffset + Stage.config.width > BattleEngine.bounds.right - Stage.config.width * 3) {
                        unit.dir = 'L';
                        unit.x = Screen.randomRange(120, 240);
                        unit.frame = 0;
                        travel = Screen.randomRange(150, 180);
                        // The unit is given a random travel distance of 150..180 and a target x
                        // that far in the direction it walks. It starts at y 55 minus a renderer
                        // table value, in phase 1 and mode 'G'.
                        unit.timer = unit.x - travel;
                        unit.travel = travel;
                        unit.y = 55 - Renderer.stageLifts[10];
                        unit.phase = 1;
                        unit.code = 'G';
                        this.addUnit(unit);
                    }
                } else if ((Stage.player.dir == 'L' && Overlay.state.kind == 'B') || (Stage.player.dir == 'L' && Overlay.state.kind == 'R')) {
                    // The mirror case: a player facing left, with side 'B' or 'R', near the left
                    // bound (within two box widths) gets a unit at x 0..120 walking right toward x
                    // + travel.
                    if (Stage.player.x + Stage.config.xOffset < BattleEngine.bounds.left + Stage.config.width * 2) {
                        unit.dir = 'R';
                        unit.x = Screen.randomRange(0, 120);
                        unit.frame = 0;
                        travel = Screen.randomRange(150, 180);
                        unit.timer = unit.x + travel;
                        unit.travel = travel;
                        unit.y = 55 - Renderer.stageLifts[10];
                        unit.phase = 1;
                        unit.code = 'G';
                        this.addUnit(unit);
                    }
                }
            }
        }
    }   // end of spawnUnit()


    /**
     * Appends a unit to {@code Overlay.units}, creating the vector when it is empty, and gives the
     * unit the next sequential index.
     */
    public void addUnit(ActorState unit) {
        // The unit is silently dropped when the renderer blocks adding, when BattleEngine.phase is
        // not 0, or when the count is negative. Callers get no signal that it was not added.
        boolean blocked = Renderer.isAddBlocked();
        if(blocked)
            return;
        if(BattleEngine.phase != 0)
            return;
        if(unitCount < 0)
            return;

        // A zero count means units may be null after removeUnit took the last unit, so a fresh
        // vector is created before appending.
        if (Overlay.unitCount == 0) {
            Overlay.units = new Vector();
        }
        if (Overlay.unitCount < 0) {
        } else {
            // index records the count at the time of adding. removeUnit shifts later elements
            // down, so it can differ from the unit's later position in the vector.
            unit.index = Overlay.unitCount;
            Overlay.unitCount++;
            Overlay.units.addElement(unit);
        }
    }   // end of addUnit()


    /**
     * Checks whether the unit touches the player. On a hit the player takes the unit's damage, unless
     * the hit is absorbed by a push; units of kind 'A' are removed after hitting. Returns the number
     * of hits, 0 or 1.
     */
    int checkCollisions(int unitIndex) {
        int hits = 0;
        ActorState unit;
        int playerX;
        int unitX;
        int playerY;
        int unitY;

        // No collision is tested while the player's action is 'A', 'M', 'D', 'V' or 'J'. The
        // method then returns 0 and the player cannot be hit in those states.
        if(Stage.player.action != 'A' && Stage.player.action != 'M' && Stage.player.action != 'D' && Stage.player.action != 'V' && Stage.player.action != 'A' && Stage.player.action != 'J') {
            unit = (ActorState) Overlay.units.elementAt(unitIndex);
            if (unit.dir == 'L' || unit.dir == 'D') {
                playerX = Stage.player.x + Stage.config.xOffset;
                unitX = unit.x + unit.offsetX;
                playerY = Stage.player.y + Stage.config.yOffset;
                unitY = unit.y + unit.height;
                // Horizontal test for a unit facing left or down: with a = player box left +
                // player width - (unit box left - hitMargin), it hits when 0 < a <= player width +
                // hitMargin. For example, player left 100, width 20, unit left 115 and margin 5
                // give a = 10, a hit. The tops must also differ by less than the player box
                // height, and invincible must not be 1.
                if (playerX + Stage.config.width - (unitX - unit.sightRange) <= Stage.config.width + unit.sightRange && playerX + Stage.config.width - (unitX - unit.sightRange) > 0 && playerY - unitY > -Stage.config.height && playerY - unitY < Stage.config.height && Stage.config.invincible != 1) {
                    if(Stage.player.action == 'Y' && Stage.player.dir == 'R') {
                        if (this.canPush())
                            Stage.player.x--;
                        else
                            BattleEngine.scrollX--;
                    } else {
                        // A hit puts the player into action 'M', applies the unit's damage,
                        // flashes for 15, sets hitFlag and clears the step counter. It also clears
                        // charge time and level, so a charge in progress is lost.
                        Stage.player.action = 'M';
                        controller.getScreen().takeDamage(unit.damage);
                        controller.getScreen().setFlash(15);
                        Stage.player.hitFlag = 1;
                        StageEngine.step = 0;
                        controller.getGame().resetCombo();
                        Stage.player.chargeTime = 0;
                        Stage.player.chargeLevel = 0;
                    }

                    // A unit of kind 'A' is used up by the hit. Variant 'B' draws image 2 once
                    // more before removal. After a return of 1 the caller must not use this index
                    // again.
                    if (unit.type == 'A') {
                        if(unit.variant == 'B')
                            controller.getRenderer().drawImageOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][2]);
                        removeUnit(unitIndex);
                    }

                    hits++;
                    return hits;
                }
            } else if (unit.dir == 'R') {
                playerX = Stage.player.x + Stage.config.xOffset;
                unitX = unit.x + unit.offsetX;
                playerY = Stage.player.y + Stage.config.yOffset;
                unitY = unit.y + unit.height;
                // Horizontal test for a unit facing right: with b = player box left - (unit box
                // left + unit width + hitMargin), it hits when -(player width + hitMargin) <= b <
                // 0. For example, player left 100, width 20, unit left 80, unit width 20 and
                // margin 5 give b = -5, a hit.
                if (playerX - (unitX + unit.width + unit.sightRange) >= -(Stage.config.width + unit.sightRange) && playerX - (unitX + unit.width + unit.sightRange) < 0 && playerY - unitY > -Stage.config.height && playerY - unitY < Stage.config.height && Stage.config.invincible != 1) {
                    if(Stage.player.action == 'Y' && Stage.player.dir == 'L') {
                        if (this.canPush())
                            Stage.player.x++;
                        else
                            BattleEngine.scrollX++;
                    } else {
                        Stage.player.action = 'M';
                        controller.getScreen().takeDamage(unit.damage);
                        controller.getScreen().setFlash(15);
                        Stage.player.hitFlag = 1;
                        StageEngine.step = 0;
                        controller.getGame().resetCombo();
                        Stage.player.chargeTime = 0;
                        Stage.player.chargeLevel = 0;
                    }

                    if (unit.type == 'A') {
                        if(unit.variant == 'B')
                            controller.getRenderer().drawRegionOffset(unit.x, unit.y, Renderer.bossExtraImages[unit.kind][2]);
                        removeUnit(unitIndex);
                    }

                    hits++;
                    return hits;
                }
            }
        }
        return hits;
    }

    /**
     * Draws a small blinking marker at the unit's hit-box corner, shifted down by effectOffset.
     * Type 1 uses charImages 0/1 and type 2 uses charImages 2/3, chosen by the engine's blink
     * frame. Any other type draws nothing.
     */
    private void drawUnitEffect(int unitIndex) {
        int imageIndex = 0;
        ActorState unit = (ActorState) Overlay.units.elementAt(unitIndex);
        imageIndex = controller.getGame().getCounter(2);
        if(unit.effectType == 1) {
            controller.getRenderer().drawImageOffset(unit.x + unit.offsetX, unit.y + unit.height + unit.effectOffset, Renderer.charImages[imageIndex]);
        } else if(unit.effectType == 2) {
            controller.getRenderer().drawImageOffset(unit.x + unit.offsetX, unit.y + unit.height + unit.effectOffset, Renderer.charImages[2 + imageIndex]);
        }
    }

    /**
     * Spawns a wave once {@code Overlay.state.interval} frames have passed since the last one. The
     * wave has a random number of units, each of a cell type picked by the cells' weights out of 100;
     * then a new random interval is set. Returns whether a wave was spawned.
     */
    public boolean spawnWaveIfDue() {
        boolean blocked = Renderer.isWaveBlocked();
        if(blocked)
            return false;
        int numOfUnit = 0;
        int roll = 0;
        int hasFound = 0;
        int weightSum = 0;
        int i = 0;
        ScoreState cellState = null;
        ActorState unit = null;
        // A wave is due once at least state.interval frames have passed since state.lastFrame, as
        // counted by the engine's frame counter.
        int tempFrame = controller.getGame().frameCount();
        if(tempFrame - Overlay.state.lastFrame >= Overlay.state.interval) {
            // A roll of 0 is raised to 1, so a due wave always tries to spawn at least one unit.
            numOfUnit = Screen.randomRange(0, Overlay.state.maxPerWave);
            if(numOfUnit == 0) {
                numOfUnit = 1;
            }
            for(i = 0; i < numOfUnit; ++i) {
                // Weighted pick: each cell covers the range [sum of earlier weights, that sum +
                // its weight). With weights 30, 50 and 20, a roll of 45 misses [0,30) and falls in
                // [30,80), so cell 1 is chosen. If the roll lies past the last range, nothing
                // spawns for this slot.
                roll = Screen.randomRange(0, 100);
                cellState = null;
                for(int j = 0; j < Overlay.state.count; ++j) {
                    cellState = (ScoreState)Overlay.cells.elementAt(j);
                    if(weightSum <= roll && roll < weightSum + cellState.weight) {
                        hasFound = 1;
                        break;
                    }
                    weightSum += cellState.weight;
                }
                if(hasFound == 1) {
                    // cellState still points at the chosen cell, because the inner loop breaks on
                    // a match. The slot number i is passed on so configureUnit can tell wave
                    // members apart.
                    unit = this.copyTemplate((char)cellState.kind);
                    if(unit != null) {
                        unit.kind = cellState.row;
                        this.configureUnit(unit, i);
                    }
                }
                // Both the running total and the found flag are reset so each unit's pick starts
                // from the first cell.
                weightSum = 0;
                hasFound = 0;
            }
            // The next wait is a fresh random value raised to at least 1, so waves never come on
            // back-to-back frames. lastFrame is stamped with the frame read at the start of the
            // call.
            numOfUnit = Screen.randomRange(0, Overlay.state.maxInterval);
            if(numOfUnit == 0) {
                numOfUnit = 1;
            }
            Overlay.state.interval = numOfUnit;
            Overlay.state.lastFrame = tempFrame;
            return true;
        }
        return false;
    }   // end of spawnWaveIfDue()


    /**
     * Removes a unit from the units vector.
     * <p>If more than one unit remains, the element is removed from {@code Overlay.units}. If the
     * unit count would reach zero, {@code Overlay.units} is set to {@code null}. The global
     * {@code Overlay.unitCount} is decremented if positive.
     */
    public void removeUnit(int unitIndex) {
        // Removing the last unit sets the vector to null rather than emptying it. addUnit
        // recreates the vector when the count is back at zero. Removing an element shifts every
        // later unit's position down by one, so callers looping over indices must account for
        // that.
        if (Overlay.unitCount > 0) {
            if (Overlay.unitCount - 1 > 0)
                Overlay.units.removeElementAt(unitIndex);
            else
                Overlay.units = null;
            Overlay.unitCount--;
        }
    }

    /*
     * Sets up and tears down the game overlay for each stage. It also keeps shared lists of units and
     * queued actions. The setup methods (setupEncounter, setupFormation, setupBoss) fill three things
     * in a fixed order: setCameraParams sets the play limits (Stage.setLimits), setTemplate writes the static
     * EffectState, and createSlots followed by setSlot fills the cells vector. They then load images
     * through the controller's renderer. The matching teardown methods (releaseEncounter, releaseFormation,
     * releaseBoss, releaseLevel) release those images or null the static Renderer tables
     * directly. The unit helpers walk the shared units vector by index and return actors to a common
     * idle state. addEntry and spawnNearby append to the actions vector.
     */

  /**
   * Releases the images a stage loaded for its transition. The bottom fire release runs first for
   * every nStage, even one outside 1 to 5, where the switch does nothing further.
   */
  public void releaseLevel(int nStage)
	{
		controller.getRenderer().releaseBottomFireImages(4, 3);    
		switch (nStage)
		{       
			// Stage 1 uses one fewer Madoki slot than the other stages, so its Hwang index drops
			// to 2, its Ninja index to 4 and its crow count to 3.
			case 1:
				controller.getRenderer().clearCrowImages(3);  
				controller.getRenderer().releaseMadokiImages(0, 16);  
				controller.getRenderer().releaseMadokiImages(1, 17);          
				controller.getRenderer().releaseHwangImages(2, 19, false);  
				controller.getRenderer().releaseNinjaImages(4);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();        
				break;        
			case 2:
			// Stages 2 to 5 run identical release sequences, covering Madoki slots 0 to 2 with
			// values 16 to 18, Hwang slot 3 and Ninja 5.
			case 3:    
			{          
				controller.getRenderer().clearCrowImages(4);    
				controller.getRenderer().releaseMadokiImages(0, 16);  
				controller.getRenderer().releaseMadokiImages(1, 17);  
				controller.getRenderer().releaseMadokiImages(2, 18);             
				controller.getRenderer().releaseHwangImages(3, 19, false);  
				controller.getRenderer().releaseNinjaImages(5);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();
			}        
			break;        
			case 4:
			case 5:
			{        
				controller.getRenderer().clearCrowImages(4); 
				controller.getRenderer().releaseMadokiImages(0, 16);  
				controller.getRenderer().releaseMadokiImages(1, 17);  
				controller.getRenderer().releaseMadokiImages(2, 18);         
				controller.getRenderer().releaseHwangImages(3, 19, false);  
				controller.getRenderer().releaseNinjaImages(5);  
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();
			}        
			break;      
		}     
	}
	/**
	 * Each parameter feeds the state field of its name. For example, setTemplate('B', 50, 50, 3,
	 * 3, 2, 2, 1) gives duration (left chance) 50, x (the other side's) 50, maxPerWave 3, dy 3,
	 * maxInterval 2 seconds, speed 2 and repeat 1.
	 */
	private void setTemplate(char kind, int duration, int x, int maxPerWave, int dy, int intervalSeconds, int speed, int repeat)
	{
		state.kind = kind;
		state.duration = duration;
		// Resetting index and phase to 0 makes each new template start from its first step,
		// whatever the previous stage left behind.
		state.index = 0;
		state.dy = dy;
		state.x = x;
		state.maxPerWave = maxPerWave;
		state.maxInterval = intervalSeconds * BattleEngine.FRAMES_PER_SECOND;
		state.speed = speed;
		state.repeat = repeat;
		state.phase = 0;
	}
	/**
	 * Sets the play limits, left 5 and right 235 (Stage.setLimits). On a boss level the camera
	 * stands still and the hero walks; on any other the world scrolls under him.
	 */
	private void setCameraParams(int left, int right, boolean isBoss)
	{ 
		controller.getActors().setLimits(left, right, !isBoss);
	}        
	/**
	 * Must run before any setSlot call for the stage, because it both records the slot count in
	 * state.cellCount and replaces cells with blank ScoreState objects.
	 */
	private void createSlots(int count)
	{
		state.count = count; // number of slots
		// A fresh vector means slots from an earlier stage never survive into the next one.
		cells = new Vector();           
		for (int i = 0; i < count; i++)
		{
			cells.addElement(new ScoreState());
		}     
	}         
	/**
	 * index must be below the count last given to createSlots, otherwise elementAt throws. The
	 * slot object is updated in place, so nothing needs to be stored back.
	 */
	public void setSlot(int index, int amount, char kind, int weight, int row)
	{
		ScoreState slot = (ScoreState) cells.elementAt(index);
		slot.amount = amount;
		slot.kind = kind;
		slot.weight = weight;
		slot.row = row;
	}
	
	/**
	 * Appends a command to the shared actions list and gives the caller's cmd the running
	 * position. The first call sets cmd.index to 0 and leaves actionCount at 1.
	 */
	public void addEntry(SaveData cmd)
	{
		// A negative actionCount blocks all further appends.
		if (actionCount < 0)
			return;

		if (actions == null)
		{
			actions = new Vector();
		}

		// The list stores a new SaveData built from cmd, not cmd itself, so callers such as
		// spawnNearby can reuse one object across many calls.
		SaveData copy = new SaveData(cmd);
		cmd.index = actionCount;
		actionCount++;

		actions.addElement(copy);
	}
	/**
	 * Does nothing when the list is empty or missing. Otherwise nIndex must be within the vector,
	 * because Vector.removeElementAt throws for an index out of range.
	 */
	public void removeEntry(int nIndex)
	{
		if (actionCount <= 0 || actions == null)
		{
			return;
		}

		actions.removeElementAt(nIndex);
		actionCount--;
	}

	// Spawns effect entries to the left or right of the given NPC.
	private void spawnNearby(int index)
	{
		// Builds one effect positioned from the NPC at units[index] and queues count copies
		// through addEntry. Each copy gets its own random left or right target, and the NPC is
		// then marked with effectSpawned = 1.
		int count = 1;
		ActorState npc = new ActorState();
		// If the index is not in units, the error is printed and the blank ActorState created
		// above stays in use.
		try
		{
			npc = (ActorState) units.elementAt(index);
		}
		catch (Exception e)
		{
			System.out.println("getNpcVect Error");
		}
		if (npc == null)
		{
			System.out.println("getNpc NULL Error");
		}
		SaveData effect = new SaveData();
		effect.type = 'N';
		effect.kind = 66;
		// The effect starts at the NPC's top-right corner, at x plus width and y minus height.
		effect.x = npc.x + npc.offsetX;
		effect.y = npc.y - npc.height;
		effect.w = 15;
		effect.h = 15;
		// Types 73 and 89 get a random burst count from Screen.randomRange(1, 6) instead of the
		// single default.
		if (npc.variant == 73 || npc.variant == 89)
		{
			count = Screen.randomRange(1, 6);
		}
		// Level 4 doubles whatever count was chosen, so a roll of 3 queues 6 entries.
		if (GameDatabase.userInfo.level == 4)
		{
			count *= 2;
		}
		try
		{
			// Counts down to zero. Each pass changes the same effect object and then queues it.
			for (; count != 0; count--)
			{
				// A roll of 0 sets direction 76 and a target 20 to 100 to the left, and a roll of
				// 1 sets direction 82 and a target to the right. Any other roll leaves direction
				// and targetX as the previous pass set them.
				int roll = Screen.randomRange(0, 2);
				if (roll == 0)
				{
					effect.side = 76;
					roll = Screen.randomRange(20, 100);
					effect.targetX = effect.x - roll;
				}
				else if (roll == 1)
				{
					effect.side = 82;
					roll = Screen.randomRange(20, 100);
					effect.targetX = effect.x + roll;
				}
				// keep the target inside the screen
				if (effect.targetX <= 0 || effect.targetX >= 220)
				{
					// A target at or beyond either screen edge, 0 or 220, falls back to the start
					// x. For example, x 30 with a left offset of 50 gives -20, so targetX becomes
					// 30.
					effect.targetX = effect.x;
				}
				// distance keeps the rolled offset even when targetX was pulled back to x, and
				// frame, step and timer restart at 0 for each queued copy.
				effect.distance = roll;
				effect.frame = 0;
				effect.step = 0;
				effect.timer = 0;
				effect.speed = 8;
				addEntry(effect);
			}
		}
		catch (Exception e)
		{
			System.out.println("while Error");
		}
		// Runs even if the loop threw partway, so entries queued before the exception stay queued
		// and the NPC is still marked.
		npc.effectSpawned = 1;
	}
	
   /**
    * Returns every unit whose type is not 78 or 90 to action 68, active 1 and zero wait ticks (the
    * end of each player special). Units of type 78 are left as they are; the gate (90), which dies
    * by its own code once its hp is gone, is only made inactive.
    */
   public void resetIdleUnits()
	{
		// Assumes units holds at least getUnitCount() elements, because elementAt throws past the
		// end.
		int count = getUnitCount();
		for (int i = 0; i < count; i++)
		{
			ActorState unitActor = (ActorState) units.elementAt(i);
			if (unitActor.variant != 78 && unitActor.variant != 90)
			{
				unitActor.code = 68;
				unitActor.active = 1;
				unitActor.tick = 0;
			}
			else
			{
				if (unitActor.variant == 90)
				{
					unitActor.active = 0;
				}
			}
		}
	}
	/**
	 * Resets every unit from 0 to getUnitCount() to action 68, active 1 and waitTicks 0, with no
	 * filtering by type.
	 */
	public void resetUnits()
	{
		int count = getUnitCount();
		for (int i = 0; i < count; i++)
		{
			ActorState npcInfo = (ActorState) units.elementAt(i);
			npcInfo.code = 68;
			npcInfo.active = 1;
			npcInfo.tick = 0;
		}
	}
	/**
	 * Interrupts only units that are currently attacking and are not types 78, 89 or 73.
	 */
	public void resetAttackingUnits()
	{
		int count = getUnitCount();
		for (int i = 0; i < count; i++)
		{
			ActorState npcInfo = (ActorState) units.elementAt(i);
			// A unit qualifies only if its state is 'A' and its y is greater than 30, so attackers
			// at y 30 or above the screen top keep attacking.
			if (npcInfo.variant != 78 && npcInfo.variant != 89 && npcInfo.variant != 73 && (npcInfo.code == ATTACK_CODE && 30 < npcInfo.y))
			{
				// stopAttack is given the same index i before the unit's fields are reset, so the
				// NPC handler sees the attacking unit before its state changes.
				controller.getOverlay().stopAttack(i);
				npcInfo.code = 68;
				npcInfo.active = 1;
				npcInfo.tick = 0;
			}
		}
	}
	/**
	 * Applies the same reset as resetUnits to every unit up to getUnitCount().
	 */
	public void resetUnitFlags()
	{
		int count = getUnitCount();
		for (int i = 0; i < count; i++)
		{
			ActorState npcInfo = (ActorState) units.elementAt(i);
			npcInfo.code = 68;
			npcInfo.active = 1;
			npcInfo.tick = 0;
		}
	}
	/**
	 * Drops the shared unit and action lists and zeroes the counters. The next addEntry then
	 * starts a new actions vector at index 0.
	 */
	void clearState()
	{
		units = null;
		unitCount = 0;
		actions = null;
		actionCount = 0;
		savedX = 0;
		savedY = 0;
		attackRepeats = 0;
		bossHealthPercent = 0;
      // charImages, actorEffectImages and cornerImages are cleared at indices 0 to 3, and
      // characterImages at 0 to 1.
      for(int idx=0;idx<=3;idx++)
		{
		  Renderer.charImages[idx] = null;
			Renderer.actorEffectImages[idx] = null;
			Renderer.cornerImages[idx] = null;
		} 
      for(int idx = 0;idx<=1;idx++)
		{
       Renderer.characterImages[idx] = null;
		} 
		// bossImages is cleared over 7 rows of 12 entries.
		for(int idx = 0;idx<=6;idx++)
		{
        for(int idx2 = 0;idx2<=11;idx2++)
		  {
		   Renderer.bossImages[idx][idx2] = null;
		  }
		} 
		// bossExtraImages and jobImages are cleared together over 9 rows of 4 entries each.
		for(int idx = 0;idx<=8;idx++)
		{
        for(int idx2 = 0;idx2<=3;idx2++)
		  {
		   Renderer.bossExtraImages[idx][idx2] = null;  
		   Renderer.jobImages[idx][idx2] = null; 
		  }
		} 
   }
	/**
	 * Nulls the static Renderer image tables without touching the unit or action lists, so it can
	 * run while a stage's units are still in play.
	 */
	public void clearTables()
	{
		for (int i = 0; i < 4; i++)
		{
			Renderer.charImages[i] = null;
		}
		for (int i = 0; i < 2; i++)
		{
			Renderer.characterImages[i] = null;
		}
		for (int i = 0; i < 4; i++)
		{
			Renderer.actorEffectImages[i] = null;
		}
		for (int i = 0; i < 4; i++)
		{
			Renderer.cornerImages[i] = null;
		}
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 12; j++)
			{
				Renderer.bossImages[i][j] = null;
			}
		}
		// This loop covers 11 rows of bossExtraImages, while the jobImages loop below covers 9
		// rows.
		for (int i = 0; i < 11; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				Renderer.bossExtraImages[i][j] = null;
			}
		}

		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				Renderer.jobImages[i][j] = null;
			}
		}
	}   
	/**
	 * Prepares an encounter stage (1 to 4). Stage 4 alone sets the camera's boss flag and loads
	 * boss images. Any other stage number changes nothing.
	 */
	private void setupEncounter(int stage)
	{
			// When this check returns true, the method leaves the camera, template and slots
			// exactly as they were.
			if (Renderer.verifyKey14())
				return;
			switch (stage)
			{
				case 1:
					setCameraParams(0, 240, false);
					// State is not recreated here, so fields of state other than those set by
					// setTemplate and createSlots keep their values from the previous stage.
					setTemplate('B', 50, 50, 3, 3, 2, 2, 1);
					createSlots(6);
					// Each slot's value is the same number passed as the second argument to the
					// matching load call, for example 25 for the 'H' slot and loadHwangImages(0,
					// 25, false).
					setSlot(0, 25, 'H', 0, 0);  // setSlot(index, amount, kind, weight, row)
					setSlot(1, 10, 'D', 25, 1);     
					setSlot(2, 10, 'F', 25, 1);
					setSlot(3, 10, 'U', 25, 1);
					setSlot(4, 11, 'A', 25, 2);  
					controller.getRenderer().loadHwangImages(0, 25, false);   
					controller.getRenderer().loadHwangImages(1, 10, false);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					// In every setup case, the row of the final 'N' slot equals the count passed
					// to loadCrowImages (3 here), so change them together.
					setSlot(5, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;  
				case 2:
					setCameraParams(0,240, false);
					setTemplate('B', 80, 20, 0, 0, 0, 0, 1);
					// Stage 2 uses 8 slots: a base 'E' slot with value 26, the D, F, U and A set,
					// two weapon slots with values 14 and 15, and the final 'N' slot.
					createSlots(8);
					setSlot(0, 26, 'E', 0, 0);
					setSlot(1, 10, 'D', 0, 1);     
					setSlot(2, 10, 'F', 0, 1);
					setSlot(3, 10, 'U', 0, 1);
					setSlot(4, 11, 'A', 0, 2);    
					setSlot(5, 14, 'B', 0, 0);
					setSlot(6, 15, 'C', 0, 1);       
					controller.getRenderer().loadWeaponImages(0, 14);     
					controller.getRenderer().loadWeaponImages(1, 15);
					controller.getRenderer().loadHwangBaseImages();    
					controller.getRenderer().loadHwangImages(1, 10, false);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(7, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;    
				case 3:
					setCameraParams(0, 240, false);
					setTemplate('B', 50, 50, 3, 3, 2, 2, 1);
					createSlots(9);
					// Stage 3 swaps the Hwang head slot for a 'K' slot with value 24 and adds four
					// weapon slots with values 12 to 15. That brings the count to 9 with 'N' at
					// index 8.
					setSlot(0, 24, 'K', 0, 0);               
					setSlot(1, 10, 'D', 25, 1);     
					setSlot(2, 10, 'F', 25, 1);
					setSlot(3, 10, 'U', 25, 1);
					setSlot(4, 12, 'W', 25, 0);
					setSlot(5, 13, 'R', 0, 1); 
					setSlot(6, 14, 'B', 0, 2);
					setSlot(7, 15, 'C', 0, 3); 
					controller.getRenderer().loadDongTakImages();
					controller.getRenderer().loadHwangImages(1, 10, false);      
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);     
					controller.getRenderer().loadWeaponImages(2, 14);
					controller.getRenderer().loadWeaponImages(3, 15); 
					setSlot(8, 3, 'N', 0, 2);
					controller.getRenderer().loadCrowImages(2);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;            
				case 4:
					// The boss flag passed here stands the camera still.
					setCameraParams(0, 240, true);
					setTemplate('B', 50, 50, 3, 3, 2, 2, 1);
					createSlots(6);
					setSlot(0, 23, 'O', 0, 0);
					controller.getRenderer().loadBossImages();
					setSlot(1, 10, 'D', 25, 1);     
					setSlot(2, 10, 'F', 25, 1);
					setSlot(3, 10, 'U', 25, 1);
					setSlot(4, 11, 'A', 25, 2);            
					controller.getRenderer().loadHwangImages(1, 10, false);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(5, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break; 
			}
	}   
	private void setupFormation(int stage)
	{
		// When this check returns true, nothing is reset or loaded, including the camera.
		if (Renderer.verifyKey15())
			return;
		// A fresh EffectState must come before setTemplate. Otherwise fields not covered by
		// setTemplate would carry over from the previous stage.
		Overlay.state = new EffectState();
		// The camera is set before the switch, so even an unmatched stage number gets a new timer
		// state and a blank template.
		setCameraParams(0, 240, false); 
		switch (stage)
		{
			case 1:         
			// Stages 1 to 3 share one layout of four slots: D, F and U with value 10, then 'N' at
			// row 1 with one crow set. Only the template's duration, x and the slot columns
			// differ.
			setTemplate('B', 10, 90, 2, 1, 3, 5, 1);
			createSlots(4);
			setSlot(0, 10, 'D', 80, 0);           
			setSlot(1, 10, 'F', 10, 0);   
			setSlot(2, 10, 'U', 10, 0);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			setSlot(3, 3, 'N', 0, 1);
			controller.getRenderer().loadCrowImages(1);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break; 
			case 2:           
			setTemplate('B', 70, 30, 2, 1, 3, 5, 1);
			createSlots(4);
			setSlot(0, 10, 'D', 60, 0);           
			setSlot(1, 10, 'F', 30, 0);   
			setSlot(2, 10, 'U', 10, 0);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			setSlot(3, 3, 'N', 0, 1);   //NPC
			controller.getRenderer().loadCrowImages(1);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;
			case 3:
			setTemplate('B', 70, 30, 2, 1, 3, 5, 1);
			createSlots(4);
			setSlot(0, 10, 'D', 60, 0);           
			setSlot(1, 10, 'F', 30, 0);   
			setSlot(2, 10, 'U', 10, 0);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			setSlot(3, 3, 'N', 0, 1);   //NPC    
			controller.getRenderer().loadCrowImages(1);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;  
			case 4:
			// Stage 4 raises the template's wave wait to 4 and adds an 'A' slot with value 11, so
			// five slots are used and 'N' moves to row 2 with two crow sets.
			setTemplate('B', 70, 30, 2, 1, 4, 5, 1);
			createSlots(5);
			setSlot(0, 10, 'D', 25, 0);           
			setSlot(1, 10, 'F', 25, 0);   
			setSlot(2, 10, 'U', 35, 0);     
			setSlot(3, 11, 'A', 15, 1);           
			controller.getRenderer().loadHwangImages(0, 10, false);  
			controller.getRenderer().loadHwangImages(1, 11, true);   
			setSlot(4, 3, 'N', 0, 2);   
			controller.getRenderer().loadCrowImages(2);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;          
			case 5:           
			setTemplate('B', 50, 50, 1, 1, 2, 2, 1);
			createSlots(6);
			setSlot(0, 25, 'H', 0, 0);
			setSlot(1, 10, 'D', 25, 1);     
			setSlot(2, 10, 'F', 25, 1);
			setSlot(3, 10, 'U', 25, 1);
			setSlot(4, 11, 'A', 25, 2);
			controller.getRenderer().loadHwangImages(0, 25, false);
			controller.getRenderer().loadHwangImages(1, 10, false);
			controller.getRenderer().loadHwangImages(2, 11, true);
			setSlot(5, 3, 'N', 0, 3);      
			controller.getRenderer().loadCrowImages(3);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
			break;
		}
	}
	/**
	 * Releases what setupEncounter loaded for the given stage. The effect, combo and aurora
	 * releases after the switch run for every stage number, including unmatched ones.
	 */
	public void releaseEncounter(int stage)
	{
			int i = 0;
			switch (stage)
			{
				case 1:
					// Stage 1 releases the same Hwang pairs (0/25, 1/10, 2/11) and crow count 3
					// that setupEncounter stage 1 loads.
					controller.getRenderer().releaseHwangImages(0, 25, false);
					controller.getRenderer().releaseHwangImages(1, 10, false);
					controller.getRenderer().releaseHwangImages(2, 11, true);
					controller.getRenderer().clearCrowImages(3);    
					break;
				case 2:
					Renderer.jobImages[1][0] = null;
					for (i = 0; i < 3; i++)
					{
						Renderer.bossExtraImages[0][i] = null;
					}
					controller.getRenderer().releaseHwangImages(0, 26, false);
					controller.getRenderer().releaseHwangImages(1, 10, false);
					controller.getRenderer().releaseHwangImages(2, 11, true);     
					controller.getRenderer().clearCrowImages(3);
					break;
				case 3:
					controller.getRenderer().clearNpcImages();
					Renderer.jobImages[0][0] = null;    
					Renderer.jobImages[1][0] = null;
					Renderer.jobImages[3][0] = null;                
					Renderer.bossExtraImages[0][0] = null;
					Renderer.bossExtraImages[1][0] = null;
					Renderer.bossExtraImages[3][0] = null;
					for (i = 0; i < 3; i++)
					{
						Renderer.bossExtraImages[2][i] = null;
					}    
					controller.getRenderer().releaseHwangImages(1, 10, false);    
					controller.getRenderer().clearCrowImages(2);    
					break;
				case 4:
					controller.getRenderer().releaseBossImages();
					controller.getRenderer().clearCrowImages(1);
					break;
			}
			// These shared releases run after the switch for every stage, including ones no case
			// matches.
			controller.getRenderer().clearEffectImages();
			controller.getRenderer().releaseNpcComboImages();
			controller.getRenderer().releaseNpcAuroraImages();
	}
	/**
	 * Prepares a boss stage (1 to 5). Stages 4 and 5 set the camera's boss flag, and any other
	 * stage number leaves everything unchanged.
	 */
	private void setupBoss(int stage)
	{
			switch (stage)
			{
				case 1:
					setCameraParams(0, 240, false);
					// Stages 1 to 3 differ only in the template's y argument (4, 6, 8). All three
					// use weapon slots with values 12 and 13, an 'A' slot with value 11 and 'N' at
					// row 3.
					setTemplate('L', 100, 0, 4, 0, 2, 15, 1);
					createSlots(4);
					setSlot(0, 12, 'W', 50, 0);
					setSlot(1, 13, 'R', 40, 1);
					setSlot(2, 11, 'A', 10, 2);    
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(3, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;   
				case 2:
					setCameraParams(0, 240, false);
					setTemplate('L', 100, 0, 6, 0, 2, 15, 1);
					createSlots(4);
					setSlot(0, 12, 'W', 50, 0);    
					setSlot(1, 13, 'R', 40, 1);    
					setSlot(2, 11, 'A', 10, 2);    
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(3, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;   
				case 3:
					setCameraParams(0, 240, false);
					setTemplate('L', 100, 0, 8, 0, 2, 15, 1);
					createSlots(4);
					setSlot(0, 12, 'W', 50, 0);    
					setSlot(1, 13, 'R', 40, 1);    
					setSlot(2, 11, 'A', 10, 2);    
					controller.getRenderer().loadWeaponImages(0, 12);     
					controller.getRenderer().loadWeaponImages(1, 13);                
					controller.getRenderer().loadHwangImages(2, 11, true);
					setSlot(3, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;             
				case 4:
					setCameraParams(0, 240, true);
					// Stage 4 puts a 'K' slot at index 0 and four weapon slots in rows 1 to 4.
					// That pushes 'N' to row 5 with five crow sets.
					setTemplate('L', 100, 0, 3, 3, 1, 1, 1);
					createSlots(6);
					setSlot(0, 24, 'K', 0, 0);          
					controller.getRenderer().loadDongTakImages();   
					setSlot(1, 12, 'W', 25, 1);     
					setSlot(2, 13, 'R', 25, 2);      
					setSlot(3, 14, 'B', 25, 3); 
					setSlot(4, 15, 'C', 25, 4);
					controller.getRenderer().loadWeaponImages(1, 12);     
					controller.getRenderer().loadWeaponImages(2, 13);     
					controller.getRenderer().loadWeaponImages(3, 14);        
					controller.getRenderer().loadWeaponImages(4, 15);  
					setSlot(5, 3, 'N', 0, 5);
					controller.getRenderer().loadCrowImages(5);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;
				case 5:
					setCameraParams(0, 240, true);
					// Stage 5 is the only template of kind 'R'. It has duration 0 and x 100, and
					// its slots mix a Madoki value 16, a gate value 20 and a 'J' slot with value
					// 11.
					setTemplate('R', 0, 100, 3, 0, 3, 10, 1);
					createSlots(5);
					setSlot(0, 16, 'X', 50, 0);         
					setSlot(1, 16, 'P', 10, 0);         
					setSlot(2, 20, 'Z', 0, 1);
					setSlot(3, 11, 'J', 40, 2); 
					controller.getRenderer().loadMadokiImages(0, 16);     
					controller.getRenderer().loadGateImages(1, 20);  
					controller.getRenderer().loadHwangImages(2, 11, true);
					controller.getRenderer().loadWeaponImages(0, 14);     
					controller.getRenderer().loadWeaponImages(1, 12);       
					setSlot(4, 3, 'N', 0, 3);
					controller.getRenderer().loadCrowImages(3);
					controller.getRenderer().loadEffectImages(false);
					controller.getRenderer().loadNpcComboImages();
					controller.getRenderer().loadNpcAuroraImages();
					break;  
			}
	} 
	/**
	 * Releases what setupFormation loaded. Any stage other than 4 or 5 takes the default branch.
	 */
	public void releaseFormation(int stage)
	{
		switch (stage)
		{ 	
			// Stages 4 and 5 release the two Hwang pairs (0/10 and 1/11) and the two crow sets
			// that setupFormation stage 4 loads.
			case 4:
			case 5:   
				controller.getRenderer().clearCrowImages(2);    
				controller.getRenderer().releaseHwangImages(0, 10, false); 
				controller.getRenderer().releaseHwangImages(1, 11, true); 
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();                
				break;
			// The default releases one Hwang pair (0/10) and one crow set, matching what
			// setupFormation stages 1 to 3 load.
			default:
				controller.getRenderer().clearCrowImages(1);    
				controller.getRenderer().releaseHwangImages(0, 10, false);    
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();            
				break;
		}
	}  
	/**
	 * Releases what setupBoss loaded, nulling weapon-related table entries directly instead of
	 * through the renderer. A stage outside 1 to 5 releases nothing.
	 */
	public void releaseBoss(int stage)
	{
		int i = 0;
		switch (stage)
		{
			 
			// Stages 1 to 3 clear row 0 and row 1 of jobImages and bossExtraImages. They also
			// release Hwang slot 2 with value 11 and three crow sets, the same numbers setupBoss
			// stages 1 to 3 load.
			case 1:
			case 2:
			case 3:
				controller.getRenderer().clearCrowImages(3);
				Renderer.jobImages[0][0] = null;    
				Renderer.jobImages[1][0] = null;            
				Renderer.bossExtraImages[0][0] = null;
				Renderer.bossExtraImages[1][0] = null;    
				controller.getRenderer().releaseHwangImages(2, 11, true);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();            
				break;
			case 4:
				controller.getRenderer().clearCrowImages(1);
				Renderer.jobImages[0][0] = null;    
				Renderer.jobImages[1][0] = null;
				Renderer.jobImages[3][0] = null;                
				Renderer.bossExtraImages[0][0] = null;
				Renderer.bossExtraImages[1][0] = null;
				Renderer.bossExtraImages[3][0] = null;
				for (i = 0; i < 3; i++)
				{
					Renderer.bossExtraImages[2][i] = null;
				}    
				controller.getRenderer().clearNpcImages();
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();
				break;
			// Stage 5 releases Madoki slot 0 with value 16 and gate slot 1, the same slot numbers
			// setupBoss stage 5 loads. It also clears bossExtraImages row 0 entries 0 to 2.
			case 5:
				controller.getRenderer().clearCrowImages(3);
				controller.getRenderer().releaseMadokiImages(0, 16);
				controller.getRenderer().releaseHwangImages(2, 11, true);
				Renderer.jobImages[1][0] = null;
				Renderer.bossExtraImages[1][0] = null;
				for (i = 0; i < 3; i++)
				{
					Renderer.bossExtraImages[0][i] = null;
				}
				controller.getRenderer().clearGateImages(1);
				controller.getRenderer().clearEffectImages();
				controller.getRenderer().releaseNpcComboImages();
				controller.getRenderer().releaseNpcAuroraImages();             
				break;
		} 
	} 

    /*
     * Builds stage layouts for two level sets, tears them down, spawns the special unit for a level
     * and wave, and tests the player against units and obstacles. Layout building runs through this
     * class's slot setters and then the renderer's image loaders. Every branch closes with loadNpcComboImages
     * and then loadNpcAuroraImages. Teardown releases host resources, drops Assets sprite and tile entries, and
     * ends with releaseNpcAuroraImages. Spawning and collision share the static units and actions vectors and
     * bossHealthPercent, and read and write GameState, Player and Input statics.
     */

	/**
	 * Every branch keeps the same order: camera, template, createSlots(n), then setSlot for
	 * indices 0 to n-1, then image loading, effects off, loadNpcComboImages and loadNpcAuroraImages. The fifth
	 * setSlot argument matches the index given to the matching add call: setSlot(2, 19, 'G', 20,
	 * 2) pairs with loadHwangImages(2, 19, ...). A level outside 1 to 5 changes nothing.
	 */
	private void loadLevel(int level) {
		if(level == 1) {
			setCameraParams(0, 240, true);
			setTemplate(CODE_L, 100, 0, 3, 0, 5, 5, 1);
			createSlots(5);
			// The fourth setSlot arguments of the unit slots total 100 in each level: here
			// 60+20+20, and in level 2, 40+10+30+20.
			setSlot(0, 16, 'M', 60, 0);
			setSlot(1, 17, 'S', 20, 1);
			setSlot(2, 19, 'G', 20, 2);
			controller.getRenderer().loadMadokiImages(0, 16);
			controller.getRenderer().loadMadokiImages(1, 17);
			controller.getRenderer().loadHwangImages(2, 19, false);
			controller.getRenderer().loadBottomFireImages(4, 3);
			// Goal and bonus slots always carry 0 as their fourth argument and are registered
			// after loadBottomFireImages.
			setSlot(3, 3, 'N', 0, 3);
			controller.getRenderer().loadCrowImages(3);
			setSlot(4, 27, 'Q', 0, 4);
			controller.getRenderer().loadNinjaImages(4, 27);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(level == 2) {
			setCameraParams(0, 240, true);
			setTemplate(CODE_L, 0, 100, 3, 0, 4, 5, 1);
			createSlots(6);
			setSlot(0, 16, 'M', 40, 0);
			setSlot(1, 17, 'S', 10, 1);
			setSlot(2, 18, 'T', 30, 2);
			setSlot(3, 19, 'G', 20, 3);
			controller.getRenderer().loadMadokiImages(0, 16);
			controller.getRenderer().loadMadokiImages(1, 17);
			controller.getRenderer().loadMadokiImages(2, 18);
			controller.getRenderer().loadHwangImages(3, 19, false);
			controller.getRenderer().loadBottomFireImages(4, 3);
			setSlot(4, 3, 'N', 0, 4);
			controller.getRenderer().loadCrowImages(4);
			setSlot(5, 27, 'Q', 0, 5);
			controller.getRenderer().loadNinjaImages(5, 27);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(level == 3) {
			setCameraParams(0, 240, false);
			setTemplate(CODE_L, 100, 0, 4, 0, 4, 5, 1);
			createSlots(6);
			setSlot(0, 16, 'M', 30, 0);
			setSlot(1, 17, 'S', 10, 1);
			setSlot(2, 18, 'T', 30, 2);
			setSlot(3, 19, 'G', 30, 3);
			controller.getRenderer().loadMadokiImages(0, 16);
			controller.getRenderer().loadMadokiImages(1, 17);
			controller.getRenderer().loadMadokiImages(2, 18);
			controller.getRenderer().loadHwangImages(3, 19, false);
			controller.getRenderer().loadBottomFireImages(4, 3);
			setSlot(4, 3, 'N', 0, 4);
			controller.getRenderer().loadCrowImages(4);
			setSlot(5, 27, 'Q', 0, 5);
			controller.getRenderer().loadNinjaImages(5, 27);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(level == 4) {
			setCameraParams(0, 240, false);
			setTemplate(CODE_L, 100, 0, 4, 0, 3, 5, 1);
			// Seven slots here, and slot 3 reuses id 16 from slot 0 under a different letter and
			// the same group 0.
			createSlots(7);
			setSlot(0, 16, 'M', 20, 0);
			setSlot(1, 17, 'S', 10, 1);
			setSlot(2, 18, 'T', 20, 2);
			setSlot(3, 16, 'P', 20, 0);
			setSlot(4, 19, 'G', 30, 3);
			controller.getRenderer().loadMadokiImages(0, 16);
			controller.getRenderer().loadMadokiImages(1, 17);
			controller.getRenderer().loadMadokiImages(2, 18);
			controller.getRenderer().loadHwangImages(3, 19, false);
			controller.getRenderer().loadBottomFireImages(4, 3);
			setSlot(5, 3, 'N', 0, 4);
			controller.getRenderer().loadCrowImages(4);
			setSlot(6, 27, 'Q', 0, 5);
			controller.getRenderer().loadNinjaImages(5, 27);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(level == 5) {
			setCameraParams(0, 240, true);
			// The only level with a 'B' template and loadBossImages. Its four slots of 25 again total
			// 100.
			setTemplate('B', 50, 50, 1, 1, 2, 2, 1);
			createSlots(6);
			setSlot(0, 23, 'O', 0, 0);
			controller.getRenderer().loadBossImages();
			setSlot(1, 10, 'D', 25, 1);
			setSlot(2, 10, 'F', 25, 1);
			setSlot(3, 10, 'U', 25, 1);
			setSlot(4, 11, 'A', 25, 2);
			controller.getRenderer().loadHwangImages(1, 10, false);
			controller.getRenderer().loadHwangImages(2, 11, true);
			setSlot(5, 3, 'N', 0, 3);
			controller.getRenderer().loadCrowImages(3);
			controller.getRenderer().loadEffectImages(false);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
	}

	/**
	 * Has three teardown paths. Stage 3 releases layer 1 and resets range 0 to 10 without touching
	 * Assets. Stages 4 and 5 drop more Assets entries than the other stages. Every path finishes
	 * with clearEffectImages, releaseNpcComboImages and releaseNpcAuroraImages, so references are dropped before
	 * collection is requested.
	 */
	public void releaseAltLevel(int stage) {
		if(stage == 3) {
			controller.getRenderer().clearCrowImages(1);
			controller.getRenderer().releaseHwangImages(0, 10, false);
			controller.getRenderer().clearEffectImages();
			controller.getRenderer().releaseBottomFireImages(4, 2);
			controller.getRenderer().releaseNpcComboImages();
			controller.getRenderer().releaseNpcAuroraImages();
			return;
		}
		controller.getRenderer().clearNpcRow(0);
		controller.getRenderer().clearNpcRow(1);
		controller.getRenderer().releaseBottomFireImages(4, 2);
		controller.getRenderer().releaseBullNpcImages(2);
		controller.getRenderer().clearCrowImages(3);
		if(stage == 4 || stage == 5) {
			// Stages 4 and 5 drop column 0 of sprite and tile rows 0, 1 and 3, and tile row 2
			// slots 0 to 2.
			Assets.sprites[0][0] = null;
			Assets.sprites[1][0] = null;
			Assets.sprites[3][0] = null;
			Assets.tiles[0][0] = null;
			Assets.tiles[1][0] = null;
			Assets.tiles[3][0] = null;
			for(int slot = 0; slot < 3; slot++) {
				Assets.tiles[2][slot] = null;
			}
			controller.getRenderer().clearEffectImages();
			controller.getRenderer().releaseNpcComboImages();
			controller.getRenderer().releaseNpcAuroraImages();
			return;
		}
		// Other stages drop only column 0 of rows 0 and 1.
		Assets.sprites[0][0] = null;
		Assets.tiles[0][0] = null;
		Assets.sprites[1][0] = null;
		Assets.tiles[1][0] = null;
		controller.getRenderer().clearEffectImages();
		controller.getRenderer().releaseNpcComboImages();
		controller.getRenderer().releaseNpcAuroraImages();
	}

	/**
	 * Sets the camera once, with a false flag, for all stages. Every stage turns scrolling on. A
	 * stage outside 1 to 5 gets only the camera call.
	 */
	private void loadAltLevel(int stage) {
		setCameraParams(0, 240, false);
		if(stage == 1) {
			setTemplate('B', 50, 50, 4, 0, 4, 5, 1);
			createSlots(6);
			setSlot(0, 1, 'I', 10, 0);
			setSlot(1, 2, 'Y', 10, 1);
			// Item, block and ladder indices count separately from slot indices. Slot 2 becomes
			// block 0, and the goal uses group 3, which is the fifth argument of its setSlot.
			controller.getRenderer().loadNpcImages(0, 1);
			controller.getRenderer().loadNpcImages(1, 2);
			controller.getRenderer().loadBottomFireImages(4, 2);
			setSlot(2, 12, 'W', 30, 0);
			setSlot(3, 13, 'R', 30, 1);
			controller.getRenderer().loadWeaponImages(0, 12);
			controller.getRenderer().loadWeaponImages(1, 13);
			setSlot(4, 21, 'L', 20, 2);
			controller.getRenderer().loadBullNpcImages(2, 21);
			setSlot(5, 21, 'N', 0, 3);
			controller.getRenderer().loadCrowImages(3);
			controller.getRenderer().loadEffectImages(true);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(stage == 2) {
			setTemplate('B', 50, 50, 3, 0, 2, 5, 1);
			createSlots(6);
			setSlot(0, 1, 'I', 5, 0);
			setSlot(1, 2, 'Y', 5, 1);
			controller.getRenderer().loadNpcImages(0, 1);
			controller.getRenderer().loadNpcImages(1, 2);
			controller.getRenderer().loadBottomFireImages(4, 2);
			setSlot(2, 12, 'W', 30, 0);
			setSlot(3, 13, 'R', 30, 1);
			controller.getRenderer().loadWeaponImages(0, 12);
			controller.getRenderer().loadWeaponImages(1, 13);
			setSlot(4, 21, 'L', 30, 2);
			controller.getRenderer().loadBullNpcImages(2, 21);
			setSlot(5, 21, 'N', 0, 3);
			controller.getRenderer().loadCrowImages(3);
			controller.getRenderer().loadEffectImages(true);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(stage == 3) {
			// Two slots only: a single flyer carrying the full 100.
			setTemplate('B', 50, 50, 6, 1, 3, 5, 1);
			createSlots(2);
			setSlot(0, 10, 'D', 100, 0);
			controller.getRenderer().loadHwangImages(0, 10, false);
			controller.getRenderer().loadBottomFireImages(4, 2);
			setSlot(1, 3, 'N', 0, 1);
			controller.getRenderer().loadCrowImages(1);
			controller.getRenderer().loadEffectImages(true);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(stage == 4) {
			setTemplate('B', 50, 50, 5, 0, 3, 5, 1);
			createSlots(8);
			setSlot(0, 1, 'I', 5, 0);
			setSlot(1, 2, 'Y', 5, 1);
			controller.getRenderer().loadNpcImages(0, 1);
			controller.getRenderer().loadNpcImages(1, 2);
			controller.getRenderer().loadBottomFireImages(4, 2);
			setSlot(2, 12, 'W', 18, 0);
			setSlot(3, 13, 'R', 18, 1);
			setSlot(4, 14, 'B', 18, 2);
			setSlot(5, 15, 'C', 18, 3);
			controller.getRenderer().loadWeaponImages(0, 12);
			controller.getRenderer().loadWeaponImages(1, 13);
			controller.getRenderer().loadWeaponImages(2, 14);
			controller.getRenderer().loadWeaponImages(3, 15);
			setSlot(6, 21, 'L', 18, 2);
			controller.getRenderer().loadBullNpcImages(2, 21);
			setSlot(7, 21, 'N', 0, 3);
			controller.getRenderer().loadCrowImages(3);
			controller.getRenderer().loadEffectImages(true);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
		else if(stage == 5) {
			setCameraParams(0, 240, false);
			// All slot values are 0 here. loadHwangBaseImages comes between the blocks and the flyers.
			setTemplate('B', 50, 50, 0, 0, 0, 0, 1);
			createSlots(8);
			setSlot(0, 26, 'E', 0, 0);
			setSlot(1, 10, 'D', 0, 1);
			setSlot(2, 10, 'F', 0, 1);
			setSlot(3, 10, 'U', 0, 1);
			setSlot(4, 11, 'A', 0, 2);
			setSlot(5, 14, 'B', 0, 0);
			setSlot(6, 15, 'C', 0, 1);
			controller.getRenderer().loadWeaponImages(0, 14);
			controller.getRenderer().loadWeaponImages(1, 15);
			controller.getRenderer().loadHwangBaseImages();
			controller.getRenderer().loadHwangImages(1, 10, false);
			controller.getRenderer().loadHwangImages(2, 11, true);
			setSlot(7, 3, 'N', 0, 3);
			controller.getRenderer().loadCrowImages(3);
			controller.getRenderer().loadEffectImages(true);
			controller.getRenderer().loadNpcComboImages();
			controller.getRenderer().loadNpcAuroraImages();
		}
	}

	/**
	 * Returns at once while Renderer.isLoading(), which leaves the earlier lists untouched.
	 * Otherwise it clears units, actions and pickups and then configures the actor that copyTemplate
	 * returns for the letter chosen by level and wave. If copyTemplate returns null, nothing is added,
	 * but bossCount may already be 1.
	 */
	private void spawnBoss(int level, int wave) {
		if(Renderer.isLoading()) {
			return;
		}

		BattleEngine.bossCount = 0;
		units = null;
		unitCount = 0;
		actions = null;
		actionCount = 0;
		Stage.sprites = null;
		Stage.count = 0;

		ActorState actor = null;
		if(level == 1) {
			if(wave == 5) {
				BattleEngine.bossCount = 1;
				if((actor = this.copyTemplate('H')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					actor.hp = 40;
					actor.maxHealth = 40;
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					// Computed after health is set, so bossHealthPercent reflects 40 out of 40.
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					addUnit(actor);
				}
			}
		} else if(level == 2) {
			if(wave == 5) {
				BattleEngine.bossCount = 1;
				if((actor = this.copyTemplate('E')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					actor.hp = 40;
					actor.maxHealth = 40;
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					addUnit(actor);
				}
			}
		} else if(level == 3) {
			if(wave == 5) {
				BattleEngine.bossCount = 1;
				if((actor = this.copyTemplate('O')) != null) {
					// scaleStats runs before health is set to 60. Its health bonus is replaced by
					// that assignment, while its power change stays.
					actor = this.scaleStats(actor);
					actor.hp = 60;
					actor.maxHealth = 60;
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					addUnit(actor);
				}
			}
		} else if(level == 4) {
			if(wave == 4) {
				BattleEngine.bossCount = 1;
				if((actor = this.copyTemplate('K')) != null) {
					// Computed from the actor's own health values, which this branch leaves
					// unchanged.
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					actor.phase = 0;
					actor.active = 1;
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					addUnit(actor);
				}
			} else if(wave == 5) {
				BattleEngine.bossCount = 1;
				if((actor = this.copyTemplate('Z')) != null) {
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					actor.active = 1;
					actor.phase = 1;
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					addUnit(actor);
				}
			} else {
				// Waves other than 4 and 5 get no special unit here. The velocity is set before
				// spawnWaveIfDue runs.
				state.velocity = -state.speed;
				this.spawnWaveIfDue();
			}
		} else if(level == 5) {
			// Set for every level 5 wave, even one that adds no unit.
			BattleEngine.bossCount = 1;
			if(wave == 1) {
				if((actor = this.copyTemplate('H')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					if(Game.playMode == 0) {
						// Integer math: health 41 becomes 41*3/2 = 61, and maxHealth is made equal
						// to it. scaleStats only adds when gameMode is not 0, so this boost and
						// the scaling bonus never both apply.
						actor.hp = actor.maxHealth = actor.hp * 3 / 2;
					}

					actor = this.scaleStats(actor);
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					this.addUnit(actor);
				}
			} else if(wave == 2) {
				if((actor = this.copyTemplate('E')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					if(Game.playMode == 0) {
						actor.hp = actor.maxHealth = actor.hp * 3 / 2;
					}

					actor = this.scaleStats(actor);
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					addUnit(actor);
				}
			} else if(wave == 3) {
				if((actor = this.copyTemplate('K')) != null) {
					// Fixed stats replace the found values. In mode 0, health 400 becomes 600. In
					// other modes, round 9 gives (9-1)>>2 = 2, which adds 100 for a total of 500.
					actor.maxHealth = 400;
					actor.hp = 400;
					actor.phase = 0;
					actor.active = 1;
					actor.attackRange = 50;
					actor.sightRange = 70;
					actor.step = 5;
					actor.fallSpeed = 5;
					actor.damage += 5;
					actor.x = 120;
					// Computed after x is moved to 120, so the ground lookup uses the new
					// position.
					actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
					if(Game.playMode == 0) {
						actor.hp = actor.maxHealth = actor.hp * 3 / 2;
					}

					actor = this.scaleStats(actor);
					bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
					addUnit(actor);
				}
			} else if(wave == 4 && (actor = this.copyTemplate('O')) != null) {
				actor = this.scaleStats(actor);
				actor.y = controller.getGame().groundY(level, wave, actor.x + actor.offsetX);
				bossHealthPercent = controller.getGame().percent(actor.hp, actor.maxHealth);
				addUnit(actor);
			}
		}
		// The boss keeps its template's kind (the id its images are loaded by), while drawing
		// reads kind as the image row: it gets its cell's row, as the units the waves spawn do.
		for(int i = 0; actor != null && i < state.count; i++) {
			if(((ScoreState) cells.elementAt(i)).kind == actor.variant)
				actor.kind = ((ScoreState) cells.elementAt(i)).row;
		}
	}

	/**
	 * Skips actors whose kind is 65 or whose status is 78. The icon goes 10 pixels right of the
	 * actor's offset edge and 15 above y, picked by Screen.randomRange(0, 2).
	 */
	public void drawSprite(int index) {
		ActorState actor = (ActorState)units.elementAt(index);
		if(actor.type != 65 && actor.variant != 78) {
			controller.getRenderer().drawImageOffset(actor.x + actor.offsetX + 10, actor.y - 15, Screen.icons[Screen.randomRange(0, 2)]);
		}

	}

	/**
	 * Returns 1 or 0 rather than a boolean. It returns 0 during hit cooldown or when units is
	 * null. The player box is widened by marginX on both sides and starts marginY higher, but its
	 * height grows by marginY only once. For example, width 20 with marginX 4 gives a box 28 wide
	 * starting 4 to the left.
	 */
	public int overlapsPlayer(int index) {
		StatBlock unitBox = new StatBlock();
		StatBlock playerBox = new StatBlock();
		if(0 < Game.spawnDelay) {
			return 0;
		} else if(units == null) {
			return 0;
		} else if(unitCount < 0) {
			return 0;
		} else {
			playerBox.x = Stage.player.x + Stage.config.xOffset - Stage.config.marginX;
			playerBox.y = Stage.player.y + Stage.config.yOffset - Stage.config.marginY;
			playerBox.width = Stage.config.width + Stage.config.marginX * 2;
			playerBox.height = Stage.config.height + Stage.config.marginY;
			ActorState actor = (ActorState)units.elementAt(index);
			unitBox.x = actor.x + actor.offsetX;
			unitBox.y = actor.y + actor.height;
			unitBox.width = actor.width;
			unitBox.height = actor.boxH;
			return controller.getScreen().intersects(unitBox, playerBox)?1:0;
		}
	}

	/**
	 * Returns false for a negative index, while the player is in one of five actions, or while
	 * guard is 1. Otherwise it tests strict overlap with the obstacle at that index for the two
	 * side codes. A listed kind returns true with no effect. Other kinds either push or scroll by
	 * one step, or apply a hit that stops the player, and then return true.
	 */
	public boolean handleCollision(int index) {
		int obstacleX = 0;
		int playerX = 0;
		if(0 > index) {
			return false;
		} else if((Stage.player.action == 77 || Stage.player.action == 68 || Stage.player.action == 86 || Stage.player.action == 65 || Stage.player.action == 74)) {
			return false;
		} else {
			SaveData obstacle = (SaveData)actions.elementAt(index);
			if(obstacle.side == 76) {
				obstacleX = obstacle.x;
				playerX = Stage.player.x + Stage.config.xOffset;
				int obstacleY = obstacle.y;
				int playerY = Stage.player.y + Stage.config.yOffset;
				// These two tests need the overlap to be strictly inside (0, width + obstacle
				// width). With player x 100, width 20 and an obstacle at 110 with width 10:
				// 100+20-110 = 10, which lies inside (0, 30).
				if(playerX + Stage.config.width - obstacleX >= Stage.config.width + obstacle.w) {
					return false;
				} else if(playerX + Stage.config.width - obstacleX <= 0) {
					return false;
				} else if(playerY + Stage.config.height - obstacleY >= Stage.config.height + obstacle.h) {
					return false;
				} else if(playerY + Stage.config.height - obstacleY <= 0) {
					return false;
				} else if(playerY - (obstacleY + obstacle.h) <= -(Stage.config.height + obstacle.h)) {
					return false;
				} else if(playerY - (obstacleY + obstacle.h) >= 0) {
					return false;
				} else {
					if(obstacle.type == 'M' || obstacle.type == 'J' || obstacle.type == 't' || obstacle.type == 'N' || obstacle.type == 'P' || obstacle.type == 'H') {
						return true;
					}

					if(Stage.config.guard != 1) {
						// canPush decides whether the player's x moves or scrollX shifts. Both
						// moves here are decrements.
						if(Stage.player.action == 89 && obstacle.type == 'D') {
							if(this.canPush()) {
								--Stage.player.x;
							} else {
								--BattleEngine.scrollX;
							}
						} else if(Stage.player.action == 89 && Stage.player.dir == 'R') {
							if(this.canPush()) {
								--Stage.player.x;
							} else {
								--BattleEngine.scrollX;
							}
						} else {
							// A hit sets action 77 and hitState 1, clears Input.keys, resets the
							// combo and zeroes velocity. Kind 'D' gets no shake or flash here.
							Stage.player.action = 77;
							if(obstacle.type != 'D') {
								controller.getScreen().startShake(1);
								controller.getScreen().setFlash(15);
							}

							Stage.player.hitFlag = 1;
							// Only this side's branch sets crashed, a 30-tick shakeTimer and the
							// crash sound.
							if(obstacle.type == 'D') {
								Player.crashed = true;
								BattleEngine.shakeTimer = 30;
								controller.getSoundManager().playMenuChoice(SoundManager.soundCount);
							}

							Input.keys = 0;
							controller.getGame().resetCombo();
							Stage.player.speedX = 0;
							Stage.player.speedY = 0;
						}

						return true;
					}
				}
			} else if(obstacle.side == 82) {
				obstacleX = obstacle.x;
				playerX = Stage.player.x + Stage.config.xOffset;
				int obstacleY = obstacle.y;
				int playerY = Stage.player.y + Stage.config.yOffset;
				// The horizontal overlap is measured from the obstacle's right edge: it must be
				// strictly inside (-(width + obstacle width), 0).
				if(playerX - (obstacleX + obstacle.w) <= -(Stage.config.width + obstacle.w)) {
					return false;
				} else if(playerX - (obstacleX + obstacle.w) >= 0) {
					return false;
				} else if(playerY + Stage.config.height - obstacleY >= Stage.config.height + obstacle.h) {
					return false;
				} else if(playerY + Stage.config.height - obstacleY <= 0) {
					return false;
				} else if(playerY - (obstacleY + obstacle.h) <= -(Stage.config.height + obstacle.h)) {
					return false;
				} else if(playerY - (obstacleY + obstacle.h) >= 0) {
					return false;
				} else {
					if(obstacle.type == 'M' || obstacle.type == 'J' || obstacle.type == 't' || obstacle.type == 'N' || obstacle.type == 'P' || obstacle.type == 'H') {
						return true;
					}

					if(Stage.config.guard != 1) {
						if(Stage.player.action == 89 && obstacle.type == 'D') {
							if(this.canPush()) {
								--Stage.player.x;
							} else {
								--BattleEngine.scrollX;
							}
						} else if(Stage.player.action == 89 && Stage.player.dir == 'L') {
							// Facing 'L' on this side increments x or scrollX.
							if(this.canPush()) {
								++Stage.player.x;
							} else {
								++BattleEngine.scrollX;
							}
						} else {
							Stage.player.action = 77;
							if(obstacle.type != 'D') {
								controller.getScreen().startShake(1);
								controller.getScreen().setFlash(15);
							}

							Stage.player.hitFlag = 1;
							Input.keys = 0;
							controller.getGame().resetCombo();
							Stage.player.speedX = 0;
							Stage.player.speedY = 0;
						}

						return true;
					}
				}
			}

			return false;
		}
	}

	// Decides whether the player moves on screen (true) or the view scrolls instead (false).
	boolean canPush() {
		// Only world 4 levels other than 4 and 5 are restricted. Everywhere else the result is
		// always true. Facing 'R' compares x with the centred limit (240 - 2*offsetX - width)/2.
		// With offsetX 5 and width 20 that is 105, so x 106 scrolls instead. Any other facing
		// returns false.
		if(GameDatabase.userInfo.stage == 4 && (GameDatabase.userInfo.level != 4 && GameDatabase.userInfo.level != 5)) {
			if(Stage.player.dir == 'L') {
				return true;
			} else if(Stage.player.dir == 'R') {
				if(Game.playMode == 0 && BattleEngine.scrollX == Game.stageInfo.scrollLimit) {
					return true;
				}

				if(Stage.player.x > (240 - Stage.config.xOffset * 2 - Stage.config.width) / 2) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Changes the given actor and returns the same object. In mode 0 it returns the actor
	 * unchanged. bonus = (battleCount - 1) >> 2, with the subtraction first: rounds 1 to 4 give 0
	 * and rounds 5 to 8 give 1. Each step adds 50 to health and maxHealth and adds the bonus to
	 * power, capped at 13. Round 0 gives -1, which takes 50 away.
	 */
	public ActorState scaleStats(ActorState actor) {
		if(Game.playMode != 0) {
			int bonus = GameDatabase.userInfo.battleCount - 1 >> 2;
			actor.maxHealth += bonus * 50;
			actor.hp += bonus * 50;
			actor.power = Math.min(actor.power + bonus, 13);
		}

		return actor;
	}

	/**
	 * Breaks off the attack of the unit at index the way runAttack ends one: the unit is finished,
	 * its timer and step are back at 0, and variant 79's repeat count starts over. Unlike
	 * runAttack it leaves the code to the caller (resetAttackingUnits sets 68).
	 */
	void stopAttack(int index) {
		ActorState actor = (ActorState)units.elementAt(index);
		if(actor.variant == 79) {
			attackRepeats = 0;
		}
		actor.finished = 1;
		actor.timer = 0;
		actor.frame = 0;
	}

}
