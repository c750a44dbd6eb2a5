/*
 * Keeps round state in static fields shared by every instance, and provides the resets, character
 * lookup, flag toggle and per-kind battle timer handling that act on it. The instance holds only
 * the canvas, which applySelection uses to reach the database and renderer.
 */
package app.ui;

public class GameState {

    public static boolean chosen = false;
    public static boolean applied = false;
    public static int slot = 0;
    public static int pending = 0;
    public static int timer = 0;
    public static int tries = 0;
    public static boolean active = false;
    public static int step = 0;
    public static int currentChar = 0;
    public static int hits = 0;
    public static int misses = 0;
    public static int bonus = 0;
    public static int level = 0;
    public static int mode = 1;
    public static int defaultValue = 1;

    private MainCanvas canvas;

    public GameState(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public int findSelectedIndex() {
        int index = 0;
        // Scans the first charCount characters and keeps the last index whose id equals the saved
        // current character; with no match the result stays 0, the same as a match at index 0.
        for (int i = 0; i < GameDatabase.userInfo.charCount; i++) {
            if (GameDatabase.userInfo.currentChar == GameData.characters[i].id)
                index = i;
        }
        return index;
    }

    public void resetState() {
        currentChar = 0;
        hits = 0;
        misses = 0;
        bonus = 0;
        level = 0;
        timer = 0;
        slot = 0;
        // resetState starts tries at -1 while resetFlags starts it at 0, and only resetState
        // clears level and step.
        tries = -1;
        chosen = false;
        step = 0;
    }

    // Toggles the setting, then applies the current character.
    public void applySelection() {
        if (canvas.getDatabase().getFlag() == true)
            canvas.getDatabase().setFlag(false);
        else
            canvas.getDatabase().setFlag(true);
        // Passes GameDatabase.flag, read after the toggle, together with currentChar and true to
        // the renderer.
        canvas.getRenderer().initGameState(currentChar, GameDatabase.flag, true);
    }

    public void resetFlags() {
        tries = 0;
        currentChar = 0;
        hits = 0;
        misses = 0;
        bonus = 0;
        slot = 0;
        timer = 0;
        chosen = false;
    }

    public void updateTimer() {
        // Kinds 1 to 4 all zero the current battle timer. Kind 4 also sets the bonus by grade (1
        // gives 3000, 2 gives 4000, 3 gives 5000), and any other grade sets failed to 1. Kind 5
        // zeroes the timer only while bonusState is not 1, and other kinds change nothing.
        switch (BattleEngine.current.kind) {
            case 1:
                BattleEngine.current.timer = 0;
                break;
            case 2:
                BattleEngine.current.timer = 0;
                break;
            case 3:
                BattleEngine.current.timer = 0;
                break;
            case 4:
                if (BattleEngine.current.grade == 1) {
                    BattleEngine.current.timer = 0;
                    BattleEngine.bonusScore = 3000;
                } else if (BattleEngine.current.grade == 2) {
                    BattleEngine.current.timer = 0;
                    BattleEngine.bonusScore = 4000;
                } else if (BattleEngine.current.grade == 3) {
                    BattleEngine.current.timer = 0;
                    BattleEngine.bonusScore = 5000;
                } else {
                    BattleEngine.current.timer = 0;
                    BattleEngine.current.failed = 1;
                }
                break;
            case 5:
                if (BattleEngine.bonusState != 1) {
                    BattleEngine.current.timer = 0;
                }
                break;
            default:
                break;
        }
    }

    public int getChar() {
        return currentChar;
    }

    public int getTry() {
        return tries;
    }

    /**
     * These setters are instance methods but write static fields, so every GameState sees the new
     * value.
     */
    public void setChar(int currentChar) {
        GameState.currentChar = currentChar;
    }

    public void setTry(int tries) {
        GameState.tries = tries;
    }
}
