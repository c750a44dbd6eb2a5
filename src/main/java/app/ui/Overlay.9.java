/*
 * Builds stage layouts for two level sets, tears them down, spawns the special unit for a level
 * and wave, and tests the player against units and obstacles. Layout building runs through this
 * class's slot setters and then the host's layout() calls. Every branch closes with buildLayers
 * and then finish. Teardown releases host resources, drops Assets sprite and tile entries, and
 * ends with collectGarbage. Spawning and collision share the static units and actions vectors and
 * budget, and read and write GameState, Player and Input statics.
 */
package app.ui;

import game.model.ActorState;
import game.model.EffectState;
import game.model.SaveData;
import game.model.StatBlock;

import java.util.Vector;

public class Overlay {
	/**
	 * Levels 1 to 4 of loadLevel pass CODE_L to setTemplate. Level 5 and every loadAltLevel stage
	 * pass a literal 'B' instead.
	 */
	public static final char CODE_L = 'L';
	public static final char CODE_E = 'E';
	public static final char CODE_R = 'R';
	public static final char KIND_K = 'K';
	/**
	 * One shared instance for the whole program. spawnPiece sets its velocity to minus its speed
	 * for level 4 waves other than 4 and 5.
	 */
	public static EffectState state = new EffectState();
	/**
	 * Holds SaveData obstacles that handleCollision reads by index. spawnPiece sets it to null
	 * with a count of 0, so handleCollision with an index of 0 or more would throw
	 * NullPointerException until the vector is filled again.
	 */
	public static Vector actions;
	/**
	 * Holds ActorState entries that drawSprite and canMove cast by index. spawnPiece clears it
	 * before adding a special unit.
	 */
	public static Vector units;
	public static int actionCount;
	public static int unitCount;
	int cursor;
	private Host controller;
	/**
	 * Set from logic().scoreFor(health, maxHealth) each time spawnPiece adds a special unit, and
	 * kept until the next such unit.
	 */
	static int budget;

