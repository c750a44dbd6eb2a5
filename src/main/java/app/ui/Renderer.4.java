/*
 * Draws the game's 240x320 screens through MIDP Graphics: framed message boxes, the game menu, the
 * fail page, scrolling story text, and the title and boss panels. It also fills image arrays from
 * numbered groups of imageLoader. Every drawing call goes through the static graphics field, so
 * that field must be set before any draw. Most helpers add the static offsetX2/offsetY shift, so a
 * caller that changes those offsets moves everything drawn after it. Image sets come in load/clear
 * pairs: a loader opens a group, copies images into fixed array slots and unloads the group, and
 * the matching clear nulls the same slots. The story pages scroll by an offset and set
 * StageEngine.step to 1000 once their text has scrolled past its limit.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer extends Canvas implements Runnable {
    /**
     * Screen height in pixels; drawCornerImages measures its bottom corners from it. The width of
     * 240 (0xF0) is written inline throughout.
     */
    public static final int screenHeight = 320;
    /**
     * Divisor used by the "Float" draw helpers. At 1.0, x / scale leaves every coordinate
     * unchanged apart from the float-to-int cast.
     */
    public static final float scale = 1.F;
    public static final float SCALE_Y = 1.F;
    /**
     * Supplies the game, message box, overlay, dialogs, navigator and screens objects that the
     * methods here call into.
     */
    MainCanvas controller;

    /**
     * Shared drawing context for every method here; a null value makes any draw call fail.
     */
    public static Graphics graphics;
    /**
     * Extra upward shift applied to every string drawn by drawTextAt and drawCenteredLine.
     */
    public static int fontOffsetY = 0;

    public static Image[] images;

    public static int[] itemCounts2;
    public static int[] itemStartIndexes;
    public static Image[] bottomImages;
    public static Image[] tiles;
    public static Image endingImage;
    public static Image[] effectImages2;
    private Image[] cornerImages2;
    private ImageBank imageLoader;
    public static Image[] charImages;
    /**
     * Row 0 uses slots 0-9 (loadDongTakImages and clearNpcImages). Other rows use only slots 2-6
     * (loadNpcImages and clearNpcRow).
     */
    public static Image[][] bossImages;

    int[] counts;

    int[] costTable;
    int listCount;

    Image[] bannerImages;
    Image[] effectIcons;
    Image[] bossIcons;
    Image[] iconImages;
    Image[] overlayImages;

    Image backgroundImage2;

    /**
     * Global horizontal shift added by most draw helpers; drawFrameBox zeroes it while drawing and
     * then restores it.
     */
    public static int offsetX2;
    public static int offsetY;
    Image arrowImage;

    int cursor;
    public static int messageIndex;
    int menuX;

    /**
     * Frame counter for drawTitleAnimation; it cycles through 0..6.
     */
    private static int animFrame2;
    public static int selectedItem;
    public static String[] labels;


    byte buyState;

    Image[] backgrounds;

    Image[] buttonImages;

    public static int panelMode = 0;



    public static int barWidth;


    public static Image panelImage;


    public static Image[] gameTextImages;

    public static int digitMode = 0;

    Image[] dialogIcons, digitImagesLarge;
    private int alignMode, boundsW, boundsX, boundsH;
    int cursorX;
    private int pageIndex;


    int[][] cellCoords;

    int[][] boxBounds;

    int[][] frameSizes;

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
        graphics.drawImage(backgrounds[0], (240 - backgrounds[0].getWidth()) / 2, 0, 0x14);
        graphics.drawImage(backgrounds[0], (240 - backgrounds[0].getWidth()) / 2, 320 - backgrounds[0].getHeight(), 0x14);
    }

    /**
     * Shifts the start left by half the string width, so centerX becomes the text's midpoint.
     */
    void drawCenteredText(int centerX, int baseY, String text) {
        drawTextAt(centerX - getStringWidth(text, -1) / 2, baseY, text);
    }

    /**
     * Draws a nine-slice frame from the atlas backgroundImage2. The code uses centerX as the box's
     * left edge and x as its top edge. Corners are 19x19 tiles taken from atlas points (0,0),
     * (109,0), (0,71) and (109,71). Edges repeat 90-wide or 52-tall strips, with a shorter tail
     * strip at the end.
     */
    private void drawFrameBox(int centerX, int x, int width, int height) {
        // 畫出不透明的背景
        graphics.setColor(0, 0, 0);
        graphics.fillRect(centerX + 19, x + 19, width - 38, height - 38);

        //畫出對話框的外觀
        int offsetX = offsetX2;
        int offsetY2 = offsetY;
        // The offsets are zeroed for the whole frame and restored at the end, so callers see them
        // unchanged afterwards.
        offsetX2 = offsetY = 0;

        drawClippedImage(backgroundImage2, centerX, x, 19, 19, 0, 0);
        drawClippedImage(backgroundImage2, centerX + width - 19, x, 19, 19, 0x6D, 0);

        drawClippedImage(backgroundImage2, centerX, x + height - 19, 19, 19, 0, 0x47);
        drawClippedImage(backgroundImage2, centerX + width - 19, x + height - 19, 19, 19, 0x6D, 0x47);

        // 畫出對話框上下的橫邊
        int xOffset = centerX + 19;
        int remain2 = width - 38;
        int bottomY = x + height - 19;
        // For width 160 the span is 122. One full 90-pixel strip is drawn, and the remaining 32
        // pixels are drawn as a tail below. A span of exactly 90 skips the loop and is drawn by
        // the tail alone.
        for (; remain2 > 90; remain2 -= 90) {
            drawClippedImage(backgroundImage2, xOffset, x, 90, 19, 19, 0);
            drawClippedImage(backgroundImage2, xOffset, bottomY, 90, 19, 19, 0x47);
            xOffset += 90;
        }

        if (remain2 > 0) {
            drawClippedImage(backgroundImage2, xOffset, x, remain2, 19, 19, 0);
            drawClippedImage(backgroundImage2, xOffset, bottomY, remain2, 19, 19, 0x47);
        }

        // 畫出對話框左右兩邊
        int xOffset2 = x + 19;
        int remain4 = height - 38;
        int rightX = centerX + width - 19;
        // For height 160 the span is 122: two 52-pixel strips (122 becomes 70, then 18), then an
        // 18-pixel tail.
        for (; remain4 > 52; remain4 -= 52) {
            drawClippedImage(backgroundImage2, centerX, xOffset2, 19, 52, 0, 0x13);
            drawClippedImage(backgroundImage2, rightX, xOffset2, 19, 52, 0x6D, 0x13);
            xOffset2 += 52;
        }

        if (remain4 > 0) {
            drawClippedImage(backgroundImage2, centerX, xOffset2, 19, remain4, 0, 0x13);
            drawClippedImage(backgroundImage2, rightX, xOffset2, 19, remain4, 0x6D, 0x13);
        }

        offsetX2 = offsetX;
        offsetY = offsetY2;
    }

    /**
     * Shows message number x, which is 1-based (Engine.messages[x - 1]), inside a 160x160 frame at
     * (40, 80). It records x in messageIndex.
     */
    void showMessageBox(int x) {
        String content = "";
        int screenW = 0xF0;
        String[] msgLines;
        int x2 = screenW / 2;
        drawFrameBox(x2 - 80, 80, 160, 160);

        messageIndex = x;
        msgLines = Screen.splitString(Engine.messages[x - 1], "\r\n");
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
            drawTextAt(x2 - graphics.getFont().stringWidth(msgLines[i]) / 2, startY, msgLines[i]);

            startY = startY + 14;
            startY = startY + 3;
        }

        graphics.setColor(0xff, 0, 0);
        // The fixed label is centred 22 pixels above the frame bottom (80 + 160 - 22 = 218), drawn
        // in red.
        drawTextAt(x2 - graphics.getFont().stringWidth("返回") / 2, 80 + 160 - 22, "返回");
    }

    /**
     * Anchor 20 is TOP|LEFT, so x and y, shifted by the global offsets, become the image's
     * top-left corner. A null image draws nothing; the same holds for every helper below.
     */
    public void drawImageAt(int x,int y,int w,int h,Image img) {
        if (img == null) return;
        graphics.drawImage(img, (x + offsetX2), (y + offsetY), 20);
    }

    public void drawImageHCenter(int lx, int ty, int rx, int by, Image img) {
        if (img == null) return;
        // Only ty positions the image vertically. Horizontally it is centred on the 240-wide
        // screen, e.g. an image 100 wide lands at x = 70 + offsetX2.
        graphics.drawImage(img,(240 - img.getWidth()) / 2 + offsetX2,(ty + offsetY),20);
    }

    public void drawImageHCenterFloat(int lx, int ty, int rx, int by, Image img) {
        if (img == null) return;
        graphics.drawImage(img,(240 - img.getWidth()) / 2 + offsetX2,(int) ((float) (ty + offsetY) / scale),20);
    }

    public void drawRegionHCenter(int x, int y, int x2, int y2, Image img) {
        if (img == null) return;
        // Transform 2 is Sprite.TRANS_MIRROR, so the whole image is drawn flipped left-to-right.
        // It is centred horizontally like drawImageHCenter.
        graphics.drawRegion(img, 0, 0, img.getWidth(),img.getHeight(), 2, (240 - img.getWidth()) / 2 + offsetX2,(int) ((float) (y + offsetY) / scale), 20);
    }

    public void drawImageCentered(int ox, int oy, int pw, int ph, Image img) {
        if (img == null) return;
        // Centres the image on both axes of the 240x320 screen, then applies the global offsets.
        graphics.drawImage(img, (240 - img.getWidth()) / 2 + offsetX2,
                (320 - img.getHeight()) / 2 + offsetY, 20);
    }

    public void drawRegionCentered(int ox, int oy, int pw, int ph, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0,
                img.getWidth(), img.getHeight(), 2, (240 - img.getWidth()) / 2 + offsetX2,
                (320 - img.getHeight()) / 2 + offsetY, 20);
    }

    public void drawRegionHCenterAtY(int xc, int y, int dxy, int dyx, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (240 - img.getWidth()) / 2 + offsetX2,
                (y + offsetY), 20);
    }

    public void drawImageAtFloatX(int x, int y, int width, int height, Image img) {
        if (img == null) return;
        graphics.drawImage(img,(int)((float) (x + offsetX2) / scale), (y + offsetY), 20);
    }

    public void drawImageAtFloat(int x, int y, int width, int height, Image img) {
        if (img == null) return;
        // Both coordinates are divided by scale. With scale at 1.0, (7 + offsetX2) / 1.0 gives
        // back 7 + offsetX2, so the result matches drawImageAt.
        graphics.drawImage(img, (int) ((float) (x + offsetX2) / scale), (int) ((float) (y + offsetY) / scale), 20);
    }

    public void drawRegionAtFloat(int x, int y, int vw, int vh, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (int) ((float) (x + offsetX2) / scale), (int) ((float) (y + offsetY) / scale), 20);
    }

    public void drawRegionAtFloatX(int rx2, int ry2, int rx1, int ry1, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (int) ((float) (rx2 + offsetX2) / scale), (ry2 + offsetY), 20);
    }

    public void drawImageOffset(int x, int y, Image img) {
        if (img == null) return;
        graphics.drawImage(img, (x + offsetX2), (y + offsetY), 20);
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
        int playerState = (Stage.config.index - 1) * 2;
        // The value from getSpriteIndex is measured against 146, so a result of 146 adds no
        // vertical shift and larger values push the sprite down.
        int yOff = controller.getGame().getSpriteIndex(BattleEngine.layout.x, BattleEngine.layout.y, Stage.cursor.row + Stage.config.offset) - 146;

        drawImageOffset(sx + spriteOffsets[playerState],
                sy + spriteOffsets[playerState + 1] + 25 + yOff, spriteImage);

    }

    void drawSpriteAt(int x, int y, Image spriteImage) {
        // Same height correction as drawPlayerSprite, but the column passed to getSpriteIndex is
        // the x coordinate itself.
        int yOff = controller.getGame().getSpriteIndex(BattleEngine.layout.x, BattleEngine.layout.y, x) - 146;
        drawImageOffset(x, y + yOff, spriteImage);
    }

    public void drawRegionOffset(int width, int height, Image img) {
        if (img == null) return;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, (width + offsetX2), (height + offsetY), 20);
    }

    void drawLeftText(int centerX, int baseY, String text) {
        drawTextAt(centerX, baseY, text);
    }

    public void drawNoSaveDialog() {
        graphics.setColor(0, 0, 0);
        drawHeader(63, 105, 117, 145, panelImage);
        // Centres the fixed label horizontally at y 145 on top of the panel drawn by drawHeader.
        drawTextAt((240 - graphics.getFont().stringWidth("無存檔")) / 2, 145, "無存檔");
    }

    void drawRightAlignedText(int baseX, int baseY, String text) {
        // Shifts the start left by the full string width, so baseX marks where the text ends.
        drawTextAt(baseX - getStringWidth(text, -1), baseY, text);
    }

    /**
     * Either argument may be -1 to skip that corner. Otherwise it indexes cornerImages2, and the
     * image is placed 4 pixels inside the bottom-left or bottom-right corner of the screen.
     */
    public void drawCornerImages(int leftCorner, int rightCorner) {
        int padding = 4;
        if (leftCorner != -1) {
            int tx = padding;
            int ty = screenHeight - cornerImages2[leftCorner].getHeight() - padding;
            graphics.drawImage(cornerImages2[leftCorner], tx, ty, 20);
        }
        if (rightCorner != -1) {
            int tx = 0xF0 - cornerImages2[rightCorner].getWidth() - padding;
            int ty = screenHeight - cornerImages2[rightCorner].getHeight() - padding;
            graphics.drawImage(cornerImages2[rightCorner], tx, ty, 20);
        }
    }

    public void drawTextAt(int textX,int textY,String text) {
        // Anchor 20 is TOP|LEFT. The text is raised by 2 pixels plus fontOffsetY, and the global
        // offsets are not added.
        graphics.drawString(text, textX, textY - 2 - fontOffsetY, 20);
    }

    public void drawCenteredLine(int lineIndex,String text) {
        // Horizontal centring uses the current font's width. Despite its name, lineIndex is used
        // as a pixel y, not a line number.
        int x = (240 - graphics.getFont().stringWidth(text)) / 2;
        graphics.drawString(text, x, lineIndex - 2 - fontOffsetY, 20);
    }

    /**
     * alignMode picks the layout: 0 centres on boundsX, a positive value starts at boundsX, and a
     * negative value ends at boundsX. The code uses boundsH as the running y and boundsW as the
     * step added after each call, so repeated calls stack lines.
     */
    void drawAlignedText(String text) {
        if (alignMode == 0)
            drawCenteredText(boundsX, boundsH, text);
        else if (alignMode > 0)
            drawLeftText(boundsX, boundsH, text);
        else
            drawRightAlignedText(boundsX, boundsH, text);
        boundsH += boundsW;
    }

    public void clearEffectImages() {
        for (int i = 0; i < 4; i++) {
            effectImages2[i] = null;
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
                effectImages2[idx] = imageLoader.getImage((byte) 22, idx);
            }

            if (flag) {
                effectImages2[3] = imageLoader.getImage((byte) 22, 3);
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
        graphics.fillRect(0,0, 240,320);

        int totalHeight = buttonImages[0].getHeight() + buttonImages[1].getHeight() + 5;
        int startY = (320 - totalHeight) / 2;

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
            graphics.fillRect(0, 22, 0xF0, 237);
        }
        BattleEngine.needsRedraw = true;
    }

    private void idle() {}

    public void clearNpcRow(int row) {
        int col = 0;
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
        int bgXpos = (0xF0 - backgroundImage2.getWidth()) / 2;
        int bgYpos = 35;
        int clearYStart = bgYpos + backgroundImage2.getHeight() + 2;
        int clearYStart2 = 0x11E;
        int topY, bottomY, great1;
        topY = 0;
        bottomY = clearYStart;
        great1 = 0xF0;

        graphics.setColor(0, 0, 0);
        graphics.fillRect(topY, -topY, great1, bottomY);

        // Blanks the 12-pixel strip starting at y 286, just under the scrolling text area, before
        // the corner icon is drawn over it.
        graphics.fillRect(0, clearYStart2, 0xF0, 12);

        drawImageAt(205, 288, 25, 6, dialogIcons[3]);

        drawImageAt(bgXpos, bgYpos, 0x80, 0x5A, backgroundImage2);
        drawImageAt(bgXpos + 7, bgYpos + 7, 0x73, 0x4C, dialogIcons[0]);

        // alternate between two frames
        if (animFrame2 % 2 == 0)
            drawImageAt(bgXpos + 44, bgYpos + 15, 0x45, 0x2F, dialogIcons[1]);
        else
            drawImageAt(bgXpos + 44, bgYpos + 15, 0x45, 0x2F, dialogIcons[2]);

        animFrame2++;
        // Values 0..6 make seven frames per cycle. Frames 6 and 0 are both even, so the first
        // image stays on screen for two frames at each wrap.
        if (animFrame2 > 6) {
            animFrame2 = 0;
        }

        drawBanners();
    }


    /**
     * Scrolls a fixed multi-line text upward as offset grows. The text starts at y 286 - offset,
     * inside the black area between the title image and y 286.
     */
    public void drawStoryText(int offset) {

        int y = 35 + backgroundImage2.getHeight() + 2;

        int height = 0x11E;
        int ytop = y;
        int localY2 = height - y;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, ytop, 0xF0, localY2);

        graphics.setColor(0xFF, 0xFF, 0xFF);
        // Each wrapped line takes 20 pixels, counted through drawWrappedLines' return value. The
        // lone " " lines in the text add blank rows.
        int linesTextY = 0x11E - offset;
        int lineh = 10;
        int totalLineCounter = 0;
        String fullText =
                "\u806f\u5408\u8ecd\u7d42\u65bc\u628a\u8463\u5353\u8d95\u51fa\u4e86\u7687\u5bae\u3002\r\n \r\n \r\n\u4ed6\u5011\u6536\u8cb7\u6c11\u5fc3\u70ba\u4e86\u91cd\u5efa\u570b\u5bb6\u9f4a\u5fc3\u5354\u529b\u3002\r\n \r\n \r\n\u4f46\u662f\u4e09\u570b\u7d71\u4e00\u5f8c\u7d71\u6cbb\u8005\u4f4d\u7f6e\u7a7a\u7f3a\u806f\u5408\u8ecd\u4e4b\u9593\u4e5f\u7522\u751f\u77db\u76fe\u4e26\u4e14\u77db\u76fe\u958b\u59cb\u9010\u6f38\u5347\u7d1a\u3002";
        String[] PaperLines = Screen.splitString(fullText, "\r\n");
        int li = 0;
        while (li < PaperLines.length) {

            totalLineCounter += drawWrappedLines(PaperLines[li],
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
     * When isFirstLoad is false it copies the three fixed tables, sets buyState to 3 and starts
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
            buyState = 3;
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
            controller.getMessageBox().startRequest(10, null, (byte) 5);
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
        graphics.fillRect(0, 0, 0xF0, shadowYPos);
        graphics.fillRect(0, 0x11E, 0xF0, 20);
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
     * Clears the whole screen, then draws the story text from y 286 - flag2. As flag2 grows the
     * text moves up, and the boss panel drawn last covers its top.
     */
    public void drawStoryPage(int flag2) {
        int storyline_bottom = 0x11E;

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 0xF0, 320);

        int storyline_y = storyline_bottom - flag2;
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
    public void drawMenu(int cursorIndex, int menuType, int selectedIndex) {
        String itemText;
        int itemCount = 0;
        drawPanel(BattleEngine.layout.x, BattleEngine.layout.y);
        drawHeader(63, 57, 117, 145, panelImage);
        graphics.setColor(0, 0, 0);

        if (menuType == 0) {
            int menuStartX = Screen.centerTextX(Engine.menuItems, 6, graphics);
            int menuStartY = (320 - panelImage.getHeight()) / 2;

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
            int panelY = (320 - panelImage.getHeight()) / 2;

            drawCenteredLine(panelY + 20, Engine.menuItems[2]);
            drawMenuButtons(cursorIndex);

        } else if (menuType == 2) {
            int kTextliem = (320 - panelImage.getHeight()) / 2;
            if (panelMode == 0) {
                graphics.setColor(0, 0, 0);
                drawCenteredLine(kTextliem + 15, Engine.menuItems[3]);

                int startX = Screen.centerTextX(Engine.subMenuItems, 5, graphics);
                int startY = kTextliem + 35;

                drawImageHCenter(98, kTextliem + 15, 45, 15, bottomImages[5]);

                for (int i = 0; i < 5; i++) {

                    int itemY = startY + i * 20;
                    if (i == selectedIndex) {
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.setColor(0xAC, 0x91, 0x59);
                    }
                    drawTextAt(startX, itemY, Engine.subMenuItems[i]);
                }
            } else if (panelMode == 1) {
                graphics.setColor(255, 0, 0);
                drawCenteredLine(kTextliem + 10, Engine.subMenuItems[selectedItem]);

                graphics.setColor(0, 0, 0);
                // Items of each category occupy a run of Engine.itemNames beginning at
                // itemStartIndexes[selectedItem]. selectedIndex picks the page within that run.
                String itemDesc = Engine.itemNames[itemStartIndexes[selectedItem] + selectedIndex];
                int textTopY = kTextliem + 40;
                drawLinesAligned(itemDesc, textTopY);
            }

            graphics.setColor(0xff, 0, 0);

            // page indicator "<current/total>"
            if (panelMode == 1) {
                // Shows the 1-based page over the category's count, e.g. selectedIndex 0 with 4
                // items gives "<1/4>".
                itemText = "<" + (selectedIndex + 1) + "/" + itemCounts2[selectedItem] + ">";
                int textX = (240 - MainCanvas.font.stringWidth(itemText)) / 2;
                int textY = kTextliem + 35 + 90;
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
        controller.getOverlay().updateStates();
        controller.getDialogs().clearState();
        controller.getNavigator().onExitKey();
        controller.getScreens().clearCache();
    }
}
