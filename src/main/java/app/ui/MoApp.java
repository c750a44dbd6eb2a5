/*
 * MIDlet lifecycle entry: the first start builds a Renderer, later starts resume the canvas, and
 * initGame creates the canvas and runs it on its own thread.
 */
package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MoApp extends MIDlet {
    private Display display;
    private MainCanvas canvas;
    public static int launched = 0;

    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    public void quit() {
        destroyApp(false);
    }

    public void pauseApp() {
        // Until initGame has run there is no canvas to pause.
        if (canvas != null) {
            canvas.getKeyHandler().pause();
        }
    }

    protected void startApp() {
        // launched is static and only ever incremented, so start2 runs once and every later
        // startApp goes to resumeGame.
        if (MoApp.launched == 0) {
            new Renderer(this, 0, 0).start2();
            MoApp.launched++;
        } else {
            resumeGame();
        }
    }

    public void initGame() {
        display = Display.getDisplay(this);
        canvas = new MainCanvas(this);
        display.setCurrent(canvas);
        display = Display.getDisplay(this);
        // Each initGame, restartGame included, makes a new canvas and a new thread.
        canvas.thread = new Thread(canvas);
        canvas.thread.start();
    }

    public void resumeGame() {
        if (canvas != null) {
            canvas.showNotify();
        }
    }

    public void restartGame() {
        initGame();
    }

    public void resume() {
        resumeGame();
    }
}
