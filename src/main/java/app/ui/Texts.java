package app.ui;

/**
 * Shop texts. categoryNames is indexed by item id - 7 (ids 7-36), roleDescriptions by roleId - 1
 * and maskNames by the one-based mask id - 1.
 */
public class Texts {

    public static String rightKeyLabel = "返回";

    public static String[] categoryNames = new String[] {
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "武器",
        "防具",
        "防具",
        "防具",
        "防具",
        "防具",
        "防具",
        "防具",
        "防具",
        "能力道具",
        "能力道具",
        "能力道具",
        "能力道具",
        "能力道具",
        "道具",
        "道具",
        "道具",
        "道具",
        "道具"
    };

    public static String[] roleDescriptions = new String[] {
        "主角1的介紹",
        "主角2的介紹",
        "主角3的介紹",
        "主角4的介紹",
        "主角5的介紹",
        "主角6的介紹"
    };

    public static String[] maskNames = new String[] {
        "面具1",
        "面具2",
        "面具3",
        "面具4",
        "面具5"
    };
}
