/*
 * Main menu with five vertical entries and, for the first entry, a three-row submenu. Key presses
 * set flags or start a scroll, and paint drives every animation each frame. It moves the selection
 * when a scroll finishes and advances transitionState from 0 (opening curtain) to 1 (panel slides
 * in, or out when pendingOpen) to 2 (closing curtain). Leaving through a curtain or a panel slide
 * ends in onMenuSelected, which resets introOffset and asks GameController to show the screen for
 * selectedItem.
 */
package app.purchase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

/**
 * 主菜单界面
 * 垂直菜单：故事模式/游戏设置/游戏帮助/游戏关于/退出游戏
 * 选中"故事模式"时可进入子菜单
 */
public class MainMenuScreen implements Screen {
  /**
   * Index into menuLabels, 0..4; scrolling wraps at both ends.
   */
  int selectedItem;
  /**
   * Submenu row 0..2, wrapping; it is read only while inSubMenu is set.
   */
  int subIndex = 0;
  boolean inSubMenu = false;
  String[] menuLabels = new String[] {"故事模式", "游戏设置", "游戏帮助", "游戏关于", "退出游戏"};
  /**
   * 0 opening curtain, 1 idle or panel sliding, 2 closing curtain followed by onMenuSelected.
   */
  int transitionState;
  int scrollOffset = 0;
  boolean pendingOpen;
  /**
   * Counts from 28 down to 0 by 4 per frame once the curtain is open, which takes 7 frames, and
   * keys are ignored until it reaches 0. pendingOpen pushes it back up to 28 before a screen
   * switch.
   */
  int panelSlide = 28;
  int[] bobOffsets = new int[] {
      0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1
  };
  int bobFrame;
  int introOffset;
  Image[] subMenuImages;

  public MainMenuScreen() {
    // SettingsScreen reads lastScreen 0 as a request to return to the menu.
    GameController.instance.lastScreen = 0;
  }

  public void onPointerPressed(int x, int y) {
  }

  public void onPointerReleased(int x, int y) {
  }

  public void onKeyPressed(int keyCode) {
    if (panelSlide != 0) {
      return;
    }
    // While a tip is pending, only fire or the 5 key (code 53) dismisses it, and every other key
    // is consumed.
    if (GameController.instance.musicPlayer.actionReady) {
      if (keyCode == GameConstants.KEY_FIRE || keyCode == 53) {
        GameController.instance.musicPlayer.actionReady = false;
      }
      return;
    }
    switch(keyCode) {
      case GameConstants.KEY_SOFT_RIGHT:
        GameController.instance.showScreen(GameController.SCREEN_EXIT);
        break;
      case GameConstants.KEY_SOFT_LEFT:
      case GameConstants.KEY_FIRE:
      case 53:
        if (selectedItem == 0) {
          if (!inSubMenu) {
            // Without saved data the submenu is skipped and the closing curtain starts with
            // gameOver set.
            if (GameController.instance.musicPlayer.hasSavedData()) {
              // Images load on first open and are kept for later opens.
              if (subMenuImages == null) {
                loadSubMenuImages();
              }
              inSubMenu = true;
            } else {
              transitionState = 2;
              GameController.instance.musicPlayer.gameOver = true;
            }
          } else {
            // Stores the main-menu index, 0 here, before the submenu choice is acted on.
            GameController.instance.lastKey = selectedItem;
            // Submenu entries work as follows. 2 closes the submenu. 1 sets gameOver and
            // leaves for screen 7. 0 sets continueGame when hasSavedData is true, otherwise it
            // shows tip 5.
            if (subIndex == 2) {
              inSubMenu = false;
              subIndex = 0;
            } else if (subIndex == 1) {
              transitionState = 2;
              GameController.instance.musicPlayer.gameOver = true;
            } else if (GameController.instance.musicPlayer.hasSavedData()) {
              GameController.instance.musicPlayer.continueGame = true;
              transitionState = 2;
            } else {
              GameController.instance.musicPlayer.actionReady = true;
              GameController.instance.musicPlayer.actionCode = 5;
            }
          }
        } else if (selectedItem > 0) {
          // panelSlide is already 0 here because of the early return. The panel slides out in
          // paint, and then onMenuSelected opens the entry.
          if (panelSlide <= 0) {
            pendingOpen = true;
          }
        } else {
          transitionState = 2;
        }
        break;
      case GameConstants.KEY_UP:
      case 50:
        // A scroll starts at ±1 and grows by 4 each frame. At ±20, after 5 frames, the selection
        // moves one step and the offset returns to 0. The selection holds while the fade-out runs.
        if (transitionState != 2) {
          scrollOffset = 1;
        }
        break;
      case GameConstants.KEY_DOWN:
      case 56:
        if (transitionState != 2) {
          scrollOffset = -1;
        }
        break;
    }
  }

  /**
   * Entry 0 also clears musicPlayer.menuImages, which SettingsScreen draws from.
   */
  public void onMenuSelected() {
    introOffset = 0;
    switch(selectedItem) {
      case 0:
        GameController.instance.showScreen(GameController.SCREEN_RANCH);
        GameController.instance.musicPlayer.menuImages = null;
        break;
      case 1:
        GameController.instance.showScreen(GameController.SCREEN_SETTINGS);
        break;
      case 2:
        GameController.instance.showScreen(GameController.SCREEN_HELP);
        break;
      case 3:
        GameController.instance.showScreen(GameController.SCREEN_CREDITS);
        break;
      case 4:
        GameController.instance.showScreen(GameController.SCREEN_EXIT);
        break;
    }
  }

