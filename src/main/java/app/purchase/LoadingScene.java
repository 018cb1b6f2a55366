/*
 * Draws a fixed prompt of three images on a filled background, with one image shifting sideways
 * each frame, and waits for a soft key. A left or right soft key stores the choice in continueGame
 * and sets armed. From then on, each paint calls drawCurtain on the shared MusicPlayer, and the
 * choice is applied to GameController only when that call finishes. The images are loaded once by
 * the constructor.
 */
package app.purchase;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScene implements Screen {

    boolean continueGame;
    /**
     * Set by either soft key. Until it is set, paint never calls drawCurtain, so the screen stays
     * up with no time limit.
     */
    boolean armed;
    Image[] images;

    public LoadingScene() {
        loadImages();
    }

    /**
     * Horizontal pixel shifts for images[1], one used per paint call. Over 12 frames it moves
     * right by up to 3 pixels and back.
     */
    int[] frameOffsets = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    int frameIndex;

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    /**
     * Other key codes are ignored. A second soft key press before the curtain finishes only
     * overwrites continueGame.
     */
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case GameConstants.KEY_SOFT_LEFT: {
                continueGame = true;
                armed = true;
            }
            break;
            case GameConstants.KEY_SOFT_RIGHT: {
                continueGame = false;
                armed = true;
            }
            break;
        }
    }

    public void update() {
    }

    public void paint(Graphics graphics) {
        graphics.setColor(0x423331);
        graphics.fillRect(0, 0, 320, 240);
        graphics.drawImage(images[0], 160, 90, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(images[2], 160, 120, Graphics.VCENTER | Graphics.HCENTER);
        // Example: with frameIndex 6 the offset is 2, so the image is drawn centred at x 162.
        graphics.drawImage(images[1], 160 + frameOffsets[frameIndex], 138,Graphics.VCENTER | Graphics.HCENTER);
        // The counter advances in paint rather than update, so the shift speed follows the repaint
        // rate. It wraps to 0 after index 11.
        frameIndex++;
        if (frameIndex >= frameOffsets.length) {
            frameIndex = 0;
        }
        GameController.instance.musicPlayer.drawPopupIcons(graphics, 0, 8, 44);
        // The choice applies only once drawCurtain returns true. Both branches fetch the MusicPlayer
        // and go to screen 2, and declining also sets its volume to 0.
        if (armed && GameController.instance.musicPlayer.drawCurtain(graphics, false)) {
                 if (continueGame) {
                    GameController.instance.musicOn = true;
                    GameController.instance.musicController = MusicPlayer.getInstance();
                    GameController.instance.showScreen(GameController.SCREEN_START);
                } else {
                    GameController.instance.musicOn = false;
                    GameController.instance.musicController = MusicPlayer.getInstance();
                    MusicPlayer.volumeLevel = 0;
                    GameController.instance.showScreen(GameController.SCREEN_START);
                }
        }
    }

    public void onEnter() {
    }

    /**
     * 加载本画面需要的各张图片
     */
    public void loadImages() {
        try {
            // The index order matters to paint: 0 is drawn at y 90, 2 at y 120, and 1 is the
            // shifting image at y 138.
            images = new Image[3];

            images[0] = Image.createImage("/app/set4.png");
            images[1] = Image.createImage("/app/set5.png");
            images[2] = Image.createImage("/app/set7.png");
        } catch (Exception ex) {
        }
    }
}
