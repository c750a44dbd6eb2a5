/*
 * Runs timed gameplay extras on a 240 by 320 area: a short burst of balls that plays while paused
 * and knocks out sprites it touches, a pool of player shots fired in bursts, a bonus panel that
 * crosses the ground and is triggered by an attack or an overlapping square, and a screen shake.
 * Each extra has an update method that moves its objects and tests them against Overlay.units
 * through intersects and isCollidable, and a draw method that renders through the host's renderer.
 * Hits feed addProgress, addCombo and hitSprite, which change sprite health, score and targets. A
 * five-slot queue of kind, value and time entries is filled by queueEntry and drained by runFrame,
 * which hands entries to the key handler, steps the stage and sound, and sets the frame delay from
 * schedule. Smaller helpers give a seeded pseudo-random range, string splitting, list cursor
 * movement, index wrapping, and timed damage and healing on Stage.config.hp.
 */
package app.ui;

import game.model.ActorState;
import game.model.ItemState;
import game.model.MapState;
import game.model.Shot;
import game.model.StatBlock;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen {

    /**
     * Added to the ground y when update places a ball, and taken off x when paint draws it.
     */
    public static final int ROW_OFFSET = 15;
    public static final int UNIT = 1;
    /**
     * Marks a free slot in the three queue arrays. clearEntry writes it, and queueEntry and
     * runFrame test for it.
     */
    private static final int EMPTY_SLOT = Integer.MAX_VALUE;
    public static final int IMAGE_COUNT = 11;
    /**
     * Number of ball slots in cells.
     */
    public static final int CELL_LIMIT = 20;
    /**
     * Loaded into countdown by resetCells; update runs the intro until it counts down to zero.
     */
    public static final int INTRO_TICKS = 150;
    /**
     * Slots in each of the three parallel queue arrays.
     */
    private static final int QUEUE_SIZE = 5;
    /**
     * Size of the shot pool.
     */
    public static final int MAX_SHOTS = 50;
    public static final int FADE_TICKS = 30;
    public static final int BORDER_SIZE = 20;
    public static final int STEP_SIZE = 2;
    public static final int FRAME_COUNT = 4;
    public static final int TRAIL_LENGTH = 20;
    public static final int MOVE_STEP = 10;
    public static final int MAX_BALLS = 20;
    public static final int LOGO_X = 63;
    public static final int LOGO_Y = 105;

    public Screen(MainCanvas host) {
        this.host = host;
    }

    /**
     * Shared state of nextRandom, so every randomRange call from any instance advances the same
     * sequence. Setting it replays the sequence.
     */
    public static long seed;		/* random seed */
    /* 长线性同余法 */
    private static long nextRandom() {
        // A linear congruential step on the 64-bit seed, which wraps silently on overflow.
        seed = seed * 214013 + 2531011;
        // Takes the bits above the low 16, masked and raised by 4, so the result is never
        // negative; randomRange relies on that for its modulo.
        return ((seed >>> 16) & 0x7eff) + 4;
    }

    /**
     * When true, the next runFrame clears it and empties the queue before any entry is handed out.
     */
    public static boolean resetPending = false;

    public static boolean started = true;
    public static boolean running = false;

    /* 随机生成一个区间[min,max)的值. */
    public static int randomRange(int min, int max) {
        // An empty or reversed range gives 0 rather than an error.
        if (min >= max) {
            return 0;
        } /* if */
        int minTmp;
        if (min < 0) {
            minTmp = min;
        } else {
            minTmp = 0;
        } /* if */
        long r = nextRandom();
        // Both branches make the modulus max - min. With min -3 and max 4, minTmp is -3 and the
        // modulus is 4 + 3 - 0 = 7, so r % 7 - 3 lies in [-3, 3]. With min 2 and max 5 it is 5 - 0
        // - 2 = 3.
        r = r % (max - minTmp - (min - minTmp));
        return (int) (r + min);
    } /* randomRange() */

    /**
     * The three arrays form a five-entry queue. Slot p holds a kind, a value and a time, and all
     * three are EMPTY_SLOT while the slot is free.
     */
    private static int[] queueKinds = new int[] { EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, };
    private static int[] queueValues = new int[] { EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, };
    private static int[] queueTimes = new int[] { EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, EMPTY_SLOT, };

    /**
     * True while the ball intro runs. resetCells sets it and reset clears it, and paint and update
     * only act on the balls while it holds.
     */
    public static boolean paused = true;

    public static boolean active = true;
    /**
     * Cycles 0 to 3, one step per drawAnimation call.
     */
    public static int frameIndex = 0;

    /**
     * Ticks left in the ball intro; update counts it down.
     */
    public static int countdown = 0;

    public static int randomInt(int i, int j) {
        if (i >= j) {
            return 0;
        }
        // Builds a fresh Random on each call and ignores seed. The unsigned shift clears the sign
        // bit, so the modulo stays in [0, j - i) and the result in [i, j).
        return (new Random().nextInt() >>> 1) % (j - i) + i;
    }

    /**
     * A negative exponent gives -1 and zero gives 1. Otherwise i is multiplied in j times with int
     * arithmetic, which wraps on overflow; for example, power(3, 4) = 81.
     */
    public static int power(int i, int j) {
        if (j < 0) {
            return -1;
        } else if (j == 0) {
            return 1;
        } /* if */

        int result = 1;
        for (int i1 = 0; i1 < j; i1++) {
            result *= i;
        } /* for */
        return result;
    }

    /**
     * Splits on every occurrence of the literal s1 and keeps empty pieces; null or empty input
     * gives null. For "a,,b" with ",", the match at 1 adds "a", the match at 2 adds "" because i
     * equals start, and the tail adds "b", giving {"a", "", "b"}. A trailing delimiter ends the
     * array with "", so "a," gives {"a", ""}.
     */
    public static String[] splitString(String s, String s1) {

        /* use s1 as delimiter */
        if (s == null || s1 == null) {
            return null;
        } /* if */
        if (s.length() == 0 || s1.length() == 0) {
            return null;
        } /* if */

        /* compose the result */
        Vector vector = new Vector();

        /* build the vector */
        int i = 0, start = 0, theSize = s1.length();
        int theStringLength = s.length();
        for (; i < theStringLength; i++) {
            // Each index is tested with startsWith, and after a match the scan resumes past the
            // delimiter. So "aaa" split by "aa" matches only at 0 and gives {"", "a"}.
            if (s.startsWith(s1, i) == true) {
                String s2 = "";
                if (i > start) {
                    s2 = s.substring(start, i);
                } /* if */
                vector.addElement(s2);

                // The loop's i++ then lands just past the delimiter, where the next one may start.
                start = i + theSize;
                i = start - 1;
            }
        }

        // One final piece is always added, so a string with no delimiter comes back as a single
        // element holding all of s.
        if (start < theStringLength) {
            vector.addElement(s.substring(start, theStringLength));
        } else {
            vector.addElement(new String(""));
        } /* if */

        /* return result */
        int size = vector.size();
        if (size == 0) {
            String[] result = new String[1];
            result[0] = s;
            return result;
        } /* if */

        String[] result = new String[size];
        for (int k = 0; k < size; k++) {
            result[k] = (String) vector.elementAt(k);
        }

        return result;
    }

    /**
     * Gives the left x that centers the widest of the first count lines across a 240-pixel width.
     * A block wider than 240 gives a negative x.
     */
    public static int centerTextX(String[] lines, int count, Graphics g) {
        return (240 - maxStringWidth(lines, count, g)) / 2;
    } /* centerTextX() */

    /**
     * Widths use the font currently set on g, so the caller sets the font first. count must not
     * exceed lines.length.
     */
    public static int maxStringWidth(String[] lines, int count, Graphics g) {
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            int width = g.getFont().stringWidth(lines[i]);
            if (maxWidth < width) {
                maxWidth = width;
            } /* if */
        } /* for */
        return maxWidth;
    } /* maxStringWidth() */

    /**
     * Randomly starts a bonus effect, and ends a running one where the stage does not allow it.
     */
    public void updateStates() {
        // Each guard returns before any roll. Locked or paused play, a running effect and stage 5
        // start nothing, and in mode 0 neither do level 5 or stage 4 level 4.
        if (Game.locked) {
            return;
        }
        if (paused) {
            return;
        }

        if (state != NONE) {
            return;
        }
        if (GameDatabase.userInfo.stage == 5) {
            return;
        }
        if (Game.playMode == 0) { /* check for other mode */
            if (GameDatabase.userInfo.level == 5) {
                return;
            }
            if (GameDatabase.userInfo.stage == 4 && GameDatabase.userInfo.level == 4) {
                return;
            }
            // On stage 1, levels 1 to 3 each offer only one effect, at a 1-in-100 chance per call,
            // until its used flag is set. Lightning and lucky also need bonusFlag clear. These
            // levels return without reaching the general roll below.
            if (GameDatabase.userInfo.stage == 1) {
                if (GameDatabase.userInfo.level == 1) {
                    if (0 == GameDatabase.userInfo.bombUsed
                            && randomRange(0, 100) == 0) {
                        startEffect(EP_BOMB);
                    }
                    return;
                } else if (GameDatabase.userInfo.level == 2) {
                    if (0 == GameDatabase.userInfo.lightningUsed
                            && (randomRange(0, 100) == 0 && NONE == bonusFlag)) {
                        startEffect(EP_LITNING);
                    }
                    return;
                } else if (GameDatabase.userInfo.level == 3) {
                    if (0 == GameDatabase.userInfo.luckyUsed
                            && (randomRange(0, 100) == 0 && NONE == bonusFlag)) {
                        startEffect(EP_LUCKY);
                    }
                    return;
                }
            }
            // General roll: randomRange(0, 300) gives 0 or 1 in 2 of its 300 values. A 0 to 9 roll
            // then picks lightning on 0 to 2, lucky on 3 to 5 and bomb on 6 to 9, odds of 3:3:4.
            if (randomRange(0, 300) <= 1) {
                switch (randomRange(0, 10)) {
                    case 0:
                    case 1:
                    case 2:
                        startEffect(EP_LITNING);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        startEffect(EP_LUCKY);
                        break;
                    default:
                        startEffect(EP_BOMB);
                        break;
                }
            }
        } else {
            // Other modes use the same odds, with only the stage 5 and earlier guards applying.
            if (randomRange(0, 300) <= 1) {
                switch (randomRange(0, 10)) {
                    case 0:
                    case 1:
                    case 2:
                        startEffect(EP_LITNING);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        startEffect(EP_LUCKY);
                        break;
                    default:
                        startEffect(EP_BOMB);
                        break;
                }
            }
        } /* check for mode */

        /** clean up */
        if (GameDatabase.userInfo.stage == 3 && (state == 1 || state == 2)) {
            endEffect();
        }
        if (GameDatabase.userInfo.stage == 4 && state == 0) {
            endEffect();
        }
    } /* updateStates() */

    /* three modes */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_TIMED = 1;
    public static final int MODE_BONUS = 2;

    /**
     * Draws only during the ball intro. It draws the head animation, then each live ball shifted
     * left by ROW_OFFSET and down 6, with left balls through drawImageOffset and right balls
     * through drawRegionOffset.
     */
    public void paint() {
        if (paused) { /* only in paused animation */
            int p;
            ItemState s;
            drawAnimation();

            for (p = 0; p < CELL_LIMIT; p++) {
                s = cells[p];
                if (NONE != s.state) {
                    if (s.side == 'L') {
                        host.getRenderer().drawImageOffset(s.x - ROW_OFFSET, s.y + (6), icons[s.image]);
                    } else {
                        host.getRenderer().drawRegionOffset(s.x - ROW_OFFSET, s.y + (6), icons[s.image]);
                    }
                } /* if */
            } /* for */
            // Images.shakeX and shakeY hold the shake values while the balls are drawn, are zero
            // for the HUD image at (5, 247), and are set again by applyShake afterwards.
            clearOffsets();

            host.getRenderer().drawImageOffset(5, 247, host.getRenderer().hudImages[11]);

            applyShake();
        } /* if */
    } /* paint() */

    /**
     * drawShots indexes frames 0 to 4 and drawEffect frames 5 to 10.
     */
    public static Image animFrames[] = new Image[IMAGE_COUNT];
    /**
     * drawAnimation uses entries 0 to 4, and paint uses the ball images 7 to 10.
     */
    public static Image icons[] = new Image[IMAGE_COUNT];

    /**
     * Draws icons[0] at (61, 23) with an overlay picked by frameIndex: icons[2] on 0, icons[3] on
     * 1 and 2, icons[4] on 3. icons[1] goes on top. Offsets are cleared for these images and the
     * shake is applied only afterwards.
     */
    public void drawAnimation() {
        int p, q;

        clearOffsets();

        p = 61;
        q = 23;

        host.getRenderer().drawImageOffset(p, q, icons[0]);
        switch (frameIndex) {
            case 0:
                host.getRenderer().drawImageOffset(p + 10, q + 9, icons[2]);
                break;
            case 1:
            case 2:
                host.getRenderer().drawImageOffset(p + 8, q + 4, icons[3]);
                break;
            case 3:
                host.getRenderer().drawImageOffset(p + 8, q + 5, icons[4]);
                break;
            default:
                break;
        } /* switch */
        host.getRenderer().drawImageOffset(p + 9, q + 12, icons[1]);

        // Advances once per call, so the overlay repeats every FRAME_COUNT calls: 0, 1, 2, 3, 0.
        frameIndex = (frameIndex + 1) % FRAME_COUNT;

        applyShake();

    } /* DrawAnimation() */

    /**
     * Ends the intro. Every cell becomes a fresh ItemState and paused goes false; update calls
     * this when countdown runs out.
     */
    public void reset() {
        int i;

        for (i = 0; i < CELL_LIMIT; i++) {
            cells[i] = new ItemState();
        } /* for */

        active = false;
        paused = false;
    } /* Reset() */

    /**
     * Starts the intro. The first call ever (bombUsed 0) sets the used flag and tutorialStep 4.
     * Cells are emptied, paused is set and countdown is loaded, so update runs balls on 149 ticks
     * before reset. Balls appear only once spawnCells fills the emptied cells.
     */
    public void resetCells() {
        int p;

        if (0 == GameDatabase.userInfo.bombUsed) { /* initial */
            GameDatabase.userInfo.bombUsed = 1;
            tutorialStep = 4;
        } /* if */

        for (p = 0; p < CELL_LIMIT; p++) {
            cells[p] = new ItemState();
        }

        active = false;
        paused = true;
        countdown = INTRO_TICKS; /* animation counter */
    } /* ResetCells() */

    /**
     * Turns up to six empty cells into live balls in pairs around the player's center, even counts
     * on the left and odd counts on the right, and starts a vertical shake.
     */
    public void spawnCells() {
        startShake(SHAKE_VERTICAL);

        active = true;
        int theCellNum = 0, i;
        ItemState ball;
        for (i = 0; i < CELL_LIMIT; i++) {
            ball = cells[i];
            if (NONE == ball.state) {
                /* starting */
                ball.state = 1;

                // rank is the pair number: counts 0 to 5 give ranks 0, 0, 1, 1, 2, 2.
                ball.rank = theCellNum / 2;
                ball.frame = 0;

                ball.x = Stage.player.x + Stage.config.xOffset
                        + Stage.config.width / 2;
                // Distance from the center is (rank - 1) * 26 + 11, so rank 0 gives -15, rank 1
                // gives 11 and rank 2 gives 37. The rank-0 left ball therefore starts 15 right of
                // center and its partner 15 left, and the pair crosses as both move outward.
                int distance = (ball.rank - 1) * 26;
                distance += 11;
                if ((theCellNum & 1) == 0) { /* left */
                    ball.side = 'L';
                    ball.x -= distance;
                } else { /* right */
                    ball.side = 'R';
                    ball.x += distance;
                } /* if */

                theCellNum++;
                // Returns after six balls, so any further empty cells stay off. With fewer than
                // six empty cells, only that many balls are placed.
                if (6 == theCellNum) {
                    return; /* starting six balls at most */
                } /* if */
            } /* if */
        } /* for */
    } /* SpawnCells() */

    /* hit box per ball image: x, y, width, height */
    private int[] hitBoxes = { 1, 23, 28, 8, 0, 13, 30, 18,
        1, 11, 28, 20, 0, 0, 30, 31 };

    /**
     * While paused, each tick counts countdown down and moves every live ball 11 pixels outward
     * along the ground line. Any collidable sprite under a ball's hit box is knocked out. When
     * countdown reaches zero the intro ends through reset and Game.phase goes to 0.
     */
    public void update() {
        int i;

        if (paused) {
            if (0 < (--countdown)) {
                i = 0;
                int q = 0, n;
                StatBlock sr = new StatBlock();
                StatBlock sr2 = new StatBlock();
                // Runs on every intro tick, so Game.phase stays 5 and Stage.config stays marked
                // dirty throughout.
                setPhase(5);
                for (n = 0; n < CELL_LIMIT; n++) {

                    ItemState ball = cells[i];
                    i++;

                    if (NONE == ball.state) {
                        continue;
                    }
                    ball.image = 0; /* init */

                    // A ball makes three moves. Frames 0 to 2 move it; at frame 3 it turns off
                    // before the move test, so it travels 33 pixels in all.
                    if (ball.frame == 3) {
                        ball.state = NONE; /* no more animation */
                    } else {
                        // Rank picks the image and the start q of its four hitBoxes values. Rank 0
                        // uses 0, rank 1 picks 4 or 8 at even odds, and rank 2 uses 12.
                        switch (ball.rank) {
                            case 0:
                                q = 0;
                                ball.image = 7;
                                break;
                            case 1:
                                if (randomRange(0, 100) < 50) {
                                    q = 4;
                                    ball.image = 8;
                                } else {
                                    q = 8;
                                    ball.image = 9;
                                } /* if */
                                break;
                            case 2:
                                q = 12;
                                ball.image = 10;
                                break;
                            default:
                                break;
                        } /* switch */
                    } /* if */

                    if (ball.state == 1) {
                        if (ball.side == 'L') {
                            ball.x -= 11;
                        } else {
                            ball.x += 11;
                        }
                        ball.y = host.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, ball.x)
                                + ROW_OFFSET;

                        // The four box values are read before q is reused as the sprite loop
                        // counter. For example, a rank-0 ball at x 100, y 200 gets the box (90,
                        // 223, 28, 8).
                        sr.x = ball.x - 11 + hitBoxes[q++];
                        sr.y = ball.y + hitBoxes[q++];
                        sr.width = hitBoxes[q++];
                        sr.height = hitBoxes[q];

                        int spriteCount = host.getOverlay().getUnitCount();
                        for (q = 0; q < spriteCount; q++) {
                            ActorState sprite = (ActorState) Overlay.units.elementAt(q);
                            if (isCollidable(q)) {
                                // The sprite box is shifted by offsetX, has its top at y + height,
                                // and takes width and boxH as its size; checkShotHit builds the
                                // same box.
                                sr2.x = sprite.x + sprite.offsetX;
                                sr2.y = sprite.y + sprite.height;
                                sr2.width = sprite.width;
                                sr2.height = sprite.boxH;

                                // Variant 78 can be touched but is never knocked out here.
                                if (intersects(sr2, sr) && sprite.variant != 78) {
                                    /* turn off sprite */
                                    sprite.hp = 0;
                                    sprite.danger = 14;

                                    if (sprite.type == 'F'
                                            || sprite.variant == 90) {
                                        SpriteList.healthPercent = host.getGame()
                                                .percent(sprite.hp, sprite.maxHealth);
                                    }

                                    // The order matters. addProgress(q) scores the sprite's
                                    // points, addCombo() raises the combo, and hitSprite records
                                    // that combo. addProgress(-1) then adds a bonus from the
                                    // already raised combo.
                                    addProgress(q);
                                    addCombo();

                                    hitSprite(q);

                                    addProgress(-1);

                                    /* mark as hit */
                                    sprite.code = 68;
                                    sprite.active = 1;
                                    sprite.tick = 0;

                                    // A 'J' sprite is moved to y 145 when hit, as in checkShotHit.
                                    if (sprite.type == 'J') {
                                        sprite.y = 145;
                                    } /* if */
                                } /* if */
                            } /* if */
                        } /* for */
                    } /* if */

                    ball.frame++;
                } /* for */
            } else {
                // With countdown at zero, reset clears the cells and paused, so paint and update
                // stop drawing and moving balls.
                reset();
                Game.phase = 0;
            } /* game is ready to start */
        }
    } /* update() */

    /**
     * Builds a 15 by 14 box in front of the shot and tests it against every collidable sprite. The
     * box starts at x - 25 when facing left or x + 10 when facing right, and 10 below y. Returns
     * true on any overlap, including variant 78, which takes no damage. One shot can damage
     * several sprites in the same tick.
     */
    public boolean checkShotHit(Shot shot) {
        StatBlock sr = new StatBlock();
        StatBlock sr2 = new StatBlock();
        boolean hit = false;
        // y is refreshed from the ground first, so the box follows the terrain at the shot's
        // current x.
        shot.y = shotY(shot);
        if (shot.direction == 'L') {
            shot.hitX = shot.x - 25;
        } else {
            shot.hitX = shot.x + 10;
        }
        shot.hitY = shot.y + 10;
        shot.hitWidth = 15;
        shot.hitHeight = 14;
        sr.x = shot.hitX;
        sr.y = shot.hitY;
        sr.width = shot.hitWidth;
        sr.height = shot.hitHeight;
        int spriteCount = host.getOverlay().getUnitCount();
        for (int q = 0; q < spriteCount; q++) {
            ActorState sprite = (ActorState) Overlay.units.elementAt(q);
            if (isCollidable(q)) {
                sr2.x = sprite.x + sprite.offsetX;
                sr2.y = sprite.y + sprite.height;
                sr2.width = sprite.width;
                sr2.height = sprite.boxH;
                if (intersects(sr2, sr)) {
                    hit = true;
                    if (sprite.variant != 78) {
                        if (sprite.variant != 90) {
                            sprite.code = 77;
                        } else {
                            sprite.code = 51;
                        }
                        // Each shot hit costs 2 hp. Code 77, or 51 for variant 90, marks the hit.
                        sprite.hp -= 2;
                        sprite.danger = 2;
                        if (sprite.type == 'F' || sprite.variant == 90) {
                            SpriteList.healthPercent = host.getGame().percent(sprite.hp, sprite.maxHealth);
                        }
                        // A sprite other than variant 90 scores at 0 hp or below and takes code
                        // 68. Variant 90 scores, plays sound 23 and sets goalReached only while
                        // goalReached is not yet 1; after that its kills add no score.
                        if (sprite.hp <= 0) {
                            if (sprite.variant != 90) {
                                addProgress(q);
                                sprite.code = 68;
                            } else if (GameDatabase.userInfo.goalReached != 1) {
                                host.getSoundManager().queueEvent(23, false, SoundManager.defaultChannel, 23);
                                GameDatabase.userInfo.goalReached = 1;
                                addProgress(q);
                                sprite.code = 49;
                            }
                        }
                        sprite.active = 1;
                        sprite.tick = 0;
                        if (sprite.type == 'J') {
                            sprite.y = 145;
                        }
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Refills the pool with inactive shots and zeroes fireTicks and shotCount, which ends any
     * burst. It must run before updateShots or drawShots, because the pool array starts with null
     * elements.
     */
    public void resetShots() {
        fireTicks = 0;
        shotCount = 0;
        for (int i = 0; i < MAX_SHOTS; i++) {
            shots[i] = new Shot();
            shots[i].active = 0;
        }
    }

    /**
     * Maps state to frame: 87 to 0 and 82 to 1 while flying, then 66 to 2, 65 to 3 and 83 to 4
     * after a hit. Left shots use drawImageOffset and right shots drawRegionOffset, both at x -
     * 25.
     */
    public void drawShots() {
        // Declared outside the loop, so a state not listed keeps the frame of the shot drawn
        // before it.
        int frame = 0;
        if (0 < shotCount) {
            for (int i = 0; i < MAX_SHOTS; i++) {
                Shot shot = shots[i];
                if (0 < shot.active) {
                    switch (shot.state) {
                        case 65:
                            frame = 3;
                            break;
                        case 66:
                            frame = 2;
                            break;
                        case 82:
                            frame = 1;
                            break;
                        case 83:
                            frame = 4;
                            break;
                        case 87:
                            frame = 0;
                            break;
                        default:
                            break;
                    }
                    if (shot.direction == 'L') {
                        host.getRenderer().drawImageOffset(shot.x - 25, shot.y, animFrames[frame]);
                    } else {
                        host.getRenderer().drawRegionOffset(shot.x - 25, shot.y, animFrames[frame]);
                    }
                }
            }
        }
    }

    /**
     * Shots ride 22 pixels below the ground line at their x. While Renderer reports halted, the
     * result is 0.
     */
    public int shotY(Shot shot) {
        Object unused = null;
        if (Renderer.isHalted()) {
            return 0;
        }
        return host.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, shot.x) + 22;
    }

    /**
     * Runs once per tick. While fireTicks is positive, a shot launches on each multiple of 4 and
     * fireTicks falls by one; then every active shot steps its state machine. Nothing happens
     * while Renderer reports frozen.
     */
    public void updateShots() {
        Object unused = null;
        if (Renderer.isFrozen()) {
            return;
        }
        if (0 < fireTicks) {
            /* a new shot every fourth tick */
            if (0 == fireTicks % 4) {
                for (int i = 0; i < MAX_SHOTS; i++) {
                    Shot shot = shots[i];
                    if (0 == shot.active) {
                        shot.active = 1;
                        shot.state = 87;
                        // The launch point is the player's center, 9 pixels toward the facing
                        // side.
                        shot.x = Stage.player.x + Stage.config.xOffset + Stage.config.width / 2;
                        if (Stage.player.dir == 'L') {
                            shot.direction = 'L';
                            shot.x -= 9;
                        } else {
                            shot.direction = 'R';
                            shot.x += 9;
                        }
                        shotCount++;
                        break;
                    }
                }
            }
            fireTicks--;
        }
        if (0 < shotCount) {
            for (int i = 0; i < MAX_SHOTS; i++) {
                Shot shot = shots[i];
                if (0 < shot.active) {
                    // Flying shots alternate 87 and 82 through moveShot until checkShotHit reports
                    // a hit. Then 66, 65 and 83 play over three ticks, and the next tick frees the
                    // slot.
                    switch (shot.state) {
                        case 65:
                            shot.state = 83;
                            break;
                        case 66:
                            shot.state = 65;
                            break;
                        case 82:
                        case 87:
                            if (checkShotHit(shot)) {
                                // On a hit the break leaves the switch, so the shot does not move
                                // that tick.
                                shot.state = 66;
                                break;
                            }
                            moveShot(shot);
                            break;
                        case 83:
                            shot.active = 0;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Calling this during a burst stacks 80 more ticks on those left.
     */
    public void fire() {
        fireTicks += 80;
    }

    /**
     * Moves 10 pixels per tick and frees the shot once x passes -9 or 249, just outside the
     * 240-wide area. y and the 87/82 toggle still update on that last step.
     */
    public void moveShot(Shot shot) {
        if (shot.direction == 'L') {
            shot.x -= 10;
            if (shot.x < -9) {
                shot.active = 0;
            }
        } else {
            shot.x += 10;
            if (shot.x > 249) {
                shot.active = 0;
            }
        }
        shot.y = shotY(shot);
        if (shot.state == 87) {
            shot.state = 82;
        } else {
            shot.state = 87;
        }
    }

    /* blacks out the border uncovered by the shake offset */
    public void drawShakeBorders() {
        // Fills with black the strip the shake uncovers: shakeX 8 fills x 0 to 8, and shakeX -6
        // fills x 234 to 240. shakeY does the same along the 320-pixel height.
        if (SHAKE_NONE != shakeMode) {
            if (0 != Images.shakeX) {
                int shakeX = Images.shakeX;
                // Images.shakeX is held at zero while the strip is filled and put back afterwards,
                // so the shake stays in place for later drawing.
                Images.shakeX = 0;
                Renderer.graphics.setColor(0, 0, 0);
                if (0 < shakeX) {
                    Renderer.graphics.fillRect(0, 0, shakeX, 320);
                } else {
                    Renderer.graphics.fillRect(240 + shakeX, 0, -shakeX, 320);
                }
                Images.shakeX = shakeX;
            }
            if (0 != Images.shakeY) {
                int shakeY = Images.shakeY;
                Images.shakeY = 0;
                Renderer.graphics.setColor(0, 0, 0);
                if (0 < shakeY) {
                    Renderer.graphics.fillRect(0, 0, 240, shakeY);
                } else {
                    Renderer.graphics.fillRect(0, 320 + shakeY, 240, -shakeY);
                }
                Images.shakeY = shakeY;
            }
        }
    }

    /**
     * Leaves shakeTicks counting; applyShake then gives zero offsets, since no mode matches.
     */
    public void stopShake() {
        shakeMode = SHAKE_NONE;
    }

    /**
     * Loads SHAKE_STEPS ticks of shake on the given axis and calls raiseLevel(65) on the sound
     * manager.
     */
    public void startShake(int mode) {
        shakeTicks = SHAKE_STEPS;
        shakeMode = mode;
        host.getSoundManager().raiseLevel(65);
    }

    /**
     * Counts the shake down to 0. Until it is called, applyShake keeps picking the same
     * shakeOffsets entry.
     */
    public void tickShake() {
        if (shakeTicks > 0) {
            shakeTicks--;
        }
    }

    /**
     * Offsets come from shakeOffsets indexed by the ticks left. From startShake the sequence is 0,
     * 8, -6, 4, -2, 1 as shakeTicks falls from 6 to 1, and then both offsets stay 0. Only one axis
     * moves in each mode.
     */
    public void applyShake() {
        Images.shakeX = 0;
        Images.shakeY = 0;
        if (0 < shakeTicks && shakeTicks < 7) {
            switch (shakeMode) {
                case SHAKE_HORIZONTAL:
                    Images.shakeX = shakeOffsets[shakeTicks];
                    break;
                case SHAKE_VERTICAL:
                    Images.shakeY = shakeOffsets[shakeTicks];
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Zeroes both offsets without touching shakeTicks, so the next applyShake restores them.
     */
    public void clearOffsets() {
        Images.shakeX = 0;
        Images.shakeY = 0;
    }

    public static boolean enabled = true;

    public static boolean pendingReset = false;
    public static final int TIMEOUT_SHORT = 3000;
    public static final int TIMEOUT_MEDIUM = 4000;
    public static final int TIMEOUT_LONG = 5000;
    /**
     * Serves as the off value for state, cell states and bonusFlag, and as the lower bound in some
     * count tests.
     */
    public static final int NONE = 0;
    public static int spare;
    public static int tickIndex;

    /**
     * Ball slots for the intro. Each element must be set by reset or resetCells before paint,
     * update or spawnCells reads it, because the array starts with null elements.
     */
    public ItemState[] cells = new ItemState[CELL_LIMIT];
    public static long timestamp;
    public static int tickOffset;
    public static int tutorialStep;
    /**
     * Frame delay in milliseconds. schedule writes it, never below 100, and runFrame passes it to
     * the host.
     */
    public static int timeoutMs;

    /**
     * startEffect sets it to 1 for lightning and lucky. While it is not NONE, the stage-1 rolls
     * for those two effects are off.
     */
    public static int bonusFlag;
    /**
     * startEffect stores the target count plus 100 here when lightning or lucky begins.
     */
    public static int targetScore;
    /**
     * 0 means no effect, 1 the bomb panel, and 2 the lightning or lucky panel. drawEffect and
     * updateEffect switch on it.
     */
    public static int state;
    /**
     * The EP_ value of the running effect; updateEffect uses it to pick the reward.
     */
    public static int kind;

    /**
     * Ticks left in the current shot burst.
     */
    private int fireTicks;
    /**
     * Counts launches. drawShots and updateShots skip the pool while it is 0.
     */
    private int shotCount;
    private Shot[] shots = new Shot[MAX_SHOTS];
    /**
     * Indexed by shakeTicks in applyShake.
     */
    private int[] shakeOffsets = new int[] { 0, 1, -2, 4, -6, 8, 0 };
    private MainCanvas host;

    /**
     * Position, speed and hit box of the bonus effect's moving panel. startEffect sets it up and
     * updateEffect moves it.
     */
    public MapState panel = new MapState();

    public static final int STEP_SIZE_Y = 2;
    public static final int SHAKE_TICKS = 30;
    public static final int FLASH_TICKS = 30;
    public static final int WAVE_TICKS = 120;
    public static final int EFFECT_SPEED = 10;
    public static final int DROP_STEP = 10;
    public static final int EP_LUCKY = 2;
    public static final int EP_LITNING = 1;
    public static final int EP_BOMB = 0;
    public static final int SHAKE_NONE = 0;
    public static final int SHAKE_HORIZONTAL = 1;
    public static final int SHAKE_VERTICAL = 2;
    public static final int SHAKE_STEPS = 6;
    public static final int EFFECT_SIZE = 40;

    /**
     * Shake ticks left; applyShake gives offsets only while this is 1 to 6.
     */
    int shakeTicks;
    /**
     * The SHAKE_ value selecting the axis.
     */
    int shakeMode;

    /**
     * The bomb panel gets an 18 by 27 hit box set 16 in, and lightning and lucky a 47 by 42 box.
     * Both move 10 pixels per tick. The first effect of each group ever also sets a tutorial step.
     */
    public void startEffect(int newKind) {
        kind = newKind;

        switch (newKind) {
            case EP_BOMB:
                if (0 == GameDatabase.userInfo.bombSeen) { /* first time */
                    GameDatabase.userInfo.bombSeen = 1;
                    tutorialStep = 5;
                } /* if */

                state = 1;

                panel.speedX = 10;
                panel.offsetY = 22;
                panel.hitX = 16;
                panel.hitY = 0;
                panel.hitWidth = 18;
                panel.hitHeight = 27;
                panel.x = -23;
                break;

            case EP_LITNING:
            case EP_LUCKY:
                if (0 == GameDatabase.userInfo.bonusSeen) {
                    GameDatabase.userInfo.bonusSeen = 1;
                    tutorialStep = 6;
                } /* if */

                bonusFlag = 1;
                targetScore = GameDatabase.userInfo.targets + 100;

                state = 2;

                panel.speedX = 10;
                panel.offsetY = 6;
                panel.hitX = 0;
                panel.hitY = 0;
                panel.hitWidth = 47;
                panel.hitHeight = 42;
                panel.x = -9;
                break;
            default:
                break;
        } /* switch */

        // At even odds the panel starts off the right edge instead. Side 'L' mirrors x across 240,
        // so the bomb starts at 263 and the bonus at 249. updateEffect moves 'L' panels left and
        // 'R' panels right from -23 or -9.
        if (randomRange(0, 100) < 50) {
            panel.side = 'L';
            panel.x = (240)
                    - (panel.x);
        } else {
            panel.side = 'R';
        } /* if */
        // Frame 0 and state 87 mean flying; updateEffect switches to 68 on a hit.
        panel.frame = 0;
        panel.state = 87;

    } /* StartEffect() */

    /**
     * Only clears state. The panel keeps its fields until the next startEffect, but drawEffect and
     * updateEffect stop acting on it.
     */
    public void endEffect() {
        state = NONE;
    } /* EndEffect() */

    /**
     * Draw the running bonus effect.
     */
    public void drawEffect() {

        // Flying panels (87) alternate the two frames of their pair, 5 and 6 for the bomb or 8 and
        // 9 for the bonus, with sparks over them while they touch the player. Hit panels (68) use
        // frame 7 or 10 and show jittered smoke on their first two frames.
        switch (state) {
            case 1:
                if (panel.state == 87) {
                    if (panel.side == 'L') {
                        host.getRenderer().drawImageOffset(panel.x - 25, panel.y,
                                animFrames[5 + panel.frame]);
                    } else {
                        host.getRenderer().drawRegionOffset(panel.x - 25, panel.y,
                                animFrames[5 + panel.frame]);
                    } /* if */
                    if (0 != panel.touching) {
                        host.getRenderer().drawImageOffset(panel.x - 5,
                                panel.y - 15, Images.sparks[host
                                .getGame().getCounter(2) + 2]);
                    } /* if */
                } else if (panel.state == 68) {
                    if (panel.side == 'L') {
                        host.getRenderer().drawImageOffset(panel.x - 25, panel.y,
                                animFrames[7]);
                    } else {
                        host.getRenderer().drawRegionOffset(panel.x - 25, panel.y,
                                animFrames[7]);
                    } /* if */

                    // After a hit the first two drawn frames have panel.frame 0 and 1, because
                    // updateEffect sets -1 and raises it in the same call. randomRange(-2, 3)
                    // jitters by -2 to 2, and randomRange(0, 2) picks smoke 0 or 1.
                    if (panel.frame < 2) {
                        host.getRenderer().drawImageOffset(
                                panel.x - 12
                                + randomRange(-2, 3),
                                panel.y + panel.hitY + panel.hitHeight / 2
                                - 15 + randomRange(-2, 3),
                                Images.smoke[randomRange(0, 2)]);
                    } /* if */
                } /* if */
                break;
            // Drawn like the bomb but 23 rather than 25 left of x, with frames 8 to 10.
            case 2:
                if (panel.state == 87) {
                    if (panel.side == 'L') {
                        host.getRenderer().drawImageOffset(panel.x - 23, panel.y,
                                animFrames[8 + panel.frame]);
                    } else {
                        host.getRenderer().drawRegionOffset(panel.x - 23, panel.y,
                                animFrames[8 + panel.frame]);
                    } /* if */
                    if (0 != panel.touching) {
                        host.getRenderer().drawImageOffset(panel.x - 5,
                                panel.y - 15, Images.sparks[host
                                .getGame().getCounter(2) + 2]);
                    } /* if */
                } else if (panel.state == 68) {
                    if (panel.side == 'L') {
                        host.getRenderer().drawImageOffset(panel.x - 23, panel.y,
                                animFrames[10]);
                    } else {
                        host.getRenderer().drawRegionOffset(panel.x - 23, panel.y,
                                animFrames[10]);
                    } /* if */

                    if (panel.frame < 2) {
                        host.getRenderer().drawImageOffset(
                                panel.x - 12
                                + randomRange(-2, 3),
                                panel.y + panel.hitY + panel.hitHeight / 2
                                - 15 + randomRange(-2, 3),
                                Images.smoke[randomRange(0, 2)]);
                    } /* if */
                } /* if */
                break;
            default:
                break;
        } /* switch */
    } /* DrawEffect() */

    /**
     * A step of ±1 wraps modulo count. For example, wrapIndex(5, 6, 1) gives (5 + 1 + 6) % 6 =
     * 0. Larger steps correct overflow by a fixed 6, and then step by step until back in range.
     * count <= 1 returns 0.
     */
    public static int wrapIndex(int index, int count, int step) {
        int result = index;

        if (1 >= count) {
            return 0;
        } /* if */

        if (1 == Math.abs(step)) {
            return (result + step + count) % count;
        } else {
            result = result + step;
            if (0 < step) { /* increasing */
                // Example: wrapIndex(4, 6, 2) reaches 6, which is at count, so 6 is taken off and
                // the result is 0. wrapIndex(1, 6, -2) reaches -1, and adding 6 gives 5.
                if ((count) <= result) { /* overflow */
                    result -= 6;
                }

                while (0 > result) {
                    result += step;
                } /* while */

                return result;
            } else { /* decreasing */
                if (0 > result) {
                    result += 6;
                }

                while ((count) <= result) {
                    result += step;
                } /* while */

                return result;
            } /* if */
        } /* if */
    } /* wrapIndex() */

    /**
     * Each tick a flying panel is tested against the player's attack box and then against
     * Context.squares. A hit zeroes the input state and phase, applies the reward for kind, and
     * sends the panel off on a hit arc. The panel then moves: flying panels slide along the ground
     * until they leave the area, and hit panels fly for a fixed number of frames.
     */
    public void updateEffect() {
        int j;

        if (NONE == state) { /* do nothing */
            return;
        } /* if */

        if (panel.state == 87) { /* check the effect against the player and the squares */
            StatBlock sr = new StatBlock();
            StatBlock sr2 = new StatBlock();
            StatBlock square;
            boolean hit = false;

            // The player's attack box sits in front of the player, as Stage's melee box does, and
            // reaches boxOffset above the body.
            if (Stage.player.dir == 'L') {
                sr.x = Stage.player.x
                        + Stage.config.xOffset - Stage.config.width;
            } else if (Stage.player.dir == 'R') {
                sr.x = Stage.player.x
                        + Stage.config.xOffset + Stage.config.frameOffset;
            } /* if */

            sr.y = Stage.player.y + Stage.config.yOffset
                    - Stage.config.boxOffset;
            sr.width = Stage.config.width;
            sr.height = Stage.config.height + Stage.config.boxOffset;

            sr2.x = panel.x + panel.hitX;
            sr2.y = panel.y + panel.hitY;
            sr2.width = panel.hitWidth;
            sr2.height = panel.hitHeight;
            // Overlap alone only shows sparks. The panel is triggered only when the player's
            // action is 'B' (attacking), or when a square overlaps it.
            if (intersects(sr2, sr)) {
                panel.touching = 1;
                if (Stage.player.action == 'B') {
                    hit = true;
                } /* if */
            } else {
                panel.touching = 0;
            } /* if */

            /* detect the squares */
            if (!hit && Context.squares != null) {
                if (Context.squareCount > 0) {
                    // Squares are scanned from the last one down, stopping at the first overlap.
                    // sr is reused for each square once the player test is done.
                    for (j = Context.squareCount - 1; j >= 0; j--) {
                        square = (StatBlock) (Context.squares
                                .elementAt(j));

                        /* square region */
                        sr.x = square.x;
                        sr.y = square.y;
                        sr.width = square.width;
                        sr.height = square.height;

                        /* collide with the panel's region */
                        if (intersects(sr2, sr)) {

                            hit = true;
                            break; /* no more loop */
                        } /* if */
                    } /* for */
                } /* if */
            } /* if */

            if (hit) {
                Game.inputState = 0;
                Game.phase = 0;
                Game.inputTicks = 0;

                switch (kind) {
                    case EP_BOMB:
                        // A bomb restarts the ball intro; resetCells pauses play and loads the
                        // countdown.
                        resetCells();
                        break;

                    case EP_LITNING:
                        host.getGame().triggerBonus(2);
                        break;
                    case EP_LUCKY:
                        host.getGame().triggerBonus(3);
                        break;
                    default:
                        break;
                } /* switch */

                // The -1 frame is raised to 0 later in this same call, because the else-if branch
                // below now sees state 68.
                panel.state = 68;
                panel.frame = -1;

                // The hit arc moves 8 pixels a frame to the right, or to the left when the player
                // faces 'L'.
                panel.speedX = 8;
                panel.offsetY = -24;
                if (Stage.player.dir == 'L') {
                    panel.speedX = -panel.speedX;
                } /* if */
            } /* if */
        }

        if (NONE == state) { /* do nothing */
            return;
        }

        if (panel.state == 87) {
            // Toggles between 0 and 1 each tick for the two flying images.
            panel.frame = (panel.frame + 1) & 1;
            if (panel.side == 'L') { /* move from side to center */
                panel.x -= panel.speedX;
                // An 'L' panel starts at the right edge and ends past -23; an 'R' panel ends past
                // 263. Unless hit, each crosses the full width before ending.
                if (panel.x < -23) {
                    endEffect();
                }
            } else {
                panel.x += panel.speedX;
                if (panel.x > 263) {
                    endEffect();
                } /* if */
            } /* if */
            // y follows the ground at the new x plus offsetY: 22 for the bomb and 6 for the bonus.
            panel.y = host.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level,
                    panel.x) + panel.offsetY;
        }
        else if (panel.state == 68) {
            panel.frame++;
            // After a hit the panel holds still for frames 0 and 1. It then moves on frames 2 to 7
            // with vertical steps of -24, -12, 0, 12, 24 and 36 as offsetY rises by 12, and ends
            // at frame 8.
            if (panel.frame == 8) {
                endEffect();
            } else if (panel.frame > 1) {
                panel.x += panel.speedX;
                panel.y += panel.offsetY;
                panel.offsetY += 12;
            } /* if */
        } /* if */
    } /* updateEffect() */

    /**
     * The first hit while no combo runs sets combo to 1 without counting it. Each later hit raises
     * combo and the combos total, and keeps maxCombo at the highest combo seen.
     */
    public void addCombo() {
        if (Stage.player.comboActive != 1) {
            Stage.player.comboActive = 1;
            Stage.player.combo = 1;
        } else {
            Stage.player.combo++;
            GameDatabase.userInfo.combos++;
            /* set the maximum */
            GameDatabase.userInfo.maxCombo = Math.max(GameDatabase.userInfo.maxCombo, Stage.player.combo);
        } /* if */
    } /* addCombo() */

    /**
     * Returns the confined position times 100 plus the offset.
     */
    public static int moveListCursor(int slot, int listOffset, int count, int step) {
        int offset = listOffset;
        int next = slot + step;
        // Visible positions run 0 to 7 and the offset moves in steps of 2. Example: slot 7, offset
        // 0, count 20, step 1 gives next 8, which shifts to next 6 and offset 2, returning 602.
        if (0 < step) { /* increase */
            // Past the end: slot 7, offset 12, count 20, step 1 makes next 8, and 20 <= 20. So
            // next becomes 8 - 20 = -12, is raised by step up to 0, and the result is 0, back at
            // the top.
            if (count <= (offset + next)) {
                /* overflow */
                next -= count + (count & 1);
                while (0 > next) {
                    next += step;
                } /* while */
                offset = 0;
            } else {
                while (8 <= next) {
                    next -= 2;
                    offset += 2;
                } /* while */
            } /* if */
        } else if (0 > (offset + next)) { /* decrease, overflow */
            next += count + (count & 1);
            if (count <= next) {
                next += step;
            }
            offset = 0;
            while (8 <= next) {
                next -= 2;
                offset += 2;
            }
        } else {
            // Moving up inside the list: slot 0, offset 4, step -1 gives next -1, which shifts to
            // next 1 and offset 2, returning 102.
            while (0 > next) {
                next += 2;
                offset -= 2;
            } /* while */
        } /* if */
        return next * 100 + offset;
    } /* moveListCursor() */

    /**
     * Detect intersection status for two rectangles.
     */
    public boolean intersects(StatBlock r1, StatBlock r2) {
        int right1 = r1.x + r1.width;
        int bottom1 = r1.y + r1.height;
        int right2 = r2.x + r2.width;
        int bottom2 = r2.y + r2.height;

        // Each axis uses half-open spans but also accepts one box's end equal to the other's
        // start, so touching boxes count. y spans 0 to 10 and 10 to 20 intersect through the last
        // vertical test, and the same holds for x.
        if (((r1.y <= r2.y && r2.y < bottom1) || (r1.y <= bottom2 && bottom2 < bottom1) || (r2.y <= r1.y && r1.y < bottom2) || (r2.y <= bottom1 && bottom1 < bottom2))
                && ((r1.x <= r2.x && r2.x < right1) || (r1.x <= right2 && right2 < right1) || (r2.x <= r1.x && r1.x < right2) || (r2.x <= right1 && right1 < right2))) {
            return true;
        } /* if */

        return false;
    } /* intersects() */

    /**
     * Frees slot i in all three arrays at once, keeping them aligned.
     */
    private void clearEntry(int i) {
        queueKinds[i] = EMPTY_SLOT;
        queueValues[i] = EMPTY_SLOT;
        queueTimes[i] = EMPTY_SLOT;
    }

    public void noopHandler(Object timedevent, Object timer) { }

    /**
     * Entries are kind i, value j and time k, packed at the front of five slots. A kind-0 call
     * first removes any kind-0 entry together with a later entry of the same value. It then moves
     * the entries left forward over the gaps before the new entry goes in.
     */
    public synchronized void queueEntry(int i, int j, int k) {

        // Only kind-0 calls drop pairs and compact; other kinds go straight to the first free
        // slot. The method is synchronized on this Screen, so two queueEntry calls do not
        // interleave.
        if (0 == i) {
            int temp;
            /* drop pairs of kind-0 entries with the same value */
            for (int p = 0; p < 4; p++) {
                if (0 == queueKinds[p]) {
                    temp = queueValues[p];
                    for (int q = p + 1; q < QUEUE_SIZE; q++) {
                        if (temp == queueValues[q]) {
                            clearEntry(p);
                            clearEntry(q);
                            break;
                        }
                    }
                }
            }

            // Each pass moves an entry one slot forward, so four passes close every gap.
            for (int pass = 0; pass < 4; pass++) {
                for (int p = 0; p < 4; p++) {
                    if (EMPTY_SLOT == queueKinds[p]) {
                        queueKinds[p] = queueKinds[p + 1];
                        queueValues[p] = queueValues[p + 1];
                        queueTimes[p] = queueTimes[p + 1];

                        clearEntry(p + 1);
                    }
                }
            }
        }

        // With all five slots taken, the new entry replaces the last one.
        int p;
        for (p = 0; p < QUEUE_SIZE - 1; p++) {
            if (EMPTY_SLOT == queueKinds[p]) {
                break;
            }
        }

        queueKinds[p] = i;
        queueValues[p] = j;
        queueTimes[p] = k;

        // Every slot after the new entry is cleared. For a nonzero kind, which skips compaction,
        // entries stored past the first free slot are lost.
        for (p++; p < QUEUE_SIZE; p++) {
            clearEntry(p);
        }
    } /* queueEntry() */

    /**
     * Unless Renderer reports frozen, sets the frame delay to 100 ms through schedule.
     */
    public void start(Object timedevent, Object timer) {
        Object unused = null;
        if (Renderer.isFrozen()) {
            return;
        }

        schedule(timedevent, 100, timer);
    }

    /**
     * Codes 49, 67, 68, 88 and 90 never collide. Codes 65 and 66 leave out variants 69, 72, 75 and
     * 79. Every other sprite collides. update and checkShotHit call this before building a sprite
     * box.
     */
    public boolean isCollidable(int q) {
        ActorState s = (ActorState) Overlay.units.elementAt(q);
        switch (s.code) {
            case 49:
            case 67:
            case 68:
            case 88:
            case 90:
                return false;
            case 65:
            case 66:
                switch (s.variant) {
                    case 69:
                    case 72:
                    case 75:
                    case 79:
                        return false;
                    default:
                        return true;
                } /* switch */
            default:
                break;
        } /* switch */
        return true;
    }

    public int bossHealthPercent() {
        int i, q;

        // Returns the health percent of the first boss-type sprite, but only while unitCount is
        // positive. Otherwise it returns 0.
        if (NONE < Overlay.unitCount) {
            q = Overlay.units.size();
            ActorState s;
            for (i = 0; i < q; i++) {
                s = (ActorState) Overlay.units.elementAt(i);
                // The same five variants are treated apart in hitSprite and addProgress.
                switch (s.variant) {
                    case 69:
                    case 72:
                    case 75:
                    case 79:
                    case 90:
                        return host.getGame().percent(s.hp, s.maxHealth);
                    default:
                        break;
                } /* switch */
            } /* for */
        } /* if */
        return 0;
    }

    /**
     * Records the current combo on the unit. The five listed variants then lose Stage.config.power
     * + 2 hp, while any other unit drops to -1 hp (0xffffffff as an int) after a raiseLevel call
     * with SoundManager.volumeLevel. Nothing happens while Renderer reports frozen. update calls
     * this after addCombo, so lastCombo holds the raised combo.
     */
    public void hitSprite(int unitIndex) {
        Object unused = null;
        if (Renderer.isFrozen()) {
            return;
        }
        ActorState unit = (ActorState) Overlay.units.elementAt(unitIndex);

        unit.lastCombo = Stage.player.combo;

        switch (unit.variant) {
            case 69:
            case 72:
            case 75:
            case 79:
            case 90:
                unit.hp -= Stage.config.power + 2;
                break;
            default:
                host.getSoundManager().raiseLevel(SoundManager.volumeLevel);
                unit.hp = 0xffffffff;
                break;
        } /* switch */
    } /* hitSprite() */

    public void resetTimer() {
        tickOffset = 0;
    }

    /**
     * Clears slots 4 down to 0; the pre-decrement stops the loop after slot 0.
     */
    public void clearAllEntries() {
        int p = QUEUE_SIZE;
        while (NONE <= (--p)) {
            clearEntry(p);
        }
    }

    /**
     * Does nothing unless running is true. Otherwise it drains the queue, runs a stage update when
     * the stage has a state to handle, updates the sound timers, and passes timeoutMs to the host
     * as the frame delay.
     */
    void runFrame(Object arg, Object ref) {
        // Both flags are read before the running test, so isIdle and isStateUnhandled are called
        // even on frames that then return.
        boolean timerEmpty = host.getKeyHandler().isIdle();
        boolean eventEmpty = host.getStageEngine().isStateUnhandled();
        if (!running) {
            return;
        } /* if */

        started = false;
        GameState.pending = 0;

        if (eventEmpty && timerEmpty) {
            System.out.println("Timer And Event are all NULL!");
        } /* if */

        boolean isInBound = timerEmpty;
        boolean hasEventDisplayed;

        int p;
        if (resetPending) {
            resetPending = false;
            clearAllEntries();
        }

        /* hand the queued entries over and empty the queue */
        for (p = 0; p < QUEUE_SIZE; p++) {
            if (EMPTY_SLOT != queueKinds[p]) {
                // isInBound equals timerEmpty, so this test holds only when isIdle returned false,
                // and hasEventDisplayed is then always true. Entries reach handleKey only on such
                // frames, and they are cleared either way.
                if (!isInBound && !timerEmpty) {
                    hasEventDisplayed = isInBound == timerEmpty;
                    if (hasEventDisplayed) {
                        pendingReset = false;
                        host.getKeyHandler().handleKey(queueKinds[p],
                                queueValues[p], queueTimes[p]);
                    }
                }
                clearEntry(p);
            }
        }

        if (!eventEmpty) {
            pendingReset = false;
            host.getStageEngine().updateStage();
        }
        host.getSoundManager().updateTimers();

        running = true;
        // The frame delay comes from the last schedule, which is never below 100 ms.
        host.setFrameDelay(timeoutMs);
    } /* runFrame() */

    /**
     * Score is (points + stage) * 5: a unit worth 3 points on stage 2 gives 25, and a combo of 4
     * on stage 1 also gives 25. Nothing is added while Renderer reports halted.
     */
    public void addProgress(int unitIndex)
    {
        /** update the score and the remaining targets **/
        Object unused = null;
        if (Renderer.isHalted()) {
            return;
        }

        int score = 1;
        ActorState unit = null;
        int points = 0;
        boolean countsTarget = false;

        // unitIndex >= 0 scores that unit's points. -1 scores the current combo.
        if (unitIndex >= 0) {
            unit = (ActorState) Overlay.units.elementAt(unitIndex);
            points = unit.points;

            // In mode 0 every kill counts toward targets, except on stage 5, level 5 or stage 4
            // level 4, where only the five listed variants count. In other modes only stage 5
            // limits it that way. The combo bonus never counts.
            if (Game.playMode == 0) {
                if (GameDatabase.userInfo.stage != 5 && GameDatabase.userInfo.level != 5
                        && (GameDatabase.userInfo.stage != 4 || GameDatabase.userInfo.level != 4)) {
                    countsTarget = true;
                } else {
                    switch (unit.variant) {
                        case 69:
                        case 72:
                        case 75:
                        case 79:
                        case 90:
                            countsTarget = true;
                            break;
                        default:
                            break;
                    } /* switch */
                } /* if */
            } else if (GameDatabase.userInfo.stage == 5) {
                switch (unit.variant) {
                    case 69:
                    case 72:
                    case 75:
                    case 79:
                    case 90:
                        countsTarget = true;
                        break;
                    default:
                        break;
                } /* switch */
            } else {
                countsTarget = true;
            } /* if */
        } else { /* extra score from the current combo */
            points = Stage.player.combo;
        }
        score = points;
        score = (score + GameDatabase.userInfo.stage)
                * 5;

        // Mode 0 adds to both score and points, and counts targets down but not below 0. Mode 1
        // adds to score, keeps records[stage - 1] as the best score for the stage, and counts
        // targets up. Other modes add nothing.
        if (Game.playMode == 0) { /* normal mode */
            GameDatabase.userInfo.score += score;
            GameDatabase.userInfo.points += score;

            if (countsTarget) {
                GameDatabase.userInfo.targets--;
                Images.hitFlash = 1;
            } /* if */

            if (0 > GameDatabase.userInfo.targets) {
                GameDatabase.userInfo.targets = 0;
            } /* if */
        } else if (Game.playMode == 1) { /* timed mode */
            GameDatabase.userInfo.score += score;
            // records is indexed by stage - 1, so stage must be at least 1 here.
            if (GameDatabase.userInfo.score > GameDatabase.userInfo.records[GameDatabase.userInfo.stage - 1]) {
                GameDatabase.userInfo.records[GameDatabase.userInfo.stage - 1] = GameDatabase.userInfo.score;
            } /* if */

            if (countsTarget) {
                Images.hitFlash = 1;
                GameDatabase.userInfo.targets++;
            } /* if */
        } /* if */
    } /* addProgress() */

    /**
     * Besides the phase, marks Stage.config dirty.
     */
    public void setPhase(int phase) {
        Game.phase = phase;

        Stage.config.dirty = 1;
    } /* setPhase() */

    /**
     * Only sets timeoutMs, clamped to at least 100: a request of 40 stores 100, and 250 stores
     * 250. The event and timer are not used.
     */
    public void schedule(Object timedevent, int ms, Object timer) {
        timeoutMs = Math.max(ms, 100);
    } /* schedule() */

    /**
     * Takes seconds off Stage.config.hp. While statusEffect is 2 or 5 the damage is cut to four
     * fifths, with the fraction kept in Game.subSeconds as sixtieths. Each call also uses up one
     * status turn.
     */
    public void takeDamage(int seconds) {
        int interval = 0;
        if (Stage.config.statusEffect == 2) {
            interval = 5;
        } /* if */
        if (Stage.config.statusEffect == 5) {
            interval = 5;
        } /* if */

        if (0 != interval) {
            // Example with seconds 3 and subSeconds 10: ticks is 12, and 12 % 5 = 2 takes 24,
            // leaving -14. Hp then loses 1 and subSeconds becomes 46, and seconds becomes 12 / 5 =
            // 2. Hp falls by 3 in total while subSeconds rose by 36, a net 2.4 seconds, which is 3
            // * 4 / 5.
            int ticks = seconds * (interval - 1);
            Game.subSeconds -= (ticks % interval) * 60 / interval;
            while (Game.subSeconds < 0) {
                Stage.config.hp--;
                Game.subSeconds += 60;
            } /* while */
            seconds = ticks / interval;
        } /* if */

        Stage.config.hp -= seconds;

        // Any active status effect loses a turn per call and is cleared, together with its turns,
        // once they reach 0.
        if (0 != Stage.config.statusEffect) {
            if (0 >= (--Stage.config.statusTurns)) {
                Stage.config.statusEffect = 0;
                Stage.config.statusTurns = 0;
            } /* if */
        } /* if */
    } /* takeDamage() */

    public void heal(int seconds) {
        Stage.config.hp += seconds;
        // Hp is capped at maxHp. Reaching the cap also clears subSeconds.
        if (Stage.config.hp >= Stage.config.maxHp) {
            Stage.config.hp = Stage.config.maxHp;
            Game.subSeconds = 0;
        } /* if */
    } /* heal() */

    public void cancel(Object event) {}

    /* a hit on the player flashes the play screen for ticks frames */
    public void setFlash(int ticks) {
        Images.hitFlash = ticks;
    } /* setFlash() */

    private int shieldTicks;

    /* the shield item (Stage.useItem 3) lasts ticks play frames, while Game.playerShield is 1 */
    public void raiseShield(int ticks) {
        shieldTicks = ticks;
    } /* raiseShield() */

    /* one play frame of the shield; when its time is up, hits deal normal damage again */
    public void tickShield() {
        // A shieldTicks of 0, as from raiseShield(0), makes this do nothing, so Game.playerShield
        // stays as it is.
        if (0 < shieldTicks && 0 == (--shieldTicks)) {
            Game.playerShield = 0;
        } /* if */
    } /* tickShield() */

}
