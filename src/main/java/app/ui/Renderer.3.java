/*
 * Draws the game's screens onto one shared static Graphics: an eight-slot item panel, bordered
 * frames, numbers built from per-digit images, status icons above the player, the title and
 * options menu, and multi-frame battle effects. Each drawing method reads game state from static
 * fields of Player, Battle, Inventory, Demo, Audio and Host, and some also write to it: popup
 * alpha, actor position, actor and event state. Animation progress is kept in counters that each
 * call advances and clamps, so the timing only holds when these methods run once per frame.
 * graphics and the image arrays must be set before any draw; loadCrowImages fills loader group 20
 * into the boss arrays and clearCrowImages empties the same slots.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer extends Canvas implements Runnable {

	public static final float scale = 1.0f;

	/**
	 * Shared by every draw method, which call setColor and fillRect on it directly, so it must be
	 * assigned before any of them runs.
	 */
	public static Graphics graphics;

	Host controller;

	private ResourceLoader imageLoader;

	/**
	 * Flips between 0 and 1 each time the marker is drawn; it picks charImages 0 or 1 in demo mode
	 * and 2 or 3 otherwise.
	 */
	private int idleCounter;

	/**
	 * Alternates 0 and 1 while health is low; the warning icon is drawn only on 0, so it shows on
	 * every other call.
	 */
	private int blinkFrame;

	/**
	 * Cycles 0 to 7 in playIntroFrame; odd values select effectImages[41] and even values select
	 * effectImages[42].
	 */
	private static int counter;

	/**
	 * Advanced only while an ailment has 2 or fewer time left; its low bit makes the ailment icon
	 * blink during that time.
	 */
	private int pendingAction2;

	byte buyState;

	int[][] cellCoords;
	int[] counts;
	int[] costTable;

	/**
	 * Frame clock for alert and attack effects: playAnimation adds 4 per call up to 60, and
	 * updateAttack adds 1 per call while the event state is 1 or 2.
	 */
	public static int alertPhase;

	/**
	 * Cycles 0 to 7; its parity alternates between two images of the same effect.
	 */
	public static int effectPhase;

	/**
	 * Step of intro phase 2, held at 7 once it gets there so the final picture stays on screen.
	 */
	private static int introStep;

	/**
	 * Step of intro phase 1, held at 28 once it passes 27.
	 */
	private static int introFrame;

	public static int pauseFlag;
	/**
	 * barX is the x of the 15-pixel gauge rectangle in intro phase 2, and barWidth is passed as
	 * the x of the 5-pixel rectangle.
	 */
	public static int barX;
	public static int barWidth;

	/**
	 * Chooses the digit set for drawScore: 1 is followed by 2, 2 is followed by 0, and 0 stays 0.
	 */
	static int digitPhase;
	long frameTicks;
	int menuX;

	public static Image panelImage;
	public static Image[] charImages;

	public static Image[] bottomImages;
	static Image[] bottomImagesB;
	Image[] bottomFireImagesA;
	Image[] altImages;
	public static Image[] images;
	Image[] itemImages;

	/**
	 * The first index is chosen by the caller of loadCrowImages; each entry holds two frames.
	 */
	public static Image[][] bossImages;
	/**
	 * loadCrowImages fills rows 5 and 7 to 10 with two images each and row 6 with three; these
	 * rows are shared whatever boss index is loaded.
	 */
	public static Image[][] bossExtraImages;
	Image[] effectImages;

	Image[] digitImagesSmall;
	Image[] digitImagesLarge;
	Image[] hudIcons;
	Image[] effectIcons;
	Image[] buttonImages2;
	Image[] hudImagesA;
	Image backgroundImage;
	Image[] bulletIcons;
	Image[] levelImages;
	Image[] bannerImages;

	Image[] cardImages;
	Image[] buttonImages3;
	Image[] bonusImages;
	Image arrowImage;
	/**
	 * Draws the item panel. index is the first inventory entry shown and flag is the selected
	 * entry's position among the eight visible slots, so flag + index is the selected item. The
	 * panel starts at y 86, moves up so its bottom plus 5 stays within 298, then moves down so it
	 * sits below the top card. For example, a 220-pixel card gives 86 + 220 + 5 = 311, which is 13
	 * over, so panelY becomes 73.
	 */
	public void drawCrowPanel(int flag, int index) {
		int panelX = 34;
		int panelY = 86;
		int topY = 42;

		if (topY < 29) {
			topY = 29;
		}

		if (panelY + this.cardImages[2].getHeight() + 5 > 298) {
			panelY -= panelY + this.cardImages[2].getHeight() + 5 - 298;
		}

		if (panelY < topY + this.cardImages[0].getHeight() - 5 + 1) {
			panelY = topY + this.cardImages[0].getHeight() - 5 + 1;
		}

		// positions of the eight item slots, two per row
		int[][] slots = new int[][]{{panelX + 104, panelY + 13}, {panelX + 129,
				panelY + 13}, {panelX + 104, panelY + 37}, {panelX + 129, panelY + 37},
				{panelX + 104, panelY + 61}, {panelX + 129, panelY + 61},
				{panelX + 104, panelY + 85}, {panelX + 129, panelY + 85}};
		this.drawMenuFrame();
		this.drawStageTab();
		this.drawImageAt(34, panelY, 86, 124, this.cardImages[2]);
		this.drawRegionOffset(120, panelY, this.cardImages[2]);
		// Scroll arrows appear only when the inventory holds more than the eight items one page
		// can show.
		if (8 < Inventory.itemCount) {
			this.drawImageOffset(panelX + 151, panelY + 10, this.cardImages[23]);
			this.drawImageOffset(panelX + 151, panelY + 100, this.cardImages[24]);
		}

		this.drawFrame(panelX + 11, panelY + 72, 70, 28);
		if (this.cardImages[19] == null) {
			System.out.println("null");
		}

		// slot is an absolute inventory index, and slot - index gives its position 0 to 7 in the
		// slots table.
		for (int slot = index; slot < 8 + index; ++slot) {
			if (flag + index == slot && Inventory.itemCount > 0) {
				// On the selected slot, items of kind 'W' also get an 18x18 fill: red for an even
				// id and blue for an odd id.
				if (Inventory.items[flag + index].kind == 'W') {
					if (Inventory.items[flag + index].id % 2 == 0) {
						this.drawImageAt(slots[slot - index][0] - 3, slots[slot
								- index][1] - 3, 24, 24, this.cardImages[19]);
						graphics.setColor(255, 0, 0);
						graphics.fillRect(slots[slot - index][0],
								slots[slot - index][1], 18, 18);
					}

					if (Inventory.items[flag + index].id % 2 == 1) {
						this.drawImageAt(slots[slot - index][0] - 3, slots[slot
								- index][1] - 3, 24, 24, this.cardImages[19]);
						graphics.setColor(0, 0, 255);
						graphics.fillRect(slots[slot - index][0],
								slots[slot - index][1], 18, 18);
					}
				} else {
					this.drawImageAt(slots[slot - index][0] - 3, slots[slot
							- index][1] - 3, 24, 24, this.cardImages[19]);
				}
			} else {
				this.drawImageAt(slots[slot - index][0] - 3, slots[slot - index][1]
						- 3, 24, 24, this.cardImages[18]);
			}

			// Only occupied slots get an icon. Icon arrays are indexed by id - 7, so item ids must
			// be 7 or more; the selected item uses hudIcons and the others use effectIcons.
			if (slot < Inventory.itemCount && slot < 8 + index) {
				if (flag + index == slot) {
					this.drawImageAt(slots[slot - index][0] + 1,
							slots[slot - index][1] + 1, 16, 16,
							this.hudIcons[Inventory.items[slot].id - 7]);
				} else {
					this.drawImageAt(slots[slot - index][0] + 1,
							slots[slot - index][1] + 1, 16, 16,
							this.effectIcons[Inventory.items[slot].id - 7]);
				}
			}
		}

		// The large picture and the name label are drawn for the selected item, so flag + index
		// must point to an existing item whenever the inventory is not empty.
		if (Inventory.itemCount > 0) {
			this.drawImageAt(panelX + 16, panelY + 14, 58, 51,
					this.bulletIcons[Inventory.items[flag + index].id - 7]);
			graphics.setColor(0, 0, 0);
			int labelIndex = Inventory.items[flag + index].id;
			// Ids from 28 upward skip one label, so id 10 maps to 3 while ids 27 and 28 both map
			// to 20.
			if (labelIndex >= 28) {
				labelIndex -= 8;
			} else {
				labelIndex -= 7;
			}

			// Centres the label in the 70-wide frame drawn above: the x is the frame's left edge
			// plus 35 minus half the label's width.
			this.drawImageAt(panelX + 11 + (35 - this.levelImages[labelIndex].getWidth() / 2), panelY
					+ 81, 0, 0, this.levelImages[labelIndex]);
		}

		this.drawBanners();
	}

	/**
	 * Fills the rectangle with a tan colour, then draws a border: 9x9 corners from cardImages 5 to
	 * 8, and edge strips one pixel long repeated along the sides. A 70x28 frame gets 52 strips on
	 * top and bottom and 10 on each side. Below 18 in either size, only the corners are drawn on
	 * that axis.
	 */
	public void drawFrame(int x, int y, int width, int height) {
		int reserved = 0;
		graphics.setColor(172, 145, 89);
		graphics.fillRect(x, y, width, height);
		this.drawImageAt(x, y, 9, 9, this.cardImages[5]);
		this.drawImageAt(x + width - 9, y, 9, 9, this.cardImages[7]);
		this.drawImageAt(x, y + height - 9, 9, 9, this.cardImages[6]);
		this.drawImageAt(x + width - 9, y + height - 9, 9, 9, this.cardImages[8]);

		for (int i = 0; i < width - 18; ++i) {
			this.drawImageAt(x + 9 + i, y + 1, 1, 3, this.cardImages[9]);
			// The bottom strip sits at y + height - 4, matching the top strip's 1-pixel inset from
			// the top edge.
			this.drawImageAt(x + 9 + i, y + height - 9 + 5, 1, 3, this.cardImages[9]);
		}

		for (int i = 0; i < height - 18; ++i) {
			this.drawImageAt(x + 1, y + 9 + i, 3, 1, this.cardImages[10]);
			this.drawImageAt(x + width - 4, y + 9 + i, 3, 1, this.cardImages[10]);
		}

	}

	/**
	 * Draws itemImages[17] at (x, y), then the digits of value 15 pixels apart and 5 pixels
	 * higher, ending at x. For 305 the digits fall at x-45, x-30 and x-15. value must not be
	 * negative, because parseInt cannot read a lone '-'.
	 */
	public void drawNumber2(int x, int y, int value) {
		int reserved = 0;
		this.drawImageOffset(x, y, this.itemImages[17]);
		String digits = Integer.toString(value);

		for (int i = 0; i < digits.length(); ++i) {
			String digit = digits.substring(i, i + 1);
			this.drawImageOffset(x - digits.length() * 15 + i * 15, y - 5
					, bottomImagesB[Integer.parseInt(digit)]);
		}

	}

	/**
	 * Draws the player's overhead status: the low-health warning, up to three status icons, the
	 * position marker and a fading popup. Icons start right of the sprite's centre; each active
	 * status moves the start 8 to the left and each drawn icon steps 15 to the right, so the row
	 * stays roughly centred. yOffsets is indexed by job - 1, so the owner's job must be 1 to 6.
	 */
	public void drawHud() {
		int[] yOffsets = new int[]{30, 30, 21, 30, 30, 35};
		if (Battle.hudHidden) {
			return;
		}

		int iconX = Player.body.x + Player.sprite.offsetX + Player.sprite.width
				/ 4 + 7;
		int iconY = Player.body.y + Player.sprite.offsetY - yOffsets[Inventory.owner.job - 1];
		// Kept before the status shifts, so the popup position does not depend on how many icons
		// are shown.
		int popupX = iconX;
		// low health warning blinks every other frame
		if (0 != Player.sprite.hp && (Player.sprite.hp <= 2 || Player.sprite.hp * 5 <= Player.sprite.maxHp)) {
			this.blinkFrame = (this.blinkFrame + 1) % 2;
			if (this.blinkFrame == 0) {
				this.drawImageOffset(iconX - 7, iconY - 16, this.buttonImages2[1]);
			}
		}
		if (Player.sprite.buff == 19 || Player.sprite.buff == 20) {
			iconX -= 8;
		}
		if (0 != Player.sprite.ailment) {
			iconX -= 8;
		}

		if (Player.boosted) {
			iconX -= 8;
		}

		if (Player.sprite.buff == 19 || Player.sprite.buff == 20) {
			// Buffs 19 and 20 map to itemImages[36] and itemImages[37].
			this.drawImageOffset(iconX, iconY, this.itemImages[17 + Player.sprite.buff]);
			iconX += 15;
		}

		if (0 != Player.sprite.ailment) {
			// With more than 2 time left the icon is always drawn; after that, because ||
			// short-circuits, the counter advances and the icon shows only on even counts, so it
			// blinks before the ailment ends.
			if (Player.sprite.ailmentTime > 2 || (++this.pendingAction2 & 1) == 0) {
				if (Player.sprite.ailmentTime == 1) {
				}

				this.drawImageOffset(iconX, iconY, this.bottomFireImagesA[Player.sprite.ailment - 1]);
			}
			iconX += 15;
		}

		if (Player.boosted) {
			this.drawImageOffset(iconX, iconY, this.backgroundImage);
			iconX += 15;
		}

		if (Battle.markerMode == 1 || Demo.active) {
			// Both offset tables are indexed by the sprite type minus 1, so type must be 1 to 6.
			int[] markerDx = new int[]{-4, -1, 0, -1, -9, -2};
			int[] markerDy = new int[]{17, 30, 32, 31, 30, 24};
			int markerX = Player.body.x + Player.sprite.offsetX + markerDx[Player.sprite.type - 1];
			int markerY = Player.body.y + Player.sprite.offsetY + markerDy[Player.sprite.type - 1] + 4;
			if (Player.sprite.type == 5 && Player.body.facing == 'L') {
				markerX += 6;
			}

			if (Demo.active) {
				// In demo mode the marker is steady while the timer is above 15, then shows only
				// on even timer values.
				if (15 < Demo.timer || (Demo.timer & 1) == 0) {
					this.drawImageOffset(markerX, markerY, charImages[this.idleCounter]);
					this.idleCounter ^= 1;
				}
			} else {
				this.drawImageOffset(markerX, markerY, charImages[2 + this.idleCounter]);
				this.idleCounter ^= 1;
			}
		}

		// The popup loses 40 alpha per frame and is held at 0, so starting from 255 it is drawn 7
		// times: 255, 215, 175, 135, 95, 55 and 15.
		if (0 != Battle.popupAlpha) {
			if (Battle.popupAlpha < 255) {
			}

			this.drawImageOffset(popupX - 25, iconY - 45, this.bannerImages[Battle.popupType
					- 1]);
			Battle.popupAlpha -= 40;
			if (0 > Battle.popupAlpha) {
				Battle.popupAlpha = 0;
			}
		}
	}

	/**
	 * Draws the score with its digits right-aligned 10 pixels apart, unless demo, pause or
	 * scoreHidden stops it. Starting from phase 1, one frame uses digitImagesSmall, the next uses
	 * digitImagesLarge, and after that hudImagesA is used from then on. In phase 0 the value 42
	 * puts its digits at x 0 and 10. value must not be negative, for the same parseInt reason as
	 * drawNumber2.
	 */
	public void drawScore(int value) {
		String scoreString;
		if (!Demo.active && !Battle.paused) {
			int reserved = 0;
			if (Battle.scoreHidden) {
				return;
			} else {
				scoreString = Integer.toString(value);
				// each phase draws the digits with a different image set and position
				if (digitPhase == 0) {
					for (int i = 0; i < scoreString.length(); ++i) {
						String digit = scoreString.substring(i, i + 1);
						this.drawImageOffset(20 - scoreString.length() * 10
								+ i * 10, 43, this.hudImagesA[Integer
								.parseInt(digit)]);
					}
					return;
				} else if (digitPhase == 1) {
					for (int i = 0; i < scoreString.length(); ++i) {
						String digit = scoreString.substring(i, i + 1);
						this.drawImageOffset(17 - scoreString.length() * 10
								+ i * 10, 39, this.digitImagesSmall[Integer
								.parseInt(digit)]);
					}
					digitPhase = 2;
					return;
				} else {
					if (digitPhase == 2) {
						for (int i = 0; i < scoreString.length(); ++i) {
							String digit = scoreString.substring(i, i + 1);
							this.drawImageOffset(14 - scoreString.length() * 10
									+ i * 10, 35, this.digitImagesLarge[Integer
									.parseInt(digit)]);
						}
						digitPhase = 0;
					}
					return;
				}
			}
		}
	}

	/**
	 * Draws the panel header, the title image and the text only when ypercent is 0; otherwise
	 * nothing is drawn. xbias is used as a y offset: half the space left when the panel's height
	 * is taken from 320, so a 200-pixel panel gives 60.
	 */
	public void drawTitle(String title, int ypercent) {
		int xbias = 0;
		if (ypercent == 0) {
			this.drawHeader(
					63, 105, 117, 145,
					panelImage);
			graphics.setColor(0, 0, 0);
			xbias = (320 - panelImage.getHeight()) / 2;
			this.drawImageHCenter(92, xbias + 20, 57, 15,
					bottomImages[1]);
			this.drawLinesAligned(title, xbias + 50);
		}
	}

	/**
	 * Draws the same header with a different title image, then the two option rows at x 61, placed
	 * below the vertically centred panel.
	 */
	private void drawTitleScreen(int selected) {
		int x = 61;
		int yOffset = 0;

		this.drawHeader(
				63, 105, 117, 145,
				panelImage);
		graphics.setColor(0, 0, 0);
		yOffset = (320 - panelImage.getHeight()) / 2;

		this.drawImageHCenter(92, yOffset + 20, 57, 15,
				bottomImages[3]);
		this.drawMenuButtonsAt(selected, x, yOffset);
	}

	/**
	 * Does nothing while the host is in its idle state. Otherwise it sets the menu state first,
	 * then paints the background, the sprites and the menu on top in that order, so later layers
	 * cover earlier ones.
	 */
	public void showScreen(int screen, boolean animateTransition) {
		if (Host.state == Host.idleState) {
			return;
		}

		this.buyState = 3;
		this.menuX = 80;

		this.paintBackground();
		this.drawMenuSprites();
		this.drawTitleScreen(screen);
	}

	/**
	 * Draws two option rows at yOffset + 60 and yOffset + 100. Selecting 0 or 2 adds the arrow and
	 * swaps in the highlighted button image, which is the next odd index; any other value
	 * highlights neither row. Each row then gets up to three marks at x + 60, 75 and 90.
	 */
	private void drawMenuButtons(int selected) {
		int x = 61;
		int yOffset = 0;
		int branchLevel = 0;

		yOffset = (320 - panelImage.getHeight()) / 2;

		graphics.setColor(
				0, 0, 0);

		if (selected == 0) {
			this.drawImageAt(x - 5, yOffset + 60 + 9, 0, 0,
					this.arrowImage);
			this.drawImageAt(x + 20, yOffset + 60, 0, 0,
					this.buttonImages3[1]);
		} else {
			this.drawImageAt(x + 20, yOffset + 60, 0, 0,
					this.buttonImages3[0]);
		}

		if (selected == 2) {
			this.drawImageAt(x - 5, yOffset + 100 + 9, 0, 0,
					this.arrowImage);
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.buttonImages3[3]);
		} else {
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.buttonImages3[2]);
		}

		// one mark per level, up to three
		for (int i = 1; i <= Audio.volume; ++i) {
			if (i == 1) {
				this.drawImageAt(x + 60, yOffset + 60, 0, 0,
						this.buttonImages3[7]);
			} else if (i == 2) {
				this.drawImageAt(x + 75, yOffset + 60, 0, 0,
						this.buttonImages3[7]);
			} else if (i == 3) {
				this.drawImageAt(x + 90, yOffset + 60, 0, 0,
						this.buttonImages3[7]);
			}
		}

		// optionLevel 1, 0 and -1 give 1, 2 and 3 marks; any other value gives none.
		if (Host.optionLevel == 1) {
			branchLevel = 1;
		} else if (Host.optionLevel == 0) {
			branchLevel = 2;
		} else if (Host.optionLevel == -1) {
			branchLevel = 3;
		}

		for (int k = 0; k < branchLevel; ++k) {
			if (k == 0) {
				this.drawImageAt(x + 60, yOffset + 100, 0, 0,
						this.buttonImages3[7]);
			} else if (k == 1) {
				this.drawImageAt(x + 75, yOffset + 100, 0, 0,
						this.buttonImages3[7]);
			} else if (k == 2) {
				this.drawImageAt(x + 90, yOffset + 100, 0, 0,
						this.buttonImages3[7]);
			}
		}

	}

	/**
	 * Same layout as drawMenuButtons, but the caller supplies x and yOffset instead of their being
	 * computed from the panel's height.
	 */
	private void drawMenuButtonsAt(int selected, int x, int yOffset) {
		int branchLevel = 0;

		graphics.setColor(
				0, 0, 0);

		if (selected == 0) {
			this.drawImageAt(x - 5, yOffset + 60 + 9, 0, 0,
					this.arrowImage);
			this.drawImageAt(x + 20, yOffset + 60, 0, 0,
					this.buttonImages3[1]);
		} else {
			this.drawImageAt(x + 20, yOffset + 60, 0, 0,
					this.buttonImages3[0]);
		}

		if (selected == 2) {
			this.drawImageAt(x - 5, yOffset + 100 + 9, 0, 0,
					this.arrowImage);
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.buttonImages3[3]);
		} else {
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.buttonImages3[2]);
		}

		for (int i = 1; i <= Audio.volume; ++i) {
			if (i == 1) {
				this.drawImageAt(x + 60, yOffset + 60, 0, 0,
						this.buttonImages3[7]);
			} else if (i == 2) {
				this.drawImageAt(x + 75, yOffset + 60, 0, 0,
						this.buttonImages3[7]);
			} else if (i == 3) {
				this.drawImageAt(x + 90, yOffset + 60, 0, 0,
						this.buttonImages3[7]);
			}
		}

		if (Host.optionLevel == 1) {
			branchLevel = 1;
		} else if (Host.optionLevel == 0) {
			branchLevel = 2;
		} else if (Host.optionLevel == -1) {
			branchLevel = 3;
		}

		for (int k = 0; k < branchLevel; ++k) {
			if (k == 0) {
				this.drawImageAt(x + 60, yOffset + 100, 0, 0,
						this.buttonImages3[7]);
			} else if (k == 1) {
				this.drawImageAt(x + 75, yOffset + 100, 0, 0,
						this.buttonImages3[7]);
			} else if (k == 2) {
				this.drawImageAt(x + 90, yOffset + 100, 0, 0,
						this.buttonImages3[7]);
			}
		}
	}

	/**
	 * Sets to null exactly the slots that loadCrowImages fills: the two frames at index, rows 5
	 * and 7 to 10 at positions 0 and 1, and row 6 at positions 0 to 2.
	 */
	public void clearCrowImages(int index) {
		bossImages[index][0] = null;
		bossImages[index][1] = null;

		for (int i = 0; i < 3; i++) {
			if (i < 2) {
				bossExtraImages[5][i] = null;
				bossExtraImages[7][i] = null;
				bossExtraImages[8][i] = null;
				bossExtraImages[9][i] = null;
				bossExtraImages[10][i] = null;
			}

			bossExtraImages[6][i] = null;
		}

	}

	/**
	 * Opens loader group 20 and reads images 0 to 14 in order: 0 and 1 go to the boss frames, 2
	 * and 3 to row 5, 4 to 6 to row 6, and two per row for rows 7 to 10. Any exception skips the
	 * remaining reads and the close call, and leaves the slots already filled in place.
	 */
	public void loadCrowImages(int index) {
		try {
			this.imageLoader.open((byte) 20);
			bossImages[index][0] = this.imageLoader.getImage((byte) 20, 0);
			bossImages[index][1] = this.imageLoader.getImage((byte) 20, 1);
			bossExtraImages[5][0] = this.imageLoader.getImage((byte) 20, 2);
			bossExtraImages[5][1] = this.imageLoader.getImage((byte) 20, 3);
			bossExtraImages[6][0] = this.imageLoader.getImage((byte) 20, 4);
			bossExtraImages[6][1] = this.imageLoader.getImage((byte) 20, 5);
			bossExtraImages[6][2] = this.imageLoader.getImage((byte) 20, 6);

			for (int i = 7; i <= 10; ++i) {
				// Row i takes images 7 + 2(i - 7) and 8 + 2(i - 7), so row 7 gets 7 and 8 and row
				// 10 gets 13 and 14.
				bossExtraImages[i][0] = this.imageLoader.getImage((byte) 20, 7 + (i - 7)
						* 2);
				bossExtraImages[i][1] = this.imageLoader.getImage((byte) 20, 8 + (i - 7)
						* 2);
			}

			this.imageLoader.close((byte) 20);
		} catch (Exception e) {
			System.out.println("CrowInit() Error");
		}

	}

	/**
	 * Draws one intro frame and advances its step. Phase 1 runs through four 7-frame stages and
	 * then holds the final target picture. Phase 2 moves an effect between two positions, then
	 * shows a gauge, and from step 7 onward also draws the actor's effects. counter advances on
	 * every call, whatever the phase.
	 */
	void playIntroFrame(int phase) {
		int reserved = 0;
		int spare = 0;
		int[][] positions = new int[][]{{49, 40}, {190, 40}};
		int blink;
		if (counter % 2 == 1) {
			blink = 2;
		} else {
			blink = 0;
		}

		switch (phase) {
			case 1:
				if (introFrame < 7) {
					this.drawImageOffset(180, 100, this.effectImages[38]);
				} else if (introFrame >= 7 && introFrame < 14) {
					this.drawImageOffset(160, 150, this.effectImages[38]);
				} else if (introFrame >= 14 && introFrame < 21) {
					this.drawImageOffset(170, 130, this.effectImages[39]);
				} else if (introFrame >= 21 && introFrame < 28) {
					// Three copies 10 pixels apart, placed one sprite height above the player.
					for (int i = 0; i < 3; ++i) {
						this.drawImageOffset(Player.body.x
								+ Player.sprite.offsetX + i * 10, Player.body.y
								+ Player.sprite.offsetY - Player.sprite.height, this.effectImages[40]);
					}
				} else if (introFrame > 27) {
					// The target picture is placed 100 pixels above the screen y of the target
					// cell, and the blinking overlay 50 pixels above it.
					this.drawImageOffset(Battle.target.x - 50,
							controller.getField().screenY(
									Battle.targetCell.column,
									Battle.targetCell.row, Player.sprite.offsetX)
									- 100, this.altImages[Battle.event.imageIndex]);
					if (blink == 2) {
						this.drawImageOffset(Battle.target.x - 50,
								controller.getField().screenY(
										Battle.targetCell.column,
										Battle.targetCell.row, Player.sprite.offsetX)
										- 50, this.effectImages[41]);
					} else if (blink == 0) {
						this.drawImageOffset(Battle.target.x - 50,
								controller.getField().screenY(
										Battle.targetCell.column,
										Battle.targetCell.row, Player.sprite.offsetX)
										- 50, this.effectImages[42]);
					}
				}

				++introFrame;
				if (introFrame > 27) {
					introFrame = 28;
				}
				break;
			case 2:
				if (introStep < 2) {
					this.drawImageOffset(positions[0][0], positions[0][1], this.effectImages[5]);
				} else if (introStep >= 2 && introStep < 5) {
					this.drawImageOffset(positions[1][0], positions[1][1], this.effectImages[5]);
				} else if (introStep > 4) {
					this.drawImageOffset(49, 50, this.effectImages[2]);
					graphics.setColor(200, 100, 100);
					graphics.fillRect(barX, 58, 15, 11);
					graphics.setColor(100, 0, 0);
					graphics.fillRect(barWidth, 58, 5, 11);
					this.drawImageOffset(Battle.gaugeX, 57,
							this.effectImages[3]);
					this.drawImageOffset(Battle.gaugeX, 60,
							this.effectImages[3]);
				}

				if (introStep > 6) {
					this.drawActorEffects(Battle.actor);
				}

				++introStep;
				if (introStep > 6) {
					introStep = 7;
				}
				break;
			default:
				break;
		}

		++counter;
		if (counter > 7) {
			counter = 0;
		}

	}

	/**
	 * Phase 1 moves one effect between four screen corners, one corner per 10 steps of alertPhase;
	 * from 40 onward nothing is drawn. In phase 3, states 0 and 2 draw only the body parts, state
	 * 1 draws parts and sprites, and states 3 and up draw only the sprites.
	 */
	void drawAlertFrame(int phase) {
		int[][] offsets = new int[][]{{90, 190, 140, 190}, {85, 180, 145, 180},
				{70, 185, 140, 185}, {80, 190, 150, 190}, {80, 185, 150, 185},
				{75, 180, 155, 180}, {70, 175, 160, 175}, {80, 180, 150, 180},
				{65, 185, 165, 185}, {60, 180, 170, 180}};
		if (phase == 1) {
			if (alertPhase >= 0 && alertPhase < 10) {
				this.drawImageOffset(180, 240, this.effectImages[0]);
			} else if (alertPhase >= 10 && alertPhase < 20) {
				this.drawImageOffset(20, 40, this.effectImages[0]);
			} else if (alertPhase >= 20 && alertPhase < 30) {
				this.drawImageOffset(180, 40, this.effectImages[0]);
			} else if (alertPhase >= 30 && alertPhase < 40) {
				this.drawImageOffset(20, 240, this.effectImages[0]);
			}
		} else if (phase == 3) {
			if (Battle.actor.state < 3) {
				this.drawBodyParts(Battle.actor);
			}

			if (Battle.actor.state != 1 && Battle.actor.state < 3) {
				return;
			}

			this.drawPlayerSprite(Battle.actor.x - 20, Battle.actor.y
					+ 15, this.effectImages[7]);
			this.drawPlayerSprite(Battle.actor.x + 40, Battle.actor.y
					+ 20, this.effectImages[6]);

			// Draws ten pairs of effects from the offsets table, shifted 40 left and moved
			// vertically by the actor's offset minus 25.
			for (int i = 0; i < 10; ++i) {
				this.drawPlayerSprite(offsets[i][0] - 40, offsets[i][1]
						+ Battle.actor.offset - 25, this.effectImages[4]);
				this.drawPlayerSprite(offsets[i][2] - 40, offsets[i][3]
						+ Battle.actor.offset - 25, this.effectImages[5]);
			}
		}

	}

	/**
	 * Draws one frame of an attack animation. In style 1, rising sprites appear as alertPhase
	 * passes 8, 10 up to 18, each climbing 5 pixels per unit of alertPhase; at 12, image 26 sits
	 * at y 105. In style 3, state 4 takes two calls: the first draws image 25 and sets offset 1,
	 * the second draws image 24, moves the state to 5 and triggers the pending event, so that
	 * event fires once.
	 */
	void playAnimation(int style) {
		switch (style) {
			case 1:
				if (alertPhase > 0 && alertPhase < 4) {
					this.drawSpriteAt(165, 140, this.effectImages[24]);
				} else if (alertPhase >= 4) {
					this.drawSpriteAt(155, 135, this.effectImages[25]);
				}

				if (alertPhase > 8) {
					this.drawSpriteAt(110, 165 - alertPhase * 5,
							this.effectImages[26]);
				}

				if (alertPhase > 10) {
					this.drawSpriteAt(115, 185 - alertPhase * 5,
							this.effectImages[27]);
				}

				if (alertPhase > 12) {
					this.drawSpriteAt(110, 205 - alertPhase * 5,
							this.effectImages[27]);
				}

				if (alertPhase > 14) {
					this.drawSpriteAt(115, 225 - alertPhase * 5,
							this.effectImages[27]);
				}

				if (alertPhase > 16) {
					this.drawSpriteAt(120, 245 - alertPhase * 5,
							this.effectImages[27]);
				}

				if (alertPhase > 18) {
					this.drawSpriteAt(125, 265 - alertPhase * 5,
							this.effectImages[27]);
				}

				if (Player.body.action == 77) {
					if (effectPhase % 2 == 0) {
						this.drawImageOffset(Player.body.x + 50,
								Player.body.y + 20, this.effectImages[28]);
					} else if (effectPhase % 2 == 1) {
						this.drawImageOffset(Player.body.x + 50,
								Player.body.y + 20, this.effectImages[29]);
					}
				}
				break;
			case 3:
				if (Battle.actor.state == 4) {
					if (Battle.actor.offset == 0) {
						this.drawSpriteAt(155, 135, this.effectImages[25]);
						Battle.actor.offset = 1;
					} else if (Battle.actor.offset == 1) {
						this.drawSpriteAt(165, 140, this.effectImages[24]);
						Battle.actor.state = 5;
						controller.getField().trigger(Battle.pendingEvent);
					}
				} else if (Battle.actor.state <= 3 || Battle.actor.state == 6) {
					if (alertPhase > 0 && alertPhase < 4) {
						this.drawSpriteAt(165, 140, this.effectImages[24]);
					} else if (alertPhase >= 4) {
						this.drawSpriteAt(155, 135, this.effectImages[25]);
					}
				}

				this.drawActorTrail(Battle.actor);
				break;
			default:
				break;
		}

		// Advanced after drawing, so each frame shows the previous value; the cap of 60 keeps
		// later frames at their final positions.
		alertPhase += 4;
		if (alertPhase >= 60) {
			alertPhase = 60;
		}

		++effectPhase;
		if (effectPhase > 7) {
			effectPhase = 0;
		}

	}

	/**
	 * Runs the charging attack. effectPhase advances first, so this frame's parity uses the new
	 * value. While the event state is 1 or 2, the actor flashes in place for 19 steps, then moves
	 * 8 pixels left per step for the next 31, and after step 50 the event moves to state 3.
	 */
	void updateAttack(int style) {
		++effectPhase;
		if (effectPhase > 7) {
			effectPhase = 0;
		}

		if (Battle.event.state == 1 || Battle.event.state == 2) {
			++alertPhase;
			if (alertPhase < 20) {
				if (effectPhase % 2 == 0) {
					this.drawImageOffset(Battle.actor.x, Battle.actor.y,
							this.effectImages[0]);
				} else if (effectPhase % 2 == 1) {
					this.drawImageOffset(Battle.actor.x, Battle.actor.y,
							this.effectImages[1]);
				}
			}

			if (alertPhase >= 20 && alertPhase <= 50) {
				Battle.actor.x -= 8;
				if (effectPhase % 2 == 0) {
					this.drawImageOffset(Battle.actor.x, Battle.actor.y,
							this.effectImages[2]);
				} else if (effectPhase % 2 == 1) {
					this.drawImageOffset(Battle.actor.x, Battle.actor.y,
							this.effectImages[3]);
				}

				// the moving actor reached the player
				if (Battle.actor.x + 12 > Player.body.x
						+ Player.sprite.offsetX - 18
						&& Battle.actor.x + 12 < Player.body.x
						+ Player.sprite.offsetX + 23) {
					Battle.event.state = 2;
				}
			}

			if (alertPhase > 50) {
				Battle.event.state = 3;
			}
		}

		// Checked after the block above, so the call that reaches state 3 also updates every enemy
		// up to lastEnemy, skipping those in state -1.
		if (Battle.event.state == 3) {
			for (int i = 0; i <= Battle.event.lastEnemy; ++i) {
				if (Battle.enemies[i].state != -1) {
					this.updateActor(Battle.enemies[i]);
				}
			}
		}

	}
}
