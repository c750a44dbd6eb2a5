/*
 * Draws a 240 by 320 game screen on a lcdui Canvas: stage scenery, a bottom status bar, a distance
 * readout, confirm dialogs and a stage title card. Loader methods fill the image arrays from
 * numbered resource groups in a fixed order (load the group, copy images into slots, unload the
 * group), and release methods clear those slots again. The draw methods read the arrays together
 * with the shared static graphics context and offsets. drawPanel is the way into scenery: it picks
 * one of five stage painters and shifts offsetY by a table value around that call. Screen methods
 * such as drawMenuItem, drawChoice and drawOption layer the panel, the HUD and the status bar.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer extends Canvas implements Runnable {
  /**
   * Both factors are 1.0, so every value divided by SCALE_Y below stays as written (279 stays 279,
   * 17 stays 17).
   */
  public static final float scale = 1.0f, SCALE_Y = 1.0f; 

  public static Image panelImage;

  public static final boolean debugEnabled = false;

  public static int currentStage;

  /**
   * Blink counter for drawDistance; after the first pass it cycles 1..9 and advances on every
   * call, even when no indicator is drawn.
   */
  private static byte animFrame;

  public static Graphics graphics;
  
  public static int offsetX, offsetY;
  public static int offsetX2, offsetY2;
  public static Image[]	images;
  /**
   * Flat table of 5 entries per panel kind: drawPanel reads index (width - 1) * 5 + level - 1, and
   * drawDistance reads entry 15, which is kind 4, level 1.
   */
  public static int[]	costTable2;
	
  Image[]		buttonImages2;
  Image[]		bannerImages;
  int[] itemCounts;
  Image[]		cardImages;
  Image backgroundImage;
  Image[] stageImages;
  /**
   * Needs at least 47 slots, because releaseStageImages clears indices 0..46 and loadStageImages
   * writes up to index 45.
   */
  Image[] itemImages;
  /**
   * Needs at least 48 slots, because releaseImages3 clears indices 0..47.
   */
  Image[] effectImages;
  int[] counts;
  private ResourceLoader imageLoader;
  Host controller;
	
  
  
  public void drawPanel(int width, int level)
  {
    // The table index uses the width as passed, before the remap below; width 2 with level 5 reads
    // entry 9 but is then drawn as kind 5.
    int j = costTable2[(width - 1) * 5 + level - 1];
    // Level 5 sends every kind except 4 to drawScene; kind 4 keeps its own level 5 layout in
    // drawStageLayout.
    width = width != 4 && level == 5 ? 5 : width;
    paintBackground();
    offsetX2 -= 0;
    // Raises the stage by the table value only while the painter runs; the matching add after the
    // switch restores offsetY, so the shift never builds up from frame to frame.
    offsetY -= j;
    switch(width)
    {
        case 1: // '\001'
            drawStageBackground(level);
            break;

        case 2: // '\002'
            drawStageObjects(level);
            break;

        case 3: // '\003'
            drawStageBackground2(level);
            break;

        case 4: // '\004'
            drawStageLayout(level);
            break;

        case 5: // '\005'
            drawScene(level);
            break;
    }
    offsetX2 += 0;
    offsetY += j;
  }

