package app.ui;

import javax.microedition.lcdui.Image;

/**
 * Sprite and tile images of the alternative stages, by row; Overlay.releaseAltLevel drops them.
 */
public class Assets {

    public static Image[][] sprites = new Image[4][1];
    public static Image[][] tiles = new Image[4][3];
}
