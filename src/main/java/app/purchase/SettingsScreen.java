/*
 * Volume settings screen. The left/4 and right/6 keys set moveDirection, and each update moves
 * MusicPlayer.volumeLevel one step within 0..100 until KEY_NONE arrives. Level 0 stops the music;
 * any other level applies the volume or starts the menu track. paint slides a clipped panel up by
 * 30 pixels per frame and draws the slider fill as a clip width proportional to the level. On exit
 * the panel slides down and the screen named by GameController.lastScreen is shown. The left soft
 * key mutes at once.
 */
package app.purchase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import sprite.AnimatedSprite;

/**
 * 设置界面
 * 背景音音量滑块调节
 * 左软键静音，右软键返回
 */
public class SettingsScreen implements Screen {
  /**
   * -1 idle, 0 decrease, 1 increase. It stays set until a KEY_NONE event, so the level keeps
   * moving on every update in between.
   */
  int moveDirection = -1;
  int phase;
  boolean exiting;
  /**
   * Same slide as the exit screen, capped at 320; the panel top, 507 - slideOffset, reaches the
   * clip top at 187.
   */
  int slideOffset;
  Image[] buttonImages;
  Image titleImage;
  AnimatedSprite[] arrowSprites;

  public SettingsScreen() {
    loadImages();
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
        // Muting also clears musicOn, the flag updateSlider checks to know whether music has been
        // started.
        MusicPlayer.volumeLevel = 0;
        GameController.instance.musicOn = false;
        GameController.instance.musicController.stopTrack();
        break;
      case GameConstants.KEY_NONE:
        moveDirection = -1;
        break;
      case GameConstants.KEY_LEFT:
      case 52:
        moveDirection = 0;
        break;
      case GameConstants.KEY_RIGHT:
      case 54:
        moveDirection = 1;
        break;
    }
  }

  public void updateSlider() {
    if (moveDirection >= 0) {
      if (moveDirection == 0) {
        if (MusicPlayer.volumeLevel > 0) {
          MusicPlayer.volumeLevel--;
        }
      } else if (MusicPlayer.volumeLevel < 100) {
        MusicPlayer.volumeLevel++;
      }
      // At 0 the music stops and musicOn is cleared. Above 0, applyVolume runs if music was already
      // started; otherwise startMusic starts track 0 and sets musicOn.
      if (MusicPlayer.volumeLevel == 0) {
        GameController.instance.musicOn = false;
        GameController.instance.musicController.stopTrack();
      } else if (GameController.instance.musicOn) {
        GameController.instance.musicController.applyVolume();
      } else {
        startMusic();
      }
    }
  }

  public void startMusic() {
    // The guard makes repeated calls do nothing while music is on.
    if (!GameController.instance.musicOn) {
      GameController.instance.musicOn = true;
      // musicController is fetched again from MusicPlayer.getInstance before the menu track is
      // played.
      GameController.instance.musicController = MusicPlayer.getInstance();
      if (GameController.instance.lastScreen == 0) {
        GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
      } else {
        GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
      }
    }
  }

  public void update() {
    updateSlider();
  }

  public void paint(Graphics g) {
    GameController.instance.musicPlayer.drawMenuBar(g, 0, false, false, 0);
    g.setClip(0, GameConstants.SCREEN_HEIGHT - 133, GameConstants.SCREEN_WIDTH, 101);
    GameController.instance.musicPlayer.paintFrame(g, 28, GameConstants.SCREEN_HEIGHT * 2 - 133 - slideOffset, 101, GameConstants.SCREEN_HEIGHT);
    // Requires musicPlayer.menuImages to be loaded with at least four entries.
    g.drawImage(GameController.instance.musicPlayer.menuImages[3], GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 133 - slideOffset + 10, GameConstants.ANCHOR_TOP_CENTER);
    g.drawImage(buttonImages[3], GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 138 - slideOffset + 42, GameConstants.ANCHOR_TOP_CENTER);
    g.drawImage(buttonImages[0], GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 133 - slideOffset + 60, GameConstants.ANCHOR_TOP_CENTER);
    g.drawImage(buttonImages[0], GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 133 - slideOffset + 71, GameConstants.ANCHOR_TOP_CENTER);
    // The fill width is 83 * volumeLevel / 100 pixels from x = 78, e.g. 41 at level 50, so only
    // that part of the fill image over the track shows.
    g.setClip(78, GameConstants.SCREEN_HEIGHT - 133, 83 * MusicPlayer.volumeLevel / 100, 101);
    g.drawImage(buttonImages[1], GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 133 - slideOffset + 65, GameConstants.ANCHOR_TOP_CENTER);
    g.setClip(0, GameConstants.SCREEN_HEIGHT - 133, GameConstants.SCREEN_WIDTH, 101);
    // The arrows sit 51 pixels either side of centre at panel top + 70 and step one animation
    // frame per paint.
    arrowSprites[0].paint(g, GameConstants.SCREEN_WIDTH / 2 - 51, GameConstants.SCREEN_HEIGHT * 2 - 63 - slideOffset);
    arrowSprites[1].paint(g, GameConstants.SCREEN_WIDTH / 2 + 51, GameConstants.SCREEN_HEIGHT * 2 - 63 - slideOffset);
    arrowSprites[0].nextFrame();
    arrowSprites[1].nextFrame();
    g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    // The number is drawn centred at panel top + 81, and buttonImages[2] is anchored by its left
    // edge to the centre line.
    GameController.instance.musicPlayer.drawNumber(g, GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 133 - slideOffset + 81, MusicPlayer.volumeLevel, 1);
    g.drawImage(buttonImages[2], GameConstants.SCREEN_WIDTH / 2, GameConstants.SCREEN_HEIGHT * 2 - 133 - slideOffset + 81, GameConstants.ANCHOR_TOP_LEFT);
    g.setClip(GameConstants.ZERO_VALUE, GameConstants.ZERO_VALUE, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    GameController.instance.musicPlayer.drawPopupIcons(g, 7, 1, 44 * slideOffset / GameConstants.SCREEN_HEIGHT);
    if (exiting) {
      slideOffset -= 30;
      if (slideOffset <= 0) {
        // lastScreen 1 and 2 return to the ranch or field screen and drop menuImages. Any other
        // value, such as the 0 set by MainMenuScreen, returns to the menu.
        if (GameController.instance.lastScreen == 1) {
          GameController.instance.musicPlayer.menuImages = null;
          GameController.instance.showScreen(GameController.SCREEN_RANCH);
        } else if (GameController.instance.lastScreen == 2) {
          GameController.instance.musicPlayer.menuImages = null;
          GameController.instance.showScreen(GameController.SCREEN_FIELD);
        } else {
          GameController.instance.showScreen(GameController.SCREEN_MENU);
        }
      }
    } else {
      slideOffset += 30;
      if (slideOffset >= GameConstants.SCREEN_HEIGHT) {
        slideOffset = GameConstants.SCREEN_HEIGHT;
      }
    }
    // The opening curtain runs in phase 0 and hands over to 1 when drawCurtain reports it
    // finished.
    if (phase == 0 && GameController.instance.musicPlayer.drawCurtain(g, true)) {
      phase = 1;
    }
    if (phase == 2) {
    }
  }

  /**
   * Slots 0..2 take set1..set3 and slot 3 takes set6. The second arrow is built from the first,
   * and the two play actions 1 and 2. Any failure leaves the later images null.
   */
  public void loadImages() {
    try {
      buttonImages = new Image[4];
      for (int idx = 0; idx < 3; idx++) {
        buttonImages[idx] = Image.createImage("/app/set" + (idx + 1) + ".png");
      }
      buttonImages[3] = Image.createImage("/app/set6.png");
      arrowSprites = new AnimatedSprite[2];
      arrowSprites[0] = new AnimatedSprite("/spx/jiantou.sprite", "/spx/jiantou.png");
      arrowSprites[1] = new AnimatedSprite(arrowSprites[0]);
      arrowSprites[0].setAction(1);
      arrowSprites[1].setAction(2);
    } catch (Exception e) {
    }
  }

  public void onEnter() {
  }
}
