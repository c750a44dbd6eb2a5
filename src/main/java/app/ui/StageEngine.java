/*
 * Drives the game's screen-by-screen flow as a static state machine: state picks what updateStage
 * runs, and step and tick count progress inside that state. scheduleAction and scheduleLater set a
 * state and start a request on the Screen. Handlers keep that request alive by rescheduling
 * themselves with event codes such as 30, 50, 100 or 300, and pause, reset and clear cancel it.
 * pause and restoreState set step and tick aside, so a tutorial prompt can interrupt play and
 * later resume it. runStageFrame holds the per-frame play logic: stage-end handling, bonus weapon
 * and item spawns, pickups, tutorial prompts and a countdown sound.
 */
package app.ui;

import game.model.SaveData;

public class StageEngine {
    private MainCanvas canvas;
    /**
     * running, step, tick and state are static, so every instance and every this-qualified access
     * below shares one copy.
     */
    static boolean running = false;
    public static boolean paused = false;
    private int savedStep = 0;
    public static int step;
    public static int tick;
    private int savedTick = 0;

    // ── Stage states ──
    public static final byte STATE_LOADING          = 0;
    public static final byte STATE_STAGE_SELECT     = 1;
    public static final byte STATE_PLAY             = 2;
    public static final byte STATE_TITLE_INTRO      = 3;
    public static final byte STATE_TITLE_MENU       = 4;
    public static final byte STATE_NEW_GAME         = 5;
    public static final byte STATE_IDLE             = 6;
    public static final byte STATE_STORY            = 7;
    public static final byte STATE_BOOT_LOGO        = 8;
    public static final byte STATE_REVIVE_ITEM      = 9;
    public static final byte STATE_WAIT             = 10;
    public static final byte STATE_BASE             = 11;
    public static final byte STATE_PARTY            = 12;
    public static final byte STATE_PRE_SORTIE       = 13;
    public static final byte STATE_EQUIP_ITEMS      = 14;
    public static final byte STATE_SHOP             = 15;
    public static final byte STATE_DIALOG           = 16;
    public static final byte STATE_REFRESH          = 17;
    public static final byte STATE_HIRE             = 18;
    public static final byte STATE_SHOP_GOODS       = 19;
    public static final byte STATE_EQUIP_HERO       = 20;
    public static final byte STATE_GAME_MENU        = 21;
    public static final byte STATE_QUIT_CONFIRM     = 22;
    public static final byte STATE_GAME_OPTIONS     = 23;
    public static final byte STATE_GAME_HELP        = 24;
    public static final byte STATE_TITLE_BACKGROUND = 25;
    public static final byte STATE_LOADING_DONE     = 26;
    public static final byte STATE_TUTORIAL         = 27;
    public static final byte STATE_NONE             = -1;
    public static byte equipItemsMode = 0;
    public static byte preSortieMode = 0;
    public static byte goodsMode = 0;

    public static int result;
    public static int score;
    /**
     * Starts as STATE_NONE, for which updateStage does nothing.
     */
    public static byte state = STATE_NONE;

    public StageEngine(MainCanvas engine) {
        this.canvas = engine;
    }

    public void setState(byte state) {
        this.state = state;
    }

    // Forward a loader event only while a request is running
    public void forwardEvent(Object which, int event, Object ctx) {
        // Events arriving after pause, reset or clear are dropped, because those set running to
        // false.
        if (this.running)
            this.canvas.getScreen().schedule(which, event, ctx);
    }

    public void pause() {
        // The Screen request is cancelled only if one runs, but step and tick are saved either
        // way, so a second pause overwrites the saved values with the current ones.
        if (this.running) {
            this.running = false;
            this.canvas.getScreen().cancel(null);
        }

        this.savedTick = this.tick;
        this.savedStep = this.step;
    }

    /**
     * Leaves the running flag as it is; it only restores the counters that pause kept.
     */
    public void restoreState() {
        this.tick = this.savedTick;
        this.step = this.savedStep;
    }

