package app.ui;

import progress.Stats;

// The play logic that MainCanvas hands out through getGame(): held key, frame counters, ground
// height, HUD number helpers, the talk scene and the continue/save steps. Its statics are the
// battle state the renderer, overlay and stage engine read.
public class BattleEngine {

    // Turn record of a battle; state 2 and 3 hold back all but soft keys, fire, 5 and clear
    public static class Turn {
        public int state;
    }

    // Timed event of a battle; GameState.updateTimer ends it by kind and grade
    public static class Bout {
        public int kind;
        public int timer;
        public int grade;
        public int failed;
    }

    // Mode and kill tally of the stage being played
    public static class Fighter {
        public int gameMode;
        public int difficulty;
        public int killCount;
        public int killTarget;
    }

    // Play time in frames
    public static class Field {
        public int elapsed;
    }

    // Screen edges at which the units turn round
    public static class Span {
        public int left;
        public int right = 240;
    }

    // Chapter (x) and level (y) of the stage on screen
    public static class Point {
        public int x = 1;
        public int y = 1;
    }

    // Page of a talk scene out of its page count
    public static class Pages {
        public int index = 1;
        public int count;
    }

    public static boolean battleActive = false;
    public static int battlePhase = 0;
    public static Turn currentTurn = new Turn();
    public static Bout current = new Bout();
    public static int bonusScore;
    public static int bonusState;
    public static Fighter player = new Fighter();
    public static Field world = new Field();
    public static Span bounds = new Span();
    public static Point layout = new Point();
    public static Pages talkPages = new Pages();
    // 1-based: the pickup code indexes weaponLevels[bonusWeapon - 1]
    public static int bonusWeapon = 1;
    public static int bossCount;
    public static int kills;
    public static int nextWaveMark = 0;
    public static boolean spawnItem;
    public static boolean weaponPickedUp;
    public static int flashLevel;
    public static boolean spawnLocked;
    public static int spawnMode;
    public static int phase;
    public static int scrollX;
    // 30-tick shake timer set when the player runs into a 'D' block (Overlay.handleCollision)
    public static int shakeTimer;
    public static boolean hudHidden;
    public static boolean needsRedraw;
    public static boolean scoreMode;
    public static int score;
    public static int scoreFlash;
    public static int resultType;
    public static int rewardIcon;
    public static int rewardCount;
    public static int rewardPoints;

    // Turns a lightning or lucky bonus lasts; Screen.takeDamage spends one per call
    static final int BONUS_TURNS = 30;

    // Kills a chapter-mode level other than a boss level asks for
    static final int STAGE_GOAL = 10;

    // Play frames in a second: Renderer paces a frame to 64 ms (TIME_PER_FRAME)
    static final int FRAMES_PER_SECOND = 1000 / 64;

    private MainCanvas canvas;
    private int heldKey;
    private int counter;
    private int lastScore;
    private int[] digits = new int[11];

    public BattleEngine(MainCanvas canvas) {
        this.canvas = canvas;
    }

    // Every key press (0) and release (1): the key held down, 0 once it is let go
    public void trackHeldKey(int action, int keyCode, int extra) {
        if (action == 0)
            heldKey = keyCode;
        else if (heldKey == keyCode)
            heldKey = 0;
    }

    // Key code held down, so a screen can speed up while fire or 5 is kept pressed
    public int getHeldKey() {
        return heldKey;
    }

    // A screen change forgets the key still held from the old screen
    public void clearInput() {
        heldKey = 0;
    }

