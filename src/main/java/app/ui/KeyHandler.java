/*
 * Routes each key event to the handler for the screen held in the static state byte. handleKey
 * stores the event kind and key code in fields, then a switch on state calls one private on...Key
 * method, which reads those fields. Handlers move between screens with enterState or switchState,
 * usually paired with a StageEngine scheduleAction for the matching engine state. The cursor
 * fields of MenuState (tab, option, slot, offset, selected, subPhase) act as the screens' shared
 * memory. Most handlers act only on phase 0 and pair each direction key with a digit twin (2, 4,
 * 6, 8).
 */
package app.ui;

import game.model.InputState;
import javax.microedition.lcdui.Graphics;

/**
 * Maps key events to the actions of the active screen. The active screen is
 * identified by {@code state}; {@code phase} holds the event kind (0 handles
 * presses) and {@code keyCode} the key. Negative key codes are the device's
 * soft and direction keys, 48..57 are the digits 0..9, 35 is '#' and 42 is '*'.
 */
public class KeyHandler {

    // Screen identifiers stored in state.
    public static final byte STATE_BASE         = 9;
    /**
     * The identifiers are declared out of numeric order, but together they cover every value from
     * 0 to 31 exactly once. isIdle depends on STATE_BOOT and STATE_TUTORIAL being the lowest and
     * highest screen values, so a new screen constant placed outside 1..31 would count as idle.
     */
    public static final byte STATE_HIRE_SHOP    = 14;
    public static final byte STATE_PARTY        = 12;
    public static final byte STATE_EQUIP_HERO   = 16;
    public static final byte STATE_OPTIONS      = 4;
    /**
     * Raised when the title menu opens the new-game prompt and lowered when that prompt is
     * confirmed. Cancelling the prompt leaves it raised.
     */
    public static boolean dirty;
    public static final byte STATE_ENDING       = 26;
    public static final byte STATE_STORY        = 8;
    public static final byte STATE_QUIT_CONFIRM = 22;
    public static final byte STATE_RESULT_DONE  = 25;
    public static final byte STATE_GAME_MENU    = 13;
    public static final byte STATE_TUTORIAL     = 31;
    public static final byte STATE_MASKS        = 18;
    /**
     * Current screen. Because the field is static, every KeyHandler instance shares it. The value
     * 0 (STATE_IDLE) has no handler, so keys are dropped until a screen is entered. Within this
     * class it is written only by setState.
     */
    public static byte state = 0;
    public static final byte STATE_HELP         = 5;
    public static final byte STATE_GAME_HELP    = 21;
    public static final byte STATE_INTRO        = 2;
    public static final byte STATE_EQUIP_SHOP   = 15;
    public static final byte STATE_PRE_SORTIE   = 17;
    public static final byte STATE_LOADING_DONE = 29;
    /**
     * Picks the branch of onLoadingDoneKey. While true, finishing a load creates a new InputState
     * and goes to the story screen. While false, it restarts StageEngine.step and goes straight to
     * play.
     */
    public static boolean firstRun = true;
    public static final byte STATE_BOOT         = 1;
    public static final int MODE_TITLE = 0;
    public static final int MODE_GAME = 1;
    public static final byte STATE_TITLE        = 3;
    public static final byte STATE_INFO         = 27;
    public static final byte STATE_STAGE_SELECT = 10;
    public static final byte STATE_DEMO         = 30;
    public static final byte STATE_IDLE         = 0;
    public static final byte STATE_ENDING_DONE  = 28;
    public static final byte STATE_INTERRUPT    = 23;
    public static final byte STATE_CONTINUE     = 6;
    // Slot to return to after leaving the pre-sortie screen.
    public static int returnSlot;
    public static final byte STATE_PLAY         = 20;
    public static final byte STATE_SHOP         = 11;
    public static final byte STATE_NEW_GAME     = 7;
    public static final byte STATE_RESULT       = 24;
    public static final byte STATE_TALK         = 19;

    // Settings backup taken when the settings screen opens.
    public boolean savedVibration;
    /**
     * Source of every service used here: renderer, sound manager, database, stage engine, game,
     * game state, screen, actors and the application object. The constructor sets it once.
     */
    private MainCanvas canvas;
    /**
     * Together with savedVolume and savedVibration, this field is filled just before STATE_OPTIONS
     * is entered from the title or game menu. The options cancel key copies all three back into
     * the live settings.
     */
    public int savedOptionLevel;
    public int savedVolume;
    /**
     * Key of the event being handled. handleKey overwrites it on every call. onBaseKey,
     * onGameMenuKey and onShopKey rewrite it to -7 and call themselves so they can reuse their
     * back-key branch.
     */
    private int keyCode;
    /**
     * Event kind of the current call. Starting at -1 keeps every handler that checks for phase 0
     * inert until handleKey has run once.
     */
    private int phase = -1;

    static {
        dirty = false;
    }

    /**
     * Keeps the canvas for later service lookups. The key code starts at 255, which matches no
     * case label in any handler. The settings backup starts at 0, 0 and false.
     */
    public KeyHandler(MainCanvas canvas) {
        keyCode = 255;
        savedOptionLevel = 0;
        savedVolume = 0;
        savedVibration = false;
        this.canvas = canvas;
    }

