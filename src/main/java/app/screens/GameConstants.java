/*
 * Shared constants for the screens: the frame time and logo time, device key codes, the 320x240
 * screen size, layout sizes, anchor values, and a small system font whose height is read once when
 * the class loads.
 */
package app.screens;

import javax.microedition.lcdui.Font;

public class GameConstants {

    public static final int FRAME_MS = 40;     // 每帧毫秒数
    public static final int LOGO_DURATION_MS = 1000;  // 每张Logo显示时长毫秒数
    
    /**
     * Negative values are device codes for arrow, fire and soft keys. NO_KEY is a sentinel the
     * screens treat as "no key", e.g. LoadingScreen stops changing the volume on it.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;
    public static final int KEY_ALT_1 = -10;
    public static final int KEY_ALT_2 = -11;
    public static final int NO_KEY = 1000;
    
    public static final short SCREEN_WIDTH = 320;
    public static final short SCREEN_HEIGHT = 240;
    public static final int BUTTON_SIZE = 32;
    public static final int SPRITE_SIZE = 32;
    public static final int SCROLL_THRESHOLD = 20;
    public static final int ROW_HEIGHT = 24;
    
    /**
     * The screens also draw with the literal 0x14, which is TOP(16) | LEFT(4).
     */
    public static final int ANCHOR_TOP_CENTER = 17;   // Graphics.TOP | Graphics.HCENTER
    public static final int ANCHOR_CENTER = 3;      // Graphics.VCENTER | Graphics.HCENTER
    
    public static final int BOTTOM_BAR_HEIGHT = 36;
    public static final int MOVE_STEP = 40;
    public static final Font DEFAULT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Not final, so it is computed from DEFAULT_FONT during class initialization rather than being
     * a compile-time constant.
     */
    public static int FONT_HEIGHT = DEFAULT_FONT.getHeight();
    public static final int INDEX_FIRST = 0; // 开头

}
