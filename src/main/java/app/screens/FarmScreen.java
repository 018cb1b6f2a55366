/*
 * Runs the farm field: a 3x3 grid of plots on a map larger than the 320x240 screen, a cursor that
 * scrolls the map at the edges, a five-slot toolbar and several popup panels. The screen starts in
 * MODE_INTRO, where each paint adds 2 to loadProgress and loads one batch of resources, then fades
 * into MODE_FIELD. Keys only change state here: moveDir, selectedTool, the mode, or flags on
 * GameController.instance.musicPlayer, which owns the plot grid, tool counters, tutorial step and
 * panel positions. update() applies movement and ticks that shared state. paint() draws, runs the
 * toolbar hit test that the next key press reads, and ends a panel when its slide finishes.
 */
package app.screens;

import J2ME.Screen;
import app.purchase.GameController;
import app.purchase.MusicPlayer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sprite.AnimatedSprite;

public class FarmScreen implements Screen {

    /**
     * Values of state. MODE_INTRO is the loading phase, and MODE_FIELD is where the cursor, tools
     * and tutorial run. Modes 3 to 9 are panels drawn over the field by musicPlayer; most of them
     * return to MODE_MENU or MODE_FIELD in paint once their close slide ends.
     */
    public static final int MODE_INTRO       = 0;
    public static final int MODE_SOW         = 1;
    public static final int MODE_FIELD       = 2;
    public static final int MODE_MENU        = 3;
    public static final int MODE_MAIL        = 4;
    public static final int MODE_SEED_BAG    = 5;
    public static final int MODE_STATS       = 6;
    public static final int MODE_ANIMALS     = 7;
    public static final int MODE_TASK        = 8;
    public static final int MODE_PAY_MENU    = 9;

