/*
 * Draws an animated battle scene, a scrolling background, HUD counters and a boxed score onto a
 * canvas from preloaded image arrays, and loads or releases the images for each stage. Every draw
 * method that animates reads and then advances one of the static frame counters, so each call is
 * one animation tick. Several of them also change game state as they draw: enemyState.state and
 * counter, Game.player.lives and phase, and the attack flags. loadStageImages must fill
 * stageImages before the stage is drawn, and clearStageImages later nulls the same slots for that
 * level. wrapText and adjustFontOffset both measure with the static graphics font, so graphics
 * must be set before either is called.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.model.EnemyState;
import progress.Stats;

public class Renderer extends Canvas implements Runnable {
	/**
	 * Only ever increased here, by adjustFontOffset, so repeated calls add up.
	 */
	public static int fontOffsetY;
	/**
	 * Picks the digit set for drawScore: 0 uses small digits and stays 0; 1 draws large digits and
	 * moves to 2; 2 draws the alternate digits and moves back to 0.
	 */
	public static int digitMode;
	/**
	 * Only entry 15 is read here, as an upward shift for the whole background strip.
	 */
	public static int[] costTable2;
	/**
	 * Output of wrapText: the wrapped lines joined with "\r\n".
	 */
	public static String message;
	public static Graphics graphics;
	Image[] hudImages;
	private Image[] softKeyImages;
	public static Image[] statusImages;
	Image[] smallDigitImages;
	Image[] largeDigitImages;
	Image[] altDigitImages;
	Image[] stageImages;
	Image[] commonImages;
	Image[] actorImages;
	int[] values;
	/**
	 * Tick counter for an attack. It runs from 0 to 12 while either attack flag is set, and is
	 * then reset to 0.
	 */
	static int attackFrame;
	/**
	 * Counts up to 7 and then alternates between 6 and 7, so its parity still flips on every tick.
	 */
	static int stepFrame;
	/**
	 * Cycles 0..7 in drawActorTrail; only its parity picks a frame.
	 */
	static int effectFrame;
	/**
	 * Cycles 0..7 in updateActor and is frozen while the actor is in state 2.
	 */
	static int bodyFrame;
	public static int barX;
	private ResourceLoader imageLoader;
	/**
	 * Supplies the engine that gives random numbers and receives onAttackHit.
	 */
	Host controller;
	public static Image[] images;

	public void drawActorEffects(EnemyState enemyState) {
		int tempXStart = 0;
		// Ten slots per side. leftCount and rightCount mark how many slots are filled, and the
		// attack code draws at slot leftCount or rightCount. The loops therefore need counts of at
		// most 10, and an attack needs counts of at most 9.
		int positionsLeft[][] = {
			{0, 180},
			{5, 160},
			{15, 170},
			{25, 185},
			{35, 160},
			{50, 165},
			{40, 180},
			{70, 170},
			{60, 190},
			{40, 180}
		};
		int positionsRight[][] = {
			{190, 175},
			{195, 185},
			{182, 188},
			{180, 190},
			{160, 180},
			{170, 165},
			{140, 185},
			{150, 170},
			{135, 180},
			{130, 160}
		};
		int arr4 = 0;
		int newRand = 0;
		// These are drawn again on every call, so the state-3 effect jumps to a new spot each
		// tick.
		int effectX = MathUtil.randomRange(100, 130);
		int effectY = MathUtil.randomRange(150, 170);
		// In state 0 the left group moves right by enemyState.x and the right group moves left by
		// the same x. States 1 to 3 place the right group with rightOffset instead.
		if(enemyState.state == 0) {
			// Even and odd ticks show the two frames of each pose, for example 32/14 on even ticks
			// and 33/15 on odd ones.
			if(stepFrame % 2 == 0) {
				for(int z=0; z < enemyState.leftCount; z++) {
					drawImageOffset(positionsLeft[z][0] + enemyState.x, positionsLeft[z][1], actorImages[32]);
				}
				for(int z=0; z < enemyState.rightCount; z++) {
					drawImageOffset(positionsRight[z][0] - enemyState.x, positionsRight[z][1], actorImages[14]);
				}
			} else {
				for(int z=0; z < enemyState.leftCount; z++) {
					drawImageOffset(positionsLeft[z][0] + enemyState.x, positionsLeft[z][1], actorImages[33]);
				}
				for(int z=0; z < enemyState.rightCount; z++) {
					drawImageOffset(positionsRight[z][0] - enemyState.x, positionsRight[z][1], actorImages[15]);
				}
			}
		}
		if(enemyState.state == 1 || enemyState.state == 2) {
			if(stepFrame % 2 == 0) {
				if(enemyState.leftCount > 2) 
					drawImageOffset(Game.hero.baseX - 20 + enemyState.x, 170, actorImages[1]);
				if(enemyState.leftCount > 2) 
					drawImageOffset(Game.hero.baseX - 25 + enemyState.x, 190, actorImages[1]);
				if(enemyState.rightCount > 3) 
					drawImageOffset(189 - enemyState.rightOffset, 180, actorImages[0]);
				for(int z=0; z < enemyState.leftCount; z++) {
					drawImageOffset(positionsLeft[z][0] + enemyState.x, positionsLeft[z][1], actorImages[34]);
				}
				for(int z=0; z < enemyState.rightCount; z++) {
					drawImageOffset(positionsRight[z][0] - enemyState.rightOffset, positionsRight[z][1], actorImages[16]);
				}
			} else {
				if(enemyState.leftCount > 2) 
					drawImageOffset(Game.hero.baseX - 20 + enemyState.x, 170, actorImages[44]);
				if(enemyState.leftCount > 2) 
					drawImageOffset(Game.hero.baseX - 25 + enemyState.x, 190, actorImages[44]);
				if(enemyState.rightCount > 3) 
					drawImageOffset(189 - enemyState.rightOffset, 180, actorImages[43]);
				for(int z=0; z < enemyState.leftCount; z++) {
					drawImageOffset(positionsLeft[z][0] + enemyState.x, positionsLeft[z][1], actorImages[35]);
				}
				for(int z=0; z < enemyState.rightCount; z++) {
					drawImageOffset(positionsRight[z][0] - enemyState.rightOffset, positionsRight[z][1], actorImages[17]);
				}
			}

			// Here counter is raised once per draw while in state 2. After 5 ticks the actor goes
			// back to state 0, and a life is lost unless a left attack is under way. updateActor's
			// state-2 branch tests counter >= 3 but does not raise it.
			if(enemyState.state == 2) {			
				enemyState.counter++;
				if(enemyState.counter >= 5) {
					enemyState.state = 0;
					if(!Game.leftAttack) {
						Game.player.lives--;
					}
				}
			}
		}

		if(enemyState.state == 3) {
			if(stepFrame % 2 == 0) {
				drawImageOffset(Game.hero.baseX - 20 + enemyState.x, 170, actorImages[1]);
				drawImageOffset(Game.hero.baseX - 25 + enemyState.x, 190, actorImages[1]);
				drawImageOffset(189 - enemyState.rightOffset, 180, actorImages[0]);
	
				for(int z=0; z < enemyState.leftCount; z++) {
					drawImageOffset(positionsLeft[z][0] + enemyState.x, positionsLeft[z][1], actorImages[30]);
				}
				for(int z=0; z < enemyState.rightCount; z++) {
					drawImageOffset(positionsRight[z][0] - enemyState.rightOffset, positionsRight[z][1], actorImages[12]);
				}

				drawImageOffset(effectX, effectY, actorImages[45]);
			} else {
				drawImageOffset(Game.hero.baseX - 20 + enemyState.x, 170, actorImages[44]);
				drawImageOffset(Game.hero.baseX - 25 + enemyState.x, 190, actorImages[44]);
				drawImageOffset(189 - enemyState.rightOffset, 180, actorImages[43]);
			
				for(int z=0; z < enemyState.leftCount; z++) {
					drawImageOffset(positionsLeft[z][0] + enemyState.x, positionsLeft[z][1], actorImages[31]);
				}
				for(int z=0; z < enemyState.rightCount; z++) {
					drawImageOffset(positionsRight[z][0] - enemyState.rightOffset, positionsRight[z][1], actorImages[13]);
				}

				drawImageOffset(effectX, effectY, actorImages[46]);

			}
		}

		// Slot rightCount is the first empty slot, just beyond the last drawn figure. Frames 1-5
		// draw image 8 raised 50 px, and frames 6-11 draw image 9 raised 70 px.
		if(Game.rightAttack) {
			// Attack animation on the right side
			if(attackFrame > 0 && attackFrame < 6) {
				drawImageOffset(positionsRight[enemyState.rightCount][0] + 20, positionsRight[enemyState.rightCount][1] - 50, actorImages[8]);
			} else if(attackFrame >= 6 && attackFrame < 12) {
				drawImageOffset(positionsRight[enemyState.rightCount][0] + 20, positionsRight[enemyState.rightCount][1] - 70, actorImages[9]);
				// This holds for exactly one tick per attack, so the hit is reported once.
				if(attackFrame == 11) {
					controller.getEngine().onAttackHit();
				}
			}
		}

		if(Game.leftAttack) {
			// Attack animation on the left side
			if(attackFrame > 0 && attackFrame < 6) {
				drawImageOffset(positionsLeft[enemyState.leftCount][0] + 20, positionsLeft[enemyState.leftCount][1] - 50, actorImages[8]);

				// Frames 1-2 show image 6 and frames 3-4 show image 7 at the bar position. Frame 5
				// shows neither.
				if(attackFrame < 3) {
					drawImageOffset(barX - 3, 53, actorImages[6]);
				}				
				if(attackFrame >= 3 && attackFrame < 5) {
					drawImageOffset(barX - 3, 53, actorImages[7]);
				}
			} else if(attackFrame >= 6 && attackFrame < 12) {
				drawImageOffset(positionsLeft[enemyState.leftCount][0] + 20, positionsLeft[enemyState.leftCount][1] - 70, actorImages[9]);
				if(attackFrame == 11) {
					controller.getEngine().onAttackHit();
				}
			}
		}

		// Frame 0 draws nothing, but it still counts, so an attack takes 13 calls from 0 to 12.
		if(Game.rightAttack || Game.leftAttack) {
			attackFrame++;
		}

		// When the counter reaches 13 it resets and both flags are cleared, which ends the attack
		// for both sides at once.
		if(attackFrame > 12) {
			attackFrame = 0;
			Game.rightAttack = false;
			Game.leftAttack = false;
		}

		stepFrame++;
		if(stepFrame > 7) {
			stepFrame = 6;
		}
	}


	/**
	 * Draws a base sprite, then leftCount segments stepping 3 px right and 6 px up, then a cap.
	 * With leftCount 2 and the base at (x, y), the segments land at (x+15, y-6) and (x+18, y-12)
	 * and the cap at (x+21, y-18).
	 */
	void drawBodyParts(EnemyState enemyState) {	
		drawPlayerSprite(enemyState.x, enemyState.y, actorImages[1]);
		int i;
		for(i=0; i <= enemyState.leftCount - 1; i++) {
			drawPlayerSprite(enemyState.x + 15 + (i * 3), enemyState.y - 6 - (i * 6), actorImages[2]);
		}
		// After the loop i equals leftCount, so the cap sits one step past the last segment. With
		// no segments it sits at (x+15, y-6).
		drawPlayerSprite(enemyState.x + 15 + (i * 3), enemyState.y - 6 + (i * -6), actorImages[3]);

		// statusImages is indexed at 2 plus whatever random(2) returns, so the icon can change on
		// every frame.
		if(Game.player.state == 0 && Game.player.y > 82) {
			drawPlayerSprite(enemyState.x - 5, enemyState.y, statusImages[(controller.getEngine().random(2) + 2)]);
		}
	}

	void drawActorTrail(EnemyState enemyState) {
		// One trail piece is drawn per 10 px of distance to 180, plus one. For x = 100: pos is 80,
		// r is 8, and 9 pieces are drawn from x to x+72. Integer division rounds toward zero, so x
		// from 181 to 189 still gives one piece, and x = 190 or more gives none.
		int pos = 180 - enemyState.x, curPos = 0;
		int r = ((int)((pos) / 10));
		// State 5 draws no trail.
		if(enemyState.state != 5) {
			for(int i=0; i <= r; i++) {
				drawSpriteAt(enemyState.x + (i * 9), enemyState.y + 10, actorImages[22 + (i % (2))]);
			}
		}
		if(enemyState.state == 0 || enemyState.state == 1 || enemyState.state == 6) {
			drawSpriteAt(enemyState.x, enemyState.y, actorImages[20]);
		} else if(enemyState.state == 2 || enemyState.state == 3) {
			drawSpriteAt(enemyState.x, enemyState.y, actorImages[21]);
		}

		// The test uses the player's x plus 13 and is true only while that point lies strictly
		// between 18 and 55 px past the gate's camera-adjusted left edge.
		if((Game.player.x + 13) > (Context.gate.left + Context.camera.x + 18) && (Game.player.x + 13) < (Context.gate.left + Context.camera.x + 55)) {
			drawSpriteAt(enemyState.x + 5, enemyState.y - 15, statusImages[(controller.getEngine().random(2) + 2)]);
		}
		if(enemyState.state == 2) {
			if(effectFrame%(2) == 0) {
				drawSpriteAt(Game.player.x, Game.player.y, actorImages[30]);
			} else if(effectFrame%(2) == 1) {
				drawSpriteAt(Game.player.x, Game.player.y, actorImages[31]);
			}
		}
		if(enemyState.state == 1) {
			if(effectFrame%(2) == 0) {
				drawImageOffset(Context.gate.left + Context.camera.x + 15, Context.gate.top - 10, actorImages[30]);
			} else if(effectFrame%(2) == 1) {
				drawImageOffset(Context.gate.left + Context.camera.x + 15, Context.gate.top - 10, actorImages[31]);
			}
		}

		// effectFrame is advanced even when neither state 1 nor state 2 uses it.
		effectFrame++;
		if(effectFrame > 7) {
			effectFrame = 0;
		}
	}

	/**
	 * Moves the actor by its state and then draws it. States 0 and 2 move left by speed. State 1
	 * moves right and returns to 0 once counter reaches 5. State 3 moves right at triple speed
	 * while rising. State 6 moves right at triple speed. Both 3 and 6 hand over to state 4 past a
	 * set x, and state 4 passes to the idle state 5 on the next tick.
	 */
	void updateActor(EnemyState enemyState) {
		if(enemyState.state == 0) {
			enemyState.x -= enemyState.speed;
		} else if(enemyState.state == 1) {
			enemyState.x += enemyState.speed;
			// counter is not reset here. If it is already 5 or more when state 1 begins, the actor
			// goes back to state 0 after one tick.
			enemyState.counter++;
			if(enemyState.counter >= 5) {
				enemyState.state = 0;
			}
		} else if(enemyState.state == 2) {			
			enemyState.x -= enemyState.speed;
			if(enemyState.counter >= 3) {
				enemyState.state = 0;
			}
		} else if(enemyState.state == 3) {
			enemyState.x += (enemyState.speed * 3);
			enemyState.y -= enemyState.speed;

			if(enemyState.x > 235) {
				enemyState.state = 4;
			}
		} else if(enemyState.state == 4) {
			// Resets the player's phase once, on the single tick spent in state 4.
			Game.player.phase = 0;
			enemyState.state = 5;
		} else if(enemyState.state == 5) {
		} else if(enemyState.state == 6) {
			enemyState.x += ((enemyState.speed * 3));
			if(enemyState.x > 145) {
				enemyState.state = 4;
			}
		}
		if(enemyState.state == 2) {
			// In state 2, only counter values 1 and 2 have a frame; any other value draws nothing
			// here.
			if(enemyState.counter == 1) {
				drawImageOffset(enemyState.x, enemyState.y, actorImages[4]);
			} else if(enemyState.counter == 2) {
				drawImageOffset(enemyState.x, enemyState.y, actorImages[5]);
			}
		}

		// This branch draws in every state except 2, including 4.
		if(enemyState.state != 2 || enemyState.state == 4) {
			if(bodyFrame%(2) == 0) {
				drawImageOffset(enemyState.x, enemyState.y, actorImages[2]);
			} else if(bodyFrame%(2) == 1) {
				drawImageOffset(enemyState.x, enemyState.y, actorImages[3]);
			}
		}

		// In state 3 these frames are drawn over the body frames from the branch above.
		if(enemyState.state == 3) {
			if(bodyFrame%(2) == 0) {
				drawImageOffset(enemyState.x, enemyState.y, actorImages[18]);
			} else if(bodyFrame%(2) == 1) {
				drawImageOffset(enemyState.x, enemyState.y, actorImages[19]);
			}
		}

		if(enemyState.state != 2) {
			bodyFrame++;
		}
		if(bodyFrame > 7) {
			bodyFrame = 0;
		}
	}

	public void drawHudIcons(int layoutMode) {
		// Nothing is drawn while paused, while the HUD is hidden or while a menu is open.
		if(MathUtil.paused || Game.hudHidden) return;

		if(Game.menuOpen) return;

		if(layoutMode == 0) {
			drawImageOffset(195, 42, hudImages[0]);
			drawImageOffset(195, 55, hudImages[2]);

			// Layout 0 shows the goal above the current count. Any layoutMode other than 0 or 1
			// draws nothing.
			drawAlignedIcons(195 - 10, 43, Stats.goal, 3, 2);
			drawAlignedIcons(195 - 10, 55, Game.stageInfo.current, 3, 2);
		}

		if(layoutMode == 1) {
			drawImageOffset(195, 42, hudImages[1]);
			drawImageOffset(195, 55, hudImages[2]);

			// Shows the larger of the saved best and the current count. The index stageNumber - 1
			// requires stageNumber to be at least 1.
			drawAlignedIcons(195 - 10, 43, Math.max(Stats.bestScores[Stats.stageNumber - 1],Game.stageInfo.current), 3, 2);
			drawAlignedIcons(195 - 10, 55, Game.stageInfo.current, 3, 2);
		}
	}

	public void drawScrollBackground(int offset, boolean status) {
		int mo = 0;
		int moa = 0;
		// Clamps the offset and writes it back to Game.scrollOffset. The upper clamp applies only
		// when scrollMode is 0, so other modes can scroll past scrollLimit.
		if(offset <= 0) {
			offset = Game.scrollOffset = 0;
		} else if(offset >= Game.stageInfo.scrollLimit && Game.scrollMode == 0) {
			offset = Game.scrollOffset = Game.stageInfo.scrollLimit;
		}

		// The strip repeats every 217 px of offset and is shifted by twice the remainder, so it
		// moves at double the offset rate. For offset 500: mo is 66 and the first tile starts at 7
		// - 132 = -125.
		if(offset % (217) > 0) {
			mo = (offset) % (217);
		}

		// Four copies of the 217-px pattern are drawn so the screen stays covered at any shift.
		for(int j = 0; j < 4; j++) {
			drawImageOffset( 7 + (217) * j - mo * 2, 195 - costTable2[15], stageImages[12]);
			drawImageOffset(40 + (217) * j - mo * 2, 192 - costTable2[15], stageImages[11]);
			drawImageOffset(92 + (217) * j - mo * 2, 197 - costTable2[15], stageImages[12]);
			drawImageOffset(122 + (217) * j - mo * 2, 197 - costTable2[15], stageImages[13]);
			drawImageOffset(172 + (217) * j - mo * 2, 195 - costTable2[15], stageImages[10]);
			drawImageOffset(182 + (217) * j - mo * 2, 185 - costTable2[15], commonImages[45]);
		}

		// This image is created from the resource again on every qualifying call. A failure only
		// prints a message and the rest of the frame carries on.
		if(offset > 5000 && !status && Game.scrollMode == 0) {
			try {
				drawImageOffset(195, 135, Image.createImage("/img/up_castle_door_right_1.png"));
				Object obj = null;
			} catch(Exception e) {
				System.out.println("Scroll Back() Error");
			}
		}
	}

	public void drawScore(int x, int y, int points, int multiplier) {
		if(Game.hudHidden) return;
		int mult = 0;
		if(Game.menuOpen) return;
		final int BOX_X = 195;
		final int BOX_Y = 255;

		// Negative points show as 0, and the display caps at 999999, so there are 1 to 6 digits.
		int ap = Math.max(points, 0);
		String aps = Integer.toString(Math.min(ap, 999999));
		int digits = aps.length();
		int numStart = 0, numX = 0;
		// The size test uses the raw points. Below 1000 the plain box is used, with digits centred
		// on BOX_X + 17.
		if(points < 1000) {
			drawImageOffset(BOX_X, BOX_Y, commonImages[8]);
			numStart = BOX_X + 17;
		} else {
			// Widen the score box by one segment per extra digit
			drawClipped(BOX_X + 1 + 11, BOX_Y, 11 + 11, 23 + 1, commonImages[8], 12, 0);
			numX = BOX_X + 2;
			int dig = 3;
			while(dig < digits) {
				drawClipped(numX, BOX_Y, 10, 23 + 1, commonImages[8], 12, 0);
				numX -= 10;
				dig++;
			}
			drawClipped(numX - 2, BOX_Y, 11 + 1, 23 + 1, commonImages[8], 0, 0);
			numStart = BOX_X + 17 - 5 * (digits - 3);
		}

		if(Renderer.digitMode == 0) {
			// Small digits are 10 px apart and centred on numStart. For 5 digits at numStart 202
			// they sit at 177, 187, 197, 207 and 217.
			numX = numStart - digits * 5;
			for(int i=0; i < digits; i++) {
				int n = Integer.parseInt(aps.substring(i, i + 1));
				drawImageOffset(numX, BOX_Y + 7, smallDigitImages[n]);
				numX += 10;
			}
		} else if(Renderer.digitMode == 1) {
			// Large digits are 20 px apart. Starting at 10 px per digit to the left keeps them
			// centred on numStart.
			numX = numStart - 10 * digits;
			for(int i=0; i < digits; i++) {
				int n = Integer.parseInt(aps.substring(i, i + 1));
				drawImageOffset(numX, BOX_Y, largeDigitImages[n]);
				numX += 20;
			}
			// Advancing the mode here makes successive calls alternate between the large and
			// alternate digit sets.
			Renderer.digitMode = 2;

		} else if(Renderer.digitMode == 2) {
			numX = numStart - 10 * digits;
			for(int i=0; i < digits; i++) {
				int n = Integer.parseInt(aps.substring(i, i + 1));
				drawImageOffset(numX, BOX_Y - 3, altDigitImages[n]);
				numX += 20;
			}
			Renderer.digitMode = 0;
		}
	}

	// Raises the text offset for taller fonts
	public void adjustFontOffset() {
		// Heights above 20 add 2, and heights of 17 to 20 add 1. Each call adds again, so it
		// should run once per font change.
		int fontFit = graphics.getFont().getHeight();
		if(fontFit > 20) {
			fontOffsetY += 2;
		} else if(fontFit > 16) {
			fontOffsetY++;
		}
	}

	/**
	 * Wraps the text into lines that fit a width of 240 pixels. The markers
	 * &amp;, #, | and \ take no width.
	 */
	public void wrapText(String text) {
		// message is cleared first, so a null or empty text leaves it empty.
		Renderer.message = "";
		if(text == null || text.length() <= 0) {
			return;
		}

		// Splits only on "\r\n". A source line that is empty produces no output line.
		String[] lines = MathUtil.split(text, "\r\n");
		int lineCount = lines.length;
		String carry = "";
		for(int i = 0; i < lineCount; i++) {
			// Text that overflowed the previous line is put in front of the next source line, so
			// it is measured again there.
			String line = carry + lines[i];
			String token = "";
			carry = "";
			int width = 0;
			int lineLen = line.length();
			for(int j = 0; j < lineLen; j++) {
				String next = line.substring(j, j + 1);
				boolean marker = false;

				if(next.equals("&") || next.equals("#") || next.equals("|") || next.equals("\\")) {
					marker = true;
				}

				if(!marker) {
					width += Renderer.graphics.getFont().stringWidth(next); 
					// For example, with 10-px characters the 25th character brings the width to
					// 250. The line breaks there, and that character starts the carried text.
					if (width > 240) {
						// The rest of the line moves on to the next one
						carry = line.substring(j);
						if(carry == null) carry = "";
						// The emitted line is the text gathered so far plus whatever findDelimiter
						// returns for the carried remainder.
						Renderer.message += token + findDelimiter(carry) + "\r\n";
						break;
					}
					
					// The last character closes the output line; until then characters are
					// collected in token.
					if (j == lineLen - 1)
						Renderer.message += token + next + "\r\n";
					else
						token += next;
				} else {
					if (j == lineLen - 1)
						Renderer.message += token + next + "\r\n";
					else
						token += next;
				}
			}
		}
		// Overflow from the last source line has no later line to join, so it is appended as is,
		// with no width check and no line end.
		if (carry != null && carry.length() > 0) {
			Renderer.message += carry;
		}
	}

	/**
	 * Nulls the first pieces slots for the level, which is the highest slot loadStageImages fills
	 * for that level. Level 2 with healthSlot 3 also drops commonImages 40-43, which only that
	 * case loads. Other levelSelect values release nothing.
	 */
	public void clearStageImages(int levelSelect, int healthSlot) {
		int offset = 0;
		int pieces = 0;
		if(levelSelect == 1) {
			pieces = 14;
		} else if(levelSelect == 2) {
			pieces = 13;
			if(healthSlot == 3) {
				for(int i = 40; i <= 43; i++) {
					commonImages[i] = null;
				}
			}
		} else if(levelSelect == 3) {
			pieces = 13;
		} else if(levelSelect == 4) {
			pieces = 15;
		} else if(levelSelect == 5) {
			pieces = 8;
		}
		
		for(int i = 0; i < pieces; i++) {
			stageImages[i] = null;
		}
	}

	private void loadStageImages(int levelSelect, int healthSlot) {
		try {
			// Chapter 5 uses image set 5 on every stage except stage 4, whatever levelSelect was
			// passed.
			if(Stats.stageNumber != 4 && Stats.chapter == 5) {
				levelSelect = 5;
			}

			// All images come from resource group 15 by index, between open and close calls on
			// that same group.
			imageLoader.open((byte)15);
			
			if(levelSelect == 1) {
				stageImages[0] = imageLoader.loadImage((byte)15, 0);
				stageImages[1] = imageLoader.loadImage((byte)15, 1);
				stageImages[2] = imageLoader.loadImage((byte)15, 2);

				// Within each level, healthSlot picks which variant slots get filled. Slots it
				// skips keep whatever they held before.
				if(healthSlot <= 2) {
					stageImages[3] = imageLoader.loadImage((byte)15, 3);
					stageImages[4] = imageLoader.loadImage((byte)15, 4);
					stageImages[6] = imageLoader.loadImage((byte)15, 6);
				}

				if(healthSlot == 1) {
					stageImages[5] = imageLoader.loadImage((byte)15, 5);
				} else if(healthSlot == 3) {
					stageImages[7] = imageLoader.loadImage((byte)15, 7);
					stageImages[8] = imageLoader.loadImage((byte)15, 8);
					stageImages[9] = imageLoader.loadImage((byte)15, 9);
				} else if(healthSlot == 4) {
					stageImages[10] = imageLoader.loadImage((byte)15, 10);
					stageImages[11] = imageLoader.loadImage((byte)15, 11);
					stageImages[12] = imageLoader.loadImage((byte)15, 12);
					stageImages[13] = imageLoader.loadImage((byte)15, 13);
				}
			} else if(levelSelect == 2) {
				// Some resource indices are shared across levels, for example 1 and 2, which land
				// in different slots here than in level 1.
				stageImages[0] = imageLoader.loadImage((byte)15, 14);
				stageImages[1] = imageLoader.loadImage((byte)15, 15);
				stageImages[2] = imageLoader.loadImage((byte)15, 1);
				stageImages[3] = imageLoader.loadImage((byte)15, 2);

				stageImages[7] = imageLoader.loadImage((byte)15, 16);

				if(healthSlot != 3) stageImages[4] = imageLoader.loadImage((byte)15, 17);

				if(healthSlot >= 3) {
					stageImages[5] = imageLoader.loadImage((byte)15, 18);
				}
					
				if(healthSlot % 2 == 1) {
					stageImages[8] = imageLoader.loadImage((byte)15, 19);
				}

				if(healthSlot == 1) {
					stageImages[6] = imageLoader.loadImage((byte)15, 20);
					stageImages[10] = imageLoader.loadImage((byte)15, 21);
				} else if(healthSlot == 3) {
					stageImages[9] = imageLoader.loadImage((byte)15, 22);
					stageImages[12] = imageLoader.loadImage((byte)15, 23);

					// Only this case fills commonImages 40-43, matching the release in
					// clearStageImages.
					commonImages[40] = imageLoader.loadImage((byte)15, 24);
					commonImages[41] = imageLoader.loadImage((byte)15, 25);
					commonImages[42] = imageLoader.loadImage((byte)15, 26);
					commonImages[43] = imageLoader.loadImage((byte)15, 27);
				}
			} else if(levelSelect == 3) {
				stageImages[2] = imageLoader.loadImage((byte)15, 1);
				stageImages[6] = imageLoader.loadImage((byte)15, 28);
				stageImages[7] = imageLoader.loadImage((byte)15, 29);

				if(healthSlot % (2) == 1) {
					stageImages[0] = imageLoader.loadImage((byte)15, 30);
					stageImages[1] = imageLoader.loadImage((byte)15, 31);
					stageImages[10] = imageLoader.loadImage((byte)15, 32);
				}
				if(healthSlot != 3) {
					stageImages[3] = imageLoader.loadImage((byte)15, 2);
					stageImages[11] = imageLoader.loadImage((byte)15, 33);
					stageImages[12] = imageLoader.loadImage((byte)15, 34);
				}
				if(healthSlot != 4) {
					stageImages[4] = imageLoader.loadImage((byte)15, 35);
				}

				if(healthSlot == 2 || healthSlot == 3) {
					stageImages[5] = imageLoader.loadImage((byte)15, 36);
					if(healthSlot == 3) {
						stageImages[8] = imageLoader.loadImage((byte)15, 37);
						stageImages[9] = imageLoader.loadImage((byte)15, 38);
					}
				}
			} else if(levelSelect == 4) {
				stageImages[2] = imageLoader.loadImage((byte)15, 1);
				stageImages[3] = imageLoader.loadImage((byte)15, 2);				
				stageImages[7] = imageLoader.loadImage((byte)15, 34);

				if(healthSlot >= 3) stageImages[4] = imageLoader.loadImage((byte)15, 18);
				if(healthSlot >= 4) {
					stageImages[0] = imageLoader.loadImage((byte)15, 14);
					stageImages[1] = imageLoader.loadImage((byte)15, 15);
					stageImages[14] = imageLoader.loadImage((byte)15, 16);
				}
				if(healthSlot == 5) {
					stageImages[5] = imageLoader.loadImage((byte)15, 19);
					stageImages[6] = imageLoader.loadImage((byte)15, 39);
				}
				if(healthSlot <= 3) {
					stageImages[8] = imageLoader.loadImage((byte)15, 40);
					stageImages[9] = imageLoader.loadImage((byte)15, 41);
					stageImages[10] = imageLoader.loadImage((byte)15, 42);
					stageImages[11] = imageLoader.loadImage((byte)15, 43);
					stageImages[12] = imageLoader.loadImage((byte)15, 44);
					stageImages[13] = imageLoader.loadImage((byte)15, 45);
				}

			} else if(levelSelect == 5) {
				stageImages[0] = imageLoader.loadImage((byte)15, 46);
				stageImages[1] = imageLoader.loadImage((byte)15, 0);
				stageImages[2] = imageLoader.loadImage((byte)15, 1);
				stageImages[3] = imageLoader.loadImage((byte)15, 2);
				stageImages[4] = imageLoader.loadImage((byte)15, 47);
				stageImages[5] = imageLoader.loadImage((byte)15, 48);
				stageImages[6] = imageLoader.loadImage((byte)15, 49);
				stageImages[7] = imageLoader.loadImage((byte)15, 50);
			}

			imageLoader.close((byte)15);

		} catch(Exception e) {
			System.out.println("SetStageInit() Error");
		}
	}

	public void loadSoftKeyImages() {
		try {
			String root;
			// Loads 14 images named 0.png to 13.png, so softKeyImages must already have at least
			// 14 entries. One failure ends the loop and leaves the later slots unloaded.
			for(int i = 0; i <= 13; i++) {
				root = "/img/SOFTKEY/".concat(Integer.toString(i)) + ".png";
				softKeyImages[i] = Image.createImage(root);
			}
		} catch(Exception e) {
			System.out.println("SoftImageInit() Error!" + e);
		}
	}

}
