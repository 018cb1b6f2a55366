package app.screens;

import java.util.Vector;

import J2ME.Screen;
import actors.Player;
import text.TextWrapper;
import sprites.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FarmScene
implements Screen {
    int stage = 1;
    Player player;
    public int tileWidth = 32;
    public int tileHeight = 32;
    /**
     * MENU_HOME is also used as a plain 0 for coordinates, indexes and counters throughout this
     * class, so changing its value would move all of those too.
     */
    public static final int MENU_HOME = 0;
    public static final int MENU_CROP = 14;
    private int menuFrame = MENU_HOME; // 屏幕状态
    private boolean active2;
    Farm world;
    Graphics graphics; // 画笔
    int animFrame; // 开场加载帧
    int animTicks; // 开场加载步骤
    boolean confirmOpen = false;
    boolean promptShown;
    Sprite btnSave;
    int actionCode;
    boolean choiceLocked;
    boolean paused;
    int cursorX;
    int lastKey;
    boolean busy2 = false;
    Sprite animB;
    int posX;
    int posY;
    int handDeltaX;
    int handDeltaY;
    Sprite[] sprites;
    int slideOffset;
    boolean closing;
    Sprite[] iconSprites;
    int[] cursorOffsets = new int[] { 0, -35, -35, -10, 35, -10, 0, 35 }; // 4 个按钮坐标（x1,y1,x2,y2...）
    /**
     * A 16-step vertical bob cycle for the selected icon in state 4, indexed by lastKey and
     * wrapped to 0 after the last entry.
     */
    int[] neighborOffsets = new int[] { -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 };
    int tileBaseOffset = 0;
    Image[] ghostImages;
    Image[] dayImages; // 日历
    Image[] buildingIcons;
    Image[] actionImages;
    int gridIndex = 0; // 日历格子索引
    /**
     * The weekday column of day 1 in the calendar grid, in the range 0..6.
     */
    int dayCount = 2;
    int hudY = 52;
    int hudOffsetY = -60;
    Sprite btnShopBuy;
    int popupState;
    Vector entries;
    int counter;
    int flag; // 动画方向
    int hayCount;
    int animalTimer;
    int hoverArea;
    public int actionCode2;
    /**
     * Five shaking images, one column per image across these four arrays: base y offset, current
     * offset, per-frame step and animalIcons index.
     */
    int[] heightOffsets = new int[] { -30, 0, -20, 35, 45 };
    int[] shakeOffset = new int[] { 0, 0, 0, 0, 0 };
    int[] shakeStep = new int[] { -4, 3, -3, 4, -3 };
    int[] shakeImageIndex = new int[] { 2, 0, 2, 2, 1 };
    boolean firstFrame = true;
    Image[] animalIcons;
    int[][] plotPositions = new int[][] { { 32, 132 }, { 128, 118 }, { 175, 118 }, { 261, 165 }, { 214, 214 }, { 134, 320 } };
    private int bufferWidth;
    private int bufferHeight;
    private int clipX;
    private int clipY;
    private Graphics bufferGraphics;
    private int screenWidth;
    private int screenHeight;

    public void paint(Graphics g) {
        this.graphics = g;
        if (this.getState() == MENU_HOME && this.animFrame <= 100) {
            Game.instance.engine.drawLoading(this.graphics, this.animFrame);
            // animTicks drives the intro. 0 fades in, 1 advances the loading bar by 2 per frame,
            // and 2 fades out and then enters state 1.
            if (this.animTicks == 1) {
                this.animFrame += 2;
            }
            this.updateIntro();
            // The clamp keeps the bar at 100 so the fade-out below always starts.
            if (this.animFrame > 100) {
                this.animFrame = 100;
            }
            if (this.animFrame >= 100) {
                this.animTicks = 2;
            }
            if (this.animTicks == MENU_HOME && Game.instance.engine.updateFade(g, true)) {
                this.animTicks = 1;
            }
            if (this.animTicks == 2 && Game.instance.engine.updateFade(g, false)) {
                this.animTicks = MENU_HOME;
                this.setState(1);
                Game.instance.engine.onLoaded();
                if (Game.instance.engine.overlayActive) {
                    Game.instance.audio.playMusic(1);
                } else {
                    if (this.stage == 1) {
                        Game.instance.audio.playMusic(4);
                    }
                    if (this.stage == 3) {
                        Game.instance.audio.playMusic(5);
                    }
                    if (this.stage == 8) {
                        Game.instance.audio.playMusic(1);
                    }
                    if (this.stage == 9) {
                        Game.instance.audio.playMusic(MENU_HOME);
                    }
                }
            }
            return;
        }
        if (Game.instance.engine.overlayActive) {
            Game.instance.engine.drawOverlay(this.graphics);
            return;
        }
        this.graphics.setColor(198, 255, 0);
        this.graphics.fillRect(MENU_HOME, MENU_HOME, 320, 240);
        this.paintScrollingBackground(this.player.viewX, this.player.viewY);
        // Restores the full 320x240 clip after the background pieces, before the layers above are
        // drawn.
        this.graphics.setClip(MENU_HOME, MENU_HOME, 320, 240);
        if (this.stage == 1) {
            this.drawFertilizerBar(MENU_HOME);
        }
        this.drawHongse();
        this.updateBeilisi();
        this.updateZhenzhang();
        this.drawSpawns();
        this.drawMap();
        if (this.stage == 1) {
            this.drawSpawns2();
            this.confirmOpen = false;
            this.promptShown = false;
        }
        this.drawZhenzhangScene();
        switch (this.getState()) {
            case 1: {
                Game.instance.engine.drawMainHud(g);
                break;
            }
            case 2: {
                Game.instance.engine.drawPanel(g);
                // panelProgress is scaled onto 0..44, so 101 gives 44 and 50 gives 21.
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, -1, 11 * 4 * Game.instance.engine.panelProgress / 101);
                if (this.actionCode == 1) {
                    if (!Game.instance.engine.handlePanel(this.actionCode)) break;
                    Game.instance.engine.currentPanel = null;
                    this.setState(1);
                    break;
                }
                if (!Game.instance.engine.handlePanel(this.actionCode)) break;
                break;
            }
            case 3: {
                this.paint();
                break;
            }
            case 4: {
                if (!this.paused) {
                    if (this.sprites == null) {
                        this.sprites = new Sprite[2];
                        this.sprites[MENU_HOME] = new Sprite("/spx/donghuatubiao.sprite", "/spx/donghuatubiao.png");
                        this.sprites[MENU_HOME].setAction(3);
                        this.sprites[1] = new Sprite(this.sprites[MENU_HOME]);
                        this.sprites[1].setAction(4);
                    }
                    for (int i = MENU_HOME; i < 2; ++i) {
                        // The two icons sit 33 px apart above the player. Only the one at cursorX
                        // bobs, using neighborOffsets[lastKey].
                        this.sprites[i].paint(this.graphics, this.player.x - 17 + 33 * i, this.player.y - 50 + (this.cursorX == i ? this.neighborOffsets[this.lastKey] : 0));
                        this.sprites[i].nextFrame();
                    }
                    ++this.lastKey;
                    if (this.lastKey > this.neighborOffsets.length - 1) {
                        this.lastKey = MENU_HOME;
                    }
                    // slideOffset 0..240 maps onto 0..40 for the title bar, so 120 gives 20.
                    Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 10 * 4 * this.slideOffset / 240);
                    // Opening adds 30 per frame and stops at 240 (8 frames). Closing subtracts 30
                    // until the value goes negative, then the menu is torn down.
                    if (this.closing) {
                        if (this.slideOffset >= 0) {
                            this.slideOffset -= 30;
                        }
                    } else if (this.slideOffset < 240 && (this.slideOffset += 30) >= 240) {
                        this.slideOffset = 240;
                    }
                    // Reaching -30 is the close signal. The sprites are released so they are
                    // rebuilt on the next open.
                    if (this.slideOffset < 0) {
                        this.slideOffset = MENU_HOME;
                        this.closing = false;
                        this.sprites = null;
                        this.setState(1);
                    }
                    break;
                }
                Game.instance.engine.drawActionMenu(this.graphics, this.paused);
                if (this.cursorX == 0) {
                    Game.instance.engine.drawTitleBar(this.graphics, 2, 1, 10 * 4 * Game.instance.engine.slideProgress / 240);
                } else {
                    Game.instance.engine.drawTitleBar(this.graphics, 3, 1, 10 * 4 * Game.instance.engine.slideProgress / 240);
                }
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                Game.instance.engine.menuIndex = MENU_HOME;
                this.paused = false;
                Game.instance.engine.resetMenu();
                this.slideOffset = MENU_HOME;
                this.closing = false;
                break;
            }
            case 5: {
                Game.instance.engine.drawOptionMenu(this.graphics, this.paused);
                // Once the menu has slid out, control returns to where it was opened from. That is
                // the state 4 icons when paused, the panel (state 2) when choiceLocked, and
                // otherwise the main HUD.
                if (Game.instance.engine.slideProgress < 0) {
                    Game.instance.engine.slideProgress = MENU_HOME;
                    Game.instance.engine.sliding = false;
                    Game.instance.engine.menuIndex = MENU_HOME;
                    if (this.paused) {
                        this.paused = false;
                        Game.instance.engine.resetMenu();
                        this.setState(4);
                        this.slideOffset = MENU_HOME;
                        this.closing = false;
                    } else if (this.choiceLocked) {
                        this.choiceLocked = false;
                        this.setState(2);
                    } else {
                        Game.instance.engine.menuIndex = MENU_HOME;
                        this.setState(1);
                    }
                }
                if (this.paused) {
                    if (this.cursorX == 0) {
                        Game.instance.engine.drawTitleBar(this.graphics, 2, 1, 10 * 4 * Game.instance.engine.slideProgress / 240);
                        break;
                    }
                    Game.instance.engine.drawTitleBar(this.graphics, 3, 1, 10 * 4 * Game.instance.engine.slideProgress / 240);
                    break;
                }
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 10 * 4 * Game.instance.engine.slideProgress / 240);
                break;
            }
            case 6: {
                Game.instance.engine.drawStorePanel(this.graphics);
                // While storeCount is positive the close check below is never reached, so a
                // negative slideProgress does not leave state 6.
                if (Game.instance.engine.storeCount > 0) {
                    Game.instance.engine.drawTitleBar(this.graphics, 5, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                    break;
                }
                Game.instance.engine.drawTitleBar(this.graphics, 4, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 7: {
                this.paintCalendar();
                if (this.slideOffset >= 0) break;
                this.slideOffset = MENU_HOME;
                this.closing = false;
                this.dayImages = null;
                this.btnSave = null;
                this.setState(1);
                break;
            }
            case 8: {
                Game.instance.engine.drawTaskPanel(g);
                // These panels close back to state 2, not to the main HUD. The title bar is drawn
                // after the reset, so the last frame shows it at 0.
                if (Game.instance.engine.slideProgress < 0) {
                    Game.instance.engine.slideProgress = MENU_HOME;
                    Game.instance.engine.sliding = false;
                    this.setState(2);
                }
                Game.instance.engine.drawTitleBar(this.graphics, -1, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                break;
            }
            case 9: {
                Game.instance.engine.drawInfoPage(this.graphics, MENU_HOME);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 10: {
                Game.instance.engine.drawInfoPage(this.graphics, 1);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                // guideDone is set only when this page closes while guideStep is 40 and
                // queryState(2, 0, 0) returns 1.
                if (Game.instance.engine.guideStep != 40 || Game.instance.engine.queryState(2, MENU_HOME, MENU_HOME) != 1) break;
                Game.instance.engine.guideDone = true;
                break;
            }
            case 11: {
                Game.instance.engine.drawAchievements(this.graphics);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 12: {
                Game.instance.engine.drawInfoPage(this.graphics, 2);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 13: {
                Game.instance.engine.drawMailPanel(g);
                if (Game.instance.engine.slideProgress < 0) {
                    Game.instance.engine.slideProgress = MENU_HOME;
                    Game.instance.engine.sliding = false;
                    this.setState(2);
                    Game.instance.engine.menuIndex = MENU_HOME;
                }
                Game.instance.engine.drawTitleBar(this.graphics, -1, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                break;
            }
            case 14: {
                Game.instance.engine.drawHelpPanel(g);
                if (Game.instance.engine.slideProgress < 0) {
                    Game.instance.engine.slideProgress = MENU_HOME;
                    Game.instance.engine.sliding = false;
                    this.setState(2);
                }
                Game.instance.engine.drawTitleBar(this.graphics, -1, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                break;
            }
            case 15: {
                Game.instance.engine.drawInfoPage(this.graphics, 3);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 16: {
                Game.instance.engine.drawRankPanel(this.graphics);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 17: {
                Game.instance.engine.drawSettingsPanel(this.graphics);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 18: {
                Game.instance.engine.drawInfoPage(this.graphics, 4);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 19: {
                Game.instance.engine.drawAboutPanel(this.graphics);
                Game.instance.engine.drawTitleBar(this.graphics, MENU_HOME, 1, 11 * 4 * Game.instance.engine.slideProgress / 240);
                if (Game.instance.engine.slideProgress >= 0) break;
                Game.instance.engine.slideProgress = MENU_HOME;
                Game.instance.engine.sliding = false;
                this.setState(1);
                break;
            }
            case 20: {
                this.drawMenu();
                break;
            }
            case 21: {
                // This is the last case, so no break is needed.
                this.world.paint(this.graphics);
            }
        }
        Game.instance.engine.drawEffects(this.graphics);
        // The toolbar is active only in state 1.
        Game.instance.engine.drawToolbar(this.graphics, this.getState() == 1);
        Game.instance.engine.drawMessages(this.graphics);
        Game.instance.engine.drawTips(this.graphics);
        if (Game.instance.engine.popupVisible) {
            Game.instance.engine.drawPopup(this.graphics);
        }
        this.drawDialog();
        // Same fade protocol as the intro. A fade-out that finishes in state 1 leaves this screen
        // for screen 3.
        if (this.animTicks == MENU_HOME && Game.instance.engine.updateFade(g, true)) {
            this.animTicks = 1;
        }
        if (this.animTicks == 2 && Game.instance.engine.updateFade(g, false)) {
            switch (this.getState()) {
                case 1: {
                    this.animTicks = MENU_HOME;
                    Game.instance.engine.prepareExit();
                    Game.instance.changeScreen(3);
                    break;
                }
            }
        }
    }

    /**
     * Index layout: 0 is the calendar background, 1 the today marker, 2..8 the headers
     * week1..week7, and 9 the date strip. Any exception is swallowed, so entries after a failed
     * load stay null.
     */
    public void loadDayImages() {
        try {
            this.dayImages = new Image[10];
            this.dayImages[0] = Image.createImage("/day/rili2.png");
            this.dayImages[1] = Image.createImage("/day/xinxi2.png");
            for (int i = 0; i < 7; ++i) {
                this.dayImages[i + 2] = Image.createImage("/day/week" + (i + 1) + ".png");
            }
            this.dayImages[9] = Image.createImage("/day/riqi.png");
            this.btnSave = new Sprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
        } catch (Exception ignored) {}
    }

    public void paintCalendar() {
        if (this.dayImages == null) {
            this.loadDayImages();
        }
        if (this.closing) {
            if (this.slideOffset >= 0) {
                this.slideOffset -= 30;
            }
        } else if (this.slideOffset < 240 && (this.slideOffset += 30) >= 240) {
            this.slideOffset = 240;
        }
        // Every calendar y includes -240 + slideOffset, so the calendar drops in from above. At 0
        // it sits one screen higher, and at 240 it rests in place.
        this.graphics.drawImage(this.dayImages[MENU_HOME], 160, -240 + this.slideOffset + 105 + this.hudOffsetY + 128, 17);
        Game.instance.engine.drawFrame(this.graphics, 20 + this.hudY, 105 + this.hudOffsetY, 128, this.slideOffset);
        this.graphics.setColor(101, 29, 29);
        // Five horizontal rules 20 px apart and six vertical rules 24 px apart split the grid into
        // seven weekday columns.
        for (int i = MENU_HOME; i < 5; ++i) {
            this.graphics.fillRect(24 + this.hudY, -240 + this.slideOffset + 105 + 24 + 20 * i + this.hudOffsetY, 164, 1);
        }
        for (int i = MENU_HOME; i < 6; ++i) {
            this.graphics.fillRect(49 + 24 * i + this.hudY, -240 + this.slideOffset + 105 + 4 + this.hudOffsetY, 1, 120);
        }
        for (int i = MENU_HOME; i < 7; ++i) {
            this.graphics.drawImage(this.dayImages[2 + i], 36 + 24 * i + this.hudY, -240 + this.slideOffset + 105 + 15 + this.hudOffsetY, 3);
        }
        this.graphics.drawImage(this.dayImages[9], 160, -240 + this.slideOffset + 105 + 155 + 3 + this.hudOffsetY, 17);
        Game.instance.engine.drawNumber(this.graphics, 100 + this.hudY - 10, -240 + this.slideOffset + 105 + 158 + 8 + this.hudOffsetY, Game.instance.engine.year, MENU_HOME);
        // Values below 10 are padded with a 0 drawn 7 px to the left, so month and day always show
        // two digits.
        if (Game.instance.engine.month > 9) {
            Game.instance.engine.drawNumber(this.graphics, 131 + this.hudY - 10, -240 + this.slideOffset + 105 + 158 + 8 + this.hudOffsetY, Game.instance.engine.month, MENU_HOME);
        } else {
            Game.instance.engine.drawNumber(this.graphics, 124 + this.hudY - 10, -240 + this.slideOffset + 105 + 158 + 8 + this.hudOffsetY, MENU_HOME, MENU_HOME);
            Game.instance.engine.drawNumber(this.graphics, 131 + this.hudY - 10, -240 + this.slideOffset + 105 + 158 + 8 + this.hudOffsetY, Game.instance.engine.month, MENU_HOME);
        }
        if (this.gridIndex > 8) {
            Game.instance.engine.drawNumber(this.graphics, 159 + this.hudY - 10, -240 + this.slideOffset + 105 + 158 + 8 + this.hudOffsetY, this.gridIndex + 1, MENU_HOME);
        } else {
            Game.instance.engine.drawNumber(this.graphics, 152 + this.hudY - 10, -240 + this.slideOffset + 105 + 158 + 8 + this.hudOffsetY, MENU_HOME, MENU_HOME);
            Game.instance.engine.drawNumber(this.graphics, 159 + this.hudY - 10, -240 + this.slideOffset + 105 + 158 + 8 + this.hudOffsetY, this.gridIndex + 1, MENU_HOME);
        }
        // Days are placed by i + dayCount: the column is that value mod 7 and the row is that
        // value div 7. With dayCount 2, day 1 lands in column 2 of row 0, and day 6 wraps to
        // column 0 of row 1.
        for (int i = MENU_HOME; i < 30; ++i) {
            if (i > 8) {
                Game.instance.engine.drawNumber(this.graphics, 43 + (i + this.dayCount) % 7 * 24 + this.hudY, -240 + this.slideOffset + 105 + 20 + 8 + (i + this.dayCount) / 7 * 20 + this.hudOffsetY, i + 1, MENU_HOME);
            } else {
                Game.instance.engine.drawNumber(this.graphics, 36 + (i + this.dayCount) % 7 * 24 + this.hudY, -240 + this.slideOffset + 105 + 20 + 8 + (i + this.dayCount) / 7 * 20 + this.hudOffsetY, MENU_HOME, MENU_HOME);
                Game.instance.engine.drawNumber(this.graphics, 43 + (i + this.dayCount) % 7 * 24 + this.hudY, -240 + this.slideOffset + 105 + 20 + 8 + (i + this.dayCount) / 7 * 20 + this.hudOffsetY, i + 1, MENU_HOME);
            }
            if (i != this.gridIndex) continue;
            // hayCount takes the selected day's weather. It later indexes weatherNames at hayCount
            // and hayCount + 3, so weatherNames needs at least hayCount + 4 entries.
            this.hayCount = Game.instance.engine.getWeather(i + 1);
            // The marker goes on currentDay's cell regardless of the selection. The cursor below
            // goes on the selected cell.
            this.graphics.drawImage(this.dayImages[1], 36 + (Game.instance.engine.currentDay - 1 + this.dayCount) % 7 * 24 + this.hudY, -240 + this.slideOffset + 105 + 15 + 9 + (Game.instance.engine.currentDay - 1 + this.dayCount) / 7 * 20 + this.hudOffsetY, 17);
            this.btnSave.paint(this.graphics, 38 + (i + this.dayCount) % 7 * 24 + this.hudY, -240 + this.slideOffset + 105 + 17 + 16 + (i + this.dayCount) / 7 * 20 + this.hudOffsetY);
            this.btnSave.nextFrame();
        }
        if (this.popupState == 1) {
            // 天气说明框：先展开到两行字高，收起到 0 后关闭
            if (this.flag == 0) {
                // If the full height is not a multiple of 4, counter overshoots for one frame and
                // is clamped on the next. The text is drawn only on exact equality.
                if (this.counter < (Layout.fontHeight + 8) * 2) {
                    this.counter += 4;
                } else {
                    this.counter = (Layout.fontHeight + 8) * 2;
                }
            } else {
                // Closing ends once counter is 0 or below. The early return skips the title bar
                // for that frame.
                if (this.counter <= 0) {
                    this.flag = 0;
                    this.popupState = 0;
                    return;
                }
                this.counter -= 4;
            }
            // The frame is centred on y 120 and is counter pixels tall.
            Game.instance.engine.drawFrame(this.graphics, 0, 120 - this.counter / 2, this.counter, 240);
            if (this.counter == (Layout.fontHeight + 8) * 2) {
                this.graphics.setColor(16777215);
                String text = "\u8be5\u65e5\u5929\u6c14\u4e3a\uff1a" + this.weatherNames[this.hayCount] + "," + this.weatherNames[this.hayCount + 3];
                // The wrapped lines are cached, so entries must be reset to null before a
                // different day's text can be wrapped.
                if (this.entries == null) {
                    // Width 300 leaves 10 px margins on the 320 px screen.
                    this.entries = TextWrapper.wrap(text, Layout.font, 300, "");
                }
                for (int i = 0; i < this.entries.size(); ++i) {
                    this.graphics.drawString((String) this.entries.elementAt(i), 10, 120 - this.counter / 2 + 4 + i * (Layout.fontHeight + 2), 20);
                }
            }
            // The title bar follows the popup height: 44 when fully open, 22 at half height.
            Game.instance.engine.drawTitleBar(this.graphics, -1, 1, 44 * this.counter / ((Layout.fontHeight + 8) * 2));
        } else {
            Game.instance.engine.drawTitleBar(this.graphics, 6, 1, 44 * this.slideOffset / 240);
        }
    }

    public void paintHand() {
        if (this.busy2) {
            if (this.animB == null) {
                this.animB = new Sprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
                // The position is captured once, when the sprite is created. Later player movement
                // does not move it.
                this.posX = this.player.x;
                this.posY = this.player.y;
                this.animB.setPosition(this.posX, this.posY);
            }
            // During guide steps 33 to 35 the sprite is placed in world coordinates shifted by
            // handDelta and scrolls with the view. Otherwise it stays at its captured screen
            // position.
            if (Game.instance.engine.guideStep != 33 && Game.instance.engine.guideStep != 34 && Game.instance.engine.guideStep != 35) {
                this.animB.paint(this.graphics, this.posX, this.posY);
            } else {
                this.animB.paint(this.graphics, this.posX + this.handDeltaX - this.player.viewX, this.posY + this.handDeltaY - this.player.viewY);
            }
            this.animB.nextFrame();
        }
    }

    public void paintIcons() {
        if (this.iconSprites == null) {
            this.iconSprites = new Sprite[4];
            for (int i = MENU_HOME; i < 4; ++i) {
                this.iconSprites[i] = new Sprite(Game.instance.engine.iconSprite);
                this.iconSprites[i].setAction(i);
            }
        }
        for (int i = MENU_HOME; i < 4; ++i) {
            // Action i uses offset pair i: (0,-35), (-35,-10), (35,-10), (0,35) from the player.
            this.iconSprites[i].paint(this.graphics, this.player.x + this.cursorOffsets[i * 2], this.player.y + this.cursorOffsets[i * 2 + 1]);
            this.iconSprites[i].nextFrame();
        }
    }

    public void paintScene() {
        if (this.stage == 2) {
            // Stage 2 markers are drawn before the player so the player appears over them.
            this.paintMarkers();
        }
        this.player.paint(this.graphics);
        if (this.actionCode2 > 0 && !Game.instance.engine.busy) {
            // actionCode2 is 1-based and 0 shows nothing. This changes the action of the engine's
            // shared iconSprite.
            Game.instance.engine.iconSprite.setAction(this.actionCode2 - 1);
            Game.instance.engine.iconSprite.paint(this.graphics, this.player.x, this.player.y - 40);
            Game.instance.engine.iconSprite.nextFrame();
            if (this.stage == 2) {
                Game.instance.engine.iconShown = true;
            }
        }
    }

    public void paintShake() {
        // This runs only while firstFrame is set, in daytime, and when today's weather is 0.
        if (this.firstFrame && !this.isNight() && Game.instance.engine.getWeather(Game.instance.engine.currentDay) == 0) {
            for (int i = MENU_HOME; i < 5; ++i) {
                this.graphics.drawImage(this.animalIcons[this.shakeImageIndex[i]], MENU_HOME, 80 + this.heightOffsets[i] + this.shakeOffset[i], 20);
                this.shakeOffset[i] += this.shakeStep[i];
                // Offsets bounce within -14..14: past a bound the step flips and is applied once
                // more. For example, offset 12 with step 3 gives 15, the step becomes -3, and the
                // offset returns to 12.
                if (this.shakeOffset[i] < -14 || this.shakeOffset[i] > 14) {
                    this.shakeStep[i] = -1 * this.shakeStep[i];
                    this.shakeOffset[i] += this.shakeStep[i];
                }
            }
        }
    }

    public void paintMarkers() {
        for (int i = MENU_HOME; i < this.plotPositions.length; ++i) {
            // Plot i uses ghostImages[i + 3], so ghostImages needs at least 9 entries. Anchor 36
            // is BOTTOM|LEFT, so plotPositions are the images' lower-left corners in world pixels.
            this.graphics.drawImage(this.ghostImages[i + 3], this.plotPositions[i][MENU_HOME] - this.player.viewX, this.plotPositions[i][1] - this.player.viewY, 36);
        }
    }

    public void setState(int state) {
        this.menuFrame = state;
    }

    public int getState() {
        return this.menuFrame;
    }

    public void onIdle() {
    }

    public void updateIntro() {
        try {
            // Each loading step fires on an exact animFrame value. This works only because paint
            // advances animFrame by 2 from 0, so every even checkpoint up to 100 is hit exactly
            // once.
            if (this.animFrame == 2) {
                // The sound plays once at this step. A pending request is consumed so it does not
                // play again later.
                if (Game.instance.engine.soundEnabled) {
                    Game.instance.engine.playSound(1);
                } else if (Game.instance.engine.soundPending) {
                    Game.instance.engine.soundPending = false;
                    Game.instance.engine.playSound(1);
                }
                this.world.load(2);
            }
            // The player must be fetched here, before loadLevel at 20 and before the sprite at 60
            // reads player.x and player.y.
            if (this.animFrame == 10 && this.player == null) {
                this.player = Game.instance.engine.player;
            }
            if (this.animFrame == 20) {
                this.loadLevel(this.stage);
            }
            if (this.animFrame == 30) {
                this.loadLevelImages();
            }
            if (this.animFrame == 40) {
                this.buildingIcons = null;
                if (this.stage == 1 && this.buildingIcons == null) {
                    this.loadPaiziImages();
                }
            }
            if (this.animFrame == 50) {
            }
            if (this.animFrame == 60 && this.animB == null) {
                this.animB = new Sprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
                this.posX = this.player.x;
                this.posY = this.player.y;
                this.animB.setPosition(this.posX, this.posY);
            }
            if (this.animFrame == 70 && this.animalIcons == null) {
            }
        } catch (Exception ignored) {
        }
    }

    // 只重绘新进入视野的图块，再把环形缓冲按四块拼到屏幕上
    public void paintScrollingBackground(int viewX, int viewY) {
        int startCol = viewX / this.tileWidth;
        // startCol + 11 covers the columns an unaligned view touches plus one spare: viewX 40
        // shows columns 1..11 on screen and endCol is 12.
        int endCol = startCol + 320 / this.tileWidth + 1;
        int startRow = viewY / this.tileHeight;
        int endRow = startRow + 240 / this.tileHeight + 1;
        // active2 forces one full redraw of the buffer and resets the remembered range.
        if (this.active2) {
            this.active2 = false;
            this.bufferGraphics.setColor(198, 255, 0);
            this.bufferGraphics.fillRect(MENU_HOME, MENU_HOME, this.screenWidth, this.screenHeight);
            this.drawTiles(startCol, startRow, endCol, endRow);
            // These four fields hold the range drawn last frame (first column, first row, last
            // column, last row), not sizes or clip values.
            this.bufferWidth = startCol;
            this.clipX = startRow;
            this.bufferHeight = endCol;
            this.clipY = endRow;
        }
        if (this.bufferWidth != startCol) {
            int firstTile;
            int lastTile;
            // Scrolling right redraws only the columns past the old last column. Scrolling left
            // redraws only those before the old first column. Both use the current row range, and
            // rows are handled the same way below.
            if (this.bufferWidth < startCol) {
                firstTile = this.bufferHeight + 1;
                lastTile = endCol;
            } else {
                firstTile = startCol;
                lastTile = this.bufferWidth - 1;
            }
            this.drawTiles(firstTile, startRow, lastTile, endRow);
            this.bufferWidth = startCol;
            this.bufferHeight = endCol;
        }
        if (this.clipX != startRow) {
            int firstTile;
            int lastTile;
            if (this.clipX < startRow) {
                firstTile = this.clipY + 1;
                lastTile = endRow;
            } else {
                firstTile = startRow;
                lastTile = this.clipX - 1;
            }
            this.drawTiles(startCol, firstTile, endCol, lastTile);
            this.clipX = startRow;
            this.clipY = endRow;
        }
        // The buffer is a ring of screenWidth by screenHeight pixels. The view corners are taken
        // modulo its size, and the screen is assembled from up to four pieces where the view
        // wraps.
        int startX = viewX % this.screenWidth;
        int startY = viewY % this.screenHeight;
        int endX = (viewX + 320) % this.screenWidth;
        int endY = (viewY + 240) % this.screenHeight;
        if (endX > startX) {
            if (endY > startY) {
                this.drawClipped(startX, startY, 320, 240, MENU_HOME, this.tileBaseOffset);
            } else {
                this.drawClipped(startX, startY, 320, 240 - endY, MENU_HOME, this.tileBaseOffset);
                this.drawClipped(startX, MENU_HOME, 320, endY, MENU_HOME, this.tileBaseOffset + 240 - endY);
            }
        } else if (endY > startY) {
            // Example with screenWidth 384 and viewX 300: startX is 300 and endX is 236, so 84 px
            // come from buffer x 300 and the other 236 px come from buffer x 0, drawn at screen x
            // 84.
            this.drawClipped(startX, startY, 320 - endX, 240, MENU_HOME, this.tileBaseOffset);
            this.drawClipped(MENU_HOME, startY, endX, 240, 320 - endX, this.tileBaseOffset);
        } else {
            this.drawClipped(startX, startY, 320 - endX, 240 - endY, MENU_HOME, this.tileBaseOffset);
            this.drawClipped(startX, MENU_HOME, 320 - endX, endY, MENU_HOME, this.tileBaseOffset + 240 - endY);
            this.drawClipped(MENU_HOME, startY, endX, 240 - endY, 320 - endX, this.tileBaseOffset);
            this.drawClipped(MENU_HOME, MENU_HOME, endX, endY, 320 - endX, this.tileBaseOffset + 240 - endY);
        }
    }
}
