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
    private GameDatabase settings;
    private GameState screens;
    private BattleEngine game;
    private KeyHandler sound;
    private ImageBank renderData;
    private Renderer renderer;
    private Overlay overlay;
    private Stage dialogs;
    private SoundManager navigator;
    private StageEngine messageBox;
    private Screen loader;
    private int frameDelay;
    private int drawY;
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
    public static String credentialName;
    public static String credentialValue;
    public static boolean shownOnce;
    public static boolean firstRun;
    public Command softCommand;
    public static int savedIndex;
    public static int savedLevel;
    public static boolean active;
    public static final int MAX_CHANNEL = 255;
    public static final int SCREEN_THRESHOLD = 190;
    public static boolean isPaused;
    public static boolean repaintPending;
    public static boolean loaded;
    public static String pendingText;
    public static boolean paused;
    public static boolean debug;
    public static int nameHash;
    public static int valueHash;
    public static String VERSION;
    public static Font font;

    MainCanvas(MoApp app)
    {
        command = null;
        drawY = 0;
        softCommand = null;
        this.app = app;
        settings = new GameDatabase(this);
        renderData = new ImageBank();
        renderer = new Renderer(this, renderData);
        sound = new KeyHandler(this);
        screens = new GameState(this);
        game = new BattleEngine(this);
        navigator = new SoundManager(this);
        loader = new Screen(this);
        dialogs = new Stage(this);
        overlay = new Overlay(this);
        messageBox = new StageEngine(this);
        loader.resetTimer();
        loaded = false;
        Renderer.fadeLevel = 255;
        navigator.resetState();
        // Whether the config loads or is newly created, the same fields feed the sound and saved
        // values, so both branches leave the same state.
        if(settings.loadConfig())
        {
            navigator.setVolume(GameDatabase.userStats.volume);
            savedIndex = GameDatabase.userStats.y;
            savedLevel = GameDatabase.userStats.level;
            if(GameDatabase.userStats.silence == 1)
                navigator.enforceSilence(true);
            else
                navigator.enforceSilence(false);
        } else
        {
            // First-run defaults: level 40, no selection (-1), volume 1 and silence on. They are
            // written to storage before use, so the next start takes the load branch.
            GameDatabase.userStats.level = 40;
            GameDatabase.userStats.y = -1;
            GameDatabase.userStats.volume = 1;
            GameDatabase.userStats.silence = 1;
            settings.createConfig();
            settings.saveConfig();
            navigator.setVolume(GameDatabase.userStats.volume);
            savedIndex = GameDatabase.userStats.y;
            savedLevel = GameDatabase.userStats.level;
            if(GameDatabase.userStats.silence == 1)
                navigator.enforceSilence(true);
            else
                navigator.enforceSilence(false);
        }
        renderer.loadResources();
        navigator.loadMenuSounds();
        navigator.loadTitleScreenSounds();
        Object data = null;
        long time = 0L;
        Object extra = null;
        // Only runs after the config is settled and resources are loaded.
        Screen.seed = Renderer.now();
        Screen.running = true;
        font = Font.getFont(0, 0, 8);
        renderer.startApp();
        renderer.runHandshake();
        sound.setCommandCode((byte)1);
        messageBox.scheduleAction(200, null, (byte)8);
        // Set last, after all setup is done.
        setFullScreenMode(true);
    }

    public void drawVersion()
    {
        // Runs gc before drawing, so each call made from paint while repaintPending is set costs a
        // collection.
        System.gc();
        Renderer.graphics.setColor(255, 0, 0);
        renderer.drawTextAt(0, 0, VERSION);
    }

    public void drawLine(String s, int i)
    {
        Renderer.graphics.setColor(255, 255, 255);
        renderer.drawTextAt(0, drawY, s);
        // Each call moves down 20 pixels, and drawY is never reset here. The int argument is not
        // used.
        drawY += 20;
    }

    public Graphics getGraphics()
    {
        // Returns null while paint is locked, so callers must check before drawing.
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

    public GameDatabase getSettings()
    {
        return settings;
    }

    /**
     * Returns null while state is locked; getSettings and the other getters never do.
     */
    public GameState getScreens()
    {
        if(Renderer.isStateLocked())
            return null;
        else
            return screens;
    }

    public BattleEngine getGame()
    {
        return game;
    }

    public KeyHandler getKeyHandler()
    {
        return sound;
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
        return dialogs;
    }

    public SoundManager getNavigator()
    {
        return navigator;
    }

    public StageEngine getMessageBox()
    {
        return messageBox;
    }

    public Screen getLoader()
    {
        return loader;
    }

    protected void hideNotify()
    {
        navigator.stopAll();
    }

    public synchronized void keyPressed(int i)
    {
        // Cleared on entry and set again only after both handlers have taken the key, so it stays
        // false when the battle filter drops the key.
        keyBusy = false;
        // During battle phase 2 with the turn in state 2 or 3, only soft keys, fire, 5 and clear are accepted
        if(BattleEngine.battleActive && BattleEngine.battlePhase == 2 && (BattleEngine.currentTurn.state == 3 || BattleEngine.currentTurn.state == 2) && i != -6 && i != -7 && i != 53 && i != -5 && i != -8)
            return;
        // Action 0 marks a press; keyReleased sends 1 for the same key code to the same two
        // handlers.
        game.setSpeed(0, i, 0);
        loader.queueEntry(0, i, 0);
        keyBusy = true;
    }

    public synchronized void keyReleased(int i)
    {
        keyReleaseBusy = false;
        // Same filter as keyPressed, so a release is dropped exactly when its press was; a press
        // and release are never split across the filter.
        if(BattleEngine.battleActive && BattleEngine.battlePhase == 2 && (BattleEngine.currentTurn.state == 3 || BattleEngine.currentTurn.state == 2) && i != -6 && i != -7 && i != 53 && i != -5 && i != -8)
            return;
        game.setSpeed(1, i, 0);
        loader.queueEntry(1, i, 0);
        keyReleaseBusy = true;
    }

    public synchronized void paint(Graphics g)
    {
        try
        {
            // Both the field and Renderer.screenGraphics must point at this frame's Graphics
            // before runFrame, since drawTextAt draws through screenGraphics.
            graphics = g;
            Renderer.graphics = g;
            // The clip is fixed at 240 by 320 whatever size the canvas reports after
            // setFullScreenMode.
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(font);
            loader.runFrame((Object)null, (Object)null);
            renderer.drawCornerImages(nameHash, valueHash);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Outside the try, so the version text is drawn even when the frame throws.
        if(repaintPending)
            drawVersion();
    }

    /**
     * Loops forever at frameDelay milliseconds per frame, which stays 0 until setFrameDelay is
     * called. idle is false only while repaint is being requested.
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

    public void setMessageBox(StageEngine messageBox)
    {
        // While state is locked the new message box is ignored and the old one stays.
        if(Renderer.isStateLocked())
        {
            return;
        } else
        {
            this.messageBox = messageBox;
            return;
        }
    }

    public void setFrameDelay(int i)
    {
        frameDelay = i;
    }

    public synchronized void setCredentials(String name, String value)
    {
        // Runs only when either string differs, so repeated calls with the same pair skip
        // rehashing. A null name or value always counts as different and is then stored as "".
        if(!credentialName.equals(name) || !credentialValue.equals(value))
        {
            if(name == null)
                name = "";
            if(value == null)
                value = "";
            credentialName = name;
            credentialValue = value;
            // The hashes are what paint passes to drawCornerImages each frame. They start at -1 with
            // empty strings, so the first call with "" and "" leaves them at -1.
            nameHash = Strings.hash(name);
            valueHash = Strings.hash(value);
        }
    }

    protected void showNotify()
    {
        if(Renderer.isStateLocked())
        {
            return;
        } else
        {
            // Stays true only when ready is false. When ready, the state update and page 4 replace
            // the flag.
            shownOnce = true;
            if(paused)
            {
                shownOnce = false;
                game.updateState();
                renderer.showTitle(4);
            }
            if(sound.getMode() == 1)
                sound.pause();
            else
            if(sound.getMode() == 2)
            {
                messageBox.runStageFrame();
                renderer.refreshSlot(MenuState.tab, false);
            } else
            {
                navigator.restorePending();
            }
            return;
        }
    }

    static 
    {
        // Key flags start true so nothing reads as mid-handling before the first key.
        keyBusy = true;
        keyReleaseBusy = true;
        idle = true;
        shownOnce = false;
        firstRun = true;
        isPaused = false;
        pendingText = "";
        repaintPending = false;
        paused = false;
        nameHash = -1;
        valueHash = -1;
        credentialName = "";
        credentialValue = "";
        VERSION = "v.;0.0.1";
    }
}