    public void scheduleAction(int event, Object ctx, byte state) {
        // Ignored while a request runs, which is why playBootLogo calls clear before scheduling
        // the title intro.
        if (!this.running) {
            this.setState(state);

            this.step = 0;

            this.tick = 0;

            this.running = true;

            // start precedes schedule so the first event goes to the newly started request.
            this.canvas.getScreen().start(null, null);

            this.canvas.getScreen().schedule(null, event, ctx);
        }
    }

    /**
     * Unlike clear this keeps the current state value; only the counters and loader are
     * reset.
     */
    public void reset() {
        if (this.running) {
            this.tick = 0;
            this.step = 0;
            this.running = false;
            this.canvas.getScreen().cancel(null);
        }
    }

    /**
     * Same as scheduleAction but keeps step and tick, so a prompt can resume the interrupted
     * sequence at the saved position.
     */
    public void scheduleLater(int event, Object ctx, byte state) {
        if (!this.running) {
            this.setState(state);

            this.running = true;

            this.canvas.getScreen().start(null, null);

            this.canvas.getScreen().schedule(null, event, ctx);
        }
    }

    /**
     * Has effect only when idle; while a request runs the state is left alone, and clear
     * covers that case.
     */
    public void clearPending() {
        if (!this.running) {
            this.state = STATE_NONE;
            this.tick = 0;
            this.step = 0;
        }
    }

    public void clear() {
        if (this.running) {
            this.state = STATE_NONE;
            this.tick = 0;
            this.step = 0;
            this.running = false;
            this.canvas.getScreen().cancel(null);
        }
    }

    public boolean isStateUnhandled() {
        // Always false while halted. Otherwise only values -1 through 27 count as known, e.g. 28
        // or -2 return true.
        if (Renderer.isHalted())
            return false;

        if (state >= STATE_NONE && state <= STATE_TUTORIAL)
            return false;

        return true;
    }

