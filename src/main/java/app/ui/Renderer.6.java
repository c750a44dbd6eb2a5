/*
 * Loads groups of images from numbered resource packs into shared image arrays, releases them
 * again, and draws the title menu, option lists, loading bar, header numbers, gauges and digit
 * strings on a 240x320 screen. Each load method opens one pack, fills fixed slots by entry index
 * and closes the pack. Any exception is caught and only printed, so slots not yet reached stay as
 * they were. Each release method nulls the same slots and then usually calls System.gc, so a load
 * must come before any drawing that reads those slots. All drawing goes through the static
 * graphics field, and introStep2 counts frames shared by drawLoadingBar, drawOptionSelection and
 * skipIntro.
 */
package app.ui;

import game.model.PlayerState;
import game.model.SpriteData;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is one section of the Renderer class. It covers loading and releasing the image sets
// and drawing the menus, headers and HUD pieces. Members declared in other sections and used here:
//   public void paintBackground()
//   public void showScreen(int, boolean)
//   void drawBanners()
//   public void drawImageAt(int, int, int, int, Image)
//   public void drawImageHCenter(int, int, int, int, Image)
//   public void drawImageHCenterFloat(int, int, int, int, Image)
//   public void drawImageAtFloat(int, int, int, int, Image)
//   public void drawRegionAtFloat(int, int, int, int, Image)
//   public void drawImageOffset(int, int, Image)
//   private void drawMenuPanel(int, boolean)
//   public void drawLines(String, int)
//   void drawSpritePair(int, int, int, int, Image)
//   void drawHeader(int, int, int, int, Image)
public class Renderer extends Canvas implements Runnable {
    static int x;
    public static final int halfWidth = 160;
    public static final float scale = 1f;
    public static Image panelImage;
    public static String[] labels;
    public static boolean dialogOpen;
    public static int pendingAction;
    /**
     * Shared drawing target that every draw method in this section writes to, including the clip
     * changes made in drawLoadingBar and drawClippedImage.
     */
    public static Graphics graphics;
    /**
     * Frame counter for the intro transitions: 0 and 1 select transition frames in
     * drawOptionSelection, and drawLoadingBar uses it as the strip frame index, capped at 18.
     */
    public static int introStep2;
    int menuIndex;
    public static int phase;
    /**
     * Kept at or below 100 by handleEnergyFull once it reaches the cap.
     */
    public static int energy;
    Image[] buttonImages2;
    Image[] numberSymbols;
    Image[] frameImages;
    int cellCoords[][];
    int frameSizes[][];
    int boxBounds[][];
    int menuX;
    long frameTicks;
    Image[] buttonImages3;
    Image[] introIcons;
    Image[] effectImages3;
    public static Image[] bottomImages;
    Image[] bossIcons;
    /**
     * Used by drawMenuOptions as the number of option rows and, plus one, as the divisor of the
     * panel height for row spacing; the option tables there have five rows, so it must not exceed
     * 5.
     */
    byte buyState;
    public static Image[] extraSprites;
    Image[] iconImages;
    Image[] digitImagesSmall;
    Image[] digitImagesLarge;
    Image arrowImage;
    static Image[] bottomImagesC;
    static Image[] bottomImagesB;
    Image[] bonusImages;
    Image[] arrowIcons;
    public static Image[] charImages;
    public static Image[] characterImages;
    /**
     * Indexed [i][slot]; the boss, Madoki and Ninja loaders fill different slot ranges of row i,
     * up to slot 11.
     */
    public static Image[][] bossImages;
    public static Image[] cornerImages;
    public static Image[][] bossExtraImages;
    Image[] hudImagesA;
    Image[] digitImagesA;
    Image[] altImages;
    Image[] altImages2;
    Image backgroundImage2;
    Image[] cardIcons;
    int counts[];
    int costTable[];
    int cursor;
    private ResourceLoader loader;
    public static Image endingImage;
    MainCanvas controller;
    public static Image[] images;

