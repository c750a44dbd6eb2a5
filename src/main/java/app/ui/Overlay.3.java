/*
 * Runs the per-frame update and drawing for enemy actors in the shared static units list and for
 * the projectiles they fire, which are kept in the shared static actions list. Each routine takes
 * a list index and may shift that element sideways for scrolling when canPush() is false. It then
 * draws the current frame through the controller's renderer and either advances a step counter or
 * resets the actor with finished = 1, timer = 0 and step = 0. Attack routines create SaveData
 * entries with addEntry, and relaxBranch later moves, collides and retires them with removeEntry.
 * Within one call the position always changes before collisions are tested and the frame is drawn,
 * so the drawn frame matches the tested position.
 */
package app.ui;

import game.model.ActorState;
import game.model.SaveData;

import java.util.Vector;

public class Overlay {
    public static final char CODE_K = 'K';
    public static final char CODE_N = 'N';
    public static final char CODE_I = 'I';
    public static final char CODE_D = 'D';
    public static final char CODE_C = 'C';
    /**
     * Holds ActorState objects, looked up by index and cast in each emit routine; static, so every
     * Overlay instance reads the same list.
     */
    public static Vector units;
    /**
     * Holds SaveData projectile entries read by relaxBranch; actionCount is checked right after a
     * removal to choose relaxBranch's return value.
     */
    public static Vector actions;
    public static int actionCount;
    /**
     * Repeat counter for the variant 79 loop in emitStage; one instance field serves every actor
     * that takes that path.
     */
    int offset;
    private GameController controller;

