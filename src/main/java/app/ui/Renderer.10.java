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
package app.ui;

import game.model.DialogState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing code for scrolling text, dialogs, talk windows, wrapped text blocks,
// masks and the unit and equipment panels.
public class Renderer extends Canvas implements Runnable {

    /**
     * Logical screen width that wrapping, centring and the scrolling bar measure against.
     */
    public static final int SCREEN_WIDTH = 240;

    public static final float scale = 1.0F;

    public static final float SCALE_Y = 1.0F;

    /**
     * When false while KeyHandler.state is 17, the message bar and dialog also show the cost/2 of
     * 5 counter; showUnitStatus clears it on entry and sets it again only for its numbered menu.
     */
    public static boolean inMenu;

    /**
     * Text shown by drawScrollingText and applyLoadingState. It may hold colour markers and, for
     * the dialog, CRLF line breaks.
     */
    public static String message;

    /**
     * Passed unchanged to setLoading by closeWindow and hideOverlay. The status and revive prompts
     * set it to true.
     */
    public static boolean dialogOpen;

    /**
     * Horizontal position of the scrolling message. It is kept between frames so that each call
     * moves the text on from where the last call left it.
     */
    public static int scrollX;

    public static Graphics graphics;

    Image[] bannerImages;

    /**
     * Global offsets added only by drawSpritePair.
     */
    public static int offsetX2;

    public static int offsetY2;

    /**
     * Returned as is by getState.
     */
    byte buyState;

    Image[] backgrounds;

    Image[] cardImages;

    /**
     * Eleven mask images, indexes 0 to 10, filled by createMasks and cleared by releaseMasks.
     */
    private Image[] imgMask;

    /**
     * Bottom-bar images. The choice dialog uses indexes 4 to 18 and 20, the talk window uses 20 to
     * 22.
     */
    static Image[] bottomImagesC;

    Image[] bossImages2;

    public static Image[][] jobImages;

    public static Image[][] bossExtraImages;

    int[] counts;

    private static int tickCount;

    /**
     * Shown halved by integer division in the state-17 counter, so a cost of 7 reads as 3/5.
     */
    long cost;

    private ImageBank imageLoader;

    MainCanvas controller;

    public static Image[] images;

    private int idleCounter;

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

            int iTxtWidth = graphics.getFont().stringWidth(message);

            int iKenbiaoWidth = 0;

            // The counter width is reserved so that short messages start to its right and are not
            // covered by it.
            if (KeyHandler.state == 17 && inMenu == false) {

                String kn = "\u64c1\u6709:" + (cost / 2) + "/5";

                iKenbiaoWidth = graphics.getFont().stringWidth(kn) + 4;

            }

            // Text that fits is pinned just after the counter and does not move. Longer text moves
            // 8 pixels left on each call. With a text width of 300, scrollX wraps back to 240 once
            // it falls below -300.
            if ((iTxtWidth + iKenbiaoWidth) < SCREEN_WIDTH) {

                scrollX = iKenbiaoWidth;

            } else {

                scrollX -= 8;

                if (scrollX + iTxtWidth < 0) {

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

                boolean findFlg = false;

                for (int i = 0; i < n; i++) {

                    if (str.startsWith("#", i)) {

                        graphics.setColor(255, 255, 255);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        findFlg = true;

                        break;

                    } else if (str.startsWith("&", i)) {

                        graphics.setColor(255, 0, 0);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        findFlg = true;

                        break;

                    } else if (str.startsWith("|", i)) {

                        graphics.setColor(255, 255, 255);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        findFlg = true;

                        break;

                    } else if (str.startsWith("\\", i)) {

                        graphics.setColor(0, 255, 64);

                        s = str.substring(0, i);

                        str = str.substring(i + 1);

                        drawTextAt(scrollX + xOffset, yOffset + offsetY, s);

                        xOffset += MainCanvas.font.stringWidth(s);

                        findFlg = true;

                        break;

                    }

                }

                if (findFlg == true) {

                    n = str.length();

                } else {

                    drawTextAt(scrollX + xOffset, yOffset + offsetY, str);

                    n = 0;

                }

            }

            // The counter is drawn last, over a black box three pixels taller than the bar, so
            // scrolling text that passes under it is hidden.
            if (KeyHandler.state == 17 && inMenu == false) {

                String kenbiaoStr = "\u64c1\u6709:" + (cost / 2) + "/5";

                int kenbiaoStrWidth = graphics.getFont().stringWidth(kenbiaoStr);

                graphics.setColor(0, 0, 0);

                graphics.fillRect(0, yOffset, kenbiaoStrWidth + 4, 22);

                graphics.setColor(0, 255, 64);

                drawTextAt(2, yOffset + offsetY, kenbiaoStr);

            }

        }

