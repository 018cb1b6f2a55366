/*
 * Runs the farm field screen. A loading phase pulls in images in stages. After that it shows a
 * scrolling map of nine crop plots, a five-tool bar, a cursor, and slide-in panels for the menu,
 * mail, seed bag, stats, animals, tasks and payment. Nearly all game state lives on
 * GameController.instance.musicPlayer, which onKeyPressed, update and paint read and write
 * directly. Key presses mostly set flags such as pressDirection, selectedTool or confirmVisible,
 * and update turns pressDirection into cursor and map movement on each call. paint also finishes
 * transitions, switching mode when a panel reports it has slid shut or a fade completes, so those
 * mode changes depend on paint running.
 */
package app.text;

import sprite.AnimatedSprite;
import J2ME.Screen;
import app.purchase.GameController;
import app.purchase.MusicPlayer;
import app.screens.GameConstants;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen whose mode field selects both the key handling in onKeyPressed and the panel drawn by
 * paint; both pointer callbacks are empty, so only keys drive it.
 */
public class FarmScreen implements Screen {
	int lastKeyCode;
	private int mode;
	Graphics canvasGraphics;
	Image[] tileImages;
	/**
	 * Map offset in pixels where the field image's top-left corner is drawn; updateScroll moves it
	 * in scrollStep steps and clamps it at 0 and at 176 minus mapWidth.
	 */
	int scrollX;
	/**
	 * Vertical map offset, which updateScroll clamps between 208 minus mapHeight and 0 while the
	 * player scrolls.
	 */
	int scrollY;
	/**
	 * Field image size, read at loadStep 70; until then both are 0, which makes the right and down
	 * tests in updateScroll and drawEdgeArrows false, so no scrolling or arrows that way.
	 */
	int mapWidth;
	int mapHeight;
	/**
	 * Pixels the cursor or the map moves per update while a direction is held.
	 */
	int scrollStep;
	/**
	 * Height of the status bar image, used to push the left, right and up arrows below it; 0 until
	 * loadStep 70.
	 */
	int statusBarHeight;
	/**
	 * Held direction: 0 up, 1 down, 2 left, 3 right, -1 none. onKeyPressed sets it on press and
	 * clears it only on NO_KEY, so movement repeats on every update until that event arrives.
	 */
	int pressDirection;
	/**
	 * Distance the cursor keeps from the top, left and right edges; at that distance the map
	 * scrolls instead of the cursor moving.
	 */
	int scrollMargin;
	/**
	 * Loading progress: paint raises it by 2 from 0 to 100, then parks it at 102, which ends the
	 * loading branch of paint for good.
	 */
	int loadStep;
	/**
	 * Curtain state: 0 fading in, 1 idle, 2 fading out; paint acts on the current mode when a
	 * fade-out completes.
	 */
	int fadeState;
	/**
	 * Passed to slidePopup on every menu frame; 1 asks the menu to slide shut, after which paint
	 * returns to the field.
	 */
	int pendingAction;
	/**
	 * Per tool slot: screen x, screen y and the sprite action for the idle look; that action plus
	 * one is the highlighted look used when hovered or carried.
	 */
	int[][] toolSlots;
    int bobOffsets[];
    int bobIndex;
	/**
	 * Cursor position in screen pixels on the 176 by 208 canvas, not map coordinates; the scroll
	 * offset is added to plot positions whenever they are compared with it.
	 */
	int cursorX;
	int cursorY;
	/**
	 * 0 means the hand; 1 to 5 carry the tool at toolSlots index value minus one, whose remaining
	 * uses are counters[selectedTool - 1].
	 */
	int selectedTool;
    Image[] gameImages;
    Image requirementImages[];
	AnimatedSprite[] toolSprites;
	AnimatedSprite handSprite;
    AnimatedSprite cropSprites[];
    String[] toolDescriptions;
    int tickCounter;
	/**
	 * Toolbar slot under the cursor while the hand is selected, otherwise -1.
	 */
	int hoveredSlot;
    /**
     * Plot centres in map pixels, three per row in row-major order, so index row * 3 + column
     * matches getPlotIndex and the rows of cellGrid.
     */
    int[][] plotPositions;
    /**
     * Eight points on a small ring, at most 4 px from the centre, stepped through to move the
     * requirement bubble.
     */
    int plantOffsets[][];
    int loadFlag;
    /**
     * Plot over which drawDeadPlant plays its animation, or -1 when none is playing.
     */
    int deadPlotIndex;
    AnimatedSprite deadSprite;
	Image frameImages[];
    Image[] arrowImages;
    /**
     * Harvest flight state: set by tool 1 in useToolOnPlot and consumed by drawFlyingItem; itemX
     * and itemY are screen pixels and itemId is the harvested cell value.
     */
    boolean itemAnimating;
    AnimatedSprite deliverySprite;
    int itemX;
    int itemY;
    int animTicks;
    /**
     * Counts how many axes of the flight have reached the corner target: 0, 1, then 2, at which
     * point the delivery sprite replaces the icon.
     */
    int animPhase;
    /**
     * Per-frame movement toward the corner; -1 means not yet computed and 0 means that axis has
     * arrived.
     */
    int stepX;
    int stepY;
    int itemId;
	/**
	 * The modes onKeyPressed and paint switch on: 0 loading, 2 field, 3 field menu, 4 mail,
	 * 5 seed bag, 6 stats panel, 7 animal list, 8 task panel, 9 pay menu. No mode 1 is set.
	 */
	public static final int MODE_INTRO = 0;
	public static final int MODE_SOW = 1;
	public static final int MODE_FIELD = 2;
	public static final int MODE_MENU = 3;
	public static final int MODE_MAIL = 4;
	public static final int MODE_SEED_BAG = 5;
	public static final int MODE_STATS = 6;
	public static final int MODE_ANIMALS = 7;
	public static final int MODE_TASK = 8;
	public static final int MODE_PAY_MENU = 9;
	/**
	 * Starts in the loading mode with the hand selected and the cursor at (88, 104), mid-screen.
	 * loadStep is still 0, so the loadImages call at the end matches no stage; paint loads the
	 * images over later frames.
	 */
	public FarmScreen() {
		this.scrollStep = 5;
		this.pressDirection = -1;
		this.mode = MODE_INTRO;
        this.animPhase = 0;
		this.scrollMargin = 15;
        this.pendingAction = 0;
        this.toolSlots = new int[][]{{22, 20, 0}, {56, 40, 2}, {89, 40, 4}, {122, 40, 6}, {154, 20, 8}};
        // One entry per frame, a 12-frame cycle of 0..2 px. drawEdgeArrows advances bobIndex,
        // after the hint image in paint has already used it in the same frame.
        this.bobOffsets = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1};
        this.cursorX = 88;
        this.cursorY = 104;
        // Indexed by hoveredSlot, one entry per tool slot, for the label drawSlotLabel shows.
        this.toolDescriptions = new String[]{"用于收割", "用于种耕、除草、疏松", "用于浇水", "用于提升阶段", "用于杀虫"};
        this.plotPositions = new int[][]{{236, 275}, {282, 275}, {328, 275}, {236, 313}, {282, 313}, {328, 313}, {236, 351}, {282, 351}, {328, 351}};
        this.plantOffsets = new int[][]{{2, -2}, {0, -4}, {-2, -2}, {-4, 0}, {-2, 2}, {0, 4}, {2, 2}, {4, 0}};
        this.loadFlag = 0;
        this.deadPlotIndex = -1;
		this.lastKeyCode = -1;
        // Entering at story step 52 switches the farm tutorial on; advanceTutorial then drives it
        // from update.
        if(GameController.instance.musicPlayer.storyStep == 52) GameController.instance.musicPlayer.tutorialActive = true;
		GameController.instance.lastScreen = 2;
		// With scrollX -200 the plot grid, map columns 213 to 374, lands on screen columns 13 to
		// 174, inside the 176 px width.
		this.scrollX = -200;
		// Likewise scrollY -242 puts the plot grid rows, map 256 to 370, on screen rows 14 to 128.
		this.scrollY = -242;
		this.loadImages();
	}
	
	public void onPointerPressed(final int x, final int y) {
	}
	
	public void onPointerReleased(final int x, final int y) {
	}


	/**
	 * Checks run in a fixed order, each returning early: while actionReady is set every key is
	 * swallowed, and only fire or 5 clears it; an open dialogue takes the key; at story step 53
	 * field keys raise action 31. Only then does the mode decide what the key means. Keys 50, 52,
	 * 53, 54 and 56 are the character codes of 2, 4, 5, 6 and 8, used as a second set of arrows
	 * and fire.
	 */
	public void onKeyPressed(final int key) {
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
		// Right soft and the release event still pass at step 53, so the menu can still open and a
		// held direction still stops.
		if (GameController.instance.musicPlayer.storyStep == 53 && this.getMode() == MODE_FIELD && key != GameConstants.KEY_RIGHT_SOFT && key != GameConstants.NO_KEY) {
			GameController.instance.musicPlayer.actionReady = true;
			GameController.instance.musicPlayer.actionCode = 31;
			return;
		}
		switch (this.getMode()) {
		case MODE_FIELD: {
			switch (key) {
			// Closes the prompt if one is up; otherwise opens the menu with pendingAction 0, so it
			// slides open rather than shut.
			case GameConstants.KEY_RIGHT_SOFT: {
				if (GameController.instance.musicPlayer.confirmVisible) {
					GameController.instance.musicPlayer.confirmVisible = false;
					break;
				}
				pendingAction = 0;
                this.setMode(MODE_MENU);
				break;
			}
			// With the prompt up the left soft key accepts it: fadeState 2 starts a fade-out that
			// paint, still in the field mode, turns into the move to SCREEN_RANCH. The '*' key
			// below raises this prompt with confirmIndex 3. Otherwise the pay menu opens with
			// lastUpdate cleared.
			case GameConstants.KEY_LEFT_SOFT: {
				if (GameController.instance.musicPlayer.confirmVisible) {
					GameController.instance.musicPlayer.confirmVisible = false;
					this.fadeState = 2;
					break;
				}
				GameController.instance.musicPlayer.lastUpdate = 0;
                this.setMode(MODE_PAY_MENU);
				break;
			}

			// With the hand selected, fire first picks up the hovered toolbar tool; hoveredSlot
			// comes from the last drawToolbar call. Otherwise fire applies the carried tool to the
			// plot under the cursor.
			case GameConstants.KEY_FIRE:
			case 53: {
				if (selectedTool == 0 && this.hoveredSlot >= 0) {
					selectedTool = this.hoveredSlot + 1;
					break;
				}
				this.useToolOnPlot();
				break;
			}
			// Direction keys only record pressDirection; updateScroll does the moving on each
			// update.
			case GameConstants.KEY_RIGHT:
			case 54: {
				this.pressDirection = 3;
				break;
			}
			case GameConstants.KEY_LEFT:
			case 52: {
				this.pressDirection = 2;
				break;
			}
            case GameConstants.KEY_DOWN:
            case 56: {
                this.pressDirection = 1;
                break;
            }
			case GameConstants.KEY_UP:
			case 50: {
				this.pressDirection = 0;
				break;
			}

			// Raises the prompt that the left soft key above turns into a fade to the ranch.
			case '*': {
				GameController.instance.musicPlayer.confirmVisible = true;
				GameController.instance.musicPlayer.confirmIndex = 3;
				break;
			}
			// Drops the carried tool back to the hand without changing any counter.
			case '0': {
				selectedTool = 0;
				break;
			}
			case '7': {
				GameController.instance.musicPlayer.hasNewMail = false;
                this.setMode(MODE_MAIL);
				break;
			}
			case GameConstants.NO_KEY: {
				this.pressDirection = -1;
				break;
			}
			}
			break;
		}
		case MODE_MENU: {
			switch (key) {
            case GameConstants.KEY_RIGHT_SOFT: {
                // At story step 54 right soft is blocked and raises action 32 instead.
                if (GameController.instance.musicPlayer.storyStep == 54) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 32;
                    break;
                }
                // Cancelling the prompt also closes the menu back to the field and drops popImages.
                if (GameController.instance.musicPlayer.confirmVisible) {
                    GameController.instance.musicPlayer.confirmVisible = false;
                    GameController.instance.musicPlayer.popupSlide = 0;
                    GameController.instance.musicPlayer.popupRow = 0;
                    GameController.instance.musicPlayer.popupPage = 0;
                    this.setMode(MODE_FIELD);
                    GameController.instance.musicPlayer.popImages = null;
                    break;
                }
                // Outside a prompt, right soft asks the menu to close only when popupSlide equals
                // 101; pressed earlier, the key does nothing.
                if (GameController.instance.musicPlayer.popupSlide == 101) pendingAction = 1;
                break;
            }
			case GameConstants.KEY_LEFT_SOFT:
			case GameConstants.KEY_FIRE:
			case 53: {
                // The menu entry index is popupRow + popupPage * popupPageSize. During tutorial step
                // 53 only entry 3, the seed list, is let through.
                if (GameController.instance.musicPlayer.storyStep == 53 && GameController.instance.musicPlayer.popupRow + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize != 3) {
					GameController.instance.musicPlayer.actionReady = true;
					GameController.instance.musicPlayer.actionCode = 32;
					break;
				}
                // This confirm prompt comes from menu entry 8 (confirmIndex 0). Accepting it leaves
                // the farm for screen 3 after stopping musicController.
                if (GameController.instance.musicPlayer.confirmVisible) {
                    GameController.instance.musicPlayer.popupSlide = 0;
                    GameController.instance.musicPlayer.confirmVisible = false;
                    GameController.instance.musicPlayer.popupPage = 0;
                    GameController.instance.musicPlayer.reset();
                    GameController.instance.musicController.stopTrack();
                    GameController.instance.showScreen(GameController.SCREEN_MENU);
                    break;
                }
                // Selections count only once popupSlide reaches 90 and idleStep is 0. Entry 0,
                // like -7 above, also needs popupSlide at exactly 101 before setting
                // pendingAction. Paint then animates the menu shut and returns to mode 2.
                if(GameController.instance.musicPlayer.popupSlide >= 90  && GameController.instance.musicPlayer.idleStep == 0) {
                    switch (GameController.instance.musicPlayer.popupRow + GameController.instance.musicPlayer.popupPage * GameController.instance.musicPlayer.popupPageSize) {
                        case 0: {
                            if(GameController.instance.musicPlayer.popupSlide == 101) pendingAction = 1;
                            break;
                        }
                        // Entry 1 calls saveData with 1 and then 2, then raises action 69.
                        case 1: {
                            GameController.instance.musicPlayer.saveData(1);
                            GameController.instance.musicPlayer.saveData(2);
                            GameController.instance.musicPlayer.actionReady = true;
                            GameController.instance.musicPlayer.actionCode = 69;
                            break;
                        }
                        // Entries 2, 4 and 5 open a sliding panel, resetting popupSlide and
                        // setting both popup flags; entry 3, the seed bag, resets popupSlide only.
                        case 2: {
                            GameController.instance.musicPlayer.popupSlide = 0;
                            this.setMode(MODE_STATS);
                            GameController.instance.musicPlayer.popupVisible = true;
                            GameController.instance.musicPlayer.popupOpening = true;
                            break;
                        }
                        case 3: {
                            GameController.instance.musicPlayer.popupSlide = 0;
                            this.setMode(MODE_SEED_BAG);
                            break;
                        }
                        case 4: {
                            GameController.instance.musicPlayer.popupSlide = 0;
                            this.setMode(MODE_ANIMALS);
                            GameController.instance.musicPlayer.popupVisible = true;
                            GameController.instance.musicPlayer.popupOpening = true;
                            break;
                        }
                        case 5: {
                            GameController.instance.musicPlayer.popupSlide = 0;
                            this.setMode(MODE_TASK);
                            GameController.instance.musicPlayer.popupVisible = true;
                            GameController.instance.musicPlayer.popupOpening = true;
                            break;
                        }
                        // Entries 6 and 7 leave for the help and settings screens after setting
                        // returnScreen to 4 and 3 respectively and lastScreen to 2.
                        case 6: {
                            GameController.instance.musicPlayer.popupVisible = true;
                            GameController.instance.musicPlayer.popupOpening = true;
                            GameController.instance.lastScreen = 2;
                            GameController.instance.musicPlayer.popupSlide = 0;
                            GameController.instance.musicPlayer.returnScreen = 4;
                            GameController.instance.showScreen(GameController.SCREEN_HELP);
                            break;
                        }
                        case 7: {   
                            GameController.instance.musicPlayer.popupVisible = true;
                            GameController.instance.musicPlayer.popupOpening = true;
                            GameController.instance.lastScreen = 2;
                            GameController.instance.musicPlayer.popupSlide = 0;
                            GameController.instance.musicPlayer.returnScreen = 3;
                            GameController.instance.showScreen(GameController.SCREEN_SETTINGS);
                            break;
                        }
                        case 8: {
                            GameController.instance.musicPlayer.confirmVisible = true;
                            GameController.instance.musicPlayer.confirmIndex = 0;
                            break;
                        }
                    }
                }
                break;
			}
            // Left and right change the page and up and down change the row; together they form
            // the entry index popupRow + popupPage * popupPageSize used above.
            case GameConstants.KEY_RIGHT: case '6': { // Right
                GameController.instance.musicPlayer.nextPopupPage();
                break;
            }
            case GameConstants.KEY_LEFT: case '4': { // Left
                GameController.instance.musicPlayer.previousPopupPage();
                break;
            }
            case GameConstants.KEY_DOWN: case '8': { // Down
                GameController.instance.musicPlayer.nextPopupRow();
                break;
            }
            case GameConstants.KEY_UP: case '2': { // Up
                GameController.instance.musicPlayer.previousPopupRow();
                break;
            }
			}
			break;
		}
		// Right soft moves mailState 2 to 3, or at mailState 0 starts the slide shut, which paint
		// finishes by returning to the field. Other mail states ignore it.
		case MODE_MAIL: {
			switch (key) {
            case GameConstants.KEY_RIGHT_SOFT: {
                if (GameController.instance.musicPlayer.mailState == 2) {
                    GameController.instance.musicPlayer.mailState = 3;
                    break;
                }
                if (GameController.instance.musicPlayer.mailState == 0) {
                    GameController.instance.musicPlayer.closing = true;
                    GameController.instance.musicPlayer.popupOpening = false;
                    break;
                }
                break;
            }
			// Left soft, fire and 5 all call deleteMessage.
			case GameConstants.KEY_LEFT_SOFT:
			case GameConstants.KEY_FIRE:
			case 53: {
				GameController.instance.musicPlayer.deleteMessage();
				break;
			}
			case GameConstants.KEY_DOWN:
			case '8': {
				GameController.instance.musicPlayer.scrollDown();
				break;
			}
			case GameConstants.KEY_UP:
			case '2': {
				GameController.instance.musicPlayer.scrollUp();
				break;
			}
			}
			break;
		}
		case MODE_SEED_BAG: {
			switch (key) {
            // Right soft dismisses a prompt first. At story step 53 it raises action 33 instead of
            // closing, so the bag stays open until a seed is confirmed.
            case GameConstants.KEY_RIGHT_SOFT:{
                if (GameController.instance.musicPlayer.confirmVisible) {
                    GameController.instance.musicPlayer.confirmVisible = false;
                    break;
                }
                if (GameController.instance.musicPlayer.storyStep == 53) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 33;
                    break;
                }
                GameController.instance.musicPlayer.closing = true;
                GameController.instance.musicPlayer.popupOpening = false;
                break;
            }
            case GameConstants.KEY_LEFT_SOFT:
			case GameConstants.KEY_FIRE:
			case 53: {
				// Accepting removes one pickedId through farmData.removeItem with store 0 and sows
				// pickedId - 46 with placeItems. Example: pickedId 47 gives itemIndex 1, stored as
				// cell value 2. At step 53 the step moves to 54 and the bag starts closing, which
				// paint turns into a return to the field rather than the menu.
				if (GameController.instance.musicPlayer.confirmVisible) {
					if (GameController.instance.musicPlayer.storyStep == 53) {
						++GameController.instance.musicPlayer.storyStep;
						GameController.instance.musicPlayer.closing = true;
						GameController.instance.musicPlayer.popupOpening = false;
					}
					GameController.instance.musicPlayer.confirmVisible = false;
					GameController.instance.musicPlayer.farmData.removeItem(0, GameController.instance.musicPlayer.pickedId, 1);
					this.placeItems(GameController.instance.musicPlayer.pickedId - 46, 1);
					break;
				}
                GameController.instance.musicPlayer.updateTurn();
				break;
			}

			case GameConstants.KEY_RIGHT:
			case '6': {
				GameController.instance.musicPlayer.bagRight();
				break;
			}
			case GameConstants.KEY_LEFT:
			case '4': {
				GameController.instance.musicPlayer.bagLeft();
				break;
			}
			case GameConstants.KEY_DOWN:
			case '8': {
				GameController.instance.musicPlayer.bagDown();
				break;
			}
			case GameConstants.KEY_UP:
			case '2': {
				GameController.instance.musicPlayer.bagUp();
				break;
			}
			}
			break;
		}
		// The stats and task panels react only to right soft, which starts the slide shut.
		case MODE_STATS:
		case MODE_TASK: {
			switch (key) {
            case GameConstants.KEY_RIGHT_SOFT: {
                GameController.instance.musicPlayer.closing = true;
                GameController.instance.musicPlayer.popupOpening = false;
                break;
            }
			}
			break;
		}
		// Down calls increaseWorkers and up calls decreaseWorkers; right soft closes the list.
		case MODE_ANIMALS: {
			switch (key) {
            case GameConstants.KEY_RIGHT_SOFT: {
                GameController.instance.musicPlayer.closing = true;
                GameController.instance.musicPlayer.popupOpening = false;
                break;
            }
			case GameConstants.KEY_DOWN:
			case '8': {
				GameController.instance.musicPlayer.increaseWorkers();
				break;
			}
			case GameConstants.KEY_UP:
			case '2': {
				GameController.instance.musicPlayer.decreaseWorkers();
				break;
			}
			}
			break;
		}
		// Right soft returns straight to the field without any slide; fire confirms the
		// highlighted option.
		case MODE_PAY_MENU: {
			switch (key) {
			case GameConstants.KEY_RIGHT_SOFT: {
				this.setMode(MODE_FIELD);
				break;
			}
			case GameConstants.KEY_LEFT_SOFT:
			case GameConstants.KEY_FIRE:
			case 53: {
				GameController.instance.musicPlayer.confirmOption();
				break;
			}
			case GameConstants.KEY_DOWN:
			case '8': {
				GameController.instance.musicPlayer.nextOption();
				break;
			}
			case GameConstants.KEY_UP:
			case '2': {
				GameController.instance.musicPlayer.prevOption();
				break;
			}
			}
			break;
		}
		}
	}
	
	/**
	 * Only stores the mode; callers set any popup flags and offsets the new mode needs.
	 */
	public void setMode(final int m) {
		this.mode = m;
	}
	
	public int getMode() {
		return this.mode;
	}
	
	/**
	 * Moves the cursor or map first, then advances plots, the clock and the animals on
	 * musicPlayer. The tutorial advances only while the field is showing, so an open panel pauses
	 * it. onHide is empty here.
	 */
	public void update() {
		this.updateScroll();
		GameController.instance.musicPlayer.updatePlots();
		GameController.instance.musicPlayer.tickClock();
        GameController.instance.musicPlayer.updateAnimals();
		this.onHide();
		switch (this.getMode()) {
		case MODE_FIELD: {
			this.advanceTutorial();
			break;
		}

		}
	}

	/**
	 * Steps advance one per frame: 52 shows hint 29, 53 waits for the seed confirm in onKeyPressed,
	 * 54 shows hint 30, and 55 ends the tutorial and opens the reward panel.
	 */
	public void advanceTutorial() {
		// All three flags gate the tutorial, and each step below returns after its change, so at
		// most one step passes per call.
		if (GameController.instance.musicPlayer.tutorialEnabled && !GameController.instance.musicPlayer.dialogueOpen && GameController.instance.musicPlayer.tutorialActive) {
			if (GameController.instance.musicPlayer.storyStep == 52) { // Farm tutorial phase
				this.showHint(29);
				++GameController.instance.musicPlayer.storyStep;
				return;
			}
			if (GameController.instance.musicPlayer.storyStep == 53) {
			}
			if (GameController.instance.musicPlayer.storyStep == 54) {
				this.showHint(30);
				++GameController.instance.musicPlayer.storyStep;
				return;
			}
			// Step 55 moves to 56, which also lets drawActiveTool draw at the cursor. It switches
			// the tutorial off and opens the task panel with task type 2.
			if (GameController.instance.musicPlayer.storyStep == 55) {
				++GameController.instance.musicPlayer.storyStep;
				GameController.instance.musicPlayer.setTaskType(2);
				GameController.instance.musicPlayer.tutorialActive = false;
                this.setMode(MODE_TASK);
				GameController.instance.musicPlayer.popupVisible = true;
				GameController.instance.musicPlayer.popupOpening = true;
				return;
			}
		}
	}

	public void showHint(final int id) {
		GameController.instance.musicPlayer.showTexts(id);
	}
	
	/**
	 * The cursor moves first, and the map scrolls only once the cursor has reached its limit.
	 * Example, moving up with margin 15 and step 5: cursorY 18 becomes 13 and is clamped to 15;
	 * from then on each update adds 5 to scrollY until it reaches 0. Each case clamps its value,
	 * so the map never shows past its edge.
	 */
	public void updateScroll() {
		switch (this.pressDirection) {
		case 0: { 
			if (this.cursorY > this.scrollMargin) {
				this.cursorY -= this.scrollStep;
				if (this.cursorY < this.scrollMargin) {
					this.cursorY = this.scrollMargin;
				}
				break;
			}
			if (this.scrollY < 0) { 
				this.scrollY += this.scrollStep;
				if (this.scrollY > 0) {
					this.scrollY = 0;
				}
			}
			break;
		}
		case 1: { 
			// The lower cursor limit is a fixed 148, not 208 minus scrollMargin.
			if (this.cursorY < 148) {
				this.cursorY += this.scrollStep;
				if (this.cursorY > 148) {
					this.cursorY = 148;
				}
				break;
			}
			// 208 - scrollY is the map row at the bottom of the screen, so the map scrolls down
			// while that row is above the map's end. Example: a 450 px tall map stops at scrollY
			// -242.
			if (208 - this.scrollY < this.mapHeight) { 
				this.scrollY -= this.scrollStep;
				if (208 - this.scrollY > this.mapHeight) {
					this.scrollY = 208 - this.mapHeight;
				}
			}
			break;
		}
		case 2: { 
			if (this.cursorX > this.scrollMargin) {
				this.cursorX -= this.scrollStep;
				if (this.cursorX < this.scrollMargin) {
					this.cursorX = this.scrollMargin;
				}
				break;
			}
			if (this.scrollX < 0) { 
				this.scrollX += this.scrollStep;
				if (this.scrollX > 0) {
					this.scrollX = 0;
				}
			}
			break;
		}
		case 3: { // Right
			// The right limit is 176 - scrollMargin, which is 161 with the default margin.
			if (this.cursorX < 176 - this.scrollMargin) {
				this.cursorX += this.scrollStep;
				if (this.cursorX > 176 - this.scrollMargin) {
					this.cursorX = 176 - this.scrollMargin;
				}
				break;
			}
			if (176 - this.scrollX < this.mapWidth) { 
				this.scrollX -= this.scrollStep;
				if (176 - this.scrollX > this.mapWidth) {
					this.scrollX = 176 - this.mapWidth;
				}
			}
			break;
		}

		}
	}
	
	/**
	 * During loading each call draws the progress bar, raises loadStep by 2 and lets loadImages
	 * load whichever stage matches. loadStep takes only the even values 2 to 100, so each stage at
	 * 2, 10, 20 … 70 runs exactly once. At 100 loadStep jumps to 102 and fadeState 2 starts, so
	 * the following frames already draw the full field while the intro fade-out completes and
	 * switches to the field mode.
	 */
	public void paint(final Graphics g) {
		this.canvasGraphics = g;
		if (this.getMode() == MODE_INTRO && this.loadStep <= 100) {
            GameController.instance.musicPlayer.drawLoading(this.canvasGraphics, this.loadStep);
			this.loadStep += 2;
			if (this.loadStep > 100) {
				this.loadStep = 100;
			}
			if (this.loadStep >= 100) {
				this.loadStep = 102;
				this.fadeState = 2;
			}
			this.loadImages();
			return;
		}
		// From here the frame is drawn back to front: background colour, map, plants, overlay,
		// toolbar, level badge, carried tool, arrows and harvest flight, then the mode's panel and
		// the dialogue layers.
		this.canvasGraphics.setColor(248, 182, 68);
        this.canvasGraphics.fillRect(0, 0, 176, 208);
		this.canvasGraphics.drawImage(this.gameImages[0], this.scrollX, this.scrollY, 20);
        this.drawPlants(this.canvasGraphics);
        GameController.instance.musicPlayer.drawOverlay(this.canvasGraphics,0);
        this.drawToolbar(this.canvasGraphics);//Status bar
        // The hint image is 15 while the hand is carried and 16 while a tool is; it shifts
        // sideways by the bob offset the arrows use.
        if(this.selectedTool == 0) this.canvasGraphics.drawImage(this.gameImages[15], 88 + this.bobOffsets[this.bobIndex], 173, GameConstants.ANCHOR_TOP_CENTER);
        else this.canvasGraphics.drawImage(this.gameImages[16], 88 + this.bobOffsets[this.bobIndex], 173, GameConstants.ANCHOR_TOP_CENTER);
        // Both boxes are sized from the fixed sample text "1级种植者", not from the drawn string. The
        // inner box sits one pixel inside the outer one at the top, bottom and left and three at
        // the right. setColor with one int takes 0xRRGGBB, so 16777215 is white.
        this.canvasGraphics.setColor(10508611);
        this.canvasGraphics.fillRect(0, 74, GameConstants.DEFAULT_FONT.stringWidth("1级种植者") + 2, GameConstants.FONT_HEIGHT + 6);
        this.canvasGraphics.setColor(5184045);
        this.canvasGraphics.fillRect(1, 75, GameConstants.DEFAULT_FONT.stringWidth("1级种植者") - 2, GameConstants.FONT_HEIGHT + 4);
        this.canvasGraphics.setColor(16777215);
        this.canvasGraphics.drawString(new StringBuffer().append(GameController.instance.musicPlayer.level).append("级种植者").toString(), 1, 77, 20);
        this.drawActiveTool(this.canvasGraphics);
        this.drawEdgeArrows(this.canvasGraphics);
        this.drawFlyingItem(this.canvasGraphics);

        switch (this.getMode()) {
        case MODE_FIELD: {
			GameController.instance.musicPlayer.paintHud(this.canvasGraphics);
			if (GameController.instance.musicPlayer.confirmVisible) {
				GameController.instance.musicPlayer.drawConfirmDialog(this.canvasGraphics);
			}
            break;
        }
        // While pendingAction is 0, slidePopup runs only for its animation. Once it is 1, a true
        // result means the menu is shut, so popImages is dropped and the field returns.
        case MODE_MENU: {
            GameController.instance.musicPlayer.paintPopPanel(this.canvasGraphics);
			// The icon offset maps popupSlide onto 0 to 44 px over 120 units: popupSlide 60 gives
			// 22, and 101 gives 37.
			GameController.instance.musicPlayer.drawPopupIcons(this.canvasGraphics, 0, -1, 44 * GameController.instance.musicPlayer.popupSlide / 120);
            if (this.pendingAction == 1) {
                if (GameController.instance.musicPlayer.slidePopup(this.pendingAction)) {
                    GameController.instance.musicPlayer.popImages = null;
                    this.setMode(MODE_FIELD);
                }
                break;
            }
            else GameController.instance.musicPlayer.slidePopup(this.pendingAction);
			break;
		}
		// With mailState above 0 the panel draws icon set 5 and skips the close test, so it can
		// finish closing only from mailState 0.
		case MODE_MAIL: {
			GameController.instance.musicPlayer.paintMailPanel(this.canvasGraphics);
			if (GameController.instance.musicPlayer.mailState > 0) {
				// slideOffset is scaled from 208 units to 44 px, so 104 gives 22.
				GameController.instance.musicPlayer.drawPopupIcons(this.canvasGraphics, 5, 1, 44 * GameController.instance.musicPlayer.slideOffset / 208);
				break;
			}
			GameController.instance.musicPlayer.drawPopupIcons(this.canvasGraphics, 4, 1, 44 * GameController.instance.musicPlayer.slideOffset / 208);
			// A negative slideOffset is taken as the panel having slid shut: it is clamped to 0
			// and the mode changes.
			if (GameController.instance.musicPlayer.slideOffset < 0) {
				GameController.instance.musicPlayer.slideOffset = 0;
				GameController.instance.musicPlayer.closing = false;
                this.setMode(MODE_FIELD);
			}
			break;
		}
		// When the bag has slid shut, story step 54, reached by sowing the tutorial seed, returns
		// to the field; otherwise the bag goes back to the menu.
		case MODE_SEED_BAG: {
			GameController.instance.musicPlayer.drawBag(this.canvasGraphics, false);
			if (GameController.instance.musicPlayer.confirmVisible) {
				GameController.instance.musicPlayer.drawConfirmDialog(this.canvasGraphics);
			}
			if (GameController.instance.musicPlayer.slideOffset < 0) {
				GameController.instance.musicPlayer.slideOffset = 0;
				GameController.instance.musicPlayer.closing = false;
				GameController.instance.musicPlayer.menuIndex = 0;
				if (GameController.instance.musicPlayer.storyStep == 54) {
                    this.setMode(MODE_FIELD);
				}
                else this.setMode(MODE_MENU);
			}
			// The bag scales its icon offset to 40 px instead of 44.
			GameController.instance.musicPlayer.drawPopupIcons(this.canvasGraphics, 0, 1, 40 * GameController.instance.musicPlayer.slideOffset / 208);
			break;
		}
		case MODE_STATS: {
			GameController.instance.musicPlayer.drawFarmStats(this.canvasGraphics);
			if (GameController.instance.musicPlayer.slideOffset < 0) {
				GameController.instance.musicPlayer.slideOffset = 0;
				GameController.instance.musicPlayer.closing = false;
                this.setMode(MODE_MENU);
			}
			GameController.instance.musicPlayer.drawPopupIcons(this.canvasGraphics, -1, 1, 44 * GameController.instance.musicPlayer.slideOffset / 208);
			break;
		}
		case MODE_ANIMALS: {
			GameController.instance.musicPlayer.drawPopupList(g);
			if (GameController.instance.musicPlayer.slideOffset < 0) {
				GameController.instance.musicPlayer.slideOffset = 0;
				GameController.instance.musicPlayer.closing = false;
                this.setMode(MODE_MENU);
			}
			GameController.instance.musicPlayer.drawPopupIcons(this.canvasGraphics, -1, 1, 44 * GameController.instance.musicPlayer.slideOffset / 208);
			break;
		}
		case MODE_TASK: {
			GameController.instance.musicPlayer.drawTaskDescription(g);
			if (GameController.instance.musicPlayer.slideOffset < 0) {
				GameController.instance.musicPlayer.slideOffset = 0;
				GameController.instance.musicPlayer.closing = false;
                this.setMode(MODE_MENU);
				GameController.instance.musicPlayer.menuIndex = 0;
			}
			GameController.instance.musicPlayer.drawPopupIcons(this.canvasGraphics, -1, 1, 44 * GameController.instance.musicPlayer.slideOffset / 208);
			break;
		}
        case MODE_PAY_MENU:{
            GameController.instance.musicPlayer.drawPriceBox(this.canvasGraphics);
            break;
        }
		}
        // These layers draw over every mode; drawDialog is told whether the field is showing.
        GameController.instance.musicPlayer.drawDialog(this.canvasGraphics, (getMode() == MODE_FIELD));
        GameController.instance.musicPlayer.drawMessage(this.canvasGraphics);
        GameController.instance.musicPlayer.drawTip(this.canvasGraphics);
		// fadeState 0 fades in until done (1). fadeState 2 fades out and then acts on the mode:
		// loading goes to the field and starts the field track, and the field goes to the ranch.
		if (this.fadeState == 0 && GameController.instance.musicPlayer.drawCurtain(this.canvasGraphics, true)) {
			this.fadeState = 1;
		}
		if (this.fadeState == 2 && GameController.instance.musicPlayer.drawCurtain(this.canvasGraphics, false)) {
			switch (this.getMode()) {
			case MODE_INTRO: {
				this.fadeState = 0;
                this.setMode(MODE_FIELD);
				GameController.instance.musicController.playTrack(MusicPlayer.TRACK_WOMC);
				break;
			}
			case MODE_FIELD: {
				this.fadeState = 0;
				GameController.instance.showScreen(GameController.SCREEN_RANCH);
				break;
			}
			}
		}
        this.canvasGraphics.setClip(-100, 0, 10, 10);
		GameController.instance.musicPlayer.drawTip(this.canvasGraphics);
	}

    /**
     * Draws the status bar and the gold count, then each tool that still has uses and is not being
     * carried, so the carried tool leaves its slot empty. The hover test is strict, inside the
     * open 20 by 20 box from the slot corner: a cursor at (22, 30) sits on slot 0's left edge and
     * does not count.
     */
    public void drawToolbar(final Graphics g) {
        // This is reset every frame, so fire in onKeyPressed acts on the slot found by the last
        // paint.
        this.hoveredSlot = -1;
        g.drawImage(this.gameImages[5], 88, 0, GameConstants.ANCHOR_TOP_CENTER);
        g.drawImage(GameController.instance.musicPlayer.frameImages[2], 76, 2, GameConstants.ANCHOR_TOP_CENTER);
        GameController.instance.musicPlayer.drawNumber(g, 82, 5, GameController.instance.musicPlayer.gold, 0);
        for (int i = 0; i < this.toolSlots.length; ++i) {
			if (GameController.instance.musicPlayer.counters[i] > 0 && this.selectedTool != i + 1) {
                if (this.cursorX > this.toolSlots[i][0] && this.cursorX < this.toolSlots[i][0] + 20 && this.cursorY > this.toolSlots[i][1] && this.cursorY < this.toolSlots[i][1] + 20) {
                    this.toolSprites[i].setAction(this.toolSlots[i][2] + 1);
                    if (this.selectedTool == 0) {
                        this.hoveredSlot = i;
                    }
                }
                else {
                    this.toolSprites[i].setAction(this.toolSlots[i][2]);
                }
                this.toolSprites[i].paint(g, this.toolSlots[i][0], this.toolSlots[i][1]);
                this.toolSprites[i].nextFrame();
				// Slots 3 and 4 show their count from counters; slots 0 to 2 always show 1.
				if(i > 2){
					g.drawImage(GameController.instance.musicPlayer.iconImages[12], toolSlots[i][0], toolSlots[i][1] + 4, 20);
					GameController.instance.musicPlayer.drawNumberText(g, toolSlots[i][0] + 12, toolSlots[i][1] + 2, GameController.instance.musicPlayer.counters[i], 1);
				}
				else{
					g.drawImage(GameController.instance.musicPlayer.iconImages[12], toolSlots[i][0], toolSlots[i][1] + 4, 20);
					GameController.instance.musicPlayer.drawNumberText(g, toolSlots[i][0] + 12, toolSlots[i][1] + 2, 1, 1);
				}
            }
        }
        // The label is drawn after all slots so it lies on top, 17 px right of and 25 px below the
        // slot corner.
        if (this.hoveredSlot >= 0) {
            this.drawSlotLabel(g, this.toolSlots[this.hoveredSlot][0] + 17, this.toolSlots[this.hoveredSlot][1] + 25);
        }
    }

	/**
	 * Each arrow appears only while more map lies beyond that edge, using the same tests as
	 * updateScroll, and moves outward by up to 2 px. bobIndex advances once per call and wraps
	 * after the last entry.
	 */
	public void drawEdgeArrows(final Graphics g) {
		if (this.scrollX < 0) {
			g.drawImage(this.gameImages[3], 15 - this.bobOffsets[this.bobIndex], 104 + this.statusBarHeight / 2, GameConstants.ANCHOR_CENTER);
		}
		if (176 - this.scrollX < this.mapWidth) {
			g.drawImage(this.gameImages[4], 161 + this.bobOffsets[this.bobIndex], 104 + this.statusBarHeight / 2, GameConstants.ANCHOR_CENTER);
		}
		if (this.scrollY < 0) {
			g.drawImage(this.gameImages[1], 88, 15 + this.statusBarHeight - this.bobOffsets[this.bobIndex], GameConstants.ANCHOR_CENTER);
		}
		if (208 - this.scrollY < this.mapHeight) {
			g.drawImage(this.gameImages[2], 88, 158 + this.bobOffsets[this.bobIndex], GameConstants.ANCHOR_CENTER);
		}
		++this.bobIndex;
		if (this.bobIndex > this.bobOffsets.length - 1) {
			this.bobIndex = 0;
		}
	}


    /**
     * Nothing is drawn at the cursor until story step 56, where advanceTutorial finishes the farm
     * tutorial. Tool k draws toolSprites[k - 1] in its highlighted action. drawToolbar skips the
     * carried tool, so its sprite is painted and advanced only here, once per frame.
     */
    public void drawActiveTool(final Graphics g) {
        if(GameController.instance.musicPlayer.storyStep >= 56){
            switch(this.selectedTool){
				case 0:{
					this.handSprite.paint(g, this.cursorX, this.cursorY);
					this.handSprite.nextFrame();
					break;
				}
                case 1:{
                    this.toolSprites[0].setAction(this.toolSlots[0][2] + 1);
                    this.toolSprites[0].paint(g, this.cursorX, this.cursorY);
                    this.toolSprites[0].nextFrame();
                    break;
                }
                case 2:{
                    this.toolSprites[1].setAction(this.toolSlots[1][2] + 1);
                    this.toolSprites[1].paint(g, this.cursorX, this.cursorY);
                    this.toolSprites[1].nextFrame();
                    break;
                }
                case 3:{
                    this.toolSprites[2].setAction(this.toolSlots[2][2] + 1);
                    this.toolSprites[2].paint(g, this.cursorX, this.cursorY);
                    this.toolSprites[2].nextFrame();
                    break;
                }
                case 4:{
                    this.toolSprites[3].setAction(this.toolSlots[3][2] + 1);
                    this.toolSprites[3].paint(g, this.cursorX, this.cursorY);
                    this.toolSprites[3].nextFrame();
                    break;
                }
                case 5:{
                    this.toolSprites[4].setAction(this.toolSlots[4][2] + 1);
                    this.toolSprites[4].paint(g, this.cursorX, this.cursorY);
                    this.toolSprites[4].nextFrame();
                    break;
                }
            }
        }
	}
	
	public void onEnter() {
	}
	
	/**
	 * Loads one group of resources for each matching loadStep value, driven by paint during
	 * loading. Stage 10 creates gameImages, which stages 20, 30 and 70 write into or read, so the
	 * stages must run in rising order. Any exception is swallowed, leaving that stage's remaining
	 * entries null.
	 */
	public void loadImages() {
        try {
			if (this.loadStep == 2) {
				this.requirementImages = new Image[6];
				for (int i = 0; i < 6; ++i) {
					this.requirementImages[i] = Image.createImage(new StringBuffer().append("/caidi/xuqiu").append(i + 1).append(".png").toString());
				}
			}
			if (this.loadStep == 10) { 
				this.gameImages = new Image[22];
				this.gameImages[0] = Image.createImage("/caidi/caidi.png");
				this.gameImages[1] = Image.createImage("/caidi/jiantou3.png");
				this.gameImages[2] = Image.createImage("/caidi/jiantou4.png");
				this.gameImages[3] = Image.createImage("/caidi/jiantou1.png");
				this.gameImages[4] = Image.createImage("/caidi/jiantou2.png");
				this.gameImages[5] = Image.createImage("/caidi/statu.png");
			}
            if (this.loadStep == 20) {
                this.gameImages[9] = Image.createImage("/caidi/caidan.png");
                this.gameImages[10] = Image.createImage("/caidi/tip.png");
                this.gameImages[11] = Image.createImage("/caidi/zacao.png");
                this.gameImages[12] = Image.createImage("/caidi/xiakuang.png");
                this.gameImages[13] = Image.createImage("/caidi/jinqianbuzu.png");
                this.gameImages[14] = Image.createImage("/caidi/weijiekai.png");
            }
            if (this.loadStep == 30) {
                this.gameImages[15] = Image.createImage("/caidi/wenzi.png");
                this.gameImages[16] = Image.createImage("/caidi/quxiao.png");
                this.gameImages[17] = Image.createImage("/caidi/name19.png");
                this.gameImages[18] = Image.createImage("/caidi/name20.png");
                this.gameImages[19] = Image.createImage("/caidi/name21.png");
                this.gameImages[20] = Image.createImage("/caidi/name22.png");
                this.gameImages[21] = Image.createImage("/caidi/name23.png");
            }
			if (this.loadStep == 40) {
                this.toolSprites = new AnimatedSprite[5];
				this.toolSprites[0] = new AnimatedSprite("/caidi/gongju.sprite", "/caidi/gongju.png");
                this.toolSprites[1] = new AnimatedSprite(this.toolSprites[0]);
                this.toolSprites[2] = new AnimatedSprite(this.toolSprites[0]);
                this.toolSprites[3] = new AnimatedSprite(this.toolSprites[0]);
                this.toolSprites[4] = new AnimatedSprite(this.toolSprites[0]);
			}			
            if (this.loadStep == 50) {
                this.cropSprites = new AnimatedSprite[4];
                this.cropSprites[0] = new AnimatedSprite("/caidi/zhongzi.sprite", "/caidi/zhongzi.png");
                this.cropSprites[1] = new AnimatedSprite("/caidi/erjieduan.sprite", "/caidi/erjieduan.png");
                this.cropSprites[2] = new AnimatedSprite("/caidi/sanjieduan.sprite", "/caidi/sanjieduan.png");
                this.cropSprites[3] = new AnimatedSprite("/caidi/sijieduan.sprite", "/caidi/sijieduan.png");
            }
			if (this.loadStep == 60) {
                this.handSprite = new AnimatedSprite("/caidi/shou.sprite", "/caidi/shou.png");
            }
			if (this.loadStep == 70) {
				// The sizes come from the status bar and field images loaded at stage 10.
				this.statusBarHeight = this.gameImages[5].getHeight();
				this.mapWidth = this.gameImages[0].getWidth();
				this.mapHeight = this.gameImages[0].getHeight();
			}
			if (this.loadStep == 80) {
			}
		}
        catch (Exception ex) {}
	}

    /**
     * The width is the text width but at least 25, and the box spans the next multiple of 25 above
     * it: text 60 px wide gives 25 * (2 + 1) = 75. The left edge moves so that x plus the text
     * width ends at 166, and the text is centred on y + 12 in the 25 px box.
     */
    public void drawSlotLabel(final Graphics g, final int x, final int y){
        int width = GameConstants.DEFAULT_FONT.stringWidth(this.toolDescriptions[this.hoveredSlot]);
        int labelX = x;
        if (width < 25) {
            width = 25;
        }
        if (labelX + width > 166) {
            labelX = 166 - width;
        }
        g.setColor(43, 30, 49);
        g.fillRect(labelX, y, 25 * (width / 25 + 1), 25);
        g.setColor(54, 49, 69);
        g.drawRect(labelX, y, 25 * (width / 25 + 1), 25);
        g.setColor(16777215);
        g.drawString(this.toolDescriptions[this.hoveredSlot], labelX + 2, y + 12 - GameConstants.FONT_HEIGHT / 2, 20);
    }

    /**
     * For each of count repetitions, stores itemIndex + 1 in column 0 of the first cell whose
     * column 0 is 0 and decrements cols. With no empty cell left, that repetition places nothing
     * and cols stays as it is. The value is offset by one because 0 marks an empty cell, which
     * drawPlants skips.
     */
    public void placeItems(int itemIndex, final int count){
        for (int j = 0; j < count; ++j){
            for (int i = 0; i < GameController.instance.musicPlayer.cellGrid.length; ++i){
                if (GameController.instance.musicPlayer.cellGrid[i][0] == 0){
                    GameController.instance.musicPlayer.cellGrid[i][0] = (itemIndex + 1);
                    GameController.instance.musicPlayer.cols--;
                    break;
                }
            }
        }
    }

    /**
     * Draws every occupied plot at its map position plus the scroll offset. cropSprites advance
     * once after the loop, so all plants at the same stage show the same frame. The animation from
     * drawDeadPlant is drawn last, over the plants.
     */
    public void drawPlants(final Graphics g) {
        for (int i = 0; i < GameController.instance.musicPlayer.cellGrid.length; ++i) {
            if (GameController.instance.musicPlayer.cellGrid[i][0] > 0) {
                // Stage -1 draws the weed image; any other stage indexes cropSprites, so
                // cellGrid[i][1] must stay within -1..3.
                if (GameController.instance.musicPlayer.cellGrid[i][1] == -1) {
                    g.drawImage(this.gameImages[11], this.plotPositions[i][0] + this.scrollX, this.plotPositions[i][1] + this.scrollY, GameConstants.ANCHOR_CENTER);
                }
                else {
                    this.cropSprites[GameController.instance.musicPlayer.cellGrid[i][1]].paint(g, this.plotPositions[i][0] + this.scrollX, this.plotPositions[i][1] + this.scrollY);
                }
                if (GameController.instance.musicPlayer.cellGrid[i][3] > 0) {
                    // cellGrid[i][4] counts 0..31. Dividing it by 4 holds each of the eight
                    // plantOffsets for four frames, so the requirement bubble circles the plot.
                    // Requirement values 1..5 index requirementImages and equal the tool number
                    // that clears them.
                    g.drawImage(this.requirementImages[0], this.plotPositions[i][0] + this.scrollX + 5 + this.plantOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][0], this.plotPositions[i][1] + this.scrollY - 35 + this.plantOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][1], 20);
                    g.drawImage(this.requirementImages[GameController.instance.musicPlayer.cellGrid[i][3]], this.plotPositions[i][0] + this.scrollX + 5 + 15 + this.plantOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][0], this.plotPositions[i][1] + this.scrollY - 35 + 12 + this.plantOffsets[GameController.instance.musicPlayer.cellGrid[i][4] / 4][1], GameConstants.ANCHOR_CENTER);
                    GameController.instance.musicPlayer.cellGrid[i][4]++;
                    if (GameController.instance.musicPlayer.cellGrid[i][4] > 4 * this.plantOffsets.length - 1) {
                        GameController.instance.musicPlayer.cellGrid[i][4] = 0;
                    }
                }
            }
        }
        this.cropSprites[0].nextFrame();
        this.cropSprites[1].nextFrame();
        this.cropSprites[2].nextFrame();
        this.cropSprites[3].nextFrame();
        this.drawDeadPlant(g);
    }

    public int getPlotIndex() {
        int plotIndex = -1;
        // The test box reaches 23 px beyond the outer column centres and 19 px beyond the outer
        // row centres, map x 213 to 374 and y 256 to 370, shifted by the scroll offset; outside it
        // the result stays -1.
        if (this.cursorX > this.plotPositions[0][0] + this.scrollX - 23 && this.cursorX < this.plotPositions[2][0] + this.scrollX + 23 && this.cursorY > this.plotPositions[0][1] + this.scrollY - 19 && this.cursorY < this.plotPositions[6][1] + this.scrollY + 19) {
            // Plot centres are 46 px apart across and 38 px down. Row is (dy + 19) / 38 and column
            // is (dx + 23) / 46, giving index row * 3 + column. Example: a cursor on plot 4's
            // centre has dy 38 and dx 46, so row = 57 / 38 = 1, column = 69 / 46 = 1, index 4. The
            // bounds check above keeps both sums positive and below 3 * 38 and 3 * 46, so the
            // integer division never works on a negative value and gives at most row and column 2.
            plotIndex = (this.cursorY - this.plotPositions[1][1] - this.scrollY + 19) / 38 * 3 + (this.cursorX - this.plotPositions[0][0] - this.scrollX + 23) / 46;
        }
        return plotIndex;
    }

    public void onHide() {
    }

    /**
     * Applies the carried tool to the plot under the cursor, changing that plot's cellGrid row and
     * the tool's counter and, for tool 1, the inventory and the harvest flight.
     */
    public void useToolOnPlot() {
        final int plotIndex = this.getPlotIndex();
        // A plot takes a tool only when its requirement field cellGrid[i][3] equals the selected tool
        // number. With the hand (tool 0) no case below matches, so nothing happens. Plots at or
        // beyond unlockedPlots are ignored.
        if (plotIndex >= 0 && plotIndex < GameController.instance.musicPlayer.minLevel && GameController.instance.musicPlayer.cellGrid[plotIndex][3] == this.selectedTool) {
            switch (this.selectedTool) {
            case 1: {
                // Harvesting leaves weeds: stage -1 draws the weed image, and requirement 2 means
                // only tool 2 can clear the plot next.
                GameController.instance.musicPlayer.cellGrid[plotIndex][1] = -1;
                GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 2;
                // A nonzero slots[5] leaves tools 1 to 3 unspent; tools 4 and 5 below are always
                // spent. When a count reaches 0, the hand is selected again.
                if (GameController.instance.musicPlayer.slots[5] == 0) {
                    GameController.instance.musicPlayer.counters[0]--;
                }
                if (GameController.instance.musicPlayer.counters[0] == 0) {
                    this.selectedTool = 0;
                }
                // A new flight overwrites any flight still running, and the inventory is credited
                // at once below, not when the flight lands.
                itemAnimating = true;
                itemId = GameController.instance.musicPlayer.cellGrid[plotIndex][0];
                itemX = this.plotPositions[plotIndex][0] + this.scrollX;
                itemY = this.plotPositions[plotIndex][1] + this.scrollY;
                animPhase = 0;
                animTicks = 0;
                stepX = -1;
                stepY = -1;
                // The inventory id is 34 + crop id - 1, and the amount is column 3 of seedTable row
                // crop id + 4. drawFlyingItem shows and reports the same values. Example: crop 1
                // gives item 34, read from row 5.
                GameController.instance.musicPlayer.farmData.addItem(34 + this.itemId - 1, Integer.parseInt(GameController.instance.musicPlayer.seedTable[this.itemId - 1 + 5][3]));
                break;
            }
            case 2: {
                GameController.instance.musicPlayer.messageShown = true;
                GameController.instance.musicPlayer.message = "您已成功锄草！";
				// Clearing the whole row frees the plot: column 0 goes back to 0 and cols is
				// incremented, the reverse of placeItems.
				GameController.instance.musicPlayer.cellGrid[plotIndex][0] = 0;
				GameController.instance.musicPlayer.cellGrid[plotIndex][1] = 0;
				GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                if (GameController.instance.musicPlayer.slots[5] == 0) {
                    GameController.instance.musicPlayer.counters[1]--;
                }
                GameController.instance.musicPlayer.cols++;
                if (GameController.instance.musicPlayer.counters[1] == 0) {
                    this.selectedTool = 0;
                }
                break;
            }
            case 3: {
                GameController.instance.musicPlayer.messageShown = true;
                GameController.instance.musicPlayer.message = "您已成功浇水！";
                // Watering only clears the requirement; the crop and its stage stay.
                GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                if (GameController.instance.musicPlayer.slots[5] == 0) {
                    GameController.instance.musicPlayer.counters[2]--;
                }
                if (GameController.instance.musicPlayer.counters[2] == 0) {
                    this.selectedTool = 0;
                }
                break;
            }
            case 4: {
                GameController.instance.musicPlayer.messageShown = true;
                GameController.instance.musicPlayer.message = "您已成功施肥！";
                // Tool 4 raises the crop stage by one and plays the drawDeadPlant animation over
                // the plot. Its counter is counters[3], reached through selectedTool - 1.
                this.deadPlotIndex = plotIndex;
                GameController.instance.musicPlayer.cellGrid[plotIndex][1]++;
                GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                GameController.instance.musicPlayer.counters[this.selectedTool - 1]--;
                if (GameController.instance.musicPlayer.counters[this.selectedTool - 1] == 0) {
                    this.selectedTool = 0;
                }
                break;
            }
            case 5: {
                GameController.instance.musicPlayer.messageShown = true;
                GameController.instance.musicPlayer.message = "您已成功杀虫！";
                GameController.instance.musicPlayer.cellGrid[plotIndex][3] = 0;
                GameController.instance.musicPlayer.counters[this.selectedTool - 1]--;
                if (GameController.instance.musicPlayer.counters[this.selectedTool - 1] == 0) {
                    this.selectedTool = 0;
                }
                break;
            }
            }
        }
    }

    /**
     * Creates the sprite on first use and keeps it for later runs. The index returns to -1 once
     * the sprite reports its last frame, which ends the animation.
     */
    public void drawDeadPlant(final Graphics g) {
        if (this.deadPlotIndex >= 0) {
            if (this.deadSprite == null) {
                this.deadSprite = new AnimatedSprite("/caidi/siwang.sprite", "/caidi/siwang.png");
            }
            this.deadSprite.paint(g, this.plotPositions[this.deadPlotIndex][0] + this.scrollX, this.plotPositions[this.deadPlotIndex][1] + this.scrollY);
            this.deadSprite.nextFrame();
            if (this.deadSprite.getFrame() >= this.deadSprite.getFrameCount() - 1) {
                this.deadPlotIndex = -1;
            }
        }
    }

	/**
	 * Loads nine kuang frames and two small arrows. An exception ends loading at that point, so
	 * later entries stay null; if it happens in the frame loop, arrowImages is not replaced.
	 */
	public void loadFrameImages() {
	    try {
	        this.frameImages = new Image[9];
	        for (int i = 0; i < this.frameImages.length; ++i) {
	            this.frameImages[i] = Image.createImage(new StringBuffer().append("/caidi/kuang").append(i + 1).append(".png").toString());
	        }
			this.arrowImages = new Image[2];
            this.arrowImages[0] = Image.createImage("/caidi/xiaojiantou1.png");
            this.arrowImages[1] = Image.createImage("/caidi/xiaojiantou2.png");
	    }
        catch (final Exception ex) {}
	}


    /**
     * Runs in two phases. The icon first rises 3 px per frame for 20 frames, 60 px in all. Then
     * each axis steps toward the corner (156, 188) until both have arrived, and the delivery
     * sprite plays there.
     */
    public void drawFlyingItem(final Graphics g) {
        if (this.itemAnimating) {
            // rise above the plot first, then fly to the bottom-right corner
            if (this.animTicks < 60) {
                this.animTicks += 3;
                this.itemY -= 3;
            }
            else {
                // -1 marks a step not yet computed. It is set once to a seventh of the remaining
                // distance, but at least 1, so the flight takes about seven frames. Example: itemX
                // 100 gives stepX 8. An axis that starts at or past its target is clamped to it on
                // the first step. An axis that has arrived has step 0.
                if (this.stepX < 0) {
                    this.stepX = Math.max((156 - this.itemX) / 7, 1);
                }
                if (this.stepY < 0) {
                    this.stepY = Math.max((188 - this.itemY) / 7, 1);
                }
                if (this.stepX > 0) {
                    this.itemX += this.stepX;
                    if (this.itemX >= 156) {
                        this.itemX = 156;
                        this.stepX = 0;
                        // animPhase counts arrivals: the first axis to land sets it to 1 and the
                        // second to 2. If both land in the same frame, the X block sets 1 and the
                        // Y block then sets 2.
                        if (this.animPhase == 1) {
                            this.animPhase = 2;
                        }
                        else {
                            this.animPhase = 1;
                        }
                    }
                }
                if (this.stepY > 0) {
                    this.itemY += this.stepY;
                    if (this.itemY >= 188) {
                        this.itemY = 188;
                        this.stepY = 0;
                        if (this.animPhase == 1) {
                            this.animPhase = 2;
                        }
                        else {
                            this.animPhase = 1;
                        }
                    }
                }
            }
            if (this.animPhase < 2) {
                // Anchor 40 is RIGHT | BOTTOM, so the crop icon's lower-right corner sits on the
                // item point. The badge uses 36, LEFT | BOTTOM, and the amount comes from the same
                // seedTable cell that addItem used.
                g.drawImage(GameController.instance.musicPlayer.cropIcons[34 + this.itemId - 1], this.itemX, this.itemY, 40);
				g.drawImage(GameController.instance.musicPlayer.iconImages[12], this.itemX + 2, this.itemY, 36);
				GameController.instance.musicPlayer.drawNumber(g, this.itemX + 9, this.itemY - 7, Integer.parseInt(GameController.instance.musicPlayer.seedTable[this.itemId - 1 + 5][3]), 1);
            }
            else {
                // The delivery sprite is created fresh for each landing and discarded at its last
                // frame. That ends the flight and posts the harvest message, built from seedTable
                // columns 2 and 3 of the crop's row.
                if (this.deliverySprite == null) {
                    this.deliverySprite = new AnimatedSprite("/caidi/chidaoju.sprite", "/caidi/chidaoju.png");
                }
                this.deliverySprite.paint(g, 156, 188);
                this.deliverySprite.nextFrame();
                if (this.deliverySprite.getFrame() >= this.deliverySprite.getFrameCount() - 1) {
                    this.deliverySprite = null;
                    itemAnimating = false;
					GameController.instance.musicPlayer.messageShown = true;
					GameController.instance.musicPlayer.message = new StringBuffer().append("收获成功，获得").append(GameController.instance.musicPlayer.seedTable[this.itemId - 1 + 5][2]).append(GameController.instance.musicPlayer.seedTable[this.itemId - 1 + 5][3]).append("个").toString();
                }
            }
        }
    }
}
