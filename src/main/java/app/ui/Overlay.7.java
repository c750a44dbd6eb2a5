/*
 * Keeps the game's active units and queued actions in shared static vectors and drives them frame
 * by frame: spawning, moving, drawing, hitting the player and removing. Units come from the cell
 * table in two ways: one at a time near the screen edge the player is heading toward, or in timed
 * waves picked by cell weight. Each frame, a unit is moved by its own speed, drawn, and tested
 * against the player's box. When the stage scrolls instead of the player moving, the unit is also
 * shifted against the player's facing so it stays fixed in the world. unitCount must always match
 * the size of units, and units is null whenever the count is zero.
 */
package app.ui;

import game.model.ActorState;
import game.model.SaveData;
import game.model.ScoreState;
import model.SpawnConfig;

import java.util.Vector;

public class Overlay {

    public static final char CODE_K = 'K';
    public static final char CODE_I = 'I';
    public static final char CODE_G = 'G';
    public static final char CODE_X = 'X';
    public static final char CODE_N = 'N';
    public static final char CODE_F = 'F';
    public static final char CODE_W = 'W';

    /**
     * Active units as ActorState. Its size is kept equal to unitCount by addUnit and removeUnit,
     * and it is null when the count is zero, so any read must first check unitCount.
     */
    public static Vector units;
    /**
     * Spawnable cell types as ScoreState, read up to state.cellCount entries. Each entry gives a
     * code, a sprite and a weight out of 100 used when picking wave members.
     */
    public static Vector cells;
    /**
     * Queued actions as SaveData. processActions reads the first actionCount entries and uses each
     * one's kind to choose a handler.
     */
    public static Vector actions;
    /**
     * Value of world.elapsed before which spawnUnit stays idle in spawn mode 1.
     */
    public static int nextSpawnTick;
    public static int unitCount;
    public static int actionCount;
    private int[] slots;

    int offset;
    private Controller controller;
    /**
     * Spawn settings shared by both spawn paths: cell count, player-side rule, wave timing
     * (lastFrame, interval) and wave limits (maxPerWave, maxInterval).
     */
    public static SpawnConfig state = new SpawnConfig();