  public void update() {
  }

  public void paint(Graphics g) {
    GameController.instance.musicPlayer.menuIndex = selectedItem;
    // The panel offset maps panelSlide 28..0 to 320..0 pixels, and menuIndex is set first for the
    // shared drawer.
    GameController.instance.musicPlayer.drawMenuBar(g, scrollOffset, true, inSubMenu, GameConstants.SCREEN_HEIGHT * panelSlide / 28);
    if (inSubMenu) {
      // A clip 55 pixels high, starting 113 above the bottom, limits the five rows to a strip. The
      // rows are spaced 20 pixels apart, centred on y = 233 and shifted by scrollOffset.
      g.setClip(0, GameConstants.SCREEN_HEIGHT - 113, GameConstants.SCREEN_WIDTH, 55);
      // Adding 3 keeps the modulo non-negative: for y = -2 and subIndex 0 the entry is (-2 + 0 +
      // 3) % 3 = 1. Each entry has two images, the even one for the centre row and the odd one for
      // the others.
      for (int y = -2; y < 3; y++) {
        if (y == 0) {
          g.drawImage(subMenuImages[(y + subIndex + 3) % 3 * 2], 
              GameConstants.SCREEN_WIDTH / 2, 
              GameConstants.SCREEN_HEIGHT - 87 + y * 20 + scrollOffset, 
              GameConstants.ANCHOR_CENTER);
        } else {
          g.drawImage(subMenuImages[(y + subIndex + 3) % 3 * 2 + 1], 
              GameConstants.SCREEN_WIDTH / 2, 
              GameConstants.SCREEN_HEIGHT - 87 + y * 20 + scrollOffset, 
              GameConstants.ANCHOR_CENTER);
        }
      }
      g.setClip(GameConstants.ZERO_VALUE, GameConstants.ZERO_VALUE, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }
    // bobFrame cycles 0..11, the index range of bobOffsets.
    if (bobFrame < bobOffsets.length - 1) {
      bobFrame++;
    } else {
      bobFrame = 0;
    }
    // Grows by 50 per frame and clamps at 320, so it is full 7 frames after onMenuSelected resets
    // it.
    if (introOffset < GameConstants.SCREEN_HEIGHT) {
      introOffset += 50;
      if (introOffset > GameConstants.SCREEN_HEIGHT) {
        introOffset = GameConstants.SCREEN_HEIGHT;
      }
    }
    if (scrollOffset != 0) {
      if (scrollOffset > 0) {
        scrollOffset += 4;
        if (scrollOffset >= 20) {
          scrollOffset = 0;
          if (!inSubMenu) {
            // Up from entry 0 wraps to 4; in the submenu, up from row 0 wraps to 2.
            selectedItem = selectedItem > 0 ? selectedItem - 1 : menuLabels.length - 1;
          } else {
            subIndex = subIndex > 0 ? subIndex - 1 : 2;
          }
        }
      } else {
        scrollOffset -= 4;
        if (scrollOffset <= -20) {
          scrollOffset = 0;
          if (!inSubMenu) {
            selectedItem = selectedItem < menuLabels.length - 1 ? selectedItem + 1 : 0;
          } else {
            subIndex = subIndex < 2 ? subIndex + 1 : 0;
          }
        }
      }
    }
    GameController.instance.musicPlayer.drawTip(g);
    // The popup icons rise with the panel: 44 * (28 - 28) / 28 = 0 at the start, and 44 once
    // panelSlide is 0.
    GameController.instance.musicPlayer.drawPopupIcons(g, 0, 1, 44 * (28 - panelSlide) / 28);
    if (transitionState == 1) {
      if (pendingOpen) {
        // From 0, eight steps of 4 overshoot to 32, which is clamped to 28 before onMenuSelected
        // runs.
        panelSlide += 4;
        if (panelSlide > 28) {
          panelSlide = 28;
          pendingOpen = false;
          onMenuSelected();
        }
      } else if (panelSlide > 0) {
        panelSlide -= 4;
      }
    }
    // drawCurtain returns true once its animation is done, and the opening curtain then hands over
    // to state 1.
    if (transitionState == 0 && GameController.instance.musicPlayer.drawCurtain(g, true)) {
      transitionState = 1;
    }
    if (transitionState == 2 && GameController.instance.musicPlayer.drawCurtain(g, false)) {
      transitionState = 0;
      onMenuSelected();
    }
  }

  public void onEnter() {
  }

  /**
   * Fills six slots, two images per submenu entry. It is called only with selectedItem 0, so the
   * first branch loads erji1..erji6. A failed load leaves the remaining slots null.
   */
  public void loadSubMenuImages() {
    try {
      subMenuImages = new Image[6];
      if (selectedItem == 0) {
        for (int i = 0; i < 6; i++) {
          subMenuImages[i] = Image.createImage("/menu/erji" + (i + 1) + ".png");
        }
      } else {
        for (int i = 0; i < 4; i++) {
          subMenuImages[i] = Image.createImage("/menu/erji" + (i + 7) + ".png");
        }
        subMenuImages[4] = Image.createImage("/menu/erji5.png");
        subMenuImages[5] = Image.createImage("/menu/erji6.png");
      }
    } catch (Exception e) {
    }
  }
}