    /**
     * Does anything only when energy is at least 100: it clamps energy to 100, clears and resets
     * the message box, plays sounds 0 and 29 and shows message 26. It returns true only when i is
     * 0, which also sets KeyHandler.firstRun. For i 1 or 2 it clears firstRun and returns false,
     * and below 100 it always returns false.
     */
    public boolean handleEnergyFull(int i) {
        if (energy >= 100) {
            energy = 100;
            controller.getMessageBox().clear();
            controller.getSound().play((byte) 0);
            controller.getMessageBox().reset();
            controller.getSound().play((byte) 29);
            controller.getMessageBox().show(20, null, (byte) 26);
            switch (i) {
                case 0:
                    KeyHandler.firstRun = true;
                    return true;

                case 1:
                case 2:
                    KeyHandler.firstRun = false;
                    break;
            }
        }
        return false;
    }

    /**
     * Shows one 102x46 frame of the horizontal strip introIcons[15] through a clip at (69,137).
     * For example, introStep2 = 3 draws the strip at x = 69 - 3*102 = -237, so the fourth frame
     * lands in the clip. The anchor 20 is TOP|LEFT, and the clip is reset to the full screen
     * afterwards.
     */
    public void drawLoadingBar() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
        int i = 69;
        int j = 137;
        graphics.setClip(i, j, 102, 46);
        int drawX = introStep2;
        if (drawX > 18)
            drawX = 18;
        graphics.drawImage(introIcons[15], i - drawX * 102, j, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    public void releaseLogoImages() {
        introIcons[15] = null;
        introIcons[16] = null;
        introIcons[17] = null;
        System.gc();
    }

    /**
     * Reads the logo straight from a resource path rather than through loader; on failure only a
     * message is printed and slot 15 keeps its old value.
     */
    public void loadLogoImage() {
        try {
            introIcons[15] = Image.createImage("/img/logo.png");
        } catch (Exception exception) {
            System.out.println("LogoImgInit() Error!");
        }
    }

    public void releaseBossImages() {
        int z = 0;
        for (z = 0; z < 10; z++)
            bossImages[0][z] = null;

        for (z = 0; z < 2; z++)
            bossExtraImages[0][z] = null;

        System.gc();
    }

    /**
     * Pack 28 entries 0-9 go into bossImages[0][0..9], and entries 10 and 11 go into
     * bossExtraImages[0][0..1]; releaseBossImages clears exactly these twelve slots.
     */
    public void loadBossImages() {
        try {
            loader.openPack((byte) 28);
            int z = 0;
            for (z = 0; z <= 9; z++)
                bossImages[0][z] = loader.loadImage((byte) 28, z);

            bossExtraImages[0][0] = loader.loadImage((byte) 28, 10);
            bossExtraImages[0][1] = loader.loadImage((byte) 28, 11);
            loader.closePack((byte) 28);
        } catch (Exception exception) {
            System.out.println("MadoBossInit() Error");
        }
    }

    /**
     * Mirrors loadMadokiImages: slots 0-4 are always cleared, and the sixth image or the extra
     * image is cleared only for the same j that loaded it.
     */
    public void releaseMadokiImages(int i, int j) {
        int z;
        for (z = 0; z < 5; z++)
            bossImages[i][z] = null;

        if (j == 18)
            bossImages[i][5] = null;
        else if (j == 17)
            bossExtraImages[i][0] = null;
        System.gc();
    }

    /**
     * j picks the first pair of pack 29 entries: j = 16 gives entries 0 and 1, j = 17 gives 2 and
     * 3, and j = 18 gives 4 and 5. Slots 2-4 always take entries 6-8, since k + 4 maps k = 2 to 6.
     * j = 18 adds entry 9 into slot 5, and j = 17 adds entry 10 into bossExtraImages[i][0].
     */
    public void loadMadokiImages(int i, int j) {
        try {
            loader.openPack((byte) 29);
            int first = (j - 16) * 2;
            bossImages[i][0] = loader.loadImage((byte) 29, first);
            bossImages[i][1] = loader.loadImage((byte) 29, first + 1);
            for (int k = 2; k <= 4; k++)
                bossImages[i][k] = loader.loadImage((byte) 29, k + 4);

            if (j == 18)
                bossImages[i][5] = loader.loadImage((byte) 29, 9);
            else if (j == 17)
                bossExtraImages[i][0] = loader.loadImage((byte) 29, 10);
            loader.closePack((byte) 29);
        } catch (Exception exception) {
            System.out.println("MadokiImgInit() Error");
        }
    }

    /**
     * Draws the fixed title decorations at set positions and then the banners. It reads introIcons
     * slots 0-4, 7 and 9-13, which are exactly the slots loadMainMenuImages fills when its flag is
     * true.
     */
    public void drawMenuSprites() {
        graphics.setColor(0, 0, 0);
        drawImageAtFloat(22, 38, 0, 0, introIcons[9]);
        drawRegionAtFloat(9, 42, 0, 0, introIcons[4]);
        drawRegionAtFloat(188, 40, 0, 0, introIcons[7]);
        drawRegionAtFloat(37, 33, 0, 0, introIcons[0]);
        drawRegionAtFloat(139, 34, 0, 0, introIcons[2]);
        drawRegionAtFloat(8, 65, 0, 0, introIcons[1]);
        drawRegionAtFloat(171, 67, 0, 0, introIcons[3]);
        drawImageAtFloat(32, 60, 0, 0, introIcons[10]);
        drawRegionAtFloat(27, 215, 48, 28, introIcons[12]);
        drawImageAt(175, 202, 49, 40, introIcons[13]);
        drawImageHCenterFloat(43, 28, 0, 0, introIcons[11]);
        drawBanners();
    }

    /**
     * Clears more than loadMainMenuImages fills (all 19 bottomImages, button slots 0-9 and icon
     * slots 0-19), so calling it also drops images placed by loadMaskImages and loadLogoImage.
     */
    public void releaseMainMenuImages() {
        arrowImage = null;
        effectImages3[1] = null;
        int i = 0;
        for (i = 0; i < 19; i++)
            bottomImages[i] = null;

        for (i = 0; i <= 9; i++)
            buttonImages3[i] = null;

        for (i = 0; i <= 19; i++)
            introIcons[i] = null;

        System.gc();
    }

    /**
     * skipped starts at 2, so each slot reads entry k + 2 - skipped. Tracing this gives: slots 0-5
     * take entries 0-5, slots 10-11 take 6-7, slots 14-15 take 8-9, and slots 6-9, 12-13 and 16-18
     * are left untouched. These loaded slots are the normal and highlighted frames that
     * drawMenuOptions reads.
     */
    public void loadMainMenuImages(boolean flag) {
        try {
            int skipped = 2;
            loader.openPack((byte) 8);
            // slots with no image in the pack shift the following indices down
            for (int k = 0; k <= 18; k++)
                if (k + 2 == 8 || k + 2 == 9 || k + 2 == 10 || k + 2 == 11 || k + 2 == 14 || k + 2 == 15 ||
                        k + 2 == 18 || k + 2 == 19 || k + 2 == 20)
                    skipped++;
                else
                    bottomImages[k] = loader.loadImage((byte) 8, k + 2 - skipped);

            loader.closePack((byte) 8);
            // Pack 9 entries 12-15 go into button slots 0-3 and entry 16 into slot 7, the same
            // layout loadMaskImages produces.
            loader.openPack((byte) 9);
            arrowImage = loader.loadImage((byte) 9, 11);
            buttonImages3[0] = loader.loadImage((byte) 9, 12);
            buttonImages3[1] = loader.loadImage((byte) 9, 13);
            buttonImages3[2] = loader.loadImage((byte) 9, 14);
            buttonImages3[3] = loader.loadImage((byte) 9, 15);
            buttonImages3[7] = loader.loadImage((byte) 9, 16);
            loader.closePack((byte) 9);
            if (flag) {
                loader.openPack((byte) 5);
                int j = 0;
                for (j = 0; j <= 4; j++)
                    introIcons[j] = loader.loadImage((byte) 5, j);

                introIcons[7] = loader.loadImage((byte) 5, 7);
                for (j = 9; j <= 13; j++)
                    introIcons[j] = loader.loadImage((byte) 5, j);

                loader.closePack((byte) 5);
            }
        } catch (Exception exception) {
            System.out.println("MainMenuImgInit() Error!");
        }
    }

    /**
     * Paints the background and title sprites and sets up five options with the arrow at x 80.
     * When flag is set, j = 0 shows message 4 at once, while any other j shows it delayed and
     * draws the options at MenuState.cursor. In both cases the method returns before the
     * transition frame. Without flag, it draws the first transition frame, effectImages3[3].
     */
    public void showMenu(int i, boolean flag, int j) {
        int step = 0;
        paintBackground();
        drawMenuSprites();
        buyState = 5;
        menuX = 80;
        if (flag) {
            buyState = 5;
            menuX = 80;
            if (j == 0)
                controller.getMessageBox().show(10, null, (byte) 4);
            else {
                controller.getMessageBox().showDelayed(50, null, (byte) 4);
                drawMenuOptions(MenuState.cursor, false);
            }
            return;
        }
        if (step == 0) {
            drawImageAt(25, 95, 126, 142, effectImages3[3]);
        }
        if (step == 1) {
            drawImageAt(63, 105, 117, 145, effectImages3[4]);
        }
    }

    public void drawBlackScreen() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        drawBanners();
    }

