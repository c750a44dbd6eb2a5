package app.ui;

/**
 * The game's texts. texts holds the names and labels of GameDatabase's hero and item templates
 * (heroes 0-11 as name/label pairs, weapons 12-29, armour 30-37, stat items 38-42, other items 43).
 * helpPages holds the pages of the five help topics, in topic order (14, 6, 9, 5 and 4 pages).
 */
public class Strings {

    public static String[] texts = new String[] {
        "主角1",
        "稱號1",
        "主角2",
        "稱號2",
        "主角3",
        "稱號3",
        "主角4",
        "稱號4",
        "主角5",
        "稱號5",
        "主角6",
        "稱號6",
        "武器1",
        "武器2",
        "武器3",
        "武器4",
        "武器5",
        "武器6",
        "武器7",
        "武器8",
        "武器9",
        "武器10",
        "武器11",
        "武器12",
        "武器13",
        "武器14",
        "武器15",
        "武器16",
        "武器17",
        "武器18",
        "防具1",
        "防具2",
        "防具3",
        "防具4",
        "防具5",
        "防具6",
        "防具7",
        "防具8",
        "能力道具1",
        "能力道具2",
        "能力道具3",
        "能力道具4",
        "能力道具5",
        "道具"
    };

    public static String[] helpTopics = new String[] {
        "說明1",
        "說明2",
        "說明3",
        "說明4",
        "說明5"
    };

    public static String[] helpPages = new String[] {
        "說明1 第1頁",
        "說明1 第2頁",
        "說明1 第3頁",
        "說明1 第4頁",
        "說明1 第5頁",
        "說明1 第6頁",
        "說明1 第7頁",
        "說明1 第8頁",
        "說明1 第9頁",
        "說明1 第10頁",
        "說明1 第11頁",
        "說明1 第12頁",
        "說明1 第13頁",
        "說明1 第14頁",
        "說明2 第1頁",
        "說明2 第2頁",
        "說明2 第3頁",
        "說明2 第4頁",
        "說明2 第5頁",
        "說明2 第6頁",
        "說明3 第1頁",
        "說明3 第2頁",
        "說明3 第3頁",
        "說明3 第4頁",
        "說明3 第5頁",
        "說明3 第6頁",
        "說明3 第7頁",
        "說明3 第8頁",
        "說明3 第9頁",
        "說明4 第1頁",
        "說明4 第2頁",
        "說明4 第3頁",
        "說明4 第4頁",
        "說明4 第5頁",
        "說明5 第1頁",
        "說明5 第2頁",
        "說明5 第3頁",
        "說明5 第4頁"
    };

    public static String[] tips = new String[] {
        "提示1",
        "提示2",
        "提示3",
        "提示4"
    };

    public static String[] chapterTitles = new String[] {
        "第一章",
        "第二章",
        "第三章",
        "第四章",
        "第五章"
    };

    public static String[] chapterNames = new String[] {
        "關卡1",
        "關卡2",
        "關卡3",
        "關卡4",
        "關卡5"
    };

    public static String[] itemDescriptions = new String[] {
        "面具1的說明",
        "面具2的說明",
        "面具3的說明",
        "面具4的說明",
        "面具5的說明"
    };

    public static String resumeLabel = "繼續";
    public static String pauseLabel = "暫停";

    /** The soft-key labels, in the order of the images /img/SOFTKEY/0.png to 13.png. */
    public static String[] softKeyLabels = new String[] {
        "確認", "返回", "取消", "出戰", "購買", "裝備", "關閉", "選單", "繼續", "暫停"
    };

    /** The soft-key image that shows label, or -1 for an empty or unknown label (no image). */
    public static int softKeyIndex(String label) {
        for (int i = 0; i < softKeyLabels.length; i++) {
            if (softKeyLabels[i].equals(label)) {
                return i;
            }
        }
        return -1;
    }
}