    /**
     * Moves one kind 66 entry at indices[0], resolves its hit, bounds and collision cases, and
     * draws it. The index is passed in an array so that after removeEntry the method can decrement
     * the caller's index, and a caller that then increments it lands on the same position again.
     * Returns true only when an entry was removed and actionCount is zero afterwards; a negative
     * index, an entry of another kind, or an entry that survives gives false.
     */
    private boolean relaxBranch(int[] indices) {
        int counter = 0;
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
                // tuning.dx and keys 82 or 74 by tuning.dy. The sign depends on whether the
                // entry's side differs from input.facing, and the side 82 branch uses the opposite
                // signs.
                if (!canPush()) {
                    if (entry.side != Context.input.facing) {
                        if (Context.input.key == 87) {
                            entry.x -= Context.tuning.dx;
                        } else if (Context.input.key == 82 || Context.input.key == 74) {
                            entry.x -= Context.tuning.dy;
                        }
                    } else if (Context.input.key == 87) {
                        entry.x += Context.tuning.dx;
                    } else if (Context.input.key == 82 || Context.input.key == 74) {
                        entry.x += Context.tuning.dy;
                    }
                }
                // A pending hit removes the entry after one last drawn frame. The vertical jitter
                // is +15 when randomRange(0, 2) returns 0 and -15 otherwise, and only type 'A'
                // uses it on this side.
                if (entry.hit == 1) {
                    int jitter;
                    if (MathUtil.randomRange(0, 2) == 0) {
                        jitter = 15;
                    } else {
                        jitter = -15;
                    }
                    if (entry.type == 'A') {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y + jitter, Images.bossExtraImages[entry.kindIndex][3]);
                    } else {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.gameTextImages[controller.getGame().randomIndex(2)]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y >= 180 && entry.type == 'C') {
                    controller.getSound().queueEvent(9, false, Messages.soundKey, 9);
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y <= 0 && entry.phase == 0 && entry.type == 'A') {
                    entry.phase = 1;
                    entry.x = Context.input.x + Context.tuning.baseX + MathUtil.randomRange(0, 30) - 15;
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
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][3]);
                    } else {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][0]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.type == 'A') {
                    if (variant == 1) {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][2]);
                    } else if (variant == 3) {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][3]);
                    }
                } else {
                    // entry.type != 'A'
                    controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][0]);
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
                    if (entry.side != Context.input.facing) {
                        if (Context.input.key == 87) {
                            entry.x += Context.tuning.dx;
                        } else if (Context.input.key == 82 || Context.input.key == 74) {
                            entry.x += Context.tuning.dy;
                        }
                    } else if (Context.input.key == 87) {
                        entry.x -= Context.tuning.dx;
                    } else if (Context.input.key == 82 || Context.input.key == 74) {
                        entry.x -= Context.tuning.dy;
                    }
                }
                // Unlike side 76, both types get the random ±15 jitter here and both draw from
                // bossExtraImages.
                if (entry.hit == 1) {
                    int jitter;
                    if (MathUtil.randomRange(0, 2) == 0) {
                        jitter = 15;
                    } else {
                        jitter = -15;
                    }
                    if (entry.type == 'A') {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y + jitter, Images.bossExtraImages[entry.kindIndex][3]);
                    } else {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y + jitter, Images.bossExtraImages[entry.kindIndex][0]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y >= 180 && entry.type == 'C') {
                    controller.getSound().queueEvent(9, false, Messages.soundKey, 9);
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.y <= 0 && entry.phase == 0 && entry.type == 'A') {
                    entry.phase = 1;
                    entry.x = Context.input.x + Context.tuning.baseX + MathUtil.randomRange(0, 30) - 15;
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
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][3]);
                    } else {
                        controller.getRenderer().drawImageOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][0]);
                    }
                    removeEntry(indices[0]);
                    indices[0]--;
                    if (actionCount != 0) {
                        return false;
                    }
                    return true;
                } else if (entry.type == 'A') {
                    if (variant == 1) {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][2]);
                    } else if (variant == 3) {
                        controller.getRenderer().drawRegionOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][3]);
                    }
                } else {
                    // entry.type != 'A'
                    controller.getRenderer().drawRegionOffset(entry.x, entry.y, Images.bossExtraImages[entry.kindIndex][0]);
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
     * cycle through offset; other variants test collisions at step 2. Finishing resets the actor
     * to step 0 with finished = 1.
     */
    private void emitStage(int index) {
        int scratch = 0;
        int extra = 0;
        ActorState actor = (ActorState) units.elementAt(index);
        SaveData entry = new SaveData();
        int maxStep = 6;
        // Checked before any drawing, so the sound is queued again every time the variant 79 loop
        // returns to step 2.
        if (actor.step == 2) {
            controller.getSound().queueEvent(0, false, Messages.soundKey, 0);
        }
        // The scroll compensation here matches relaxBranch, so the actor and its projectiles shift
        // by the same amount in a frame.
        if (actor.side == 76) {
            if (!canPush()) {
                if (actor.side != Context.input.facing) {
                    if (Context.input.key == 87) {
                        actor.x -= Context.tuning.dx;
                    } else if (Context.input.key == 82 || Context.input.key == 74) {
                        actor.x -= Context.tuning.dy;
                    }
                } else if (Context.input.key == 87) {
                    actor.x += Context.tuning.dx;
                } else if (Context.input.key == 82 || Context.input.key == 74) {
                    actor.x += Context.tuning.dy;
                }
            }
            if (actor.step < 2) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][2]);
            } else if (actor.step >= 2 && actor.step < 4) {
                if (actor.step == 2) {
                    controller.getRenderer().clearScreenRegion(2);
                }
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][7]);
            } else if (actor.step >= 4 && actor.step == maxStep) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][8]);
            }
            if (actor.variant == 79) {
                // Spawns a pair of type 'X', kind 65 entries at step 3, one 10 left of the actor's
                // offset x and one 10 right of its far edge (offsetX + extent). Each limit is the
                // actor's top (y - footOffset) minus its own random roll of 20 to 120. With y 150,
                // footOffset 20 and a roll of 50, limit is 80. The entries start at phase 0,
                // velocity 0 and hit 0.
                if (actor.step == 3) {
                    int roll = MathUtil.randomRange(20, 120);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX - 10;
                    entry.y = 170 - Images.costTable2[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 76;
                    entry.limit = actor.y - actor.footOffset - roll;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                    int roll2 = MathUtil.randomRange(20, 120);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX + actor.extent + 10;
                    entry.y = 170 - Images.costTable2[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 76;
                    entry.limit = actor.y - actor.footOffset - roll2;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                }
            } else if (actor.variant == 75 && actor.step == 2) {
                checkCollisions(index);
            }
        } else if (actor.side == 82) {
            if (!canPush()) {
                if (actor.side != Context.input.facing) {
                    if (Context.input.key == 87) {
                        actor.x += Context.tuning.dx;
                    } else if (Context.input.key == 82 || Context.input.key == 74) {
                        actor.x += Context.tuning.dy;
                    }
                } else if (Context.input.key == 87) {
                    actor.x -= Context.tuning.dx;
                } else if (Context.input.key == 82 || Context.input.key == 74) {
                    actor.x -= Context.tuning.dy;
                }
            }
            if (actor.step < 2) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][2]);
            } else if (actor.step >= 2 && actor.step < 4) {
                if (actor.step == 2) {
                    controller.getRenderer().clearScreenRegion(2);
                }
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][7]);
            } else if (actor.step >= 4 && actor.step == maxStep) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][8]);
            }
            if (actor.variant == 79) {
                if (actor.step == 3) {
                    // The first roll on side 82 uses an upper bound of 100 where the other rolls
                    // use 120.
                    int roll = MathUtil.randomRange(20, 100);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX - 10;
                    entry.y = 170 - Images.costTable2[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 82;
                    entry.limit = actor.y - actor.footOffset - roll;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                    int roll2 = MathUtil.randomRange(20, 120);
                    entry.type = 'X';
                    entry.kind = 65;
                    entry.x = actor.x + actor.offsetX + actor.extent + 10;
                    entry.y = 170 - Images.costTable2[4];
                    entry.frameA = 27;
                    entry.frameB = 58;
                    entry.side = 82;
                    entry.limit = actor.y - actor.footOffset - roll2;
                    entry.velocity = 0;
                    entry.phase = 0;
                    entry.hit = 0;
                    addEntry(entry);
                }
            } else if (actor.step == 2) {
                checkCollisions(index);
            }
        }
        // At the last step the method returns before step++, so a step reset here is exactly what
        // the next call sees.
        if (actor.step == maxStep) {
            // Variant 79 goes back to step 2 each time it reaches step 6, adding one to offset
            // each time. On the seventh arrival offset becomes 7, which exceeds 6, so offset
            // returns to 0 and the actor finishes. That gives seven passes through steps 2 to 6.
            if (actor.variant == 79) {
                offset++;
                if (offset > 6) {
                    offset = 0;
                    actor.finished = 1;
                    actor.timer = 0;
                    actor.step = 0;
                    return;
                }
                actor.step = 2;
            } else {
                actor.finished = 1;
                actor.timer = 0;
                actor.step = 0;
            }
            return;
        }
        actor.step++;
    }

    /**
     * Shows frame 2 only on even steps (0, 2, 4), so the sprite appears on alternate calls. After
     * six calls step reaches 6, code becomes 87 and timer and step reset. No scroll compensation
     * is done here.
     */
    private void emitPadding(int index) {
        int maxSteps = 6;
        ActorState actor = (ActorState) units.elementAt(index);
        if (actor.side == 76) {
            if (actor.step % 2 == 0) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][2]);
            }
        } else if (actor.side == 82) {
            // actor.side == RIGHT
            if (actor.step % 2 == 0) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][2]);
            }
        }
        actor.step++;
        if (actor.step >= maxSteps) {
            actor.code = 87;
            actor.timer = 0;
            actor.step = 0;
        }
    }

    /**
     * Cycles cornerImages by step: step 0 shows image 0, step 1 image 1, step 2 image 2 only when
     * code is 71, and steps 3 to 5 image 3. After step 5 the counter wraps to 0 and code is set to
     * 71. This means step 2 draws nothing on a first pass unless code was already 71. The draw
     * position ignores side and always uses drawImageOffset.
     */
    private void emitSequence(int index) {
        int lastStep = 5;
        ActorState actor = (ActorState) units.elementAt(index);
        if (actor.step == 0) {
            controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.cornerImages[0]);
        } else if (actor.step == 1) {
            controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.cornerImages[1]);
        } else if (actor.step == 2) {
            if (actor.code == 71) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.cornerImages[2]);
            }
        } else {
            controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.cornerImages[3]);
        }
        actor.step++;
        if (actor.step > lastStep) {
            actor.step = 0;
            actor.code = 71;
        }
    }

    /**
     * Runs a windup-and-strike sequence of total + 1 steps for actors whose kind is not 'A', 'J',
     * 'K' or 'C'. Steps before total - 1 show frame 2, step total - 1 shows frame 0 and any step
     * from total on shows frame 1. Melee kinds 'R', 'H', 'T' and 'F' may end early on a collision,
     * and kind 'S' fires one kind 66 entry at step total, which relaxBranch then animates. For
     * example, with total 4, steps 0–2 wind up, step 3 strikes, step 4 fires, and the fifth call
     * finishes the actor.
     */
    private void emitFixup(int index) {
        int scratch = 0;
        int extra = 0;
        ActorState actor = (ActorState) units.elementAt(index);
        SaveData entry = new SaveData();
        int total = actor.total;
        if (actor.kind != 'A' && actor.kind != 'J' && actor.kind != 'K' && actor.kind != 'C') {
            if (actor.kind == 'R' || actor.kind == 'H' || actor.kind == 'T') {
                // The strike sound plays once, on the step that shows frame 0: sound 0 for 'R',
                // 'H' and 'T' unless variant is 76, and sound 1 for 'S' only with variant 65.
                if (actor.step == total - 1 && actor.variant != 76) {
                    controller.getSound().queueEvent(0, false, Messages.soundKey, 0);
                }
            } else if (actor.kind == 'S' || actor.kind == 'J') {
                if (actor.step == total - 1 && actor.variant == 65) {
                    controller.getSound().queueEvent(1, false, Messages.soundKey, 1);
                }
            }
            if (actor.side == 76) {
                if (!canPush()) {
                    if (actor.side != Context.input.facing) {
                        if (Context.input.key == 87) {
                            actor.x -= Context.tuning.dx;
                        } else if (Context.input.key == 82 || Context.input.key == 74) {
                            actor.x -= Context.tuning.dy;
                        }
                    } else if (Context.input.key == 87) {
                        actor.x += Context.tuning.dx;
                    } else if (Context.input.key == 82 || Context.input.key == 74) {
                        actor.x += Context.tuning.dy;
                    }
                }
                if (actor.step < total - 1) {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][2]);
                } else if (actor.step == total - 1) {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][0]);
                } else if (actor.step >= total) {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][1]);
                }
                if (actor.kind == 'R' || actor.kind == 'H' || actor.kind == 'T' || actor.kind == 'F') {
                    // From the strike step on, each frame tests checkCollisions; a positive result
                    // ends the sequence at once without the final step++. The test is inside &&,
                    // so it runs only when step >= total - 1.
                    if (actor.step >= total - 1 && checkCollisions(index) > 0) {
                        // Key 77 against an 'F' cuts strength by 20 but never below a floor that
                        // depends on variant: 75 gives 20, 72 gives 30, 69 gives 35, 79 gives 40.
                        // For example, strength 45 with variant 72 drops to 25 and is raised back
                        // to 30. Other variants have no floor.
                        if (Context.input.key == 77 && actor.kind == 'F') {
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
                        actor.step = 0;
                        return;
                    }
                } else if (actor.kind == 'S') {
                    // Variant 83 fires a type 'V' entry, which relaxBranch moves in a straight
                    // line. Every other variant fires type 'A', which rises, is re-aimed and
                    // falls.
                    if (actor.step == total) {
                        if (actor.variant == 83) {
                            entry.type = 'V';
                        } else {
                            entry.type = 'A';
                        }
                        entry.kind = 66;
                        entry.x = actor.x + actor.offsetX;
                        entry.frameA = 30;
                        entry.frameB = 7;
                        // Variant 65 aims at the player: limit is input.x + tuning.baseX and extra
                        // is its distance from the spawn x, e.g. 200 - 120 = 80. This variant also
                        // multiplies actor.damage by 5 on every firing. Other variants start lower
                        // (+38 rather than +20) and set limit spacing to the left.
                        if (actor.variant == 65) {
                            entry.y = actor.y - actor.footOffset + 20;
                            entry.limit = Context.input.x + Context.tuning.baseX;
                            entry.extra = entry.limit - (actor.x + actor.offsetX);
                            actor.damage *= 5;
                        } else {
                            entry.y = actor.y - actor.footOffset + 38;
                            entry.limit = actor.x + actor.offsetX - actor.spacing;
                        }
                        entry.side = 76;
                        entry.phase = 0;
                        entry.velocity = 0;
                        entry.kindIndex = actor.spriteIndex;
                        addEntry(entry);
                    }
                }
                // Runs every frame after the attack logic, but not on the early return after a
                // melee hit.
                drawUnitEffect(index);
            } else if (actor.side == 82) {
                // actor.side == RIGHT
                if (!canPush()) {
                    if (actor.side != Context.input.facing) {
                        if (Context.input.key == 87) {
                            actor.x += Context.tuning.dx;
                        } else if (Context.input.key == 82 || Context.input.key == 74) {
                            actor.x += Context.tuning.dy;
                        }
                    } else if (Context.input.key == 87) {
                        actor.x -= Context.tuning.dx;
                    } else if (Context.input.key == 82 || Context.input.key == 74) {
                        actor.x -= Context.tuning.dy;
                    }
                }
                if (actor.step < total - 1) {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][2]);
                }
                if (actor.step == total - 1) {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][0]);
                } else if (actor.step >= total) {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - actor.footOffset, Images.bossImages[actor.spriteIndex][1]);
                }
                if (actor.kind == 'R' || actor.kind == 'H' || actor.kind == 'T' || actor.kind == 'F') {
                    if (actor.step >= total - 1 && checkCollisions(index) > 0) {
                        if (Context.input.key == 77 && actor.kind == 'F') {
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
                        actor.step = 0;
                        return;
                    }
                } else if (actor.kind == 'S') {
                    if (actor.step == total) {
                        if (actor.variant == 83) {
                            entry.type = 'V';
                        } else {
                            entry.type = 'A';
                        }
                        entry.kind = 66;
                        // On side 82 the spawn point is the actor's far edge (offsetX + extent)
                        // rather than its offset x.
                        entry.x = actor.x + actor.offsetX + actor.extent;
                        entry.y = actor.y + actor.footOffset + 30;
                        entry.frameA = 30;
                        entry.frameB = 7;
                        if (actor.variant == 65) {
                            entry.y = actor.y - actor.footOffset + 20;
                            entry.limit = Context.input.x + Context.tuning.baseX;
                            entry.extra = Context.input.x + Context.tuning.baseX - (actor.x + actor.offsetX + actor.extent);
                            // Because extra is the target minus the spawn x, adding it back to the
                            // spawn x gives input.x + tuning.baseX again.
                            entry.limit = actor.x + actor.offsetX + actor.extent + entry.extra;
                            actor.damage *= 5;
                        } else {
                            entry.y = actor.y - actor.footOffset + 38;
                            // The non-aimed limit lies spacing - 30 to the right of the spawn
                            // edge.
                            entry.limit = actor.x + actor.offsetX + actor.extent + actor.spacing - 30;
                        }
                        entry.side = 82;
                        entry.phase = 0;
                        entry.velocity = 0;
                        entry.kindIndex = actor.spriteIndex;
                        addEntry(entry);
                    }
                }
                drawUnitEffect(index);
            }
            // step advances after drawing, and once it passes total the actor finishes; the strike
            // and fire steps therefore each run exactly once unless a collision ends the sequence
            // earlier.
            actor.step++;
            if (actor.step > total) {
                actor.finished = 1;
                actor.timer = 0;
                actor.step = 0;
            }
        }
    }

}