    /**
     * Base screen with three tabs: 0 goes to stage select, 1 opens the shop menu, and 2 repeats
     * the back-key path to the title menu. Back soft keys leave for the title, and the other
     * directions move the tab.
     */
    private void onBaseKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // The user record is saved before the sound state, base images, input and title
                // flags are reset. Menu sounds and images are then loaded before showTitleMenu
                // runs, and mode is set to titleMode last.
                canvas.getDatabase().saveUserInfo();
                canvas.getSoundManager().stopAndClear();
                canvas.getSoundManager().resetState();
                canvas.getRenderer().releaseBaseImages();
                canvas.getGame().clearInput();
                canvas.getGameState().resetFlags();
                canvas.getSoundManager().loadMenuSounds();
                canvas.getRenderer().loadMainMenuImages(true);
                enterState(STATE_IDLE);
                canvas.getRenderer().showTitleMenu(0, true, 0);
                MainCanvas.mode = MainCanvas.titleMode;
                break;
            case -6:
            case -5:
            case 53:
                if (MenuState.tab == 0) {
                    canvas.getSoundManager().stopAndClear();
                    // With fewer than 5 wins, story mode (playMode 0) puts the cursor on the
                    // current stage; for example, stage 3 gives option 2. With 5 or more wins,
                    // playMode 1 starts the cursor at option 0.
                    if (5 > GameDatabase.userInfo.winCount) {
                        MenuState.option = GameDatabase.userInfo.stage - 1;
                        Game.playMode = 0;
                    } else {
                        MenuState.option = 0;
                        Game.playMode = 1;
                    }
                    // switchState is used instead of enterState, so the engine is not put into
                    // STATE_WAIT here. The scheduleAction two lines below supplies the
                    // stage-select engine state after a delay of 100.
                    canvas.getSoundManager().queueEvent(1, true, SoundManager.startChannel, 0);
                    switchState(STATE_STAGE_SELECT);
                    MenuState.subPhase = 0;
                    canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_STAGE_SELECT);
                    // Clearing quickStart makes the back key on the pre-sortie screen at subPhase
                    // 0 open the party prompt instead of launching the stage.
                    Game.quickStart = false;
                    break;
                }
                if (MenuState.tab == 1) {
                    canvas.getRenderer().showShopMenu(MenuState.option);
                    canvas.setSoftKeys("確認", "返回");
                    enterState(STATE_SHOP);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_SHOP);
                    break;
                }
                // Tab 2 reruns this method as a back press. Overwriting phase and keyCode with 0
                // and -7 sends the recursive call into the first case, which returns to the title
                // menu.
                if (MenuState.tab == 2) {
                    phase = 0;
                    keyCode = -7;
                    onBaseKey();
                }
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                // Down or right advances the tab modulo 3, so tab 2 becomes 0.
                MenuState.tab = (MenuState.tab + 1) % 3;
                canvas.getRenderer().drawMenu(MenuState.tab, 4, true);
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                // Java's % keeps the sign of the dividend. From tab 0 the expression (-1) % 3 is
                // -1, so the tab wraps to 2; from tab 1 or 2 it simply drops by one.
                MenuState.tab = (MenuState.tab - 1) % 3 < 0 ? 2 : MenuState.tab - 1;
                canvas.getRenderer().drawMenu(MenuState.tab, 4, true);
                break;
            default:
                break;
        }
    }

    /**
     * Hire shop over a fixed six character slots. At subPhase 0 the slot cursor moves. Confirm
     * steps through subPhase 1, 2 and 3, depending on whether GameData.characters[slot].owned is
     * 1.
     */
    private void onHireShopKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // Back at subPhase 0 resets the slot to 0, saves the user record and returns to
                // the shop menu. Inside a sub-step, back only drops to subPhase 0, restores the
                // purchase soft keys and redraws the panel and hero.
                if (MenuState.subPhase == 0) {
                    MenuState.slot = 0;
                    canvas.getDatabase().saveUserInfo();
                    canvas.getRenderer().showShopMenu(MenuState.option);
                    canvas.setSoftKeys("確認", "返回");
                    enterState(STATE_SHOP);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_SHOP);
                    break;
                }
                canvas.setSoftKeys("購買", "返回");
                MenuState.subPhase = 0;
                canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                canvas.getRenderer().hireHero(MenuState.slot, false);
                break;
            case -6:
            case -5:
            case 53:
                // Confirm from subPhase 0 opens step 1. An owned slot is pushed on to step 2
                // within the same press; for example, owned 1 at subPhase 0 ends at 2.
                if (MenuState.subPhase == 0) {
                    MenuState.subPhase = 1;
                    if (GameData.characters[MenuState.slot].owned == 1) {
                        MenuState.subPhase = 2;
                    }
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                    canvas.getRenderer().hireHero(MenuState.slot, false);
                    break;
                }
                // The remaining rules are: owned at 1 goes to 2, owned at 2 returns to 0, and
                // unowned anywhere except 2 goes to or stays at 3. Any other combination, such as
                // owned at 3 or unowned at 2, falls through to 0.
                if (MenuState.subPhase == 1 && GameData.characters[MenuState.slot].owned == 1) {
                    MenuState.subPhase = 2;
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                    canvas.getRenderer().hireHero(MenuState.slot, false);
                    break;
                }
                if (GameData.characters[MenuState.slot].owned == 1 && MenuState.subPhase == 2) {
                    MenuState.subPhase = 0;
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                    canvas.getRenderer().hireHero(MenuState.slot, false);
                    break;
                }
                if (GameData.characters[MenuState.slot].owned != 1 && MenuState.subPhase != 2) {
                    MenuState.subPhase = 3;
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                    canvas.getRenderer().hireHero(MenuState.slot, false);
                    break;
                }
                MenuState.subPhase = 0;
                canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                canvas.getRenderer().hireHero(MenuState.slot, false);
                break;
            case -4:
            case 54:
                // Slot movement is only allowed while no sub-step is open. Each direction passes
                // its own step (±1, ±2) to Screen.wrapIndex over 6 slots.
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, 6, 1);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                canvas.getRenderer().hireHero(MenuState.slot, false);
                break;
            case -3:
            case 52:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, 6, -1);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                canvas.getRenderer().hireHero(MenuState.slot, false);
                break;
            case -2:
            case 56:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, 6, 2);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                canvas.getRenderer().hireHero(MenuState.slot, false);
                break;
            case -1:
            case 50:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, 6, -2);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 1, false, false);
                canvas.getRenderer().hireHero(MenuState.slot, false);
                break;
            default:
                break;
        }
    }

    /**
     * Party screen over GameDatabase.userInfo.charCount units. Confirm either enters the
     * pre-sortie screen with the unit under the cursor or steps through smaller sub-steps. Cursor
     * moves wrap over charCount rather than the six slots of the hire shop.
     */
    private void onPartyKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // Back at subPhase 0 returns to stage select with the sortie prompt redrawn. In
                // any sub-step it drops to 0 and redraws the prompt and equipment for the cursor
                // slot.
                if (MenuState.subPhase == 0) {
                    canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                    enterState(STATE_STAGE_SELECT);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_STAGE_SELECT);
                    break;
                }
                MenuState.subPhase = 0;
                canvas.getRenderer().showPartyPrompt(MenuState.slot, true);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                break;
            case -6:
            case -5:
            case 53:
                if (MenuState.subPhase == 0) {
                    // Units with id 1 get their hp refilled to maxHp before the check,
                    // so they always pass it.
                    if (GameData.characters[MenuState.slot].id == 1) {
                        GameData.characters[MenuState.slot].hp = GameData.characters[MenuState.slot].maxHp;
                    }
                    // A unit with hp opens the pre-sortie screen and remembers its slot in
                    // returnSlot. A unit with none only moves to subPhase 2.
                    if (GameData.characters[MenuState.slot].hp > 0) {
                        MenuState.subPhase = 10;
                        MenuState.selected = MenuState.slot;
                        canvas.getRenderer().showPartyPrompt(MenuState.slot, true);
                        StageEngine.preSortieMode = 0;
                        returnSlot = MenuState.slot;
                        enterState(STATE_PRE_SORTIE);
                        canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PRE_SORTIE);
                        break;
                    }
                    MenuState.subPhase = 2;
                    canvas.getRenderer().showPartyPrompt(MenuState.slot, true);
                    break;
                }
                // subPhase 1 advances to 3 and redraws the party panel. subPhase 4 returns to 0.
                if (MenuState.subPhase == 1) {
                    MenuState.subPhase = 3;
                    canvas.getRenderer().showPartyPrompt(MenuState.slot, true);
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                    break;
                }
                if (MenuState.subPhase == 4) {
                    MenuState.subPhase = 0;
                    canvas.getRenderer().showPartyPrompt(MenuState.slot, true);
                    canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                    break;
                }
                // Every other sub-step, including 2 and 3, lands here. The list resets to its top
                // and the unit is stored in selected. The typeCodeR items are listed, and the
                // pre-sortie screen opens at subPhase 6, where back leads to the party screen
                // again.
                MenuState.offset = 0;
                MenuState.subPhase = 6;
                MenuState.selected = MenuState.slot;
                MenuState.slot = 0;
                canvas.getRenderer().listItemsOfType(GameDatabase.typeCodeR);
                canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                enterState(STATE_PRE_SORTIE);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PRE_SORTIE);
                break;
            case -4:
            case 54:
                if (MenuState.subPhase > 0) {
                    return;
                }
                // The cursor wraps over the current unit count instead of a fixed number. The
                // equipment view and party panel are redrawn for the new slot.
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, 1);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            case -3:
            case 52:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, -1);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            case -2:
            case 56:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, 2);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            case -1:
            case 50:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, -2);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the unit that receives the item chosen in the equipment shop. MenuState.selected holds
     * that item's absolute index, and offset still holds the list scroll from the shop.
     */
    private void onEquipHeroKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // selected - offset recovers the visible row in the shop list. For example, item 7
                // with offset 5 puts the cursor back on row 2, so drawItemPanel shows the same
                // page that was left.
                MenuState.slot = MenuState.selected - MenuState.offset;
                MenuState.subPhase = 0;
                canvas.getDatabase().saveUserInfo();
                canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                canvas.getRenderer().purchaseItem(MenuState.selected, false);
                enterState(STATE_EQUIP_SHOP);
                StageEngine.goodsMode = 0;
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_SHOP_GOODS);
                break;
            case -6:
            case -5:
            case 53:
                // Confirm moves subPhase 0 to 6 and subPhase 7 to 0, redrawing both times.
                // subPhase 8 saves and goes back to the shop exactly as the back key does. Any
                // other sub-step, including 6, ignores it.
                if (MenuState.subPhase == 0) {
                    MenuState.subPhase = 6;
                    canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                    break;
                }
                if (MenuState.subPhase == 7) {
                    MenuState.subPhase = 0;
                    canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                    break;
                }
                if (MenuState.subPhase == 8) {
                    MenuState.slot = MenuState.selected - MenuState.offset;
                    MenuState.subPhase = 0;
                    canvas.getDatabase().saveUserInfo();
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.selected, false);
                    enterState(STATE_EQUIP_SHOP);
                    StageEngine.goodsMode = 0;
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_SHOP_GOODS);
                }
                break;
            case -4:
            case 54:
                // The unit cursor moves only at subPhase 0. As on the party screen, it wraps over
                // charCount with steps of 1, -1, 2 and -2.
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, 1);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            case -3:
            case 52:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, -1);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            case -2:
            case 56:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, 2);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            case -1:
            case 50:
                if (MenuState.subPhase > 0) {
                    return;
                }
                MenuState.slot = Screen.wrapIndex(MenuState.slot, GameDatabase.userInfo.charCount, -2);
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Settings screen used from both the title and the in-game menu. MenuState.tab picks the row:
     * 0 volume, 1 vibration and 2 optionLevel. Horizontal keys change the live values at once;
     * only confirm writes them to storage, and cancel undoes them.
     */
    private void onOptionsKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // Cancel restores the three values backed up when this screen was opened (see
                // onGameMenuKey and onTitleKey), discarding any edits.
                MainCanvas.optionLevel = savedOptionLevel;
                Messages.volume = savedVolume;
                Messages.vibrationOn = savedVibration;
                canvas.getRenderer().refreshAll();
                // When MainCanvas.mode is gameMode, the exit returns to the game menu with its
                // cursor on entry 2. Otherwise it resets the title flags, clears the engine and
                // reopens the title menu on tab 2 with StageEngine.step at 2.
                if (MainCanvas.mode == MainCanvas.gameMode) {
                    MenuState.tab = 1;
                    MenuState.slot = 2;
                    canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                    enterState(STATE_GAME_MENU);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                    canvas.setSoftKeys("確認", "取消");
                    break;
                }
                canvas.getGameState().resetFlags();
                canvas.getStageEngine().clear();
                enterState(STATE_IDLE);
                MenuState.tab = 2;
                StageEngine.step = 2;
                canvas.getRenderer().showTitleMenu(0, true, 1);
                break;
            case -6:
            case -5:
            case 53:
                // Confirm copies the live values into GameDatabase.userStats and persists them.
                // vibrationOn is stored as a 1/0 flag.
                GameDatabase.userStats.optionLevel = MainCanvas.optionLevel;
                // MainCanvas.savedLevel is stored together with the three edited settings,
                // although no row on this screen changes it.
                GameDatabase.userStats.level = MainCanvas.savedLevel;
                GameDatabase.userStats.volume = Messages.volume;
                if (Messages.vibrationOn) {
                    GameDatabase.userStats.vibration = 1;
                } else {
                    GameDatabase.userStats.vibration = 0;
                }
                // saveConfig runs only after every userStats field is filled. After saving, the
                // exit routing is the same as cancel's.
                canvas.getDatabase().saveConfig();
                canvas.getRenderer().refreshAll();
                if (MainCanvas.mode == MainCanvas.gameMode) {
                    MenuState.tab = 1;
                    MenuState.slot = 2;
                    canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                    enterState(STATE_GAME_MENU);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                    canvas.setSoftKeys("確認", "取消");
                    break;
                }
                canvas.getGameState().resetFlags();
                canvas.getStageEngine().clear();
                enterState(STATE_IDLE);
                MenuState.tab = 2;
                StageEngine.step = 2;
                canvas.getRenderer().showTitleMenu(0, true, 1);
                break;
            case -4:
            case 54:
                switch (MenuState.tab) {
                    case 0:
                        // volume cycles 0..3. Value 0 stops the audio, and every other value
                        // plays a sample click.
                        Messages.volume++;
                        if (Messages.volume > 3) {
                            Messages.volume = 0;
                        }
                        if (Messages.volume == 0) {
                            canvas.getSoundManager().stopAndClear();
                            break;
                        }
                        canvas.getSoundManager().queueEvent(28, false, SoundManager.defaultChannel, 2);
                        break;
                    case 1:
                        // Either horizontal key flips vibration. Turning it on calls vibrate(100)
                        // as feedback, and turning it off stops any running vibration.
                        Messages.vibrationOn = !Messages.vibrationOn;
                        if (Messages.vibrationOn) {
                            canvas.getSoundManager().vibrate(100);
                            break;
                        }
                        canvas.getSoundManager().stopVibration();
                        break;
                    case 2:
                        // optionLevel cycles through -1, 0 and 1. Right moves down, so -1 wraps to
                        // 1.
                        MainCanvas.optionLevel--;
                        if (MainCanvas.optionLevel < -1) {
                            MainCanvas.optionLevel = 1;
                        }
                        break;
                    default:
                        break;
                }
                // In game the options are drawn inside the game menu through drawGameMenu mode 1.
                // On the title, the standalone options screen is redrawn instead.
                if (MainCanvas.mode == MainCanvas.gameMode) {
                    canvas.getRenderer().drawGameMenu(MenuState.tab, 1, MenuState.selected);
                    break;
                }
                canvas.getRenderer().drawOptionsScreen(MenuState.tab, false);
                break;
            case -3:
            case 52:
                switch (MenuState.tab) {
                    case 0:
                        // Left runs the volume the other way, with 0 wrapping to 3. A press from 1
                        // therefore reaches 0 and stops the audio instead of playing the click.
                        Messages.volume--;
                        if (Messages.volume < 0) {
                            Messages.volume = 3;
                        }
                        if (Messages.volume == 0) {
                            canvas.getSoundManager().stopAndClear();
                            break;
                        }
                        canvas.getSoundManager().queueEvent(28, false, SoundManager.defaultChannel, 2);
                        break;
                    case 1:
                        Messages.vibrationOn = !Messages.vibrationOn;
                        if (Messages.vibrationOn) {
                            canvas.getSoundManager().vibrate(100);
                            break;
                        }
                        canvas.getSoundManager().stopVibration();
                        break;
                    case 2:
                        // Left raises optionLevel, with 1 wrapping to -1. This is the mirror of
                        // the right key.
                        MainCanvas.optionLevel++;
                        if (MainCanvas.optionLevel > 1) {
                            MainCanvas.optionLevel = -1;
                        }
                        break;
                    default:
                        break;
                }
                if (MainCanvas.mode == MainCanvas.gameMode) {
                    canvas.getRenderer().drawGameMenu(MenuState.tab, 1, MenuState.selected);
                    break;
                }
                canvas.getRenderer().drawOptionsScreen(MenuState.tab, false);
                break;
            case -2:
            case 56:
                // Up and down both swap row 0 and row 2. On row 1 the tab is left as it is and
                // only the redraw runs.
                if (MenuState.tab == 0) {
                    MenuState.tab = 2;
                } else if (MenuState.tab == 2) {
                    MenuState.tab = 0;
                }
                if (MainCanvas.mode == MainCanvas.gameMode) {
                    canvas.getRenderer().drawGameMenu(MenuState.tab, 1, MenuState.selected);
                    break;
                }
                canvas.getRenderer().drawOptionsScreen(MenuState.tab, false);
                break;
            case -1:
            case 50:
                if (MenuState.tab == 0) {
                    MenuState.tab = 2;
                } else if (MenuState.tab == 2) {
                    MenuState.tab = 0;
                }
                if (MainCanvas.mode == MainCanvas.gameMode) {
                    canvas.getRenderer().drawGameMenu(MenuState.tab, 1, MenuState.selected);
                    break;
                }
                canvas.getRenderer().drawOptionsScreen(MenuState.tab, false);
                break;
            default:
                break;
        }
    }

    /**
     * Ending scroll. 5 or key -5 advances StageEngine.step by 5 per press, and '#' sets it to 1000
     * at once.
     */
    private void onEndingKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -5:
            case 53:
                StageEngine.step += 5;
                break;
            case 35:
                StageEngine.step = 1000;
                break;
            default:
                break;
        }
    }

    /**
     * Story screen. 5 or key -5 advances StageEngine.step by 5. '#' skips ahead: sounds and images
     * are swapped for the game set, mode becomes gameMode, and the base screen opens with the
     * start music event.
     */
    private void onStoryKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -5:
            case 53:
                StageEngine.step += 5;
                break;
            case 35:
                canvas.getSoundManager().stopAndClear();
                canvas.getSoundManager().loadTitleScreenSounds();
                canvas.getRenderer().releaseMainMenuImages();
                canvas.getGame().clearInput();
                canvas.getSoundManager().loadGameSounds();
                canvas.getStageEngine().clear();
                canvas.getRenderer().drawFrame();
                canvas.getRenderer().showShopMenu(MenuState.tab);
                canvas.getSoundManager().queueEvent(0, true, SoundManager.startChannel, 0);
                MainCanvas.mode = MainCanvas.gameMode;
                // When Game.input.mode is 0, the stage is set back to 1 and saved before the base
                // screen opens. Any other mode keeps the stored stage.
                if (Game.input.mode == 0) {
                    GameDatabase.userInfo.stage = 1;
                    canvas.getDatabase().saveUserInfo();
                }
                canvas.setSoftKeys("確認", "返回");
                canvas.getKeyHandler().enterState(STATE_BASE);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_BASE);
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation reached from game-menu entries 4 and 5. Back returns to the menu with the slot
     * unchanged. Confirm with slot 4 resets the game and returns to the title menu; any other
     * slot, which is 5 when reached from the menu, destroys the application.
     */
    private void onQuitConfirmKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                canvas.getKeyHandler().enterState(STATE_GAME_MENU);
                canvas.setSoftKeys("確認", "取消");
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                break;
            case -6:
            case -5:
            case 53:
                if (MenuState.slot == 4) {
                    MenuState.slot = 0;
                    MainCanvas.mode = MainCanvas.titleMode;
                    canvas.getGame().reset();
                    canvas.getGame().clearInput();
                    canvas.getGameState().resetFlags();
                    canvas.getSoundManager().loadMenuSounds();
                    canvas.getRenderer().loadMainMenuImages(true);
                    canvas.getKeyHandler().enterState(STATE_IDLE);
                    MenuState.tab = 0;
                    canvas.getRenderer().showTitleMenu(0, true, 0);
                    break;
                }
                canvas.getApp().destroyApp(false);
                break;
            default:
                break;
        }
    }

    /**
     * Anim.stage works as a once-only guard. The teardown runs only while it is not 8 and sets it
     * to 8 at the end, so later presses do nothing until it changes again.
     */
    private void onResultDoneKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                if (Anim.stage != 8) {
                    // Renderer and game are reset, and input and the engine are cleared on both
                    // sides of unloadAll. Game sounds are then reloaded, and the base screen opens
                    // with the start music event.
                    canvas.getRenderer().resetGame();
                    canvas.getGame().reset();
                    canvas.getGame().clearInput();
                    canvas.getSoundManager().stopAndClear();
                    canvas.getStageEngine().clear();
                    canvas.getSoundManager().unloadAll();
                    canvas.getGame().clearInput();
                    canvas.getSoundManager().loadGameSounds();
                    canvas.getStageEngine().clear();
                    canvas.getRenderer().drawFrame();
                    canvas.getRenderer().showShopMenu(MenuState.tab);
                    canvas.getSoundManager().queueEvent(0, true, SoundManager.startChannel, 0);
                    canvas.setSoftKeys("確認", "返回");
                    canvas.getKeyHandler().enterState(STATE_BASE);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_BASE);
                    Anim.stage = 8;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Six-entry in-game menu on MenuState.slot. Entry 0 behaves like back, 1 opens the mask
     * picker, 2 opens options, 3 opens help, and 4 and 5 open the quit confirmation. Debug builds
     * map extra digits to Game.buttonCode.
     */
    private void onGameMenuKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // Back returns to play. actionReady is raised so the next action key is accepted,
                // and switchState sets STATE_PLAY without the wait step of enterState. Play is
                // scheduled after 10, and restoreState runs last.
                canvas.setSoftKeys("選單", Strings.pauseLabel);
                MenuState.slot = 0;
                Game.actionReady = true;
                canvas.getKeyHandler().switchState(STATE_PLAY);
                canvas.getStageEngine().scheduleLater(10, null, StageEngine.STATE_PLAY);
                canvas.getStageEngine().restoreState();
                break;
            case -6:
            case -5:
            case 53:
                // Entry 0 reuses the back path by rewriting phase and keyCode and calling this
                // method again.
                if (MenuState.slot == 0) {
                    phase = 0;
                    keyCode = -7;
                    onGameMenuKey();
                    break;
                }
                if (MenuState.slot == 1) {
                    canvas.setSoftKeys("", "取消");
                    MenuState.itemMode = 0;
                    Game.pageIndex = 0;
                    canvas.getRenderer().drawItems();
                    canvas.getKeyHandler().enterState(STATE_MASKS);
                    StageEngine.equipItemsMode = 1;
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_EQUIP_ITEMS);
                    break;
                }
                if (MenuState.slot == 2) {
                    MenuState.tab = 0;
                    MenuState.slot = 0;
                    canvas.getRenderer().drawGameMenu(MenuState.slot, 1, MenuState.selected);
                    canvas.setSoftKeys("確認", "取消");
                    // The live settings are copied before STATE_OPTIONS is entered, so the cancel
                    // key there can restore them.
                    savedOptionLevel = MainCanvas.optionLevel;
                    savedVolume = Messages.volume;
                    savedVibration = Messages.vibrationOn;
                    canvas.getKeyHandler().enterState(STATE_OPTIONS);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_OPTIONS);
                    break;
                }
                if (MenuState.slot == 3) {
                    canvas.setSoftKeys("確認", "取消");
                    MenuState.slot = 0;
                    canvas.getGameState().resetFlags();
                    Images.subMode = 0;
                    MenuState.subPhase = 0;
                    Renderer.selectedItem = 0;
                    canvas.getRenderer().drawGameMenu(MenuState.slot, 2, MenuState.tab);
                    canvas.getKeyHandler().enterState(STATE_GAME_HELP);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_HELP);
                    break;
                }
                // Entries 4 and 5 both open the same confirm dialog. onQuitConfirmKey later tells
                // them apart by the slot, which is left unchanged here.
                if (MenuState.slot != 4 && MenuState.slot != 5) {
                    break;
                }
                canvas.getRenderer().showConfirmDialog(0, 3);
                canvas.getKeyHandler().enterState(STATE_QUIT_CONFIRM);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_QUIT_CONFIRM);
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                // Adding 1 or 5 before taking modulo 6 wraps in both directions without a negative
                // remainder. For example, slot 0 moving up becomes 5, and slot 5 moving down
                // becomes 0.
                MenuState.slot = (MenuState.slot + 1) % 6;
                canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                MenuState.slot = (MenuState.slot + 5) % 6;
                canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                break;
            case 35:
                // With MainCanvas.debug set, '#', '*', 0, 7 and 9 raise Game.buttonPressed with
                // codes 4, 2, 3, 1 and 5. Without debug, these keys are ignored.
                if (!MainCanvas.debug) {
                    break;
                }
                Game.buttonCode = 4;
                Game.buttonPressed = true;
                break;
            case 42:
                if (!MainCanvas.debug) {
                    break;
                }
                Game.buttonCode = 2;
                Game.buttonPressed = true;
                break;
            case 48:
                if (!MainCanvas.debug) {
                    break;
                }
                Game.buttonCode = 3;
                Game.buttonPressed = true;
                break;
            case 55:
                if (!MainCanvas.debug) {
                    break;
                }
                Game.buttonCode = 1;
                Game.buttonPressed = true;
                break;
            case 57:
                if (!MainCanvas.debug) {
                    break;
                }
                Game.buttonCode = 5;
                Game.buttonPressed = true;
                break;
            default:
                break;
        }
    }

    /**
     * Only key -7 at phase 0 leaves the tutorial. It enters play and schedules the play state
     * after 10; every other key is ignored.
     */
    private void onTutorialKey() {
        if (phase == 0 && keyCode == -7) {
            enterState(STATE_PLAY);
            canvas.getStageEngine().scheduleLater(10, null, StageEngine.STATE_PLAY);
        }
    }

    /**
     * Mask picker over five pages, with Game.pageIndex from 0 to 4. MenuState.itemMode records the
     * entry point: 0 from the game menu, 1 from the pre-sortie screen. It decides where back leads
     * and which channel plays the confirm sound.
     */
    private void onMaskKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                if (MenuState.itemMode == 0) {
                    canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                    enterState(STATE_GAME_MENU);
                    canvas.setSoftKeys("確認", "取消");
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                    break;
                }
                // When the picker was opened from pre-sortie, the edited Context.character is
                // written back to its record. The user info is saved before the pre-sortie screen
                // reopens at subPhase 10.
                canvas.getDatabase().updateUserCharRecord(Context.character);
                canvas.getDatabase().saveUserInfo();
                MenuState.subPhase = 10;
                canvas.getRenderer().showPartyPrompt(MenuState.selected, true);
                enterState(STATE_PRE_SORTIE);
                StageEngine.preSortieMode = 0;
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PRE_SORTIE);
                break;
            case -6:
            case -5:
            case 53:
                // A mask is spent only if maskCounts has one left and it is not the current mask.
                // maskId is set to pageIndex + 1, so page 0 means mask 1.
                if (GameDatabase.userInfo.maskCounts[Game.pageIndex] != 0 && Game.pageIndex != Context.character.maskId - 1) {
                    // For example, page 2 with maskCounts[2] at 1 and current maskId 1 spends the
                    // mask, leaves 0 and sets maskId to 3. Pressing again on page 2 does nothing,
                    // because 2 equals maskId - 1.
                    GameDatabase.userInfo.maskCounts[Game.pageIndex]--;
                    Context.character.maskId = Game.pageIndex + 1;
                    Context.character.speed = 5;
                    if (MenuState.itemMode == 0) {
                        canvas.getSoundManager().queueEvent(13, false, SoundManager.endChannel, 13);
                    } else {
                        canvas.getSoundManager().queueEvent(13, false, SoundManager.menuChannel, 4);
                    }
                }
                // The page is redrawn on every confirm, whether or not a mask was spent.
                canvas.getRenderer().drawItems();
                break;
            case -4:
            case 54:
                Game.pageIndex = (Game.pageIndex + 1) % 5;
                canvas.getRenderer().drawItems();
                break;
            case -3:
            case 52:
                // Adding 4 before modulo 5 steps back one page without a negative remainder, so
                // page 0 becomes 4.
                Game.pageIndex = (Game.pageIndex + 4) % 5;
                canvas.getRenderer().drawItems();
                break;
            default:
                break;
        }
    }

    /**
     * Title help. With Images.topicOpen at 0, the tab picks one of five topics. Confirm opens that
     * topic, stores its index in Renderer.selectedItem and reuses the tab as the page number. Only
     * soft-key labels are set here; no drawing call is made.
     */
    private void onHelpKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // Back inside a topic closes it and puts the cursor back on that topic. At the
                // topic list, back resets flags, clears the engine and reopens the title menu on
                // tab 3 with step 2.
                if (Images.topicOpen == 1) {
                    Images.topicOpen = 0;
                    MenuState.tab = Renderer.selectedItem;
                    canvas.setSoftKeys("確認", "取消");
                    break;
                }
                canvas.getGameState().resetFlags();
                canvas.getStageEngine().clear();
                canvas.setSoftKeys("", "");
                enterState(STATE_IDLE);
                MenuState.tab = 3;
                StageEngine.step = 2;
                canvas.getRenderer().showTitleMenu(0, true, 1);
                break;
            case -6:
            case -5:
            case 53:
                if (Images.topicOpen == 0) {
                    Renderer.selectedItem = MenuState.tab;
                    Images.subMode = 2;
                    Images.topicOpen = 1;
                    MenuState.tab = 0;
                    canvas.setSoftKeys("", "取消");
                }
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                // Outside a choice the tab wraps over 5 entries. Inside one it wraps at
                // Renderer.helpPageCounts[Renderer.selectedItem].
                MenuState.tab++;
                if (Images.topicOpen == 0) {
                    MenuState.tab %= 5;
                }
                if (Images.topicOpen > 0 && MenuState.tab >= Renderer.helpPageCounts[Renderer.selectedItem]) {
                    MenuState.tab = 0;
                }
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                // Moving back below 0 wraps to 4 in the topic list, or to the last page
                // (helpPageCounts[selectedItem] - 1) inside a topic. For example, a three-page
                // topic goes from page 0 to page 2.
                MenuState.tab--;
                if (0 > MenuState.tab) {
                    if (Images.topicOpen == 0) {
                        MenuState.tab = 4;
                    }
                    if (Images.topicOpen > 0) {
                        MenuState.tab = Renderer.helpPageCounts[Renderer.selectedItem] - 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same topic and page navigation as onHelpKey, but each key redraws through drawGameMenu mode
     * 2. Back from the topic list returns to the game menu with the cursor on entry 3.
     */
    private void onGameHelpKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                if (Images.topicOpen == 1) {
                    // Closing topic 4 also sets Images.slots[18] to null before the topic list is
                    // redrawn.
                    if (Renderer.selectedItem == 4) {
                        Images.slots[18] = null;
                    }
                    Images.topicOpen = 0;
                    MenuState.tab = Renderer.selectedItem;
                    canvas.getRenderer().drawGameMenu(MenuState.slot, 2, MenuState.tab);
                    canvas.setSoftKeys("確認", "取消");
                    break;
                }
                MenuState.tab = 0;
                MenuState.slot = 3;
                MenuState.selected = 0;
                canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                enterState(STATE_GAME_MENU);
                canvas.setSoftKeys("確認", "取消");
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                break;
            case -6:
            case -5:
            case 53:
                if (Images.topicOpen == 0) {
                    Renderer.selectedItem = MenuState.tab;
                    Images.subMode = 0;
                    Images.topicOpen = 1;
                    MenuState.tab = 0;
                    canvas.setSoftKeys("", "取消");
                }
                // Confirm inside an open topic changes nothing and only redraws the current page.
                canvas.getRenderer().drawGameMenu(MenuState.slot, 2, MenuState.tab);
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                MenuState.tab++;
                if (Images.topicOpen == 0) {
                    MenuState.tab %= 5;
                }
                if (Images.topicOpen > 0 && MenuState.tab >= Renderer.helpPageCounts[Renderer.selectedItem]) {
                    MenuState.tab = 0;
                }
                canvas.getRenderer().drawGameMenu(MenuState.slot, 2, MenuState.tab);
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                MenuState.tab--;
                if (0 > MenuState.tab) {
                    if (Images.topicOpen == 0) {
                        MenuState.tab = 4;
                    }
                    if (Images.topicOpen > 0) {
                        MenuState.tab = Renderer.helpPageCounts[Renderer.selectedItem] - 1;
                    }
                }
                canvas.getRenderer().drawGameMenu(MenuState.slot, 2, MenuState.tab);
                break;
            default:
                break;
        }
    }

    /**
     * Any event with phase 0 skips the intro, whatever the key. Logo images are released, mode
     * becomes titleMode, and menu images are loaded before the title menu is shown.
     */
    private void onIntroKey() {
        switch (phase) {
            case 0:
                canvas.getRenderer().releaseLogoImages();
                MainCanvas.mode = MainCanvas.titleMode;
                canvas.getSoundManager().stopAndClear();
                canvas.getStageEngine().clear();
                canvas.getRenderer().loadMainMenuImages(false);
                canvas.getGameState().resetFlags();
                canvas.getKeyHandler().enterState(STATE_IDLE);
                canvas.getRenderer().refreshAll();
                canvas.getRenderer().showTitleMenu(0, true, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 during play, 2 during the tutorial and 0 for every other state, including idle.
     */
    public int getMode() {
        if (state == STATE_PLAY) {
            return 1;
        }
        if (state == STATE_TUTORIAL) {
            return 2;
        }
        return 0;
    }

    /**
     * Item list opened from the shop menu after listItemsOfType has filled
     * GameDatabase.matchingItems. slot is the visible row and offset the scroll, so slot + offset
     * indexes the item under the cursor.
     */
    private void onEquipShopKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // Back at subPhase 0 clears the list position and returns to the shop menu. Inside
                // a sub-step, back drops to 0 and redraws the current row.
                if (MenuState.subPhase == 0) {
                    MenuState.subPhase = 0;
                    MenuState.offset = 0;
                    MenuState.slot = 0;
                    canvas.getRenderer().showShopMenu(MenuState.option);
                    canvas.setSoftKeys("確認", "返回");
                    enterState(STATE_SHOP);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_SHOP);
                    break;
                }
                MenuState.subPhase = 0;
                canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                StageEngine.goodsMode = 0;
                break;
            case -6:
            case -5:
            case 53:
                // Confirm cycles 0 to 1 to 2 and back to 0, and the step to 0 draws nothing. At 4
                // it only redraws, 5 handles equipping, and 7 returns to 0 with a redraw.
                if (MenuState.subPhase == 0) {
                    MenuState.subPhase = 1;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                    break;
                }
                if (MenuState.subPhase == 1) {
                    MenuState.subPhase = 2;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                    break;
                }
                if (MenuState.subPhase == 2) {
                    MenuState.subPhase = 0;
                    break;
                }
                if (MenuState.subPhase == 4) {
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                    break;
                }
                if (MenuState.subPhase == 5) {
                    // At step 5 with Images.equipMode 1, the item's id is looked up among the
                    // loaded characters. With any other equipMode, the unit picker
                    // STATE_EQUIP_HERO opens instead.
                    if (Images.equipMode == 1) {
                        int ownerId = GameDatabase.matchingItems[MenuState.slot + MenuState.offset].id;
                        canvas.getDatabase().loadTotalCharacters();
                        int unit = GameDatabase.userInfo.charCount;
                        // Search backwards for the unit that owns the item.
                        while (0 <= --unit && ownerId != GameData.characters[unit].id) {}
                        canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                        // unit ends at -1 when no loaded character has the id. For example, with
                        // charCount 3 and no match, units 2, 1 and 0 are tried and the loop stops
                        // at -1. goodsMode 1 then shows the wrapped message; otherwise goodsMode 2
                        // shows the owner's equipment.
                        if (unit < 0) {
                            StageEngine.goodsMode = 1;
                            canvas.getRenderer()
                                    .wrapText("先救出他吧,\r\n要給他裝備武器。");
                        } else {
                            MenuState.subPhase = 6;
                            canvas.getRenderer().selectEquipment(unit, MenuState.slot + MenuState.offset, false);
                            StageEngine.goodsMode = 2;
                        }
                        // Both branches leave subPhase at 7, so the next confirm returns to the
                        // list.
                        MenuState.subPhase = 7;
                        break;
                    }
                    // selected captures slot + offset before slot is reset to 0. offset is kept,
                    // so onEquipHeroKey can rebuild the row as selected - offset.
                    MenuState.unitIndex = 0;
                    MenuState.subPhase = 0;
                    MenuState.selected = MenuState.slot + MenuState.offset;
                    MenuState.slot = 0;
                    canvas.getDatabase().loadTotalCharacters();
                    canvas.getRenderer().selectEquipment(MenuState.unitIndex, MenuState.slot + MenuState.offset, false);
                    canvas.getRenderer().drawPartyPanel(MenuState.unitIndex, GameDatabase.userInfo.charCount, 1, false, true);
                    enterState(STATE_EQUIP_HERO);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_EQUIP_HERO);
                    break;
                }
                if (MenuState.subPhase == 7) {
                    MenuState.subPhase = 0;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                }
                break;
            case -4:
            case 54:
                {
                    // The list moves only at subPhase 0. The four directions pass steps 1, -1, 2
                    // and -2 to Screen.moveListCursor, bounded by GameDatabase.matchCount.
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    // Screen.moveListCursor returns the new position packed as slot * 100 + offset.
                    // For example, 305 gives slot 3 and offset 5, which means offset must stay
                    // below 100.
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, 1);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                    break;
                }
            case -3:
            case 52:
                {
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, -1);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                    break;
                }
            case -2:
            case 56:
                {
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, 2);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                    break;
                }
            case -1:
            case 50:
                {
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, -2);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    StageEngine.goodsMode = 0;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Pre-sortie screen shared by several flows. subPhase 10 means a unit was chosen on the party
     * screen, 6 means the party's item list, and 0 to 2 and 7 are item-list steps. Confirm at 6,
     * digit 1 at 6 or above, and back at 0 with Game.quickStart set all start the stage with the
     * same save and load steps.
     */
    private void onPreSortieKey() {
        if (phase != 0) {
            return;
        }
        // Taken once for the debug overlay that '#' and '*' draw in the corner.
        Graphics graphics = Renderer.graphics;
        switch (keyCode) {
            case -8:
            case -7:
                // Back at subPhase 6 reloads character totals and returns to the party screen with
                // the cursor on the selected unit.
                if (MenuState.subPhase == 6) {
                    MenuState.offset = 0;
                    MenuState.subPhase = 0;
                    MenuState.slot = MenuState.selected;
                    canvas.getDatabase().loadTotalCharacters();
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                    canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                    enterState(STATE_PARTY);
                    MenuState.active = false;
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PARTY);
                    break;
                }
                if (MenuState.subPhase == 0) {
                    if (Game.quickStart) {
                        canvas.getDatabase().saveUserInfo();
                        // The current level, stage, option, unit and selection are copied into
                        // Game's saved fields before they change. The chosen character and stage
                        // are then written; option is 0-based, so option 2 starts stage 3.
                        Game.savedLevel = GameDatabase.userInfo.level;
                        Game.savedStage = GameDatabase.userInfo.stage;
                        Game.savedSlot = MenuState.option;
                        Game.savedUnit = MenuState.unitIndex;
                        Game.lastStage = MenuState.selected;
                        GameDatabase.userInfo.currentChar = GameData.characters[MenuState.selected].id;
                        GameDatabase.userInfo.stage = MenuState.option + 1;
                        // A level of 0 is raised to 1. In playMode 1, stages 4 and 5 force level 1
                        // and every other stage gets Screen.randomRange(1, 5).
                        if (GameDatabase.userInfo.level == 0) {
                            GameDatabase.userInfo.level = 1;
                        }
                        if (Game.playMode == 1) {
                            switch (GameDatabase.userInfo.stage) {
                                case 4:
                                case 5:
                                    GameDatabase.userInfo.level = 1;
                                    break;
                                default:
                                    GameDatabase.userInfo.level = Screen.randomRange(1, 5);
                                    break;
                            }
                        }
                        canvas.getSoundManager().stopAndClear();
                        canvas.getSoundManager().resetState();
                        canvas.getRenderer().refreshGameUI();
                        canvas.getGame().clearInput();
                        // The user info is saved a second time, after stage, character and level
                        // have changed.
                        canvas.getDatabase().saveUserInfo();
                        // loadTarget is 1, or 2 in playMode 1. The line index resets and the next
                        // tip is chosen. The state then goes idle and STATE_LOADING is scheduled
                        // after 10.
                        Images.loadTarget = 1;
                        if (Game.playMode == 1) {
                            Images.loadTarget = 2;
                        }
                        Images.lineIndex = 0;
                        Images.tipIndex = canvas.getGame().nextTip(Images.tipIndex);
                        canvas.getStageEngine().clear();
                        enterState(STATE_IDLE);
                        MenuState.active = false;
                        canvas.getStageEngine().scheduleAction(10, null, StageEngine.STATE_LOADING);
                        break;
                    }
                    MenuState.offset = 0;
                    MenuState.subPhase = 10;
                    // The party prompt is drawn with slot temporarily set to selected. slot is
                    // then restored to its old value before being overwritten below.
                    int previousSlot = MenuState.slot;
                    MenuState.slot = MenuState.selected;
                    canvas.getRenderer().showPartyPrompt(MenuState.slot, true);
                    MenuState.slot = previousSlot;
                    // The cursor ends on the slot stored when the pre-sortie screen was entered.
                    MenuState.slot = returnSlot;
                    StageEngine.preSortieMode = 0;
                    MenuState.active = false;
                    break;
                }
                // Back at any other sub-step, 10 included, returns to the item list at subPhase 0
                // and clears MenuState.active.
                MenuState.subPhase = 0;
                canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                MenuState.active = false;
                break;
            case -6:
            case -5:
            case 53:
                // Confirm at subPhase 6 starts the stage with the same steps as the quick-start
                // back path, except that MenuState.active is not touched.
                if (MenuState.subPhase == 6) {
                    canvas.getDatabase().saveUserInfo();
                    Game.savedLevel = GameDatabase.userInfo.level;
                    Game.savedStage = GameDatabase.userInfo.stage;
                    Game.savedSlot = MenuState.option;
                    Game.savedUnit = MenuState.unitIndex;
                    Game.lastStage = MenuState.selected;
                    GameDatabase.userInfo.currentChar = GameData.characters[MenuState.selected].id;
                    GameDatabase.userInfo.stage = MenuState.option + 1;
                    if (GameDatabase.userInfo.level == 0) {
                        GameDatabase.userInfo.level = 1;
                    }
                    if (Game.playMode == 1) {
                        switch (GameDatabase.userInfo.stage) {
                            case 4:
                            case 5:
                                GameDatabase.userInfo.level = 1;
                                break;
                            default:
                                GameDatabase.userInfo.level = Screen.randomRange(1, 5);
                                break;
                        }
                    }
                    canvas.getSoundManager().stopAndClear();
                    canvas.getSoundManager().resetState();
                    canvas.getRenderer().refreshGameUI();
                    canvas.getGame().clearInput();
                    canvas.getDatabase().saveUserInfo();
                    Images.loadTarget = 1;
                    if (Game.playMode == 1) {
                        Images.loadTarget = 2;
                    }
                    Images.lineIndex = 0;
                    Images.tipIndex = canvas.getGame().nextTip(Images.tipIndex);
                    canvas.getStageEngine().clear();
                    enterState(STATE_IDLE);
                    canvas.getStageEngine().scheduleAction(10, null, StageEngine.STATE_LOADING);
                    break;
                }
                // Confirm on the item list steps 0 to 1, 1 to 2, 2 to 0 and 7 to 0, redrawing each
                // time. At 10 it does nothing.
                if (MenuState.subPhase == 0) {
                    MenuState.subPhase = 1;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    break;
                }
                if (MenuState.subPhase == 1) {
                    MenuState.subPhase = 2;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    break;
                }
                if (MenuState.subPhase == 2) {
                    MenuState.subPhase = 0;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    break;
                }
                if (MenuState.subPhase == 7) {
                    MenuState.subPhase = 0;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                }
                break;
            case -4:
            case 54:
                {
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, 1);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    break;
                }
            case -3:
            case 52:
                {
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, -1);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    break;
                }
            case -2:
            case 56:
                {
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, 2);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    break;
                }
            // Only key -1 maps here. Digit 2 (50) has its own case below with different behaviour.
            case -1:
                {
                    if (MenuState.subPhase > 0) {
                        return;
                    }
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, -2);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    break;
                }
            case 35:
                // Debug: cycle the step and print "level:step" in the corner.
                if (MainCanvas.debug) {
                    // Each press moves the value through 1 to 5 and wraps back to 1. For example,
                    // 3 becomes 4, 5 becomes 1, and a starting 0 becomes 1.
                    MenuState.debugStep = MenuState.debugStep % 5 + 1;
                    graphics.setColor(0, 0, 0);
                    // The 32 by 16 box at (0, 304) is filled black before the white label is
                    // drawn, so a shorter label leaves no old digits behind.
                    graphics.fillRect(0, 304, 32, 16);
                    graphics.setColor(255, 255, 255);
                    String label = new StringBuffer().append(Integer.toString(MenuState.debugLevel)).append(":")
                            .append(Integer.toString(MenuState.debugStep)).toString();
                    canvas.getRenderer().drawTextAt(0, 304, label);
                }
                break;
            case 42:
                // Debug: cycle the level and print "level:step" in the corner.
                if (MainCanvas.debug) {
                    MenuState.debugLevel = MenuState.debugLevel % 5 + 1;
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 304, 32, 16);
                    graphics.setColor(255, 255, 255);
                    String label = new StringBuffer().append(Integer.toString(MenuState.debugLevel)).append(":")
                            .append(Integer.toString(MenuState.debugStep)).toString();
                    canvas.getRenderer().drawTextAt(0, 304, label);
                }
                break;
            case 49:
                {
                    // Digit 1 starts the stage only from subPhase 6 or above. In debug it forces
                    // stage 5 and level 4 after the normal level rules have run.
                    if (MenuState.subPhase < 6) {
                        return;
                    }
                    canvas.getDatabase().saveUserInfo();
                    Game.savedLevel = GameDatabase.userInfo.level;
                    Game.savedStage = GameDatabase.userInfo.stage;
                    Game.savedSlot = MenuState.option;
                    Game.savedUnit = MenuState.unitIndex;
                    Game.lastStage = MenuState.selected;
                    GameDatabase.userInfo.currentChar = GameData.characters[MenuState.selected].id;
                    GameDatabase.userInfo.stage = MenuState.option + 1;
                    if (GameDatabase.userInfo.level == 0) {
                        GameDatabase.userInfo.level = 1;
                    }
                    if (Game.playMode == 1) {
                        switch (GameDatabase.userInfo.stage) {
                            case 4:
                            case 5:
                                GameDatabase.userInfo.level = 1;
                                break;
                            default:
                                GameDatabase.userInfo.level = Screen.randomRange(1, 5);
                                break;
                        }
                    }
                    if (MainCanvas.debug) {
                        GameDatabase.userInfo.stage = 5;
                        GameDatabase.userInfo.level = 4;
                    }
                    canvas.getSoundManager().stopAndClear();
                    canvas.getSoundManager().resetState();
                    canvas.getRenderer().refreshGameUI();
                    canvas.getGame().clearInput();
                    canvas.getDatabase().saveUserInfo();
                    Images.loadTarget = 1;
                    if (Game.playMode == 1) {
                        Images.loadTarget = 2;
                    }
                    Images.lineIndex = 0;
                    Images.tipIndex = canvas.getGame().nextTip(Images.tipIndex);
                    canvas.getStageEngine().clear();
                    enterState(STATE_IDLE);
                    canvas.getStageEngine().scheduleAction(10, null, StageEngine.STATE_LOADING);
                    break;
                }
            case 50:
                // Digit 2 moves the list by -2 at subPhase 0 and is ignored at 1 to 5. From 6
                // upward it lists the typeCodeR items for the selected unit and sets preSortieMode
                // 1.
                if (MenuState.subPhase == 0) {
                    int next = Screen.moveListCursor(MenuState.slot, MenuState.offset, GameDatabase.matchCount, -2);
                    MenuState.slot = next / 100;
                    MenuState.offset = next % 100;
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    return;
                }
                if (MenuState.subPhase < 6) {
                    return;
                }
                MenuState.offset = 0;
                MenuState.subPhase = 0;
                GameDatabase.userInfo.currentChar = GameData.characters[MenuState.selected].id;
                MenuState.slot = 0;
                canvas.getRenderer().listItemsOfType(GameDatabase.typeCodeR);
                canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                StageEngine.preSortieMode = 1;
                break;
            case 51:
                // Digit 3 at subPhase 6 opens the mask picker with itemMode 1. It loads the unit's
                // record into Context.character so onMaskKey edits that unit.
                if (MenuState.subPhase == 6) {
                    MenuState.itemMode = 1;
                    canvas.getDatabase().saveUserInfo();
                    Context.character = canvas.getDatabase().findCharById(GameData.characters[MenuState.selected].id);
                    Game.pageIndex = 0;
                    canvas.getRenderer().drawItems();
                    enterState(STATE_MASKS);
                    StageEngine.equipItemsMode = 0;
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_EQUIP_ITEMS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any key with phase 0 moves on from the finished loading screen. The key code itself is not
     * checked.
     */
    private void onLoadingDoneKey() {
        if (phase != 0) {
            return;
        }
        // The first run creates fresh input state and plays the intro. Later runs only restart the
        // timer and message and go to play.
        if (firstRun) {
            canvas.getSoundManager().queueEvent(3, true, SoundManager.startChannel, 3);
            Game.input = new InputState();
            canvas.getKeyHandler().enterState(STATE_STORY);
            canvas.getStageEngine().scheduleAction(20, null, StageEngine.STATE_STORY);
            canvas.setSoftKeys("", "");
        } else {
            StageEngine.step = 0;
            canvas.getKeyHandler().enterState(STATE_PLAY);
            canvas.getStageEngine().clear();
            canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PLAY);
        }
    }

    private void onBootKey() {}

    /**
     * Title menu with five entries on MenuState.tab: 0 new game, 1 continue, 2 options, 3 help and
     * 4 quit. Both confirm and the direction keys are ignored until StageEngine.step exceeds 3.
     */
    private void onTitleKey() {
        switch (phase) {
            case 0:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        if (StageEngine.step <= 3) {
                            break;
                        }
                        switch (MenuState.tab) {
                            case 0:
                                canvas.getStageEngine().clear();
                                MenuState.subPhase = 1;
                                dirty = true;
                                canvas.setSoftKeys("確認", "取消");
                                enterState(STATE_NEW_GAME);
                                // New game enters STATE_NEW_GAME and sets the engine state
                                // directly, instead of scheduling it after a delay, then returns.
                                canvas.getStageEngine().setState(StageEngine.STATE_NEW_GAME);
                                return;
                            case 1:
                                Images.tipIndex = canvas.getGame().nextTip(Images.tipIndex);
                                canvas.getStageEngine().clear();
                                canvas.getGameState().resetFlags();
                                // Continue advances the tip, clears the engine and title flags,
                                // and hands over to Game.continueGame. No state change happens
                                // here.
                                canvas.getGame().continueGame();
                                break;
                            case 2:
                                canvas.getSoundManager().queueEvent(2, false, SoundManager.defaultChannel, 2);
                                canvas.getGameState().resetFlags();
                                canvas.getRenderer().refreshAll();
                                canvas.setSoftKeys("確認", "取消");
                                // The live settings are copied before the options screen opens, so
                                // its cancel key can restore them.
                                savedOptionLevel = MainCanvas.optionLevel;
                                savedVolume = Messages.volume;
                                savedVibration = Messages.vibrationOn;
                                switchState(STATE_OPTIONS);
                                break;
                            case 3:
                                canvas.getSoundManager().queueEvent(2, false, SoundManager.defaultChannel, 2);
                                canvas.getGameState().resetFlags();
                                canvas.getRenderer().refreshAll();
                                MenuState.subPhase = 0;
                                Renderer.selectedItem = 0;
                                canvas.setSoftKeys("確認", "取消");
                                switchState(STATE_HELP);
                                break;
                            case 4:
                                canvas.getApp().destroyApp(false);
                                return;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case -2:
                    case 54:
                    case 56:
                        if (StageEngine.step > 3) {
                            canvas.getSoundManager().queueEvent(1, false, SoundManager.defaultChannel, 1);
                            MenuState.tab = (MenuState.tab + 1) % 5;
                            canvas.getRenderer().refreshAll();
                        }
                        break;
                    case -3:
                    case -1:
                    case 50:
                    case 52:
                        if (StageEngine.step > 3) {
                            canvas.getSoundManager().queueEvent(1, false, SoundManager.defaultChannel, 1);
                            // From tab 0 the expression (-1) % 5 is -1 in Java, so the tab wraps
                            // to 4. From the other tabs it drops by one.
                            MenuState.tab = (MenuState.tab - 1) % 5 < 0 ? 4 : MenuState.tab - 1;
                            canvas.getRenderer().refreshAll();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Info screen. Confirm hides the game view by setting Game.visible to false and returns to the
     * base screen with its menu on the current tab.
     */
    private void onInfoKey() {
        Object unused = null;
        // No key is accepted while Renderer.isReady() is true.
        if (Renderer.isReady()) {
            return;
        }
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                Game.visible = false;
                canvas.getRenderer().showShopMenu(MenuState.tab);
                canvas.setSoftKeys("確認", "返回");
                canvas.getKeyHandler().enterState(STATE_BASE);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_BASE);
                break;
            default:
                break;
        }
    }

    /**
     * Stage select with two modes in Game.playMode. Mode 0 stays on the current stage; mode 1 lets
     * the cursor move over options 0 to winCount - 1. subPhase 1 is the confirmation prompt, and
     * option -1 blocks confirm and moves.
     */
    private void onStageSelectKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                // Back at subPhase 0 resets option and playMode to 0 and returns to the base
                // screen with the start music event. At subPhase 1 it only closes the prompt.
                if (MenuState.subPhase == 0) {
                    canvas.getStageEngine().clear();
                    MenuState.option = 0;
                    Game.playMode = 0;
                    canvas.getRenderer().showShopMenu(MenuState.tab);
                    canvas.getSoundManager().queueEvent(0, true, SoundManager.startChannel, 0);
                    canvas.setSoftKeys("確認", "返回");
                    enterState(STATE_BASE);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_BASE);
                    break;
                }
                if (MenuState.subPhase == 1) {
                    MenuState.subPhase = 0;
                    canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                }
                break;
            case -6:
            case -5:
            case 53:
                if (MenuState.option == -1) {
                    return;
                }
                if (MenuState.subPhase == 0) {
                    MenuState.subPhase = 1;
                    canvas.setSoftKeys("確認", "取消");
                    canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                    break;
                }
                // The second confirm opens the party screen. Character totals load first, so
                // findSelectedIndex can place the cursor.
                canvas.getStageEngine().clear();
                MenuState.offset = 0;
                MenuState.subPhase = 0;
                MenuState.slot = 0;
                MenuState.selected = 0;
                canvas.getDatabase().loadTotalCharacters();
                MenuState.slot = canvas.getGameState().findSelectedIndex();
                canvas.getRenderer().selectEquipment(MenuState.slot, MenuState.selected, false);
                canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
                enterState(STATE_PARTY);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PARTY);
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                if (Game.playMode == 0) {
                    return;
                }
                if (MenuState.subPhase != 0) {
                    return;
                }
                if (MenuState.option == -1) {
                    return;
                }
                // With winCount 3 the option runs from 0 to 2, so 2 moves to 0. Going the other
                // way, 0 moves to 2.
                MenuState.option++;
                if (MenuState.option > GameDatabase.userInfo.winCount - 1) {
                    MenuState.option = 0;
                }
                canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                if (Game.playMode == 0) {
                    return;
                }
                if (MenuState.subPhase != 0) {
                    return;
                }
                if (MenuState.option == -1) {
                    return;
                }
                MenuState.option--;
                if (MenuState.option < 0) {
                    MenuState.option = GameDatabase.userInfo.winCount - 1;
                }
                canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                break;
            case 49:
                // Digit 1 switches to playMode 0 on the current stage, unless winCount is exactly
                // 5. A stored stage below 1 puts the cursor on 0.
                if (MenuState.subPhase != 0) {
                    return;
                }
                if (GameDatabase.userInfo.winCount == 5) {
                    return;
                }
                if (Game.playMode == 1) {
                    Game.playMode = 0;
                    MenuState.option = GameDatabase.userInfo.stage - 1;
                }
                if (GameDatabase.userInfo.stage - 1 < 0) {
                    MenuState.option = 0;
                }
                canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                break;
            case 51:
                // Digit 3 switches to playMode 1 starting at option 0. It needs at least one win.
                if (MenuState.subPhase != 0) {
                    return;
                }
                if (GameDatabase.userInfo.winCount == 0) {
                    return;
                }
                if (Game.playMode == 0) {
                    Game.playMode = 1;
                    MenuState.option = 0;
                }
                if (GameDatabase.userInfo.winCount == 0) {
                    MenuState.option = -1;
                }
                canvas.getRenderer().showSortiePrompt(MenuState.subPhase, MenuState.option, true);
                break;
            default:
                break;
        }
    }

    /**
     * Play variants chosen by Game.demoMode: mode 1, mode 2, and mode 3 (or mode 4 when the player
     * kind is 17). In every variant, keys -8 and -6 pause into the game menu; each variant adds
     * its own action keys. Only phase 0 is handled.
     */
    private void onDemoKey() {
        if (Game.demoMode == 1) {
            switch (phase) {
                case 0:
                    switch (keyCode) {
                        case -8:
                        case -6:
                            // The pause path clears cursorPos and sets the player to action 'S' in
                            // place. Sound is stopped and the engine paused before the game menu
                            // opens on entry 0.
                            Context.cursorPos = 0;
                            canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', Stage.player.dir, 0);
                            canvas.getSoundManager().stopAndClear();
                            canvas.getStageEngine().pause();
                            MenuState.slot = 0;
                            canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                            enterState(STATE_GAME_MENU);
                            canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                            return;
                        case -5:
                        case 53:
                            if (Game.player.state == 1) {
                                // In mode 1, confirm acts only while player state is 1. If
                                // inverted, the cursor row moves up and power rises by 3;
                                // otherwise charge rises by 3. Both paths set cursor dir 2 and
                                // call updateFrame.
                                if (Game.inverted) {
                                    Game.cursor.row--;
                                    Game.player.power += 3;
                                    Game.cursor.dir = 2;
                                    Game.shifted = true;
                                    canvas.getGame().updateFrame();
                                } else {
                                    Game.player.charge += 3;
                                    Game.cursor.dir = 2;
                                    Game.shiftedY = true;
                                    canvas.getGame().updateFrame();
                                }
                            }
                            return;
                        // Digits 0 to 3 set cursor.dir directly to 0 to 3. Digits 7 and 8 lower
                        // col and row by one, and 9 adds 3 power and 15 charge.
                        case 48:
                            Game.cursor.dir = 0;
                            return;
                        case 49:
                            Game.cursor.dir = 1;
                            return;
                        case 50:
                            Game.cursor.dir = 2;
                            return;
                        case 51:
                            Game.cursor.dir = 3;
                            return;
                        case 55:
                            Game.cursor.col--;
                            return;
                        case 56:
                            Game.cursor.row--;
                            return;
                        case 57:
                            Game.player.power += 3;
                            Game.player.charge += 15;
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        if (Game.demoMode == 2) {
            switch (phase) {
                case 0:
                    switch (keyCode) {
                        case -8:
                        case -6:
                            Context.cursorPos = 0;
                            canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', Stage.player.dir, 0);
                            canvas.getSoundManager().stopAndClear();
                            canvas.getStageEngine().pause();
                            MenuState.slot = 0;
                            canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                            enterState(STATE_GAME_MENU);
                            canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                            return;
                        case -5:
                        case 53:
                            // In mode 2, confirm with flag 1 counts a frame and sets step to 1. It
                            // then starts a 'B' action unless the current action code is 77, 68,
                            // 65 or 74.
                            if (Game.player.flag == 1) {
                                Game.player.frames++;
                                Game.player.step = 1;
                                if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65
                                        && Stage.player.action != 74) {
                                    canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'B', Stage.player.dir, 1);
                                    return;
                                }
                                return;
                            }
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // && binds tighter than ||, so this block runs for demoMode 3, or for demoMode 4 only when
        // Game.player.kind is 17.
        if (Game.demoMode == 3 || Game.demoMode == 4 && Game.player.kind == 17) {
            switch (phase) {
                case 0:
                    switch (keyCode) {
                        case -8:
                        case -6:
                            Context.cursorPos = 0;
                            canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', Stage.player.dir, 0);
                            canvas.getSoundManager().stopAndClear();
                            canvas.getStageEngine().pause();
                            MenuState.slot = 0;
                            canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                            enterState(STATE_GAME_MENU);
                            canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                            return;
                        case -5:
                        case 53:
                            if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65 && Stage.player.action != 74) {
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'B', Stage.player.dir, 1);
                                return;
                            }
                            return;
                        case -4:
                        case 54:
                            // A walk resets walkCount when the direction flips, and each press
                            // adds one. For example, facing 'L' and pressing right gives walkCount
                            // 1.
                            if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65 && Stage.player.action != 74) {
                                if (Stage.player.dir == 'L') {
                                    MenuState.walkCount = 0;
                                }
                                MenuState.walkCount++;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'W', 'R', 1);
                                StageEngine.step = 0;
                                return;
                            }
                            return;
                        case -3:
                        case 52:
                            if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65 && Stage.player.action != 74) {
                                if (Stage.player.dir == 'R') {
                                    MenuState.walkCount = 0;
                                }
                                MenuState.walkCount++;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'W', 'L', 1);
                                StageEngine.step = 0;
                                return;
                            }
                            return;
                        case 55:
                            if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65 && Stage.player.action != 74) {
                                // Digits 7 and 9 turn the player left or right before starting the
                                // 'B' action, so the new facing is the one passed in.
                                Stage.player.dir = 'L';
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'B', Stage.player.dir, 1);
                                return;
                            }
                            return;
                        case 57:
                            if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65 && Stage.player.action != 74) {
                                Stage.player.dir = 'R';
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'B', Stage.player.dir, 1);
                                return;
                            }
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Either soft key, -5 or 5 returns to the title menu and sets mode to titleMode.
     */
    private void onEndingDoneKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
                enterState(STATE_IDLE);
                canvas.getRenderer().showTitleMenu(0, true, 0);
                MainCanvas.mode = MainCanvas.titleMode;
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for every key event. phase and keyCode are stored in fields before dispatch,
     * which lets handlers rewrite them and recurse to reuse another branch. onPlayKey also
     * re-enters here. STATE_IDLE and unknown states drop the event.
     */
    public void handleKey(int eventPhase, int code, int extra) {
        phase = eventPhase;
        this.keyCode = code;
        switch (state) {
            case STATE_BOOT:
                onBootKey();
                break;
            case STATE_INTRO:
                onIntroKey();
                break;
            case STATE_TITLE:
                onTitleKey();
                break;
            case STATE_OPTIONS:
                onOptionsKey();
                break;
            case STATE_HELP:
                onHelpKey();
                break;
            case STATE_CONTINUE:
                onContinueKey();
                break;
            case STATE_NEW_GAME:
                onNewGameKey();
                break;
            case STATE_STORY:
                onStoryKey();
                break;
            case STATE_BASE:
                onBaseKey();
                break;
            case STATE_STAGE_SELECT:
                onStageSelectKey();
                break;
            case STATE_SHOP:
                onShopKey();
                break;
            case STATE_PARTY:
                onPartyKey();
                break;
            case STATE_GAME_MENU:
                onGameMenuKey();
                break;
            case STATE_HIRE_SHOP:
                onHireShopKey();
                break;
            case STATE_EQUIP_SHOP:
                onEquipShopKey();
                break;
            case STATE_EQUIP_HERO:
                onEquipHeroKey();
                break;
            case STATE_PRE_SORTIE:
                onPreSortieKey();
                break;
            case STATE_MASKS:
                onMaskKey();
                break;
            case STATE_TALK:
                onTalkKey();
                break;
            case STATE_PLAY:
                onPlayKey();
                break;
            case STATE_GAME_HELP:
                onGameHelpKey();
                break;
            case STATE_QUIT_CONFIRM:
                onQuitConfirmKey();
                break;
            case STATE_INTERRUPT:
                onInterruptKey();
                break;
            case STATE_RESULT:
                onResultKey();
                break;
            case STATE_RESULT_DONE:
                onResultDoneKey();
                break;
            case STATE_ENDING:
                onEndingKey();
                break;
            case STATE_INFO:
                onInfoKey();
                break;
            case STATE_ENDING_DONE:
                onEndingDoneKey();
                break;
            case STATE_LOADING_DONE:
                onLoadingDoneKey();
                break;
            case STATE_DEMO:
                onDemoKey();
                break;
            case STATE_TUTORIAL:
                onTutorialKey();
                break;
            default:
                break;
        }
    }

    /**
     * Both exits return to play through switchState, scheduling play after 10 and then calling
     * restoreState. Confirm also calls resumePlay and sets the menu and pause labels; back clears
     * the soft keys.
     */
    private void onInterruptKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                canvas.setSoftKeys("", "");
                canvas.getKeyHandler().switchState(STATE_PLAY);
                canvas.getStageEngine().scheduleLater(10, null, StageEngine.STATE_PLAY);
                canvas.getStageEngine().restoreState();
                break;
            case -6:
            case -5:
            case 53:
                canvas.setSoftKeys("選單", Strings.pauseLabel);
                canvas.getGame().resumePlay();
                canvas.getKeyHandler().switchState(STATE_PLAY);
                canvas.getStageEngine().scheduleLater(10, null, StageEngine.STATE_PLAY);
                canvas.getStageEngine().restoreState();
                break;
            default:
                break;
        }
    }

    /**
     * Back returns to the title menu on step 2 with titleMode. Confirm calls Game.reviveHero, and
     * every direction key flips the two-way choice.
     */
    private void onContinueKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                canvas.setSoftKeys("", "");
                canvas.getKeyHandler().enterState(STATE_IDLE);
                StageEngine.step = 2;
                canvas.getRenderer().showTitleMenu(0, true, 1);
                MainCanvas.mode = MainCanvas.titleMode;
                break;
            case -6:
            case -5:
            case 53:
                canvas.getGame().reviveHero();
                break;
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56:
                // Toggles Renderer.selectedItem between 0 and 1 for any direction key.
                Renderer.selectedItem ^= 1;
                break;
            default:
                break;
        }
    }

    /**
     * Calls switchState, then, if the resulting state is a screen, sets the engine to STATE_WAIT
     * and adds a 100 schedule on the screen. isIdle reads the static state, so a switch dropped
     * while Renderer.isReady() is true tests the old state.
     */
    public void enterState(byte newState) {
        switchState(newState);
        if (!isIdle()) {
            canvas.getStageEngine().setState(StageEngine.STATE_WAIT);
            canvas.getScreen().schedule(null, 100, null);
        }
    }

    public void switchState(byte newState) {
        Object unused = null;
        // While Renderer.isReady() is true the request is dropped and state keeps its old value, so
        // callers cannot assume the switch happened.
        if (Renderer.isReady()) {
            return;
        }
        // The stage engine is reset before the state is written, and screen entries are cleared
        // afterwards.
        canvas.getStageEngine().reset();
        setState(newState);
        canvas.getScreen().clearAllEntries();
    }

    /**
     * Sets the global pause flag, shows only the resume label, saves progress through the game and
     * draws title 4. onPlayKey reads the same flag to block keys.
     */
    public void pause() {
        MainCanvas.paused = true;
        canvas.setSoftKeys("", Strings.resumeLabel);
        canvas.getGame().saveProgress();
        canvas.getRenderer().showTitle(4);
    }

    private void onPlayKey() {
        // While Game.menuOpen is set, only the soft keys, -5 and 5 pass.
        if (Game.menuOpen && (keyCode != -6 && keyCode != -7 && keyCode != 53 && keyCode != -5 && keyCode != -8)) {
            return;
        }
        // With the player's action code at 76, 68 or 86, every key is ignored. While paused, only
        // -7, the pause toggle, gets through.
        if (Stage.player.action != 76 && Stage.player.action != 68 && Stage.player.action != 86) {
            if (MainCanvas.paused && keyCode != -7) {
                return;
            }
            if (phase == 0) {
                // moving is cleared on every phase-0 press and set again only by the horizontal
                // keys.
                MenuState.moving = false;
                switch (keyCode) {
                    case -8:
                    case -6:
                        Context.cursorPos = 0;
                        MenuState.running = false;
                        // The player is set to stand unless the action code is 74 or 65. The menu
                        // opens either way.
                        if (Stage.player.action != 74 && Stage.player.action != 65) {
                            canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', Stage.player.dir, 0);
                        }
                        canvas.getSoundManager().stopAndClear();
                        canvas.getStageEngine().pause();
                        MenuState.slot = 0;
                        canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
                        canvas.getKeyHandler().enterState(STATE_GAME_MENU);
                        canvas.setSoftKeys("確認", "取消");
                        canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_GAME_MENU);
                        break;
                    case -7:
                        // -7 toggles pause. Pausing redraws the HUD, the gold status bar and title
                        // 4 with the resume label; unpausing restores the menu and pause labels.
                        MainCanvas.paused = !MainCanvas.paused;
                        if (MainCanvas.paused) {
                            canvas.setSoftKeys("", Strings.resumeLabel);
                            canvas.getRenderer().drawHud();
                            canvas.getRenderer().drawStatusBar(GameDatabase.userInfo.gold);
                            canvas.getRenderer().showTitle(4);
                            break;
                        }
                        canvas.setSoftKeys("選單", Strings.pauseLabel);
                        break;
                    case -5:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (Renderer.isBusy) {
                                return;
                            }
                            // actionReady gates the 'B' action and is cleared here. It is raised
                            // again by the horizontal moves, the game menu's back path and the
                            // phase-1 running toggle.
                            if (Game.actionReady) {
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'B', Stage.player.dir, 1);
                                StageEngine.step = 0;
                                Game.savedDist = Context.cursorPos;
                                Game.actionReady = false;
                            }
                            return;
                        }
                        return;
                    case -4:
                    case 54:
                        if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65 && Stage.player.action != 74) {
                            // A player with flag 1 in action 78 only records moving. Otherwise the
                            // player runs ('R') when Context.busy is false, or stands ('S') facing
                            // that way when it is true.
                            if (Stage.player.flag == 1 && Stage.player.action == 78) {
                                MenuState.moving = true;
                                return;
                            }
                            if (!Context.busy) {
                                MenuState.moving = true;
                                Game.actionReady = true;
                                MenuState.running = false;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'R', 'R', 1);
                                StageEngine.step = 0;
                            } else {
                                Game.actionReady = true;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', 'R', 1);
                            }
                            return;
                        }
                        return;
                    case -3:
                    case 52:
                        if (Stage.player.action != 77 && Stage.player.action != 68 && Stage.player.action != 65 && Stage.player.action != 74) {
                            if (Stage.player.flag == 1 && Stage.player.action == 78) {
                                MenuState.moving = true;
                                return;
                            }
                            if (!Context.busy) {
                                MenuState.moving = true;
                                Game.actionReady = true;
                                MenuState.running = false;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'R', 'L', 1);
                                StageEngine.step = 0;
                            } else {
                                Game.actionReady = true;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', 'L', 1);
                            }
                            return;
                        }
                        return;
                    case -2:
                    case 56:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (Renderer.isBusy) {
                                return;
                            }
                            // An attack needs at least one charge of the played hero (charges of
                            // Stage.config, the HUD's upper bar) and consumes one. It also clears
                            // the actor's hp, mp and exp counters.
                            if (Game.actionReady && Stage.config.charges >= 1) {
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'A', Stage.player.dir, 1);
                                StageEngine.step = 0;
                                Context.cursorPos = 0;
                                Context.lastDir = 0;
                                Stage.player.hp = 0;
                                Stage.player.mp = 0;
                                Stage.player.exp = 0;
                                Stage.config.charges--;
                                canvas.getSoundManager().vibrate(SoundManager.attackVibration);
                                MenuState.running = false;
                                canvas.getScreen().fire();
                                Game.timer = 10000;
                            }
                            return;
                        }
                        return;
                    case -1:
                    case 50:
                        // Key -1 and digit 2 start a 'J' action with pendingAction 2; digit 1 uses
                        // 1 and turns left, and digit 3 uses 3 and turns right. None acts while
                        // Context.busy is set or the action code is 74, 65 or 68.
                        if (!Context.busy && Stage.player.action != 74) {
                            if (Stage.player.action == 65 || Stage.player.action == 68) {
                                return;
                            }
                            canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'J', Stage.player.dir, 1);
                            StageEngine.step = 0;
                            Context.cursorPos = 0;
                            Game.actionReady = false;
                            Context.lastDir = 0;
                            Renderer.pendingAction = 2;
                            MenuState.running = false;
                        }
                        return;
                    case 35:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (Renderer.isBusy) {
                                return;
                            }
                            // '*', 0 and '#' use items 1, 2 and 3. All are blocked during action
                            // codes 65, 68 and 74 and while Renderer.isBusy is set.
                            canvas.getActors().useItem(3);
                            MenuState.running = false;
                            return;
                        }
                        return;
                    case 42:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (Renderer.isBusy) {
                                return;
                            }
                            canvas.getActors().useItem(1);
                            MenuState.running = false;
                            return;
                        }
                        return;
                    case 48:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (Renderer.isBusy) {
                                return;
                            }
                            canvas.getActors().useItem(2);
                            MenuState.running = false;
                            return;
                        }
                        return;
                    case 49:
                        if (!Context.busy && Stage.player.action != 74) {
                            if (Stage.player.action == 65 || Stage.player.action == 68) {
                                return;
                            }
                            canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'J', Stage.player.dir, 1);
                            StageEngine.step = 0;
                            Context.cursorPos = 0;
                            Game.actionReady = false;
                            Context.lastDir = 0;
                            Renderer.pendingAction = 1;
                            Stage.player.dir = 'L';
                            MenuState.running = false;
                        }
                        return;
                    case 51:
                        if (!Context.busy && Stage.player.action != 74) {
                            if (Stage.player.action == 65 || Stage.player.action == 68) {
                                return;
                            }
                            canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'J', Stage.player.dir, 1);
                            StageEngine.step = 0;
                            Context.cursorPos = 0;
                            Game.actionReady = false;
                            Context.lastDir = 0;
                            Renderer.pendingAction = 3;
                            Stage.player.dir = 'R';
                            MenuState.running = false;
                        }
                        return;
                    case 53:
                        // Outside debug, 5 re-enters handleKey as key -5 so it takes the 'B' path.
                        // In debug it updates the game timer instead.
                        if (MainCanvas.debug) {
                            canvas.getGameState().updateTimer();
                            break;
                        }
                        handleKey(0, -5, 0);
                        break;
                    case 55:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (Renderer.isBusy) {
                                return;
                            }
                            if (Game.actionReady) {
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'B', Stage.player.dir, 1);
                                // Digits 7 and 9 set the facing after setAction has started, so
                                // the action itself receives the previous dir.
                                Stage.player.dir = 'L';
                                StageEngine.step = 0;
                                Game.savedDist = Context.cursorPos;
                                Game.actionReady = false;
                            }
                            return;
                        }
                        return;
                    case 57:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (Renderer.isBusy) {
                                return;
                            }
                            if (Game.actionReady) {
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'B', Stage.player.dir, 1);
                                Stage.player.dir = 'R';
                                StageEngine.step = 0;
                                Game.savedDist = Context.cursorPos;
                                Game.actionReady = false;
                            }
                            return;
                        }
                        return;
                    default:
                        break;
                }
            } else if (phase == 1) {
                switch (keyCode) {
                    case -4:
                    case 54:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            // Phase 1 flips running. When running turns on and Context.busy is
                            // false, the action code is set to 83 with flag 1 directly, without
                            // setAction. When running turns off, the player stands still; both
                            // paths raise actionReady.
                            if (MenuState.running) {
                                MenuState.running = false;
                            } else {
                                MenuState.running = true;
                            }
                            if (MenuState.running) {
                                if (Stage.player.action == 77 || Stage.player.action == 68 || Stage.player.action == 65
                                        || Stage.player.action == 74) {
                                    return;
                                }
                                if (Stage.player.dir == 'L') {
                                    MenuState.walkCount = 0;
                                }
                                if (!Context.busy) {
                                    Stage.player.action = 83;
                                    Stage.player.flag = 1;
                                    StageEngine.step = 0;
                                }
                                Game.actionReady = true;
                            } else {
                                StageEngine.step = 0;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', Stage.player.dir, 0);
                                Game.actionReady = true;
                            }
                            return;
                        }
                        return;
                    case -3:
                    case 52:
                        if (Stage.player.action != 65 && Stage.player.action != 68 && Stage.player.action != 74) {
                            if (MenuState.running) {
                                MenuState.running = false;
                            } else {
                                MenuState.running = true;
                            }
                            if (MenuState.running) {
                                if (Stage.player.action == 77 || Stage.player.action == 68 || Stage.player.action == 65
                                        || Stage.player.action == 74) {
                                    return;
                                }
                                if (Stage.player.dir == 'R') {
                                    MenuState.walkCount = 0;
                                }
                                if (!Context.busy) {
                                    Stage.player.action = 83;
                                    Stage.player.flag = 1;
                                    StageEngine.step = 0;
                                }
                                Game.actionReady = true;
                            } else {
                                StageEngine.step = 0;
                                canvas.getActors().setAction(Stage.player.x, Stage.player.y, 'S', Stage.player.dir, 0);
                                Game.actionReady = true;
                            }
                            return;
                        }
                        return;
                    default:
                        break;
                }
            }
            return;
        }
    }

    /**
     * Shop menu of four entries on MenuState.option: 0 opens the hire shop, 1 and 2 open item
     * lists by type code, and 3 repeats the back path. Back returns to the base screen.
     */
    private void onShopKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                MenuState.option = 0;
                canvas.getRenderer().showShopMenu(MenuState.tab);
                canvas.setSoftKeys("確認", "返回");
                enterState(STATE_BASE);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_BASE);
                break;
            case -6:
            case -5:
            case 53:
                MenuState.slot = 0;
                if (MenuState.option == 0) {
                    MenuState.offset = 0;
                    MenuState.subPhase = 0;
                    canvas.getDatabase().loadCharStore();
                    // Preselect the first unit that is not owned yet.
                    for (int i = 1; i < 6; i++) {
                        if (GameData.characters[i].owned == 0) {
                            MenuState.slot = i;
                            break;
                        }
                    }
                    // The search starts at slot 1. If slots 1 to 5 are all owned, the cursor stays
                    // at 0.
                    canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 0, false, false);
                    canvas.getRenderer().hireHero(MenuState.slot, false);
                    canvas.setSoftKeys("購買", "返回");
                    enterState(STATE_HIRE_SHOP);
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_HIRE);
                    break;
                }
                if (MenuState.option == 1) {
                    MenuState.offset = 0;
                    MenuState.subPhase = 0;
                    canvas.getRenderer().listItemsOfType(GameDatabase.typeCodeW);
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    enterState(STATE_EQUIP_SHOP);
                    StageEngine.goodsMode = 0;
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_SHOP_GOODS);
                    break;
                }
                if (MenuState.option == 2) {
                    MenuState.offset = 0;
                    MenuState.subPhase = 0;
                    canvas.getRenderer().listItemsOfType(GameDatabase.typeCodeA);
                    canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
                    canvas.getRenderer().purchaseItem(MenuState.slot + MenuState.offset, false);
                    enterState(STATE_EQUIP_SHOP);
                    StageEngine.goodsMode = 0;
                    canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_SHOP_GOODS);
                    break;
                }
                if (MenuState.option == 3) {
                    phase = 0;
                    keyCode = -7;
                    onShopKey();
                }
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                MenuState.option = (MenuState.option + 1) % 4;
                canvas.getRenderer().drawMenu(MenuState.option, 4, true);
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                // Same wrap as the base tabs: from option 0, (-1) % 4 is -1, so the option wraps
                // to 3.
                MenuState.option = (MenuState.option - 1) % 4 < 0 ? 3 : MenuState.option - 1;
                canvas.getRenderer().drawMenu(MenuState.option, 4, true);
                break;
            default:
                break;
        }
    }

    /**
     * Back clears the engine and title flags and returns to the title menu at step 2. Confirm
     * lowers dirty and prepares a load with loadTarget 0 and lineIndex 0, leaving tipIndex at 3.
     */
    private void onNewGameKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
            case -7:
                canvas.getStageEngine().clear();
                canvas.getGameState().resetFlags();
                enterState(STATE_IDLE);
                StageEngine.step = 2;
                canvas.setSoftKeys("", "");
                canvas.getRenderer().showTitleMenu(0, true, 1);
                break;
            case -6:
            case -5:
            case 53:
                dirty = false;
                // The intro reset: the loading counter back to 0 (a stage played before leaves it
                // at 100) and the intro images dropped; step 90 loads the opening images again
                canvas.getRenderer().resetState();
                MenuState.subPhase = 0;
                Images.loadTarget = 0;
                Images.lineIndex = 0;
                Images.tipIndex = canvas.getGame().nextTip(Images.tipIndex);
                Images.tipIndex = 3;
                canvas.getStageEngine().clear();
                canvas.setSoftKeys("", "");
                enterState(STATE_IDLE);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_LOADING);
                break;
            default:
                break;
        }
    }

    /**
     * Any phase-0 key pushes Game.progress to 10 once it is past a threshold: 2 when screenKind is
     * 10, otherwise 4. For example, screenKind 10 with progress 3 jumps to 10, while progress 2
     * stays.
     */
    private void onResultKey() {
        if (phase != 0) {
            return;
        }
        if (Game.screenKind == 10) {
            if (Game.progress > 2) {
                Game.progress = 10;
            }
        } else if (Game.progress > 4) {
            Game.progress = 10;
        }
    }

    /**
     * Dialogue screen. Confirm turns the page and '#' skips the scene. In debug, -8 lowers
     * screenKind, but not below 1.
     */
    private void onTalkKey() {
        if (phase != 0) {
            return;
        }
        switch (keyCode) {
            case -8:
                if (MainCanvas.debug) {
                    Game.screenKind--;
                    if (Game.screenKind < 1) {
                        Game.screenKind = 1;
                    }
                }
                break;
            case -6:
            case -5:
            case 53:
                {
                    canvas.getGame().nextTalkPage();
                    break;
                }
            case 35:
                canvas.getGame().skipScene();
                break;
            default:
                break;
        }
    }

    /** Returns false while a screen handler is assigned to the current state. */
    public boolean isIdle() {
        // STATE_BOOT..STATE_TUTORIAL span 1..31, which covers every screen constant. Only 0 and
        // values outside that range count as idle.
        if (state >= STATE_BOOT && state <= STATE_TUTORIAL) {
            return false;
        }
        return true;
    }

    /**
     * Writes state directly, without the engine reset and screen clearing that switchState
     * performs.
     */
    public void setState(byte newState) {
        state = newState;
    }
}