    /**
     * Centres bottomImagesC[1] horizontally; for example, a 100 px wide image gives l = 70. In
     * display mode 0 it draws digit i, a separator, digit k and a closing image at 20 px steps. In
     * other modes only digit i and one separator are drawn, shifted 15 px right. i and k index
     * bottomImagesB, which loadNumberImages fills at slots 0-10.
     */
    public void drawHeaderNumbers(int i, int k) {
        int l = (240 - bottomImagesC[1].getWidth()) / 2;
        int j = 35;
        if (Game.displayMode == 0) {
            drawImageAt(l, j, 0, 0, bottomImagesC[1]);
            drawImageAt(l + 10, j + 10, 0, 0, bottomImagesB[i]);
            drawImageAt(l + 30, j + 10, 0, 0, bottomImagesC[2]);
            drawImageAt(l + 50, j + 10, 0, 0, bottomImagesB[k]);
            drawImageAt(l + 70, j + 10, 0, 0, bottomImagesC[3]);
        } else {
            drawImageAt(l, j, 0, 0, bottomImagesC[1]);
            drawImageAt(l + 25, j + 10, 0, 0, bottomImagesB[i]);
            drawImageAt(l + 45, j + 10, 0, 0, bottomImagesC[2]);
        }
    }

    /**
     * When i is 1 it builds four lines from a fixed heading, the chapter title and the chapter
     * name, both indexed by chapter - 1, so chapter must be at least 1. It then draws them with
     * drawLines at 120.
     */
    public void drawChapterTitle(int i) {
        graphics.setColor(0, 0, 0);
        drawHeader(63, 87, 117, 145, panelImage);
        if (i == 1)
            drawLines((new StringBuffer()).append("\u4FEE\u7149\u4E4B\u7AE0\r\n").append(Strings.chapterTitles[GameData.Stats.chapter - 1]).append("\r\n").append(Strings.chapterNames[GameData.Stats.chapter - 1]).append("\r\n").append("\u958B\u59CB").append("\u3002").
                    toString(), 120);
    }