	/**
	 * Every branch keeps the same order: camera, template, createSlots(n), then setSlot for
	 * indices 0 to n-1, then layout registration, scrolling off, buildLayers and finish. The fifth
	 * setSlot argument matches the index given to the matching add call: setSlot(2, 19, 'G', 20,
	 * 2) pairs with addFlyer(2, 19, ...). A level outside 1 to 5 changes nothing.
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
			controller.layout().addWalker(0, 16);
			controller.layout().addWalker(1, 17);
			controller.layout().addFlyer(2, 19, false);
			controller.layout().setGrid(4, 3);
			// Goal and bonus slots always carry 0 as their fourth argument and are registered
			// after setGrid.
			setSlot(3, 3, 'N', 0, 3);
			controller.layout().setGoal(3);
			setSlot(4, 27, 'Q', 0, 4);
			controller.layout().addBonus(4, 27);
			controller.layout().setScrolling(false);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
		else if(level == 2) {
			setCameraParams(0, 240, true);
			setTemplate(CODE_L, 0, 100, 3, 0, 4, 5, 1);
			createSlots(6);
			setSlot(0, 16, 'M', 40, 0);
			setSlot(1, 17, 'S', 10, 1);
			setSlot(2, 18, 'T', 30, 2);
			setSlot(3, 19, 'G', 20, 3);
			controller.layout().addWalker(0, 16);
			controller.layout().addWalker(1, 17);
			controller.layout().addWalker(2, 18);
			controller.layout().addFlyer(3, 19, false);
			controller.layout().setGrid(4, 3);
			setSlot(4, 3, 'N', 0, 4);
			controller.layout().setGoal(4);
			setSlot(5, 27, 'Q', 0, 5);
			controller.layout().addBonus(5, 27);
			controller.layout().setScrolling(false);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
		else if(level == 3) {
			setCameraParams(0, 240, false);
			setTemplate(CODE_L, 100, 0, 4, 0, 4, 5, 1);
			createSlots(6);
			setSlot(0, 16, 'M', 30, 0);
			setSlot(1, 17, 'S', 10, 1);
			setSlot(2, 18, 'T', 30, 2);
			setSlot(3, 19, 'G', 30, 3);
			controller.layout().addWalker(0, 16);
			controller.layout().addWalker(1, 17);
			controller.layout().addWalker(2, 18);
			controller.layout().addFlyer(3, 19, false);
			controller.layout().setGrid(4, 3);
			setSlot(4, 3, 'N', 0, 4);
			controller.layout().setGoal(4);
			setSlot(5, 27, 'Q', 0, 5);
			controller.layout().addBonus(5, 27);
			controller.layout().setScrolling(false);
			controller.layout().buildLayers();
			controller.layout().finish();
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
			controller.layout().addWalker(0, 16);
			controller.layout().addWalker(1, 17);
			controller.layout().addWalker(2, 18);
			controller.layout().addFlyer(3, 19, false);
			controller.layout().setGrid(4, 3);
			setSlot(5, 3, 'N', 0, 4);
			controller.layout().setGoal(4);
			setSlot(6, 27, 'Q', 0, 5);
			controller.layout().addBonus(5, 27);
			controller.layout().setScrolling(false);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
		else if(level == 5) {
			setCameraParams(0, 240, true);
			// The only level with a 'B' template and addBoss. Its four slots of 25 again total
			// 100.
			setTemplate('B', 50, 50, 1, 1, 2, 2, 1);
			createSlots(6);
			setSlot(0, 23, 'O', 0, 0);
			controller.layout().addBoss();
			setSlot(1, 10, 'D', 25, 1);
			setSlot(2, 10, 'F', 25, 1);
			setSlot(3, 10, 'U', 25, 1);
			setSlot(4, 11, 'A', 25, 2);
			controller.layout().addFlyer(1, 10, false);
			controller.layout().addFlyer(2, 11, true);
			setSlot(5, 3, 'N', 0, 3);
			controller.layout().setGoal(3);
			controller.layout().setScrolling(false);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
	}

	/**
	 * Has three teardown paths. Stage 3 releases layer 1 and resets range 0 to 10 without touching
	 * Assets. Stages 4 and 5 drop more Assets entries than the other stages. Every path finishes
	 * with clearEffects, clearTiles and collectGarbage, so references are dropped before
	 * collection is requested.
	 */
	public void clearGrid(int stage) {
		int spare = 0;
		if(stage == 3) {
			controller.layout().releaseLayer(1);
			controller.layout().resetRange(0, 10, false);
			controller.layout().clearEffects();
			controller.layout().resizeGrid(4, 2);
			controller.layout().clearTiles();
			controller.layout().collectGarbage();
			return;
		}
		controller.layout().releaseGroup(0);
		controller.layout().releaseGroup(1);
		controller.layout().resizeGrid(4, 2);
		controller.layout().releaseSprites(2);
		controller.layout().releaseLayer(3);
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
			controller.layout().clearEffects();
			controller.layout().clearTiles();
			controller.layout().collectGarbage();
			return;
		}
		// Other stages drop only column 0 of rows 0 and 1.
		Assets.sprites[0][0] = null;
		Assets.tiles[0][0] = null;
		Assets.sprites[1][0] = null;
		Assets.tiles[1][0] = null;
		controller.layout().clearEffects();
		controller.layout().clearTiles();
		controller.layout().collectGarbage();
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
			controller.layout().addItem(0, 1);
			controller.layout().addItem(1, 2);
			controller.layout().setGrid(4, 2);
			setSlot(2, 12, 'W', 30, 0);
			setSlot(3, 13, 'R', 30, 1);
			controller.layout().addBlock(0, 12);
			controller.layout().addBlock(1, 13);
			setSlot(4, 21, 'L', 20, 2);
			controller.layout().addLadder(2, 21);
			setSlot(5, 21, 'N', 0, 3);
			controller.layout().setGoal(3);
			controller.layout().setScrolling(true);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
		else if(stage == 2) {
			setTemplate('B', 50, 50, 3, 0, 2, 5, 1);
			createSlots(6);
			setSlot(0, 1, 'I', 5, 0);
			setSlot(1, 2, 'Y', 5, 1);
			controller.layout().addItem(0, 1);
			controller.layout().addItem(1, 2);
			controller.layout().setGrid(4, 2);
			setSlot(2, 12, 'W', 30, 0);
			setSlot(3, 13, 'R', 30, 1);
			controller.layout().addBlock(0, 12);
			controller.layout().addBlock(1, 13);
			setSlot(4, 21, 'L', 30, 2);
			controller.layout().addLadder(2, 21);
			setSlot(5, 21, 'N', 0, 3);
			controller.layout().setGoal(3);
			controller.layout().setScrolling(true);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
		else if(stage == 3) {
			// Two slots only: a single flyer carrying the full 100.
			setTemplate('B', 50, 50, 6, 1, 3, 5, 1);
			createSlots(2);
			setSlot(0, 10, 'D', 100, 0);
			controller.layout().addFlyer(0, 10, false);
			controller.layout().setGrid(4, 2);
			setSlot(1, 3, 'N', 0, 1);
			controller.layout().setGoal(1);
			controller.layout().setScrolling(true);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
		else if(stage == 4) {
			setTemplate('B', 50, 50, 5, 0, 3, 5, 1);
			createSlots(8);
			setSlot(0, 1, 'I', 5, 0);
			setSlot(1, 2, 'Y', 5, 1);
			controller.layout().addItem(0, 1);
			controller.layout().addItem(1, 2);
			controller.layout().setGrid(4, 2);
			setSlot(2, 12, 'W', 18, 0);
			setSlot(3, 13, 'R', 18, 1);
			setSlot(4, 14, 'B', 18, 2);
			setSlot(5, 15, 'C', 18, 3);
			controller.layout().addBlock(0, 12);
			controller.layout().addBlock(1, 13);
			controller.layout().addBlock(2, 14);
			controller.layout().addBlock(3, 15);
			setSlot(6, 21, 'L', 18, 2);
			controller.layout().addLadder(2, 21);
			setSlot(7, 21, 'N', 0, 3);
			controller.layout().setGoal(3);
			controller.layout().setScrolling(true);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
		else if(stage == 5) {
			setCameraParams(0, 240, false);
			// All slot values are 0 here. addExit comes between the blocks and the flyers.
			setTemplate('B', 50, 50, 0, 0, 0, 0, 1);
			createSlots(8);
			setSlot(0, 26, 'E', 0, 0);
			setSlot(1, 10, 'D', 0, 1);
			setSlot(2, 10, 'F', 0, 1);
			setSlot(3, 10, 'U', 0, 1);
			setSlot(4, 11, 'A', 0, 2);
			setSlot(5, 14, 'B', 0, 0);
			setSlot(6, 15, 'C', 0, 1);
			controller.layout().addBlock(0, 14);
			controller.layout().addBlock(1, 15);
			controller.layout().addExit();
			controller.layout().addFlyer(1, 10, false);
			controller.layout().addFlyer(2, 11, true);
			setSlot(7, 3, 'N', 0, 3);
			controller.layout().setGoal(3);
			controller.layout().setScrolling(true);
			controller.layout().buildLayers();
			controller.layout().finish();
		}
	}

	/**
	 * Returns at once while Assets.isLoading(), which leaves the earlier lists untouched.
	 * Otherwise it clears units, actions and pickups and then configures the actor that findMove
	 * returns for the letter chosen by level and wave. If findMove returns null, nothing is added,
	 * but specialSpawned may already be true.
	 */
	private void spawnPiece(int level, int wave) {
		Object unused = null;
		if(Assets.isLoading()) {
			return;
		}

		GameState.specialSpawned = false;
		units = null;
		unitCount = 0;
		actions = null;
		actionCount = 0;
		Player.pickups = null;
		Player.pickupCount = 0;

		ActorState actor;
		if(level == 1) {
			if(wave == 5) {
				GameState.specialSpawned = true;
				if((actor = this.findMove('H')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					actor.health = 40;
					actor.maxHealth = 40;
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
					// Computed after health is set, so budget reflects 40 out of 40.
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					addUnit(actor);
				}
			}
		} else if(level == 2) {
			if(wave == 5) {
				GameState.specialSpawned = true;
				if((actor = this.findMove('E')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					actor.health = 40;
					actor.maxHealth = 40;
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					addUnit(actor);
				}
			}
		} else if(level == 3) {
			if(wave == 5) {
				GameState.specialSpawned = true;
				if((actor = this.findMove('O')) != null) {
					// scaleSprite runs before health is set to 60. Its health bonus is replaced by
					// that assignment, while its power change stays.
					actor = this.scaleSprite(actor);
					actor.health = 60;
					actor.maxHealth = 60;
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					addUnit(actor);
				}
			}
		} else if(level == 4) {
			if(wave == 4) {
				GameState.specialSpawned = true;
				if((actor = this.findMove('K')) != null) {
					// Computed from the actor's own health values, which this branch leaves
					// unchanged.
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					actor.phase = 0;
					actor.active = 1;
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
					addUnit(actor);
				}
			} else if(wave == 5) {
				if((actor = this.findMove('Z')) != null) {
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					actor.active = 1;
					actor.phase = 1;
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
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
			GameState.specialSpawned = true;
			if(wave == 1) {
				if((actor = this.findMove('H')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					if(GameState.gameMode == 0) {
						// Integer math: health 41 becomes 41*3/2 = 61, and maxHealth is made equal
						// to it. scaleSprite only adds when gameMode is not 0, so this boost and
						// the scaling bonus never both apply.
						actor.health = actor.maxHealth = actor.health * 3 / 2;
					}

					actor = this.scaleSprite(actor);
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					this.addUnit(actor);
				}
			} else if(wave == 2) {
				if((actor = this.findMove('E')) != null) {
					actor.phase = 0;
					actor.active = 1;
					actor.timer = 0;
					if(GameState.gameMode == 0) {
						actor.health = actor.maxHealth = actor.health * 3 / 2;
					}

					actor = this.scaleSprite(actor);
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					addUnit(actor);
				}
			} else if(wave == 3) {
				if((actor = this.findMove('K')) != null) {
					// Fixed stats replace the found values. In mode 0, health 400 becomes 600. In
					// other modes, round 9 gives (9-1)>>2 = 2, which adds 100 for a total of 500.
					actor.maxHealth = 400;
					actor.health = 400;
					actor.phase = 0;
					actor.active = 1;
					actor.attackRange = 50;
					actor.sightRange = 70;
					actor.speedX = 5;
					actor.speedY = 5;
					actor.damage += 5;
					actor.x = 120;
					// Computed after x is moved to 120, so the ground lookup uses the new
					// position.
					actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
					if(GameState.gameMode == 0) {
						actor.health = actor.maxHealth = actor.health * 3 / 2;
					}

					actor = this.scaleSprite(actor);
					budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
					addUnit(actor);
				}
			} else if(wave == 4 && (actor = this.findMove('O')) != null) {
				actor = this.scaleSprite(actor);
				actor.y = controller.logic().groundY(level, wave, actor.x + actor.offsetX);
				budget = controller.logic().scoreFor(actor.health, actor.maxHealth);
				addUnit(actor);
			}
		}

	}

	/**
	 * Skips actors whose kind is 65 or whose status is 78. The icon goes 10 pixels right of the
	 * actor's offset edge and 15 above y, picked by logic().random(2).
	 */
	public void drawSprite(int index) {
		ActorState actor = (ActorState)units.elementAt(index);
		if(actor.kind != 65 && actor.status != 78) {
			controller.layout().drawIcon(actor.x + actor.offsetX + 10, actor.y - 15, Assets.icons[controller.logic().random(2)]);
		}

	}

	/**
	 * Returns 1 or 0 rather than a boolean. It returns 0 during hit cooldown or when units is
	 * null. The player box is widened by marginX on both sides and starts marginY higher, but its
	 * height grows by marginY only once. For example, width 20 with marginX 4 gives a box 28 wide
	 * starting 4 to the left.
	 */
	public int canMove(int index) {
		StatBlock unitBox = new StatBlock();
		StatBlock playerBox = new StatBlock();
		if(0 < GameState.hitCooldown) {
			return 0;
		} else if(units == null) {
			return 0;
		} else if(unitCount < 0) {
			return 0;
		} else {
			playerBox.x = Player.body.x + Player.hitbox.offsetX - Player.hitbox.marginX;
			playerBox.y = Player.body.y + Player.hitbox.offsetY - Player.hitbox.marginY;
			playerBox.width = Player.hitbox.width + Player.hitbox.marginX * 2;
			playerBox.height = Player.hitbox.height + Player.hitbox.marginY;
			ActorState actor = (ActorState)units.elementAt(index);
			unitBox.x = actor.x + actor.offsetX;
			unitBox.y = actor.y + actor.offsetY;
			unitBox.width = actor.width;
			unitBox.height = actor.height;
			return controller.collision().intersects(unitBox, playerBox)?1:0;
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
		} else if((Player.body.action == 77 || Player.body.action == 68 || Player.body.action == 86 || Player.body.action == 65 || Player.body.action == 74)) {
			return false;
		} else {
			SaveData obstacle = (SaveData)actions.elementAt(index);
			if(obstacle.side == 76) {
				obstacleX = obstacle.x;
				playerX = Player.body.x + Player.hitbox.offsetX;
				int obstacleY = obstacle.y;
				int playerY = Player.body.y + Player.hitbox.offsetY;
				// These two tests need the overlap to be strictly inside (0, width + obstacle
				// width). With player x 100, width 20 and an obstacle at 110 with width 10:
				// 100+20-110 = 10, which lies inside (0, 30).
				if(playerX + Player.hitbox.width - obstacleX >= Player.hitbox.width + obstacle.width) {
					return false;
				} else if(playerX + Player.hitbox.width - obstacleX <= 0) {
					return false;
				} else if(playerY + Player.hitbox.height - obstacleY >= Player.hitbox.height + obstacle.height) {
					return false;
				} else if(playerY + Player.hitbox.height - obstacleY <= 0) {
					return false;
				} else if(playerY - (obstacleY + obstacle.height) <= -(Player.hitbox.height + obstacle.height)) {
					return false;
				} else if(playerY - (obstacleY + obstacle.height) >= 0) {
					return false;
				} else {
					if(obstacle.kind == 'M' || obstacle.kind == 'J' || obstacle.kind == 't' || obstacle.kind == 'N' || obstacle.kind == 'P' || obstacle.kind == 'H') {
						return true;
					}

					if(Player.hitbox.guard != 1) {
						// canPush decides whether the player's x moves or scrollX shifts. Both
						// moves here are decrements.
						if(Player.body.action == 89 && obstacle.kind == 'D') {
							if(this.canPush()) {
								--Player.body.x;
							} else {
								--GameState.scrollX;
							}
						} else if(Player.body.action == 89 && Player.body.facing == 'R') {
							if(this.canPush()) {
								--Player.body.x;
							} else {
								--GameState.scrollX;
							}
						} else {
							// A hit sets action 77 and hitState 1, clears Input.keys, resets the
							// combo and zeroes velocity. Kind 'D' gets no shake or flash here.
							Player.body.action = 77;
							if(obstacle.kind != 'D') {
								controller.collision().setShake(1);
								controller.collision().setFlash(15);
							}

							Player.body.hitState = 1;
							// Only this side's branch sets crashed, a 30-tick shakeTimer and the
							// crash sound.
							if(obstacle.kind == 'D') {
								Player.crashed = true;
								GameState.shakeTimer = 30;
								controller.audio().play(Sounds.crash);
							}

							Input.keys = 0;
							controller.logic().resetCombo();
							Player.body.velocityX = 0;
							Player.body.velocityY = 0;
						}

						return true;
					}
				}
			} else if(obstacle.side == 82) {
				obstacleX = obstacle.x;
				playerX = Player.body.x + Player.hitbox.offsetX;
				int obstacleY = obstacle.y;
				int playerY = Player.body.y + Player.hitbox.offsetY;
				// The horizontal overlap is measured from the obstacle's right edge: it must be
				// strictly inside (-(width + obstacle width), 0).
				if(playerX - (obstacleX + obstacle.width) <= -(Player.hitbox.width + obstacle.width)) {
					return false;
				} else if(playerX - (obstacleX + obstacle.width) >= 0) {
					return false;
				} else if(playerY + Player.hitbox.height - obstacleY >= Player.hitbox.height + obstacle.height) {
					return false;
				} else if(playerY + Player.hitbox.height - obstacleY <= 0) {
					return false;
				} else if(playerY - (obstacleY + obstacle.height) <= -(Player.hitbox.height + obstacle.height)) {
					return false;
				} else if(playerY - (obstacleY + obstacle.height) >= 0) {
					return false;
				} else {
					if(obstacle.kind == 'M' || obstacle.kind == 'J' || obstacle.kind == 't' || obstacle.kind == 'N' || obstacle.kind == 'P' || obstacle.kind == 'H') {
						return true;
					}

					if(Player.hitbox.guard != 1) {
						if(Player.body.action == 89 && obstacle.kind == 'D') {
							if(this.canPush()) {
								--Player.body.x;
							} else {
								--GameState.scrollX;
							}
						} else if(Player.body.action == 89 && Player.body.facing == 'L') {
							// Facing 'L' on this side increments x or scrollX.
							if(this.canPush()) {
								++Player.body.x;
							} else {
								++GameState.scrollX;
							}
						} else {
							Player.body.action = 77;
							if(obstacle.kind != 'D') {
								controller.collision().setShake(1);
								controller.collision().setFlash(15);
							}

							Player.body.hitState = 1;
							Input.keys = 0;
							controller.logic().resetCombo();
							Player.body.velocityX = 0;
							Player.body.velocityY = 0;
						}

						return true;
					}
				}
			}

			return false;
		}
	}

	// Decides whether the player moves on screen (true) or the view scrolls instead (false).
	private boolean canPush() {
		// Only world 4 levels other than 4 and 5 are restricted. Everywhere else the result is
		// always true. Facing 'R' compares x with the centred limit (240 - 2*offsetX - width)/2.
		// With offsetX 5 and width 20 that is 105, so x 106 scrolls instead. Any other facing
		// returns false.
		if(GameState.stage.world == 4 && (GameState.stage.level != 4 && GameState.stage.level != 5)) {
			if(Player.body.facing == 'L') {
				return true;
			} else if(Player.body.facing == 'R') {
				if(GameState.gameMode == 0 && GameState.scrollX == GameState.stage.scrollLimit) {
					return true;
				}

				if(Player.body.x > (240 - Player.hitbox.offsetX * 2 - Player.hitbox.width) / 2) {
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
	 * unchanged. bonus = (roundNumber - 1) >> 2, with the subtraction first: rounds 1 to 4 give 0
	 * and rounds 5 to 8 give 1. Each step adds 50 to health and maxHealth and adds the bonus to
	 * power, capped at 13. Round 0 gives -1, which takes 50 away.
	 */
	public ActorState scaleSprite(ActorState actor) {
		if(GameState.gameMode != 0) {
			int bonus = GameState.roundNumber - 1 >> 2;
			actor.maxHealth += bonus * 50;
			actor.health += bonus * 50;
			actor.power = Math.min(actor.power + bonus, 13);
		}

		return actor;
	}
}