        private void applyLoadingState(boolean asMask) {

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

                    boolean findFlg = false;

                    for (int j = 0; j < n; j++) {

                        if (str.startsWith("#", j)) {

                            graphics.setColor(255, 255, 255);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            findFlg = true;

                            break;

                        } else if (str.startsWith("&", j)) {

                            graphics.setColor(255, 0, 0);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            findFlg = true;

                            break;

                        } else if (str.startsWith("|", j)) {

                            graphics.setColor(255, 255, 255);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            findFlg = true;

                            break;

                        } else if (str.startsWith("\\", j)) {

                            graphics.setColor(0, 255, 64);

                            s = str.substring(0, j);

                            str = str.substring(j + 1);

                            drawTextAt(dialogX + xOffset, dialogY + i * 20 + offsetY, s);

                            xOffset += MainCanvas.font.stringWidth(s);

                            findFlg = true;

                            break;

                        }

                    }

                    if (findFlg == true) {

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
         * it picks both a row of pos1 and bottomImagesC index 4 + (choiceType-1)*2. That index is
         * 4 to 14, and its overlay sits one index higher.
         */
        void drawChoiceDialog(int choiceType, String leftLabel, String rightLabel, boolean applyState) {

            graphics.setColor(0, 0, 0);

            graphics.fillRect(0, 0, 240, 320);

            drawBanners();

            int[][] pos1 = {

                    {35, 193, 12, 34}, {35, 195, 19, 29}, {35, 196, 23, 28},

                    {35, 193, 37, 38}, {35, 191, 17, 44}, {35, 192, 15, 35}

            };

            // The width left over after both images is split into fifths. The left image sits one
            // fifth in and the right one four fifths in, after the left image. With widths of 80
            // and 60, spDlg is 20, x0 is 20 and x1 is 160.
            int spDlg = (SCREEN_WIDTH - bottomImagesC[4 + (choiceType - 1) * 2].getWidth()

                    - bottomImagesC[16].getWidth()) / 5;

            int x0 = spDlg;

            int y0 = 298 - bottomImagesC[4 + (choiceType - 1) * 2].getHeight();

            int x1 = spDlg * 4 + bottomImagesC[4 + (choiceType - 1) * 2].getWidth();

            int y1 = 298 - bottomImagesC[16].getHeight();

            drawImageOffset(x0, y0, bottomImagesC[4 + (choiceType - 1) * 2]);

            // Because step is reset to 0 below once it passes 35, the overlays show only while
            // step is 30 to 35.
            if (StageEngine.step >= 30 && leftLabel != null) {

                drawImageOffset(x0 + pos1[choiceType - 1][2], y0 + pos1[choiceType - 1][3],

                        bottomImagesC[5 + (choiceType - 1) * 2]);

            }

            drawImageOffset(x1, y1, bottomImagesC[16]);

            if (StageEngine.step >= 30 && rightLabel != null) {

                drawImageOffset(x1 + 7, y1 + 20, bottomImagesC[17]);

            }

            // Both label boxes sit 40 pixels above the top of the left image. The left box is
            // centred on the left image's right edge and the right box on the right image's left
            // edge.
            int boxY = y0 - 40;

            if (leftLabel != null) {

                int boxX = x0 + bottomImagesC[4 + (choiceType - 1) * 2].getWidth()

                        - bottomImagesC[18].getWidth() / 2;

                drawImageOffset(boxX, boxY, bottomImagesC[18]);

                graphics.setColor(250, 250, 250);

                drawCenteredText(leftLabel, boxX + bottomImagesC[18].getWidth() / 2, boxY + 4);

            }

            if (rightLabel != null) {

                int boxX = x1 - bottomImagesC[18].getWidth() / 2;

                drawRegionOffset(boxX, boxY, bottomImagesC[18]);

                graphics.setColor(250, 250, 250);

                drawCenteredText(rightLabel, boxX + bottomImagesC[18].getWidth() / 2, boxY + 4);

            }

            drawImageAt(210, 288, 25, 6, bottomImagesC[20]);

            drawHeaderNumbers(BattleEngine.selection.index, BattleEngine.selection.count);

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
        public void drawTalkNpc(int picNum, String talkIndex) {

            try {

                int x1 = 210 - bottomImagesC[21].getWidth();

                int y1 = 298 - bottomImagesC[21].getHeight();

                if (picNum == 24) {

                    drawImageOffset(x1, y1, bottomImagesC[21]);

                }

                if (talkIndex != null) {

                    int boxX = x1 - bottomImagesC[22].getWidth() / 2;

                    int boxY = y1 - 40;

                    drawImageOffset(boxX, boxY, bottomImagesC[22]);

                    graphics.setColor(250, 250, 250);

                    drawCenteredText(talkIndex, boxX + bottomImagesC[22].getWidth() / 2, boxY + 4);

                }

                drawImageAt(210, 288, 25, 6, bottomImagesC[20]);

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
         * Greedy wrap that works one character at a time. oneStr grows until its width is more
         * than 240 - 2*gap. Then the last text that fit (oneStr2) is drawn and a new line starts
         * with the character that overflowed. With a limit of 200 and 12-pixel characters, 16
         * characters (192 pixels) fit, and the 17th starts line two. Returns how many lines were
         * drawn, counting the optional smode heading. str must not be null.
         */
        public int drawWrappedText(String smode, String str, int sideMargin, int bottomLine, int gap) {

            int maxWidth = SCREEN_WIDTH - 2 * gap;

            int lineCount = 0;

            if (smode != null && smode.length() > 0) {

                drawTextAt(sideMargin, bottomLine, smode);

                lineCount++;

            }

            int sLen = str.length();

            String oneStr = "";

            String oneStr2 = "";

            int lineSpace = 20;

            for (int j = 0; j < sLen; j++) {

                String oneChar = str.substring(j, j + 1);

                oneStr = oneStr + oneChar;

                if (maxWidth < graphics.getFont().stringWidth(oneStr)) {

                    drawTextAt(sideMargin, bottomLine + lineCount * lineSpace, oneStr2);

                    oneStr = oneChar;

                    // An overflow on the final character leaves that character alone in oneStr2 so
                    // that the flush after the loop draws it.
                    if (j == sLen - 1) {

                        oneStr2 = new String(oneStr);

                    } else {

                        oneStr2 = null;

                    }

                    lineCount++;

                } else {

                    oneStr2 = new String(oneStr);

                }

            }

            // Flushes the partial last line. An empty str draws nothing here, so the result is 0,
            // or 1 if a heading was drawn.
            if (oneStr2.length() > 0) {

                drawTextAt(sideMargin, bottomLine + lineCount * lineSpace, oneStr2);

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

            String oneStr = "";

            String oneStr2 = "";

            int lineSpace = 20;

            for (int j = 0; j < sLen; j++) {

                String oneChar = str.substring(j, j + 1);

                oneStr = oneStr + oneChar;

                if (maxWidth < graphics.getFont().stringWidth(oneStr)) {

                    drawCenteredLine(y + lineCount * lineSpace, oneStr2);

                    oneStr = oneChar;

                    if (j == sLen - 1) {

                        oneStr2 = new String(oneStr);

                    } else {

                        oneStr2 = null;

                    }

                    lineCount++;

                } else {

                    oneStr2 = new String(oneStr);

                }

            }

            if (oneStr2.length() > 0) {

                drawCenteredLine(y + lineCount * lineSpace, oneStr2);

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
         * Only redraws the menu frame and passes the current dialogOpen flag to setLoading.
         */
        public void closeWindow(int type, boolean asMask) {

            drawMenuFrame();

            setLoading(dialogOpen);

        }

        /**
         * Draws the party panel, then shows a prompt chosen by GameState.reviveStep. At step 0 it
         * shows stats and equipment. At step 2 it offers a revive for 500 gold and moves to step
         * 1, or to step 4 if gold is short. At step 3 it carries out the revive and goes back to
         * step 0. At step 10, or when outroMode is 0, it shows the numbered menu and moves to step
         * 6. Any other step draws only the panel.
         */
        public void showUnitStatus(int charNo, boolean asMask) {

            inMenu = false;

            String s1 = "";

            String s2 = "";

            String s3 = "";

            String s4 = "";

            String s5 = "";

            drawPartyPanel(GameState.panelKind, GameDatabase.userInfo.level, 0, false, true);

            DialogState tbl = controller.getSettings().findStoreItem(GameDatabase.charStoreCache[charNo].weaponId);

            s1 = new String(tbl.name);

            // Empty slots get strings of spaces in place of a name, so the marker layout of the
            // status text keeps its shape.
            if (GameDatabase.charStoreCache[charNo].horseId > 0) {

                tbl = controller.getSettings().findStoreItem(GameDatabase.charStoreCache[charNo].horseId);

                s2 = new String(tbl.name);

            } else {

                s2 = "        ";

            }

            if (GameDatabase.charStoreCache[charNo].tacticId > 0) {

                tbl = controller.getSettings().findStoreItem(GameDatabase.charStoreCache[charNo].tacticId);

                s3 = new String(tbl.name);

            } else {

                s3 = "      ";

            }

            // The accessory name is looked up but then replaced by the face item below
            if (GameDatabase.charStoreCache[charNo].accessoryId > 0) {

                tbl = controller.getSettings().findStoreItem(GameDatabase.charStoreCache[charNo].accessoryId);

                s4 = new String(tbl.name);

            } else {

                s4 = "    ";

            }

            if (GameDatabase.charStoreCache[charNo].equipId > 0) {

                tbl = controller.getSettings().findStoreItem(GameDatabase.charStoreCache[charNo].equipId);

                s5 = new String(tbl.name);

            } else {

                s5 = "        ";

            }

            if (GameDatabase.charStoreCache[charNo].faceItemId > 0) {

                s4 = Engine.itemNames[GameDatabase.charStoreCache[charNo].faceItemId - 1];

            } else {

                s4 = "      ";

            }

            if (GameState.reviveStep == 0) {

                // Each label runs up to "#" and is drawn white, each bracketed value runs up to
                // "&" and is drawn red, and "|" ends a line's runs before the CRLF.
                wrapText(

                        new StringBuffer().append("\u9ad4\u529b#[").append(GameDatabase.charStoreCache[charNo].maxHp)

                                .append("]&").append(

                                "\u653b\u64ca\u529b")

                                .append("#[")

                                .append(GameDatabase.charStoreCache[charNo].attack)

                                .append("]&").append(

                                "\u5fc5\u6bba\u6280")

                                .append("#[").append(GameDatabase.charStoreCache[charNo].specialSkill).append(

                                "]&|\r\n").append(

                                "\u6b66\u5668").append(":#").append(

                                s1).append("&").append(

                                "\u99ac").append(":#").append(

                                s2).append("&|").append(

                                "\u9762\u5177").append(":#").append(

                                s4).append("&|\r\n").append(

                                "\u5175\u6cd5").append(":#").append(

                                s3).append("&").append(

                                "\u88dd\u5099").append(":#").append(

                                s5).append("&|")

                                .toString()

                );

                dialogOpen = true;

                controller.setCredentials("\u78ba\u8a8d", "\u53d6\u6d88");

            } else if (GameState.reviveStep == 2) {

                // The gold check is made here, but the 500 is only deducted at step 3, after the
                // player confirms.
                if (GameDatabase.userInfo.gold >= 500) {

                    GameState.reviveStep = 1;

                    wrapText(

                            new StringBuffer().append("#[")

                                    .append(GameDatabase.charStoreCache[charNo].name)

                                    .append("]& \u4e3b\u89d2\u9663\u4ea1\u3002|\r\n").append(

                                    "\u5fa9\u6d3b\u4e3b\u89d2\u9700\u8981\u6d88\u8017#[500\u91d1\u5e63]\u3002|\r\n")

                                    .append(

                                            "#\u8981\u5fa9\u6d3b\u55ce?|\r\n"

                                    )

                                    .toString()

                    );

                    dialogOpen = true;

                    controller.setCredentials("\u78ba\u8a8d", "\u53d6\u6d88");

                } else {

                    GameState.reviveStep = 4;

                    wrapText(

                            "\u4e3b\u89d2\u9663\u4ea1\u3002|\r\n" + "\u5fa9\u6d3b\u8cbb\u7528\u4e0d\u5920\u3002"

                    );

                    dialogOpen = true;

                    controller.setCredentials("\u78ba\u8a8d", Engine.closeLabel);

                }

            } else if (GameState.reviveStep == 3) {

                GameState.reviveStep = 0;

                // Health is restored and the character record is saved before the gold is taken
                // and the user info is saved, so the two writes are separate.
                GameDatabase.charStoreCache[charNo].currentHp = GameDatabase.charStoreCache[charNo].maxHp;

                GameDatabase.charStoreCache[charNo].hp = GameDatabase.charStoreCache[charNo].fullHp;

                controller.getSettings().updateUserCharRecord(GameDatabase.charStoreCache[charNo]);

                GameDatabase.userInfo.gold -= 500;

                controller.getSettings().saveUserInfo();

                wrapText(

                        new StringBuffer().append(

                                "#[").append(GameDatabase.charStoreCache[charNo].name).append(

                                "]&  ").append(

                                "\u5fa9\u6d3b\u4e86\u3002").append("|\n")

                                .toString()

                );

                dialogOpen = true;

                controller.setCredentials(

                        "\u78ba\u8a8d", Engine.closeLabel

                );

            } else if (GameState.reviveStep == 10 || StageEngine.outroMode == 0) {

                // This branch is also reached for steps other than 0, 2 and 3 whenever outroMode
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

                GameState.reviveStep = 6;

                controller.setCredentials("\u51fa\u6230", "\u53d6\u6d88");

                   return;

            }

        }

        /**
         * Draws two background strips, 102 and 64 pixels tall, from y 58, then the tab frame at y
         * 37. The tab label is cardImages[21 + battleKind], so kind 0 shows 21 and kind 1 shows
         * 22.
         */
        public void drawBackground() {

            int bgY = 58;

            drawImageHCenter(0, bgY, 240, 102, backgrounds[11]);

            drawImageHCenter(0, bgY + 102, 240, 64, backgrounds[12]);

            int totalHeight = 42;

            if (totalHeight < 29) {

                totalHeight = 29;

            }

            drawImageHCenter(78, totalHeight - 5, 84, 31, cardImages[0]);

            int i = 21 + BattleEngine.battleKind;

            drawImageHCenter(102, totalHeight + 7 - 5, 38, 19, cardImages[i]);

        }

        /**
         * Draws the five party slots at the fixed positions in pos, highlighting slot selId with
         * bossImages2[2 + selId], or no slot if selId is -1. partySize must be 5 or less, because
         * it indexes pos. Slot markers are centred on each slot image minus 6 pixels.
         */
        public void drawPartySlots(int slotLevel, int selId) {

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

                drawImageOffset(pos[selId][0], pos[selId][1], bossImages2[2 + selId]);

            }

            // This animation counter slides the side label: to the right of x 158 for battle kind
            // 0, and to the left of x 82 otherwise.
            int counter = controller.getGame().getCounter(5);

            if (BattleEngine.battleKind == 0) {

                if (0 < GameDatabase.userInfo.partySize) {

                    n = 158;

                    drawImageOffset(n + counter, totalHeight, cardImages[22]);

                    drawImageOffset(n + cardImages[22].getWidth() + 2 + counter,

                            totalHeight + 3, bossImages2[1]);

                }

                int k;

                // With partySize 3, slots 0 to 2 get the filled marker and k ends at 3.
                for (k = 0; k <= GameDatabase.userInfo.partySize - 1; ++k) {

                    drawImageOffset(

                            pos[k][0] + bossImages2[2 + k].getWidth() / 2 - 6, pos[k][1], bossImages2[7]);

                }

                // The slot right after the filled ones is left without a marker
                for (int k2 = k + 1; k2 <= 4; ++k2) {

                    drawImageOffset(pos[k2][0] + bossImages2[2 + k2].getWidth() / 2 - 6, pos[k2][1],

                            bossImages2[8]);

                }

            } else {

                if (5 > GameDatabase.userInfo.partySize) {

                    n = 82 - cardImages[21].getWidth() - counter;

                    drawImageOffset(n, totalHeight, cardImages[21]);

                    drawImageOffset(n - bossImages2[0].getWidth() - 2, totalHeight + 3,

                            bossImages2[0]);

                }

                // Every slot from partySize up to 4 gets the empty marker. When partySize is 5
                // there are none, and the side label above is not drawn either.
                for (int k = GameDatabase.userInfo.partySize; k <= 4; ++k) {

                    drawImageOffset(pos[k][0] + bossImages2[2 + k].getWidth() / 2 - 6, pos[k][1],

                            bossImages2[8]);

                }

            }

        }

        /**
         * Type 0 shows the title Engine.titles[no] with a heading for the battle kind, and sets
         * the sortie and cancel soft labels. Kind 1 skips the text when no is -1, but kind 0
         * indexes titles[no] directly, so no must be valid there. Type 1 asks a single question
         * and leaves the soft labels as they were.
         */
        public void showEquipPrompt(int type, int no, boolean asMask) {

            if (type == 0) {

                if (BattleEngine.battleKind == 1 && no != -1) {

                    wrapText(

                            new StringBuffer().append("\u4fee\u7149\u4e4b\u7ae0|\r\n").append(" ").append(

                                    Engine.titles[no]).append(

                                    "|\r\n")

                                    .toString()

                    );

                }

                if (BattleEngine.battleKind == 0) {

                    wrapText(

                            new StringBuffer().append("[ \u6230\u5834 ]|\r\n").append(" ").append(

                                    Engine.titles[no]).append(

                                    "|\r\n")

                                    .toString()

                    );

                }

                controller.setCredentials("\u51fa\u6230", "\u53d6\u6d88");

            } else if (type == 1) {

                wrapText("\u8981\u51fa\u6230\u55ce?");

            }

        }

        /**
         * Only passes the current dialogOpen flag to setLoading.
         */
        public void hideOverlay(int type, int partyIndex, boolean asMask) {

            setLoading(dialogOpen);

        }

        /**
         * Fills the CorpsID row of both jobImages and bossExtraImages from group 34, putting the
         * same image in each. WeaponID 14 takes images 0 to 2 into slots 0 to 2. IDs 12, 13 and 15
         * take image 4, 6 or 8 into slot 0. Any other ID loads and unloads the group and changes
         * nothing.
         */
        public void loadWeaponImages(int CorpsID, int WeaponID) {

            try {

                imageLoader.loadGroup((byte) 34);

                if (WeaponID == 14) {

                    for (int i = 0; i <= 2; ++i) {

                        jobImages[CorpsID][i] = imageLoader.getImage((byte) 34, i);

                        bossExtraImages[CorpsID][i] = imageLoader.getImage((byte) 34, i);

                    }

                } else if (WeaponID == 12) {

                    jobImages[CorpsID][0] = imageLoader.getImage((byte) 34, 4);

                    bossExtraImages[CorpsID][0] = imageLoader.getImage((byte) 34, 4);

                } else if (WeaponID == 13) {

                    jobImages[CorpsID][0] = imageLoader.getImage((byte) 34, 6);

                    bossExtraImages[CorpsID][0] = imageLoader.getImage((byte) 34, 6);

                } else if (WeaponID == 15) {

                    jobImages[CorpsID][0] = imageLoader.getImage((byte) 34, 8);

                    bossExtraImages[CorpsID][0] = imageLoader.getImage((byte) 34, 8);

                }

                imageLoader.unloadGroup((byte) 34);

            } catch (Exception e) {

                System.out.println("WeaponImgInit() Error");

            }

        }

        /**
         * Draws the tab frame and a label for Engine.stage 0 to 3. The wider stage-3 label starts
         * at x 94 so that its centre, about 120, matches the others. Any other stage shows the
         * frame only.
         */
        public void drawStageTab() {

            int totalHeight = 42;

            if (totalHeight < 29) {

                totalHeight = 29;

            }

            drawImageHCenter(78, totalHeight - 5, 84, 31, cardImages[0]);

            switch (Engine.stage) {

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

            return buyState;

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

            int offsetX = x + offsetX2;

            int offsetY = y + offsetY2;

            drawClippedImage(image, offsetX - 10, offsetY, 54, 145, 0, 0);

            drawClippedImage(image, offsetX + 44, offsetY, 83, 145, 34, 0);

        }
}