    public void releaseMaskImages() {
        for (int i = 0; i <= 4; i++) {
            arrowIcons[i] = null;
            bonusImages[i] = null;
        }

        backgroundImage2 = null;
        arrowImage = null;
        for (int i = 0; i < 10; i++)
            buttonImages3[i] = null;

        System.gc();
    }

    /**
     * Odd and even entries are interleaved: entries 0, 2, 4, 6 and 8 go to arrowIcons, and 1, 3,
     * 5, 7 and 9 go to bonusImages. Entry 10 is the background and entry 11 is the arrow.
     */
    public void loadMaskImages() {
        try {
            loader.openPack((byte) 9);
            for (int i = 0; i <= 4; i++) {
                arrowIcons[i] = loader.loadImage((byte) 9, i * 2);
                bonusImages[i] = loader.loadImage((byte) 9, i * 2 + 1);
            }

            backgroundImage2 = loader.loadImage((byte) 9, 10);
            arrowImage = loader.loadImage((byte) 9, 11);
            // slots with no image in the pack shift the following indices down
            int skipped = 0;
            // Entries 16-18, 20 and 21 are skipped, so slots 0-3 take entries 12-15, slot 7 takes
            // entry 16, and slots 4-6, 8 and 9 stay unset.
            for (int j = 0; j <= 9; j++)
                if (12 + j == 16 || 12 + j == 17 || 12 + j == 18 || 12 +
                        j == 20 || 12 + j == 21)
                    skipped++;
                else
                    buttonImages3[j] = loader.loadImage((byte) 9, 12 + j - skipped);

            loader.closePack((byte) 9);
        } catch (Exception exception) {
            System.out.println("MaskImgInit() Error");
        }
    }

