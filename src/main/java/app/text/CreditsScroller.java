/*
 * Shows a block of wrapped text that scrolls vertically inside a panel which slides open and shut.
 * The constructor wraps the text once into lines. Key presses set either the scroll direction or
 * the closing flag. update moves scrollY, and paint draws the frame, clips the text to the panel
 * and steps panelY by 30 each frame. When closing, panelY falls until it reaches 0, and then the
 * menu screen is shown.
 */
package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.purchase.GameController;
import app.screens.GameConstants;
import text.TextUtils;

// 滚动显示介绍文字的界面
public class CreditsScroller implements J2ME.Screen {
    Image image;
    String text = "示例工作室~手机登陆site.example~最全XX新品游戏~每日跟新，网络游戏加速，单机破解~群QQ号码123456789";
    Vector lines;
    boolean closing;
    int panelY;
    /**
     * Vertical offset of the text inside the panel. It starts at 50 and wraps between about -(text
     * height) and 100.
     */
    int scrollY = 50;
    /**
     * 0 scrolls slowly up, 1 scrolls fast up, and 2 scrolls down.
     */
    int scrollDir;

    public CreditsScroller() {
        // "~" marks forced line breaks, and lines are wrapped to 106 pixels.
        lines = TextUtils.wrapText(text, GameConstants.DEFAULT_FONT, 106, "~");
    }

    public void onPointerReleased(int x, int y) {

    }

    public void onPointerPressed(int x, int y) {

    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case GameConstants.KEY_RIGHT_SOFT:
                closing = true;
                break;
            case GameConstants.KEY_DOWN:
            // 56 and 50 are the MIDP key codes for the 8 and 2 number keys, so they act like down
            // and up.
            case 56:
                scrollDir = 1;
                break;
            case GameConstants.KEY_UP:
            case 50:
                scrollDir = 2;
                break;
            case GameConstants.NO_KEY:
                // Releasing all keys returns to the slow upward auto-scroll.
                scrollDir = 0;
                break;
        }
    }

    public void update() {
        if (this.scrollDir == 0 || this.scrollDir == 1) {
            // Direction 0 moves the text up 1 pixel per tick, and direction 1 moves it up 3 pixels
            // (2 * 1 + 1).
            this.scrollY -= (2 * this.scrollDir) + 1;
            // Once the bottom of the last line has passed above the top, the text restarts below
            // the view at 100.
            if ((this.scrollY + 21) + (this.lines.size() * (GameConstants.FONT_HEIGHT + 2)) < 21) {
                this.scrollY = 100;
            }
        } else {
            this.scrollY += 3;
            if (this.scrollY > 100) {
                // Direction 2 scrolls the text downward, so it re-enters from above at minus the full
                // text height.
                this.scrollY = -(this.lines.size() * (GameConstants.FONT_HEIGHT + 2));
            }
        }
    }

    public void paint(Graphics g) {
        GameController.instance.musicPlayer.drawMenuBar(g, 0, false, false, 0);
        g.setClip(0, 75, 176, 101);
        GameController.instance.musicPlayer.paintFrame(g, 28, 283 - this.panelY, 101, 208);
        g.setClip(0, (this.panelY - 128) , 176, 91);
        g.setColor(16777215);
        if (!this.closing) {
            for (int i = 0; i < this.lines.size(); i++) {
                // When the panel is fully open (panelY 208), the first line sits at scrollY + 80.
                // While the panel is still opening, every line is pushed down by 208 - panelY.
                g.drawString((String) this.lines.elementAt(i), 35, ((208 + this.scrollY) - 128) + (208 - this.panelY) + (i * (GameConstants.FONT_HEIGHT + 2)), 20);
            }
        }
        g.setClip(0, 0, 176, 208);
        GameController.instance.musicPlayer.drawPopupIcons(g, -1, 1, ((this.panelY * 44) / 208));
        // While closing, the text is hidden and the panel shrinks 30 pixels per frame. At 0 or
        // below, control passes to the menu.
        if (this.closing) {
            this.panelY -= 30;
            if (this.panelY <= 0) {
                GameController.instance.showScreen(GameController.SCREEN_MENU);
            }
            return;
        }
        this.panelY += 30;
        // Opening goes 0, 30, ..., 180, 210, and the last value is clamped to 208.
        if (this.panelY >= 208) {
            this.panelY = 208;
        }
    }

    public void onEnter() {

    }
}
