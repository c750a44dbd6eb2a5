package app.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: the MIDP host (MicroEmulator) with no window, a 240x320 screen and an in-memory
 * RecordStore, set up the way org.microemu.app.Headless does it. start() then does what the splash
 * does once its payload check has passed, by reflection, and calls what Renderer.initGame() calls.
 */
public class Emulator {
    static NoUiDisplayComponent display;
    static MoApp app;

    static void setUp() throws Exception {
        if (display != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        display = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        common.initParams(new ArrayList(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        J2SEDeviceDisplay deviceDisplay = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        deviceDisplay.setResizable(true);
        deviceDisplay.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
        deviceDisplay.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
    }

    /** A new MIDlet behind the splash check (again: a restart): the game's own start, MoApp.initGame and its frame thread. */
    static MoApp start() throws Exception {
        setUp();
        // A MIDlet started again begins with fresh statics; the one the last run leaves set would
        // make StageEngine drop the new run's first request; a struck bonus panel's flag would
        // put the title's cursor on Continue.
        StageEngine.running = false;
        Screen.bonusFlag = 0;
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        app = new MoApp();
        MIDletBridge.registerMIDletContext(context);
        MIDletBridge.setCurrentMIDlet(app);
        passCheck();
        app.restartGame();
        app.resume();
        return app;
    }

    /** What the splash does when its check has passed: its strings get values, and the values compared agree. */
    static void passCheck() throws Exception {
        set("activeCount", new Integer(1));
        set("dTimer", new Long(2048));
        String[] js = (String[]) get("js");
        Method hash = Renderer.class.getDeclaredMethod("hashString", new Class[] {String.class});
        hash.setAccessible(true);
        for (int i = 0; i < js.length; i++) {
            js[i] = "value" + i;
        }
        Field[] fields = Renderer.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (name.startsWith("guardWord") || name.startsWith("checkKey")) {
                int n = Integer.parseInt(name.replaceAll("[^0-9]", ""));
                long agreed = ((Integer) hash.invoke(null, new Object[] {js[n]})).intValue() - 2048L;
                fields[i].setAccessible(true);
                if (fields[i].getType() == int.class) {
                    fields[i].setInt(null, (int) agreed);
                } else {
                    fields[i].setLong(null, agreed);
                }
            }
        }
    }

    static Object get(String name) throws Exception {
        Field f = Renderer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String name, Object value) throws Exception {
        Field f = Renderer.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static MainCanvas canvas() throws Exception {
        Field f = MoApp.class.getDeclaredField("canvas");
        f.setAccessible(true);
        return (MainCanvas) f.get(app);
    }

    /** Presses and releases a key as the device does. */
    static void press(int keyCode) throws Exception {
        MainCanvas c = canvas();
        c.keyPressed(keyCode);
        c.keyReleased(keyCode);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static boolean waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    /** Waits until the input state is state, then lets the frame's key handler finish. */
    static boolean waitState(final int state, long millis) throws Exception {
        boolean reached = waitFor(new Condition() {
            public boolean holds() {
                return KeyHandler.state == state;
            }
        }, millis);
        Thread.sleep(200);
        return reached;
    }

    /** From the boot logo to the title menu, with its keys taken (StageEngine.step past 3). */
    static void toTitle() throws Exception {
        waitState(2, 30000);
        press(53);
        waitFor(new Condition() {
            public boolean holds() {
                return KeyHandler.state == 3 && StageEngine.step > 3;
            }
        }, 10000);
    }

    /** Title entry 0, new game: confirm, the loading steps, a key, then '#' skips the story to the base. */
    static void newGameToBase() throws Exception {
        toTitle();
        press(-5);
        waitState(7, 5000);
        press(-5);
        waitState(29, 20000);
        press(53);
        waitState(8, 5000);
        press(35);
        waitState(9, 5000);
    }

    /** Presses key and waits until MenuState.tab is tab: one key a frame, as a second press in the same frame drops the first. */
    static boolean moveTab(int key, final int tab) throws Exception {
        press(key);
        return waitFor(new Condition() {
            public boolean holds() {
                return MenuState.tab == tab;
            }
        }, 3000);
    }

    /** From the base, tab 1 opens the shop menu (KH 11); the cursor is then moved down to row. */
    static void toShopRow(final int row) throws Exception {
        press(-2);
        waitFor(new Condition() {
            public boolean holds() {
                return MenuState.tab == 1;
            }
        }, 5000);
        press(-5);
        waitState(11, 5000);
        for (int i = 0; i < row; i++) {
            press(-2);
        }
        waitFor(new Condition() {
            public boolean holds() {
                return MenuState.option == row;
            }
        }, 5000);
    }

    /** Presses a key and waits for the dialog step MenuState.subPhase to become subPhase. */
    static void pressTo(int keyCode, final int subPhase) throws Exception {
        press(keyCode);
        waitFor(new Condition() {
            public boolean holds() {
                return MenuState.subPhase == subPhase;
            }
        }, 3000);
    }

    /** From the base's sortie tab: stage select, OK opens the sortie prompt, OK again the party panel. */
    static void baseToParty() throws Exception {
        press(-5);
        waitState(10, 5000);
        press(-5);
        waitFor(new Condition() {
            public boolean holds() {
                return MenuState.subPhase == 1;
            }
        }, 5000);
        press(-5);
        waitState(12, 5000);
    }

    /** Waits until MenuState.subPhase is subPhase. */
    static boolean waitSub(final int subPhase, long millis) throws Exception {
        return waitFor(new Condition() {
            public boolean holds() {
                return MenuState.subPhase == subPhase;
            }
        }, millis);
    }

    /** Reads the saved user info and heroes back from the RecordStore. */
    static GameDatabase reload() throws Exception {
        GameDatabase db = canvas().getDatabase();
        db.loadUserInfo();
        db.loadTotalCharacters();
        return db;
    }

    /** Starts the game and waits through the boot logo until the title menu takes keys. */
    static void startToTitle() throws Exception {
        start();
        toTitle();
    }

    /** Presses a key and waits until the condition holds (keys are handled in the frame loop). */
    static boolean pressUntil(int keyCode, Condition condition) throws Exception {
        press(keyCode);
        return waitFor(condition, 5000);
    }

    /**
     * In play: key is pressed and the play frames run until condition holds (or half a second,
     * with no condition).
     */
    static boolean playKey(int key, Condition condition) throws Exception {
        Thread.sleep(300);
        press(key);
        if (condition == null) {
            Thread.sleep(500);
            return true;
        }
        return waitFor(condition, 3000);
    }

    /**
     * From the base to play (sortie, stage select, party, the first hero, pre-sortie OK, loading, a
     * key), with the first-time tips already seen (no tutorial popup stops play).
     */
    static void baseToPlayNoTips() throws Exception {
        GameDatabase.userInfo.bombUsed = 1;
        GameDatabase.userInfo.bombSeen = 1;
        GameDatabase.userInfo.bonusSeen = 1;
        GameDatabase.userInfo.weaponTutorialShown = 1;
        baseToParty();
        press(-5);
        waitState(17, 5000);
        Thread.sleep(300);
        press(-5);
        waitState(29, 20000);
        Thread.sleep(300);
        press(53);
        waitState(20, 5000);
    }

    /** From the results panel past the points to the base. */
    static void resultsToBase() throws Exception {
        press(-5);
        waitState(25, 5000);
        press(-5);
        waitState(9, 5000);
    }

    /** The game begun, a new game, and from the base to play. */
    static void newGameToPlay() throws Exception {
        start();
        newGameToBase();
        baseToPlayNoTips();
    }
}
