/*
 * Overlay advances and draws the units (ActorState entries in the static units Vector) and the
 * actions (SaveData entries in the static actions Vector) by one frame per call. Each step method
 * reads an entry, changes its x, y, frame and state, draws a sprite through controller.renderer(),
 * and then either hands the unit to its next move through setMove or removes the action with
 * removeEntry. The action methods take the index in a one-element array so that, after a removal,
 * they can move the caller's index back by one. Many paths also shift x by Context.tuning steps
 * while canPush() is false, so entries move along with the player's scrolling.
 */
package app.ui;

import game.model.ActorState;
import game.model.SaveData;

import java.util.Vector;

public class Overlay {

    public static final char KIND_K = 'K';
    public static final char KIND_O = 'O';
    public static final char KIND_M = 'M';
    public static final char KIND_S = 'S';
    public static final char KIND_S2 = 'S';
    public static final char KIND_W = 'W';

    /**
     * Raw Vector of ActorState entries, cast on every read; the index passed to each unit method
     * must be below unitCount, and a wrong element type fails at the cast.
     */
    public static Vector units;
    /**
     * Raw Vector of SaveData entries, read by index through idxRef[0] or by the reset loop in
     * animateUnitWalk.
     */
    public static Vector actions;
    /**
     * Count of live units; updateUnitPosition reads it to decide whether a unit in state 69 gets a
     * new random x.
     */
    public static int unitCount;
    /**
     * Count of live actions, read after each removeEntry to report an empty list, and used instead
     * of actions.size() as the bound of the reset loop in animateUnitWalk.
     */
    public static int actionCount;

    /**
     * Gives access to game(), renderer() and navigator(); every step method goes through it to
     * draw or to query the game.
     */
    private Host controller;

    int savedX;   // x position saved on the third frame of animateUnitStart
    int phase;    // y position saved on the third frame of animateUnitStart

    /**
     * Moves a unit by its own step speed and, once it passes its limit or a fixed screen bound,
     * resets timer and frame, adds 5 to step and sets nextState 87. Every trigger adds another 5,
     * so a unit that triggers again moves faster each time. In state 69 the unit does not move at
     * all.
     */
    private void updateUnitPosition(int idx) {
        ActorState u = (ActorState) units.elementAt(idx);
        int targetX = 0;
        int targetY = 0;
        int spd = u.step;

        // Every state except 69 moves the unit; only the dir values 76 and 82 are handled, and any
        // other dir leaves the unit where it is.
        if (u.state != 69) {
            if (u.dir == 76) { // 'L': moves left
                u.x -= spd;
                // y is not stepped but looked up again from cellAt for the unit's new leading edge
                // (x + width), so the height follows the grid under that edge.
                u.y = controller.game().cellAt(Game.spawn.x, Game.spawn.y, u.x + u.width);
                // Triggers once the leading edge reaches limit from the right. Example: limit 45,
                // width 10, step 4, x 40 gives an edge of 46 and 45 - 46 = -1, so nothing happens;
                // the next frame x is 36, the edge is 46 - 4 = 42, 45 - 42 = 3 >= 0, and step
                // becomes 9.
                if ((u.limit - (u.x + u.width)) >= 0) {
                    u.timer = 0;
                    u.frame = 0;
                    u.step = u.step + 5;
                    u.nextState = 87;
                } else {
                    // Second bound: the leading edge has gone below 20.
                    if ((u.x + u.width) < 20) {
                        u.timer = 0;
                        u.frame = 0;
                        u.step = u.step + 5;
                        u.nextState = 87;
                    }
                }
            } else if (u.dir == 82) { // 'R': moves right
                u.x += spd;
                u.y = controller.game().cellAt(Game.spawn.x, Game.spawn.y, u.x + u.width);
                // Triggers when x + width reaches limit + height, i.e. the far edge of the unit's
                // height has passed limit.
                if (((u.limit - (u.x + u.width)) + u.height) <= 0) {
                    u.timer = 0;
                    u.frame = 0;
                    u.step = u.step + 5;
                    u.nextState = 87;
                } else {
                    // Second bound for this direction: the edge plus height is below 210.
                    if (((u.x + u.width) + u.height) < 210) {
                        u.timer = 0;
                        u.frame = 0;
                        u.step = u.step + 5;
                        u.nextState = 87;
                    }
                }
            }
        } else { // place the unit at a random x while few units are left
            // A random x between 50 and 190 is drawn on every call, but it is applied only while
            // two or fewer units remain; otherwise the unit stays in state 69 and unchanged.
            int rndX = MathUtil.randomRange(50, 190);
            if (unitCount <= 2) {
                u.timer = 0;
                u.frame = 0;
                u.x = rndX;
                u.nextState = 79;
            }
        }
    }

