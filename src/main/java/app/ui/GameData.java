package app.ui;

import game.model.DialogState;
import game.model.SpriteData;

/**
 * The heroes and items GameDatabase loads and the shops and party screens read, the four
 * item type codes Renderer.listItemsOfType tells apart, and whether the opening menu offers only
 * its single fixed entry.
 */
public class GameData {

    /**
     * Shared output buffer for loadCharStore, loadLiveCharacters and loadTotalCharacters. It has six
     * slots, so a table with more entries throws inside the loop, and the exception is caught there.
     */
    public static SpriteData[] characters = new SpriteData[6];
    // The 36 item templates; an item with id n is entry n - 1
    public static DialogState[] items = new DialogState[36];

    public static char firstTypeCode;
    public static char secondTypeCode;
    public static char thirdTypeCode;
    public static char fourthTypeCode;
    public static boolean menuLocked;
}
