/*
 * Builds and owns the game's subsystems as a full-screen MIDP canvas, giving each one a
 * back-reference to itself, and hands them out through getters, some of which return null while
 * Renderer reports a paint or state lock. Construction loads the stored config or writes first-run
 * defaults, applies volume and vibration, loads resources and sounds, and schedules a boot action.
 * The run loop sleeps frameDelay ms and requests a repaint. paint then installs the Graphics, runs
 * one Screen frame and draws the soft-key corner images. Key presses and releases feed
 * BattleEngine's held-key tracking and the Screen queue.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas
implements Runnable
{
    public static final int titleMode = 0;
    public static final int gameMode = 1;
    public static int mode;
    public static boolean running = false;
    private Graphics graphics;
    private MoApp app;
    private GameDatabase database;
    private GameState gameState;
    private BattleEngine game;
    private KeyHandler keyHandler;
    private ImageBank imageBank;
    private Renderer renderer;
    private Overlay overlay;
    private Stage actors;
    private SoundManager soundManager;
    private StageEngine stageEngine;
    private Screen screen;
    /**
     * Pause in milliseconds between repaint requests in run; it is 0 until setFrameDelay is
     * called, so the loop repaints back to back.
     */
    private int frameDelay;
    /**
     * Vertical position of the next drawLine row; it starts at 0 and grows by 20 per call.
     */
    private int drawY;
    /**
     * Negative codes are device game and soft keys, while the digit, star and pound codes are the
     * characters' ASCII values, as MIDP keyCodes use. The literals -6, -7, 53, -5 and -8 in the
     * key handlers equal the soft keys, KEY_NUM5, KEY_FIRE and KEY_CLEAR here.
     */
    public static final byte KEY_CLEAR = -8;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_UP = -1;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    public static final byte KEY_NUM0 = 48;
    public static final byte KEY_NUM1 = 49;
    public static final byte KEY_NUM2 = 50;
    public static final byte KEY_NUM3 = 51;
    public static final byte KEY_NUM4 = 52;
    public static final byte KEY_NUM5 = 53;
    public static final byte KEY_NUM6 = 54;
    public static final byte KEY_NUM7 = 55;
    public static final byte KEY_NUM8 = 56;
    public static final byte KEY_NUM9 = 57;
    public Command command;
    Thread thread;
    public static boolean keyBusy;
    public static boolean keyReleaseBusy;
    public static boolean idle;
    public static String leftLabel;
    public static String rightLabel;
    public static boolean shownOnce;
    public static boolean firstRun;
    public Command softCommand;
    public static int optionLevel;
    public static int savedLevel;
    public static boolean active;
    public static final int MAX_CHANNEL = 255;
    public static final int SCREEN_THRESHOLD = 190;
    public static boolean richStart;
    public static boolean showVersion;
    public static boolean loaded;
    public static String pendingText;
    public static boolean paused;
    public static boolean debug;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static String VERSION;
    public static Font font;

    /**
     * Every subsystem is created with this canvas before any config or resource is loaded, so
     * their constructors run against empty state.
     */
    MainCanvas(MoApp app)
    {
        command = null;
        drawY = 0;
        softCommand = null;
        this.app = app;
        database = new GameDatabase(this);
        imageBank = new ImageBank();
        renderer = new Renderer(this, imageBank);
        keyHandler = new KeyHandler(this);
        gameState = new GameState(this);
        game = new BattleEngine(this);
        soundManager = new SoundManager(this);
        screen = new Screen(this);
        actors = new Stage(this);
        overlay = new Overlay(this);
        stageEngine = new StageEngine(this);
        screen.resetTimer();
        loaded = false;
        Renderer.fadeLevel = 255;
        soundManager.resetState();
        // A true result means a stored config exists, and its volume, option level, level and
        // vibration are copied into the sound manager and the static fields.
        if(database.loadConfig())
        {
            soundManager.setVolume(GameDatabase.userStats.volume);
            optionLevel = GameDatabase.userStats.optionLevel;
            savedLevel = GameDatabase.userStats.level;
            if(GameDatabase.userStats.vibration == 1)
                soundManager.setVibration(true);
            else
                soundManager.setVibration(false);
        } else
        {
            // First-run defaults: level 40, option level -1, volume 1 and vibration on. They are
            // written to storage before use, so the next start takes the load branch.
            GameDatabase.userStats.level = 40;
            GameDatabase.userStats.optionLevel = -1;
            GameDatabase.userStats.volume = 1;
            GameDatabase.userStats.vibration = 1;
            database.createConfig();
            database.saveConfig();
            soundManager.setVolume(GameDatabase.userStats.volume);
            optionLevel = GameDatabase.userStats.optionLevel;
            savedLevel = GameDatabase.userStats.level;
            if(GameDatabase.userStats.vibration == 1)
                soundManager.setVibration(true);
            else
                soundManager.setVibration(false);
        }
        renderer.loadResources();
        soundManager.loadMenuSounds();
        soundManager.loadTitleScreenSounds();
        // Seeds Screen from the Renderer clock, so each start gets a different seed.
        Screen.seed = Renderer.now();
        Screen.running = true;
        // Font.getFont(0, 0, 8) asks for the system face, plain style and small size; paint sets
        // this static font on every frame's Graphics.
        font = Font.getFont(0, 0, 8);
        renderer.startApp();
        renderer.runHandshake();
        keyHandler.setState(KeyHandler.STATE_BOOT);
        stageEngine.scheduleAction(200, null, (byte)8);
        // Full-screen mode gives paint the whole display, which the fixed 240 by 320 clip in paint
        // assumes.
        setFullScreenMode(true);
    }

    public void drawVersion()
    {
        // Runs gc before drawing, so each call made from paint while showVersion is set costs a
        // collection.
        System.gc();
        Renderer.graphics.setColor(255, 0, 0);
        renderer.drawTextAt(0, 0, VERSION);
    }

    /**
     * Draws white text at drawY and then moves down 20 pixels, so consecutive calls stack lines.
     * The int argument is not read.
     */
    public void drawLine(String s, int i)
    {
        Renderer.graphics.setColor(255, 255, 255);
        renderer.drawTextAt(0, drawY, s);
        drawY += 20;
    }

    /**
     * Returns the Graphics last stored by paint, or null before the first paint or while painting
     * is locked.
     */
    public Graphics getGraphics()
    {
        if(Renderer.isPaintLocked())
            return null;
        else
            return graphics;
    }

    public MoApp getApp()
    {
        if(Renderer.isPaintLocked())
            return null;
        else
            return app;
    }

    public GameDatabase getDatabase()
    {
        return database;
    }

    /**
     * Returns null while state is locked; getDatabase and the other getters never do.
     */
    public GameState getGameState()
    {
        if(Renderer.isStateLocked())
            return null;
        else
            return gameState;
    }

    public BattleEngine getGame()
    {
        return game;
    }

    public KeyHandler getKeyHandler()
    {
        return keyHandler;
    }

    public Renderer getRenderer()
    {
        return renderer;
    }

    public Overlay getOverlay()
    {
        return overlay;
    }

    public Stage getActors()
    {
        return actors;
    }

    public SoundManager getSoundManager()
    {
        return soundManager;
    }

    public StageEngine getStageEngine()
    {
        return stageEngine;
    }

    public Screen getScreen()
    {
        return screen;
    }

    /**
     * Every sound stops when the canvas is hidden; showNotify restores pending sound only when the
     * key handler is in neither mode 1 nor mode 2.
     */
    protected void hideNotify()
    {
        soundManager.stopAll();
    }

    public synchronized void keyPressed(int i)
    {
        // keyBusy stays false when the battle filter returns early, because it is set back to true
        // only after the key is forwarded.
        keyBusy = false;
        // During battle phase 2 with the turn in state 2 or 3, only soft keys, fire, 5 and clear are accepted
        if(BattleEngine.battleActive && BattleEngine.battlePhase == 2 && (BattleEngine.currentTurn.state == 3 || BattleEngine.currentTurn.state == 2) && i != -6 && i != -7 && i != 53 && i != -5 && i != -8)
            return;
        game.trackHeldKey(0, i, 0);
        screen.queueEntry(0, i, 0);
        keyBusy = true;
    }

    public synchronized void keyReleased(int i)
    {
        keyReleaseBusy = false;
        // The same battle filter as keyPressed, so a release is dropped under the same conditions
        // as its press, and keyReleaseBusy then stays false.
        if(BattleEngine.battleActive && BattleEngine.battlePhase == 2 && (BattleEngine.currentTurn.state == 3 || BattleEngine.currentTurn.state == 2) && i != -6 && i != -7 && i != 53 && i != -5 && i != -8)
            return;
        // Index 1 marks a release where keyPressed passes 0, both to the held-key tracker and to
        // the Screen queue.
        game.trackHeldKey(1, i, 0);
        screen.queueEntry(1, i, 0);
        keyReleaseBusy = true;
    }

    public synchronized void paint(Graphics g)
    {
        try
        {
            // Both the field and Renderer.graphics must point at this frame's Graphics
            // before runFrame, since drawTextAt draws through Renderer.graphics.
            graphics = g;
            Renderer.graphics = g;
            // The clip is a fixed 240 by 320 rectangle, whatever size the canvas reports.
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(font);
            screen.runFrame((Object)null, (Object)null);
            // Uses the indexes that setSoftKeys computed; at -1 they are the startup values.
            renderer.drawCornerImages(leftSoftKey, rightSoftKey);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        if(showVersion)
            drawVersion();
    }

    /**
     * Loops forever with no exit condition. repaint only requests a paint, so idle is false just
     * around the request, not around the paint itself.
     */
    public void run()
    {
        do
        {
            try
            {
                Thread.sleep(frameDelay);
            }
            catch(Exception exception)
            {
                System.out.println("Thread Error!");
            }
            idle = false;
            repaint();
            idle = true;
        } while(true);
    }

    public void setStageEngine(StageEngine stageEngine)
    {
        // While state is locked the new stage engine is ignored and the old one stays.
        if(Renderer.isStateLocked())
        {
            return;
        } else
        {
            this.stageEngine = stageEngine;
            return;
        }
    }

    public void setFrameDelay(int i)
    {
        frameDelay = i;
    }

    public synchronized void setSoftKeys(String left, String right)
    {
        // Compares before the null checks: the labels start as "", and a null argument never
        // equals them, so setSoftKeys(null, "") still enters, stores "" and recomputes both
        // indexes.
        if(!leftLabel.equals(left) || !rightLabel.equals(right))
        {
            if(left == null)
                left = "";
            if(right == null)
                right = "";
            leftLabel = left;
            rightLabel = right;
            // The indexes are what paint passes to drawCornerImages each frame. They start at -1 with
            // empty strings, so the first call with "" and "" leaves them at -1.
            leftSoftKey = Strings.softKeyIndex(left);
            rightSoftKey = Strings.softKeyIndex(right);
        }
    }

    protected void showNotify()
    {
        if(Renderer.isStateLocked())
        {
            return;
        } else
        {
            // shownOnce is set here and cleared again when the game was paused. In that case the
            // game state is updated and title 4 is shown before the mode dispatch below.
            shownOnce = true;
            if(paused)
            {
                shownOnce = false;
                game.updateState();
                renderer.showTitle(4);
            }
            // Mode 1 pauses the key handler. Mode 2 runs one stage frame and redraws the options
            // screen on MenuState.tab. Any other mode restores pending sound.
            if(keyHandler.getMode() == 1)
                keyHandler.pause();
            else
            if(keyHandler.getMode() == 2)
            {
                stageEngine.runStageFrame();
                renderer.drawOptionsScreen(MenuState.tab, false);
            } else
            {
                soundManager.restorePending();
            }
            return;
        }
    }

    /**
     * Runs once at class load, before the constructor, so both busy flags and idle start true.
     * Matching empty labels with soft-key indexes of -1 lets the first setSoftKeys("", "") change
     * nothing.
     */
    static 
    {
        keyBusy = true;
        keyReleaseBusy = true;
        idle = true;
        shownOnce = false;
        firstRun = true;
        richStart = false;
        pendingText = "";
        showVersion = false;
        paused = false;
        leftSoftKey = -1;
        rightSoftKey = -1;
        leftLabel = "";
        rightLabel = "";
        VERSION = "v.;0.0.1";
    }
}
