/*
 * Entry point of the game: the first startApp stores the Display and builds the GameController,
 * passing it this MIDlet.
 */
package J2ME;

import app.purchase.GameController;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: sets the display, then builds the one GameController. */
public class MyMIDlet extends MIDlet {
    public Display display;
    private GameController controller;

    protected void startApp() {
        // startApp runs again after a pause; the null check keeps the first display and
        // controller.
        if (controller == null) {
            display = Display.getDisplay(this);
            controller = new GameController(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