    public void runStageFrame() {
        // A paused canvas skips the whole frame, including the tutorial and countdown checks
        // below.
        if (MainCanvas.paused)
            return;

        // Once the stage has ended the request draws its end screens instead of play
        if (Game.stageEnded != 0) {
            this.canvas.getGame().runStageEnd();
            return;
        }

        // Errors from updateState are only logged, so the bookkeeping calls after it still run
        // this frame.
        try {
            this.canvas.getGame().updateState();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("GameStageEngine() Error");
        }

        this.canvas.getGame().updateChangedFlag();
        this.canvas.getGame().tickCounters();
        this.canvas.getGame().fadeWeaponFlash();
        this.canvas.getGame().countPlayFrame();
        this.canvas.getGame().checkStageEnd();

        // ── Random soldier spawn ─────────────────────────────────────
        if (BattleEngine.player.gameMode == 1
                && (BattleEngine.player.difficulty == 1 || BattleEngine.player.difficulty == 2)
                && Stage.config.shooterCount == 0
                && (GameDatabase.userInfo.soldierSpawned == 0 && BattleEngine.bossCount == 0)
                && (BattleEngine.player.killCount > BattleEngine.player.killTarget * 2
                        && Screen.randomRange(0, 10) == 0)) {

            // Reached only in mode 1 at difficulty 1 or 2, with no shooters and no bosses, kills
            // above twice the target and a random draw of 0. Setting soldierSpawned to 1 blocks
            // further spawns while it stays 1.
            GameDatabase.userInfo.soldierSpawned = 1;
            BattleEngine.spawnItem = true;
            BattleEngine.bonusWeapon = Screen.randomRange(1, 3);
        }

        // Every 10 waves a bonus weapon is picked by weight
        if (Stage.player.wave > BattleEngine.nextWaveMark && Stage.player.wave % 10 == 0) {
            // Weights for guns 1 to 4; whatever the draw has left after them selects gun 5.
            int[] weaponWeight = new int[5];
            BattleEngine.spawnItem = true;
            // Raises the mark in steps of 10 until it reaches the wave, so the next bonus needs a
            // higher multiple of 10. For example, mark 10 at wave 30 becomes 30, and wave 40
            // triggers next.
            while (Stage.player.wave > BattleEngine.nextWaveMark)
                BattleEngine.nextWaveMark += 10;

            // Tier by tens: waves 10 to 19 use case 1, waves 20 to 29 use case 2, and higher waves
            // use the default.
            switch (Stage.player.wave / 10) {
            case 1:
                weaponWeight[2] = 25;
                weaponWeight[1] = 25;
                weaponWeight[0] = 25;
                weaponWeight[3] = 15;
                break;
            case 2:
                weaponWeight[2] = 20;
                weaponWeight[1] = 20;
                weaponWeight[0] = 20;
                weaponWeight[3] = 20;
                break;
            default:
                weaponWeight[2] = 15;
                weaponWeight[1] = 15;
                weaponWeight[0] = 15;
                weaponWeight[3] = 20;
                break;
            }
            // 以權重選擇武器
            int rw = Screen.randomRange(0, 100), gun = 1;
            // Example in tier 1 (25, 25, 25, 15): rw 60 leaves 35, then 10, then -15, so gun is 3.
            // rw 95 never goes negative, and the loop ends with gun 5.
            for (int i = 0; i < 4; i++) {
                rw -= weaponWeight[i];
                if (rw < 0)
                    break;
                gun++;
            }
            BattleEngine.bonusWeapon = gun;
        }

        // ── Weapon picked up ─────────────────────────────────────────
        if (BattleEngine.weaponPickedUp) {
            BattleEngine.weaponPickedUp = false;
            BattleEngine.flashLevel = 256;
            this.canvas.getSoundManager().queueEvent(13, false, SoundManager.endChannel, 13);
            // bonusWeapon 1 to 5 maps to weaponLevels 0 to 4, and each pickup raises the level by
            // one up to 5.
            GameDatabase.userInfo.weaponLevels[BattleEngine.bonusWeapon - 1] = Math.min(5,
                    GameDatabase.userInfo.weaponLevels[BattleEngine.bonusWeapon - 1] + 1);
            // 第一次取得武器 → 教學
            if (GameDatabase.userInfo.weaponTutorialShown != 1) {
                GameDatabase.userInfo.weaponTutorialShown = 1;
                Screen.tutorialStep = 1;
            }
        }

        // ── Spawn bonus item ─────────────────────────────────────────
        if (BattleEngine.spawnItem) {
            // A new entry each time, placed at an x from randomRange(20, 220) and a y from
            // randomRange(-50, 0), so it starts at or above the top.
            SaveData ld = new SaveData();
            BattleEngine.spawnItem = false;
            ld.kind = 'S'; ld.side = 'L'; ld.frame = 0; ld.done = 0; ld.type = 't';
            ld.w = 18; ld.h = 18; ld.sprite = 10;
            ld.x = Screen.randomRange(20, 220); ld.y = Screen.randomRange(-50, 0);
            this.canvas.getOverlay().addEntry(ld);
        }

        // ── Tutorial check ───────────────────────────────────────────
        if (0 < Screen.tutorialStep) {
            // pause saves step and tick and cancels play. scheduleLater then starts the tutorial
            // request without zeroing them, and clearing tutorialStep stops the prompt from
            // repeating next frame.
            this.pause();
            this.canvas.getRenderer().showMessageBox(Screen.tutorialStep);
            this.canvas.getKeyHandler().setState(KeyHandler.STATE_IDLE);
            this.scheduleLater(10, null, STATE_TUTORIAL);
            Screen.tutorialStep = 0;
        }

        // ── Timer prompt ─────────────────────────────────────────────
        if (Screen.countdown != 0 && Screen.countdown < Renderer.now()) {
            // countdown holds a deadline compared with Renderer.now(); zeroing it first makes the
            // sound fire only once.
            Screen.countdown = 0;
            this.canvas.getSoundManager().queueEvent(13, false, SoundManager.endChannel, 13);
        }
    }

