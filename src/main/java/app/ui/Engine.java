package app.ui;

/**
 * The close soft-key label, the in-game menu texts, the tutorial messages (indexed by tutorial
 * step - 1) and the tab drawn by Renderer.drawStageTab.
 */
public class Engine {

    public static String closeLabel = "關閉";

    public static String[] menuItems = new String[] {
        "繼續遊戲",
        "裝備道具",
        "遊戲設定",
        "遊戲說明",
        "回到標題",
        "離開遊戲"
    };

    public static String[] messages = new String[] {
        "教學1",
        "教學2",
        "教學3",
        "教學4",
        "教學5",
        "教學6"
    };

    public static int tabLabel;

    public static void setTabLabel(int label) {
        tabLabel = label;
    }
}
