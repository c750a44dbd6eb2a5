package app.ui;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/** Job 1, the splash: its payload check finds no /_bb in the jar, so the MIDlet ends. */
public class SplashTest {
    @Test
    public void splashWithoutPayloadEndsTheMidlet() throws Exception {
        MoApp app = newApp();
        app.startApp();
        assertTrue(destroyed(app));
        assertTrue(MoApp.launched == 1);
    }

    /** The platform may pause, resume and end the MIDlet while the splash shows, before it has made the game. */
    @Test
    public void pauseResumeAndEndBeforeTheGameIsMade() throws Exception {
        MoApp app = newApp();
        int launched = MoApp.launched;
        MoApp.launched = 1; // as startApp leaves it once the splash shows
        app.pauseApp();
        app.startApp();
        app.destroyApp(true);
        MoApp.launched = launched;
        assertTrue(destroyed(app));
    }

    private static MoApp newApp() throws Exception {
        Emulator.setUp();
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        MoApp app = new MoApp();
        MIDletBridge.registerMIDletContext(context);
        MIDletBridge.setCurrentMIDlet(app);
        return app;
    }

    private static boolean destroyed(MoApp app) throws Exception {
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        return destroyed.getBoolean(app);
    }
}
