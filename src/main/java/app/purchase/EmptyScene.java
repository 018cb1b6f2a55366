/*
 * A Screen whose input, update, paint and enter callbacks all do nothing, so showing it draws
 * nothing and ignores every key and touch.
 */
package app.purchase;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;

public class EmptyScene implements Screen {

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onKeyPressed(int keyCode) {

    }

    public void update() {
    }

    public void paint(Graphics graphics) {

    }

    public void onEnter() {
    }
    
}
