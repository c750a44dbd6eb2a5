/*
 * Runs one tick of the units and the weapon entries they fire. updateUnit moves an 'L' unit left,
 * corrects for scrolling when canPush() is false, draws it, and may append a kind 'S' SaveData to
 * actions through addEntry. advanceWeapon then moves each entry down to ground height (from
 * getSpriteIndex) or along an arc, and applies score, kill or reward effects when handleCollision
 * reports a hit. tickWeapon adds mode-dependent drift and frame cycling, while drawUnit,
 * animateUnit and drawIdleUnit draw units by energy. State is shared through the static units,
 * actions and actionCount. The entry index is passed in a one-element array so that removals here
 * can move the caller's index.
 */
package app.ui;

import game.model.ActorState;
import game.model.SaveData;

import java.util.Vector;

// Weapon entries and unit handling of the Overlay class: ticking weapons, drawing and animating
// units, and advancing projectiles. The members below are declared elsewhere in the class and
// are used here:
//   public int getEventCount()
//   public void addEntry(SaveData entry)
//   public void removeEntry(int index)
//   public boolean handleCollision(int index)
//   private boolean canPush()
public class Overlay {

    // Action codes / constants
    public static final char KIND_K = 'K';
    public static final char KIND_T = 'T';
    /**
     * Compared with GameDatabase.userInfo.mode in tickWeapon, where it selects a three-frame cycle
     * with frames 1 and 2 drawn 5 pixels lower.
     */
    public static final int MODE_TWO = 2;
    public static final char KIND_C2 = 'C';

    // Global state fields (used in many methods)
    public static Vector units;
    /**
     * Shared list of SaveData weapon entries. Entries are reached through counter[0], or through
     * the loop bounded by getEventCount() in tickWeapon.
     */
    public static Vector actions;
    /**
     * Checked after each removeEntry, so that a return of true tells the caller the list is now
     * empty.
     */
    public static int actionCount;

    /**
     * Source of the renderer, game, navigator and loader objects used for drawing and for applying
     * hit effects.
     */
    private MainCanvas controller;

