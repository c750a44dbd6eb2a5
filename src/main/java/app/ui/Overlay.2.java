/*
 * Keeps the stage's shared tables in static fields: units (ActorState), cells (ScoreState, scanned
 * up to state.count) and actions (SaveData). Each table has a counter that is zeroed whenever its
 * Vector is dropped. startStage and resetStage check a stage/variant pair and hand it to a
 * per-stage builder. setupBattle fills the slot templates with setTemplate, createSlots and
 * setSlot and loads images, while setupLevel clears the tables and releases images under the same
 * group indices. findMove builds new ActorState objects from a slot template, the random fill
 * methods look a chosen kind up among the cells and pass it to configureUnit, and executeMove runs
 * one unit's handler by its code character.
 */
package app.ui;

import game.model.ActorState;
import game.model.SaveData;
import game.model.ScoreState;
import model.WaveState;

import java.util.Vector;

/**
 * Holds the units, cells and actions of the current stage and sets each stage up.
 */
public class Overlay {
    /**
     * Single-character codes; CODE_R and CODE_L hold the same characters as the 'R' (82) and 'L'
     * (76) values that planCounterMove writes into ActorState.action and tryTriggerHit tests.
     */
    public static final char CODE_R = 'R';
    public static final char CODE_L = 'L';
    public static final char CODE_E = 'E';
    /**
     * Several constants share a character: KIND_F2 and KIND_F are both 'F', KIND_S and KIND_S2 are
     * 'S', KIND_C and KIND_C2 are 'C', and KIND_N and KIND_N2 are 'N'. A comparison against either
     * name of a pair matches the same values.
     */
    public static final char KIND_F2 = 'F';
    public static final char KIND_B = 'B';
    public static final char KIND_X = 'X';
    public static final char KIND_M = 'M';
    public static final char KIND_K = 'K';
    public static final char KIND_N = 'N';
    public static final char KIND_O = 'O';
    public static final char KIND_C = 'C';
    public static final char KIND_S = 'S';
    public static final char KIND_G = 'G';
    public static final char KIND_D = 'D';
    public static final char KIND_S2 = 'S';
    public static final char KIND_C2 = 'C';
    public static final char KEY_Y = 'Y';
    public static final char KEY_Q = 'Q';
    public static final char KEY_H = 'H';
    public static final char KIND_T = 'T';
    public static final char ALT_CODE = 'A';
    public static final char KIND_F = 'F';
    public static final char KIND_N2 = 'N';
    /**
     * MODE_DEFAULT is the same value as MODE_OFF, and the literals 1 and 2 tested against
     * Game.player.mode in planCounterMove equal MODE_ONE and MODE_TWO.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_DEFAULT = MODE_OFF;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    /**
     * setupLevel, startStage and resetStage set this to null and unitCount to 0 together, so code
     * that reads units must run after a builder has filled it again.
     */
    public static Vector units;
    /**
     * Kept next to units; getMoveCount clamps it to zero when negative, and executeMove bounds its
     * index by that value.
     */
    public static int unitCount;
    /**
     * The random fill methods scan only the first state.count entries, so state.count must not
     * exceed this Vector's size.
     */
    public static Vector cells;
    public static Vector actions;
    /**
     * tryTriggerHit walks the first actionCount entries of actions and checks that actionCount is
     * above 0 before touching the Vector.
     */
    public static int actionCount;
    /**
     * Replaced by a fresh WaveState on every startStage call, even one whose stage or variant is
     * then rejected.
     */
    public static WaveState state = new WaveState();
    /**
     * resetStage zeroes this together with offset and Game.turnCount.
     */
    static int budget;
    int phase;
    int offset;
    private int[] columnHeights;
    /**
     * Gives the Renderer that setupBattle uses to load each stage's images and setupLevel uses to
     * release them.
     */
    private MainCanvas controller;
    /**
     * Holds up to 26 unit templates; findMove scans the whole array by its length and builds a
     * unit from the first entry whose type matches.
     */
    ActorState[] slots = new ActorState[26];

