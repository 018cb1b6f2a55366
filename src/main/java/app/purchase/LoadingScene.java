package app.purchase;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScene implements Screen {

    boolean continueGame;
    boolean armed;
    Image[] images;

    public LoadingScene() {
        loadImages();
    }

    /**
     * Horizontal pixel offsets for images[1], one step per paint. It moves right by 3 pixels and
     * back over 12 frames.
     */
    int[] frameOffsets = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    int frameIndex;

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    /**
     * -6 picks continuing and -7 picks not. Either key arms the button check in paint.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6: {
                continueGame = true;
                armed = true;
            }
            break;
            case -7: {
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
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(images[0], 120, 130, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(images[2], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        // Drawn last, so it sits on top of the other two images.
        graphics.drawImage(images[1], 120 + frameOffsets[frameIndex], 178,Graphics.VCENTER | Graphics.HCENTER);
        frameIndex++;
        if (frameIndex >= frameOffsets.length) {
            frameIndex = 0;
        }
        GameContext.Game.panel.drawHeader(graphics, 0, 8, 44);
        // The choice applies only once drawButton returns true. Both branches start a new Progress
        // and go to screen 2, and declining also sets its value to 0.
        if (armed && GameContext.Game.panel.drawButton(graphics, false)) {
                 if (continueGame) {
                    GameContext.Game.won = true;
                    GameContext.Game.progress = Progress.create();
                    GameContext.Game.showScreen(2);
                } else {
                    GameContext.Game.won = false;
                    GameContext.Game.progress = Progress.create();
                    GameContext.Game.progress.value = 0;
                    GameContext.Game.showScreen(2);
                }
        }
    }

    public void hide() {
    }

    /**
     * 加载本画面需要的各张图片
     */
    public void loadImages() {
        // A failed load is ignored, and any image not yet loaded stays null.
        try {
            images = new Image[3];

            images[0] = Image.createImage("/app/set4.png");
            images[1] = Image.createImage("/app/set5.png");
            images[2] = Image.createImage("/app/set7.png");
        } catch (Exception ex) {
        }
    }
}
