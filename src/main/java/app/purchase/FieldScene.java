/*
 * Runs the farm-plot screen: while state is 0, paint draws a loading bar and calls loadImages once
 * per frame so resources arrive in batches keyed on loadStep, then a fade-out moves the scene into
 * play. Each update moves the cursor or viewport from the latched panDirection, ticks the world
 * kept in GameController.instance.musicPlayer, and advances the tutorial in play state. paint
 * draws the map, plots, tool bar, cursor, edge arrows and the flying harvest item, then the panel
 * for the current state, and also performs the state changes when a panel finishes sliding shut.
 * onKeyPressed routes each key by modal, dialogue, tutorial stage and state; in play, fire picks
 * up the hovered tool or applies the held one to the plot under the cursor.
 */
package app.purchase;

import J2ME.Screen;
import sprite.AnimatedSprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 田地场景界面。
 * <p>
 * 本类处理农田界面的逻辑，包括：
 * <ul>
 *   <li>光标移动与农田镜头平移（方向键）</li>
 *   <li>工具栏交互</li>
 *   <li>种植地状态的绘制</li>
 *   <li>教程引导流程</li>
 *   <li>收获物品飞行动画</li>
 *   <li>各状态面板的按键处理与渲染</li>
 * </ul>
 * </p>
 */
public class FieldScene implements Screen {
    /** 界面状态常量 */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    /**
     * STATE_PLAY is the only state in which update calls advanceTutorial and in which direction
     * keys move the cursor; the panel states 3 to 9 take keys through their own cases in
     * onKeyPressed.
     */
    public static final int STATE_PLAY = 2;
    /**
     * States 6, 7 and 8 are opened from this grid panel, and paint returns to it once their
     * slide-out finishes; state 5 returns here too except at stage 54.
     */
    public static final int STATE_GRID_MENU = 3;
    public static final int STATE_MAIL = 4;
    public static final int STATE_BAG = 5;
    public static final int STATE_STATS = 6;
    public static final int STATE_LIST = 7;
    public static final int STATE_TASK = 8;
    public static final int STATE_SHOP = 9;

    int pendingAction = -1;

    /** 当前状态 */
    private int state = 0;

    /** 本 Screen 的绘图上下文 */
    Graphics graphics;

    Image[] spareImages;