    /**
     * Key states 4, 5 and 6 hand drawing to showScreen, to drawMenuPanel or to nothing, so the
     * option list is drawn only in other states.
     */
    public void drawMenuOptions(int selected, boolean flag) {
        if (KeyHandler.state == 4) {
            showScreen(MenuState.cursor, true);
            return;
        } else if (KeyHandler.state == 5) {
            drawMenuPanel(MenuState.cursor, true);
            return;
        } else if (KeyHandler.state == 6) {
            return;
        }
        drawHeader(63, 105, 117, 145, panelImage);
        int offset = 10;
        // x positions of the five rows; the first works out to 93 and the last to 95.
        int positions[][] = {{93 - offset / 2 + 5, 119, 0}, {94, 145, 0}, {94, 170, 0}, {108, 195, 0},
                {93 - offset + 10 + 2, 219, 0}};
        // normal and highlighted frame of each option
        int frames[][] = {{0, 1}, {14, 15}, {2, 3}, {4, 5}, {10, 11}};
        int sizes[][] = {{57, 15, 0, 0}, {59, 15, 0, 0}, {57, 15, 0, 0}, {45, 15, 0, 0}, {59, 15, 0, 0}};
        // Rows sit panelHeight/(buyState+1) apart, starting 17 px below the vertically centred
        // panel top. For example, a panel 145 high with buyState 5 gives a top of 87, a step of 24
        // and selection 2 at 152, and the arrow is drawn 11 px lower, 8 px left of centre.
        int arrowY = (320 - panelImage.getHeight()) / 2 + (panelImage.getHeight() / (this.buyState + 1)) * selected + 17;
        drawImageAt((240 - arrowImage.getWidth()) / 2 - 8, arrowY + 11, 0, 0, arrowImage);
        // buyState is the number of options
        for (int i = 0; i < buyState; i++) {
            int k = (320 - panelImage.getHeight()) / 2 + (panelImage.getHeight() / (this.buyState + 1)) * i + 17;

            // The selected row uses its highlighted frame, frames[i][1]; every other row uses its
            // normal frame, frames[i][0].
            if (selected == i) {
                drawImageHCenter(positions[i][0], k, sizes[i][0], sizes[i][1], bottomImages[frames[i][1]]);
            } else {
                drawImageHCenter(positions[i][0], k, sizes[i][0], sizes[i][1], bottomImages[frames[i][0]]);
            }
        }
    }

    public void releaseNinjaImages(int i) {
        int z = 0;
        z = 0;
        for (z = 0; z < 4; z++)
            bossImages[i][z] = null;

        for (z = 0; z < 4; z++)
            cornerImages[z] = null;

        bossImages[i][5] = null;
        bossImages[i][10] = null;
        bossImages[i][11] = null;
        System.gc();
    }

