package J2ME;

import javax.microedition.lcdui.Graphics;

/** One screen of the game, driven by {@link GameCanvas}. */
public interface Screen {
    void update();

    void paint(Graphics g);

    /** Called by GameCanvas.setScreen when the screen is shown. */
    void onEnter();

    void onPointerPressed(int x, int y);

    void onPointerReleased(int x, int y);

    /** Raw MIDP key code; 1000 means a key was released. */
    void onKeyPressed(int keyCode);
}