    /**
     * Adds a random number of units whose kinds are picked at random from the current cells.
     */
    public void applyRandomMoves() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        // kind is declared outside the loop, so a roll that matches none of the four branches
        // keeps the kind chosen in the previous iteration, starting from 87 ('W').
        int kind = 87;
        // The number of units to add is drawn between 10 and 15, as MathUtil.randomRange sets its
        // bounds.
        final int moveCount = MathUtil.randomRange(10, 15);
        for (int index = 0; index < moveCount; index++) {
            // Rolls 0 to 3 map to 'W', 'R', 'B' and 'C' (87, 82, 66, 67).
            final int roll = MathUtil.randomRange(0, 4);
            if (roll == 0) {
                kind = 87;
            } else if (roll == 1) {
                kind = 82;
            } else if (roll == 2) {
                kind = 66;
            } else if (roll == 3) {
                kind = 67;
            }
            // Stays in place when state.count is zero, so the later cell.kind test never reads a
            // null reference.
            ScoreState cell = new ScoreState();

            // Linear search for the first cell of the wanted kind; break leaves cell on that
            // entry. When nothing matches, cell ends on the last entry scanned and that cell's
            // kind is used instead. Example: with cells of kinds 'R' and 'B' and a wanted kind of
            // 'W', the 'B' cell is used.
            for (int cellIndex = 0; cellIndex < Overlay.state.count; cellIndex++) {
                cell = (ScoreState) Overlay.cells.elementAt(cellIndex);

                if (cell.kind == kind) {
                    final int found = cellIndex;
                    break;
                }

            }

            Object obj = null;
            // A cell kind of zero is skipped. Otherwise a unit built from the template of that
            // kind gets the cell's amount as its target and is handed to configureUnit with the
            // loop index.
            if (cell.kind != 0 && (obj = this.findMove((char) cell.kind)) != null) {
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
    public void setupLevel(final int stage) {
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
                // gives startStage(5, 1), rank 1 gives 2, rank 2 gives 3 and rank -1 gives 4. Any
                // other rank starts nothing. startStage runs its own clearTables before the one
                // below.
                if (Game.player.rank + 1 == 1) {
                    this.startStage(5, 1);
                }
                if (Game.player.rank + 1 == 2) {
                    this.startStage(5, 2);
                }
                if (Game.player.rank + 1 == 3) {
                    this.startStage(5, 3);
                }
                if (Game.player.rank + 1 == 0) {
                    this.startStage(5, 4);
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
                this.spawnPiece(5, 1);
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
        Object obj = null;

        // Returns before any dispatch whenever Renderer.verifyKey15() is true.
        if (Renderer.verifyKey15()) {
            return;
        }

        // Indices outside 0 to getMoveCount() - 1 are ignored, so callers may pass any int.
        if (i < 0 || i >= this.getMoveCount()) {
            return;
        }

        // Dispatches on the unit's code character. A code with no case leaves the unit untouched
        // for this call.
        switch (((ActorState) Overlay.units.elementAt(i)).code) {
            case 49: // '1'
                this.drawIdleUnit(i);
                break;

            case 65: // 'A'
                this.emitStage(i);
                break;

            case 66: // 'B'
                this.emitFixup(i);
                break;

            case 67: // 'C'
                this.drawUnit(i);
                break;

            case 68: // 'D'
                // Only the 'D' handler is guarded: an exception from animateMove is printed and
                // swallowed, so executeMove returns normally.
                try {
                    this.animateMove(i);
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
                this.animatePiece(i);
                break;

            case 82: // 'R'
                this.noopUnit(i);
                break;

            case 50: // '2'
                this.drawUnit2(i);
                break;

            case 84: // 'T'
                this.advanceUnit(i);
                break;

            case 86: // 'V'
                this.clearUnit(i);
                break;

            case 87: // 'W'
                this.stepUnit(i);
                break;

            case 88: // 'X'
                this.updateUnitPosition(i);
                break;

            case 90: // 'Z'
                this.emitPadding(i);
                break;

            case 83: // 'S'
                this.animateUnitWalk(i);
                break;

            case 98: // 'b'
                this.emitSequence(i);
                break;
        }
    }

    /**
     * Configures the level for the given stage and variant.
     */
    public void startStage(final int stage, final int variant) {
        // Cells and state are reset before the stage and variant are checked, so even a rejected
        // call leaves cells null and a fresh WaveState.
        if (Overlay.cells != null) {
            Overlay.cells = null;
        }
        Overlay.state = new WaveState();
        // Accepted pairs are stage 5 with a variant up to 4, and stages below 5 with a variant up
        // to 5. No lower bound is checked, so zero or negative values reach the switch. Example:
        // startStage(5, 5) returns here and keeps units and actions.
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
                this.setupDefault(variant);
                break;

            case 2:
                this.clearGrid(variant);
                break;

            case 3:
                this.setupTransition(variant);
                break;

            case 4:
                this.configureStage(variant);
                break;

            case 5:
                this.setupPhase(variant);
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
        // Unlike startStage, this resets units and the counters Game.turnCount, offset and budget
        // before the check, and leaves cells, actions and state as they are.
        Overlay.units = null;
        Overlay.unitCount = 0;
        Game.turnCount = 0;
        this.offset = 0;
        Overlay.budget = 0;
        // Uses the same acceptance rule as startStage: resetStage(3, 6) returns after the resets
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
        // spawnPiece runs for every accepted pair, including stage numbers with no builder case,
        // such as 0.
        this.spawnPiece(stage, variant);
    }

    /**
     * Sets the movement parameters of the unit at the given index.
     */
    public void setMove(final int index, final int value, final int duration, final int action, final char code, final int lane, final int count) {
        // Overwrites an existing unit's fields in place. index must lie within the Vector's size
        // or elementAt throws ArrayIndexOutOfBoundsException. Nothing is added, so unitCount does
        // not change.
        final ActorState obj = (ActorState) Overlay.units.elementAt(index);
        obj.value = value;
        obj.duration = duration;
        obj.action = action;
        obj.code = code;
        obj.lane = lane;
        obj.count = count;
    }

    /**
     * Adds a copy of one of the first two units, unless a unit of type 'I' or 'Y' is already present.
     */
    public void planCounterMove() {
        int i = 0;
        int j = 0;
        int k = 0;
        // Nothing is added while Game.stopped is set.
        if (Game.stopped) {
            return;
        }
        final int moveCount = this.getMoveCount();
        if (moveCount > 0) {
            // Returns as soon as any unit has type 'I' (73) or 'Y' (89); a new unit is added only
            // when none does.
            for (int index = 0; index < moveCount; index++) {
                final ActorState existing = (ActorState) Overlay.units.elementAt(index);
                if (existing.type == 73 || existing.type == 89) {
                    return;
                }
            }

        }
        int pick;
        // Picks unit 0 or 1 as the source, so at least two units must exist by this point. The new
        // unit is built from the slot template of the source's type, not from the source itself.
        if (MathUtil.randomRange(0, 100) < 50) {
            pick = 0;
        } else {
            pick = 1;
        }
        final ActorState source = (ActorState) Overlay.units.elementAt(pick);
        final ActorState copy = this.findMove((char) source.type);
        if (copy != null) {
            // Modes 1 and 2 take the target from the source, and in the 'R' branch the starting
            // value uses the source's range plus the copy's bonus; the other modes use the copy's
            // own range.
            if (Game.player.mode == 1 || Game.player.mode == 2) {
                copy.target = source.target;

                // The roll sends the copy along action 'L' (76) starting at value 240, or along
                // 'R' (82) starting at minus range plus bonus. Example: range 30 and bonus 10 give
                // a value of -40. How often each branch runs depends on MathUtil.randomRange's
                // bounds.
                if (MathUtil.randomRange(0, 100) > 0) {
                    copy.action = 76;
                    copy.value = 240;
                } else {
                    copy.action = 82;
                    copy.value = -(source.range + copy.bonus);
                }

                // Both branches finish the copy the same way: duration 145, count 1 and code 'W'
                // (87), which executeMove routes to stepUnit. addUnit then appends it.
                copy.duration = 145;
                copy.count = 1;
                copy.code = 87;
                this.addUnit(copy);
            } else {
                copy.target = source.target;

                if (MathUtil.randomRange(0, 100) < 0) {
                    copy.action = 76;
                    copy.value = 240;
                } else {
                    copy.action = 82;
                    copy.value = -(copy.range + copy.bonus);
                }

                copy.duration = 145;
                copy.count = 1;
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
        int j = 0;

        final ActorState unit = (ActorState) Overlay.units.elementAt(i);
        // Only units of type 'I' (73) or 'Y' (89) can trigger, and only when at least one action
        // exists.
        if ((unit.type == 73 || unit.type == 89) && Overlay.actionCount > 0) {
            // An 'L' unit (action 76) hits the first 'B' action whose time is at or beyond its
            // value; an 'R' unit (action 82) hits the first whose time is at most value + range.
            // Both need code 'W' (87) and wait 0. Example: an 'R' unit with value -40 and range 30
            // marks the first 'B' action with time <= -10.
            if (unit.action == 76) {
                if (unit.code == 87 && unit.wait == 0) {
                    for (int k = 0; k < Overlay.actionCount; k++) {
                        final SaveData action = (SaveData) Overlay.actions.elementAt(k);
                        if (action.kind == 'B' && action.time >= unit.value) {
                            // Status 2 marks the hit; only the first matching action is marked
                            // before the method returns.
                            action.status = 2;
                            return true;
                        }
                    }

                }
            } else if (unit.action == 82 && unit.code == 87 && unit.wait == 0) {
                for (int l = 0; l < Overlay.actionCount; l++) {
                    final SaveData action = (SaveData) Overlay.actions.elementAt(l);
                    if (action.kind == 'B' && action.time <= unit.value + unit.range) {
                        action.status = 2;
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
    public int getMoveCount() {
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
    ActorState findMove(final char c) {
        Object obj = null;
        // Returns null, the same result as a missing template, whenever Renderer.verifyKey14() is
        // true.
        if (Renderer.verifyKey14()) {
            return null;
        }
        int i = 0;
        int j = 0;
        // Every array entry up to a match is read, so a null entry reached first throws
        // NullPointerException; when types repeat, the lowest index wins.
        for (int length = this.slots.length, index = 0; index < length; index++) {
            if (this.slots[index].type == c) {
                // Each call builds a new ActorState from the template, so repeated lookups return
                // distinct objects.
                return new ActorState(this.slots[index]);
            }
        }
        return null;
    }

    /**
     * Returns the number of actions, never less than zero.
     */
    public int getEventCount() {
        // Same clamp as getMoveCount, applied to actionCount.
        if (Overlay.actionCount < 0) {
            return 0;
        } else {
            return Overlay.actionCount;
        }
    }

    /**
     * Adds a random number of units whose kinds are picked at random from the current cells.
     */
    public void randomizeTargets() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        // Adds between 0 and 12 units, as MathUtil.randomRange sets its bounds, so a call may add
        // none.
        final int count = MathUtil.randomRange(0, 12);
        for (int index = 0; index < count; index++) {
            final int roll = MathUtil.randomRange(0, 6);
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

            // Same search as applyRandomMoves: the first cell of that kind, or else the last cell
            // scanned.
            for (int cellIndex = 0; cellIndex < Overlay.state.count; cellIndex++) {
                cell = (ScoreState) Overlay.cells.elementAt(cellIndex);

                if (cell.kind == kind) {
                    final int found = cellIndex;
                    break;
                }

            }

            Object obj = null;
            // There is no zero-kind check here. A unit is skipped only when findMove finds no slot
            // of that type and returns null.
            if ((obj = this.findMove((char) cell.kind)) != null) {
                ((ActorState) obj).target = cell.amount;
                this.configureUnit((ActorState) obj, index);
            }
        }
    }

    /**
     * Adds a random number of units whose kinds are picked at random from a smaller set of the current cells.
     */
    public void randomizeSlots() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        // Adds up to 7 units from only four kinds: rolls 0 to 3 give 'D', 'F', 'A' and 'U', and
        // any other roll gives 'D'.
        final int count = MathUtil.randomRange(0, 7);
        for (int index = 0; index < count; index++) {
            final int roll = MathUtil.randomRange(0, 4);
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

            // Uses the same cell search and last-cell fallback as randomizeTargets.
            for (int cellIndex = 0; cellIndex < Overlay.state.count; cellIndex++) {
                cell = (ScoreState) Overlay.cells.elementAt(cellIndex);

                if (cell.kind == kind) {
                    final int found = cellIndex;
                    break;
                }

            }

            Object obj = null;
            // Skipped when findMove returns null. Otherwise the target comes from the cell's
            // amount, and configureUnit receives the loop index.
            if ((obj = this.findMove((char) cell.kind)) != null) {
                ((ActorState) obj).target = cell.amount;
                this.configureUnit((ActorState) obj, index);
            }
        }
    }
}