    // One play frame: the chapter's scenery with the HUD bars and the status bar, the player's
    // action set by the keys through Stage.setAction, the player's shots, the units, the queued
    // overlay actions, then the bonus panels, the volley, the bomb balls and the shield time, and
    // last the score and the player's overhead icons.
    public void updateState() {
        Stage stage = canvas.getActors();
        Screen loader = canvas.getScreen();
        Renderer renderer = canvas.getRenderer();
        int level = GameDatabase.userInfo.level;
        switch (GameDatabase.userInfo.stage) {
            case 1:
                renderer.drawChapter1Screen(0, 0, 0, level);
                break;
            case 2:
                renderer.drawChapter2Screen(0, 0, 0, level);
                break;
            case 3:
                renderer.drawChapter3Screen(0, 0, 0, level);
                break;
            case 4:
                renderer.drawChapter4Screen(0, 0, 0, 0, level);
                break;
            default:
                renderer.drawChapter5Screen(0, 0, 0, level);
                break;
        }
        switch (Stage.player.action) {
            case 'W':
                stage.walk();
                break;
            case 'R':
                stage.run();
                break;
            case 'J':
                stage.jump(Renderer.pendingAction);
                break;
            case 'B':
                stage.attack();
                break;
            case 'A':
                stage.specialAttack();
                break;
            case 'M':
                stage.advance();
                break;
            default:
                stage.stand();
                break;
        }
        // An action that has run its last frame hands back to standing and allows the next attack
        if (Game.actionDone) {
            Game.actionDone = false;
            Stage.player.action = 'S';
            Game.actionReady = true;
        }
        stage.updateSprites();
        // A wave of units when one is due (counted for the bonus weapon), the flying carrier of
        // the stage's drops and the edge unit, each spawner pacing itself; then every unit moves,
        // draws and attacks by its code. The delay Overlay.clearEffectSlot sets after a finishing
        // hit runs out one frame at a time.
        Overlay overlay = canvas.getOverlay();
        if (Game.spawnDelay > 0)
            Game.spawnDelay--;
        if (overlay.spawnWaveIfDue())
            Stage.player.wave++;
        overlay.spawnEnemy();
        overlay.spawnUnit();
        for (int i = 0; i < overlay.getUnitCount(); i++)
            overlay.executeMove(i);
        overlay.processActions();
        loader.updateStates();
        loader.updateEffect();
        loader.drawEffect();
        loader.updateShots();
        loader.drawShots();
        loader.update();
        loader.tickShield();
        loader.paint();
        renderer.drawScore(GameDatabase.userInfo.score);
        renderer.drawHud();
        renderer.drawHudIcons(Game.playMode);
    }

    // A score that changed since the last frame flashes on the HUD (Renderer.drawHud scoreFlash 1)
    public void updateChangedFlag() {
        if (lastScore != GameDatabase.userInfo.score) {
            lastScore = GameDatabase.userInfo.score;
            scoreFlash = 1;
        }
    }

    // Animation counter of the intro, story and play screens
    public void tickCounters() {
        counter++;
    }

    // The weapon pickup flash fades out over the following frames
    public void fadeWeaponFlash() {
        if (flashLevel > 0)
            flashLevel -= 32;
    }

    // Play time in frames; spawn pacing reads it through world.elapsed and frameCount()
    public void countPlayFrame() {
        world.elapsed++;
    }

    public int frameCount() {
        return world.elapsed;
    }

    // 0 .. n-1 in turn, one step per tick: bobbing, sliding and blinking images
    public int getCounter(int n) {
        return counter % n;
    }

    // The tip that the next loading screen shows (Images.tipIndex indexes Strings.tips)
    public int nextTip(int tip) {
        return (tip + 1) % Strings.tips.length;
    }

    // Battle state back to its start, when a session ends or the game UI is rebuilt
    public void reset() {
        battleActive = false;
        battlePhase = 0;
        Game.stageEnded = 0;
        // The best kept for the stage about to be played: the battlefield's result compares with it
        Stats.bestScores[GameDatabase.userInfo.stage - 1] = GameDatabase.userInfo.records[GameDatabase.userInfo.stage - 1];
        // A stage starts at 0 points; in chapter mode targets count its goal's kills down to 0
        // (Screen.addProgress), and on a boss level only the boss counts
        GameDatabase.userInfo.score = 0;
        int stage = GameDatabase.userInfo.stage, level = GameDatabase.userInfo.level;
        Stats.goal = (stage == 5 || level == 5 || (stage == 4 && level == 4)) ? 1 : STAGE_GOAL;
        GameDatabase.userInfo.targets = Game.playMode == 0 ? Stats.goal : 0;
        // The gate has not died yet (Stage and Screen.checkShotHit let it die once)
        GameDatabase.userInfo.goalReached = 0;
        currentTurn.state = 0;
        current = new Bout();
        bonusScore = 0;
        bonusState = 0;
        player.killCount = 0;
        // The level's clock starts at 0, and so do its last wave's stamp (the builders of chapters
        // 2 to 5 keep the last level's wave state) and its count of waves
        world.elapsed = 0;
        Overlay.state.lastFrame = 0;
        bossCount = 0;
        kills = 0;
        nextWaveMark = 0;
        Stage.player.wave = 0;
        spawnItem = false;
        weaponPickedUp = false;
        flashLevel = 0;
        scoreFlash = 0;
        talkPages.index = 1;
        counter = 0;
        heldKey = 0;
        // A stage starts with the hero free to attack
        Game.actionReady = true;
    }

    // Resuming play from the interrupt screen, the way closing the in-game menu does
    public void resumePlay() {
        MenuState.slot = 0;
        Game.actionReady = true;
    }

    // A system pause keeps the progress of a running game
    public void saveProgress() {
        if (MainCanvas.mode == KeyHandler.MODE_GAME)
            canvas.getDatabase().saveUserInfo();
    }

