package app.ui;

import game.model.SaveData;

public class StageEngine {
    private MainCanvas engine;
    static boolean running = false;
    public static boolean paused = false;
    private int savedIndex = 0;
    public static int step;
    public static int tick;
    private int savedTick = 0;

    // ── Stage states ──
    public static final byte STATE_INIT          = 0;
    public static final byte STATE_INTRO         = 1;
    public static final byte STATE_PLAY          = 2;
    public static final byte STATE_COUNTER       = 3;
    public static final byte STATE_START         = 4;
    public static final byte STATE_NEW_GAME      = 5;
    public static final byte STATE_IDLE          = 6;
    public static final byte STATE_TRANSITION    = 7;
    public static final byte STATE_GOAL          = 8;
    public static final byte STATE_FIRST_FRAME   = 9;
    public static final byte STATE_WAIT          = 10;
    public static final byte STATE_MENU          = 11;
    public static final byte STATE_START_PROMPT  = 12;
    public static final byte STATE_OUTRO         = 13;
    public static final byte STATE_MODE          = 14;
    public static final byte STATE_PANEL         = 15;
    public static final byte STATE_DIALOG        = 16;
    public static final byte STATE_REFRESH       = 17;
    public static final byte STATE_PREPARE       = 18;
    public static final byte STATE_INTRO_MODE    = 19;
    public static final byte STATE_SAVE_PROMPT   = 20;
    public static final byte STATE_HUD           = 21;
    public static final byte STATE_STAGE_DATA    = 22;
    public static final byte STATE_LAYOUT        = 23;
    public static final byte STATE_RESULT        = 24;
    public static final byte STATE_RESET_VIEW    = 25;
    public static final byte STATE_TITLE_BAR     = 26;
    public static final byte STATE_SETTINGS      = 27;
    public static final byte STATE_NONE          = -1;
    public static byte mode = 0;
    public static byte outroMode = 0;
    public static byte introMode = 0;

    public static int result;
    public static int score;
    public static byte state = -1;

    public StageEngine(MainCanvas engine) {
        this.engine = engine;
    }

    public void setState(byte state) {
        this.state = state;
    }

    // Forward a loader event only while a request is running
    public void forwardEvent(Object which, int event, Object ctx) {
        // Static flag shared by every instance; events reach the loader only between a start and a
        // cancel, and later ones are dropped.
        if (this.running)
            this.engine.getScreen().schedule(which, event, ctx);
    }

    /**
     * Stops any running request, then keeps tick and step so restoreState can put them back once
     * the tutorial prompt closes.
     */
    public void pause() {
        if (this.running) {
            this.running = false;
            this.engine.getScreen().cancel((Object) null);
        }

        this.savedTick = this.tick;
        this.savedIndex = this.step;
    }

    /**
     * Leaves the running flag as it is; it only restores the counters that saveState kept.
     */
    public void close() {
        this.tick = this.savedTick;
        this.step = this.savedIndex;
    }

    /**
     * Ignored while a request is running, so a second start never overwrites the state or counters
     * of the first.
     */
    public void scheduleAction(int event, Object ctx, byte state) {
        if (!this.running) {
            this.setState(state);

            // Counters restart from zero so the first handler call for the new state sees step 0.
            this.step = 0;

            this.tick = 0;

            this.running = true;

            // The loader must be started before the first event is scheduled on it.
            this.engine.getScreen().start((Object) null, (Object) null);

            this.engine.getScreen().schedule((Object) null, event, ctx);
        }
    }

    /**
     * Unlike abortStage this keeps the current state value; only the counters and loader are
     * reset.
     */
    public void reset() {
        if (this.running) {
            this.tick = 0;
            this.step = 0;
            this.running = false;
            this.engine.getScreen().cancel((Object) null);
        }
    }

    /**
     * Same as startRequest but keeps step and tick, so a prompt can resume the interrupted
     * sequence at the saved position.
     */
    public void scheduleLater(int event, Object ctx, byte state) {
        if (!this.running) {
            this.setState(state);

            this.running = true;

            this.engine.getScreen().start((Object) null, (Object) null);

            this.engine.getScreen().schedule((Object) null, event, ctx);
        }
    }

