/*
 * Draws and advances the per-tick animations of units held in the shared static units vector, each
 * an ActorState addressed by its slot index. animatePiece and animateMove are the entry points;
 * animateMove either plays a fixed move or hands off by tier to animateLongRange (tier 14 and up),
 * animateMediumRange (7 to 13) or animateShortRange (below 7). Every routine reads and changes the
 * actor's frame counter, position, damage and charge, and shifts x to follow the player's own step
 * whenever canPush() is false. It then draws through the controller's renderer and calls the
 * navigator's playAnimation with Messages.sound. The range routines remove the unit once frame
 * passes their limit, while animatePiece loops back to frame 0 and sets phase 'S'.
 */
package app.ui;

import game.model.ActorState;
import game.model.ScoreState;

import java.util.Vector;

public class Overlay {

    public static final char PRIMARY_CODE = 'K';
    public static final int DEFAULT_LEVEL = 1;
    /**
     * Move code passed to setMove when a 'K' or 'O' job's charge fills in animatePiece.
     */
    public static final char ALT_CODE = 'A';
    /**
     * Shared list of ActorState entries; every animate method casts units.elementAt(slot), so slot
     * must be a valid index and the element must be an ActorState.
     */
    public static Vector units;
    public static int counter;
    static int tick;
    ActorState[] actorTable = new ActorState[26];
    /**
     * Source of the renderer used for every draw call and of the navigator used for playAnimation.
     */
    private Controller controller;
    /**
     * Shared score state; animatePiece sets done to 1 whenever a charged type 'F' actor is
     * switched to a follow-up move.
     */
    public static ScoreState state = new ScoreState();

