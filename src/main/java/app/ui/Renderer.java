/*
 * Draws the 240x320 menu screens of a MIDP game onto a Canvas and manages the images they use.
 * Static data is set up once when the class loads: counters, layout tables, image array sizes, and
 * a packed resource table read from the jar. Load methods open numbered packs through the
 * ResourceLoader, fill the image arrays, then close the pack. Release methods null those arrays
 * again and call System.gc() so the memory can be reclaimed. The draw methods read the loaded
 * images, so a screen's images must be loaded before it is drawn. onBuyItem steps through a shop
 * purchase dialog using Shop.step and reports each step through wrapText and the host's soft keys.
 */
package app.ui;

import game.model.DialogState;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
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
    public static final int screenHeight = 320;
    public static int fontOffsetY;
    public static final int SCREEN_WIDTH = 240;
    public static final float scale = 1.0F;
    public static final float SCALE_Y = 1.0F;
    public static int digitMode;
    public static boolean inMenu;
    public static final int NO_SELECTION = 0;
    public static int[] slotValues;
    public static final int SLOT_COUNT = 5;
    /**
     * The five entries add up to 38, and each entry is the size of one block in a run of
     * consecutive entries.
     */
    public static int[] bonusTable;
    /**
     * Running start offsets for the bonusTable blocks: 0, then 0+14=14, 14+6=20, 20+9=29, 29+5=34.
     * Both tables must change together.
     */
    public static int[] bonusOffsets;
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
    private static int frameCounter;
    public static int tickCount;
    private int sceneTimer;
    private int hpPointsSp;
    public static Graphics graphics;
    Image[] effectImages;
    public static int menuState;
    int cursor;
    public static int selectedIndex;
    public static int stageIndex;
    public static int stageState;
    public static int screenMode;
    Image[] partnerImages5;
    int animFrame;
    Image[] itemImages2;
    public static int pageNumber;
    Image[] zenJukuSlotImages;
    /**
     * Per-row pair of coinImages indices, selected image first and unselected second.
     * showConfirmMenu fills rows 0 to 2.
     */
    int[][] cellCoords;
    /**
     * Per-row image sizes: entries 0 and 1 are used when the row is selected, entries 2 and 3 when
     * it is not.
     */
    int[][] frameSizes;
    /**
     * Per-row position: entry 0 is x and entry 2 is y. Entry 1 is set to -1 and drawItemRows does
     * not read it.
     */
    int[][] boxBounds;
    /**
     * X position of the selection arrow that drawItemRows draws beside the chosen row.
     */
    int menuX;
    long lastTime;
    public static int cursorX;
    public static int cursorY;
    int animStep;
    private Image[] wrapLines;
    Image[] iconImages;
    Image[] introImages;
    Image[] cursorImages;
    public static Image[] numberImages;
    private Image[] wrapLineWidths;
    Image[] bossImages;
    byte mode;
    private int offsetX;
    private int offsetY;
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
    Image[] introImages2;
    Image[] cardImages;
    Image[] roleImages;
    Image[] spiritImages;
    Image[] partnerImages;
    Image[] relicImages;
    Image[] coinImages;
    Image[] digitImages2;
    Image[] digitImages3;
    Image arrowImage;
    private Image[] digitImages;
    Image[] overviewImages;
    static Image[] skillImages;
    static Image[] labelImages;
    Image[] bossImages2;
    Image[] bottomImages6;
    Image[] bottomImages5;
    public static Image[] faceImages;
    public static Image[] badgeImages;
    public static Image[] auraImages;
    public static Image[][] bullNpcImages;
    public static Image[] flagImages;
    public static Image[][] npcImages;
    public static Image[][] bottomFireImages;
    Image[] partnerImages3;
    Image[] partnerImages4;
    Image[] shabManImages;
    Image[] shabManImages2;
    Image panelImage;
    Image[] itemImages;
    Image[] chapterImages;
    Image[] gfxImages;
    Image partnerImages2;
    Image[] atkImages2;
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
    public static int barX;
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
    int scrollX;
    int scrollY;
    int scrollMinY;
    int scrollMaxY;
    int targetIndex;
    public static int loadProgress;
    public static Image[] buttonImages;
    private ResourceLoader imageLoader;
    public static Image logoImage;
    Host controller;
    public static Image[] fontImages;
    public static final int CANVAS_WIDTH = 240;
    private int hintTimer;
    public static int menuLevel;
    private static String[] resourceStrings;
    /**
     * Holds the packed resource table that the static initializer reads from the jar resource
     * "/_bb".
     */
    private static byte[] data;
    private int guardCounter = 0;
    private int guardState;
    private long guardTime;
    private static long guardClock;
    private static MIDlet midlet;
    private Image guardImage;
    private byte guardMode = 2;
    private final byte[] guardBuffer = new byte[256];
    private int guardIndex;
    private int guardLength;
    private int guardOffset;
    private int guardStep;
    private int guardLimit;
    private int guardCount;
    private int guardFlags;
    private long guardDeadline;
    private int guardSize;
    private byte[] guardBytes;
    private int[] guardTable;
    private static int guardSeed;
    private static int guardWord0 = 19526;
    private static long guardWord1 = 972741015;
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
    private static int guardWord14 = 810936189;
    private static long guardWord15 = 888287434;
    private static int guardWord16 = -480639632;
    private static long guardWord17 = 158009809;
    private static int guardWord18 = 466586879;
    private static long guardWord19 = 168915526;

    static {
        // Runs once when the class loads, before any Renderer is constructed, so the static image
        // arrays and layout values exist before the constructor runs.
        resourceStrings = new String[20];
        data = new byte[4150];
        guardSeed = 0;
        fontOffsetY = 0;
        viewWidth = 240;
        slotValues = null;
        slotValues = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        keyState = 0;
        bonusTable = new int[] { 14, 6, 9, 5, 4 };
        bonusOffsets = new int[] { 0, 14, 20, 29, 34 };
        dialogX = 125;
        dialogY = 130;
        flashTimer = 0;
        digitMode = 0;
        barX = 30;
        barY = 158;
        numberImages = new Image[19];
        skillImages = new Image[23];
        labelImages = new Image[11];
        fontImages = new Image[16];
        cornerImages = new Image[4];
        faceImages = new Image[4];
        badgeImages = new Image[4];
        flagImages = new Image[4];
        bullNpcImages = new Image[7][12];
        bottomFireImages = new Image[11][4];
        npcImages = new Image[9][4];
        auraImages = new Image[4];
        buttonImages = new Image[8];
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
    public Renderer(Host controller, ResourceLoader imageLoader) {
        boxBounds = new int[7][3];
        frameSizes = new int[7][4];
        cellCoords = new int[7][2];
        introImages = new Image[22];
        cursorImages = new Image[2];
        iconImages = new Image[10];
        bossImages = new Image[6];
        introImages2 = new Image[13];
        overviewImages = new Image[24];
        cardImages = new Image[25];
        coinImages = new Image[28];
        roleImages = new Image[39];
        spiritImages = new Image[26];
        partnerImages = new Image[26];
        relicImages = new Image[26];
        bossImages2 = new Image[20];
        chapterImages = new Image[47];
        itemImages = new Image[15];
        gfxImages = new Image[48];
        bottomImages5 = new Image[5];
        bottomImages6 = new Image[5];
        partnerImages3 = new Image[10];
        partnerImages4 = new Image[10];
        shabManImages = new Image[10];
        shabManImages2 = new Image[10];
        digitImages2 = new Image[10];
        digitImages3 = new Image[10];
        atkImages2 = new Image[10];
        zenJukuSlotImages = new Image[6];
        partnerImages5 = new Image[4];
        itemImages2 = new Image[3];
        effectImages = new Image[5];
        stylePointsSp = new int[120];
        rowCount = 6;
        // rowDurations, itemIds and itemDurations2 are parallel six-entry tables, one entry per
        // row for rowCount = 6. All three must stay the same length.
        rowDurations = new int[] { 1, 2, 3, 4, 5, 6 };
        itemIds = new int[] { 105, 106, 103, 27, 22, 0 };
        itemDurations2 = new int[] { 1, 1, 1, 3, 1, 5 };
        digitImages = new Image[11];
        hpPointsSp = 0;
        sceneTimer = 0;
        hintTimer = 0;
        frame = new Image[2];
        wrapLines = new Image[4];
        wrapLineWidths = new Image[14];
        this.controller = controller;
        this.imageLoader = imageLoader;
    }

    /**
     * Draws the left panel at x=0 and the right panel flush with the right edge, at 240 minus its
     * width, so the right panel lines up whatever its width.
     */
    void drawBottomSideImages() {
        drawImageAt(0, 189, 20, 64, introImages2[3]);
        drawImageAt(240 - introImages2[6].getWidth(), 189, 20, 64, introImages2[6]);
    }

    /**
     * Fills the whole 240x320 screen with a flat colour, then draws the side panels from top to
     * bottom, and banners only when GameState.bannerVisible is set.
     */
    public void paintBackground() {
        graphics.setColor(241, 200, 116);
        graphics.fillRect(0, 0, 240, 320);
        drawTopSideImages();
        drawMidSideImages();
        drawBottomSideImages();
        if(GameState.bannerVisible) {
            drawBanners();
        }
    }

    void drawMidSideImages() {
        drawImageAt(0, 66, 20, 123, introImages2[2]);
        drawImageAt(240 - introImages2[5].getWidth(), 66, 20, 123, introImages2[5]);
    }

    void drawTopSideImages() {
        drawImageAt(0, 0, 21, 66, introImages2[1]);
        drawImageAt(240 - introImages2[4].getWidth(), 0, 21, 66, introImages2[4]);
    }

    /**
     * Undoes loadImages. introImages2 slots 1 to 6, used by the side panels, are left alone, so
     * paintBackground still works after this call.
     */
    public void releaseImages2() {
        arrowImage = null;
        // Slots 7 to 12 are the ones loadImages filled from pack 0.
        for (int i = 7; i <= 12; i++) {
            introImages2[i] = null;
        }
        for (int i = 0; i < 25; i++) {
            cardImages[i] = null;
        }
        for (int i = 0; i < 24; i++) {
            coinImages[i] = null;
        }
        for (int i = 0; i <= 38; i++) {
            roleImages[i] = null;
        }
        // Only the first nine entries are cleared, because loadImages fills only
        // bossImages2[0..8].
        for (int i = 0; i < 9; i++) {
            bossImages2[i] = null;
        }
        for (int i = 0; i <= 25; i++) {
            spiritImages[i] = null;
            partnerImages[i] = null;
            relicImages[i] = null;
        }
        for (int i = 0; i <= 4; i++) {
            bottomImages5[i] = null;
            bottomImages6[i] = null;
        }
        partnerImages2 = null;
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
    public void loadImages() {
        try {
            // Every getImage call on pack 0 must come between this openPack and the closePack
            // below.
            imageLoader.openPack((byte)0);

            for (int i = 7; i <= 12; i++) {
                introImages2[i] = imageLoader.getImage((byte)0, i - 7);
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

            // The six strided lines together cover roleImages[0..35] with no skips, and the loop
            // after this covers 36 to 38. With skip at 14, role i reads pack entry i+42.
            for (int i = 0; i <= 5; i++) {
                roleImages[i] = imageLoader.getImage((byte)0, i + 56 - skip);
                roleImages[i + 6] = imageLoader.getImage((byte)0, i + 6 + 56 - skip);
                roleImages[i + 12] = imageLoader.getImage((byte)0, i + 12 + 56 - skip);
                roleImages[i + 18] = imageLoader.getImage((byte)0, i + 18 + 56 - skip);
                roleImages[i + 24] = imageLoader.getImage((byte)0, i + 24 + 56 - skip);
                roleImages[i + 30] = imageLoader.getImage((byte)0, i + 30 + 56 - skip);
            }

            for (int i = 36; i <= 38; i++) {
                roleImages[i] = imageLoader.getImage((byte)0, i + 56 - skip);
            }

            for (int i = 0; i <= 8; i++) {
                bossImages2[i] = imageLoader.getImage((byte)0, i + 95 - skip);
            }

            for (int i = 0; i <= 25; i++) {
                spiritImages[i] = imageLoader.getImage((byte)0, i + 104 - skip);
                partnerImages[i] = imageLoader.getImage((byte)0, i + 130 - skip);
                relicImages[i] = imageLoader.getImage((byte)0, i + 156 - skip);
            }

            // Eleven more pack slots are skipped before the overview images. skip becomes 25, so
            // overviewImages[0] reads entry 168, which is the entry right after relicImages[25] at
            // 156+25-14=167.
            skip += 11;

            for (int i = 0; i < 24; i++) {
                overviewImages[i] = imageLoader.getImage((byte)0, 193 + i - skip);
            }

            imageLoader.closePack((byte)0);

            // Pack 9 alternates between the two bottom arrays, with even entries going to
            // bottomImages5 and odd entries to bottomImages6, and entry 10 is the single
            // partnerImages2 image.
            imageLoader.openPack((byte)9);

            for (int i = 0; i <= 4; i++) {
                bottomImages5[i] = imageLoader.getImage((byte)9, i * 2);
                bottomImages6[i] = imageLoader.getImage((byte)9, i * 2 + 1);
            }

            partnerImages2 = imageLoader.getImage((byte)9, 10);
            imageLoader.closePack((byte)9);
        } catch (Exception e) {
            System.out.println("BojinImgInit() Error!");
        }
    }

    /**
     * Lays out and draws a three-row menu with the row at index selected highlighted. It first
     * fills the shared row tables (boxBounds, frameSizes, cellCoords) that drawItemRows reads,
     * then draws the frame, the panels and the rows.
     */
    public void showConfirmMenu(int selected) {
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
        // coinImages indices 0, 1, 2, 3, 6 and 7 all map to pack slots that loadImages actually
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
        Texts.setPage(0);
        drawStageTab();
        drawItemRows(selected, 3, false);

        // In tutorial mode a single confirm soft key is shown and chapter title 1 is drawn over
        // the menu.
        if (Settings.tutorialMode) {
            controller.setSoftKeys("\u78ba\u8a8d", "");
            drawChapterTitle(1);
        }

        drawBanners();
    }

    /**
     * Draws the static menu frame once: later calls do nothing until something clears
     * GameState.frameDrawn.
     */
    public void drawMenuFrame() {
        // The flag is set before drawing, so a nested call made during drawing returns at once
        // instead of drawing again.
        if (GameState.frameDrawn == true) {
            return;
        }

        GameState.frameDrawn = true;
        paintBackground();
        drawImageAt(0, 22, 106, 50, introImages2[7]);
        drawImageAt(0, 72, 55, 34, introImages2[8]);
        drawImageAt(140, 21, 102, 44, introImages2[9]);
        drawImageAt(186, 71, 56, 33, introImages2[10]);
        drawImageHCenter(0, 133, 240, 102, introImages2[11]);
        drawImageHCenter(0, 235, 240, 64, introImages2[12]);
        drawBanners();
    }

    /**
     * Draws the first count rows from the row tables, so count must not exceed the number of rows
     * the caller filled, and no more than 7. For selected=1, the arrow goes at (menuX, row y + 6)
     * and the row is drawn with coinImages[2] at size 26x17.
     */
    public void drawItemRows(int selected, int count, boolean flag) {
        int unused = 0;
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
        int unused = 0;
        int n = 0;
        if (count == 2) {
            n = 3;
        } else if (count == 3) {
            n = 2;
        }
        for (int i = 0; i < n; i++) {
            bottomFireImages[index][i] = null;
        }
    }

    /**
     * Fills one row of bottomFireImages from pack 16. Only types 2 and 3 load anything; any other
     * type opens and closes the pack and leaves the row unchanged.
     */
    public void loadBottomFireImages(int index, int type) {
        try {
            imageLoader.openPack((byte)16);

            // Type 3 loads pack entry 0 into both of its slots.
            if (type == 3) {
                bottomFireImages[index][0] = imageLoader.getImage((byte)16, 0);
                bottomFireImages[index][1] = imageLoader.getImage((byte)16, 0);
            }
            else if (type == 2) {
                bottomFireImages[index][0] = imageLoader.getImage((byte)16, 1);
                bottomFireImages[index][1] = imageLoader.getImage((byte)16, 2);
                bottomFireImages[index][2] = imageLoader.getImage((byte)16, 3);
            }

            imageLoader.closePack((byte)16);

        } catch (Exception e) {
            System.out.println("BottomFireInit() Error");
        }
    }

    /**
     * Clears entries 0 to 6 of one bullNpcImages row, which are the seven that loadBullNpcImages
     * fills, out of a row length of 12.
     */
    public void releaseBullNpcImages(int index) {
        int unused = 0;
        for (int i = 0; i < 7; i++) {
            bullNpcImages[index][i] = null;
        }
        System.gc();
    }

    /**
     * Loads seven images for one bullNpcImages row from pack 17. The second parameter is not read.
     */
    public void loadBullNpcImages(int index, int unused) {
        try {
            imageLoader.openPack((byte)17);
            bullNpcImages[index][0] = imageLoader.getImage((byte)17, 0);
            bullNpcImages[index][1] = imageLoader.getImage((byte)17, 1);
            bullNpcImages[index][2] = imageLoader.getImage((byte)17, 2);
            bullNpcImages[index][3] = imageLoader.getImage((byte)17, 3);
            // Entries 4 and 5 of the pack are swapped here, and entry 5 is loaded a second time
            // into slot 6.
            bullNpcImages[index][4] = imageLoader.getImage((byte)17, 5);
            bullNpcImages[index][5] = imageLoader.getImage((byte)17, 4);
            bullNpcImages[index][6] = imageLoader.getImage((byte)17, 5);
            imageLoader.closePack((byte)17);
        } catch (Exception e) {
            System.out.println("BullNpcInit() Error");
        }
    }

    /**
     * Passes the current isBusy value to setLoading, so the busy state that onBuyItem set at its
     * last step is what takes effect.
     */
    public void onCancel(int index, boolean flag) {
        setLoading(isBusy);
    }

    /**
     * Advances one step of the role shop each time it is called, based on Shop.step. Each step
     * writes the text to show through wrapText, sets isBusy, and sets the two soft-key labels.
     * index selects the entry in GameData.roles.
     */
    public void onBuyItem(int index, boolean flag) {
        // Step 0 shows the role name, a price column, the player's coins, and the role
        // description. roleId is 1-based, so the description is taken from roleId - 1.
        if (Shop.step == 0) {
            // The first three roles show a fixed label instead of a price, owned roles show a
            // different fixed label, and all others show their price.
            if (index == 0 || index == 1 || index == 2) {
                wrapText(new StringBuffer().append("#[").append(GameData.roles[index].name).append("]&|#").append("\u57fa\u672c").append("&/").append("\u64c1\u6709").append("#").append(GameData.player.coins).append("\\|\r\n").append(Texts.roleDescriptions[GameData.roles[index].roleId - 1]).toString());
            } else if (GameData.roles[index].owned == 1) {
                wrapText(new StringBuffer().append("#[").append(GameData.roles[index].name).append("]&|#").append("\u8cfc\u8cb7").append("&/").append("\u64c1\u6709").append("#").append(GameData.player.coins).append("\\|\r\n").append(Texts.roleDescriptions[GameData.roles[index].roleId - 1]).toString());
            } else {
                wrapText(new StringBuffer().append("#[").append(GameData.roles[index].name).append("]&|#").append(GameData.roles[index].price).append("&/").append("\u64c1\u6709").append("#").append(GameData.player.coins).append("\\|\r\n").append(Texts.roleDescriptions[GameData.roles[index].roleId - 1]).toString());
            }
            isBusy = false;
            controller.setSoftKeys("\u8cfc\u8cb7", "\u8fd4\u56de");
        } else if (Shop.step == 1) {
            if (GameData.player.coins >= GameData.roles[index].price) {
                DialogState what = controller.getInventory().findWeapon(GameData.roles[index].weaponId);
                wrapText(new StringBuffer().append("#[").append(GameData.roles[index].name).append("]&").append("\u8981\u8cfc\u8cb7\u55ce?").append("|\r\n").append("\u57fa\u672c\u6b66\u5668").append(" #[").append(what.name).append("]& ").append("\u9ad4\u529b\u503c").append(" #[").append(GameData.roles[index].hp).append("]&|\r\n").append("\u653b\u64ca\u529b").append("#[").append(GameData.roles[index].attack).append("]& ").append("\u5fc5\u6bba\u6280").append(" #[").append(GameData.roles[index].special).append("]&").toString());
                // isBusy stays true while the confirmation is on screen. This step does not change
                // Shop.step.
                isBusy = true;
                controller.setSoftKeys("\u78ba\u8a8d", "\u53d6\u6d88");
            } else {
                // When the player cannot afford the role, an owned role moves to step 3 with one
                // of two notices, chosen by whether roleId is 1, 2 or 3. An unowned role moves to
                // step 2 with a message saying the player lacks coins.
                if (GameData.roles[index].owned == 1) {
                    if (GameData.roles[index].roleId == 1 || GameData.roles[index].roleId == 2 || GameData.roles[index].roleId == 3) {
                        Shop.step = 3;
                        wrapText("\u521d\u59cb\u89d2\u8272\u3002");
                        isBusy = false;
                        controller.setSoftKeys("\u78ba\u8a8d", Texts.backLabel);
                    } else {
                        Shop.step = 3;
                        wrapText("\u5df2\u7d93\u8cfc\u8cb7\u7684\u4e3b\u89d2\u3002");
                        isBusy = false;
                        controller.setSoftKeys("\u78ba\u8a8d", Texts.backLabel);
                    }
                } else {
                    Shop.step = 2;
                    wrapText("\u9322\u5e63\u4e0d\u5920\u3002");
                    isBusy = false;
                    controller.setSoftKeys("\u78ba\u8a8d", Texts.backLabel);
                }
            }
        } else if (Shop.step == 2) {
            if (GameData.roles[index].roleId == 1 || GameData.roles[index].roleId == 2 || GameData.roles[index].roleId == 3) {
                Shop.step = 3;
                wrapText("\u521d\u59cb\u89d2\u8272\u3002");
                isBusy = true;
                controller.setSoftKeys("\u78ba\u8a8d", Texts.backLabel);
            } else {
                Shop.step = 3;
                wrapText("\u5df2\u7d93\u8cfc\u8cb7\u7684\u4e3b\u89d2\u3002");
                isBusy = false;
                controller.setSoftKeys("\u78ba\u8a8d", Texts.backLabel);
            }
        } else if (Shop.step == 3) {
            controller.getSound().play(2, false, Sounds.purchase, 2);
            GameData.player.roleCount++;
            GameData.roles[index].owned = 1;
            // The coins are taken before save() below, so the saved data includes the new balance.
            GameData.player.coins -= GameData.roles[index].price;
            controller.getInventory().addRole(GameData.roles[index]);
            DialogState what = controller.getInventory().findWeapon(GameData.roles[index].weaponId);
            // The weapon is added only when findWeapon returns one. The role is still added and
            // selected when it does not.
            if (what != null) {
                controller.getInventory().addWeapon(what);
            }
            controller.getInventory().selectRole(GameData.roles[index]);
            controller.getInventory().save();
            wrapText(new StringBuffer().append("#[").append(GameData.roles[index].name).append("]&").append("\u4e3b\u89d2\u8cfc\u8cb7\u5b8c\u6210\u3002").append("|").toString());
            isBusy = false;
            controller.setSoftKeys("\u78ba\u8a8d", Texts.backLabel);
        }
    }

    /**
     * drawMenuFrame does nothing here if the frame flag is still set, so in that case this call
     * only updates the loading state from isBusy.
     */
    public void onReturn(int index, boolean flag) {
        drawMenuFrame();
        setLoading(isBusy);
    }
}