    /**
     * Pack 30 entries 0-3 fill the shared cornerImages, which are not kept per row, and entries
     * 4-7 fill bossImages[i][0..3]. Entries 8, 9 and 10 go into slots 5, 10 and 11; slot 4 is left
     * untouched.
     */
    public void loadNinjaImages(int i, int j) {
        try {
            loader.openPack((byte) 30);
            int z = 0;
            for (z = 0; z <= 3; z++) {
                cornerImages[z] = loader.loadImage((byte) 30, z);
                bossImages[i][z] = loader.loadImage((byte) 30, z + 4);
            }

            bossImages[i][5] = loader.loadImage((byte) 30, 8);
            bossImages[i][10] = loader.loadImage((byte) 30, 9);
            bossImages[i][11] = loader.loadImage((byte) 30, 10);
            loader.closePack((byte) 30);
        } catch (Exception exception) {
            System.out.println("NinjaInit() Error");
        }
    }

    public void releaseNpcAuroraImages() {
        for (int i = 0; i < 4; i++)
            charImages[i] = null;

        System.gc();
    }

    /**
     * Fills charImages[0..3] from pack 31 entries 0-3; releaseNpcAuroraImages clears the same four
     * slots.
     */
    public void loadNpcAuroraImages() {
        try {
            loader.openPack((byte) 31);
            for (int i = 0; i <= 3; i++)
                charImages[i] = loader.loadImage((byte) 31, i);

            loader.closePack((byte) 31);
        } catch (Exception exception) {
            System.out.println("NpcAuroraInit() Error");
        }
    }

    public void releaseNpcComboImages() {
        for (int i = 0; i < 4; i++)
            characterImages[i] = null;

        System.gc();
    }

    /**
     * Fills characterImages[0..3] from pack 32 entries 0-3; releaseNpcComboImages clears the same
     * four slots.
     */
    public void loadNpcComboImages() {
        try {
            loader.openPack((byte) 32);
            for (int i = 0; i <= 3; i++)
                characterImages[i] = loader.loadImage((byte) 32, i);

            loader.closePack((byte) 32);
        } catch (Exception exception) {
            System.out.println("NpcComboInit() Error");
        }
    }

    /**
     * Scales the game's ratio of k to l by 8/90 into whole units that are 3 px each. For example,
     * a ratio of 45 gives 4 units, a 12 px red bar inside the 18x4 white frame. Any positive k
     * whose units round to zero still shows one unit.
     */
    public void drawGauge(int i, int j, int k, int l) {
        int fill = 0;
        fill = controller.getGame().ratio(k, l);
        fill = 8 * fill / 90;
        if (fill <= 0 && k > 0)
            fill = 1;
        graphics.setColor(250, 250, 250);
        graphics.fillRect(i, j, 18, 4);
        graphics.setColor(250, 0, 0);
        graphics.fillRect(i + 1, j + 1, fill * 3, 2);
    }

