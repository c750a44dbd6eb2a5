/*
 * Draws the game's screens and manages the images behind them on a 240 by 320 canvas. It covers
 * the equip dialog, the help panel, the intro scene, the loading screen and the boss sprite sets.
 * Image groups are loaded through the resource loader with an open, get and close sequence, and
 * released by nulling array slots. The static counter energy ties the loading screen to
 * handleMenuAction. handleMenuAction runs one load step per call and advances energy by 10.
 * drawLoadingScreen turns that same value into the red progress bar.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer extends Canvas implements Runnable {
    static int digitPhase;
    public static final float scale = 1.0F;
    public static int digitMode;
    /**
     * Page count for each help topic, indexed by selectedItem; renderMessage prints it as the
     * total in the page label.
     */
    public static int[] itemCounts2;
    /**
     * Index into Strings.helpPages of each help topic's first page; renderMessage adds the current
     * page number to it.
     */
    public static int[] itemStartIndexes;
    public static Image panelImage;
    public static final boolean debugEnabled = false;
    public static int appPhase;
    public static int acceleration;
    public static Graphics graphics;
    Image[] frameIcons;
    public static int introStep2;
    int sceneStep;
    public static int pendingAction;
    /**
     * Loading progress in steps of 10. resetState sets it to 0, handleMenuAction adds 10 per call,
     * and drawLoadingScreen shows it as a number and as the bar width.
     */
    public static int energy;
    public static int selectedItem;
    /**
     * Help panel state: 0 draws the topic list and 1 draws a page of the selected topic.
     */
    public static int panelMode;
    Image[] buttonImages2;
    int animFrame3;
    Image[] arrowIcons;
    public static int pageTurn;
    Image[] bannerImages;
    int[][] cellCoords;
    int[][] frameSizes;
    int[][] boxBounds;
    int menuX;
    long frameTicks;
    public static int scrollOffsetY;
    public static int scrollOffsetX;
    int hintShown;
    private Image[] frameImages;
    Image[] buttonImages3;
    Image[] introIcons;
    Image[] effectImages3;
    public static Image[] bottomImages;
    Image[] bossIcons;
    byte buyState;
    private int alignMode;
    private int boundsW;
    private int boundsX;
    private int boundsH;
    /**
     * Result of handleKey's match: 1 to 4 for the four GameData characters, 5 for any other key.
     */
    public static int lastCharKind;
    public static int subIndex;
    Image[] backgrounds;
    Image[] cardImages;
    Image[] iconImages;
    Image[] bulletIcons;
    Image[] effectIcons;
    Image[] hudIcons;
    Image[] coinIcons;
    Image[] digitImagesSmall;
    Image[] digitImagesLarge;
    static Image[] bottomImagesC;
    static Image[] bottomImagesB;
    Image[] bossImages2;
    Image[] equipIcons;
    public static Image[] charImages;
    /**
     * Boss sprites indexed by group, then slot; loadHwangImages fills slots 0 to 6 depending on
     * kind.
     */
    public static Image[][] bossImages;
    public static Image[][] bossExtraImages;
    Image[] itemImages;
    Image[] dialogIcons;
    Image[] altImages;
    Image[] altImages2;
    Image[] stageImages;
    Image[] spriteImages;
    Image overlayImage;
    Image[] cardIcons;
    int[] priceTable;
    int[] counts;
    public static int gold;
    public static int effectPhase;
    public static int alertPhase;
    public static int offsetX2;
    public static int scrollY;
    public static int spawnCounter;
    public static int spinAngle;
    public static int hitCount;
    public static int offsetY;
    long cost;
    boolean busy;
    public static int barX;
    public static int barWidth;
    int difficulty;
    int doubleFlag;
    int bulletCount;
    int fireDelay;
    int cursor;
    private ResourceLoader imageLoader;
    public static Image endingImage;
    Host controller;
    public static Image[] images;
    public static int frameCount;

    /**
     * Panel is 160 px square, starting at x 40 (centre 120 minus 80) and y 80, so it spans x 40 to
     * 200 on the 240 px screen.
     */
    public void drawEquipDialog() {
        String label = "";
        int centerX = 120;
        int left = centerX - 80;
        int top = 80;
        drawFrameBox(left, top, 160, 160);
        drawIcon(centerX - 25, top + 11, equipIcons[Game.equipIndex]);
        graphics.setColor(255, 255, 0);
        // The right edge of "<<" ends 33 px left of centre, mirroring ">>", which starts 33 px
        // right of centre.
        drawTextAt(centerX - 33 - textWidth("<<", -1), top + 30, "<<");
        drawTextAt(centerX + 33, top + 30, ">>");
        String[] lines = MathUtil.split(Strings.itemDescriptions[Game.equipIndex], "\r\n");
        graphics.setColor(255, 255, 255);
        // Description starts at 80 + 12 + 48 + 6 + 20 - 15 = 151, so it sits below the icon and
        // arrows; each further line moves down 18 px.
        int lineY = top + 12 + 48 + 6 + 20 - 15;
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            drawTextAt(centerX - textWidth(lines[i], -1) / 2, lineY, lines[i]);
            lineY += 18;
        }
        String owned = new StringBuffer().append("[擁有").append(GameData.player.itemCounts[Game.equipIndex]).append("个]").toString();
        graphics.setColor(0, 255, 64);
        drawTextAt(centerX - textWidth(owned, -1) / 2, lineY, owned);
        // equippedItem is compared one-based, so equippedItem 3 matches equipIndex 2. The first
        // branch wins even when the owned count is zero.
        if (Game.equipIndex == Context.current.equippedItem - 1) {
            graphics.setColor(255, 255, 191);
            // Status text goes at 80 + 160 - 46 + 20 = 214, near the bottom of the box.
            drawTextAt(centerX - textWidth("現在裝備中。", -1) / 2, top + 160 - 46 + 20,
                    "現在裝備中。");
            // Only the right soft key is labelled here, so an item already in use cannot be
            // equipped again.
            controller.setSoftKeys("", "關閉");
        } else if (GameData.player.itemCounts[Game.equipIndex] == 0) {
            controller.setSoftKeys("", "關閉");
        } else {
            graphics.setColor(255, 255, 191);
            drawTextAt(centerX - textWidth("是否裝備？", -1) / 2, top + 160 - 46 + 20,
                    "是否裝備？");
            controller.setSoftKeys("裝備", "關閉");
        }
    }

    /**
     * Restores every counter to its start value. barX 125 and barWidth 130 are the only non-zero
     * defaults. Each image array must hold at least as many slots as the loop bounds below, for
     * example 47 for spriteImages, or an ArrayIndexOutOfBoundsException stops the reset partway.
     */
    public void resetState() {
        energy = 0;
        pendingAction = 0;
        introStep2 = 0;
        sceneStep = 0;
        selectedItem = 0;
        panelMode = 0;
        animFrame3 = 0;
        barX = 125;
        barWidth = 130;
        pageTurn = 0;
        digitPhase = 0;
        cost = 0L;
        frameCount = 0;
        digitMode = 0;
        spawnCounter = 0;
        hitCount = 0;
        spinAngle = 0;
        offsetY = 0;
        offsetX2 = 0;
        scrollY = 0;
        doubleFlag = 0;
        fireDelay = 0;
        difficulty = 0;
        bulletCount = 0;
        cursor = 0;
        busy = false;
        hintShown = 0;
        frameTicks = 0L;
        scrollOffsetY = 0;
        scrollOffsetX = 0;
        lastCharKind = 0;
        buyState = 0;
        effectPhase = 0;
        alertPhase = 0;
        gold = 0;
        overlayImage = null;
        // Image references are only dropped here; unlike the release methods, no System.gc() call
        // follows.
        int i = 0;

        for (i = 0; i <= 9; i++) {
            itemImages[i] = null;
            dialogIcons[i] = null;
            altImages[i] = null;
            altImages2[i] = null;
            digitImagesSmall[i] = null;
            digitImagesLarge[i] = null;
            cardIcons[i] = null;
            buttonImages3[i] = null;
        }

        menuX = 0;

        for (i = 0; i <= 6; i++) {
            for (int j = 0; j <= 2; j++) {
                boxBounds[i][j] = 0;
            }

            for (int j = 0; j <= 3; j++) {
                frameSizes[i][j] = 0;
            }

            for (int j = 0; j <= 1; j++) {
                cellCoords[i][j] = 0;
            }
        }

        for (i = 0; i <= 21; i++) {
            introIcons[i] = null;
        }

        for (i = 0; i < 2; i++) {
            effectImages3[i] = null;
        }

        for (i = 0; i <= 18; i++) {
            bottomImages[i] = null;
        }

        for (i = 0; i <= 4; i++) {
            bossIcons[i] = null;
        }

        for (i = 0; i <= 12; i++) {
            backgrounds[i] = null;
        }

        for (i = 0; i <= 22; i++) {
            cardImages[i] = null;
        }

        for (i = 0; i <= 27; i++) {
            coinIcons[i] = null;
        }

        for (i = 0; i <= 38; i++) {
            iconImages[i] = null;
        }

        for (i = 0; i <= 25; i++) {
            bulletIcons[i] = null;
            effectIcons[i] = null;
            hudIcons[i] = null;
        }

        for (i = 0; i <= 19; i++) {
            bossImages2[i] = null;
        }

        for (i = 0; i < 23; i++) {
            bottomImagesC[i] = null;
        }

        for (i = 0; i <= 46; i++) {
            spriteImages[i] = null;
        }

        for (i = 0; i <= 14; i++) {
            stageImages[i] = null;
        }

        for (i = 0; i <= 10; i++) {
            bottomImagesB[i] = null;
        }

        for (i = 0; i <= 5; i++) {
            bannerImages[i] = null;
        }

        for (i = 0; i <= 3; i++) {
            buttonImages2[i] = null;
        }

        for (i = 0; i <= 2; i++) {
            arrowIcons[i] = null;
        }

        for (i = 0; i <= 4; i++) {
            frameIcons[i] = null;
        }
    }

    /**
     * Drops the images loaded by loadGlobalImages and then requests a collection so the memory can
     * be reclaimed before the next load.
     */
    public void releaseImages() {
        for (int i = 0; i <= 6; i++) {
            backgrounds[6] = null;
        }

        for (int i = 0; i < 4; i++) {
            frameImages[i] = null;
        }

        panelImage = null;
        System.gc();
    }

    /**
     * Loads group 4: entries 0 to 6 become backgrounds, entry 7 becomes panelImage and entry 8
     * becomes endingImage. frameImages[3] is read straight from a PNG path rather than from the
     * loader.
     */
    public void loadGlobalImages() {
        try {
            imageLoader.open((byte) 4);

            for (int i = 0; i <= 6; i++) {
                backgrounds[i] = imageLoader.getImage((byte) 4, i);
            }

            String imagePath = new StringBuffer().append("/img/ADD").append("/").append(Integer.toString(3)).
                    append(".png").toString();
            frameImages[3] = Image.createImage(imagePath);

            panelImage = imageLoader.getImage((byte) 4, 7);

            endingImage = imageLoader.getImage((byte) 4, 8);

            // close runs only when every load succeeded; after an exception the group stays open
            // and the images already loaded remain assigned.
            imageLoader.close((byte) 4);
        }
        catch (Exception e) {
            System.out.println("GlobalImgInit() Error!");
        }

    }

    /**
     * Each call draws one frame of the help screen. The first two calls draw the two effect
     * images, then every later call draws the panel chosen by panelMode, with key as the
     * highlighted topic or the page number.
     */
    private void renderMessage(int key, boolean refresh) {
        String text = "";
        int width = 0;
        int left = 0;
        if (this.introStep2 == 0) {
            this.drawImageAt(25, 95, 126, 142, this.effectImages3[3]);
            ++this.introStep2;
        } else if (this.introStep2 == 1) {
            this.drawImageAt(63, 105, 117, 145, this.effectImages3[4]);
            ++this.introStep2;
        } else {
            // The panel is centred vertically; a 160 px high panel gives top = (320 - 160) / 2 =
            // 80.
            int top = (320 - panelImage.getHeight()) / 2;

            if (this.panelMode == 0) {
                
                drawHeader(63, 105, 117, 145, panelImage);

                this.graphics.setColor(0, 0, 0);

                left = MathUtil.centeredListX(Strings.helpTopics, 5, this.graphics);
                
                this.drawImageHCenter(98, top + 15, 45, 15, bottomImages[5]);

                // The five topics sit 20 px apart. The entry equal to key is drawn in black and
                // the rest in tan, so key 2 highlights the third line.
                for (int i = 0; i < 5; ++i) {
                    if (i == key) {
                        this.graphics.setColor(0, 0, 0);
                    } else {
                        this.graphics.setColor(172, 145, 89);
                    }

                    this.drawTextAt(left, top + 35 + i * 20, Strings.helpTopics[i]);
                }
            } else if (this.panelMode == 1) {
                drawHeader(63, 105, 117, 145, panelImage);

                width = Host.font.stringWidth(Strings.helpTopics[this.selectedItem]);
                this.graphics.setColor(255, 0, 0);
                this.drawTextAt(120 - width / 2, top + 10, Strings.helpTopics[this.selectedItem]);

                this.graphics.setColor(0, 0, 0);
                // Page text comes from the topic's first page index plus key; with a start index
                // of 7 and key 1 it shows helpPages[8].
                this.drawLinesAligned(Strings.helpPages[this.itemStartIndexes[this.selectedItem] + key], top + 40);
            }

            this.graphics.setColor(255, 0, 0);
            if (this.panelMode == 1) {
                // key is zero-based, so key 1 with 4 pages reads "<2/4>".
                String pageLabel = new StringBuffer().append("<").append(key + 1).append("/").append(this.itemCounts2[this.selectedItem]).append(">").toString();
                width = Host.font.stringWidth(pageLabel);
                this.drawTextAt((240 - width) / 2, top + 125, pageLabel);
            }
        }
    }

    /**
     * Mirrors loadHwangImages for the same kind. Kind 19 clears only slots 2 to 4, the slots it
     * loads. Other kinds clear slots 0 to 4, and kinds 25 and above also clear slots 5 and 6.
     */
    public void releaseHwangImages(int group, int kind, boolean withWeapon) {
        for (int i = 0; i < 5; ++i) {
            if (kind == 19) {
                if (i < 3) {
                    this.bossImages[group][i + 2] = null;
                }
            } else {
                this.bossImages[group][i] = null;
            }
        }

        if (kind >= 25) {
            this.bossImages[group][5] = null;
            this.bossImages[group][6] = null;
        }

        if (kind == 11 && withWeapon == true) {
            this.releaseHwangWeaponImages(group);
        }
    }

    /**
     * Fills bossImages[group] from loader group 25 by kind. Kind 10 takes entries 0 to 4 into
     * slots 0 to 4. Kind 11 takes entries 5 to 9. Kind 19 takes entries 10 to 12 into slots 2 to
     * 4. Kind 25 takes entries 13 to 19 into slots 0 to 6. Any other kind opens and closes the
     * group without loading anything.
     */
    public void loadHwangImages(int group, int kind, boolean withWeapon) {
        try {
            this.imageLoader.open((byte) 25);
            int i;
            if (kind == 10) {
                for (i = 0; i <= 4; ++i) {
                    this.bossImages[group][i] = this.imageLoader.getImage((byte) 25, i);
                }
            } else if (kind == 11) {
                for (i = 0; i <= 4; ++i) {
                    this.bossImages[group][i] = this.imageLoader.getImage((byte) 25, i + 5);
                }
            } else if (kind == 19) {
                for (i = 2; i <= 4; ++i) {
                    this.bossImages[group][i] = this.imageLoader.getImage((byte) 25, i + 8);
                }
            } else if (kind == 25) {
                for (i = 0; i <= 6; ++i) {
                    this.bossImages[group][i] = this.imageLoader.getImage((byte) 25, i + 13);
                }
            }

            this.imageLoader.close((byte) 25);

            // The weapon set loads after group 25 is closed, so only one loader group is open at a
            // time.
            if (kind == 11 && withWeapon == true) {
                this.loadHwangWeaponImages(group);
            }
        }
        catch (Exception e) {
            System.out.println("HwangImgInit() Error");
        }

    }

    /**
     * Loads the seven entries of group 26 into bossImages[0] slots 0 to 6, replacing whatever
     * group 0 held.
     */
    public void loadHwangBaseImages() {
        try {
            this.imageLoader.open((byte) 26);
            int i;
            for (i = 0; i <= 6; ++i) {
                this.bossImages[0][i] = this.imageLoader.getImage((byte) 26, i);
            }

            this.imageLoader.close((byte) 26);
        }
        catch (Exception e) {
            System.out.println("HwangInit() Error");
        }

    }

    public void releaseHwangWeaponImages(int group) {
        for (int i = 0; i <= 3; ++i) {
            this.bossExtraImages[group][i] = null;
        }
    }

    /**
     * Fills bossExtraImages[group] slots 0 to 3 from loader group 27 entries 0 to 3;
     * releaseHwangWeaponImages clears the same four slots.
     */
    private void loadHwangWeaponImages(int group) {
        try {
            this.imageLoader.open((byte) 27);

            for (int i = 0; i <= 3; ++i) {
                this.bossExtraImages[group][i] = this.imageLoader.getImage((byte) 27, i);
            }

            this.imageLoader.close((byte) 27);
        }
        catch (Exception e) {
            System.out.println("HwangWeaponImgInit() Error");
        }

    }

    /**
     * Parameters come in the order x, height, width, align, not x, width, height, so callers must
     * pass them in that order.
     */
    void setBounds(int x, int h, int w, int align) {
        this.boundsX = x;
        this.boundsH = h;
        this.boundsW = w;
        this.alignMode = align;
    }

    /**
     * Clears play state and the world's units, objects and state before zeroing the scroll and
     * intro counters. restart comes last, so it begins from the cleared values.
     */
    public void resetGame() {
        this.resetPlayState();
        this.controller.getWorld().resetUnits();
        this.controller.getWorld().resetObjects();
        this.controller.getWorld().resetState();
        this.scrollOffsetY = 0;
        this.scrollOffsetX = 0;
        this.introStep2 = 0;
        this.sceneStep = 0;
        this.restart();
    }

    public void releaseIntroImages() {
        for (int i = 0; i < 22; ++i) {
            introIcons[i] = null;
        }

        System.gc();
    }

    /**
     * Only entries 0 to 14 of group 5 are loaded, which covers every introIcons index that
     * drawLevelScene draws.
     */
    public void loadIntroImages() {
        try {
            this.imageLoader.open((byte) 5);

            for (int i = 0; i <= 14; ++i) {
                this.introIcons[i] = this.imageLoader.getImage((byte) 5, i);
            }

            this.imageLoader.close((byte) 5);
        }
        catch (Exception e) {
            System.out.println("IntroImageInit() Error!");
        }

    }

    /**
     * Builds one frame of the intro for the given page. Pages below 50 add sprites cumulatively,
     * and pages 50 and above draw only the background. Each character sprite appears 9 px lower on
     * its entry page than on later pages, for example introIcons[0] at y 32 on page 1 and y 23
     * from page 2. Event hooks fire after the scene is drawn.
     */
    public void drawLevelScene(int page) {
        // Every page except 1 repaints the background first.
        if (page == 0 || page == 2 || page >= 3) {
            paintBackground();
        }

        if (page == 9) {
            this.drawImageAtFloat(9, 32, 37, 97, this.introIcons[4]);
            this.drawImageAtFloat(80, 22, 139, 129, this.introIcons[5]);
            this.drawImageAtFloat(134, -30, 138, 132, this.introIcons[6]);
        }

        if (page == 10) {
            this.drawImageAtFloat(9, 32, 37, 97, this.introIcons[4]);
            this.drawImageAtFloat(188, 30, 43, 176, this.introIcons[7]);
            this.drawImageAtFloat(16, 144, 160, 102, this.introIcons[8]);
            this.drawImageAtFloat(100, 28, 138, 132, this.introIcons[6]);
        }

        if (page >= 10 && page < 50) {
            this.drawImageAtFloat(9, 32, 37, 97, this.introIcons[4]);
            this.drawImageAtFloat(188, 30, 43, 176, this.introIcons[7]);
        }

        // On pages 11 to 14, introIcons[6] moves one step per page from (142, 62) to (166, 162).
        if (page == 11) {
            this.drawImageAtFloat(142, 62, 138, 132, this.introIcons[6]);
        }

        if (page == 12) {
            this.drawImageAtFloat(108, 95, 138, 132, this.introIcons[6]);
        }

        if (page == 13) {
            this.drawImageAtFloat(136, 128, 138, 132, this.introIcons[6]);
        }

        if (page == 14) {
            this.drawImageAtFloat(166, 162, 138, 132, this.introIcons[6]);
        }

        if (page >= 14 && page < 50) {
            this.drawImageCentered(22, 28, 197, 214, this.introIcons[9]);
        }

        if (page == 1) {
            this.drawImageAtFloatX(37, 32, 41, 87, this.introIcons[0]);
        }

        if (page == 2 || page >= 3 && page < 50) {
            this.drawImageAtFloatX(37, 23, 41, 87, this.introIcons[0]);
        }

        if (page == 3) {
            this.drawImageAtFloatX(139, 33, 62, 72, this.introIcons[2]);
        }

        if (page == 4 || page >= 5 && page < 50) {
            this.drawImageAtFloatX(139, 24, 62, 72, this.introIcons[2]);
        }

        if (page == 5) {
            this.drawImageAtFloatX(8, 64, 46, 83, this.introIcons[1]);
        }

        if (page == 6 || page >= 7 && page < 50) {
            this.drawImageAtFloatX(8, 55, 46, 83, this.introIcons[1]);
        }

        if (page == 7) {
            this.drawImageAtFloatX(171, 66, 61, 72, this.introIcons[3]);
        }

        if (page == 8 || page >= 9 && page < 50) {
            this.drawImageAtFloatX(171, 57, 61, 72, this.introIcons[3]);
        }

        if (page == 14 || page > 15 && page < 50) {
            this.drawImageCentered(32, 50, 176, 169, this.introIcons[10]);
        }

        if (page == 15) {
            this.drawImageCentered(32, 59, 176, 169, this.introIcons[10]);
        }

        if (page == 16) {
            this.drawImageAtFloat(150, 206, 48, 28, this.introIcons[12]);
        }

        if (page == 17) {
            this.drawImageAtFloat(77, 206, 48, 28, this.introIcons[12]);
            this.drawImageAtFloat(220, 193, 49, 40, this.introIcons[13]);
        }

        if (page == 18) {
            this.drawImageAtFloat(2, 206, 48, 28, this.introIcons[12]);
            this.drawImageAtFloat(150, 193, 49, 40, this.introIcons[13]);
        }

        if (page == 19) {
            this.drawImageAtFloat(27, 206, 48, 28, this.introIcons[12]);
            this.drawImageAtFloat(175, 193, 49, 40, this.introIcons[13]);
        }

        if (page == 20) {
            this.drawImageAtFloat(27, 215, 48, 28, this.introIcons[12]);
            this.drawImageAtFloat(175, 202, 49, 40, this.introIcons[13]);
            this.drawImageHCenterFloat(43, 178, 128, 64, this.introIcons[11]);
        }

        if (page > 20 && page < 50) {
            this.drawImageAtFloat(27, 215, 48, 28, this.introIcons[12]);
            this.drawImageAtFloat(175, 202, 49, 40, this.introIcons[13]);
            // From page 21 the sprite alternates between y 176 on even pages and y 172 on odd
            // pages, so it bobs every page.
            if (page % 2 == 0) {
                this.drawImageHCenterFloat(43, 176, 128, 64, this.introIcons[11]);
            } else {
                this.drawImageHCenterFloat(43, 172, 128, 64, this.introIcons[11]);
            }
            if (page <= 30) {
                this.drawImageHCenterFloat(80, 267, 0, 0, this.introIcons[14]);
            }
        }

        this.idle();
        // Side effects come after idle(): page 0 posts event 50, page 19 starts the intro talk
        // script, and page 20 shows the HUD and plays effect 2.
        if (page == 0) {
            this.controller.getEvents().post(50, null, (byte) 3);
        } else if (page == 19) {
            controller.getTalk().start(0, true, Messages.introScript, 0);
        } else if (page == 20) {
            controller.getHud().show();
            controller.getEffects().play((byte) 2);
        }

        if (8 == page) {
            controller.getTalk().setDelay(150);
        }
    }

    /**
     * Records which of the four GameData characters was pressed, checking them in order so the
     * first match wins, and then forwards the key to the game logic.
     */
    public void handleKey(char key) {
        if (key == GameData.firstChar) {
            lastCharKind = 1;
        } else if (key == GameData.secondChar) {
            lastCharKind = 2;
        } else if (key == GameData.thirdChar) {
            lastCharKind = 3;
        } else if (key == GameData.fourthChar) {
            lastCharKind = 4;
        } else {
            lastCharKind = 5;
        }

        this.controller.getLogic().handleChar(key);
    }

    /**
     * progress only chooses which tip text to show. The bar and the percentage come from energy,
     * so energy 50 draws a 120 px bar, because 50 * 240 / 100 = 120.
     */
    public void drawLoadingScreen(int progress, boolean showPrompt) {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, 240, 320);
        this.idle();

        this.graphics.setColor(255, 255, 255);
        this.graphics.setColor(255, 255, 255);
        this.drawWrappedText("小竅門", Strings.tips[progress], 10, 51, 10);

        this.graphics.setColor(255, 255, 255);
        this.drawTextAt(10, 180, new StringBuffer().append("讀取進度......").append(Integer.toString(energy)).toString());
        this.graphics.setColor(255, 0, 0);
        this.graphics.fillRect(0, 163, energy * 240 / 100, 12);

        if (showPrompt) {
            this.graphics.setColor(255, 255, 255);
            String prompt = "按任意鍵繼續";
            this.drawTextAt((240 - Host.font.stringWidth(prompt)) / 2, 280, prompt);
        }
    }

    /**
     * Clears all 23 bottomImagesC slots filled by loadJTalkImages. Slot 20 shares its image with
     * endingImage, which still holds it after this call.
     */
    public void releaseLoadingImages() {
        int i = 0;

        for (i = 0; i < 23; ++i) {
            bottomImagesC[i] = null;
        }

        System.gc();
    }

    /**
     * Loads talk and number images, prepares the HUD in the order init, loadImages, reset, layout,
     * and zeros the MathUtil scroll fields so scrolling text restarts from its first line.
     */
    private void resetMenuState() {
        this.loadJTalkImages();
        this.loadNumberImages();
        this.controller.getHud().init();
        this.controller.getHud().loadImages();
        this.controller.getHud().reset();
        this.controller.getHud().layout();
        MathUtil.scrollLine = 0;
        MathUtil.scrollTime = 0L;
        MathUtil.scrollStep = 0;
        MathUtil.scrollPos = 0;
    }

    /**
     * Fills bottomImagesC from loader group 6, where slot n takes entry n - 1. Slots 1 to 3 and 16
     * to 18 are always loaded; slot 20 reuses endingImage, and slots 21 and 22 come from group 13.
     */
    public void loadJTalkImages() {
        try {
            imageLoader.open((byte) 6);

            for (int i = 1; i <= 3; ++i) {
                bottomImagesC[i] = imageLoader.getImage((byte) 6, i - 1);
            }

            // two images belonging to the current character type
            int index = 4 + (GameData.player.characterType - 1) * 2;
            bottomImagesC[index] = imageLoader.getImage((byte) 6, index - 1);
            bottomImagesC[index + 1] = imageLoader.getImage((byte) 6, index);

            for (int i = 16; i <= 18; ++i) {
                bottomImagesC[i] = imageLoader.getImage((byte) 6, i - 1);
            }

            bottomImagesC[20] = endingImage;
            imageLoader.close((byte) 6);

            // Group 6 is closed before group 13 opens, so only one group is open at a time.
            imageLoader.open((byte) 13);
            bottomImagesC[21] = imageLoader.getImage((byte) 13, 0);
            bottomImagesC[22] = imageLoader.getImage((byte) 13, 1);
            imageLoader.close((byte) 13);
        }
        catch (Exception e) {
            System.out.println("Loading_JTalkInit2() Error");
        }
    }

    // one loading step per call: does the work for the current progress value, then advances it by 10
    public void handleMenuAction(int key) {
        // key selects the load sequence: 0 for the first set of map, menu and logic parts, 1 and 2
        // for two forms of stage entry. Steps with no case, such as 0 and 70 when key is 0, only
        // advance the counter.
        if (key == 0) {
            switch (energy) {
                case 10:
                    controller.getMap().init();
                    controller.getMenu().reset();
                    break;
                case 20:
                    controller.getLogic().loadPart(0);
                    break;
                case 30:
                    controller.getLogic().loadPart(1);
                    break;
                case 40:
                    controller.getLogic().loadPart(2);
                    break;
                case 50:
                    controller.getLogic().loadPart(3);
                    break;
                case 60:
                    controller.getLogic().loadPart(4);
                    break;
                case 90:
                    loadOpeningImages();
                    break;
                default:
                    break;
            }
        } else if (key == 1) {
            switch (energy) {
                case 10:
                    controller.setSoftKeys("", "");
                    // Step 10 clears the soft keys and reloads talk and HUD resources before the
                    // world is set up.
                    resetMenuState();
                    controller.getWorld().setup();
                    break;
                case 20:
                    loadStageResources();
                    break;
                case 30:
                    controller.getCharacter().setType(GameData.player.characterType);
                    controller.getLogic().setStage(Context.current.stage);
                    break;
                case 40:
                    // Key 1 places the spawner at both target coordinates. Later steps load map
                    // objects and move the map to the same point.
                    controller.getSpawner().placeAt(Game.target.x, Game.target.y);
                    break;
                case 50:
                    controller.getMap().loadTiles();
                    break;
                case 60:
                    controller.getWorld().resetUnits();
                    controller.getTalk().reset();
                    break;
                case 70:
                    controller.getMap().loadObjects();
                    break;
                case 80:
                    controller.getMap().moveTo(Game.target.x, Game.target.y);
                    break;
                case 90:
                    controller.getMap().finishLoading();
                    break;
                default:
                    break;
            }
        }
        if (key == 2) {
            switch (energy) {
                case 10:
                    controller.setSoftKeys("", "");
                    resetMenuState();
                    controller.getWorld().setup();
                    break;
                case 20:
                    loadStageResources();
                    break;
                case 30:
                    controller.getCharacter().setType(GameData.player.characterType);
                    controller.getLogic().setStage(Context.current.stage);
                    break;
                case 40:
                    // Key 2 passes only the target x to the spawner. Steps 70 and 80 load event
                    // and stage images instead of map objects and map movement.
                    controller.getSpawner().place(Game.target.x);
                    break;
                case 50:
                    controller.getMap().loadTiles();
                    break;
                case 60:
                    controller.getWorld().resetUnits();
                    controller.getTalk().reset();
                    break;
                case 70:
                    loadEventImages();
                    break;
                case 80:
                    loadStageImages(Game.target.x, Game.target.y);
                    break;
                case 90:
                    controller.getMap().finishLoading();
                    break;
                default:
                    break;
            }
        }
        // Runs on every call, even for an unknown key. A sequence starting from 0 reaches its last
        // step at 90 and leaves energy at 100, so callers must reset energy before starting
        // another sequence.
        energy += 10;
    }
}
