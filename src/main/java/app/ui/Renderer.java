/*
 * Draws the 240x320 menu screens of a MIDP game onto a Canvas and manages the images they use.
 * Static data is set up once when the class loads: counters, layout tables, image array sizes, and
 * a packed resource table read from the jar. Load methods open numbered packs through the
 * ImageBank, fill the image arrays, then close the pack. Release methods null those arrays
 * again and call System.gc() so the memory can be reclaimed. The draw methods read the loaded
 * images, so a screen's images must be loaded before it is drawn. hireHero steps through a shop
 * purchase dialog using MenuState.subPhase and reports each step through wrapText and the host's soft keys.
 */
package app.ui;

import game.model.DialogState;
import game.model.EnemyState;
import game.model.PlayerState;
import game.model.SpriteData;
import progress.Stats;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Almost all screen state lives in static fields, so every instance shares it and other classes
 * can read it directly. The image arrays are per instance and stay null until the matching load
 * method fills them.
 */
public class Renderer extends Canvas implements Runnable {
    static int flashTimer;
    public static final int ROW_HEIGHT = 22;
    public static final int HALF_HEIGHT = 120;
    public static final int halfWidth = 160;
    public static final float SCALE_Y = 1.0F;
    public static final int NO_SELECTION = 0;
    public static int[] slotValues;
    public static final int SLOT_COUNT = 5;
    /**
     * Page count for each help topic, indexed by selectedItem; drawHelpScreen prints it as the
     * total in the page label.
     */
    /**
     * The five entries add up to 38, and each entry is the size of one block in a run of
     * consecutive entries.
     */
    public static int[] helpPageCounts;
    /**
     * Index into Strings.helpPages of each help topic's first page; drawHelpScreen adds the current
     * page number to it.
     */
    /**
     * Running start offsets for the bonusTable blocks: 0, then 0+14=14, 14+6=20, 20+9=29, 29+5=34.
     * Both tables must change together.
     */
    public static int[] helpPageStarts;
    private static final byte MASK_A = 57;
    private static final byte MASK_B = 63;
    private static final byte MASK_C = 105;
    public static Image titleImage;
    public static final int TOP_LEFT = 20;
    public static String statusText;
    public static String[] textLines;
    public static boolean isBusy;
    public static final boolean DEBUG = false;
    public static int viewWidth;
    public static int scrollStep;
    public static int scrollOffset;
    public static int visibleLines;
    private static byte keyState;
    public static int tickCount;
    private int sceneTimer;
    private int hpPointsSp;
    Image[] transitionImages;
    public static int menuState;
    int cursor;
    public static int selectedIndex;
    public static int stageIndex;
    public static int stageState;
    public static int screenMode;
    Image[] itemIcons;
    Image[] numberSymbols;
    public static int pageNumber;
    Image[] bannerImages;
    /**
     * Filled with the four-by-two pairs table by showShopMenu, so it needs at least 4 rows of 2.
     */
    /**
     * Per-row pair of coinImages indices, selected image first and unselected second.
     * showBaseMenu fills rows 0 to 2.
     */
    int[][] cellCoords;
    /**
     * Filled with the four-by-four sizes table by showShopMenu and must be allocated at least that
     * size before that call.
     */
    /**
     * Per-row image sizes: entries 0 and 1 are used when the row is selected, entries 2 and 3 when
     * it is not.
     */
    int[][] frameSizes;
    /**
     * Filled with the four-by-three coords table by showShopMenu: x, -1, then a y that grows by 20
     * per row.
     */
    /**
     * Per-row position: entry 0 is x and entry 2 is y. Entry 1 is set to -1 and drawMenu does
     * not read it.
     */
    int[][] boxBounds;
    /**
     * Set to the menu card's x plus 6 each time showShopMenu runs.
     */
    /**
     * X position of the selection arrow that drawMenu draws beside the chosen row.
     */
    int menuX;
    long lastTime;
    public static int cursorX;
    public static int cursorY;
    int animStep;
    Image[] hudImagesA;
    Image[] introIcons;
    Image[] buttonImages;
    public static Image[] bottomImages;
    private Image[] softKeyImages;
    Image[] bossIcons;
    byte mode;
    private int lineCount;
    private int lineIndex;
    int rowCount;
    int rowTop;
    int rowLeft;
    int rowSpacing;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    int slotIndex;
    int[] stylePointsSp;
    public static int colorIndex;
    public static Image[] cornerImages;
    Image[] backdropImages;
    Image[] bulletIcons;
    Image[] effectIcons;
    Image[] hudIcons;
    Image[] coinImages;
    Image[] digitImagesSmall;
    Image[] digitImagesLarge;
    Image arrowImage;
    Image[] overviewImages;
    static Image[] digitImages;
    Image[] mapImages;
    Image[] bonusImages;
    Image[] arrowIcons;
    public static Image[] characterImages;
    public static Image[] actorEffectImages;
    public static Image[] charImages;
    public static Image[][] jobImages;
    Image[] digitImagesA;
    Image[] altImages;
    Image[] countDigitImages;
    Image[] cardIcons;
    static Image[] stageImages;
    Image frameAtlas;
    Image[] optionImages;
    int[] itemIds;
    int[] rowDurations;
    int[] itemDurations2;
    static int blinkTimer;
    public static int bonusIndex;
    public static int bonusValue;
    private static int waitTimer;
    public static int alertTimer;
    private static int inputDelay;
    static int fadeLevel;
    static int fadeStep;
    static int fadeTarget;
    private static int repeatCount;
    public static int barY;
    public static int barWidth;
    public static int barHeight;
    public static int popupX;
    public static int popupY;
    long startTime;
    boolean paused;
    public static int dialogX;
    public static int dialogY;
    public static final int SCREEN_HEIGHT = 320;
    Image[] frame;
    int scrollMinY;
    int scrollMaxY;
    int targetIndex;
    public static int loadProgress;
    public static Image[] gameTextImages;
    public static int logoImage;
    public static int logoLayer;
    public static int closeTicks;
    public static final int CANVAS_WIDTH = 240;
    private int hintTimer;
    public static int menuLevel;
    /**
     * Holds the packed resource table that the static initializer reads from the jar resource
     * "/_bb".
     */
    private static byte[] data;
    private static int guardWord0 = 19526;
    private static int guardWord2 = 555111220;
    private static long guardWord3 = 466619736;
    private static int guardWord4 = 1779230842;
    private static long guardWord5 = -422627239;
    private static int guardWord6 = -1179669372;
    private static long guardWord7 = 551415905;
    private static int guardWord8 = -2117196602;
    private static long guardWord9 = -1042405006;
    private static int guardWord10 = -1042405006;
    private static long guardWord11 = -1124582640;
    private static int guardWord12 = 1783512594;
    private static long guardWord13 = -1119700799;
    private static int guardWord16 = -480639632;
    private static long guardWord17 = 158009809;
    private static int guardWord18 = 466586879;
    private static long guardWord19 = 168915526;

    static {
        // Runs once when the class loads, before any Renderer is constructed, so the static image
        // arrays and layout values exist before the constructor runs.
        js = new String[20];
        data = new byte[4150];
        activeCount = 0;
        fontOffsetY = 0;
        viewWidth = 240;
        slotValues = null;
        slotValues = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        keyState = 0;
        helpPageCounts = new int[] { 14, 6, 9, 5, 4 };
        helpPageStarts = new int[] { 0, 14, 20, 29, 34 };
        dialogX = 125;
        dialogY = 130;
        flashTimer = 0;
        digitMode = 0;
        barX = 30;
        barY = 158;
        bottomImages = new Image[19];
        talkImages = new Image[23];
        digitImages = new Image[11];
        images = new Image[16];
        cornerImages = new Image[4];
        characterImages = new Image[4];
        actorEffectImages = new Image[4];
        pieceImages = new Image[4];
        bossImages = new Image[7][12];
        bossExtraImages = new Image[11][4];
        jobImages = new Image[9][4];
        charImages = new Image[4];
        gameTextImages = new Image[8];
        // Read by the stage code and Overlay, filled by no loader of their own: allocated here so
        // that the reads find empty slots. stageLifts holds 5 entries for each of the 5 panel kinds.
        actorImages = new Image[47];
        statusImages = new Image[4];
        tiles = new Image[4];
        stageLifts = new int[25];
        frameCounter = 0;
        tickCount = 0;
        scrollStep = 1;
        scrollOffset = 0;
        visibleLines = 13;
        statusText = "";
        textLines = null;
        isBusy = false;
        inMenu = true;
        waitTimer = 0;
        inputDelay = 0;
        repeatCount = 0;
        loadProgress = 0;
        Object holder = null;
        byte[] buffer = new byte[4150];
        // Reads the packed resource table bundled with the jar
        try {
            // Any failure here (a missing resource or a read error) is swallowed by the empty
            // catch, and class loading continues.
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            resourceAsStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Sizes every per-instance image array and layout table, and keeps the host and loader.
     * Loading images is left to the load methods, which use imageLoader.
     */
    public Renderer(MainCanvas controller, ImageBank imageLoader) {
        boxBounds = new int[7][3];
        frameSizes = new int[7][4];
        cellCoords = new int[7][2];
        introIcons = new Image[22];
        buttonImages = new Image[2];
        hudImagesA = new Image[10];
        bossIcons = new Image[6];
        backdropImages = new Image[13];
        overviewImages = new Image[24];
        cardImages = new Image[25];
        coinImages = new Image[28];
        iconImages = new Image[39];
        bulletIcons = new Image[26];
        effectIcons = new Image[26];
        hudIcons = new Image[26];
        mapImages = new Image[20];
        itemImages = new Image[47];
        stageImages = new Image[15];
        effectImages = new Image[48];
        arrowIcons = new Image[5];
        bonusImages = new Image[5];
        digitImagesA = new Image[10];
        altImages = new Image[10];
        countDigitImages = new Image[10];
        cardIcons = new Image[10];
        digitImagesSmall = new Image[10];
        digitImagesLarge = new Image[10];
        optionImages = new Image[10];
        bannerImages = new Image[6];
        itemIcons = new Image[4];
        numberSymbols = new Image[3];
        transitionImages = new Image[5];
        stylePointsSp = new int[120];
        rowCount = 6;
        // rowDurations, itemIds and itemDurations2 are parallel six-entry tables, one entry per
        // row for rowCount = 6. All three must stay the same length.
        rowDurations = new int[] { 1, 2, 3, 4, 5, 6 };
        itemIds = new int[] { 105, 106, 103, 27, 22, 0 };
        itemDurations2 = new int[] { 1, 1, 1, 3, 1, 5 };
        imgMask = new Image[11];
        hpPointsSp = 0;
        sceneTimer = 0;
        hintTimer = 0;
        frame = new Image[2];
        frameImages = new Image[4];
        softKeyImages = new Image[14];
        dialogIcons = new Image[10];
        frameIcons = new Image[5];
        hudImages = new Image[12];
        this.controller = controller;
        this.imageLoader = imageLoader;
    }

    /**
     * Draws the left panel at x=0 and the right panel flush with the right edge, at 240 minus its
     * width, so the right panel lines up whatever its width.
     */
    void drawBottomSideImages() {
        drawImageAt(0, 189, 20, 64, backdropImages[3]);
        drawImageAt(SCREEN_WIDTH - backdropImages[6].getWidth(), 189, 20, 64, backdropImages[6]);
    }

    /**
     * Fills the whole 240x320 screen with a flat colour, then draws the side panels from top to
     * bottom, and banners only when GameState.active is set.
     */
    public void paintBackground() {
        graphics.setColor(241, 200, 116);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawTopSideImages();
        drawMidSideImages();
        drawBottomSideImages();
        if(GameState.active) {
            drawBanners();
        }
    }

    void drawMidSideImages() {
        drawImageAt(0, 66, 20, 123, backdropImages[2]);
        drawImageAt(SCREEN_WIDTH - backdropImages[5].getWidth(), 66, 20, 123, backdropImages[5]);
    }

    void drawTopSideImages() {
        drawImageAt(0, 0, 21, 66, backdropImages[1]);
        drawImageAt(SCREEN_WIDTH - backdropImages[4].getWidth(), 0, 21, 66, backdropImages[4]);
    }

    /**
     * Undoes loadBaseImages. backdropImages slots 1 to 6, used by the side panels, are left alone, so
     * paintBackground still works after this call.
     */
    public void releaseBaseImages() {
        arrowImage = null;
        // Slots 7 to 12 are the ones loadBaseImages filled from pack 0.
        for (int i = 7; i <= 12; i++) {
            backdropImages[i] = null;
        }
        for (int i = 0; i < 25; i++) {
            cardImages[i] = null;
        }
        for (int i = 0; i < 24; i++) {
            coinImages[i] = null;
        }
        for (int i = 0; i <= 38; i++) {
            iconImages[i] = null;
        }
        // Only the first nine entries are cleared, because loadBaseImages fills only
        // mapImages[0..8].
        for (int i = 0; i < 9; i++) {
            mapImages[i] = null;
        }
        for (int i = 0; i <= 25; i++) {
            bulletIcons[i] = null;
            effectIcons[i] = null;
            hudIcons[i] = null;
        }
        for (int i = 0; i <= 4; i++) {
            arrowIcons[i] = null;
            bonusImages[i] = null;
        }
        frameAtlas = null;
        for (int i = 0; i < 24; i++) {
            overviewImages[i] = null;
        }
        // Asks the VM to collect the images released above before anything else is loaded.
        System.gc();
    }

    /**
     * Fills the menu image arrays from pack 0 and then from pack 9. Pack 0 is read in order, and
     * skip counts array slots that have no image in the pack, so each later image is read from its
     * slot number minus skip.
     */
    public void loadBaseImages() {
        try {
            // Every getImage call on pack 0 must come between this loadGroup and the unloadGroup
            // below.
            imageLoader.loadGroup((byte)0);

            for (int i = 7; i <= 12; i++) {
                backdropImages[i] = imageLoader.getImage((byte)0, i - 7);
            }

            // skip counts pack slots that are absent, shifting the later indices
            int skip = 0;
            arrowImage = imageLoader.getImage((byte)0, 6);

            // Slot numbers are i+7. Slots 10 and 27 (i=3 and i=20) have no image, so cardImages[3]
            // and cardImages[20] stay null. cardImages[4] reads pack entry 11-1=10, and skip is 2
            // after the loop.
            for (int i = 0; i <= 24; i++) {
                if (i + 7 != 10 && i + 7 != 27) {
                    cardImages[i] = imageLoader.getImage((byte)0, i + 7 - skip);
                } else {
                    skip++;
                }
            }

            // Slots 36, 37, 40 to 47, 54 and 55 are skipped, 12 in all, so skip ends at 14.
            // coinImages[0] reads pack entry 32-2=30, and those twelve array slots stay null.
            for (int i = 0; i <= 23; i++) {
                if (i + 32 != 36 && i + 32 != 37 && i + 32 != 54 && i + 32 != 55 && (i + 32 < 40 || i + 32 > 47)) {
                    coinImages[i] = imageLoader.getImage((byte)0, i + 32 - skip);
                } else {
                    skip++;
                }
            }

            // The six strided lines together cover iconImages[0..35] with no skips, and the loop
            // after this covers 36 to 38. With skip at 14, role i reads pack entry i+42.
            for (int i = 0; i <= 5; i++) {
                iconImages[i] = imageLoader.getImage((byte)0, i + 56 - skip);
                iconImages[i + 6] = imageLoader.getImage((byte)0, i + 6 + 56 - skip);
                iconImages[i + 12] = imageLoader.getImage((byte)0, i + 12 + 56 - skip);
                iconImages[i + 18] = imageLoader.getImage((byte)0, i + 18 + 56 - skip);
                iconImages[i + 24] = imageLoader.getImage((byte)0, i + 24 + 56 - skip);
                iconImages[i + 30] = imageLoader.getImage((byte)0, i + 30 + 56 - skip);
            }

            for (int i = 36; i <= 38; i++) {
                iconImages[i] = imageLoader.getImage((byte)0, i + 56 - skip);
            }

            for (int i = 0; i <= 8; i++) {
                mapImages[i] = imageLoader.getImage((byte)0, i + 95 - skip);
            }

            for (int i = 0; i <= 25; i++) {
                bulletIcons[i] = imageLoader.getImage((byte)0, i + 104 - skip);
                effectIcons[i] = imageLoader.getImage((byte)0, i + 130 - skip);
                hudIcons[i] = imageLoader.getImage((byte)0, i + 156 - skip);
            }

            // Eleven more pack slots are skipped before the overview images. skip becomes 25, so
            // overviewImages[0] reads entry 168, which is the entry right after hudIcons[25] at
            // 156+25-14=167.
            skip += 11;

            for (int i = 0; i < 24; i++) {
                overviewImages[i] = imageLoader.getImage((byte)0, 193 + i - skip);
            }

            imageLoader.unloadGroup((byte)0);

            // Pack 9 alternates between the two bottom arrays, with even entries going to
            // arrowIcons and odd entries to bonusImages, and entry 10 is the single
            // frameAtlas image.
            imageLoader.loadGroup((byte)9);

            for (int i = 0; i <= 4; i++) {
                arrowIcons[i] = imageLoader.getImage((byte)9, i * 2);
                bonusImages[i] = imageLoader.getImage((byte)9, i * 2 + 1);
            }

            frameAtlas = imageLoader.getImage((byte)9, 10);
            imageLoader.unloadGroup((byte)9);
        } catch (Exception e) {
            imageLoader.unloadGroup((byte)0);
            imageLoader.unloadGroup((byte)9);
            System.out.println("BojinImgInit() Error!");
        }
    }

    /**
     * Lays out and draws a three-row menu with the row at index selected highlighted. It first
     * fills the shared row tables (boxBounds, frameSizes, cellCoords) that drawMenu reads,
     * then draws the frame, the panels and the rows.
     */
    public void showBaseMenu(int selected) {
        int baseX = 34;
        int baseY = 86;
        int baseTop = 42;

        if (baseTop < 29) baseTop = 29;
        // This shifts the panel up so that its bottom plus 5 pixels stays at or above y=298. For
        // example, if cardImages[2] were 220 pixels tall, 86+220+5=311 would move baseY up by 13
        // to 73.
        if (baseY + cardImages[2].getHeight() + 5 > 298) baseY -= (baseY + cardImages[2].getHeight() + 5 - 298);

        // Then clamps the panel so it starts no higher than 4 pixels above the bottom of
        // cardImages[0] drawn at baseTop. This clamp runs last, so it wins if the two limits
        // conflict.
        if (baseY < baseTop + cardImages[0].getHeight() - 5 + 1) {
            baseY = baseTop + cardImages[0].getHeight() - 5 + 1;
        }

        // Row y offsets of 19, 39 and 79 from baseY match the y offsets of the three label images
        // drawn next to the panel below.
        int[][] coords = { { baseX + 32, -1, baseY + 19 }, { baseX + 31, -1, baseY + 39 }, { baseX + 31, -1, baseY + 79 } };
        int[][] sizes = { { 25, 17, 24, 15 }, { 26, 17, 25, 15 }, { 36, 15, 35, 13 } };
        // coinImages indices 0, 1, 2, 3, 6 and 7 all map to pack slots that loadBaseImages actually
        // filled, so these rows never draw a null coin image.
        int[][] pairs = { { 0, 1 }, { 2, 3 }, { 6, 7 } };

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                boxBounds[row][col] = coords[row][col];
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                frameSizes[row][col] = sizes[row][col];
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 2; col++) {
                cellCoords[row][col] = pairs[row][col];
            }
        }

        // With baseX at 34, the arrow is drawn at x=40, a little left of the row images at x 65
        // and 66.
        menuX = baseX + 6;
        drawMenuFrame();
        drawImageAt(34, baseY, 86, 124, cardImages[2]);
        drawRegionOffset(120, baseY, cardImages[2]);
        drawImageAt(130, baseY + 80, 62, 20, cardImages[12]);
        drawImageAt(130, baseY + 40, 60, 45, cardImages[11]);
        drawImageAt(130, baseY + 20, 60, 23, cardImages[13]);
        Engine.setTabLabel(0);
        drawStageTab();
        drawMenu(selected, 3, false);

        // In tutorial mode a single confirm soft key is shown and chapter title 1 is drawn over
        // the menu.
        if (Settings.tutorialMode) {
            controller.setSoftKeys("\u78ba\u8a8d", "");
            drawChapterTitle(1);
        }

        drawBanners();
    }

    /**
     * Entering the base: loads the menu images that releaseBaseImages releases, then draws the menu frame.
     */
    public void drawFrame() {
        loadBaseImages();
        drawMenuFrame();
    }

    /**
     * Draws the static menu frame once: later calls do nothing until something clears
     * GameState.chosen.
     */
    public void drawMenuFrame() {
        // The flag is set before drawing, so a nested call made during drawing returns at once
        // instead of drawing again.
        if (GameState.chosen == true) {
            return;
        }

        GameState.chosen = true;
        paintBackground();
        drawImageAt(0, 22, 106, 50, backdropImages[7]);
        drawImageAt(0, 72, 55, 34, backdropImages[8]);
        drawImageAt(140, 21, 102, 44, backdropImages[9]);
        drawImageAt(186, 71, 56, 33, backdropImages[10]);
        drawImageHCenter(0, 133, 240, 102, backdropImages[11]);
        drawImageHCenter(0, 235, 240, 64, backdropImages[12]);
        drawBanners();
    }

    /**
     * Draws the first count rows from the row tables, so count must not exceed the number of rows
     * the caller filled, and no more than 7. For selected=1, the arrow goes at (menuX, row y + 6)
     * and the row is drawn with coinImages[2] at size 26x17.
     */
    public void drawMenu(int selected, int count, boolean flag) {
        for (int i = 0; i < count; i++) {
            if (i == selected) {
                // The arrow sits 6 pixels below the top of the row image (9 - 3).
                drawImageOffset(menuX, boxBounds[i][2] + 9 - 3, arrowImage);
                drawImageAt(boxBounds[i][0], boxBounds[i][2], frameSizes[i][0], frameSizes[i][1], coinImages[cellCoords[i][0]]);
            } else {
                drawImageAt(boxBounds[i][0], boxBounds[i][2], frameSizes[i][2], frameSizes[i][3], coinImages[cellCoords[i][1]]);
            }
        }
    }

    /**
     * Clears the slots that loadBottomFireImages filled. Load type 2 filled three slots and type 3
     * filled two, so count 2 clears three slots and count 3 clears two. Any other count clears
     * nothing.
     */
    public void releaseBottomFireImages(int index, int count) {
        int n = 0;
        if (count == 2) {
            n = 3;
        } else if (count == 3) {
            n = 2;
        }
        for (int i = 0; i < n; i++) {
            bossExtraImages[index][i] = null;
        }
    }

    /**
     * Fills one row of bossExtraImages from pack 16. Only types 2 and 3 load anything; any other
     * type opens and closes the pack and leaves the row unchanged.
     */
    public void loadBottomFireImages(int index, int type) {
        try {
            imageLoader.loadGroup((byte)16);

            // Type 3 loads pack entry 0 into both of its slots.
            if (type == 3) {
                bossExtraImages[index][0] = imageLoader.getImage((byte)16, 0);
                bossExtraImages[index][1] = imageLoader.getImage((byte)16, 0);
            }
            else if (type == 2) {
                bossExtraImages[index][0] = imageLoader.getImage((byte)16, 1);
                bossExtraImages[index][1] = imageLoader.getImage((byte)16, 2);
                bossExtraImages[index][2] = imageLoader.getImage((byte)16, 3);
            }

            imageLoader.unloadGroup((byte)16);

        } catch (Exception e) {
            System.out.println("BottomFireInit() Error");
        }
    }

    /**
     * Clears entries 0 to 6 of one bossImages row, which are the seven that loadBullNpcImages
     * fills, out of a row length of 12.
     */
    public void releaseBullNpcImages(int index) {
        for (int i = 0; i < 7; i++) {
            bossImages[index][i] = null;
        }
        System.gc();
    }

    /**
     * Loads seven images for one bossImages row from pack 17. The second parameter is not read.
     */
    public void loadBullNpcImages(int index, int unused) {
        try {
            imageLoader.loadGroup((byte)17);
            bossImages[index][0] = imageLoader.getImage((byte)17, 0);
            bossImages[index][1] = imageLoader.getImage((byte)17, 1);
            bossImages[index][2] = imageLoader.getImage((byte)17, 2);
            bossImages[index][3] = imageLoader.getImage((byte)17, 3);
            // Entries 4 and 5 of the pack are swapped here, and entry 5 is loaded a second time
            // into slot 6.
            bossImages[index][4] = imageLoader.getImage((byte)17, 5);
            bossImages[index][5] = imageLoader.getImage((byte)17, 4);
            bossImages[index][6] = imageLoader.getImage((byte)17, 5);
            imageLoader.unloadGroup((byte)17);
        } catch (Exception e) {
            System.out.println("BullNpcInit() Error");
        }
    }

    /**
     * Passes the current isBusy value to drawMessageDialog, so the busy state that hireHero set at its
     * last step is what takes effect.
     */
    public void redrawHireMessage(int index, boolean flag) {
        drawMessageDialog(isBusy);
    }

    /**
     * Advances one step of the role shop each time it is called, based on MenuState.subPhase. Each step
     * writes the text to show through wrapText, sets isBusy, and sets the two soft-key labels.
     * index selects the entry in GameData.characters.
     */
    public void hireHero(int index, boolean flag) {
        // Step 0 shows the role name, a price column, the player's coins, and the role
        // description. roleId is 1-based, so the description is taken from roleId - 1.
        if (MenuState.subPhase == 0) {
            // The first three roles show a fixed label instead of a price, owned roles show a
            // different fixed label, and all others show their price.
            if (index == 0 || index == 1 || index == 2) {
                wrapText(new StringBuffer().append("#[").append(GameData.characters[index].name).append("]&|#").append("\u57fa\u672c").append("&/").append("\u64c1\u6709").append("#").append(GameDatabase.userInfo.gold).append("\\|\r\n").append(Texts.roleDescriptions[GameData.characters[index].id - 1]).toString());
            } else if (GameData.characters[index].owned == 1) {
                wrapText(new StringBuffer().append("#[").append(GameData.characters[index].name).append("]&|#").append("\u8cfc\u8cb7").append("&/").append("\u64c1\u6709").append("#").append(GameDatabase.userInfo.gold).append("\\|\r\n").append(Texts.roleDescriptions[GameData.characters[index].id - 1]).toString());
            } else {
                wrapText(new StringBuffer().append("#[").append(GameData.characters[index].name).append("]&|#").append(GameData.characters[index].price).append("&/").append("\u64c1\u6709").append("#").append(GameDatabase.userInfo.gold).append("\\|\r\n").append(Texts.roleDescriptions[GameData.characters[index].id - 1]).toString());
            }
            isBusy = false;
            controller.setSoftKeys("\u8cfc\u8cb7", "\u8fd4\u56de");
        } else if (MenuState.subPhase == 1) {
            if (GameDatabase.userInfo.gold >= GameData.characters[index].price) {
                DialogState what = controller.getDatabase().findStoreItem(GameData.characters[index].weaponId);
                wrapText(new StringBuffer().append("#[").append(GameData.characters[index].name).append("]&").append("\u8981\u8cfc\u8cb7\u55ce?").append("|\r\n").append("\u57fa\u672c\u6b66\u5668").append(" #[").append(what.name).append("]& ").append("\u9ad4\u529b\u503c").append(" #[").append(GameData.characters[index].hp).append("]&|\r\n").append("\u653b\u64ca\u529b").append("#[").append(GameData.characters[index].attack).append("]& ").append("\u5fc5\u6bba\u6280").append(" #[").append(GameData.characters[index].nickname).append("]&").toString());
                // isBusy stays true while the confirmation is on screen. This step does not change
                // MenuState.subPhase.
                isBusy = true;
                controller.setSoftKeys("\u78ba\u8a8d", "\u53d6\u6d88");
            } else {
                // When the player cannot afford the role, an owned role moves to step 3 with one
                // of two notices, chosen by whether roleId is 1, 2 or 3. An unowned role moves to
                // step 2 with a message saying the player lacks coins.
                if (GameData.characters[index].owned == 1) {
                    if (GameData.characters[index].id == 1 || GameData.characters[index].id == 2 || GameData.characters[index].id == 3) {
                        MenuState.subPhase = 3;
                        wrapText("\u521d\u59cb\u89d2\u8272\u3002");
                        isBusy = false;
                        controller.setSoftKeys("\u78ba\u8a8d", Texts.rightKeyLabel);
                    } else {
                        MenuState.subPhase = 3;
                        wrapText("\u5df2\u7d93\u8cfc\u8cb7\u7684\u4e3b\u89d2\u3002");
                        isBusy = false;
                        controller.setSoftKeys("\u78ba\u8a8d", Texts.rightKeyLabel);
                    }
                } else {
                    MenuState.subPhase = 2;
                    wrapText("\u9322\u5e63\u4e0d\u5920\u3002");
                    isBusy = false;
                    controller.setSoftKeys("\u78ba\u8a8d", Texts.rightKeyLabel);
                }
            }
        } else if (MenuState.subPhase == 2) {
            if (GameData.characters[index].id == 1 || GameData.characters[index].id == 2 || GameData.characters[index].id == 3) {
                MenuState.subPhase = 3;
                wrapText("\u521d\u59cb\u89d2\u8272\u3002");
                isBusy = false;
                controller.setSoftKeys("\u78ba\u8a8d", Texts.rightKeyLabel);
            } else {
                MenuState.subPhase = 3;
                wrapText("\u5df2\u7d93\u8cfc\u8cb7\u7684\u4e3b\u89d2\u3002");
                isBusy = false;
                controller.setSoftKeys("\u78ba\u8a8d", Texts.rightKeyLabel);
            }
        } else if (MenuState.subPhase == 3) {
            controller.getSoundManager().queueEvent(2, false, SoundManager.defaultChannel, 2);
            GameDatabase.userInfo.charCount++;
            GameData.characters[index].owned = 1;
            // The coins are taken before save() below, so the saved data includes the new balance.
            GameDatabase.userInfo.gold -= GameData.characters[index].price;
            controller.getDatabase().updateUserCharRecord(GameData.characters[index]);
            DialogState what = controller.getDatabase().findStoreItem(GameData.characters[index].weaponId);
            // The weapon is added only when findStoreItem returns one. The role is still added and
            // selected when it does not.
            if (what != null) {
                controller.getDatabase().updateUserItemRecord(what);
            }
            controller.getDatabase().updateCharRecord(GameData.characters[index]);
            controller.getDatabase().saveUserInfo();
            wrapText(new StringBuffer().append("#[").append(GameData.characters[index].name).append("]&").append("\u4e3b\u89d2\u8cfc\u8cb7\u5b8c\u6210\u3002").append("|").toString());
            isBusy = false;
            controller.setSoftKeys("\u78ba\u8a8d", Texts.rightKeyLabel);
        }
    }

    /**
     * drawMenuFrame does nothing here if the frame flag is still set, so in that case this call
     * only updates the loading state from isBusy.
     */
    public void redrawFrameAndHireMessage(int index, boolean flag) {
        drawMenuFrame();
        drawMessageDialog(isBusy);
    }

    /*
     * Draws the shop and party screens on a Canvas and drives the shop's purchase flow through the
     * shared static MenuState.subPhase value. purchaseItem and selectEquipment each read that state,
     * write a message through wrapText, set the command labels on the MainCanvas controller and move
     * the state on, so repeated calls walk a purchase from browsing to confirmation to completion. A
     * completed purchase changes GameData player or character stats and gold, then stores them through
     * the controller's database object. The image loaders fill static image arrays from imageLoader
     * groups, always loading a group before reading it and unloading it afterwards. drawPartyPanel
     * reads those arrays and GameData to lay out six party slots around the selected character's card.
     */

    /**
     * The flags inMenu, dialogOpen and pauseFlag and the image arrays marked static belong to the
     * class, so every instance and caller sees the same values.
     */
	
	
	/**
	 * When false while KeyHandler.state is 17, the message bar and dialog also show the cost/2 of
	 * 5 counter; showUnitStatus clears it on entry and sets it again only for its numbered menu.
	 */
	//Set while the sortie menu is shown
    public static boolean inMenu;
	
	/**
	 * Passed unchanged to drawMessageDialog by redrawFrameAndMessage and redrawMapMessage. The status and revive prompts
	 * set it to true.
	 */
	//Whether the shown message waits for a yes/no answer
    public static boolean dialogOpen;

	
    /**
     * Index 3 holds the picture drawn in empty party slots by drawPartyPanel.
     */
    private Image[] frameImages;

    /**
     * Filled by loadMaskImages: entries 0 and 1 for sets 1 to 5, and entries 0 to 3 for set 6, so
     * it needs room for at least four images.
     */
    public static Image[] pieceImages;
	
    /**
     * drawPartyPanel uses entry 2 as the character card, entry 0 for the top clamp, and entries 16
     * and 17 as the normal and selected slot frames.
     */
    Image[] cardImages;
	
    /**
     * Grouped in blocks of six by class: classCode - 1 + 6*k picks block k, with k from 0 to 4
     * read by drawPartyPanel, and entry 36 serves as the slot marker.
     */
    Image[] iconImages;
	
    /**
     * The first index is chosen by the caller of loadCrowImages; each entry holds two frames.
     */
    /**
     * Row 0 uses slots 0-9 (loadDongTakImages and clearNpcImages). Other rows use only slots 2-6
     * (loadNpcImages and clearNpcRow).
     */
    /**
     * Boss sprites indexed by group, then slot; loadHwangImages fills slots 0 to 6 depending on
     * kind.
     */
    /**
     * Indexed [i][slot]; the boss, Madoki and Ninja loaders fill different slot ranges of row i,
     * up to slot 11.
     */
    /**
     * Indexed [set][gate]; loadGateImages fills five gates of a set and clearGateImages drops
     * them, so each inner array needs at least five slots.
     */
    public static Image[][] bossImages;
	
    int[] counts;

    public static int pauseFlag;

	/**
	 * Shown halved by integer division in the state-17 counter, so a cost of 7 reads as 3/5.
	 */
	//Level of the stat raised by the refill item being bought
    long cost;

	//Set when the bought stat was already at its cap
    boolean busy;

	//1 when the refill item counts twice
    int doubleFlag;
	
