/*
 * Draws screens onto an MIDP Canvas through the static Graphics field: scenery for stages 1 to 4,
 * a score-or-bar HUD, a card-based menu and a step-by-step result panel. Every method paints
 * through graphics and helpers such as drawImageOffset, so that field and the image arrays must be
 * set before any draw call. Layout is fixed for a 240-pixel-wide screen, and a later draw paints
 * over an earlier one. The HUD reads and changes BattleEngine's score-flash state and advances
 * frameCounter, which drives blinking, while the menu writes layout tables into fields before it
 * draws its rows.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer extends Canvas implements Runnable {
    /**
     * Static, so it is shared by every Renderer instance and by any code that reads it directly.
     */
    public static Image[] images;
    /**
     * Shared drawing target for every method here; the color set on it carries over to the next
     * fill or text call.
     */
    public static Graphics graphics;

    /**
     * The scenery and object methods use this as the x position of itemImages[21] at y 40, so
     * changing it moves that sprite in every stage.
     */
    public static int offsetX;
    /**
     * Used as the x position, not the y, of the second itemImages[21] sprite drawn at y 56.
     */
    public static int offsetY2;
    /**
     * Cycles 0 to 7 in drawHud; the bar icons switch image on odd values, so a warning icon blinks
     * every other HUD frame.
     */
    public static int frameCounter;


    Image altImages[];
    Image backgrounds[];
    Image[] bannerImages;
    Image buttonImages2[];
    Image cardImages[];
    Image[] hudImagesA;
    Image itemImages[];
    Image stageImages[];
    Image[] digitImagesA;
    int counts[];
    /**
     * Filled with the four-by-four _szW table by drawMainMenu and must be allocated at least that
     * size before that call.
     */
    int[][] frameSizes;
    /**
     * Filled with the four-by-two _szH table by drawMainMenu, so it needs at least 4 rows of 2.
     */
    int[][] cellCoords;
    /**
     * Filled with the four-by-three _baseX table by drawMainMenu: x, -1, then a y that grows by 20
     * per row.
     */
    int boxBounds[][];
    /**
     * Set to the menu card's x plus 6 each time drawMainMenu runs.
     */
    int menuX;
    int cursorY;
    /**
     * Supplies the game and loader objects that the HUD asks for its bar and gauge values.
     */
    MainCanvas controller;

    /**
     * Paints a fixed layout for stages 1 to 4 from stageImages and itemImages, and any other value
     * draws nothing. Each blobs_* table holds {x, y} pairs that a loop walks with a shared index,
     * so a loop bound must not exceed the shortest table it reads. Calls run back to front, so the
     * ground row at y 188 comes first and the two itemImages[21] sprites go last, on top.
     */
    void drawStageBackground2(int stage) {
        int dx = 0;
        // dx is 0 and is only added to the offsetX and offsetY2 sprite positions.
        final int[][] blobs_t0 = { {15,95},{23,135},{13,140},{15,200} };
        final int[][] blobs_t1 = { {60,100},{35,140},{23,120},{180,105},{195,95},{215,150} };
        final int[][] blobs_mt = { {75,70},{100,60},{185,75} };
        final int[][] blobs_mt2= { {150,100},{160,110},{170,95} };
        final int[][] blobs_3  = { {30,70},{125,60},{160,70} };
        final int[][] blobs_3b = { {15,55},{40,60},{180,55} };
        final int[][] blobs_4a = { {25,60},{50,65},{160,80},{185,85} };
        final int[][] blobs_4b = { {35,85},{130,90},{160,100} };
        final int[][] blobs_4c = { {90,90},{100,100},{110,85} };
        final int[][] blobs_4d = { {70,90},{85,100},{85,80},{215,102},{210,115} };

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
                for(int t0=0;t0<4;t0++) drawImageOffset(blobs_t0[t0][0],blobs_t0[t0][1],stageImages[10]);
                // blobs_mt and blobs_mt2 both hold three entries, so one index draws a pair from
                // each per pass.
                for(int mt=0;mt<3;mt++){
                    drawImageOffset(blobs_mt[mt][0],blobs_mt[mt][1],stageImages[2]);
                    drawImageOffset(blobs_mt2[mt][0],blobs_mt2[mt][1],stageImages[12]);
                }
                drawImageOffset(130,70,stageImages[3]);
                drawImageOffset(150,80,stageImages[3]);
                drawImageOffset(70,115,stageImages[4]);
                drawImageOffset(90,95,itemImages[39]);
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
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
                    drawImageOffset(blobs_3[lj][0],blobs_3[lj][1],stageImages[2]);
                    drawImageOffset(blobs_4c[lj][0],blobs_4c[lj][1],stageImages[12]);
                }
                drawImageOffset(78,102,stageImages[11]);
                drawImageOffset(115,97,stageImages[11]);
                drawImageOffset(15,130,stageImages[4]);
                drawImageOffset(125,115,stageImages[5]);
                drawImageOffset(160,100,itemImages[39]);
                drawImageOffset(64,55,stageImages[3]);
                drawImageOffset(87,60,stageImages[3]);
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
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
                for(int tj = 0;tj < 6;tj++) drawImageOffset(blobs_t1[tj][0],blobs_t1[tj][1],stageImages[10]);
                for(int tj2 = 0;tj2 < 3;tj2++) drawImageOffset(blobs_3b[tj2][0],blobs_3b[tj2][1],stageImages[2]);
                drawImageOffset(70,110,stageImages[0]);
                drawImageOffset(30,120,stageImages[1]);
                drawImageOffset(150,110,stageImages[8]);
                drawImageOffset(190,120,stageImages[9]);
                drawImageOffset(75,55,stageImages[2]);
                drawImageOffset(150,60,stageImages[2]);
                drawImageOffset(90,85,stageImages[4]);
                drawImageOffset(125,85,stageImages[5]);
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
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
                // blobs_4a has four entries but blobs_4b only three, so the inner guard stops
                // blobs_4b at index 2.
                for(int si = 0;si < 4;si++){
                    drawImageOffset(blobs_4a[si][0],blobs_4a[si][1],stageImages[3]);
                    if(si < 3) drawImageOffset(blobs_4b[si][0],blobs_4b[si][1],stageImages[2]);
                }
                for(int sqi = 0;sqi < 5;sqi++) drawImageOffset(blobs_4d[sqi][0],blobs_4d[sqi][1],stageImages[12]);
                drawImageOffset(85,115,stageImages[11]);
                drawImageOffset(190,125,stageImages[11]);
                drawImageOffset(25,115,itemImages[39]);
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
                break;
        }
    }

    /**
     * Draws the panel, then the HUD in mode 3, then the status bar. The order matters because the
     * HUD must cover the panel. l goes through as the HUD param, so the right-hand gauge shows
     * only when l is 5.
     */
    void drawTransitionPanel(int i, int j, int k, int l) {
        drawPanel(3, l);
        drawHud(3, l, i, j, 0, k);
        drawStatusBar(GameData.Stats.barMode);
    }

    /**
     * Draws nothing while paused or hidden. In score mode it draws the centred score panel and
     * side labels and returns without advancing frameCounter. Otherwise it draws two filled bars
     * on the left and, for some mode and param pairs, a gauge on the right. i, j and posX are
     * accepted but not read.
     */
    void drawHud(int mode, int param, int i, int j, int posX, int posY) {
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
            int panelBaseX = 240/2 - itemImages[8].getWidth()/2;
            int panelBaseY = backgrounds[0].getHeight();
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

            int labelTopY  = backgrounds[0].getHeight();
            int labelLeftX = 240/2 - itemImages[8].getWidth()/2 - 2 - itemImages[24].getWidth();
            // The left label is never placed right of x 0, so it stays at the screen edge.
            if(labelLeftX > 0) labelLeftX = 0;
            drawImageOffset(labelLeftX,   labelTopY,      itemImages[24]);
            drawImageOffset(labelLeftX+6, labelTopY + 32, itemImages[25]);
            int labelRightX = 240/2 + itemImages[8].getWidth()/2 + 2;
            // When the right label would end before x 240, it is moved so that its right edge
            // lands exactly on 240.
            if(labelRightX + itemImages[26].getWidth() < 240)
                labelRightX = 240 - itemImages[26].getWidth();
            drawImageOffset(labelRightX,    labelTopY,      itemImages[26]);
            drawImageOffset(labelRightX+72, labelTopY + 32, itemImages[27]);
            return;
        }

        // The first value fills the lower blue bar and the second the upper orange bar. Each is
        // capped by Math.min to its track width of 49 or 59 px.
        int hpFill = controller.getGame().scaleX(Stage.config.timer, Stage.config.paused);
        int spFill = controller.getGame().computeDamage(Stage.config.energy, Stage.config.energyMax);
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
        // The right gauge appears for mode 4 with param 4, for param 5, or for mode 5. The two
        // panel wrappers pass mode 2 or 3, so for them only param 5 turns it on.
        if((mode == 4 && param == 4) || param == 5 || mode == 5){
            int gauge = controller.getLoader().getGaugeValue();
            Image rightBarImg =  itemImages[9];
            // Right-aligns the gauge image against the 240-pixel edge; the track and fill are
            // placed relative to it.
            int rightBarX   = 240 - rightBarImg.getWidth();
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
    void drawStageObjects(int stage) {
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
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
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
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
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
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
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
                drawImageOffset(offsetX+dx,40,itemImages[21]);
                drawImageOffset(offsetY2+dx,56,itemImages[21]);
                break;

            }
        }
    }

    /**
     * Same sequence as drawTransitionPanel but with mode 2; panel first, then HUD, then status
     * bar.
     */
    void drawPanelScreen(int i, int j, int k, int l) {
        drawPanel(2, l);
        drawHud(2, l, i, j, 0, k);
        drawStatusBar(GameData.Stats.barMode);
    }

    /**
     * Works out a vertical offset for the card, copies fixed layout tables into fields for later
     * row drawing, then draws the frame, tab, cards, item rows for the selected index and banners,
     * in that order.
     */
    public void drawMainMenu(int selected) {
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

        final int[][] _baseX = { {posX+31, -1, posY+19}, {posX+31, -1, posY+39}, {posX+31, -1, posY+59}, {posX+31, -1, posY+79} };
        final int[][] _szW   = { {55,18,55,18}, {55,18,55,18}, {30,16,29,15}, {36,15,35,13} };
        final int[][] _szH   = { {16,17}, {18,19}, {20,21}, {6,7} };

        // The tables are copied element by element into the fields, so the fields must already be
        // allocated with at least these sizes.
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 3; j++) boxBounds[i][j] = _baseX[i][j];
        }
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 4; j++) frameSizes[i][j] = _szW[i][j];
        }
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 2; j++) cellCoords[i][j] = _szH[i][j];
        }

        menuX = posX + 6;
        drawMenuFrame();
        // Called after the frame and before the tab and cards are drawn.
        Engine.setMode(2);
        drawStageTab();
        drawImageAt(posX, posY, 86, 124, cardImages[2]);
        // The second card reuses cardImages[2] at a fixed x of 120, with only the y shared with
        // the first card.
        drawRegionOffset(120, posY, cardImages[2]);
        drawImageAt(posX+14, posY+14, 62, 90, cardImages[4]);
        drawImageAt(130, posY+70, 62, 20, cardImages[12]);
        drawImageAt(130, posY+40, 66, 56, cardImages[15]);
        drawImageAt(130, posY+15, 60, 23, cardImages[13]);
        drawItemRows(selected, 4, false);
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
            final int DW = 130;
            final int DH = 130;
            final int BASE_Y = 95;
            String selRanking = "";

            // title
            if(level >= 0) {
                drawFrameBox(posX, BASE_Y, DW, DH);
                graphics.setColor(255, 255, 255);
                int tw = MainCanvas.font.stringWidth("任務成功");
                drawTextAt((240 - tw)/2, BASE_Y + 10, "任務成功");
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
                    drawImageOffset(140, BASE_Y + 101, buttonImages2[BattleEngine.rewardIcon]);
                    // The count is drawn left-aligned at x 156, just right of the icon drawn at x
                    // 140.
                    selRanking = new StringBuffer().append("x").append(Integer.toString(BattleEngine.rewardCount)).toString();
                    graphics.setColor(175, 148, 92);
                    int vw = MainCanvas.font.stringWidth(selRanking);
                    drawTextAt(156, BASE_Y + 102, selRanking);
                    String rankBuf = Integer.toString(BattleEngine.rewardPoints);
                    graphics.setColor(175, 148, 92);
                    vw = MainCanvas.font.stringWidth(rankBuf);
                    drawTextAt(102, BASE_Y + 102, rankBuf);
                }
            }
        } else if(BattleEngine.resultType == 1) {
            final int DW = 130;
            final int DH = 94;
            final int BASE_Y = 113;

            // title bar
            if(level >= 0) {
                drawFrameBox(posX, BASE_Y, DW, DH);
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
     * Passes the flag straight to applyLoadingState.
     */
    public void setLoading(boolean loading) {
	applyLoadingState(loading);
    }

}
