/*
 * Title screen that starts the menu track and draws the background with a blinking prompt. After
 * any key, the prompt blinks faster until a closing curtain leads to the main menu. blinkState
 * drives this: -2 ignores keys, -1 waits for a key, and 0 and above counts frames after the key.
 */
package app.purchase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

/**
 * 开始界面
 * 背景图 + 闪烁提示
 * 任意键后闪烁加速，随后切换界面
 */
public class StartScreen implements Screen {
  Image background;
  Image pressAnyKeyImage;
  int frameCounter;
  /**
   * Becomes -1 on the second paint, when frameCounter is 1, so keys during the first frame are
   * ignored.
   */
  int blinkState = -2;
  int phase = 0;

  public StartScreen() {
    GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
    loadImages();
  }

  public void onPointerPressed(int x, int y) {
  }

  public void onPointerReleased(int x, int y) {
  }

  public void onKeyPressed(int keyCode) {
    if (keyCode != GameConstants.KEY_NONE && blinkState == -1) {
      blinkState = 0;
    }
  }

  public void update() {
  }

  public void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    g.drawImage(background, 0, 0, GameConstants.ANCHOR_TOP_LEFT);
    if (frameCounter == 1) {
      blinkState = -1;
    }
    frameCounter++;
    if (blinkState < 0) {
      // Idle blink: the prompt is visible for 5 frames out of every 10.
      if (frameCounter % 10 < 5) {
        g.drawImage(pressAnyKeyImage, 
            GameConstants.SCREEN_WIDTH / 2, 
            GameConstants.SCREEN_HEIGHT - 27, 
            GameConstants.ANCHOR_TOP_CENTER);
      }
    } else if (blinkState % 2 == 0) {
      // After a key, the prompt shows on every even count and so alternates each frame. At count
      // 20, the 21st paint after the key, phase 2 starts the closing curtain.
      g.drawImage(pressAnyKeyImage, 
          GameConstants.SCREEN_WIDTH / 2, 
          GameConstants.SCREEN_HEIGHT - 27, 
          GameConstants.ANCHOR_TOP_CENTER);
      if (blinkState >= 20) {
        phase = 2;
      }
    }
    if (blinkState > -1) {
      blinkState++;
    }
    if (phase == 0 && GameController.instance.musicPlayer.drawCurtain(g, true)) {
      phase = 1;
    }
    // drawCurtain returns true when the closing curtain completes; phase goes back to 0 and the
    // main menu is shown.
    if (phase == 2 && GameController.instance.musicPlayer.drawCurtain(g, false)) {
      phase = 0;
      GameController.instance.showScreen(GameController.SCREEN_MENU);
    }
  }

  public void loadImages() {
    try {
      background = Image.createImage("/start.png");
      pressAnyKeyImage = Image.createImage("/renyijian.png");
    } catch (Exception e) {
    }
  }

  public void onEnter() {
  }
}
