/*
 * Shared constants for timing, key codes, the 240x320 screen size, anchor flags and the small
 * system font used by the screens.
 */
package app.purchase;

import javax.microedition.lcdui.Font;

/**
 * 游戏常量定义
 */
public class GameConstants {
  /**
   * SplashScreen adds FRAME_MS per update and advances at LOGO_INTERVAL_MS, so each logo lasts
   * 1000 / 40 = 25 updates.
   */
  public static final int FRAME_MS = 40;           // 每帧40ms (25fps)
  public static final int LOGO_INTERVAL_MS = 1000;   // Logo图片间隔1秒

  public static final int KEY_UP = -1;
  public static final int KEY_DOWN = -2;
  public static final int KEY_LEFT = -3;
  public static final int KEY_RIGHT = -4;
  public static final int KEY_FIRE = -5;
  public static final int KEY_SOFT_LEFT = -6;
  public static final int KEY_SOFT_RIGHT = -7;
  public static final int KEY_EXTRA_11 = -11;
  public static final int KEY_EXTRA_10 = -10;
  /**
   * Screens treat this value as a no-key signal: SettingsScreen stops the slider on it and
   * StartScreen ignores it.
   */
  public static final int KEY_NONE = 1000;           // 无效按键

  public static final short SCREEN_WIDTH = 240;
  public static final short SCREEN_HEIGHT = 320;

  /**
   * Anchor values combine the MIDP Graphics flags 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP
   * and 32 BOTTOM.
   */
  public static final int ANCHOR_BOTTOM = 0 | 32;
  public static final int ANCHOR_BOTTOM_ALT = 0 | 32;
  public static final int ANCHOR_TOP_LEFT = 4 | 16;
  public static final int ANCHOR_TOP_RIGHT = 8 | 16;
  public static final int ANCHOR_TOP_CENTER = 1 | 16;
  public static final int ANCHOR_CENTER = 1 | 2;
  public static final int ANCHOR_BOTTOM_LEFT = 4 | 32;
  public static final int ANCHOR_BOTTOM_RIGHT = 8 | 32;

  public static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static int FONT_HEIGHT = SMALL_FONT.getHeight();
  public static final int ZERO_VALUE = 0;
}