    /**
     * mapX and mapY are the draw position of the map image, so they stay at 0 or below; scrollMap
     * keeps them between 240 - mapWidth (or 320 - mapHeight) and 0 while panning.
     */
    int mapX; // 地图X轴视口偏移
    int mapY; // 地图Y轴视口偏移
    /**
     * mapWidth and mapHeight stay 0 until loadImages reaches loadStep 70 and reads them from
     * sceneImages[0].
     */
    int mapWidth; // 地图总宽度
    int mapHeight; // 地图总高度
    int scrollSpeed = 5; // 镜头平移速度（像素/帧）
    /**
     * Taken from the height of the status bar image at loadStep 70; drawEdgeArrows uses it to
     * shift the side and top arrows below that bar.
     */
    int statusHeight; // 状态栏区域高度
    int panDirection = -1; // 负=停止，0=上，1=下，2=左，3=右
    /**
     * The cursor may travel x 40..200 and y 40..260; at those limits further presses pan the map
     * instead.
     */
    int panZone = 40; // 边缘平移触发区域（像素）
    int loadStep; // 加载进度
    int transitionState; // 界面过渡状态
    /**
     * Passed to slidePopup on every grid-panel frame; opening the panel sets 0, and entry 0 or -7
     * set 1 only when popupSlide is exactly 101.
     */
    int promptFlag; // 为 1 时关闭当前面板
    /**
     * Slot i stands for tool i + 1 and for counters[i]; drawToolSlots and drawCursorTool use frame
     * index + 1 as the highlighted action.
     */
    int[][] toolSlots = { { 45, 46, 0 }, { 70, 97, 2 }, { 121, 97, 4 }, { 171, 97, 6 },
            { 197, 46, 8 } }; // 工具栏格子：[x, y, 帧索引]
    /**
     * Twelve entries indexed by iconFrame, giving a 0 to 2 pixel bob to the edge arrows and the
     * tool prompt icon.
     */
    int[] bobOffsets = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }; // 浮动偏移量
    int iconFrame; // 图标帧索引
    /**
     * The cursor is in screen coordinates and starts at the centre of the 240x320 screen.
     */
    int cursorX = 120;// 光标X坐标
    int cursorY = 160;// 光标Y坐标
    /**
     * Values 1 to 5 select toolSprites[toolSelected - 1] and counters[toolSelected - 1]; 0 shows
     * the hand sprite.
     */
    int toolSelected = 0;// 当前选中的工具（0=无）
    /**
     * Filled over loadSteps 10, 20 and 30: 0 is the map, 1 to 4 the up, down, left and right
     * arrows, 5 the status bar, 10 the tooltip tile, 11 the plot image for stage -1, and 15 and 16
     * the prompt icons.
     */
    Image[] sceneImages;// 场景图片资源数组
    /**
     * needIcons[0] is drawn as a backdrop and needIcons[cellGrid[i][3]] on top of it, so a need
     * value must be 1 to 5.
     */
    Image[] needIcons;// 需求图标图片
    AnimatedSprite[] toolSprites;// 工具精灵
    AnimatedSprite handSprite;
    /**
     * Indexed by cellGrid[i][1], so stages 0 to 3 have sprites and stage -1 uses sceneImages[11]
     * instead.
     */
    AnimatedSprite[] seedSprites;// 作物各阶段精灵
    AnimatedSprite coinSprite;// 金币精灵
    String[] toolTips = { "\u7528\u4e8e\u6536\u5272",// "用于收割"
            "\u7528\u4e8e\u79cd\u8015\u3001\u9664\u8349\u3001\u758f\u677e",// "用于种耕、除草、疏松"
            "\u7528\u4e8e\u6d47\u6c34",// "用于浇水"
            "\u7528\u4e8e\u63d0\u5347\u9636\u6bb5",// "用于提升阶段"
            "\u7528\u4e8e\u6740\u866b" };// "用于杀虫"
    int spareCounter;
    /**
     * Slot index under the cursor, or -1; rebuilt by drawToolSlots on every paint and read by the
     * fire key and drawToolTip.
     */
    int hoveredTool;
    /**
     * Map coordinates of a 3x3 grid, 46 apart across and 38 down; the screen position adds mapX
     * and mapY. With the starting view (-136, -130), plot 0 is drawn at (100, 145).
     */
    int[][] plotPositions = { { 236, 275 }, { 282, 275 }, { 328, 275 }, { 236, 313 },
            { 282, 313 }, { 328, 313 }, { 236, 351 }, { 282, 351 }, { 328, 351 } }; // 9块种植地位置 [x,y]
    /**
     * A loop of eight offsets around the point; drawPlots holds each one for 4 frames through
     * cellGrid[i][4] / 4, so the need bubble goes round once every 32 frames.
     */
    int[][] plotOffsets = { { 2, -2 }, { 0, -4 }, { -2, -2 }, { -4, 0 }, { -2, 2 },
            { 0, 4 }, { 2, 2 }, { 4, 0 } };
    int spareFlag = 0;
    /**
     * Plot index set when tool 4 is used; drawDeathEffect plays its sprite there and sets -1 again
     * when the animation ends.
     */
    int fertilizedPlot = -1;
    AnimatedSprite deathSprite;
    Image[] frameImages;
    Image[] arrowImages;
    /**
     * Set by a harvest with tool 1 and cleared by drawFlyingItem once the bonus sprite ends; while
     * set, each paint moves and draws the item.
     */
    boolean itemFlying; // 标记道具正在飞行动画中
    AnimatedSprite bonusSprite;
    /**
     * Screen coordinates of the flying item; they start at the harvested plot's drawn position and
     * end at (220, 300).
     */
    int flyX;
    int flyY;
    /**
     * Counts the rise in steps of 3 up to 60, so the item climbs 3 pixels a frame for 20 frames,
     * 60 pixels in all.
     */
    int flyTimer;
    /**
     * Each axis that reaches its target moves the phase one step, 0 to 1 to 2; at 2 the bonus
     * sprite replaces the item.
     */
    int flyPhase = 0;// 飞行动画阶段

    /**
     * Per-frame flight steps; -1 means not yet computed and 0 that the axis has arrived.
     */
    int stepX;
    int stepY;

    /**
     * The harvested plot's crop value, counted from 1; it selects cropIcons[34 + flyItemIndex - 1]
     * and seedTable row flyItemIndex - 1 + 5.
     */
    int flyItemIndex;

    public FieldScene() {
        // Set to 2 here and again before the help and settings screens are shown.
        GameController.instance.lastScreen = 2;
        // The starting view puts the 3x3 plot grid in mid-screen: plot 0 at (100, 145) and plot 8
        // at (192, 221).
        mapX = -136;
        mapY = -130;
        // tutorialActive is switched on only when the scene is built at stage 52.
        if (GameController.instance.musicPlayer.storyStep == 52) {
            GameController.instance.musicPlayer.tutorialActive = true;
        }
        // loadStep is still 0 here, which matches no batch; the images arrive during the loading
        // frames in paint.
        loadImages();
    }

    /**
     * Pointer input does nothing here; keys drive the whole screen.
     */
    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onKeyPressed(int key) {
        // Keys are handled in layers. An open modal swallows every key, and only -5 or '5' (53)
        // closes it. Next, locked input goes to onDialogKey, and only after that does the state
        // switch run.
        if (GameController.instance.musicPlayer.actionReady) {
            if (key == GameConstants.KEY_FIRE || key == 53) {
                GameController.instance.musicPlayer.actionReady = false;
            }
        } else if (GameController.instance.musicPlayer.dialogueOpen) {
            GameController.instance.musicPlayer.onDialogKey(key);
        } else if (GameController.instance.musicPlayer.storyStep == 53 && getState() == STATE_PLAY && key != GameConstants.KEY_SOFT_RIGHT && key != GameConstants.KEY_NONE) {
            GameController.instance.musicPlayer.actionReady = true;
            GameController.instance.musicPlayer.actionCode = 31;
        } else {
            switch (getState()) {
                case STATE_PLAY:
                    switch (key) {
                        case GameConstants.KEY_UP:
                        case 50:
                            // Direction keys only latch panDirection. Movement happens each frame
                            // in scrollMap and continues until key 1000 sets panDirection back to
                            // -1. Codes 50, 56, 52 and 54 are the keycodes of '2', '8', '4' and
                            // '6', paired with a negative code for the same direction.
                            panDirection = 0;
                            break;
                        case GameConstants.KEY_DOWN:
                        case 56:
                            panDirection = 1;
                            break;
                        case GameConstants.KEY_LEFT:
                        case 52:
                            panDirection = 2;
                            break;
                        case GameConstants.KEY_RIGHT:
                        case 54:
                            panDirection = 3;
                            break;
                        case GameConstants.KEY_FIRE:
                        case 53:
                            // drawToolSlots recomputes hoveredTool on each paint, so this uses
                            // the slot under the cursor in the last frame. A tool's number is its
                            // slot index + 1, which keeps 0 for none.
                            if (toolSelected == 0 && hoveredTool >= 0) {
                                toolSelected = hoveredTool + 1;
                            } else {
                                // Also reached with no tool held when no slot is hovered; then a
                                // plot whose need is 0 matches toolSelected 0, but the switch in
                                // applyToolToPlot has no case 0, so nothing changes.
                                applyToolToPlot();
                            }
                            break;
                        case GameConstants.KEY_SOFT_LEFT:
                            // With the menu open, -6 closes it and starts a fade-out. When that
                            // fade ends in play state, paint switches to screen 7.
                            if (GameController.instance.musicPlayer.confirmVisible) {
                                GameController.instance.musicPlayer.confirmVisible = false;
                                transitionState = 2;
                            } else {
                                // lastUpdate is zeroed before the shop opens.
                                GameController.instance.musicPlayer.lastUpdate = 0;
                                setState(STATE_SHOP);
                            }
                            break;
                        // 55, 48 and 42 are the keycodes of '7', '0' and '*'. '7' opens mail and
                        // clears hasNewMail, '0' puts the held tool down, and '*' raises confirm
                        // 3, which -6 accepts by fading out and -7 dismisses.
                        case 55:
                            GameController.instance.musicPlayer.hasNewMail = false;
                            setState(STATE_MAIL);
                            break;
                        case GameConstants.KEY_SOFT_RIGHT:
                            if (GameController.instance.musicPlayer.confirmVisible) {
                                GameController.instance.musicPlayer.confirmVisible = false;
                            } else {
                                // Zero makes slidePopup open the panel instead of closing it.
                                promptFlag = 0;
                                setState(STATE_GRID_MENU);
                            }
                            break;
                        case 48:
                            toolSelected = 0;
                            break;
                        case 42:
                            GameController.instance.musicPlayer.confirmVisible = true;
                            GameController.instance.musicPlayer.confirmIndex = 3;
                            break;
                        case GameConstants.KEY_NONE:
                            panDirection = -1;
                            break;
                    }
                    break;
                case STATE_GRID_MENU:
                    switch (key) {
                        // Up and down step the row and left and right the page; the entry chosen
                        // is popupRow + popupPage * popupPageSize.
                        case GameConstants.KEY_UP:
                        case 50:
                            GameController.instance.musicPlayer.previousPopupRow();
                            break;
                        case GameConstants.KEY_DOWN:
                        case 56:
                            GameController.instance.musicPlayer.nextPopupRow();
                            break;
                        case GameConstants.KEY_LEFT:
                        case 52:
                            GameController.instance.musicPlayer.previousPopupPage();
                            break;
                        case GameConstants.KEY_RIGHT:
                        case 54:
                            GameController.instance.musicPlayer.nextPopupPage();
                            break;
                        case GameConstants.KEY_SOFT_LEFT:
                        case GameConstants.KEY_FIRE:
                        case 53:
                            // Grid entries are row-major: popupRow + popupPage * popupPageSize. At
                            // stage 53 only entry 3 is accepted; any other opens modal 32.
                            if (GameController.instance.musicPlayer.storyStep == 53
                                    && GameController.instance.musicPlayer.popupRow
                                            + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize != 3) {
                                GameController.instance.musicPlayer.actionReady = true;
                                GameController.instance.musicPlayer.actionCode = 32;
                            } else if (GameController.instance.musicPlayer.confirmVisible) {
                                GameController.instance.musicPlayer.popupSlide = 0;
                                GameController.instance.musicPlayer.confirmVisible = false;
                                GameController.instance.musicPlayer.popupPage = 0;
                                GameController.instance.musicPlayer.reset();
                                GameController.instance.musicController.stopTrack();
                                GameController.instance.showScreen(GameController.SCREEN_MENU);
                            } else if (GameController.instance.musicPlayer.popupSlide >= 90
                                    && GameController.instance.musicPlayer.idleStep == 0) {
                                // Entries act only once popupSlide has reached 90 and idleStep is 0;
                                // earlier presses are ignored.
                                switch (GameController.instance.musicPlayer.popupRow
                                        + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize) {
                                    case 0:
                                        // Entry 0 closes the panel only when popupSlide is exactly 101;
                                        // paint then finishes the close through promptFlag.
                                        if (GameController.instance.musicPlayer.popupSlide == 101) {
                                            promptFlag = 1;
                                        }
                                        break;
                                    case 1:
                                        // Entry 1 saves slots 1 and 2 and then opens modal 69.
                                        GameController.instance.musicPlayer.saveData(1);
                                        GameController.instance.musicPlayer.saveData(2);
                                        GameController.instance.musicPlayer.actionReady = true;
                                        GameController.instance.musicPlayer.actionCode = 69;
                                        break;
                                    case 2:
                                        // Entries 2, 4 and 5 reset popupSlide and open states 6, 7 and
                                        // 8. paint brings those back to state 3 once slideOffset drops
                                        // below 0.
                                        GameController.instance.musicPlayer.popupSlide = 0;
                                        setState(STATE_STATS);
                                        GameController.instance.musicPlayer.popupVisible = true;
                                        GameController.instance.musicPlayer.popupOpening = true;
                                        break;
                                    case 3:
                                        GameController.instance.musicPlayer.popupSlide = 0;
                                        // Unlike entries 2, 4 and 5, the bag opens without setting
                                        // popupVisible or popupOpening.
                                        setState(STATE_BAG);
                                        break;
                                    case 4:
                                        GameController.instance.musicPlayer.popupSlide = 0;
                                        setState(STATE_LIST);
                                        GameController.instance.musicPlayer.popupVisible = true;
                                        GameController.instance.musicPlayer.popupOpening = true;
                                        break;
                                    case 5:
                                        GameController.instance.musicPlayer.popupSlide = 0;
                                        setState(STATE_TASK);
                                        GameController.instance.musicPlayer.popupVisible = true;
                                        GameController.instance.musicPlayer.popupOpening = true;
                                        break;
                                    case 6:
                                        GameController.instance.musicPlayer.popupVisible = true;
                                        GameController.instance.musicPlayer.popupOpening = true;
                                        // lastScreen is set to 2 before leaving, as the
                                        // constructor does.
                                        GameController.instance.lastScreen = 2;
                                        GameController.instance.musicPlayer.popupSlide = 0;
                                        GameController.instance.musicPlayer.returnScreen = 4;
                                        GameController.instance.showScreen(GameController.SCREEN_HELP);
                                        break;
                                    case 7:
                                        GameController.instance.musicPlayer.popupVisible = true;
                                        GameController.instance.musicPlayer.popupOpening = true;
                                        GameController.instance.lastScreen = 2;
                                        GameController.instance.musicPlayer.popupSlide = 0;
                                        GameController.instance.musicPlayer.returnScreen = 3;
                                        GameController.instance.showScreen(GameController.SCREEN_SETTINGS);
                                        break;
                                    case 8:
                                        // Entry 8 raises confirm 0; the next accept goes through
                                        // the confirmVisible branch above to the menu, and -7
                                        // closes both dialog and panel.
                                        GameController.instance.musicPlayer.confirmVisible = true;
                                        GameController.instance.musicPlayer.confirmIndex = 0;
                                        break;
                                }
                            }
                            break;
                        case GameConstants.KEY_SOFT_RIGHT:
                            // At stage 54 -7 cannot close the panel; it opens modal 32 and
                            // returns.
                            if (GameController.instance.musicPlayer.storyStep == 54) {
                                GameController.instance.musicPlayer.actionReady = true;
                                GameController.instance.musicPlayer.actionCode = 32;
                                return;
                            } else if (GameController.instance.musicPlayer.confirmVisible) {
                                GameController.instance.musicPlayer.confirmVisible = false;
                                GameController.instance.musicPlayer.popupSlide = 0;
                                GameController.instance.musicPlayer.popupRow = 0;
                                GameController.instance.musicPlayer.popupPage = 0;
                                setState(STATE_PLAY);
                                GameController.instance.musicPlayer.popImages = null;
                            } else if (GameController.instance.musicPlayer.popupSlide == 101) {
                                promptFlag = 1;
                            }
                            break;
                    }
                    break;
                case STATE_MAIL:
                    switch (key) {
                        case GameConstants.KEY_SOFT_RIGHT:
                            // mailState 2 moves to 3, and only mailState 0 starts the slide-out,
                            // which paint ends in play state; other mail states ignore -7.
                            if (GameController.instance.musicPlayer.mailState == 2) {
                                GameController.instance.musicPlayer.mailState = 3;
                            } else if (GameController.instance.musicPlayer.mailState == 0) {
                                GameController.instance.musicPlayer.closing = true;
                                GameController.instance.musicPlayer.popupOpening = false;
                            }
                            break;
                        case GameConstants.KEY_SOFT_LEFT:
                        case GameConstants.KEY_FIRE:
                        case 53:
                            GameController.instance.musicPlayer.deleteMessage();
                            break;
                        case GameConstants.KEY_DOWN:
                        case 56:
                            GameController.instance.musicPlayer.scrollDown();
                            break;
                        case GameConstants.KEY_UP:
                        case 50:
                            GameController.instance.musicPlayer.scrollUp();
                            break;
                    }
                    break;
                case STATE_BAG:
                    switch (key) {
                        case GameConstants.KEY_UP:
                        case 50:
                            GameController.instance.musicPlayer.bagUp();
                            break;
                        case GameConstants.KEY_DOWN:
                        case 56:
                            GameController.instance.musicPlayer.bagDown();
                            break;
                        case GameConstants.KEY_LEFT:
                        case 52:
                            GameController.instance.musicPlayer.bagLeft();
                            break;
                        case GameConstants.KEY_RIGHT:
                        case 54:
                            GameController.instance.musicPlayer.bagRight();
                            break;
                        case GameConstants.KEY_SOFT_LEFT:
                        case GameConstants.KEY_FIRE:
                        case 53:
                            if (GameController.instance.musicPlayer.confirmVisible) {
                                if (GameController.instance.musicPlayer.storyStep == 53) {
                                    // Confirming with the menu open at stage 53 moves the stage to
                                    // 54, and advanceTutorial carries on from there. fillPlots
                                    // then places one crop of type pickedId - 46, stored as pickedId
                                    // - 45, in the first empty plot.
                                    GameController.instance.musicPlayer.storyStep++;
                                    GameController.instance.musicPlayer.closing = true;
                                    GameController.instance.musicPlayer.popupOpening = false;
                                }
                                GameController.instance.musicPlayer.confirmVisible = false;
                                // One unit of pickedId is taken from the bag before fillPlots
                                // plants it.
                                GameController.instance.musicPlayer.farmData.removeItem(0,
                                        GameController.instance.musicPlayer.pickedId, 1);
                                fillPlots(GameController.instance.musicPlayer.pickedId - 46, 1);
                            } else {
                                GameController.instance.musicPlayer.updateTurn();
                            }
                            break;
                        case GameConstants.KEY_SOFT_RIGHT:
                            if (GameController.instance.musicPlayer.confirmVisible) {
                                GameController.instance.musicPlayer.confirmVisible = false;
                            } else if (GameController.instance.musicPlayer.storyStep == 53) {
                                GameController.instance.musicPlayer.actionReady = true;
                                GameController.instance.musicPlayer.actionCode = 33;
                            } else {
                                GameController.instance.musicPlayer.closing = true;
                                GameController.instance.musicPlayer.popupOpening = false;
                            }
                            break;
                    }
                    break;
                case STATE_STATS:
                case STATE_TASK:
                    switch (key) {
                        case GameConstants.KEY_SOFT_RIGHT:
                            // -7 sets closing with popupOpening off. The state itself changes in
                            // paint, once slideOffset drops below 0.
                            GameController.instance.musicPlayer.closing = true;
                            GameController.instance.musicPlayer.popupOpening = false;
                            break;
                    }
                    break;
                case STATE_LIST:
                    switch (key) {
                        case GameConstants.KEY_SOFT_RIGHT:
                            GameController.instance.musicPlayer.closing = true;
                            GameController.instance.musicPlayer.popupOpening = false;
                            break;
                        case GameConstants.KEY_DOWN:
                        case 56:
                            GameController.instance.musicPlayer.increaseWorkers();
                            break;
                        case GameConstants.KEY_UP:
                        case 50:
                            GameController.instance.musicPlayer.decreaseWorkers();
                            break;
                    }
                    break;
                case STATE_SHOP:
                    switch (key) {
                        case GameConstants.KEY_UP:
                        case 50:
                            GameController.instance.musicPlayer.prevOption();
                            break;
                        case GameConstants.KEY_DOWN:
                        case 56:
                            GameController.instance.musicPlayer.nextOption();
                            break;
                        case GameConstants.KEY_SOFT_LEFT:
                        case GameConstants.KEY_FIRE:
                        case 53:
                            GameController.instance.musicPlayer.confirmOption();
                            break;
                        case GameConstants.KEY_SOFT_RIGHT:
                            // The shop closes at once, with no slide-out.
                            setState(STATE_PLAY);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // ===== 状态控制方法 =====

    /**
     * 设置当前状态
     * 
     * @param newState 新状态值
     */
    public void setState(int newState) {
        // Only the field changes; callers set popupVisible, popupOpening and popupSlide themselves
        // where a panel needs them.
        state = newState;
    }

    /**
     * 获取当前状态
     * 
     * @return 状态值
     */
    public int getState() {
        return state;
    }

    /**
     * 每一帧更新逻辑。
     */
    public void update() {
        // ---- 1. 更新农田镜头 ----
        scrollMap();

        // ---- 2. 更新世界状态 ----
        GameController.instance.musicPlayer.updatePlots();
        // These world ticks sit outside the state switch, so they run on every update whatever the
        // state, including while a panel is open.
        GameController.instance.musicPlayer.tickClock();
        GameController.instance.musicPlayer.updateAnimals();

        onHide();

        // ---- 3. 状态机更新 ----
        switch (getState()) {
            // The tutorial advances only in play state, so it waits while any panel is open.
            case STATE_PLAY:
                advanceTutorial();
                break;
            default:
                break;
        }
    }

    /**
     * 游戏主循环中推进教程流程。
     * <p>
     * 按 stage 顺序逐步推进教程。
     * </p>
     */
    public void advanceTutorial() {
        // Runs only in play state, with world ready, input unlocked and tutorialActive on. Stage 52
        // starts event 29 and stage 54 starts event 30, each advancing one step. Stage 53 is not
        // advanced here; the confirm in state 5 moves it to 54. At 55 the steps end: stage 56,
        // music 2, tutorialActive off and state 8 opened.
        if (GameController.instance.musicPlayer.tutorialEnabled && !GameController.instance.musicPlayer.dialogueOpen) {
            if (GameController.instance.musicPlayer.tutorialActive) {
                if (GameController.instance.musicPlayer.storyStep == 52) {
                    triggerEvent(29);
                    GameController.instance.musicPlayer.storyStep++;
                } else {
                    if (GameController.instance.musicPlayer.storyStep == 53) {
                        // While at stage 53, showHint is cleared on each frame.
                        GameController.instance.musicPlayer.showHint = false;
                    }
                    if (GameController.instance.musicPlayer.storyStep == 54) {
                        triggerEvent(30);
                        GameController.instance.musicPlayer.storyStep++;
                    } else if (GameController.instance.musicPlayer.storyStep == 55) {
                        GameController.instance.musicPlayer.storyStep++;
                        // The task type is set to 2 before state 8 opens, so the task panel shows
                        // that type.
                        GameController.instance.musicPlayer.setTaskType(2);
                        GameController.instance.musicPlayer.tutorialActive = false;
                        setState(STATE_TASK);
                        GameController.instance.musicPlayer.popupVisible = true;
                        GameController.instance.musicPlayer.popupOpening = true;
                        GameController.instance.musicPlayer.showHint = false;
                    }
                }
                return;
            }
        }
    }

    /**
     * 触发剧情事件。
     * 
     * @param eventId 事件编号
     */
    public void triggerEvent(int eventId) {
        // Forwards to showTexts, which receives the event id unchanged.
        GameController.instance.musicPlayer.showTexts(eventId);
    }

    /**
     * 处理镜头平移逻辑。
     * <p>
     * 根据方向标志移动光标，光标到达边缘后平移地图视口。
     * </p>
     */
    public void scrollMap() {
        // Each direction first moves the cursor toward its limit and pans only once the cursor
        // sits on it. Example for up: a cursor at 43 moves to 38 and is clamped to 40, and later
        // frames raise mapY by 5 up to 0. Downward, a 480-high map stops at mapY -160.
        switch (panDirection) {
            case 0: // 上
                if (cursorY > panZone) {
                    cursorY -= scrollSpeed;
                    if (cursorY < panZone) {
                        cursorY = panZone;
                    }
                } else if (mapY < 0) {
                    mapY += scrollSpeed;
                    if (mapY > 0) {
                        mapY = 0;
                    }
                }
                break;
            case 1: // 下
                if (cursorY < 260) {
                    cursorY += scrollSpeed;
                    if (cursorY > 260) {
                        cursorY = 260;
                    }
                } else if (-mapY + 320 < mapHeight) {
                    mapY -= scrollSpeed;
                    if (-mapY + 320 > mapHeight) {
                        mapY = 320 - mapHeight;
                    }
                }
                break;
            case 2: // 左
                if (cursorX > panZone) {
                    cursorX -= scrollSpeed;
                    if (cursorX < panZone) {
                        cursorX = panZone;
                    }
                } else if (mapX < 0) {
                    mapX += scrollSpeed;
                    if (mapX > 0) {
                        mapX = 0;
                    }
                }
                break;
            case 3: // 右
                if (cursorX < 240 - panZone) {
                    cursorX += scrollSpeed;
                    if (cursorX > 240 - panZone) {
                        cursorX = 240 - panZone;
                    }
                } else if (-mapX + 240 < mapWidth) {
                    mapX -= scrollSpeed;
                    if (-mapX + 240 > mapWidth) {
                        mapX = 240 - mapWidth;
                    }
                }
                break;
        }
    }

    public void paint(Graphics graphics) {
        this.graphics = graphics;

        // loadStep rises by 2 before loadImages runs, so loadImages sees 2, 4, 6 and so on and
        // each batch at 2, 10, 20 … 70 loads once. After this, state stays 0 until the fade ends,
        // and the full scene is drawn meanwhile.
        if (getState() == STATE_IDLE && loadStep <= 100) {
            GameController.instance.musicPlayer.drawLoading(this.graphics, loadStep);
            loadStep += 2;
            if (loadStep > 100) {
                loadStep = 100;
            }
            if (loadStep >= 100) {
                // 102 keeps this branch from running again. The fade-out started here moves state
                // 0 into play in the block near the end of paint.
                loadStep = 102;
                transitionState = 2;
            }
            loadImages();
            return;
        }

        // The screen is cleared to a solid colour first, so any area the map image does not cover
        // shows that colour.
        this.graphics.setColor(248, 182, 68);
        this.graphics.fillRect(0, 0, 240, 320);

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the map's top-left corner sits at (mapX,
        // mapY).
        this.graphics.drawImage(sceneImages[0], mapX, mapY, 20);

        // Draw order sets the layering: plots over the map, then overlay and tool bar, then prompt
        // icon, level badge, cursor, edge arrows and the flying item on top.
        drawPlots(this.graphics);
        GameController.instance.musicPlayer.drawOverlay(this.graphics, 0);
        drawToolSlots(this.graphics);

        // The prompt icon changes with whether a tool is held and bobs sideways with bobOffsets.
        if (toolSelected == 0) {
            this.graphics.drawImage(sceneImages[15], 120 + bobOffsets[iconFrame], 285, GameConstants.ANCHOR_TOP_CENTER);
        } else {
            this.graphics.drawImage(sceneImages[16], 120 + bobOffsets[iconFrame], 285, GameConstants.ANCHOR_TOP_CENTER);
        }

        // An outer box and a box inset by one pixel form a border. Both take their width from the
        // label text as written for level 1, not from the level string drawn; 16777215 is
        // 0xFFFFFF, white.
        this.graphics.setColor(10508611);
        this.graphics.fillRect(0, 114, GameConstants.SMALL_FONT.stringWidth("1\u7ea7\u79cd\u690d\u8005") + 2,
                GameConstants.FONT_HEIGHT + 6);
        this.graphics.setColor(5184045);
        this.graphics.fillRect(1, 115, GameConstants.SMALL_FONT.stringWidth("1\u7ea7\u79cd\u690d\u8005") - 2,
                GameConstants.FONT_HEIGHT + 4);
        this.graphics.setColor(16777215);
        this.graphics.drawString(new StringBuffer().append(GameController.instance.musicPlayer.level).append("\u7ea7\u79cd\u690d\u8005").toString(), 1, 117, Graphics.LEFT | Graphics.TOP);
        drawCursorTool(this.graphics);
        drawEdgeArrows(this.graphics);
        drawFlyingItem(this.graphics);

        switch (getState()) {
            case STATE_PLAY:
                GameController.instance.musicPlayer.paintHud(this.graphics);
                if (GameController.instance.musicPlayer.confirmVisible) {
                    GameController.instance.musicPlayer.drawConfirmDialog(this.graphics);
                }
                break;
            case STATE_STATS:
                GameController.instance.musicPlayer.drawFarmStats(this.graphics);
                // States 6, 7 and 8 end when slideOffset goes below 0: the offset is set back to
                // 0, closing is cleared and the grid panel returns.
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    setState(STATE_GRID_MENU);
                }
                // The icon bar scales slideOffset from 0..320 to 0..44; slideOffset 160 gives 22.
                GameController.instance.musicPlayer.drawPopupIcons(this.graphics, -1, 1,
                        44 * GameController.instance.musicPlayer.slideOffset / 320);
                break;
            case STATE_LIST:
                GameController.instance.musicPlayer.drawPopupList(graphics);
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    setState(STATE_GRID_MENU);
                }
                GameController.instance.musicPlayer.drawPopupIcons(this.graphics, -1, 1,
                        44 * GameController.instance.musicPlayer.slideOffset / 320);
                break;
            case STATE_TASK:
                GameController.instance.musicPlayer.drawTaskDescription(graphics);
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    setState(STATE_GRID_MENU);
                    GameController.instance.musicPlayer.menuIndex = 0;
                }
                GameController.instance.musicPlayer.drawPopupIcons(this.graphics, -1, 1,
                        44 * GameController.instance.musicPlayer.slideOffset / 320);
                break;
            case STATE_SHOP:
                GameController.instance.musicPlayer.drawPriceBox(this.graphics);
                break;
            case STATE_GRID_MENU:
                GameController.instance.musicPlayer.paintPopPanel(this.graphics);
                // popupSlide over 120 fills a 0..44 bar; popupSlide 90 gives 33.
                GameController.instance.musicPlayer.drawPopupIcons(this.graphics, 0, -1,
                        44 * GameController.instance.musicPlayer.popupSlide / 120);
                // With promptFlag 1, the panel closes in the frame slidePopup returns true: the
                // dialog is cleared and play resumes.
                if (promptFlag != 1) {
                    GameController.instance.musicPlayer.slidePopup(promptFlag);
                } else {
                    if (GameController.instance.musicPlayer.slidePopup(promptFlag)) {
                        GameController.instance.musicPlayer.popImages = null;
                        setState(STATE_PLAY);
                    }
                    break;
                }
                break;
            case STATE_MAIL:
                GameController.instance.musicPlayer.paintMailPanel(this.graphics);
                // While mailState is above 0 the panel uses icon set 5 and cannot finish closing;
                // only with mailState 0 does the slide-out end in play state.
                if (GameController.instance.musicPlayer.mailState > 0) {
                    GameController.instance.musicPlayer.drawPopupIcons(this.graphics, 5, 1,
                            44 * GameController.instance.musicPlayer.slideOffset / 320);
                } else {
                    GameController.instance.musicPlayer.drawPopupIcons(this.graphics, 4, 1,
                            44 * GameController.instance.musicPlayer.slideOffset / 320);
                    if (GameController.instance.musicPlayer.slideOffset < 0) {
                        GameController.instance.musicPlayer.slideOffset = 0;
                        GameController.instance.musicPlayer.closing = false;
                        setState(STATE_PLAY);
                    }
                }
                break;
            case STATE_BAG:
                GameController.instance.musicPlayer.drawBag(this.graphics, false);
                if (GameController.instance.musicPlayer.confirmVisible) {
                    GameController.instance.musicPlayer.drawConfirmDialog(this.graphics);
                }
                // At stage 54, reached by the confirm at stage 53, the bag closes straight to
                // play; otherwise it returns to the grid panel.
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    GameController.instance.musicPlayer.menuIndex = 0;
                    if (GameController.instance.musicPlayer.storyStep == 54) {
                        setState(STATE_PLAY);
                    } else {
                        setState(STATE_GRID_MENU);
                    }
                }
                GameController.instance.musicPlayer.drawPopupIcons(this.graphics, 0, 1,
                        44 * GameController.instance.musicPlayer.slideOffset / 320);
                break;
        }

        // The flag tells drawDialog whether the scene is in play state.
        GameController.instance.musicPlayer.drawDialog(this.graphics, getState() == STATE_PLAY);
        GameController.instance.musicPlayer.drawMessage(this.graphics);
        GameController.instance.musicPlayer.drawTip(this.graphics);

        // transitionState 0 runs the fade-in until drawCurtain reports it done, which sets 1. State
        // 2 runs the fade-out; when it ends, loading moves into play, and play leaves for screen
        // 7.
        if (transitionState == 0) {
            if (GameController.instance.musicPlayer.drawCurtain(this.graphics, true)) {
                transitionState = 1;
            }
        }

        if (transitionState == 2 && GameController.instance.musicPlayer.drawCurtain(this.graphics, false)) {
            switch (getState()) {
                case STATE_IDLE:
                    transitionState = 0;
                    setState(STATE_PLAY);
                    GameController.instance.musicController.playTrack(MusicPlayer.TRACK_WOMC);
                    break;
                case STATE_PLAY:
                    transitionState = 0;
                    // In play, only -6 while a confirm is up starts this fade, so accepting that
                    // prompt is what leaves for the ranch screen.
                    GameController.instance.showScreen(GameController.SCREEN_RANCH);
                    break;
            }
        }

        // The clip lies wholly left of the screen, x from -100 to -90, so anything drawTip
        // paints inside the 240x320 area is clipped away.
        this.graphics.setClip(-100, 0, 10, 10);
        GameController.instance.musicPlayer.drawTip(this.graphics);
    }

    public void drawToolSlots(Graphics graphics) {
        hoveredTool = -1;
        // The status bar is drawn top-centre, then the coin sprite and the gold amount over it.
        graphics.drawImage(sceneImages[5], 120, 0, GameConstants.ANCHOR_TOP_CENTER);
        coinSprite.paint(graphics, 96, 41);
        coinSprite.nextFrame();
        GameController.instance.musicPlayer.drawNumber(graphics, 102, 34, GameController.instance.musicPlayer.gold, 0);
        // hoveredTool is reset every frame and set only under all of these conditions: no tool is
        // selected, the slot has stock, it is not the selected tool, and the cursor is strictly
        // inside its 20x20 box. Each toolSlots row holds x, y and the base frame.
        for (int i = 0; i < toolSlots.length; ++i) {
            // A slot is drawn only while its counter is above 0, and the held tool's slot is
            // hidden because that tool is drawn at the cursor.
            if (GameController.instance.musicPlayer.counters[i] > 0 && toolSelected != i + 1) {
                if (cursorX > toolSlots[i][0] && cursorX < toolSlots[i][0] + 20 && cursorY > toolSlots[i][1]
                        && cursorY < toolSlots[i][1] + 20) {
                    toolSprites[i].setAction(toolSlots[i][2] + 1);
                    if (toolSelected == 0) {
                        hoveredTool = i;
                    }
                } else {
                    toolSprites[i].setAction(toolSlots[i][2]);
                }
                toolSprites[i].paint(graphics, toolSlots[i][0], toolSlots[i][1]);
                toolSprites[i].nextFrame();
                // Slots 3 and 4 show their stock count; slots 0 to 2 always show 1.
                if (i > 2) {
                    graphics.drawImage(GameController.instance.musicPlayer.iconImages[12], toolSlots[i][0], toolSlots[i][1] + 4, 20);
                    GameController.instance.musicPlayer.drawNumberText(graphics, toolSlots[i][0] + 12, toolSlots[i][1] + 2,
                            GameController.instance.musicPlayer.counters[i], 1);
                } else {
                    graphics.drawImage(GameController.instance.musicPlayer.iconImages[12], toolSlots[i][0], toolSlots[i][1] + 4, 20);
                    GameController.instance.musicPlayer.drawNumberText(graphics, toolSlots[i][0] + 12, toolSlots[i][1] + 2, 1, 1);
                }
            }
        }
        if (hoveredTool >= 0) {
            // The tooltip is placed 17 pixels right of and 25 below the hovered slot's corner.
            drawToolTip(graphics, toolSlots[hoveredTool][0] + 17, toolSlots[hoveredTool][1] + 25);
        }
    }

    public void drawEdgeArrows(Graphics graphics) {
        // Each arrow appears only while more map lies past that edge; the tests match the pan
        // limits in scrollMap.
        if (mapX < 0) {
            // The side arrows sit at 160 + statusHeight / 2 and move outward by the bob offset.
            graphics.drawImage(sceneImages[3], 15 - bobOffsets[iconFrame], 160 + statusHeight / 2, GameConstants.ANCHOR_CENTER);
        }
        if (-mapX + 240 < mapWidth) {
            graphics.drawImage(sceneImages[4], 225 + bobOffsets[iconFrame], 160 + statusHeight / 2, GameConstants.ANCHOR_CENTER);
        }
        if (mapY < 0) {
            graphics.drawImage(sceneImages[1], 120, 15 + statusHeight - bobOffsets[iconFrame], GameConstants.ANCHOR_CENTER);
        }
        if (-mapY + 320 < mapHeight) {
            graphics.drawImage(sceneImages[2], 120, 270 + bobOffsets[iconFrame], GameConstants.ANCHOR_CENTER);
        }
        // iconFrame advances only here, once per frame, cycling 0..11 through bobOffsets. The tool
        // prompt icon drawn earlier in paint uses the same value.
        ++iconFrame;
        if (iconFrame > bobOffsets.length - 1) {
            iconFrame = 0;
        }
    }

    /**
     * Nothing is drawn at the cursor until stage 56.
     */
    public void drawCursorTool(Graphics graphics) {
        if (GameController.instance.musicPlayer.storyStep >= 56) {
            switch (toolSelected) {
                case 0:
                    handSprite.paint(graphics, cursorX, cursorY);
                    handSprite.nextFrame();
                    break;
                case 1:
                    // Setting the held tool's sprite to its highlighted action here does not
                    // disturb the tool bar, because drawToolSlots skips the slot of the held tool.
                    toolSprites[0].setAction(toolSlots[0][2] + 1);
                    toolSprites[0].paint(graphics, cursorX, cursorY);
                    toolSprites[0].nextFrame();
                    break;
                case 2:
                    toolSprites[1].setAction(toolSlots[1][2] + 1);
                    toolSprites[1].paint(graphics, cursorX, cursorY);
                    toolSprites[1].nextFrame();
                    break;
                case 3:
                    toolSprites[2].setAction(toolSlots[2][2] + 1);
                    toolSprites[2].paint(graphics, cursorX, cursorY);
                    toolSprites[2].nextFrame();
                    break;
                case 4:
                    toolSprites[3].setAction(toolSlots[3][2] + 1);
                    toolSprites[3].paint(graphics, cursorX, cursorY);
                    toolSprites[3].nextFrame();
                    break;
                case 5:
                    toolSprites[4].setAction(toolSlots[4][2] + 1);
                    toolSprites[4].paint(graphics, cursorX, cursorY);
                    toolSprites[4].nextFrame();
                    break;
            }
        }
    }

    public void onEnter() {
    }

    /**
     * Each batch runs only when loadStep equals its value exactly; any other value loads nothing.
     * Any exception is caught and ignored, so images after the failure point stay null.
     */
    public void loadImages() {
        try {
            int i;
            if (loadStep == 2) {
                needIcons = new Image[6];
                for (i = 0; i < 6; ++i) {
                    needIcons[i] = Image
                            .createImage(new StringBuffer().append("/caidi/xuqiu").append(i + 1).append(".png").toString());
                }
            }
            if (loadStep == 10) {
                // The array is created in this batch, so the batches at 20 and 30 depend on it
                // running first.
                sceneImages = new Image[22];
                sceneImages[0] = Image.createImage("/caidi/caidi.png");
                sceneImages[1] = Image.createImage("/caidi/jiantou3.png");
                sceneImages[2] = Image.createImage("/caidi/jiantou4.png");
                sceneImages[3] = Image.createImage("/caidi/jiantou1.png");
                sceneImages[4] = Image.createImage("/caidi/jiantou2.png");
                sceneImages[5] = Image.createImage("/caidi/statu.png");
            }
            if (loadStep == 20) {
                sceneImages[6] = Image.createImage("/caidi/zuoruanjian.png");
                sceneImages[7] = Image.createImage("/caidi/youruanjian.png");
                sceneImages[8] = Image.createImage("/caidi/shangdian.png");
                sceneImages[9] = Image.createImage("/caidi/caidan.png");
                sceneImages[10] = Image.createImage("/caidi/tip.png");
                sceneImages[11] = Image.createImage("/caidi/zacao.png");
                sceneImages[12] = Image.createImage("/caidi/xiakuang.png");
                sceneImages[13] = Image.createImage("/caidi/jinqianbuzu.png");
                sceneImages[14] = Image.createImage("/caidi/weijiekai.png");
            }
            if (loadStep == 30) {
                sceneImages[15] = Image.createImage("/caidi/wenzi.png");
                sceneImages[16] = Image.createImage("/caidi/quxiao.png");
                sceneImages[17] = Image.createImage("/caidi/name19.png");
                sceneImages[18] = Image.createImage("/caidi/name20.png");
                sceneImages[19] = Image.createImage("/caidi/name21.png");
                sceneImages[20] = Image.createImage("/caidi/name22.png");
                sceneImages[21] = Image.createImage("/caidi/name23.png");
            }
            if (loadStep == 40) {
                coinSprite = new AnimatedSprite("/caidi/jinbi.sprite", "/caidi/jinbi.png");
                toolSprites = new AnimatedSprite[5];

                toolSprites[0] = new AnimatedSprite("/caidi/gongju.sprite", "/caidi/gongju.png");

                // Slots 1 to 4 get sprites built from sprite 0, giving each slot its own
                // AnimatedSprite object for setAction and nextFrame.
                toolSprites[1] = new AnimatedSprite(toolSprites[0]);
                toolSprites[2] = new AnimatedSprite(toolSprites[0]);
                toolSprites[3] = new AnimatedSprite(toolSprites[0]);
                toolSprites[4] = new AnimatedSprite(toolSprites[0]);
            }
            if (loadStep == 50) {
                seedSprites = new AnimatedSprite[4];
                seedSprites[0] = new AnimatedSprite("/caidi/zhongzi.sprite", "/caidi/zhongzi.png");
                seedSprites[1] = new AnimatedSprite("/caidi/erjieduan.sprite", "/caidi/erjieduan.png");
                seedSprites[2] = new AnimatedSprite("/caidi/sanjieduan.sprite", "/caidi/sanjieduan.png");
                seedSprites[3] = new AnimatedSprite("/caidi/sijieduan.sprite", "/caidi/sijieduan.png");
            }
            if (loadStep == 60) {
                handSprite = new AnimatedSprite("/caidi/shou.sprite", "/caidi/shou.png");
            }
            if (loadStep == 70) {
                // This batch reads sizes from images loaded at step 10, so it must come after that
                // batch.
                statusHeight = sceneImages[5].getHeight();
                mapWidth = sceneImages[0].getWidth();
                mapHeight = sceneImages[0].getHeight();

            }
            if (loadStep == 80) {
            }
        } catch (Exception e) {
        }
    }

    public void drawToolTip(Graphics graphics, int x, int y) {
        // The width is at least 25, and the box shifts left so x + text width stays within 230.
        // The background is tiled from width / 25 + 1 pieces of 25 pixels, so text 60 wide gives 3
        // tiles and a 75-pixel frame. hoveredTool must be 0..4 here.
        int width = GameConstants.SMALL_FONT.stringWidth(toolTips[hoveredTool]);
        int left = x;
        if (width < 25) {
            width = 25;
        }
        if (left + width > 230) {
            left = 230 - width;
        }
        for (int j = 0; j < width / 25 + 1; ++j) {
            graphics.drawImage(sceneImages[10], left + 25 * j, y, 20);
        }
        graphics.setColor(54, 49, 69);
        // The border spans the tiled width, 25 pixels per tile, and is 25 pixels tall.
        graphics.drawRect(left, y, 25 * (width / 25 + 1), 25);
        graphics.setColor(255, 255, 255);
        // y + 12 - FONT_HEIGHT / 2 centres the text in the 25-pixel-high box.
        graphics.drawString(toolTips[hoveredTool], left + 2, y + 12 - GameConstants.FONT_HEIGHT / 2, 20);
    }

    public void fillPlots(int type, int count) {
        // Each unit scans again from plot 0. With plots 0 and 3 empty and count 2, plot 0 fills
        // first and plot 3 second.
        for (int j = 0; j < count; ++j) {
            for (int l = 0; l < GameController.instance.musicPlayer.cellGrid.length; ++l) {
                if (GameController.instance.musicPlayer.cellGrid[l][0] == 0) {
                    // Stores type + 1 so that 0 keeps meaning empty. If no plot is free, that unit
                    // is dropped and cols is left alone.
                    GameController.instance.musicPlayer.cellGrid[l][0] = type + 1;
                    GameController.instance.musicPlayer.cols--;
                    break;
                }
            }
        }
    }

    public void drawPlots(Graphics graphics) {
        // Loops over cellGrid, but positions come from the 9-entry plotPositions, so plots must
        // hold at most 9 rows. Column 0 is the crop value, where 0 means empty.
        for (int i = 0; i < GameController.instance.musicPlayer.cellGrid.length; ++i) {
            // Column 1 is the growth stage, -1 meaning the image sceneImages[11]; column 3 is the
            // need, and column 4 is the bubble's motion counter.
            if (GameController.instance.musicPlayer.cellGrid[i][0] > 0) {
                if (GameController.instance.musicPlayer.cellGrid[i][1] == -1) {
                    graphics.drawImage(sceneImages[11], plotPositions[i][0] + mapX, plotPositions[i][1] + mapY, GameConstants.ANCHOR_CENTER);
                } else {
                    seedSprites[GameController.instance.musicPlayer.cellGrid[i][1]].paint(graphics, plotPositions[i][0] + mapX,
                            plotPositions[i][1] + mapY);
                }
                if (GameController.instance.musicPlayer.cellGrid[i][3] > 0) {
                    // The backdrop uses anchor 20 (top-left) and the need icon anchor 3
                    // (Graphics.HCENTER | Graphics.VCENTER), centred 15 right and 12 down inside
                    // it. Example: counter 13 gives 13 / 4 = 3, offset (-4, 0).
                    graphics.drawImage(needIcons[0],
                            plotPositions[i][0] + mapX + 5 + plotOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][0],
                            plotPositions[i][1] + mapY - 35
                                    + plotOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][1],
                            20);
                    graphics.drawImage(needIcons[GameController.instance.musicPlayer.cellGrid[i][3]],
                            plotPositions[i][0] + mapX + 5 + 15
                                    + plotOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][0],
                            plotPositions[i][1] + mapY - 35 + 12
                                    + plotOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][1],
                            3);
                    // The counter moves only while a need is shown, running 0 to 31 and then back
                    // to 0.
                    GameController.instance.musicPlayer.cellGrid[i][4]++;
                    if (GameController.instance.musicPlayer.cellGrid[i][4] > plotOffsets.length * 4 - 1) {
                        GameController.instance.musicPlayer.cellGrid[i][4] = 0;
                    }
                }
            }
        }
        // Each stage sprite advances once per frame after the loop, so all plots at one stage
        // animate in step, even when no plot is at that stage.
        seedSprites[0].nextFrame();
        seedSprites[1].nextFrame();
        seedSprites[2].nextFrame();
        seedSprites[3].nextFrame();

        // Drawn after the plots so the effect lies over the crop it marks.
        drawDeathEffect(graphics);
    }

    public int plotIndexAt() {
        int i = -1;
        // Plot centres are 46 pixels apart across and 38 down. Outside the rectangle reaching half
        // that (23 across, 19 down) beyond plots 0, 2 and 6 the result is -1. Inside it both
        // numerators below are positive, so integer division acts as floor. The index is not
        // checked against the plot count here; applyToolToPlot does that.
        if (cursorX > plotPositions[0][0] + mapX - 23 && cursorX < plotPositions[2][0] + mapX + 23
                && cursorY > plotPositions[0][1] + mapY - 19 && cursorY < plotPositions[6][1] + mapY + 19) {
            // Example with the starting view (-136, -130): cursor (120, 160) gives (34 / 38) * 3 +
            // 43 / 46 = 0, plot 0; cursor (190, 220) gives 2 * 3 + 2 = 8, plot 8.
            // plotPositions[1][1] equals row 0's y, 275.
            i = (cursorY - plotPositions[1][1] - mapY + 19) / 38 * 3
                    + (cursorX - plotPositions[0][0] - mapX + 23) / 46;
        }
        return i;
    }

    public void onHide() {
    }

    /**
     * 对光标所在的种植地使用当前选中的工具。
     * <p>
     * 仅当该种植地的需求与所选工具一致时生效，并扣除对应工具的数量。
     * </p>
     */
    public void applyToolToPlot() {
        // Only the first minLevel plots respond, and only when the plot's need equals the held
        // tool's number, so each need value names the tool that meets it.
        int plotIndex = plotIndexAt();
        if (plotIndex >= 0 && plotIndex < GameController.instance.musicPlayer.minLevel
                && GameController.instance.musicPlayer.cellGrid[plotIndex][3] == toolSelected) {
            switch (toolSelected) {
                case 1:
                    // Harvest moves the plot to stage -1 and need 2, so tool 2 must clear it next.
                    GameController.instance.musicPlayer.cellGrid[plotIndex][1] = -1;
                    GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 2;
                    // Tools 1 to 3 are used up only while slots[5] is 0; tools 4 and 5 below
                    // always use one.
                    if (GameController.instance.musicPlayer.slots[5] == 0) {
                        GameController.instance.musicPlayer.counters[0]--;
                    }
                    if (GameController.instance.musicPlayer.counters[0] == 0) {
                        toolSelected = 0;
                    }
                    // The harvest is added to farmData in this same step; the flight that follows
                    // is drawn by drawFlyingItem only.
                    itemFlying = true;
                    flyItemIndex = GameController.instance.musicPlayer.cellGrid[plotIndex][0];
                    flyX = plotPositions[plotIndex][0] + mapX;
                    flyY = plotPositions[plotIndex][1] + mapY;
                    flyPhase = 0;
                    flyTimer = 0;
                    stepX = -1;
                    stepY = -1;
                    // flyItemIndex is the plot's crop value, which is at least 1. Crop 1 therefore
                    // uses effect frame 34 and item row 5. Integer.parseInt throws
                    // NumberFormatException if that seedTable cell is not a whole number.
                    GameController.instance.musicPlayer.farmData.addItem(34 + flyItemIndex - 1,
                            Integer.parseInt(GameController.instance.musicPlayer.seedTable[flyItemIndex - 1 + 5][3]));
                    break;
                case 2:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "\u60a8\u5df2\u6210\u529f\u9504\u8349\uff01";
                    // Clearing columns 0, 1 and 3 returns the plot to the empty state fillPlots
                    // looks for, so cols goes up by one.
                    GameController.instance.musicPlayer.cellGrid[plotIndex][0] = 0;
                    GameController.instance.musicPlayer.cellGrid[plotIndex][1] = 0;
                    GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                    if (GameController.instance.musicPlayer.slots[5] == 0) {
                        GameController.instance.musicPlayer.counters[1]--;
                    }
                    GameController.instance.musicPlayer.cols++;
                    if (GameController.instance.musicPlayer.counters[1] == 0) {
                        toolSelected = 0;
                    }
                    break;
                case 3:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "\u60a8\u5df2\u6210\u529f\u6d47\u6c34\uff01";
                    GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                    if (GameController.instance.musicPlayer.slots[5] == 0) {
                        GameController.instance.musicPlayer.counters[2]--;
                    }
                    if (GameController.instance.musicPlayer.counters[2] == 0) {
                        toolSelected = 0;
                    }
                    break;
                case 4:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "\u60a8\u5df2\u6210\u529f\u65bd\u80a5\uff01";
                    // The plot goes up one stage and drawDeathEffect plays its sprite over that
                    // plot.
                    fertilizedPlot = plotIndex;
                    GameController.instance.musicPlayer.cellGrid[plotIndex][1]++;
                    GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                    // Here toolSelected is 4 or 5, so this is counters[3] or counters[4].
                    GameController.instance.musicPlayer.counters[toolSelected - 1]--;
                    if (GameController.instance.musicPlayer.counters[toolSelected - 1] == 0) {
                        toolSelected = 0;
                    }
                    break;
                case 5:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "\u60a8\u5df2\u6210\u529f\u6740\u866b\uff01";
                    GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                    GameController.instance.musicPlayer.counters[toolSelected - 1]--;
                    if (GameController.instance.musicPlayer.counters[toolSelected - 1] == 0) {
                        toolSelected = 0;
                    }
                    break;
            }
        }
    }

    public void drawDeathEffect(Graphics graphics) {
        // The sprite is made on first use and kept; its one pass ends on reaching the last frame,
        // when fertilizedPlot goes back to -1.
        if (fertilizedPlot >= 0) {
            if (deathSprite == null) {
                deathSprite = new AnimatedSprite("/caidi/siwang.sprite", "/caidi/siwang.png");
            }
            deathSprite.paint(graphics, plotPositions[fertilizedPlot][0] + mapX,
                    plotPositions[fertilizedPlot][1] + mapY);
            deathSprite.nextFrame();
            if (deathSprite.getFrame() >= deathSprite.getFrameCount() - 1) {
                fertilizedPlot = -1;
                return;
            }
        }
    }

    /**
     * Loads nine images kuang1 to kuang9 and two small arrows; any exception is caught and
     * ignored, leaving the images not yet loaded as null.
     */
    public void loadFrameImages() {
        try {
            frameImages = new Image[9];
            for (int i = 0; i < frameImages.length; ++i) {
                frameImages[i] = Image
                        .createImage(new StringBuffer().append("/caidi/kuang").append(i + 1).append(".png").toString());
            }
            arrowImages = new Image[2];
            arrowImages[0] = Image.createImage("/caidi/xiaojiantou1.png");
            arrowImages[1] = Image.createImage("/caidi/xiaojiantou2.png");
        } catch (Exception e) {
        }
    }

    public void drawFlyingItem(Graphics graphics) {
        if (itemFlying) {
            if (flyTimer < 60) {
                flyTimer += 3;
                flyY -= 3;
            } else {
                // stepX and stepY start at the -1 sentinel. They are computed once, when the rise
                // ends, as a seventh of the remaining distance to (220, 300), but at least 1.
                // Example: plot 4 in the starting view starts at (146, 183) and rises to y 123. The
                // steps are then 74 / 7 = 10 and 177 / 7 = 25, and on the eighth step each axis
                // overshoots and is clamped to the target. An axis that starts at or past its
                // target is clamped to it on the first step. An axis that has arrived has step 0.
                if (stepX < 0) {
                    stepX = Math.max((220 - flyX) / 7, 1);
                }
                if (stepY < 0) {
                    stepY = Math.max((300 - flyY) / 7, 1);
                }
                if (stepX > 0) {
                    flyX += stepX;
                    if (flyX >= 220) {
                        flyX = 220;
                        stepX = 0;
                        // If both axes arrive in the same frame, the phase goes from 0 through 1
                        // to 2 in that frame, as in the eighth step of the plot 4 example.
                        if (flyPhase == 1) {
                            flyPhase = 2;
                        } else {
                            flyPhase = 1;
                        }
                    }
                }
                if (stepY > 0) {
                    flyY += stepY;
                    if (flyY >= 300) {
                        flyY = 300;
                        stepY = 0;
                        if (flyPhase == 1) {
                            flyPhase = 2;
                        } else {
                            flyPhase = 1;
                        }
                    }
                }
            }
            if (flyPhase < 2) {
                // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT and 36 is Graphics.BOTTOM |
                // Graphics.LEFT, so the crop icon ends at the flight point and the count icon
                // starts just right of it.
                graphics.drawImage(GameController.instance.musicPlayer.cropIcons[34 + flyItemIndex - 1], flyX, flyY, 40);
                graphics.drawImage(GameController.instance.musicPlayer.iconImages[12], flyX + 2, flyY, 36);
                GameController.instance.musicPlayer.drawNumber(graphics, flyX + 9, flyY - 7,
                        Integer.parseInt(GameController.instance.musicPlayer.seedTable[flyItemIndex - 1 + 5][3]), 1);
            } else {
                // Made on first use and set back to null when it finishes, so the next harvest
                // plays the bonus sprite again.
                if (bonusSprite == null) {
                    bonusSprite = new AnimatedSprite("/caidi/chidaoju.sprite", "/caidi/chidaoju.png");
                }
                bonusSprite.paint(graphics, 220, 300);
                bonusSprite.nextFrame();
                if (bonusSprite.getFrame() >= bonusSprite.getFrameCount() - 1) {
                    bonusSprite = null;
                    itemFlying = false;
                    // The message is built from columns 2 and 3 of the same seedTable row; column
                    // 3 is the amount added in applyToolToPlot.
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = new StringBuffer().append("\u6536\u83b7\u6210\u529f\uff0c\u83b7\u5f97")
                            .append(GameController.instance.musicPlayer.seedTable[flyItemIndex - 1 + 5][2])
                            .append(GameController.instance.musicPlayer.seedTable[flyItemIndex - 1 + 5][3])
                            .append("\u4e2a")
                            .toString();
                }
            }
        }
    }

}