    /**
     * Runs one tick of a piece animation for the unit at slot, cycling frames 0 to 5. The jitter
     * bonusX (−5..5) and bonusY (−8..8) is drawn fresh each call, so the text image shakes from
     * tick to tick. Frame 0 is also where type 'F' actors build charge; when a charge fills, the
     * method swaps to a new move and returns before frame is advanced.
     */
    private void animatePiece(int slot) {
        ActorState actor = (ActorState) units.elementAt(slot);
        int half = 0;
        int texels = 0;
        int pieceNo = 0;
        int ofY = 0;
        int bonusX = MathUtil.randomRange(-5, 5);
        int bonusY = MathUtil.randomRange(-8, 8);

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
                if (actor.dir != Context.player.facing) {
                    if (Context.player.key == 'W') {
                        actor.x -= Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x -= Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.key == 'W') {
                        actor.x += Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x += Context.tuning.stepY;
                    }
                }
            }
            // Clamp so the right edge plus gap never passes bounds.maxX; e.g. maxX 240, width 30
            // and gap 10 pin x at 200.
            if (actor.x + actor.width + actor.gap >= Game.bounds.maxX) {
                actor.x = Game.bounds.maxX - actor.gap - actor.width;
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
            // Tier picks the sound and the text pair: 14 and up uses playAnimation 4 with text
            // images 4/5, 7 to 13 uses 5 with 2/3, and below 7 uses 6 with 0/1. The sound fires
            // only on frame 0; the first text image shows on frames 0 to 2 and the second on
            // frames 3 to 5.
            if (actor.tier >= 14) {
                if ((actor.frame) == 0) {
                    controller.getNavigator().playAnimation(4, false, Messages.sound, 4);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[4]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[5]);
                }
            } else if (actor.tier >= 7 && actor.tier < 14) {
                if ((actor.frame) == 0) {
                    controller.getNavigator().playAnimation(5, false, Messages.sound, 5);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[2]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[3]);
                }
            } else {
                if ((actor.frame) == 0) {
                    controller.getNavigator().playAnimation(6, false, Messages.sound, 6);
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
                if (actor.dir != Context.player.facing) {
                    if (Context.player.key == 'W') {
                        actor.x += Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x += Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.key == 'W') {
                        actor.x -= Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x -= Context.tuning.stepY;
                    }
                }
            }
            // Left clamp: once the right edge reaches bounds.minX, x is pinned so the right edge
            // sits exactly on minX; e.g. minX 0 and width 30 give x = −30.
            if (actor.x + actor.width <= Game.bounds.minX) {
                actor.x = Game.bounds.minX - (actor.width);
            }

            if ((actor.frame) == 1) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][2]);
            } else if ((actor.frame) == 2) {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][3]);
            } else {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
            }

            if (actor.tier >= 14) {
                if ((actor.frame) == 0) {
                    controller.getNavigator().playAnimation(4, false, Messages.sound, 4);
                }
                // Text on this side is placed from x + 2·width + gap minus a per-image constant,
                // plus jitter; e.g. x 100, width 30 and gap 10 give 143 for image 4 (−27) and 125
                // for image 5 (−45) before jitter.
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 27 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[4]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 45 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[5]);
                }
            } else if (actor.tier >= 7 && actor.tier < 14) {
                if ((actor.frame) == 0) {
                    controller.getNavigator().playAnimation(5, false, Messages.sound, 5);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[2]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[3]);
                }
            } else {
                if ((actor.frame) == 0) {
                    controller.getNavigator().playAnimation(6, false, Messages.sound, 6);
                }
                if ((actor.frame) < 3) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[0]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[1]);
                }
            }

        }

        // The gauge is drawn 10 px above the body's top at its right edge, except for jobs 'I',
        // 'Y' and 'N' and for type 'F' actors.
        if (actor.job != 'I' && actor.job != 'Y' && actor.job != 'N' && actor.type != 'F') {
            controller.getRenderer().drawGauge(actor.x + actor.width, actor.y - actor.height - 10, actor.gaugeValue, actor.gaugeMax);
        }
        // Damage is shown at the right edge 20 px above y for one tick only, then cleared so the
        // next call does not draw it again.
        if (actor.damage > 0) {
            controller.getRenderer().drawNumber2(actor.x + actor.width, (actor.y) - 20, actor.damage);
            actor.damage = 0;
        }

        // Frame-0 work runs once per six-tick cycle: spawnNearby for tier 14 and up when
        // player.count exceeds 1, then the charge handling.
        if (actor.frame == 0) {
            if (actor.tier >= 14 && Context.player.count > 1) {
                spawnNearby(slot);
            }

            // charge up and switch to a follow-up move once full
            if (actor.type == 'F') {
                // Each job adds a fixed charge and, on reaching 100, resets to a job-specific
                // floor and starts its follow-up move. After the first fill, 'K' (+10 from 20)
                // needs 8 cycles, 'H' (+15 from 30) and 'E' (+15 from 35) need 5, and 'O' (+20
                // from 40) needs 3.
                if (actor.job == 'K') {
                    actor.charge += 10;
                    if (actor.charge >= 100) {
                        actor.charge = 20;
                        setMove(slot, actor.x, actor.y, actor.dir, ALT_CODE, 0, 1);
                        // Returning here skips both the frame advance and the phase reset below.
                        state.done = 1;
                        return;
                    }

                } else if (actor.job == 'H') {
                    actor.charge += 15;
                    if (actor.charge >= 100) {
                        actor.charge = 30;
                        setMove(slot, actor.x, actor.y, actor.dir, 'Z', 0, 1);
                        state.done = 1;
                        return;
                    }

                } else if (actor.job == 'E') {
                    actor.charge += 15;
                    if (actor.charge >= 100) {
                        actor.charge = 35;
                        setMove(slot, actor.x, actor.y, actor.dir, 'X', 0, 1);
                        state.done = 1;
                        return;
                    }

                } else if (actor.job == 'O') {
                    actor.charge += 20;
                    if (actor.charge >= 100) {
                        actor.charge = 40;
                        // 'O' chooses its next direction by comparing px, built from player.y plus
                        // offsetY and reach, with the actor's right edge ex. A difference of at
                        // least reach + gap turns it 'R', at most the negative of that turns it
                        // 'L', and anything between keeps dir; e.g. with reach 20 and gap 10, 35
                        // gives 'R', −30 gives 'L' and 12 keeps dir.
                        int px = Context.player.y + (Context.tuning.offsetY) + (Context.tuning.reach);
                        int ex = (actor.x + actor.width);
                        if (px - ex >= Context.tuning.reach + actor.gap && px - ex > 0) {
                            setMove(slot, actor.x, actor.y, 'R', ALT_CODE, 0, 1);
                        } else if ((px - ex) <= -(Context.tuning.reach + actor.gap) && (px - ex) < 0) {
                            setMove(slot, actor.x, actor.y, 'L', ALT_CODE, 0, 1);
                        } else {
                            setMove(slot, actor.x, actor.y, actor.dir, ALT_CODE, 0, 1);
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
            actor.phase = 'S';
            actor.timer = 0;
            actor.frame = 0;
        }

    }

    /**
     * Runs one tick of a move for the unit at slot. Jobs 'K' and 'O' hold image 9 and only advance
     * frame, with no end check here. 'Q' does a short hop and is removed after frame 8, and every
     * other job goes to a range routine chosen by tier.
     */
    private void animateMove(int slot) {
        ActorState actor = (ActorState) units.elementAt(slot);
        if (actor.job == 'K' || actor.job == 'O') {

            if (actor.frame == 0) {
                controller.getNavigator().playAnimation(20, false, Messages.sound, 20);
            }
            if (actor.dir == 'L') {
                // Facing picks the draw call, drawImageOffset for 'L' and drawRegionOffset for
                // 'R'; any other dir draws nothing but frame still advances.
                controller.getRenderer().drawImageOffset(actor.x, actor.y - actor.height, Renderer.bossImages[actor.kind][9]);
            } else if (actor.dir == 'R') {
                controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][9]);
            }
            actor.frame += 1;
        } else if (actor.job == 'Q') {

            if (actor.frame == 0) {
                controller.getNavigator().playAnimation(6, false, Messages.sound, 6);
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
            if (actor.frame == 0 && Context.player.count > 1) {
                spawnNearby(slot);
            }

            if (actor.tier >= 14) {
                animateLongRange(slot);

            } else if (actor.tier >= 7 && actor.tier < 14) {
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
        int half = 0;
        int texels = 0;
        ActorState actor = (ActorState) units.elementAt(slot);
        int bonusX = MathUtil.randomRange(-15, 15);
        int bonusY = MathUtil.randomRange(-18, 18);
        if ((actor.frame) == 0) {
            controller.getNavigator().playAnimation(3, false, Messages.sound, 3);
        }
        if (actor.dir == 'L') {
            if (actor.frame < 3) {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
            } else if (actor.frame <= 5) {
                actor.x += 12;
                actor.y -= 20;
                if (!canPush()) {
                    if (actor.dir != Context.player.facing) {
                        if (Context.player.key == 'W') {
                            actor.x -= Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x -= Context.tuning.stepY;
                        }
                    } else {
                        if (Context.player.key == 'W') {
                            actor.x += Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x += Context.tuning.stepY;
                        }
                    }
                }
                // Jobs 'M', 'S', 'T' and 'O' draw effect 1 at x; all other jobs draw effect 0 one
                // width further along.
                if (actor.job == 'M' || actor.job == 'S' || actor.job == 'T' || actor.job == 'O') {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.effectImages2[1]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width, actor.y - (actor.height), Renderer.effectImages2[0]);
                }
            } else if (actor.frame < 7) {
                actor.x += 11;
                actor.y += 16;
                if (!canPush()) {
                    if (actor.dir != Context.player.facing) {
                        if (Context.player.key == 'W') {
                            actor.x -= Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x -= Context.tuning.stepY;
                        }
                    } else {
                        if (Context.player.key == 'W') {
                            actor.x += Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x += Context.tuning.stepY;
                        }
                    }
                }
                controller.getRenderer().drawImageOffset(actor.x + (actor.width), actor.y - (actor.height), Renderer.effectImages2[2]);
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
                    if (actor.dir != Context.player.facing) {
                        if (Context.player.key == 'W') {
                            actor.x += Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x += Context.tuning.stepY;
                        }
                    } else {
                        if (Context.player.key == 'W') {
                            actor.x -= Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x -= Context.tuning.stepY;
                        }
                    }
                }
                if (actor.job == 'M' || actor.job == 'S' || actor.job == 'T' || actor.job == 'O') {
                    controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height), Renderer.effectImages2[1]);
                } else {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width, actor.y - (actor.height), Renderer.effectImages2[0]);
                }

            } else if (actor.frame < 7) {
                actor.x -= 11;
                actor.y += 16;
                if (!canPush()) {
                    if (actor.dir != Context.player.facing) {
                        if (Context.player.key == 'W') {
                            actor.x += Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x += Context.tuning.stepY;
                        }
                    } else {
                        if (Context.player.key == 'W') {
                            actor.x -= Context.tuning.stepX;
                        } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                            actor.x -= Context.tuning.stepY;
                        }
                    }
                }
                controller.getRenderer().drawImageOffset(actor.x + (actor.width), actor.y - (actor.height), Renderer.effectImages2[2]);
            }
            if ((actor.frame) == 0) {
                controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 27 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[6]);
            } else if ((actor.frame) == 1) {
                controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 45 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[7]);
            }

        }

        // Damage is drawn on frames 0 to 2 whatever its value, and unlike in animatePiece it is
        // not cleared here.
        if ((actor.frame) < 3) {
            controller.getRenderer().drawNumber2(actor.x + (actor.width), (actor.y) - 20, actor.damage);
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
        int half = 0;
        int bonusX = MathUtil.randomRange(-10, 10);
        int texels = 0;
        bonusY = MathUtil.randomRange(-13, 13);
        ActorState actor = (ActorState) units.elementAt(slot);
        if ((actor.frame) == 0) {
            controller.getNavigator().playAnimation(5, false, Messages.sound, 5);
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
                if (actor.dir != Context.player.facing) {
                    if (Context.player.key == 'W') {
                        actor.x -= Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x -= Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.key == 'W') {
                        actor.x += Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x += Context.tuning.stepY;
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
                if (actor.dir != Context.player.facing) {
                    if (Context.player.key == 'W') {
                        actor.x += Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x += Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.key == 'W') {
                        actor.x -= Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x -= Context.tuning.stepY;
                    }
                }
            }
            controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);

            // The right-facing text uses the same x + 2·width + gap − 35 anchor for both images.
            if ((actor.frame) == 0) {
                controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[2]);
            } else if ((actor.frame) == 1) {
                controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 35 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[3]);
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
        Object ofX = null;
        if (Renderer.verifyKey15()) {
            return;
        }
        int bonusY = 0;
        int half = 0;
        int texels = 0;
        int bonusX = MathUtil.randomRange(-5, 5);
        bonusY = MathUtil.randomRange(-8, 8);
        ActorState actor = (ActorState) units.elementAt(slot);

        if ((actor.frame) == 0) {
            controller.getNavigator().playAnimation(6, false, Messages.sound, 6);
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
                if (actor.dir != Context.player.facing) {
                    if (Context.player.key == 'W') {
                        actor.x -= Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x -= Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.key == 'W') {
                        actor.x += Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x += Context.tuning.stepY;
                    }
                }
            }
            // Job 'V' draws its job image 20 px lower and shows no text; job 'N' draws no body,
            // only the text on frames 0 and 1.
            if (actor.job == 'V') {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height) + 20, Renderer.jobImages[actor.kind][0]);
            } else {
                if (actor.job != 'N') {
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
                if (actor.dir != Context.player.facing) {
                    if (Context.player.key == 'W') {
                        actor.x += Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x += Context.tuning.stepY;
                    }
                } else {
                    if (Context.player.key == 'W') {
                        actor.x -= Context.tuning.stepX;
                    } else if (Context.player.key == 'R' || Context.player.key == 'J') {
                        actor.x -= Context.tuning.stepY;
                    }
                }
            }
            if (actor.job == 'V') {
                controller.getRenderer().drawImageOffset(actor.x, actor.y - (actor.height) + 20, Renderer.jobImages[actor.kind][0]);
            } else {
                if (actor.job != 'N') {
                    controller.getRenderer().drawRegionOffset(actor.x, actor.y - (actor.height), Renderer.bossImages[actor.kind][4]);
                }
                if ((actor.frame) == 0) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[0]);
                } else if ((actor.frame) == 1) {
                    controller.getRenderer().drawImageOffset(actor.x + actor.width * 2 + (actor.gap) - 25 + bonusX, (actor.y - (actor.height) + bonusY), Renderer.gameTextImages[1]);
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

}
