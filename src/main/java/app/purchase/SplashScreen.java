/*
 * Shows three logo images in turn, each for 1000 ms of update time counted at 40 ms per call, then
 * switches to the music prompt screen.
 */
package app.purchase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

/**
 * 启动画面
 * 显示3张logo图片，每张1秒
 */
public class SplashScreen implements Screen {
  Image[] logoImages;
  int logoIndex = 0;
  long frameElapsedMs;

  public SplashScreen() {
    loadLogoImages();
  }

  public void onPointerPressed(int x, int y) {
  }

  public void onPointerReleased(int x, int y) {
  }

  public void onKeyPressed(int keyCode) {
  }

  public void update() {
    frameElapsedMs += GameConstants.FRAME_MS;
    if (frameElapsedMs >= GameConstants.LOGO_INTERVAL_MS) {
      frameElapsedMs = 0L;
      logoIndex++;
      // After the third logo, logoIndex is 3; paint clamps it to 2, so a frame drawn before the
      // switch still shows the last logo.
      if (logoIndex >= logoImages.length) {
        GameController.instance.showScreen(GameController.SCREEN_MUSIC_PROMPT);
      }
    }
  }

  public void paint(Graphics g) {
    // The first two logos sit on white and the third on a dark background.
    if (logoIndex < 2) {
      g.setColor(255, 255, 255);
    } else {
      g.setColor(66, 51, 49);
    }
    g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    g.drawImage(logoImages[logoIndex > logoImages.length - 1 ? logoImages.length - 1 : logoIndex], 
        GameConstants.SCREEN_WIDTH / 2, 
        GameConstants.SCREEN_HEIGHT / 2, 
        GameConstants.ANCHOR_CENTER);
  }

  /**
   * A failed load leaves the remaining slots null.
   */
  public void loadLogoImages() {
    try {
      logoImages = new Image[3];
      logoImages[0] = Image.createImage("/logo/logo1.png");
      logoImages[1] = Image.createImage("/logo/logo2.png");
      logoImages[2] = Image.createImage("/logo/logo3.png");
    } catch (Exception e) {
    }
  }

  public void onEnter() {
  }
}
