/*
 * Runs the player's side of a battle one frame at a time: each frame one action method (stand,
 * walk, run, jump, advance, attack, a class special, flash or collapse) draws the hero and steps
 * the shared Anim.frame, and updateSprites then moves every live shot. All state is static and
 * shared with Game, Overlay, Screen, Renderer and Anim: the shot list sprites with its count, the
 * hero's config, and the player's position and action. init must run first to load config, and
 * setAction supplies position, facing and action. Attacks add shots with addSprite. Each shot's
 * updater damages enemies through handleCollision and removes itself with removeSprite, while
 * melee uses checkHits.
 */
package app.ui;

import game.model.ActorState;
import game.model.PlayerState;
import game.model.SaveData;
import game.model.SpriteData;
import game.model.StatBlock;
import java.util.Vector;

/**
 * Controls the player's area of the stage, and the attacks that come with it.
 */
public class Stage {

	// Y offsets for each jump frame
	final int[] offsets = {-35, -15, 0, 15, 35};

	/**
	 * addSprite and removeSprite keep this equal to the number of elements in sprites. While it is
	 * negative both of them return at once. updateSprites reads it on every loop pass because the
	 * updaters shrink it.
	 */
	public static int      count;            // Number of objects in vector
	/**
	 * Holds SaveData shots. It is null before the first addSprite, and becomes null again when the
	 * last shot is removed and on reset or clearSprites, so readers check count before touching
	 * it.
	 */
	public static Vector   sprites;          // Vector containing objects
	/**
	 * init replaces this with the database entry for the chosen hero, then overwrites it with
	 * fixed step, box and frame values; every draw position and hit box in this class reads it.
	 */
	public static SpriteData  config = new SpriteData();    // Current stage settings
	/**
	 * flash, collapse and reset set this back to 0 when their animation ends.
	 */
	public static int      timer;
	public static PlayerState player = new PlayerState();   // Player position and state
	/**
	 * Round counter shared by the specials, each with its own limit: shotRainSpecial ends when it
	 * reaches 4, fireRainSpecial at 12, blastSpecial after seven rounds, columnSpecial and
	 * sweepSpecial after four, and rollerSpecial after two.
	 */
	public static int      wave;             // Attack rounds played so far
	public static int      level;
	/**
	 * flash clears this the first time it plays its sound, and nothing in this class sets it back
	 * to true, so later flashes stay silent.
	 */
	public static boolean  ready = true;     // Whether the flash sound may still play
	/**
	 * Set true by blastSpecial after its last round; cleared by init and reset.
	 */
	public static boolean  done;

	/**
	 * Every renderer, sound, overlay, screen, game and database call in this class goes through
	 * this canvas.
	 */
	private MainCanvas owner;
	/**
	 * Cleared by blastSpecial at the end of each round and by reset.
	 */
	static boolean paused;

	/**
	 * Stores the canvas only; init loads the hero.
	 */
	public Stage(MainCanvas owner) {
		this.owner = owner;
	}
	/**
	 * Appends f and sets its index to the count before the append, so the first shot gets 0; the
	 * vector is created on first use. Indexes are not renumbered when removeSprite takes out an
	 * earlier shot. With a negative count the shot is dropped.
	 */
	private void addSprite(SaveData f) {
		if(count < 0)
			return;
		if(sprites == null)
			sprites = new Vector();
		f.index = count;
		count++;
		sprites.addElement(f);
	}
	// Check for collision between a shot and the enemies
	boolean handleCollision(int spriteIndex) {
		// Tests one shot against the enemies and applies a hit to the first one it overlaps,
		// returning true so the caller removes the shot. If no enemy is damaged or stunned,
		// markHit tags any field object in the shot's path and false is returned, so the shot
		// keeps flying.
		int dx = 0, dy = 0, ey = 0, bx = 0;
		SaveData f = (SaveData)sprites.elementAt(spriteIndex);
		// Are there any enemies on screen
		int count = owner.getOverlay().getUnitCount();
		// With no units on screen the loop is skipped and the shot goes straight to markHit. This
		// local count is the unit count, not the static shot count.
		if(count > 0) {
			// The finishing branch removes a unit, so the count is read on every pass
			for(int i = 0; i < owner.getOverlay().getUnitCount(); i++) {
				// Check each enemy
				ActorState actor = (ActorState)Overlay.units.elementAt(i);
				// Units that isCollidable rejects are passed over without any test.
				if(!owner.getScreen().isCollidable(i))
					continue;
				if(f.side == 'L') {
					bx = f.x;
					dx = actor.x + actor.offsetX;
					ey = f.y;
					// dy is the top of the actor's box: its y plus height plus 6. The test below
					// reduces to bx - actor.width < dx <= bx + f.w across and ey - actor.boxH < dy
					// < ey + f.h down. For example, a shot at x 100 that is 30 wide meets an actor
					// 20 wide whose box starts anywhere from 81 to 130.
					dy = (actor.y + actor.height) + 6;
					// Is the shot overlapping the enemy
					if((dx + actor.width - bx <= f.w + actor.width) && (dx + actor.width - bx > 0)
					        && (dy + actor.boxH - ey < actor.boxH + f.h) && (dy + actor.boxH - ey > 0)
					        && (dy - (ey + f.h) > -(actor.boxH + f.h)) && (dy - (ey + f.h) < 0)) {
						// Shots never damage variant 'N' actors; these react only through the else
						// branch below, and only while their code is 83.
						if(actor.variant != 'N') {
							// The hit code is set before the damage, so an actor that also dies
							// below ends with the death code instead.
							if(actor.variant != 'Z')
								actor.code = 77;
							else
								actor.code = 51;
							// The three bonuses stack on top of the base damage. With the shield
							// on, statusEffect 1, danger 0 and config.speed 3, one hit takes 5 + 5
							// + 3 = 13 hp. statusEffect 1 and 5 are two values of one field, so at
							// most one of them applies.
							if(Game.playerShield == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 5)
								actor.hp -= 5;
							// When canAttackUnit gives 1 for this actor, the danger level is forced
							// to its maximum of 14, which takes the finishing branch below instead
							// of normal damage. The kinds a boss level counts (bosses 'E', 'H', 'K', 'O' and
							// the gate 'Z') go down only by their hp, and count.
							if("EHKOZ".indexOf(actor.variant) < 0 && owner.getOverlay().canAttackUnit(i) == 1)
								Game.dangerLevel = 14;
							// At danger 14 this actor is removed and the hit delay restarts
							// (clearEffectSlot); addProgress(-1) is called after removeUnit so it
							// refers to no single index, and the hp test below skips the removed actor.
							if(Game.dangerLevel >= 14) {
								owner.getOverlay().clearEffectSlot();
								// With no lives left, each finishing blow adds 5 to extraScore.
								if(0 >= GameDatabase.userInfo.lives)
									Stage.config.extraScore = Stage.config.extraScore + 5;
								owner.getScreen().resetShots();
								owner.getOverlay().removeUnit(i);
								owner.getScreen().addProgress(-1);
							} else {
								// Danger 7 to 13 adds one point to the base damage: with
								// config.speed 3 a hit takes 4 instead of 3.
								if((Game.dangerLevel >= 7) && (Game.dangerLevel < 14))
									actor.hp -= (config.speed + 1);
								else
									actor.hp -= config.speed;
							}
							// Game.dangerLevel is not reset here. In this class only checkHits
							// sets it back to 0, so a level forced to 14 above is still 14 when
							// this method returns.
							actor.danger = Game.dangerLevel;
							if(Game.dangerLevel < 14) {
								// Stop player ship
								player.speedX = 0;
								player.speedY = 0;
							}
							// The boss health bar follows type 'F' and variant 'Z' actors only;
							// Game.percent turns hp and maxHealth into the value shown.
							if((actor.type == 'F') || (actor.variant == 'Z'))
								Overlay.bossHealthPercent = owner.getGame().percent(actor.hp, actor.maxHealth);
							if(actor.hp <= 0 && Game.dangerLevel < 14) {
								if(actor.variant != 'Z') {
									// Destroy the enemy
									owner.getScreen().addProgress(i);
									// Code 68 replaces the hit code set above on an actor that
									// died from this hit.
									actor.code = 68;
								} else {
									// A 'Z' actor dies only once per field: goalReached, cleared
									// when a stage starts, blocks the sound and death from
									// repeating if hp stays at or below zero on later hits.
									if(GameDatabase.userInfo.goalReached != 1) {
										owner.getSoundManager().queueEvent(23, false, SoundManager.defaultChannel, 23);
										GameDatabase.userInfo.goalReached = 1;
										owner.getScreen().addProgress(i);
										actor.code = 49;
									}
								}
							}
							// Every damaging hit, fatal or not, marks the actor active and
							// restarts its tick.
							actor.active = 1;
							actor.tick = 0;
							// A type 'J' actor is moved to y 145 minus Renderer.stageLifts[10] on
							// every hit.
							if(actor.type == 'J')
								actor.y = 145 - Renderer.stageLifts[10];
							// Returning on the first damaged actor means a shot strikes at most
							// one enemy per call.
							return true;
						} else {
							// An 'N' actor whose code is not 83 lets the shot pass on to the next
							// unit.
							if(actor.code == 83) {
								// Stun enemy
								actor.code = 77;
								actor.active = 1;
								actor.tick = 0;
								actor.flagged = 1;
								actor.flag = 1;
								return true;
							}
						}
					}
				} else if(f.side == 'R') {
					// Mirror of the left-facing case, with the horizontal test taken from the
					// shot's right edge. It reduces to bx - actor.width <= dx < bx + f.w, the same
					// span as above except at its two ends. The vertical test is unchanged.
					bx = f.x;
					dx = actor.x + actor.offsetX;
					ey = f.y;
					dy = (actor.y + actor.height) + 6;
					// Is the shot overlapping the enemy
					if((bx + f.w - dx <= f.w + actor.width) && (bx + f.w - dx > 0)
					        && (dy + actor.boxH - ey < actor.boxH + f.h) && (dy + actor.boxH - ey > 0)
					        && (dy - (ey + f.h) > -(actor.boxH + f.h)) && (dy - (ey + f.h) < 0)) {
						// From here on the steps match the left-facing branch line for line, so
						// any change to damage, finishing or death has to be made in both.
						if(actor.variant != 'N') {
							if(actor.variant != 'Z')
								actor.code = 77;
							else
								actor.code = 51;
							if(Game.playerShield == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 5)
								actor.hp -= 5;
							if("EHKOZ".indexOf(actor.variant) < 0 && owner.getOverlay().canAttackUnit(i) == 1)
								Game.dangerLevel = 14;
							if(Game.dangerLevel >= 14) {
								owner.getOverlay().clearEffectSlot();
								if(0 >= GameDatabase.userInfo.lives)
									Stage.config.extraScore = Stage.config.extraScore + 5;
								owner.getScreen().resetShots();
								owner.getOverlay().removeUnit(i);
								owner.getScreen().addProgress(-1);
							} else {
								if((Game.dangerLevel >= 7) && (Game.dangerLevel < 14))
									actor.hp -= (config.speed + 1);
								else
									actor.hp -= config.speed;
							}
							actor.danger = Game.dangerLevel;
							if(Game.dangerLevel < 14) {
								// Stop player ship
								player.speedX = 0;
								player.speedY = 0;
							}
							if((actor.type == 'F') || (actor.variant == 'Z'))
								Overlay.bossHealthPercent = owner.getGame().percent(actor.hp, actor.maxHealth);
							if(actor.hp <= 0 && Game.dangerLevel < 14) {
								if(actor.variant != 'Z') {
									// Destroy the enemy
									owner.getScreen().addProgress(i);
									actor.code = 68;
								} else {
									if(GameDatabase.userInfo.goalReached != 1) {
										owner.getSoundManager().queueEvent(23, false, SoundManager.defaultChannel, 23);
										GameDatabase.userInfo.goalReached = 1;
										owner.getScreen().addProgress(i);
										actor.code = 49;
									}
								}
							}
							actor.active = 1;
							actor.tick = 0;
							if(actor.type == 'J')
								actor.y = 145 - Renderer.stageLifts[10];
							return true;
						} else {
							if(actor.code == 83) {
								// Stun enemy
								actor.code = 77;
								actor.active = 1;
								actor.tick = 0;
								actor.flagged = 1;
								actor.flag = 1;
								return true;
							}
						}
					}
				}
			}
		}
		// Reached when no unit was damaged or stunned, including when every overlapping unit is an
		// 'N' actor with a code other than 83.
		markHit(spriteIndex);
		return false;
	}