    /**
     * Has effect only when idle; while a request runs the state is left alone, and abortStage
     * covers that case.
     */
    public void clearPending() {
        if (!this.running) {
            this.state = -1;
            this.tick = 0;
            this.step = 0;
        }
    }

    /**
     * Full reset: state back to -1 (STATE_NONE), counters zeroed and the loader cancelled.
     */
    public void clear() {
        if (this.running) {
            this.state = -1;
            this.tick = 0;
            this.step = 0;
            this.running = false;
            this.engine.getScreen().cancel((Object) null);
        }
    }

    public boolean isStageActive() {
        if (Renderer.isHalted())
            return false;

        // Every defined state from -1 to 27 lands here and returns false, so true is returned only
        // for byte values outside that range.
        if (state >= STATE_NONE && state <= STATE_SETTINGS)
            return false;

        return true;
    }

    /**
     * One gameplay frame: update the game, then spawn, weapon, tutorial and timer checks, in that
     * order.
     */
    public void runStageFrame() {
        if (MainCanvas.paused)
            return;

        // Once the stage has ended the request draws its end screens instead of play
        if (Game.nextState != 0) {
            this.engine.getGame().runStageEnd();
            return;
        }

        // An exception from updateState is printed and swallowed so the remaining per-frame
        // counters still advance.
        try {
            this.engine.getGame().updateState();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("GameStageEngine() Error");
        }

        this.engine.getGame().updateChangedFlag();
        this.engine.getGame().tickCounters();
        this.engine.getGame().updateChangeCount();
        this.engine.getGame().incrementCounter();
        this.engine.getGame().checkStageEnd();

        // ── Random soldier spawn ─────────────────────────────────────
        if (BattleEngine.player.gameMode == 1
                && (BattleEngine.player.difficulty == 1 || BattleEngine.player.difficulty == 2)
                && Stage.config.shooterCount == 0
                && (GameDatabase.userInfo.soldierSpawned == 0 && BattleEngine.bossCount == 0)
                && (BattleEngine.player.killCount > BattleEngine.player.killTarget * 2
                        && Screen.randomRange(0, 10) == 0)) {

            GameDatabase.userInfo.soldierSpawned = 1;
            BattleEngine.spawnItem = true;
            // The weapon picked here may be replaced on the same frame by the wave-based pick
            // below.
            BattleEngine.bonusWeapon = Screen.randomRange(1, 3);
        }

        // Every 10 waves a bonus weapon is picked by weight
        if (Stage.cursor.wave > BattleEngine.nextWaveMark && Stage.cursor.wave % 10 == 0) {
            int[] weaponWeight = new int[5];
            BattleEngine.spawnItem = true;
            // Steps in tens, so skipping several waves still catches up, e.g. mark 10 and wave 30
            // gives 20 then 30.
            while (Stage.cursor.wave > BattleEngine.nextWaveMark)
                BattleEngine.nextWaveMark += 10;

            // Wave 10 uses tier 1 and 20 uses tier 2; wave 30 and beyond all use the default
            // weights.
            switch (Stage.cursor.wave / 10) {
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
            for (int i = 0; i < 4; i++) {
                rw -= weaponWeight[i];
                if (rw < 0)
                    break;
                gun++;
            }
            // bonusWeapon is 1-based; the pickup code subtracts one to index weaponLevels.
            BattleEngine.bonusWeapon = gun;
        }

        // ── Weapon picked up ─────────────────────────────────────────
        if (BattleEngine.weaponPickedUp) {
            BattleEngine.weaponPickedUp = false;
            BattleEngine.flashLevel = 256;
            this.engine.getSoundManager().queueEvent(13, false, SoundManager.endChannel, 13);
            // Each pickup raises the weapon one level, capped at 5.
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
            SaveData ld = new SaveData();
            BattleEngine.spawnItem = false;
            ld.kind = 'S'; ld.side = 'L'; ld.frame = 0; ld.done = 0; ld.type = 't';
            ld.w = 18; ld.h = 18; ld.sprite = 10;
            // Starts above the visible top (y from -50 to 0) so the item enters the screen from
            // above.
            ld.x = Screen.randomRange(20, 220); ld.y = Screen.randomRange(-50, 0);
            this.engine.getOverlay().addEntry(ld);
        }

        // ── Tutorial check ───────────────────────────────────────────
        if (0 < Screen.tutorialStep) {
            // The tutorial interrupts play: counters are saved first, then a prompt request
            // switches to state 27.
            this.pause();
            this.engine.getRenderer().showMessageBox(Screen.tutorialStep);
            this.engine.getKeyHandler().setState((byte) 0);
            this.scheduleLater(10, (Object) null, (byte) 27);
            // Cleared last so the tutorial is shown once per request.
            Screen.tutorialStep = 0;
        }

        // ── Timer prompt ─────────────────────────────────────────────
        if (Screen.countdown != 0 && Screen.countdown < Renderer.now()) {
            Screen.countdown = 0;
            this.engine.getSoundManager().queueEvent(13, false, SoundManager.endChannel, 13);
        }
    }

    /**
     * Dispatches by the numeric value of state, which matches the STATE_ constants; -1 and unknown
     * values do nothing.
     */
    public void updateStage() {
        switch (state) {
        case 0:
            initStage();
            break;
        case 1:
            showStageIntro();
            break;
        case 2:
            runStageFrame();
            break;
        case 3:
            advanceCounter();
            break;
        case 4:
            runStageStart();
            break;
        case 5:
            showNewGameText();
            break;
        case 6:
            noop();
            break;
        case 7:
            advanceStep();
            break;
        case 8:
            checkStageGoal();
            break;
        case 9:
            handleFirstFrame();
            break;
        case 10:
            showNullPrompt();
            break;
        case 11:
            hideMenu();
            break;
        case 12:
            showStartPrompt();
            break;
        case 13:
            handleOutroMode();
            break;
        case 14:
            handleMode();
            break;
        case 15:
            hideAll();
            break;
        case 16:
            hideDialog();
            break;
        case 17:
            refreshScreen();
            break;
        case 18:
            prepareIntro();
            break;
        case 19:
            handleIntroMode();
            break;
        case 20:
            showSavePrompt();
            break;
        case 21:
            hideHud();
            break;
        case 22:
            setupStageData();
            break;
        case 23:
            applyStageLayout();
            break;
        case 24:
            showResult();
            break;
        case 25:
            resetStageView();
            break;
        case 26:
            showTitleBar();
            break;
        case 27:
            updatePlayer();
            break;
        default:
            break;
        }
    }

    /**
     * Saves counters on each call, so repeated calls while in this state keep overwriting the
     * saved values.
     */
    void updatePlayer() {
        this.pause();
        this.engine.getKeyHandler().setState((byte) 31);
    }

    private void handleMode() {
        if (mode == 0) {
            this.engine.getRenderer().drawSlot(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
            this.engine.getRenderer().closeWindow(MenuState.slot, true);
            this.engine.getRenderer().drawItems();
        } else if (mode == 1) {
            this.engine.getRenderer().drawHeaderNumbers(BattleEngine.player.gameMode, BattleEngine.player.difficulty);
            this.engine.getRenderer().drawItems();
        }
    }

    private void hideAll() {
        this.engine.getRenderer().showTab(Layout.centerY);
    }

    private void hideDialog() {
        this.engine.getRenderer().showConfirmMenu(MenuState.tab);
    }

    private void refreshScreen() {
        this.engine.getRenderer().drawBlackScreen();
    }

    private void handleIntroMode() {
        if (introMode == 0) {
            this.engine.getRenderer().setOffsets(MenuState.slot, MenuState.offset);
            this.engine.getRenderer().closeWindow(MenuState.slot + MenuState.offset, false);
        } else if (introMode == 1) {
            this.engine.getRenderer().setOffsets(MenuState.slot, MenuState.offset);
            this.engine.getRenderer().setLoading(false);
        } else if (introMode == 2) {
            this.engine.getRenderer().setOffsets(MenuState.slot, MenuState.offset);
            this.engine.getRenderer().refreshPanel(0, MenuState.slot + MenuState.offset, false);
        }
    }

    private void handleOutroMode() {
        if (outroMode == 0) {
            this.engine.getRenderer().drawSlot(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
            this.engine.getRenderer().closeWindow(MenuState.slot, true);
        } else if (outroMode == 1) {
            this.engine.getRenderer().setOffsets(MenuState.slot, MenuState.offset);
            this.engine.getRenderer().closeWindow(MenuState.slot + MenuState.offset, false);
        }
    }

    private void prepareIntro() {
        this.engine.getRenderer().drawSlot(MenuState.slot, 6, 0, false, false);
        this.engine.getRenderer().onCancel(MenuState.slot, false);
    }

    private void showStartPrompt() {
        this.engine.getRenderer().drawSlot(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
        this.engine.getRenderer().refreshPanel(MenuState.slot, MenuState.selected, false);
    }

    private void hideMenu() {
        this.engine.getRenderer().showConfirmMenu(MenuState.tab);
    }

    private void applyStageLayout() {
        this.engine.getRenderer().drawCell(MenuState.tab, 1, MenuState.selected);
    }

    private void hideHud() {
        this.engine.getRenderer().drawCell(MenuState.slot, 0, MenuState.selected);
    }

    private void showNullPrompt() {
        this.engine.getScreen().schedule((Object) null, 100, (Object) null);
    }

    private void showTitleBar() {
        this.engine.getRenderer().drawLoadingScreen(Images.tipIndex, true);
    }

    private void resetStageView() {
        this.engine.getRenderer().paintBackground();
        this.engine.getRenderer().drawMenuSprites();
        this.engine.getRenderer().releaseLogoImages();
    }

    private void noop() {
    }

    private void initStage() {
        this.engine.getRenderer().handleMenuAction(Images.loadTarget);
        this.engine.getRenderer().drawLoadingScreen(Images.tipIndex, false);
        // Returns once the loading sequence has finished; otherwise it schedules event 100 to try again.
        if (true == this.engine.getRenderer().handleEnergyFull(Images.loadTarget))
            return;
        this.engine.getScreen().schedule((Object) null, 100, (Object) null);
    }

    /**
     * Teardown runs on every call once introStep2 reaches 30, and the close event is scheduled
     * from 31 onward.
     */
    private void checkStageGoal() {
        if (Renderer.isHalted())
            return;

        this.engine.getGame().updateChangedFlag();

        this.engine.getRenderer().drawLoadingBar();

        // The reset block runs at 30 and, because introStep2 keeps growing, on every later call as
        // well.
        if (Renderer.introStep2 >= 30) {
            this.engine.getStageEngine().clear();
            this.engine.getStageEngine().scheduleAction(300, null, (byte) 3);
            this.engine.getRenderer().resetGameState();
            this.engine.getOverlay().resetUnits();
            this.engine.getScreen().reset();
            this.engine.getScreen().resetShots();
            this.engine.getScreen().endEffect();
            this.engine.getRenderer().setProgress(0);
            this.engine.getKeyHandler().setState((byte) 0);
        }

        Renderer.introStep2++;
        if (Renderer.introStep2 > 30)
            this.engine.getScreen().schedule((Object) null, 300, (Object) null);
    }

    private void showResult() {
        this.engine.getRenderer().drawCell(MenuState.slot, 2, MenuState.tab);
    }

    private void showSavePrompt() {
        this.engine.getRenderer().drawSlot(MenuState.slot, GameDatabase.userInfo.charCount, 0, false, true);
        this.engine.getRenderer().refreshPanel(MenuState.slot, MenuState.selected, false);
    }

    private void handleFirstFrame() {
        // Lets the game update once on the first frame shown; the flag is cleared so later calls
        // only set the fade.
        if (MainCanvas.shownOnce) {
            MainCanvas.shownOnce = false;
            this.engine.getGame().updateState();
        }
        this.engine.getRenderer().showConfirmDialog(MenuState.slot, 0);
    }

    private void runStageStart() {
        if (SoundManager.restoreLoop) {
            SoundManager.restoreLoop = false;
        }

        // step is forced to 3 here, so the showMenu loop branch below is never entered.
        step = 3;

        if (step < 2) {
            this.engine.getRenderer().setState(step, false, 0);
            step = step + 1;
            this.engine.getScreen().schedule((Object) null, 30, (Object) null);
        } else {
            if (this.engine.getKeyHandler().isIdle()) {
                // The label text is a Unicode-escaped literal passed through unchanged.
                this.engine.setSoftKeys("\u78ba\u8a8d", "");
                // A MenuState.tab of 2 or more is left as it is; below 2 it becomes 1 only when save
                // data exists with a stage or bonus flag (the stage flag read before the load).
                if (MenuState.tab < 2) {
                    int stageFlag = GameDatabase.userInfo.stageFlag;
                    if (this.engine.getDatabase().loadUserInfo()
                            && (stageFlag != 0 || Screen.bonusFlag != 0)) {
                        MenuState.tab = 1;
                    } else {
                        MenuState.tab = 0;
                    }
                }
                this.engine.getKeyHandler().setState((byte) 3);
            }

            this.engine.getRenderer().setState(0, true, 1);
            // Starting from 3 this reaches 4, and the clamp holds it at 4.
            step++;

            if (step > 3)
                step = 4;
            this.engine.getScreen().schedule((Object) null, 50, (Object) null);
        }
    }

    private void showStageIntro() {
        // step runs through 0,1,2 for the intro frames and wraps back to 0 after reaching 3.
        this.engine.getRenderer().drawPartySlots(step++, Layout.centerY);
        this.engine.getRenderer().hideOverlay(Layout.centerX, Layout.centerY, false);
        this.engine.getRenderer().drawBanners();

        if (step == 3)
            step = 0;

        this.engine.getGame().updateChangedFlag();
        this.engine.getGame().tickCounters();

        this.engine.getScreen().schedule((Object) null, 30, (Object) null);
    }

    private void setupStageData() {
        this.engine.getRenderer().drawHeaderNumbers(BattleEngine.player.gameMode, BattleEngine.player.difficulty);
        this.engine.getRenderer().showConfirmDialog(0, 3);
    }

    /**
     * Between 27 and 49 step jumps back to 19, so it cycles 19 to 26 and cannot reach 50 through
     * this method.
     */
    private void advanceCounter() {
        step = step + 1;
        this.engine.getRenderer().setProgress(step);
        this.engine.getScreen().schedule((Object) null, 100, (Object) null);

        if (step > 26 && step < 50) {
            step = 19;
        }

        if (step >= 50) {
            this.engine.getScreen().schedule((Object) null, 200, (Object) null);
        }
    }

    private void showNewGameText() {
        this.engine.getRenderer().paintBackground();
        this.engine.getRenderer().drawMenuSprites();
        this.engine.getRenderer().drawTitle("開始新遊戲，\r\n會把遊戲數據\r\n初始化，重新\r\n開始嗎？", 0);
        step++;
        // Capped at 3 so repeated calls keep the message on its last step.
        if (step > 3)
            step = 3;

        this.engine.getScreen().schedule((Object) null, 100, (Object) null);
    }

    private void advanceStep() {
        this.engine.getRenderer().drawStoryPage(step);
        // Game modes -5 and 53 advance six steps per call instead of one.
        if (this.engine.getGame().getMode() == -5 || this.engine.getGame().getMode() == 53)
            step += 5;
        step++;

        // After the transition passes 1000 steps it restarts at 0 and plays the closing sound.
        if (step > 1000) {
            step = 0;
            MainCanvas.firstRun = MainCanvas.running;
            if (BattleEngine.player.gameMode == 0)
                GameDatabase.userInfo.stageFlag = 1;

            this.engine.getKeyHandler().handleKey(0, 35, 0);
        } else {
            this.engine.getGame().tickCounters();
        }
    }
}
