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
        Emulator.setUp();
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        MoApp app = new MoApp();
        MIDletBridge.registerMIDletContext(context);
        MIDletBridge.setCurrentMIDlet(app);
        app.startApp();
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(app));
        assertTrue(MoApp.launched == 1);
    }
}
