/*
 * Exit confirmation screen. The left soft key stops the music, clears the canvas screen and ends
 * the MIDlet. The right soft key only sets exiting, and paint then slides the panel back down and
 * returns to the main menu. Each paint draws the menu bar, slides a clipped frame holding the exit
 * image by 30 pixels, and steps the curtain through phase.
 */
package app.purchase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

/**
 * 退出确认界面
 * 左软键确认退出，右软键取消
 */
public class ExitScreen implements Screen {
  /**
   * Grows by 30 per paint to a cap of 320, so the panel top, 527 - slideOffset, settles at 207,
   * the top of the clip window. With exiting set it falls by 30 per paint until it is 0 or less.
   */
  int slideOffset;
  /**
   * 0 while the opening curtain runs and 1 once drawCurtain reports it finished; in 2 the closing
   * curtain runs and then the menu is shown.
   */
  int phase;
  Image exitImage;
  boolean exiting;

  public ExitScreen() {
    loadImage();
  }

  public void onPointerPressed(int x, int y) {
  }

  public void onPointerReleased(int x, int y) {
  }

  public void onKeyPressed(int keyCode) {
    switch(keyCode) {
      case GameConstants.KEY_SOFT_RIGHT:
        exiting = true;
        break;
      case GameConstants.KEY_SOFT_LEFT:
        GameController.instance.musicController.stopTrack();
        GameController.instance.canvas.setScreen(null);
        GameController.instance.midlet.notifyDestroyed();
        break;
    }
  }

  public void update() {
  }

  public void paint(Graphics g) {
    GameController.instance.musicPlayer.drawMenuBar(g, 0, false, false, 0);
    g.setClip(0, GameConstants.SCREEN_HEIGHT - 113, GameConstants.SCREEN_WIDTH, 80);
    GameController.instance.musicPlayer.paintFrame(g, 51, GameConstants.SCREEN_HEIGHT * 2 - 113 - slideOffset, 80, GameConstants.SCREEN_HEIGHT);
    g.drawImage(exitImage, GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 113 - slideOffset + 34, GameConstants.ANCHOR_TOP_CENTER);
    g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    // The popup icon offset follows the slide, e.g. 44 * 160 / 320 = 22 halfway up.
    GameController.instance.musicPlayer.drawPopupIcons(g, 0, 1, 44 * slideOffset / GameConstants.SCREEN_HEIGHT);
    if (exiting) {
      slideOffset -= 30;
      if (slideOffset <= 0) {
        GameController.instance.showScreen(GameController.SCREEN_MENU);
      }
    } else {
      slideOffset += 30;
      if (slideOffset >= GameConstants.SCREEN_HEIGHT) {
        slideOffset = GameConstants.SCREEN_HEIGHT;
      }
    }
    if (phase == 0 && GameController.instance.musicPlayer.drawCurtain(g, true)) {
      phase = 1;
    }
    if (phase == 2 && GameController.instance.musicPlayer.drawCurtain(g, false)) {
      phase = 0;
      GameController.instance.showScreen(GameController.SCREEN_MENU);
    }
  }

  public void onEnter() {
  }

  public void loadImage() {
    try {
      exitImage = Image.createImage("/app/tuichu.png");
    } catch (Exception e) {
    }
  }
}