    public void updateStage() {
        // One handler per state; each handler that wants another pass schedules its own next
        // event.
        switch (state) {
        case STATE_LOADING:
            runLoadingStep();
            break;
        case STATE_STAGE_SELECT:
            drawStageSelect();
            break;
        case STATE_PLAY:
            runStageFrame();
            break;
        case STATE_TITLE_INTRO:
            playTitleIntro();
            break;
        case STATE_TITLE_MENU:
            runTitleMenu();
            break;
        case STATE_NEW_GAME:
            showNewGameText();
            break;
        case STATE_IDLE:
            noop();
            break;
        case STATE_STORY:
            scrollStory();
            break;
        case STATE_BOOT_LOGO:
            playBootLogo();
            break;
        case STATE_REVIVE_ITEM:
            drawReviveItemPrompt();
            break;
        case STATE_WAIT:
            keepWaiting();
            break;
        case STATE_BASE:
            drawBase();
            break;
        case STATE_PARTY:
            drawParty();
            break;
        case STATE_PRE_SORTIE:
            drawPreSortie();
            break;
        case STATE_EQUIP_ITEMS:
            drawEquipItems();
            break;
        case STATE_SHOP:
            drawShop();
            break;
        case STATE_DIALOG:
            hideDialog();
            break;
        case STATE_REFRESH:
            refreshScreen();
            break;
        case STATE_HIRE:
            drawHire();
            break;
        case STATE_SHOP_GOODS:
            drawShopGoods();
            break;
        case STATE_EQUIP_HERO:
            drawEquipHero();
            break;
        case STATE_GAME_MENU:
            drawGameMenu();
            break;
        case STATE_QUIT_CONFIRM:
            drawQuitConfirm();
            break;
        case STATE_GAME_OPTIONS:
            drawGameOptions();
            break;
        case STATE_GAME_HELP:
            drawGameHelp();
            break;
        case STATE_TITLE_BACKGROUND:
            drawTitleBackground();
            break;
        case STATE_LOADING_DONE:
            drawLoadingDone();
            break;
        case STATE_TUTORIAL:
            holdForTutorial();
            break;
        default:
            break;
        }
    }

    void holdForTutorial() {
        // Runs on every pass while in STATE_TUTORIAL, keeping play paused and keys routed to the
        // tutorial.
        this.pause();
        this.canvas.getKeyHandler().setState(KeyHandler.STATE_TUTORIAL);
    }

    private void drawEquipItems() {
        // Mode 0 draws the party panel with items, and mode 1 draws the header numbers with items;
        // any other value draws nothing.
        if (equipItemsMode == 0) {
            this.canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
            this.canvas.getRenderer().redrawFrameAndMessage(MenuState.slot, true);
            this.canvas.getRenderer().drawItems();
        } else if (equipItemsMode == 1) {
            this.canvas.getRenderer().drawHeaderNumbers(BattleEngine.player.gameMode, BattleEngine.player.difficulty);
            this.canvas.getRenderer().drawItems();
        }
    }

    private void drawShop() {
        this.canvas.getRenderer().showShopMenu(Layout.centerY);
    }

    private void hideDialog() {
        // Redraws the base menu for the current tab, the same call drawBase makes.
        this.canvas.getRenderer().showBaseMenu(MenuState.tab);
    }

    private void refreshScreen() {
        this.canvas.getRenderer().drawBlackScreen();
    }

    private void drawShopGoods() {
        // All three modes draw the item panel; the message shows entry slot plus offset, e.g. slot
        // 2 and offset 4 give entry 6.
        if (goodsMode == 0) {
            this.canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
            this.canvas.getRenderer().redrawFrameAndMessage(MenuState.slot + MenuState.offset, false);
        } else if (goodsMode == 1) {
            this.canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
            this.canvas.getRenderer().drawMessageDialog(false);
        } else if (goodsMode == 2) {
            this.canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
            this.canvas.getRenderer().redrawMessage(0, MenuState.slot + MenuState.offset, false);
        }
    }

    private void drawPreSortie() {
        // Mode 0 shows the party and mode 1 the item list; any other value draws nothing.
        if (preSortieMode == 0) {
            this.canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
            this.canvas.getRenderer().redrawFrameAndMessage(MenuState.slot, true);
        } else if (preSortieMode == 1) {
            this.canvas.getRenderer().drawItemPanel(MenuState.slot, MenuState.offset);
            this.canvas.getRenderer().redrawFrameAndMessage(MenuState.slot + MenuState.offset, false);
        }
    }