void drawStatusBar(int iv)
{
	// Returns before drawing anything while the HUD is hidden or in simple mode, so the black
	// strip is missing too.
	if(MathUtil.hudHidden||Game.simpleMode)return;
    String textOfTooltip = "";
  drawBanners();
    String number = Integer.toString(iv);
    // Right-aligns the coin number so it ends at x = 237; the two icons to its left are placed
    // from this start, at startX - 34 and startX - 17.
    int startX = 237 - Host.font.stringWidth(number);
    int spacing = 17;
    graphics.setColor(0, 0, 0);
    // Gives y = 279; the strip filled next is 19 pixels high (17 + 2), so it reaches the 320-pixel
    // bottom edge at 298.
    int top = (int)(279 / SCALE_Y);
    graphics.fillRect(0, top, 240, (int)(17 / SCALE_Y) + 2);
    //绘制按钮面板
    drawImageOffset(8, top + 1, itemImages[3]);
    drawImageOffset(32, top + 1, itemImages[3]);
    drawImageOffset(56, top + 1, itemImages[3]);
    drawImageOffset(startX - 2 * spacing, top + 4, itemImages[4]);
    drawImageOffset(startX - spacing, top + 7, itemImages[5]);
    graphics.setColor(255, 255, 255);
    //绘制物品数量和按钮图标
    if(Stats.instance.slotOneCount != 0 || Stats.instance.slotOneAltCount != 0)
    {
        // The first slot shows icon 0 while its main count is non-zero and icon 1 when only the
        // alternate count is left.
        if(Stats.instance.slotOneCount != 0)
            drawImageOffset(9, top + 4, buttonImages2[0]);
        else
            drawImageOffset(9, top + 4, buttonImages2[1]);
        // The shown amount is half the stored total, for example main 6 plus alternate 2 gives (6
        // + 2) / 2 = 4; an odd total rounds down.
        drawNumber((Stats.instance.slotOneCount + Stats.instance.slotOneAltCount) / 2, 11, top + 11);
    }
    if(Stats.instance.slotTwoCount != 0)
    {
        drawImageOffset(33, top + 4, buttonImages2[3]);
        drawNumber(Stats.instance.slotTwoCount / 2, 35, top + 11);
    }
    if(Stats.instance.slotThreeCount != 0)
    {
        drawImageOffset(57, top + 4, buttonImages2[2]);
        drawNumber(Stats.instance.slotThreeCount / 2, 59, top + 11);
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

void drawMenuItem(int textX, int textY, int textAnchor, int state)
{
   
    // The panel goes first, so the HUD and then the status bar are drawn over the scenery.
    drawPanel(5, state);
    drawHud(5, state, textX, textY, 0, textAnchor);
    drawStatusBar(Stats.instance.coins);
}

void drawStageLayout(int k)
{
    // j is always 0, so it shifts nothing; it only keeps the x formulas alike.
    int j = 0;
    switch(k)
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
        offsetX2 -= 0;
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
        offsetX2 += 0;
        break;
    }
    // Runs after the switch, so these two images are drawn for every k, even those with no case;
    // their x comes from the shared offsetX and offsetY2.
    drawImageOffset(offsetX + j, 35, itemImages[21]);
    drawImageOffset(offsetY2 + j, 35, itemImages[21]);
}

public void drawDistance(int i, int j)
{
    
    graphics.setColor(250,0,0);
    String s = "";
    // Mode 0 shows progress as i/j; any other mode shows only i / 20, for example 400 becomes 20.
    if(Game.distanceMode == 0)
        s = (new StringBuffer()).append(i).append("/").append(j).append("\u7C73").toString();
    else
        s = (new StringBuffer()).append(i / 20).append("\u7C73").toString();
    // The y depends on costTable2 entry 15, so the text moves with that table value.
    drawTextAt(10, 227 - costTable2[15] - 20, s);
    if(i < j)
    {
        // Centres the indicator vertically on the 320-pixel screen by the height of image 8.
        int hpy = (320 - stageImages[8].getHeight()) / 2;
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

void drawChoice(int textX, int textY, int textAnchor, int mode, int state)
{
   
    drawPanel(4, state);
    drawHud(4, state, textX, textY, 0, textAnchor);
    drawStatusBar(Stats.instance.coins);
    // The scroll background is drawn only for states below 4; modes other than 0 and 1 add
    // nothing.
    if(state < 4)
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

public void releaseImages3()
{
    // Clears all 48 effect slots, although loadMiniImages fills only some of them.
    for(int i = 0; i < 48; i++)
        effectImages[i] = null;

    // Also clears the 11 shared MathUtil slots that loadMiniImages fills.
    for(int i = 0; i < 11; i++)
    {
        MathUtil.smallImages[i] = null;
        MathUtil.markerImages[i] = null;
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
            
            MathUtil.smallImages[0] = imageLoader.getImage((byte)36, 7);
            MathUtil.smallImages[1] = imageLoader.getImage((byte)36, 8);
            MathUtil.smallImages[2] = imageLoader.getImage((byte)36, 5);
            MathUtil.smallImages[3] = imageLoader.getImage((byte)36, 4);
            MathUtil.smallImages[4] = imageLoader.getImage((byte)36, 6);
            MathUtil.smallImages[5] = imageLoader.getImage((byte)36, 28);
            MathUtil.smallImages[6] = imageLoader.getImage((byte)36, 29);
            MathUtil.smallImages[7] = imageLoader.getImage((byte)36, 27);
            
            MathUtil.smallImages[8] = imageLoader.getImage((byte)36, 37);
            MathUtil.smallImages[9] = imageLoader.getImage((byte)36, 38);
            MathUtil.smallImages[10] = imageLoader.getImage((byte)36, 39);
            
            // Marker slots 5 and 6 are not set here, so they keep whatever they held before.
            MathUtil.markerImages[0] = imageLoader.getImage((byte)36, 18);
            MathUtil.markerImages[1] = imageLoader.getImage((byte)36, 23);
            MathUtil.markerImages[2] = imageLoader.getImage((byte)36, 15);
            MathUtil.markerImages[3] = imageLoader.getImage((byte)36, 16);
            MathUtil.markerImages[4] = imageLoader.getImage((byte)36, 17);
           
            MathUtil.markerImages[7] = imageLoader.getImage((byte)36, 19);
            MathUtil.markerImages[8] = imageLoader.getImage((byte)36, 20);
            MathUtil.markerImages[9] = imageLoader.getImage((byte)36, 21);
            MathUtil.markerImages[10] = imageLoader.getImage((byte)36, 22);
            
            imageLoader.unloadGroup((byte)36);
        } catch(Exception e) {
            System.out.println("StageMiniInit() Error!");
        }
}

void drawStageBackground(int stage)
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
        this.drawImageOffset(offsetX + 0, 40, this.itemImages[21]);
        this.drawImageOffset(offsetY2 + 0, 56, this.itemImages[21]);
        break;
    case 2:
        this.drawImageOffset(20, 107, this.stageImages[1]);
        this.drawImageOffset(5, 137, this.itemImages[39]);
        this.drawImageOffset(185, 72, this.stageImages[1]);
        this.drawImageOffset(offsetX + 0, 40, this.itemImages[21]);
        this.drawImageOffset(offsetY2 + 0, 35, this.itemImages[21]);
        this.drawImageOffset(113, 184, this.stageImages[6]);
        this.drawImageOffset(178, 174, this.stageImages[4]);
        break;
    case 3:
        this.drawImageOffset(offsetX + 0, 35, this.itemImages[21]);
        this.drawImageOffset(offsetY2 + 0, 35, this.itemImages[21]);
        this.drawImageOffset(185, 79, this.stageImages[1]);
        this.drawImageOffset(10, 67, this.stageImages[1]);
        this.drawImageOffset(45, 77, this.stageImages[1]);
        this.drawImageOffset(84, 92, this.itemImages[39]);
        break;
    case 4:
        this.drawImageOffset(offsetX + 0, 50, this.itemImages[21]);
        this.drawImageOffset(offsetY2 + 0, 55, this.itemImages[21]);
        this.drawImageOffset(130, 190, this.stageImages[13]);
        this.drawImageOffset(192, 195, this.stageImages[12]);
        this.drawImageOffset(45, 125, this.itemImages[39]);
    }

}



void drawOption(int textX, int textY, int textAnchor, int state)
{
   
    // Unlike drawMenuItem, the status bar is drawn before the HUD here, so the HUD goes on top of
    // it.
    drawPanel(1, state);
    drawStatusBar(Stats.instance.coins);
    drawHud(1, state, textX, textY, 0, textAnchor);
}

public void showConfirmDialog(int unused, int state)
{
    drawHeader(63, 57, 117, 145, panelImage);
    // Vertical centre of the panel on the 320-pixel screen; each message starts at its own
    // distance below it.
    int textY = (320 - panelImage.getHeight()) / 2;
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
        controller.setCredentials("確認", "取消");
    } else
    if(state == 1)
    {
        text = "繼續挑戰嗎？";
        drawLinesAligned(text, textY + 70);
        controller.setCredentials("確認", "取消");
    } else
    if(state == 2)
    {
        text = "繼續挑戰嗎？\r\n復活需要消\r\n耗500金幣";
        drawLinesAligned(text, textY + 50);
        controller.setCredentials("確認", "取消");
    } else
    if(state == 3)
    {
        text = "這次戰鬥中獲\r\n得的錢幣都會\r\n消失。還要繼\r\n續嗎？";
        drawLinesAligned(text, textY + 40);
        controller.setCredentials("確認", "取消");
    }
}







public void drawStageTitle(int position)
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
        int uk = (240 - image[0].getWidth()) / 2;
        int someX = (320 - image[0].getHeight()) / 2;
        drawImageAt(uk, someX, 92, 58, image[0]);
        // Each image reference is dropped as soon as it is drawn, so nothing from this group stays
        // referenced after the call.
        image[0] = null;
        // Any position other than 4 uses the group image at that index plus image 4 drawn twice,
        // 11 pixels apart. Position 4 uses image 5 on its own, moved further right.
        if(position != 4)
        {
            image[1] = imageLoader.getImage((byte)33, position);
            drawImageAt(uk + 3, someX + 15, 61, 35, image[1]);
            image[1] = null;
            image[2] = imageLoader.getImage((byte)33, 4);
            drawImageAt(uk + 63, someX + 18, 11, 29, image[2]);
            drawImageAt(uk + 74, someX + 18, 11, 29, image[2]);
            image[2] = null;
        } else{
            image[1] = imageLoader.getImage((byte)33, 5);
            drawImageAt(uk + 14, someX + 15, 61, 35, image[1]);
            image[1] = null;
        }
        imageLoader.unloadGroup((byte)33);
    } catch(Exception e)
    {
    
            // On failure the error is only printed, so the title may be drawn only in part.
            System.out.println("StageText() Error!");
    }
}


	
}