    /**
     * l picks the image set, with 4 and any higher value both using cardIcons, which
     * loadNumberImages fills only in display mode 1. splitDigits(k) prepares positions 0-10, and
     * digitAt returns -1 for an empty position.
     */
    public void drawAlignedIcons(int i, int j, int k, int l, int align) {
        int offset = 0;
        int width = 0;
        Image digits[] = null;
        if (l == 0)
            digits = hudImagesA;
        else if (l == 1)
            digits = digitImagesA;
        else if (l == 2)
            digits = altImages;
        else if (l == 3)
            digits = altImages2;
        else if (l == 4)
            digits = cardIcons;
        else
            digits = cardIcons;
        controller.getGame().splitDigits(k);
        // Align 0 walks positions 10 down to 0, skipping empty ones, and draws left to right
        // starting at x = i.
        if (align == 0) {
            int pos = 10;
            do {
                if (pos < 0)
                    break;
                if (controller.getGame().digitAt(pos) != -1) {
                    width = digits[controller.getGame().digitAt(pos)].getWidth();
                    drawImageOffset(i + offset, j, digits[controller.getGame().digitAt(pos)]);
                    offset += width;
                }
                pos--;
            } while (true);
        } else if (align == 1) {
            // Align 1 first sums the widths of all non-empty positions, then starts at i + width/2
            // and steps left by each image's width, so the string spans roughly i - width/2 to i +
            // width/2.
            for (int pos = 0; pos <= 10; pos++)
                if (controller.getGame().digitAt(pos) != -1)
                    width += digits[controller.getGame().digitAt(pos)].getWidth();

            int half = width / 2;
            int next = 0;
            do {
                // This loop and the align 2 loop stop at the first empty position rather than
                // skipping it.
                if (next > 10 || controller.getGame().digitAt(next) == -1)
                    break;
                width = digits[controller.getGame().digitAt(next)].getWidth();
                drawImageOffset((i - offset) + half, j, digits[controller.getGame().digitAt(next)]);
                offset += width;
                next++;
            } while (true);
        } else if (align == 2) {
            // Align 2 starts at x = i and steps left by each image's width, so position 0 is
            // placed at i and later positions further left.
            int pos = 0;
            do {
                if (pos > 10 || controller.getGame().digitAt(pos) == -1)
                    break;
                width = digits[controller.getGame().digitAt(pos)].getWidth();
                drawImageOffset(i - offset, j, digits[controller.getGame().digitAt(pos)]);
                offset += width;
                pos++;
            } while (true);
        }
    }

    /**
     * Clears every slot loadNumberImages can fill, but unlike the other release methods it does
     * not call System.gc.
     */
    private void releaseNumberImages() {
        int z = 0;
        for (z = 0; z < 10; z++) {
            bottomImagesB[z] = null;
            hudImagesA[z] = null;
            digitImagesA[z] = null;
            altImages[z] = null;
            altImages2[z] = null;
            cardIcons[z] = null;
            digitImagesSmall[z] = null;
            digitImagesLarge[z] = null;
        }

        bottomImagesB[10] = null;
        buttonImages2[0] = null;
        buttonImages2[1] = null;
        buttonImages2[2] = null;
        buttonImages2[3] = null;
        numberSymbols[0] = null;
        numberSymbols[1] = null;
        numberSymbols[2] = null;
    }

    /**
     * Pack 10 is laid out in blocks of ten per image set: entries 0-9 go to bottomImagesB, 10-19
     * to hudImagesA and so on up to 70-79. Entry 80 is bottomImagesB[10], entries 81-84 are
     * buttonImages2 and entries 85-87 are numberSymbols.
     */
    private void loadNumberImages() {
        try {
            loader.openPack((byte) 10);
            for (int i = 0; i < 10; i++) {
                bottomImagesB[i] = loader.loadImage((byte) 10, i);
                hudImagesA[i] = loader.loadImage((byte) 10, i + 10);
                digitImagesA[i] = loader.loadImage((byte) 10, i + 20);
                altImages[i] = loader.loadImage((byte) 10, i + 30);
                altImages2[i] = loader.loadImage((byte) 10, i + 40);
                if (Game.displayMode == 1)
                    cardIcons[i] = loader.loadImage((byte) 10, i + 50);
                digitImagesSmall[i] = loader.loadImage((byte) 10, i + 60);
                digitImagesLarge[i] = loader.loadImage((byte) 10, i + 70);
            }

            bottomImagesB[10] = loader.loadImage((byte) 10, 80);
            for (int j = 0; j <= 3; j++)
                buttonImages2[j] = loader.loadImage((byte) 10, j + 81);

            for (int k = 0; k <= 2; k++)
                numberSymbols[k] = loader.loadImage((byte) 10, k + 85);

            loader.closePack((byte) 10);
        } catch (Exception exception) {
            System.out.println("NumberImgInit() Error!");
        }
    }

    public void releaseOpeningImages() {
        int i = 0;
        for (i = 0; i <= 5; i++)
            bossIcons[i] = null;

        System.gc();
    }