    // Advances an action of kind 'A'; returns true once the action list has become empty.
    private boolean advanceProjectileA(int[] idxRef) {
        // idxRef[0] is the caller's loop index into actions; the method may lower it by one after
        // a removal.
        SaveData a = (SaveData) actions.elementAt(idxRef[0]);
        if (a.kind == 65) {
            if (a.dir == 76) {
                // State 0 rises 10 per frame until y falls to a.width or below, and then switches
                // to state 2. Example: y 50 and width 35 give 40 and then 30, which is <= 35, so
                // state 2 starts on the second frame.
                if (a.state == 0) {
                    a.y -= 10;
                    if (a.width >= a.y) {
                        a.state = 2;
                    }
                } else if (a.state == 1) {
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
                } else if (a.state == 2) {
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
                    controller.renderer().drawImage(a.x, a.y, Images.frames[0][1]);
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
                    controller.renderer().drawImage(a.x, a.y, Images.frames[0][1]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                // State 0 draws the first sprite; state 2 draws the second.
                if (a.state == 0) {
                    controller.renderer().drawImage(a.x, a.y, Images.frames[0][0]);
                } else {
                    controller.renderer().drawImage(a.x, a.y, Images.frames[0][1]);
                }
            } else if (a.dir == 82) {
                // Same flight as the dir-76 branch, but the fall in state 2 moves x right by 10,
                // and the sprites are drawn with drawRegionOffset.
                if (a.state == 0) {
                    a.y -= 10;
                    if (a.width >= a.y) {
                        a.state = 2;
                    }
                } else if (a.state == 1) {
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                } else if (a.state == 2) {
                    a.nextState = 73;
                    a.nextKind = 77;
                    a.x += 10;
                    a.y += 10;
                }
                if (a.y >= 180) {
                    controller.renderer().drawImage(a.x, a.y, Images.frames[0][1]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (handleCollision(idxRef[0])) {
                    controller.renderer().drawRegionOffset(a.x, a.y, Images.frames[0][1]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (a.state == 0) {
                    controller.renderer().drawRegionOffset(a.x, a.y, Images.frames[0][0]);
                } else {
                    controller.renderer().drawRegionOffset(a.x, a.y, Images.frames[0][1]);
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
        // While Images.isPaused() reports a pause, units neither move nor draw.
        if (Images.isPaused() == false) {
            ActorState u = (ActorState) units.elementAt(idx);
            if (u.role != 'J') {
                // Slides 5 left and 5 down per frame. Once y reaches 126 it is clamped there and
                // the unit switches to move 'W' with frame and timer reset.
                if (u.dir == 76) {
                    u.x -= 5;
                    u.y += 5;
                    controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][2]);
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
                    controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][2]);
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
                        // While canPush() is false, x follows the player: stepX when
                        // Context.player.dir is 87, stepY when it is 82 or 74. The sign flips
                        // depending on whether the unit's dir equals Context.player.kind.
                        if (canPush() == false) {
                            if (u.dir != Context.player.kind) {
                                if (Context.player.dir == 87) {
                                    u.x -= Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x -= Context.tuning.stepY;
                                }
                            } else {
                                if (Context.player.dir == 87) {
                                    u.x += Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x += Context.tuning.stepY;
                                }
                            }
                        }
                        controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][0]);
                    } else if (u.frame <= 2) {
                        u.x -= 6;
                        u.y -= 17;
                        if (canPush() == false) {
                            if (u.dir != Context.player.kind) {
                                if (Context.player.dir == 87) {
                                    u.x -= Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x -= Context.tuning.stepY;
                                }
                            } else {
                                if (Context.player.dir == 87) {
                                    u.x += Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x += Context.tuning.stepY;
                                }
                            }
                        }
                        controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][1]);
                    } else if (u.frame >= 3) {
                        u.x -= 6;
                        u.y += 17;
                        if (canPush() == false) {
                            if (Context.player.dir == 87) {
                                u.x -= Context.tuning.stepX;
                            } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                u.x -= Context.tuning.stepY;
                            }
                        }
                        controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][5]);
                        checkCollisions(idx);
                    }
                } else if (u.dir == 82) {
                    // Mirror of the dir-76 hop, with the x steps added instead of subtracted and
                    // sprites drawn with drawRegionOffset.
                    if (u.frame == 0) {
                        if (canPush() == false) {
                            if (u.dir != Context.player.kind) {
                                if (Context.player.dir == 87) {
                                    u.x += Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x += Context.tuning.stepY;
                                }
                            } else {
                                if (Context.player.dir == 87) {
                                    u.x -= Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x -= Context.tuning.stepY;
                                }
                            }
                        }
                        controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][0]);
                    } else if (u.frame <= 2) {
                        u.x += 6;
                        u.y -= 17;
                        if (canPush() == false) {
                            if (u.dir != Context.player.kind) {
                                if (Context.player.dir == 87) {
                                    u.x += Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x += Context.tuning.stepY;
                                }
                            } else {
                                if (Context.player.dir == 87) {
                                    u.x -= Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x -= Context.tuning.stepY;
                                }
                            }
                        }
                        controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][1]);
                    } else if (u.frame >= 3) {
                        u.x += 6;
                        u.y += 17;
                        if (canPush() == false) {
                            if (u.dir != Context.player.kind) {
                                if (Context.player.dir == 87) {
                                    u.x += Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x += Context.tuning.stepY;
                                }
                            } else {
                                if (Context.player.dir == 87) {
                                    u.x -= Context.tuning.stepX;
                                } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                                    u.x -= Context.tuning.stepY;
                                }
                            }
                        }
                        controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][5]);
                        checkCollisions(idx);
                    }
                }
                // Landing: the ground line is 145 minus costTable2[10]. Example: starting on that
                // line, frames 1 and 2 rise 34, and frames 3 and 4 fall 34, so at frame 4 the unit
                // is back on the line, frame is reset to 0, and the increment below makes the next
                // call frame 1, which starts the next hop at once.
                if (u.y >= 145 - Images.costTable2[10] && u.frame > 0) {
                    u.y = 145 - Images.costTable2[10];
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
     * 10 to the right and stores the position in savedX and phase. From frame 3 on, the unit drops
     * diagonally until it reaches the ground line and switches to move 'S'.
     */
    private void animateUnitStart(int idx) {
        ActorState u = (ActorState) units.elementAt(idx);
        if (u.frame == 0) {
            controller.renderer().drawImage(u.x, u.y - u.offset, Images.cornerImages[0]);
        } else if (u.frame == 1) {
            controller.renderer().drawImage(u.x, u.y - u.offset, Images.cornerImages[1]);
        } else if (u.frame == 2) {
            controller.renderer().drawImage(u.x, u.y - u.offset, Images.cornerImages[2]);
            controller.renderer().drawImage(u.x + 10, u.y - u.offset, Images.cornerImages[3]);
            savedX = u.x;
            phase = u.y;
        } else {
            // Each frame moves 10 sideways and 15 down. Sprite 10 is drawn on even frames after
            // frame 4, and sprite 11 otherwise.
            if (u.dir == 76) {
                u.x -= 10;
                u.y += 15;
                if (u.frame > 4 && u.frame % 2 == 0) {
                    controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][10]);
                } else {
                    controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][11]);
                }
            } else if (u.dir == 82) {
                u.x += 10;
                u.y += 15;
                if (u.frame > 4 && u.frame % 2 == 0) {
                    controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][10]);
                } else {
                    controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][11]);
                }
            }
            // Example: with costTable2[10] at 25 the ground is 120, so starting from y 60 the
            // frames 3 to 6 reach 75, 90, 105 and 120, and the switch happens at frame 6.
            if (u.y >= 145 - Images.costTable2[10]) {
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
        int k = 0;
        ActorState u = (ActorState) units.elementAt(idx);
        if (u.dir == 76) {
            if (canPush() == false) {
                if (u.dir != Context.player.kind) {
                    if (Context.player.dir == 87) {
                        u.x -= Context.tuning.stepX;
                    } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                        u.x -= Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.dir == 87) {
                        u.x += Context.tuning.stepX;
                    } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                        u.x += Context.tuning.stepY;
                    }
                }
            }
            // State 81 holds a single pose instead of the two-frame walk cycle.
            if (u.state != 81) {
                if (u.frame % 2 == 0) {
                    controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][5]);
                } else {
                    controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][6]);
                }
            } else {
                controller.renderer().drawImage(u.x, u.y - u.offset, Images.bossImages[u.sprite][5]);
            }
        } else if (u.dir == 82) {
            if (canPush() == false) {
                if (u.dir != Context.player.kind) {
                    if (Context.player.dir == 87) {
                        u.x += Context.tuning.stepX;
                    } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                        u.x += Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.dir == 87) {
                        u.x -= Context.tuning.stepX;
                    } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                        u.x -= Context.tuning.stepY;
                    }
                }
            }
            if (u.state != 81) {
                if (u.frame % 2 == 0) {
                    controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][5]);
                } else {
                    controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][6]);
                }
            } else {
                controller.renderer().drawRegionOffset(u.x, u.y - u.offset, Images.bossImages[u.sprite][5]);
            }
        }
        // The frame is counted before the state checks, so the thresholds below compare against
        // the number of frames already drawn.
        u.frame++;
        if (u.state != 73 && u.state != 89) {
            // State 76 ends after nine frames: starting from frame 0, the ninth call raises frame
            // to 9, which is above 8, so the unit switches to 'W'.
            if (u.state == 76) {
                if (u.frame > 8) {
                    u.frame = 0;
                    u.timer = 0;
                    setMove(idx, u.x, u.y, u.dir, 'W', 0, 1);
                }
            } else if (u.state == 81) {
                if (u.frame > 4) {
                    u.frame = 0;
                    u.timer = 0;
                    setMove(idx, u.x, u.y, u.dir, 'W', 0, 1);
                }
            } else {
                // Any other state just loops the walk, with frame cycling between 0 and 1 and no
                // switch.
                if (u.frame > 1) {
                    u.frame = 0;
                    u.timer = 0;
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
                        if (sa.role == 'B' && sa.state == 2) {
                            sa.state = 0;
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
        int k = 0;
        SaveData a = (SaveData) actions.elementAt(idxRef[0]);
        // Only kind-66 actions are moved; all others return false unchanged.
        if (a.kind == 66) {
            int randChoice;
            if (a.dir == 76) {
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
                    if (a.dir != Context.player.kind) {
                        if (Context.player.dir == 87) {
                            a.x -= Context.tuning.stepX;
                        } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                            a.x -= Context.tuning.stepY;
                        }
                    } else {
                        if (Context.player.dir == 87) {
                            a.x += Context.tuning.stepX;
                        } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                            a.x += Context.tuning.stepY;
                        }
                    }
                }
                // State 1 ends the action: the final sprite is drawn 15 above or below its
                // position, picked by randomRange(0, 2) == 0, and the entry is removed.
                if (a.state == 1) {
                    if (MathUtil.randomRange(0, 2) == 0) {
                        randChoice = 15;
                    } else {
                        randChoice = -15;
                    }
                    controller.renderer().drawImage(a.x, a.y + randChoice, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                } else if (a.y >= 180) {
                    controller.navigator().queueEvent(10, false, Messages.message, 10);
                    controller.renderer().drawImage(a.x, a.y, Images.frames[a.sprite][2]);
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
                    controller.renderer().drawImage(a.x, a.y, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                // A surviving action alternates sprites 0 and 1 on even and odd frames.
                if (a.frame % 2 == 0) {
                    controller.renderer().drawImage(a.x, a.y, Images.frames[a.sprite][0]);
                } else {
                    controller.renderer().drawImage(a.x, a.y, Images.frames[a.sprite][1]);
                }
            } else if (a.dir == 82) {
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
                    if (a.dir != Context.player.kind) {
                        if (Context.player.dir == 87) {
                            a.x += Context.tuning.stepX;
                        } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                            a.x += Context.tuning.stepY;
                        }
                    } else {
                        if (Context.player.dir == 87) {
                            a.x -= Context.tuning.stepX;
                        } else if (Context.player.dir == 82 || Context.player.dir == 74) {
                            a.x -= Context.tuning.stepY;
                        }
                    }
                }
                // In this branch the random offset is 15 or -17.
                if (a.state == 1) {
                    if (MathUtil.randomRange(0, 2) == 0) {
                        randChoice = 15;
                    } else {
                        randChoice = -17;
                    }
                    controller.renderer().drawRegionOffset(a.x, a.y + randChoice, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                } else if (a.y >= 180) {
                    controller.navigator().queueEvent(10, false, Messages.message, 10);
                    controller.renderer().drawImage(a.x, a.y, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (handleCollision(idxRef[0])) {
                    controller.renderer().drawRegionOffset(a.x, a.y, Images.frames[a.sprite][2]);
                    removeEntry(idxRef[0]);
                    idxRef[0]--;
                    if (actionCount == 0) {
                        return true;
                    }
                    return false;
                }
                if (a.frame % 2 == 0) {
                    controller.renderer().drawImage(a.x, a.y, Images.frames[a.sprite][0]);
                } else {
                    controller.renderer().drawImage(a.x, a.y, Images.frames[a.sprite][1]);
                }
            }
            // Reached only by actions that were not removed this frame.
            a.frame++;
        }
        return false;
    }

    private void clearUnit(int idx) {
        // no-op
    }

}