    int                 lastSelection        = -1;
    /**
     * Starts at MODE_INTRO (0), so the first frames show the loading bar instead of the field.
     */
    private int         state                = 0;
    /**
     * The Graphics of the paint call in progress, kept in a field so the drawing steps inside
     * paint share it.
     */
    Graphics            frameGraphics;
    Image[]             iconImages;
    /**
     * Screen position of the map's top-left corner. moveCursor keeps offsetX between 320 -
     * mapWidth and 0, and offsetY between 240 - mapHeight and 0, so the map always covers the
     * screen after a scroll. A plot's screen position is plotPositions plus these offsets.
     */
    int                 offsetX;
    int                 offsetY;
    int                 mapWidth;
    int                 mapHeight;
    /**
     * Pixels moved per update, used both for the cursor and for the map scroll.
     */
    int                 scrollSpeed          = 5;
    /**
     * Height of the status bar image, read at loadProgress 70. It pushes the up arrow down and
     * shifts the side arrows so they centre below the bar.
     */
    int                 statusBarHeight;
    /**
     * Held direction: -1 none, 0 up, 1 down, 2 left, 3 right. It is set by field-mode keys and
     * cleared by NO_KEY. moveCursor applies it on every update, so a held key keeps moving the
     * cursor.
     */
    int                 moveDir              = -1;
    /**
     * Closest the cursor gets to the left, right and top screen edges; the bottom limit is a fixed
     * 180 instead.
     */
    int                 cursorMargin         = 15;
    /**
     * Loading percentage, advanced by 2 per paint. loadResources therefore sees 2, 4, … 100, so
     * every even batch value it tests is hit exactly once. After 100 it is set to 102, which makes
     * paint skip the loading branch.
     */
    int                 loadProgress;
    /**
     * Curtain state read at the end of paint: 0 opening, 1 idle, 2 closing.
     */
    int                 fadeState;
    /**
     * Passed to slidePopup while in MODE_MENU. It is 0 while the menu opens or stays, and 1 once
     * Back or entry 0 asks it to close. paint switches to MODE_FIELD when slidePopup(1) returns
     * true.
     */
    int                 menuAction;
    /**
     * One row per toolbar slot: screen x, screen y, and the sprite action for the idle icon;
     * action + 1 is the highlighted icon. The hit box is the 20x20 area right of and below (x, y),
     * excluding its edges. Slot i is tool number i + 1 and uses counters[i].
     */
    int[][]             toolSlots            = {
                                             { 94, 20, 0 },
                                             { 128, 40, 2 },
                                             { 161, 40, 4 },
                                             { 194, 40, 6 },
                                             { 226, 20, 8 }                   };
    /**
     * Pixel offsets for the bouncing arrows and hand icon. Each value is held for three frames,
     * giving a 12-frame cycle of 0, 1, 2, 1.
     */
    int[]               bounceOffsets        = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 };
    int                 bounceIndex;
    /**
     * Cursor in screen coordinates, starting at the screen centre. The toolbar hit test and
     * plotIndexAt compare it with screen positions, not map positions.
     */
    int                 cursorX              = 160;
    int                 cursorY              = 120;
    int                 selectedTool         = 0;
    /**
     * Filled in stages by loadResources. Index 0 is the map; 1 to 4 are the up, down, left and
     * right edge arrows as drawEdgeArrows uses them; 5 is the status bar; 11 is the image for a
     * plot at stage -1; 15 and 16 are the hand icons.
     */
    Image[]             fieldImages;
    /**
     * Six images loaded at loadProgress 2, before any other batch, and indexed by a plot's need
     * value.
     */
    Image[]             needImages;
    /**
     * One sprite per toolbar slot. The same sprite is also drawn at the cursor while its tool is
     * held, with its action set to the highlighted one.
     */
    AnimatedSprite[]    toolSprites;
    AnimatedSprite      handSprite;
    /**
     * Indexed by a plot's growth stage, cellGrid[i][1], from 0 to 3. All plots at one stage share
     * a sprite and so animate in step.
     */
    AnimatedSprite[]    cropSprites;
    /**
     * Text per toolbar slot, shown by drawToolTip for hoverTool.
     */
    String[]            toolTips             = { "用于收割", "用于种耕、除草、疏松", "用于浇水", "用于提升阶段", "用于杀虫" };
    int                 tipIndex;
    /**
     * Slot under the cursor while the hand is empty, or -1. It is rewritten by each drawToolbar,
     * so onKeyPressed reads the value from the last frame painted.
     */
    int                 hoverTool;
    /**
     * Map coordinates of the nine plot centres, row by row: index = row * 3 + column, with centres
     * 46 px apart across and 38 px down. drawPlots indexes this by cellGrid row, so cellGrid can
     * have at most nine rows.
     */
    int[][]             plotPositions        = {
                                             { 236, 275 },
                                             { 282, 275 },
                                             { 328, 275 },
                                             { 236, 313 },
                                             { 282, 313 },
                                             { 328, 313 },
                                             { 236, 351 },
                                             { 282, 351 },
                                             { 328, 351 }                     };
    /**
     * 8 bob positions, each held for 4 frames through cellGrid[i][4] / 4.
     */
    int[][]             bobOffsets           = {
                                             { 2, -2 },
                                             { 0, -4 },
                                             { -2, -2 },
                                             { -4, 0 },
                                             { -2, 2 },
                                             { 0, 4 },
                                             { 2, 2 },
                                             { 4, 0 }                           };
    int                 bobCounter           = 0;
    /**
     * Plot over which drawWither plays its animation, or -1. Tool 4 sets it, and drawWither clears
     * it when the sprite reaches its last frame.
     */
    int                 witherPlot           = -1;
    AnimatedSprite      witherSprite;
    Image[]             frameImages;
    Image[]             smallArrowImages;
    /**
     * True while a harvested crop rises, flies to (300, 220) and the collect animation plays. Tool
     * 1 sets it and drawFlyingCrop clears it.
     */
    boolean             flyingCrop;
    AnimatedSprite      collectSprite;
    int                 flyX;
    int                 flyY;
    /**
     * Pixels risen so far in the first phase; the flight toward the corner starts once this
     * reaches 60.
     */
    int                 riseDistance;
    /**
     * Number of axes that have reached the target, 0 to 2. At 2 the crop icon is replaced by the
     * collect animation.
     */
    int                 flyPhase             = 0;
    int                 flyStepX;
    int                 flyStepY;
    /**
     * Kind of the harvested plot (the 1-based cellGrid value). It selects item 33 + cropType and
     * seedTable row cropType + 4; for kind 1 these are item 34 and row 5.
     */
    int                 cropType;

    /**
     * Starts in the intro state with the map scrolled so the plot grid is in view: plot 0 shows at
     * (236 - 56, 275 - 210) = (180, 65) and plot 8 at (272, 141). The loadResources call here sees
     * loadProgress 0, which matches no batch, so nothing loads until the first paint.
     */
    public FarmScreen() {
        // lastScreen gets 2, the same value the help and settings entries store before leaving.
        GameController.instance.lastScreen = 2;
        offsetX = -56;
        offsetY = -210;
        // Story step 52 starts the farm tutorial; updateTutorial does nothing unless
        // tutorialActive is set.
        if (GameController.instance.musicPlayer.storyStep == 52) {
            GameController.instance.musicPlayer.tutorialActive = true;
        }
        loadResources();
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerPressed(int x, int y) {
    }

    /**
     * Keys are handled in priority order. A pending action swallows every key and is dismissed
     * only by FIRE or key 53; next, an open dialogue takes the key; next, tutorial step 53 blocks
     * field keys; only then does the current mode act. Codes 48 to 57 are the MIDP keypad digits
     * '0' to '9' and 42 is '*'. Digits 2, 8, 4, 6 and 5 mirror up, down, left, right and fire.
     */
    public void onKeyPressed(int key) {
        if (GameController.instance.musicPlayer.actionReady) {
            if (key == GameConstants.KEY_FIRE || key == 53) {
                GameController.instance.musicPlayer.actionReady = false;
            }
            return;
        }
        if (GameController.instance.musicPlayer.dialogueOpen) {
            GameController.instance.musicPlayer.onDialogKey(key);
            return;
        }
        // At tutorial step 53 the field accepts only the right soft key, which opens the menu, and
        // NO_KEY. Any other key raises action 31 instead of acting.
        if (GameController.instance.musicPlayer.storyStep == 53 && getState() == MODE_FIELD && key != GameConstants.KEY_RIGHT_SOFT && key != GameConstants.NO_KEY) {
            GameController.instance.musicPlayer.actionReady = true;
            GameController.instance.musicPlayer.actionCode = 31;
            return;
        }
        switch (getState()) {
            case MODE_FIELD:
                switch (key) {
                    case GameConstants.KEY_UP:
                    case 50:
                        moveDir = 0;
                        break;
                    case GameConstants.KEY_DOWN:
                    case 56:
                        moveDir = 1;
                        break;
                    case GameConstants.KEY_LEFT:
                    case 52:
                        moveDir = 2;
                        break;
                    case GameConstants.KEY_RIGHT:
                    case 54:
                        moveDir = 3;
                        break;
                    case GameConstants.NO_KEY:
                        moveDir = -1;
                        break;
                    // Key 55 ('7') opens the mail panel and clears the new-mail flag.
                    case 55:
                        GameController.instance.musicPlayer.hasNewMail = false;
                        setState(MODE_MAIL);
                        break;
                    // Right soft first dismisses an open confirm. Otherwise it opens the menu with
                    // menuAction 0, so the menu slides in.
                    case GameConstants.KEY_RIGHT_SOFT:
                        if (GameController.instance.musicPlayer.confirmVisible) {
                            GameController.instance.musicPlayer.confirmVisible = false;
                        } else {
                            menuAction = 0;
                            setState(MODE_MENU);
                        }
                        break;
                    // With the confirm that key 42 raises (index 3) on screen, left soft accepts
                    // it: fadeState 2 closes the curtain, and paint then shows SCREEN_RANCH.
                    // Without a confirm, it zeroes lastUpdate and opens the pay menu.
                    case GameConstants.KEY_LEFT_SOFT:
                        if (GameController.instance.musicPlayer.confirmVisible) {
                            GameController.instance.musicPlayer.confirmVisible = false;
                            fadeState = 2;
                        } else {
                            GameController.instance.musicPlayer.lastUpdate = 0;
                            setState(MODE_PAY_MENU);
                        }
                        break;
                    case GameConstants.KEY_FIRE:
                        // selectedTool is 1-based with 0 as the bare hand. hoverTool comes from
                        // the last painted toolbar and is -1 unless the hand was empty over a
                        // slot. A slot whose stock is 0 is not taken.
                        if (selectedTool == 0 && hoverTool >= 0 && GameController.instance.musicPlayer.counters[hoverTool] > 0) {
                            selectedTool = hoverTool + 1;
                        } else {
                            useToolOnPlot();
                        }
                        break;
                    // Key 53 ('5') does exactly what FIRE does.
                    case 53:
                        if (selectedTool == 0 && hoverTool >= 0 && GameController.instance.musicPlayer.counters[hoverTool] > 0) {
                            selectedTool = hoverTool + 1;
                        } else {
                            useToolOnPlot();
                        }
                        break;
                    // Key 48 ('0') drops the held tool and returns to the bare hand.
                    case 48:
                        selectedTool = 0;
                        break;
                    case 42:
                        GameController.instance.musicPlayer.confirmVisible = true;
                        GameController.instance.musicPlayer.confirmIndex = 3;
                        break;
                }
                break;
            // Up, down, 2 and 8 move through the options; left soft, fire and 5 confirm; right
            // soft returns straight to the field with no slide.
            case MODE_PAY_MENU:
                switch (key) {
                    case GameConstants.KEY_LEFT_SOFT:
                        GameController.instance.musicPlayer.confirmOption();
                        break;
                    case GameConstants.KEY_RIGHT_SOFT:
                        setState(MODE_FIELD);
                        break;
                    case GameConstants.KEY_UP:
                        GameController.instance.musicPlayer.prevOption();
                        break;
                    case GameConstants.KEY_DOWN:
                        GameController.instance.musicPlayer.nextOption();
                        break;
                    case 50:
                        GameController.instance.musicPlayer.prevOption();
                        break;
                    case 56:
                        GameController.instance.musicPlayer.nextOption();
                        break;
                    case GameConstants.KEY_FIRE:
                        GameController.instance.musicPlayer.confirmOption();
                        break;
                    case 53:
                        GameController.instance.musicPlayer.confirmOption();
                        break;
                }
                break;
            case MODE_SEED_BAG:
                switch (key) {
                    case GameConstants.KEY_UP:
                        GameController.instance.musicPlayer.bagUp();
                        break;
                    case GameConstants.KEY_DOWN:
                        GameController.instance.musicPlayer.bagDown();
                        break;
                    case GameConstants.KEY_LEFT:
                        GameController.instance.musicPlayer.bagLeft();
                        break;
                    case GameConstants.KEY_RIGHT:
                        GameController.instance.musicPlayer.bagRight();
                        break;
                    case 50:
                        GameController.instance.musicPlayer.bagUp();
                        break;
                    case 56:
                        GameController.instance.musicPlayer.bagDown();
                        break;
                    case 52:
                        GameController.instance.musicPlayer.bagLeft();
                        break;
                    case 54:
                        GameController.instance.musicPlayer.bagRight();
                        break;
                    case GameConstants.KEY_RIGHT_SOFT:
                        if (GameController.instance.musicPlayer.confirmVisible) {
                            GameController.instance.musicPlayer.confirmVisible = false;
                        } else {
                            // During step 53 the bag cannot be closed. Action 33 is raised
                            // instead, so the player has to sow.
                            if (GameController.instance.musicPlayer.storyStep == 53) {
                                GameController.instance.musicPlayer.actionReady = true;
                                GameController.instance.musicPlayer.actionCode = 33;
                                return;
                            }
                            // Setting closing with popupOpening off starts the slide-out. paint
                            // leaves the bag once slideOffset turns negative.
                            GameController.instance.musicPlayer.closing = true;
                            GameController.instance.musicPlayer.popupOpening = false;
                        }
                        break;
                    case GameConstants.KEY_LEFT_SOFT:
                    case GameConstants.KEY_FIRE:
                    case 53:
                        // With the confirm up, the picked seed is sown: one unit of item pickedId
                        // leaves store 0 of farmData, and addPlots sows kind pickedId - 46. For
                        // example, item 47 gives kind 1, stored as 2 in cellGrid. At step 53 this
                        // also moves the tutorial to 54 and closes the bag, and paint then returns
                        // to the field rather than the menu.
                        if (GameController.instance.musicPlayer.confirmVisible) {
                            if (GameController.instance.musicPlayer.storyStep == 53) {
                                GameController.instance.musicPlayer.storyStep++;
                                GameController.instance.musicPlayer.closing = true;
                                GameController.instance.musicPlayer.popupOpening = false;
                            }
                            GameController.instance.musicPlayer.confirmVisible = false;
                            GameController.instance.musicPlayer.farmData.removeItem(0, GameController.instance.musicPlayer.pickedId, 1);
                            addPlots(GameController.instance.musicPlayer.pickedId - 46, 1);
                        } else {
                            // Without a confirm, select is passed to updateTurn.
                            GameController.instance.musicPlayer.updateTurn();
                        }
                        break;
                }
                break;
            case MODE_MAIL:
                switch (key) {
                    case GameConstants.KEY_DOWN:
                        GameController.instance.musicPlayer.scrollDown();
                        break;
                    case GameConstants.KEY_UP:
                        GameController.instance.musicPlayer.scrollUp();
                        break;
                    case GameConstants.KEY_RIGHT_SOFT:
                        // Back moves mailState from 2 to 3 and closes the panel from 0; any other
                        // bag state ignores it.
                        if (GameController.instance.musicPlayer.mailState == 2) {
                            GameController.instance.musicPlayer.mailState = 3;
                        } else if (GameController.instance.musicPlayer.mailState == 0) {
                            GameController.instance.musicPlayer.closing = true;
                            GameController.instance.musicPlayer.popupOpening = false;
                        }
                        break;
                    case 56:
                        GameController.instance.musicPlayer.scrollDown();
                        break;
                    case 50:
                        GameController.instance.musicPlayer.scrollUp();
                        break;
                    // Fire, left soft and 5 all delete the current message.
                    case GameConstants.KEY_FIRE:
                        GameController.instance.musicPlayer.deleteMessage();
                        break;
                    case GameConstants.KEY_LEFT_SOFT:
                        GameController.instance.musicPlayer.deleteMessage();
                        break;
                    case 53:
                        GameController.instance.musicPlayer.deleteMessage();
                        break;
                }
                break;
            // The stats and task panels only close here. paint finishes the slide and returns to
            // the menu.
            case MODE_STATS:
            case MODE_TASK:
                switch (key) {
                    case GameConstants.KEY_RIGHT_SOFT:
                        GameController.instance.musicPlayer.closing = true;
                        GameController.instance.musicPlayer.popupOpening = false;
                        break;
                }
                break;
            case MODE_MENU:
                switch (key) {
                    case GameConstants.KEY_RIGHT_SOFT:
                        // At step 54, Back is refused with action 32.
                        if (GameController.instance.musicPlayer.storyStep == 54) {
                            GameController.instance.musicPlayer.actionReady = true;
                            GameController.instance.musicPlayer.actionCode = 32;
                            return;
                        }
                        // With the leave-farm confirm up, Back cancels it and returns to the field
                        // at once, resetting the popup position and dropping popImages. Otherwise
                        // Back closes the menu only after it has fully slid in (popupSlide 101),
                        // and paint finishes the close.
                        if (GameController.instance.musicPlayer.confirmVisible) {
                            GameController.instance.musicPlayer.confirmVisible = false;
                            GameController.instance.musicPlayer.popupSlide = 0;
                            GameController.instance.musicPlayer.popupRow = 0;
                            GameController.instance.musicPlayer.popupPage = 0;
                            setState(MODE_FIELD);
                            GameController.instance.musicPlayer.popImages = null;
                        } else if (GameController.instance.musicPlayer.popupSlide == 101) {
                            menuAction = 1;
                        }
                        break;
                    case GameConstants.KEY_UP:
                        GameController.instance.musicPlayer.previousPopupRow();
                        break;
                    case GameConstants.KEY_DOWN:
                        GameController.instance.musicPlayer.nextPopupRow();
                        break;
                    case GameConstants.KEY_LEFT:
                        GameController.instance.musicPlayer.previousPopupPage();
                        break;
                    case GameConstants.KEY_RIGHT:
                        GameController.instance.musicPlayer.nextPopupPage();
                        break;
                    case 50:
                        GameController.instance.musicPlayer.previousPopupRow();
                        break;
                    case 56:
                        GameController.instance.musicPlayer.nextPopupRow();
                        break;
                    case 52:
                        GameController.instance.musicPlayer.previousPopupPage();
                        break;
                    case 54:
                        GameController.instance.musicPlayer.nextPopupPage();
                        break;
                    case GameConstants.KEY_LEFT_SOFT:
                    case GameConstants.KEY_FIRE:
                        // Menu entries are numbered popupRow + popupPage * popupPageSize. During step
                        // 53 only entry 3, the shop, may be chosen; any other entry shows tip 32.
                        if (GameController.instance.musicPlayer.storyStep == 53 && (GameController.instance.musicPlayer.popupRow + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize) != 3) {
                            GameController.instance.musicPlayer.actionReady = true;
                            GameController.instance.musicPlayer.actionCode = 32;
                            return;
                        }
                        // With the leave-farm confirm up, select leaves the farm, stops the music
                        // and goes back to the main menu.
                        if (GameController.instance.musicPlayer.confirmVisible) {
                            GameController.instance.musicPlayer.popupSlide = 0;
                            GameController.instance.musicPlayer.confirmVisible = false;
                            GameController.instance.musicPlayer.popupPage = 0;
                            GameController.instance.musicPlayer.reset();
                            GameController.instance.musicController.stopTrack();
                            GameController.instance.showScreen(GameController.SCREEN_MENU);
                        } else {
                            // Entries are taken only once the menu has slid in to at least 90 and
                            // idleStep is 0; earlier presses are ignored.
                            if (GameController.instance.musicPlayer.popupSlide < 90 || GameController.instance.musicPlayer.idleStep != 0) {
                                break;
                            }
                            switch (GameController.instance.musicPlayer.popupRow + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize) {
                                case 0:
                                    if (GameController.instance.musicPlayer.popupSlide == 101) {
                                        menuAction = 1;
                                    }
                                    break;
                                // Entry 1 calls saveData with 1 and then 2, and raises action 69.
                                case 1:
                                    GameController.instance.musicPlayer.saveData(1);
                                    GameController.instance.musicPlayer.saveData(2);
                                    GameController.instance.musicPlayer.actionReady = true;
                                    GameController.instance.musicPlayer.actionCode = 69;
                                    break;
                                // Entry 3 opens the bag directly. Entries 2, 4 and 5 also set
                                // popupVisible and popupOpening so their panels slide in.
                                case 3:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_SEED_BAG);
                                    break;
                                case 2:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_STATS);
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
                                    break;
                                case 4:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_ANIMALS);
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
                                    break;
                                case 5:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_TASK);
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
                                    break;
                                // Entries 6 and 7 leave for the help and settings screens, first
                                // storing lastScreen 2 and returnScreen 4 or 3.
                                case 6:
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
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
                                // Entry 8 raises the leave-farm confirm (index 0); the next select
                                // then leaves the farm.
                                case 8:
                                    GameController.instance.musicPlayer.confirmVisible = true;
                                    GameController.instance.musicPlayer.confirmIndex = 0;
                                    break;
                            }
                        }
                        break;
                    // Key 53 repeats the fire branch above, case for case, so a change to one must
                    // be made to both.
                    case 53:
                        if (GameController.instance.musicPlayer.storyStep == 53 && (GameController.instance.musicPlayer.popupRow + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize) != 3) {
                            GameController.instance.musicPlayer.actionReady = true;
                            GameController.instance.musicPlayer.actionCode = 32;
                            return;
                        }
                        if (GameController.instance.musicPlayer.confirmVisible) {
                            GameController.instance.musicPlayer.popupSlide = 0;
                            GameController.instance.musicPlayer.confirmVisible = false;
                            GameController.instance.musicPlayer.popupPage = 0;
                            GameController.instance.musicPlayer.reset();
                            GameController.instance.musicController.stopTrack();
                            GameController.instance.showScreen(GameController.SCREEN_MENU);
                        } else {
                            if (GameController.instance.musicPlayer.popupSlide < 90 || GameController.instance.musicPlayer.idleStep != 0) {
                                break;
                            }
                            switch (GameController.instance.musicPlayer.popupRow + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize) {
                                case 0:
                                    if (GameController.instance.musicPlayer.popupSlide == 101) {
                                        menuAction = 1;
                                    }
                                    break;
                                case 1:
                                    GameController.instance.musicPlayer.saveData(1);
                                    GameController.instance.musicPlayer.saveData(2);
                                    GameController.instance.musicPlayer.actionReady = true;
                                    GameController.instance.musicPlayer.actionCode = 69;
                                    break;
                                case 3:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_SEED_BAG);
                                    break;
                                case 2:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_STATS);
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
                                    break;
                                case 4:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_ANIMALS);
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
                                    break;
                                case 5:
                                    GameController.instance.musicPlayer.popupSlide = 0;
                                    setState(MODE_TASK);
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
                                    break;
                                case 6:
                                    GameController.instance.musicPlayer.popupVisible = true;
                                    GameController.instance.musicPlayer.popupOpening = true;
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
                                    GameController.instance.musicPlayer.confirmVisible = true;
                                    GameController.instance.musicPlayer.confirmIndex = 0;
                                    break;
                            }
                        }
                        break;
                }
                break;
            // Down and 8 call increaseWorkers, up and 2 call decreaseWorkers, and right soft
            // closes the panel.
            case MODE_ANIMALS:
                switch (key) {
                    case GameConstants.KEY_DOWN:
                    case 56:
                        GameController.instance.musicPlayer.increaseWorkers();
                        break;
                    case GameConstants.KEY_UP:
                    case 50:
                        GameController.instance.musicPlayer.decreaseWorkers();
                        break;
                    case GameConstants.KEY_RIGHT_SOFT:
                        GameController.instance.musicPlayer.closing = true;
                        GameController.instance.musicPlayer.popupOpening = false;
                        break;
                }
                break;
        }
    }

    /**
     * Only stores the mode; callers set any panel flags the new mode needs.
     */
    public void setState(int newState) {
        state = newState;
    }

    public int getState() {
        return state;
    }

    /**
     * One game tick. The cursor moves first, then musicPlayer advances plots, clock and animals in
     * every mode, so crops keep changing while panels are open. The tutorial advances only in the
     * field. moveDir changes only through field keys, so whatever it last held is applied here in
     * every mode.
     */
    public void update() {
        moveCursor();
        GameController.instance.musicPlayer.updatePlots();
        GameController.instance.musicPlayer.tickClock();
        GameController.instance.musicPlayer.updateAnimals();
        onHide();
        switch (getState()) {
            case MODE_FIELD:
                updateTutorial();
                break;
        }
    }

    /**
     * Advances the farm tutorial one step per tick while tutorials are enabled, no dialogue is
     * open and tutorialActive is set. Step 52 shows guide 29 and moves to 53. Step 53 is left by
     * sowing in the bag. Step 54 shows guide 30. Step 55 moves to 56, clears tutorialActive, sets
     * task type 2 and opens the task panel. From step 56 on, drawHand draws the cursor.
     */
    public void updateTutorial() {
        if (GameController.instance.musicPlayer.tutorialEnabled && !GameController.instance.musicPlayer.dialogueOpen && GameController.instance.musicPlayer.tutorialActive) {
            if (GameController.instance.musicPlayer.storyStep == 52) {
                showGuide(29);
                GameController.instance.musicPlayer.storyStep++;
            } else if (GameController.instance.musicPlayer.storyStep == 53) {
                // this step waits for the player's input
            } else if (GameController.instance.musicPlayer.storyStep == 54) {
                showGuide(30);
                GameController.instance.musicPlayer.storyStep++;
            } else if (GameController.instance.musicPlayer.storyStep == 55) {
                GameController.instance.musicPlayer.storyStep++;
                GameController.instance.musicPlayer.setTaskType(2);
                GameController.instance.musicPlayer.tutorialActive = false;
                setState(MODE_TASK);
                GameController.instance.musicPlayer.popupVisible = true;
                GameController.instance.musicPlayer.popupOpening = true;
            }
        }
    }

    public void showGuide(int i) {
        GameController.instance.musicPlayer.showTexts(i);
    }

    /**
     * Moves the cursor scrollSpeed pixels in moveDir; when it is already at its limit, the map
     * scrolls instead. For example, with cursorY 17 and up held, the cursor moves to 12 and is
     * clamped to 15. On the next tick the cursor no longer moves, and offsetY goes from -210 to
     * -205.
     */
    public void moveCursor() {
        switch (moveDir) {
            case 0:
                if (cursorY > cursorMargin) {
                    cursorY -= scrollSpeed;
                    if (cursorY < cursorMargin) {
                        cursorY = cursorMargin;
                    }
                } else {
                    if (offsetY < 0) {
                        offsetY += scrollSpeed;
                        if (offsetY > 0) {
                            offsetY = 0;
                        }
                    }
                }
                break;
            case 1:
                if (cursorY < 180) {
                    cursorY += scrollSpeed;
                    if (cursorY > 180) {
                        cursorY = 180;
                    }
                } else {
                    // -offsetY + 240 is the map row at the bottom edge of the screen. Scrolling
                    // stops, and offsetY is clamped, when that row reaches mapHeight.
                    if ((-offsetY + 240) < mapHeight) {
                        offsetY -= scrollSpeed;
                        if ((-offsetY + 240) > mapHeight) {
                            offsetY = 240 - mapHeight;
                        }
                    }
                }
                break;
            case 2:
                if (cursorX > cursorMargin) {
                    cursorX -= scrollSpeed;
                    if (cursorX < cursorMargin) {
                        cursorX = cursorMargin;
                    }
                } else {
                    if (offsetX < 0) {
                        offsetX += scrollSpeed;
                        if (offsetX > 0) {
                            offsetX = 0;
                        }
                    }
                }
                break;
            case 3:
                if (cursorX < 320 - cursorMargin) {
                    cursorX += scrollSpeed;
                    if (cursorX > 320 - cursorMargin) {
                        cursorX = 320 - cursorMargin;
                    }
                } else {
                    // Same rule across: -offsetX + 320 is the map column at the right edge, which
                    // is never allowed past mapWidth.
                    if ((-offsetX + 320) < mapWidth) {
                        offsetX -= scrollSpeed;
                        if ((-offsetX + 320) > mapWidth) {
                            offsetX = 320 - mapWidth;
                        }
                    }
                }
                break;
        }
    }

    public void paint(Graphics graphics) {
        frameGraphics = graphics;
        // Loading branch: draws the bar, advances loadProgress, then loads the batch for the new
        // value, so the batch at 2 loads on the first frame. The frame that reaches 100 sets
        // loadProgress to 102 and fadeState to 2. Later frames skip this branch and draw the field
        // while the curtain closes, after which the MODE_INTRO case below switches to MODE_FIELD.
        if (getState() == MODE_INTRO && loadProgress <= 100) {
            GameController.instance.musicPlayer.drawLoading(frameGraphics, loadProgress);
            loadProgress += 2;
            if (loadProgress > 100) {
                loadProgress = 100;
            }
            if (loadProgress >= 100) {
                loadProgress = 102;
                fadeState = 2;
            }
            loadResources();
            return;
        }
        // Field frame, drawn back to front: background fill, map, plots, overlay layer 0, toolbar
        // (which sets hoverTool), hand icon, level label, cursor, edge arrows and flying crop.
        // Then come the panel for the current mode and the shared dialog, message, tip and
        // curtain.
        frameGraphics.setColor(248, 182, 68);
        frameGraphics.fillRect(0, 0, 320, 240);
        frameGraphics.drawImage(fieldImages[0], offsetX, offsetY, 20);
        drawPlots(frameGraphics);
        GameController.instance.musicPlayer.drawOverlay(frameGraphics, 0);
        drawToolbar(frameGraphics);
        if (selectedTool == 0) {
            // Image 15 is shown with an empty hand and image 16 while a tool is held.
            frameGraphics.drawImage(fieldImages[15], 160 + bounceOffsets[bounceIndex], 205, GameConstants.ANCHOR_TOP_CENTER);
        } else {
            frameGraphics.drawImage(fieldImages[16], 160 + bounceOffsets[bounceIndex], 205, GameConstants.ANCHOR_TOP_CENTER);
        }
        frameGraphics.setColor(0xA05943);
        // The label background is measured from the text with level 1, so it is sized for a
        // one-digit level; the drawn text uses the real level. Anchor 0x14 is TOP | LEFT.
        frameGraphics.fillRect(0, 74, GameConstants.DEFAULT_FONT.stringWidth("" + 1 + "级种植者") + 2, GameConstants.FONT_HEIGHT + 6);
        frameGraphics.setColor(0x4F1A2D);
        frameGraphics.fillRect(1, 75, GameConstants.DEFAULT_FONT.stringWidth("" + 1 + "级种植者") - 2, GameConstants.FONT_HEIGHT + 4);
        frameGraphics.setColor(0xFFFFFF);
        frameGraphics.drawString(GameController.instance.musicPlayer.level + "级种植者", 1, 77, 0x14);
        drawHand(frameGraphics);
        drawEdgeArrows(frameGraphics);
        drawFlyingCrop(frameGraphics);
        switch (getState()) {
            case MODE_FIELD:
                GameController.instance.musicPlayer.paintHud(frameGraphics);
                if (GameController.instance.musicPlayer.confirmVisible) {
                    GameController.instance.musicPlayer.drawConfirmDialog(frameGraphics);
                }
                break;
            case MODE_MENU:
                GameController.instance.musicPlayer.paintPopPanel(frameGraphics);
                // Icons slide in with the menu by 44 * popupSlide / 120 pixels; for example 44 *
                // 101 / 120 = 37 at popupSlide 101.
                GameController.instance.musicPlayer.drawPopupIcons(frameGraphics, 0, -1, 44 * GameController.instance.musicPlayer.popupSlide / 120);
                if (menuAction == 1) {
                    if (GameController.instance.musicPlayer.slidePopup(menuAction)) {
                        GameController.instance.musicPlayer.popImages = null;
                        setState(MODE_FIELD);
                    }
                } else {
                    GameController.instance.musicPlayer.slidePopup(menuAction);
                }
                break;
            case MODE_MAIL:
                GameController.instance.musicPlayer.paintMailPanel(frameGraphics);
                // A mailState above 0 draws icon set 5, otherwise set 4. Only in the second case
                // does a finished close slide return to the field.
                if (GameController.instance.musicPlayer.mailState > 0) {
                    GameController.instance.musicPlayer.drawPopupIcons(frameGraphics, 5, 1, 44 * GameController.instance.musicPlayer.slideOffset / 240);
                } else {
                    GameController.instance.musicPlayer.drawPopupIcons(frameGraphics, 4, 1, 44 * GameController.instance.musicPlayer.slideOffset / 240);
                    if (GameController.instance.musicPlayer.slideOffset < 0) {
                        GameController.instance.musicPlayer.slideOffset = 0;
                        GameController.instance.musicPlayer.closing = false;
                        setState(MODE_FIELD);
                    }
                }
                break;
            case MODE_TASK:
                GameController.instance.musicPlayer.drawTaskDescription(graphics);
                // A negative slideOffset marks the close animation as finished; the timer is reset
                // to 0 and control returns to the menu.
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    setState(MODE_MENU);
                    GameController.instance.musicPlayer.menuIndex = 0;
                }
                GameController.instance.musicPlayer.drawPopupIcons(frameGraphics, -1, 1, 44 * GameController.instance.musicPlayer.slideOffset / 240);
                break;
            case MODE_ANIMALS:
                GameController.instance.musicPlayer.drawPopupList(graphics);
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    setState(MODE_MENU);
                }
                GameController.instance.musicPlayer.drawPopupIcons(frameGraphics, -1, 1, 44 * GameController.instance.musicPlayer.slideOffset / 240);
                break;
            case MODE_STATS:
                GameController.instance.musicPlayer.drawFarmStats(frameGraphics);
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    setState(MODE_MENU);
                }
                GameController.instance.musicPlayer.drawPopupIcons(frameGraphics, -1, 1, 44 * GameController.instance.musicPlayer.slideOffset / 240);
                break;
            case MODE_SEED_BAG:
                GameController.instance.musicPlayer.drawBag(frameGraphics, false);
                if (GameController.instance.musicPlayer.confirmVisible) {
                    GameController.instance.musicPlayer.drawConfirmDialog(frameGraphics);
                }
                // The bag's close returns to the field at tutorial step 54, which is reached by
                // sowing during step 53, and to the menu otherwise.
                if (GameController.instance.musicPlayer.slideOffset < 0) {
                    GameController.instance.musicPlayer.slideOffset = 0;
                    GameController.instance.musicPlayer.closing = false;
                    GameController.instance.musicPlayer.menuIndex = 0;
                    if (GameController.instance.musicPlayer.storyStep == 54) {
                        setState(MODE_FIELD);
                    } else {
                        setState(MODE_MENU);
                    }
                }
                GameController.instance.musicPlayer.drawPopupIcons(frameGraphics, 0, 1, 40 * GameController.instance.musicPlayer.slideOffset / 240);
                break;
            case MODE_PAY_MENU:
                GameController.instance.musicPlayer.drawPriceBox(frameGraphics);
                break;
        }
        // The dialog gets true only while the field itself is active.
        GameController.instance.musicPlayer.drawDialog(frameGraphics, getState() == MODE_FIELD);
        GameController.instance.musicPlayer.drawMessage(frameGraphics);
        GameController.instance.musicPlayer.drawTip(frameGraphics);
        // fadeState 0 fades in until drawCurtain reports done, then becomes 1 (idle). fadeState 2
        // fades out and, on completion, leaves the loading state or this screen. In other states
        // it stays 2 and drawCurtain keeps being called.
        if (fadeState == 0 && GameController.instance.musicPlayer.drawCurtain(frameGraphics, true)) {
            fadeState = 1;
        }
        if (fadeState == 2 && GameController.instance.musicPlayer.drawCurtain(frameGraphics, false)) {
            switch (getState()) {
                case MODE_INTRO:
                    fadeState = 0;
                    setState(MODE_FIELD);
                    // Music starts only once the loading curtain has closed, together with the
                    // switch to the field.
                    GameController.instance.musicController.playTrack(MusicPlayer.TRACK_WOMC);
                    break;
                case MODE_FIELD:
                    fadeState = 0;
                    // In the field, a finished fade-out is the exit to the ranch, started by
                    // accepting the key-42 confirm.
                    GameController.instance.showScreen(GameController.SCREEN_RANCH);
                    break;
                default:
                    break;
            }
        }
        // This clip lies wholly left of the screen, so drawTip must set its own clip to show
        // anything.
        frameGraphics.setClip(-100, 0, 10, 10);
        GameController.instance.musicPlayer.drawTip(frameGraphics);
    }

    /**
     * Draws the status bar with the gold amount, then each slot with its hover highlight, and
     * records hoverTool for the key handler. For example, cursor (100, 30) lies inside slot 0's
     * box (94..114, 20..40), so slot 0 shows action 1 and, with an empty hand, hoverTool becomes
     * 0. Slots 0 to 2 show a fixed count of 1; slots 3 and 4 show their counters.
     */
    public void drawToolbar(Graphics g) {
        hoverTool = -1;
        g.drawImage(this.fieldImages[5], 160, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(GameController.instance.musicPlayer.frameImages[2], 148, 2, Graphics.TOP | Graphics.HCENTER);
        GameController.instance.musicPlayer.drawNumber(g, 154, 5, GameController.instance.musicPlayer.gold, 0);
        for (int i = 0; i < toolSlots.length; i++) {
            if (cursorX > toolSlots[i][0] && cursorX < toolSlots[i][0] + 20 && cursorY > toolSlots[i][1] && cursorY < toolSlots[i][1] + 20) {
                this.toolSprites[i].setAction(toolSlots[i][2] + 1);
                if (selectedTool == 0) {
                    hoverTool = i;
                }
            } else {
                this.toolSprites[i].setAction(toolSlots[i][2]);
            }
            this.toolSprites[i].paint(g, toolSlots[i][0], toolSlots[i][1]);
            this.toolSprites[i].nextFrame();
            if (i > 2) {
                g.drawImage(GameController.instance.musicPlayer.iconImages[12], toolSlots[i][0], toolSlots[i][1] + 4, 20);
                GameController.instance.musicPlayer.drawNumberText(g, toolSlots[i][0] + 12, toolSlots[i][1] + 2, GameController.instance.musicPlayer.counters[i], 1);
            } else {
                g.drawImage(GameController.instance.musicPlayer.iconImages[12], toolSlots[i][0], toolSlots[i][1] + 4, 20);
                GameController.instance.musicPlayer.drawNumberText(g, toolSlots[i][0] + 12, toolSlots[i][1] + 2, 1, 1);
            }
        }
        if (hoverTool >= 0) {
            drawToolTip(g, toolSlots[hoverTool][0] + 17, toolSlots[hoverTool][1] + 25);
        }
    }

    /**
     * Shows an arrow on each side where the map extends past the screen, matching the scroll
     * limits in moveCursor. bounceIndex is advanced here, once per frame, for both the arrows and
     * the hand icon drawn earlier in paint. The left and up arrows subtract the offset so they
     * bounce outward.
     */
    public void drawEdgeArrows(Graphics g) {
        if (offsetX < 0) {
            g.drawImage(this.fieldImages[3], 15 - bounceOffsets[bounceIndex], 120 + statusBarHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (-offsetX + 320 < mapWidth) {
            g.drawImage(this.fieldImages[4], 305 + bounceOffsets[bounceIndex], 120 + statusBarHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (offsetY < 0) {
            g.drawImage(this.fieldImages[1], 160, 15 + statusBarHeight - bounceOffsets[bounceIndex], Graphics.VCENTER | Graphics.HCENTER);
        }
        if (-offsetY + 240 < mapHeight) {
            g.drawImage(this.fieldImages[2], 160, 190 + bounceOffsets[bounceIndex], Graphics.VCENTER | Graphics.HCENTER);
        }
        bounceIndex++;
        if (bounceIndex > bounceOffsets.length - 1) {
            bounceIndex = 0;
        }
    }

    /**
     * No cursor is drawn before tutorial step 56. With a tool held, that tool's toolbar sprite is
     * switched to its highlighted action and drawn at the cursor; drawToolbar sets the slot's
     * action again on the next frame.
     */
    public void drawHand(Graphics g) {
        if (GameController.instance.musicPlayer.storyStep >= 56) {
            switch (selectedTool) {
                case 0:
                    handSprite.paint(g, cursorX, cursorY);
                    handSprite.nextFrame();
                    break;
                case 1:
                    toolSprites[0].setAction(toolSlots[0][2] + 1);
                    toolSprites[0].paint(g, cursorX, cursorY);
                    toolSprites[0].nextFrame();
                    break;
                case 2:
                    toolSprites[1].setAction(toolSlots[1][2] + 1);
                    toolSprites[1].paint(g, cursorX, cursorY);
                    toolSprites[1].nextFrame();
                    break;
                case 3:
                    toolSprites[2].setAction(toolSlots[2][2] + 1);
                    toolSprites[2].paint(g, cursorX, cursorY);
                    toolSprites[2].nextFrame();
                    break;
                case 4:
                    toolSprites[3].setAction(toolSlots[3][2] + 1);
                    toolSprites[3].paint(g, cursorX, cursorY);
                    toolSprites[3].nextFrame();
                    break;
                case 5:
                    toolSprites[4].setAction(toolSlots[4][2] + 1);
                    toolSprites[4].paint(g, cursorX, cursorY);
                    toolSprites[4].nextFrame();
                    break;
            }
        }
    }

    public void onHide() {
    }

    /**
     * Called once per loading frame, and each block runs only when loadProgress equals its value.
     * The order matters: fieldImages is allocated at 10 and filled at 20 and 30, and the map
     * and status-bar sizes at 70 are read from images loaded at 10. Any exception is swallowed,
     * leaving the later slots null.
     */
    public void loadResources() {
        try {
            if (loadProgress == 2) {
                needImages = new Image[6];
                for (int i = 0; i < 6; i++) {
                    needImages[i] = Image.createImage("/caidi/xuqiu" + (i + 1) + ".png");
                }
            }
            if (loadProgress == 10) {
                fieldImages = new Image[22];
                fieldImages[0] = Image.createImage("/caidi/caidi.png");
                fieldImages[1] = Image.createImage("/caidi/jiantou3.png");
                fieldImages[2] = Image.createImage("/caidi/jiantou4.png");
                fieldImages[3] = Image.createImage("/caidi/jiantou1.png");
                fieldImages[4] = Image.createImage("/caidi/jiantou2.png");
                fieldImages[5] = Image.createImage("/caidi/statu.png");
            }
            if (loadProgress == 20) {
                fieldImages[6] = Image.createImage("/caidi/zuoruanjian.png");
                fieldImages[7] = Image.createImage("/caidi/youruanjian.png");
                fieldImages[8] = Image.createImage("/caidi/shangdian.png");
                fieldImages[9] = Image.createImage("/caidi/caidan.png");
                fieldImages[10] = Image.createImage("/caidi/tip.png");
                fieldImages[11] = Image.createImage("/caidi/zacao.png");
                fieldImages[12] = Image.createImage("/caidi/xiakuang.png");
                fieldImages[13] = Image.createImage("/caidi/jinqianbuzu.png");
                fieldImages[14] = Image.createImage("/caidi/weijiekai.png");
            }
            if (loadProgress == 30) {
                fieldImages[15] = Image.createImage("/caidi/wenzi.png");
                fieldImages[16] = Image.createImage("/caidi/quxiao.png");
                fieldImages[17] = Image.createImage("/caidi/name19.png");
                fieldImages[18] = Image.createImage("/caidi/name20.png");
                fieldImages[19] = Image.createImage("/caidi/name21.png");
                fieldImages[20] = Image.createImage("/caidi/name22.png");
                fieldImages[21] = Image.createImage("/caidi/name23.png");
            }
            if (loadProgress == 40) {
                // Slots 1 to 4 are built from slot 0's sprite rather than from resource paths;
                // each then gets its own action from toolSlots.
                toolSprites = new AnimatedSprite[5];
                toolSprites[0] = new AnimatedSprite("/caidi/gongju.sprite", "/caidi/gongju.png");
                toolSprites[1] = new AnimatedSprite(toolSprites[0]);
                toolSprites[2] = new AnimatedSprite(toolSprites[0]);
                toolSprites[3] = new AnimatedSprite(toolSprites[0]);
                toolSprites[4] = new AnimatedSprite(toolSprites[0]);
            }
            if (loadProgress == 50) {
                cropSprites = new AnimatedSprite[4];
                // Array index is the growth stage, matching cellGrid[i][1].
                cropSprites[0] = new AnimatedSprite("/caidi/zhongzi.sprite", "/caidi/zhongzi.png");
                cropSprites[1] = new AnimatedSprite("/caidi/erjieduan.sprite", "/caidi/erjieduan.png");
                cropSprites[2] = new AnimatedSprite("/caidi/sanjieduan.sprite", "/caidi/sanjieduan.png");
                cropSprites[3] = new AnimatedSprite("/caidi/sijieduan.sprite", "/caidi/sijieduan.png");
            }
            if (loadProgress == 60) {
                handSprite = new AnimatedSprite("/caidi/shou.sprite", "/caidi/shou.png");
            }
            if (loadProgress == 70) {
                statusBarHeight = fieldImages[5].getHeight();
                mapWidth = fieldImages[0].getWidth();
                mapHeight = fieldImages[0].getHeight();
            }
            if (loadProgress == 80) {

            }
        } catch (Exception e) {
        }
    }

    /**
     * The box width is 25 times one more than textWidth / 25: a 60 px text gives 75 and a 25 px
     * text gives 50. fx is pulled left so the text ends at or before x 310. The text is drawn TOP
     * | LEFT at fy + 12 - FONT_HEIGHT / 2, which centres it in the 25 px box. It reads
     * toolTips[hoverTool], so it is only called while hoverTool is at least 0.
     */
    public void drawToolTip(Graphics g, int fx, int fy) {
        int textWidth = GameConstants.DEFAULT_FONT.stringWidth(toolTips[hoverTool]);
        textWidth = (textWidth < 25 ? 25 : textWidth);
        fx = (fx + textWidth > 310 ? 310 - textWidth : fx);
        g.setColor(0x2B1E31);
        g.fillRect(fx, fy, 25 * (textWidth / 25 + 1), 25);
        g.setColor(0x363145);
        g.drawRect(fx, fy, 25 * (textWidth / 25 + 1), 25);
        g.setColor(0xFFFFFF);
        g.drawString(toolTips[hoverTool], fx + 2, fy + 12 - GameConstants.FONT_HEIGHT / 2, 0x14);
    }

    /**
     * Each unit takes the first plot whose kind is 0 and stores kind + 1, keeping 0 for empty. If
     * no plot is empty, the unit is dropped and cols stays unchanged.
     */
    public void addPlots(int kind, int count) {
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < GameController.instance.musicPlayer.cellGrid.length; j++) {
                if (GameController.instance.musicPlayer.cellGrid[j][0] == 0) {
                    GameController.instance.musicPlayer.cellGrid[j][0] = kind + 1;
                    GameController.instance.musicPlayer.cols--;
                    break;
                }

            }
        }
    }

    /**
     * Draws each plot whose kind is nonzero: the image at fieldImages[11] when its stage is -1,
     * otherwise the crop sprite for its stage. A need bubble is added when cellGrid[i][3] is above
     * 0. The bubble bobs by cellGrid[i][4], which counts 0 to 31 and wraps; for example, a count
     * of 13 selects entry 3, offset (-4, 0). Each crop sprite advances once per frame, then the
     * wither animation is drawn on top.
     */
    public void drawPlots(Graphics g) {
        for (int i = 0; i < GameController.instance.musicPlayer.cellGrid.length; i++) {
            if (GameController.instance.musicPlayer.cellGrid[i][0] > 0) {
                if (GameController.instance.musicPlayer.cellGrid[i][1] == -1) {
                    g.drawImage(fieldImages[11], plotPositions[i][0] + offsetX, plotPositions[i][1] + offsetY, GameConstants.ANCHOR_CENTER);
                } else {
                    cropSprites[GameController.instance.musicPlayer.cellGrid[i][1]].paint(g, plotPositions[i][0] + offsetX, plotPositions[i][1] + offsetY);
                }
                if (GameController.instance.musicPlayer.cellGrid[i][3] > 0) {
                    // The bubble background needImages[0] is drawn first and the need icon
                    // needImages[need] over it, so the need must be within 1..5.
                    g.drawImage(needImages[0], plotPositions[i][0] + offsetX + 5 + bobOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][0], plotPositions[i][1] + offsetY - 35 + bobOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][1], 0x14);
                    g.drawImage(needImages[GameController.instance.musicPlayer.cellGrid[i][3]], plotPositions[i][0] + offsetX + 5 + 15 + bobOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][0], plotPositions[i][1] + offsetY - 35 + 12 + bobOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][1], GameConstants.ANCHOR_CENTER);
                    GameController.instance.musicPlayer.cellGrid[i][4]++;
                    if (GameController.instance.musicPlayer.cellGrid[i][4] > bobOffsets.length * 4 - 1) {
                        GameController.instance.musicPlayer.cellGrid[i][4] = 0;
                    }
                }
            }
        }
        cropSprites[0].nextFrame();
        cropSprites[1].nextFrame();
        cropSprites[2].nextFrame();
        cropSprites[3].nextFrame();
        drawWither(g);
    }

    public int plotIndexAt() {
        int result = -1;
        // Plot centres are 46 px apart across and 38 px down. The cursor counts only within half
        // that (23 px across, 19 px down) outside the outer plot centres, in screen coordinates;
        // anywhere else gives -1.
        if (cursorX > plotPositions[0][0] + offsetX - 23 && cursorX < plotPositions[2][0] + offsetX + 23
                && cursorY > plotPositions[0][1] + offsetY - 19 && cursorY < plotPositions[6][1] + offsetY + 19) {
            // Row is (cursorY - 275 - offsetY + 19) / 38 and column is (cursorX - 236 - offsetX +
            // 23) / 46. For example, a cursor on plot 4's centre (282 + offsetX, 313 + offsetY)
            // gives row 57 / 38 = 1 and column 69 / 46 = 1, so index 1 * 3 + 1 = 4.
            result = (cursorY - plotPositions[1][1] - offsetY + 19) / 38 * 3
                    + (cursorX - plotPositions[0][0] - offsetX + 23) / 46;
        }
        return result;
    }

    public void onEnter() {
    }

    public void useToolOnPlot() {
        int cell = plotIndexAt();
        // cellGrid[cell][3] is also the needed-action marker: a tool works only on a plot whose need
        // equals its number. A result of -1, a cell at or beyond minLevel, or an empty hand does
        // nothing.
        if (cell >= 0 && cell < GameController.instance.musicPlayer.minLevel && GameController.instance.musicPlayer.cellGrid[cell][3] == selectedTool) {
            switch (selectedTool) {
                // Harvest: the plot gets stage -1 and now needs tool 2, so it must be hoed before
                // its kind is cleared. The yield, seedTable[cropType + 4][3] parsed as an int,
                // goes into farmData as item 33 + cropType at once; the flying icon only shows it.
                case 1:
                    GameController.instance.musicPlayer.cellGrid[cell][1] = -1;
                    GameController.instance.musicPlayer.cellGrid[cell][3] = 2;
                    // Tools 1 to 3 are not used up while slots[5] is nonzero.
                    if (GameController.instance.musicPlayer.slots[5] == 0) {
                        GameController.instance.musicPlayer.counters[0]--;
                    }
                    // A count of 0 returns to the bare hand. While slots[5] is set the count
                    // does not drop, so the tool stays in hand.
                    if (GameController.instance.musicPlayer.counters[0] == 0) {
                        selectedTool = 0;
                    }
                    // The flight starts at the plot's current screen position. The -1 steps make
                    // drawFlyingCrop compute them once the rise ends.
                    flyingCrop = true;
                    cropType = GameController.instance.musicPlayer.cellGrid[cell][0];
                    flyX = plotPositions[cell][0] + offsetX;
                    flyY = plotPositions[cell][1] + offsetY;
                    flyPhase = 0;
                    riseDistance = 0;
                    flyStepX = -1;
                    flyStepY = -1;
                    GameController.instance.musicPlayer.farmData.addItem(34 + cropType - 1, Integer.parseInt(GameController.instance.musicPlayer.seedTable[cropType - 1 + 5][3]));
                    break;
                case 2:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "您已成功锄草！";
                    // Kind 0 marks the plot empty so addPlots can reuse it, hence cols++.
                    GameController.instance.musicPlayer.cellGrid[cell][0] = 0;
                    GameController.instance.musicPlayer.cellGrid[cell][1] = 0;
                    GameController.instance.musicPlayer.cellGrid[cell][3] = 0;
                    if (GameController.instance.musicPlayer.slots[5] == 0) {
                        GameController.instance.musicPlayer.counters[1]--;
                    }
                    GameController.instance.musicPlayer.cols++;
                    if (GameController.instance.musicPlayer.counters[1] == 0) {
                        selectedTool = 0;
                    }
                    break;
                // Watering only clears the need; the stage and kind stay as they are.
                case 3:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "您已成功浇水！";
                    GameController.instance.musicPlayer.cellGrid[cell][3] = 0;
                    if (GameController.instance.musicPlayer.slots[5] == 0) {
                        GameController.instance.musicPlayer.counters[2]--;
                    }
                    if (GameController.instance.musicPlayer.counters[2] == 0) {
                        selectedTool = 0;
                    }
                    break;
                // Fertiliser moves the crop one growth stage on and plays drawWither's animation
                // over this plot.
                case 4:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "您已成功施肥！";
                    witherPlot = cell;
                    GameController.instance.musicPlayer.cellGrid[cell][1]++;
                    GameController.instance.musicPlayer.cellGrid[cell][3] = 0;
                    // Fertiliser and pesticide are always used up, whatever slots[5] holds.
                    GameController.instance.musicPlayer.counters[selectedTool - 1]--;
                    if (GameController.instance.musicPlayer.counters[selectedTool - 1] == 0) {
                        selectedTool = 0;
                    }
                    break;
                case 5:
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "您已成功杀虫！";
                    GameController.instance.musicPlayer.cellGrid[cell][3] = 0;
                    GameController.instance.musicPlayer.counters[selectedTool - 1]--;
                    if (GameController.instance.musicPlayer.counters[selectedTool - 1] == 0) {
                        selectedTool = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Creates the sprite on first use and keeps it. Each frame draws it at the plot's current
     * screen position and advances it, then clears witherPlot once it reaches its last frame,
     * which ends the animation.
     */
    public void drawWither(Graphics g) {
        if (witherPlot >= 0) {
            if (witherSprite == null) {
                witherSprite = new AnimatedSprite("/caidi/siwang.sprite", "/caidi/siwang.png");
            }
            witherSprite.paint(g, plotPositions[witherPlot][0] + offsetX, plotPositions[witherPlot][1] + offsetY);
            witherSprite.nextFrame();
            if (witherSprite.getFrame() >= witherSprite.getFrameCount() - 1) {
                witherPlot = -1;
            }
        }
    }

    /**
     * Loads kuang1 to kuang9 into frameImages[0..8], then the two small arrows. A failed load ends
     * the method and leaves the later entries null.
     */
    public void loadFrameImages() {
        try {
            frameImages = new Image[9];
            for (int i = 0; i < frameImages.length; i++) {
                frameImages[i] = Image.createImage("/caidi/kuang" + (i + 1) + ".png");
            }
            smallArrowImages = new Image[2];
            smallArrowImages[0] = Image.createImage("/caidi/xiaojiantou1.png");
            smallArrowImages[1] = Image.createImage("/caidi/xiaojiantou2.png");
        } catch (Exception e) {
        }
    }

    /**
     * Animates a harvest in three phases. The crop rises 3 px per frame for 20 frames (60 px),
     * flies to (300, 220) with per-axis steps, then the collect sprite plays there. Until both
     * axes arrive, the crop icon is drawn BOTTOM | RIGHT at the flying point, with iconImages[12]
     * and the yield BOTTOM | LEFT beside it. When the collect sprite reaches its last frame, it is
     * dropped, flyingCrop clears, and a message names the crop and yield from seedTable row
     * cropType + 4.
     */
    public void drawFlyingCrop(Graphics g) {
        if (flyingCrop) {
            if (riseDistance < 60) {
                riseDistance += 3;
                flyY -= 3;
            } else {
                // Each step is worked out once, as a seventh of the remaining distance but at least
                // 1; -1 means not yet computed. For example, flyX 200 gives step 14 and reaches 300
                // on the eighth step, through the clamp. An axis that starts at or past its target
                // is clamped to it on the first step, so each axis arrives exactly once; its step is
                // then 0.
                if (flyStepX < 0) {
                    flyStepX = Math.max((300 - flyX) / 7, 1);
                }
                if (flyStepY < 0) {
                    flyStepY = Math.max((220 - flyY) / 7, 1);
                }
                if (flyStepX > 0) {
                    flyX += flyStepX;
                    if (flyX >= 300) {
                        flyX = 300;
                        flyStepX = 0;
                        // flyPhase counts arrivals, so whichever axis arrives second moves it to
                        // 2.
                        if (flyPhase == 1) {
                            flyPhase = 2;
                        } else {
                            flyPhase = 1;
                        }
                    }
                }
                if (flyStepY > 0) {
                    flyY += flyStepY;
                    if (flyY >= 220) {
                        flyY = 220;
                        flyStepY = 0;
                        if (flyPhase == 1) {
                            flyPhase = 2;
                        } else {
                            flyPhase = 1;
                        }
                    }
                }
            }
            if (flyPhase < 2) {
                g.drawImage(GameController.instance.musicPlayer.cropIcons[34 + cropType - 1], flyX, flyY, 0x28);
                g.drawImage(GameController.instance.musicPlayer.iconImages[12], flyX + 2, flyY, 0x24);
                GameController.instance.musicPlayer.drawNumber(g, flyX + 9, flyY - 7, Integer.parseInt(GameController.instance.musicPlayer.seedTable[cropType - 1 + 5][3]), 1);
            } else {
                // Created fresh for each harvest and set to null when the animation ends.
                if (collectSprite == null) {
                    collectSprite = new AnimatedSprite("/caidi/chidaoju.sprite", "/caidi/chidaoju.png");
                }
                collectSprite.paint(g, 300, 220);
                collectSprite.nextFrame();
                if (collectSprite.getFrame() >= collectSprite.getFrameCount() - 1) {
                    collectSprite = null;
                    flyingCrop = false;
                    GameController.instance.musicPlayer.messageShown = true;
                    GameController.instance.musicPlayer.message = "收获成功，获得" + GameController.instance.musicPlayer.seedTable[cropType - 1 + 5][2]
                            + GameController.instance.musicPlayer.seedTable[cropType - 1 + 5][3] + "个";
                }
            }
        }
    }
}