    public void loadOpeningImages() {
        try {
            loader.openPack((byte) 11);
            int i = 0;
            for (i = 0; i <= 4; i++)
                bossIcons[i] = loader.loadImage((byte) 11, i);

            // Slot 5 holds the same reference as endingImage rather than an image read from the
            // pack, so releaseOpeningImages nulls only the array slot.
            bossIcons[5] = endingImage;
            loader.closePack((byte) 11);
        } catch (Exception exception) {
            System.out.println("OpeningImg_init error");
        }
    }

    /**
     * Reads Context.sprite.kind before the sprite is replaced: kind 6 clears extraSprites slots
     * 0-3, while other kinds clear only 0-1. It also clears all 16 slots of images. It then clears
     * the dialogs and installs a fresh player, a fresh sprite and step 0, in that order.
     */
    public void resetGameState() {
        int z = 0;
        for (z = 0; z < 16; z++) {
            images[z] = null;
            if (Context.sprite.kind == 6 && z < 4) {
                extraSprites[z] = null;
            } else if (z < 2) {
                extraSprites[z] = null;
            }

        }

        controller.getDialogs().clear();
        Context.player = new PlayerState();
        Context.sprite = new SpriteData();
        Context.step = 0;
    }

    /**
     * The first two calls draw the transition frames effectImages3[3] and [4], advancing
     * introStep2 each time. From step 2 onward it draws the panel, the title frame and the arrow
     * at the chosen box's y + 9. It then draws two options from boxBounds, frameSizes and
     * cellCoords, or a single fixed entry when the menu is locked.
     */
    public void drawOptionSelection(int selected, int option) {
        paintBackground();
        drawMenuSprites();
        if (introStep2 == 0) {
            drawImageAt(25, 95, 126, 142, effectImages3[3]);
            introStep2++;
        } else if (introStep2 == 1) {
            drawImageAt(63, 105, 117, 145, effectImages3[4]);
            introStep2++;
        } else {
            drawSpritePair(63, 105, 117, 145, panelImage);
            graphics.setColor(0, 0, 0);
            drawImageAt(92, 122, 57, 15, bottomImages[1]);
            drawImageOffset(menuX, boxBounds[option][1] + 9, arrowImage);

            int j;
            if (GameData.menuLocked == false) {
                for (int k = 0; k < 2; k++) {
                    j = 0;
                    // Option 0 is drawn 3 px to the right of its box's x position.
                    if (k == 0)
                        j = 3;

                    if (option == k) {
                        drawImageAt(boxBounds[k][0] + j, boxBounds[k][1], frameSizes[k][0], frameSizes[k][1], bottomImages[cellCoords[k][1]]);
                    } else {
                        drawImageAt(boxBounds[k][0] + j, boxBounds[k][1], frameSizes[k][0], frameSizes[k][1], bottomImages[cellCoords[k][0]]);
                    }
                }

            } else {
                drawImageOffset(menuX, 174, arrowImage);
                drawImageAt(93, 165, 59, 15, bottomImages[15]);
            }
        }
    }

    /**
     * Saves the current clip and clips to the destination rectangle. It then draws the whole image
     * shifted by (srcX, srcY), so that region of the source lands at (x, y), and finally restores
     * the clip. For example, srcX 20 draws the image at x - 20, so source column 20 appears at x.
     */
    private void drawClippedImage(Image image, int x, int y, int width, int height, int srcX, int srcY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Clears introIcons slots 20 and 21 as well, so introIcons must have at least 22 entries;
     * releaseMainMenuImages clears only up to slot 19.
     */
    public void releaseStageImages2() {
        introIcons[5] = null;
        introIcons[6] = null;
        introIcons[8] = null;
        introIcons[14] = null;
        introIcons[17] = null;
        introIcons[18] = null;
        introIcons[20] = null;
        introIcons[21] = null;
        System.gc();
    }

    /**
     * Jumps drawOptionSelection past both transition frames; drawLoadingBar then shows strip frame
     * 2.
     */
    public void skipIntro() {
        introStep2 = 2;
    }
}
