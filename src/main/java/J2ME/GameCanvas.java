package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Full-screen canvas that runs the current screen: every 40 ms update() then paint(). */
public class GameCanvas extends Canvas implements Runnable {
    public static final int KEY_RELEASED = 1000;
    private static final int FRAME_MS = 40;

    private volatile Screen screen;
    private Screen frameScreen;
    /** Set by the loop for its repaint; system repaints (show, size change) find it false. */
    private volatile boolean paintDue;
    private volatile boolean running = true;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    /** Safe from inside paint, update or a key handler; the switch shows from the next frame. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            next.onEnter();
        }
    }

    public Screen getScreen() {
        return screen;
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            frameScreen = screen;
            if (frameScreen != null) {
                frameScreen.update();
            }
            paintDue = true;
            repaint();
            serviceRepaints();
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        Screen s = frameScreen;
        // Screens count frames in paint, so only the loop's repaint paints them: once a frame.
        if (s != null && paintDue) {
            paintDue = false;
            g.setClip(0, 0, getWidth(), getHeight());
            s.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        Screen s = screen;
        if (s != null) {
            s.onKeyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        Screen s = screen;
        if (s != null) {
            s.onKeyPressed(KEY_RELEASED);
        }
    }

    protected void pointerPressed(int x, int y) {
        Screen s = screen;
        if (s != null) {
            s.onPointerPressed(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        Screen s = screen;
        if (s != null) {
            s.onPointerReleased(x, y);
        }
    }
}