    /**
     * A group must be loaded with loadGroup before getImage reads from it, and released with
     * unloadGroup afterwards; both loaders keep that order.
     */
    private ImageBank imageLoader;
	
	/**
	 * Supplies the game, stage engine, overlay, actors, sound manager and game state objects that the
	 * methods here call into.
	 */
	/**
	 * Supplies the engine that gives random numbers and receives onAttackHit.
	 */
	/**
	 * Supplies the game and screen objects that the HUD asks for its bar and gauge values.
	 */
	//Pointer to the MainCanvas
    MainCanvas controller;

    /**
     * Static, so it is shared by every Renderer instance and by any code that reads it directly.
     */
    /**
     * Holds the sixteen mask images of the current set, written at indices 0 to 15 by
     * loadMaskImages.
     */
    public static Image[] images;

	/**
	 * Shows the shop message for the given item and carries out
	 * the purchase, depending on MenuState.subPhase.
	 */
    public void purchaseItem(int type, boolean e) {
		// Both flags are cleared first, so every branch below starts from the browsing defaults
		// and only turns them back on when it needs them.
		inMenu = false;
		
		//Reset...
		ShopState.active = false;

		//Reset sub-menus
		if(MenuState.subPhase == 4){
			// State 4 is folded back into browsing here, so the state-0 branch below handles it in
			// the same call.
			MenuState.subPhase = 0;
		}

		//Refilled
		if(GameDatabase.matchingItems[type].type == 'R'){
			
			//Increment...
			type += 1;
			
			ShopState.active = true;
			
			// type was shifted up by one only to choose the stat, and it is shifted back before
			// any item lookup below. Shifted indices 0 to 3 take strength, agility, intellect or
			// vitality, and index 4 takes luck doubled; for example, luck 3 gives a cost of 6.
			if(type == 0){
				cost = GameDatabase.userInfo.flags[0];
			}
			if(type == 1){
				cost = GameDatabase.userInfo.flags[1];
			}
			if(type == 2){
				cost = GameDatabase.userInfo.flags[2];
			}
			if(type == 3){
				cost = GameDatabase.userInfo.flags[3];			
			}
			if(type == 4){
				cost = GameDatabase.userInfo.flags[4] * 2;
				doubleFlag = 1;
			}else{
				// Every other shifted index, 0 to 3 included, resets doubleFlag to 0.
				doubleFlag = 0;
			}
			
			//Decrement...
			type -= 1;
		}
		
		//Sortie menu
		if(MenuState.subPhase == 6){
			// The sortie menu returns early, so none of the shop branches below run while the
			// state is 6.
			inMenu = true;
				
			//Message...
			wrapText("1.出戰點確認鍵 \r\n2.去商店 \r\n3.裝備道具");
			dialogOpen = false;
				
			//Command buttons...
			ShopState.active = false;
			controller.setSoftKeys("出戰", "取消");
			
			return;
		}

		//Browsing...
		if(MenuState.subPhase == 0){

			//Name, price and owned gold of the item
			wrapText(new StringBuffer()
					.append("#[").append(GameDatabase.matchingItems[type].name).append("]&|#")
					.append(GameDatabase.matchingItems[type].price)
					.append("&/").append("擁有").append("#")
					.append(GameDatabase.userInfo.gold)
					.append("\\|\r\n")
					.append(Texts.categoryNames[GameDatabase.matchingItems[type].id - 7])
					.toString());
							
			// Browsing shows the name, price and gold without a question, so dialogOpen stays
			// false. The category line above reads categoryNames[id - 7], so the item id must be
			// at least 7.
			dialogOpen = false;
			
			//Command buttons...
			if(MenuState.purchaseOk){
				// The second label depends on MenuState.purchaseOk: the sortie command when it is
				// set, and cancel otherwise.
				controller.setSoftKeys("購買", "出戰");
			}
			else{
				controller.setSoftKeys("購買", "取消");
			}
		}
		
		else if(MenuState.subPhase == 1){		

			// The checks run in order: already owned, then enough gold, then the id-32 lock. Each
			// outcome sets the state that the next call acts on.
			if(GameDatabase.matchingItems[type].equipped != 1){
				if(GameDatabase.userInfo.gold >= GameDatabase.matchingItems[type].price){
					
					//Item that is not unlocked yet
					if(GameDatabase.matchingItems[type].id == 32){
						// Id 32 skips the yes/no question and goes to state 2, so the next call
						// runs the purchase branch directly.
						MenuState.subPhase = 2;
						wrapText(new StringBuffer()
								.append("#[").append(GameDatabase.matchingItems[type].name)
								.append("]&不能購買。|\r\n現在該道具尚未開啟。要買入嗎?")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						controller.setSoftKeys("確認", Texts.rightKeyLabel);
						return;
					}
				
					//"Want to buy?" message
					wrapText(new StringBuffer()
							.append("#[").append(GameDatabase.matchingItems[type].name).append("]&")
							.append("要買入嗎?")
							.append("|\r\n")
							.toString());
					//Command buttons...
					controller.setSoftKeys("確認", "取消");
					// dialogOpen set to true marks the only message in this method that waits for
					// a yes/no answer.
					dialogOpen = true;
					
					// Refill items stay in state 1 and other items move to state 5; purchaseItem
					// itself has no branch for state 5.
					if (GameDatabase.matchingItems[type].type == 'R')
						MenuState.subPhase = 1;
					else
						MenuState.subPhase = 5;	//last command: purchase yes/no
				}else{
					
					//"Not Enough Money" message
					MenuState.subPhase = 7;
					// State 7 follows every refusal message in this class.
					wrapText("錢幣不夠。");
					dialogOpen = false;
					
					//Command buttons...
					controller.setSoftKeys("確認", Texts.rightKeyLabel);
				}
			}else{
				MenuState.subPhase = 2;
				wrapText("已購買的道具.");
				dialogOpen = false;
				
				//Command buttons...
				controller.setSoftKeys("確認", Texts.rightKeyLabel);
			}
		}
		
		//Purchase confirmed
		else if(MenuState.subPhase == 2){
				
				// Items 27 to 30 add 2 to strength, agility, intellect or vitality and cap the
				// stat at 10; item 31 adds 1 to luck and caps it at 5. For example, strength 9
				// becomes 11, is cut to 10, busy is set, and the method returns before any gold is
				// taken.
				if(GameDatabase.matchingItems[type].id == 27){
					GameDatabase.userInfo.flags[0] += 2;
					
					if(GameDatabase.userInfo.flags[0] > 10){
						GameDatabase.userInfo.flags[0] = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameDatabase.matchingItems[type].name).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setSoftKeys("確認", Texts.rightKeyLabel);
						return;
					}
					
					// After a raise within the cap, cost holds the new stat level and busy is
					// cleared.
					cost = GameDatabase.userInfo.flags[0];
					busy = false;
					
				}else if(GameDatabase.matchingItems[type].id == 28){
					
					GameDatabase.userInfo.flags[1] += 2;
					
					if(GameDatabase.userInfo.flags[1] > 10){
						GameDatabase.userInfo.flags[1] = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameDatabase.matchingItems[type].name).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setSoftKeys("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameDatabase.userInfo.flags[1];
					busy = false;
					
				}else if(GameDatabase.matchingItems[type].id == 29){
					
					GameDatabase.userInfo.flags[2] += 2;
					
					if(GameDatabase.userInfo.flags[2] > 10){
						GameDatabase.userInfo.flags[2] = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameDatabase.matchingItems[type].name).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setSoftKeys("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameDatabase.userInfo.flags[2];
					busy = false;
					
				}else if(GameDatabase.matchingItems[type].id == 30){
					
					GameDatabase.userInfo.flags[3] += 2;
					
					if(GameDatabase.userInfo.flags[3] > 10){
						GameDatabase.userInfo.flags[3] = 10;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameDatabase.matchingItems[type].name).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setSoftKeys("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameDatabase.userInfo.flags[3];
					busy = false;
					
				}else if(GameDatabase.matchingItems[type].id == 31){
					
					// Luck grows one step at a time, against two for the other stats, and its cost
					// is doubled below, so both scales top out at 10.
					GameDatabase.userInfo.flags[4] ++;
					
					if(GameDatabase.userInfo.flags[4] > 5){
						GameDatabase.userInfo.flags[4] = 5;
						
						//Max level message
						busy = true;
						wrapText(new StringBuffer()
								.append("#[").append(GameDatabase.matchingItems[type].name).append("]&")
								.append("不能購買5個以上。")
								.append("|")
								.toString());
						dialogOpen = false;
						ShopState.active = false;
						
						//Command buttons...
						controller.setSoftKeys("確認", Texts.rightKeyLabel);
						return;
					}
					cost = GameDatabase.userInfo.flags[4] * 2;
					busy = false;
					
				}

				// Reached by every item that was not refused above, refills and equipment alike.
				controller.getSoundManager().queueEvent(2,
						false,
						SoundManager.defaultChannel,
						2);
				GameDatabase.userInfo.itemCount ++;
				
				//Not a Refill...
				if(GameDatabase.matchingItems[type].type != GameDatabase.typeCodeR){
					// Refill items are never marked owned, so the owned != 1 check in state 1 lets
					// them be bought again.
					GameDatabase.matchingItems[type].equipped = 1;
				}
				
				// Gold is taken only here, after all cap checks have passed.
				GameDatabase.userInfo.gold  -=  GameDatabase.matchingItems[type].price;
				
				//Save game...
				controller.getDatabase().updateUserItemRecord(GameDatabase.matchingItems[type]);
				controller.getDatabase().updateItemRecord(GameDatabase.matchingItems[type]);
				// User info is saved last, after the gold and the purchase count above have
				// changed, so those new values are the ones stored.
				controller.getDatabase().saveUserInfo();
				
				//"Purchase complete" message
				wrapText(new StringBuffer()
						.append("#[").append(GameDatabase.matchingItems[type].name).append("]&")
						.append("購買完成。")
						.append("|")
						.toString());
				dialogOpen = false;

				//Command buttons...
				controller.setSoftKeys("確認", Texts.rightKeyLabel);
				
		}

	}

	/**
	 * Drops the gate images of the given set.
	 */
	public void clearGateImages(int n){
		
		// Setting the five gate entries of set n to null lets their images be reclaimed if nothing
		// else still refers to them.
		for(int i = 0; i < 5; i ++){
			bossImages[n][i] = null;
		}
		
		// System.gc is only a request; the memory is freed when the collector actually runs.
		System.gc();
	}
	
	/**
	 * Loads the five gate images of the given set.
	 */
	public void loadGateImages(int n, int alsoDropDefense){
		
		// Group 18 is loaded once, read for gates 0 to 4 and then unloaded; any exception is
		// printed and leaves the remaining gates unchanged.
		try{
			imageLoader.loadGroup((byte) 18);
			
			//Call loader
			for(int i = 0; i <= 4; i++){
				// Gate i comes from image i of the group whatever n is, so every set receives the
				// same five images.
				bossImages[n][i]
				   = imageLoader.getImage((byte) 18, i);
			}
			
			imageLoader.unloadGroup((byte) 18);
			
		}catch(Exception ex){System.out.println("CastleGateInit() Error");}
	}

	public void redrawMessage(int type, int id, boolean empty){
		// Forwards the current dialogOpen flag to drawMessageDialog.
		drawMessageDialog(dialogOpen);
	}

	/**
	 * Shows the equipment of a character, or checks and carries out
	 * the purchase of an item for it, depending on MenuState.subPhase.
	 */
	public void selectEquipment(int type, int id, boolean empty){
		
		String header = "";
		String weaponLine = "";
		String armorLine = "";
		String shieldLine = "";
		String accessoryLine = "";
		
		//Load item info
		DialogState ref
		= controller.getDatabase().findStoreItem
		   (GameData.characters[type].weaponId);
		// The weapon name is looked up without any check, so weaponId must always refer to a
		// stored item; the other slots show blank filler when their id is 0 or less.
		String weaponText = new String(ref.name);
		
		String armorText;
		if(GameData.characters[type].armorId > 0){
			ref = controller.getDatabase().findStoreItem(GameData.characters[type].armorId);
			armorText = new String(ref.name);
		}else{
			armorText = "        ";
		}
		
		String shieldText;
		if(GameData.characters[type].shieldId > 0){
			ref = controller.getDatabase().findStoreItem(GameData.characters[type].shieldId);
			shieldText = new String(ref.name);
		}else{
			shieldText = "      ";
		}
		
		if(GameData.characters[type].legId > 0){
			ref = controller.getDatabase().findStoreItem(GameData.characters[type].legId);
			new String(ref.name);
		}else{
			String legText = "    ";
		}
		
		String accessoryText;
		if(GameData.characters[type].accessoryId > 0){
			ref = controller.getDatabase().findStoreItem(GameData.characters[type].accessoryId);
			accessoryText = new String(ref.name);
		}else{
			accessoryText = "        ";
		}
		
		String sideText;
		if(GameData.characters[type].maskId > 0){
			// Side items are named from Texts.maskNames using a one-based id; for example,
			// sideItemId 2 reads entry 1.
			sideText = Texts.maskNames[GameData.characters[type].maskId-1];
		}else{
			sideText = "      ";
		}

		//Equipment overview
		if(MenuState.subPhase == 0){
			
			// State 0 shows stamina, attack, skill and the names in each slot, with no question.
			wrapText(new StringBuffer()
					.append("體力#[").append(GameData.characters[type].stamina).append("]&")
					.append("攻擊力").append("#[").append(GameData.characters[type].attack).append("]&")
					.append("必殺技").append("#[").append(GameData.characters[type].nickname).append("]&|\r\n")
					.append("武器").append(":#").append(weaponText).append("&")
					.append("馬").append(":#").append(armorText).append("&|")
					.append("面具").append(":#").append(sideText).append("&|\r\n")
					.append("兵法").append(":#").append(shieldText).append("&")
					.append("裝備").append(":#").append(accessoryText).append("&|")
					.toString());
			dialogOpen = false;
			
			//Command buttons...
			controller.setSoftKeys("確認", "取消");
		}
		
		//Check whether the item can be bought for the character
		else if(MenuState.subPhase == 6){
			
			// This branch only decides the next state: 1 wrong class, 2 better weapon held, 3
			// better treasure held, 4 same item held, 5 buy and equip, 6 stamina already at 20. A
			// higher id counts as better; for example, weaponId 9 against item 8 gives state 2.
			if(GameDatabase.matchingItems[id].type == 'W'){
				if(GameDatabase.matchingItems[id].charType == GameData.characters[type].classCode){
					if(GameData.characters[type].weaponId == GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 4;
					}
					else if(GameData.characters[type].weaponId < GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 5;
					}
					else if(GameData.characters[type].weaponId > GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 2;
					}
				}
				else{
					MenuState.subPhase = 1;
				}
			}
			else if(GameDatabase.matchingItems[id].type == 'A'){
											
				// Armor-type ids map to slots by range: up to 20 is armor, 21 and 22 shield, 23
				// and 24 stamina, and 25 and 26 accessory.
				if(GameDatabase.matchingItems[id].id <= 20){
					if(GameData.characters[type].armorId == GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 4;
					}else if(GameData.characters[type].armorId < GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 5;
					}else if(GameData.characters[type].armorId > GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 3;
					}
				}
				else if(GameDatabase.matchingItems[id].id <= 22){
					if(GameData.characters[type].shieldId == GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 4;
					}else if(GameData.characters[type].shieldId < GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 5;
					}else if(GameData.characters[type].shieldId > GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 3;
					}
				}
				//Stamina items, usable up to a stamina of 20
				else if(GameDatabase.matchingItems[id].id <= 24){
					// Stamina items are allowed while stamina is under 20; at 20 or more the state
					// becomes 6, whose message branch runs below.
					if(20 > GameData.characters[type].stamina){
						MenuState.subPhase = 5;
					}else{
						MenuState.subPhase = 6;
					}
				}
				else if(GameDatabase.matchingItems[id].id <= 26){
					if(GameData.characters[type].accessoryId == GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 4;
					}else if(GameData.characters[type].accessoryId < GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 5;
					}else if(GameData.characters[type].accessoryId > GameDatabase.matchingItems[id].id){
						MenuState.subPhase = 3;
					}	
				}
			}
			
			//Weapon of another class
			if(MenuState.subPhase == 1){
				// Each refusal shows its message and moves to state 7 within this same call.
				wrapText("不能使用這個武器。");
				dialogOpen = false;
				MenuState.subPhase = 7;
				
				//Command buttons...
				controller.setSoftKeys("確認", Texts.rightKeyLabel);
			}
			//Better weapon already held
			else if(MenuState.subPhase == 2){
				wrapText("持有的武器更好。");
				dialogOpen = false;
				MenuState.subPhase = 7;
				
				//Command buttons...
				controller.setSoftKeys("確認", Texts.rightKeyLabel);
			}
			//Better treasure already held
			else if(MenuState.subPhase == 3){
				wrapText("持有的寶物更好。");
				dialogOpen = false;
				MenuState.subPhase = 7;
				
				//Command buttons...
				controller.setSoftKeys("確認", Texts.rightKeyLabel);
			}
			//Already held
			else if(MenuState.subPhase == 4){
				wrapText("已經擁有。");
				dialogOpen = false;
				MenuState.subPhase = 7;
				
				//Command buttons...
				controller.setSoftKeys("確認", Texts.rightKeyLabel);
			}
			else if(MenuState.subPhase == 5){
				
				// Gold is checked first, so nothing is equipped or changed when it falls short.
				boolean affordable = GameDatabase.userInfo.gold >= GameDatabase.matchingItems[id].price;
				
				//Weapon
				if(affordable && GameDatabase.matchingItems[id].type == 'W'){
					
					//Take back the stats of the current weapon
					if(GameData.characters[type].weaponId > 6){
						// Weapons with id 6 or less carry no bonus to take back. For higher ids
						// the template at weaponId - 1 is undone; for example, weapon 8 uses
						// items[7].
						GameData.characters[type].maxHp
						  += GameData.items[GameData.characters[type].weaponId - 1].tier;
						GameData.characters[type].speed
						  -= GameData.items[GameData.characters[type].weaponId - 1].evasionBonus;
						GameData.characters[type].attack
						  -= GameData.items[GameData.characters[type].weaponId - 1].power;
					}
					// The new weapon's tier is subtracted from maxHp, while evasionBonus and power are
					// added to speed and attack. This is the reverse of the undo step above, so
					// the totals stay consistent across a swap.
					GameData.characters[type].maxHp   -= GameDatabase.matchingItems[id].tier;
					GameData.characters[type].speed  += GameDatabase.matchingItems[id].evasionBonus;
					GameData.characters[type].attack  += GameDatabase.matchingItems[id].power;
					
					GameData.characters[type].weaponId = GameDatabase.matchingItems[id].id;
					
				}
				else if(affordable && GameDatabase.matchingItems[id].type == 'A'){
					
					if(GameDatabase.matchingItems[id].id <= 20){
						
						// Only armor 19 has a bonus taken back, one point each of defense and
						// armor, before the new boosts are added.
						if(GameData.characters[type].armorId == 19){
							GameData.characters[type].defense --;
							GameData.characters[type].exp --;
						}
						
						GameData.characters[type].defense += GameDatabase.matchingItems[id].speedBonus;
						GameData.characters[type].exp += GameDatabase.matchingItems[id].staminaBonus;
						GameData.characters[type].armorId = GameDatabase.matchingItems[id].id;
					}
					else if(GameDatabase.matchingItems[id].id <= 22){
						
						// Shield 21 takes back 3 magic before the new shield's magicBoost is
						// added.
						if(GameData.characters[type].shieldId == 21){
							GameData.characters[type].battles -= 3;
						}
						
						GameData.characters[type].shieldId
							= GameDatabase.matchingItems[id].id;
						GameData.characters[type].battles += GameDatabase.matchingItems[id].defenseBonus;
						
					}
					else if(GameDatabase.matchingItems[id].id <= 24){
						
						// Stamina is capped at 20; for example, 18 plus a boost of 5 gives 20, not
						// 23.
						GameData.characters[type].stamina 
						 = Math.min(20,
						    GameData.characters[type].stamina+GameDatabase.matchingItems[id].attackBonus);
						
					}
					else if(GameDatabase.matchingItems[id].id <= 26){
						
							// Accessory 23 takes back the spiritBoost of items[22], the entry one
							// below its id, before the new accessory's boost is added.
							if(GameData.characters[type].accessoryId == 23){
								GameData.characters[type].wins
								      -= GameData.items[
								       GameData.characters[type].accessoryId-1].rangeBonus;
							}
						  
							GameData.characters[type].accessoryId
							  = GameDatabase.matchingItems[id].id;
							GameData.characters[type].wins
							  += GameDatabase.matchingItems[id].rangeBonus;
					}
					
				}

				// On success the price is deducted, and the flag at the item index is set: weapons
				// set ownedFlags, while armor-type items set equippedFlags.
				if(affordable){
					
					wrapText(new StringBuffer()
							.append("#[").append(GameDatabase.matchingItems[id].name).append("]&")
							.append("購買")
							.append(",|\r\n")
							.append("以及授予。")
							.append("#[").append(GameData.characters[type].name)
							.append("]\\。|\r\n")
							.toString());
					dialogOpen = false;
					
					controller.setSoftKeys("確認", Texts.rightKeyLabel);
					GameDatabase.userInfo.gold  -=  GameDatabase.matchingItems[id].price;

					//Mark the item as bought
					if(GameDatabase.matchingItems[id].type == GameDatabase.typeCodeW){
						GameDatabase.userInfo.rewards[id] = 1;
					}
					else if(GameDatabase.matchingItems[id].type == GameDatabase.typeCodeA){
						GameDatabase.userInfo.slots[id] = 1;
					}
					
					controller.getSoundManager().queueEvent(2,
							false,
							SoundManager.defaultChannel,
							2);

					//Save game...
					controller.getDatabase().updateUserCharRecord(GameData.characters[type]);
					controller.getDatabase().updateUserItemRecord(GameDatabase.matchingItems[id]);
					controller.getDatabase().updateItemRecord(GameDatabase.matchingItems[id]);
					controller.getDatabase().saveUserInfo();
				}else{
					
					//"Not enough money" message
					wrapText("錢幣不夠。");	
					dialogOpen = false;
					
					//Command buttons...
					controller.setSoftKeys("確認", Texts.rightKeyLabel);
				}
				
				// Both outcomes, bought and not enough money, end in state 8.
				MenuState.subPhase = 8;
			}
			//Stamina already at its maximum
			else if(MenuState.subPhase == 6){
				wrapText("最大體力值。");
				dialogOpen = false;
				MenuState.subPhase = 7;
				controller.setSoftKeys("確認", Texts.rightKeyLabel);
			}
		}
	}

	/**
	 * Loads the mask images and the piece images of the given set.
	 */
	public void loadMaskImages(int nextId){
		
		try{
			// Group 19 holds sixteen mask images per set followed by the piece images, so it is
			// loaded once for both and unloaded afterwards.
			imageLoader.loadGroup((byte) 19);
			
			//Call loader
			for(int i = 0; i <= 15; i++){
				// Set nextId reads images (nextId - 1) * 16 through that value plus 15; for
				// example, nextId 3 reads 32 to 47, and six sets fill 0 to 95.
				images[i]
					= imageLoader.getImage((byte) 19,
						i+(nextId-1)*16);
			}
			
			//Sets 1 to 5 have two pieces, set 6 has four
			if(nextId >= 1 && nextId <= 5){
				// Sets 1 to 5 take two pieces starting at 96 + (nextId - 1) * 2; for example,
				// nextId 5 reads 104 and 105. Set 6 takes four pieces, 106 to 109, right after
				// those. Any other id leaves pieceImages as it was.
				pieceImages[0]
					= imageLoader.getImage((byte) 19, 96+(nextId-1)*2);
				pieceImages[1]
					= imageLoader.getImage((byte) 19, 97+(nextId-1)*2);
			}else if(nextId == 6){
				for(int i = 0; i <= 3; i++){
					pieceImages[i]
					  = imageLoader.getImage((byte) 19, i+106);
				}
			}
			
			//Unload
			imageLoader.unloadGroup((byte) 19);
			
		}catch(Exception ex){
			System.out.println("CreateMask() Error!");
		}
	}

	/**
	 * Draws the party panel with the card of the selected character.
	 * @param selected	Index of the selected character.
	 * @param count		Number of characters in the party.
	 */
	public void drawPartyPanel(int selected, int count, int index,
			boolean l, boolean m){
		
		//Card slot location
		int x = 34;
		// y is clamped first against the bottom limit of 298 and then against the top limit, so
		// the top limit wins when both cannot hold. For example, with a card 220 high, 86 + 220 +
		// 5 = 311 exceeds 298 by 13, so y becomes 73.
		int y = 86;
		
		// temp starts at 42, and the floor of 29 below never lowers it; it serves as the top
		// reference for the clamp.
		int temp = 42;

		if(temp < 20 + 9){
			temp = 20 + 9;
		}
		//Keep the card above the bottom edge...
		if(y + cardImages[2].getHeight() + 5 > 298){
			y -= (y + cardImages[2].getHeight() + 5) - 298;
		}
		//...and below the top
		if(y < temp + cardImages[0].getHeight() 
			     - 5 + 1){
			y = temp + cardImages[0].getHeight() 
			     - 5 + 1;
		}
		
		int h = 0;
		
		// Six slots sit in two columns at x 130 and 162, with rows 31 pixels apart at y + 13, y +
		// 44 and y + 75.
		int[][] partyDiff = new int[][]{
				{ 130,  -1, y+(1*13) },
				{ 162,  -1, y+(1*13) },
				{ 130,  -1, y+(1*44) },
				{ 162,  -1, y+(1*44) },
				{ 130,  -1, y+(1*75) },
				{ 162,  -1, y+(1*75) },
		};
		// The frame and tab are drawn before the card and slots, so the card and slots appear on
		// top.
		drawMenuFrame();
		drawStageTab();
		drawImageAt(34, y, 86, 124, cardImages[2]);
		drawRegionOffset(120, y, cardImages[2]);
		drawFrame(x + 16, y + 77, 60, 27);
		
		for(int j = 0; j < 6; j++){
			if(selected == j){
				// The selected slot's frame starts one pixel up and to the left and is 31 wide, so
				// it extends one pixel around the 29-pixel normal frame.
				drawImageAt(partyDiff[j][0] - 1,
						partyDiff[j][2] - 1,
						29 + 2,
						29 + 2,
						cardImages[17]);
			}else{
				drawImageAt(partyDiff[j][0],
						partyDiff[j][2],
						29,
						29,
						cardImages[16]);
			}
			
			// Slots below count get a 23-pixel portrait inset by 3; the remaining slots show
			// frameImages[3].
			if(j < count){
				// Block 3 of iconImages holds the selected portrait and block 2 the normal one;
				// for example, classCode 2 when selected reads 1 + 18 = 19.
				if(selected == j){
					//Portraits
					drawImageAt(partyDiff[j][0]+3,
							partyDiff[j][2]+3,
							29 - 6,
							29 - 6,
							iconImages[GameData.characters[j].classCode - 1 + 6*3]);
					//Exhausted overlay
					if(GameData.characters[j].hp <= 0){
						// The exhausted overlay from block 1 is drawn over the portrait when
						// hp is 0 or below.
						drawImageAt(partyDiff[j][0]+3,
								partyDiff[j][2]+3,
								29 - 6,
								29 - 6,
								iconImages[GameData.characters[j].classCode - 1 + 6]);
					}
				}else{
					drawImageAt(partyDiff[j][0]+3,
							partyDiff[j][2]+3,
							29 - 6,
							29 - 6,
							iconImages[GameData.characters[j].classCode - 1 + 6*2]);
					//Exhausted overlay
					if(GameData.characters[j].hp <= 0){
						drawImageAt(partyDiff[j][0]+3,
								partyDiff[j][2]+3,
								29 - 6,
								29 - 6,
								iconImages[GameData.characters[j].classCode - 1 + 6]);
					}
				}
			}else{
				drawImageAt(partyDiff[j][0]+10,
						partyDiff[j][2]+5,
						29 + 0,
						29 + 0,
						frameImages[3]);
			}
		}

		//Markers on the slots that are not locked
		if(selectedIndex >= 0 && !m){
			// Markers appear only when a selection exists and m is false. The loop covers all six
			// characters whatever count is, so GameData.characters needs six entries.
			for(int j = 0; j < 6; j++){
				if(GameData.characters[j].owned != 1)
				drawImageAt(partyDiff[j][0] + 20,
						partyDiff[j][2] + 2 + 15,
						5 + 1, 6 + 2,
						iconImages[36]);
			}
		}
		
		//Draw currently selected character
		if(GameData.characters[selected].classCode == 5){
			// The large figure comes from block 0; classes 5 and 3 use their own vertical offsets
			// of 5 and 11, and all others use 7.
			drawImageOffset(x+16,
					y+5,
					iconImages[GameData.characters[selected].classCode - 1]);
		}
		else if(GameData.characters[selected].classCode == 3){
			drawImageOffset(x+16,
					y+11,
					iconImages[GameData.characters[selected].classCode - 1]);
		}
		else{
			drawImageOffset(x+16,
					y+7,
					iconImages[GameData.characters[selected].classCode - 1]);
		}
		
		int dix = GameData.characters[selected].classCode - 1;
		if(GameData.characters[selected].classCode == 6){
			// The block-4 emblem is placed at x + 27 for class 6 and at x + 33 otherwise, and one
			// pixel lower for class 3.
			drawImageOffset(x+16 + 11,
					y+85,
					iconImages[GameData.characters[selected].classCode - 1 + 6*4]);
		}
		else if(GameData.characters[selected].classCode == 3){
			drawImageOffset(x+16 + 11 + 6,
					y+86,
					iconImages[GameData.characters[selected].classCode - 1 + 6*4]);
		}
		else{
			drawImageOffset(x+16 + 11 + 6,
					y+85,
					iconImages[GameData.characters[selected].classCode - 1 + 6*4]);
		}
		
		// Banners are drawn last, over everything else.
		drawBanners();
	}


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


	/**
	 * Shared drawing context for every method here; a null value makes any draw call fail.
	 */
	/**
	 * Shared drawing target that every draw method in this section writes to, including the clip
	 * changes made in drawLoadingBar and drawClippedImage.
	 */
	/**
	 * Shared drawing target for every method here; the color set on it carries over to the next
	 * fill or text call.
	 */
	/**
	 * Shared by the static drawing helpers such as DrawClipImage, so it must be set before they
	 * run.
	 */
	/**
	 * Shared by every draw method, which call setColor and fillRect on it directly, so it must be
	 * assigned before any of them runs.
	 */
	public static Graphics graphics;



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
	private int ailmentBlink;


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

	/**
	 * barX is the x of the 15-pixel gauge rectangle in intro phase 2, and barWidth is passed as
	 * the x of the 5-pixel rectangle.
	 */
	public static int barX;

	/*
	 * Draws the game's screens and manages the images behind them on a 240 by 320 canvas. It covers
	 * the equip dialog, the help panel, the intro scene, the loading screen and the boss sprite sets.
	 * Image groups are loaded through the resource loader with an open, get and close sequence, and
	 * released by nulling array slots. The static counter loadPercent ties the loading screen to
	 * runLoadStep. runLoadStep runs one load step per call and advances loadPercent by 10.
	 * drawLoadingScreen turns that same value into the red progress bar.
	 */
	/**
	 * Chooses the digit set for drawScore: 1 is followed by 2, 2 is followed by 0, and 0 stays 0.
	 */
	static int digitPhase;
	long frameTicks;

	public static Image panelImage;

	Image[] bottomFireImagesA;

	/**
	 * loadCrowImages fills rows 5 and 7 to 10 with two images each and row 6 with three; these
	 * rows are shared whatever boss index is loaded.
	 */
	public static Image[][] bossExtraImages;

	Image backgroundImage;

	/**
	 * Draws the item panel. index is the first inventory entry shown and flag is the selected
	 * entry's position among the eight visible slots, so flag + index is the selected item. The
	 * panel starts at y 86, moves up so its bottom plus 5 stays within 298, then moves down so it
	 * sits below the top card. For example, a 220-pixel card gives 86 + 220 + 5 = 311, which is 13
	 * over, so panelY becomes 73.
	 */
	public void drawItemPanel(int flag, int index) {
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
		if (8 < GameDatabase.matchCount) {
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
			if (flag + index == slot && GameDatabase.matchCount > 0) {
				// On the selected slot, items of kind 'W' also get an 18x18 fill: red for an even
				// id and blue for an odd id.
				if (GameDatabase.matchingItems[flag + index].type == 'W') {
					if (GameDatabase.matchingItems[flag + index].id % 2 == 0) {
						this.drawImageAt(slots[slot - index][0] - 3, slots[slot
								- index][1] - 3, 24, 24, this.cardImages[19]);
						graphics.setColor(255, 0, 0);
						graphics.fillRect(slots[slot - index][0],
								slots[slot - index][1], 18, 18);
					}

					if (GameDatabase.matchingItems[flag + index].id % 2 == 1) {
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
			if (slot < GameDatabase.matchCount && slot < 8 + index) {
				if (flag + index == slot) {
					this.drawImageAt(slots[slot - index][0] + 1,
							slots[slot - index][1] + 1, 16, 16,
							this.hudIcons[GameDatabase.matchingItems[slot].id - 7]);
				} else {
					this.drawImageAt(slots[slot - index][0] + 1,
							slots[slot - index][1] + 1, 16, 16,
							this.effectIcons[GameDatabase.matchingItems[slot].id - 7]);
				}
			}
		}

		// The large picture and the name label are drawn for the selected item, so flag + index
		// must point to an existing item whenever the inventory is not empty.
		if (GameDatabase.matchCount > 0) {
			this.drawImageAt(panelX + 16, panelY + 14, 58, 51,
					this.bulletIcons[GameDatabase.matchingItems[flag + index].id - 7]);
			graphics.setColor(0, 0, 0);
			int labelIndex = GameDatabase.matchingItems[flag + index].id;
			// Ids from 28 upward skip one label, so id 10 maps to 3 while ids 27 and 28 both map
			// to 20.
			if (labelIndex >= 28) {
				labelIndex -= 8;
			} else {
				labelIndex -= 7;
			}

			// Centres the label in the 70-wide frame drawn above: the x is the frame's left edge
			// plus 35 minus half the label's width.
			this.drawImageAt(panelX + 11 + (35 - this.overviewImages[labelIndex].getWidth() / 2), panelY
					+ 81, 0, 0, this.overviewImages[labelIndex]);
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
	public void drawUnitNumber(int x, int y, int value) {
		this.drawImageOffset(x, y, this.itemImages[17]);
		String digits = Integer.toString(value);

		for (int i = 0; i < digits.length(); ++i) {
			String digit = digits.substring(i, i + 1);
			this.drawImageOffset(x - digits.length() * 15 + i * 15, y - 5
					, digitImages[Integer.parseInt(digit)]);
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
		if (BattleEngine.hudHidden) {
			return;
		}

		int iconX = Stage.player.x + Stage.config.xOffset + Stage.config.width
				/ 4 + 7;
		int iconY = Stage.player.y + Stage.config.yOffset - yOffsets[Stage.config.classCode - 1];
		// Kept before the status shifts, so the popup position does not depend on how many icons
		// are shown.
		int popupX = iconX;
		// low health warning blinks every other frame
		if (0 != Stage.config.hp && (Stage.config.hp <= 2 || Stage.config.hp * 5 <= Stage.config.maxHp)) {
			this.blinkFrame = (this.blinkFrame + 1) % 2;
			if (this.blinkFrame == 0) {
				this.drawImageOffset(iconX - 7, iconY - 16, this.itemIcons[1]);
			}
		}
		if (Stage.config.armorId == 19 || Stage.config.armorId == 20) {
			iconX -= 8;
		}
		if (0 != Stage.config.statusEffect) {
			iconX -= 8;
		}

		if (Player.boosted) {
			iconX -= 8;
		}

		if (Stage.config.armorId == 19 || Stage.config.armorId == 20) {
			// Buffs 19 and 20 map to itemImages[36] and itemImages[37].
			this.drawImageOffset(iconX, iconY, this.itemImages[17 + Stage.config.armorId]);
			iconX += 15;
		}

		if (0 != Stage.config.statusEffect) {
			// With more than 2 time left the icon is always drawn; after that, because ||
			// short-circuits, the counter advances and the icon shows only on even counts, so it
			// blinks before the ailment ends.
			if (Stage.config.statusTurns > 2 || (++this.ailmentBlink & 1) == 0) {
				if (Stage.config.statusTurns == 1) {
				}

				this.drawImageOffset(iconX, iconY, this.arrowIcons[Stage.config.statusEffect - 1]);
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
			int markerX = Stage.player.x + Stage.config.xOffset + markerDx[Stage.config.classCode - 1];
			int markerY = Stage.player.y + Stage.config.yOffset + markerDy[Stage.config.classCode - 1] + 4;
			if (Stage.config.classCode == 5 && Stage.player.dir == 'L') {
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
	 * drawUnitNumber.
	 */
	public void drawScore(int value) {
		String scoreString;
		if (!Demo.active && !Screen.paused) {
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
			xbias = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;
			this.drawImageHCenter(92, xbias + 20, 57, 15,
					bottomImages[1]);
			this.drawLinesAligned(title, xbias + 50);
		}
	}

	/**
	 * Draws the same header with a different title image, then the two option rows at x 61, placed
	 * below the vertically centred panel.
	 */
	private void drawOptionsPanel(int selected) {
		int x = 61;
		int yOffset = 0;

		this.drawHeader(
				63, 105, 117, 145,
				panelImage);
		graphics.setColor(0, 0, 0);
		yOffset = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;

		this.drawImageHCenter(92, yOffset + 20, 57, 15,
				bottomImages[3]);
		this.drawMenuButtonsAt(selected, x, yOffset);
	}

	/**
	 * Does nothing while the host is in its idle state. Otherwise it sets the menu state first,
	 * then paints the background, the sprites and the menu on top in that order, so later layers
	 * cover earlier ones.
	 */
	public void drawOptionsScreen(int screen, boolean animateTransition) {
		if (KeyHandler.state == KeyHandler.STATE_IDLE) {
			return;
		}

		this.menuRowCount = 3;
		this.menuX = 80;

		this.paintBackground();
		this.drawMenuSprites();
		this.drawOptionsPanel(screen);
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

		yOffset = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;

		graphics.setColor(
				0, 0, 0);

		if (selected == 0) {
			this.drawImageAt(x - 5, yOffset + 60 + 9, 0, 0,
					this.arrowImage);
			this.drawImageAt(x + 20, yOffset + 60, 0, 0,
					this.optionImages[1]);
		} else {
			this.drawImageAt(x + 20, yOffset + 60, 0, 0,
					this.optionImages[0]);
		}

		if (selected == 2) {
			this.drawImageAt(x - 5, yOffset + 100 + 9, 0, 0,
					this.arrowImage);
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.optionImages[3]);
		} else {
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.optionImages[2]);
		}

		// one mark per level, up to three
		for (int i = 1; i <= Messages.volume; ++i) {
			if (i == 1) {
				this.drawImageAt(x + 60, yOffset + 60, 0, 0,
						this.optionImages[7]);
			} else if (i == 2) {
				this.drawImageAt(x + 75, yOffset + 60, 0, 0,
						this.optionImages[7]);
			} else if (i == 3) {
				this.drawImageAt(x + 90, yOffset + 60, 0, 0,
						this.optionImages[7]);
			}
		}

		// optionLevel 1, 0 and -1 give 1, 2 and 3 marks; any other value gives none.
		if (MainCanvas.optionLevel == 1) {
			branchLevel = 1;
		} else if (MainCanvas.optionLevel == 0) {
			branchLevel = 2;
		} else if (MainCanvas.optionLevel == -1) {
			branchLevel = 3;
		}

		for (int k = 0; k < branchLevel; ++k) {
			if (k == 0) {
				this.drawImageAt(x + 60, yOffset + 100, 0, 0,
						this.optionImages[7]);
			} else if (k == 1) {
				this.drawImageAt(x + 75, yOffset + 100, 0, 0,
						this.optionImages[7]);
			} else if (k == 2) {
				this.drawImageAt(x + 90, yOffset + 100, 0, 0,
						this.optionImages[7]);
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
					this.optionImages[1]);
		} else {
			this.drawImageAt(x + 20, yOffset + 60, 0, 0,
					this.optionImages[0]);
		}

		if (selected == 2) {
			this.drawImageAt(x - 5, yOffset + 100 + 9, 0, 0,
					this.arrowImage);
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.optionImages[3]);
		} else {
			this.drawImageAt(x + 20, yOffset + 100, 0, 0,
					this.optionImages[2]);
		}

		for (int i = 1; i <= Messages.volume; ++i) {
			if (i == 1) {
				this.drawImageAt(x + 60, yOffset + 60, 0, 0,
						this.optionImages[7]);
			} else if (i == 2) {
				this.drawImageAt(x + 75, yOffset + 60, 0, 0,
						this.optionImages[7]);
			} else if (i == 3) {
				this.drawImageAt(x + 90, yOffset + 60, 0, 0,
						this.optionImages[7]);
			}
		}

		if (MainCanvas.optionLevel == 1) {
			branchLevel = 1;
		} else if (MainCanvas.optionLevel == 0) {
			branchLevel = 2;
		} else if (MainCanvas.optionLevel == -1) {
			branchLevel = 3;
		}

		for (int k = 0; k < branchLevel; ++k) {
			if (k == 0) {
				this.drawImageAt(x + 60, yOffset + 100, 0, 0,
						this.optionImages[7]);
			} else if (k == 1) {
				this.drawImageAt(x + 75, yOffset + 100, 0, 0,
						this.optionImages[7]);
			} else if (k == 2) {
				this.drawImageAt(x + 90, yOffset + 100, 0, 0,
						this.optionImages[7]);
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
			this.imageLoader.loadGroup((byte) 20);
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

			this.imageLoader.unloadGroup((byte) 20);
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
						this.drawImageOffset(Stage.player.x
								+ Stage.config.xOffset + i * 10, Stage.player.y
								+ Stage.config.yOffset - Stage.config.height, this.effectImages[40]);
					}
				} else if (introFrame > 27) {
					// The target picture is placed 100 pixels above the screen y of the target
					// cell, and the blinking overlay 50 pixels above it.
					this.drawImageOffset(Battle.target.x - 50,
							controller.getGame().groundY(
									Battle.targetCell.column,
									Battle.targetCell.row, Stage.config.xOffset)
									- 100, this.altImages[Battle.event.imageIndex]);
					if (blink == 2) {
						this.drawImageOffset(Battle.target.x - 50,
								controller.getGame().groundY(
										Battle.targetCell.column,
										Battle.targetCell.row, Stage.config.xOffset)
										- 50, this.effectImages[41]);
					} else if (blink == 0) {
						this.drawImageOffset(Battle.target.x - 50,
								controller.getGame().groundY(
										Battle.targetCell.column,
										Battle.targetCell.row, Stage.config.xOffset)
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

				if (Stage.player.action == 77) {
					if (effectPhase % 2 == 0) {
						this.drawImageOffset(Stage.player.x + 50,
								Stage.player.y + 20, this.effectImages[28]);
					} else if (effectPhase % 2 == 1) {
						this.drawImageOffset(Stage.player.x + 50,
								Stage.player.y + 20, this.effectImages[29]);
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
						controller.getGame().triggerBonus(Battle.pendingEvent);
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
				if (Battle.actor.x + 12 > Stage.player.x
						+ Stage.config.xOffset - 18
						&& Battle.actor.x + 12 < Stage.player.x
						+ Stage.config.xOffset + 23) {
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

    /*
     * Draws the game's 240x320 screens through MIDP Graphics: framed message boxes, the game menu, the
     * fail page, scrolling story text, and the title and boss panels. It also fills image arrays from
     * numbered groups of imageLoader. Every drawing call goes through the static graphics field, so
     * that field must be set before any draw. Most helpers add the static offsetX/offsetY shift, so a
     * caller that changes those offsets moves everything drawn after it. Image sets come in load/clear
     * pairs: a loader opens a group, copies images into fixed array slots and unloads the group, and
     * the matching clear nulls the same slots. The story pages scroll by an offset and set
     * StageEngine.step to 1000 once their text has scrolled past its limit.
     */
    /**
     * Screen height in pixels; drawCornerImages measures its bottom corners from it. The width of
     * 240 (0xF0) is written inline throughout.
     */
    public static final int screenHeight = 320;
    /**
     * Both factors are 1.0, so every value divided by SCALE_Y below stays as written (279 stays 279,
     * 17 stays 17).
     */
    /**
     * Divisor used by the "Float" draw helpers. At 1.0, x / scale leaves every coordinate
     * unchanged apart from the float-to-int cast.
     */
    public static final float scale = 1.F;

    /**
     * Only ever increased here, by adjustFontOffset, so repeated calls add up.
     */
    /**
     * Extra upward shift applied to every string drawn by drawTextAt and drawCenteredLine.
     */
    public static int fontOffsetY = 0;


    public static Image[] tiles;
    public static Image endingImage;


    int listCount;

    Image[] overlayImages;


    /**
     * Global offsets added only by drawSpritePair.
     */
    /**
     * Global horizontal shift added by most draw helpers; drawFrameBox zeroes it while drawing and
     * then restores it.
     */
    public static int offsetX;
    public static int offsetY;

    public static int messageIndex;

    /**
     * Frame counter for drawTitleAnimation; it cycles through 0..6.
     */
    private static int titleAnimFrame;
    public static int selectedItem;
    public static String[] labels;














    private int pageIndex;





    /**
     * Releases the ten row-0 slots that loadDongTakImages fills, then asks the VM to collect the
     * freed images.
     */
    public void clearNpcImages() {
        int row = 0;
        for (int i = 0; i < 10; i++) {
            bossImages[row][i] = null;
        }
        System.gc();
    }

    public void loadDongTakImages() {
        try {
            // The group is opened before the images are read and closed after. If getImage throws,
            // the slots already filled keep their images and the error is only printed.
            imageLoader.loadGroup((byte) 21);
            for (int i = 0; i <= 9; i++) {
                bossImages[0][i] = imageLoader.getImage((byte) 21, i);
            }
            imageLoader.unloadGroup((byte) 21);
        } catch (Exception e) {
            System.out.println("DongTakInit() Error");
        }
    }

    void drawBanners() {
        // Anchor 0x14 is TOP|LEFT. The same image is centred horizontally at the top edge, then
        // again flush with the bottom edge (y = 320 - height).
        graphics.drawImage(backdropImages[0], (SCREEN_WIDTH - backdropImages[0].getWidth()) / 2, 0, TOP_LEFT);
        graphics.drawImage(backdropImages[0], (SCREEN_WIDTH - backdropImages[0].getWidth()) / 2, SCREEN_HEIGHT - backdropImages[0].getHeight(), TOP_LEFT);
    }

    /**
     * Shifts the start left by half the string width, so centerX becomes the text's midpoint.
     */
    void drawCenteredText(int centerX, int baseY, String text) {
        drawTextAt(centerX - textWidth(text, -1) / 2, baseY, text);
    }

    /**
     * Draws a nine-slice frame from the atlas frameAtlas, with its top-left corner at (left,
     * top). Corners are 19x19 tiles taken from atlas points (0,0),
     * (109,0), (0,71) and (109,71). Edges repeat 90-wide or 52-tall strips, with a shorter tail
     * strip at the end.
     */
    private void drawFrameBox(int left, int top, int width, int height) {
        // 畫出不透明的背景
        graphics.setColor(0, 0, 0);
        graphics.fillRect(left + 19, top + 19, width - 38, height - 38);

        //畫出對話框的外觀
        int savedOffsetX = offsetX;
        int savedOffsetY = offsetY;
        // The offsets are zeroed for the whole frame and restored at the end, so callers see them
        // unchanged afterwards.
        offsetX = offsetY = 0;

        drawClippedImage(frameAtlas, left, top, 19, 19, 0, 0);
        drawClippedImage(frameAtlas, left + width - 19, top, 19, 19, 0x6D, 0);

        drawClippedImage(frameAtlas, left, top + height - 19, 19, 19, 0, 0x47);
        drawClippedImage(frameAtlas, left + width - 19, top + height - 19, 19, 19, 0x6D, 0x47);

        // 畫出對話框上下的橫邊
        int edgeX = left + 19;
        int remainingWidth = width - 38;
        int bottomY = top + height - 19;
        // For width 160 the span is 122. One full 90-pixel strip is drawn, and the remaining 32
        // pixels are drawn as a tail below. A span of exactly 90 skips the loop and is drawn by
        // the tail alone.
        for (; remainingWidth > 90; remainingWidth -= 90) {
            drawClippedImage(frameAtlas, edgeX, top, 90, 19, 19, 0);
            drawClippedImage(frameAtlas, edgeX, bottomY, 90, 19, 19, 0x47);
            edgeX += 90;
        }

        if (remainingWidth > 0) {
            drawClippedImage(frameAtlas, edgeX, top, remainingWidth, 19, 19, 0);
            drawClippedImage(frameAtlas, edgeX, bottomY, remainingWidth, 19, 19, 0x47);
        }

        // 畫出對話框左右兩邊
        int edgeY = top + 19;
        int remainingHeight = height - 38;
        int rightX = left + width - 19;
        // For height 160 the span is 122: two 52-pixel strips (122 becomes 70, then 18), then an
        // 18-pixel tail.
        for (; remainingHeight > 52; remainingHeight -= 52) {
            drawClippedImage(frameAtlas, left, edgeY, 19, 52, 0, 0x13);
            drawClippedImage(frameAtlas, rightX, edgeY, 19, 52, 0x6D, 0x13);
            edgeY += 52;
        }

        if (remainingHeight > 0) {
            drawClippedImage(frameAtlas, left, edgeY, 19, remainingHeight, 0, 0x13);
            drawClippedImage(frameAtlas, rightX, edgeY, 19, remainingHeight, 0x6D, 0x13);
        }

        offsetX = savedOffsetX;
        offsetY = savedOffsetY;
    }

    /**
     * Shows message number x, which is 1-based (Engine.messages[x - 1]), inside a 160x160 frame at
     * (40, 80). It records x in messageIndex.
     */
    void showMessageBox(int messageNumber) {
        String[] msgLines;
        int centerX = SCREEN_WIDTH / 2;
        drawFrameBox(centerX - 80, 80, 160, 160);

        messageIndex = messageNumber;
        msgLines = Screen.splitString(Engine.messages[messageNumber - 1], "\r\n");
        // The first line sits 15 pixels below the frame top (80 + 12 + 3). Each later line moves
        // down 17 (14 + 3), so the lines run at 95, 112, 129 and so on.
        int startY = 80 + 12;
        startY = startY + 3;
        for (int i = 0; i < msgLines.length; i++) {
            // A null entry ends the text early, even if the array has more slots.
            if (msgLines[i] == null)
                break;

            // the first line is the title
            if (i == 0) {
                graphics.setColor(0,255,0);

            } else {
                graphics.setColor(255, 255, 255);
            }
            drawTextAt(centerX - graphics.getFont().stringWidth(msgLines[i]) / 2, startY, msgLines[i]);

            startY = startY + 14;
            startY = startY + 3;
        }

        graphics.setColor(0xff, 0, 0);
        // The fixed label is centred 22 pixels above the frame bottom (80 + 160 - 22 = 218), drawn
        // in red.
        drawTextAt(centerX - graphics.getFont().stringWidth("返回") / 2, 80 + 160 - 22, "返回");
    }

    /**
     * Anchor 20 is TOP|LEFT, so x and y, shifted by the global offsets, become the image's
     * top-left corner. A null image draws nothing; the same holds for every helper below.
     */
    public void drawImageAt(int x,int y,int w,int h,Image img) {
        if (img == null) return;
        graphics.drawImage(img, (x + offsetX), (y + offsetY), TOP_LEFT);
    }

    public void drawImageHCenter(int lx, int ty, int rx, int by, Image img) {
        if (img == null) return;
        // Only ty positions the image vertically. Horizontally it is centred on the 240-wide
        // screen, e.g. an image 100 wide lands at x = 70 + offsetX.
        graphics.drawImage(img,(SCREEN_WIDTH - img.getWidth()) / 2 + offsetX,(ty + offsetY),TOP_LEFT);
    }

    public void drawImageHCenterFloat(int lx, int ty, int rx, int by, Image img) {
        if (img == null) return;
        graphics.drawImage(img,(SCREEN_WIDTH - img.getWidth()) / 2 + offsetX,(int) ((float) (ty + offsetY) / scale),TOP_LEFT);
    }

    public void drawRegionHCenter(int x, int y, int width, int height, Image img) {
        if (img == null) return;
        // Transform 2 is Sprite.TRANS_MIRROR, so the whole image is drawn flipped left-to-right.
        // It is centred horizontally like drawImageHCenter.
        graphics.drawRegion(img, 0, 0, img.getWidth(),img.getHeight(), 2, (SCREEN_WIDTH - img.getWidth()) / 2 + offsetX,(int) ((float) (y + offsetY) / scale), TOP_LEFT);
    }

    public void drawImageCentered(int ox, int oy, int pw, int ph, Image img) {
        if (img == null) return;
        // Centres the image on both axes of the 240x320 screen, then applies the global offsets.
        graphics.drawImage(img, (SCREEN_WIDTH - img.getWidth()) / 2 + offsetX,
                (SCREEN_HEIGHT - img.getHeight()) / 2 + offsetY, TOP_LEFT);
    }

    public void drawRegionCentered(int ox, int oy, int pw, int ph, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0,
                img.getWidth(), img.getHeight(), 2, (SCREEN_WIDTH - img.getWidth()) / 2 + offsetX,
                (SCREEN_HEIGHT - img.getHeight()) / 2 + offsetY, TOP_LEFT);
    }

    public void drawRegionHCenterAtY(int x, int y, int width, int height, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (SCREEN_WIDTH - img.getWidth()) / 2 + offsetX,
                (y + offsetY), TOP_LEFT);
    }

    public void drawImageAtFloatX(int x, int y, int width, int height, Image img) {
        if (img == null) return;
        graphics.drawImage(img,(int)((float) (x + offsetX) / scale), (y + offsetY), TOP_LEFT);
    }

    public void drawImageAtFloat(int x, int y, int width, int height, Image img) {
        if (img == null) return;
        // Both coordinates are divided by scale. With scale at 1.0, (7 + offsetX) / 1.0 gives
        // back 7 + offsetX, so the result matches drawImageAt.
        graphics.drawImage(img, (int) ((float) (x + offsetX) / scale), (int) ((float) (y + offsetY) / scale), TOP_LEFT);
    }

    public void drawRegionAtFloat(int x, int y, int vw, int vh, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (int) ((float) (x + offsetX) / scale), (int) ((float) (y + offsetY) / scale), TOP_LEFT);
    }

    public void drawRegionAtFloatX(int x, int y, int width, int height, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (int) ((float) (x + offsetX) / scale), (y + offsetY), TOP_LEFT);
    }

    public void drawImageOffset(int x, int y, Image img) {
        if (img == null) return;
        graphics.drawImage(img, (x + offsetX), (y + offsetY), TOP_LEFT);
    }

    /**
     * Places a sprite for the player state taken from Stage.config.index. The offset table holds
     * one (dx, dy) pair per state, so only indexes 1 to 6 fall inside it.
     */
    void drawPlayerSprite(int sx, int sy, Image spriteImage) {
        int[] spriteOffsets = {
                -7, 2,
                -20, -6,
                -10, -5,
                -20, -5,
                -29, -2,
                -32, 1
        };
        // Index 3, for example, gives playerState 4, which selects dx = -10 and dy = -5.
        int playerState = (Stage.config.classCode - 1) * 2;
        // The value from groundY is measured against 146, so a result of 146 adds no
        // vertical shift and larger values push the sprite down.
        int yOff = controller.getGame().groundY(BattleEngine.layout.x, BattleEngine.layout.y, Stage.player.y + Stage.config.height) - 146;

        drawImageOffset(sx + spriteOffsets[playerState],
                sy + spriteOffsets[playerState + 1] + 25 + yOff, spriteImage);

    }

    void drawSpriteAt(int x, int y, Image spriteImage) {
        // Same height correction as drawPlayerSprite, but the column passed to groundY is
        // the x coordinate itself.
        int yOff = controller.getGame().groundY(BattleEngine.layout.x, BattleEngine.layout.y, x) - 146;
        drawImageOffset(x, y + yOff, spriteImage);
    }

    public void drawRegionOffset(int x, int y, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (x + offsetX), (y + offsetY), TOP_LEFT);
    }

    void drawLeftText(int x, int baseY, String text) {
        drawTextAt(x, baseY, text);
    }

    public void drawNoSaveDialog() {
        graphics.setColor(0, 0, 0);
        drawHeader(63, 105, 117, 145, panelImage);
        // Centres the fixed label horizontally at y 145 on top of the panel drawn by drawHeader.
        drawTextAt((SCREEN_WIDTH - graphics.getFont().stringWidth("無存檔")) / 2, 145, "無存檔");
    }

    void drawRightAlignedText(int baseX, int baseY, String text) {
        // Shifts the start left by the full string width, so baseX marks where the text ends.
        drawTextAt(baseX - textWidth(text, -1), baseY, text);
    }

    /**
     * Either argument may be -1 to skip that corner. Otherwise it indexes softKeyImages, and the
     * image is placed 4 pixels inside the bottom-left or bottom-right corner of the screen.
     */
    public void drawCornerImages(int leftCorner, int rightCorner) {
        int padding = 4;
        if (leftCorner != -1) {
            int tx = padding;
            int ty = screenHeight - softKeyImages[leftCorner].getHeight() - padding;
            graphics.drawImage(softKeyImages[leftCorner], tx, ty, TOP_LEFT);
        }
        if (rightCorner != -1) {
            int tx = SCREEN_WIDTH - softKeyImages[rightCorner].getWidth() - padding;
            int ty = screenHeight - softKeyImages[rightCorner].getHeight() - padding;
            graphics.drawImage(softKeyImages[rightCorner], tx, ty, TOP_LEFT);
        }
    }

    public void drawTextAt(int textX,int textY,String text) {
        // Anchor 20 is TOP|LEFT. The text is raised by 2 pixels plus fontOffsetY, and the global
        // offsets are not added.
        graphics.drawString(text, textX, textY - 2 - fontOffsetY, TOP_LEFT);
    }

    public void drawCenteredLine(int y,String text) {
        // Horizontal centring uses the current font's width.
        int x = (SCREEN_WIDTH - graphics.getFont().stringWidth(text)) / 2;
        graphics.drawString(text, x, y - 2 - fontOffsetY, TOP_LEFT);
    }

    /**
     * alignMode picks the layout: 0 centres on lineX, a positive value starts at lineX, and a
     * negative value ends at lineX. The code uses lineY as the running y and lineStep as the
     * step added after each call, so repeated calls stack lines.
     */
    void drawAlignedText(String text) {
        if (alignMode == 0)
            drawCenteredText(lineX, lineY, text);
        else if (alignMode > 0)
            drawLeftText(lineX, lineY, text);
        else
            drawRightAlignedText(lineX, lineY, text);
        lineY += lineStep;
    }

    public void clearEffectImages() {
        for (int i = 0; i < 4; i++) {
            actorEffectImages[i] = null;
        }
    }

    /**
     * Always fills effect slots 0-2 from group 22. Slot 3 is filled only when flag is true, so a
     * false call leaves whatever slot 3 held before.
     */
    public void loadEffectImages(boolean flag) {
        try {
            imageLoader.loadGroup((byte) 22);
            for (int idx = 0; idx <= 2; idx++) {
                actorEffectImages[idx] = imageLoader.getImage((byte) 22, idx);
            }

            if (flag) {
                actorEffectImages[3] = imageLoader.getImage((byte) 22, 3);
            }
            imageLoader.unloadGroup((byte) 22);
        } catch (Exception e) {
            System.out.println("EffectImgInit() Error");
        }
    }

    public void clearEndingImages() {
        for (int i = 0; i <= 3; i++) {
            dialogIcons[i] = null;
        }
        System.gc();
    }

    public void loadEndingImages() {
        try {
            imageLoader.loadGroup((byte) 2);
            for (int idx = 0; idx <= 2; idx++)
                dialogIcons[idx] = imageLoader.getImage((byte) 2, idx);
            // Slot 3 reuses the endingImage field rather than loading from the group.
            // clearEndingImages nulls it only in this array.
            dialogIcons[3] = endingImage;
            imageLoader.unloadGroup((byte) 2);
        } catch (Exception e) {
            System.out.println("EndingGd_Init() Error!");
        }
    }

    public void clearFailImages() {
        buttonImages[0] = null;
        buttonImages[1] = null;
        System.gc();
    }

    public void loadFailImages() {
        try {
            imageLoader.loadGroup((byte) 3);
            buttonImages[0] = imageLoader.getImage((byte) 3, 0);
            buttonImages[1] = imageLoader.getImage((byte) 3, 1);
            imageLoader.unloadGroup((byte) 3);
        } catch (Exception e) {
            System.out.println("FailPage() Error!");
        }
    }

    /**
     * Clears the whole screen to black, then stacks the two images centred with a 5-pixel gap. For
     * heights 40 and 20 the stack is 65 tall, so it starts at y 127 and the second image sits at
     * 172.
     */
    public void drawFailPage() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0,0, SCREEN_WIDTH,SCREEN_HEIGHT);

        int totalHeight = buttonImages[0].getHeight() + buttonImages[1].getHeight() + 5;
        int startY = (SCREEN_HEIGHT - totalHeight) / 2;

        drawImageHCenter(0, startY, 0, 0, buttonImages[0]);
        drawImageHCenter(0, startY + buttonImages[0].getHeight() + 5, 0, 0, buttonImages[1]);
        drawBanners();
    }

    /**
     * Only state 2 blackens the play area (y 22 to 259). BattleEngine.needsRedraw is set for every
     * state.
     */
    public void clearScreenRegion(int state) {
        if (state == 2) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 22, SCREEN_WIDTH, 237);
        }
        BattleEngine.needsRedraw = true;
    }


    public void clearNpcRow(int row) {
        for (int i = 0; i < 5; i++) {
            bossImages[row][i + 2] = null;
        }
    }

    /**
     * idx is 1-based; slots 2-6 receive images base, base+2, base+4, base+2 and base+6, where base
     * = idx - 1. With idx 1 that is 0, 2, 4, 2, 6, so slots 3 and 5 hold the same group entry.
     */
    public void loadNpcImages(int row, int idx) {
        try {
            int base = idx - 1;
            imageLoader.loadGroup((byte) 23);
            bossImages[row][2] = imageLoader.getImage((byte) 23, base);
            bossImages[row][3] = imageLoader.getImage((byte) 23, base + 2);
            bossImages[row][4] = imageLoader.getImage((byte) 23, base + 4);
            bossImages[row][5] = imageLoader.getImage((byte) 23, base + 2);
            bossImages[row][6] = imageLoader.getImage((byte) 23, base + 6);
            imageLoader.unloadGroup((byte) 23);
        } catch (Exception e) {
            System.out.println("FriendlyNpcInit() Error");
        }
    }

    private void drawTitleAnimation(boolean slideFlag) {
        // Centres the frame image horizontally 35 pixels from the top. The black area above it
        // reaches 2 pixels below its bottom edge, which is where drawStoryText's text area begins.
        int bgXpos = (SCREEN_WIDTH - frameAtlas.getWidth()) / 2;
        int bgYpos = 35;
        int clearYStart = bgYpos + frameAtlas.getHeight() + 2;
        int footerY = 0x11E;
        int topY, bottomY, clearWidth;
        topY = 0;
        bottomY = clearYStart;
        clearWidth = SCREEN_WIDTH;

        graphics.setColor(0, 0, 0);
        graphics.fillRect(topY, -topY, clearWidth, bottomY);

        // Blanks the 12-pixel strip starting at y 286, just under the scrolling text area, before
        // the corner icon is drawn over it.
        graphics.fillRect(0, footerY, SCREEN_WIDTH, 12);

        drawImageAt(205, 288, 25, 6, dialogIcons[3]);

        drawImageAt(bgXpos, bgYpos, 0x80, 0x5A, frameAtlas);
        drawImageAt(bgXpos + 7, bgYpos + 7, 0x73, 0x4C, dialogIcons[0]);

        // alternate between two frames
        if (titleAnimFrame % 2 == 0)
            drawImageAt(bgXpos + 44, bgYpos + 15, 0x45, 0x2F, dialogIcons[1]);
        else
            drawImageAt(bgXpos + 44, bgYpos + 15, 0x45, 0x2F, dialogIcons[2]);

        titleAnimFrame++;
        // Values 0..6 make seven frames per cycle. Frames 6 and 0 are both even, so the first
        // image stays on screen for two frames at each wrap.
        if (titleAnimFrame > 6) {
            titleAnimFrame = 0;
        }

        drawBanners();
    }


    /**
     * Scrolls a fixed multi-line text upward as offset grows. The text starts at y 286 - offset,
     * inside the black area between the title image and y 286.
     */
    public void drawStoryText(int offset) {

        int y = 35 + frameAtlas.getHeight() + 2;

        int height = 0x11E;
        int clearHeight = height - y;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, y, SCREEN_WIDTH, clearHeight);

        graphics.setColor(0xFF, 0xFF, 0xFF);
        // Each wrapped line takes 20 pixels, counted through drawWrappedLines' return value. The
        // lone " " lines in the text add blank rows.
        int linesTextY = 0x11E - offset;
        int lineh = 10;
        int totalLineCounter = 0;
        String fullText =
                "\u806f\u5408\u8ecd\u7d42\u65bc\u628a\u8463\u5353\u8d95\u51fa\u4e86\u7687\u5bae\u3002\r\n \r\n \r\n\u4ed6\u5011\u6536\u8cb7\u6c11\u5fc3\u70ba\u4e86\u91cd\u5efa\u570b\u5bb6\u9f4a\u5fc3\u5354\u529b\u3002\r\n \r\n \r\n\u4f46\u662f\u4e09\u570b\u7d71\u4e00\u5f8c\u7d71\u6cbb\u8005\u4f4d\u7f6e\u7a7a\u7f3a\u806f\u5408\u8ecd\u4e4b\u9593\u4e5f\u7522\u751f\u77db\u76fe\u4e26\u4e14\u77db\u76fe\u958b\u59cb\u9010\u6f38\u5347\u7d1a\u3002";
        String[] paragraphs = Screen.splitString(fullText, "\r\n");
        int li = 0;
        while (li < paragraphs.length) {

            totalLineCounter += drawWrappedLines(paragraphs[li],
                    linesTextY + totalLineCounter * 20,
                    lineh);

            li++;
        }
        // the text has scrolled past the top of the text area
        if (y + 3 > linesTextY + totalLineCounter * 20) {
            StageEngine.step = 1000;
        }
        // Drawn last so that its black fills cover any text that has scrolled above the text area.
        drawTitleAnimation(false);
    }

    /**
     * When isFirstLoad is false it copies the three fixed tables, sets menuRowCount to 3 and starts
     * message-box request 10 with type 5. When it is true it draws the panel, two labels and the
     * arrow at x 70, y 174. Both paths first repaint the background and menu sprites.
     */
    public void initGameState(int mode, boolean isFirstLoad, boolean saveSlot0) {
        int[][] boxData = {
                {94 - 5, 0x96, 0x00},
                {0x5C, 0xAA, 0x00},
                {0x5C, 0xBF, 0x00}
        };
        int[][] frameData = {
                {0x39, 0x0D, 0x00, 0x00},
                {0x3B, 0x0F, 0x00, 0x00},
                {0x3B, 0x0E, 0x00, 0x00}
        };
        int[][] cellData = {
                {12, 13},
                {14, 15},
                {16, 17}
        };
        int row;
        int idx;
        int total_row = 3;

        paintBackground();
        drawMenuSprites();

        if (isFirstLoad == false) {
            menuRowCount = 3;
            menuX = 70;
            for (row = 0; row < total_row; row++) {
                int total_col = 3;
                for (idx = 0; idx < total_col; idx++) {
                    // boxBounds, frameSizes and cellCoords must already hold at least 3x3, 3x4 and
                    // 3x2 entries, or these copies throw.
                    boxBounds[row][idx] = boxData[row][idx];
                }
            }

            for (row = 0; row < total_row; row++) {
                int total_col = 4;
                for (idx = 0; idx < total_col; idx++) {
                    frameSizes[row][idx] = frameData[row][idx];
                }
            }

            for (row = 0; row < total_row; row++) {
                int total_col = 2;
                for (idx = 0; idx < total_col; idx++) {
                    cellCoords[row][idx] = cellData[row][idx];
                }
            }
            controller.getStageEngine().scheduleAction(10, null, StageEngine.STATE_NEW_GAME);
        } else if (isFirstLoad == true) {
            drawSpritePair(63, 105, 117, 145, panelImage);
            drawImageAt(92, 122, 57, 15,bottomImages[1]);
            menuX = 70;
            drawImageOffset(menuX, 174, arrowImage);
            drawImageAt(93, 165, 59, 15, bottomImages[0xf]);
        }
    }


    void drawBossPanel() {
        int bossYpos = 80;
        // The black top fill reaches 3 pixels below bossIcons[0] drawn at y 80. This is the same
        // limit drawStoryPage uses to stop its scrolling.
        int shadowYPos = bossYpos + bossIcons[0].getHeight() + 3;

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, shadowYPos);
        graphics.fillRect(0, 0x11E, SCREEN_WIDTH, 20);
        drawImageAtFloat(0, bossYpos + 8, 0xF0, 17, bossIcons[2]);
        drawImageAtFloat(85, bossYpos + 23, 153, 79, bossIcons[4]);
        // The three copies of bossIcons[3] all move vertically with the game's counter 2.
        drawImageAtFloatX(33, 35 + controller.getGame().getCounter(2), 70, 32, bossIcons[3]);
        drawImageAtFloatX(120, 23 + controller.getGame().getCounter(2), 70, 32, bossIcons[3]);
        drawImageAtFloatX(148, 45 + controller.getGame().getCounter(2), 70, 32, bossIcons[3]);
        // bossIcons[1] is drawn before bossIcons[0], so where they overlap the second image covers
        // the first.
        drawImageAtFloat(40, bossYpos - 5, 58, 75, bossIcons[1]);
        drawImageAtFloat(80, bossYpos, 56, 86, bossIcons[0]);
        drawImageAt(205, 288, 25, 6, bossIcons[5]);
        drawBanners();
    }

    /**
     * Clears the whole screen, then draws the story text from y 286 - offset. As offset grows the
     * text moves up, and the boss panel drawn last covers its top.
     */
    public void drawStoryPage(int offset) {
        int storyline_bottom = 0x11E;

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        int storyline_y = storyline_bottom - offset;
        int lineh = 10;
        int font_height = 20;
        String story_text =
                "\u5f8c\u6f22\u6642\u671f\u7531\u65bc\u7687\u5ba4\u7684\u8150\u6557\uff0c\u5404\u5730\u6c11\u4e0d\u804a\u751f\u3002\u56e0\u6b64\u51fa\u73fe\u4e86\u9020\u53cd\u7684\u9ec3\u5dfe\u8ecd\u3002"+
                "\u5404\u5730\u5d1b\u8d77\u7684\u8af8\u4faf\u6700\u7d42\u5168\u90e8\u527f\u6ec5\u4e86\u9ec3\u5dfe\u8ecd\u3002\u4f46\u662f\u5e74\u8f15\u7684\u737b\u5e1d\u537b\u9677\u5165\u4e86\u4e00\u5834\u5371\u6a5f\uff01"+
                "\u8af8\u4faf\uff0d\u8463\u5353\u7368\u652c\u7687\u5ba4\u5927\u6b0a\uff0c\u8f15\u6613\u7684\u63a7\u5236\u4e86\u5c40\u52e2\uff0c\u4ed6\u7528\u5f37\u5927\u7684\u8ecd\u968a\u6a6b\u6383\u6574\u500b\u4e2d\u539f\uff0c\u58d3\u5236\u5176\u4ed6\u5927\u81e3\u53ca\u8af8\u4faf\u3002";
        graphics.setColor(255, 255, 255);
        int totalLineCounter = drawWrappedLines(story_text, storyline_y, lineh);

        // the text has scrolled up to the boss panel
        if (80 + bossIcons[0].getHeight() + 3 > storyline_y + totalLineCounter * font_height) {
            StageEngine.step = 1000;
        }

        graphics.setColor(0xFF, 0xFF, 0xFF);

        drawBossPanel();
    }

    /**
     * menuType 0 lists six items with the cursor row in black. menuType 1 shows one title and the
     * buttons. menuType 2 shows either the five sub-items (panelMode 0) or the description of one
     * item with its page indicator (panelMode 1). Any other menuType draws only the panel and
     * header.
     */
    public void drawGameMenu(int cursorIndex, int menuType, int selectedIndex) {
        String itemText;
        drawPanel(BattleEngine.layout.x, BattleEngine.layout.y);
        drawHeader(63, 57, 117, 145, panelImage);
        graphics.setColor(0, 0, 0);

        if (menuType == 0) {
            int menuStartX = Screen.centerTextX(Engine.menuItems, 6, graphics);
            int menuStartY = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;

            drawCenteredLine(menuStartY + 3, "遊戲選單");

            // 绘制6个选项，纵向排列
            for (int i = 0; i < 6; i++) {
                // Items start 23 pixels below the panel top and are 20 apart. For a panel 200
                // tall, menuStartY is 60, so the items sit at 83, 103, ... 183.
                int itemY = menuStartY + 20 + 3 + i * 20;

                if (i == cursorIndex) {
                    graphics.setColor(0, 0, 0);
                } else {
                    graphics.setColor(0xAC, 0x91, 0x59);
                }
                drawTextAt(menuStartX, itemY, Engine.menuItems[i]);
            }
            return;
        } else if (menuType == 1) {
            int panelY = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;

            drawCenteredLine(panelY + 20, Engine.menuItems[2]);
            drawMenuButtons(cursorIndex);

        } else if (menuType == 2) {
            int panelTop = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;
            if (Images.topicOpen == 0) {
                graphics.setColor(0, 0, 0);
                drawCenteredLine(panelTop + 15, Engine.menuItems[3]);

                int startX = Screen.centerTextX(Strings.helpTopics, 5, graphics);
                int startY = panelTop + 35;

                drawImageHCenter(98, panelTop + 15, 45, 15, bottomImages[5]);

                for (int i = 0; i < 5; i++) {

                    int itemY = startY + i * 20;
                    if (i == selectedIndex) {
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.setColor(0xAC, 0x91, 0x59);
                    }
                    drawTextAt(startX, itemY, Strings.helpTopics[i]);
                }
            } else if (Images.topicOpen == 1) {
                graphics.setColor(255, 0, 0);
                drawCenteredLine(panelTop + 10, Strings.helpTopics[selectedItem]);

                graphics.setColor(0, 0, 0);
                // Items of each category occupy a run of Strings.helpPages beginning at
                // helpPageStarts[selectedItem]. selectedIndex picks the page within that run.
                String itemDesc = Strings.helpPages[helpPageStarts[selectedItem] + selectedIndex];
                int textTopY = panelTop + 40;
                drawLinesAligned(itemDesc, textTopY);
            }

            graphics.setColor(0xff, 0, 0);

            // page indicator "<current/total>"
            if (Images.topicOpen == 1) {
                // Shows the 1-based page over the category's count, e.g. selectedIndex 0 with 4
                // items gives "<1/4>".
                itemText = "<" + (selectedIndex + 1) + "/" + helpPageCounts[selectedItem] + ">";
                int textX = (SCREEN_WIDTH - MainCanvas.font.stringWidth(itemText)) / 2;
                int textY = panelTop + 35 + 90;
                drawTextAt(textX, textY, itemText);
            }
            return;
        }
    }


    public void clearGameTextImages() {
        for (int i = 0; i < 8; i++)
            gameTextImages[i] = null;
    }

    private void loadGameTextImages() {
        try {
            imageLoader.loadGroup((byte) 24);
            for (int idx = 0; idx <= 7; idx++)
                gameTextImages[idx] = imageLoader.getImage((byte) 24, idx);
            imageLoader.unloadGroup((byte) 24);
        } catch (Exception e) {
            System.out.println("GameTextImgInit() Error");
        }
    }

    /**
     * Resets this renderer first, then the game, overlay, dialogs, navigator and screen cache, in
     * that order.
     */
    public void refreshGameUI() {
        resetState();
        controller.getGame().reset();
        controller.getOverlay().clearState();
        controller.getActors().reset();
        controller.getSoundManager().resetState();
        controller.getGameState().resetState();
    }

    public static final boolean debugEnabled = false;
    public static int appPhase;
    public static int acceleration;
    Image[] frameIcons;
    int sceneStep;
    public static int pendingAction;
    /**
     * Kept at or below 100 by checkLoadDone once it reaches the cap.
     */
    /**
     * Loading progress in steps of 10. resetState sets it to 0, runLoadStep adds 10 per call,
     * and drawLoadingScreen shows it as a number and as the bar width.
     */
    public static int loadPercent;
    int animFrame3;
    public static int pageTurn;
    public static int scrollOffsetY;
    public static int scrollOffsetX;
    int hintShown;
    private int alignMode;
    private int lineStep;
    private int lineX;
    private int lineY;
    /**
     * Result of handleKey's match: 1 to 4 for the four GameData characters, 5 for any other key.
     */
    public static int lastCharKind;
    public static int subIndex;
    Image[] dialogIcons;
    Image overlayImage;
    int[] priceTable;
    public static int gold;
    public static int scrollY;
    public static int spawnCounter;
    public static int spinAngle;
    public static int hitCount;
    int difficulty;
    int bulletCount;
    int fireDelay;
    public static int frameCount;

    /**
     * Panel is 160 px square, starting at x 40 (centre 120 minus 80) and y 80, so it spans x 40 to
     * 200 on the 240 px screen.
     */
    public void drawItems() {
        int centerX = 120;
        int left = centerX - 80;
        int top = 80;
        drawFrameBox(left, top, 160, 160);
        drawImageOffset(centerX - 25, top + 11, bonusImages[Game.pageIndex]);
        graphics.setColor(255, 255, 0);
        // The right edge of "<<" ends 33 px left of centre, mirroring ">>", which starts 33 px
        // right of centre.
        drawTextAt(centerX - 33 - textWidth("<<", -1), top + 30, "<<");
        drawTextAt(centerX + 33, top + 30, ">>");
        String[] lines = Screen.splitString(Strings.itemDescriptions[Game.pageIndex], "\r\n");
        graphics.setColor(255, 255, 255);
        // Description starts at 80 + 12 + 48 + 6 + 20 - 15 = 151, so it sits below the icon and
        // arrows; each further line moves down 18 px.
        int lineY = top + 12 + 48 + 6 + 20 - 15;
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            drawTextAt(centerX - textWidth(lines[i], -1) / 2, lineY, lines[i]);
            lineY += 18;
        }
        String owned = new StringBuffer().append("[擁有").append(GameDatabase.userInfo.maskCounts[Game.pageIndex]).append("个]").toString();
        graphics.setColor(0, 255, 64);
        drawTextAt(centerX - textWidth(owned, -1) / 2, lineY, owned);
        // equippedItem is compared one-based, so equippedItem 3 matches equipIndex 2. The first
        // branch wins even when the owned count is zero.
        if (Game.pageIndex == Context.character.maskId - 1) {
            graphics.setColor(255, 255, 191);
            // Status text goes at 80 + 160 - 46 + 20 = 214, near the bottom of the box.
            drawTextAt(centerX - textWidth("現在裝備中。", -1) / 2, top + 160 - 46 + 20,
                    "現在裝備中。");
            // Only the right soft key is labelled here, so an item already in use cannot be
            // equipped again.
            controller.setSoftKeys("", "關閉");
        } else if (GameDatabase.userInfo.maskCounts[Game.pageIndex] == 0) {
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
     * example 47 for itemImages, or an ArrayIndexOutOfBoundsException stops the reset partway.
     */
    public void resetState() {
        loadPercent = 0;
        pendingAction = 0;
        transitionStep = 0;
        sceneStep = 0;
        selectedItem = 0;
        Images.topicOpen = 0;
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
        offsetX = 0;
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
        menuRowCount = 0;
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
            countDigitImages[i] = null;
            digitImagesSmall[i] = null;
            digitImagesLarge[i] = null;
            cardIcons[i] = null;
            optionImages[i] = null;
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
            transitionImages[i] = null;
        }

        for (i = 0; i <= 18; i++) {
            bottomImages[i] = null;
        }

        for (i = 0; i <= 4; i++) {
            bossIcons[i] = null;
        }

        // Slots 0 to 6 are the global images that only start-up loads (loadGlobalImages); the
        // base drawn after a stage still needs them.
        for (i = 7; i <= 12; i++) {
            backdropImages[i] = null;
        }

        for (i = 0; i <= 22; i++) {
            cardImages[i] = null;
        }

        for (i = 0; i <= 27; i++) {
            coinImages[i] = null;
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
            mapImages[i] = null;
        }

        for (i = 0; i < 23; i++) {
            talkImages[i] = null;
        }

        for (i = 0; i <= 46; i++) {
            itemImages[i] = null;
        }

        for (i = 0; i <= 14; i++) {
            stageImages[i] = null;
        }

        for (i = 0; i <= 10; i++) {
            digitImages[i] = null;
        }

        for (i = 0; i <= 5; i++) {
            bannerImages[i] = null;
        }

        for (i = 0; i <= 3; i++) {
            itemIcons[i] = null;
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
            backdropImages[i] = null;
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
            imageLoader.loadGroup((byte) 4);

            for (int i = 0; i <= 6; i++) {
                backdropImages[i] = imageLoader.getImage((byte) 4, i);
            }

            String imagePath = new StringBuffer().append("/img/ADD").append("/").append(Integer.toString(3)).
                    append(".png").toString();
            frameImages[3] = Image.createImage(imagePath);

            panelImage = imageLoader.getImage((byte) 4, 7);

            endingImage = imageLoader.getImage((byte) 4, 8);

            // close runs only when every load succeeded; after an exception the group stays open
            // and the images already loaded remain assigned.
            imageLoader.unloadGroup((byte) 4);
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
    private void drawHelpScreen(int key, boolean refresh) {
        int width = 0;
        int left = 0;
        if (this.transitionStep == 0) {
            this.drawImageAt(25, 95, 126, 142, this.transitionImages[3]);
            ++this.transitionStep;
        } else if (this.transitionStep == 1) {
            this.drawImageAt(63, 105, 117, 145, this.transitionImages[4]);
            ++this.transitionStep;
        } else {
            // The panel is centred vertically; a 160 px high panel gives top = (320 - 160) / 2 =
            // 80.
            int top = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;

            if (Images.topicOpen == 0) {
                
                drawHeader(63, 105, 117, 145, panelImage);

                this.graphics.setColor(0, 0, 0);

                left = Screen.centerTextX(Strings.helpTopics, 5, this.graphics);
                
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
            } else if (Images.topicOpen == 1) {
                drawHeader(63, 105, 117, 145, panelImage);

                width = MainCanvas.font.stringWidth(Strings.helpTopics[this.selectedItem]);
                this.graphics.setColor(255, 0, 0);
                this.drawTextAt(120 - width / 2, top + 10, Strings.helpTopics[this.selectedItem]);

                this.graphics.setColor(0, 0, 0);
                // Page text comes from the topic's first page index plus key; with a start index
                // of 7 and key 1 it shows helpPages[8].
                this.drawLinesAligned(Strings.helpPages[this.helpPageStarts[this.selectedItem] + key], top + 40);
            }

            this.graphics.setColor(255, 0, 0);
            if (Images.topicOpen == 1) {
                // key is zero-based, so key 1 with 4 pages reads "<2/4>".
                String pageLabel = new StringBuffer().append("<").append(key + 1).append("/").append(this.helpPageCounts[this.selectedItem]).append(">").toString();
                width = MainCanvas.font.stringWidth(pageLabel);
                this.drawTextAt((SCREEN_WIDTH - width) / 2, top + 125, pageLabel);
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
            this.imageLoader.loadGroup((byte) 25);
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

            this.imageLoader.unloadGroup((byte) 25);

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
            this.imageLoader.loadGroup((byte) 26);
            int i;
            for (i = 0; i <= 6; ++i) {
                this.bossImages[0][i] = this.imageLoader.getImage((byte) 26, i);
            }

            this.imageLoader.unloadGroup((byte) 26);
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
            this.imageLoader.loadGroup((byte) 27);

            for (int i = 0; i <= 3; ++i) {
                this.bossExtraImages[group][i] = this.imageLoader.getImage((byte) 27, i);
            }

            this.imageLoader.unloadGroup((byte) 27);
        }
        catch (Exception e) {
            System.out.println("HwangWeaponImgInit() Error");
        }

    }

    /**
     * Sets the start x and y of the aligned lines, the step added to y after each line, and the
     * alignment that drawAlignedText uses.
     */
    void setBounds(int x, int y, int step, int align) {
        this.lineX = x;
        this.lineY = y;
        this.lineStep = step;
        this.alignMode = align;
    }

    /**
     * Clears play state and the world's units, objects and state before zeroing the scroll and
     * intro counters. resetState comes last, so it begins from the cleared values.
     */
    public void resetGame() {
        this.resetGameState();
        this.controller.getOverlay().resetUnits();
        this.controller.getScreen().reset();
        this.controller.getScreen().resetShots();
        this.scrollOffsetY = 0;
        this.scrollOffsetX = 0;
        this.transitionStep = 0;
        this.sceneStep = 0;
        this.resetState();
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
            this.imageLoader.loadGroup((byte) 5);

            for (int i = 0; i <= 14; ++i) {
                this.introIcons[i] = this.imageLoader.getImage((byte) 5, i);
            }

            this.imageLoader.unloadGroup((byte) 5);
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
    public void drawIntroPage(int page) {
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

        this.updateFrame();
        // Side effects come after idle(): page 0 posts event 50, page 19 starts the intro music
        // track, and page 20 shows the HUD and sets key state 2.
        if (page == 0) {
            this.controller.getStageEngine().scheduleAction(50, null, StageEngine.STATE_TITLE_INTRO);
        } else if (page == 19) {
            controller.getSoundManager().queueEvent(0, true, SoundManager.startChannel, 0);
        } else if (page == 20) {
            controller.getGame().showHud();
            controller.getKeyHandler().setState(KeyHandler.STATE_INTRO);
        }

        if (8 == page) {
            controller.getSoundManager().raiseLevel(150);
        }
    }

    /**
     * Records which of the four GameData characters was pressed, checking them in order so the
     * first match wins, and then lists the store items of that type.
     */
    public void listItemsOfType(char key) {
        if (key == GameData.firstTypeCode) {
            lastCharKind = 1;
        } else if (key == GameData.secondTypeCode) {
            lastCharKind = 2;
        } else if (key == GameData.thirdTypeCode) {
            lastCharKind = 3;
        } else if (key == GameData.fourthTypeCode) {
            lastCharKind = 4;
        } else {
            lastCharKind = 5;
        }

        this.controller.getDatabase().findItemsByType(key);
    }

    /**
     * progress only chooses which tip text to show. The bar and the percentage come from loadPercent,
     * so loadPercent 50 draws a 120 px bar, because 50 * 240 / 100 = 120.
     */
    public void drawLoadingScreen(int progress, boolean showPrompt) {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        this.updateFrame();

        this.graphics.setColor(255, 255, 255);
        this.graphics.setColor(255, 255, 255);
        this.drawWrappedText("小竅門", Strings.tips[progress], 10, 51, 10);

        this.graphics.setColor(255, 255, 255);
        this.drawTextAt(10, 180, new StringBuffer().append("讀取進度......").append(Integer.toString(loadPercent)).toString());
        this.graphics.setColor(255, 0, 0);
        this.graphics.fillRect(0, 163, loadPercent * SCREEN_WIDTH / 100, 12);

        if (showPrompt) {
            this.graphics.setColor(255, 255, 255);
            String prompt = "按任意鍵繼續";
            this.drawTextAt((SCREEN_WIDTH - MainCanvas.font.stringWidth(prompt)) / 2, 280, prompt);
        }
    }

    /**
     * Clears all 23 talkImages slots filled by loadJTalkImages. Slot 20 shares its image with
     * endingImage, which still holds it after this call.
     */
    public void releaseJTalkImages() {
        int i = 0;

        for (i = 0; i < 23; ++i) {
            talkImages[i] = null;
        }

        System.gc();
    }

    /**
     * Loads talk and number images, prepares the HUD in the order init, loadImages, reset, layout,
     * and zeros the Screen scroll fields so scrolling text restarts from its first line.
     */
    private void prepareStage() {
        this.loadJTalkImages();
        this.loadNumberImages();
        this.controller.getActors().reset();
        this.controller.getRenderer().loadGameTextImages();
        this.controller.getGameState().resetState();
        this.controller.getActors().setLimits(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, false);
        Game.scrollLine = 0;
        Game.scrollTime = 0L;
        scrollStep = 0;
        Game.scrollPos = 0;
    }

    /**
     * Fills talkImages from loader group 6, where slot n takes entry n - 1. Slots 1 to 3 and 16
     * to 18 are always loaded; slot 20 reuses endingImage, and slots 21 and 22 come from group 13.
     */
    public void loadJTalkImages() {
        try {
            imageLoader.loadGroup((byte) 6);

            for (int i = 1; i <= 3; ++i) {
                talkImages[i] = imageLoader.getImage((byte) 6, i - 1);
            }

            // two images belonging to the current character type
            int index = 4 + (GameDatabase.userInfo.currentChar - 1) * 2;
            talkImages[index] = imageLoader.getImage((byte) 6, index - 1);
            talkImages[index + 1] = imageLoader.getImage((byte) 6, index);

            for (int i = 16; i <= 18; ++i) {
                talkImages[i] = imageLoader.getImage((byte) 6, i - 1);
            }

            talkImages[20] = endingImage;
            imageLoader.unloadGroup((byte) 6);

            // Group 6 is closed before group 13 opens, so only one group is open at a time.
            imageLoader.loadGroup((byte) 13);
            talkImages[21] = imageLoader.getImage((byte) 13, 0);
            talkImages[22] = imageLoader.getImage((byte) 13, 1);
            imageLoader.unloadGroup((byte) 13);
        }
        catch (Exception e) {
            System.out.println("Loading_JTalkInit2() Error");
        }
    }

    // one loading step per call: does the work for the current progress value, then advances it by 10
    public void runLoadStep(int key) {
        // key selects the load sequence: 0 for the first set of map, menu and logic parts, 1 and 2
        // for two forms of stage entry. Steps with no case, such as 0 and 70 when key is 0, only
        // advance the counter.
        if (key == 0) {
            switch (loadPercent) {
                case 10:
                    controller.getOverlay().clearState();
                    controller.getGameState().resetFlags();
                    break;
                case 20:
                    controller.getDatabase().runInit(0);
                    break;
                case 30:
                    controller.getDatabase().runInit(1);
                    break;
                case 40:
                    controller.getDatabase().runInit(2);
                    break;
                case 50:
                    controller.getDatabase().runInit(3);
                    break;
                case 60:
                    controller.getDatabase().runInit(4);
                    break;
                case 90:
                    loadOpeningImages();
                    break;
                default:
                    break;
            }
        } else if (key == 1) {
            switch (loadPercent) {
                case 10:
                    controller.setSoftKeys("", "");
                    // Step 10 clears the soft keys and reloads talk and HUD resources before the
                    // world is set up.
                    prepareStage();
                    controller.getGame().reset();
                    break;
                case 20:
                    loadStageImages();
                    break;
                case 30:
                    controller.getActors().init(GameDatabase.userInfo.currentChar);
                    controller.getScreen().setPhase(Context.character.stage);
                    break;
                case 40:
                    // Key 1 builds the chosen chapter's level (stage, level) with resetStage, after
                    // the units left over are put to their dying state, so the level's boss lives.
                    // The world scrolls unless the level's layout stands its camera still.
                    controller.getActors().setLimits(GameDatabase.userInfo.stage, GameDatabase.userInfo.level, true);
                    controller.getOverlay().resetUnits();
                    controller.getOverlay().resetStage(GameDatabase.userInfo.stage, GameDatabase.userInfo.level);
                    break;
                case 50:
                    controller.getSoundManager().loadStageSounds();
                    break;
                case 60:
                    controller.getSoundManager().resetState();
                    break;
                case 70:
                    controller.getScreen().reset();
                    break;
                case 90:
                    controller.getScreen().resetShots();
                    break;
                default:
                    break;
            }
        }
        if (key == 2) {
            switch (loadPercent) {
                case 10:
                    controller.setSoftKeys("", "");
                    prepareStage();
                    controller.getGame().reset();
                    break;
                case 20:
                    loadStageImages();
                    break;
                case 30:
                    controller.getActors().init(GameDatabase.userInfo.currentChar);
                    controller.getScreen().setPhase(Context.character.stage);
                    break;
                case 40:
                    // Key 2 passes only the chapter to the spawner. Steps 70 and 80 load event
                    // and stage images instead of map objects and map movement.
                    controller.getOverlay().resetUnits();
                    controller.getOverlay().setupBattle(GameDatabase.userInfo.stage);
                    break;
                case 50:
                    controller.getSoundManager().loadStageSounds();
                    break;
                case 60:
                    controller.getSoundManager().resetState();
                    break;
                case 70:
                    loadMiniImages();
                    break;
                case 80:
                    loadStageImages(GameDatabase.userInfo.stage, GameDatabase.userInfo.level);
                    break;
                case 90:
                    controller.getScreen().resetShots();
                    break;
                default:
                    break;
            }
        }
        // Runs on every call, even for an unknown key. A sequence starting from 0 reaches its last
        // step at 90 and leaves loadPercent at 100, so callers must reset loadPercent before starting
        // another sequence.
        loadPercent += 10;
    }

    /*
     * Loads groups of images from numbered resource packs into shared image arrays, releases them
     * again, and draws the title menu, option lists, loading bar, header numbers, gauges and digit
     * strings on a 240x320 screen. Each load method opens one pack, fills fixed slots by entry index
     * and closes the pack. Any exception is caught and only printed, so slots not yet reached stay as
     * they were. Each release method nulls the same slots and then usually calls System.gc, so a load
     * must come before any drawing that reads those slots. All drawing goes through the static
     * graphics field, and transitionStep counts frames shared by drawLoadingBar, drawOptionSelection and
     * skipIntro.
     */

    static int x;
    /**
     * Frame counter for the intro transitions: 0 and 1 select transition frames in
     * drawOptionSelection, and drawLoadingBar uses it as the strip frame index, capped at 18.
     */
    public static int transitionStep;
    int menuIndex;
    public static int phase;
    /**
     * Returned as is by getState.
     */
    /**
     * Used by drawMenuOptions as the number of option rows and, plus one, as the divisor of the
     * panel height for row spacing; the option tables there have five rows, so it must not exceed
     * 5.
     */
    byte menuRowCount;

    /**
     * Does anything only when loadPercent is at least 100: it clamps loadPercent to 100, clears and resets
     * the message box, sets key states 0 and 29 and shows message 26. It returns true only when i is
     * 0, which also sets KeyHandler.firstRun. For i 1 or 2 it clears firstRun and returns false,
     * and below 100 it always returns false.
     */
    public boolean checkLoadDone(int i) {
        if (loadPercent >= 100) {
            loadPercent = 100;
            controller.getStageEngine().clear();
            controller.getKeyHandler().setState(KeyHandler.STATE_IDLE);
            controller.getStageEngine().reset();
            controller.getKeyHandler().setState(KeyHandler.STATE_LOADING_DONE);
            controller.getStageEngine().scheduleAction(20, null, StageEngine.STATE_LOADING_DONE);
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
     * For example, transitionStep = 3 draws the strip at x = 69 - 3*102 = -237, so the fourth frame
     * lands in the clip. The anchor 20 is TOP|LEFT, and the clip is reset to the full screen
     * afterwards.
     */
    public void drawLoadingBar() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int i = 69;
        int j = 137;
        graphics.setClip(i, j, 102, 46);
        int drawX = transitionStep;
        if (drawX > 18)
            drawX = 18;
        graphics.drawImage(introIcons[15], i - drawX * 102, j, TOP_LEFT);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
            imageLoader.loadGroup((byte) 28);
            int z = 0;
            for (z = 0; z <= 9; z++)
                bossImages[0][z] = imageLoader.getImage((byte) 28, z);

            bossExtraImages[0][0] = imageLoader.getImage((byte) 28, 10);
            bossExtraImages[0][1] = imageLoader.getImage((byte) 28, 11);
            imageLoader.unloadGroup((byte) 28);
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
            imageLoader.loadGroup((byte) 29);
            int first = (j - 16) * 2;
            bossImages[i][0] = imageLoader.getImage((byte) 29, first);
            bossImages[i][1] = imageLoader.getImage((byte) 29, first + 1);
            for (int k = 2; k <= 4; k++)
                bossImages[i][k] = imageLoader.getImage((byte) 29, k + 4);

            if (j == 18)
                bossImages[i][5] = imageLoader.getImage((byte) 29, 9);
            else if (j == 17)
                bossExtraImages[i][0] = imageLoader.getImage((byte) 29, 10);
            imageLoader.unloadGroup((byte) 29);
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
        transitionImages[1] = null;
        int i = 0;
        for (i = 0; i < 19; i++)
            bottomImages[i] = null;

        for (i = 0; i <= 9; i++)
            optionImages[i] = null;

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
            imageLoader.loadGroup((byte) 8);
            // slots with no image in the pack shift the following indices down
            for (int k = 0; k <= 18; k++)
                if (k + 2 == 8 || k + 2 == 9 || k + 2 == 10 || k + 2 == 11 || k + 2 == 14 || k + 2 == 15 ||
                        k + 2 == 18 || k + 2 == 19 || k + 2 == 20)
                    skipped++;
                else
                    bottomImages[k] = imageLoader.getImage((byte) 8, k + 2 - skipped);

            imageLoader.unloadGroup((byte) 8);
            // Pack 9 entries 12-15 go into button slots 0-3 and entry 16 into slot 7, the same
            // layout loadMaskImages produces.
            imageLoader.loadGroup((byte) 9);
            arrowImage = imageLoader.getImage((byte) 9, 11);
            optionImages[0] = imageLoader.getImage((byte) 9, 12);
            optionImages[1] = imageLoader.getImage((byte) 9, 13);
            optionImages[2] = imageLoader.getImage((byte) 9, 14);
            optionImages[3] = imageLoader.getImage((byte) 9, 15);
            optionImages[7] = imageLoader.getImage((byte) 9, 16);
            imageLoader.unloadGroup((byte) 9);
            if (flag) {
                imageLoader.loadGroup((byte) 5);
                int j = 0;
                for (j = 0; j <= 4; j++)
                    introIcons[j] = imageLoader.getImage((byte) 5, j);

                introIcons[7] = imageLoader.getImage((byte) 5, 7);
                for (j = 9; j <= 13; j++)
                    introIcons[j] = imageLoader.getImage((byte) 5, j);

                imageLoader.unloadGroup((byte) 5);
            }
        } catch (Exception exception) {
            System.out.println("MainMenuImgInit() Error!");
        }
    }

    /**
     * Paints the background and title sprites and sets up five options with the arrow at x 80.
     * When flag is set, j = 0 shows message 4 at once, while any other j shows it delayed and
     * draws the options at cursor. In both cases the method returns before the
     * transition frame. Without flag, it draws the first transition frame, transitionImages[3].
     */
    public void showTitleMenu(int i, boolean flag, int j) {
        int step = 0;
        paintBackground();
        drawMenuSprites();
        menuRowCount = 5;
        menuX = 80;
        if (flag) {
            menuRowCount = 5;
            menuX = 80;
            if (j == 0)
                controller.getStageEngine().scheduleAction(10, null, StageEngine.STATE_TITLE_MENU);
            else {
                controller.getStageEngine().scheduleLater(50, null, StageEngine.STATE_TITLE_MENU);
                drawMenuOptions(MenuState.tab, false);
            }
            return;
        }
        if (step == 0) {
            drawImageAt(25, 95, 126, 142, transitionImages[3]);
        }
        if (step == 1) {
            drawImageAt(63, 105, 117, 145, transitionImages[4]);
        }
    }

    public void drawBlackScreen() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawBanners();
    }

    /**
     * Centres talkImages[1] horizontally; for example, a 100 px wide image gives l = 70. In
     * display mode 0 it draws digit i, a separator, digit k and a closing image at 20 px steps. In
     * other modes only digit i and one separator are drawn, shifted 15 px right. i and k index
     * digitImages, which loadNumberImages fills at slots 0-10.
     */
    public void drawHeaderNumbers(int i, int k) {
        int l = (SCREEN_WIDTH - talkImages[1].getWidth()) / 2;
        int j = 35;
        if (Game.displayMode == 0) {
            drawImageAt(l, j, 0, 0, talkImages[1]);
            drawImageAt(l + 10, j + 10, 0, 0, digitImages[i]);
            drawImageAt(l + 30, j + 10, 0, 0, talkImages[2]);
            drawImageAt(l + 50, j + 10, 0, 0, digitImages[k]);
            drawImageAt(l + 70, j + 10, 0, 0, talkImages[3]);
        } else {
            drawImageAt(l, j, 0, 0, talkImages[1]);
            drawImageAt(l + 25, j + 10, 0, 0, digitImages[i]);
            drawImageAt(l + 45, j + 10, 0, 0, talkImages[2]);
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
            drawLines((new StringBuffer()).append("\u4FEE\u7149\u4E4B\u7AE0\r\n").append(Strings.chapterTitles[GameDatabase.userInfo.stage - 1]).append("\r\n").append(Strings.chapterNames[GameDatabase.userInfo.stage - 1]).append("\r\n").append("\u958B\u59CB").append("\u3002").
                    toString(), 120);
    }

    public void releaseMaskImages() {
        for (int i = 0; i <= 4; i++) {
            arrowIcons[i] = null;
            bonusImages[i] = null;
        }

        frameAtlas = null;
        arrowImage = null;
        for (int i = 0; i < 10; i++)
            optionImages[i] = null;

        System.gc();
    }

    /**
     * Odd and even entries are interleaved: entries 0, 2, 4, 6 and 8 go to arrowIcons, and 1, 3,
     * 5, 7 and 9 go to bonusImages. Entry 10 is the background and entry 11 is the arrow.
     */
    public void loadMaskImages() {
        try {
            imageLoader.loadGroup((byte) 9);
            for (int i = 0; i <= 4; i++) {
                arrowIcons[i] = imageLoader.getImage((byte) 9, i * 2);
                bonusImages[i] = imageLoader.getImage((byte) 9, i * 2 + 1);
            }

            frameAtlas = imageLoader.getImage((byte) 9, 10);
            arrowImage = imageLoader.getImage((byte) 9, 11);
            // slots with no image in the pack shift the following indices down
            int skipped = 0;
            // Entries 16-18, 20 and 21 are skipped, so slots 0-3 take entries 12-15, slot 7 takes
            // entry 16, and slots 4-6, 8 and 9 stay unset.
            for (int j = 0; j <= 9; j++)
                if (12 + j == 16 || 12 + j == 17 || 12 + j == 18 || 12 +
                        j == 20 || 12 + j == 21)
                    skipped++;
                else
                    optionImages[j] = imageLoader.getImage((byte) 9, 12 + j - skipped);

            imageLoader.unloadGroup((byte) 9);
        } catch (Exception exception) {
            System.out.println("MaskImgInit() Error");
        }
    }

    /**
     * Key states 4, 5 and 6 hand drawing to showScreen, to drawMenuPanel or to nothing, so the
     * option list is drawn only in other states.
     */
    /**
     * Redraws the rows of the title, options or help screen at the title cursor.
     */
    public void refreshAll() {
        drawMenuOptions(MenuState.tab, false);
    }

    public void drawMenuOptions(int selected, boolean flag) {
        if (KeyHandler.state == 4) {
            drawOptionsScreen(MenuState.tab, true);
            return;
        } else if (KeyHandler.state == 5) {
            drawHelpScreen(MenuState.tab, true);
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
        // Rows sit panelHeight/(menuRowCount+1) apart, starting 17 px below the vertically centred
        // panel top. For example, a panel 145 high with menuRowCount 5 gives a top of 87, a step of 24
        // and selection 2 at 152, and the arrow is drawn 11 px lower, 8 px left of centre.
        int arrowY = (SCREEN_HEIGHT - panelImage.getHeight()) / 2 + (panelImage.getHeight() / (this.menuRowCount + 1)) * selected + 17;
        drawImageAt((SCREEN_WIDTH - arrowImage.getWidth()) / 2 - 8, arrowY + 11, 0, 0, arrowImage);
        // menuRowCount is the number of options
        for (int i = 0; i < menuRowCount; i++) {
            int k = (SCREEN_HEIGHT - panelImage.getHeight()) / 2 + (panelImage.getHeight() / (this.menuRowCount + 1)) * i + 17;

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
            imageLoader.loadGroup((byte) 30);
            int z = 0;
            for (z = 0; z <= 3; z++) {
                cornerImages[z] = imageLoader.getImage((byte) 30, z);
                bossImages[i][z] = imageLoader.getImage((byte) 30, z + 4);
            }

            bossImages[i][5] = imageLoader.getImage((byte) 30, 8);
            bossImages[i][10] = imageLoader.getImage((byte) 30, 9);
            bossImages[i][11] = imageLoader.getImage((byte) 30, 10);
            imageLoader.unloadGroup((byte) 30);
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
            imageLoader.loadGroup((byte) 31);
            for (int i = 0; i <= 3; i++)
                charImages[i] = imageLoader.getImage((byte) 31, i);

            imageLoader.unloadGroup((byte) 31);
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
            imageLoader.loadGroup((byte) 32);
            for (int i = 0; i <= 3; i++)
                characterImages[i] = imageLoader.getImage((byte) 32, i);

            imageLoader.unloadGroup((byte) 32);
        } catch (Exception exception) {
            System.out.println("NpcComboInit() Error");
        }
    }

    /**
     * Scales the game's ratio of value to max by 8/90 into whole units that are 3 px each. For example,
     * a ratio of 45 gives 4 units, a 12 px red bar inside the 18x4 white frame. Any positive value
     * whose units round to zero still shows one unit.
     */
    public void drawGauge(int x, int y, int value, int max) {
        int fill = 0;
        fill = controller.getGame().percent(value, max);
        fill = 8 * fill / 90;
        if (fill <= 0 && value > 0)
            fill = 1;
        graphics.setColor(250, 250, 250);
        graphics.fillRect(x, y, 18, 4);
        graphics.setColor(250, 0, 0);
        graphics.fillRect(x + 1, y + 1, fill * 3, 2);
    }

    /**
     * digitSet picks the image set, with 4 and any higher value both using cardIcons, which
     * loadNumberImages fills only in display mode 1. splitDigits(value) prepares positions 0-10, and
     * digitAt returns -1 for an empty position.
     */
    public void drawAlignedIcons(int x, int y, int value, int digitSet, int align) {
        int offset = 0;
        int width = 0;
        Image digits[] = null;
        if (digitSet == 0)
            digits = hudImagesA;
        else if (digitSet == 1)
            digits = digitImagesA;
        else if (digitSet == 2)
            digits = altImages;
        else if (digitSet == 3)
            digits = countDigitImages;
        else if (digitSet == 4)
            digits = cardIcons;
        else
            digits = cardIcons;
        controller.getGame().splitDigits(value);
        // Align 0 walks positions 10 down to 0, skipping empty ones, and draws left to right
        // starting at x.
        if (align == 0) {
            int pos = 10;
            do {
                if (pos < 0)
                    break;
                if (controller.getGame().digitAt(pos) != -1) {
                    width = digits[controller.getGame().digitAt(pos)].getWidth();
                    drawImageOffset(x + offset, y, digits[controller.getGame().digitAt(pos)]);
                    offset += width;
                }
                pos--;
            } while (true);
        } else if (align == 1) {
            // Align 1 first sums the widths of all non-empty positions, then starts at x + width/2
            // and steps left by each image's width, so the string spans roughly x - width/2 to x +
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
                drawImageOffset((x - offset) + half, y, digits[controller.getGame().digitAt(next)]);
                offset += width;
                next++;
            } while (true);
        } else if (align == 2) {
            // Align 2 starts at x and steps left by each image's width, so position 0 is
            // placed at x and later positions further left.
            int pos = 0;
            do {
                if (pos > 10 || controller.getGame().digitAt(pos) == -1)
                    break;
                width = digits[controller.getGame().digitAt(pos)].getWidth();
                drawImageOffset(x - offset, y, digits[controller.getGame().digitAt(pos)]);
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
            digitImages[z] = null;
            hudImagesA[z] = null;
            digitImagesA[z] = null;
            altImages[z] = null;
            countDigitImages[z] = null;
            cardIcons[z] = null;
            digitImagesSmall[z] = null;
            digitImagesLarge[z] = null;
        }

        digitImages[10] = null;
        itemIcons[0] = null;
        itemIcons[1] = null;
        itemIcons[2] = null;
        itemIcons[3] = null;
        numberSymbols[0] = null;
        numberSymbols[1] = null;
        numberSymbols[2] = null;
    }

    /**
     * Pack 10 is laid out in blocks of ten per image set: entries 0-9 go to digitImages, 10-19
     * to hudImagesA and so on up to 70-79. Entry 80 is digitImages[10], entries 81-84 are
     * itemIcons and entries 85-87 are numberSymbols.
     */
    private void loadNumberImages() {
        try {
            imageLoader.loadGroup((byte) 10);
            for (int i = 0; i < 10; i++) {
                digitImages[i] = imageLoader.getImage((byte) 10, i);
                hudImagesA[i] = imageLoader.getImage((byte) 10, i + 10);
                digitImagesA[i] = imageLoader.getImage((byte) 10, i + 20);
                altImages[i] = imageLoader.getImage((byte) 10, i + 30);
                countDigitImages[i] = imageLoader.getImage((byte) 10, i + 40);
                if (Game.displayMode == 1)
                    cardIcons[i] = imageLoader.getImage((byte) 10, i + 50);
                digitImagesSmall[i] = imageLoader.getImage((byte) 10, i + 60);
                digitImagesLarge[i] = imageLoader.getImage((byte) 10, i + 70);
            }

            digitImages[10] = imageLoader.getImage((byte) 10, 80);
            for (int j = 0; j <= 3; j++)
                itemIcons[j] = imageLoader.getImage((byte) 10, j + 81);

            for (int k = 0; k <= 2; k++)
                numberSymbols[k] = imageLoader.getImage((byte) 10, k + 85);

            imageLoader.unloadGroup((byte) 10);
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
            imageLoader.loadGroup((byte) 11);
            int i = 0;
            for (i = 0; i <= 4; i++)
                bossIcons[i] = imageLoader.getImage((byte) 11, i);

            // Slot 5 holds the same reference as endingImage rather than an image read from the
            // pack, so releaseOpeningImages nulls only the array slot.
            bossIcons[5] = endingImage;
            imageLoader.unloadGroup((byte) 11);
        } catch (Exception exception) {
            System.out.println("OpeningImg_init error");
        }
    }

    /**
     * Reads Stage.config.kind before the sprite is replaced: kind 6 clears extraSprites slots
     * 0-3, while other kinds clear only 0-1. It also clears all 16 slots of images. It then clears
     * the dialogs and installs a fresh player, a fresh sprite and step 0, in that order.
     */
    public void resetGameState() {
        int z = 0;
        for (z = 0; z < 16; z++) {
            images[z] = null;
            if (Stage.config.classCode == 6 && z < 4) {
                pieceImages[z] = null;
            } else if (z < 2) {
                pieceImages[z] = null;
            }

        }

        controller.getActors().clearSprites();
        Stage.player = new PlayerState();
        Stage.config = new SpriteData();
        Context.step = 0;
    }

    /**
     * The first two calls draw the transition frames transitionImages[3] and [4], advancing
     * transitionStep each time. From step 2 onward it draws the panel, the title frame and the arrow
     * at the chosen box's y + 9. It then draws two options from boxBounds, frameSizes and
     * cellCoords, or a single fixed entry when the menu is locked.
     */
    public void drawOptionSelection(int selected, int option) {
        paintBackground();
        drawMenuSprites();
        if (transitionStep == 0) {
            drawImageAt(25, 95, 126, 142, transitionImages[3]);
            transitionStep++;
        } else if (transitionStep == 1) {
            drawImageAt(63, 105, 117, 145, transitionImages[4]);
            transitionStep++;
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
        graphics.drawImage(image, x - srcX, y - srcY, TOP_LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Clears introIcons slots 20 and 21 as well, so introIcons must have at least 22 entries;
     * releaseMainMenuImages clears only up to slot 19.
     */
    public void releaseIntroOnlyImages() {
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
        transitionStep = 2;
    }

    /*
     * Draws an animated battle scene, a scrolling background, HUD counters and a boxed score onto a
     * canvas from preloaded image arrays, and loads or releases the images for each stage. Every draw
     * method that animates reads and then advances one of the static frame counters, so each call is
     * one animation tick. Several of them also change game state as they draw: enemyState.state and
     * counter, GameDatabase.userInfo.lives and phase, and the attack flags. loadStageImages must fill
     * stageImages before the stage is drawn, and clearStageImages later nulls the same slots for that
     * level. wrapText and adjustFontOffset both measure with the static graphics font, so graphics
     * must be set before either is called.
     */
	/**
	 * Picks the digit set for drawScore: 0 uses small digits and stays 0; 1 draws large digits and
	 * moves to 2; 2 draws the alternate digits and moves back to 0.
	 */
	public static int digitMode;
	/**
	 * Flat table of 5 entries per panel kind: drawPanel reads index (width - 1) * 5 + level - 1, and
	 * drawDistance reads entry 15, which is kind 4, level 1.
	 */
	/**
	 * Only entry 15 is read here, as an upward shift for the whole background strip.
	 */
	public static int[] stageLifts;
	/**
	 * Text shown by drawScrollingText and drawMessageLines. It may hold colour markers and, for
	 * the dialog, CRLF line breaks.
	 */
	/**
	 * Output of wrapText: the wrapped lines joined with "\r\n".
	 */
	public static String message;
	Image[] hudImages;
	public static Image[] statusImages;
	static Image[] actorImages;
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

	public void drawActorEffects(EnemyState enemyState) {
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
		// These are drawn again on every call, so the state-3 effect jumps to a new spot each
		// tick.
		int effectX = Screen.randomRange(100, 130);
		int effectY = Screen.randomRange(150, 170);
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
						GameDatabase.userInfo.lives--;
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
					controller.getScreen().startShake(Screen.SHAKE_HORIZONTAL);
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
					controller.getScreen().startShake(Screen.SHAKE_HORIZONTAL);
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
			drawPlayerSprite(enemyState.x - 5, enemyState.y, statusImages[(Screen.randomRange(0, 2) + 2)]);
		}
	}

	void drawActorTrail(EnemyState enemyState) {
		// One trail piece is drawn per 10 px of distance to 180, plus one. For x = 100: pos is 80,
		// r is 8, and 9 pieces are drawn from x to x+72. Integer division rounds toward zero, so x
		// from 181 to 189 still gives one piece, and x = 190 or more gives none.
		int pos = 180 - enemyState.x;
		int r = pos / 10;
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
			drawSpriteAt(enemyState.x + 5, enemyState.y - 15, statusImages[(Screen.randomRange(0, 2) + 2)]);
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
		if(Screen.paused || BattleEngine.hudHidden) return;

		if(Game.menuOpen) return;

		if(layoutMode == 0) {
			drawImageOffset(195, 42, hudImages[0]);
			drawImageOffset(195, 55, hudImages[2]);

			// Layout 0 shows the goal above the current count. Any layoutMode other than 0 or 1
			// draws nothing.
			drawAlignedIcons(195 - 10, 43, Stats.goal, 3, 2);
			drawAlignedIcons(195 - 10, 55, GameDatabase.userInfo.score, 3, 2);
		}

		if(layoutMode == 1) {
			drawImageOffset(195, 42, hudImages[1]);
			drawImageOffset(195, 55, hudImages[2]);

			// Shows the larger of the saved best and the current count. The index stage - 1
			// requires the chapter to be at least 1.
			drawAlignedIcons(195 - 10, 43, Math.max(Stats.bestScores[GameDatabase.userInfo.stage - 1],GameDatabase.userInfo.score), 3, 2);
			drawAlignedIcons(195 - 10, 55, GameDatabase.userInfo.score, 3, 2);
		}
	}

	public void drawScrollBackground(int offset, boolean status) {
		int shift = 0;
		// Clamps the offset and writes it back to scrollOffset. The upper clamp applies only
		// when scrollMode is 0, so other modes can scroll past scrollLimit.
		if(offset <= 0) {
			offset = scrollOffset = 0;
		} else if(offset >= Game.stageInfo.scrollLimit && Game.scrollMode == 0) {
			offset = scrollOffset = Game.stageInfo.scrollLimit;
		}

		// The strip repeats every 217 px of offset and is shifted by twice the remainder, so it
		// moves at double the offset rate. For offset 500: shift is 66 and the first tile starts at 7
		// - 132 = -125.
		if(offset % (217) > 0) {
			shift = (offset) % (217);
		}

		// Four copies of the 217-px pattern are drawn so the screen stays covered at any shift.
		for(int j = 0; j < 4; j++) {
			drawImageOffset( 7 + (217) * j - shift * 2, 195 - stageLifts[15], stageImages[12]);
			drawImageOffset(40 + (217) * j - shift * 2, 192 - stageLifts[15], stageImages[11]);
			drawImageOffset(92 + (217) * j - shift * 2, 197 - stageLifts[15], stageImages[12]);
			drawImageOffset(122 + (217) * j - shift * 2, 197 - stageLifts[15], stageImages[13]);
			drawImageOffset(172 + (217) * j - shift * 2, 195 - stageLifts[15], stageImages[10]);
			drawImageOffset(182 + (217) * j - shift * 2, 185 - stageLifts[15], itemImages[45]);
		}

		// This image is created from the resource again on every qualifying call. A failure only
		// prints a message and the rest of the frame carries on.
		if(offset > 5000 && !status && Game.scrollMode == 0) {
			try {
				drawImageOffset(195, 135, Image.createImage("/img/up_castle_door_right_1.png"));
			} catch(Exception e) {
				System.out.println("Scroll Back() Error");
			}
		}
	}

	public void drawScore(int x, int y, int points, int multiplier) {
		if(BattleEngine.hudHidden) return;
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
			drawImageOffset(BOX_X, BOX_Y, itemImages[8]);
			numStart = BOX_X + 17;
		} else {
			// Widen the score box by one segment per extra digit
			DrawClipImage(BOX_X + 1 + 11, BOX_Y, 11 + 11, 23 + 1, itemImages[8], 12, 0);
			numX = BOX_X + 2;
			int dig = 3;
			while(dig < digits) {
				DrawClipImage(numX, BOX_Y, 10, 23 + 1, itemImages[8], 12, 0);
				numX -= 10;
				dig++;
			}
			DrawClipImage(numX - 2, BOX_Y, 11 + 1, 23 + 1, itemImages[8], 0, 0);
			numStart = BOX_X + 17 - 5 * (digits - 3);
		}

		if(Renderer.digitMode == 0) {
			// Small digits are 10 px apart and centred on numStart. For 5 digits at numStart 202
			// they sit at 177, 187, 197, 207 and 217.
			numX = numStart - digits * 5;
			for(int i=0; i < digits; i++) {
				int n = Integer.parseInt(aps.substring(i, i + 1));
				drawImageOffset(numX, BOX_Y + 7, digitImagesSmall[n]);
				numX += 10;
			}
		} else if(Renderer.digitMode == 1) {
			// Large digits are 20 px apart. Starting at 10 px per digit to the left keeps them
			// centred on numStart.
			numX = numStart - 10 * digits;
			for(int i=0; i < digits; i++) {
				int n = Integer.parseInt(aps.substring(i, i + 1));
				drawImageOffset(numX, BOX_Y, digitImagesLarge[n]);
				numX += 20;
			}
			// Advancing the mode here makes successive calls alternate between the large and
			// alternate digit sets.
			Renderer.digitMode = 2;

		} else if(Renderer.digitMode == 2) {
			numX = numStart - 10 * digits;
			for(int i=0; i < digits; i++) {
				int n = Integer.parseInt(aps.substring(i, i + 1));
				drawImageOffset(numX, BOX_Y - 3, altImages[n]);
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
		String[] lines = Screen.splitString(text, "\r\n");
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
					if (width > SCREEN_WIDTH) {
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
	 * for that level. Level 2 with healthSlot 3 also drops itemImages 40-43, which only that
	 * case loads. Other levelSelect values release nothing.
	 */
	public void clearStageImages(int levelSelect, int healthSlot) {
		int pieces = 0;
		if(levelSelect == 1) {
			pieces = 14;
		} else if(levelSelect == 2) {
			pieces = 13;
			if(healthSlot == 3) {
				for(int i = 40; i <= 43; i++) {
					itemImages[i] = null;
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
			// Chapter 5 uses image set 5 on every level except level 4, whatever levelSelect was
			// passed.
			if(GameDatabase.userInfo.level != 4 && GameDatabase.userInfo.stage == 5) {
				levelSelect = 5;
			}

			// All images come from resource group 15 by index, between open and close calls on
			// that same group.
			imageLoader.loadGroup((byte)15);
			
			if(levelSelect == 1) {
				stageImages[0] = imageLoader.getImage((byte)15, 0);
				stageImages[1] = imageLoader.getImage((byte)15, 1);
				stageImages[2] = imageLoader.getImage((byte)15, 2);

				// Within each level, healthSlot picks which variant slots get filled. Slots it
				// skips keep whatever they held before.
				if(healthSlot <= 2) {
					stageImages[3] = imageLoader.getImage((byte)15, 3);
					stageImages[4] = imageLoader.getImage((byte)15, 4);
					stageImages[6] = imageLoader.getImage((byte)15, 6);
				}

				if(healthSlot == 1) {
					stageImages[5] = imageLoader.getImage((byte)15, 5);
				} else if(healthSlot == 3) {
					stageImages[7] = imageLoader.getImage((byte)15, 7);
					stageImages[8] = imageLoader.getImage((byte)15, 8);
					stageImages[9] = imageLoader.getImage((byte)15, 9);
				} else if(healthSlot == 4) {
					stageImages[10] = imageLoader.getImage((byte)15, 10);
					stageImages[11] = imageLoader.getImage((byte)15, 11);
					stageImages[12] = imageLoader.getImage((byte)15, 12);
					stageImages[13] = imageLoader.getImage((byte)15, 13);
				}
			} else if(levelSelect == 2) {
				// Some resource indices are shared across levels, for example 1 and 2, which land
				// in different slots here than in level 1.
				stageImages[0] = imageLoader.getImage((byte)15, 14);
				stageImages[1] = imageLoader.getImage((byte)15, 15);
				stageImages[2] = imageLoader.getImage((byte)15, 1);
				stageImages[3] = imageLoader.getImage((byte)15, 2);

				stageImages[7] = imageLoader.getImage((byte)15, 16);

				if(healthSlot != 3) stageImages[4] = imageLoader.getImage((byte)15, 17);

				if(healthSlot >= 3) {
					stageImages[5] = imageLoader.getImage((byte)15, 18);
				}
					
				if(healthSlot % 2 == 1) {
					stageImages[8] = imageLoader.getImage((byte)15, 19);
				}

				if(healthSlot == 1) {
					stageImages[6] = imageLoader.getImage((byte)15, 20);
					stageImages[10] = imageLoader.getImage((byte)15, 21);
				} else if(healthSlot == 3) {
					stageImages[9] = imageLoader.getImage((byte)15, 22);
					stageImages[12] = imageLoader.getImage((byte)15, 23);

					// Only this case fills itemImages 40-43, matching the release in
					// clearStageImages.
					itemImages[40] = imageLoader.getImage((byte)15, 24);
					itemImages[41] = imageLoader.getImage((byte)15, 25);
					itemImages[42] = imageLoader.getImage((byte)15, 26);
					itemImages[43] = imageLoader.getImage((byte)15, 27);
				}
			} else if(levelSelect == 3) {
				stageImages[2] = imageLoader.getImage((byte)15, 1);
				stageImages[6] = imageLoader.getImage((byte)15, 28);
				stageImages[7] = imageLoader.getImage((byte)15, 29);

				if(healthSlot % (2) == 1) {
					stageImages[0] = imageLoader.getImage((byte)15, 30);
					stageImages[1] = imageLoader.getImage((byte)15, 31);
					stageImages[10] = imageLoader.getImage((byte)15, 32);
				}
				if(healthSlot != 3) {
					stageImages[3] = imageLoader.getImage((byte)15, 2);
					stageImages[11] = imageLoader.getImage((byte)15, 33);
					stageImages[12] = imageLoader.getImage((byte)15, 34);
				}
				if(healthSlot != 4) {
					stageImages[4] = imageLoader.getImage((byte)15, 35);
				}

				if(healthSlot == 2 || healthSlot == 3) {
					stageImages[5] = imageLoader.getImage((byte)15, 36);
					if(healthSlot == 3) {
						stageImages[8] = imageLoader.getImage((byte)15, 37);
						stageImages[9] = imageLoader.getImage((byte)15, 38);
					}
				}
			} else if(levelSelect == 4) {
				stageImages[2] = imageLoader.getImage((byte)15, 1);
				stageImages[3] = imageLoader.getImage((byte)15, 2);				
				stageImages[7] = imageLoader.getImage((byte)15, 34);

				if(healthSlot >= 3) stageImages[4] = imageLoader.getImage((byte)15, 18);
				if(healthSlot >= 4) {
					stageImages[0] = imageLoader.getImage((byte)15, 14);
					stageImages[1] = imageLoader.getImage((byte)15, 15);
					stageImages[14] = imageLoader.getImage((byte)15, 16);
				}
				if(healthSlot == 5) {
					stageImages[5] = imageLoader.getImage((byte)15, 19);
					stageImages[6] = imageLoader.getImage((byte)15, 39);
				}
				if(healthSlot <= 3) {
					stageImages[8] = imageLoader.getImage((byte)15, 40);
					stageImages[9] = imageLoader.getImage((byte)15, 41);
					stageImages[10] = imageLoader.getImage((byte)15, 42);
					stageImages[11] = imageLoader.getImage((byte)15, 43);
					stageImages[12] = imageLoader.getImage((byte)15, 44);
					stageImages[13] = imageLoader.getImage((byte)15, 45);
				}

			} else if(levelSelect == 5) {
				stageImages[0] = imageLoader.getImage((byte)15, 46);
				stageImages[1] = imageLoader.getImage((byte)15, 0);
				stageImages[2] = imageLoader.getImage((byte)15, 1);
				stageImages[3] = imageLoader.getImage((byte)15, 2);
				stageImages[4] = imageLoader.getImage((byte)15, 47);
				stageImages[5] = imageLoader.getImage((byte)15, 48);
				stageImages[6] = imageLoader.getImage((byte)15, 49);
				stageImages[7] = imageLoader.getImage((byte)15, 50);
			}

			imageLoader.unloadGroup((byte)15);

		} catch(Exception e) {
			imageLoader.unloadGroup((byte)15);
			System.out.println("SetStageInit() Error");
		}
	}

	/**
	 * Start-up load that MainCanvas makes once: the global images, the soft-key images that
	 * drawCornerImages draws every frame, and the masks.
	 */
	public void loadResources() {
		loadGlobalImages();
		loadSoftKeyImages();
		createMasks();
		loadLogoImage();
	}

	/**
	 * Called by MainCanvas right after loadResources and the font are set; the images are already
	 * loaded, so there is nothing more to start here.
	 */
	public void startApp() {
	}

	/**
	 * Called by MainCanvas after startApp; nothing is exchanged here.
	 */
	public void runHandshake() {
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


    /*
     * Draws a 240 by 320 game screen on a lcdui Canvas: stage scenery, a bottom status bar, a distance
     * readout, confirm dialogs and a stage title card. Loader methods fill the image arrays from
     * numbered resource groups in a fixed order (load the group, copy images into slots, unload the
     * group), and release methods clear those slots again. The draw methods read the arrays together
     * with the shared static graphics context and offsets. drawPanel is the way into scenery: it picks
     * one of five stage painters and shifts offsetY by a table value around that call. Screen methods
     * such as drawChapter5Screen, drawChapter4Screen and drawChapter1Screen layer the panel, the HUD and the status bar.
     */



  public static int currentStage;

  /**
   * Blink counter for drawDistance; after the first pass it cycles 1..9 and advances on every
   * call, even when no indicator is drawn.
   */
  private static byte animFrame;

  
	
  int[] itemCounts;
  /**
   * Needs at least 47 slots, because releaseStageImages clears indices 0..46 and loadStageImages
   * writes up to index 45.
   */
  Image[] itemImages;
  /**
   * Needs at least 48 slots, because releaseMiniImages clears indices 0..47.
   */
  Image[] effectImages;
	
  
  
  public void drawPanel(int chapter, int level)
  {
    // The table index uses the chapter as passed, before the remap below; chapter 2 with level 5 reads
    // entry 9 but is then drawn as kind 5.
    int j = stageLifts[(chapter - 1) * 5 + level - 1];
    // Level 5 sends every kind except 4 to drawScene; kind 4 keeps its own level 5 layout in
    // drawChapter4Scenery.
    chapter = chapter != 4 && level == 5 ? 5 : chapter;
    paintBackground();
    offsetX -= 0;
    // Raises the stage by the table value only while the painter runs; the matching add after the
    // switch restores offsetY, so the shift never builds up from frame to frame.
    offsetY -= j;
    switch(chapter)
    {
        case 1: // '\001'
            drawChapter1Scenery(level);
            break;

        case 2: // '\002'
            drawChapter2Scenery(level);
            break;

        case 3: // '\003'
            drawChapter3Scenery(level);
            break;

        case 4: // '\004'
            drawChapter4Scenery(level);
            break;

        case 5: // '\005'
            drawScene(level);
            break;
    }
    offsetX += 0;
    offsetY += j;
  }

void drawStatusBar(int coins)
{
	// Returns before drawing anything while the HUD is hidden or in simple mode, so the black
	// strip is missing too.
	if(BattleEngine.hudHidden||Game.simpleMode)return;
  drawBanners();
    String number = Integer.toString(coins);
    // Right-aligns the coin number so it ends at x = 237; the two icons to its left are placed
    // from this start, at startX - 34 and startX - 17.
    int startX = 237 - MainCanvas.font.stringWidth(number);
    int spacing = 17;
    graphics.setColor(0, 0, 0);
    // Gives y = 279; the strip filled next is 19 pixels high (17 + 2), so it reaches the 320-pixel
    // bottom edge at 298.
    int top = (int)(279 / SCALE_Y);
    graphics.fillRect(0, top, SCREEN_WIDTH, (int)(17 / SCALE_Y) + 2);
    //绘制按钮面板
    drawImageOffset(8, top + 1, itemImages[3]);
    drawImageOffset(32, top + 1, itemImages[3]);
    drawImageOffset(56, top + 1, itemImages[3]);
    drawImageOffset(startX - 2 * spacing, top + 4, itemImages[4]);
    drawImageOffset(startX - spacing, top + 7, itemImages[5]);
    graphics.setColor(255, 255, 255);
    //绘制物品数量和按钮图标
    if(GameDatabase.userInfo.flags[0] != 0 || GameDatabase.userInfo.flags[1] != 0)
    {
        // The first slot shows icon 0 while its main count is non-zero and icon 1 when only the
        // alternate count is left.
        if(GameDatabase.userInfo.flags[0] != 0)
            drawImageOffset(9, top + 4, itemIcons[0]);
        else
            drawImageOffset(9, top + 4, itemIcons[1]);
        // The shown amount is half the stored total, for example main 6 plus alternate 2 gives (6
        // + 2) / 2 = 4; an odd total rounds down.
        drawNumber((GameDatabase.userInfo.flags[0] + GameDatabase.userInfo.flags[1]) / 2, 11, top + 11);
    }
    if(GameDatabase.userInfo.flags[2] != 0)
    {
        drawImageOffset(33, top + 4, itemIcons[3]);
        drawNumber(GameDatabase.userInfo.flags[2] / 2, 35, top + 11);
    }
    if(GameDatabase.userInfo.flags[3] != 0)
    {
        drawImageOffset(57, top + 4, itemIcons[2]);
        drawNumber(GameDatabase.userInfo.flags[3] / 2, 59, top + 11);
    }
    //绘制功能按钮
    drawImageOffset(26, top + 14, itemImages[18]);
    drawImageOffset(51, top + 14, itemImages[19]);
    drawImageOffset(74, top + 14, itemImages[20]);
    graphics.setColor(250, 250, 250);
    // The number is drawn last, so it sits on top of the strip and icons.
    drawTextAt(startX, top + 4, number);
}

public void releaseStageImages()
{
   
    // Clears every slot that loadStageImages can fill, including the gaps it leaves empty, so a
    // later load starts from nulls.
    for(int i = 0; i < 47; ++i) {
        itemImages[i] = null;
    }
    backgroundImage = null;
  releaseNumberImages();
}

/**
 * Draws one fixed level 5 scene; posX and rightOffset are both 0, so every x equals its literal
 * value.
 */
void drawScene(int stageId)
{
    int posX = 0;
	final int rightOffset = 0;
    drawImageOffset(55 + posX, 120, stageImages[0]);
    drawImageOffset(152 + posX - rightOffset, 115, stageImages[0]);
    drawImageOffset(43 + posX, 128, stageImages[1]);
    drawImageOffset(172 + posX - rightOffset, 122, stageImages[1]);
    drawImageOffset(50 + posX, 222, stageImages[0]);
    drawImageOffset(145 + posX - rightOffset, 235, stageImages[0]);
    drawImageOffset(202 + posX - rightOffset, 216, stageImages[0]);
    drawImageOffset(39 + posX, 231, stageImages[1]);
    drawImageOffset(90 + posX, 228, stageImages[1]);
    drawImageOffset(135 + posX, 240, stageImages[1]);
    drawImageOffset(158 + posX - rightOffset, 217, stageImages[1]);
    drawImageOffset(197 + posX - rightOffset, 225, stageImages[1]);
    drawImageOffset(9 + posX, 84, stageImages[2]);
    drawImageOffset(35 + posX, 97, stageImages[2]);
    drawImageOffset(171 + posX - rightOffset, 97, stageImages[2]);
    drawImageOffset(197 + posX - rightOffset, 89, stageImages[2]);
    drawImageOffset(37 + posX, 78, stageImages[3]);
    drawImageOffset(57 + posX, 86, stageImages[3]);
    drawImageOffset(112 + posX - rightOffset, 86, stageImages[3]);
    drawImageOffset(133 + posX - rightOffset, 90, stageImages[3]);
    drawImageOffset(169 + posX - rightOffset, 76, stageImages[3]);
    drawImageOffset(20 + posX, 130, stageImages[4]);
    drawImageOffset(35 + posX, 130, stageImages[4]);
    drawImageOffset(80 + posX, 130, stageImages[4]);
    drawImageOffset(190 + posX - rightOffset, 130, stageImages[4]);
    drawImageOffset(205 + posX - rightOffset, 130, stageImages[4]);
    drawImageOffset(13 + posX, 194, stageImages[5]);
    drawImageOffset(34 + posX, 194, stageImages[5]);
    drawImageOffset(70 + posX, 194, stageImages[5]);
    drawImageOffset(168 + posX - rightOffset, 194, stageImages[5]);
    drawImageOffset(188 + posX - rightOffset, 194, stageImages[5]);
    // The 9 copies of image 6 at 4-pixel steps and the 5 copies of image 7 at 8-pixel steps cover
    // the same span, x 116..148 and 136..168, on two rows.
    for(int i = 0; i < 9; ++i)
    {
        drawImageOffset(116 + i * 4 + posX - rightOffset, 117, stageImages[6]);
        drawImageOffset(136 + i * 4 + posX - rightOffset, 111, stageImages[6]);
        if(i < 5)
            drawImageOffset(116 + i * 8 + posX - rightOffset, 113, stageImages[7]);
        if(i < 5)
            drawImageOffset(136 + i * 8 + posX - rightOffset, 107, stageImages[7]);
    }

}

void drawChapter5Screen(int textX, int textY, int textAnchor, int level)
{
   
    // The panel goes first, so the HUD and then the status bar are drawn over the scenery.
    drawPanel(5, level);
    drawHud(5, level, textX, textY, 0, textAnchor);
    drawStatusBar(GameDatabase.userInfo.gold);
}

void drawChapter4Scenery(int stage)
{
    // j is always 0, so it shifts nothing; it only keeps the x formulas alike.
    int j = 0;
    switch(stage)
    {
    default:
        break;

    case 1: // '\001'
        drawImageOffset(45 + j, 98, stageImages[2]);
        drawImageOffset(191 + j, 98, stageImages[2]);
        drawImageOffset(67 + j, 85, stageImages[3]);
        drawImageOffset(131 + j, 86, stageImages[3]);
        drawImageOffset(152 + j, 92, stageImages[3]);
        drawImageOffset(20 + j, 112, stageImages[7]);
        drawImageOffset(30 + j, 122, stageImages[7]);
        break;

    case 2: // '\002'
        drawImageOffset(25 + j, 98, stageImages[2]);
        drawImageOffset(181 + j, 83, stageImages[2]);
        drawImageOffset(24 + j, 76, stageImages[3]);
        drawImageOffset(45 + j, 82, stageImages[3]);
        drawImageOffset(121 + j, 71, stageImages[3]);
        drawImageOffset(142 + j, 77, stageImages[3]);
        drawImageOffset(20 + j, 137, stageImages[7]);
        drawImageOffset(35 + j, 127, stageImages[7]);
        drawImageOffset(50 + j, 137, stageImages[7]);
        break;

    case 3: // '\003'
        drawImageOffset(45 + j, 85, stageImages[2]);
        drawImageOffset(151 + j, 85, stageImages[2]);
        drawImageOffset(68 + j, 76, stageImages[3]);
        drawImageOffset(89 + j, 82, stageImages[3]);
        drawImageOffset(182 + j, 82, stageImages[3]);
        drawImageOffset(25 + j, 117, stageImages[7]);
        drawImageOffset(35 + j, 137, stageImages[7]);
        drawImageOffset(50 + j, 127, stageImages[7]);
        drawImageOffset(65 + j, 137, stageImages[7]);
        drawImageOffset(192 + j, 107, stageImages[4]);
        break;

    case 4: // '\004'
        // Five columns 45 pixels apart, each a pair of images 17 pixels apart, on two rows at y
        // 137 and 207.
        for(int i = 0; i < 5; i++)
        {
            drawImageOffset(24 + i * 45 + j, 137, stageImages[0]);
            drawImageOffset(7 + i * 45 + j, 137, stageImages[1]);
            drawImageOffset(24 + i * 45 + j, 207, stageImages[0]);
            drawImageOffset(7 + i * 45 + j, 207, stageImages[1]);
        }

        for(int i = 0; i < 6; i++)
        {
            drawImageOffset(25 + i * 35 + j, 152, stageImages[14]);
            drawImageOffset(25 + i * 35 + j, 232, stageImages[14]);
        }

        drawImageOffset(9 + j, 73, stageImages[3]);
        drawImageOffset(30 + j, 79, stageImages[3]);
        drawImageOffset(134 + j, 71, stageImages[3]);
        drawImageOffset(155 + j, 77, stageImages[3]);
        drawImageOffset(70 + j, 80, stageImages[2]);
        drawImageOffset(95 + j, 90, stageImages[2]);
        drawImageOffset(195 + j, 70, stageImages[2]);
        drawImageOffset(50 + j, 90, stageImages[4]);
        drawImageOffset(165 + j, 100, stageImages[4]);
        drawImageOffset(70 + j, 105, stageImages[7]);
        drawImageOffset(181 + j, 95, itemImages[39]);
        break;

    case 5: // '\005'
        offsetX -= 0;
        // Level 5 leaves columns off the upper row (image 0 only for i < 4, image 1 only for i <
        // 3) while the lower row keeps all five.
        for(int i = 0; i < 5; i++)
        {
            if(i < 4)
            {
                drawImageOffset(7 + i * 45, 137, stageImages[0]);
                if(i < 3)
                    drawImageOffset(35 + i * 45, 137, stageImages[1]);
            }
            drawImageOffset(7 + i * 45, 207, stageImages[1]);
            drawImageOffset(24 + i * 45, 207, stageImages[0]);
        }

        drawImageOffset(182, 88, stageImages[1]);
        drawImageOffset(199, 88, stageImages[0]);
        drawImageOffset(172, 107, stageImages[5]);
        // The upper row of image 14 stops after four copies, while image 6 steps down on a
        // diagonal, 10 right and 7 down per copy.
        for(int i = 0; i < 6; i++)
        {
            if(i < 4)
                drawImageOffset(25 + i * 35, 152, stageImages[14]);
            drawImageOffset(25 + i * 35, 232, stageImages[14]);
            drawImageOffset(172 + i * 10, 97 + i * 7, stageImages[6]);
        }

        drawImageOffset(15, 73, stageImages[3]);
        drawImageOffset(36, 79, stageImages[3]);
        drawImageOffset(70, 90, stageImages[2]);
        drawImageOffset(100, 90, itemImages[38]);
        drawImageOffset(15, 110, stageImages[4]);
        drawImageOffset(30, 100, stageImages[4]);
        drawImageOffset(50, 115, stageImages[7]);
        drawImageOffset(185, 60, stageImages[3]);
        drawImageOffset(120, 80, stageImages[2]);
        drawImageOffset(150, 80, stageImages[2]);
        drawImageOffset(130, 100, stageImages[7]);
        drawImageOffset(155, 100, stageImages[7]);
        drawImageOffset(115, 110, itemImages[39]);
        offsetX += 0;
        break;
    }
    // Runs after the switch, so these two images are drawn for every stage, even those with no case;
    // their x comes from the shared firstDecorX and secondDecorX.
    drawImageOffset(firstDecorX + j, 35, itemImages[21]);
    drawImageOffset(secondDecorX + j, 35, itemImages[21]);
}

public void drawDistance(int distance, int goal)
{
    
    graphics.setColor(250,0,0);
    String s = "";
    // Mode 0 shows progress as distance/goal; any other mode shows only distance / 20, for example 400 becomes 20.
    if(Game.distanceMode == 0)
        s = (new StringBuffer()).append(distance).append("/").append(goal).append("\u7C73").toString();
    else
        s = (new StringBuffer()).append(distance / 20).append("\u7C73").toString();
    // The y depends on stageLifts entry 15, so the text moves with that table value.
    drawTextAt(10, 227 - stageLifts[15] - 20, s);
    if(distance < goal)
    {
        // Centres the indicator vertically on the 320-pixel screen by the height of image 8.
        int hpy = (SCREEN_HEIGHT - stageImages[8].getHeight()) / 2;
        // After the first pass the counter runs 1..9, so image 8 shows for 4 frames (1..4) and
        // image 9 for 5 frames (5..9).
        if(animFrame < 5)
            drawImageOffset(200, hpy, stageImages[8]);
        else
        if(animFrame >= 5 && animFrame < 10)
            drawImageOffset(200, hpy, stageImages[9]);
    }
    // Resets before the increment, so the counter reaches 9 at most and the next call sees 1.
    if(animFrame == 9)
        animFrame = 0;
    animFrame++;
}

void drawChapter4Screen(int textX, int textY, int textAnchor, int mode, int level)
{
   
    drawPanel(4, level);
    drawHud(4, level, textX, textY, 0, textAnchor);
    drawStatusBar(GameDatabase.userInfo.gold);
    // The scroll background is drawn only for levels below 4; modes other than 0 and 1 add
    // nothing.
    if(level < 4)
    {
        if(mode == 1)
            drawScrollBackground(Game.scrollIndex, true);
        if(mode == 0)
            drawScrollBackground(0, false);
    }
}



private void loadStageImages() {
        try {

         
		// The group must be loaded before getImage reads from it and is unloaded once all slots
		// are copied.
		imageLoader.loadGroup((byte)35);
        // Group images 0..27 are spread over the slots with gaps: 0..6 go to 0..6, 7..11 to 8..12,
        // 12..17 to 16..21, 18..21 to 24..27 and 22..25 to 36..39. Slots such as 7, 13..15 and
        // 40..44 stay untouched.
        for (int i = 0; i <= 6; ++i) {
            itemImages[i] = imageLoader.getImage((byte)35, i);
        }

        for (int i = 8; i <= 12; ++i) {
            itemImages[i] = imageLoader.getImage((byte)35, i - 1);
        }

        for (int i = 16; i <= 21; ++i) {
            itemImages[i] = imageLoader.getImage((byte)35, i - 4);
        }

        for (int i = 24; i <= 27; ++i) {
            itemImages[i] = imageLoader.getImage((byte)35, i - 6);
        }

        for (int i = 36; i <= 39; ++i) {
            itemImages[i] = imageLoader.getImage((byte)35, i - 14);
        }
	   // Image 26 is the last one placed in itemImages; image 27 becomes the background.
	   itemImages[45] = imageLoader.getImage((byte)35, 26);
	    backgroundImage = imageLoader.getImage((byte)35, 27);
	   imageLoader.unloadGroup((byte)35);
        } catch(Exception e) {
            System.out.println("StageInit() Error");
        }
}

public void releaseMiniImages()
{
    // Clears all 48 effect slots, although loadMiniImages fills only some of them.
    for(int i = 0; i < 48; i++)
        effectImages[i] = null;

    // Also clears the 11 shared Screen slots that loadMiniImages fills.
    for(int i = 0; i < 11; i++)
    {
        Screen.animFrames[i] = null;
        Screen.icons[i] = null;
    }

}



private void loadMiniImages() {
        try {
            // In simple mode nothing is loaded, which matches drawStatusBar drawing nothing in
            // that mode.
            if(Game.simpleMode)return;
            
			imageLoader.loadGroup((byte)36);
           	effectImages[0] = imageLoader.getImage((byte)36, 24);
            effectImages[1] = imageLoader.getImage((byte)36, 30);
            effectImages[2] = imageLoader.getImage((byte)36, 31);
            effectImages[3] = imageLoader.getImage((byte)36, 32);
            effectImages[4] = imageLoader.getImage((byte)36, 33);
            effectImages[5] = imageLoader.getImage((byte)36, 34);
            effectImages[6] = imageLoader.getImage((byte)36, 35);
            effectImages[7] = imageLoader.getImage((byte)36, 36);
            // Group images 0 and 1 are copied into two places, here and again into slots 30 and
            // 31.
            effectImages[9] = imageLoader.getImage((byte)36, 0);
            effectImages[10] = imageLoader.getImage((byte)36, 1);
            effectImages[11] = imageLoader.getImage((byte)36, 40);
            effectImages[20] = imageLoader.getImage((byte)36, 9);
            effectImages[21] = imageLoader.getImage((byte)36, 10);
            effectImages[22] = imageLoader.getImage((byte)36, 11);
            effectImages[23] = imageLoader.getImage((byte)36, 12);
            effectImages[24] = imageLoader.getImage((byte)36, 13);
            effectImages[25] = imageLoader.getImage((byte)36, 14);
            effectImages[26] = imageLoader.getImage((byte)36, 25);
            effectImages[27] = imageLoader.getImage((byte)36, 26);
            effectImages[28] = imageLoader.getImage((byte)36, 2);
            effectImages[29] = imageLoader.getImage((byte)36, 3);
            effectImages[30] = imageLoader.getImage((byte)36, 0);
            effectImages[31] = imageLoader.getImage((byte)36, 1);
            
            Screen.animFrames[0] = imageLoader.getImage((byte)36, 7);
            Screen.animFrames[1] = imageLoader.getImage((byte)36, 8);
            Screen.animFrames[2] = imageLoader.getImage((byte)36, 5);
            Screen.animFrames[3] = imageLoader.getImage((byte)36, 4);
            Screen.animFrames[4] = imageLoader.getImage((byte)36, 6);
            Screen.animFrames[5] = imageLoader.getImage((byte)36, 28);
            Screen.animFrames[6] = imageLoader.getImage((byte)36, 29);
            Screen.animFrames[7] = imageLoader.getImage((byte)36, 27);
            
            Screen.animFrames[8] = imageLoader.getImage((byte)36, 37);
            Screen.animFrames[9] = imageLoader.getImage((byte)36, 38);
            Screen.animFrames[10] = imageLoader.getImage((byte)36, 39);
            
            // Marker slots 5 and 6 are not set here, so they keep whatever they held before.
            Screen.icons[0] = imageLoader.getImage((byte)36, 18);
            Screen.icons[1] = imageLoader.getImage((byte)36, 23);
            Screen.icons[2] = imageLoader.getImage((byte)36, 15);
            Screen.icons[3] = imageLoader.getImage((byte)36, 16);
            Screen.icons[4] = imageLoader.getImage((byte)36, 17);
           
            Screen.icons[7] = imageLoader.getImage((byte)36, 19);
            Screen.icons[8] = imageLoader.getImage((byte)36, 20);
            Screen.icons[9] = imageLoader.getImage((byte)36, 21);
            Screen.icons[10] = imageLoader.getImage((byte)36, 22);
            
            imageLoader.unloadGroup((byte)36);
        } catch(Exception e) {
            System.out.println("StageMiniInit() Error!");
        }
}

void drawChapter1Scenery(int stage)
{
    // All position tables are rebuilt on every call; each pair is an x, y used directly by
    // drawImageOffset.
    int[][] bigDecorPositions = new int[][]{{10, 223}, {52, 212}, {113, 209}, {178, 191}};
    int[][] stage3DecorPositions = new int[][]{{10, 143}, {70, 130}, {171, 143}};
    int[][] stage4DecorPositions = new int[][]{{10, 163}, {72, 170}};
    int[][] stage4PropPositions = new int[][]{{90, 105}, {200, 125}};
    int[][] stage1Image2Positions = new int[][]{{20, 70}, {53, 58}, {48, 77}, {133, 80}, {162, 83}, {183, 93}};
    int[][] stage2Image2Positions = new int[][]{{20, 80}, {48, 87}, {113, 70}, {142, 73}};
    int[][] stage3Image2Positions = new int[][]{{48, 57}, {123, 65}, {152, 68}};
    int[][] stage4Image2Positions = new int[][]{{55, 80}, {75, 90}, {162, 88}, {183, 98}};
    int[][] stage4Image1Positions = new int[][]{{35, 85}, {58, 100}, {142, 93}, {166, 108}};
    int[][] stage1Image0Positions = new int[][]{{90, 222}, {169, 202}, {78, 126}, {160, 107}, {168, 119}, {175, 109}};
    int[][] stage2Image0Positions = new int[][]{{90, 222}, {156, 197}, {166, 175}, {211, 167}, {171, 94}};
    int[][] stage3Image0Positions = new int[][]{{20, 177}, {70, 148}, {90, 158}, {110, 150}, {142, 144}, {159, 162}, {174, 152}};
    int[][] stage4Image0Positions = new int[][]{{50, 162}, {80, 190}, {130, 183}, {195, 187}};
    

    int index;
    // Seven passes match the longest table (stage 3 image 0 positions); each case uses its own
    // index limit so shorter tables are never read past their end.
    for(index = 0; index < 7; ++index) {
        switch(stage) {
        case 1:
            // At detail level 1 the large decorations are left out; every other level draws them.
            if(Game.detailLevel != 1 && index < 4) {
                this.drawImageOffset(bigDecorPositions[index][0], bigDecorPositions[index][1], this.stageImages[index + 3]);
            }

            if(index < 6) {
                this.drawImageOffset(stage1Image2Positions[index][0], stage1Image2Positions[index][1], this.stageImages[2]);
            }

            if(index < 6) {
                this.drawImageOffset(stage1Image0Positions[index][0], stage1Image0Positions[index][1], this.stageImages[0]);
            }
            break;
        case 2:
            if(Game.detailLevel != 1 && index < 2) {
                // Stage 2 reuses the first two large decoration positions, moved 1 pixel left and
                // 10 up.
                this.drawImageOffset(bigDecorPositions[index][0] - 1, bigDecorPositions[index][1] - 10, this.stageImages[index + 3]);
            }

            if(index < 4) {
                this.drawImageOffset(stage2Image2Positions[index][0], stage2Image2Positions[index][1], this.stageImages[2]);
            }

            if(index < 5) {
                this.drawImageOffset(stage2Image0Positions[index][0], stage2Image0Positions[index][1], this.stageImages[0]);
            }
            break;
        case 3:
            if(Game.detailLevel != 1 && index < 3) {
                // Stage 3 draws images 7..9 for its decorations and moves each one 15 pixels down.
                this.drawImageOffset(stage3DecorPositions[index][0], stage3DecorPositions[index][1] + 15, this.stageImages[index + 7]);
            }

            if(index < 3) {
                this.drawImageOffset(stage3Image2Positions[index][0], stage3Image2Positions[index][1], this.stageImages[2]);
            }

            if(index < 7) {
                this.drawImageOffset(stage3Image0Positions[index][0], stage3Image0Positions[index][1], this.stageImages[0]);
            }
            break;
        case 4:
            if(Game.detailLevel != 1 && index < 2) {
                this.drawImageOffset(stage4DecorPositions[index][0], stage4DecorPositions[index][1], this.stageImages[index + 10]);
            }

            if(index < 4) {
                this.drawImageOffset(stage4Image2Positions[index][0], stage4Image2Positions[index][1], this.stageImages[2]);
            }

            if(index < 4) {
                this.drawImageOffset(stage4Image1Positions[index][0], stage4Image1Positions[index][1], this.stageImages[1]);
            }

            if(index < 2) {
                this.drawImageOffset(stage4PropPositions[index][0], stage4PropPositions[index][1], this.itemImages[38]);
            }

            if(index < 4) {
                this.drawImageOffset(stage4Image0Positions[index][0], stage4Image0Positions[index][1], this.stageImages[0]);
            }
            break;
        }
    }

    // A second switch adds the single items for each stage after the looped ones; a stage outside
    // 1..4 draws nothing in either switch.
    switch(stage) {
    case 1:
        this.drawImageOffset(44, 107, this.stageImages[1]);
        this.drawImageOffset(29, 137, this.itemImages[39]);
        this.drawImageOffset(firstDecorX + 0, 40, this.itemImages[21]);
        this.drawImageOffset(secondDecorX + 0, 56, this.itemImages[21]);
        break;
    case 2:
        this.drawImageOffset(20, 107, this.stageImages[1]);
        this.drawImageOffset(5, 137, this.itemImages[39]);
        this.drawImageOffset(185, 72, this.stageImages[1]);
        this.drawImageOffset(firstDecorX + 0, 40, this.itemImages[21]);
        this.drawImageOffset(secondDecorX + 0, 35, this.itemImages[21]);
        this.drawImageOffset(113, 184, this.stageImages[6]);
        this.drawImageOffset(178, 174, this.stageImages[4]);
        break;
    case 3:
        this.drawImageOffset(firstDecorX + 0, 35, this.itemImages[21]);
        this.drawImageOffset(secondDecorX + 0, 35, this.itemImages[21]);
        this.drawImageOffset(185, 79, this.stageImages[1]);
        this.drawImageOffset(10, 67, this.stageImages[1]);
        this.drawImageOffset(45, 77, this.stageImages[1]);
        this.drawImageOffset(84, 92, this.itemImages[39]);
        break;
    case 4:
        this.drawImageOffset(firstDecorX + 0, 50, this.itemImages[21]);
        this.drawImageOffset(secondDecorX + 0, 55, this.itemImages[21]);
        this.drawImageOffset(130, 190, this.stageImages[13]);
        this.drawImageOffset(192, 195, this.stageImages[12]);
        this.drawImageOffset(45, 125, this.itemImages[39]);
    }

}



void drawChapter1Screen(int textX, int textY, int textAnchor, int level)
{
   
    // Unlike drawChapter5Screen, the status bar is drawn before the HUD here, so the HUD goes on top of
    // it.
    drawPanel(1, level);
    drawStatusBar(GameDatabase.userInfo.gold);
    drawHud(1, level, textX, textY, 0, textAnchor);
}

public void showConfirmDialog(int unused, int state)
{
    drawHeader(63, 57, 117, 145, panelImage);
    // Vertical centre of the panel on the 320-pixel screen; each message starts at its own
    // distance below it.
    int textY = (SCREEN_HEIGHT - panelImage.getHeight()) / 2;
    String text = "";
    graphics.setColor(0, 0, 0);
    // Each state sets a start height to suit its line count: a title at +20 with 2 lines at +60, 1
    // line at +70, 3 lines at +50 and 4 lines at +40. Any other state draws the panel alone and
    // leaves the labels set by controller unchanged.
    if(state == 0)
    {
        text = "使用該物品可\r\n以復活主角。";
        drawCenteredLine(textY + 20, "龍之魂");
        drawLinesAligned(text, textY + 60);
        // Sets the two labels shown with the dialog; every handled state uses the same pair.
        controller.setSoftKeys("確認", "取消");
    } else
    if(state == 1)
    {
        text = "繼續挑戰嗎？";
        drawLinesAligned(text, textY + 70);
        controller.setSoftKeys("確認", "取消");
    } else
    if(state == 2)
    {
        text = "繼續挑戰嗎？\r\n復活需要消\r\n耗500金幣";
        drawLinesAligned(text, textY + 50);
        controller.setSoftKeys("確認", "取消");
    } else
    if(state == 3)
    {
        text = "這次戰鬥中獲\r\n得的錢幣都會\r\n消失。還要繼\r\n續嗎？";
        drawLinesAligned(text, textY + 40);
        controller.setSoftKeys("確認", "取消");
    }
}







public void showTitle(int position)
{
	
    
    try
    {
        Image[]   image=new Image[3];
        // The title group is loaded for each call and unloaded at the end, so the images are not
        // kept between calls.
        imageLoader.loadGroup((byte)33);
        image[0] = imageLoader.getImage((byte)33, 0);
        // Centres the frame image on a 240 by 320 screen using its own width and height; the inner
        // parts below are placed relative to this point.
        int frameX = (SCREEN_WIDTH - image[0].getWidth()) / 2;
        int frameY = (SCREEN_HEIGHT - image[0].getHeight()) / 2;
        drawImageAt(frameX, frameY, 92, 58, image[0]);
        // Each image reference is dropped as soon as it is drawn, so nothing from this group stays
        // referenced after the call.
        image[0] = null;
        // Any position other than 4 uses the group image at that index plus image 4 drawn twice,
        // 11 pixels apart. Position 4 uses image 5 on its own, moved further right.
        if(position != 4)
        {
            image[1] = imageLoader.getImage((byte)33, position);
            drawImageAt(frameX + 3, frameY + 15, 61, 35, image[1]);
            image[1] = null;
            image[2] = imageLoader.getImage((byte)33, 4);
            drawImageAt(frameX + 63, frameY + 18, 11, 29, image[2]);
            drawImageAt(frameX + 74, frameY + 18, 11, 29, image[2]);
            image[2] = null;
        } else{
            image[1] = imageLoader.getImage((byte)33, 5);
            drawImageAt(frameX + 14, frameY + 15, 61, 35, image[1]);
            image[1] = null;
        }
        imageLoader.unloadGroup((byte)33);
    } catch(Exception e)
    {
    
            // On failure the error is only printed, so the title may be drawn only in part.
            System.out.println("StageText() Error!");
    }
}


	

    /*
     * Draws screens onto an MIDP Canvas through the static Graphics field: scenery for stages 1 to 4,
     * a score-or-bar HUD, a card-based menu and a step-by-step result panel. Every method paints
     * through graphics and helpers such as drawImageOffset, so that field and the image arrays must be
     * set before any draw call. Layout is fixed for a 240-pixel-wide screen, and a later draw paints
     * over an earlier one. The HUD reads and changes BattleEngine's score-flash state and advances
     * frameCounter, which drives blinking, while the menu writes layout tables into fields before it
     * draws its rows.
     */

    /**
     * The scenery and object methods use this as the x position of itemImages[21] at y 40, so
     * changing it moves that sprite in every stage.
     */
    public static int firstDecorX;
    /**
     * Used as the x position, not the y, of the second itemImages[21] sprite drawn at y 56.
     */
    public static int secondDecorX;
    /**
     * Cycles 0 to 7 in drawHud; the bar icons switch image on odd values, so a warning icon blinks
     * every other HUD frame.
     */
    public static int frameCounter;



    /**
     * Paints a fixed layout for stages 1 to 4 from stageImages and itemImages, and any other value
     * draws nothing. Each *Positions table holds {x, y} pairs that a loop walks with a shared index,
     * so a loop bound must not exceed the shortest table it reads. Calls run back to front, so the
     * ground row at y 188 comes first and the two itemImages[21] sprites go last, on top.
     */
    void drawChapter3Scenery(int stage) {
        int dx = 0;
        // dx is 0 and is only added to the firstDecorX and secondDecorX sprite positions.
        final int[][] stage1Image10Positions = { {15,95},{23,135},{13,140},{15,200} };
        final int[][] stage3Image10Positions = { {60,100},{35,140},{23,120},{180,105},{195,95},{215,150} };
        final int[][] stage1Image2Positions = { {75,70},{100,60},{185,75} };
        final int[][] stage1Image12Positions= { {150,100},{160,110},{170,95} };
        final int[][] stage2Image2Positions  = { {30,70},{125,60},{160,70} };
        final int[][] stage3Image2Positions = { {15,55},{40,60},{180,55} };
        final int[][] stage4Image3Positions = { {25,60},{50,65},{160,80},{185,85} };
        final int[][] stage4Image2Positions = { {35,85},{130,90},{160,100} };
        final int[][] stage2Image12Positions = { {90,90},{100,100},{110,85} };
        final int[][] stage4Image12Positions = { {70,90},{85,100},{85,80},{215,102},{210,115} };

        switch (stage) {
            default:
                break;
            case 1:
                // Five ground tiles 40 pixels apart, at x 10, 50, 90, 130 and 170, then one end
                // tile at x 210.
                for(int j2 = 0;j2 < 5;j2++) drawImageOffset(10+j2*40,188,stageImages[6]);
                drawImageOffset(210,188,stageImages[7]);
                drawImageOffset(20,203,stageImages[0]);
                drawImageOffset(20,120,stageImages[1]);
                drawImageOffset(140,110,stageImages[11]);
                drawImageOffset(175,105,stageImages[11]);
                for(int t0=0;t0<4;t0++) drawImageOffset(stage1Image10Positions[t0][0],stage1Image10Positions[t0][1],stageImages[10]);
                // stage1Image2Positions and stage1Image12Positions both hold three entries, so one index draws a pair from
                // each per pass.
                for(int mt=0;mt<3;mt++){
                    drawImageOffset(stage1Image2Positions[mt][0],stage1Image2Positions[mt][1],stageImages[2]);
                    drawImageOffset(stage1Image12Positions[mt][0],stage1Image12Positions[mt][1],stageImages[12]);
                }
                drawImageOffset(130,70,stageImages[3]);
                drawImageOffset(150,80,stageImages[3]);
                drawImageOffset(70,115,stageImages[4]);
                drawImageOffset(90,95,itemImages[39]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;

            case 2:
                drawImageOffset(10,188,stageImages[6]);
                drawImageOffset(50,188,stageImages[7]);
                drawImageOffset(70,188,stageImages[6]);
                drawImageOffset(110,188,stageImages[7]);
                drawImageOffset(130,188,stageImages[6]);
                drawImageOffset(170,188,stageImages[7]);
                drawImageOffset(190,188,stageImages[7]);
                drawImageOffset(210,188,stageImages[7]);
                for(int lj = 0;lj < 3;lj++){
                    drawImageOffset(stage2Image2Positions[lj][0],stage2Image2Positions[lj][1],stageImages[2]);
                    drawImageOffset(stage2Image12Positions[lj][0],stage2Image12Positions[lj][1],stageImages[12]);
                }
                drawImageOffset(78,102,stageImages[11]);
                drawImageOffset(115,97,stageImages[11]);
                drawImageOffset(15,130,stageImages[4]);
                drawImageOffset(125,115,stageImages[5]);
                drawImageOffset(160,100,itemImages[39]);
                drawImageOffset(64,55,stageImages[3]);
                drawImageOffset(87,60,stageImages[3]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;

            case 3:
                drawImageOffset(10,188,stageImages[6]);
                drawImageOffset(50,188,stageImages[7]);
                drawImageOffset(70,188,stageImages[6]);
                drawImageOffset(110,188,stageImages[7]);
                drawImageOffset(130,188,stageImages[7]);
                drawImageOffset(150,188,stageImages[7]);
                drawImageOffset(170,188,stageImages[7]);
                drawImageOffset(190,188,stageImages[7]);
                drawImageOffset(210,188,stageImages[7]);
                for(int tj = 0;tj < 6;tj++) drawImageOffset(stage3Image10Positions[tj][0],stage3Image10Positions[tj][1],stageImages[10]);
                for(int tj2 = 0;tj2 < 3;tj2++) drawImageOffset(stage3Image2Positions[tj2][0],stage3Image2Positions[tj2][1],stageImages[2]);
                drawImageOffset(70,110,stageImages[0]);
                drawImageOffset(30,120,stageImages[1]);
                drawImageOffset(150,110,stageImages[8]);
                drawImageOffset(190,120,stageImages[9]);
                drawImageOffset(75,55,stageImages[2]);
                drawImageOffset(150,60,stageImages[2]);
                drawImageOffset(90,85,stageImages[4]);
                drawImageOffset(125,85,stageImages[5]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;

            case 4:
                drawImageOffset(10,188,stageImages[6]);
                drawImageOffset(50,188,stageImages[7]);
                drawImageOffset(70,188,stageImages[6]);
                drawImageOffset(110,188,stageImages[7]);
                drawImageOffset(130,188,stageImages[6]);
                drawImageOffset(170,188,stageImages[7]);
                drawImageOffset(190,188,stageImages[7]);
                drawImageOffset(210,188,stageImages[7]);
                // stage4Image3Positions has four entries but stage4Image2Positions only three, so the inner guard stops
                // stage4Image2Positions at index 2.
                for(int si = 0;si < 4;si++){
                    drawImageOffset(stage4Image3Positions[si][0],stage4Image3Positions[si][1],stageImages[3]);
                    if(si < 3) drawImageOffset(stage4Image2Positions[si][0],stage4Image2Positions[si][1],stageImages[2]);
                }
                for(int sqi = 0;sqi < 5;sqi++) drawImageOffset(stage4Image12Positions[sqi][0],stage4Image12Positions[sqi][1],stageImages[12]);
                drawImageOffset(85,115,stageImages[11]);
                drawImageOffset(190,125,stageImages[11]);
                drawImageOffset(25,115,itemImages[39]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;
        }
    }

    /**
     * Draws the panel, then the HUD for chapter 3, then the status bar. The order matters because the
     * HUD must cover the panel. level goes through to the HUD, so the right-hand gauge shows
     * only when level is 5.
     */
    void drawChapter3Screen(int i, int j, int k, int level) {
        drawPanel(3, level);
        drawHud(3, level, i, j, 0, k);
        drawStatusBar(GameDatabase.userInfo.gold);
    }

    /**
     * Draws nothing while paused or hidden. In score mode it draws the centred score panel and
     * side labels and returns without advancing frameCounter. Otherwise it draws two filled bars
     * on the left and, for some chapter and level pairs, a gauge on the right. i, j and posX are
     * accepted but not read.
     */
    void drawHud(int chapter, int level, int i, int j, int posX, int posY) {
        int k = 0;
        if(Screen.paused || BattleEngine.hudHidden) return;
        if(BattleEngine.scoreMode){
            String score = "";
            // Clamping to 0..999999 keeps the string at six digits at most with no minus sign, so
            // each character parses to 0 to 9 and indexes a digit image array.
            k = Math.min(Math.max(BattleEngine.score,0),999999);
            score = Integer.toString(k);
            int digits = score.length();
            // 240/2 minus half the image width centres the panel horizontally on the 240-pixel
            // layout.
            int panelBaseX = SCREEN_WIDTH/2 - itemImages[8].getWidth()/2;
            int panelBaseY = backdropImages[0].getHeight();
            drawImageOffset(panelBaseX, panelBaseY, itemImages[8]);
            int digitCenterX = panelBaseX + 15 + 2;
            int digitCenterY = panelBaseY + 7;
            // scoreFlash is a small state machine: 0 draws normal digits 10 px apart, 1 draws
            // large digits 20 px apart and moves to 2, and 2 draws the alternate digits 3 px
            // higher and moves back to 0. One flash request therefore gives two special frames and
            // then normal digits.
            if(BattleEngine.scoreFlash == 0){
                // Shifting left by 5 px per digit centres a row of 10 px steps. For score 1234
                // there are 4 digits, so startX = digitCenterX - 20 and digits sit at -20, -10, 0
                // and +10.
                int startX = digitCenterX - digits*5;
                for(int idx = 0; idx < digits; idx++){
                    int digitValue = Integer.parseInt(score.substring(idx, idx+1));
                    drawImageOffset(startX, digitCenterY, hudImagesA[digitValue]);
                    startX += 10;
                }
            } else if(BattleEngine.scoreFlash == 1) {
                // Large digits step 20 px, so the row shifts by 10 px per digit to stay centred on
                // the same point.
                int startX = digitCenterX - digits*10;
                for(int idx = 0; idx < digits; idx++){
                    int digitValue = Integer.parseInt(score.substring(idx, idx+1));
                    drawImageOffset(startX, panelBaseY, digitImagesA[digitValue]);
                    startX += 20;
                }
                BattleEngine.scoreFlash = 2;
            } else if(BattleEngine.scoreFlash == 2) {
                int startX = digitCenterX - digits*10;
                for(int idx = 0; idx < digits; idx++){
                    int digitValue = Integer.parseInt(score.substring(idx, idx+1));
                    drawImageOffset(startX, panelBaseY - 3, altImages[digitValue]);
                    startX += 20;
                }
                BattleEngine.scoreFlash = 0;
            }

            int labelTopY  = backdropImages[0].getHeight();
            int labelLeftX = SCREEN_WIDTH/2 - itemImages[8].getWidth()/2 - 2 - itemImages[24].getWidth();
            // The left label is never placed right of x 0, so it stays at the screen edge.
            if(labelLeftX > 0) labelLeftX = 0;
            drawImageOffset(labelLeftX,   labelTopY,      itemImages[24]);
            drawImageOffset(labelLeftX+6, labelTopY + 32, itemImages[25]);
            int labelRightX = SCREEN_WIDTH/2 + itemImages[8].getWidth()/2 + 2;
            // When the right label would end before x 240, it is moved so that its right edge
            // lands exactly on 240.
            if(labelRightX + itemImages[26].getWidth() < SCREEN_WIDTH)
                labelRightX = SCREEN_WIDTH - itemImages[26].getWidth();
            drawImageOffset(labelRightX,    labelTopY,      itemImages[26]);
            drawImageOffset(labelRightX+72, labelTopY + 32, itemImages[27]);
            return;
        }

        // The first value fills the lower blue bar and the second the upper orange bar. Each is
        // capped by Math.min to its track width of 49 or 59 px.
        int hpFill = controller.getGame().hpBarFill(Stage.config.hp, Stage.config.maxHp);
        int spFill = controller.getGame().spBarFill(Stage.config.charges, Stage.config.maxCharges);
        drawImageOffset(0,  22, itemImages[0]);
        // The tan tracks are drawn at full width first, so any width the fills leave shows as
        // track.
        graphics.setColor(174, 147, 92);
        graphics.fillRect(24, 24, 59, 5);
        graphics.fillRect(24, 32, 49, 5);
        graphics.setColor(228, 92, 39);
        graphics.fillRect(24, 24, Math.min(spFill, 59), 5);
        graphics.setColor(57, 118, 177);
        graphics.fillRect(24, 32, Math.min(hpFill, 49), 5);
        // When the upper fill is exactly 1, odd frameCounter values swap itemImages[10] for
        // itemImages[11], so the icon blinks.
        if(spFill == 1 && frameCounter % 2 == 1)
            drawImageOffset(0, 22, itemImages[11]);
        else
            drawImageOffset(0, 22, itemImages[10]);
        drawImageOffset(0, 31, itemImages[12]);
        // The right gauge appears for chapter 4 with level 4, for level 5, or for chapter 5. The two
        // panel wrappers pass chapter 2 or 3, so for them only level 5 turns it on.
        if((chapter == 4 && level == 4) || level == 5 || chapter == 5){
            int gauge = controller.getScreen().bossHealthPercent();
            Image rightBarImg =  itemImages[9];
            // Right-aligns the gauge image against the 240-pixel edge; the track and fill are
            // placed relative to it.
            int rightBarX   = SCREEN_WIDTH - rightBarImg.getWidth();
            drawImageOffset(rightBarX, 22, rightBarImg);
            graphics.setColor(174, 147, 92);
            graphics.fillRect(rightBarX + 7, 23, 59, 5);
            graphics.setColor(228, 92, 39);
            graphics.fillRect(rightBarX + 7, 23, Math.min(gauge, 59), 5);
            // Same blink rule as the left icon: a gauge value of 1 alternates with itemImages[11]
            // on odd frames.
            if(gauge == 1 && frameCounter % 2 == 1)
                drawImageOffset(rightBarX + 98, 23, itemImages[11]);
            else
                drawImageOffset(rightBarX + 98, 23, itemImages[16]);
        }
        // Wraps at 8 so the odd/even test keeps working without the counter ever growing large.
        frameCounter = (frameCounter + 1) % 8;
    }

    /**
     * Draws foreground pieces for stages 1 to 4, with nothing for other values, mostly as repeated
     * rows in two bands at y 137 and y 207. Guarded loop indices let one loop draw rows of
     * different lengths.
     */
    void drawChapter2Scenery(int stage) {
        int dx = 0;
        switch (stage) {
            default:
                break;
            case 1:
            {
                for(int i = 0;i < 5;i++){
                    // With i below 4 this row lands at x 69, 114, 159 and 204; the guard below
                    // stops the other row at three pieces.
                    if(i < 4) drawImageOffset(69 +i*45,137,stageImages[0]);
                    if(i < 3) drawImageOffset(97 +i*45,137,stageImages[1]);
                    drawImageOffset(24+i*45,207,stageImages[0]);
                    drawImageOffset(7 +i*45,207,stageImages[1]);
                }
                for(int j2 = 0;j2 < 6;j2++){
                    if(j2 < 4) drawImageOffset(80+j2*35,152,stageImages[7]);
                    if(j2 < 5) drawImageOffset(25+j2*35,232,stageImages[7]);
                    // Each step moves 10 px right and 7 px up, giving six pieces on a diagonal
                    // from (7,130) to (57,95).
                    drawImageOffset(7+j2*10,130-j2*7,stageImages[10]);
                }
                drawImageOffset(33,130,stageImages[6]);
                drawImageOffset(64,105,stageImages[8]);
                drawImageOffset(10,90,stageImages[0]);
                drawImageOffset(38,90,stageImages[1]);
                drawImageOffset(93,65,stageImages[2]);
                drawImageOffset(188,85,stageImages[2]);
                drawImageOffset(123,72,stageImages[3]);
                drawImageOffset(145,75,stageImages[3]);
                drawImageOffset(74,85,stageImages[4]);
                drawImageOffset(83,95,itemImages[39]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;

            }
            case 2:
            {
                for(int i = 0;i < 5;i++){
                    drawImageOffset(24+i*45,137,stageImages[0]);
                    drawImageOffset(7 +i*45,137,stageImages[1]);
                    drawImageOffset(24+i*45,207,stageImages[0]);
                    drawImageOffset(7 +i*45,207,stageImages[1]);
                }
                for(int j2 = 0;j2 < 6;j2++){
                    drawImageOffset(25+j2*35,152,stageImages[7]);
                    drawImageOffset(25+j2*35,232,stageImages[7]);
                }
                drawImageOffset(37,110,stageImages[4]);
                drawImageOffset(57,105,stageImages[4]);
                drawImageOffset(20,82,stageImages[3]);
                drawImageOffset(42,85,stageImages[3]);
                drawImageOffset(78,90,stageImages[2]);
                drawImageOffset(68,115,itemImages[39]);
                drawImageOffset(178,75,stageImages[2]);
                drawImageOffset(118,77,stageImages[3]);
                drawImageOffset(140,80,stageImages[3]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;

            }
            case 3:
            {
                for(int i = 0;i < 2;i++){
                    drawImageOffset(29+i*45,123,stageImages[1]);
                    drawImageOffset(46+i*45,123,stageImages[0]);
                    drawImageOffset(29+i*45,193,stageImages[1]);
                    drawImageOffset(46+i*45,193,stageImages[0]);
                    drawImageOffset(119+i*45,123,stageImages[0]);
                    drawImageOffset(146+i*45,123,stageImages[1]);
                    drawImageOffset(119+i*45,193,stageImages[0]);
                    drawImageOffset(146+i*45,193,stageImages[1]);
                    // i*206 puts one piece at x 7 and one at x 213, one on each side.
                    drawImageOffset(7+i*206,137,stageImages[1]);
                    drawImageOffset(7+i*206,207,stageImages[1]);
                }
                for(int j2 = 0;j2 < 4;j2++){
                    drawImageOffset(45+j2*45 ,138,stageImages[7]);
                    drawImageOffset(60+j2*100,210,stageImages[7]);
                    drawImageOffset(35+j2*145,230,stageImages[7]);
                }
                drawImageOffset(93,208,stageImages[12]);
                drawImageOffset(26,168,stageImages[9]);
                drawImageOffset(207,168,stageImages[8]);
                drawImageOffset(30,141,itemImages[40]);
                drawImageOffset(205,141,itemImages[41]);
                drawImageOffset(6,150,itemImages[42]);
                drawImageOffset(205,150,itemImages[43]);
                drawImageOffset(55,75,stageImages[5]);
                drawImageOffset(135,85,stageImages[5]);
                drawImageOffset(20,60,stageImages[2]);
                drawImageOffset(148,70,stageImages[2]);
                drawImageOffset(50,50,stageImages[3]);
                drawImageOffset(65,60,stageImages[3]);
                drawImageOffset(175,70,stageImages[3]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;

            }
            case 4:
            {
                for(int i = 0;i < 5;i++){
                    drawImageOffset(24+i*45,137,stageImages[0]);
                    drawImageOffset(7 +i*45,137,stageImages[1]);
                    drawImageOffset(24+i*45,207,stageImages[0]);
                    drawImageOffset(7 +i*45,207,stageImages[1]);
                }
                for(int j2 = 0;j2 < 6;j2++){
                    drawImageOffset(25+j2*35,152,stageImages[7]);
                    drawImageOffset(25+j2*35,232,stageImages[7]);
                }
                drawImageOffset(20,115,stageImages[4]);
                drawImageOffset(30,62,stageImages[3]);
                drawImageOffset(52,65,stageImages[3]);
                drawImageOffset(77,93,stageImages[5]);
                drawImageOffset(205,110,stageImages[5]);
                drawImageOffset(36,90,stageImages[2]);
                drawImageOffset(26,115,itemImages[39]);
                drawImageOffset(135,90,stageImages[2]);
                drawImageOffset(163,105,stageImages[2]);
                drawImageOffset(155,77,stageImages[3]);
                drawImageOffset(185,90,stageImages[3]);
                drawImageOffset(firstDecorX+dx,40,itemImages[21]);
                drawImageOffset(secondDecorX+dx,56,itemImages[21]);
                break;

            }
        }
    }

    /**
     * Same sequence as drawChapter3Screen but with chapter 2; panel first, then HUD, then status
     * bar.
     */
    void drawChapter2Screen(int i, int j, int k, int level) {
        drawPanel(2, level);
        drawHud(2, level, i, j, 0, k);
        drawStatusBar(GameDatabase.userInfo.gold);
    }

    /**
     * Works out a vertical offset for the card, copies fixed layout tables into fields for later
     * row drawing, then draws the frame, tab, cards, item rows for the selected index and banners,
     * in that order.
     */
    public void showShopMenu(int selected) {
        int offY = 86;
        int headerH = 42;
        if(headerH < 29) headerH = 29;
        // When the card's bottom plus 5 px of margin would pass y 298, offY moves up by the
        // overflow. For a card height of 220: 86+220+5 = 311, so offY becomes 73.
        if(offY + cardImages[2].getHeight() + 5 > 298)
            offY -= (offY + cardImages[2].getHeight() + 5) - 298;
        // Applied last, this lower bound wins over the shift above. With headerH 42 and a top card
        // 40 px tall, offY is at least 42+40-5+1 = 78.
        if(offY < headerH + cardImages[0].getHeight() - 5 + 1)
            offY = headerH + cardImages[0].getHeight() - 5 + 1;

        int posX = 34;
        int posY = offY;

        final int[][] coords = { {posX+31, -1, posY+19}, {posX+31, -1, posY+39}, {posX+31, -1, posY+59}, {posX+31, -1, posY+79} };
        final int[][] sizes   = { {55,18,55,18}, {55,18,55,18}, {30,16,29,15}, {36,15,35,13} };
        final int[][] pairs   = { {16,17}, {18,19}, {20,21}, {6,7} };

        // The tables are copied element by element into the fields, so the fields must already be
        // allocated with at least these sizes.
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 3; j++) boxBounds[i][j] = coords[i][j];
        }
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 4; j++) frameSizes[i][j] = sizes[i][j];
        }
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 2; j++) cellCoords[i][j] = pairs[i][j];
        }

        menuX = posX + 6;
        drawMenuFrame();
        // Called after the frame and before the tab and cards are drawn.
        Engine.setTabLabel(2);
        drawStageTab();
        drawImageAt(posX, posY, 86, 124, cardImages[2]);
        // The second card reuses cardImages[2] at a fixed x of 120, with only the y shared with
        // the first card.
        drawRegionOffset(120, posY, cardImages[2]);
        drawImageAt(posX+14, posY+14, 62, 90, cardImages[4]);
        drawImageAt(130, posY+70, 62, 20, cardImages[12]);
        drawImageAt(130, posY+40, 66, 56, cardImages[15]);
        drawImageAt(130, posY+15, 60, 23, cardImages[13]);
        drawMenu(selected, 4, false);
        drawBanners();
    }

    /**
     * level shows how many rows to reveal: each threshold adds one more row, so raising level by
     * one per call builds the panel step by step. resultType picks one of two layouts, and any
     * other value draws nothing.
     */
    public void drawResultScreen(int level, int score, int bestScore) {
        int posX = 55;
        String dash = "";
        // The divider is as many '-' as fit in 110 px of the current graphics font. A 5 px dash
        // gives 22 characters.
        int dashCount = 110 / (graphics.getFont()).stringWidth("-");
        for(int v = 0; v < dashCount; v++) dash = dash + "-";
        String numBuf = "";
        graphics.setColor(255, 255, 255);

        // Layout 0 puts labels at x 64 and right-aligns numbers so that they end at x 176, found
        // by subtracting each string's MainCanvas.font width.
        if(BattleEngine.resultType == 0) {
            final int frameWidth = 130;
            final int frameHeight = 130;
            final int BASE_Y = 95;
            String rewardText = "";

            // title
            if(level >= 0) {
                drawFrameBox(posX, BASE_Y, frameWidth, frameHeight);
                graphics.setColor(255, 255, 255);
                int tw = MainCanvas.font.stringWidth("任務成功");
                drawTextAt((SCREEN_WIDTH - tw)/2, BASE_Y + 10, "任務成功");
            }
            // score
            if(level >= 1) {
                graphics.setColor(255, 255, 255);
                drawTextAt(64, BASE_Y + 28, "分數");
                // The first number row shows bestScore and the second shows score; both rows and
                // the total below follow the parameter order.
                numBuf = Integer.toString(bestScore);
                graphics.setColor(175, 148, 92);
                int vw = MainCanvas.font.stringWidth(numBuf);
                drawTextAt(176 - vw, BASE_Y + 28, numBuf);
            }
            // earned
            if(level >= 2) {
                graphics.setColor(255, 255, 255);
                drawTextAt(64, BASE_Y + 45, "獲得");
                numBuf = Integer.toString(score);
                graphics.setColor(175, 148, 92);
                int vw = MainCanvas.font.stringWidth(numBuf);
                drawTextAt(176 - vw, BASE_Y + 45, numBuf);
            }
            // divider + total
            if(level >= 3) {
                graphics.setColor(255, 255, 255);
                drawTextAt(64, BASE_Y + 58, dash);
                graphics.setColor(175, 148, 92);
                drawTextAt(64, BASE_Y + 74, "合計");
                // The total is the sum of the two parameters drawn above it.
                numBuf = Integer.toString(bestScore + score);
                graphics.setColor(175, 148, 92);
                int vw = MainCanvas.font.stringWidth(numBuf);
                drawTextAt(176 - vw, BASE_Y + 74, numBuf);
            }
            // reward
            if(level >= 4) {
                if(level >= 4) {
                    graphics.setColor(255, 255, 255);
                    drawTextAt(64, BASE_Y + 87, dash);
                    graphics.setColor(175, 148, 92);
                    drawTextAt(64, BASE_Y + 102, "獎勵");
                    drawImageOffset(140, BASE_Y + 101, itemIcons[BattleEngine.rewardIcon]);
                    // The count is drawn left-aligned at x 156, just right of the icon drawn at x
                    // 140.
                    rewardText = new StringBuffer().append("x").append(Integer.toString(BattleEngine.rewardCount)).toString();
                    graphics.setColor(175, 148, 92);
                    int vw = MainCanvas.font.stringWidth(rewardText);
                    drawTextAt(156, BASE_Y + 102, rewardText);
                    String rankBuf = Integer.toString(BattleEngine.rewardPoints);
                    graphics.setColor(175, 148, 92);
                    vw = MainCanvas.font.stringWidth(rankBuf);
                    drawTextAt(102, BASE_Y + 102, rankBuf);
                }
            }
        } else if(BattleEngine.resultType == 1) {
            final int frameWidth = 130;
            final int frameHeight = 94;
            final int BASE_Y = 113;

            // title bar
            if(level >= 0) {
                drawFrameBox(posX, BASE_Y, frameWidth, frameHeight);
                graphics.setColor(255, 255, 255);
                drawTextAt(89, BASE_Y + 8, "- 點數 -");
            }
            // previous best
            if(level >= 1) {
                graphics.setColor(255, 255, 255);
                drawTextAt(64, BASE_Y + 18 + 8, "最高");
                String best = Integer.toString(score);
                graphics.setColor(175, 148, 92);
                int bw = MainCanvas.font.stringWidth(best);
                // Numbers in this layout end at x 176, from 175 minus the width plus 1.
                drawTextAt(175 - bw + 1, BASE_Y + 18 + 8, best);
            }
            // this run
            if(level >= 2) {
                graphics.setColor(255, 255, 255);
                drawTextAt(64, BASE_Y + 18 + 28, "點數");
                String run = Integer.toString(bestScore);
                graphics.setColor(175, 148, 92);
                int bw = MainCanvas.font.stringWidth(run);
                drawTextAt(175 - bw + 1, BASE_Y + 18 + 28, run);
            }
            // update message
            if(level >= 3) {
                graphics.setColor(255, 255, 255);
                drawTextAt(64, BASE_Y + 58, dash);
                String msg;
                // Only a strictly greater bestScore picks the first message; equal values get the
                // second.
                if(bestScore > score) {
                    msg = "分數更新";
                } else {
                    msg = "更新失敗";
                }
                graphics.setColor(175, 148, 150);
                drawCenteredLine(BASE_Y + 58 + 13, msg);
            }
        }
    }

    /**
     * Passes the flag straight to drawMessageLines.
     */
    public void drawMessageDialog(boolean loading) {
	drawMessageLines(loading);
    }


    /*
     * Draws the game's text and panel screens into the shared static graphics context: a scrolling
     * message bar, a bottom text dialog, choice and talk windows, wrapped or centred text blocks, the
     * stage and party-slot panels, and the unit status and revive prompts. Text routines read inline
     * markers, where "#", "&", "|" and "\\" each end a run of text and set the colour used to draw
     * that run. Drawing state is held in static fields (graphics, message, scrollX, inMenu,
     * dialogOpen) that other code sets between calls, and graphics must be assigned before any draw
     * method runs. Image arrays are filled from ImageBank groups by first loading a group, then taking
     * images, then unloading it.
     */

    // Drawing code for scrolling text, dialogs, talk windows, wrapped text blocks,
    // masks and the unit and equipment panels.

    /**
     * Logical screen width that wrapping, centring and the scrolling bar measure against.
     */
    public static final int SCREEN_WIDTH = 240;






    /**
     * Horizontal position of the scrolling message. It is kept between frames so that each call
     * moves the text on from where the last call left it.
     */
    public static int scrollX;








    /**
     * Eleven mask images, indexes 0 to 10, filled by createMasks and cleared by releaseMasks.
     */
    private Image[] imgMask;

    /**
     * Bottom-bar images. The choice dialog uses indexes 4 to 18 and 20, the talk window uses 20 to
     * 22.
     */
    static Image[] talkImages;











        /**
         * Clears a 19-pixel black bar at y 279 and draws the message in it. Marker parsing works
         * like this: the inner loop finds the first marker, draws the text before it in the
         * marker's colour, drops that text and the marker, and repeats. For "HP#[10]&", "HP" is
         * drawn white and "[10]" red. Any text left with no marker after it keeps the last colour
         * set.
         */
        private void drawScrollingText(boolean bufferOnly) {

            int yOffset = 279;

            graphics.setColor(0, 0, 0);

            graphics.fillRect(0, yOffset, SCREEN_WIDTH, 19);

            graphics.setColor(255, 255, 255);

            int messageWidth = graphics.getFont().stringWidth(message);

            int counterWidth = 0;

            // The counter width is reserved so that short messages start to its right and are not
            // covered by it.
            if (KeyHandler.state == 17 && inMenu == false) {

                String counterText = "\u64c1\u6709:" + (cost / 2) + "/5";

                counterWidth = graphics.getFont().stringWidth(counterText) + 4;

            }

            // Text that fits is pinned just after the counter and does not move. Longer text moves
            // 8 pixels left on each call. With a text width of 300, scrollX wraps back to 240 once
            // it falls below -300.
            if ((messageWidth + counterWidth) < SCREEN_WIDTH) {

                scrollX = counterWidth;

            } else {

                scrollX -= 8;

                if (scrollX + messageWidth < 0) {

                    scrollX = SCREEN_WIDTH;

                }

            }

            int xOffset = 0;

            String s = "";

            // The copy is cut down as each marker is used, and n is reset to its new length, so
            // the outer loop ends when no marker is left.
            String str = new String(message);

            int offsetY = 4;

            // Each marker ends a run of text; "&" draws it red, "\\" green, "#" and "|" white
            for (int n = str.length(); n > 0; ) {

                boolean found = false;

                for (int i = 0; i < n; i++) {

                    if (str.startsWith("#", i)) {

                        graphics.setColor(255, 255, 255);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        found = true;

                        break;

                    } else if (str.startsWith("&", i)) {

                        graphics.setColor(255, 0, 0);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        found = true;

                        break;

                    } else if (str.startsWith("|", i)) {

                        graphics.setColor(255, 255, 255);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        found = true;

                        break;

                    } else if (str.startsWith("\\", i)) {

                        graphics.setColor(0, 255, 64);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        found = true;

                        break;

                    }

                }

                if (found == true) {

                    n = str.length();

                } else {

                    drawTextAt(scrollX + xOffset, yOffset + offsetY, str);

                    n = 0;

                }

            }

            // The counter is drawn last, over a black box three pixels taller than the bar, so
            // scrolling text that passes under it is hidden.
            if (KeyHandler.state == 17 && inMenu == false) {

                String counterLabel = "\u64c1\u6709:" + (cost / 2) + "/5";

                int counterLabelWidth = graphics.getFont().stringWidth(counterLabel);

                graphics.setColor(0, 0, 0);

                graphics.fillRect(0, yOffset, counterLabelWidth + 4, 22);

                graphics.setColor(0, 255, 64);

                drawTextAt(2, yOffset + offsetY, counterLabel);

            }

        }

        private void drawMessageLines(boolean asMask) {

            int color = 0;

            int outlineColor = 0;

            int backgroundColor = 0;

            int dialogX = 0;

            int dialogY = 218;

            int offsetY = 4;

            graphics.setColor(0, 0, 0);

            graphics.fillRect(0, dialogY, SCREEN_WIDTH, 80);

            graphics.setColor(255, 255, 255);

            String[] lines = Screen.splitString(message, "\r\n");

            int i = 0;

            for (int len = lines.length; i < len; i++) {

                int xOffset = 0;

                String s = "";

                String str = new String(lines[i]);

                for (int n = str.length(); n > 0; ) {

                    boolean found = false;

                    for (int j = 0; j < n; j++) {

                        if (str.startsWith("#", j)) {

                            graphics.setColor(255, 255, 255);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            found = true;

                            break;

                        } else if (str.startsWith("&", j)) {

                            graphics.setColor(255, 0, 0);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            found = true;

                            break;

                        } else if (str.startsWith("|", j)) {

                            graphics.setColor(255, 255, 255);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            found = true;

                            break;

                        } else if (str.startsWith("\\", j)) {

                            graphics.setColor(0, 255, 64);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            found = true;

                            break;

                        }

                    }

                    if (found == true) {

                        n = str.length();

                    } else {

                        drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, str);

                        n = 0;

                    }

                }

            }

            // dialogY + 60 puts the counter on the fourth line slot, indented 15 pixels, so a
            // dialog of four or more lines overlaps it.
            if (KeyHandler.state == 17 && inMenu == false) {

                graphics.setColor(0, 255, 64);

                drawTextAt(15, dialogY + 60 + offsetY, "\u64c1\u6709:" + (cost / 2) + "/5");

            }

            // The graphics colour is left red for whatever draws next.
            graphics.setColor(255, 0, 0);

        }

        /**
         * Clears the full 240x320 screen and lays out a left image chosen by choiceType, with a
         * fixed right image, both with their bottoms at y 298. choiceType must be 1 to 6, because
         * it picks both a row of overlayOffsets and talkImages index 4 + (choiceType-1)*2. That index is
         * 4 to 14, and its overlay sits one index higher.
         */
        void drawChoiceDialog(int choiceType, String leftLabel, String rightLabel, boolean applyState) {

            graphics.setColor(0, 0, 0);

            graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

            drawBanners();

            int[][] overlayOffsets = {

                    {35, 193, 12, 34}, {35, 195, 19, 29}, {35, 196, 23, 28},

                    {35, 193, 37, 38}, {35, 191, 17, 44}, {35, 192, 15, 35}

            };

            // The width left over after both images is split into fifths. The left image sits one
            // fifth in and the right one four fifths in, after the left image. With widths of 80
            // and 60, gap is 20, x0 is 20 and x1 is 160.
            int gap = (SCREEN_WIDTH - talkImages[4 + (choiceType - 1) * 2].getWidth()

                    - talkImages[16].getWidth()) / 5;

            int x0 = gap;

            int y0 = 298 - talkImages[4 + (choiceType - 1) * 2].getHeight();

            int x1 = gap * 4 + talkImages[4 + (choiceType - 1) * 2].getWidth();

            int y1 = 298 - talkImages[16].getHeight();

            drawImageOffset(x0, y0, talkImages[4 + (choiceType - 1) * 2]);

            // Because step is reset to 0 below once it passes 35, the overlays show only while
            // step is 30 to 35.
            if (StageEngine.step >= 30 && leftLabel != null) {

                drawImageOffset(x0 + overlayOffsets[choiceType - 1][2], y0 + overlayOffsets[choiceType - 1][3],

                        talkImages[5 + (choiceType - 1) * 2]);

            }

            drawImageOffset(x1, y1, talkImages[16]);

            if (StageEngine.step >= 30 && rightLabel != null) {

                drawImageOffset(x1 + 7, y1 + 20, talkImages[17]);

            }

            // Both label boxes sit 40 pixels above the top of the left image. The left box is
            // centred on the left image's right edge and the right box on the right image's left
            // edge.
            int boxY = y0 - 40;

            if (leftLabel != null) {

                int boxX = x0 + talkImages[4 + (choiceType - 1) * 2].getWidth()

                        - talkImages[18].getWidth() / 2;

                drawImageOffset(boxX, boxY, talkImages[18]);

                graphics.setColor(250, 250, 250);

                drawCenteredText(leftLabel, boxX + talkImages[18].getWidth() / 2, boxY + 4);

            }

            if (rightLabel != null) {

                int boxX = x1 - talkImages[18].getWidth() / 2;

                drawRegionOffset(boxX, boxY, talkImages[18]);

                graphics.setColor(250, 250, 250);

                drawCenteredText(rightLabel, boxX + talkImages[18].getWidth() / 2, boxY + 4);

            }

            drawImageAt(210, 288, 25, 6, talkImages[20]);

            drawHeaderNumbers(BattleEngine.talkPages.index, BattleEngine.talkPages.count);

            if (StageEngine.step > 35) {

                StageEngine.step = 0;

            }

            drawBanners();

        }

        /**
         * Draws the talk window. Image 21 is right-aligned to x 210 with its bottom at y 298, and
         * is drawn only when picNum is 24. The speech box is centred on that image's left edge, 40
         * pixels above its top, and is positioned the same way whether or not the image was drawn.
         * Any exception is printed and ends the drawing at that point.
         */
        public void drawTalkNpc(int picNum, String talkText) {

            try {

                int x1 = 210 - talkImages[21].getWidth();

                int y1 = 298 - talkImages[21].getHeight();

                if (picNum == 24) {

                    drawImageOffset(x1, y1, talkImages[21]);

                }

                if (talkText != null) {

                    int boxX = x1 - talkImages[22].getWidth() / 2;

                    int boxY = y1 - 40;

                    drawImageOffset(boxX, boxY, talkImages[22]);

                    graphics.setColor(250, 250, 250);

                    drawCenteredText(talkText, boxX + talkImages[22].getWidth() / 2, boxY + 4);

                }

                drawImageAt(210, 288, 25, 6, talkImages[20]);

            } catch (Exception e) {

                System.out.println("TalkNpcChar() Error!");

            }

        }

        public void drawTextLines(int x, int y, String str, boolean asMask, int alignmodes) {

            int ap = 0;

            int lineSpace = 20;

            String[] lines = Screen.splitString(str, "\r\n");

            int i = 0;

            for (int len = lines.length; i < len; i++) {

                if (alignmodes == 0) {

                    ap = 0;

                } else if (alignmodes == 2) {

                    ap /= 2;

                }

                drawTextAt(x + ap, y + i * lineSpace, lines[i]);

            }

        }

        /**
         * Greedy wrap that works one character at a time. line grows until its width is more
         * than 240 - 2*gap. Then the last text that fit (fittedLine) is drawn and a new line starts
         * with the character that overflowed. With a limit of 200 and 12-pixel characters, 16
         * characters (192 pixels) fit, and the 17th starts line two. Returns how many lines were
         * drawn, counting the optional heading. str must not be null.
         */
        public int drawWrappedText(String heading, String str, int x, int y, int gap) {

            int maxWidth = SCREEN_WIDTH - 2 * gap;

            int lineCount = 0;

            if (heading != null && heading.length() > 0) {

                drawTextAt(x, y, heading);

                lineCount++;

            }

            int sLen = str.length();

            String line = "";

            String fittedLine = "";

            int lineSpace = 20;

            for (int j = 0; j < sLen; j++) {

                String oneChar = str.substring(j, j + 1);

                line = line + oneChar;

                if (maxWidth < graphics.getFont().stringWidth(line)) {

                    drawTextAt(x, y + lineCount * lineSpace, fittedLine);

                    line = oneChar;

                    // An overflow on the final character leaves that character alone in fittedLine so
                    // that the flush after the loop draws it.
                    if (j == sLen - 1) {

                        fittedLine = new String(line);

                    } else {

                        fittedLine = null;

                    }

                    lineCount++;

                } else {

                    fittedLine = new String(line);

                }

            }

            // Flushes the partial last line. An empty str draws nothing here, so the result is 0,
            // or 1 if a heading was drawn.
            if (fittedLine.length() > 0) {

                drawTextAt(x, y + lineCount * lineSpace, fittedLine);

                lineCount++;

            }

            return lineCount;

        }

        /**
         * Same wrapping as drawWrappedText, but each line is centred by drawCenteredLine at its
         * own y, and xOffset only narrows the width limit. A null or empty string returns 0 before
         * anything is drawn.
         */
        public int drawWrappedLines(String str, int y, int xOffset) {

            if (str == null || str.length() <= 0) {

                return 0;

            }

            int maxWidth = SCREEN_WIDTH - 2 * xOffset;

            int lineCount = 0;

            int sLen = str.length();

            String line = "";

            String fittedLine = "";

            int lineSpace = 20;

            for (int j = 0; j < sLen; j++) {

                String oneChar = str.substring(j, j + 1);

                line = line + oneChar;

                if (maxWidth < graphics.getFont().stringWidth(line)) {

                    drawCenteredLine(y + lineCount * lineSpace, fittedLine);

                    line = oneChar;

                    if (j == sLen - 1) {

                        fittedLine = new String(line);

                    } else {

                        fittedLine = null;

                    }

                    lineCount++;

                } else {

                    fittedLine = new String(line);

                }

            }

            if (fittedLine.length() > 0) {

                drawCenteredLine(y + lineCount * lineSpace, fittedLine);

                lineCount++;

            }

            return lineCount;

        }

        /**
         * Centres the block as a whole, not each line: every line starts at x minus half the
         * widest line's width. With a centre of 120 and a widest line of 80, all lines start at x
         * 80. Lines are 20 pixels apart.
         */
        public void drawCenteredText(String str, int x, int y) {

            int lineSpace = 20;

            String[] lines = Screen.splitString(str, "\r\n");

            int lineCount = lines.length;

            x = x - Screen.maxStringWidth(lines, lineCount, graphics) / 2;

            for (int i = 0; i < lineCount; i++) {

                drawTextAt(x, y + i * lineSpace, lines[i]);

            }

        }

        /**
         * Unlike drawCenteredText, this centres each line on its own through drawCenteredLine.
         */
        public void drawLines(String str, int y) {

            int lineSpace = 20;

            String[] lines = Screen.splitString(str, "\r\n");

            int i = 0;

            for (int len = lines.length; i < len; i++) {

                drawCenteredLine(y + i * lineSpace, lines[i]);

            }

        }

        /**
         * All lines share the one left edge that Screen.centerTextX gives for the whole set.
         */
        public void drawLinesAligned(String str, int y) {

            int lineSpace = 20;

            String[] lines = Screen.splitString(str, "\r\n");

            int i = 0;

            int xOffset = Screen.centerTextX(lines, lines.length, graphics);

            for (int len = lines.length; i < len; i++) {

                drawTextAt(xOffset, y + i * lineSpace, lines[i]);

            }

        }

        /**
         * Clears all eleven slots that createMasks fills, then asks the VM to collect.
         */
        public void releaseMasks() {

            for (int i = 0; i <= 10; i++) {

                imgMask[i] = null;

            }

            System.gc();

        }

        /**
         * Loads image group 14 and takes images 0 to 10 before the group is unloaded. An exception
         * part way through is printed and leaves the later slots as they were.
         */
        public void createMasks() {

            try {

                int i;

                imageLoader.loadGroup((byte) 14);

                for (i = 0; i < 10; i++) {

                    imgMask[i] = imageLoader.getImage((byte) 14, i);

                }

                imgMask[10] = imageLoader.getImage((byte) 14, 10);

                imageLoader.unloadGroup((byte) 14);

            } catch (Exception e) {

                System.out.println("CreateMask() Error!");

            }

        }

        /**
         * Only redraws the menu frame and passes the current dialogOpen flag to drawMessageDialog.
         */
        public void redrawFrameAndMessage(int type, boolean asMask) {

            drawMenuFrame();

            drawMessageDialog(dialogOpen);

        }

        /**
         * Draws the party panel, then shows a prompt chosen by MenuState.subPhase. At step 0 it
         * shows stats and equipment. At step 2 it offers a revive for 500 gold and moves to step
         * 1, or to step 4 if gold is short. At step 3 it carries out the revive and goes back to
         * step 0. At step 10, or when preSortieMode is 0, it shows the numbered menu and moves to step
         * 6. Any other step draws only the panel.
         */
        public void showPartyPrompt(int charNo, boolean asMask) {

            inMenu = false;

            String weaponText = "";

            String armorText = "";

            String shieldText = "";

            String sideText = "";

            String accessoryText = "";

            drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);

            DialogState item = controller.getDatabase().findStoreItem(GameData.characters[charNo].weaponId);

            weaponText = new String(item.name);

            // Empty slots get strings of spaces in place of a name, so the marker layout of the
            // status text keeps its shape.
            if (GameData.characters[charNo].armorId > 0) {

                item = controller.getDatabase().findStoreItem(GameData.characters[charNo].armorId);

                armorText = new String(item.name);

            } else {

                armorText = "        ";

            }

            if (GameData.characters[charNo].shieldId > 0) {

                item = controller.getDatabase().findStoreItem(GameData.characters[charNo].shieldId);

                shieldText = new String(item.name);

            } else {

                shieldText = "      ";

            }

            // The accessory name is looked up but then replaced by the face item below
            if (GameData.characters[charNo].legId > 0) {

                item = controller.getDatabase().findStoreItem(GameData.characters[charNo].legId);

                sideText = new String(item.name);

            } else {

                sideText = "    ";

            }

            if (GameData.characters[charNo].accessoryId > 0) {

                item = controller.getDatabase().findStoreItem(GameData.characters[charNo].accessoryId);

                accessoryText = new String(item.name);

            } else {

                accessoryText = "        ";

            }

            if (GameData.characters[charNo].maskId > 0) {

                sideText = Texts.maskNames[GameData.characters[charNo].maskId - 1];

            } else {

                sideText = "      ";

            }

            if (MenuState.subPhase == 0) {

                // Each label runs up to "#" and is drawn white, each bracketed value runs up to
                // "&" and is drawn red, and "|" ends a line's runs before the CRLF.
                wrapText(

                        new StringBuffer().append("\u9ad4\u529b#[").append(GameData.characters[charNo].maxHp)

                                .append("]&").append(

                                "\u653b\u64ca\u529b")

                                .append("#[")

                                .append(GameData.characters[charNo].attack)

                                .append("]&").append(

                                "\u5fc5\u6bba\u6280")

                                .append("#[").append(GameData.characters[charNo].nickname).append(

                                "]&|\r\n").append(

                                "\u6b66\u5668").append(":#").append(

                                weaponText).append("&").append(

                                "\u99ac").append(":#").append(

                                armorText).append("&|").append(

                                "\u9762\u5177").append(":#").append(

                                sideText).append("&|\r\n").append(

                                "\u5175\u6cd5").append(":#").append(

                                shieldText).append("&").append(

                                "\u88dd\u5099").append(":#").append(

                                accessoryText).append("&|")

                                .toString()

                );

                dialogOpen = true;

                controller.setSoftKeys("\u78ba\u8a8d", "\u53d6\u6d88");

            } else if (MenuState.subPhase == 2) {

                // The gold check is made here, but the 500 is only deducted at step 3, after the
                // player confirms.
                if (GameDatabase.userInfo.gold >= 500) {

                    MenuState.subPhase = 1;

                    wrapText(

                            new StringBuffer().append("#[")

                                    .append(GameData.characters[charNo].name)

                                    .append("]& \u4e3b\u89d2\u9663\u4ea1\u3002|\r\n").append(

                                    "\u5fa9\u6d3b\u4e3b\u89d2\u9700\u8981\u6d88\u8017#[500\u91d1\u5e63]\u3002|\r\n")

                                    .append(

                                            "#\u8981\u5fa9\u6d3b\u55ce?|\r\n"

                                    )

                                    .toString()

                    );

                    dialogOpen = true;

                    controller.setSoftKeys("\u78ba\u8a8d", "\u53d6\u6d88");

                } else {

                    MenuState.subPhase = 4;

                    wrapText(

                            "\u4e3b\u89d2\u9663\u4ea1\u3002|\r\n" + "\u5fa9\u6d3b\u8cbb\u7528\u4e0d\u5920\u3002"

                    );

                    dialogOpen = true;

                    controller.setSoftKeys("\u78ba\u8a8d", Engine.closeLabel);

                }

            } else if (MenuState.subPhase == 3) {

                MenuState.subPhase = 0;

                // Health is restored and the character record is saved before the gold is taken
                // and the user info is saved, so the two writes are separate.
                GameData.characters[charNo].hp = GameData.characters[charNo].maxHp;

                GameData.characters[charNo].stamina = GameData.characters[charNo].maxStamina;

                controller.getDatabase().updateUserCharRecord(GameData.characters[charNo]);

                GameDatabase.userInfo.gold -= 500;

                controller.getDatabase().saveUserInfo();

                wrapText(

                        new StringBuffer().append(

                                "#[").append(GameData.characters[charNo].name).append(

                                "]&  ").append(

                                "\u5fa9\u6d3b\u4e86\u3002").append("|\n")

                                .toString()

                );

                dialogOpen = true;

                controller.setSoftKeys(

                        "\u78ba\u8a8d", Engine.closeLabel

                );

            } else if (MenuState.subPhase == 10 || StageEngine.preSortieMode == 0) {

                // This branch is also reached for steps other than 0, 2 and 3 whenever preSortieMode
                // is 0, and it always forces reviveStep to 6.
                wrapText(

                        "1." + "\u51fa\u6230\u9ede\u78ba\u8a8d\u9375 " + "\r\n" +

                                "2." +

                                "\u53bb\u5546\u5e97" +

                                " \r\n" +

                                "3." +

                                "\u88dd\u5099\u9053\u5177"

                );

                inMenu = true;

                dialogOpen = true;

                MenuState.subPhase = 6;

                controller.setSoftKeys("\u51fa\u6230", "\u53d6\u6d88");

                   return;

            }

        }

        /**
         * Draws two background strips, 102 and 64 pixels tall, from y 58, then the tab frame at y
         * 37. The tab label is cardImages[21 + playMode], so mode 0 shows 21 and mode 1 shows
         * 22.
         */
        public void drawBackground() {

            int bgY = 58;

            drawImageHCenter(0, bgY, 240, 102, backdropImages[11]);

            drawImageHCenter(0, bgY + 102, 240, 64, backdropImages[12]);

            int totalHeight = 42;

            if (totalHeight < 29) {

                totalHeight = 29;

            }

            drawImageHCenter(78, totalHeight - 5, 84, 31, cardImages[0]);

            int i = 21 + Game.playMode;

            drawImageHCenter(102, totalHeight + 7 - 5, 38, 19, cardImages[i]);

        }

        /**
         * Draws the five party slots at the fixed positions in pos, highlighting slot selId with
         * mapImages[2 + selId], or no slot if selId is -1. winCount must be 5 or less, because
         * it indexes pos. Slot markers are centred on each slot image minus 6 pixels.
         */
        public void drawStageMap(int slotLevel, int selId) {

            int pointsY = 0;

            int offsetX = 0;

            int n = 0;

            int[][] pos = {

                    {4 - offsetX + 15, 103 - pointsY + 8}, {75 - offsetX, 146 - pointsY}, {144 - offsetX,

                    146 - pointsY}, {74 - offsetX, 83 - pointsY}, {144 - offsetX, 88 - pointsY}

            };

            int totalHeight = 42;

            if (totalHeight < 29) {

                totalHeight = 29;

            }

            paintBackground();

            drawBackground();

            if (selId != -1) {

                drawImageOffset(pos[selId][0], pos[selId][1], mapImages[2 + selId]);

            }

            // This animation counter slides the side label: to the right of x 158 for battle kind
            // 0, and to the left of x 82 otherwise.
            int counter = controller.getGame().getCounter(5);

            if (Game.playMode == 0) {

                if (0 < GameDatabase.userInfo.winCount) {

                    n = 158;

                    drawImageOffset(n + counter, totalHeight, cardImages[22]);

                    drawImageOffset(n + cardImages[22].getWidth() + 2 + counter,

                            totalHeight + 3, mapImages[1]);

                }

                int k;

                // With winCount 3, slots 0 to 2 get the filled marker and k ends at 3.
                for (k = 0; k <= GameDatabase.userInfo.winCount - 1; ++k) {

                    drawImageOffset(

                            pos[k][0] + mapImages[2 + k].getWidth() / 2 - 6, pos[k][1], mapImages[7]);

                }

                // The slot right after the filled ones is left without a marker
                for (int k2 = k + 1; k2 <= 4; ++k2) {

                    drawImageOffset(pos[k2][0] + mapImages[2 + k2].getWidth() / 2 - 6, pos[k2][1],

                            mapImages[8]);

                }

            } else {

                if (5 > GameDatabase.userInfo.winCount) {

                    n = 82 - cardImages[21].getWidth() - counter;

                    drawImageOffset(n, totalHeight, cardImages[21]);

                    drawImageOffset(n - mapImages[0].getWidth() - 2, totalHeight + 3,

                            mapImages[0]);

                }

                // Every slot from winCount up to 4 gets the empty marker. When winCount is 5
                // there are none, and the side label above is not drawn either.
                for (int k = GameDatabase.userInfo.winCount; k <= 4; ++k) {

                    drawImageOffset(pos[k][0] + mapImages[2 + k].getWidth() / 2 - 6, pos[k][1],

                            mapImages[8]);

                }

            }

        }

        /**
         * Type 0 shows the title Strings.chapterTitles[no] with a heading for the battle kind, and sets
         * the sortie and cancel soft labels. Kind 1 skips the text when no is -1, but kind 0
         * indexes titles[no] directly, so no must be valid there. Type 1 asks a single question
         * and leaves the soft labels as they were.
         */
        public void showSortiePrompt(int type, int no, boolean asMask) {

            if (type == 0) {

                if (Game.playMode == 1 && no != -1) {

                    wrapText(

                            new StringBuffer().append("\u4fee\u7149\u4e4b\u7ae0|\r\n").append(" ").append(

                                    Strings.chapterTitles[no]).append(

                                    "|\r\n")

                                    .toString()

                    );

                }

                if (Game.playMode == 0) {

                    wrapText(

                            new StringBuffer().append("[ \u6230\u5834 ]|\r\n").append(" ").append(

                                    Strings.chapterTitles[no]).append(

                                    "|\r\n")

                                    .toString()

                    );

                }

                controller.setSoftKeys("\u51fa\u6230", "\u53d6\u6d88");

            } else if (type == 1) {

                wrapText("\u8981\u51fa\u6230\u55ce?");

            }

        }

        /**
         * Only passes the current dialogOpen flag to drawMessageDialog.
         */
        public void redrawMapMessage(int type, int partyIndex, boolean asMask) {

            drawMessageDialog(dialogOpen);

        }

        /**
         * Fills the corpsId row of both jobImages and bossExtraImages from group 34, putting the
         * same image in each. weaponId 14 takes images 0 to 2 into slots 0 to 2. IDs 12, 13 and 15
         * take image 4, 6 or 8 into slot 0. Any other ID loads and unloads the group and changes
         * nothing.
         */
        public void loadWeaponImages(int corpsId, int weaponId) {

            try {

                imageLoader.loadGroup((byte) 34);

                if (weaponId == 14) {

                    for (int i = 0; i <= 2; ++i) {

                        jobImages[corpsId][i] = imageLoader.getImage((byte) 34, i);

                        bossExtraImages[corpsId][i] = imageLoader.getImage((byte) 34, i);

                    }

                } else if (weaponId == 12) {

                    jobImages[corpsId][0] = imageLoader.getImage((byte) 34, 4);

                    bossExtraImages[corpsId][0] = imageLoader.getImage((byte) 34, 4);

                } else if (weaponId == 13) {

                    jobImages[corpsId][0] = imageLoader.getImage((byte) 34, 6);

                    bossExtraImages[corpsId][0] = imageLoader.getImage((byte) 34, 6);

                } else if (weaponId == 15) {

                    jobImages[corpsId][0] = imageLoader.getImage((byte) 34, 8);

                    bossExtraImages[corpsId][0] = imageLoader.getImage((byte) 34, 8);

                }

                imageLoader.unloadGroup((byte) 34);

            } catch (Exception e) {

                System.out.println("WeaponImgInit() Error");

            }

        }

        /**
         * Draws the tab frame and a label for Engine.tabLabel 0 to 3. The wider label 3 starts
         * at x 94 so that its centre, about 120, matches the others. Any other stage shows the
         * frame only.
         */
        public void drawStageTab() {

            int totalHeight = 42;

            if (totalHeight < 29) {

                totalHeight = 29;

            }

            drawImageHCenter(78, totalHeight - 5, 84, 31, cardImages[0]);

            switch (Engine.tabLabel) {

                case 0:

                    drawImageHCenter(102, totalHeight, 39, 19, cardImages[1]);

                break;

                case 1:

                    drawImageHCenter(102, totalHeight, 38, 19, cardImages[21]);

                break;

                case 2:

                    drawImageHCenter(102, totalHeight, 39, 19, cardImages[14]);

                break;

                case 3:

                    drawImageHCenter(94, totalHeight, 53, 19, cardImages[20]);

                break;

                default:

                break;

            }

        }

        /**
         * Returns the first marker character in str, or an empty string if there is none.
         */
        private String findDelimiter(String str) {

            String s = "";

            int strLen = str.length();

            for (int i = 0; i < strLen; i++) {

                s = str.substring(i, i + 1);

                if (s.equals("&") || s.equals("#") || s.equals("|")

                        || s.equals("\\")) {

                    return s;

                }

            }

            return "";

        }

        public int getState() {

            return menuRowCount;

        }

        /**
         * Does nothing for a null image. Otherwise it adds the global offsets and makes two
         * drawClippedImage calls on the same image, with different size and source arguments,
         * placed 54 pixels apart across the screen.
         */
        void drawSpritePair(int x, int y, int width, int height, Image image) {

            if (null == image) {

                return;

            }

            int drawX = x + offsetX;

            int drawY = y + secondDecorX;

            drawClippedImage(image, drawX - 10, drawY, 54, 145, 0, 0);

            drawClippedImage(image, drawX + 44, drawY, 83, 145, 34, 0);

        }

    /*
     * Shows a timed splash screen, then hands control to the game by calling restartGame and resume on
     * the MIDlet. Its constructor decrypts a static byte payload with RC4, using a key derived through
     * SHA-1, and checks a SHA-1 tag on the result. The decrypted payload yields a set of integer
     * strings and a splash image. The run thread paints about 32 frames, then raises activeCount,
     * which unlocks now, getResource and getCurrentForm and stops the splash drawing. The static
     * verifyKey methods compare hashes of the decoded strings, offset by the frame timer, against
     * fixed constants.
     */

    int tempString[];
    public static Image[] bigFonts;

    /**
     * Filled by loadSplash with decimal strings of payload integers, then re-mapped in place by
     * setValues, one entry per splash paint.
     */
    private static String[] js;

    /**
     * Counts the js entries already decoded by paint; it stops at 20.
     */
    private int caught = 0;
    private int TIME_PER_FRAME;
    private long splashDuration;
    private static long dTimer;
    private static MIDlet theMidlet;
    private Image bkImage;
    /**
     * Expected value of the first payload byte; decryData rejects any other.
     */
    private byte firstByte = 2;
    // RC4 state
    private final byte s[] = new byte[256];
    private int sboxI;
    private int sboxJ;
    // SHA-1 state
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    private long bitCount;
    private int buflen;
    private byte buf[];
    private int w[];

    /**
     * Centres the image vertically on a 320-pixel-high area; for example, a 145-pixel image gives
     * offSetY = (320 - 145) / 2 = 87.
     */
    void drawHeader(int x, int y, int clipw, int cliph, Image imageBg) 
    {
        if(null == imageBg)
            return;
        int offSetX = 61;
        int offSetY = (320 - imageBg.getHeight()) / 2;
        DrawClipImage(offSetX - 10, offSetY, 54, 145, imageBg, 0, 0);
        DrawClipImage(offSetX + 44, offSetY, 83, 145, imageBg, 34, 0);
    }

    /**
     * The first pass moves x right by each digit's width minus one, so x ends at the right edge.
     * The second pass draws from the last digit leftward. For 305 it draws 5, then 0, then 3, and
     * a zero still draws one "0" because of the do-while.
     */
    private void drawNumber(int number, int x, int y)
    {
        int temp = number;
        do
        {
            x += countDigitImages[temp % 10].getWidth() - 1;
            temp /= 10;
        }while(0 < temp);
        do
        {
            Image digit = countDigitImages[number % 10];
            int width = digit.getWidth();
            drawImageOffset(x - width, y, digit);
            x -= (width - 1);
            number /= 10;
        }while(0 < number);
    }

    private void DrawClipImage(int x, int y, int clipW, int cliph, Image imageBg, int clipX, int clipY)
    {
        if(null == imageBg)
            return;
        // Skips images that lie fully outside the 240x320 area.
        if(x + clipW < 0 || y + cliph < 0 || x >= 240 || y >= 320)
            return;
        int imageW = imageBg.getWidth();
        int imageH = imageBg.getHeight();
        if(0 > x)
        {
            clipW += x;
            clipX -= x;
            x = 0;
        }
        if(0 > y)
        {
            cliph += y;
            clipY -= y;
            y = 0;
        }
        if(clipX + clipW > imageW)
            clipW = imageW - clipX;
        if(clipY + cliph > imageH)
            cliph = imageH - clipY;
        if(x + clipW > 240)
            clipW = 240 - x;
        if(y + cliph > 320)
            cliph = 320 - y;
        // Only the clipped region is drawn, its source corner (clipX, clipY) landing at (x, y).
        drawClippedImage(imageBg, x, y, clipW, cliph, clipX, clipY);
    }

    private int textWidth(String text, int font_id)
    {
        return MainCanvas.font.stringWidth(text);
    }

    // RC4 key schedule
    private void rc44DrawData(byte[] key)
    {
        // Standard RC4 key scheduling: fill the permutation with 0 to 255, then swap each entry
        // with index j. j adds the key byte, cycled by key.length, and is masked to 0 to 255.
        for(int i = 0; i < 256; i++)
        {
            s[i] = (byte)i;
        }

        int j = 0;
        for(int i = 0; i < 256; i++)
        {
            j += (s[i] + key[i % key.length] & 0xff);
            j &= 0xff;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        sboxI = 0;
        sboxJ = 0;
    }

    //return a actual hash id
    static final int hashString(String s) {        
        // Walks the bytes from last to first, setting n = n * 147 XOR byte, with int overflow
        // wrapping. For "A" (65): 147 * 147 = 21609, and 21609 ^ 65 = 21544.
        byte[] sbytes = s.getBytes();

        int n = 147;
        try {
            for (int i = sbytes.length; i > 0;) {
                n = (n * 147) ^ sbytes[--i];

            }

        } catch (Exception e) {}
        return n;
    }

    public static long now(){
        // Returns 0 until markStarted has run at the end of the splash.
        if (activeCount < 1) { 
            return 0L;
        }


        return System.currentTimeMillis();
    }

    public static InputStream getResource(Class classz,String s){
        if (activeCount < 1) {
            return null;
        }
        if(classz != null){
            return classz.getResourceAsStream(s);
        }
        // With no class given, the name is made absolute, so the lookup starts at the classpath
        // root and not at String's package.
        if(!s.startsWith("/")){
            s = "/" + s;
        }
        classz = "".getClass();
        return classz.getResourceAsStream(s);
    }

    // decodes a string: each char minus one, xored with its index
    private String setValues(String s) {
        // Each char becomes (char - 1) XOR its index; for example, "bc" gives 'a' (0x61 ^ 0) and
        // 'c' (0x62 ^ 1).
        char result[] = new char[s.length()];
        s.getChars(0, s.length(), result, 0);
        int delta = 0;
        for (int i = 0; i < result.length; i++) {
            result[i] = (char) ((result[i] - 1) ^ delta++);
        }
        return new String(result);
    }

    // RC4 stream xor
    private void rc4Encryptions(byte[] data, int startSite, byte[] dest, int packageLen, int dataLen)
    {
        // Resumes from the saved indices, so successive calls continue one keystream. The masks
        // keep the signed byte sums within 0 to 255.
        int i = sboxI;
        int j = sboxJ;
        for(int k = 0; k < dataLen; k++)
        {
            i = i + 1 & 0xff;
            j = j + s[i] & 0xff;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            dest[packageLen + k] = (byte)(data[startSite + k] ^ s[s[i] + s[j] & 0xff]);
        }

        sboxI = i;
        sboxJ = j;
    }

    // resets the SHA-1 state
    private final void DESKeyTrans()
    {
        // SHA-1 initial chaining values. This must run before updateDigest, because it also
        // allocates buf and w, which the finish step releases.
        hash0 = 1732584193;
        hash1 = -271733879;
        hash2 = -1732584194;
        hash3 = 271733878;
        hash4 = 0;
        bitCount = 0L;
        buflen = 0;
        hash4 = -1009589776;
        buf = new byte[64];
        w = new int[80];
    }

    // writes an int big-endian
    private static void intToShort(byte[] b, int i, int j)
    {
        // Writes the four bytes of j big-endian at b[i] to b[i + 3].
        b[i] = (byte)(j >>> 24);
        b[i + 1] = (byte)(j >>> 16);
        b[i + 2] = (byte)(j >>> 8);
        b[i + 3] = (byte)j;
    }

    // SHA-1 block transform of 64 bytes
    private void mpoto(byte[] mac, int number)
    {
        int KeyBuffer[] = w;
        int i = 0;
        int temp1 = number;
        while(i < 16)
        {
            // The top byte needs no mask because shifting it by 24 drops the sign-extended bits.
            KeyBuffer[i] = mac[temp1] << 24 | (mac[temp1 + 1] & 0xff) << 16 | (mac[temp1 + 2] & 0xff) << 8 | mac[temp1 + 3] & 0xff;
            i++;
            temp1 += 4;
        }
        for(int i1 = 16; i1 < 80; i1++)
        {
            // SHA-1 message schedule: each later word is the XOR of four earlier words, rotated
            // left by one.
            int j1 = KeyBuffer[i1 - 3] ^ KeyBuffer[i1 - 8] ^ KeyBuffer[i1 - 14] ^ KeyBuffer[i1 - 16];
            KeyBuffer[i1] = j1 << 1 | j1 >>> 31;
        }

        int k1 = hash0;
        int l1 = hash1;
        int i2 = hash2;
        int ii2 = hash3;
        int ii11 = hash4;
        int j2;
        for(j2 = 0; j2 < 20; j2++)
        {
            int j11 = (k1 << 5 | k1 >>> 27) + (l1 & i2 | ~l1 & ii2) + ii11 + KeyBuffer[j2] + 0x5a827999;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = j11;
        }

        for(; j2 < 40; j2++)
        {
            int k11 = (k1 << 5 | k1 >>> 27) + (l1 ^ i2 ^ ii2) + ii11 + KeyBuffer[j2] + 0x6ed9eba1;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = k11;
        }

        for(; j2 < 60; j2++)
        {
            int l11 = (k1 << 5 | k1 >>> 27) + (l1 & i2 | l1 & ii2 | i2 & ii2) + ii11 + KeyBuffer[j2] + 0x8f1bbcdc;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = l11;
        }

        for(; j2 < 80; j2++)
        {
            int i12 = (k1 << 5 | k1 >>> 27) + (l1 ^ i2 ^ ii2) + ii11 + KeyBuffer[j2] + 0xca62c1d6;
            ii11 = ii2;
            ii2 = i2;
            i2 = l1 << 30 | l1 >>> 2;
            l1 = k1;
            k1 = i12;
        }

        hash0 += k1;
        hash1 += l1;
        hash2 += i2;
        hash3 += ii2;
        hash4 += ii11;
        // Counts only full 64-byte blocks; the final partial block is added in DESbufferKeyTrans.
        bitCount += 512L;
    }

    // pads the last block and writes the 20-byte digest
    private final void DESbufferKeyTrans(byte digest[], int offset)
    {
        byte pad[] = buf;
        if(pad != null)
        {
            int pos = buflen;
            // Adds the bytes still buffered to the message length in bits.
            long totalBits = bitCount + (pos << 3);
            pad[pos++] = (byte)-128;
            // If the 0x80 marker leaves no room for the 8-byte length, a block of zeros is
            // processed first. With 60 bytes buffered, pos becomes 61 and an extra block is
            // needed. With 55 bytes, pos becomes 56 and the length fits.
            if(pos > 56)
            {
                while(pos < 64)
                    pad[pos++] = (byte)0;
                mpoto(pad, 0);
                pos = 0;
            }
            while(pos < 56)
                pad[pos++] = (byte)0;
            intToShort(pad, 56, (int)(totalBits >> 32));
            intToShort(pad, 60, (int)totalBits);
            mpoto(pad, 0);
            // Releasing the buffers makes a second call skip padding and only rewrite the digest;
            // a new hash needs DESKeyTrans again.
            buf = null;
            w = null;
        }
        intToShort(digest, offset, hash0);
        intToShort(digest, offset + 4, hash1);
        intToShort(digest, offset + 8, hash2);
        intToShort(digest, offset + 12, hash3);
        intToShort(digest, offset + 16, hash4);
    }

    private final byte[] finishDigest()
    {
        byte buf[] = new byte[20];
        DESbufferKeyTrans(buf, 0);
        return buf;
    }

    private final void updateDigest(byte[] amessage, int messageOffset, int j)
    {
        // Completes a partly filled buffer first. If there are still too few bytes, control falls
        // through to the final copy.
        if(buflen > 0)
        {
            int needbuflenSize = 64 - buflen;
            if(j >= needbuflenSize)
            {
                System.arraycopy(amessage, messageOffset, buf, buflen, needbuflenSize);
                mpoto(buf, 0);
                buflen = 0;
                messageOffset += needbuflenSize;
                j -= needbuflenSize;
            }
        }
        // Full blocks are hashed straight from the caller's array without copying.
        for(; j >= 64; j -= 64)
        {
            mpoto(amessage, messageOffset);
            messageOffset += 64;
        }

        System.arraycopy(amessage, messageOffset, buf, buflen, j);
        buflen += j;
    }

    public static Displayable getCurrentForm()
    {
        Displayable d = Display.getDisplay(theMidlet).getCurrent();
        if(d == null)
            return null;
        // Returns null until the splash has finished.
        return activeCount < 1 ? null : Display.getDisplay(theMidlet).getCurrent();
    }

    private void markStarted()
    {
        activeCount++;
    }

    private static int readInt(byte mac[], int offSet)
    {
        int i4 = (mac[offSet] & 0xff) << 24;
        int i5 = (mac[offSet + 1] & 0xff) << 16;
        int i6 = (mac[offSet + 2] & 0xff) << 8;
        int i7 = mac[offSet + 3] & 0xff;
        return i4 | i5 | i6 | i7;
    }

    private byte[] decryData(byte keyBuffer[], byte source[])
    {
        int length = source.length;
        // Layout: byte 0 is the format byte, bytes 1-7 feed the key hash, and the rest is RC4
        // ciphertext. The plaintext ends with a 20-byte SHA-1 tag.
        if(length < 36 || source[0] != firstByte)
            throw new IllegalArgumentException();
        DESKeyTrans();
        updateDigest(source, 1, 7);
        updateDigest(keyBuffer, 0, keyBuffer.length);
        // The RC4 key is SHA-1 of source bytes 1-7 followed by keyBuffer.
        rc44DrawData(finishDigest());
        byte data[] = new byte[length - 8];
        rc4Encryptions(source, 8, data, 0, length - 8);
        DESKeyTrans();
        // The tag covers the 8 header bytes plus the plaintext before the tag. For a 100-byte
        // source, data has 92 bytes, the tag sits at data[72..92), and 64 body bytes (100 - 36)
        // are copied from data[8].
        updateDigest(source, 0, 8);
        updateDigest(data, 0, length - 28);
        byte mac[] = finishDigest();
        for(int macIndex = 0; macIndex < 20; macIndex++)
            if(mac[macIndex] != data[(length - 28) + macIndex])
                throw new IllegalArgumentException();

        // The plaintext begins with the output size and a marker that must be all ones.
        int size = readInt(data, 0);
        int marker = readInt(data, 4);
        byte[] ds = new byte[size];
        if(marker == 0xffffffff)
        {
            System.arraycopy(data, 8, ds, 0, length - 36);
            return ds;
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadPayload()
    {
        try
        {
            byte keyBuffer[] = new byte[16];
            // Builds a 16-byte key from two decoded 8-byte halves.
            System.arraycopy(setValues("eaba5>f5").getBytes(), 0, keyBuffer, 0, 8);
            System.arraycopy(setValues("c254246g").getBytes(), 0, keyBuffer, 8, 8);
            byte result[] = decryData(keyBuffer, data);
            return result;
        }
        catch(Exception _ex) { }
        return null;
    }

    private void loadSplash()
    {
        try
        {
            data = loadPayload();
 
            int beginCharOffset = 0;
            for(int js_Index = 0; js_Index < js.length; js_Index++)
            {
                // Each entry is the decimal text of a big-endian int taken from consecutive 4-byte
                // slots.
                js[js_Index] = "" + ((data[beginCharOffset] & 0xff) << 24 | (data[beginCharOffset + 1] & 0xff) << 16 | (data[beginCharOffset + 2] & 0xff) << 8 | data[beginCharOffset + 3] & 0xff);
                beginCharOffset += 4;
            }
            // The image bytes start at offset 80, after room for 20 four-byte values.
            bkImage = Image.createImage(data, 80, data.length - 80);
            data = null;

            if(null == bkImage)
            {
                // no image: close the game
                theMidlet.notifyDestroyed();
            }
        }
        catch(Exception _ex)
        {
            // A missing payload makes data null here too, so every failure ends the MIDlet.
            data = null;
            theMidlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics graphics, String s, int x, int y){
        // Draws the text in black at four one-pixel offsets, then in white on top, giving an
        // outline.
        graphics.setColor(0x000000);
        graphics.drawString(s, x, y - 1, 20);
        graphics.drawString(s, x - 1, y, 20);
        graphics.drawString(s, x + 1, y, 20);
        graphics.drawString(s, x, y + 1, 20);
        graphics.setColor(0xffffff);
        graphics.drawString(s, x, y, 20);

    }

    public void initGame() throws Exception{
        ((MoApp)theMidlet).restartGame();
        ((MoApp)theMidlet).resume();
    }

    private void updateFrame()
    {
    }

    public Renderer(MIDlet midlet, int width, int height)
    {
        // 2048 / 64 gives 32 splash frames.
        TIME_PER_FRAME = 64;
        splashDuration = 2048L;
        dTimer = 0L;
        theMidlet = midlet;
        // Reads the static payload, so data must already hold the encrypted bytes.
        loadSplash();
        // Without the payload loadSplash has ended the MIDlet, and its display is gone.
        if (bkImage == null)
            return;
        setFullScreenMode(true);
        Display.getDisplay(theMidlet).setCurrent(this);
    }

    public void run()
    {
        // The timer advances by a fixed 64 per frame, not by elapsed time.
        while(dTimer < splashDuration)
        {
            // While hidden, the loop spins without advancing dTimer.
            if(!isShown())
                continue;
            long l = System.currentTimeMillis();
            updateFrame();
            repaint();
            serviceRepaints();
            int dTime = (int)(System.currentTimeMillis() - l);
            // Sleeps only for what remains of the 64 ms frame budget.
            if(dTime < TIME_PER_FRAME)
            {
                try
                {
                    Thread.sleep(TIME_PER_FRAME - dTime);
                }
                catch(Exception _ex) { }
            }
            dTimer += (long)TIME_PER_FRAME;
        }

        // After this, dTimer stays at 2048, the value the verifyKey checks subtract.
        markStarted();
        try
        {
            initGame();
        }
        catch(Exception _ex) { }
    }

    public void start2()
    {
        if (bkImage != null)
            (new Thread(this)).start();
    }

    public void paint(Graphics g)
    {
        // Before start, each paint decodes one more js entry, clears to black and draws the splash
        // centred (anchor 3 is HCENTER|VCENTER); afterwards nothing is drawn.
        if(activeCount < 1)
        {
            if(caught < 20)
            {
                js[caught] = setValues(js[caught]);
                caught++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);

            if(bkImage != null)
            		g.drawImage(bkImage, getWidth() / 2, getHeight() / 2, 3);
            return;
        }
    }

    public static boolean verifyKey15()
    {
        // True when the hash of js[15] minus dTimer differs from the stored constant.
        return checkKey15 != hashString(js[15]) - dTimer;
    }

    public static boolean verifyKey14()
    {
        // Same comparison for js[14]; the int constant is widened to long.
        return checkKey14 != hashString(js[14]) - dTimer;
    }

    /**
     * Same comparison for js[1].
     */
    public static boolean verifyKey1()
    {
        return checkKey1 != hashString(js[1]) - dTimer;
    }

    /**
     * The guard checks the other classes call: each compares guardWordN with the hash of js[N]
     * minus dTimer, like verifyKey1, and is true when they differ.
     */
    public static boolean isReady()
    {
        return guardWord0 != hashString(js[0]) - dTimer;
    }

    public static boolean isDisabled()
    {
        return guardWord2 != hashString(js[2]) - dTimer;
    }

    public static boolean isFrozen()
    {
        return guardWord3 != hashString(js[3]) - dTimer;
    }

    public static boolean isBusy()
    {
        return guardWord4 != hashString(js[4]) - dTimer;
    }

    public static boolean isPaused()
    {
        return guardWord5 != hashString(js[5]) - dTimer;
    }

    public static boolean isHalted()
    {
        return guardWord6 != hashString(js[6]) - dTimer;
    }

    public static boolean isInitDisabled()
    {
        return guardWord7 != hashString(js[7]) - dTimer;
    }

    public static boolean isBlocked()
    {
        return guardWord8 != hashString(js[8]) - dTimer;
    }

    public static boolean isPaintLocked()
    {
        return guardWord9 != hashString(js[9]) - dTimer;
    }

    public static boolean isStateLocked()
    {
        return guardWord10 != hashString(js[10]) - dTimer;
    }

    public static boolean isSoundHalted()
    {
        return guardWord11 != hashString(js[11]) - dTimer;
    }

    public static boolean isAddBlocked()
    {
        return guardWord12 != hashString(js[12]) - dTimer;
    }

    public static boolean isWaveBlocked()
    {
        return guardWord13 != hashString(js[13]) - dTimer;
    }

    public static boolean isLoading()
    {
        return guardWord16 != hashString(js[16]) - dTimer;
    }

    /**
     * Zero until markStarted; the gated methods test it for less than 1.
     */
    private static int activeCount = 0;
    
    private static long checkKey1;
    private static int checkKey14;
    private static long checkKey15;

    static 
    {
        checkKey1=972741015;
        checkKey14=810936189;
        checkKey15=888287434;
        
    }
}