    // OK in a talk scene: next page (1-based, shown as index/count), play goes on after the last
    public void nextTalkPage() {
        if (talkPages.index < talkPages.count) {
            talkPages.index++;
            return;
        }
        skipScene();
    }

    // '#' in a talk scene: straight back to play
    public void skipScene() {
        talkPages.index = 1;
        canvas.getKeyHandler().enterState(KeyHandler.STATE_PLAY);
        canvas.getStageEngine().clear();
        canvas.getStageEngine().scheduleAction(10, null, StageEngine.STATE_PLAY);
    }

    // Continue on the title: loads db.dat and goes to the base the way the story skip does.
    // Without a save it shows the no-save page, and any key returns to the title.
    public void continueGame() {
        if (!canvas.getDatabase().loadUserInfo()) {
            canvas.getRenderer().drawNoSaveDialog();
            canvas.getKeyHandler().enterState(KeyHandler.STATE_INTRO);
            return;
        }
        canvas.getDatabase().loadTotalCharacters();
        canvas.getSoundManager().stopAndClear();
        canvas.getSoundManager().releaseSounds();
        canvas.getRenderer().releaseMainMenuImages();
        clearInput();
        canvas.getSoundManager().loadGameSounds();
        canvas.getStageEngine().clear();
        canvas.getRenderer().drawFrame();
        canvas.getRenderer().showShopMenu(MenuState.tab);
        canvas.getSoundManager().queueEvent(0, true, SoundManager.startChannel, 0);
        MainCanvas.mode = KeyHandler.MODE_GAME;
        canvas.setSoftKeys("確認", "返回");
        canvas.getKeyHandler().enterState(KeyHandler.STATE_BASE);
        canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_BASE);
    }

    // Number of heroes GameDatabase put into GameData.characters: the size of the unit grid
    public void setCharCount(int n) {
        GameDatabase.userInfo.charCount = n;
    }

    // When the view is not fixed the world scrolls under the player instead of the player moving: the
    // same question Overlay.canPush answers for its pushes and units
    public boolean isViewFixed() {
        return canvas.getOverlay().canPush();
    }

    // Ground line at column x of chapter stage, level level: 146 raised by the same table value
    // that Renderer.drawPanel raises that stage's scenery with.
    public int groundY(int stage, int level, int x) {
        return 146 - Renderer.stageLifts[(stage - 1) * 5 + level - 1];
    }

    // Health and gauge values in percent of their maximum
    public int percent(int value, int max) {
        return value * 100 / max;
    }

    // Fill of the 49 px HUD track
    public int hpBarFill(int value, int max) {
        return value * 49 / max;
    }

    // Fill of the 59 px HUD track
    public int spBarFill(int value, int max) {
        return value * 59 / max;
    }

    // Digits of k by place, units first; -1 past the last digit
    public void splitDigits(int k) {
        for (int i = 0; i < digits.length; i++) {
            digits[i] = (k > 0 || i == 0) ? k % 10 : -1;
            k /= 10;
        }
    }

    public int digitAt(int pos) {
        return digits[pos];
    }

    // Something about the player or the frame changed: draw it again
    public void updateFrame() {
        needsRedraw = true;
    }

    // After a push the player stands again at the new place
    public void resetPosition() {
        Stage.player.action = 'S';
        needsRedraw = true;
    }

    // A lightning (2) or lucky (3) panel was hit: the bonus runs for a number of turns
    public void triggerBonus(int type) {
        if (type == 2)
            GameDatabase.userInfo.lightningUsed = 1;
        else
            GameDatabase.userInfo.luckyUsed = 1;
        Stage.config.statusEffect = type;
        Stage.config.statusTurns = BONUS_TURNS;
    }

    // A hit on the player ends the running combo
    public void resetCombo() {
        Stage.player.comboActive = 0;
        Stage.player.combo = 0;
    }

    // HUD back on screen; drawHudIcons draws nothing while hudHidden is set
    public void showHud() {
        hudHidden = false;
    }

    // End of a stage, checked after each play frame: the hero's hp spent, or in chapter mode the
    // targets counted down to 0 from the stage's goal. Play's request runs on and draws the end
    // screens (runStageEnd): Anim.endScreen 6 the result tally (KH 24), 5 the fail page.
    public void checkStageEnd() {
        if (Game.stageEnded != 0)
            return;
        if (Stage.config.hp <= 0 && Game.playMode == 0)
            endStage(5);
        else if (Stage.config.hp <= 0 || (Game.playMode == 0 && GameDatabase.userInfo.targets == 0))
            endStage(6);
    }

    private void endStage(int next) {
        Game.stageEnded = 1;
        Anim.endScreen = next;
        Game.progress = 0;
        canvas.getSoundManager().stopAndClear();
        canvas.setSoftKeys("", "");
        if (next == 6) {
            // Layout 0 mission success, layout 1 the battlefield's points against the best kept
            resultType = Game.playMode;
            canvas.getSoundManager().queueEvent(resultType == 0 ? 15 : 16, false, SoundManager.startChannel, 0);
            canvas.getKeyHandler().switchState(KeyHandler.STATE_RESULT);
        } else {
            canvas.getSoundManager().queueEvent(14, false, SoundManager.startChannel, 0);
            canvas.getRenderer().loadFailImages();
            canvas.getKeyHandler().switchState(KeyHandler.STATE_IDLE);
        }
        canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PLAY);
    }

    // One tick of the end screens: the tally shows a row a tick (a key in KH 24 jumps to 10),
    // then OK goes to the base (KH 25); the fail page is followed by the continue prompt (KH 6);
    // the ending (Anim.endScreen 7) scrolls until StageEngine.step reaches 1000, then its end page
    // (KH 28) leads to the title.
    public void runStageEnd() {
        Renderer renderer = canvas.getRenderer();
        int stage = GameDatabase.userInfo.stage;
        if (Anim.endScreen == 6) {
            if (resultType == 0)
                renderer.drawResultScreen(Game.progress, bonusScore, GameDatabase.userInfo.score);
            else
                renderer.drawResultScreen(Game.progress, Stats.bestScores[stage - 1], GameDatabase.userInfo.score);
            if (Game.progress < 10) {
                Game.progress++;
                return;
            }
            GameDatabase.userInfo.gold += GameDatabase.userInfo.score + bonusScore;
            GameDatabase.userInfo.records[stage - 1] = Math.max(GameDatabase.userInfo.records[stage - 1], GameDatabase.userInfo.score);
            Stats.bestScores[stage - 1] = GameDatabase.userInfo.records[stage - 1];
            // A chapter has five levels (the last chapter four); a clear goes on to the next level,
            // and after the last to the next chapter. The battlefield leaves the chapter and level
            // reached as they were at the sortie.
            boolean chapterCleared = resultType == 0 && GameDatabase.userInfo.level >= (stage == 5 ? 4 : 5);
            if (resultType == 1) {
                GameDatabase.userInfo.stage = Game.savedStage;
                GameDatabase.userInfo.level = Game.savedLevel;
            } else if (!chapterCleared) {
                GameDatabase.userInfo.level++;
            } else {
                GameDatabase.userInfo.winCount = Math.max(GameDatabase.userInfo.winCount, stage);
                GameDatabase.userInfo.stage = Math.min(stage + 1, 5);
                GameDatabase.userInfo.level = 1;
            }
            canvas.getDatabase().saveUserInfo();
            canvas.getStageEngine().clear();
            if (chapterCleared && stage == 5) {
                // The last chapter cleared: the epilogue
                Anim.endScreen = 7;
                renderer.loadEndingImages();
                canvas.getSoundManager().queueEvent(24, false, SoundManager.startChannel, 0);
                canvas.getKeyHandler().switchState(KeyHandler.STATE_ENDING);
                canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PLAY);
                return;
            }
            Anim.stage = 0;
            canvas.setSoftKeys("確認", "");
            canvas.getKeyHandler().enterState(KeyHandler.STATE_RESULT_DONE);
        } else if (Anim.endScreen == 5) {
            if (Game.progress == 0)
                renderer.drawFailPage();
            if (++Game.progress < 20)
                return;
            canvas.getStageEngine().clear();
            renderer.clearFailImages();
            renderer.showConfirmDialog(0, 2);
            canvas.getKeyHandler().enterState(KeyHandler.STATE_CONTINUE);
        } else if (Anim.endScreen == 7) {
            renderer.drawStoryText(StageEngine.step);
            StageEngine.step++;
            if (StageEngine.step < 1000)
                return;
            canvas.getStageEngine().clear();
            renderer.clearEndingImages();
            canvas.setSoftKeys("確認", "");
            canvas.getKeyHandler().enterState(KeyHandler.STATE_ENDING_DONE);
        }
    }

    // OK on the continue prompt: for 500 gold the hero stands again with full hp and play goes
    // on; with less gold the prompt stays (Back is game over, to the title)
    public void reviveHero() {
        if (GameDatabase.userInfo.gold < 500)
            return;
        GameDatabase.userInfo.gold -= 500;
        canvas.getScreen().heal(Stage.config.maxHp);
        Game.stageEnded = 0;
        Stage.player.action = 'S';
        Game.actionReady = true;
        canvas.getDatabase().saveUserInfo();
        canvas.setSoftKeys("選單", Strings.pauseLabel);
        canvas.getKeyHandler().switchState(KeyHandler.STATE_PLAY);
        canvas.getStageEngine().scheduleAction(100, null, StageEngine.STATE_PLAY);
    }
}