	// Delete an object
	public void removeSprite(int position) {
		// Removes the shot at position. The position is not range-checked, so it must be below
		// count. A negative count is ignored and a zero count does nothing.
		if(count < 0)
			return;
		if(count > 0) {
			// With two or more shots, one element goes and count drops by one, for example from 3
			// to 2. With exactly one shot the vector is set to null instead of emptied, position
			// is not read, and count becomes 0; addSprite creates a new vector next time.
			if((count - 1) > 0) {
				sprites.removeElementAt(position);
				count--;
			} else {
				sprites = null;
				count--;
			}
		}
	}
	// Check all enemies for attacks from player
	private int checkHits(int x, int y) {
		// Melee counterpart of handleCollision. It builds the attack box beside the player and
		// applies a hit to every enemy overlapping it, instead of stopping at the first. It then
		// lets hitObjects mark field objects and returns the number of enemies damaged or stunned.
		// The box is built from player.x and player.y; x and y are only handed on to hitObjects.
		int hits = 0;
		// The two boxes are reused for every unit; all four fields of each are refilled before
		// every intersects call.
		StatBlock area = new StatBlock(), box = new StatBlock();
		// Are there any enemies on screen?
		int count = owner.getOverlay().getUnitCount();
		if(count > 0) {
			// The finishing branch removes a unit, so the count is read on every pass
			for(int i = 0; i < owner.getOverlay().getUnitCount(); i++) {
				// Check each enemy
				ActorState actor = (ActorState)Overlay.units.elementAt(i);
				if(!owner.getScreen().isCollidable(i))
					continue;
				if(player.dir == 'L') {
					// The left-facing box ends at the body's x and reaches config.width to the
					// left, starting boxOffset above the body. With the init values and the player
					// at (100, 150) it is at x 70, y 140, 30 wide and 50 high.
					area.x = (player.x + config.xOffset) - config.width;
					area.y = (player.y + config.yOffset) - config.boxOffset;
					area.width = config.width;
					area.height = config.height + config.boxOffset;
					box.x = actor.x + actor.offsetX;
					// The unit's box starts at its y plus height, without the 6 that
					// handleCollision adds.
					box.y = actor.y + actor.height;
					box.width = actor.width;
					box.height = actor.boxH;
					// Is enemy intersecting the attack area
					if(owner.getScreen().intersects(box, area)) {
						if(actor.variant != 'N') {
							if(actor.variant != 'Z')
								actor.code = 77;
							else
								actor.code = 51;
							if(Game.playerShield == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 5)
								actor.hp -= 5;
							if("EHKOZ".indexOf(actor.variant) < 0 && owner.getOverlay().canAttackUnit(i) == 1)
								Game.dangerLevel = 14;
							// Variants 'I' and 'Y' are always finished by a melee hit, whatever
							// canAttackUnit returns. The level then stays at 14 until the loop
							// ends, so any later overlapping unit in the same call is finished
							// too.
							if((actor.variant == 'I') || (actor.variant == 'Y'))
								Game.dangerLevel = 14;
							if(Game.dangerLevel >= 14) {
								owner.getOverlay().clearEffectSlot();
								if(0 >= GameDatabase.userInfo.lives)
									Stage.config.extraScore = Stage.config.extraScore + 5;
								owner.getScreen().resetShots();
								owner.getOverlay().removeUnit(i);
								owner.getScreen().addProgress(-1);
							} else {
								if((Game.dangerLevel >= 7) && (Game.dangerLevel < 14))
									actor.hp -= (config.speed + 1);
								else
									actor.hp -= config.speed;
							}
							actor.danger = Game.dangerLevel;
							// The player's speed is not zeroed for each unit here; that happens
							// once after the loop.
							if((actor.type == 'F') || (actor.variant == 'Z'))
								Overlay.bossHealthPercent = owner.getGame().percent(actor.hp, actor.maxHealth);
							if(actor.hp <= 0 && Game.dangerLevel < 14) {
								if(actor.variant != 'Z') {
									// Destroy the enemy
									owner.getScreen().addProgress(i);
									actor.code = 68;
								} else {
									if(GameDatabase.userInfo.goalReached != 1) {
										owner.getSoundManager().queueEvent(23, false, SoundManager.defaultChannel, 23);
										GameDatabase.userInfo.goalReached = 1;
										owner.getScreen().addProgress(i);
										actor.code = 49;
									}
								}
							}
							actor.active = 1;
							actor.tick = 0;
							if(actor.type == 'J')
								actor.y = 145 - Renderer.stageLifts[10];
							// hits counts every unit struck, finished ones included, so attack
							// sees a count above zero whenever something was hit.
							hits++;
						} else {
							if(actor.code == 83) {
								// Stun enemy
								actor.code = 77;
								actor.active = 1;
								actor.tick = 0;
								actor.flagged = 1;
								actor.flag = 1;
								hits++;
							}
						}
					}
				} else if(player.dir == 'R') {
					// The right-facing box starts frameOffset past the body's x. With the init
					// values and the player at x 100 it runs from 130 to 160.
					area.x = (player.x + config.xOffset) + config.frameOffset;
					area.y = (player.y + config.yOffset) - config.boxOffset;
					area.width = config.width;
					area.height = config.height + config.boxOffset;
					box.x = actor.x + actor.offsetX;
					box.y = actor.y + actor.height;
					box.width = actor.width;
					box.height = actor.boxH;
					// Is enemy intersecting the attack area
					if(owner.getScreen().intersects(box, area)) {
						// Damage, finishing and death below match the left-facing branch step for
						// step; keep both in sync.
						if(actor.variant != 'N') {
							if(actor.variant != 'Z')
								actor.code = 77;
							else
								actor.code = 51;
							if(Game.playerShield == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 1)
								actor.hp -= 5;
							if(Stage.config.statusEffect == 5)
								actor.hp -= 5;
							if("EHKOZ".indexOf(actor.variant) < 0 && owner.getOverlay().canAttackUnit(i) == 1)
								Game.dangerLevel = 14;
							if((actor.variant == 'I') || (actor.variant == 'Y'))
								Game.dangerLevel = 14;
							if(Game.dangerLevel >= 14) {
								owner.getOverlay().clearEffectSlot();
								if(0 >= GameDatabase.userInfo.lives)
									Stage.config.extraScore = Stage.config.extraScore + 5;
								owner.getScreen().resetShots();
								owner.getOverlay().removeUnit(i);
								owner.getScreen().addProgress(-1);
							} else {
								if((Game.dangerLevel >= 7) && (Game.dangerLevel < 14))
									actor.hp -= (config.speed + 1);
								else
									actor.hp -= config.speed;
							}
							actor.danger = Game.dangerLevel;
							if((actor.type == 'F') || (actor.variant == 'Z'))
								Overlay.bossHealthPercent = owner.getGame().percent(actor.hp, actor.maxHealth);
							if(actor.hp <= 0 && Game.dangerLevel < 14) {
								if(actor.variant != 'Z') {
									// Destroy the enemy
									owner.getScreen().addProgress(i);
									actor.code = 68;
								} else {
									if(GameDatabase.userInfo.goalReached != 1) {
										owner.getSoundManager().queueEvent(23, false, SoundManager.defaultChannel, 23);
										GameDatabase.userInfo.goalReached = 1;
										owner.getScreen().addProgress(i);
										actor.code = 49;
									}
								}
							}
							actor.active = 1;
							actor.tick = 0;
							if(actor.type == 'J')
								actor.y = 145 - Renderer.stageLifts[10];
							hits++;
						} else {
							if(actor.code == 83) {
								// Stun enemy
								actor.code = 77;
								actor.active = 1;
								actor.tick = 0;
								actor.flagged = 1;
								actor.flag = 1;
								hits++;
							}
						}
					}
				}
			}
			// After the pass the player's speed is zeroed unless the level reached 14, and the
			// level is then reset to 0 whether or not anything was hit. Both steps are skipped
			// when no units were on screen.
			if(Game.dangerLevel < 14) {
				// Stop player ship
				player.speedX = 0;
				player.speedY = 0;
			}
			Game.dangerLevel = 0;
		}
		// Check the other objects in the attack area
		hitObjects(x, y);
		// Report hits
		return hits;
	}