    private void drawHire() {
        // Hire always lists six entries, while the other party screens use charCount.
        this.canvas.getRenderer().drawPartyPanel(MenuState.slot, 6, 0, false, false);
        this.canvas.getRenderer().redrawHireMessage(MenuState.slot, false);
    }

    private void drawParty() {
        this.canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
        this.canvas.getRenderer().redrawMessage(MenuState.slot, MenuState.selected, false);
    }

    private void drawBase() {
        this.canvas.getRenderer().showBaseMenu(MenuState.tab);
    }

    private void drawGameOptions() {
        // Options put tab in the first argument and selected in the third, while help passes slot
        // and tab with page 2.
        this.canvas.getRenderer().drawGameMenu(MenuState.tab, 1, MenuState.selected);
    }

    private void drawGameMenu() {
        this.canvas.getRenderer().drawGameMenu(MenuState.slot, 0, MenuState.selected);
    }

    private void keepWaiting() {
        // Keeps the request alive by rescheduling event 100 on every pass, without drawing.
        this.canvas.getScreen().schedule(null, 100, null);
    }

    private void drawLoadingDone() {
        this.canvas.getRenderer().drawLoadingScreen(Images.tipIndex, true);
    }

    private void drawTitleBackground() {
        this.canvas.getRenderer().paintBackground();
        this.canvas.getRenderer().drawMenuSprites();
        this.canvas.getRenderer().releaseLogoImages();
    }

    private void noop() {
    }

    private void runLoadingStep() {
        // One load step runs and the loading screen is redrawn before the done check below.
        this.canvas.getRenderer().runLoadStep(Images.loadTarget);
        this.canvas.getRenderer().drawLoadingScreen(Images.tipIndex, false);
        // Returns once the loading sequence has finished; otherwise it schedules event 100 to try again.
        if (true == this.canvas.getRenderer().checkLoadDone(Images.loadTarget))
            return;
        this.canvas.getScreen().schedule(null, 100, null);
    }

    /**
     * Teardown runs on every call once transitionStep reaches 30, and the close event is scheduled
     * from 31 onward.
     */
    private void playBootLogo() {
        if (Renderer.isHalted())
            return;

        this.canvas.getGame().updateChangedFlag();

        this.canvas.getRenderer().drawLoadingBar();

        // The reset block runs at 30 and, because transitionStep keeps growing, on every later call as
        // well.
        if (Renderer.transitionStep >= 30) {
            // clear must come first, because scheduleAction does nothing while a request is
            // running.
            this.canvas.getStageEngine().clear();
            this.canvas.getStageEngine().scheduleAction(300, null, STATE_TITLE_INTRO);
            this.canvas.getRenderer().resetGameState();
            this.canvas.getOverlay().resetUnits();
            this.canvas.getScreen().reset();
            this.canvas.getScreen().resetShots();
            this.canvas.getScreen().endEffect();
            this.canvas.getRenderer().drawIntroPage(0);
            this.canvas.getKeyHandler().setState(KeyHandler.STATE_IDLE);
        }

        Renderer.transitionStep++;
        if (Renderer.transitionStep > 30)
            this.canvas.getScreen().schedule(null, 300, null);
    }

    private void drawGameHelp() {
        this.canvas.getRenderer().drawGameMenu(MenuState.slot, 2, MenuState.tab);
    }