    /**
     * Draws and cycles the entry at counter[0]. It returns true only when actionCount is already
     * zero; every other path returns false, including the one that removes the entry. numFrames
     * and yOffset default to 0, so outside modes 3 and MODE_TWO the frame resets every tick and
     * image 0 is always drawn.
     */
    private boolean tickWeapon(int[] counter) {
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
            for (int i = 0; i < getEventCount(); i++) {
                SaveData nextEntry = (SaveData) actions.elementAt(i);
                if (nextEntry.code == 'E') nextEntry.x = 10 + i * 40;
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
    private void drawUnit(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        if (actor.energy > 250) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][0]);
        else if (actor.energy <= 250 && actor.energy > 150) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][1]);
        else if (actor.energy <= 150 && actor.energy > 0) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][2]);
        else controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][3]);
    }

    /**
     * Draws the same energy-based body image as drawUnit, then an overlay jittered by
     * Screen.randomRange offsets in x (-5, 5) and y (-8, 8). The overlay image comes from the
     * distance band: 14 or more uses 4 or 5, 7 to 13 uses 2 or 3, and below 7 uses 0 or 1. The
     * lower image of each pair is used while frame is under 3.
     */
    private void animateUnit(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        int idx1 = 0;
        int idx2 = 0;
        int offX = Screen.randomRange(-5, 5);
        int offY = Screen.randomRange(-8, 8);
        // Runs only on frame 0, so the dialog call happens once per animation cycle rather than
        // every tick.
        if (actor.frame == 0) controller.getNavigator().showDialog(22, false, SoundManager.defaultVolume, 22);
        if (actor.energy > 250) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][0]);
        else if (actor.energy <= 250 && actor.energy > 150) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][1]);
        else if (actor.energy <= 150 && actor.energy > 0) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][2]);
        else controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][3]);
        if (actor.distance >= 14) {
            if (actor.frame < 3) controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.offsetY + offY, Renderer.gameTextImages[4]);
            else controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.offsetY + offY, Renderer.gameTextImages[5]);
        } else if (actor.distance >= 7 && actor.distance < 14) {
            if (actor.frame < 3) controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.offsetY + offY, Renderer.gameTextImages[2]);
            else controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.offsetY + offY, Renderer.gameTextImages[3]);
        } else {
            if (actor.frame < 3) controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.offsetY + offY, Renderer.gameTextImages[0]);
            else controller.getRenderer().drawImageOffset(actor.x + offX, actor.y - actor.offsetY + offY, Renderer.gameTextImages[1]);
        }
        // Column 4 is an extra layer drawn 10 pixels left of and 3 pixels below the body position.
        controller.getRenderer().drawImageOffset(actor.x - 10, actor.y - actor.offsetY + 3, Renderer.bossImages[actor.typeId][4]);
        actor.frame++;
        // After frames 0, 1 and 2 the cycle ends. The unit is put into a 50-tick delay with
        // waitTicks cleared, so the next call starts again at frame 0.
        if (actor.frame > 2) {
            actor.waitTicks = 0;
            actor.frame = 0;
            actor.delay = 50;
        }
    }

    /**
     * Always uses column 3, the same image drawUnit shows at zero energy.
     */
    private void drawIdleUnit(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][3]);
    }

    /**
     * Only units with actionType 'L' change here. They move left by speed each call, alternate
     * between images 0 and 1, and may fire one entry.
     */
    private void updateUnit(int unitIdx) {
        ActorState actor = (ActorState) units.elementAt(unitIdx);
        int idx = 0;
        int w = 0;
        int h = 0;
        int imgIdx = 0;
        int fire = 0;
        SaveData newEntry = new SaveData();
        if (actor.actionType == 'L') {
            int speed = actor.speed;
            actor.x -= speed;
            // When canPush() is false, the unit is shifted to offset the step. If actionType
            // differs from cursor.prevKey it moves left by stepX for key 'W' or by stepY for 'R'
            // or 'J'; otherwise it moves right by the same amounts. advanceWeapon repeats this
            // pattern for 'L' entries.
            if (!canPush()) {
                if (actor.actionType != Stage.cursor.prevKey) {
                    if (Stage.cursor.key == 'W') actor.x -= Stage.config.stepX;
                    else if (Stage.cursor.key == 'R' || Stage.cursor.key == 'J') actor.x -= Stage.config.stepY;
                } else {
                    if (Stage.cursor.key == 'W') actor.x += Stage.config.stepX;
                    else if (Stage.cursor.key == 'R' || Stage.cursor.key == 'J') actor.x += Stage.config.stepY;
                }
            }
            if (actor.frame % 2 == 0) controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][0]);
            else controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.offsetY, Renderer.bossImages[actor.typeId][1]);
            // A 'D' unit fires when Stage.cursor.y + height + width/2 exceeds its right edge.
            // Example: 100 + 20 + 40/2 = 140 against x 100 plus width 30 = 130, so it fires with a
            // 10x10 box and sprite 6.
            if (actor.unitCode == 'D') {
                if (Stage.cursor.y + Stage.config.height + Stage.config.width / 2 - (actor.x + actor.width) > 0 && actor.busy != 1) {
                    fire = 1;
                    w = 10;
                    h = 10;
                    imgIdx = 6;
                }
            } else if (actor.targetX - actor.x >= 0 && actor.busy != 1) {
                if (actor.unitCode == 'M') { w = 16; h = 15; imgIdx = 5; }
                else if (actor.unitCode == 'J') { w = 15; h = 13; imgIdx = 9; }
                else if (actor.unitCode == 't') { w = 18; h = 18; imgIdx = 10; }
                else if (actor.unitCode == 'P') { w = 17; h = 12; imgIdx = 7; }
                else if (actor.unitCode == 'N') { w = 15; h = 15; imgIdx = 8; }
                fire = 1;
            }
            // The entry starts at the unit's right edge, falling ('S', 'L') with frame and done
            // cleared. Setting busy to 1 blocks further shots, and nothing in this method clears
            // it.
            if (fire != 0) {
                newEntry.code = actor.unitCode;
                newEntry.kind = 'S';
                newEntry.x = actor.x + actor.width;
                newEntry.y = actor.y - actor.offsetY;
                newEntry.boxW = w;
                newEntry.boxH = h;
                newEntry.sprite = imgIdx;
                newEntry.dir = 'L';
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
    private boolean advanceWeapon(int[] counter) {
        Object unused = null;
        if (Renderer.verifyKey14()) return false;
        controller.getGame().getSpriteIndex(BattleEngine.cursorPos.x, BattleEngine.cursorPos.y, Stage.cursor.y + Stage.config.height);
        SaveData entry = (SaveData) actions.elementAt(counter[0]);
        if (entry.kind == 'S') {
            // Falling entries drop 10 pixels per tick, with the same scroll correction as units.
            if (entry.dir == 'L') {
                entry.y += 10;
                if (!canPush()) {
                    if (entry.dir != Stage.cursor.prevKey) {
                        if (Stage.cursor.key == 'W') entry.x -= Stage.config.stepX;
                        else if (Stage.cursor.key == 'R' || Stage.cursor.key == 'J') entry.x -= Stage.config.stepY;
                    } else {
                        if (Stage.cursor.key == 'W') entry.x += Stage.config.stepX;
                        else if (Stage.cursor.key == 'R' || Stage.cursor.key == 'J') entry.x += Stage.config.stepY;
                    }
                }
                // The ground height is taken at the entry's own x, plus 31. The entry is clamped
                // there once it reaches or passes that height.
                int limitY = controller.getGame().getSpriteIndex(BattleEngine.cursorPos.x, BattleEngine.cursorPos.y, entry.x) + 31;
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
                        if (entry.code == 'H') {
                            entry.hitCount++;
                            if (entry.hitCount >= 5L) {
                                removeEntry(counter[0]);
                                counter[0]--;
                                if (actionCount == 0) return true;
                                return false;
                            }
                        } else if (entry.code == 'N') {
                            if (entry.frame % 2 == 0) controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                            else controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][1]);
                        } else {
                            controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][0]);
                        }
                    }
                    // A 'D' entry draws image 2 and is removed as soon as it lands, before any
                    // collision check.
                    if (entry.code == 'D') {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][2]);
                        removeEntry(counter[0]);
                        counter[0]--;
                        if (actionCount == 0) return true;
                        return false;
                    }
                    // On a landed hit, codes M, J, t and P apply their effect, call setResult(1)
                    // and remove the entry. An 'N' entry adds 10 to the score and becomes 'H',
                    // then expires through the hit count above. Every hit returns early, so frame
                    // is not advanced on that tick.
                    if (handleCollision(counter[0])) {
                        if (entry.code == 'M') {
                            controller.getLoader().grantReward(4);
                            controller.getGame().updateFrame();
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.code == 'J') {
                            BattleEngine.kills++;
                            GameDatabase.userInfo.score += 500;
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.code == 't') {
                            BattleEngine.bossDefeated = true;
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.code == 'P') {
                            Stage.config.x += 30;
                            controller.getGame().resetPosition();
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        }
                        if (entry.code == 'N') {
                            GameDatabase.userInfo.score += 10;
                            // Caps the score. Example: 999995 + 10 = 1000005, which is stored as
                            // 999999.
                            if (GameDatabase.userInfo.score > 999999) GameDatabase.userInfo.score = 999999;
                            entry.code = 'H';
                            controller.getNavigator().setResult(0);
                        }
                        if (actionCount == 0) return true;
                        return false;
                    }
                } else {
                    // Airborne hits have the same effects as landed ones, except that a 'D' entry
                    // only draws image 2 and calls updateFrame. It stays in the list and keeps
                    // falling.
                    if (handleCollision(counter[0])) {
                        if (entry.code == 'D') {
                            controller.getRenderer().drawImageOffset(entry.x, entry.y, Renderer.bossExtraImages[entry.sprite][2]);
                            controller.getGame().updateFrame();
                        } else if (entry.code == 'M') {
                            controller.getLoader().grantReward(4);
                            controller.getGame().updateFrame();
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.code == 'J') {
                            BattleEngine.kills++;
                            GameDatabase.userInfo.score += 500;
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.code == 't') {
                            BattleEngine.bossDefeated = true;
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.code == 'P') {
                            Stage.config.x += 30;
                            controller.getGame().resetPosition();
                            controller.getNavigator().setResult(1);
                            removeEntry(counter[0]);
                            counter[0]--;
                            if (actionCount == 0) return true;
                            return false;
                        } else if (entry.code == 'N') {
                            GameDatabase.userInfo.score += 10;
                            if (GameDatabase.userInfo.score > 999999) GameDatabase.userInfo.score = 999999;
                            entry.code = 'H';
                            controller.getNavigator().setResult(0);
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
                int targetY = controller.getGame().getSpriteIndex(BattleEngine.cursorPos.x, BattleEngine.cursorPos.y, entry.x) + 36;
                if (entry.dir == 'L') {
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
                } else if (entry.dir == 'R') {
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
                if (Stage.cursor.key == 'W') entry.x -= Stage.config.stepX;
                else if (Stage.cursor.key == 'R' || Stage.cursor.key == 'J') entry.x -= Stage.config.stepY;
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
                entry.code = 'H';
                entry.dir = 'L';
                entry.done = 0;
                controller.getNavigator().setResult(0);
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

}