	// Set the screen limits for the player
	public void setLimits(int x, int y, boolean scrolling) {
		// The limits are the constants 5 and 235, whatever the arguments; walk, run, jump, advance
		// and dropDown clamp player.x against them.
		int left = 5, right = 235;
		Game.limits.scrolling = scrolling;
		Game.limits.left = left;
		Game.limits.right = right;
	}
	// Move and draw a shot of mode 'B' or 'A'
	public boolean moveSprite(int[] index) {
		// Steps one 'A'-kind shot. index is a one-element array so the shot can step the caller's
		// loop index back by one after removing itself. The result is true only when that removal
		// emptied the list. Mode 'B' is the horizontal shot from shootAttack and mode 'A' the
		// falling shot from shotRainSpecial; other modes are left untouched and give false.
		int offset = 15;
		SaveData f = (SaveData)sprites.elementAt(index[0]);
		// startX starts at 0 and is seeded from x on the first update. After that it moves only by
		// the shot's own speed, without the scroll nudges, so it measures the distance travelled
		// for the target test.
		if(f.startX == 0)
			f.startX = f.x;
		if(f.mode == 'B') {
			// The speed is 15 minus config.stepCount, which is 12 pixels a frame with the init
			// value of 3.
			int incX = offset - config.stepCount;
			if(f.side == 'L') {
				f.x -= incX;
				f.startX -= incX;
				if(!owner.getGame().isViewFixed()) {
					// When the view is not fixed the world scrolls under the player, so shots are nudged by
					// the player's step to stay in place on the ground; 'W' uses stepDistance and
					// 'R' or 'J' use stepSize.
					if(f.side != player.dir) {
						// Adjust shot based on player's movement
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						// Adjust shot based on player's movement
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
				// Shot has hit something
				if(f.hit == 1) {
					// markHit set hit when the shot crossed a field object. The shot is drawn once
					// more, 15 pixels above or below its path, and is then removed without testing
					// enemies.
					int changeY;
					if(Screen.randomRange(0, 2) == 0)
						changeY = 15;
					else
						changeY = -15;
					owner.getRenderer().drawImageOffset(f.x, f.y + changeY, Renderer.pieceImages[0]);
					removeSprite(index[0]);
					// Stepping the index back makes the caller's i++ land on the shot that slid
					// into this slot.
					index[0]--;
					// Returning true tells updateSprites to stop for this frame; it happens only
					// when the last sprite is gone, and clears player.active.
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				// Shot has reached its target
				if(f.startX <= f.target) {
					// A left shot's target is config.width left of its start. With the init
					// values, a shot seeded at 100 moves to 88, 76 and then 64, and is removed on
					// its third update, having passed 70. Removal comes before handleCollision, so
					// that last frame tests no enemy.
					removeSprite(index[0]);
					index[0]--;
					player.speedX = 0;
					player.speedY = 0;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				// On a hit the shot is removed without being drawn this frame.
				if(handleCollision(index[0])) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				// Only a shot that survived every test is drawn.
				owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[0]);
			} else if(f.side == 'R') {
				// Right-facing shots move by plus incX, and the scroll nudges below have the
				// opposite signs to the left branch.
				f.x += incX;
				f.startX += incX;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						// Adjust shot based on player's movement
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						// Adjust shot based on player's movement
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
				// Shot has hit something
				if(f.hit == 1) {
					int changeY;
					if(Screen.randomRange(0, 2) == 0)
						changeY = 15;
					else
						changeY = -15;
					// Throughout this class, left-facing objects are drawn with drawImageOffset
					// and right-facing ones with drawRegionOffset.
					owner.getRenderer().drawRegionOffset(f.x, f.y + changeY, Renderer.pieceImages[0]);
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				// Shot has reached its target
				if(f.startX >= f.target) {
					// A right shot is removed once startX reaches or passes its target.
					removeSprite(index[0]);
					index[0]--;
					player.speedX = 0;
					player.speedY = 0;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				if(handleCollision(index[0])) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[0]);
			}
		} else if(f.mode == 'A') {
			// A falling shot moves 10 left and 10 down every frame and is not limited by startX or
			// target.
			if(f.side == 'L') {
				f.x -= 10;
				f.y += 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
				// In this mode the shot is drawn before the collision test, so a shot that hits is
				// still shown on its last frame.
				owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[1]);
				if(handleCollision(index[0])) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				// Shot has left the bottom of the view
				if((f.y + f.h) >= 190) {
					// The bottom limit is y 190. A shot spawned at y -42 and 32 high moves 10 a
					// frame and reaches 158 + 32 = 190 on its twentieth update.
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
			} else if(f.side == 'R') {
				// Mirror of the left case, moving 10 right and 10 down.
				f.x += 10;
				f.y += 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
				owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[1]);
				if(handleCollision(index[0])) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
				// Shot has left the bottom of the view
				if((f.y + f.h) >= 190) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}
	// Animate the attack that drops shots from above
	private void shotRainSpecial() {
		// Class 5 special, one frame per call. Frames 0 and 1 draw image 10, frame 2 draws image
		// 0, and frames 3 and up draw image 1. At frame 5 a round starts: wave goes up, a random
		// number of falling 'A' shots spawn above the screen, and the player turns round. Frame 6
		// restarts the cycle at 0. The fourth time frame 5 is reached, the special ends instead
		// and resets the idle units.
		int tile = 0, randX = 0, randY = 0, k = 0;
		if(player.dir == 'L') {
			if(Anim.frame < 2)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 2) && (Anim.frame < 3)) {
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
			} else if(Anim.frame >= 3)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
			if(Anim.frame == 5) {
				wave++;
				if(wave >= 4) {
					owner.getOverlay().resetIdleUnits();
					Game.actionDone = true;
					player.stage = 0;
					Anim.frame = 0;
					player.stepDone = 0;
					return;
				}
				// Sound event 1 starts looping in the first round and is stopped in the third.
				if(wave == 1)
					owner.getSoundManager().queueEvent(1, true, SoundManager.defaultChannel, 1);
				else if(wave == 3)
					owner.getSoundManager().stopAndClear();
				// randomRange(0, 15) sets how many shots this round spawns; when it returns 0 the
				// loop makes none.
				tile = Screen.randomRange(0, 15);
				for(k = 0; k < tile; k++) {
					// Facing 'L', shots appear between x 120 and 440, with their top 42 to 82
					// pixels above the top of the screen, and they drift left.
					randX = Screen.randomRange(120, 440);
					randY = Screen.randomRange(-50, -10);
					SaveData f = new SaveData();
					f.kind = 'A';
					f.mode = 'A';
					f.x = randX;
					f.y = -32 + randY;
					f.w = 34;
					f.h = 32;
					f.side = 'L';
					f.timer = 0;
					f.startX = 0;
					addSprite(f);
				}
				// Turning here makes the next round use the other branch, so rounds alternate
				// sides.
				player.dir = 'R';
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < 2)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 2) && (Anim.frame < 3)) {
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
			} else if(Anim.frame >= 3)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
			if(Anim.frame == 5) {
				wave++;
				if(wave >= 4) {
					owner.getOverlay().resetIdleUnits();
					Game.actionDone = true;
					player.stage = 0;
					Anim.frame = 0;
					player.stepDone = 0;
					return;
				}
				if(wave == 1)
					owner.getSoundManager().queueEvent(1, true, SoundManager.defaultChannel, 1);
				else if(wave == 3)
					owner.getSoundManager().stopAndClear();
				tile = Screen.randomRange(0, 15);
				for(k = 0; k < tile; k++) {
					randX = Screen.randomRange(-200, 120);
					randY = Screen.randomRange(-50, -10);
					SaveData f = new SaveData();
					f.kind = 'A';
					f.mode = 'A';
					// Facing 'R', x is a random value from -200 to 120 plus the shot width of 34,
					// and the shots drift right.
					f.x = randX + 34;
					f.y = -32 + randY;
					f.w = 34;
					f.h = 32;
					f.side = 'R';
					f.timer = 0;
					f.startX = 0;
					addSprite(f);
				}
				player.dir = 'L';
			}
		}
		// Frame 6 also sets player.active. Because dir was flipped at frame 5, frame 6 is drawn
		// facing the new way.
		if(Anim.frame == 6) {
			player.stage = 0;
			player.active = 1;
			Anim.frame = 0;
			return;
		} else
			Anim.frame++;
	}
	// Player fires a horizontal shot
	private void shootAttack(int maxFrames) {
		// Class 5 normal attack over maxFrames + 1 calls. With stepCount 3, frames 0 and 1 draw
		// image 10, frame 2 draws image 2 unless config.stage is 1, and frame 3 draws image 3 and
		// fires. A SaveData is built on every call, but only the one from the final call, with its
		// fields filled in, is added.
		SaveData f = new SaveData();
		// Player is on first step of an attack
		if(Anim.frame == 0)
			owner.getSoundManager().queueEvent(1, false, SoundManager.defaultChannel, 1);
		if(player.dir == 'L') {
			if(Anim.frame < (maxFrames - 1))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame == (maxFrames - 1)) && (config.stage != 1)) {
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[2]);
			} else if(Anim.frame == maxFrames) {
				// Set up the shot
				f.kind = 'A';
				f.mode = 'B';
				// The shot starts at the body's x, 37 below the drawn top. Its target lies
				// config.width (30 after init) to the left, and moveSprite removes the shot there.
				f.x = player.x + config.xOffset;
				f.y = (player.y - config.yOffset) + 37;
				f.w = 30;
				f.h = 7;
				f.side = 'L';
				f.target = (player.x + config.xOffset) - config.width;
				f.startX = 0;
				f.timer = 0;
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[3]);
			}
			if(Anim.frame == maxFrames) {
				// The cooldown wait is only reset when it has run down to the current stage value.
				if(player.wait <= player.stage) {
					// A danger level of 14 or more gives a wait of 7, 7 to 13 gives 5, and
					// anything lower gives 2.
					if(Game.dangerLevel >= 14)
						player.wait = 7;
					else if((Game.dangerLevel >= 7) && (Game.dangerLevel < 14))
						player.wait = 5;
					else
						player.wait = 2;
					player.stage = 0;
					player.active = 1;
					Game.actionDone = true;
				}
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < (maxFrames - 1))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			if((Anim.frame == (maxFrames - 1)) && (config.stage != 1)) {
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[2]);
			} else if(Anim.frame == maxFrames) {
				// Set up the shot
				f.kind = 'A';
				f.mode = 'B';
				// A right shot starts at the body's right edge, frameOffset past x, and 37 below
				// the drawn top.
				f.x = (player.x + config.xOffset) + config.frameOffset;
				f.y = (player.y - config.yOffset) + 37;
				f.w = 30;
				f.h = 7;
				f.side = 'R';
				if(owner.getGame().isViewFixed())
					f.target = (player.x + config.xOffset) + config.frameOffset;
				else
					f.target = ((player.x + config.xOffset) + config.frameOffset +
					            config.width) - 30;
				f.startX = 0;
				f.timer = 0;
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[3]);
			}
			if(Anim.frame == maxFrames) {
				if(player.wait <= player.stage) {
					if(Game.dangerLevel >= 14)
						player.wait = 7;
					else if((Game.dangerLevel >= 7) && (Game.dangerLevel < 14))
						player.wait = 5;
					else
						player.wait = 2;
					player.stage = 0;
					player.active = 1;
				}
			}
		}
		// The frame counter resets and actionDone is set before the shot is queued; on every other
		// frame the counter just advances.
		if(Anim.frame == maxFrames) {
			Anim.frame = 0;
			player.stepDone = 0;
			Game.actionDone = true;
			// Add the shot
			addSprite(f);
		} else
			Anim.frame++;
	}
	// Run the special attack of the hero class
	public void specialAttack() {
		// Dispatches by config.classCode 1 to 6. Any other code does nothing, so Anim.frame is not
		// advanced either.
		if(config.classCode == 1)
			blastSpecial();
		else if(config.classCode == 2)
			rollerSpecial();
		else if(config.classCode == 3)
			columnSpecial();
		else if(config.classCode == 4)
			sweepSpecial();
		else if(config.classCode == 5)
			shotRainSpecial();
		else if(config.classCode == 6)
			fireRainSpecial();
	}
	// Animate the player's step of the attack
	public void attack() {
		// One call per frame of a normal attack lasting config.stepCount + 1 frames, which is 4
		// with the init value. Classes 5 and 6 hand over to their ranged attacks. Every other
		// class strikes in melee through checkHits on the last two frames.
		int maxFrames = config.stepCount;
		// Classes 5 and 6 have their own frame logic and never run the melee checks below.
		if((config.classCode != 5) && (config.classCode != 6)) {
			if(player.dir == 'L') {
				if(Anim.frame < (maxFrames - 1))
					owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
				else if(Anim.frame == (maxFrames - 1))
					owner.getRenderer().drawImageOffset(player.x, (player.y + -config.yOffset),
					                                 Renderer.images[2]);
				else if((Anim.frame == maxFrames) && (config.stage != 1))
					owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset,
					                                 Renderer.images[3]);
				// Class 4 differs only at frame maxFrames - 1. A hit there moves on to the last
				// frame and ends the step instead of resetting the counter, so the next call
				// starts at frame maxFrames and tests again.
				if(config.classCode == 4) {
					if(Anim.frame == (maxFrames - 1)) {
						if(checkHits(player.x, player.y) > 0) {
							// Skip last step if an enemy was hit
							Anim.frame++;
							player.stepDone = 0;
							Game.actionDone = true;
							return;
						}
					} else if(Anim.frame == maxFrames) {
						if(Anim.frame >= (maxFrames - 1))
							if(checkHits(player.x, player.y) > 0) {
								Anim.frame = 0;
								player.stepDone = 0;
								Game.actionDone = true;
								return;
							}
					}
				} else {
					// Other melee classes test on frames maxFrames - 1 and maxFrames, and any hit
					// ends the attack at once with the counter back at 0.
					if(Anim.frame >= (maxFrames - 1))
						if(checkHits(player.x, player.y) > 0) {
							Anim.frame = 0;
							player.stepDone = 0;
							Game.actionDone = true;
							return;
						}
				}
			} else if(player.dir == 'R') {
				if(Anim.frame < (maxFrames - 1))
					owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
					                                        Renderer.images[10]);
				else if(Anim.frame == (maxFrames - 1))
					owner.getRenderer().drawRegionOffset(player.x, (player.y -
					                config.yOffset), Renderer.images[2]);
				else if((Anim.frame == maxFrames) && (config.stage != 1))
					owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
					                                        Renderer.images[3]);
				if(config.classCode == 4) {
					if(Anim.frame == (maxFrames - 1)) {
						if(checkHits(player.x, player.y) > 0) {
							// Skip last step if an enemy was hit
							Anim.frame++;
							player.stepDone = 0;
							Game.actionDone = true;
							return;
						}
					} else if(Anim.frame == maxFrames) {
						if(Anim.frame >= (maxFrames - 1))
							if(checkHits(player.x, player.y) > 0) {
								Anim.frame = 0;
								player.stepDone = 0;
								Game.actionDone = true;
								return;
							}
					}
				} else {
					if(Anim.frame >= (maxFrames - 1))
						if(checkHits(player.x, player.y) > 0) {
							Anim.frame = 0;
							player.stepDone = 0;
							Game.actionDone = true;
							return;
						}
				}
			}
			// Player is on the last step of an attack
			if(Anim.frame == maxFrames) {
				// Only an attack whose last frame struck nothing gets here, so sound event 0 plays
				// on a miss and the player's speed is zeroed.
				owner.getSoundManager().queueEvent(0, false, SoundManager.defaultChannel, 0);
				Anim.frame = 0;
				player.speedX = 0;
				player.speedY = 0;
				player.stepDone = 0;
				Game.actionDone = true;
				return;
			} else
				Anim.frame++;
		} else if(config.classCode == 5)
			shootAttack(maxFrames);
		else if(config.classCode == 6)
			throwFireAttack(maxFrames);
	}
	// Player moves forward one step
	public void advance() {
		if(Anim.frame == 0) {
			// The sound level is raised and event 11 queued on the first of three frames.
			owner.getSoundManager().raiseLevel(100);
			owner.getSoundManager().queueEvent(11, false, SoundManager.defaultChannel, 11);
		}
		// Facing 'L', this moves x up by one pixel (or scrolls) and clamps it against the right
		// limit. Facing 'R', it moves x down and clamps it against the left limit. This is the
		// reverse of walk.
		if(player.dir == 'L') {
			// Move the player or scroll the screen
			if(owner.getGame().isViewFixed())
				player.x++;
			else
				BattleEngine.scrollX++;
			// With right limit 235, frameOffset 30 and xOffset 0, x is held at no more than 205.
			if((player.x + config.xOffset + config.frameOffset) >= Game.limits.right) {
				// Player has reached the right screen boundary
				player.x = Game.limits.right - config.frameOffset -
				              config.xOffset;
			}
			if(Anim.frame == 0)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset,
				                                 Renderer.images[4]);
			else if(Anim.frame == 1)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset,
				                                 Renderer.images[8]);
			else if(Anim.frame == 2)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset,
				                                 Renderer.images[9]);
		} else if(player.dir == 'R') {
			// Move the player or scroll the screen
			if(owner.getGame().isViewFixed())
				player.x--;
			else
				BattleEngine.scrollX--;
			if((player.x + config.xOffset) <= Game.limits.left) {
				// Player has reached the left screen boundary
				player.x = Game.limits.left - config.xOffset;
			}
			if((player.x + config.xOffset) <= 0) {
				// Player has reached the left screen edge
				player.x = -config.xOffset;
			}
			if(Anim.frame == 0)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[4]);
			else if(Anim.frame == 1)
				owner.getRenderer().drawRegionOffset(player.x, player.y -
				                config.yOffset, Renderer.images[8]);
			else if(Anim.frame == 2)
				owner.getRenderer().drawRegionOffset(player.x, player.y -
				                config.yOffset, Renderer.images[9]);
		}
		Anim.frame++;
		// After frames 0, 1 and 2 the counter wraps and the step is reported done.
		if(Anim.frame > 2) {
			// Player is ready for his next action
			Anim.frame = 0;
			player.stepDone = 0;
			Game.actionDone = true;
		}
	}
	// Player is hit by the flash
	public void flash() {
		// The sound plays only on frame 0, and only while ready is still set.
		if((Anim.frame == 0) && (ready)) {
			ready = false;
			owner.getSoundManager().queueEvent(7, false, SoundManager.defaultChannel, 7);
		}
		if(player.dir == 'L')
			owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[5]);
		else if(player.dir == 'R')
			owner.getRenderer().drawRegionOffset(player.x, player.y -
			                config.yOffset, Renderer.images[5]);
		Anim.frame++;
		// After 8 frames the stage ends, with end screen 6 for menu choice 0 or end screen 5 for
		// choice 1. Any other choice just restarts the counter, and the animation repeats.
		if(Anim.frame >= 8) {
			Anim.frame = 0;
			timer = 0;
			if(Game.menuChoice == 0) {
				Anim.endScreen = 6;
				Game.stageEnded = 1;
			} else if(Game.menuChoice == 1) {
				Anim.endScreen = 5;
				Game.stageEnded = 1;
			}
		}
	}
	// Player drops down
	public void dropDown() {
		// Clamps the player to the limit on its facing side, draws image 13 once and switches the
		// action to 'R'; Anim.frame is not touched.
		if(player.dir == 'L') {
			if((player.x + config.xOffset + config.frameOffset) >= Game.limits.right) {
				// Player has reached the right screen boundary
				player.x = Game.limits.right - config.frameOffset - config.xOffset;
			}
			owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[13]);
		} else if(player.dir == 'R') {
			if((player.x + config.xOffset) <= Game.limits.left) {
				// Player has reached the left screen boundary
				player.x = Game.limits.left - config.xOffset;
			}
			owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[13]);
		}
		player.action = 'R';
	}
	// Move and draw a 'Q' attack
	public boolean updateColumn(int[] index) {
		// Steps a 'Q' shot from columnSpecial. For its first two updates it flies 10 pixels a
		// frame as piece 0. From timer 2 it becomes a column 81 wide and 190 high, placed beside
		// the player on every frame and drawn as piece 1.
		SaveData f = (SaveData)sprites.elementAt(index[0]);
		if(f.startX == 0)
			f.startX = f.x;
		if(f.mode == 'A') {
			if(f.side == 'L') {
				f.x -= 10;
				f.startX -= 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
				if(f.timer < 2)
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					// The left column spans from 111 to 30 pixels left of the body's x. With x 100
					// that is -11 to 70, ending 30 pixels short of the player. The right column
					// starts 70 past x.
					f.x = (player.x + config.xOffset) - 111;
					f.y = player.y - 120;
					f.w = 81;
					f.h = 190;
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[1]);
				}
				// handleCollision runs first on every update, so the column strikes at most one
				// enemy a frame. Once timer is above 5, which is the seventh update at the
				// earliest, the column is removed on the first frame with no hit, so a column that
				// keeps striking stays up.
				if(!handleCollision(index[0]) && (f.timer > 5)) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			} else if(f.side == 'R') {
				f.x += 10;
				f.startX += 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
				if(f.timer < 2)
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					f.x = (player.x + config.xOffset) + 70;
					f.y = player.y - 120;
					f.w = 81;
					f.h = 190;
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[1]);
				}
				if(!handleCollision(index[0]) && (f.timer > 5)) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			}
		}
		// timer advances only on updates that keep the shot.
		f.timer++;
		return false;
	}
	// Attack that creates a 'Q' shot
	private void columnSpecial() {
		// Class 3 special, one frame per call. Frame 0 draws image 10, frames 1 and 2 draw image
		// 0, frame 3 draws image 1 and clears screen region 2, and frames 4 to 7 draw image 1.
		// Frame 4 plays sound 10, spawns the 'Q' shot and runs a melee checkHits, and frame 7
		// turns the player.
		SaveData shot = new SaveData();
		if(player.dir == 'L') {
			if(Anim.frame < 1)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset,
				                                 Renderer.images[0]);
			else if(Anim.frame == 3) {
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
				owner.getRenderer().clearScreenRegion(2);
			} else if(Anim.frame == 4)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
			else if(Anim.frame >= 4) {
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
				// Switch player's direction
				if(Anim.frame == 7)
					player.dir = 'R';
			}
			if(Anim.frame == 4) {
				owner.getSoundManager().raiseLevel(100);
				owner.getSoundManager().queueEvent(10, false, SoundManager.defaultChannel, 10);
				shot.kind = 'Q';
				shot.mode = 'A';
				// The left shot starts 89 left of the body's x. Both sides use the fixed top y 38,
				// a width of 26 and a height of 155.
				shot.x = (player.x + config.xOffset) - 89;
				shot.y = 38;
				shot.w = 26;
				shot.h = 155;
				shot.side = 'L';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = 0;
				shot.hit = 0;
				player.active = 1;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < 1)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[0]);
			else if(Anim.frame == 3) {
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[1]);
				owner.getRenderer().clearScreenRegion(2);
			} else if(Anim.frame == 4)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[1]);
			else if(Anim.frame >= 4) {
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[1]);
				// Switch player's direction
				if(Anim.frame == 7)
					player.dir = 'L';
			}
			if(Anim.frame == 4) {
				owner.getSoundManager().raiseLevel(100);
				owner.getSoundManager().queueEvent(10, false, SoundManager.defaultChannel, 10);
				shot.kind = 'Q';
				shot.mode = 'A';
				shot.x = (player.x + config.xOffset) + config.frameOffset;
				shot.y = 38;
				shot.w = 26;
				shot.h = 155;
				shot.side = 'R';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = 0;
				shot.hit = 0;
				player.active = 1;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		}
		// Starting from wave 0, the cycles that end with wave 0, 1 or 2 bump wave and start again,
		// and the one that ends with wave 3 clears it and finishes. That makes four columns in
		// all, alternating sides because of the turn at frame 7.
		if(Anim.frame == 7) {
			if(wave == 3) {
				owner.getOverlay().resetIdleUnits();
				Game.actionDone = true;
				wave = 0;
				player.stepDone = 0;
				Anim.frame = 0;
				return;
			} else {
				wave++;
				Anim.frame = 0;
				return;
			}
		} else
			Anim.frame++;
	}
	// Move and draw an 'F' attack
	public boolean updateFire(int[] index) {
		// Steps an 'F' flame. Nothing moves or draws while Renderer.isBlocked() is true, so frames
		// are held rather than skipped. Mode 'B' is the thrown flame from throwFireAttack and mode
		// 'A' is the falling flame from fireRainSpecial.
		Object lt = null;
		if(Renderer.isBlocked())
			return false;
		int dX = 3;
		// Each row holds an x step and a y offset from the ground under the flame. y becomes
		// groundY minus the offset, so the small table puts the flame 10, 20 and 30 below groundY
		// while it moves 2, 24 and 24 pixels.
		int[][] small = {{2, -10}, {24, -20}, {24, -30}};
		int[][] medium = {{5, -9}, {23, -16}, {22, -23}, {10, -30}};
		int[][] large = {{5, -10}, {20, -15}, {20, -20}, {15, -25}, {10, -30}};
		// The arc length follows config.width: a width over 60 uses five rows, 51 to 60 uses four,
		// and anything else uses three. The init width of 30 gives the small table.
		int rows;
		if(config.width > 60)
			rows = 5;
		else if((config.width > 50) && (config.width <= 60))
			rows = 4;
		else
			rows = 3;
		SaveData f = (SaveData)sprites.elementAt(index[0]);
		if(f.mode == 'B') {
			if(f.side == 'L') {
				// Follow the arc for the first frames
				if(f.timer < rows) {
					// Only the first rows updates move the flame along the arc; after that it
					// keeps its place apart from the scroll nudges.
					if(rows == 5) {
						f.x -= large[f.timer][0];
						f.y = owner.getGame().groundY(GameDatabase.userInfo.stage,
						                GameDatabase.userInfo.level, f.x) - large[f.timer][1];
					} else if(rows == 4) {
						f.x -= medium[f.timer][0];
						f.y = owner.getGame().groundY(GameDatabase.userInfo.stage,
						                GameDatabase.userInfo.level, f.x) - medium[f.timer][1];
					} else {
						f.x -= small[f.timer][0];
						f.y = owner.getGame().groundY(GameDatabase.userInfo.stage,
						                GameDatabase.userInfo.level, f.x) - small[f.timer][1];
					}
				}
				// Timer 0 draws piece 1, timers 1 to rows draw piece 0, and later frames alternate
				// between pieces 2 and 3 on even and odd timer.
				if(f.timer == 0)
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[1]);
				else if((f.timer > 0) && (f.timer <= rows))
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					if((f.timer % 2) == 0)
						owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[2]);
					else
						owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[3]);
				}
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
				// A hit removes the flame at once, before the lifetime count below.
				if(handleCollision(index[0])) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			} else if(f.side == 'R') {
				// Follow the arc for the first frames
				if(f.timer < rows) {
					if(rows == 5) {
						f.x += large[f.timer][0];
						f.y = owner.getGame().groundY(GameDatabase.userInfo.stage,
						                GameDatabase.userInfo.level, f.x) - large[f.timer][1];
					} else if(rows == 4) {
						f.x += medium[f.timer][0];
						f.y = owner.getGame().groundY(GameDatabase.userInfo.stage,
						                GameDatabase.userInfo.level, f.x) - medium[f.timer][1];
					} else {
						f.x += small[f.timer][0];
						f.y = owner.getGame().groundY(GameDatabase.userInfo.stage,
						                GameDatabase.userInfo.level, f.x) - small[f.timer][1];
					}
				}
				if(f.timer == 0)
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[1]);
				else if((f.timer > 0) && (f.timer <= rows))
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					if((f.timer % 2) == 0)
						owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[2]);
					else
						owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[3]);
				}
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
				if(handleCollision(index[0])) {
					// On a hit, the right-facing flame draws piece 2 at its final spot before
					// removal.
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[2]);
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			}
			// With a fixed view the timer is forced to 10 so the increment below pushes it past 10
			// and the shot is removed on the same frame.
			if(owner.getGame().isViewFixed())
				f.timer = 10;
			// A thrown flame in a scrolling view lives through timer values 0 to 10. It is removed
			// on its eleventh update, which also zeroes the player's speed.
			f.timer++;
			if(f.timer > 10) {
				player.speedX = 0;
				player.speedY = 0;
				removeSprite(index[0]);
				index[0]--;
				if(count == 0) {
					player.active = 0;
					return true;
				} else
					return false;
			}
		} else if(f.mode == 'A') {
			if(f.side == 'L') {
				// A falling flame moves 8 left and 10 down per frame while its bottom is above
				// groundY + 55.
				f.x -= 8;
				f.y += 10;
				// Still above the ground
				if(f.y + f.h < (owner.getGame().groundY(GameDatabase.userInfo.stage,
				                          GameDatabase.userInfo.level, f.x) + 55)) {
					f.hit = 0;
				} else {
					// Here hit serves as a landed flag: it is 1 only after an earlier frame put
					// the flame on the ground. A landed flame past timer 10 is removed.
					if((f.timer > 10) && (f.hit == 1)) {
						removeSprite(index[0]);
						index[0]--;
						if(count == 0) {
							player.active = 0;
							return true;
						} else
							return false;
					}
					// Rest on the ground
					f.x += 8;
					// The sideways step is undone and the bottom is set to groundY + 56, one past
					// the falling threshold, so the flame stays landed on each later frame.
					f.y = -f.h + owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, f.x) + 56;
					f.hit = 1;
				}
				if(f.timer == 0)
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[1]);
				else if(f.y + f.h < (owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, f.x) +
				                       55)) {
					// While the flame falls, the timer is held at 2, so the lifetime counts only
					// landed frames. A flame that lands with timer 3 is drawn on the ground for
					// eight frames, timer 3 to 10, and is removed on the next update.
					f.timer = 2;
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[0]);
				} else {
					if((f.timer % 2) == 0)
						owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[2]);
					else
						owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[3]);
				}
				if(!owner.getGame().isViewFixed()) {
					if((f.side != player.dir)) {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
			} else if(f.side == 'R') {
				f.x += 8;
				f.y += 10;
				// Still above the ground
				if(f.y + f.h < (owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level,
				                          f.x) + 55)) {
					f.hit = 0;
				} else {
					if((f.timer > 10) && (f.hit == 1)) {
						removeSprite(index[0]);
						index[0]--;
						if(count == 0) {
							player.active = 0;
							return true;
						} else
							return false;
					}
					// Rest on the ground
					f.x -= 8;
					f.y = -f.h + owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, f.x) + 56;
					f.hit = 1;
				}
				if(f.timer == 0)
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[1]);
				else if(f.y + f.h < (owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, f.x) +
				                       55)) {
					f.timer = 2;
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[0]);
				} else {
					if((f.timer % 2) == 0)
						owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[2]);
					else
						owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[3]);
				}
				if(!owner.getGame().isViewFixed()) {
					if((f.side != player.dir)) {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
			}
			// Falling and landed flames alike test for enemies every frame; a hit removes them and
			// skips the timer step.
			if(handleCollision(index[0])) {
				removeSprite(index[0]);
				index[0]--;
				if(count == 0) {
					player.active = 0;
					return true;
				} else
					return false;
			}
			f.timer++;
		}
		return false;
	}
	// Attack that drops 'F' shots from above
	private void fireRainSpecial() {
		// Class 6 special: frames 0 and 1 draw image 10, frames 2 to 4 image 0, and frames 5 and
		// up image 1. At frame 8, wave goes up and falling 'F' flames spawn. The counter then
		// jumps back to 5, so the first round takes nine calls and each later round four. Sound 8
		// loops from round 1 and stops at round 11. When wave reaches 12 the special ends, so
		// eleven rounds spawn flames. The player does not turn between rounds.
		int tile = 0, randX = 0, randY = 0, k = 0;
		if(player.dir == 'L') {
			if(Anim.frame < 2)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 2) && (Anim.frame < 5))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
			else if(Anim.frame >= 5)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
			if(Anim.frame == 8) {
				wave++;
				if(wave >= 12) {
					owner.getOverlay().resetIdleUnits();
					Game.actionDone = true;
					player.stage = 0;
					Anim.frame = 0;
					player.stepDone = 0;
					return;
				}
				if(wave == 1)
					owner.getSoundManager().queueEvent(8, true, SoundManager.defaultChannel, 8);
				else if(wave == 11)
					owner.getSoundManager().stopAndClear();
				tile = Screen.randomRange(0, 15);
				for(k = 0; k < tile; k++) {
					randX = Screen.randomRange(120, 440);
					randY = Screen.randomRange(-30, -5);
					SaveData f = new SaveData();
					f.kind = 'F';
					f.mode = 'A';
					f.x = randX;
					// Flames appear with their top 19 to 44 pixels above the top of the screen.
					f.y = -14 + randY;
					f.w = 17;
					f.h = 14;
					f.side = 'L';
					f.timer = 0;
					f.startX = 0;
					addSprite(f);
				}
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < 2)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 2) && (Anim.frame < 5))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
			else if(Anim.frame >= 5)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
			if(Anim.frame == 8) {
				wave++;
				if(wave >= 12) {
					owner.getOverlay().resetIdleUnits();
					Game.actionDone = true;
					player.stage = 0;
					Anim.frame = 0;
					player.stepDone = 0;
					return;
				}
				if(wave == 1)
					owner.getSoundManager().queueEvent(8, true, SoundManager.defaultChannel, 8);
				else if(wave == 11)
					owner.getSoundManager().stopAndClear();
				tile = Screen.randomRange(0, 15);
				for(k = 0; k < tile; k++) {
					randX = Screen.randomRange(-200, 120);
					randY = Screen.randomRange(-30, -5);
					SaveData f = new SaveData();
					f.kind = 'F';
					f.mode = 'A';
					f.x = randX + 17;
					f.y = -14 + randY;
					f.w = 17;
					f.h = 14;
					f.side = 'R';
					f.timer = 0;
					f.startX = 0;
					addSprite(f);
				}
			}
		}
		// Returning to frame 5 keeps later rounds on image 1 and makes each one take four calls.
		if(Anim.frame == 8) {
			player.stage = 0;
			player.active = 1;
			Anim.frame = 5;
			return;
		} else
			Anim.frame++;
	}
	// Player throws an 'F' shot
	private void throwFireAttack(int maxFrames) {
		// Class 6 normal attack, framed like shootAttack. Sound 8 plays on frame 0. Image 10 is
		// drawn before frame maxFrames - 1, and image 2 at maxFrames - 1 unless config.stage is 1.
		// At maxFrames a thrown 'F' flame, 17 by 14 and 30 below the drawn top, is added. It sets
		// no cooldown and does nothing while Renderer.isBusy() is true.
		Object lt = null;
		if(Renderer.isBusy())
			return;
		SaveData f = new SaveData();
		if(Anim.frame == 0)
			owner.getSoundManager().queueEvent(8, false, SoundManager.defaultChannel, 8);
		if(player.dir == 'L') {
			if(Anim.frame < (maxFrames - 1))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame == (maxFrames - 1)) && (config.stage != 1))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[2]);
			else if(Anim.frame == maxFrames) {
				f.kind = 'F';
				f.mode = 'B';
				f.x = player.x + config.xOffset;
				f.y = (player.y - config.yOffset) + 30;
				f.w = 17;
				f.h = 14;
				f.side = 'L';
				f.timer = 0;
				f.target = (player.x + config.xOffset) - config.width;
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[3]);
			}
			if(Anim.frame == maxFrames) {
				player.active = 1;
				Game.actionDone = true;
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < (maxFrames - 1))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			if((Anim.frame == (maxFrames - 1)) && (config.stage != 1))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[2]);
			else if(Anim.frame == maxFrames) {
				f.kind = 'F';
				f.mode = 'B';
				// The right flame starts 17 inside the body's right edge, so its own right edge
				// meets it.
				f.x = (player.x + config.xOffset) + config.frameOffset - 17;
				f.y = (player.y - config.yOffset) + 30;
				f.w = 17;
				f.h = 14;
				f.side = 'R';
				f.timer = 0;
				f.target = (player.x + config.xOffset) + config.frameOffset + config.width - 30;
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[3]);
			}
			if(Anim.frame == maxFrames) {
				player.active = 1;
				Game.actionDone = true;
			}
		}
		if(Anim.frame == maxFrames) {
			Anim.frame = 0;
			player.stepDone = 0;
			Game.actionDone = true;
			addSprite(f);
			return;
		}
		Anim.frame++;
	}
	// Move and draw a 'G' attack
	public boolean updateBlast(int[] index) {
		// Steps a 'G' shot from blastSpecial at 10 pixels a frame. While it is more than 70 pixels
		// short of its target it is drawn small as piece 0. Closer than that, it grows to 44 by
		// 84, level with the player, and is drawn as piece 1. It is removed on the first frame
		// that it has reached its target and handleCollision reports no hit.
		SaveData f = (SaveData)sprites.elementAt(index[0]);
		if(f.startX == 0)
			f.startX = f.x;
		if(f.mode == 'A') {
			if(f.side == 'L') {
				f.x -= 10;
				f.startX -= 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
				// For a left blast from blastSpecial, startX is seeded at body - 64 and the target
				// is body - 150. After one update the gap is -76 and the shot is still small;
				// after two it is -66 and the shot grows. It reaches its target on the ninth
				// update, at body - 154.
				if(f.target - f.startX < -70)
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					f.w = 44;
					f.h = 84;
					f.y = player.y + config.yOffset - 53;
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[1]);
				}
				if(!handleCollision(index[0]) && (f.startX <= f.target)) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			} else if(f.side == 'R') {
				f.x += 10;
				f.startX += 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
				if(f.target - f.startX > 70)
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					f.w = 44;
					f.h = 84;
					f.y = player.y + config.yOffset - 53;
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[1]);
				}
				// A right blast counts its grown width, so it ends when its right edge, startX +
				// 44, reaches the target.
				if(!handleCollision(index[0]) && (f.startX + f.w >= f.target)) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			}
		}
		return false;
	}
	// Attack that creates a 'G' shot
	private void blastSpecial() {
		// Class 1 special: sound 0 plays at frame 0. Frame 0 draws image 10, frames 1 and 2 image
		// 0, and frames 3 to 5 image 1. Frame 3 resets the attacking units, spawns the 'G' shot
		// and runs checkHits. Frame 5 turns the player and closes a round, restarting at frame 0.
		SaveData shot = new SaveData();
		if(Anim.frame == 0)
			owner.getSoundManager().queueEvent(0, false, SoundManager.defaultChannel, 0);
		if(player.dir == 'L') {
			if(Anim.frame < 1)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3))
				owner.getRenderer().drawImageOffset(player.x, (player.y + -config.yOffset), Renderer.images[0]);
			else if(Anim.frame >= 3) {
				if(Anim.frame == 3)
					owner.getOverlay().resetAttackingUnits();
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
				if(Anim.frame == 5)
					player.dir = 'R';
			}
			if(Anim.frame == 3) {
				shot.kind = 'G';
				shot.mode = 'A';
				// The left shot starts 64 left of the body's x, its width of 54 plus 10. The right
				// one starts 10 past the body's right edge. Both aim 150 beyond.
				shot.x = (player.x + config.xOffset) - 54 - 10;
				shot.y = (player.y + config.yOffset) - 40;
				shot.w = 54;
				shot.h = 71;
				shot.side = 'L';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = (player.x + config.xOffset) - 150;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < 1)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
			else if(Anim.frame >= 3) {
				if(Anim.frame == 3)
					owner.getOverlay().resetAttackingUnits();
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
				if(Anim.frame == 5)
					player.dir = 'L';
			}
			if(Anim.frame == 3) {
				shot.kind = 'G';
				shot.mode = 'A';
				shot.x = (player.x + config.xOffset) + config.frameOffset + 10;
				shot.y = (player.y + config.yOffset) - 40;
				shot.w = 54;
				shot.h = 71;
				shot.side = 'R';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = (player.x + config.xOffset) + config.frameOffset + 150;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		}
		if(Anim.frame == 5) {
			wave++;
			// The blast runs seven times, wave 1 to 7, before finishing and setting
			// done.
			if(wave > 6) {
				owner.getOverlay().resetIdleUnits();
				Game.actionDone = true;
				wave = 0;
				player.stepDone = 0;
				// done is set only here, after the last round; between rounds player.active is set
				// instead.
				done = true;
			} else
				player.active = 1;
			Anim.frame = 0;
			paused = false;
			return;
		}
		Anim.frame++;
	}
	// Animate a jump, moving sideways for modes 1 and 3
	public void jump(int mode) {
		// Anim.frame indexes offsets, so it must be 0 to 4 on entry. The added offsets put y at
		// -35, -50, -50, -35 and 0 from the start over the five frames, and y is snapped to the
		// ground at the end anyway.
		int frames = 4;
		player.y += offsets[Anim.frame];
		// Modes 1 and 3 also move the player sideways by config.stepSize (4 after init), or scroll
		// when the view is not fixed, and clamp x to the limit on that side.
		if((mode == 1) || (mode == 3)) {
			int step = config.stepSize;
			if(player.dir == 'L') {
				if(owner.getGame().isViewFixed())
					player.x -= step;
				else
					BattleEngine.scrollX -= step;
				if((player.x + config.xOffset) <= Game.limits.left)
					player.x = Game.limits.left - config.xOffset;
			} else if(player.dir == 'R') {
				if(owner.getGame().isViewFixed())
					player.x += step;
				else
					BattleEngine.scrollX += step;
				if((player.x + config.xOffset + config.frameOffset) >= Game.limits.right)
					player.x = Game.limits.right - config.frameOffset - config.xOffset;
			}
		}
		if(player.dir == 'L') {
			// The first and last frames draw image 14 and the middle three draw image 15.
			if((Anim.frame != 0) && (Anim.frame != 4))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[15]);
			else
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[14]);
		} else if(player.dir == 'R') {
			if((Anim.frame != 0) && (Anim.frame != 4))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[15]);
			else
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[14]);
		}
		Anim.frame++;
		// After five calls the action becomes 'S', the step is reported done and y is placed on
		// the ground under the body; spawnCells runs only when Game.altFrames is set.
		if(Anim.frame > frames) {
			Anim.frame = 0;
			player.action = 'S';
			Game.actionDone = true;
			player.y = owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, player.x + config.xOffset);
			if(Game.altFrames)
				owner.getScreen().spawnCells();
		}
	}

	/**
	 * Draws nothing and leaves Anim.frame unchanged.
	 */
	public void idle() {}

	// Player walks one step
	public void walk() {
		// One walking step per call. It never sets actionDone, and the counter cycles between 0
		// and 1.
		int frames = 1;
		// stepSize is 4 after init.
		int step = config.stepSize;
		// y is placed on the ground under the body before the step, so it uses the x from before
		// the move.
		player.y = owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, player.x + config.xOffset);
		if(player.dir == 'L') {
			if(owner.getGame().isViewFixed())
				player.x -= step;
			else
				BattleEngine.scrollX -= step;
			if((player.x + config.xOffset) <= Game.limits.left)
				player.x = Game.limits.left - config.xOffset;
			// With altFrames off and config.stage 1, the image follows Game.stepToggle. Otherwise
			// it alternates between images 6 and 7 with Anim.frame 0 and 1.
			if(!Game.altFrames && (config.stage == 1)) {
				if(Game.stepToggle == 0)
					owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[6]);
				else if(Game.stepToggle == 1)
					owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[7]);
			} else if(Anim.frame < frames)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[6]);
			else if(Anim.frame == frames)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[7]);
		} else if(player.dir == 'R') {
			if(owner.getGame().isViewFixed())
				player.x += step;
			else
				BattleEngine.scrollX += step;
			if((player.x + config.xOffset + config.frameOffset) >= Game.limits.right)
				player.x = Game.limits.right - config.frameOffset - config.xOffset;
			if(!Game.altFrames && (config.stage == 1)) {
				if(Game.stepToggle == 0)
					owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[6]);
				else if(Game.stepToggle == 1)
					owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[7]);
			} else if(Anim.frame < frames)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[6]);
			else if(Anim.frame == frames)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[7]);
		}
		Anim.frame++;
		if(Anim.frame > frames)
			Anim.frame = 0;
	}
	// Player stands still
	public void stand() {
		Object lt = null;
		// Does nothing while Renderer.isBusy() is true. Frame 0 draws image 10. Frame 1 draws
		// image 11 only with altFrames on or config.stage other than 1, and draws nothing
		// otherwise. The counter toggles between 0 and 1.
		if(Renderer.isBusy())
			return;
		player.y = owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, player.x + config.xOffset);
		if(player.dir == 'L') {
			if(Anim.frame == 0)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame == 1) && (Game.altFrames || (config.stage != 1)))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[11]);
		} else if(player.dir == 'R') {
			if(Anim.frame == 0)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame == 1) && (Game.altFrames || (config.stage != 1)))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[11]);
		}
		Anim.frame = (Anim.frame + 1) % 2;
	}
	// Move and draw a 'U' attack
	public boolean updateSweep(int[] index) {
		// Steps a 'U' shot from sweepSpecial in the same way as updateBlast, but with a 130 pixel
		// threshold and a grown size of 92 by 63, placed 15 above the player's y plus yOffset.
		SaveData f = (SaveData)sprites.elementAt(index[0]);
		if(f.startX == 0)
			f.startX = f.x;
		if(f.mode == 'A') {
			if(f.side == 'L') {
				f.x -= 10;
				f.startX -= 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
				// With sweepSpecial's values, a left shot is seeded at body - 70 with its target
				// at body - 150. After its first move the gap is -70, which is never below -130,
				// so it is drawn grown from the first update and removed on the eighth, at body -
				// 150.
				if(f.target - f.startX < -130)
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					f.w = 92;
					f.h = 63;
					f.y = player.y + config.yOffset - 15;
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[1]);
				}
				if(!handleCollision(index[0]) && (f.startX <= f.target)) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			} else if(f.side == 'R') {
				f.x += 10;
				f.startX += 10;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
				if(f.target - f.startX > 130)
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[0]);
				else {
					f.w = 92;
					f.h = 63;
					f.y = player.y + config.yOffset - 15;
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[1]);
				}
				// A right-facing sweep ends when startX plus the grown width of 92 reaches the
				// target.
				if(!handleCollision(index[0]) && (f.startX + f.w >= f.target)) {
					removeSprite(index[0]);
					index[0]--;
					if(count == 0) {
						player.active = 0;
						return true;
					} else
						return false;
				}
			}
		}
		return false;
	}
	// Attack that creates a 'U' shot
	private void sweepSpecial() {
		// Class 4 special. Frame 0 draws image 10. Frames 1 and 2 clear screen region 2 and draw
		// image 0, and frame 2 also resets the attacking units. Frames 3 and up draw image 1.
		// Frame 4 spawns the 'U' shot and runs checkHits, and frame 6 turns the player and closes
		// a round. As in columnSpecial, four rounds run before wave goes back to 0.
		SaveData shot = new SaveData();
		if(player.dir == 'L') {
			if(Anim.frame < 1)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3)) {
				owner.getRenderer().clearScreenRegion(2);
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
				if(Anim.frame == 2)
					owner.getOverlay().resetAttackingUnits();
			} else if(Anim.frame == 3)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
			else if(Anim.frame == 4)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
			else if(Anim.frame >= 5) {
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
				// Switch player direction
				if(Anim.frame == 6)
					player.dir = 'R';
			}
			if(Anim.frame == 4) {
				shot.kind = 'U';
				shot.mode = 'A';
				// The left shot is 70 wide and starts 70 to the left, so its right edge sits on
				// the body's x; its target is 150 left of x.
				shot.x = (player.x + config.xOffset) - 70;
				shot.y = (player.y - config.yOffset) + 10;
				shot.w = 70;
				shot.h = 48;
				shot.side = 'L';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = 0;
				shot.hit = 0;
				player.active = 1;
				shot.target = (player.x + config.xOffset) - 150;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < 1)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3)) {
				owner.getRenderer().clearScreenRegion(2);
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[0]);
				if(Anim.frame == 2)
					owner.getOverlay().resetAttackingUnits();
			} else if(Anim.frame == 3)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[1]);
			else if(Anim.frame == 4)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[1]);
			else if(Anim.frame >= 5) {
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset,
				                                        Renderer.images[1]);
				// Switch player direction
				if(Anim.frame == 6)
					player.dir = 'L';
			}
			if(Anim.frame == 4) {
				shot.kind = 'U';
				shot.mode = 'A';
				shot.x = (player.x + config.xOffset) + config.frameOffset;
				shot.y = (player.y - config.yOffset) + 10;
				shot.w = 70;
				shot.h = 48;
				shot.side = 'R';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = 0;
				shot.hit = 0;
				player.active = 1;
				shot.target = ((player.x + config.xOffset) + config.frameOffset) + 150;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		}
		if(Anim.frame == 6) {
			if(wave == 3) {
				owner.getOverlay().resetIdleUnits();
				Game.actionDone = true;
				wave = 0;
				player.stepDone = 0;
				Anim.frame = 0;
				return;
			} else {
				wave++;
				Anim.frame = 0;
				return;
			}
		} else
			Anim.frame++;
	}
	// Move and draw a 'T' attack that rolls along the ground and turns once
	public boolean updateRoller(int[] index) {
		// Steps a 'T' shot from rollerSpecial. It rolls 5 pixels a frame with its top 20 above the
		// ground at x + 10, and timer alternates between 0 and 1 to pick piece 0 or 1. It turns at
		// the screen edges and is removed at its second turn. A turn waits while handleCollision
		// keeps reporting hits.
		SaveData f = (SaveData)sprites.elementAt(index[0]);
		if(f.startX == 0)
			f.startX = f.x;
		if(f.mode == 'A') {
			if(f.side == 'L') {
				f.x -= 5;
				f.startX -= 5;
				f.y = owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, f.x + 10) - 20;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					} else {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					}
				}
				if(f.timer == 0)
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[0]);
				else
					owner.getRenderer().drawImageOffset(f.x, f.y, Renderer.pieceImages[1]);
				// A left roller turns once startX reaches 0, and hit counts turns here, not enemy
				// hits. startX is not reset on turning. From x 100 the roller turns after 20
				// updates, then rolls right until startX + 69 reaches 240, at startX 175, where
				// its second turn removes it.
				if(!handleCollision(index[0]) && (f.startX <= 0)) {
					f.hit++;
					f.side = 'R';
					if(f.hit > 1) {
						removeSprite(index[0]);
						index[0]--;
						if(count == 0) {
							// Removing the last shot also stops the sound that rollerSpecial
							// looped.
							owner.getSoundManager().stopAndClear();
							player.active = 0;
							return true;
						}
						return false;
					}
				}
			} else if(f.side == 'R') {
				f.x += 5;
				f.startX += 5;
				f.y = owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, f.x + 10) - 20;
				if(!owner.getGame().isViewFixed()) {
					if(f.side != player.dir) {
						if(player.action == 'W')
							f.x += config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x += config.stepSize;
					} else {
						if(player.action == 'W')
							f.x -= config.stepDistance;
						else if((player.action == 'R') || (player.action == 'J'))
							f.x -= config.stepSize;
					}
				}
				if(f.timer == 0)
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[0]);
				else
					owner.getRenderer().drawRegionOffset(f.x, f.y, Renderer.pieceImages[1]);
				if(!handleCollision(index[0]) && (f.startX + f.w >= 240)) {
					f.hit++;
					f.side = 'L';
					if(f.hit > 1) {
						removeSprite(index[0]);
						index[0]--;
						if(count == 0) {
							owner.getSoundManager().stopAndClear();
							player.active = 0;
							return true;
						}
						return false;
					}
				}
			}
		}
		f.timer++;
		if(f.timer > 1)
			f.timer = 0;
		return false;
	}
	// Attack that creates a 'T' shot
	private void rollerSpecial() {
		// Class 2 special. Sound 21 starts looping at frame 0, but only while player.active is not
		// 1. Frame 3 bumps wave, spawns a 'T' shot and runs checkHits. Frame 4 turns the player,
		// and once wave is above 1 the special ends, so two rollers go out, one to each side.
		SaveData shot = new SaveData();
		if((player.active != 1) && (Anim.frame == 0))
			owner.getSoundManager().queueEvent(21, true, SoundManager.defaultChannel, 21);
		if(player.dir == 'L') {
			if(Anim.frame < 1)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3))
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
			else if(Anim.frame >= 3) {
				if(Anim.frame == 3)
					owner.getOverlay().resetAttackingUnits();
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
				if(Anim.frame == 4)
					player.dir = 'R';
			}
			if(Anim.frame == 3) {
				wave++;
				shot.kind = 'T';
				shot.mode = 'A';
				shot.x = player.x + config.xOffset;
				shot.y = (player.y + config.yOffset) - 25;
				shot.w = 69;
				shot.h = 73;
				shot.side = 'L';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = 0;
				shot.hit = 0;
				player.active = 1;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		} else if(player.dir == 'R') {
			if(Anim.frame < 1)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[10]);
			else if((Anim.frame >= 1) && (Anim.frame < 3))
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[0]);
			else if(Anim.frame >= 3) {
				if(Anim.frame == 3)
					owner.getOverlay().resetAttackingUnits();
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[1]);
				if(Anim.frame == 4)
					player.dir = 'L';
			}
			if(Anim.frame == 3) {
				wave++;
				shot.kind = 'T';
				shot.mode = 'A';
				shot.x = (player.x + config.xOffset) + config.frameOffset;
				shot.y = (player.y + config.yOffset) - 25;
				shot.w = 69;
				shot.h = 73;
				shot.side = 'R';
				shot.timer = 0;
				shot.startX = 0;
				shot.target = 0;
				shot.hit = 0;
				player.active = 1;
				addSprite(shot);
				checkHits(player.x, player.y);
			}
		}
		if(Anim.frame == 4) {
			if(wave > 1) {
				owner.getOverlay().resetIdleUnits();
				Game.actionDone = true;
				wave = 0;
				player.stepDone = 0;
			}
			// The counter is set to 0 here and then incremented below, so the next call runs frame
			// 1 and skips the frame 0 image.
			Anim.frame = 0;
		}
		Anim.frame++;
	}
	// Player collapses
	public void collapse() {
		// Draws image 12 for eight frames, then ends the stage with end screen 5.
		if(player.dir == 'L')
			owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[12]);
		else if(player.dir == 'R')
			owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[12]);
		Anim.frame++;
		if(Anim.frame >= 8) {
			Anim.frame = 0;
			timer = 0;
			Anim.endScreen = 5;
			Game.stageEnded = 1;
		}
	}
	// Player runs one step
	public void run() {
		// Works like walk, but steps by config.stepDistance (8 after init) and draws images 8 and
		// 9.
		int frames = 1;
		player.y = owner.getGame().groundY(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, player.x + config.xOffset);
		int step = config.stepDistance;
		if(player.dir == 'L') {
			if(owner.getGame().isViewFixed())
				player.x -= step;
			else
				BattleEngine.scrollX -= step;
			if((player.x + config.xOffset) <= Game.limits.left)
				player.x = Game.limits.left - config.xOffset;
			if(!Game.altFrames && (config.stage == 1)) {
				if(Game.stepToggle == 0)
					owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[8]);
				else if(Game.stepToggle == 1)
					owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[9]);
			} else if(Anim.frame < frames)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[8]);
			else if(Anim.frame == frames)
				owner.getRenderer().drawImageOffset(player.x, player.y - config.yOffset, Renderer.images[9]);
		} else if(player.dir == 'R') {
			if(owner.getGame().isViewFixed())
				player.x += step;
			else
				BattleEngine.scrollX += step;
			if((player.x + config.xOffset + config.frameOffset) >= Game.limits.right)
				player.x = Game.limits.right - config.frameOffset - config.xOffset;
			if(!Game.altFrames && (config.stage == 1)) {
				if(Game.stepToggle == 0)
					owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[8]);
				else if(Game.stepToggle == 1)
					owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[9]);
			} else if(Anim.frame < frames)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[8]);
			else if(Anim.frame == frames)
				owner.getRenderer().drawRegionOffset(player.x, player.y - config.yOffset, Renderer.images[9]);
		}
		// With stepDone 0 the counter is reset at frame 1; either way it cycles between 0 and 1.
		if((player.stepDone == 0) && (Anim.frame == frames)) {
			Anim.frame = 0;
			player.stepDone = 0;
			return;
		}
		Anim.frame++;
		if(Anim.frame > frames)
			Anim.frame = 0;
	}
	// Update every active shot by its kind
	public void updateSprites() {
		// Dispatches each shot by its kind: 'A', 'F', 'G', 'T', 'Q' or 'U'; other kinds are
		// skipped. The index goes into a one-element array so a removal can step i back, and the
		// loop bound reads count on every pass as it shrinks. With three shots, removing the one
		// at 1 sets i to 0, so i++ revisits slot 1, which now holds the old third shot, and the
		// loop ends with count 2.
		if(count > 0) {
			for(int i = 0; i < count; i++) {
				SaveData f = (SaveData)sprites.elementAt(i);
				if(f.kind == 'A') {
					int[] index = new int[1];
					index[0] = i;
					boolean finished = moveSprite(index);
					i = index[0];
					// true means the list emptied and sprites is null, so the loop must stop
					// before elementAt is called again.
					if(finished)
						return;
				} else if(f.kind == 'F') {
					int[] index = new int[1];
					index[0] = i;
					boolean finished = updateFire(index);
					i = index[0];
					if(finished)
						return;
				} else if(f.kind == 'G') {
					int[] index = new int[1];
					index[0] = i;
					boolean finished = updateBlast(index);
					i = index[0];
					if(finished)
						return;
				} else if(f.kind == 'T') {
					int[] index = new int[1];
					index[0] = i;
					boolean finished = updateRoller(index);
					i = index[0];
					if(finished)
						return;
				} else if(f.kind == 'Q') {
					int[] index = new int[1];
					index[0] = i;
					boolean finished = updateColumn(index);
					i = index[0];
					if(finished)
						return;
				} else if(f.kind == 'U') {
					int[] index = new int[1];
					index[0] = i;
					boolean finished = updateSweep(index);
					i = index[0];
					if(finished)
						return;
				}
			}
		}
	}
	// Mark the first object the shot overlaps as hit
	public void markHit(int spriteIndex) {
		// Marks the first field object in Overlay.actions that the shot overlaps across its width,
		// then stops; heights are not compared. Objects of type 'M', 'D', 'N', 'H' or 'P' are
		// never marked, and neither is anything struck by a flame of kind 'F'.
		SaveData f = (SaveData)sprites.elementAt(spriteIndex);
		if(Overlay.actionCount > 0) {
			for(int i = 0; i < Overlay.actionCount; i++) {
				SaveData obj = (SaveData)Overlay.actions.elementAt(i);
				if((obj.type != 'M') && (obj.type != 'D') && (obj.type != 'N') && (obj.type != 'P')) {
					SaveData current = (SaveData)sprites.elementAt(spriteIndex);
					if(f.side == 'L') {
						if((current.kind != 'F') && (obj.type != 'M') && (obj.type != 'D') && (obj.type != 'N')
						        && (obj.type != 'H') && (obj.type != 'P')) {
							int objX = obj.x;
							int shotX = f.x;
							// This reduces to f.x - obj.w < obj.x < f.x + f.w. A shot at 100 that
							// is 30 wide marks an object 20 wide whose x is 81 to 129; the
							// right-facing test below gives the same span.
							if((objX + obj.w - shotX < obj.w + f.w) && (objX + obj.w - shotX > 0)) {
								obj.hit = 1;
								return;
							}
						}
					} else if((f.side == 'R') && ((current.kind != 'F') && (obj.type != 'M') && (obj.type != 'D')
					        && (obj.type != 'N') && (obj.type != 'H') && (obj.type != 'P'))) {
						int objX = obj.x;
						int shotX = f.x;
						if((objX - (shotX + f.w) > -(obj.w + f.w)) && (objX - (shotX + f.w) < 0)) {
							obj.hit = 1;
							return;
						}
					}
				}
			}
		}
	}
	// Mark the objects inside the player's attack area as hit
	private void hitObjects(int x, int y) {
		// Melee counterpart of markHit. Every field object inside the attack area is marked, not
		// just the first, and both axes are tested. Types 'F', 'M', 'D', 'N', 'H' and 'P' are
		// skipped.
		int objX = 0, areaX = 0, objY = 0, areaY = 0, hits = 0;
		if(player.dir == 'L') {
			if(Overlay.actionCount > 0) {
				for(int i = 0; i < Overlay.actionCount; i++) {
					SaveData obj = (SaveData)Overlay.actions.elementAt(i);
					if((obj.type != 'F') && (obj.type != 'M') && (obj.type != 'D') && (obj.type != 'N')
					        && (obj.type != 'H') && (obj.type != 'P')) {
						objX = obj.x;
						areaX = x + config.xOffset;
						objY = obj.y;
						areaY = y + config.yOffset;
						// The left test reduces to areaX - width - obj.w < obj.x <= areaX, with
						// areaY and obj.y less than height apart. With x 100, the init values and
						// an object 20 wide, obj.x from 51 to 100 counts, within 40 of y.
						if((objX + obj.w - (areaX - config.width) <= obj.w + config.width)
						        && (objX + obj.w - (areaX - config.width) > 0)
						        && (areaY - objY > -config.height) && (areaY - objY < config.height)) {
							obj.hit = 1;
							hits++;
						}
					}
				}
			}
		} else if((player.dir == 'R') && (Overlay.actionCount > 0)) {
			for(int i = 0; i < Overlay.actionCount; i++) {
				SaveData obj = (SaveData)Overlay.actions.elementAt(i);
				if((obj.type != 'F') && (obj.type != 'M') && (obj.type != 'D') && (obj.type != 'N')
				        && (obj.type != 'H') && (obj.type != 'P')) {
					objX = obj.x;
					areaX = x + config.xOffset;
					objY = obj.y;
					areaY = y + config.yOffset;
					// The right test reduces to areaX + frameOffset - obj.w <= obj.x < areaX +
					// frameOffset + width, which is obj.x 110 to 159 for x 100 and an object 20
					// wide.
					if((objX - (areaX + config.frameOffset + config.width) >= -(obj.w + config.width))
					        && (objX - (areaX + config.frameOffset + config.width) < 0)
					        && (areaY - objY > -config.height) && (areaY - objY < config.height)) {
						obj.hit = 1;
						hits++;
					}
				}
			}
		}
	}

	/**
	 * Empties the shot list, zeroes the counters and drops image slots 0 to 15 and piece slots 0
	 * to 3. Player and config are left as they are.
	 */
	void reset() {
		sprites = null;
		count = 0;
		level = 0;
		timer = 0;
		wave = 0;
		done = false;
		paused = false;
		for(int i = 0; i <= 15; i++)
			Renderer.images[i] = null;
		for(int i = 0; i <= 3; i++)
			Renderer.pieceImages[i] = null;
	}
	// Use an item; returns true when none is left
	public boolean useItem(int type) {
		if(type == 1) {
			// Type 1 heals. While flags[0] is above 0 a small heal is used; otherwise a full heal
			// comes from flags[1]. Each use takes 2 from its counter, so a count of 1 becomes -1
			// and counts as empty next time. Returns true when the chosen item has none left.
			if(GameDatabase.userInfo.flags[0] > 0) {
				// A small heal restores 30 percent of config.maxHp, at least 1; for maxHp 7 that
				// is 7*3/10 = 2.
				owner.getScreen().heal(Math.max(1, config.maxHp * 3 / 10));
				GameDatabase.userInfo.flags[0] -= 2;
			} else {
				// When both heal counters are empty they are clamped to 0 and nothing is healed.
				if(GameDatabase.userInfo.flags[1] <= 0) {
					GameDatabase.userInfo.flags[0] = 0;
					GameDatabase.userInfo.flags[1] = 0;
					return true;
				}
				owner.getScreen().heal(config.maxHp);
				GameDatabase.userInfo.flags[1] -= 2;
			}
			// Runs after either heal, never when the method returned early.
			owner.getGame().updateFrame();
		} else if(type == 2) {
			if(GameDatabase.userInfo.flags[2] <= 0)
				return true;
			owner.getScreen().resetCells();
			GameDatabase.userInfo.flags[2] -= 2;
		} else if(type == 3) {
			if(GameDatabase.userInfo.flags[3] <= 0)
				return true;
			// The shield sets Game.playerShield, which adds 5 to every damaging hit in
			// handleCollision and checkHits, and raiseShield is called with 120.
			Game.playerShield = 1;
			owner.getScreen().raiseShield(120);
			GameDatabase.userInfo.flags[3] -= 2;
		}
		// Any type other than 1 to 3 falls through here with no effect.
		return false;
	}

	/**
	 * Does nothing while Renderer.isBusy() is true. Otherwise config becomes the hero entry for
	 * charId and its movement and box fields are overwritten with the same constants for every
	 * hero. The player's attack state is then cleared with a cooldown wait of 2, and the hero's
	 * images are loaded last.
	 */
	public void init(int charId) {
		Object lt = null;
		if(Renderer.isBusy())
			return;
		config = owner.getDatabase().findCharById(charId);
		// Walk step, run step, hit box width and height and attack frames, alike for every hero
		config.stepSize = 4;
		config.stepDistance = 8;
		config.width = 30;
		config.height = 40;
		config.stepCount = 3;
		// Body box (and draw) offset from the player, the body width, how far the attack box rises
		// above the body, the widening of the box that units reach, the reach the charging 'O'
		// boss turns by, and no guard or invincibility at the start
		config.xOffset = 0;
		config.yOffset = 0;
		config.frameOffset = 30;
		config.boxOffset = 10;
		config.marginX = 10;
		config.marginY = 10;
		config.reach = 20;
		config.guard = 0;
		config.invincible = 0;
		// The player's position, facing and action are not touched here; setAction supplies them.
		player.active = 0;
		player.wait = 2;
		player.stage = 0;
		player.speedY = 0;
		player.speedX = 0;
		done = false;
		owner.getRenderer().loadMaskImages(charId);
	}

	/**
	 * lastKey becomes player.action, the value the shot updaters compare with 'W', 'R' and 'J' to
	 * pick a scroll nudge.
	 */
	public void setAction(int x, int y, char lastKey, char dir, int stepDone) {
		player.x = x;
		player.y = y;
		player.action = lastKey;
		player.dir = dir;
		player.stepDone = stepDone;
	}

	public void clearSprites() {
		// clearSprites only resets player state when sprites exist; with an empty list the player
		// is left alone.
		if(sprites != null) {
			// Unlike reset, this keeps wave, timer and the images.
			sprites = null;
			count = 0;
			player.stage = 0;
			player.active = 0;
		}
	}
}
