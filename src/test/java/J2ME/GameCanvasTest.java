/*
 * Tests GameCanvas on a headless MicroEmulator: the order of update, paint and onEnter within
 * frames, and how keys and pointers reach the current screen. Each test installs LoggingScreen
 * instances that append every callback to one shared log, then compares the whole log as a single
 * string. Before each test the canvas is made current and the test waits for it to be shown, since
 * paints reach screens only once it is.
 */
package J2ME;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class GameCanvasTest {
    /**
     * Shared by every LoggingScreen of a test; each event ends with a space, so the expected
     * strings end with one too.
     */
    private final StringBuffer log = new StringBuffer();
    private GameCanvas canvas;

    /** Logs each callback as "name:event "; stops the loop after its first update when last. */
    private class LoggingScreen implements Screen {
        private final String name;
        /**
         * Screen that update switches to, or null to stay.
         */
        Screen next;
        /**
         * When true, update stops the loop, so run() returns after this frame.
         */
        boolean last;

        LoggingScreen(String name) {
            this.name = name;
        }

        private void log(String event) {
            log.append(name).append(':').append(event).append(' ');
        }

        public void update() {
            log("update");
            if (next != null) {
                // Switching from inside update: b logs enter at once, but this frame still paints
                // a, because paint uses the screen captured at the frame's start.
                canvas.setScreen(next);
            }
            if (last) {
                // stop only clears the running flag; the frame still paints and sleeps before the
                // loop ends.
                canvas.stop();
            }
        }

        public void paint(Graphics g) {
            log("paint");
        }

        public void onEnter() {
            log("enter");
        }

        public void onPointerPressed(int x, int y) {
            log("down" + x + "," + y);
        }

        public void onPointerReleased(int x, int y) {
            log("up" + x + "," + y);
        }

        public void onKeyPressed(int keyCode) {
            log("key" + keyCode);
        }
    }

    @Before
    public void showCanvas() throws InterruptedException {
        Display display = Display.getDisplay(HeadlessHost.start());
        canvas = new GameCanvas();
        display.setCurrent(canvas);
        // setCurrent takes effect on the emulator's event thread; until then nothing is painted.
        for (int wait = 0; wait < 200 && !canvas.isShown(); wait++) {
            // At most 200 waits of 10 ms; if the canvas is still not shown, the test goes on
            // anyway.
            Thread.sleep(10);
        }
    }

    @Test
    public void eachFrameUpdatesThenPaintsAndASwitchShowsFromTheNextFrame() {
        LoggingScreen first = new LoggingScreen("a");
        LoggingScreen second = new LoggingScreen("b");
        first.next = second;
        second.last = true;
        canvas.setScreen(first);

        // run executes on the test thread, so the loop finishes before the assertion, after
        // exactly two frames.
        canvas.run();

        assertEquals("a:enter a:update b:enter a:paint b:update b:paint ", log.toString());
    }

    @Test
    public void keysGoOnRawAndAReleaseArrivesAs1000() {
        canvas.setScreen(new LoggingScreen("a"));
        // Drops the enter that setScreen logged, so only the input events are compared.
        log.setLength(0);

        canvas.keyPressed(-5);
        // The released key's code is not passed on; the screen gets 1000 instead.
        canvas.keyReleased(-5);
        canvas.keyPressed(53);
        canvas.pointerPressed(3, 4);
        canvas.pointerReleased(5, 6);

        assertEquals("a:key-5 a:key1000 a:key53 a:down3,4 a:up5,6 ", log.toString());
    }
}
