package app.purchase;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;

/**
 * Every callback is empty, so this screen draws nothing and ignores input.
 */
public class EmptyScene implements Screen {

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void keyPressed(int keyCode) {

    }

    public void update() {
    }

    public void paint(Graphics graphics) {

    }

    public void hide() {
    }
    
}