    /**
     * Moves a walking unit horizontally by its speed, keeping it on the ground and in step with the
     * scrolling screen. Units of kind 'F' turn around at the stage bounds. The unit is drawn, and it
     * starts an attack when it can reach the player.
     */
    private void stepUnit(int unitIndex) {
        final int MAX_MOVE_COUNT = 1;   // last walk frame before the animation restarts
        int numOfShort = 0;
        int numOfDeadUnit = 0;
        // The unit is looked up by its vector index, so the caller must pass a position that is
        // valid in units this frame.
        ActorState unit = (ActorState) units.elementAt(unitIndex);
        int step = unit.speed;
        // Kind 'N' keeps its current y. Every other kind is snapped to the ground height under the
        // left edge of its hit box.
        if (unit.kind != 'N') {
            unit.y = controller.engine().groundY(BattleEngine.world.groundLeft, BattleEngine.world.groundRight, unit.x + unit.boxX);
        }
        if (unit.direction == 'L') {
            unit.x -= step;
            // When the player cannot push, the screen scrolls instead, so the unit is moved
            // against the player's facing by the walk or run speed. For example, a left-walking
            // unit at x 100 with speed 2 and a player facing right and walking at speed 3 ends at
            // 100 - 2 - 3 = 95.
            if (!canPush()) {
                if (unit.direction != Stage.cursor.facing) {
                    if (Stage.cursor.action == 'W') {
                        unit.x -= Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x -= Stage.config.runSpeed;
                    }
                } else {
                    if (Stage.cursor.action == 'W') {
                        unit.x += Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x += Stage.config.runSpeed;
                    }
                }
            }
            // The left turn-around test uses the left edge of the hit box, and the right one uses
            // the right edge (boxX + boxWidth). Either way the whole box stays inside the bounds.
            if (unit.kind == 'F') {
                if (unit.x + unit.boxX <= BattleEngine.bounds.left) {
                    unit.direction = 'R';
                }
            }
            // Frame 0 draws walk image 2 and frame 1 draws image 3. Any larger frame draws
            // nothing, but the reset at the end of the method keeps frame at 0 or 1 between calls.
            if (unit.frame < MAX_MOVE_COUNT) {
                controller.graphics().draw(unit.x, unit.y - unit.boxY, Renderer.bossImages[unit.spriteId][2]);
            } else if (unit.frame == MAX_MOVE_COUNT) {
                controller.graphics().draw(unit.x, unit.y - unit.boxY, Renderer.bossImages[unit.spriteId][3]);
            }
            // Variant 'L' adds three copies of an effect image in a row beside the unit. Each one
            // is lifted by its own random 0 to 10 pixels, so they flicker from frame to frame.
            if (unit.variant == 'L') {
                numOfDeadUnit = Screen.randomRange(0, 10);
                controller.graphics().draw(unit.x + 30, unit.y - unit.boxY + 20 - numOfDeadUnit, Renderer.effectImages2[3]);
                numOfDeadUnit = Screen.randomRange(0, 10);
                controller.graphics().draw(unit.x + 45, unit.y - unit.boxY + 20 - numOfDeadUnit, Renderer.effectImages2[3]);
                numOfDeadUnit = Screen.randomRange(0, 10);
                controller.graphics().draw(unit.x + 60, unit.y - unit.boxY + 20 - numOfDeadUnit, Renderer.effectImages2[3]);
            }
            drawUnitEffect(unitIndex);
        } else if (unit.direction == 'R') {
            unit.x += step;
            if (!canPush()) {
                if (unit.direction != Stage.cursor.facing) {
                    if (Stage.cursor.action == 'W') {
                        unit.x += Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x += Stage.config.runSpeed;
                    }
                } else {
                    if (Stage.cursor.action == 'W') {
                        unit.x -= Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x -= Stage.config.runSpeed;
                    }
                }
            }
            if (unit.kind == 'F') {
                if (unit.x + unit.boxX + unit.boxWidth >= BattleEngine.bounds.right) {
                    unit.direction = 'L';
                }
            }
            if (unit.frame < MAX_MOVE_COUNT) {
                controller.graphics().drawFlipped(unit.x, unit.y - unit.boxY, Renderer.bossImages[unit.spriteId][2]);
            } else if (unit.frame == MAX_MOVE_COUNT) {
                controller.graphics().drawFlipped(unit.x, unit.y - unit.boxY, Renderer.bossImages[unit.spriteId][3]);
            }
            // The effect offsets are mirrored from the left-facing case (+30, +45, +60 against
            // +20, +5, -10) because the sprite is drawn flipped.
            if (unit.variant == 'L') {
                numOfDeadUnit = Screen.randomRange(0, 10);
                controller.graphics().draw(unit.x + 20, unit.y - unit.boxY + 20 - numOfDeadUnit, Renderer.effectImages2[3]);
                numOfDeadUnit = Screen.randomRange(0, 10);
                controller.graphics().draw(unit.x + 5, unit.y - unit.boxY + 20 - numOfDeadUnit, Renderer.effectImages2[3]);
                numOfDeadUnit = Screen.randomRange(0, 10);
                controller.graphics().draw(unit.x - 10, unit.y - unit.boxY + 20 - numOfDeadUnit, Renderer.effectImages2[3]);
            }
            drawUnitEffect(unitIndex);
        }
        // Advancing before the attack test means an attack started by setMove sees the next frame.
        // If no attack starts, the walk cycle restarts once frame passes 1.
        unit.frame++;
        if (canAttackUnit(unitIndex)) {
            this.setMove(unitIndex, unit.x, unit.y, unit.direction, 'S', 0, 1);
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
                action = ((SaveData) Overlay.actions.elementAt(i)).kind;

                // C, V, A
                if (action == 'A' || action == 'V' || action == 'C') {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean weapon = relaxBranch(iArray);
                    i = iArray[0];
                    if(weapon)
                        return;
                }
                else if(action == 'M' || action == 'J' || action == 't' || action == 'D' || action == 'N' || action == 'P' || action == 'H')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean weapon = advanceWeapon(iArray);
                    i = iArray[0];
                    if(weapon)
                        return;
                }
                else if(action == 'S')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean weapon = advanceProjectileB(iArray);
                    i = iArray[0];
                    if(weapon)
                        return;
                }
                else if(action == 'B' || action == 'E')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    // Only this handler is guarded. An exception from it is printed and the loop
                    // moves on to the next entry, keeping the index from before the call.
                    try {
                        boolean weapon = tickWeapon(iArray);
                        i = iArray[0];
                        if(weapon)
                            return;
                    } catch (Exception e) {
                        System.out.println("MoveNpcBottomFire() Error");
                    }
                }
                else if(action == 'X')
                {
                    int[] iArray = new int[1];
                    iArray[0] = i;
                    boolean weapon = advanceProjectileA(iArray);
                    i = iArray[0];
                    if(weapon)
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
        int col = 0;
        int row = 0;
        int count = 0;
        // Random offsets of -5..5 in x and -8..8 in y jitter the overlay image each frame.
        int offsetX = Screen.randomRange(-5, 5);
        int offsetY = Screen.randomRange(-8, 8);
        ActorState unit = (ActorState) Overlay.units.elementAt(unitIndex);
        // Variant 'B' always uses image 2 unflipped, even when facing right, while other variants
        // use image 0, flipped for 'R'. Direction 'D' uses jobImages instead of images.
        if (unit.direction == 'L') {
            if(unit.variant != 'B')
                controller.graphics().draw(unit.x, unit.y, Renderer.images[unit.spriteId][0]);
            else
                controller.graphics().draw(unit.x, unit.y, Renderer.images[unit.spriteId][2]);
            // Power picks the overlay pair: 14 and up uses images 4/5, 7 to 13 uses 2/3, and below
            // 7 uses 0/1. Within a pair, frames 0 to 2 show the first image and later frames the
            // second.
            if (unit.power >= 14) {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[4]);
                } else {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[5]);
                }
            } else if (unit.power >= 7 && unit.power < 14) {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[2]);
                } else {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[3]);
                }
            } else {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[0]);
                } else {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[1]);
                }
            }
        } else if (unit.direction == 'R') {
            if(unit.variant != 'B')
                controller.graphics().drawFlipped(unit.x, unit.y, Renderer.images[unit.spriteId][0]);
            else
                controller.graphics().draw(unit.x, unit.y, Renderer.images[unit.spriteId][2]);
            if (unit.power >= 14) {
                if (unit.frame < 3) {
                    // Facing right, the overlay is placed from the hit box's right side, not from
                    // x. With x 50, boxX 10 and boxWidth 30 at power 14 and frame 0, it lands at
                    // 50 + 20 + 30 - 27 = 73 plus the jitter.
                    controller.graphics().draw(unit.x + unit.boxX * 2 + unit.boxWidth - 27 + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[4]);
                } else {
                    controller.graphics().draw(unit.x + unit.boxX * 2 + unit.boxWidth - 45 + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[5]);
                }
            } else if (unit.power >= 7 && unit.power < 14) {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + unit.boxX * 2 + unit.boxWidth - 35 + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[2]);
                } else {
                    controller.graphics().draw(unit.x + unit.boxX * 2 + unit.boxWidth - 35 + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[3]);
                }
            } else {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + unit.boxX * 2 + unit.boxWidth - 25 + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[0]);
                } else {
                    controller.graphics().draw(unit.x + unit.boxX * 2 + unit.boxWidth - 25 + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[1]);
                }
            }
        } else if (unit.direction == 'D') {
            if(unit.variant != 'B')
                controller.graphics().draw(unit.x, unit.y, Renderer.jobImages[unit.spriteId][0]);
            else
                controller.graphics().draw(unit.x, unit.y, Renderer.jobImages[unit.spriteId][2]);
            if (unit.power >= 14) {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[4]);
                } else {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[5]);
                }
            } else if (unit.power >= 7 && unit.power < 14) {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[2]);
                } else {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[3]);
                }
            } else {
                if (unit.frame < 3) {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[0]);
                } else {
                    controller.graphics().draw(unit.x + offsetX, unit.y - unit.boxY + offsetY, Renderer.gameTextImages[1]);
                }
            }
        }
        // A score number is drawn above the box only when the unit carries positive points.
        if (unit.points > 0)
            controller.graphics().drawNumber(unit.x + unit.boxX, unit.y - 20, unit.points);

        // The unit is drawn on frames 0 through 5. The call that draws frame 5 raises frame to 6
        // and removes the unit, so it shows for six calls. The unit must not be used after
        // removeUnit, since the vector has shifted or been set to null.
        unit.frame++;
        if (unit.frame > MAX_STEP_COUNT) {
            // A charge level above 1 spawns nearby units from this one before it is removed, while
            // its index is still valid.
            if (Stage.cursor.chargeLevel > 1)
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
        if (unit.direction == 'L') {
            unit.x -= unit.fallSpeed;
            unit.y += unit.fallSpeed;
            if (!canPush()) {
                if (unit.direction != Stage.cursor.facing) {
                    if (Stage.cursor.action == 'W') {
                        unit.x -= Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x -= Stage.config.runSpeed;
                    }
                } else {
                    if (Stage.cursor.action == 'W') {
                        unit.x += Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x += Stage.config.runSpeed;
                    }
                }
            }
            // y 170 is the removal line for falling units. For example, y 166 with fallSpeed 4
            // reaches 170 and is removed this call without being drawn.
            if (unit.y >= 170) {
                if(unit.variant == 'C') {
                    if (GameData.Stats.mode == 2)
                        controller.audio().play(9, false, Sound.context, 9);
                    else
                        controller.audio().play(9, false, Sound.context, 9);
                } else {
                    if (unit.variant == 'R' && GameData.Stats.mode == 2)
                        controller.audio().play(9, false, Sound.context, 9);
                    else
                        controller.audio().play(9, false, Sound.context, 9);
                }
                // Returning at once matters: the index no longer points at this unit once it is
                // removed.
                removeUnit(unitIndex);
                return;
            } else {
                controller.graphics().draw(unit.x, unit.y, Renderer.images[unit.spriteId][0]);
                // The collision test comes last because it may remove the unit itself when the
                // unit's kind is 'A'.
                checkCollisions(unitIndex);
            }
        } else if(unit.direction == 'R') {
            unit.x += unit.fallSpeed;
            unit.y += unit.fallSpeed;
            if (!canPush()) {
                if (unit.direction != Stage.cursor.facing) {
                    if (Stage.cursor.action == 'W') {
                        unit.x += Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x += Stage.config.runSpeed;
                    }
                } else {
                    if (Stage.cursor.action == 'W') {
                        unit.x -= Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x -= Stage.config.runSpeed;
                    }
                }
            }
            if (unit.y >= 170) {
                if(unit.variant == 'C') {
                    if (GameData.Stats.mode == 2) {}
                } else {
                    if(unit.variant == 'R' && GameData.Stats.mode == 2) {}
                    controller.audio().play(9, false, Sound.context, 9);
                }
                removeUnit(unitIndex);
                return;
            } else {
                // The right-moving branch draws its sprite flipped. The left branch draws it
                // unflipped, and the downward branch uses jobImages.
                controller.graphics().drawFlipped(unit.x, unit.y, Renderer.images[unit.spriteId][0]);
                checkCollisions(unitIndex);
            }
        } else if(unit.direction == 'D') {
            unit.y += unit.fallSpeed;
            if (!canPush()) {
                if (unit.direction != Stage.cursor.facing) {
                    if (Stage.cursor.action == 'W') {
                        unit.x -= Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x -= Stage.config.runSpeed;
                    }
                } else {
                    if (Stage.cursor.action == 'W') {
                        unit.x += Stage.config.walkSpeed;
                    } else if (Stage.cursor.action == 'R' || Stage.cursor.action == 'J') {
                        unit.x += Stage.config.runSpeed;
                    }
                }
            }
            if (unit.y >= 170) {
                if(unit.variant == 'C') {
                    controller.audio().play(9, false, Sound.context, 9);
                } else {
                    controller.audio().play(9, false, Sound.context, 9);
                }
                removeUnit(unitIndex);
                return;
            } else {
                controller.graphics().draw(unit.x, unit.y, Renderer.jobImages[unit.spriteId][0]);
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
        int numOfUnit = 0;
        int unitPos = 0;
        // Nothing spawns while the engine holds spawnLocked, or while a 'Q' unit is already
        // active, so at most one 'Q' unit exists at a time.
        if(BattleEngine.spawnLocked) {
            return;
        }
        int countOfMove = this.getMoveCount();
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
        // remembers its position to copy its sprite.
        while (true) {
            if (j >= Overlay.state.cellCount) {
                break;
            } else if (((ScoreState) Overlay.cells.elementAt(j)).code == 'Q') {
                unitPos = j;
                break;
            } else {
                j++;
            }
        }
        if (unitPos > 0) {
            ActorState unit = null;
            unit = this.findMove('Q');
            if (unit != null) {
                unit.spriteId = ((ScoreState) Overlay.cells.elementAt(unitPos)).spriteId;
                Screen.randomRange(60, 120);
                // A player facing right spawns a unit only when side is 'B' or 'L', and only when
                // the right edge of the player's box is within three box widths of the right
                // bound. The unit then starts at x 120..240 and walks left.
                if ((Stage.cursor.facing == 'R' && Overlay.state.side == 'B') || (Stage.cursor.facing == 'R' && Overlay.state.side == 'L')) {
                    if (Stage.cursor.x + Stage.config.boxX + Stage.config.boxWidth > BattleEngine.bounds.right - Stage.config.boxWidth * 3) {
                        unit.direction = 'L';
                        unit.x = Screen.randomRange(120, 240);
                        unit.frame = 0;
                        numOfUnit = Screen.randomRange(150, 180);
                        // The unit is given a random travel distance of 150..180 and a target x
                        // that far in the direction it walks. It starts at y 55 minus a renderer
                        // table value, in phase 1 and mode 'G'.
                        unit.targetX = unit.x - numOfUnit;
                        unit.travel = numOfUnit;
                        unit.y = 55 - Renderer.costTable2[10];
                        unit.phase = 1;
                        unit.mode = 'G';
                        this.addUnit(unit);
                    }
                } else if ((Stage.cursor.facing == 'L' && Overlay.state.side == 'B') || (Stage.cursor.facing == 'L' && Overlay.state.side == 'R')) {
                    // The mirror case: a player facing left, with side 'B' or 'R', near the left
                    // bound (within two box widths) gets a unit at x 0..120 walking right toward x
                    // + travel.
                    if (Stage.cursor.x + Stage.config.boxX < BattleEngine.bounds.left + Stage.config.boxWidth * 2) {
                        unit.direction = 'R';
                        unit.x = Screen.randomRange(0, 120);
                        unit.frame = 0;
                        numOfUnit = Screen.randomRange(150, 180);
                        unit.targetX = unit.x + numOfUnit;
                        unit.travel = numOfUnit;
                        unit.y = 55 - Renderer.costTable2[10];
                        unit.phase = 1;
                        unit.mode = 'G';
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
        SaveData actiondata = null;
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
        int numOfDeadUnit = 0;
        ActorState unit;
        int weapxlCoord;
        int weaprCoord;
        int weapylCoord;
        int weaprylCoord;

        // No collision is tested while the player's action is 'A', 'M', 'D', 'V' or 'J'. The
        // method then returns 0 and the player cannot be hit in those states.
        if(Stage.cursor.action != 'A' && Stage.cursor.action != 'M' && Stage.cursor.action != 'D' && Stage.cursor.action != 'V' && Stage.cursor.action != 'A' && Stage.cursor.action != 'J') {
            unit = (ActorState) Overlay.units.elementAt(unitIndex);
            if (unit.direction == 'L' || unit.direction == 'D') {
                weapxlCoord = Stage.cursor.x + Stage.config.boxX;
                weaprCoord = unit.x + unit.boxX;
                weapylCoord = Stage.cursor.y + Stage.config.boxY;
                weaprylCoord = unit.y + unit.boxY;
                // Horizontal test for a unit facing left or down: with a = player box left +
                // player width - (unit box left - hitMargin), it hits when 0 < a <= player width +
                // hitMargin. For example, player left 100, width 20, unit left 115 and margin 5
                // give a = 10, a hit. The tops must also differ by less than the player box
                // height, and invincible must not be 1.
                if (weapxlCoord + Stage.config.boxWidth - (weaprCoord - unit.hitMargin) <= Stage.config.boxWidth + unit.hitMargin && weapxlCoord + Stage.config.boxWidth - (weaprCoord - unit.hitMargin) > 0 && weapylCoord - weaprylCoord > -Stage.config.boxHeight && weapylCoord - weaprylCoord < Stage.config.boxHeight && Stage.config.invincible != 1) {
                    if(Stage.cursor.action == 'Y' && Stage.cursor.facing == 'R' && Stage.cursor.action == 'J') {
                        if (this.canPush())
                            Stage.cursor.x--;
                        else
                            BattleEngine.scrollX--;
                    } else {
                        // A hit puts the player into action 'M', applies the unit's damage,
                        // flashes for 15, sets hitFlag and clears the step counter. It also clears
                        // charge time and level, so a charge in progress is lost.
                        Stage.cursor.action = 'M';
                        controller.player().takeDamage(unit.damage);
                        controller.player().setFlash(15);
                        Stage.cursor.hitFlag = 1;
                        StageEngine.step = 0;
                        controller.engine().onPlayerHit();
                        Stage.cursor.chargeTime = 0;
                        Stage.cursor.chargeLevel = 0;
                    }

                    // A unit of kind 'A' is used up by the hit. Variant 'B' draws image 2 once
                    // more before removal. After a return of 1 the caller must not use this index
                    // again.
                    if (unit.kind == 'A') {
                        if(unit.variant == 'B')
                            controller.graphics().draw(unit.x, unit.y, Renderer.images[unit.spriteId][2]);
                        removeUnit(unitIndex);
                    }

                    numOfDeadUnit++;
                    return numOfDeadUnit;
                }
            } else if (unit.direction == 'R') {
                weapxlCoord = Stage.cursor.x + Stage.config.boxX;
                weaprCoord = unit.x + unit.boxX;
                weapylCoord = Stage.cursor.y + Stage.config.boxY;
                weaprylCoord = unit.y + unit.boxY;
                // Horizontal test for a unit facing right: with b = player box left - (unit box
                // left + unit width + hitMargin), it hits when -(player width + hitMargin) <= b <
                // 0. For example, player left 100, width 20, unit left 80, unit width 20 and
                // margin 5 give b = -5, a hit.
                if (weapxlCoord - (weaprCoord + unit.boxWidth + unit.hitMargin) >= -(Stage.config.boxWidth + unit.hitMargin) && weapxlCoord - (weaprCoord + unit.boxWidth + unit.hitMargin) < 0 && weapylCoord - weaprylCoord > -Stage.config.boxHeight && weapylCoord - weaprylCoord < Stage.config.boxHeight && Stage.config.invincible != 1) {
                    if(Stage.cursor.action == 'Y' && Stage.cursor.facing == 'L' && Stage.cursor.action == 'J') {
                        if (this.canPush())
                            Stage.cursor.x++;
                        else
                            BattleEngine.scrollX++;
                    } else {
                        Stage.cursor.action = 'M';
                        controller.player().takeDamage(unit.damage);
                        controller.player().setFlash(15);
                        Stage.cursor.hitFlag = 1;
                        StageEngine.step = 0;
                        controller.engine().onPlayerHit();
                        Stage.cursor.chargeTime = 0;
                        Stage.cursor.chargeLevel = 0;
                    }

                    if (unit.kind == 'A') {
                        if(unit.variant == 'B')
                            controller.graphics().drawFlipped(unit.x, unit.y, Renderer.images[unit.spriteId][2]);
                        removeUnit(unitIndex);
                    }

                    numOfDeadUnit++;
                    return numOfDeadUnit;
                }
            }
        }
        return numOfDeadUnit;
    }

    /**
     * Draws a small blinking marker at the unit's hit-box corner, shifted down by effectOffset.
     * Type 1 uses charImages 0/1 and type 2 uses charImages 2/3, chosen by the engine's blink
     * frame. Any other type draws nothing.
     */
    private void drawUnitEffect(int unitIndex) {
        int imageIndex = 0;
        ActorState unit = (ActorState) Overlay.units.elementAt(unitIndex);
        imageIndex = controller.engine().blinkFrame(2);
        if(unit.effectType == 1) {
            controller.graphics().draw(unit.x + unit.boxX, unit.y + unit.boxY + unit.effectOffset, Renderer.charImages[imageIndex]);
        } else if(unit.effectType == 2) {
            controller.graphics().draw(unit.x + unit.boxX, unit.y + unit.boxY + unit.effectOffset, Renderer.charImages[2 + imageIndex]);
        }
    }

    /**
     * Spawns a wave once {@code Overlay.state.interval} frames have passed since the last one. The
     * wave has a random number of units, each of a cell type picked by the cells' weights out of 100;
     * then a new random interval is set. Returns whether a wave was spawned.
     */
    public boolean spawnWaveIfDue() {
        SaveData actiondata = null;
        boolean blocked = Renderer.isWaveBlocked();
        if(blocked)
            return false;
        int numOfUnit = 0;
        int unitPos = 0;
        int randColor = 0;
        int hitPos = 0;
        int hasFound = 0;
        int tolMaxScore = 0;
        int i = 0;
        ScoreState cellState = null;
        ActorState unit = null;
        // A wave is due once at least state.interval frames have passed since state.lastFrame, as
        // counted by the engine's frame counter.
        int tempFrame = controller.engine().frameCount();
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
                randColor = Screen.randomRange(0, 100);
                cellState = null;
                for(int j = 0; j < Overlay.state.cellCount; ++j) {
                    cellState = (ScoreState)Overlay.cells.elementAt(j);
                    if(tolMaxScore <= randColor && randColor < tolMaxScore + cellState.weight) {
                        hitPos = j;
                        hasFound = 1;
                        break;
                    }
                    tolMaxScore += cellState.weight;
                }
                if(hasFound == 1) {
                    SaveData actiondata2 = null;
                    // cellState still points at the chosen cell, because the inner loop breaks on
                    // a match. The slot number i is passed on so configureUnit can tell wave
                    // members apart.
                    unit = this.findMove((char)cellState.code);
                    if(unit != null) {
                        unit.spriteId = cellState.spriteId;
                        this.configureUnit(unit, i);
                    }
                }
                // Both the running total and the found flag are reset so each unit's pick starts
                // from the first cell.
                tolMaxScore = 0;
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

}