    private void drawEquipHero() {
        this.canvas.getRenderer().drawPartyPanel(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
        this.canvas.getRenderer().redrawMessage(MenuState.slot, MenuState.selected, false);
    }

    private void drawReviveItemPrompt() {
        // shownOnce makes the game state refresh once, when the prompt first appears; later passes
        // only redraw the dialog.
        if (MainCanvas.shownOnce) {
            MainCanvas.shownOnce = false;
            this.canvas.getGame().updateState();
        }
        this.canvas.getRenderer().showConfirmDialog(MenuState.slot, 0);
    }

    private void runTitleMenu() {
        if (SoundManager.restoreLoop) {
            SoundManager.restoreLoop = false;
        }

        // step is forced to 3 here, so the showMenu loop branch below is never entered.
        step = 3;

        if (step < 2) {
            this.canvas.getRenderer().showTitleMenu(step, false, 0);
            step = step + 1;
            this.canvas.getScreen().schedule(null, 30, null);
        } else {
            // Soft keys and tab are set only while the key handler is idle; once it switches to
            // STATE_TITLE, later passes skip this block.
            if (this.canvas.getKeyHandler().isIdle()) {
                this.canvas.setSoftKeys("\u78ba\u8a8d", "");
                // A MenuState.tab of 2 or more is left as it is; below 2 it becomes 1 only when save
                // data exists with a stage or bonus flag (the stage flag read before the load).
                if (MenuState.tab < 2) {
                    int stageFlag = GameDatabase.userInfo.stageFlag;
                    if (this.canvas.getDatabase().loadUserInfo()
                            && (stageFlag != 0 || Screen.bonusFlag != 0)) {
                        MenuState.tab = 1;
                    } else {
                        MenuState.tab = 0;
                    }
                }
                this.canvas.getKeyHandler().setState(KeyHandler.STATE_TITLE);
            }

            this.canvas.getRenderer().showTitleMenu(0, true, 1);
            // step leaves each pass at 4, and the menu redraws on event 50.
            step++;

            if (step > 3)
                step = 4;
            this.canvas.getScreen().schedule(null, 50, null);
        }
    }

    private void drawStageSelect() {
        // step is passed before the increment and wraps at 3, so the map receives 0, 1, 2, 0 and
        // so on.
        this.canvas.getRenderer().drawStageMap(step++, Layout.centerY);
        this.canvas.getRenderer().redrawMapMessage(Layout.centerX, Layout.centerY, false);
        this.canvas.getRenderer().drawBanners();

        if (step == 3)
            step = 0;

        this.canvas.getGame().updateChangedFlag();
        this.canvas.getGame().tickCounters();

        this.canvas.getScreen().schedule(null, 30, null);
    }

    private void drawQuitConfirm() {
        this.canvas.getRenderer().drawHeaderNumbers(BattleEngine.player.gameMode, BattleEngine.player.difficulty);
        this.canvas.getRenderer().showConfirmDialog(0, 3);
    }

    private void playTitleIntro() {
        // The first pass draws page 1. Once step passes 26 it is set to 19, so after pages 1 to 27
        // the intro cycles through pages 20 to 27 on event 100. Event 200 is added only if step is
        // 50 or more.
        step = step + 1;
        this.canvas.getRenderer().drawIntroPage(step);
        this.canvas.getScreen().schedule(null, 100, null);

        if (step > 26 && step < 50) {
            step = 19;
        }

        if (step >= 50) {
            this.canvas.getScreen().schedule(null, 200, null);
        }
    }

    private void showNewGameText() {
        this.canvas.getRenderer().paintBackground();
        this.canvas.getRenderer().drawMenuSprites();
        this.canvas.getRenderer().drawTitle("開始新遊戲，\r\n會把遊戲數據\r\n初始化，重新\r\n開始嗎？", 0);
        // step climbs to 3 and stays there: 2 becomes 3, and 3 becomes 4 and then 3 again.
        step++;
        if (step > 3)
            step = 3;

        this.canvas.getScreen().schedule(null, 100, null);
    }

    private void scrollStory() {
        // Each pass draws the page for the current step; tickCounters runs only while the story
        // continues.
        this.canvas.getRenderer().drawStoryPage(step);
        // Held keys -5 and 53 advance six steps per call instead of one.
        if (this.canvas.getGame().getHeldKey() == -5 || this.canvas.getGame().getHeldKey() == 53)
            step += 5;
        step++;

        // Past 1000 the story ends: step is reset, firstRun takes the running value, and mode 0
        // sets stageFlag. A key event with 35 as its second argument is then passed to the key
        // handler.
        if (step > 1000) {
            step = 0;
            MainCanvas.firstRun = MainCanvas.running;
            if (BattleEngine.player.gameMode == 0)
                GameDatabase.userInfo.stageFlag = 1;

            this.canvas.getKeyHandler().handleKey(0, 35, 0);
        } else {
            this.canvas.getGame().tickCounters();
        }
    }
}
