package app.screens;

import app.purchase.GameController;
import app.purchase.MusicPlayer;
import app.purchase.Sparkle;
import model.Player;
import sprite.AnimatedSprite;
import J2ME.Screen;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.purchase.SmsPurchaseScreen;
import text.TextUtils;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.DataOutputStream;

public class FarmScene implements Screen
{
  int stage = 1;
  int currentMode = 1;
  /**
   * Keep both tile sizes powers of two. The constructor rounds with ~(size - 1), which gives a
   * multiple of the size only in that case.
   */
  public int tileWidth = 32;
  /**
   * Used to convert pixel positions into tile rows. The row limit at step 33 and the row-17
   * placement both depend on it.
   */
  public int tileHeight = 32;
  public static final int MENU_HOME = 0;
  public static final int MENU_FARM = 1;
  public static final int MENU_SHOP = 2;
  public static final int MENU_STORAGE = 3;
  public static final int MENU_SLEEP = 4;
  public static final int MENU_BARN = 5;
  public static final int MENU_MARKET = 6;
  public static final int MENU_HOUSE = 7;
  public static final int MENU_FLORIST = 8;
  public static final int MENU_FACTORY = 9;
  public static final int MENU_PLOT = 10;
  public static final int MENU_QUEST = 11;
  public static final int MENU_ACHIEVE = 12;
  public static final int MENU_ANIMAL = 13;
  public static final int MENU_CROP = 14;
  public static final int MENU_BUILD = 15;
  public static final int MENU_TOOL = 16;
  public static final int MENU_SEED = 17;
  public static final int MENU_FEED = 18;
  public static final int LEVEL_LIMIT = 19;
  public static final int MENU_BUY = 20;
  public static final int MENU_OPTION = 21;
  /**
   * Starts at -1, outside any array index. chickenSelection, cowSelection and sheepSelection start the
   * same way.
   */
  int selectedIndex = -1;
  private int menuFrame = 0; // 屏幕状态
  Graphics graphics; // 画笔
  Farm world;
  boolean active = true;
  boolean paused;
  boolean choiceLocked;
  int cursorX;
  int animFrame; // 开场加载帧
  int animTicks; // 开场加载步骤
  int actionCode;
  boolean busy;
  int counter;
  int panelX = 20;
  int panelY = 105;
  int weatherIndex;
  Image[] weatherImages; // 日历
  AnimatedSprite weatherSprite;
  int weatherFrame = 0; // 日历格子索引
  /**
   * The weekday column of day 1 in the calendar grid, in the range 0..6.
   */
  int weatherStep = 2;
  int weatherTimer;
  int weatherX;
  int weatherY; // 动画方向
  int weatherCount;
  Vector weatherDrops;
  String[] weatherNames = { "\u6674\u5929", "\u96e8\u5929", "\u96ea\u5929",
      "\u6240\u6709\u52a8\u7269\u751f\u4ea7\u901f\u5ea6\u4e0d\u53d8",
      "\u6240\u6709\u52a8\u7269\u751f\u4ea7\u901f\u5ea6\u964d\u4f4e20%",
      "\u6240\u6709\u52a8\u7269\u751f\u4ea7\u901f\u5ea6\u964d\u4f4e40%" };
  int weatherLabelX = 52;
  int weatherLabelY = -60;
  public int sceneState;
  boolean arrowsShown;
  AnimatedSprite[] arrowSprites;
  /**
   * Four x,y pairs.
   */
  int[] arrowOffsets = { 0, -35, -35, -10, 35, -10, 0, 35 }; // 4 个按钮坐标（x1,y1,x2,y2...）
  Image[] sunRayImages;
  /**
   * sunRayBaseY, sunRayOffsetY, sunRaySteps and sunRayTypes are parallel arrays of five entries
   * each; edit them together.
   */
  int[] sunRayBaseY = { -30, 0, -20, 35, 45 };
  int[] sunRayOffsetY = { 0, 0, 0, 0, 0 };
  int[] sunRaySteps = { -4, 3, -3, 4, -3 };
  int[] sunRayTypes = { 2, 0, 2, 2, 1 };
  Random random = new Random();
  boolean sunRaysVisible = true;
  int[][] markerPositions = { { 32, 132 }, { 128, 118 }, { 175, 118 }, { 261, 165 }, { 214, 214 }, { 134, 320 } };
  Player player;
  private boolean bufferDirty;
  private Image buffer;
  private Graphics bufferGraphics;
  private int bufferWidth;
  private int bufferHeight;
  private int clipX;
  private int clipY;
  private int screenWidth;
  private int screenHeight;
  int scrollOffset = 0;
  boolean scrolling;
  /**
   * Starts at 1, so the middle of the three labels is selected first.
   */
  int scrollStep = 1;
  int menuIndex;
  AnimatedSprite[] menuSprites;
  /**
   * One sixteen-step cycle from -2 to 2 and back. It ends at 0, so wrapping to the start moves the
   * offset by one at most.
   */
  int[] bobOffsets = { -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 };
  int bobFrame;
  /**
   * Case 2 reads index 1 and case 3 reads index 3 (cursorX + 3 with cursorX reset to 0).
   */
  String[] menuLabels = { "\u4fdd\u5b58", "\u7761\u89c9", "\u8363\u8a89\u67dc", "\u5b58\u5165", "\u53d6\u51fa" };
  int homeMenuIndex;
  int homeMenuCount;
  int homeMenuTimer;
  Image[] trophyImages;
  String[] trophyNames = { "\u6536\u96c6\u8005\u8bc1\u4e66", "\u767e\u86cb\u91d1\u676f", "\u9972\u517b\u8005\u5956\u724c",
      "\u731b\u725b\u8bc1\u4e66", "\u517b\u6b96\u8005\u91d1\u676f", "\u7ef5\u7f8a\u5956\u724c",
      "\u7ec8\u8eab\u6210\u5c31\u5956", "\u7267\u573a\u5927\u4ea8\u5956" };
  String[] trophyConditions = { "\u6536\u83b730\u4e2a\u9e21\u86cb", "\u6536\u83b7100\u4e2a\u9e21\u86cb",
      "\u9972\u517b10\u5934\u5976\u725b", "\u9972\u517b50\u5934\u5976\u725b", "\u9972\u517b10\u5934\u7ef5\u7f8a",
      "\u9972\u517b50\u5934\u7ef5\u7f8a", "\u4e70\u9f50\u7267\u573a\u6240\u6709\u8bbe\u65bd",
      "\u62e5\u6709100\u4e07" };
  /**
   * trophyNames, trophyConditions and trophyTypes are parallel arrays of eight entries each.
   */
  int[] trophyTypes = { 1, 0, 2, 1, 0, 2, 0, 0 };
  int trophyIndex;
  public String[] locationNames = { "\u6211\u7684\u519c\u573a", "\u81ea\u5b85", "\u57ce\u9547\u4e2d\u5fc3",
      "\u83ab\u91cc\u519c\u573a", "\u51ef\u8482\u592b\u4eba\u7684\u82b1\u5e97", "\u8d1d\u91cc\u65af\u5de5\u623f" };
  int locationIndex;
  int mapX;
  int mapY;
  int mapTimer;
  Image[] mapImages;
  Image[] tileImages;
  int[][] tileMap;
  byte[][] layerData;
  byte[][] objectMarkers;
  int[][] signs = new int[3][3];
  int signCount;
  Image[] cropImages;
  int mapCol;
  int mapRow;
  Image[] chickenImages;
  AnimatedSprite chickenIncubatorSprite;
  AnimatedSprite chickenFeederSprite;
  /**
   * Indexed by chicken direction 0..3.
   */
  int[] chickenFrames = { 8, 0, 12, 4 };
  /**
   * Pixel anchor of each coop slot 0..4.
   */
  int[][] coopPositions = { { 446, 38 }, { 527, 38 }, { 608, 38 }, { 275, 235 }, { 357, 235 } };
  int[] chickenIncubatorPosition = { 740, 279 };
  /**
   * [0] built flag, [2] running flag and sprite action, [3] frame counter for the running timer.
   */
  int[] chickenIncubatorState = { 0, 0, 0, 0 };
  int[][] gateTiles = { { 21, 7, 0 }, { 22, 7, 1 }, { 23, 7, 1 }, { 24, 7, 2 }, { 21, 8, 6 }, { 21, 9, 6 }, { 21, 10, 8 }, { 22, 10, 2 } };
  int[] chickenFeederPosition = { 755, 122 };
  /**
   * [0] built flag, [2] animation action.
   */
  int[] chickenFeederState = { 0, 0, 0 };
  /**
   * -1 means none. update resets this and sheepSelection to -1 together.
   */
  public int chickenSelection = -1;
  boolean eggFrameStepped = false;
  AnimatedSprite[] chickenBubbleSprites;
  AnimatedSprite eggSprite;
  AnimatedSprite marySprite;
  int maryX;
  int maryY;
  int maryScrollX;
  int maryScrollY;
  boolean maryFollowing = false;
  String[] giftTexts = { "\u83b7\u5f97\u5927\u767d\u83dc\u79cd\u5b50x3", "\u83b7\u5f97\u6c34\u58f6x1",
      "\u83b7\u5f97\u9504\u5934x1", "\u83b7\u5f97\u9570\u5200x1", "\u83b7\u5f97\u6740\u866b\u5242x9",
      "\u83b7\u5f97\u80a5\u6599x9" };
  int giftIndex;
  /**
   * Each row sums to zero, so a full pass through a row ends where it began; for example 140 - 220
   * - 200 + 220 + 60 = 0. Every entry is also a multiple of 4, the starting pathSpeed.
   */
  int[][] pathSteps = { { 140, -220, -200, 220, 60 }, { 132, 92, -264, -92, 132 }, { 72, -200, -224, 200, 152 },
      { 100, 20, -200, -20, 100 },
      { 0, 280, -320, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 320, -280 },
      { 736, -340, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 340, -736 } };
  int pathIndex;
  /**
   * Step size in pixels per advancePath call; route entries must be multiples of it.
   */
  int pathSpeed = 4;
  /**
   * Rows hold pairs, and the first value of each pair is in 0..3, the range of the four-entry
   * direction tables.
   */
  int[][] walkRoutes = { { 1, 18, 3, 34 }, { 1, 6, 2, 36, 0, 44, 3, 14 }, { 1, 4, 2, 20 }, { 3, 4, 1, 34, 3, 20, 1, 20 } };
  int routeStep;
  int routeTimer;
  boolean routeDone;
  boolean firstDay = true;
  boolean dayEnding;
  boolean dayStarting;
  int[] fadeColors;
  boolean fading;
  String fadeText = "";
  int fadeTimer;
  int fadeStep;
  /**
   * One row per fadeStep, typed one string per call.
   */
  String[][] dayTexts = { { "\u6b21", "\u65e5", "\u6e05", "\u6668", "..." }, { "\u5929", "\u9ed1", "\u4e86", "..." } };
  /**
   * Equals 0xFF000000: a full alpha byte with zero RGB.
   */
  int fadeColor = -16777216;
  int fadeAlpha;
  int fadeIndex;
  AnimatedSprite heishiSprite;
  // tile x and y of the heishishangren merchant
  int[] heishiTile = { 25, 24 };
  AnimatedSprite lanseSprite;
  /**
   * Each walker table holds twelve values and ends in -1. Keep this layout alike in lanseWalker,
   * kaidifuWalker, moliWalker, maryWalker, lurenjiaWalker and lurenyiWalker.
   */
  int[] lanseWalker = { 5, 14, 4, 6, 14, 15, 0, 0, 1, 0, 0, -1 };
  /**
   * Both orders are permutations of 0..3.
   */
  int[] directionOrder = { 2, 0, 1, 3 };
  int[] reverseDirectionOrder = { 3, 0, 1, 2 };
  AnimatedSprite hongseSprite;
  AnimatedSprite zhenzhangSprite;
  AnimatedSprite beilisiSprite;
  AnimatedSprite boliSprite;
  int beilisiTimer;
  int boliTimer;
  AnimatedSprite kaidifuSprite;
  // tileX, tileY, minX, maxX, minY, maxY, offsetX, offsetY, direction, walking, timer, savedDirection
  int[] kaidifuWalker = { 4, 5, 4, 4, 5, 8, 0, 0, 0, 0, 0, -1 };
  AnimatedSprite moliSprite;
  AnimatedSprite moliAlertSprite;
  // walker tables: 0/1 tile x/y, 2/3 min/max tile x, 4/5 min/max tile y,
  // 6/7 pixel offset x/y, 8 direction, 9 walking flag, 10 timer, 11 saved direction
  int[] moliWalker = { 6, 6, 6, 11, 5, 6, 0, 0, 0, 0, 0, -1 };
  /**
   * This walker starts with direction 1 and its walking flag set, so it moves from the first
   * call.
   */
  int[] maryWalker = { 7, 15, 6, 8, 15, 16, 0, 0, 1, 1, 0, -1 };
  /**
   * Every non-empty row holds whole groups of three values; the empty rows hold none.
   */
  int[][] sceneObjects = { { 544, 773, 8, 1472, 496, 5 }, new int[0], { 492, 40, 7, 16, 512, 6, 944, 512, 5, 475, 940, 8 },
      { 610, 325, 5 }, { 128, 312, 8 }, new int[0], { 16, 368, 6 }, new int[0], new int[0], { 110, 40, 7 }, new int[0] };
  AnimatedSprite sceneIconSprite;
  Image signImage;
  int signIndex;
  private Sparkle[] particles;
  private int maxParticles = 10;
  int particleStep = 1;
  AnimatedSprite lurenjiaSprite;
  int[] lurenjiaWalker = { 23, 16, 19, 23, 16, 17, 0, 0, 1, 0, 0, -1 };
  AnimatedSprite lurenyiSprite;
  int[] lurenyiWalker = { 15, 20, 14, 15, 20, 25, 0, 0, 1, 0, 0, -1 };
  /**
   * productStock, productProgress, productTimes, productQueue and productDescriptions are parallel
   * arrays of nine entries each. productTimes repeats 30, 40, 50 for each group of three.
   */
  int[] productStock = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * One state per action 36–44, indexed by action - 36. 0 is idle, 1 is in progress and 2 is
   * ready to collect.
   */
  int[] productProgress = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  int[] productTimes = { 30, 40, 50, 30, 40, 50, 30, 40, 50 };
  int[] productQueue = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  String[] productDescriptions = { "\u9e21\u86cb\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u86cb\u7c89",
      "\u86cb\u7c89\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u86cb\u997c",
      "\u86cb\u7c89\u86cb\u997c\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u86cb\u7cd5",
      "\u725b\u5976\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u5976\u916a",
      "\u5976\u916a\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u5976\u6cb9",
      "\u5976\u916a\u5976\u6cb9\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u51b0\u6dc7\u6dcb",
      "\u7f8a\u6bdb\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u6bdb\u7ebf",
      "\u6bdb\u7ebf\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u7f8a\u7ed2\u7eb1",
      "\u6bdb\u7ebf\u7f8a\u7ed2\u7eb1\u4f5c\u4e3a\u539f\u6599\u751f\u4ea7\u51fa\u7f8a\u7ed2\u5730\u6bef" };
  // 设备精灵，首次绘制时加载
  AnimatedSprite powderMachineSprite;
  AnimatedSprite biscuitMachineSprite;
  AnimatedSprite cakeMachineSprite;
  AnimatedSprite cheeseMachineSprite;
  AnimatedSprite butterMachineSprite;
  AnimatedSprite iceCreamMachineSprite;
  AnimatedSprite yarnMachineSprite;
  AnimatedSprite cashmereMachineSprite;
  AnimatedSprite carpetMachineSprite;
  Image[] cowImages;
  int[] cowFrames = { 5, 0, 7, 3 };
  int[][] cowPenPositions = { { 1106, 62 }, { 1232, 62 }, { 1358, 62 } };
  AnimatedSprite[] cowBubbleSprites;
  AnimatedSprite milkSprite;
  public int cowSelection = -1;
  boolean milkFrameStepped;
  AnimatedSprite breederSprite;
  AnimatedSprite cowFeederSprite;
  int[] breederPosition = { 1176, 354 };
  int[] breederState = { 0, 0, 0, 0 };
  int[] cowFeederPosition = { 1416, 340 };
  int[] cowFeederState = { 0, 0, 0 };
  Image[] sheepImages;
  // sprite frame offset per walking direction
  int[] sheepFrames = { 5, 0, 7, 3 };
  /**
   * Pen corners are 120 px apart on x and share y 588.
   */
  int[][] sheepPenPositions = { { 840, 588 }, { 960, 588 }, { 1080, 588 } };
  public int sheepSelection = -1;
  AnimatedSprite[] sheepBubbleSprites;
  AnimatedSprite woolSprite;
  boolean woolFrameStepped;
  AnimatedSprite sheepIncubatorSprite;
  AnimatedSprite sheepFeederSprite;
  int[] sheepIncubatorPosition = { 1405, 650 };
  /**
   * [0] is incubator on, [2] its frame, [3] the hatch counter. All four are saved.
   */
  int[] sheepIncubatorState = { 0, 0, 0, 0 };
  int[] sheepFeederPosition = { 1210, 760 };
  /**
   * [0] is feeder on, [2] its frame. Only [0] is saved.
   */
  int[] sheepFeederState = { 0, 0, 0 };
  int travelIndex;
  int travelTimer;
  String[] travelNames = { "\u6211\u7684\u519c\u573a", "\u57ce\u9547\u4e2d\u5fc3", "\u83ab\u91cc\u519c\u573a",
      "\u51ef\u8482\u592b\u4eba", "\u8d1d\u91cc\u65af\u5de5\u623f" };
  int[] travelModes = { 1, 3, 4, 7, 10 };
  /**
   * travelNames, travelModes and travelCounts are parallel arrays of five entries each.
   */
  int[] travelCounts = { 3, 1, 3, 3, 3 };
  boolean travelling;
  
  /**
   * Sets GameController.instance.lastScreen before the buffer is built and copies the Farm reference once. If
   * GameController.instance.musicPlayer is replaced later, this scene keeps the old one.
   */
  public FarmScene() {
    GameController.instance.lastScreen = 1;
    // off-screen buffer two tiles larger than the 320x240 screen, masked to the tile size
    this.screenWidth = 320 + this.tileWidth * 2 & ~(this.tileWidth - 1);
    // The mask applies after the addition: width is (320 + 64) & ~31 = 384, and height is (240 +
    // 64) & ~31 = 304 rounded down to 288, so the buffer is 384x288.
    this.screenHeight = 240 + this.tileHeight * 2 & ~(this.tileHeight - 1);
    // The buffer is created once, so its size is fixed by the tile sizes at construction time.
    // Changing tileWidth or tileHeight later does not resize it.
    this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
    this.bufferGraphics = this.buffer.getGraphics();
    this.world = GameController.instance.musicPlayer;
    GameController.instance.ranch = this;
  }
  
  /**
   * Both pointer handlers are empty, so pointer events that reach this screen change nothing.
   */
  public void onPointerPressed(int x, int y) {}
  
  public void onPointerReleased(int x, int y) {}
	
	/**
	 * Order matters. An open dialog takes every key but closes only on -5 or '5'. While inactive
	 * or fading, keys are dropped. The input bar and then the phone overlay take keys before the
	 * per-state handlers run.
	 */
	public void onKeyPressed(int keyCode) {		
		if (world.actionReady) {
			if (keyCode == GameConstants.KEY_FIRE || keyCode == '5') {
				world.actionReady = false;
			}
			return;
		}
		if (!active || fading) {
			return;
		}
		if (world.dialogueOpen) {
			world.onDialogKey(keyCode);
			return;
		}
		if (world.alarmFired) {
			switch (keyCode) {
				case GameConstants.KEY_RIGHT_SOFT:
					world.alarmFired = false;
					world.reset();
					GameController.instance.musicController.stopTrack();
					GameController.instance.showScreen(GameController.SCREEN_MENU);
					break;
				case GameConstants.KEY_LEFT_SOFT:
					world.alarmFired = false;
					world.setTaskType(12);
					setState(13);
					world.popupVisible = true;
					world.popupOpening = true;
					break;
			}
			return;
		}
		switch (getState()) {
			case 1:
				// While the story text scrolls (gameOver), -7 in state 1 is ignored: it opens no menu.
				if (!(world.gameOver && (keyCode == GameConstants.KEY_RIGHT_SOFT))) {
					switch (keyCode) {
						case GameConstants.KEY_RIGHT_SOFT:
							if (!world.tutorialActive) {
								actionCode = 0;
								player.direction = 4;
								setState(2);
							}
							break;
						case GameConstants.KEY_LEFT_SOFT:
							world.lastUpdate = 0;
							setState(21);
							break;
						case GameConstants.KEY_FIRE:
						case '5':
							performAction(5);
							break;
						case GameConstants.KEY_RIGHT:
						case '6':
							player.direction = 3;
							break;
						case GameConstants.KEY_LEFT:
						case '4':
							player.direction = 2;
							break;
						case GameConstants.KEY_DOWN:
						case '8':
							player.direction = 1;
							break;
						case GameConstants.KEY_UP:
						case '2':
							player.direction = 0;
							break;
						case '7':
							world.hasNewMail = false;
							setState(6);
							break;
						case GameConstants.NO_KEY:
							player.direction = 4;
							break;
					}
				} else {
					world.resetScroll();
				}
				break;
			case 2:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (world.confirmVisible) {
							world.confirmVisible = false;
							world.popupSlide = 0;
							world.popupRow = 0;
							world.popupPage = 0;
							setState(1);
							world.popImages = null;
						} else if (world.popupSlide == 101) {
							actionCode = 1;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						if (world.confirmVisible) {
							world.popupSlide = 0;
							world.confirmVisible = false;
							world.popupPage = 0;
							world.reset();
							GameController.instance.musicController.stopTrack();
							GameController.instance.showScreen(GameController.SCREEN_MENU);
						} else if (world.popupSlide >= 90 
							&& world.idleStep == 0) {
							// Grid cell index in row-major order: cursorOffsets is the column,
							// confirmOpen the row, shakeImageIndex the row width. With width 3,
							// row 2 column 1 gives 7. The menu acts only when effectImages is at
							// least 90 and cells is 0.
							int id = world.popupRow + world.popupPage * world.popupPageSize;
							switch (id) {
								case 0:
									if (world.popupSlide == 101) {
										actionCode = 1;
									}
									break;
								case 1:
									// Needs story step 37 or later. Message 70 is shown before that;
									// otherwise records 1 and 2 are saved and message 69 is shown.
									if (world.storyStep < 37) {
										world.actionReady = true;
										world.actionCode = 70;
									} else {
										world.saveData(1);
										world.saveData(2);
										world.actionReady = true;
										world.actionCode = 69;
									}
									break;
								case 2:
									world.popupSlide = 0;
									setState(8);
									world.popupVisible = true;
									world.popupOpening = true;
									break;
								case 3:
									choiceLocked = true;
									world.popupSlide = 0;
									setState(5);
									break;
								case 4:
									world.popupSlide = 0;
									setState(14);
									world.popupVisible = true;
									world.popupOpening = true;
									break;
								case 5:
									world.popupSlide = 0;
									setState(13);
									world.popupVisible = true;
									world.popupOpening = true;
									break;
								case 6:
									world.popupVisible = true;
									world.popupOpening = true;
									GameController.instance.lastScreen = 1;
									world.popupSlide = 0;
									world.returnScreen = 4;
									GameController.instance.showScreen(GameController.SCREEN_HELP);
									break;
								case 7:
									world.popupVisible = true;
									world.popupOpening = true;
									GameController.instance.lastScreen = 1;
									world.popupSlide = 0;
									world.returnScreen = 3;
									GameController.instance.showScreen(GameController.SCREEN_SETTINGS);
									break;
								case 8:
									world.confirmVisible = true;
									world.confirmIndex = 0;
									break;
							}
						}
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						world.nextPopupPage();
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						world.previousPopupPage();
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.nextPopupRow();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.previousPopupRow();
						break;
				}
				break;
			case 3:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (busy) {
							if (world.popupOpen) {
								world.canBuy = false;
								if (scrollStep == 1) {
									if (homeMenuIndex == 0) {
										homeMenuIndex++;
									} else {
										world.popupOpening = false;
									}
								} else {
									world.popupOpening = false;
								}
							}
						} else {
							scrolling = true;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
						if (busy) {
							if (scrollStep == 0 && world.popupOpen) {
								if (homeMenuIndex == 0) {
									homeMenuIndex = 1;
								}
								if (homeMenuIndex == 2) {
									world.popupOpening = false;
								}
							}
							if (scrollStep == 1 && world.popupOpen) {
								if (homeMenuIndex == 0) {
									world.saveData(1);
									world.saveData(2);
									homeMenuIndex++;
								} else if (homeMenuIndex == 1) {
									dayEnding = true;
									world.popupOpening = false;
									world.advanceDay();
								}
							}
						} else {
							// Entering the sub-panel locks the shop and farm and restarts
							// homeMenuCount and homeMenuIndex at 0. While busy, the left and right keys
							// move homeMenuTimer instead of scrollStep.
							world.popupVisible = true;
							world.popupOpening = true;
							busy = true;
							homeMenuCount = 0;
							homeMenuIndex = 0;
						}
						break;
					case GameConstants.KEY_FIRE:
					case '5':
						if (!busy) {
							// At level 25 with scrollStep 1, confirm shows dialog 12 and does not
							// open the panel.
							if (world.storyStep == 25 && scrollStep == 1) {
								world.actionReady = true;
								world.actionCode = 12;
							} else {
								world.popupVisible = true;
								world.popupOpening = true;
								busy = true;
								homeMenuCount = 0;
								homeMenuIndex = 0;
							}
						}
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						if (!busy) {
							if (scrollStep < 2) {
								scrollStep++;
							} else {
								scrollStep = 0;
							}
							world.messageShown = true;
							world.canBuy = true;
							// scrollStep wraps within 0..2 and indexes the first three menuLabels
							// entries. homeMenuTimer restarts at 0 on each change.
							world.message = menuLabels[scrollStep];
							homeMenuTimer = 0;
						} else if (homeMenuTimer < trophyConditions.length - 1) {
							homeMenuTimer++;
						}
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						if (!busy) {
							if (scrollStep > 0) {
								scrollStep--;
							} else {
								scrollStep = 2;
							}
							world.messageShown = true;
							world.canBuy = true;
							world.message = menuLabels[scrollStep];
							homeMenuTimer = 0;
						} else if (homeMenuTimer > 0) {
							homeMenuTimer--;
						}
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						// trophyIndex moves within 0..1, and only while homeMenuIndex is 2. The '7' and
						// '9' keys cycle homeMenuIndex through 0..2 with wraparound.
						if (homeMenuIndex == 2 && trophyIndex < 1) {
							trophyIndex++;
						}
						break;
					case GameConstants.KEY_UP:
					case '2':
						if (homeMenuIndex == 2 && trophyIndex > 0) {
							trophyIndex--;
						}
						break;
					case '7':
						if (homeMenuIndex > 0) {
							homeMenuIndex--;
						} else {
							homeMenuIndex = 2;
						}
						break;
					case '9':
						if (homeMenuIndex < 2) {
							homeMenuIndex++;
						} else {
							homeMenuIndex = 0;
						}
						break;
				}
				break;
			case 4:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (!paused) {
							scrolling = true;
						} else {
							if (world.quantityMode == 1) {
								world.quantityState = 2;
							} else {
								world.closing = true;
								world.popupOpening = false;
							}
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						if (!paused) {
							paused = true;
							// Only page 0 jumps to the deposit state 5. Page 1 stays in state 4
							// with paused set, so later keys go to the farm's sheep and incubator
							// calls.
							if (cursorX == 0) {
								setState(5);
							}
						} else {
							world.confirmStorage();
						}
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						if (!paused) {
							if (cursorX < 1) {
								cursorX++;
							} else {
								cursorX = 0;
							}
							world.messageShown = true;
							// cursorX is only 0 or 1. The +3 picks the last two menuLabels
							// entries, while scrollStep uses the first three.
							world.message = menuLabels[cursorX + 3];
						} else {
							world.storageRight();
						}
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						if (!paused) {
							if (cursorX > 0) {
								cursorX--;
							} else {
								cursorX = 1;
							}
							world.messageShown = true;
							world.message = menuLabels[cursorX + 3];
						} else {
							world.storageLeft();
						}
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						if (paused) {
							world.storageDown();
						}
						break;
					case GameConstants.KEY_UP:
					case '2':
						if (paused) {
							world.storageUp();
						}
						break;
				}
				break;
			case 5:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (world.quantityMode == 1) {
							world.quantityState = 2;
						} else {
							world.closing = true;
							world.popupOpening = false;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						world.updateTurn();
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						world.bagRight();
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						world.bagLeft();
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.bagDown();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.bagUp();
						break;
				}
				break;
			case 6:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (world.mailState == 2) {
							world.mailState = 3;
						} else if (world.mailState == 0) {
							world.closing = true;
							world.popupOpening = false;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						world.deleteMessage();
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.scrollDown();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.scrollUp();
						break;
				}
				break;
			case 7:
				// day grid, seven days per row
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (weatherTimer == 1) {
							weatherY = 1;
						} else {
							scrolling = true;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						// Confirm acts only in stage 0. It restarts the timer and drops the cached
						// entries so stage 1 starts empty.
						if (weatherTimer == 0) {
							weatherX = 0;
							weatherTimer = 1;
							weatherDrops = null;
						}
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						if (weatherFrame < 29) {
							weatherFrame++;
						}
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						if (weatherFrame > 0) {
							weatherFrame--;
						}
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						// The bounds keep weatherFrame in 0..29. Down needs 7 more to stay at 29 or
						// below, so 22 moves to 29 but 23 stays. Up needs the result to be 0 or
						// more, so only days above 6 move.
						if (weatherFrame < 23) {
							weatherFrame += 7;
						}
						break;
					case GameConstants.KEY_UP:
					case '2':
						if (weatherFrame > 6) {
							weatherFrame -= 7;
						}
						break;
				}
				break;
			case 8:
			case 13:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						world.closing = true;
						world.popupOpening = false;
						break;
				}
				break;
			case 9:
			case 10:
			case 12:
			case 15:
			case 18:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						// In the paged states, -7 steps cursorX back toward 0 and leaves only from
						// 0. Leaving sets random and clears the farm lock, the same pair other
						// panels use.
						if (world.menuLevel > 0) {
							world.menuLevel--;
						} else {
							world.closing = true;
							world.popupOpening = false;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						world.confirmSelection();
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						world.increaseQuantity();
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						world.decreaseQuantity();
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.moveDown();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.moveUp();
						break;
				}
				break;
			case 11:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						// At level 27, leaving is blocked by dialog 19 until countActive() on this
						// scene reports at least one. This is this class's own count, not
						// world.moveDown().
						if (world.storyStep == 27 && countActive() < 1) {
							world.actionReady = true;
							world.actionCode = 19;
						} else if (world.menuLevel > 0) {
							world.menuLevel--;
						} else {
							world.closing = true;
							world.popupOpening = false;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						world.tryCompleteTask();
						// At level 27, once exactly one is active after confirmVocat, the panel
						// closes, stage 16 loads and the level advances.
						if (world.storyStep == 27 && countActive() == 1) {
							world.closing = true;
							world.popupOpening = false;
							world.actionReady = false;
							openDialogue(16);
							world.storyStep++;
							world.tutorialActive = true;
							maryFollowing = false;
						}
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						world.nextBuildingPage();
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						world.previousBuildingPage();
						break;
				}
				break;
			case 14:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						world.closing = true;
						world.popupOpening = false;
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.increaseWorkers();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.decreaseWorkers();
						break;
				}
				break;
			case 16:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (world.storyStep == 27 && countActive() < 1) {
							world.actionReady = true;
							world.actionCode = 19;
						} else if (world.menuLevel > 0) {
							world.menuLevel--;
						} else {
							world.closing = true;
							world.popupOpening = false;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						world.tryUpgradeTool();
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.nextUpgradeRow();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.previousUpgradeRow();
						break;
				}
				break;
			case 17:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (world.storyStep == 27 && countActive() < 1) {
							world.actionReady = true;
							world.actionCode = 19;
						} else if (world.menuLevel > 0) {
							world.menuLevel--;
						} else {
							world.closing = true;
							world.popupOpening = false;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						world.tryBuyFeature();
						break;
					case GameConstants.KEY_RIGHT:
					case '6':
						world.nextUnitPage();
						break;
					case GameConstants.KEY_LEFT:
					case '4':
						world.previousUnitPage();
						break;
				}
				break;
			case 19:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						if (world.menuLevel > 0) {
							world.menuLevel--;
						} else {
							world.closing = true;
							world.popupOpening = false;
						}
						break;
					case GameConstants.KEY_LEFT_SOFT:
					case GameConstants.KEY_FIRE:
					case '5':
						world.exchangeItems();
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.increasePage();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.decreasePage();
						break;
				}
				break;
			case 20:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						setState(1);
						break;
					case GameConstants.KEY_FIRE:
					case '5':
					case GameConstants.KEY_LEFT_SOFT:
						// Choosing a different location while slots[2] is 0 shows a notice in
						// view mode 2 instead of confirming.
						if (world.slots[2] == 0 && travelTimer != travelIndex) {
							SmsPurchaseScreen notice = new SmsPurchaseScreen();
							world.lastUpdate = 2;
							GameController.instance.canvas.setScreen(notice);
						} else {
							travelling = true;
						}
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						// travelTimer wraps through all five travelNames entries in both
						// directions.
						if (travelTimer < travelNames.length - 1) {
							travelTimer++;
						} else {
							travelTimer = 0;
						}
						break;
					case GameConstants.KEY_UP:
					case '2':
						if (travelTimer > 0) {
							travelTimer--;
						} else {
							travelTimer = travelNames.length - 1;
						}
						break;
				}
				break;
			case 21:
				switch (keyCode) {
					case GameConstants.KEY_RIGHT_SOFT:
						setState(1);
						break;
					case GameConstants.KEY_FIRE:
					case '5':
					case GameConstants.KEY_LEFT_SOFT:
						world.confirmOption();
						break;
					case GameConstants.KEY_DOWN:
					case '8':
						world.nextOption();
						break;
					case GameConstants.KEY_UP:
					case '2':
						world.prevOption();
						break;
				}
				break;
		}
	}
	
	public void buildChickenBuilding(int building) {
		// Any value other than 0 or 1, negative included, builds the feeder. Each building's
		// images are loaded before it is built.
		if (building == 0) {
			loadChickenImages();
			buildCoop();
		} else if (building == 1) {
			loadChickenIncubatorSprite();
			buildChickenIncubator();
		} else {
			loadChickenFeederSprite();
			buildChickenFeeder();
		}
	}
	
	public void update() {
		switch (getState()) {
			case 1:
				if (active) {
					player.reset();
					// stepPlayer() is called again for every move rather than reusing its first
					// result. A zero first result leads to six further calls, each moving by
					// whatever that call returns.
					if (stepPlayer() == 0) {
						for (int i = 0; i < 6; i++) {
							player.move(stepPlayer(), 1);
						}
					} else {
						player.move(stepPlayer(), 1);
					}
					// Walking on while the tile ahead (h, from stepPlayer) is free clears the pending
					// action. sheepSelection and chickenSelection go back to -1.
					if (player.direction != 4 && h == 0 && sceneState != 0) {
						sheepSelection = -1;
						chickenSelection = -1;
						sceneState = 0;
						world.canBuy = false;
						world.promptType = 0;
					}
				}
				// These farm updates run on every state-1 frame, even while inactive. Only player
				// movement depends on active.
				world.tickClock();
				world.checkAchievements();
				updateProcessing();
				updateActors();
				updateSheep();
				updateCows();
				runChickenFeeder();
				runSheepFeeder();
				runCowFeeder();
				updateStory();
				break;
		}
		// Runs in every state, so fades finish even outside state 1.
		updateFade();
	}
    boolean confirmOpen = false;
    boolean promptShown;
    int tileBaseOffset = 0;
    Image[] signImages;
    int hoverArea;

    public void paint(Graphics g) {
        this.graphics = g;
        if (this.getState() == 0 && this.animFrame <= 100) {
            world.drawLoading(this.graphics, this.animFrame);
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
            if (this.animTicks == 0 && world.drawCurtain(g, true)) {
                this.animTicks = 1;
            }
            if (this.animTicks == 2 && world.drawCurtain(g, false)) {
                this.animTicks = 0;
                this.setState(1);
                world.clearLoading();
                if (world.gameOver) {
                    GameController.instance.musicController.playTrack(MusicPlayer.TRACK_DB);
                } else {
                    if (this.stage == 1) {
                        GameController.instance.musicController.playTrack(MusicPlayer.TRACK_WOMC);
                    }
                    if (this.stage == 3) {
                        GameController.instance.musicController.playTrack(MusicPlayer.TRACK_CZ);
                    }
                    if (this.stage == 8) {
                        GameController.instance.musicController.playTrack(MusicPlayer.TRACK_DB);
                    }
                    if (this.stage == 9) {
                        GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
                    }
                }
            }
            return;
        }
        if (world.gameOver) {
            world.drawTitleMenu(this.graphics);
            return;
        }
        this.graphics.setColor(198, 255, 0);
        this.graphics.fillRect(0, 0, 320, 240);
        this.paintScrollingBackground(this.player.scrollX, this.player.scrollY);
        // Restores the full 320x240 clip after the background pieces, before the layers above are
        // drawn.
        this.graphics.setClip(0, 0, 320, 240);
        if (this.stage == 1) {
            this.drawChickenIncubator(0);
        }
        this.drawHongse();
        this.updateBeilisi();
        this.updateZhenzhang();
        this.drawSceneIcons();
        this.drawMap();
        if (this.stage == 1) {
            this.drawSigns();
            this.confirmOpen = false;
            this.promptShown = false;
        }
        this.drawZhenzhangScene();
        this.paintSunRays();
        if (this.arrowsShown) {
            this.paintArrows();
        }
        this.drawNightOverlay();
        switch (this.getState()) {
            case 1: {
                world.paintHud(g);
                break;
            }
            case 2: {
                world.paintPopPanel(g);
                // popupSlide is scaled onto 0..44, so 101 gives 44 and 50 gives 21.
                world.drawPopupIcons(this.graphics, 0, -1, 11 * 4 * world.popupSlide / 101);
                if (this.actionCode == 1) {
                    if (!world.slidePopup(this.actionCode)) break;
                    world.popImages = null;
                    this.setState(1);
                    break;
                }
                if (!world.slidePopup(this.actionCode)) break;
                break;
            }
            case 3: {
                this.paint();
                break;
            }
            case 4: {
                if (!this.paused) {
                    if (this.menuSprites == null) {
                        this.menuSprites = new AnimatedSprite[2];
                        this.menuSprites[0] = new AnimatedSprite("/spx/donghuatubiao.sprite", "/spx/donghuatubiao.png");
                        this.menuSprites[0].setAction(3);
                        this.menuSprites[1] = new AnimatedSprite(this.menuSprites[0]);
                        this.menuSprites[1].setAction(4);
                    }
                    for (int i = 0; i < 2; ++i) {
                        // The two icons sit 33 px apart above the player. Only the one at cursorX
                        // bobs, using bobOffsets[bobFrame].
                        this.menuSprites[i].paint(this.graphics, this.player.x - 17 + 33 * i, this.player.y - 50 + (this.cursorX == i ? this.bobOffsets[this.bobFrame] : 0));
                        this.menuSprites[i].nextFrame();
                    }
                    ++this.bobFrame;
                    if (this.bobFrame > this.bobOffsets.length - 1) {
                        this.bobFrame = 0;
                    }
                    // scrollOffset 0..240 maps onto 0..40 for the title bar, so 120 gives 20.
                    world.drawPopupIcons(this.graphics, 0, 1, 10 * 4 * this.scrollOffset / 240);
                    // Opening adds 30 per frame and stops at 240 (8 frames). Closing subtracts 30
                    // until the value goes negative, then the menu is torn down.
                    if (this.scrolling) {
                        if (this.scrollOffset >= 0) {
                            this.scrollOffset -= 30;
                        }
                    } else if (this.scrollOffset < 240 && (this.scrollOffset += 30) >= 240) {
                        this.scrollOffset = 240;
                    }
                    // Reaching -30 is the close signal. The sprites are released so they are
                    // rebuilt on the next open.
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                        this.scrolling = false;
                        this.menuSprites = null;
                        this.setState(1);
                    }
                    break;
                }
                world.drawStorage(this.graphics, this.paused);
                if (this.cursorX == 0) {
                    world.drawPopupIcons(this.graphics, 2, 1, 10 * 4 * world.slideOffset / 240);
                } else {
                    world.drawPopupIcons(this.graphics, 3, 1, 10 * 4 * world.slideOffset / 240);
                }
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                world.menuIndex = 0;
                this.paused = false;
                world.releasePanel();
                this.scrollOffset = 0;
                this.scrolling = false;
                break;
            }
            case 5: {
                world.drawBag(this.graphics, this.paused);
                // Once the menu has slid out, control returns to where it was opened from. That is
                // the state 4 icons when paused, the panel (state 2) when choiceLocked, and
                // otherwise the main HUD.
                if (world.slideOffset < 0) {
                    world.slideOffset = 0;
                    world.closing = false;
                    world.menuIndex = 0;
                    if (this.paused) {
                        this.paused = false;
                        world.releasePanel();
                        this.setState(4);
                        this.scrollOffset = 0;
                        this.scrolling = false;
                    } else if (this.choiceLocked) {
                        this.choiceLocked = false;
                        this.setState(2);
                    } else {
                        world.menuIndex = 0;
                        this.setState(1);
                    }
                }
                if (this.paused) {
                    if (this.cursorX == 0) {
                        world.drawPopupIcons(this.graphics, 2, 1, 10 * 4 * world.slideOffset / 240);
                        break;
                    }
                    world.drawPopupIcons(this.graphics, 3, 1, 10 * 4 * world.slideOffset / 240);
                    break;
                }
                world.drawPopupIcons(this.graphics, 0, 1, 10 * 4 * world.slideOffset / 240);
                break;
            }
            case 6: {
                world.paintMailPanel(this.graphics);
                // While mailState is positive the close check below is never reached, so a
                // negative slideOffset does not leave state 6.
                if (world.mailState > 0) {
                    world.drawPopupIcons(this.graphics, 5, 1, 11 * 4 * world.slideOffset / 240);
                    break;
                }
                world.drawPopupIcons(this.graphics, 4, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 7: {
                this.paintCalendar();
                if (this.scrollOffset >= 0) break;
                this.scrollOffset = 0;
                this.scrolling = false;
                this.weatherImages = null;
                this.weatherSprite = null;
                this.setState(1);
                break;
            }
            case 8: {
                world.drawFarmStats(g);
                // These panels close back to state 2, not to the main HUD. The title bar is drawn
                // after the reset, so the last frame shows it at 0.
                if (world.slideOffset < 0) {
                    world.slideOffset = 0;
                    world.closing = false;
                    this.setState(2);
                }
                world.drawPopupIcons(this.graphics, -1, 1, 11 * 4 * world.slideOffset / 240);
                break;
            }
            case 9: {
                world.paintMainPanel(this.graphics, 0);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 10: {
                world.paintMainPanel(this.graphics, 1);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                // The story event starts only when this page closes while day is 40 and
                // queryState(2, 0, 0) returns 1.
                if (world.storyStep != 40 || world.updateTaskProgress(2, 0, 0) != 1) break;
                world.tutorialActive = true;
                break;
            }
            case 11: {
                world.paintBuildingDetail(this.graphics);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 12: {
                world.paintMainPanel(this.graphics, 2);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 13: {
                world.drawTaskDescription(g);
                if (world.slideOffset < 0) {
                    world.slideOffset = 0;
                    world.closing = false;
                    this.setState(2);
                    world.menuIndex = 0;
                }
                world.drawPopupIcons(this.graphics, -1, 1, 11 * 4 * world.slideOffset / 240);
                break;
            }
            case 14: {
                world.drawPopupList(g);
                if (world.slideOffset < 0) {
                    world.slideOffset = 0;
                    world.closing = false;
                    this.setState(2);
                }
                world.drawPopupIcons(this.graphics, -1, 1, 11 * 4 * world.slideOffset / 240);
                break;
            }
            case 15: {
                world.paintMainPanel(this.graphics, 3);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 16: {
                world.drawMainPanel(this.graphics);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 17: {
                world.paintUnitDetail(this.graphics);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 18: {
                world.paintMainPanel(this.graphics, 4);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 19: {
                world.paintTaskMenu(this.graphics);
                world.drawPopupIcons(this.graphics, 0, 1, 11 * 4 * world.slideOffset / 240);
                if (world.slideOffset >= 0) break;
                world.slideOffset = 0;
                world.closing = false;
                this.setState(1);
                break;
            }
            case 20: {
                this.drawTravelMenu();
                break;
            }
            case 21: {
                // This is the last case, so no break is needed.
                this.world.drawPriceBox(this.graphics);
            }
        }
        world.paintMessageIcon(this.graphics);
        // The story dialogue box (the state-1 flag is not used by it).
        world.drawDialog(this.graphics, this.getState() == 1);
        world.drawMessage(this.graphics);
        world.drawTip(this.graphics);
        if (world.confirmVisible) {
            world.drawConfirmDialog(this.graphics);
        }
        this.drawDialog();
        // Same fade protocol as the intro. A fade-out that finishes in state 1 leaves this screen
        // for screen 3.
        if (this.animTicks == 0 && world.drawCurtain(g, true)) {
            this.animTicks = 1;
        }
        if (this.animTicks == 2 && world.drawCurtain(g, false)) {
            switch (this.getState()) {
                case 1: {
                    this.animTicks = 0;
                    world.reset();
                    GameController.instance.showScreen(GameController.SCREEN_MENU);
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
            this.weatherImages = new Image[10];
            this.weatherImages[0] = Image.createImage("/day/rili2.png");
            this.weatherImages[1] = Image.createImage("/day/xinxi2.png");
            for (int i = 0; i < 7; ++i) {
                this.weatherImages[i + 2] = Image.createImage("/day/week" + (i + 1) + ".png");
            }
            this.weatherImages[9] = Image.createImage("/day/riqi.png");
            this.weatherSprite = new AnimatedSprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
        } catch (Exception ignored) {}
    }

    public void paintCalendar() {
        if (this.weatherImages == null) {
            this.loadDayImages();
        }
        if (this.scrolling) {
            if (this.scrollOffset >= 0) {
                this.scrollOffset -= 30;
            }
        } else if (this.scrollOffset < 240 && (this.scrollOffset += 30) >= 240) {
            this.scrollOffset = 240;
        }
        // Every calendar y includes -240 + scrollOffset, so the calendar drops in from above. At 0
        // it sits one screen higher, and at 240 it rests in place.
        this.graphics.drawImage(this.weatherImages[0], 160, -240 + this.scrollOffset + 105 + this.weatherLabelY + 128, GameConstants.ANCHOR_TOP_CENTER);
        world.paintFrame(this.graphics, 20 + this.weatherLabelX, 105 + this.weatherLabelY, 128, this.scrollOffset);
        this.graphics.setColor(101, 29, 29);
        // Five horizontal rules 20 px apart and six vertical rules 24 px apart split the grid into
        // seven weekday columns.
        for (int i = 0; i < 5; ++i) {
            this.graphics.fillRect(24 + this.weatherLabelX, -240 + this.scrollOffset + 105 + 24 + 20 * i + this.weatherLabelY, 164, 1);
        }
        for (int i = 0; i < 6; ++i) {
            this.graphics.fillRect(49 + 24 * i + this.weatherLabelX, -240 + this.scrollOffset + 105 + 4 + this.weatherLabelY, 1, 120);
        }
        for (int i = 0; i < 7; ++i) {
            this.graphics.drawImage(this.weatherImages[2 + i], 36 + 24 * i + this.weatherLabelX, -240 + this.scrollOffset + 105 + 15 + this.weatherLabelY, GameConstants.ANCHOR_CENTER);
        }
        this.graphics.drawImage(this.weatherImages[9], 160, -240 + this.scrollOffset + 105 + 155 + 3 + this.weatherLabelY, GameConstants.ANCHOR_TOP_CENTER);
        world.drawNumber(this.graphics, 100 + this.weatherLabelX - 10, -240 + this.scrollOffset + 105 + 158 + 8 + this.weatherLabelY, world.year, 0);
        // Values below 10 are padded with a 0 drawn 7 px to the left, so month and day always show
        // two digits.
        if (world.month > 9) {
            world.drawNumber(this.graphics, 131 + this.weatherLabelX - 10, -240 + this.scrollOffset + 105 + 158 + 8 + this.weatherLabelY, world.month, 0);
        } else {
            world.drawNumber(this.graphics, 124 + this.weatherLabelX - 10, -240 + this.scrollOffset + 105 + 158 + 8 + this.weatherLabelY, 0, 0);
            world.drawNumber(this.graphics, 131 + this.weatherLabelX - 10, -240 + this.scrollOffset + 105 + 158 + 8 + this.weatherLabelY, world.month, 0);
        }
        if (this.weatherFrame > 8) {
            world.drawNumber(this.graphics, 159 + this.weatherLabelX - 10, -240 + this.scrollOffset + 105 + 158 + 8 + this.weatherLabelY, this.weatherFrame + 1, 0);
        } else {
            world.drawNumber(this.graphics, 152 + this.weatherLabelX - 10, -240 + this.scrollOffset + 105 + 158 + 8 + this.weatherLabelY, 0, 0);
            world.drawNumber(this.graphics, 159 + this.weatherLabelX - 10, -240 + this.scrollOffset + 105 + 158 + 8 + this.weatherLabelY, this.weatherFrame + 1, 0);
        }
        // Days are placed by i + weatherStep: the column is that value mod 7 and the row is that
        // value div 7. With weatherStep 2, day 1 lands in column 2 of row 0, and day 6 wraps to
        // column 0 of row 1.
        for (int i = 0; i < 30; ++i) {
            if (i > 8) {
                world.drawNumber(this.graphics, 43 + (i + this.weatherStep) % 7 * 24 + this.weatherLabelX, -240 + this.scrollOffset + 105 + 20 + 8 + (i + this.weatherStep) / 7 * 20 + this.weatherLabelY, i + 1, 0);
            } else {
                world.drawNumber(this.graphics, 36 + (i + this.weatherStep) % 7 * 24 + this.weatherLabelX, -240 + this.scrollOffset + 105 + 20 + 8 + (i + this.weatherStep) / 7 * 20 + this.weatherLabelY, 0, 0);
                world.drawNumber(this.graphics, 43 + (i + this.weatherStep) % 7 * 24 + this.weatherLabelX, -240 + this.scrollOffset + 105 + 20 + 8 + (i + this.weatherStep) / 7 * 20 + this.weatherLabelY, i + 1, 0);
            }
            if (i != this.weatherFrame) continue;
            // weatherCount takes the selected day's weather. It later indexes weatherNames at weatherCount
            // and weatherCount + 3, so weatherNames needs at least weatherCount + 4 entries.
            this.weatherCount = world.classifyEvent(i + 1);
            // The marker goes on currentDay's cell regardless of the selection. The cursor below
            // goes on the selected cell.
            this.graphics.drawImage(this.weatherImages[1], 36 + (world.dayOfMonth - 1 + this.weatherStep) % 7 * 24 + this.weatherLabelX, -240 + this.scrollOffset + 105 + 15 + 9 + (world.dayOfMonth - 1 + this.weatherStep) / 7 * 20 + this.weatherLabelY, GameConstants.ANCHOR_TOP_CENTER);
            this.weatherSprite.paint(this.graphics, 38 + (i + this.weatherStep) % 7 * 24 + this.weatherLabelX, -240 + this.scrollOffset + 105 + 17 + 16 + (i + this.weatherStep) / 7 * 20 + this.weatherLabelY);
            this.weatherSprite.nextFrame();
        }
        if (this.weatherTimer == 1) {
            // 天气说明框：先展开到两行字高，收起到 0 后关闭
            if (this.weatherY == 0) {
                // If the full height is not a multiple of 4, counter overshoots for one frame and
                // is clamped on the next. The text is drawn only on exact equality.
                if (this.weatherX < (GameConstants.FONT_HEIGHT + 8) * 2) {
                    this.weatherX += 4;
                } else {
                    this.weatherX = (GameConstants.FONT_HEIGHT + 8) * 2;
                }
            } else {
                // Closing ends once counter is 0 or below. The early return skips the title bar
                // for that frame.
                if (this.weatherX <= 0) {
                    this.weatherY = 0;
                    this.weatherTimer = 0;
                    return;
                }
                this.weatherX -= 4;
            }
            // The frame is centred on y 120 and is counter pixels tall.
            world.paintFrame(this.graphics, 0, 120 - this.weatherX / 2, this.weatherX, 240);
            if (this.weatherX == (GameConstants.FONT_HEIGHT + 8) * 2) {
                this.graphics.setColor(16777215);
                String text = "\u8be5\u65e5\u5929\u6c14\u4e3a\uff1a" + this.weatherNames[this.weatherCount] + "," + this.weatherNames[this.weatherCount + 3];
                // The wrapped lines are cached, so entries must be reset to null before a
                // different day's text can be wrapped.
                if (this.weatherDrops == null) {
                    // Width 300 leaves 10 px margins on the 320 px screen.
                    this.weatherDrops = TextUtils.wrapText(text, GameConstants.DEFAULT_FONT, 300, "");
                }
                for (int i = 0; i < this.weatherDrops.size(); ++i) {
                    this.graphics.drawString((String) this.weatherDrops.elementAt(i), 10, 120 - this.weatherX / 2 + 4 + i * (GameConstants.FONT_HEIGHT + 2), 20);
                }
            }
            // The title bar follows the popup height: 44 when fully open, 22 at half height.
            world.drawPopupIcons(this.graphics, -1, 1, 44 * this.weatherX / ((GameConstants.FONT_HEIGHT + 8) * 2));
        } else {
            world.drawPopupIcons(this.graphics, 6, 1, 44 * this.scrollOffset / 240);
        }
    }

    public void paintMary() {
        if (this.maryFollowing) {
            if (this.marySprite == null) {
                this.marySprite = new AnimatedSprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
                // The position is captured once, when the sprite is created. Later player movement
                // does not move it.
                this.maryX = this.player.x;
                this.maryY = this.player.y;
                this.marySprite.setPosition(this.maryX, this.maryY);
            }
            // During guide steps 33 to 35 the sprite is placed in world coordinates shifted by
            // maryScrollX/Y and scrolls with the view. Otherwise it stays at its captured screen
            // position.
            if (world.storyStep != 33 && world.storyStep != 34 && world.storyStep != 35) {
                this.marySprite.paint(this.graphics, this.maryX, this.maryY);
            } else {
                this.marySprite.paint(this.graphics, this.maryX + this.maryScrollX - this.player.scrollX, this.maryY + this.maryScrollY - this.player.scrollY);
            }
            this.marySprite.nextFrame();
        }
    }

    public void paintArrows() {
        if (this.arrowSprites == null) {
            this.arrowSprites = new AnimatedSprite[4];
            for (int i = 0; i < 4; ++i) {
                this.arrowSprites[i] = new AnimatedSprite(world.arrowSprite);
                this.arrowSprites[i].setAction(i);
            }
        }
        for (int i = 0; i < 4; ++i) {
            // Action i uses offset pair i: (0,-35), (-35,-10), (35,-10), (0,35) from the player.
            this.arrowSprites[i].paint(this.graphics, this.player.x + this.arrowOffsets[i * 2], this.player.y + this.arrowOffsets[i * 2 + 1]);
            this.arrowSprites[i].nextFrame();
        }
    }

    public void paintScene() {
        if (this.stage == 2) {
            // Stage 2 markers are drawn before the player so the player appears over them.
            this.paintMarkers();
        }
        this.player.paint(this.graphics);
        if (this.sceneState > 0 && !world.dialogueOpen) {
            // sceneState is 1-based and 0 shows nothing. This changes the action of the Farm's
            // shared arrowSprite.
            world.arrowSprite.setAction(this.sceneState - 1);
            world.arrowSprite.paint(this.graphics, this.player.x, this.player.y - 40);
            world.arrowSprite.nextFrame();
            if (this.stage == 2) {
                world.iconShown = true;
            }
        }
    }

    public void paintSunRays() {
        // This runs only while sunRaysVisible is set, in daytime, and when today's weather is 0.
        if (this.sunRaysVisible && !this.isNight() && world.classifyEvent(world.dayOfMonth) == 0) {
            for (int i = 0; i < 5; ++i) {
                this.graphics.drawImage(this.sunRayImages[this.sunRayTypes[i]], 0, 80 + this.sunRayBaseY[i] + this.sunRayOffsetY[i], 20);
                this.sunRayOffsetY[i] += this.sunRaySteps[i];
                // Offsets bounce within -14..14: past a bound the step flips and is applied once
                // more. For example, offset 12 with step 3 gives 15, the step becomes -3, and the
                // offset returns to 12.
                if (this.sunRayOffsetY[i] < -14 || this.sunRayOffsetY[i] > 14) {
                    this.sunRaySteps[i] = -1 * this.sunRaySteps[i];
                    this.sunRayOffsetY[i] += this.sunRaySteps[i];
                }
            }
        }
    }

    public void paintMarkers() {
        for (int i = 0; i < this.markerPositions.length; ++i) {
            // Plot i uses mapImages[i + 3], so mapImages needs at least 9 entries. Anchor 36
            // is BOTTOM|LEFT, so markerPositions are the images' lower-left corners in world pixels.
            this.graphics.drawImage(this.mapImages[i + 3], this.markerPositions[i][0] - this.player.scrollX, this.markerPositions[i][1] - this.player.scrollY, 36);
        }
    }

    public void setState(int state) {
        this.menuFrame = state;
    }

    public int getState() {
        return this.menuFrame;
    }

    public void onEnter() {
    }

    public void updateIntro() {
        try {
            // Each loading step fires on an exact animFrame value. This works only because paint
            // advances animFrame by 2 from 0, so every even checkpoint up to 100 is hit exactly
            // once.
            if (this.animFrame == 2) {
                // Record 1 is read once at this step: back from the field (freshStart, cleared by
                // loadLevel) or on continue. The continue request is consumed so it does not load
                // again later.
                if (world.freshStart) {
                    world.loadState(1);
                } else if (world.continueGame) {
                    world.continueGame = false;
                    world.loadState(1);
                }
                this.world.loadState(2);
            }
            // The player must be fetched here, before loadLevel at 20 and before the sprite at 60
            // reads player.x and player.y.
            if (this.animFrame == 10 && this.player == null) {
                this.player = world.farmData;
            }
            if (this.animFrame == 20) {
                this.loadLevel(this.stage);
            }
            if (this.animFrame == 30) {
                this.loadLevelImages();
            }
            if (this.animFrame == 40) {
                this.signImages = null;
                if (this.stage == 1 && this.signImages == null) {
                    this.loadSignImages();
                }
            }
            if (this.animFrame == 50) {
            }
            if (this.animFrame == 60 && this.marySprite == null) {
                this.marySprite = new AnimatedSprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
                this.maryX = this.player.x;
                this.maryY = this.player.y;
                this.marySprite.setPosition(this.maryX, this.maryY);
            }
            if (this.animFrame == 70 && this.sunRayImages == null) {
                this.loadSunImages();
            }
        } catch (Exception ignored) {
        }
    }

    // 只重绘新进入视野的图块，再把环形缓冲按四块拼到屏幕上
    public void paintScrollingBackground(int viewX, int viewY) {
        int startCol = viewX / this.tileWidth;
        // startCol + 11 covers the columns an unaligned view touches plus one spare: scrollX 40
        // shows columns 1..11 on screen and endCol is 12.
        int endCol = startCol + 320 / this.tileWidth + 1;
        int startRow = viewY / this.tileHeight;
        int endRow = startRow + 240 / this.tileHeight + 1;
        // bufferDirty forces one full redraw of the buffer and resets the remembered range.
        if (this.bufferDirty) {
            this.bufferDirty = false;
            this.bufferGraphics.setColor(198, 255, 0);
            this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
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
                this.drawClipped(startX, startY, 320, 240, 0, this.tileBaseOffset);
            } else {
                this.drawClipped(startX, startY, 320, 240 - endY, 0, this.tileBaseOffset);
                this.drawClipped(startX, 0, 320, endY, 0, this.tileBaseOffset + 240 - endY);
            }
        } else if (endY > startY) {
            // Example with screenWidth 384 and scrollX 300: startX is 300 and endX is 236, so 84 px
            // come from buffer x 300 and the other 236 px come from buffer x 0, drawn at screen x
            // 84.
            this.drawClipped(startX, startY, 320 - endX, 240, 0, this.tileBaseOffset);
            this.drawClipped(0, startY, endX, 240, 320 - endX, this.tileBaseOffset);
        } else {
            this.drawClipped(startX, startY, 320 - endX, 240 - endY, 0, this.tileBaseOffset);
            this.drawClipped(startX, 0, 320 - endX, endY, 0, this.tileBaseOffset + 240 - endY);
            this.drawClipped(0, startY, endX, 240 - endY, 320 - endX, this.tileBaseOffset);
            this.drawClipped(0, 0, endX, endY, 320 - endX, this.tileBaseOffset + 240 - endY);
        }
    }

    /*
     * Farm screen with two modes: while busy is false it animates three icons and a sliding panel,
     * otherwise it draws the popup chosen by scrollStep.
     */
    public void drawClipped(int p_srcWidth, int p_srcHeight, int p_destWidth, int p_destHeight, int p_orgX, int p_orgY)
    {
        graphics.setClip(p_orgX, p_orgY, p_destWidth, p_destHeight);
        graphics.clipRect(p_orgX, p_orgY, p_destWidth, p_destHeight);
        // The buffer is shifted so its point (p_srcWidth, p_srcHeight) lands at (p_orgX, p_orgY).
        // For example, p_srcWidth 64 and p_orgX 10 draw it at x -54. Anchor 20 is TOP|LEFT.
        graphics.drawImage(buffer, p_orgX - p_srcWidth, p_orgY - p_srcHeight, 20);
    }

    /**
     * The end bounds are inclusive. Cells outside the map are skipped, and nothing is drawn while
     * tileImages is null.
     */
    public void drawTiles(int p_startX, int p_startY, int p_endX, int p_endY)
    {
        int _x = 0;
        int _y = 0;
        int idx = 0;

        for (_x = p_startX; _x < p_endX + 1; _x++) {
            for (_y = p_startY; _y < p_endY + 1; _y++) {
                if (tileImages != null && _x >= 0 && _y >= 0 && _y < player.mapHeight / tileHeight && _x < player.mapWidth / tileWidth) {
                    idx = tileMap[_x % (player.mapWidth / tileWidth)][_y % (player.mapHeight / tileHeight)] - 1;

                    // Empty cells fall back to the last tile image
                    if (idx >= 0) {
                        // Destinations wrap by the number of tiles that fit on screen, so the
                        // buffer is reused like a ring. With a screen 320 wide and 32-pixel tiles,
                        // column 13 is drawn at x 96.
                        bufferGraphics.drawImage(tileImages[idx], _x % (screenWidth / tileWidth) * tileWidth, _y % (screenHeight / tileHeight) * tileHeight, 20);
                    } else {
                        bufferGraphics.drawImage(tileImages[tileImages.length - 1], _x % (screenWidth / tileWidth) * tileWidth, _y % (screenHeight / tileHeight) * tileHeight, 20);
                    }
                }
            }
        }
    }

    // Returns 1 when the blocked run before the cell is at least as long as the one after it, else 0
    public int openDirection(int x, int y, int primaryDirection)
    {
        int i = 0;
        int blockedBefore = 0;
        int blockedAfter = 0;

        // Direction 0 scans along x and any other value scans along y. Cells off the map count as
        // blocked, so layerData must be rectangular.
        if (primaryDirection == 0) {
            i = 1;

            // Each run is capped at 19 cells because i starts at 1 and stops below 20.
            while (i < 20 && (x - i < 0 || layerData[x - i][y] != 0)) {
                blockedBefore++;
                i++;
            }

            i = 1;

            while (i < 20 && (x + i >= layerData.length || layerData[x + i][y] != 0)) {
                blockedAfter++;
                i++;
            }
        } else {
            i = 1;

            while (i < 20 && (y - i < 0 || layerData[x][y - i] != 0)) {
                blockedBefore++;
                i++;
            }

            i = 1;

            while (i < 20 && (y + i >= layerData[0].length || layerData[x][y + i] != 0)) {
                blockedAfter++;
                i++;
            }
        }

        // Ties return 1, so runs of 3 and 3 give 1.
        return blockedBefore < blockedAfter ? 0 : 1;
    }

    public void paint()
    {
        if (!busy) {
            if (menuSprites == null) {
                // The two copies take their source from menuSprites[0] and differ only in animation.
                menuSprites = new AnimatedSprite[3];
                menuSprites[0] = new AnimatedSprite("/spx/donghuatubiao.sprite", "/spx/donghuatubiao.png");
                menuSprites[0].setAction(1);
                menuSprites[1] = new AnimatedSprite(menuSprites[0]);
                menuSprites[1].setAction(0);
                menuSprites[2] = new AnimatedSprite(menuSprites[0]);
                menuSprites[2].setAction(2);
            }

            if (scrolling) {
                // Closing keeps subtracting 30 until the offset goes negative. From 240 this takes
                // nine frames and ends at -30, which triggers the reset below.
                if (scrollOffset >= 0) {
                    scrollOffset -= 30;
                }
            } else {
                // Opening is clamped at 240, so the panel height 44 * scrollOffset / 240 runs from
                // 0 to 44. An offset of 120 gives 22.
                if (scrollOffset < 240) {
                    scrollOffset += 30;

                    if (scrollOffset >= 240) {
                        scrollOffset = 240;
                    }
                }
            }

            for (int i = 0; i < 3; i++) {
                if (i == 1) {
                    // The icons sit 33 pixels apart around player.x, and the middle one is 10
                    // pixels higher. Only the icon matching scrollStep bobs.
                    menuSprites[i].paint(graphics, player.x - 33 + 33 * i, player.y - 60 + (scrollStep == i ? bobOffsets[bobFrame] : 0));
                } else {
                    menuSprites[i].paint(graphics, player.x - 33 + 33 * i, player.y - 50 + (scrollStep == i ? bobOffsets[bobFrame] : 0));
                }

                menuSprites[i].nextFrame();
            }

            world.drawPopupIcons(graphics, 0, 1, 44 * scrollOffset / 240);
            bobFrame++;

            if (bobFrame > bobOffsets.length - 1) {
                bobFrame = 0;
            }

            if (scrollOffset < 0) {
                scrollOffset = 0;
                scrolling = false;
                menuSprites = null;
                setState(1);
            }
        } else {
            // scrollStep picks the popup and homeMenuIndex its stage or page. trophyImages holds only the
            // current popup's set and is cleared when the popup closes.
            switch (scrollStep) {
            case 0:
                if (trophyImages == null) {
                    try {
                        trophyImages = new javax.microedition.lcdui.Image[4];
                        trophyImages[0] = javax.microedition.lcdui.Image.createImage("/app/jindutiao.png");
                        trophyImages[1] = javax.microedition.lcdui.Image.createImage("/app/baocun1.png");
                        trophyImages[2] = javax.microedition.lcdui.Image.createImage("/app/baocun2.png");
                        trophyImages[3] = javax.microedition.lcdui.Image.createImage("/app/baocun3.png");
                        world.setPopup(0, 1, 70, true);
                    } catch (IOException err) {
                    }
                }

                world.drawPopup(graphics, 0);

                if (homeMenuIndex == 0) {
                    if (world.popupOpen) {
                        graphics.drawImage(trophyImages[1], 160, 120, GameConstants.ANCHOR_CENTER);
                    }
                } else {
                    if (homeMenuIndex != 1) {
                        if (world.popupOpen) {
                            graphics.drawImage(trophyImages[3], 160, 120, GameConstants.ANCHOR_CENTER);
                        }
                    } else {
                        graphics.drawImage(trophyImages[2], 160, 105, GameConstants.ANCHOR_CENTER);
                        graphics.drawImage(trophyImages[0], 160, 135, GameConstants.ANCHOR_CENTER);

                        // Progress bar, shading from red to yellow
                        for (int i = 0; i < homeMenuCount; i++) {
                            if (i < 20) {
                                graphics.setColor(255, 72, 0);
                            } else if (i < 40) {
                                graphics.setColor(255, 108, 0);
                            } else if (i < 60) {
                                graphics.setColor(255, 150, 0);
                            } else if (i < 80) {
                                graphics.setColor(255, 216, 0);
                            } else {
                                graphics.setColor(255, 240, 0);
                            }

                            // Each unit of homeMenuCount is one pixel column starting at x 110. The
                            // color changes every 20 columns.
                            graphics.fillRect(110 + i, 132, 1, 6);
                        }

                        // homeMenuCount rises by 2 per frame, so from 0 it reaches exactly 100 after
                        // 50 frames. Sections 1 and 2 are then saved and the stage advances to 2.
                        if (homeMenuCount >= 100) {
                            world.saveData(1);
                            world.saveData(2);
                            homeMenuIndex = 2;
                        } else {
                            homeMenuCount += 2;
                        }
                    }
                }

                break;
            case 1:
                if (trophyImages == null) {
                    try {
                        trophyImages = new javax.microedition.lcdui.Image[2];
                        trophyImages[0] = javax.microedition.lcdui.Image.createImage("/app/wenzi.png");
                        trophyImages[1] = javax.microedition.lcdui.Image.createImage("/app/wenzi1.png");
                        world.setPopup(0, 1, 70, true);
                    } catch (IOException err) {
                    }
                }

                world.drawPopup(graphics, 0);

                if (world.popupOpen && homeMenuIndex < 2) {
                    // Only stages 0 and 1 have text images, and higher stages draw nothing.
                    graphics.drawImage(trophyImages[homeMenuIndex], 160, 120, GameConstants.ANCHOR_CENTER);
                }

                break;
            case 2:
                if (trophyImages == null) {
                    try {
                        trophyImages = new javax.microedition.lcdui.Image[19];
                        trophyImages[0] = javax.microedition.lcdui.Image.createImage("/app/kuangzi.png");
                        trophyImages[1] = javax.microedition.lcdui.Image.createImage("/app/jiangbei.png");
                        trophyImages[2] = javax.microedition.lcdui.Image.createImage("/app/zichanbiao.png");
                        trophyImages[3] = javax.microedition.lcdui.Image.createImage("/app/chuhuobiao.png");
                        trophyImages[4] = javax.microedition.lcdui.Image.createImage("/app/zuojiantou.png");
                        trophyImages[5] = javax.microedition.lcdui.Image.createImage("/app/youjiantou.png");
                        trophyImages[6] = javax.microedition.lcdui.Image.createImage("/app/s1.png");
                        trophyImages[7] = javax.microedition.lcdui.Image.createImage("/app/s2.png");
                        trophyImages[8] = javax.microedition.lcdui.Image.createImage("/app/s3.png");
                        trophyImages[9] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou1.png");
                        trophyImages[10] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou2.png");

                        for (int i = 0; i < 6; i++) {
                            trophyImages[11 + i] = javax.microedition.lcdui.Image.createImage("/app/jb" + (i + 1) + ".png");
                        }

                        trophyImages[17] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou3.png");
                        trophyImages[18] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou4.png");
                        world.setPopup(0, 1, 100, true);
                    } catch (IOException err) {
                    }
                }

                world.drawPopup(graphics, 20);

                if (world.popupOpen) {
                    graphics.drawImage(trophyImages[0], 160, 60, GameConstants.ANCHOR_TOP_CENTER);
                    // homeMenuIndex must be 0 to 2 to select a header among images 1 to 3.
                    graphics.drawImage(trophyImages[1 + homeMenuIndex], 160, 68, GameConstants.ANCHOR_TOP_CENTER);
                    graphics.drawImage(trophyImages[4], 117 - bobOffsets[bobFrame], 65, GameConstants.ANCHOR_TOP_CENTER);
                    graphics.drawImage(trophyImages[5], 203 + bobOffsets[bobFrame], 65, GameConstants.ANCHOR_TOP_CENTER);
                    // This advances the bob cycle once per frame, as the non-busy branch does.
                    bobFrame++;

                    if (bobFrame > bobOffsets.length - 1) {
                        bobFrame = 0;
                    }

                    if (homeMenuIndex == 0) {
                        world.drawNumber(graphics, 296, 80, homeMenuTimer + 1, 0);
                        graphics.drawImage(world.iconImages[10], 297, 80, 20);
                        world.drawNumberText(graphics, 305, 80, trophyConditions.length, 0);
                        // trophyTypes picks one of three pairs among the images loaded from indices
                        // 11 to 16, and the achievement state picks within the pair. Index 2 with
                        // state 1 gives images[16]. This holds only for states 0 or 1 and
                        // homeMenuTimer below 8.
                        graphics.drawImage(trophyImages[11 + trophyTypes[homeMenuTimer] * 2 + world.achievementDone[homeMenuTimer]], 160, 140, GameConstants.ANCHOR_CENTER);
                        graphics.drawImage(trophyImages[9], 40 - bobOffsets[bobFrame], 150, GameConstants.ANCHOR_CENTER);
                        graphics.drawImage(trophyImages[10], 280 + bobOffsets[bobFrame], 150, GameConstants.ANCHOR_CENTER);
                        // Packed 0xRRGGBB value.
                        graphics.setColor(16729497);
                        graphics.drawString(trophyNames[homeMenuTimer], 160, 95, GameConstants.ANCHOR_TOP_CENTER);
                        graphics.setColor(16777215);
                        graphics.drawString(trophyConditions[homeMenuTimer], 160, 185, 33);
                    } else if (homeMenuIndex == 1) {
                        graphics.setColor(88, 47, 65);

                        for (int i = 0; i < 3; i++) {
                            graphics.fillRect(5, 100 + i * 29, 310, 23);
                            graphics.drawImage(trophyImages[6 + i], 20, 105 + i * 29, 20);
                            graphics.drawImage(world.frameImages[2], 160, 103 + i * 29, 24);

                            if (i == 0) {
                                world.drawNumberText(graphics, 160, 105 + i * 29, world.bonusStats[0], 0);
                            } else if (i == 1) {
                                world.drawNumberText(graphics, 160, 105 + i * 29, world.bonusStats[1], 0);
                            } else {
                                world.drawNumberText(graphics, 160, 105 + i * 29, world.bonusStats[2], 0);
                            }
                        }
                    } else if (homeMenuIndex == 2) {
                        graphics.setColor(101, 29, 29);

                        // Two rows of eleven item slots, starting at trophyIndex
                        for (int j = trophyIndex; j < trophyIndex + 2; j++) {
                            for (int i = 0; i < 11; i++) {
                                graphics.drawRect(6 + i * 27, 101 + (j - trophyIndex) * 34, 25, 25);

                                if (j * 11 + i < player.tallies.length) {
                                    graphics.drawImage(world.cropIcons[player.itemIds[j * 11 + i]], 6 + i * 27 + 12, 101 + (j - trophyIndex) * 34 + 12, GameConstants.ANCHOR_CENTER);
                                    world.drawNumber(graphics, 6 + i * 27 + 25, 101 + (j - trophyIndex) * 34 + 26, player.tallies[j * 11 + i], 1);
                                }
                            }
                        }

                        graphics.drawImage(trophyImages[17], 160, 94 - bobOffsets[bobFrame], GameConstants.ANCHOR_CENTER);
                        graphics.drawImage(trophyImages[18], 160, 170 + bobOffsets[bobFrame], GameConstants.ANCHOR_CENTER);
                    }
                }

                break;
            default:
                break;
            }

            // This runs once the popup is no longer active. When dayEnding is set it also drops the
            // sprites and returns the player and the screen to state 1.
            if (!world.popupVisible && busy) {
                busy = false;
                trophyImages = null;
                scrollOffset = 0;
                scrolling = false;

                if (dayEnding) {
                    fading = true;
                    fadeStep = 0;
                    scrollOffset = 0;
                    scrolling = false;
                    menuSprites = null;
                    player.facing = 1;
                    setState(1);
                }
            }
        }
    }

    /**
     * Checks rows 22 + 3x down to 20 + 3x, for example 25, 24 and 23 when x is 1. Returns the
     * first row where countOf(0, row) is positive, or -1 if none is.
     */
    public int findFreeRow(int x)
    {
        int freeTile = -1;

        for (int y = 22 + x * 3; y > 19 + x * 3; y--) {
            if (player.getItemCount(0, y) > 0) {
                freeTile = y;
                break;
            }
        }

        return freeTile;
    }

    /*
     * Farm menu screen. performAction runs the chosen menu entry and keeps several small parallel
     * tables: per-slot flags and the current/previous choice rows.
     */
    int cowCount;

    int action;

    /**
     * Runs the pending menu action only when actionCode matches the armed sceneState and an
     * action is set. Paths that break reach the reset at the end. Paths that return keep the menu
     * open with the action still pending.
     */
    public void performAction(int actionCode) {
        // This early return skips the reset below, so sceneState, action and the menu state stay
        // as they were.
        if (this.sceneState != actionCode || this.action <= 0) {
            return;
        }
        // 只处理确认键（5）
        if (actionCode == 5) {
            // At night these six actions are refused. The return skips the reset, so the menu
            // stays open on the same action.
            if (isNight() && (this.action == 12 || this.action == 15 || this.action == 24 || this.action == 31 || this.action == 23 || this.action == 34)) {
                world.actionReady = true;
                world.actionCode = 15;
                return;
            }
            switch (this.action) {
                case 1:
                    // 前5格拾取鸡蛋，其后的格子添加饲料
                    if (this.chickenSelection < 5) {
                        if (this.player.stamina < 5) {
                            world.actionReady = true;
                            world.actionCode = 65;
                            break;
                        }
                        this.world.chickenState[this.chickenSelection][3] = 0;
                        world.messageShown = true;
                        world.message = "成功拾取鸡蛋！";
                        this.player.consumeStamina(5);
                        this.player.addItem(0, 1);
                        break;
                    }
                    if (this.world.chickenState[this.chickenSelection - 5][1] > 0) {
                        world.actionReady = true;
                        world.actionCode = 6;
                        break;
                    }
                    if (this.world.chickenSprites[this.chickenSelection - 5] == null) {
                        world.actionReady = true;
                        world.actionCode = 36;
                        break;
                    }
                    // The row returned by findFreeRow is both the inventory slot removed and the
                    // base of the feed duration. Zero or less means there is nothing to feed with.
                    // This check comes before the stamina check, so missing feed is reported
                    // first.
                    if (findFreeRow(0) <= 0) {
                        world.actionReady = true;
                        world.actionCode = 16;
                        break;
                    }
                    if (this.player.stamina < 5) {
                        world.actionReady = true;
                        world.actionCode = 65;
                        break;
                    }
                    // Columns 4, 5 and 6 are set together with the duration in column 1. While
                    // column 1 is above zero, the earlier check refuses another feeding with
                    // message 6.
                    this.world.chickenState[this.chickenSelection - 5][4] = 2;
                    this.world.chickenState[this.chickenSelection - 5][5] = 100;
                    this.world.chickenState[this.chickenSelection - 5][6] = 40;
                    // The duration is 200 per row above 19. For example, row 21 gives 400.
                    this.world.chickenState[this.chickenSelection - 5][1] = 200 * (findFreeRow(0) - 19);
                    this.player.removeItem(0, findFreeRow(0), 1);
                    world.messageShown = true;
                    world.message = "成功添加饲料！";
                    this.player.consumeStamina(5);
                    // The check is exact, so day only moves from 33 to 34 once.
                    if (world.storyStep == 33) {
                        world.tutorialActive = true;
                        world.storyStep++;
                    }
                    break;
                case 2:
                    this.scrollStep = 1;
                    world.messageShown = true;
                    // scrollStep is forced to 1 first, so this toast always shows menuLabels[1].
                    world.message = this.menuLabels[this.scrollStep];
                    setState(3);
                    break;
                case 3:
                    this.cursorX = 0;
                    setState(4);
                    world.messageShown = true;
                    world.message = this.menuLabels[this.cursorX + 3];
                    break;
                case 4:
                    // dayOfMonth is shifted down by one, so dayOfMonth 1 selects weatherFrame 0.
                    this.weatherFrame = world.dayOfMonth - 1;
                    setState(7);
                    break;
                case 5:
                    // Entering a stage resets menuFrame, animTicks and animFrame, sets curtainWidth to
                    // 380, sets bufferDirty and picks the stage. The same group recurs in cases 6, 9,
                    // 12, 13, 16, 23, 31, 34, 35 and 47.
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 2;
                    break;
                case 6:
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 1;
                    this.player.direction = 4;
                    break;
                case 7:
                    setState(20);
                    this.travelIndex = 1;
                    this.travelTimer = this.travelIndex;
                    this.player.direction = 4;
                    break;
                case 8:
                    setState(20);
                    this.travelIndex = 0;
                    this.travelTimer = this.travelIndex;
                    this.player.direction = 4;
                    break;
                case 9:
                    if (world.storyStep < 65) {
                        world.actionReady = true;
                        world.actionCode = 23;
                        break;
                    }
                    if (this.world.slots[10] == 0) {
                        SmsPurchaseScreen dialog = new SmsPurchaseScreen();
                        // eventId is set before the dialog is pushed. The stage-6 scene opens only
                        // once eventFlags[10] is nonzero.
                        this.world.lastUpdate = 10;
                        GameController.instance.canvas.setScreen(dialog);
                        break;
                    }
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 6;
                    break;
                case 10:
                    setState(20);
                    this.travelIndex = 2;
                    this.travelTimer = this.travelIndex;
                    this.player.direction = 4;
                    break;
                case 11:
                    if (world.storyStep < 31) {
                        world.actionReady = true;
                        world.actionCode = 22;
                        break;
                    }
                    setState(20);
                    this.travelIndex = 1;
                    this.travelTimer = this.travelIndex;
                    this.player.direction = 4;
                    break;
                case 12:
                    if (world.storyStep == 94) {
                        world.actionReady = true;
                        world.actionCode = 63;
                        return;
                    }
                    // These exact-progress checks must come before the < 60 gate, because 73, 79
                    // and 90 are above 60 and would otherwise pass it. They return instead of
                    // breaking, so the menu stays open.
                    if (world.storyStep == 73) {
                        world.actionReady = true;
                        world.actionCode = 49;
                        return;
                    }
                    if (world.storyStep == 79) {
                        world.actionReady = true;
                        world.actionCode = 50;
                        return;
                    }
                    if (world.storyStep == 90) {
                        world.actionReady = true;
                        world.actionCode = 62;
                        return;
                    }
                    if (world.storyStep < 60) {
                        world.actionReady = true;
                        world.actionCode = 23;
                        break;
                    }
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 5;
                    break;
                case 13:
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 3;
                    break;
                case 14:
                    setState(9);
                    this.player.direction = 4;
                    break;
                case 15:
                    if (world.storyStep < 52) {
                        world.actionReady = true;
                        world.actionCode = 23;
                        break;
                    }
                    // freshStart and record 1 are set up before showScreen(GameController.SCREEN_FIELD) drops this ranch.
                    world.freshStart = true;
                    this.world.saveData(1);
                    GameController.instance.showScreen(GameController.SCREEN_FIELD);
                    break;
                case 16:
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 1;
                    break;
                case 17:
                    // Save the current choice to index 11 before overwriting index 8.
                    // mapDirection() must give 0–3 to index the four-entry directionOrder. For
                    // example, 0 selects 2 and 3 selects 3.
                    this.lanseWalker[11] = this.lanseWalker[8];
                    int level = mapDirection();
                    this.lanseWalker[8] = this.directionOrder[level];
                    setState(10);
                    this.player.direction = 4;
                    break;
                case 18:
                    // Progress 29 is tested first, so at that point a finished commission is not
                    // paid out.
                    if (world.storyStep == 29) {
                        openDialogue(17);
                        break;
                    } else if (world.claimed) {
                        this.moliAlertSprite.setAction(1);
                        openDialogue(31);
                        // The 100 gold and the moliAlertSprite frame change happen only in this branch.
                        world.gold += 100;
                        world.messageShown = true;
                        world.message = "委托完成，奖励100G";
                        break;
                    } else {
                        this.moliWalker[11] = this.moliWalker[8];
                        this.moliWalker[8] = this.directionOrder[mapDirection()];
                        setState(11);
                        this.player.direction = 4;
                        break;
                    }
                case 19:
                    this.maryWalker[11] = this.maryWalker[8];
                    // reverseDirectionOrder holds the same four values in a different order, so 0 selects 3
                    // here rather than 2.
                    this.maryWalker[8] = this.reverseDirectionOrder[mapDirection()];
                    setState(12);
                    this.player.direction = 4;
                    break;
                case 20:
                    setState(15);
                    this.player.direction = 4;
                    break;
                case 21:
                    // As in case 12, the exact values are tested before the < 47 gate, which they
                    // would pass.
                    if (world.storyStep == 79) {
                        world.actionReady = true;
                        world.actionCode = 51;
                        return;
                    } else if (world.storyStep == 90) {
                        world.actionReady = true;
                        world.actionCode = 62;
                        return;
                    } else if (world.storyStep < 47) {
                        world.actionReady = true;
                        world.actionCode = 23;
                        break;
                    } else {
                        setState(20);
                        this.travelIndex = 3;
                        this.travelTimer = this.travelIndex;
                        this.player.direction = 4;
                        break;
                    }
                case 22:
                    setState(20);
                    this.travelIndex = 1;
                    this.travelTimer = this.travelIndex;
                    this.player.direction = 4;
                    break;
                case 23:
                    if (world.storyStep < 56) {
                        world.actionReady = true;
                        world.actionCode = 23;
                        break;
                    } else {
                        this.menuFrame = 0;
                        this.animTicks = 0;
                        world.curtainWidth = 380;
                        this.player.direction = 4;
                        this.bufferDirty = true;
                        this.animFrame = 0;
                        this.stage = 8;
                        break;
                    }
                case 24:
                    // Unlike the other stage cases, this one leaves curtainWidth unchanged.
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 7;
                    this.player.direction = 4;
                    break;
                case 25:
                    if (world.storyStep == 94) {
                        world.actionReady = true;
                        world.actionCode = 63;
                        return;
                    } else if (world.storyStep == 73) {
                        world.actionReady = true;
                        world.actionCode = 49;
                        return;
                    } else if (world.storyStep == 79) {
                        world.actionReady = true;
                        world.actionCode = 50;
                        return;
                    } else if (world.storyStep < 60) {
                        world.actionReady = true;
                        world.actionCode = 23;
                        break;
                    } else {
                        setState(20);
                        this.travelIndex = 4;
                        this.travelTimer = this.travelIndex;
                        this.player.direction = 4;
                        break;
                    }
                case 26:
                    setState(20);
                    this.travelIndex = 1;
                    this.travelTimer = this.travelIndex;
                    this.player.direction = 4;
                    break;
                case 27:
                    setState(16);
                    this.player.direction = 4;
                    break;
                case 28:
                    setState(17);
                    this.player.direction = 4;
                    break;
                case 29:
                    setState(18);
                    this.player.direction = 4;
                    break;
                case 30:
                    if (this.chickenIncubatorState[2] == 1) {
                        world.actionReady = true;
                        world.actionCode = 28;
                        break;
                    } else if (this.player.getItemCount(0, 0) == 0) {
                        world.actionReady = true;
                        world.actionCode = 27;
                        break;
                    } else if (countChickens() >= countActive()) {
                        world.actionReady = true;
                        world.actionCode = 29;
                        break;
                    } else {
                        this.player.removeItem(0, 0, 1);
                        // chickenIncubatorState[2] acts as a one-shot flag. While it is 1, further attempts
                        // get message 28, and nothing in this method clears it.
                        this.chickenIncubatorState[2] = 1;
                        break;
                    }
                case 31:
                    if (world.storyStep < 82) {
                        world.actionReady = true;
                        world.actionCode = 23;
                        break;
                    } else {
                        this.menuFrame = 0;
                        this.animTicks = 0;
                        world.curtainWidth = 380;
                        this.player.direction = 4;
                        this.bufferDirty = true;
                        this.animFrame = 0;
                        this.stage = 11;
                        break;
                    }
                case 32:
                    this.lurenjiaWalker[11] = this.lurenjiaWalker[8];
                    this.lurenjiaWalker[8] = this.directionOrder[mapDirection()];
                    world.showTextAt(randomInt(7));
                    break;
                case 33:
                    this.lurenyiWalker[11] = this.lurenyiWalker[8];
                    this.lurenyiWalker[8] = this.directionOrder[mapDirection()];
                    // The +7 offset starts this range where case 32's randomInt(7) range ends, as
                    // long as randomInt(n) stays below n.
                    world.showTextAt(randomInt(6) + 7);
                    break;
                case 34:
                    // animalKind is set before the stage changes, in the same way as case 47,
                    // which sets 1.
                    this.player.animalKind = 0;
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 9;
                    break;
                case 35:
                    this.player.animalKind = 0;
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 10;
                    break;
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                    // 38、41、44 额外消耗前一格的物品
                    if (this.productProgress[this.action - 36] == 2) {
                        this.productProgress[this.action - 36] = 0;
                        world.actionReady = true;
                        world.actionCode = 37;
                        // Collecting resets the slot to idle and pays item i + 1 + i/3. For
                        // example, 36 pays slot 1, 38 pays slot 3 and 44 pays slot 11.
                        this.player.addItem((this.action - 36) + 1 + ((this.action - 36) / 3), 1);
                        break;
                    } else if (this.productProgress[this.action - 36] == 1) {
                        world.actionReady = true;
                        world.actionCode = 38;
                        break;
                    } else if (this.productProgress[this.action - 36] == 0) {
                        // The ingredient slot is i + i/3, which skips every fourth slot: i 0–2
                        // read 0–2, i 3–5 read 4–6, and i 6–8 read 8–10.
                        if (this.player.getItemCount(0, (this.action - 36) + ((this.action - 36) / 3)) <= 0) {
                            world.actionReady = true;
                            world.actionCode = 39;
                            break;
                        } else if (((this.action == 38) || (this.action == 41) || (this.action == 44)) && (this.player.getItemCount(0, (this.action - 36) + ((this.action - 36) / 3) - 1) <= 0)) {
                            world.actionReady = true;
                            world.actionCode = 39;
                            break;
                        } else if (this.player.stamina < 5) {
                            world.actionReady = true;
                            world.actionCode = 65;
                            break;
                        } else {
                            // Both ingredients and the stamina are checked before anything is
                            // taken, so a refused attempt costs nothing.
                            this.player.consumeStamina(5);
                            this.player.removeItem(0, (this.action - 36) + ((this.action - 36) / 3), 1);
                            if ((this.action == 38) || (this.action == 41) || (this.action == 44)) {
                                this.player.removeItem(0, (this.action - 36) + ((this.action - 36) / 3) - 1, 1);
                            }
                            this.productProgress[this.action - 36] = 1;
                            break;
                        }
                    }
                    break;
                case 45:
                    // 前3格拾取羊毛，其后的格子添加饲料
                    if (this.sheepSelection < 3) {
                        if (this.player.stamina < 5) {
                            world.actionReady = true;
                            world.actionCode = 65;
                            break;
                        } else {
                            this.world.sheepState[this.sheepSelection][3] = 0;
                            world.messageShown = true;
                            world.message = "成功拾取羊毛！";
                            this.player.consumeStamina(5);
                            this.player.addItem(8, 1);
                            break;
                        }
                    } else if (this.world.sheepState[this.sheepSelection - 3][1] > 0) {
                        world.actionReady = true;
                        world.actionCode = 6;
                        break;
                    } else if (this.world.sheepSprites[this.sheepSelection - 3] == null) {
                        world.actionReady = true;
                        world.actionCode = 44;
                        break;
                    } else {
                        int feed = findFreeRow(2);
                        // Same order as the chicken branch: feed first, then stamina.
                        if (feed <= 0) {
                            world.actionReady = true;
                            world.actionCode = 16;
                            break;
                        } else if (this.player.stamina < 5) {
                            world.actionReady = true;
                            world.actionCode = 65;
                            break;
                        } else {
                            this.world.sheepState[this.sheepSelection - 3][4] = 2;
                            this.world.sheepState[this.sheepSelection - 3][5] = 100;
                            this.world.sheepState[this.sheepSelection - 3][6] = 40;
                            // (row - 25) * 200. For example, row 27 gives 400.
                            this.world.sheepState[this.sheepSelection - 3][1] = (findFreeRow(2) - 25) * 200;
                            this.player.removeItem(0, findFreeRow(2), 1);
                            world.messageShown = true;
                            world.message = "成功添加饲料！";
                            this.player.consumeStamina(5);
                            break;
                        }
                    }
                case 46:
                    if (this.sheepIncubatorState[2] == 1) {
                        world.actionReady = true;
                        world.actionCode = 45;
                        break;
                    } else if (countLoadedSheep() <= 0) {
                        world.actionReady = true;
                        world.actionCode = 48;
                        break;
                    } else if (this.player.getItemCount(0, 30) == 0) {
                        world.actionReady = true;
                        world.actionCode = 46;
                        break;
                    } else if (countLoadedSheep() >= countSheep()) {
                        // Together with the check above, this means only 0 < active < countSheep()
                        // gets through.
                        world.actionReady = true;
                        world.actionCode = 47;
                        break;
                    } else {
                        this.player.removeItem(0, 30, 1);
                        // sheepIncubatorState[2] is used as a one-shot flag, not as a count.
                        this.sheepIncubatorState[2] = 1;
                        break;
                    }
                case 47:
                    this.player.animalKind = 1;
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    world.curtainWidth = 380;
                    this.player.direction = 4;
                    this.bufferDirty = true;
                    this.animFrame = 0;
                    this.stage = 3;
                    break;
                case 48:
                    this.player.direction = 4;
                    setState(19);
                    break;
                case 49:
                    // 前3格拾取牛奶，其后的格子添加饲料
                    if (this.cowSelection < 3) {
                        if (this.player.stamina < 5) {
                            world.actionReady = true;
                            world.actionCode = 65;
                            break;
                        } else {
                            this.world.cowState[this.cowSelection][3] = 0;
                            world.messageShown = true;
                            world.message = "成功拾取牛奶！";
                            this.player.consumeStamina(5);
                            this.player.addItem(4, 1);
                            break;
                        }
                    } else if (this.world.cowState[this.cowSelection - 3][1] > 0) {
                        world.actionReady = true;
                        world.actionCode = 6;
                        break;
                    } else if (this.world.cowSprites[this.cowSelection - 3] == null) {
                        world.actionReady = true;
                        world.actionCode = 57;
                        break;
                    } else {
                        int feed = findFreeRow(1);
                        // Same order as the chicken branch: feed first, then stamina.
                        if (feed <= 0) {
                            world.actionReady = true;
                            world.actionCode = 16;
                            break;
                        } else if (this.player.stamina < 5) {
                            world.actionReady = true;
                            world.actionCode = 65;
                            break;
                        } else {
                            this.world.cowState[this.cowSelection - 3][4] = 2;
                            this.world.cowState[this.cowSelection - 3][5] = 100;
                            this.world.cowState[this.cowSelection - 3][6] = 40;
                            // (row - 22) * 200. For example, row 24 gives 400.
                            this.world.cowState[this.cowSelection - 3][1] = (findFreeRow(1) - 22) * 200;
                            this.player.removeItem(0, findFreeRow(1), 1);
                            world.messageShown = true;
                            world.message = "成功添加饲料！";
                            this.player.consumeStamina(5);
                            break;
                        }
                    }
                case 50:
                    if (this.breederState[2] == 1) {
                        world.actionReady = true;
                        world.actionCode = 58;
                        break;
                    } else if (countActiveCows() <= 0) {
                        world.actionReady = true;
                        world.actionCode = 61;
                        break;
                    } else if (this.player.getItemCount(0, 29) == 0) {
                        world.actionReady = true;
                        world.actionCode = 59;
                        break;
                    } else if (countActiveCows() >= countOccupiedSlots()) {
                        world.actionReady = true;
                        world.actionCode = 60;
                        break;
                    } else {
                        this.player.removeItem(0, 29, 1);
                        // breederState[2] is a one-shot flag, in the same way as sheepIncubatorState[2] in
                        // case 46.
                        this.breederState[2] = 1;
                        break;
                    }
                default:
                    break;
            }
        }
        // Clearing sceneState and action disarms the call: a repeat with the same code stops at
        // the first check until both are set again. Codes other than 5 that match also land here,
        // so they cancel the pending action without running it.
        this.sceneState = 0;
        world.canBuy = false;
        world.promptType = 0;
        this.action = 0;
    }
	public static final int ACTION_INSIDE_HOUSE = 12;

	int maxx;
	int maxy;
	int h;
	
	/**
	 * Looks at the tile in the player's walking direction, sets the action
	 * it triggers in the current stage, and otherwise slides the player
	 * around a blocking corner. Returns the tile value (1 on error).
	 */
	public int stepPlayer() {
		// Any exception, such as a probe tile outside the map, ends in the catch, which returns 1
		// and so reads as a plain blocking tile.
		try {
		// player.direction is the walking direction, 0 to 3; each case probes one tile ahead of the
		// player's feet in that direction.
		switch (player.direction) {
		case 0:
			maxx = (player.scrollX + player.x) / tileWidth;
			maxy = (player.scrollY + player.y - 10) / tileHeight;
			// The map is indexed [column][row], so layerData.length is the width in tiles and
			// layerData[0].length the height.
			h = layerData[maxx][maxy];
			
			// Tile 0 is walkable and 1 only blocks; values above 1 are triggers whose meaning
			// depends on the stage. A trigger's break leaves the switch and skips the corner slide
			// below.
			if (h > 1) {
				if (stage == 1) {
					if (h == 6) {
						sceneState = 5;
						action = 5;
						world.messageShown = true;
						world.message = locationNames[1];
						break;
					}
					else if (h == 7) {
						sceneState = 5;
						action = 9;
						break;
					} else if (h == 20) {
						sceneState = 5;
						action = 30;
						break;
					} else if (h == 21) {
						sceneState = 5;
						action = 46;
						break;
					} else if (h == 22) {
						sceneState = 5;
						action = 50;
						break;
					}
				} else if (stage == 2) {
					if (h == 3) {
						world.promptType = 1;
						sceneState = 5;
						action = 2;
						break;
					} else if (h == 4) {
						sceneState = 5;
						action = 3;
						world.promptType = 3;
						break;
					} else if (h == 5) {
						world.promptType = 2;
						sceneState = 5;
						action = 4;
						break;
					}
				} else if (stage == 3) {
					if (h == 2) {
						sceneState = 5;
						action = 8;
						world.messageShown = true;
						world.message = locationNames[0];
						break;
					} else if (h == 4) {
						sceneState = 5;
						action = 12;
						break;
					} else if (h == 7) {
						sceneState = 5;
						action = 31;
						break;
					}
				} else if (stage == 5) {
					if (h == 3) {
						sceneState = 5;
						action = 14;
					}
				} else if (stage == 6) {
					// Tile values from 50 up map to actions from 36 up, and the menu text index is
					// h - 50. For example, h = 52 gives action 38 and productDescriptions[2].
					if (h > 49) {
						sceneState = 5;
						action = h - 50 + 36;
						world.messageShown = true;
						world.message = productDescriptions[action
								- 36];
					}
				} else if (stage == 7) {
					if (h == 2) {
						sceneState = 5;
						action = 23;
					}
				} else if (stage == 10) {
					if (h == 2) {
						sceneState = 5;
						action = 26;
						break;
					} else if (h == 3) {
						sceneState = 5;
						action = 34;
						break;
					}
				}
			}
			// Any non-zero tile blocks, so the player is nudged sideways when the neighbouring
			// tile on that side is free.
			if (h > 0) {
				// The maxx > 0 check keeps the maxx - 1 index inside the map. The upper bound
				// check on the next branch does the same for maxx + 1.
				if (maxx > 0
						&& openDirection(maxx, (player.scrollY + player.y) / tileHeight, 0) == 0
						&& layerData[maxx - 1][(player.scrollY + player.y + 10)
								/ tileHeight + 1] == 0) {
					// The walking direction is switched to 2 or 3 so that move pushes the player sideways,
					// then restored so the walking direction is unchanged.
					player.direction = 2;
					player.move(0, 2);
					player.direction = 0;
				} else if (maxx < layerData.length - 1
						&& openDirection(maxx, (player.scrollY + player.y) / tileHeight, 0) == 1
						&& layerData[maxx + 1][(player.scrollY + player.y + 10)
								/ tileHeight + 1] == 0) {
					player.direction = 3;
					player.move(0, 2);
					player.direction = 0;
				}
			}
			break;

		case 1:
			maxx = (player.scrollX + player.x) / tileWidth;
			maxy = (player.scrollY + player.y) / tileHeight;
			h = layerData[maxx][maxy];

			if (h > 1) {
				if (stage == 1) {
					if (h == 6) {
						sceneState = 5;
						action = 7;
						world.messageShown = true;
						world.message = locationNames[2];
						break;
					}
				} else if (stage == 2) {
					if (h == 2) {
						sceneState = 5;
						action = 6;
						break;
					}
				} else if (stage == 3) {
					if (h == 6) {
						world.messageShown = true;
						world.message = locationNames[5];
						sceneState = 5;
						action = 25;
						break;
					}
				} else if (stage == 5) {
					if (h == 2) {
						sceneState = 5;
						action = 13;
						break;
					}
				} else if (stage == 6) {
					if (h == 2) {
						sceneState = 5;
						action = 16;
						break;
					}
				} else if (stage == 8) {
					if (h == 2) {
						sceneState = 5;
						action = 24;
						break;
					}
				} else if (stage == 9) {
					if (h == 2) {
						sceneState = 5;
						action = 35;
						break;
					}
				} else if (stage == 11) {
					if (h == 2) {
						sceneState = 5;
						action = 47;
						break;
					}
				}
			}
			if (h > 0) {
				if (maxx > 0 && layerData[maxx - 1][maxy - 1] == 0
						&& openDirection(maxx, maxy, 0) == 0) {
					player.direction = 2;
					player.move(0, 2);
					player.direction = 1;
				} else if (maxx < layerData.length - 1
						&& layerData[maxx + 1][maxy - 1] == 0
						&& openDirection(maxx, maxy, 0) == 1) {
					player.direction = 3;
					player.move(0, 2);
					player.direction = 1;
				}

			}

			break;

		case 2:
			// tileWidth / 6 is 5 with 32-pixel tiles, so this probe sits 5 pixels behind the
			// right edge. Case 3 probes 5 pixels past it.
			maxx = (player.scrollX + player.x - tileWidth / 6) / tileWidth;
			maxy = (player.scrollY + player.y - tileHeight / 6) / tileHeight;
			h = layerData[maxx][maxy];

			if (h > 1) {
				if (stage == 3) {
					if (h == 3) {
						sceneState = 5;
						action = 10;
						world.messageShown = true;
						world.message = locationNames[3];
						break;
					}
				} else if (stage == 7) {
					if (h == 3) {
						sceneState = 5;
						action = 22;
						world.messageShown = true;
						world.message = locationNames[2];
						break;
					}
				}
			}
			if (h > 0) {
				// The maxy checks keep the row above or below inside the map before the
				// neighbouring tile is read.
				if (maxy > 0
						&& openDirection(maxx, maxy, 1) == 0
						&& layerData[(player.scrollX + player.x) / tileWidth][(player.scrollY + player.y)
								/ tileHeight - 1] == 0) {
					player.direction = 0;
					player.move(0, 2);
					player.direction = 2;
				} else if (maxy < layerData[0].length - 1
						&& openDirection(maxx, maxy, 1) == 1
						&& layerData[(player.scrollX + player.x) / tileWidth][(player.scrollY + player.y)
								/ tileHeight + 1] == 0) {
					player.direction = 1;
					player.move(0, 2);
					player.direction = 2;
				}
			}

			break;

		case 3:
			maxx = (player.scrollX + player.x + tileWidth / 6) / tileWidth;
			maxy = (player.scrollY + player.y - tileHeight / 6) / tileHeight;
			h = layerData[maxx][maxy];
			if (h > 1) {
				if (stage == 1) {
					if (h == 8) {
						sceneState = 5;
						action = 15;
						break;
					}

				} else if (stage == 4) {
					if (h == 2) {
						world.messageShown = true;
						world.message = locationNames[2];
						sceneState = 5;
						action = 11;
						break;
					}
				} else if (stage == 3) {
					if (h == 5) {
						sceneState = 5;
						action = 21;
						world.messageShown = true;
						world.message = locationNames[4];
					}
				}
			}
			if (h > 0) {
				if (maxy > 0
						&& openDirection(maxx, maxy, 1) == 0
						&& layerData[(player.scrollX + player.x) / tileWidth][(player.scrollY + player.y)
								/ tileHeight - 1] == 0) {
					player.direction = 0;
					player.move(0, 2);
					player.direction = 3;
				} else if (maxy < layerData[0].length - 1
						&& openDirection(maxx, maxy, 1) == 1
						&& layerData[(player.scrollX + player.x) / tileWidth][(player.scrollY + player.y)
								/ tileHeight + 1] == 0) {
					player.direction = 1;
					player.move(0, 2);
					player.direction = 3;
				}
			}

			break;

		default:
			break;
		}
		}catch (Exception e) {
			// h is a field and may hold a stale probe value, so it is reset to the blocking value
			// 1.
			h = 1;
		}
		return h;
	}

	/*
	 * Loads a stage's tile map and its object markers. It cuts the tileset and object images and
	 * places the player and camera for each entry point. The map is drawn row by row with actors drawn
	 * between the rows.
	 */
	public void loadLevel(int level) {
		this.bufferDirty = true;
		this.sceneState = 0;
		world.levelReady = false;
		DataInputStream dis = null;
		this.chickenImages = null;
		this.sheepImages = null;
		this.cowImages = null;
		releaseSprites();
		resetSprites();
		releaseMachineSprites();
		try {
			InputStream is = getClass().getResourceAsStream(
					"/map/level" + level + ".map");
			dis = new DataInputStream(is);

			// Map header: one ignored byte, width and height in tiles (one byte each, so at most
			// 255), then 10 skipped bytes. The layout must match the .map files byte for byte.
			dis.read();
			this.player.mapWidth = dis.read();
			this.player.mapHeight = dis.read();

			dis.skip(10L);

			this.tileMap = new int[this.player.mapWidth][this.player.mapHeight];
			this.objectMarkers = new byte[this.player.mapWidth][this.player.mapHeight];
			this.layerData = new byte[this.player.mapWidth][this.player.mapHeight];
			for (int i = 0; i < this.player.mapHeight; i++) {
				for (int j = 0; j < this.player.mapWidth; j++) {
					int loc = dis.read();
					int id = dis.read();

					// Each cell is a big-endian 16-bit value, so bytes 1 and 5 give 1*256+5 = 261.
					// Grids are indexed [x][y] even though the loops run row by row.
					this.tileMap[j][i] = (loc * 256 + id);
				}
			}
			if ((this.stage == 5) || (this.stage == 8) || (this.stage == 9)
					|| (this.stage == 11)) {
				for (int i = 0; i < this.player.mapHeight; i++) {
					for (int j = 0; j < this.player.mapWidth; j++) {
						// These stages replace the file's values with a 1-based row-major index.
						// For width 20, cell x=3, y=2 gets 2*20+3+1 = 44. The two bytes per cell
						// are still read above so the stream stays aligned.
						this.tileMap[j][i] = (i * this.player.mapWidth + j + 1);
					}
				}
			}
			dis.skip(5L);
			// The event count is a big-endian 16-bit value. Each event is three bytes: marker
			// value, tile x, tile y. They are read as signed bytes, so values above 127 come out
			// negative.
			int eventNum = dis.read() * 256 + dis.read();
			for (int i = 0; i < eventNum; i++) {
				byte marker = (byte) dis.read();
				byte tileX = (byte) dis.read();
				byte tileY = (byte) dis.read();
				this.objectMarkers[tileX][tileY] = marker;
				int angle = 0;
			}
			dis.skip(5L);

			this.signCount = 0;
			for (int i = 0; i < this.player.mapHeight; i++) {
				for (int j = 0; j < this.player.mapWidth; j++) {
					this.layerData[j][i] = (byte) dis.read();
					// This tests the level argument, not stage. Tile values 2 to 4 record a sign
					// position in pixels plus its type. drawSigns maps the type to
					// signImages[type-2].
					if ((level == 1) && (this.layerData[j][i] > 1)
							&& (this.layerData[j][i] < 5)) {
						this.signs[this.signCount][0] = (j * this.tileWidth);
						this.signs[this.signCount][1] = (i * this.tileHeight);
						this.signs[(this.signCount++)][2] = this.layerData[j][i];
						// signs has three rows, so the count is held at 2. Any fourth or later
						// matching tile overwrites the third entry.
						if (this.signCount > 2)
							this.signCount = 2;
					}

				}

			}

			// From here on, mapWidth and mapHeight are in pixels. The arrays above were sized in
			// tiles before this conversion, and drawMap divides by the tile size to get tiles
			// back.
			this.player.mapWidth *= this.tileWidth;
			this.player.mapHeight *= this.tileHeight;
			dis.close();
			dis = null;

			if (this.stage == 1) {
				if (world.freshStart) {
					world.freshStart = false;
					this.player.x = (320 - this.tileWidth);
					this.player.y = this.player.homeY;
					// The camera plus the screen position gives the player's world position. Here
					// x = 320-32 = 288 and scrollX = 45*32-288 = 1152, so the world x is
					// 1440, which is column 45.
					this.player.scrollX = (45 * this.tileWidth - this.player.x);
					this.player.scrollY = (16 * this.tileHeight - this.player.y);
					this.player.facing = 2;
				} else if (this.currentMode == 3) {
					this.player.x = this.player.homeX;
					this.player.y = (240 - this.tileHeight * 2);
					this.player.scrollX = (17 * this.tileWidth - this.player.x);
					this.player.scrollY = (23 * this.tileHeight - this.player.y);
				} else if (this.currentMode == 6) {
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = (30 * this.tileWidth - this.player.x);
					this.player.scrollY = (6 * this.tileHeight - this.player.y);
				} else {
					this.player.x = 80;
					this.player.y = this.player.homeY;
					this.player.scrollX = 0;
					this.player.scrollY = (240 - this.player.homeY);
					if (world.storyStep == 21) {
						this.maryFollowing = true;
						world.tutorialActive = true;
						this.player.facing = 1;
						this.maryX = this.player.x;
						this.maryY = 270;
					}
				}
				// These quest checks come after the entry-point choice, so they override the
				// position it set. Step 31 replaces both screen and camera.
				if (world.storyStep == 0) {
					world.tutorialActive = true;
					this.player.y = 280;
				}
				if (world.storyStep == 31) {
					this.player.facing = 0;
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = (15 * this.tileWidth - this.player.x);
					this.player.scrollY = (4 * this.tileHeight - this.player.y);
					this.maryX = 140;
					this.maryY = this.player.y;
					this.maryFollowing = true;
					this.player.facing = 0;

					this.marySprite.setAction(6);
					this.player.direction = 4;

					this.world.chickenPos[0][0] = (this.coopPositions[0][0] + 100);
					this.world.chickenPos[0][1] = (this.coopPositions[0][1] + 100);
					this.world.chickenState[0][5] = 30;
				}
				// Machines saved in world, chickenIncubatorState, chickenFeederState, sheepIncubatorState, sheepFeederState, breederState
				// and cowFeederState are rebuilt here. This runs only when entering stage 1, after
				// releaseMachineSprites cleared the previous ones.
				for (int i = 0; i < this.world.chickenState.length; i++)
					if (this.world.chickenState[i][0] > 0) {
						loadChickenImages();
						setSlotValue(i, 1);
					}
				if (this.chickenIncubatorState[0] > 0) {
					loadChickenIncubatorSprite();
					setSlotValue(5, 1);
				}
				if (this.chickenFeederState[0] > 0) {
					loadChickenFeederSprite();
					setSlotValue(6, 1);
				}
				for (int i = 0; i < this.world.sheepState.length; i++)
					if (this.world.sheepState[i][0] > 0) {
						loadSheepImages();
						setSlotState(i, 1);
					}
				if (this.sheepIncubatorState[0] > 0) {
					loadSheepIncubatorSprite();
					setSlotState(3, 1);
				}
				if (this.sheepFeederState[0] > 0) {
					loadSheepFeederSprite();
					setSlotState(4, 1);
				}
				for (int i = 0; i < this.world.cowState.length; i++)
					if (this.world.cowState[i][0] > 0) {
						loadCowImages();
						setSlotFlag(i, 1);
					}
				if (this.breederState[0] > 0) {
					loadBreederSprite();
					setSlotFlag(3, 1);
				}
				if (this.cowFeederState[0] > 0) {
					loadCowFeederSprite();
					setSlotFlag(4, 1);
				}
			} else if (this.stage == 2) {
				this.player.x = this.player.homeX;
				this.player.y = (240 - this.tileHeight);
				this.player.scrollX = (5 * this.tileWidth - this.player.homeX);
				this.player.scrollY = (8 * this.tileHeight - this.player.homeY - 30);
				if (this.maryFollowing) {
					this.player.x = 110;
					this.player.y = this.player.homeY;
					this.player.scrollX = 0;
					this.player.scrollY = 40;
					this.player.facing = 2;
					this.maryX = (this.player.x - 30);
					this.maryY = this.player.y;
				}

				// Advancing day here stops the scripted entry from repeating when this stage
				// loads again. The same pattern appears at the other day += 1 sites.
				if (world.storyStep == 99) {
					world.storyStep += 1;
					world.tutorialActive = true;
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = 0;
					this.player.scrollY = 0;
					this.player.facing = 0;

					world.eventId = 21;
				}
			} else if (this.stage == 3) {
				if (this.currentMode == 1) {
					this.player.x = this.player.homeX;
					this.player.y = (4 * this.tileHeight);
					this.player.scrollX = (15 * this.tileWidth - this.player.x + this.tileWidth / 2);
					this.player.scrollY = 0;

					if (world.storyStep == 37) {
						world.tutorialActive = true;
					}
				} else if (this.currentMode == 4) {
					this.player.x = 40;
					this.player.y = this.player.homeY;
					this.player.scrollX = 0;
					this.player.scrollY = (16 * this.tileHeight - this.player.y);
				} else if (this.currentMode == 5) {
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = (22 * this.tileWidth - this.player.x + this.tileWidth / 2 - 8);
					this.player.scrollY = (15 * this.tileHeight - this.player.y);

					if (world.storyStep == 67) {
						world.tutorialActive = true;
						this.maryFollowing = true;
						this.maryX = this.player.x;
						this.maryY = (this.player.y + 30);

						this.marySprite.setAction(6);
					}
				} else if (this.currentMode == 7) {
					this.player.x = 290;
					this.player.y = this.player.homeY;
					this.player.scrollX = (29 * this.tileWidth - this.player.x);
					this.player.scrollY = (16 * this.tileHeight - this.player.y);
				} else if (this.currentMode == 10) {
					this.player.x = this.player.homeX;
					this.player.y = (240 - this.tileHeight);
					this.player.scrollX = (15 * this.tileWidth - this.player.x);
					this.player.scrollY = (29 * this.tileHeight - this.player.y);
				} else if (this.currentMode == 11) {
					this.player.x = (this.player.homeX + 32);
					this.player.y = this.player.homeY;
					this.player.scrollX = (26 * this.tileWidth - this.player.x);
					this.player.scrollY = (5 * this.tileHeight - this.player.y);
				}

				if (world.storyStep == 44) {
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = (24 * this.tileWidth - this.player.x);
					this.player.scrollY = (16 * this.tileHeight - this.player.y);
					world.storyStep += 1;

					this.maryFollowing = true;
					this.maryX = (this.player.x + 25);
					this.maryY = this.player.y;
					this.player.facing = 3;

					this.marySprite.setAction(5);
				}

				if (world.storyStep == 58) {
					world.tutorialActive = true;
					this.maryFollowing = true;
					this.maryX = (this.player.x - 320);
					this.maryY = this.player.y;

					this.marySprite.setAction(5);
				}
				if (world.storyStep == 81) {
					world.tutorialActive = true;
				}
				if (world.storyStep == 104) {
					world.storyStep += 1;
					world.tutorialActive = true;
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = (15 * this.tileWidth - this.player.x);
					this.player.scrollY = (13 * this.tileHeight - this.player.y);
					this.player.y += 25;
					this.player.facing = 0;
				}
			} else if (this.stage == 4) {
				this.player.x = 290;
				this.player.y = this.player.homeY;
				this.player.scrollX = (19 * this.tileWidth - this.player.x);
				this.player.scrollY = (11 * this.tileHeight - this.player.y);

				if (world.storyStep == 23) {
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = (6 * this.tileWidth - this.player.x + 12);
					this.player.scrollY = (7 * this.tileHeight - this.player.y);

					this.maryX = (this.player.x + 25);
					this.maryY = this.player.y;
					this.player.facing = 0;

					this.marySprite.setAction(6);
				}
			} else if (this.stage == 5) {
				this.player.x = this.player.homeX;
				this.player.y = (240 - this.tileHeight);
				this.player.scrollX = (4 * this.tileWidth - this.player.homeX);
				this.player.scrollY = (8 * this.tileHeight - this.player.homeY - 30);
			} else if (this.stage == 6) {
				this.player.x = this.player.homeX;
				this.player.y = (240 - this.tileHeight);
				this.player.scrollX = (10 * this.tileWidth - this.player.x);
				this.player.scrollY = (16 * this.tileHeight - this.player.y);
				applyCollectedTiles();
			} else if (this.stage == 7) {
				if (this.currentMode == 3) {
					this.player.x = 36;
					this.player.y = this.player.homeY;
					this.player.scrollX = 0;
					this.player.scrollY = (12 * this.tileHeight - this.player.y);
				} else {
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = (8 * this.tileWidth - this.player.x);
					this.player.scrollY = (4 * this.tileHeight - this.player.y);
				}
				if (world.storyStep == 45) {
					world.storyStep += 1;
					this.maryX = this.player.x;
					this.maryY = (this.player.y - 25);
					this.player.facing = 3;

					this.marySprite.setAction(4);
				}
			} else if (this.stage == 8) {
				this.player.x = this.player.homeX;
				this.player.y = (240 - this.tileHeight);
				this.player.scrollX = (4 * this.tileWidth - this.player.homeX);
				this.player.scrollY = (8 * this.tileHeight - this.player.homeY - 30);

				if (world.storyStep == 47) {
					world.storyStep += 1;
					this.player.x = this.player.homeX;
					this.player.y = this.player.homeY;
					this.player.scrollX = -32;
					this.player.scrollY = 40;
					this.player.facing = 0;

					this.maryX = (this.player.x + 25);
					this.maryY = this.player.y;
					this.marySprite.setAction(6);
				}
			} else if (this.stage == 9) {
				this.player.x = this.player.homeX;
				this.player.y = (240 - this.tileHeight);
				this.player.scrollX = 0;
				this.player.scrollY = (8 * this.tileHeight - this.player.homeY - 30);

				if (world.storyStep == 59) {
					world.storyStep += 1;
					this.player.x = 210;
					this.player.y = this.player.homeY;
					this.player.scrollX = 0;
					this.player.scrollY = (6 * this.tileHeight - this.player.homeY);

					this.player.facing = 0;

					this.maryX = (this.player.x - 25);
					this.maryY = this.player.y;
					this.marySprite.setAction(6);
				}
			} else if (this.stage == 10) {
				this.player.facing = 1;
				if (this.currentMode == 3) {
					this.player.x = (this.player.homeX - 48);
					this.player.y = 2 * this.tileHeight;
					this.player.scrollX = 0;
					this.player.scrollY = (-30);
				} else {
					this.player.x = (320 - 2 * this.tileWidth + 6);
					this.player.y = this.player.homeY;
					this.player.scrollX = (12 * this.tileWidth - this.player.x);
					this.player.scrollY = (8 * this.tileHeight - this.player.y);
				}
			} else if (this.stage == 11) {
				this.player.x = this.player.homeX;
				this.player.y = (240 - this.tileHeight);
				this.player.scrollX = (4 * this.tileWidth - this.player.homeX + 20);
				this.player.scrollY = (8 * this.tileHeight - this.player.homeY - 30);
				if (this.world.storyStep == 97) {
					this.world.storyStep += 1;
					this.player.x = 150;
					this.player.y = 215;
					this.player.scrollX = 0;
					this.player.scrollY = 0;
				}
			}
			// currentMode is set only here, so during the next load it holds the previous stage.
			// The currentMode tests above use it to choose the entry point.
			this.currentMode = this.stage;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dis.close();
				dis = null;
			} catch (Exception e1) {
			}
		}
	}

	public void drawSigns() {
		// This always draws all three signs entries. It needs loadSignImages first, and each
		// stored type must be between 2 and 4. Anchor 17 is TOP|HCENTER.
		for (int i = 0; i < 3; i++)
			this.graphics.drawImage(this.signImages[(this.signs[i][2] - 2)], 
					this.signs[i][0] + 60 - this.player.scrollX,
					this.signs[i][1] - 63 - this.player.scrollY, 17);
	}

	public void loadSignImages() {
		try {
			this.signImages = new Image[3];
			this.signImages[0] = Image.createImage("/l1/paizi1.png");
			this.signImages[1] = Image.createImage("/l1/paizi2.png");
			this.signImages[2] = Image.createImage("/l1/paizi3.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadSunImages() {
		try {
			this.sunRayImages = new Image[3];
			this.sunRayImages[0] = Image.createImage("/yg/yangguang1.png");
			this.sunRayImages[1] = Image.createImage("/yg/yangguang2.png");
			this.sunRayImages[2] = Image.createImage("/yg/yangguang3.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadLevelImages() {
		try {
			int w;
			int h;
			this.tileImages = null;
			Image buf;
			// Stages 4, 7 and 10 share the guanka1 tileset.
			if ((this.stage == 4) || (this.stage == 7) || (this.stage == 10))
				buf = Image.createImage("/scene/guanka1.png");
			else
				buf = Image.createImage("/scene/guanka" + this.stage + ".png");
			// Tiles are numbered row-major across the sheet. A 256-pixel-wide sheet gives w = 8,
			// so column 3, row 2 becomes index 3+2*8 = 19. Anchor 20 is TOP|LEFT, and the negative
			// offset shifts the wanted tile into the 32x32 image.
			w = buf.getWidth() / this.tileWidth;
			h = buf.getHeight() / this.tileHeight;
			if (this.stage == 3) {
				// stage 3 tiles start at index 45, after the shared tiles of guanka1
				this.tileImages = new Image[45 + 16];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						this.tileImages[(x + y * w + 45)] = Image
								.createImage(this.tileWidth, this.tileHeight);
						this.tileImages[(x + y * w + 45)].getGraphics()
								.drawImage(buf, 0 - x * this.tileWidth,
										0 - y * this.tileHeight, 20);
					}
				}
				Image bufTemp = Image.createImage("/scene/guanka1.png");
				int w1 = bufTemp.getWidth() / this.tileWidth;
				int h1 = bufTemp.getHeight() / this.tileHeight;
				for (int y = 0; y < h1; y++) {
					for (int x = 0; x < w1; x++) {
						this.tileImages[(x + y * w1)] = Image
								.createImage(this.tileWidth, this.tileHeight);
						this.tileImages[(x + y * w1)].getGraphics().drawImage(
								bufTemp, 0 - x * this.tileWidth,
								0 - y * this.tileHeight, 20);
					}
				}
			} else {
				this.tileImages = new Image[w * h];

				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						this.tileImages[(x + y * w)] = Image.createImage(
								this.tileWidth, this.tileHeight);
						this.tileImages[(x + y * w)].getGraphics().drawImage(
								buf, 0 - x * this.tileWidth, 0 - y
										* this.tileHeight, 20);
					}
				}
			}

			buf = null;
			this.bufferDirty = true;
			this.mapImages = null;

			if (this.stage == 1) {
				this.mapImages = new Image[21];
				for (int i = 0; i < 21; i++) {
					// Slots 14 and 18 stay null, so stage 1 maps must not use marker values 16 or
					// 20.
					if ((i == 14) || (i == 18))
						continue;
					this.mapImages[i] = Image.createImage("/l" + this.stage
							+ "/ghost" + (i + 1) + ".png");
				}
			}

			if (this.stage == 2) {
				this.mapImages = new Image[9];
				for (int i = 0; i < 9; i++) {
					this.mapImages[i] = Image.createImage("/l" + this.stage
							+ "/ghost" + (i + 1) + ".png");
				}
			}
			if (this.stage == 3) {
				this.mapImages = new Image[18];
				// Only slots 0 to 12 (except 3) and 16 are filled. Slots 13 to 15 and 17 stay null
				// for stage 3.
				for (int i = 0; i < 8; i++) {
					if (i == 3)
						continue;
					this.mapImages[i] = Image.createImage("/l" + this.stage
							+ "/ghost" + (i + 1) + ".png");
				}

				this.mapImages[8] = Image.createImage("/l1/ghost11.png");
				this.mapImages[9] = Image.createImage("/l1/ghost12.png");
				this.mapImages[10] = Image.createImage("/l1/ghost16.png");
				this.mapImages[11] = Image.createImage("/l1/ghost17.png");
				this.mapImages[12] = Image.createImage("/l1/ghost18.png");
				this.mapImages[16] = Image.createImage("/l3/ghost12.png");
			}

			if (this.stage == 4) {
				this.mapImages = new Image[18];
				for (int i = 0; i < 12; i++) {
					this.mapImages[i] = Image.createImage("/l1/ghost"
							+ (i + 1) + ".png");
				}

				this.mapImages[12] = Image.createImage("/l4/ghost13.png");
				this.mapImages[13] = Image.createImage("/l4/ghost14.png");
				this.mapImages[14] = Image.createImage("/l3/ghost6.png");
				this.mapImages[15] = Image.createImage("/l1/ghost16.png");
				this.mapImages[16] = Image.createImage("/l1/ghost17.png");
				this.mapImages[17] = Image.createImage("/l1/ghost18.png");
			}
			if ((this.stage == 5) || (this.stage == 8) || (this.stage == 9)
					|| (this.stage == 11)) {
				// These stages have a single object image, so marker value 2 is the only one they
				// can draw.
				this.mapImages = new Image[1];
				this.mapImages[0] = Image.createImage("/l2/ghost2.png");
			}
			if (this.stage == 6) {
				this.mapImages = new Image[11];
				this.mapImages[0] = Image.createImage("/l2/ghost2.png");
				for (int i = 0; i < 10; i++) {
					this.mapImages[(i + 1)] = Image.createImage("/l"
							+ this.stage + "/ghost" + (i + 2) + ".png");
				}
			}
			if (this.stage == 7) {
				this.mapImages = new Image[14];
				for (int i = 0; i < 12; i++) {
					this.mapImages[i] = Image.createImage("/l1/ghost"
							+ (i + 1) + ".png");
				}

				this.mapImages[12] = Image.createImage("/l7/ghost1.png");
				this.mapImages[13] = Image.createImage("/l1/ghost17.png");
			}

			if (this.stage == 10) {
				this.mapImages = new Image[16];
				for (int i = 0; i < 12; i++) {
					this.mapImages[i] = Image.createImage("/l1/ghost"
							+ (i + 1) + ".png");
				}

				this.mapImages[12] = Image.createImage("/l10/ghost1.png");
				this.mapImages[13] = Image.createImage("/l1/ghost16.png");
				this.mapImages[14] = Image.createImage("/l1/ghost17.png");
				this.mapImages[15] = Image.createImage("/l1/ghost18.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawMap() {
		int count = 0;

		// Rows -3 to 11 and columns -5 to 14 cover the screen plus a margin. This lets tall
		// objects rooted outside the view still be drawn.
		for (int y = -3; y < 12; y++) {

			this.mapRow = (this.player.scrollY / this.tileHeight + y);
			for (int x = -5; x < 15; x++) {

				// Tiles outside the map are skipped. Integer division and % both round toward
				// zero, so a negative camera still lines up. For scrollY = -30, the row is 0 and
				// the offset is y*32+30.
				this.mapCol = (this.player.scrollX / this.tileWidth + x);
				if ((this.mapCol >= this.player.mapWidth / this.tileWidth)
						|| (this.mapCol < 0)
						|| (this.mapRow >= this.player.mapHeight / this.tileHeight)
						|| (this.mapRow < 0))
					continue;
				byte marker = this.objectMarkers[this.mapCol][this.mapRow];

				// On stage 6, marker values of 50 and above are machines. drawMachine draws them,
				// and the marker is then treated as empty.
				if ((this.stage == 6) && (marker >= 50)) {
					drawMachine(marker, x, y);
					marker = 0;
				}
				if (marker != 0) {
					// Marker m draws mapImages[m-2], and 0 means empty. Anchor 36 is
					// BOTTOM|LEFT, and the + tileHeight term puts the image's bottom on the bottom
					// edge of its tile row. Taller images extend upward over the rows behind.
					this.graphics.drawImage(this.mapImages[(marker - 2)], x
							* this.tileWidth - this.player.scrollX
							% this.tileWidth, y * this.tileHeight
							- this.player.scrollY % this.tileHeight
							+ this.tileHeight, 36);
				}
			}
			// Actors are drawn after each map row, using the index of the next row. Objects in
			// later rows are drawn over them, which gives depth ordering. These calls run even
			// when the row lies outside the map.
			tick(this.mapRow + 1);

			updateLanse(this.mapRow + 1);
			updateLurenjia(this.mapRow + 1);
			updateLurenyi(this.mapRow + 1);
			updateMoli(this.mapRow + 1);
			updateKaidifu(this.mapRow + 1);
			updateHeishi(this.mapRow + 1);
			// draw the player and Mary in the row they stand on, so rows below cover them
			if (this.player.scrollY / this.tileHeight + y + 1 == (this.player.scrollY + this.player.y)
					/ this.tileHeight) {
				paintScene();
			}
			if (this.player.scrollY / this.tileHeight + y + 1 == (this.player.scrollY + this.maryY)
					/ this.tileHeight)
				paintMary();
		}
	}
    int mode;
    
    int[] extraFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    
    /**
     * Writes coop rows, then chicken rows, then the four chickenIncubatorState values, then chickenFeederState[0].
     * readCrops reads back in exactly this order, so any change here has to be made there too.
     */
    public void writeObjects(DataOutputStream out) {
        try {
            for (int i = 0; i < world.chickenState.length; i++) {
                for (int j = 0; j < world.chickenState[0].length; j++) {
                     out.writeInt(world.chickenState[i][j]);
                }
            }

            for (int i = 0; i < world.chickenStats.length; i++) {
                for (int j = 0; j < world.chickenStats[0].length; j++) {
                     out.writeInt(world.chickenStats[i][j]);
                }
            }

            for (int i = 0; i < chickenIncubatorState.length; i++) {
                out.writeInt(chickenIncubatorState[i]);
            }

            out.writeInt(chickenFeederState[0]);
        } catch (IOException e) {
        }
    }

    /**
     * Reads the layout written by writeObjects. If reading fails partway, the fields already read
     * keep their new values and the rest keep their old ones.
     */
    public void readCrops(DataInputStream in) {
        try {
            for (int i = 0; i < world.chickenState.length; i++) {
                for (int j = 0; j < world.chickenState[0].length; j++) {
                    // values are still read to keep the stream aligned
                    if (world.freshStart) { in.readInt(); } 
                    else {
                        world.chickenState[i][j] = in.readInt();
                    }
                }

                // Egg position is rebuilt from the coop anchor even when freshStart is set. Slot 0
                // gives (446+50, 38+100) = (496, 138). This relies on chickenState having no more rows
                // than coopPositions.
                if (world.chickenState[i][3] != 0) {
                    world.chickenPos[i][0] = coopPositions[i][0] + 50;
                    world.chickenPos[i][1] =  coopPositions[i][1] + 30 + 50 + 20;
                }
            }

            for (int i = 0; i < world.chickenStats.length; i++) {
                for (int j = 0; j < world.chickenStats[0].length; j++) {
                    if (world.freshStart) { in.readInt(); } 
                    else {
                        world.chickenStats[i][j] = in.readInt();
                    }
                }
            }

            // chickenIncubatorState and chickenFeederState are always taken from the stream, whether or not freshStart is
            // set.
            for (int i = 0; i < chickenIncubatorState.length; i++) {
                chickenIncubatorState[i] = in.readInt();
            }

            chickenFeederState[0] = in.readInt();
        } catch (IOException e) {
        }
    }
    
    
    /**
     * Called once per tile row. Within a row, later calls draw on top of earlier ones.
     */
    public void tick(int y) {
    	
        if (stage == 1) {
        	drawChickenFeeder(y);
            drawActors(y);
            drawEggs(y);
            drawSheepIncubator(y);
            drawSheepFeeder(y);
            drawWanderers(y);
            drawPenRow(y);
            drawBreeder(y);
            drawCowFeeder(y);
            drawMilk(y);
            drawCows(y); 
        }
    }
    
    
    // Sets a slot's value and, on the farm stage, marks the matching map cells.
    public void setSlotValue(int i1, int i2) {
        // The value is truncated to a byte before it is stored in the map and in the slot arrays.
        byte b6 = (byte)i2;
        // Slots 0..4 are coops, 5 is the incubator and 6 is the feeder. Other
        // indices are ignored. Map cells change only on stage 1, but the stored value is always
        // updated.
        switch (i1) {
            
            case 0:
                if (stage == 1) {
                    for (int k = 14; k < 17; k++) {
                        layerData[k][1] = b6;
                    }
                }
                world.chickenState[i1][0] = b6;
                break;
                
            case 1:
                if (stage == 1) {
                    for (int k = 17; k < 20; k++) {
                        layerData[k][1] = b6;
                    }
                }
                world.chickenState[i1][0] = b6;
                break;
            case 2:
                if (stage == 1) {
                    for (int k = 20; k < 22; k++) {
                        layerData[k][1] = b6;
                    }
                }
                world.chickenState[i1][0] = b6;
                break;
                
            case 3:
                if (stage == 1) {
                    for (int k = 9; k < 12; k++) {
                        layerData[k][7] = b6;
                    }
                }
                world.chickenState[i1][0] = b6;
                break;
            case 4:
                if (stage == 1) {
                    for (int k = 12; k < 14; k++) {
                        layerData[k][7] = b6;
                    }
                }
                world.chickenState[i1][0] = b6;
                break;
                
            case 5:
                if (stage == 1) {
                    // Fills columns 21..24 and rows 6..10. Then cell (23,8) gets 20 while built,
                    // and four cells in the lower right are left walkable.
                    for (int k = 21; k < 25; k++) {
                        layerData[k][6] = b6;
                        layerData[k][7] = b6;
                        layerData[k][8] = b6;
                        layerData[k][9] = b6;
                        layerData[k][10] = b6;
                    }

                    if (b6 != 0) {
                        layerData[23][8] = 20;
                    } else {
                        layerData[23][8] = 0;
                    }

                    layerData[23][9] = 0;
                    layerData[23][10] = 0;
                    layerData[24][9] = 0;
                    layerData[24][10] = 0;
                }

                chickenIncubatorState[0] = b6;
                break;
          
            case 6:
                if (stage == 1) {
                    for (int k = 22; k < 25; k++) {
                        // Marks columns 22..24 on rows 3 and 4.
                        layerData[k][3] = b6;
                        layerData[k][4] = b6;
                    }
                }

                chickenFeederState[0] = b6;
                break;
            
            default:
                break;
        }
    }
    
    
    public void updateActors() {
        for (int i = 0; i < world.chickenState.length; i++) {
            if (world.chickenState[i][0] > 0 && world.chickenState[i][5] > 0 && world.chickenSprites[i] != null) {
                updateChicken(i);
            }
        }
    }
    public void drawActors(int rowIdx) {
        for (int i = 0; i < world.chickenState.length; i++) {
            if (world.chickenState[i][0] > 0) {
                // The coop is drawn on the tile row of its anchor y + 30. For slot 0 that is
                // (38+30)/32 = 2. Anchor 36 is BOTTOM|LEFT.
                if (rowIdx == (coopPositions[i][1] + 30) / tileHeight) {
                    graphics.drawImage(
                            chickenImages[0],
                            coopPositions[i][0] - player.scrollX,
                            coopPositions[i][1] - player.scrollY + 25,
                            36
                    );

                    // Player's 10x20 box against the 40x40 area to the right of the coop. Barn
                    // selections are stored as slot + 5, which keeps them apart from egg
                    // selections 0..4.
                    if (world.intersects(
                            player.x,
                            player.y,
                            10, 20,
                            coopPositions[i][0] - player.scrollX + 40,
                            coopPositions[i][1] - player.scrollY,
                            40, 40
                    )) {
                            chickenSelection = i + 5;
                            action = 1;
                            sceneState = 5;
                            world.promptType = 5;
                    }

                    if (world.chickenState[i][1] > 0) {
                        graphics.drawImage(
                                chickenImages[1],
                                coopPositions[i][0] - player.scrollX + 3,
                                coopPositions[i][1] - player.scrollY,
                                20
                        );
                    }
                    
                }

                // At night the chicken is drawn on the coop's row, because it is parked at the
                // door. By day it is drawn on the row of its own y, so it layers correctly as it
                // walks.
                if (world.chickenState[i][5] > 0 && world.chickenSprites[i] != null
                        && (
                        (rowIdx == (coopPositions[i][1] + 30) / tileHeight && isNight())
                                || (
                                !isNight()
                                        && (rowIdx == world.chickenStats[i][1] / tileHeight)
                        )
                )) {
                    // Animation index is state plus the offset for direction 0..3. For example,
                    // state 1 with direction 3 gives 1 + 4 = 5.
                    world.chickenSprites[i].setAction(
                            world.chickenStats[i][2]
                                    + chickenFrames[world.chickenStats[i][4]]
                    );

                    world.chickenSprites[i].paint(
                            graphics,
                            world.chickenStats[i][0] - player.scrollX,
                            world.chickenStats[i][1] - player.scrollY
                    );

                    graphics.drawImage(
                            chickenImages[2],
                            world.chickenStats[i][0] - player.scrollX,
                            world.chickenStats[i][1] - player.scrollY - 40,
                            17
                    );

                    // health bar colour: green, yellow, red
                    if (world.chickenState[i][5] > 80) {
                        graphics.setColor(65280);
                    } else if (world.chickenState[i][5] > 30) {
                        graphics.setColor(16776960);
                    } else {
                        graphics.setColor(16711680);
                    }

                    // Bar width scales 36 px to health out of 100. At 100 it is 36 px, at 50 it is
                    // 18 px.
                    graphics.fillRect(
                            world.chickenStats[i][0] - player.scrollX - 18,
                            world.chickenStats[i][1] - player.scrollY - 40 + 4,
                            36 * world.chickenState[i][5] / 100,
                            3
                    );

                    world.drawNumber(
                            graphics,
                            world.chickenStats[i][0] - player.scrollX - 5,
                            world.chickenStats[i][1] - player.scrollY - 48,
                            world.chickenState[i][5],
                            1
                    );

                    graphics.drawImage(
                            world.iconImages[10],
                            world.chickenStats[i][0] - player.scrollX - 5,
                            world.chickenStats[i][1] - player.scrollY - 48,
                            20
                    );

                    world.drawNumberText(
                            graphics,
                            world.chickenStats[i][0] - player.scrollX + 2,
                            world.chickenStats[i][1] - player.scrollY - 48,
                            100, 1
                    );

                    world.chickenSprites[i].nextFrame();

                    if (world.chickenState[i][4] > 0) {
                        // Status values are 1-based, and 0 means no status, hence the -1.
                        chickenBubbleSprites[i].setAction(world.chickenState[i][4] - 1);

                        chickenBubbleSprites[i].paint(
                                graphics,
                                world.chickenStats[i][0] - player.scrollX + 10,
                                world.chickenStats[i][1] - player.scrollY - 22
                        );

                        chickenBubbleSprites[i].nextFrame();

                        int i2 = i;
                        // The countdown drops once per frame in which the chicken is drawn. At
                        // zero or below the status is cleared.
                        world.chickenState[i2][6] = world.chickenState[i2][6] - 1;
                        if (world.chickenState[i][6] <= 0) {
                            world.chickenState[i][4] = 0;
                        }
                    }
                }
            }
        }
    }
    
    public boolean isBlocked() {
        // This check has a side effect: while actionReady is set it also sets the player state to 4. Night,
        // dialogueOpen and a day below 37 block without touching the player.
        if (world.actionReady) {
            player.direction = 4;
            return true;
        } else if  (isNight()) {
            return true;
        } else if  (world.dialogueOpen) {
            return true;
        } else if  (world.storyStep < 37) {
            return true;
        } else {
            return false;
        }
    }
    public void updateChicken(int i) {
        if (isBlocked()) {
            // At night the chicken is parked at the coop door in state 4. It gets status 1 with a
            // very long countdown only if it has no status yet.
            if (isNight()) {
                world.chickenStats[i][2] = 4;
                world.chickenStats[i][0] = coopPositions[i][0] + 41;
                world.chickenStats[i][1] = coopPositions[i][1];
                world.chickenStats[i][4] = 1;

                if (world.chickenState[i][4] == 0) {
                    world.chickenState[i][4] = 1;
                    world.chickenState[i][6] = 1500000;
                }
            }
        } else {
            // world.updateChicken runs on every stage. Only the movement below is limited to stage 1.
            world.updateChicken(i);
            if ( (stage != 1)) return;

            int dx = 0;
            int dy = 0;
            switch (world.chickenStats[i][2]) {
                case 0:
                    if (world.chickenStats[i][3] > 20) {
                        world.chickenStats[i][3] = 0;
                        if (randomInt(100) < 50) {
                            world.chickenStats[i][2] = 1;
                        } else {
                            world.chickenStats[i][2] = 2;
                        }
                    }
                    break;
                case 1:
                    // Moves one pixel diagonally only on even counter values. Direction 0 is
                    // (+1,-1), 1 is (-1,+1), 2 is (-1,-1) and 3 is (+1,+1).
                    if (world.chickenStats[i][3] % 2 == 0) {
                        switch (world.chickenStats[i][4]) {
                            case 0:
                                dx += 1;
                                dy -= 1;
                                break;
                            case 1:
                                dx -= 1;
                                dy += 1;
                                break;
                            case 2:
                                dx -= 1;
                                dy -= 1;
                                break;
                            case 3:
                                dx += 1;
                                dy += 1;
                                break;
                        }

                        // layerData is indexed [column][row]. The probe tests the pixel 10 above
                        // the chicken's position after the step. Only a 0 cell is walkable.
                        byte cell = layerData[(world.chickenStats[i][0] + dx) / tileWidth][(world.chickenStats[i][1] + dy - 10) / tileHeight];

                        if (cell == 0) {
                            world.chickenStats[i][0] += dx;
                            world.chickenStats[i][1] += dy;
                            // step back when leaving the pen area
                            if (world.chickenStats[i][0] >= coopPositions[i][0] + 200 || world.chickenStats[i][0] <= coopPositions[i][0] + 20 || world.chickenStats[i][1] <= coopPositions[i][1] + 100 || world.chickenStats[i][1] >= coopPositions[i][1] + 200) {
                                world.chickenStats[i][0] -= dx;
                                world.chickenStats[i][1] -= dy;
                                cell = (byte)1;
                            }
                        }

                        if (world.chickenStats[i][3] > 20 || cell == 1) {
                            // Reverses the direction: 0 and 1 swap, 2 and 3 swap, each being the
                            // opposite diagonal. Any other nonzero cell blocks the step without
                            // turning the chicken.
                            if (cell == 1) {
                                if (world.chickenStats[i][4] == 0) {
                                    world.chickenStats[i][4] = 1;
                                } else if (world.chickenStats[i][4] == 1) {
                                    world.chickenStats[i][4] = 0;
                                } else if (world.chickenStats[i][4] == 2) {
                                    world.chickenStats[i][4] = 3;
                                } else if (world.chickenStats[i][4] == 3) {
                                    world.chickenStats[i][4] = 2;
                                }
                            }

                            world.chickenStats[i][3] = 0;
                            // 30% idle (state 0), 30% keep walking (state 1), 40% state 2.
                            int roll = randomInt(100);
                            if (roll < 30) {
                                world.chickenStats[i][2] = 0;
                            } else if (roll < 60) {
                                world.chickenStats[i][2] = 1;
                            } else {
                                world.chickenStats[i][2] = 2;
                            }
                        }
                    }
                    break;
                case 2:
                    if (world.chickenStats[i][3] > 20) {
                        world.chickenStats[i][2] = 1;
                        world.chickenStats[i][3] = 0;
                    }
                    break;
                // State 4 is set while parked at night. The first unblocked update puts the
                // chicken back inside the pen, idle, and clears its status.
                case 4:
                    world.chickenStats[i][2] = 0;
                    world.chickenStats[i][0] = coopPositions[i][0] + 41;
                    world.chickenStats[i][1] = coopPositions[i][1] + 100;
                    world.chickenStats[i][4] = 1;
                    world.chickenState[i][4] = 0;
                    world.chickenState[i][6] = 0;
                    break;
            }
        }
    }
    
    public void drawChickenIncubator(int row) {
        if (chickenIncubatorState[0] > 0) {
            for (int i = 0; i < gateTiles.length; i++) {
                // Each entry is {column, row, image index}, drawn 16 px above the tile.
                graphics.drawImage(
                        mapImages[gateTiles[i][2]],
                        gateTiles[i][0] * tileWidth - player.scrollX,
                        gateTiles[i][1] * tileHeight - player.scrollY - 16,
                        20
                );
            }
            
            this.chickenIncubatorSprite.setAction(chickenIncubatorState[2]);
            
            this.chickenIncubatorSprite.paint(
                    this.graphics,
                    this.chickenIncubatorPosition[0] - this.player.scrollX,
                    this.chickenIncubatorPosition[1] - this.player.scrollY - 16
            );
            
            this.chickenIncubatorSprite.nextFrame();
            
            // While chickenIncubatorState[2] is 1, chickenIncubatorState[3] counts frames. After 401 frames the timer and
            // flag reset and one chicken is spawned.
            if (chickenIncubatorState[2] == 1) {
                
                chickenIncubatorState[3] += 1;

                if (chickenIncubatorState[3] > 400) {
                    chickenIncubatorState[3] = 0;
                    chickenIncubatorState[2] = 0;
                    spawnChicken();
                }
            }
        }
    }
    public void drawChickenFeeder(int row) {
        if (chickenFeederState[0] > 0) {
            // chickenFeederPosition y of 122 puts the machine on row 122/32 = 3.
            if (row == chickenFeederPosition[1] / tileHeight) {
                chickenFeederSprite.setAction(chickenFeederState[2]);
                chickenFeederSprite.paint(
                        graphics,
                        chickenFeederPosition[0] - player.scrollX,
                        chickenFeederPosition[1] - player.scrollY + 15
                );

                chickenFeederSprite.nextFrame();
            }
        }
    }
    

    public void runChickenFeeder() {
  
        // activeChicken is a 1-based slot number, and 0 means no request. It is reset to 0 whether
        // or not feeding happened.
        if (chickenFeederState[0] > 0 && world.activeChicken > 0) {
           
            if (findFreeRow(0) > 0) {
                
                // chickenFeederState[2] drives the machine's animation action: 1 while feeding, 0 otherwise.
                chickenFeederState[2] = 1;
          
                world.chickenState[world.activeChicken - 1][4] = 2;
                
                world.chickenState[world.activeChicken - 1][5] = 100;
                world.chickenState[world.activeChicken - 1][6] = 40;
                // Level is derived from the found row: row 20 gives 200 * (20 - 19) = 200.
                world.chickenState[world.activeChicken - 1][1] = 200 * (findFreeRow(0) - 19);
                player.removeItem(0, findFreeRow(0), 1);
            } else {
                chickenFeederState[2] = 0;
            }
            world.activeChicken = 0;
        }
    }
    
    
    public void drawEggs(int n) {
        
        for (int i = 0; i < world.chickenState.length; i++) {
            if (world.chickenState[i][3] > 0 && n == (world.chickenPos[i][1] / tileHeight)) {
                eggSprite.paint(graphics, world.chickenPos[i][0] - player.scrollX, world.chickenPos[i][1] - player.scrollY);
                // The egg sprite is advanced only once over the scene's lifetime, no matter how
                // many eggs are drawn.
                if (!eggFrameStepped) {
                    eggFrameStepped = true;
                    eggSprite.nextFrame();
                }
                // Selecting an egg stores the slot index 0..4 and opens menu 4.
                if(world.intersects(player.x, player.y, 10,20, world.chickenPos[i][0] - player.scrollX + 5, world.chickenPos[i][1] - player.scrollY + 5, 10, 10)) {
                    chickenSelection = i;
                    action = 1;
                    sceneState = 5;
                    world.promptType = 4;
                }
            }
        }
    }

    public boolean buildCoop() {
        boolean b1 = false;
        int i1 = 0;
        // Takes the lowest empty coop slot. Returns false when every slot is built.
        while (i1 < world.chickenState.length) {
            if (world.chickenState[i1][0] == 0) {
                b1 = true;
                break;
            }
            i1 += 1;
        }
        if (b1) {
            setSlotValue(i1, 1);
        }
        return b1;

    }
    
    public int countActive() {
        int b = 0;
        int i = 0;
       while (i < world.chickenState.length) {
            if (world.chickenState[i][0] > 0) {
                b += 1;
            }
            i += 1;
        }
        return b;
    }
    
    /**
     * Argument 0 asks whether the incubator exists. Any other value asks whether it is
     * currently running (chickenIncubatorState[2]).
     */
    public int chickenIncubatorStatus(int i) {
        int i3 = 0;
        if (i == 0) {
            if (chickenIncubatorState[0] > 0) {
                i3 = 1;
            }
        } else if (chickenIncubatorState[2] > 0) {
            i3 = 1;
        }
        return i3;
    }
    
    public int hasChickenFeeder() {
        int i4 = 0;
        if (chickenFeederState[0] > 0) {
            i4 = 1;
        }
        return i4;
    }
    
    /**
     * Counts slots that pass the same test updateActors uses before moving a chicken.
     */
    public int countChickens() {
        int b = 0;
        int i4 = 0;
        while (i4 < world.chickenState.length) {
            if (world.chickenState[i4][0] > 0 && world.chickenState[i4][5] > 0 && world.chickenSprites[i4] != null) {
                b += 1;
            }
            i4 += 1;
        }
        return b;
    }
    
    /**
     * Removes only one chicken, scanning from the highest slot down.
     */
    public void releaseLastChicken() {
       int i4 = world.chickenState.length - 1;
        while (i4 >= 0) {
            if (
                    world.chickenState[i4][0] > 0
                            && world.chickenState[i4][5] > 0
                            && world.chickenSprites[i4] != null
            ) {
                world.chickenState[i4][5] = 0;
                world.chickenSprites[i4] = null;
                player.setAnimalGone(i4, 1);
                break;
            }
            i4 += -1;
        }
    }

    public void spawnChicken() {
       int i6 = 0;
       boolean b = false;
       // Picks the first built coop that has no living chicken or no sprite.
       while (i6 < world.chickenState.length) {
            if (
                    world.chickenState[i6][0] > 0
                            && (
                            world.chickenState[i6][5] == 0
                                    || world.chickenSprites[i6] == null
                    )
            ) {
                b = true;
                break;
            }
            i6 += 1;
        }
        if (b) {
            // Spawns inside the pen bounds used by updateChicken, facing direction 1 or 3.
            world.chickenStats[i6][0] = coopPositions[i6][0] + 50;
            world.chickenStats[i6][1] = coopPositions[i6][1] + 100;
            if (randomInt(100) < 50) {
                world.chickenStats[i6][4] = 1;
            } else {
                world.chickenStats[i6][4] = 3;
            }

            world.chickenState[i6][5] = 100;
            world.chickenState[i6][1] = 0;
            player.setAnimalGone(i6, 0);
            if (world.chickenSprites[i6] == null) {
                if (i6 == 0) {
                    world.chickenSprites[i6] = new AnimatedSprite("/spx/muji.sprite", "/spx/muji.png");
                } else {
                    // Other slots copy slot 0's sprite, so slot 0's chicken sprite and
                    // chickenBubbleSprites[0] must already exist.
                    world.chickenSprites[i6] = new AnimatedSprite(world.chickenSprites[0]);
                }
                chickenBubbleSprites[i6] = new AnimatedSprite(chickenBubbleSprites[0]);
            }
        }
    }
    
    /**
     * i must be positive. Zero throws ArithmeticException.
     */
    public int randomInt(int i) {
        return Math.abs(
                random.nextInt()
        ) % i;
    }
    
    public boolean buildChickenIncubator() {
        boolean b2 = false;
        // Builds only once. The building count rises only when this call actually builds.
        if (chickenIncubatorState[0] == 0) {
            chickenIncubatorState[0] = 1;
            setSlotValue(5, 1);
            b2 = true;
            player.buildingCount++;
        }
        return b2;

    }
    
    public boolean buildChickenFeeder() {
        boolean b2 = false;
        if (chickenFeederState[0] == 0) {
            chickenFeederState[0] = 1;
            setSlotValue(6, 1);
            b2 = true;
            player.buildingCount++;
        }
        return b2;

    }

    public boolean removeChickenFeeder() {
        boolean bl = false;
        // Only undoes a built machine, so the building count is decremented at most once per
        // build.
        if (chickenFeederState[0] > 0) {
            chickenFeederState[0] = 0;
            setSlotValue(6, 0);
            bl = true;
            player.buildingCount--;
        }
        return bl;
    }
    
    
    public void loadChickenImages() {
        try {
            // Runs once, guarded by chickenImages. If a later load throws, the exception is
            // swallowed and the guard stops any retry.
            if (chickenImages == null) {
                chickenImages = new Image[3];
                chickenImages[0] = Image.createImage("/ji/jishe.png");
                chickenImages[1] = Image.createImage("/ji/siliao.png");
                chickenImages[2] = Image.createImage("/ji/xuecao.png");

                // Arrays sized for five slots, matching coopPositions.
                world.chickenSprites = new AnimatedSprite[5];
                chickenBubbleSprites = new AnimatedSprite[5];

                if (world.chickenState[0][5] > 0) {
                    world.chickenSprites[0] = new AnimatedSprite(
                            "/spx/muji.sprite",
                            "/spx/muji.png"
                    );
                }

                chickenBubbleSprites[0] = new AnimatedSprite(
                        "/spx/xiangfa.sprite",
                        "/spx/xiangfa.png"
                );

                eggSprite = new AnimatedSprite(
                        "/ji/jidan.sprite",
                        "/ji/jidan.png"
                );

                for (int i = 1; i < world.chickenState.length; i++) {
                    if (world.chickenState[i][5] > 0) {
                        world.chickenSprites[i] = new AnimatedSprite(world.chickenSprites[0]);
                        chickenBubbleSprites[i] = new AnimatedSprite(chickenBubbleSprites[0]);
                    }
                }
            }
        } catch (Exception localException) {
        }

    }
    
    public void loadChickenIncubatorSprite() {
        try {
            if (chickenIncubatorSprite == null) {
            	chickenIncubatorSprite = new AnimatedSprite(
                        "/ji/fuhuaqi.sprite",
                        "/ji/fuhuaqi.png"
                );
            }
        } catch (Exception e) {
        }

    }
    
    public void loadChickenFeederSprite() {
        try {
            if (chickenFeederSprite == null) {
                chickenFeederSprite = new AnimatedSprite(
                        "/ji/siyangji.sprite",
                        "/ji/siyangji.png"
                );
            }
        } catch (Exception localException) {
        }

    }

	// Runs one tick of the scripted event sequence selected by world.storyStep
	/*
	 * This is a scripted farm scene driven by world.storyStep. Each call to update advances at most
	 * one branch of the script.
	 */
	public void updateStory()
	{
		// This check sits outside the tutorialEnabled, dialogueOpen and message guards, so it runs every tick at
		// step 33. Once the player's tile row, (scrollY + y) / tileHeight, goes past 13,
		// they are pushed back up 6 pixels and dialog 21 is shown. With tileHeight 32 that means
		// scrollY + y of 448 or more.
		if (world.storyStep == 33)
		{
			if ((player.scrollY + player.y) / tileHeight > 13)
			{
				player.direction = 4;
				player.scrollY -= 6;
				openDialogue(21);
			}
		}

		if (world.tutorialEnabled)
		{
			// While the game is paused or a dialog is on screen, nothing moves. Each openDialogue
			// call plus day++ therefore waits for the dialog to close before the next step
			// runs. Steps with no branch here are left unchanged by this method.
			if (world.dialogueOpen)
				;
			else if (world.tutorialActive)
			{
				if (world.actionReady)
					;
				else
				{
					// active stays false while a step runs. Branches that end the event or show a
					// dialog set it back to true.
					active = false;

					if (world.storyStep == 0 && player.y != player.homeY)
					{
						player.move(0, 3);
						player.direction = 0;
						if (player.y <= player.homeY)
						{
							// The snap to homeY matters because step 0 only matches while y
							// != homeY. If the last 3-pixel move overshot, no branch would advance
							// the step.
							player.y = player.homeY;
							player.direction = 4;
							world.storyStep = 1;
						}
					}

					else if (world.storyStep == 1)
					{
						// openDialogue both opens the dialog and sets active, so the next step runs
						// only after that dialog has closed.
						openDialogue(0);
						world.storyStep++;

						maryFollowing = true;
					}

					else if (world.storyStep == 3)
					{
						world.storyStep++;

						player.facing = 1;
					}

					else if (world.storyStep == 4)
					{
						openDialogue(2);
						world.storyStep++;

						player.facing = 1;
						dayStarting = false;
					}

					else if (world.storyStep == 6)
					{
						openDialogue(3);
						world.storyStep++;
						dayStarting = false;
					}

					else if (world.storyStep == 8)
					{
						openDialogue(4);
						world.storyStep++;
						dayStarting = false;
					}

					else if (world.storyStep == 10)
					{
						openDialogue(5);
						world.storyStep++;
						dayStarting = false;
					}

					else if (world.storyStep == 12)
					{
						openDialogue(7);
						world.storyStep++;
					}

					else if (world.storyStep == 13)
					{
						// Steps 13 to 15 and 19 only advance once walkRoute reports that its route
						// is finished.
						if (walkRoute(0))
						{

							openDialogue(8);
							world.storyStep++;
						}
					}

					else if (world.storyStep == 14)
					{

						if (walkRoute(1))
						{
							openDialogue(9);
							world.storyStep++;
						}
					}

					else if (world.storyStep == 15)
					{

						if (walkRoute(2))
						{
							openDialogue(10);
							world.storyStep++;
						}
					}

					else if (world.storyStep == 16)
					{
						// marySprite walks down 2 pixels per tick until maryY reaches 280, then dialog
						// 11 opens. The later exits use the same 280 limit at 3 pixels per tick.
						if (maryY < 280)
						{
							marySprite.setAction(1);
							maryY += 2;
						}

						else
						{
							openDialogue(11);
							world.storyStep++;
							dayStarting = false;
						}
					}

					else if (world.storyStep == 18)
					{
						openDialogue(12);
						world.advanceDay();
						world.storyStep++;
					}

					else if (world.storyStep == 19)
					{
						if (walkRoute(3))
						{
							world.storyStep++;
							// day is raised once before performAction(5) and once after, so
							// performAction sees step 20 and the script resumes at 21.
							performAction(5);

							world.storyStep++;
							world.tutorialActive = false;
							active = true;
						}
					}

					else if (world.storyStep == 22)
					{
						world.storyStep++;
						menuFrame = 0;
						animTicks = 0;
						world.curtainWidth = 380;
						player.direction = 4;
						bufferDirty = true;
						animFrame = 0;
						stage = 4;
						marySprite.setAction(6);
						active = true;
						// This writes into the instance's moliWalker, so the changed entry stays
						// for the rest of the scene.
						moliWalker[6] = 12;
					}

					else if (world.storyStep == 23)
					{
						openDialogue(14);
						world.storyStep++;
					}

					else if (world.storyStep == 24)
					{
						if (maryY < 280)
						{
							// marySprite first walks right until it is 100 pixels past the player, then
							// walks down to 280.
							if (maryX < player.x + 100)
							{
								maryX += 3;
								marySprite.setAction(5);
							}

							else
							{
								maryY += 3;
								marySprite.setAction(1);
							}
						}
						else
							world.storyStep++;
					}

					else if (world.storyStep == 25)
					{
						openDialogue(15);
						world.storyStep++;
					}

					else if (world.storyStep == 26)
					{
						setState(11);
						player.direction = 4;

						world.tutorialActive = false;
						active = true;
						world.storyStep++;
					}

					else if (world.storyStep == 28)
					{
						world.tutorialActive = false;
						active = true;
						arrowsShown = true;
						world.storyStep++;
					}

					else if (world.storyStep == 30)
					{

						world.storyStep++;
						menuFrame = 0;
						animTicks = 0;
						world.curtainWidth = 380;
						player.direction = 4;
						bufferDirty = true;
						animFrame = 0;
						stage = 1;
						active = true;

					}

					else if (world.storyStep == 31)
					{
						openDialogue(19);
						world.storyStep++;
					}

					else if (world.storyStep == 32)
					{
						// The player's scroll position is captured when the event hands control
						// back at step 32.
						maryScrollX = player.scrollX;
						maryScrollY = player.scrollY;

						world.tutorialActive = false;
						active = true;
						world.storyStep++;
					}

					else if (world.storyStep == 34)
					{
						// Input is cleared before the forced move, so a held key does not carry
						// into the scripted walk.
						world.inputX = 0;
						world.inputY = 0;
						world.inputHeld = false;
						player.direction = 1;

						player.move(stepPlayer(), 6);
						player.direction = 4;

						openDialogue(20);
						world.storyStep++;
					}

					else if (world.storyStep == 35)
					{
						if (maryY < 280)
						{
							if (maryX < 160)
							{
								maryX += 3;
								marySprite.setAction(5);
							}

							else
							{
								maryY += 3;
								marySprite.setAction(1);
							}
						}
						else
						{
							maryFollowing = false;
							world.storyStep++;
						}
					}

					else if (world.storyStep == 36)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						world.setTaskType(0);
						setState(13);

						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 37)
					{
						// lanseWalker[8] holds 0 while advancePath(4) runs and is set back to 1
						// only when the path completes.
						lanseWalker[8] = 0;

						if (advancePath(4))
						{
							lanseWalker[8] = 1;
							player.direction = 4;
							world.storyStep++;
							world.tutorialActive = false;
							active = true;
						}
					}

					else if (world.storyStep == 39)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
					}

					else if (world.storyStep == 41)
					{
						maryFollowing = true;

						if (maryY == player.y + 30)
						{
							marySprite.setAction(6);
							openDialogue(23);
							world.resetSelection();
							world.storyStep++;
						}

						else
						{
							if (maryX < player.x)
							{
								maryX += 4;
								marySprite.setAction(5);
							}
							else
							{
								maryY -= 4;
								if (maryY <= player.y + 30)
									maryY = player.y + 30;
								marySprite.setAction(7);
							}
						}
					}

					else if (world.storyStep == 42)
					{
						if (maryY < 280)
						{
							maryY += 3;
							marySprite.setAction(1);
						}
						else
						{
							maryFollowing = false;
							world.storyStep++;
							world.tutorialActive = false;
							active = true;
							world.setTaskType(1);
							setState(13);
							world.popupVisible = true;
							world.popupOpening = true;
						}
					}

					else if (world.storyStep == 43)
					{
						world.resetSelection();
						player.addItem(20, 10);
						openDialogue(24);
						world.storyStep++;

						// marySprite's sprite position is copied back into maryX and maryY so that later
						// moves start from where it is drawn.
						maryX = marySprite.getX();
						maryY = marySprite.getY();
						dayStarting = false;
					}

					else if (world.storyStep == 46)
					{
						openDialogue(25);
						world.storyStep++;
						dayStarting = false;
					}

					else if (world.storyStep == 48)
					{
						openDialogue(26);
						world.storyStep++;
					}

					else if (world.storyStep == 49)
					{
						if (maryY < 280)
						{
							maryY += 3;
							marySprite.setAction(1);
						}
						else
						{
							maryFollowing = false;
							openDialogue(27);
							world.storyStep++;
						}
					}

					else if (world.storyStep == 50)
					{
						// Each tick at step 50 shows the next reward text through actionMessages[30] until
						// giftTexts runs out. For example, with 3 entries, indices 0, 1 and 2
						// are shown on three separate ticks, and index 3 grants the items and the
						// counters and moves on.
						if (giftIndex < giftTexts.length)
						{
							world.actionMessages[30] = giftTexts[giftIndex];
							world.dialogLines = null;
							world.actionReady = true;
							world.actionCode = 30;
						}
						else
						{
							giftIndex = 0;
							player.addItem(46, 3);
							world.counters[0] = 9;
							world.counters[1] = 9;
							world.counters[2] = 9;
							world.counters[3] = 9;
							world.counters[4] = 9;
							world.storyStep++;
						}
						// The increment runs after both branches, including the one that resets
						// giftIndex.
						giftIndex++;
					}

					else if (world.storyStep == 51)
					{
						// Step 51 waits for the last reward message to close before showing dialog
						// 28.
						if (!world.actionReady)
						{
							openDialogue(28);
							world.storyStep++;
							world.tutorialActive = false;
							dayStarting = false;
						}
					}

					else if (world.storyStep == 56)
					{
						openDialogue(32);
						world.storyStep++;
					}

					else if (world.storyStep == 57)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						world.resetSelection();
					}

					else if (world.storyStep == 58)
					{
						// marySprite moves right 6 pixels per tick and snaps to 25 pixels left of the
						// player, at which point dialog 33 opens. The step only advances when maryX
						// starts below that point.
						if (maryX < player.x - 25)
						{
							maryX += 6;

							if (maryX >= player.x - 25)
							{
								maryX = player.x - 25;
								openDialogue(33);
								marySprite.setAction(4);
								world.storyStep++;
								dayStarting = false;
							}
						}
					}

					else if (world.storyStep == 60)
					{
						openDialogue(34);
						world.storyStep++;
					}

					else if (world.storyStep == 62)
					{
						openDialogue(35);
						world.storyStep++;
					}

					else if (world.storyStep == 63)
					{
						if (maryY < 280)
						{
							maryY += 3;
							marySprite.setAction(1);
						}

						else
						{
							openDialogue(36);
							maryFollowing = false;
							world.storyStep++;
						}
					}

					else if (world.storyStep == 64)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						world.setTaskType(3);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 65)
					{
						openDialogue(37);
						world.storyStep++;
					}

					else if (world.storyStep == 66)
					{
						world.resetSelection();
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
					}

					else if (world.storyStep == 67)
					{
						openDialogue(38);
						world.storyStep++;
					}

					else if (world.storyStep == 68)
					{
						if (maryY < 280)
						{
							maryY += 3;
							marySprite.setAction(1);
						}
						else
						{
							maryFollowing = false;
							world.storyStep++;
							world.tutorialActive = false;
							active = true;
							world.setTaskType(4);
							setState(13);
							world.popupVisible = true;
							world.popupOpening = true;
						}
					}

					else if (world.storyStep == 70)
					{
						world.gold += 2000;
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						world.setTaskType(5);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 72)
					{
						player.addItem(27, 5);
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
					}

					else if (world.storyStep == 75)
					{
						openDialogue(42);
						world.storyStep++;
					}

					else if (world.storyStep == 76)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						world.setTaskType(6);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 77)
					{
						openDialogue(43);
						world.storyStep++;
					}

					else if (world.storyStep == 78)
					{
						world.resetSelection();
						player.addItem(46, 3);
						player.addItem(47, 3);
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
					}

					else if (world.storyStep == 80)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
					}

					else if (world.storyStep == 81)
					{
						if (advancePath(5))
						{
							player.direction = 4;

							world.storyStep++;
							world.tutorialActive = false;
							active = true;
						}
					}

					else if (world.storyStep == 83)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
						world.setTaskType(7);
						setState(19);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 85)
					{
						player.addItem(21, 5);
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
						world.setTaskType(8);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 87)
					{
						player.addItem(24, 10);
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
						world.setTaskType(9);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 89)
					{
						player.addItem(51, 4);
						world.resetSelection();
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
					}

					else if (world.storyStep == 91)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
						world.setTaskType(10);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 93)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
					}

					else if (world.storyStep == 95)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
						world.setTaskType(11);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 98)
					{
						openDialogue(53);
						world.storyStep++;
					}

					else if (world.storyStep == 100)
					{
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
						world.setTaskType(12);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 102)
					{
						world.adjustMoney(false, 30000);
						world.storyStep++;
						world.tutorialActive = false;
						active = true;
						dayStarting = false;
						world.setTaskType(13);
						setState(13);
						world.popupVisible = true;
						world.popupOpening = true;
					}

					else if (world.storyStep == 105)
					{
						openDialogue(55);
						world.storyStep++;
					}

					else if (world.storyStep == 106)
					{
						world.storyStep++;
					}

					else if ((world.storyStep == 2 || world.storyStep == 21) && marySprite.getY() != player.y + 40)
					{
						maryY -= 3;
						marySprite.setAction(7);

						if (maryY <= player.y + 40)
						{
							maryY = player.y + 40;
							marySprite.setAction(6);

							if (world.storyStep == 2)
								openDialogue(1);
							else
								openDialogue(13);
							world.storyStep++;
						}
					}

					else if (world.storyStep == 5 || world.storyStep == 7 || world.storyStep == 9 || world.storyStep == 11
							|| world.storyStep == 17 || world.storyStep == 40 || world.storyStep == 44
							|| world.storyStep == 45 || world.storyStep == 47 || world.storyStep == 52
							|| world.storyStep == 59 || world.storyStep == 61 || world.storyStep == 74
							|| world.storyStep == 97 || world.storyStep == 99 || world.storyStep == 104
							|| world.storyStep == 107)
					{
						// These are the transition steps. They hold until dayStarting is set, then
						// advance by one and clear both dayStarting and dayEnding. fadeIndex is only reset
						// in this method: at 0 the steps move actors, and at 1 they reposition the
						// scene or start a stage.
						if (dayStarting)
						{
							world.storyStep++;
							dayStarting = false;
							dayEnding = false;
						}

						else
						{
							if (!dayEnding)
								dayEnding = true;

							if (fadeIndex == 0)
							{
								if (world.storyStep == 5 || world.storyStep == 7 || world.storyStep == 9)
								{
									player.direction = 1;
									maryY += 2;
									player.y += 2;
									player.facing = 1;
									marySprite.setAction(1);
								}

								else if (world.storyStep == 11)
								{
									if (maryX > -10)
									{
										if (maryY > 80)
										{
											maryY -= 4;
											marySprite.setAction(7);
										}

										else
										{
											maryX -= 4;
											marySprite.setAction(3);
										}

										// During step 11's walk, dayEnding is cleared every tick and
										// only set again once maryX has reached -10.
										dayEnding = false;

										// Dialog 6 is shown on the same tick that marySprite reaches x
										// = -10. After that, the player walks up 2 pixels per tick
										// instead.
										if (maryX <= -10)
										{
											openDialogue(6);
											player.direction = 4;
											player.facing = 0;
										}
									}

									else
									{
										player.direction = 0;
										player.y -= 2;
										player.facing = 0;
									}
								}

								else if (world.storyStep == 45 || world.storyStep == 47)
								{
									player.facing = 3;
									player.direction = 3;
									maryX += 3;
									maryFollowing = true;
									player.x += 3;
									marySprite.setAction(5);
								}

								else if (world.storyStep == 59)
								{
									player.facing = 2;
									player.direction = 2;
									maryX -= 3;
									maryFollowing = true;
									player.x -= 3;
									marySprite.setAction(3);
								}
							}

							if (fadeIndex == 1)
							{
								if (world.storyStep == 5)
								{
									player.facing = 0;
									// This is a fixed camera and position for the scene cut. marySprite
									// is put 30 pixels right of the player (175 vs 145) on the
									// same row.
									player.scrollX = 359;
									player.scrollY = 194;
									player.y = player.homeY;
									player.x = 145;
									maryX = 175;
									maryY = player.y;
									player.facing = 0;
									marySprite.setAction(6);
									player.direction = 4;
								}

								else if (world.storyStep == 7)
								{
									player.facing = 0;
									marySprite.setAction(6);
									player.scrollX = 1130;
									player.scrollY = 204;
									player.y = player.homeY;
									player.x = 145;
									maryX = 175;
									maryY = player.y;
									player.facing = 0;
									marySprite.setAction(6);
									player.direction = 4;
								}

								else if (world.storyStep == 9)
								{
									player.facing = 1;
									marySprite.setAction(0);
									player.scrollX = 1080;
									player.scrollY = 442;
									player.y = player.homeY;
									player.x = 145;
									maryX = 175;
									maryY = player.y;
									player.facing = 1;
									marySprite.setAction(0);
									player.direction = 4;
								}

								else if (world.storyStep == 11)
								{
									// This is the stage-start reset shared with steps 22, 30, 44
									// and others. Steps 45, 47, 59, 97, 99 and 104 leave
									// world.curtainWidth as it was.
									menuFrame = 0;
									animTicks = 0;
									world.curtainWidth = 380;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 2;
									marySprite.setAction(6);
									active = true;

									dayEnding = false;
									// Unlike the other stage starts, step 11 sets dayStarting to true
									// itself, so the very next tick advances to step 12.
									dayStarting = true;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 17)
								{
									fading = true;
									fadeStep = 0;
									player.facing = 1;
									maryFollowing = false;
								}

								else if (world.storyStep == 40)
								{
									player.facing = 1;

									maryFollowing = true;

									maryX = player.x - 140;
									// marySprite is placed at tile row 17 in screen coordinates. With
									// tileHeight 32 that is 544 - scrollY.
									maryY = 17 * tileHeight - player.scrollY;
								}

								else if (world.storyStep == 44)
								{
									menuFrame = 0;
									animTicks = 0;
									world.curtainWidth = 380;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 3;
									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 45)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 7;
									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 47)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 8;
									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 52)
								{
									// freshStart and record 1 are set before the screen
									// change.
									world.freshStart = true;
									world.saveData(1);
									GameController.instance.showScreen(GameController.SCREEN_FIELD);
								}

								else if (world.storyStep == 59)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 9;
									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 97)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 11;
									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 99)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 2;
									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 104)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									bufferDirty = true;
									animFrame = 0;
									stage = 3;
									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}

								else if (world.storyStep == 107)
								{
									// Step 107 advances itself to 108 and ends the scene, rather
									// than relying on dayStarting.
									world.storyStep++;
									world.tutorialActive = false;

									world.gameOver = true;
									world.fromFarm = true;
									GameController.instance.musicController.playTrack(MusicPlayer.TRACK_DB);
									world.dialogLines = null;

									active = true;

									dayEnding = false;
									dayStarting = false;
									fadeAlpha = 0;
									fadeIndex = 0;
									fadeColors = null;
									fadeColor = 0xFF000000;
								}
							}
						}
					}
				}
			}
		}
	}

	// Opens the scripted dialog with the given index
	public void openDialogue(int index)
	{
		// The dialog is opened first, then active is restored.
		world.showTexts(index);

		active = true;
	}
    
    int introPhase;

    /**
     * Scrolls the view along the route pathSteps[route], pathSpeed
     * pixels per call, moving maryX/maryY along with it.
     *
     * @param route index into pathSteps
     * @return true when the whole route has been walked
     */
    public boolean advancePath(int route) {
        boolean complete = false;
        if (pathSteps[route][pathIndex] > 0) {
            // Route entries are used up in place, pathSpeed pixels per call, so every entry must
            // be a multiple of pathSpeed. With pathSpeed 4, an entry of 6 goes 2, -2, 2 and
            // never reaches zero. A walked route is left all zeros, so walking it again only steps
            // through the entries and then returns true.
            pathSteps[route][pathIndex] -= pathSpeed;
            // Even entries are horizontal and odd entries vertical. A positive entry scrolls the
            // camera right or down and moves the player's screen position and maryX/maryY the other
            // way, so they keep their map spot.
            if ((pathIndex % 2) == 0) {
                player.scrollX += pathSpeed;
                player.x -= pathSpeed;
                maryX -= pathSpeed;
            } else {
                player.scrollY += pathSpeed;
                player.y -= pathSpeed;
                maryY -= pathSpeed;
            }
        } else if (pathSteps[route][pathIndex] < 0) {
            pathSteps[route][pathIndex] += pathSpeed;
            if ((pathIndex % 2) == 0) {
                player.scrollX -= pathSpeed;
                player.x += pathSpeed;
                maryX += pathSpeed;
            } else {
                player.scrollY -= pathSpeed;
                player.y += pathSpeed;
                maryY += pathSpeed;
            }
        } else {
            // Each zero entry takes a call of its own. True comes on the call after the last
            // entry, with pathIndex already back at 0.
            pathIndex++;
            if (pathIndex > (pathSteps[route].length - 1)) {
                complete = true;
                pathIndex = 0;
            }
        }
        return complete;
    }

    /**
     * Two-phase route walker for the marySprite sprite.
     * Phase 1 walks the sprite below the player and lines it up with him,
     * phase 2 follows walkRoutes[route] while reading the next command
     * (runCommand) for the short legs.
     *
     * @param route index into walkRoutes
     * @return true when the whole route has been walked
     */
    public boolean walkRoute(int route) {
        boolean complete = false;
        if (firstDay) {
            // Only routes whose first leg has direction 1 get an approach phase. marySprite walks down
            // 3 px per call until it is at least 30 px below the player, then sideways until its x
            // equals his. The x gap must be a multiple of 3, or it steps past and back forever.
            if (walkRoutes[route][0] == 1) {
                if (maryX != player.x) {
                    if (maryY < (player.y + 30)) {
                        marySprite.setAction(1);
                        maryY += 3;
                    } else {
                        if (maryX < player.x) {
                            marySprite.setAction(5);
                            maryX += 3;
                        } else {
                            marySprite.setAction(3);
                            maryX -= 3;
                        }
                    }
                } else {
                    firstDay = false;
                }
            } else {
                firstDay = false;
            }
        } else {
            routeDone = true;
            // Routes are (direction, count) pairs, and routeTimer is the next pair's direction,
            // or -1 on the last pair. With length 4, routeStep 0 reads [2] and routeStep 2 gives
            // -1.
            if (routeStep + 2 < walkRoutes[route].length - 1) {
                routeTimer = walkRoutes[route][routeStep + 2];
            } else {
                routeTimer = -1;
            }
            switch (walkRoutes[route][routeStep]) {
                case 0:
                    // A leg with more than 10 calls left, or the last leg, pins marySprite 30 px from
                    // the player. A short leg with another after it lets runCommand slide marySprite 3
                    // px per call toward the next leg.
                    if (walkRoutes[route][routeStep + 1] > 10 || routeTimer == -1) {
                        maryY = player.y - 30;
                        maryX = player.x;
                        marySprite.setAction(7);
                    } else {
                        runCommand(route);
                    }
                    player.direction = 0;
                    break;
                case 1:
                    if (walkRoutes[route][routeStep + 1] > 10 || routeTimer == -1) {
                        maryY = player.y + 30;
                        maryX = player.x;
                        marySprite.setAction(1);
                    } else {
                        runCommand(route);
                    }
                    player.direction = 1;
                    break;
                case 2:
                    if (walkRoutes[route][routeStep + 1] > 10 || routeTimer == -1) {
                        maryY = player.y;
                        maryX = player.x - 30;
                        marySprite.setAction(3);
                    } else {
                        runCommand(route);
                    }
                    player.direction = 2;
                    break;
                case 3:
                    if (walkRoutes[route][routeStep + 1] > 10 || routeTimer == -1) {
                        maryY = player.y;
                        maryX = player.x + 30;
                        marySprite.setAction(5);
                    } else {
                        runCommand(route);
                    }
                    player.direction = 3;
                    break;
            }
            player.move(stepPlayer(), 3);
            // Counts are used up in place, so a route runs its full length once. On a later walk
            // each pair ends after one call, since its count is already at or below zero.
            walkRoutes[route][routeStep + 1]--;
            if (walkRoutes[route][routeStep + 1] <= 0) {
                routeStep += 2;
                if (routeStep > walkRoutes[route].length - 1) {
                    complete = true;
                    firstDay = true;
                    player.direction = 4;
                    // Routes 0 to 2 end with marySprite 30 px beside the player, on his left for route
                    // 2 and his right otherwise, and set maryFollowing. Route 3 leaves marySprite where the
                    // last leg put it.
                    if (route < 3) {
                        maryFollowing = true;
                        if (route == 2) {
                            maryX = player.x - 30;
                            marySprite.setAction(4);
                        } else {
                            maryX = player.x + 30;
                            marySprite.setAction(2);
                        }
                        player.facing = 0;
                        maryY = player.y;
                    }
                    routeStep = 0;
                }
            }
        }
        if (complete) {
            routeDone = false;
        }
        return complete;
    }

    public void runCommand(int i) {
        switch (routeTimer) {
            case 0:
                // Direction 0 here moves diagonally up and right.
                maryY -= 3;
                maryX += 3;
                marySprite.setAction(7);
                break;
            case 1:
                maryY += 3;
                marySprite.setAction(1);
                break;
            case 2:
                maryX -= 3;
                marySprite.setAction(3);
                break;
            case 3:
                maryX += 3;
                // Only route 1 adds a downward step to direction 3.
                if (i == 1) {
                    maryY += 3;
                }
                marySprite.setAction(5);
                break;
        }
    }

    public void drawDialog() {
        if (dayEnding) {
            graphics.setColor(0x0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            if (fading) {
                // One character of dayTexts[fadeStep] is added per call, so fadeStep must be 0
                // or 1.
                if (fadeTimer < dayTexts[fadeStep].length) {
                    fadeText += dayTexts[fadeStep][fadeTimer];
                    fadeTimer++;
                }
                // 0x14 is Graphics.TOP | Graphics.LEFT. The left edge comes from the width of the
                // full first-row text, so the text grows rightward from where that full line would
                // start when centred on the 320 px screen.
                graphics.drawString(fadeText, 160 - GameConstants.DEFAULT_FONT.stringWidth("次日清晨...")/2, 70, 0x14);
            }
        }
    }

    public void updateFade() {
        if (dayEnding) {
            if (fadeAlpha < 6) {
                if (fadeIndex == 0) {
                    // 1 << 27 is 0x08000000, so only the alpha byte moves, by 8 per step. From
                    // 0xFF000000 the int sum wraps to 0x07000000. This round then climbs 0x07,
                    // 0x0F up to 0x2F before fadeAlpha 5 sets opaque black again.
                    fadeColor += 1 << 27;
                    if (fadeAlpha >= 5) {
                        fadeColor = 0xFF000000;
                    }
                } else {
                    // In later rounds alpha drops from 0xFF by 8 per call. At fadeAlpha 2 the typed
                    // text is cleared. At fadeAlpha 5 all fade state resets, fadeColors is dropped and
                    // active is set again.
                    fadeColor -= 1 << 27;
                    if (fadeAlpha == 2) {
                        fading = false;
                        fadeText = "";
                        fadeTimer = 0;
                    }
                    if (fadeAlpha == 5) {
                        dayEnding = false;
                        dayStarting = true;
                        fadeAlpha = 0;
                        fadeIndex = 0;
                        fadeColors = null;
                        fadeColor = 0xFF000000;
                        active = true;
                        return;
                    }
                }
                fadeAlpha++;
                // 76800 is 320 × 240, one ARGB value per screen pixel. The buffer is allocated on
                // the first step and filled only from the next one on.
                if (fadeColors == null) {
                    fadeColors = new int[76800];
                } else {
                    for (int i = 0; i < 76800; i++) {
                        fadeColors[i] = fadeColor;
                    }
                }
            } else if (fadeAlpha == 6) {
                // With fadeAlpha held at 6, fadeIndex counts up to 5 one call at a time, then fadeAlpha
                // restarts at 0. Since fadeIndex is then nonzero, the next pass takes the
                // fading-down branch.
                if (fadeIndex < 5) {
                    fadeIndex++;
                    // introPhase 1 turns the typed text on once, then moves to 3 so it is not
                    // started again.
                    if (introPhase == 1) {
                        fading = true;
                        introPhase = 3;
                    }
                } else {
                    fadeAlpha = 0;
                }
            }
        }
    }

    /**
     * Draws the heishishangren merchant on row i and starts his talk
     * when the player faces him up close.
     */
    public void updateHeishi(int i) {
        // Drawn only on the pass whose row i equals his tile row, by day, on stage 3.
        if (stage == 3 && !isNight() && i == heishiTile[1]) {
            if (heishiSprite == null) {
                heishiSprite = new AnimatedSprite("/spx/heishishangren.sprite", "/spx/heishishangren.png");
            }
            heishiSprite.setAction(0);
            heishiSprite.setPosition(heishiTile[0] * tileWidth + 8 - player.scrollX, heishiTile[1] * tileHeight - player.scrollY);
            heishiSprite.paint(graphics);
            heishiSprite.nextFrame();
            // Talk zone: within 20 px of the player in x, between 30 px above and 10 px below him
            // in y, and isHit must also pass.
            if ((heishiSprite.getX() > player.x - 20) && heishiSprite.getX() < player.x + 20) {
                if ((heishiSprite.getY() > player.y - 30) && heishiSprite.getY() < player.y + 10) {
                    if (isHit(player.direction, heishiSprite.getX(), heishiSprite.getY())) {
                        sceneState = 5;
                        action = 20;
                        player.direction = 4;
                        player.stop();
                    }
                }
            }
        }
    }

    public void drawZhenzhangScene() {
        // At story steps 105 to 107 this group is drawn at fixed screen positions, ignoring
        // scroll.
        if (world.storyStep == 105 || world.storyStep == 106 || world.storyStep == 107) {
            if (zhenzhangSprite == null) {
                zhenzhangSprite = new AnimatedSprite("/spx/zhenzhang.sprite", "/spx/zhenzhang.png");
            }
            zhenzhangSprite.paint(graphics, 160, 105);
            zhenzhangSprite.nextFrame();
            if (beilisiSprite == null) {
                beilisiSprite = new AnimatedSprite("/spx/beilisi.sprite", "/spx/beilisi.png");
            }
            beilisiSprite.paint(graphics, 185, 135);
            beilisiSprite.nextFrame();
            if (moliSprite == null) {
                moliSprite = new AnimatedSprite("/spx/moli.sprite", "/spx/moli.png");
            }
            moliSprite.setAction(2);
            moliSprite.paint(graphics, 190, 170);
            moliSprite.nextFrame();
            if (kaidifuSprite == null) {
                kaidifuSprite = new AnimatedSprite("/spx/kaidifuren.sprite", "/spx/kaidifuren.png");
            }
            kaidifuSprite.setAction(0);
            kaidifuSprite.paint(graphics, 130, 130);
            kaidifuSprite.nextFrame();
            if (marySprite == null) {
                marySprite = new AnimatedSprite("/spx/mali.sprite", "/spx/mali.png");
            }
            marySprite.setAction(4);
            marySprite.paint(graphics, 120, 160);
            marySprite.nextFrame();
        }
    }

    /**
     * The lanseshangren merchant walks a rectangle during the day; running
     * into him starts his talk, or the quest script at story step 38.
     */
    public void updateLanse(int i) {
        // The pixel offset is reset on reaching ±tileHeight, so it stays strictly inside that
        // range. offsetY / tileHeight is therefore always 0, and the row test is just tileY.
        if (stage == 3 && !isNight() && i == (lanseWalker[1] + lanseWalker[7]/tileHeight)) {
            if (lanseSprite == null) {
                lanseSprite = new AnimatedSprite("/spx/lanseshangren.sprite", "/spx/lanseshangren.png");
            }
            lanseWalker[10]++;
            // Every 41st call he stops with even odds. Otherwise he starts walking only in state
            // 1, with no talk pending and no dialog open.
            if (lanseWalker[10] > 40) {
                if (randomInt(100) < 50) {
                    lanseWalker[9] = 0;
                } else if (getState() == 1 && sceneState == 0 && !world.tutorialActive) {
                    lanseWalker[9] = 1;
                }
                lanseWalker[10] = 0;
            }
            if (getState() == 1 && lanseWalker[9] == 1 && sceneState == 0 && !world.tutorialActive) {
                // He moves one pixel per call, so 32 calls per tile. The loop goes down (0) to
                // maxY, right (3) to maxX, up (2) to minY and left (1) to minX, tracing tiles x
                // 4–6, y 14–15.
                switch (lanseWalker[8]) {
                    case 0:
                        lanseWalker[7]++;
                        if (lanseWalker[7] >= tileHeight) {
                            lanseWalker[7] = 0;
                            lanseWalker[1]++;
                            if (lanseWalker[1] >= lanseWalker[5]) {
                                lanseWalker[8] = 3;
                            }
                        }
                        break;
                    case 1:
                        lanseWalker[6]--;
                        if (lanseWalker[6] <= -tileWidth) {
                            lanseWalker[6] = 0;
                            lanseWalker[0]--;
                            if (lanseWalker[0] <= lanseWalker[2]) {
                                lanseWalker[8] = 0;
                            }
                        }
                        break;
                    case 2:
                        lanseWalker[7]--;
                        if (lanseWalker[7] <= -tileHeight) {
                            lanseWalker[7] = 0;
                            lanseWalker[1]--;
                            if (lanseWalker[1] <= lanseWalker[4]) {
                                lanseWalker[8] = 1;
                            }
                        }
                        break;
                    case 3:
                        lanseWalker[6]++;
                        if (lanseWalker[6] >= tileWidth) {
                            lanseWalker[6] = 0;
                            lanseWalker[0]++;
                            if (lanseWalker[0] >= lanseWalker[3]) {
                                lanseWalker[8] = 2;
                            }
                        }
                        break;
                }
            }
            // Sprite actions come in pairs per direction: even standing, odd walking.
            lanseSprite.setAction((lanseWalker[8] * 2) + lanseWalker[9]);
            lanseSprite.setPosition(lanseWalker[0] * tileWidth + lanseWalker[6] - player.scrollX, lanseWalker[1] * tileHeight + lanseWalker[7] - player.scrollY);
            lanseSprite.paint(graphics);
            lanseSprite.nextFrame();
            if ((lanseSprite.getX() > player.x - 30) && lanseSprite.getX() < player.x + 30) {
                if ((lanseSprite.getY() > player.y - 30) && lanseSprite.getY() < player.y + 30) {
                    // Contact is ignored at story steps 41 and 42.
                    if (world.storyStep != 41 && world.storyStep != 42 && isHit(player.direction, lanseSprite.getX(), lanseSprite.getY())) {
                        if (world.storyStep == 38) {
                            world.storyStep++;
                            openDialogue(22);
                            world.tutorialActive = true;
                            // His walking direction is saved in [11], and he is turned according
                            // to the player's facing. For example, facing 2 maps to 3, and
                            // directionOrder[3] is 3.
                            lanseWalker[11] = lanseWalker[8];
                            lanseWalker[8] = directionOrder[mapDirection()];
                        } else {
                            sceneState = 5;
                            action = 17;
                        }
                        lanseWalker[9] = 0;
                        lanseWalker[10] = 0;
                        player.direction = 4;
                        player.stop();
                    }
                }
            }
            // Once no talk, dialog or event is running, the saved direction comes back and [11]
            // returns to -1, the nothing-saved marker.
            if (sceneState != 5 && getState() == 1 && !world.tutorialActive && !world.dialogueOpen && lanseWalker[11] >= 0) {
                lanseWalker[8] = lanseWalker[11];
                lanseWalker[11] = -1;
            }
        }
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other facing gives 0.
     */
    public int mapDirection() {
        switch (player.facing) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * i is a move direction, and the bounds are strict. 0: player up to 30 px below (k, l). 1: up
     * to 30 px above. 2: up to 30 px to the right. 3: up to 30 px to the left. 4 is always true,
     * so a stopped player always counts.
     */
    public boolean isHit(int i, int k, int l) {
        switch (i) {
            case 0:
                if ((player.y < l + 30) && (player.y > l)) {
                    return true;
                }
                break;
            case 1:
                if ((player.y > l - 30) && (player.y < l)) {
                    return true;
                }
                break;
            case 2:
                if ((player.x < k + 30) && (player.x > k)) {
                    return true;
                }
                break;
            case 3:
                if ((player.x > k - 30) && (player.x < k)) {
                    return true;
                }
                break;
            case 4:
                return true;
        }
        return false;
    }

    /**
     * marySprite and zhenzhangSprite are not released here. Each released field is set to null so its lazy
     * creation loads it again on next use.
     */
    public void releaseSprites() {
        if (hongseSprite != null) {
            hongseSprite.hide();
            hongseSprite.release();
            hongseSprite = null;
        }
        if (beilisiSprite != null) {
            beilisiSprite.hide();
            beilisiSprite.release();
            beilisiSprite = null;
        }
        if (boliSprite != null) {
            boliSprite.hide();
            boliSprite.release();
            boliSprite = null;
        }
        if (lanseSprite != null) {
            lanseSprite.hide();
            lanseSprite.release();
            lanseSprite = null;
        }
        if (heishiSprite != null) {
            heishiSprite.hide();
            heishiSprite.release();
            heishiSprite = null;
        }
        if (moliSprite != null) {
            moliSprite.hide();
            moliSprite.release();
            moliSprite = null;
        }
        if (kaidifuSprite != null) {
            kaidifuSprite.hide();
            kaidifuSprite.release();
            kaidifuSprite = null;
        }
    }

    public void drawHongse() {
        if (stage == 5) {
            if (hongseSprite == null) {
                hongseSprite = new AnimatedSprite("/spx/hongse.sprite", "/spx/hongse.png");
            }
            hongseSprite.paint(graphics, 179 - player.scrollX, 99 - player.scrollY);
            hongseSprite.nextFrame();
        }
    }

    public void updateZhenzhang() {
        if (stage == 11) {
            if (zhenzhangSprite == null) {
                zhenzhangSprite = new AnimatedSprite("/spx/zhenzhang.sprite", "/spx/zhenzhang.png");
            }
            zhenzhangSprite.paint(graphics, 140 - player.scrollX, 145 - player.scrollY);
            zhenzhangSprite.nextFrame();
            // No isHit check here; being in range is enough. Step 101 (when updateTaskProgress(2, 0, 0) is 1)
            // and step 82 advance the story, and anything else opens talk 48.
            if (140 - player.scrollX > player.x - 30 && 140 - player.scrollX < player.x + 30) {
                if (145 - player.scrollY > player.y - 40 && 145 - player.scrollY < player.y + 10) {
                    if (world.storyStep == 101 && world.updateTaskProgress(2, 0, 0) == 1) {
                        openDialogue(54);
                        world.storyStep++;
                        world.tutorialActive = true;
                        player.direction = 4;
                    } else if (world.storyStep == 82) {
                        openDialogue(45);
                        world.storyStep++;
                        world.tutorialActive = true;
                        player.direction = 4;
                    }else {
                        sceneState = 5;
                        action = 48;
                    }
                }
            }
            if (world.storyStep == 98 || world.storyStep == 99) {
                if (beilisiSprite == null) {
                    beilisiSprite = new AnimatedSprite("/spx/beilisi.sprite", "/spx/beilisi.png");
                }
                beilisiSprite.paint(graphics, 155 - player.scrollX, 165 - player.scrollY);
                beilisiSprite.nextFrame();
                if (moliSprite == null) {
                    moliSprite = new AnimatedSprite("/spx/moli.sprite", "/spx/moli.png");
                }
                moliSprite.setAction(2);
                moliSprite.paint(graphics, 160 - player.scrollX, 190 - player.scrollY);
                moliSprite.nextFrame();
                if (kaidifuSprite == null) {
                    kaidifuSprite = new AnimatedSprite("/spx/kaidifuren.sprite", "/spx/kaidifuren.png");
                }
                kaidifuSprite.setAction(0);
                kaidifuSprite.paint(graphics, 120 - player.scrollX, 170 - player.scrollY);
                kaidifuSprite.nextFrame();
                if (marySprite == null) {
                    marySprite = new AnimatedSprite("/spx/mali.sprite", "/spx/mali.png");
                }
                marySprite.setAction(4);
                marySprite.paint(graphics, 120 - player.scrollX, 200 - player.scrollY);
                marySprite.nextFrame();
            }
        }
    }

    /**
     * Stage 9: draws beilisi and boli with random idle animations and
     * handles the player walking up to either of them.
     */
    public void updateBeilisi() {
        if (stage == 9) {
            if (beilisiSprite == null) {
                beilisiSprite = new AnimatedSprite("/spx/beilisi.sprite", "/spx/beilisi.png");
                // boliSprite is created only here, together with beilisiSprite.
                boliSprite = new AnimatedSprite("/spx/boli.sprite", "/spx/boli.png");
            }
            beilisiSprite.paint(graphics, 210 - player.scrollX, 140 - player.scrollY);
            beilisiSprite.nextFrame();
            beilisiTimer++;
            // beilisi gets a new random action every 101 calls.
            if (beilisiTimer > 100) {
                beilisiTimer = 0;
                beilisiSprite.setAction(randomInt(4));
            }
            boliSprite.paint(graphics, 117 - player.scrollX, 205 - player.scrollY);
            boliSprite.nextFrame();
            boliTimer++;
            if (boliTimer > 80) {
                boliTimer = 0;
                boliSprite.setAction(randomInt(1));
            }
            // boli is tested first, so when both are in range the boli talk wins.
            if (117 - player.scrollX > player.x - 30 && 117 - player.scrollX < player.x + 30
                    && 205 - player.scrollY > player.y - 40 && 205 - player.scrollY < player.y + 10) {
                sceneState = 5;
                action = 27;
            } else if (210 - player.scrollX > player.x - 30 && 210 - player.scrollX < player.x + 30
                    && 140 - player.scrollY > player.y - 40 && 140 - player.scrollY < player.y + 10) {
                // Step 92 moves on only when countBusyMachines() is 9. Control and the menu are
                // switched off before the scene loads.
                if (world.storyStep == 92 && countBusyMachines() == 9) {
                    world.controlEnabled = false;
                    world.sceneChanging = true;
                    world.menuEnabled = false;
                    openDialogue(50);
                    world.resetSelection();
                    world.storyStep++;
                    world.tutorialActive = true;
                    player.direction = 4;
                } else if (world.storyStep == 90) {
                    openDialogue(49);
                    world.tutorialActive = true;
                    world.storyStep++;
                    player.direction = 4;
                } else {
                    sceneState = 5;
                    action = 28;
                }
            }
        }
    }

    public void updateKaidifu(int i) {
        // Same row test as for the lanse merchant: the offset never reaches ±tileHeight, so this
        // is always tileY.
        if (stage == 8 && i == (kaidifuWalker[1] + kaidifuWalker[7] / tileHeight)) {
            if (kaidifuSprite == null) {
                kaidifuSprite = new AnimatedSprite("/spx/kaidifuren.sprite", "/spx/kaidifuren.png");
            }
            kaidifuWalker[10]++;
            if (kaidifuWalker[10] > 40) {
                // Every 41st call he stops with 20% odds, and he starts walking only after story
                // step 52.
                if (randomInt(100) < 20) {
                    kaidifuWalker[9] = 0;
                } else if (world.storyStep > 52 && getState() == 1 && sceneState == 0 && !world.tutorialActive) {
                    kaidifuWalker[9] = 1;
                }
                kaidifuWalker[10] = 0;
            }
            if (getState() == 1 && kaidifuWalker[9] == 1 && sceneState == 0 && !world.tutorialActive) {
                // He walks only vertically at tileX 4: down to maxY 8, then up to minY 5.
                switch (kaidifuWalker[8]) {
                    case 0:
                        kaidifuWalker[7]++;
                        if (kaidifuWalker[7] >= tileHeight) {
                            kaidifuWalker[7] = 0;
                            kaidifuWalker[1]++;
                            if (kaidifuWalker[1] >= kaidifuWalker[5]) {
                                kaidifuWalker[8] = 1;
                            }
                        }
                        break;
                    case 1:
                        kaidifuWalker[7]--;
                        if (kaidifuWalker[7] <= -tileHeight) {
                            kaidifuWalker[7] = 0;
                            kaidifuWalker[1]--;
                            if (kaidifuWalker[1] <= kaidifuWalker[4]) {
                                kaidifuWalker[8] = 0;
                            }
                        }
                        break;
                }
            }
            kaidifuSprite.setAction((kaidifuWalker[8] * 2) + kaidifuWalker[9]);
            kaidifuSprite.setPosition(kaidifuWalker[0] * tileWidth + kaidifuWalker[6] - player.scrollX, kaidifuWalker[1] * tileHeight + kaidifuWalker[7] - player.scrollY);
            kaidifuSprite.paint(graphics);
            kaidifuSprite.nextFrame();
            if ((kaidifuSprite.getX() > player.x - 30) && kaidifuSprite.getX() < player.x + 30) {
                if ((kaidifuSprite.getY() > player.y - 30) && kaidifuSprite.getY() < player.y + 30) {
                    // No contact handling runs until story step 55 has passed.
                    if (world.storyStep > 55) {
                        // At step 96 with 8 or more items the method returns here in every state,
                        // so no talk starts, but the story moves on only in state 1.
                        if (world.storyStep == 96 && world.level >= 8) {                          
                            if (getState() == 1) {
                                world.storyStep++;
                                openDialogue(52);
                                player.placeAt(54, 6);
                                world.resetSelection();
                                world.tutorialActive = true;
                            }
                            return;
                        }
                        // Steps 94 and 73 advance the story on contact without the isHit check.
                        if (world.storyStep == 94) {
                            world.storyStep++;
                            openDialogue(51);
                            world.tutorialActive = true;
                            return;
                        } else {
                            if (world.storyStep == 73) {
                                world.storyStep++;
                                openDialogue(41);
                                world.tutorialActive = true;
                                return;
                            }
                        }
                        // Otherwise a talk needs isHit to pass; he stops walking and his timer
                        // restarts.
                        if (isHit(player.direction, kaidifuSprite.getX(), kaidifuSprite.getY())) {
                            player.direction = 4;
                            player.stop();
                            sceneState = 5;
                            action = 29;
                            kaidifuWalker[9] = 0;
                            kaidifuWalker[10] = 0;
                        }
                    }
                }
            }
        }
    }
	public static final int NIGHT_HOUR = 19;



	public void updateMoli(int index){
		if(stage == 4 && !isNight()) {
			// The malidongzuo walker is handled first, so on a shared row moli paints over it.
			updateMalidongzuo(index);
			// A walker is drawn only when the caller passes its row, so walkers interleave with
			// row-by-row drawing. The offset term is always 0, because the offset is reset before
			// it reaches ±tileHeight.
			if(index==moliWalker[1]+moliWalker[7]/tileHeight) {
				if(moliSprite==null) {
					moliSprite = new AnimatedSprite("/spx/moli.sprite", "/spx/moli.png");
					moliAlertSprite = new AnimatedSprite("/spx/gantanhao.sprite", "/spx/gantanhao.png");
				}
				// every 40 ticks randomly decide whether to walk
				moliWalker[10]++;
				// The counter fires on its 41st call. Half the time the walker stops; otherwise it
				// starts only when state is 1, no action runs, no event runs and day is past
				// 30.
				if(moliWalker[10]>40){

					if(randomInt(100)<50)
						moliWalker[9] = 0;
					else {
						if(world.storyStep>30) {
							if (getState() == 1 && sceneState == 0) {
								if(!world.tutorialActive)
									moliWalker[9] = 1;
							}
						}

					}
					moliWalker[10]=0;
				}
				// Movement is one pixel per call, so with 32-px tiles a step takes 32 calls. The
				// bound is tested only when a step completes. moliWalker starts at row 6 heading
				// down with rows 5..6, so it reaches row 7 before its first turn.
				if(getState()==1 && moliWalker[9]==1 && sceneState==0) {
					if(!world.tutorialActive) {
						switch (moliWalker[8]) {
							case 0:
								moliWalker[7]++;
								if (moliWalker[7] >= tileHeight) {
									moliWalker[7] = 0;
									moliWalker[1]++;
									if (moliWalker[1] >= moliWalker[5])
										moliWalker[8] = 3;
								}
								break;
							case 1:
								moliWalker[6]--;
								if (moliWalker[6] <= -tileWidth) {
									moliWalker[6] = 0;
									moliWalker[0]--;
									if (moliWalker[0] <= moliWalker[2])
										moliWalker[8] = 0;
								}
								break;
							case 2:
								moliWalker[7]--;
								if (moliWalker[7] <= -tileHeight) {
									moliWalker[7] = 0;
									moliWalker[1]--;
									if (moliWalker[1] <= moliWalker[4])
										moliWalker[8] = 1;
								}
								break;
							case 3:
								moliWalker[6]++;
								if (moliWalker[6] >= tileWidth) {
									moliWalker[6] = 0;
									moliWalker[0]++;
									if (moliWalker[0] >= moliWalker[3])
										moliWalker[8] = 2;
								}
								break;
						}
					}
				}
				// For example, direction 3 while walking gives action 7.
				moliSprite.setAction(moliWalker[8] * 2 + moliWalker[9]);
				moliSprite.setPosition(moliWalker[0] * tileWidth + moliWalker[6] - player.scrollX,moliWalker[1] * tileHeight +moliWalker[7] - player.scrollY);
				moliSprite.paint(graphics);
				moliSprite.nextFrame();

				// The exclamation icon is drawn 50 px above moli. It clears showAlert on its last
				// frame while getPlayCount() is 1.
				if(world.showAlert){
					moliAlertSprite.paint(graphics,moliSprite.getX(),moliSprite.getY()-50);
					moliAlertSprite.nextFrame();
					if(moliAlertSprite.getPlayCount()==1){
						if(moliAlertSprite.getFrame()==moliAlertSprite.getFrameCount()-1) {
							world.showAlert = false;
						}
					}
				}
				// Talking needs the walker strictly inside a 60×60 px box centred on the player,
				// and day past 25.
				if(moliSprite.getX()>player.x-30 &&
						moliSprite.getX()<player.x+30 &&
						moliSprite.getY()>player.y-30 &&
						moliSprite.getY()<player.y+30){
					if(world.storyStep>25) {
						if (isHit(player.direction, moliSprite.getX(), moliSprite.getY())) {
							player.direction = 4;
							player.stop();
							// sceneState 5 blocks walking and the direction restore until it is
							// cleared elsewhere.
							sceneState = 5;
							action = 18;
							moliWalker[9] = 0;
							moliWalker[10] = 0;
						}
					}
				}
				// The direction saved in slot 11 (-1 means none) comes back only with no action 5,
				// state 1, no event and no dialog.
				if(sceneState!=5&&getState()==1&&!world.tutorialActive&&!world.dialogueOpen) {
					if (moliWalker[11] >= 0) {
						moliWalker[8] = moliWalker[11];
						moliWalker[11] = -1;
					}
				}
			}
		}
	}
	public void updateMalidongzuo(int index){
		if(stage == 4 && !isNight()&&!maryFollowing&& index==maryWalker[1]+maryWalker[7]/tileHeight) {
			if(marySprite==null) {
				marySprite = new AnimatedSprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
			}
			// every 40 ticks randomly decide whether to walk
			maryWalker[10]++;
			if(maryWalker[10]>40){

				if(randomInt(100)<50)
					maryWalker[9] = 0;
				else {
					if(getState()==1&&sceneState==0){
						if(!world.tutorialActive)
							maryWalker[9] = 1;
					}
				}
				maryWalker[10]=0;
			}
			if(getState()==1&&maryWalker[9]==1&&sceneState==0) {
				if(!world.tutorialActive) {
					// In this table direction 2 walks right and 3 walks up, the reverse of the
					// other walkers. The cycle is down, right, up, left. Sprite action is
					// direction*2 + walking flag, so the malidongzuo art must follow this order.
					switch (maryWalker[8]) {
						case 0:
							maryWalker[7]++;
							if (maryWalker[7] >= tileHeight) {
								maryWalker[7] = 0;
								maryWalker[1]++;
								if (maryWalker[1] >= maryWalker[5])
									maryWalker[8] = 2;
							}
							break;
						case 1:
							maryWalker[6]--;
							if (maryWalker[6] <= -tileWidth) {
								maryWalker[6] = 0;
								maryWalker[0]--;
								if (maryWalker[0] <= maryWalker[2])
									maryWalker[8] = 0;
							}
							break;
						case 2:
							maryWalker[6]++;
							if (maryWalker[6] >= tileWidth) {
								maryWalker[6] = 0;
								maryWalker[0]++;
								if (maryWalker[0] >= maryWalker[3])
									maryWalker[8] = 3;
							}
							break;
						case 3:
							maryWalker[7]--;
							if (maryWalker[7] <= -tileHeight) {
								maryWalker[7] = 0;
								maryWalker[1]--;
								if (maryWalker[1] <= maryWalker[4])
									maryWalker[8] = 1;
							}
							break;
					}
				}
			}
			marySprite.setAction(maryWalker[8] * 2 + maryWalker[9]);
			marySprite.setPosition(maryWalker[0] * tileWidth + maryWalker[6] - player.scrollX,maryWalker[1] * tileHeight +maryWalker[7] - player.scrollY);
			marySprite.paint(graphics);
			marySprite.nextFrame();

			if(marySprite.getX()>player.x-30 &&
					marySprite.getX()<player.x+30 &&
					marySprite.getY()>player.y-30 &&
					marySprite.getY()<player.y+30){
				if(isHit(player.direction,marySprite.getX(),marySprite.getY())) {
					// Branches are tested from the highest story step down, and each one bumps
					// day, so each scene starts once. A matching step that lacks its flag or
					// quest count falls through to the default action 19.
					if(world.storyStep==88 && world.level>=5){
						openDialogue(48);
						world.tutorialActive = true;
						world.storyStep++;
						maryWalker[11] = maryWalker[8];
						// The walking direction is saved in slot 11 and the walker turns toward
						// the player. The restore block at the end of this method puts it back.
						// reverseDirectionOrder is indexed by mapDirection(), which must return 0..3.
						maryWalker[8] = reverseDirectionOrder[mapDirection()];
						marySprite.setAction(maryWalker[8]*2);
					}
					else if (world.storyStep==86&&world.updateTaskProgress(2,0,0)==1) {
					   openDialogue(47);
					   world.sceneChanging = true;
					   world.controlEnabled = false;
						world.tutorialActive = true;
						world.storyStep++;
						maryWalker[11] = maryWalker[8];
						maryWalker[8] = reverseDirectionOrder[mapDirection()];
						marySprite.setAction(maryWalker[8]*2);
					}
					else if (world.storyStep==84&&world.updateTaskProgress(2,0,0)==1) {
						openDialogue(46);
						world.tutorialActive = true;
						world.storyStep++;
						maryWalker[11] = maryWalker[8];
						maryWalker[8] = reverseDirectionOrder[mapDirection()];
						marySprite.setAction(maryWalker[8]*2);
					}
					else if (world.storyStep==79) {
						openDialogue(44);
						world.tutorialActive = true;
						world.storyStep++;
						maryWalker[11] = maryWalker[8];
						maryWalker[8] = reverseDirectionOrder[mapDirection()];
						marySprite.setAction(maryWalker[8]*2);
					}
					else if (world.storyStep==71&&world.updateTaskProgress(2,0,0)==1) {
						world.menuEnabled = false;
						world.sceneChanging = true;
						world.controlEnabled = false;
						openDialogue(40);
						world.resetSelection();
						world.storyStep++;
						world.tutorialActive = true;
						maryWalker[11] = maryWalker[8];
						maryWalker[8] = reverseDirectionOrder[mapDirection()];
						marySprite.setAction(maryWalker[8]*2);
					} else if (world.storyStep==69&&world.updateTaskProgress(2,0,0)==1) {
						world.menuEnabled = false;
						world.sceneChanging = true;
						world.controlEnabled = false;
						openDialogue(39);
						world.resetSelection();
						world.storyStep++;
						world.tutorialActive = true;
						maryWalker[11] = maryWalker[8];
						maryWalker[8] = reverseDirectionOrder[mapDirection()];
						marySprite.setAction(maryWalker[8]*2);
					}
					else if (world.storyStep==29) {
						spawnChicken();
						player.placeAt(20,5);
						openDialogue(18);
						world.storyStep++;
						world.tutorialActive = true;
						arrowsShown=false;
						arrowSprites = null;
						maryWalker[11] = maryWalker[8];
						maryWalker[8] = reverseDirectionOrder[mapDirection()];
						marySprite.setAction(maryWalker[8]*2);
					}
					else {
						sceneState = 5;
						action = 19;
					}
					player.direction = 4;
					player.stop();
					maryWalker[9] = 0;
					maryWalker[10] = 0;
				}
			}
			if(sceneState!=5&&getState()==1&&!world.tutorialActive&&!world.dialogueOpen) {
				if (maryWalker[11] >= 0) {
					maryWalker[8] = maryWalker[11];
					maryWalker[11] = -1;
				}
			}
		}
	}
	public void drawSceneIcons(){
		// Markers are hidden while any action runs.
		if(sceneState>0)
			return;
		if(sceneIconSprite==null)
			sceneIconSprite = new AnimatedSprite(world.arrowSprite);
		// sceneObjects[stage-1] holds (x, y, action) triples, so stage must be 1..11. Empty rows
		// draw nothing.
		for(int i = 0 ;i<sceneObjects[stage-1].length/3;i++) {
			int x = sceneObjects[stage-1][i * 3] - player.scrollX;
			int y = sceneObjects[stage-1][i * 3 + 1] - player.scrollY;
			// A marker is drawn within a 320×240 area widened by 20 px on all sides but the top,
			// so markers at y ≤ 0 are skipped.
			if (x > -20 && x < 320 + 20 && y > 0 && y < 240 + 20) {
					sceneIconSprite.setAction(sceneObjects[stage-1][i * 3 + 2]);
					sceneIconSprite.paint(graphics, x, y);
					// The one shared sprite advances once per visible marker, so with two markers
					// on screen it animates twice as fast.
					sceneIconSprite.nextFrame();
			}
		}
	}

	public void drawNightOverlay() {
		if (isNight()) {
			// Before introPhase reaches 2, a night call only sets these flags and draws nothing.
			if (introPhase < 2) {
				introPhase = 1;
				fadeStep = 1;
				dayEnding = true;
				return;
			}
			if (signImage == null) {
				try {
					signImage = Image.createImage("/app/yewan.png");
				} catch (IOException ignored) {}
			}
			// tile the night image over the screen
			for (int row = 0; row < 13; row++) {
				for (int col = 0; col < 17; col++) {
					graphics.drawImage(signImage, col * 20, row * 20, 20);
				}
			}
		} else if (stage != 1 && stage != 3 && stage != 4 && stage == 7) {}
	}

	public boolean isNight() {
		// Only stages 1, 3, 4, 7 and 10 have night. On other stages, hours 7 to 18 reset
		// introPhase to 0, so this test has a side effect.
		if (stage != 1 && stage != 3 && stage != 4 && stage != 7 && stage != 10) {
			if (world.hour < 19 && world.hour > 6)
				introPhase = 0;
			return false;
		}
		// Night runs from hour 19 through hour 6, matching NIGHT_HOUR.
		return world.hour >= 19 || world.hour < 7;
	}
	Image[] images;

	public int[] getMaryPos(){
        int pos[] = new int[2];
		// While maryFollowing is set, maryX/maryY are returned unchanged, except in story steps 33 to 35,
		// which add the captured scroll and subtract the camera. Every position here sits 40 px above
		// the actor.
		if(maryFollowing) {
			pos[0] = maryX;
			pos[1] = maryY-40;
			if(world.storyStep==33 || world.storyStep ==34||world.storyStep ==35){
				pos[0] = maryX+maryScrollX-player.scrollX;
				pos[1] = maryY+maryScrollY-player.scrollY-40;
			}
		}
		else {
			pos[0] = maryWalker[0] * tileWidth + maryWalker[6] - player.scrollX;
			pos[1] = maryWalker[1] * tileHeight + maryWalker[7] - player.scrollY-40;
		}
		return pos;
	}

	public int[] getMoliScreenPos(){
		int pos[] = new int[2];
		pos[0] = moliWalker[0] * tileWidth + moliWalker[6] - player.scrollX;
		pos[1] = moliWalker[1] * tileHeight + moliWalker[7] - player.scrollY-40;
		return pos;
	}
	public int[] getZhenzhangPos(){
		int pos[] = new int[2];
		pos[0] = 140-player.scrollX;
		pos[1] = 145-player.scrollY-40;
		return pos;
	}
	public int[] getBeilisiPos(){
		int pos[] = new int[2];
		pos[0] = 210-player.scrollX;
		pos[1] = 140-player.scrollY-40;
		return pos;
	}
	/**
	 * This reads lanseSprite's last painted position, so lanseSprite must be non-null.
	 */
	public int[] getLansePos(){
		int pos[] = new int[2];
		pos[0] = lanseSprite.getX();
		pos[1] = lanseSprite.getY()-40;
		return pos;
	}
	/**
	 * This reads kaidifuSprite's last painted position, so kaidifuSprite must be non-null.
	 */
	public int[] getKaidifuPos(){
		int pos[] = new int[2];
		pos[0] = kaidifuSprite.getX();
		pos[1] = kaidifuSprite.getY()-40;
		return pos;
	}
	private void updateParticles() {
        if (particles == null) {
            particles = new Sparkle[maxParticles];
            for (int i = 0; i < particles.length; i++) {
                particles[i] = new Sparkle();
            }
        }
		// Items are painted before they update, so each frame shows the positions from the
		// previous update.
		if (particles != null) {
			for (int i = 0; i < particles.length; i++) {
				if (particles[i] != null) {
					particles[i].paint(graphics);
				}
			}
            particleStep++;
            // particleStep counts from 1 and resets at 20, so the pool grows by 10 every 19 calls:
            // 10, 20, ... up to 100, then stops.
            if (this.maxParticles < 100) {
                if (particleStep % (20) == 0) {
                    particleStep = 1;
                    maxParticles += 10;
                }
            }
            // This rebuilds the array on every call, even when the size is unchanged.
            resizeParticles(maxParticles);

            if (particles != null) {
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i] != null) {
                        particles[i].move();
                    }
                }
            }
        }

	}

    /**
     * Old items fill the first min(old, new) slots. Extra slots get fresh Items; when shrinking,
     * the tail is dropped.
     */
    private void resizeParticles(int newSize) {
        if (particles != null) {
            Sparkle oldItems[] = null;
            oldItems = particles;
            particles = new Sparkle[newSize];
            for (int i = 0; i < particles.length; i++) {
                particles[i] = new Sparkle();
            }

            for (int index2 = 0; index2 < oldItems.length; index2++) {
                if (particles.length > index2) {
                    particles[index2] = oldItems[index2];
                }
            }
            oldItems = null;
        }
    }

    /**
     * Nulling these makes updateLurenjia and updateLurenyi reload their sprites on the next draw.
     */
    public void resetSprites() {
        lurenjiaSprite = null;
        lurenyiSprite = null;
	}


    public void updateLurenjia(int index){
		if(stage == 3 && !isNight()&& index==lurenjiaWalker[1]+lurenjiaWalker[7]/tileHeight) {
			if(lurenjiaSprite==null) {
				lurenjiaSprite = new AnimatedSprite("/spx/lurenjia.sprite", "/spx/lurenjia.png");
			}
			// every 40 ticks randomly decide whether to walk
			lurenjiaWalker[10]++;
			if(lurenjiaWalker[10]>40){

				if(randomInt(100)<50)
					lurenjiaWalker[9] = 0;
				else {
					if(getState()==1&&sceneState==0){
						if(!world.tutorialActive)
							lurenjiaWalker[9] = 1;
					}
				}
				lurenjiaWalker[10]=0;
			}
			if(getState()==1&&lurenjiaWalker[9]==1&&sceneState==0) {
				if(!world.tutorialActive) {
					switch (lurenjiaWalker[8]) {
						case 0:
							lurenjiaWalker[7]++;
							if (lurenjiaWalker[7] >= tileHeight) {
								lurenjiaWalker[7] = 0;
								lurenjiaWalker[1]++;
								if (lurenjiaWalker[1] >= lurenjiaWalker[5])
									lurenjiaWalker[8] = 3;
							}
							break;
						case 1:
							lurenjiaWalker[6]--;
							if (lurenjiaWalker[6] <= -tileWidth) {
								lurenjiaWalker[6] = 0;
								lurenjiaWalker[0]--;
								if (lurenjiaWalker[0] <= lurenjiaWalker[2])
									lurenjiaWalker[8] = 0;
							}
							break;
						case 2:
							lurenjiaWalker[7]--;
							if (lurenjiaWalker[7] <= -tileHeight) {
								lurenjiaWalker[7] = 0;
								lurenjiaWalker[1]--;
								if (lurenjiaWalker[1] <= lurenjiaWalker[4])
									lurenjiaWalker[8] = 1;
							}
							break;
						case 3:
							lurenjiaWalker[6]++;
							if (lurenjiaWalker[6] >= tileWidth) {
								lurenjiaWalker[6] = 0;
								lurenjiaWalker[0]++;
								if (lurenjiaWalker[0] >= lurenjiaWalker[3])
									lurenjiaWalker[8] = 2;
							}
							break;
					}
				}
			}
			lurenjiaSprite.setAction(lurenjiaWalker[8] * 2 + lurenjiaWalker[9]);
			lurenjiaSprite.setPosition(lurenjiaWalker[0] * tileWidth + lurenjiaWalker[6] - player.scrollX,lurenjiaWalker[1] * tileHeight +lurenjiaWalker[7] - player.scrollY);
			lurenjiaSprite.paint(graphics);
			lurenjiaSprite.nextFrame();

			if(lurenjiaSprite.getX()>player.x-25 &&
					lurenjiaSprite.getX()<player.x+25 &&
					lurenjiaSprite.getY()>player.y-20 &&
					lurenjiaSprite.getY()<player.y+20){
				// Talking is blocked during story steps 41 and 42. The box here is ±25 px across
				// and ±20 px down.
				if(world.storyStep!=41 && world.storyStep!=42) {
					if (isHit(player.direction, lurenjiaSprite.getX(), lurenjiaSprite.getY())) {
						sceneState = 5;
						action = 32;
						lurenjiaWalker[9] = 0;
						lurenjiaWalker[10] = 0;
						player.direction = 4;
						player.stop();
					}
				}
			}
			// Unlike the farm walkers, this restore does not wait for world.tutorialActive to clear.
			if(sceneState!=5&&getState()==1&&!world.dialogueOpen) {
				if (lurenjiaWalker[11] >= 0) {
					lurenjiaWalker[8] = lurenjiaWalker[11];
					lurenjiaWalker[11] = -1;
				}
			}
		}
	}
	public void updateLurenyi(int index){
		if(stage == 3 && !isNight()&& index==lurenyiWalker[1]+lurenyiWalker[7]/tileHeight) {
			if(lurenyiSprite==null) {
				lurenyiSprite = new AnimatedSprite("/spx/lurenyi.sprite", "/spx/lurenyi.png");
			}
			// every 40 ticks randomly decide whether to walk
			lurenyiWalker[10]++;
			if(lurenyiWalker[10]>40){

				if(randomInt(100)<50)
					lurenyiWalker[9] = 0;
				else {
					if(getState()==1&&sceneState==0){
						if(!world.tutorialActive)
							lurenyiWalker[9] = 1;
					}
				}
				lurenyiWalker[10]=0;
			}
			if(getState()==1&&lurenyiWalker[9]==1&&sceneState==0) {
				if(!world.tutorialActive) {
					switch (lurenyiWalker[8]) {
						case 0:
							lurenyiWalker[7]++;
							if (lurenyiWalker[7] >= tileHeight) {
								lurenyiWalker[7] = 0;
								lurenyiWalker[1]++;
								if (lurenyiWalker[1] >= lurenyiWalker[5])
									lurenyiWalker[8] = 3;
							}
							break;
						case 1:
							lurenyiWalker[6]--;
							if (lurenyiWalker[6] <= -tileWidth) {
								lurenyiWalker[6] = 0;
								lurenyiWalker[0]--;
								if (lurenyiWalker[0] <= lurenyiWalker[2])
									lurenyiWalker[8] = 0;
							}
							break;
						case 2:
							lurenyiWalker[7]--;
							if (lurenyiWalker[7] <= -tileHeight) {
								lurenyiWalker[7] = 0;
								lurenyiWalker[1]--;
								if (lurenyiWalker[1] <= lurenyiWalker[4])
									lurenyiWalker[8] = 1;
							}
							break;
						case 3:
							lurenyiWalker[6]++;
							if (lurenyiWalker[6] >= tileWidth) {
								lurenyiWalker[6] = 0;
								lurenyiWalker[0]++;
								if (lurenyiWalker[0] >= lurenyiWalker[3])
									lurenyiWalker[8] = 2;
							}
							break;
					}
				}
			}
			lurenyiSprite.setAction(lurenyiWalker[8] * 2 + lurenyiWalker[9]);
			lurenyiSprite.setPosition(lurenyiWalker[0] * tileWidth + lurenyiWalker[6] - player.scrollX,lurenyiWalker[1] * tileHeight +lurenyiWalker[7] - player.scrollY);
			lurenyiSprite.paint(graphics);
			lurenyiSprite.nextFrame();

			if(lurenyiSprite.getX()>player.x-25 &&
					lurenyiSprite.getX()<player.x+25 &&
					lurenyiSprite.getY()>player.y-20 &&
					lurenyiSprite.getY()<player.y+20){
				if(world.storyStep!=41 && world.storyStep!=42) {
					if (isHit(player.direction, lurenyiSprite.getX(), lurenyiSprite.getY())) {
						sceneState = 5;
						action = 33;
						lurenyiWalker[9] = 0;
						lurenyiWalker[10] = 0;
						player.direction = 4;
						player.stop();
					}
				}
			}
			if(sceneState!=5&&getState()==1&&!world.dialogueOpen) {
				if (lurenyiWalker[11] >= 0) {
					lurenyiWalker[8] = lurenyiWalker[11];
					lurenyiWalker[11] = -1;
				}
			}
		}
	}



	public int getCollected(int index) { return productStock[index]; }
	/**
	 * player.collectedCount grows on every call, even for an index already marked.
	 */
	public void markCollected(int index) { productStock[index] = 1; player.collectedCount++; }

	/**
	 * Writes 9 productStock ints, then 9 productProgress ints (72 bytes). readTasks must read in the same
	 * order. Write errors are ignored.
	 */
	public void writeTimers(DataOutputStream out) {
        try {
            for (int i = 0; i < productStock.length; i++) out.writeInt(productStock[i]);
            for (int i = 0; i < productProgress.length; i++) out.writeInt(productProgress[i]);
        } catch (IOException ignored) {}
    }
    /**
     * A read that fails partway leaves the remaining entries at their current values.
     */
    public void readTasks(DataInputStream in) {
        try {
            for (int i = 0; i < productStock.length; i++) productStock[i] = in.readInt();
            for (int i = 0; i < productProgress.length; i++) productProgress[i] = in.readInt();
        } catch (IOException ignored) {}
    }
    /**
     * layerData and objectMarkers are indexed [x][y]. Each collected index sets a run on row 11 or 6 to 1,
     * gives its leftmost two or three tiles 50+index, and marks the first in objectMarkers. Runs overlap
     * the next index's first tile, so ascending order lets that index overwrite it. For example,
     * index 0 sets x 11..14 to 1 and x 11..13 to 50; x 14 becomes 51 only if index 1 is collected.
     */
    public void applyCollectedTiles() {
        for (int index = 0; index < productStock.length; index++) {
            if (productStock[index] <= 0) continue;
            switch (index) {
                case 0:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 11; tx < 15; tx++) { layerData[tx][ty] = 1; }
                    layerData[11][11] = 50; layerData[12][11] = 50; layerData[13][11] = 50; objectMarkers[11][11] = 50;
                    break;
                case 1:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 14; tx < 17; tx++) { layerData[tx][ty] = 1; }
                    layerData[14][11] = 51; layerData[15][11] = 51; objectMarkers[14][11] = 51;
                    break;
                case 2:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 16; tx < 19; tx++) { layerData[tx][ty] = 1; }
                    // Indices 2 and 5 also set one tile in row 10 to 1.
                    layerData[18][10] = 1; layerData[16][11] = 52; layerData[17][11] = 52; objectMarkers[16][11] = 52;
                    break;
                case 3:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 2; tx < 6; tx++) { layerData[tx][ty] = 1; }
                    layerData[2][11] = 53; layerData[3][11] = 53; layerData[4][11] = 53; objectMarkers[2][11] = 53;
                    break;
                case 4:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 5; tx < 8; tx++) { layerData[tx][ty] = 1; }
                    layerData[5][11] = 54; layerData[6][11] = 54; objectMarkers[5][11] = 54;
                    break;
                case 5:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 7; tx < 10; tx++) { layerData[tx][ty] = 1; }
                    layerData[9][10] = 1; layerData[7][11] = 55; layerData[8][11] = 55; objectMarkers[7][11] = 55;
                    break;
                case 6:
                    for (int ty = 6; ty < 6+1; ty++) for (int tx = 6; tx < 10; tx++) { layerData[tx][ty] = 1; }
                    layerData[6][6] = 56; layerData[7][6] = 56; layerData[8][6] = 56; objectMarkers[6][6] = 56;
                    break;
                case 7:
                    for (int ty = 6; ty < 6+1; ty++) for (int tx = 10; tx < 13; tx++) { layerData[tx][ty] = 1; }
                    layerData[10][6] = 57; layerData[11][6] = 57; layerData[12][6] = 57; objectMarkers[10][6] = 57;
                    break;
                case 8:
                    for (int ty = 6; ty < 6+1; ty++) for (int tx = 13; tx < 15; tx++) { layerData[tx][ty] = 1; }
                    layerData[13][6] = 58; layerData[14][6] = 58; objectMarkers[13][6] = 58;
                    break;
            }
        }
    }
	boolean is_warning;
	boolean enabled;
	int editState;
	int backAlpha;
	AnimatedSprite sprites[];
	int counts[] = {0,0,0};
	
	// 机器
	AnimatedSprite machineSprite;
	
	/**
	 * Each sprite is stopped before release and then nulled so drawMachine reloads it lazily on
	 * its next draw.
	 */
	public void releaseMachineSprites() {
		if (powderMachineSprite != null) {
			powderMachineSprite.hide();
			powderMachineSprite.release();
			powderMachineSprite = null;
		}
		if (biscuitMachineSprite != null) {
			biscuitMachineSprite.hide();
			biscuitMachineSprite.release();
			biscuitMachineSprite = null;
		}
		if (cakeMachineSprite != null) {
			cakeMachineSprite.hide();
			cakeMachineSprite.release();
			cakeMachineSprite = null;
		}
		if (yarnMachineSprite != null) {
			yarnMachineSprite.hide();
			yarnMachineSprite.release();
			yarnMachineSprite = null;
		}

		if (cashmereMachineSprite != null) {
			cashmereMachineSprite.hide();
			cashmereMachineSprite.release();
			cashmereMachineSprite = null;
		}
		if (carpetMachineSprite != null) {
			carpetMachineSprite.hide();
			carpetMachineSprite.release();
			carpetMachineSprite = null;
		}
		if (cheeseMachineSprite != null) {
			cheeseMachineSprite.hide();
			cheeseMachineSprite.release();
			cheeseMachineSprite = null;
		}
		if (butterMachineSprite != null) {
			butterMachineSprite.hide();
			butterMachineSprite.release();
			butterMachineSprite = null;
		}
		if (iceCreamMachineSprite != null) {
			iceCreamMachineSprite.hide();
			iceCreamMachineSprite.release();
			iceCreamMachineSprite = null;
		}
	}
	
	/**
	 * State 1 means processing and state 2 means finished. Only slots with productStock[i] above 0
	 * advance.
	 */
	public void updateProcessing() {
		// 加工厂加工
		for (int i = 0; i < productStock.length; i++) {
			if (productStock[i]>0&&productProgress[i]==1) {
				productQueue[i]+=(1+world.slots[3]);
				// Progress is measured in twentieths: productQueue must reach productTimes*20.
				// With slots[3] at 0, a 30 takes 600 calls; with slots[3] at 1 each call
				// adds 2, so it takes 300.
				if (productQueue[i]/20>=productTimes[i]) {
					productProgress[i] = 2;//完成 
					productQueue[i] = 0;
					world.addMessage("加工厂有加工好的成品啦！", 0, 0);
				}
			}
		}
	}
	
	public int countBusyMachines() {
		int a = 0;
		for (int i = 0; i < productStock.length; i++) {
			if (productStock[i]>0) {
				a++;
			}
		}
		return a;
	}
	
	/**
	 * Types 50..58 select productProgress 0..8 in order. The sprite fields are not in that order.
	 * The action is set after painting, so a state change shows on the next draw.
	 */
	public void drawMachine(int type,int x,int y) {
		if (type == 50) {
			if (powderMachineSprite == null) {
				powderMachineSprite = new AnimatedSprite("/shebei/danfenji.sprite","/shebei/danfenji.png");
			}
			// Offsets are per machine and place the sprite's anchor on its tile.
			powderMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+52,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-30);
			powderMachineSprite.setAction(productProgress[0]);
			// Animation advances only while getState() is 1.
			if (getState() == 1) {
				powderMachineSprite.nextFrame();
			}
			
		}else if (type == 51) {
			if (biscuitMachineSprite == null) {
				biscuitMachineSprite = new AnimatedSprite("/shebei/danbingji.sprite","/shebei/danbingji.png");
			}
			biscuitMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+40,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-25);
			biscuitMachineSprite.setAction(productProgress[1]);
			if (getState() == 1) {
				biscuitMachineSprite.nextFrame();
			}
			
		}else if (type == 52) {
			if (cakeMachineSprite == null) {
				cakeMachineSprite = new AnimatedSprite("/shebei/dangaoji.sprite","/shebei/dangaoji.png");
			}
			cakeMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+52,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-25);
			cakeMachineSprite.setAction(productProgress[2]);
			if (getState() == 1) {
				cakeMachineSprite.nextFrame();
			}
			
		}else if (type == 53) {
			if (cheeseMachineSprite == null) {
				cheeseMachineSprite = new AnimatedSprite("/shebei/nailaoji.sprite","/shebei/nailaoji.png");
			}
			cheeseMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+52,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-30);
			cheeseMachineSprite.setAction(productProgress[3]);
			if (getState() == 1) {
				cheeseMachineSprite.nextFrame();
			}
			
		}else if (type == 54) {
			if (butterMachineSprite == null) {
				butterMachineSprite = new AnimatedSprite("/shebei/tuozhiji.sprite","/shebei/tuozhiji.png");
			}
			butterMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+40,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-25);
			butterMachineSprite.setAction(productProgress[4]);
			if (getState() == 1) {
				butterMachineSprite.nextFrame();
			}
			
		}else if (type == 55) {
			if (iceCreamMachineSprite == null) {
				iceCreamMachineSprite = new AnimatedSprite("/shebei/lengdongji.sprite","/shebei/lengdongji.png");
			}
			iceCreamMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+52,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-25);
			iceCreamMachineSprite.setAction(productProgress[5]);
			if (getState() == 1) {
				iceCreamMachineSprite.nextFrame();
			}
			
		}else if (type == 56) {
			if (yarnMachineSprite == null) {
				yarnMachineSprite = new AnimatedSprite("/shebei/maoxianji.sprite","/shebei/maoxianji.png");
			}
			yarnMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+52,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-10);
			yarnMachineSprite.setAction(productProgress[6]);
			if (getState() == 1) {
				yarnMachineSprite.nextFrame();
			}
			
		}else if (type == 57) {
			if (cashmereMachineSprite == null) {
				cashmereMachineSprite = new AnimatedSprite("/shebei/fangshajiqi.sprite","/shebei/fangshajiqi.png");
			}
			cashmereMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+20,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-10);
			cashmereMachineSprite.setAction(productProgress[7]);
			if (getState() == 1) {
				cashmereMachineSprite.nextFrame();
			}
			
		}else if (type == 58) {
			if (carpetMachineSprite == null) {
				carpetMachineSprite = new AnimatedSprite("/shebei/ditanji.sprite","/shebei/ditanji.png");
			}
			carpetMachineSprite.paint(graphics,(x)*tileWidth-player.scrollX%tileWidth+10,(y)*tileHeight-player.scrollY%tileHeight+tileHeight-10);
			carpetMachineSprite.setAction(productProgress[8]);
			if (getState() == 1) {
				carpetMachineSprite.nextFrame();
			}
			
		}
	}

	/**
	 * 0 sets up the pens, 1 the breeder, and any other value the feeder.
	 */
	public void buildCowBuilding(int a) {
		if (a == 0) {
			loadCowImages();
			buildCowPen();
		}else if (a == 1) {
			loadBreederSprite();
			buildBreeder();
		}else {
			loadCowFeederSprite();
			buildCowFeeder();
		}
		
	}

	/**
	 * Succeeds only once. buildingCount rises only on that first call.
	 */
	public boolean buildBreeder() {
		boolean ok = false;
		if (breederState[0] == 0) { 
			breederState[0] = 1;
			setSlotFlag(3, 1); 
			ok = true;
			player.buildingCount++;
		}
		return ok;
		
	}

	public void writePositions(DataOutputStream dos) {
		try {
			for (int i = 0; i < world.cowState.length; i++) {
				for (int j = 0; j < world.cowState[0].length; j++) {
					dos.writeInt(world.cowState[i][j]);
				}
				
			}
			for (int i = 0; i < world.cowStats.length; i++) {
				for (int j = 0; j < world.cowStats[0].length; j++) {
					dos.writeInt(world.cowStats[i][j]);
					
				}
				
			}
			for (int i = 0; i < breederState.length; i++) {
				dos.writeInt(breederState[i]);
			}
			dos.writeInt(cowFeederState[0]);
		} catch (IOException e) {
		}
			
	}

	/**
	 * Reads must mirror writePositions field for field and in the same order: pens, cow states, all
	 * breeder values, then cowFeederState[0]. An IOException stops loading silently, leaving the
	 * later fields unchanged.
	 */
	public void readAnimals(DataInputStream dis) {
		try {
			for (int i = 0; i < world.cowState.length; i++) {
				for (int j = 0; j < world.cowState[0].length; j++) {
					
					// With freshStart set, the ints are still read and dropped so the stream stays
					// aligned with what writePositions wrote. Breeder and feeder state are loaded
					// either way.
					if (world.freshStart) {
						dis.readInt();
					}else {
						world.cowState[i][j] = dis.readInt();
					}
					
				}
				// A pen holding milk gets its pickup spot at the pen origin plus (41, 50), the
				// same point where a spawned cow stands.
				if (world.cowState[i][3] != 0) {
					world.cowPos[i][0] = cowPenPositions[i][0]+41;
					world.cowPos[i][1] = cowPenPositions[i][1]+50;
				}
			}
			for (int i = 0; i < world.cowStats.length; i++) {
				for (int j = 0; j < world.cowStats[0].length; j++) {
					if (world.freshStart) {
						dis.readInt();
					}else {
						world.cowStats[i][j] = dis.readInt();
					}
				}
				
			}
			
			for (int i = 0; i < breederState.length; i++) {
				breederState[i] = dis.readInt();
			}
			cowFeederState[0] = dis.readInt();
		} catch (IOException e) {
		}
	
		
	}

	/**
	 * Pairs with removeCowFeeder, which undoes the flag and buildingCount, so the count stays balanced.
	 */
	public boolean buildCowFeeder() {
		boolean ok = false;
		if (cowFeederState[0] == 0) {
			cowFeederState[0] = 1;
			setSlotFlag(4, 1);
			ok = true;
			player.buildingCount++;
		}
		return ok;
	}

	public void removeCow() {
		// The scan runs from the last pen backwards and removes only one cow. Entity ids i+5 match
		// those used in spawnCow.
		for (int i = world.cowState.length - 1; i >= 0; i--) {
			if (world.cowState[i][0] > 0 
					&& world.cowState[i][5] > 0) {
				if (world.cowSprites[i] != null) {
					world.cowState[i][5] = 0;
					world.cowSprites[i] = null;
					player.setAnimalGone(i+5, 1);
					break;
				}
			}
		}
		 
	}


	public boolean removeCowFeeder() {

		boolean ok = false;
		if (cowFeederState[0] > 0) {
			cowFeederState[0] = 0;
			ok = true;
			setSlotFlag(4, 0);
			player.buildingCount--;
		}
		return ok;
	
		
	}
	public void loadCowImages() {
		try {
			// Loading runs once. Pens without a cow get no sprite here, and spawnCow creates it
			// later.
			if (cowImages == null) {
				cowImages = new Image[3];
				cowImages[0] = Image.createImage("/niu/niupeng.png");
				cowImages[1] = Image.createImage("/ji/siliao.png");
				cowImages[2] = Image.createImage("/ji/xuecao.png");
				world.cowSprites = new AnimatedSprite[3];
				cowBubbleSprites = new AnimatedSprite[3];
				if (world.cowState[0][5]>0) {
					world.cowSprites[0] = new AnimatedSprite("/niu/nainiu.sprite","/niu/nainiu.png");
				}
				cowBubbleSprites[0] = new AnimatedSprite("/spx/xiangfa.sprite","/spx/xiangfa.png");
				milkSprite = new AnimatedSprite("/niu/niunai.sprite","/niu/niunai.png");
				for (int i = 1; i < world.cowState.length; i++) {
					if (world.cowState[i][5]>0) {
						world.cowSprites[i] = new AnimatedSprite(world.cowSprites[0]);
						cowBubbleSprites[i] = new AnimatedSprite(cowBubbleSprites[0]);
					}
				}
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Slot flags 0..2 are pens, 3 is the breeder and 4 is the feeder. This returns false when all
	 * three pens are taken.
	 */
	public boolean buildCowPen() {
		int slot = 0;
		boolean ok = false;
		for (int i = 0; i < world.cowState.length; i++) {
			if (world.cowState[i][0] == 0) {
				ok = true;
				slot = i;
				break;
			}
		}
		
		if (ok){
			setSlotFlag(slot, 1);
		}
		return ok;
	}

	public void updateCows() {
		for (int i = 0; i < world.cowState.length; i++) {
			if ( world.cowState[i][0] > 0 
					&& world.cowState[i][5] > 0 ) {
				if (world.cowSprites[i] != null) {
					updateCow(i);
				}
			}
		}
	}
	
	public void updateCow(int i) {
		// While blocked, the cow is not ticked. At night it is parked asleep at pen plus (40, 40),
		// facing direction 1. Its effect countdown is started only if no effect is already
		// running.
		if (isBlocked()) {
			if (isNight()) {
				world.cowStats[i][2] = 2;// 牛睡觉
				world.cowStats[i][0] = cowPenPositions[i][0]+40;
				world.cowStats[i][1] = cowPenPositions[i][1]+40;
				world.cowStats[i][4] = 1;
				if (world.cowState[i][4] == 0) {
					world.cowState[i][4] = 1;
					world.cowState[i][6] = 1500000;
				}
			}
 			return;
		}
		world.updateCow(i);
		if (stage != 1) {
			return;
		}
		switch (world.cowStats[i][2]) {
		case 0:// 走
			// The cow moves only on even counter values, so it walks at half the update rate.
			if (world.cowStats[i][3] % 2 != 0) {
				break;
			}
			int speedX = 0, speedY = 0;
			switch (world.cowStats[i][4]) {
			case 0:
				speedX += 1;
				speedY -= 1;
				break;
			case 1:
				speedX -= 1;
				speedY += 1;
				break;
			case 2:
				speedX -= 1;
				speedY -= 1;
				break;
			case 3:
				speedX += 1;
				speedY += 1;
				break;
			default:
				break;
			}
			// The tile map is indexed [x][y]. The probe point sits 10 pixels above the cow's feet.
			byte tile = layerData[(world.cowStats[i][0]+speedX)/tileWidth][(world.cowStats[i][1]+speedY -10)/tileHeight];
			if (tile == 0) {
				world.cowStats[i][0] += speedX;
				world.cowStats[i][1] += speedY;
				// 走出牛棚范围则退回
				if (world.cowStats[i][0] > cowPenPositions[i][0]+20
						&&world.cowStats[i][1] > cowPenPositions[i][1]+45
						&&world.cowStats[i][1] < cowPenPositions[i][1]+180
						) {
				}else {
					// Leaving the pen bounds is treated like hitting a wall, so the step is undone
					// and the turn below applies.
					tile = 1;
					world.cowStats[i][0] -= speedX;
					world.cowStats[i][1] -= speedY;
				}
			}

			// After more than 20 counts or a wall, the counter restarts at 1. Only tile value 1
			// reverses direction: 0 swaps with 1 and 2 swaps with 3, which are opposite diagonals.
			// There is then a 30% chance to stop.
			if (world.cowStats[i][3] > 20 || tile == 1) {
				if (tile == 1) {
					if (world.cowStats[i][4] == 0) {
						world.cowStats[i][4] = 1;
					}else if (world.cowStats[i][4] == 1) {
						world.cowStats[i][4] = 0;
					}else if (world.cowStats[i][4] == 2) {
						world.cowStats[i][4] = 3;
					}else if (world.cowStats[i][4] == 3) {
						world.cowStats[i][4] = 2;
					}
				}
				world.cowStats[i][3] = 1;
				if (randomInt(100) < 30) {
					world.cowStats[i][2] = 1;//停
				}
			}
			break;
		case 1:
			// A stopped cow waits until the counter passes 20, then walks again from 0.
			if (world.cowStats[i][3] > 20) {
				world.cowStats[i][3] = 0;
				world.cowStats[i][2] = 0;
			}
			break;
		// The first unblocked update after sleeping puts the cow back at its daytime spot and
		// clears its effect.
		case 2:
			world.cowStats[i][2] = 0;
			world.cowStats[i][0] = cowPenPositions[i][0]+41;
			world.cowStats[i][1] = cowPenPositions[i][1]+50;
			world.cowStats[i][4] = 1;
			world.cowState[i][4] = 0;
			world.cowState[i][6] = 0;
			break;
		default:
			break;
		}
		
	}
	
	public void drawCows(int row) {
		for (int i = 0; i < world.cowState.length; i++) {
			if (world.cowState[i][0] > 0) {
				// Each pen is drawn only in the row given by (y + 30) / tileHeight. For a pen at y
				// 62 with 32-pixel tiles that is row 2.
				if (row == (cowPenPositions[i][1]+30)/tileHeight) {
					graphics.drawImage(cowImages[0], cowPenPositions[i][0]-player.scrollX,cowPenPositions[i][1]-player.scrollY + 25, Graphics.BOTTOM|Graphics.LEFT);
					if (world.intersects(player.x, player.y, 10, 20, cowPenPositions[i][0]-player.scrollX + 30, cowPenPositions[i][1]-player.scrollY, 60, 50)) {
						// Pens report focus as 3..5 so they do not clash with milk pickups, which
						// use 0..2.
						cowSelection = i+3;
						action = 49;
						sceneState = 5;
						world.promptType = 10;
					}
					if (world.cowState[i][1] > 0) {
						graphics.drawImage(cowImages[1], cowPenPositions[i][0]-player.scrollX + 24,cowPenPositions[i][1]-player.scrollY - 8, Graphics.TOP|Graphics.LEFT);
					}
				}
				if (world.cowState[i][5] > 0 
						&& world.cowSprites[i] != null) {
					// At night the cow is drawn in its pen's row, and by day in the row its own y
					// falls in.
					if (row == ((cowPenPositions[i][1]+30)/tileHeight )&& isNight() 
						||!isNight() && row == world.cowStats[i][1]/tileHeight) {
						if (world.cowStats[i][2] < 2) 
							world.cowSprites[i].setAction(world.cowStats[i][2]+cowFrames[world.cowStats[i][4]]);
						else
							world.cowSprites[i].setAction(world.cowStats[i][2]);
						world.cowSprites[i].paint(graphics, world.cowStats[i][0]-player.scrollX,world.cowStats[i][1]-player.scrollY);//牛
						graphics.drawImage(cowImages[2], world.cowStats[i][0]-player.scrollX,world.cowStats[i][1]-player.scrollY - 40, Graphics.TOP|Graphics.HCENTER);
						
						//体力充沛     不足          缺
						if (world.cowState[i][5] > 80) {
							graphics.setColor(0x00ff00);
						}else if (world.cowState[i][5] > 30) {
							graphics.setColor(0xffff00);
						}else {
							graphics.setColor(0xff0000);
						}
						// Bar width scales stamina 0..100 to 36 pixels with integer division. For
						// example, 50 gives 18.
						graphics.fillRect(world.cowStats[i][0]-player.scrollX - 18, world.cowStats[i][1]-player.scrollY - 40+4, 36*world.cowState[i][5]/100, 3);//体力
						world.drawNumber(graphics, world.cowStats[i][0] - player.scrollX - 5,world.cowStats[i][1] - player.scrollY - 48, world.cowState[i][5], 1);
						graphics.drawImage(world.iconImages[10], world.cowStats[i][0] + -player.scrollX-5, world.cowStats[i][1]-player.scrollY-48, Graphics.TOP|Graphics.LEFT);
						world.drawNumberText(graphics, world.cowStats[i][0] + -player.scrollX+2, world.cowStats[i][1]-player.scrollY - 48, 100, 1);
						
						world.cowSprites[i].nextFrame();
						if (world.cowState[i][4] > 0) {
							cowBubbleSprites[i].setAction(world.cowState[i][4]-1);
							cowBubbleSprites[i].paint(graphics, world.cowStats[i][0]-player.scrollX +10,world.cowStats[i][1]-player.scrollY - 22);
							cowBubbleSprites[i].nextFrame();
							world.cowState[i][6]--;
							if (world.cowState[i][6] <= 0) {
								world.cowState[i][4] = 0;
							}
						}
					}
				}
				
			}
		}
	}
	public void drawMilk(int row) {
		for (int i = 0; i < world.cowState.length; i++) {
			if (world.cowState[i][3] > 0) {
				if (row == world.cowPos[i][1]/tileHeight) {
					milkSprite.paint(graphics, world.cowPos[i][0]-player.scrollX, world.cowPos[i][1]-player.scrollY);
					// Only the first milk draw while milkFrameStepped is false advances the shared
					// milk sprite, so several milk spots do not each step the same animation.
					if (!milkFrameStepped) {
						milkFrameStepped = true;
						milkSprite.nextFrame();
					}
					if (world.intersects(player.x, player.y, 10, 20, world.cowPos[i][0]-player.scrollX + 5, world.cowPos[i][1]-player.scrollY + 5, 10, 10)) {
						cowSelection = i;
						action = 49;
						sceneState = 5;
						world.promptType = 9;
					}
				}
			}
		}
	}
	public void drawBreeder(int row) {
		if (breederState[0] > 0) {
			if (row == breederPosition[1]/tileHeight ) {
				
				breederSprite.setAction(breederState[2]);
				breederSprite.paint(graphics, breederPosition[0]-player.scrollX,breederPosition[1]-player.scrollY - 16);
				
				breederSprite.nextFrame();
				
				// 计时结束后生成一头牛
				if (breederState[2] == 1) {
					// This countdown runs only while the breeder's row is being painted. A cow
					// spawns after 401 such paints.
					breederState[3]++;
					if (breederState[3] > 400) {
						breederState[3] = 0;
						breederState[2] = 0;
						spawnCow();
					}
				}
			}
		}
	}
	
	public void spawnCow() {
		boolean ok = false;
		int slotIndex = 0;
		// The target is the first occupied pen without a live cow. If there is none, nothing
		// spawns, though the breeder timer has already been reset.
		for (slotIndex = 0; slotIndex < world.cowState.length; slotIndex++) {
			if (world.cowState[slotIndex][0] > 0) {
				if (world.cowState[slotIndex][5] == 0 || world.cowSprites[slotIndex] == null) {
					ok = true;
					break;
				}
			}
		}
		if (ok) {
			world.cowStats[slotIndex][0] = cowPenPositions[slotIndex][0]+41;
			world.cowStats[slotIndex][1] = cowPenPositions[slotIndex][1]+50;
			
			if (randomInt(100) < 50) {
				world.cowStats[slotIndex][4] = 1;// 随机
			}else {
				world.cowStats[slotIndex][4] = 3;// 随机
			}
			
			world.cowState[slotIndex][5] = 100;
			world.cowState[slotIndex][1] = 0;
			player.setAnimalGone(slotIndex+5, 0);//增加牛
			if (world.cowSprites[slotIndex] == null) {
				if (slotIndex == 0) {
					world.cowSprites[slotIndex] = new AnimatedSprite("/niu/nainiu.sprite","/niu/nainiu.png");
				}else {
					// Cows in pens after the first copy pen 0's sprite data rather than reloading
					// the files.
					world.cowSprites[slotIndex] = new AnimatedSprite(world.cowSprites[0]);
				}
				cowBubbleSprites[slotIndex] = new AnimatedSprite(cowBubbleSprites[0]);
			}
		}
	}
	public void drawCowFeeder(int row) {
		if (cowFeederState[0] > 0) {
			if (row == cowFeederPosition[1]/tileHeight) {
				cowFeederSprite.setAction(cowFeederState[2]);
				cowFeederSprite.paint(graphics, cowFeederPosition[0]-player.scrollX,cowFeederPosition[1]-player.scrollY + 15);
				cowFeederSprite.nextFrame();
			}
		}
	}
	public void runCowFeeder() {
		if (cowFeederState[0] > 0) {
			// activeCow is 1-based, and 0 means no pen is chosen. It is cleared afterwards
			// whether or not a free row was found.
			if (world.activeCow > 0) {
				if (findFreeRow(1) > 0) {
					cowFeederState[2] = 1;
					world.cowState[world.activeCow-1][4] = 2;
					world.cowState[world.activeCow-1][5] = 100;
					world.cowState[world.activeCow-1][6] = 40;
					// The value is derived from the free row. For example, row 23 gives 200.
					world.cowState[world.activeCow-1][1] = 200*(findFreeRow(1)-22);
					player.removeItem(0, findFreeRow(1), 1);
				}else {
					cowFeederState[2] = 0;
				}
				world.activeCow = 0;
			}
		}
	}
	public void loadBreederSprite() {
		try {
			if (breederSprite == null) {
				breederSprite = new AnimatedSprite("/niu/niuyunyuji.sprite","/niu/niuyunyuji.png");
			}
		} catch (Exception e) {
		}
		
	}

	public void loadCowFeederSprite() {
		try {
			if (cowFeederSprite == null) {
				cowFeederSprite = new AnimatedSprite("/niu/niusiyangji.sprite","/niu/niusiyangji.png");
			}
		} catch (Exception e) {
		}
	}

	public int countActiveCows() {
		int count = 0;
		for (int i = 0; i < world.cowState.length; i++) {
			if (	world.cowState[i][0] > 0
				&&	world.cowState[i][5] > 0
				&&	world.cowSprites[i] != null) {
				count++;
			}
		}
	
		return count;
	}

	public int countOccupiedSlots() {

		int count = 0;
		for (int i = 0; i < world.cowState.length; i++) {
			if (world.cowState[i][0] > 0) {
				count++;
			}
		}
		
		return count;
	
		
	}

	public int hasCowFeeder() {

		int flag = 0;
		if (cowFeederState[0] > 0) {
			flag = 1;
		}
	
		return flag;
		
	}

	/**
	 * 0 asks whether the breeder is built, and any other value asks whether it is busy.
	 */
	public int breederStatus(int a) {

		int flag = 0;
		if (a == 0) {
			if (breederState[0] > 0) {
				flag = 1;
			}
		}else {
			if (breederState[2] > 0) {
				flag = 1;
			}
		}
		
	
		return flag;
		
	}
    /*
     * Farm screen with three sheep pens, an incubator and a feeder. Draw methods take a tile row n so
     * the caller can draw the map row by row and keep objects in depth order.
     */
    AnimatedSprite baseSprite;
    public int selection = -1;
    AnimatedSprite extraSprite;
    int[] stateFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * For stage 1, writes b into fixed tile columns on rows 1–2 (slots 0–2) or rows 9–10 (slots
     * 3–4) so the map matches the flag. The stored flag is updated on every stage. The cast keeps
     * only the low 8 bits of i.
     */
    public void setSlotFlag(final int n, final int i) {
        final byte b = (byte)i;
        switch (n) {
            case 0: {
                if (this.stage == 1) {
                    for (int j = 35; j < 39; ++j) {
                        this.layerData[j][1] = b;
                        this.layerData[j][2] = b;
                    }
                }
                this.world.cowState[n][0] = b;
                break;
            }
            case 1: {
                if (this.stage == 1) {
                    for (int k = 39; k < 43; ++k) {
                        this.layerData[k][1] = b;
                        this.layerData[k][2] = b;
                    }
                }
                this.world.cowState[n][0] = b;
                break;
            }
            case 2: {
                if (this.stage == 1) {
                    for (int l = 43; l < 46; ++l) {
                        this.layerData[l][1] = b;
                        this.layerData[l][2] = b;
                    }
                }
                this.world.cowState[n][0] = b;
                break;
            }
            case 3: {
                if (this.stage == 1) {
                    for (int n2 = 35; n2 < 39; ++n2) {
                        this.layerData[n2][9] = b;
                        this.layerData[n2][10] = b;
                    }
                    // When set, tiles [36][10] and [37][10] get 22 instead of the flag value.
                    // Clearing sets them to 0.
                    if (b != 0) {
                        this.layerData[37][10] = this.layerData[36][10] = 22;
                    }
                    else {
                        this.layerData[37][10] = this.layerData[36][10] = 0;
                    }
                }
                this.breederState[0] = b;
                break;
            }
            case 4: {
                if (this.stage == 1) {
                    for (int n5 = 43; n5 < 46; ++n5) {
                        this.layerData[n5][9] = b;
                        this.layerData[n5][10] = b;
                    }
                    this.layerData[46][10] = 0;
                }
                this.cowFeederState[0] = b;
                break;
            }
        }
    }
    /**
     * Returns true only when the feeder was running. player.buildingCount then drops by one, undoing what
     * buildSheepFeeder added.
     */
    public boolean removeSheepFeeder() {
        boolean b = false;
        if (this.sheepFeederState[0] > 0) {
            this.sheepFeederState[0] = 0;
            this.setSlotState(4, 0);
            b = true;
            --this.player.buildingCount;
        }
        return b;
    }

    /**
     * Returns true only on an actual change, and adds one to player.buildingCount.
     */
    public boolean buildSheepFeeder() {
        boolean b = false;
        if (this.sheepFeederState[0] == 0) {
            this.sheepFeederState[0] = 1;
            this.setSlotState(4, 1);
            b = true;
            ++this.player.buildingCount;
        }
        return b;
    }

    public boolean buildSheepIncubator() {
        boolean b = false;
        if (this.sheepIncubatorState[0] == 0) {
            this.sheepIncubatorState[0] = 1;
            this.setSlotState(3, 1);
            b = true;
            ++this.player.buildingCount;
        }
        return b;
    }

    public int hasSheepFeeder() {
        int n = 0;
        if (this.sheepFeederState[0] > 0) {
            n = 1;
        }
        return n;
    }

    public void loadSheepFeederSprite() {
        try {
            if (this.sheepFeederSprite == null) {
                this.sheepFeederSprite = new AnimatedSprite("/yang/yangsiyangji.sprite", "/yang/yangsiyangji.png");
            }
        }
        catch (Exception ex) {}
    }

    public void loadSheepIncubatorSprite() {
        try {
            if (this.sheepIncubatorSprite == null) {
                this.sheepIncubatorSprite = new AnimatedSprite("/yang/fuhuaqi.sprite", "/yang/fuhuaqi.png");
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Argument 0 reports sheepIncubatorState[0]; any other value reports sheepIncubatorState[2]. The result is 1 or 0.
     */
    public int sheepIncubatorStatus(final int n) {
        int n2 = 0;
        if (n == 0) {
            if (this.sheepIncubatorState[0] > 0) {
                n2 = 1;
            }
        }
        else if (this.sheepIncubatorState[2] > 0) {
            n2 = 1;
        }
        return n2;
    }

    /**
     * world.activeSheep is 1-based, with 0 meaning nothing pending, and it is cleared after each call.
     * Column 1 gets 200 × (row − 25), so row 27 gives 400. sheepFeederState[2] picks the feeder frame:
     * 1 when a row was found.
     */
    public void runSheepFeeder() {
        if (this.sheepFeederState[0] > 0 && this.world.activeSheep > 0) {
            if (this.findFreeRow(2) > 0) {
                this.sheepFeederState[2] = 1;
                this.world.sheepState[this.world.activeSheep - 1][4] = 2;
                this.world.sheepState[this.world.activeSheep - 1][5] = 100;
                this.world.sheepState[this.world.activeSheep - 1][6] = 40;
                this.world.sheepState[this.world.activeSheep - 1][1] = 200 * (this.findFreeRow(2) - 25);
                this.player.removeItem(0, this.findFreeRow(2), 1);
            }
            else {
                this.sheepFeederState[2] = 0;
            }
            this.world.activeSheep = 0;
        }
    }

    public void drawSheepFeeder(final int n) {
        // Drawn only during the pass for its own row: 760 / 32 = row 23.
        if (this.sheepFeederState[0] > 0 && n == this.sheepFeederPosition[1] / this.tileHeight) {
            this.sheepFeederSprite.setAction(this.sheepFeederState[2]);
            this.sheepFeederSprite.paint(this.graphics, this.sheepFeederPosition[0] - this.player.scrollX, this.sheepFeederPosition[1] - this.player.scrollY + 15);
            this.sheepFeederSprite.nextFrame();
        }
    }

    public void drawSheepIncubator(final int n) {
        // Drawn only in row 650 / 32 = 20.
        if (this.sheepIncubatorState[0] > 0 && n == this.sheepIncubatorPosition[1] / this.tileHeight) {
            this.sheepIncubatorSprite.setAction(this.sheepIncubatorState[2]);
            this.sheepIncubatorSprite.paint(this.graphics, this.sheepIncubatorPosition[0] - this.player.scrollX, this.sheepIncubatorPosition[1] - this.player.scrollY - 16);
            this.sheepIncubatorSprite.nextFrame();
            // While on frame 1, the incubator counts draws in sheepIncubatorState[3]. After 401 draws the
            // counter and frame reset and a sheep spawns.
            if (this.sheepIncubatorState[2] == 1) {
                ++this.sheepIncubatorState[3];
                // hatching finished: a new sheep appears
                if (this.sheepIncubatorState[3] > 400) {
                    this.sheepIncubatorState[3] = 0;
                    this.sheepIncubatorState[2] = 0;
                    this.spawnSheep();
                }
            }
        }
    }

    /**
     * Reads fields in exactly the order writeFlags writes them: sheepState, sheepStats, all of
     * sheepIncubatorState, then sheepFeederState[0]. When world.freshStart is set, the grid values are still read
     * and discarded so the fields after them stay aligned. An IOException ends loading silently
     * and keeps whatever was read so far.
     */
    public void readBuildings(final DataInputStream dataInputStream) {
        try {
            for (int i = 0; i < this.world.sheepState.length; ++i) {
                for (int j = 0; j < this.world.sheepState[0].length; ++j) {
                    if (this.world.freshStart) {
                        dataInputStream.readInt();
                    }
                    else {
                        this.world.sheepState[i][j] = dataInputStream.readInt();
                    }
                }
                // A slot with a nonzero column 3 gets its wanderer at pen corner +41,+50. For pen
                // 0 that is (881, 638).
                if (this.world.sheepState[i][3] != 0) {
                    this.world.sheepPos[i][0] = this.sheepPenPositions[i][0] + 41;
                    this.world.sheepPos[i][1] = this.sheepPenPositions[i][1] + 50;
                }
            }
            for (int k = 0; k < this.world.sheepStats.length; ++k) {
                for (int l = 0; l < this.world.sheepStats[0].length; ++l) {
                    if (this.world.freshStart) {
                        dataInputStream.readInt();
                    }
                    else {
                        this.world.sheepStats[k][l] = dataInputStream.readInt();
                    }
                }
            }
            for (int n = 0; n < this.sheepIncubatorState.length; ++n) {
                this.sheepIncubatorState[n] = dataInputStream.readInt();
            }
            this.sheepFeederState[0] = dataInputStream.readInt();
        }
        catch (IOException ex) {}
    }

    /**
     * Write order must stay in step with readBuildings. Every grid row is written with the length of
     * row 0, so rows are assumed to be equal in length. An IOException stops writing silently.
     */
    public void writeFlags(final DataOutputStream dataOutputStream) {
        try {
            for (int i = 0; i < this.world.sheepState.length; ++i) {
                for (int j = 0; j < this.world.sheepState[0].length; ++j) {
                    dataOutputStream.writeInt(this.world.sheepState[i][j]);
                }
            }
            for (int k = 0; k < this.world.sheepStats.length; ++k) {
                for (int l = 0; l < this.world.sheepStats[0].length; ++l) {
                    dataOutputStream.writeInt(this.world.sheepStats[k][l]);
                }
            }
            for (int n = 0; n < this.sheepIncubatorState.length; ++n) {
                dataOutputStream.writeInt(this.sheepIncubatorState[n]);
            }
            dataOutputStream.writeInt(this.sheepFeederState[0]);
        }
        catch (IOException ex) {}
    }

    public void drawWanderers(final int n) {
        for (int i = 0; i < this.world.sheepState.length; ++i) {
            if (this.world.sheepState[i][3] > 0 && n == this.world.sheepPos[i][1] / this.tileHeight) {
                this.woolSprite.paint(this.graphics, this.world.sheepPos[i][0] - this.player.scrollX, this.world.sheepPos[i][1] - this.player.scrollY);
                // woolSprite is shared by every wanderer, so its animation advances only while
                // woolFrameStepped is clear, not once per wanderer drawn.
                if (!this.woolFrameStepped) {
                    this.woolFrameStepped = true;
                    this.woolSprite.nextFrame();
                }
                // A touched wanderer stores its slot index 0–2 in sheepSelection and requests
                // screen 7.
                if (this.world.intersects(this.player.x, this.player.y, 10, 20, this.world.sheepPos[i][0] - this.player.scrollX + 5, this.world.sheepPos[i][1] - this.player.scrollY + 5, 10, 10)) {
                    this.sheepSelection = i;
                    this.action = 45;
                    this.sceneState = 5;
                    this.world.promptType = 7;
                }
            }
        }
    }

    /**
     * For stage 1, writes b into pen tiles on row 18 (cases 0–2), incubator rows 18–19 or feeder
     * rows 22–23. State lands in sheepState[n][0], sheepIncubatorState[0] or sheepFeederState[0] on every stage.
     */
    public void setSlotState(final int n, final int i) {
        final byte b = (byte)i;
        switch (n) {
            case 0: {
                if (this.stage == 1) {
                    for (int j = 26; j < 30; ++j) {
                        this.layerData[j][18] = b;
                    }
                }
                this.world.sheepState[n][0] = b;
                break;
            }
            case 1: {
                if (this.stage == 1) {
                    for (int k = 30; k < 34; ++k) {
                        this.layerData[k][18] = b;
                    }
                }
                this.world.sheepState[n][0] = b;
                break;
            }
            case 2: {
                if (this.stage == 1) {
                    for (int l = 34; l < 38; ++l) {
                        this.layerData[l][18] = b;
                    }
                }
                this.world.sheepState[n][0] = b;
                break;
            }
            case 3: {
                if (this.stage == 1) {
                    for (int n2 = 42; n2 < 46; ++n2) {
                        this.layerData[n2][18] = b;
                        this.layerData[n2][19] = b;
                    }
                    // When on, tiles [43][19] and [44][19] get 21 instead of the flag value.
                    if (b != 0) {
                        this.layerData[44][19] = this.layerData[43][19] = 21;
                    }
                    else {
                        this.layerData[44][19] = this.layerData[43][19] = 0;
                    }
                }
                this.sheepIncubatorState[0] = b;
                break;
            }
            case 4: {
                if (this.stage == 1) {
                    for (int n5 = 36; n5 < 40; ++n5) {
                        this.layerData[n5][22] = b;
                        this.layerData[n5][23] = b;
                    }
                }
                this.sheepFeederState[0] = b;
                break;
            }
        }
    }

    /**
     * Uses the same live-sheep test as updateSheep and releaseSheep.
     */
    public int countLoadedSheep() {
        int n = 0;
        for (int i = 0; i < this.world.sheepState.length; ++i) {
            if (this.world.sheepState[i][0] > 0 && this.world.sheepState[i][5] > 0 && this.world.sheepSprites[i] != null) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Pens draw in row (y + 30) / 32, which is 618 / 32 = 19 for all three. Sheep draw in their
     * pen's row when isNight holds, and otherwise in the row of their own y.
     */
    public void drawPenRow(final int n) {
        for (int i = 0; i < this.world.sheepState.length; ++i) {
            if (this.world.sheepState[i][0] > 0) {
                if (n == (this.sheepPenPositions[i][1] + 30) / this.tileHeight) {
                    // Anchor 36 is BOTTOM|LEFT. Below, 20 is TOP|LEFT and 17 is TOP|HCENTER.
                    this.graphics.drawImage(this.sheepImages[0], this.sheepPenPositions[i][0] - this.player.scrollX, this.sheepPenPositions[i][1] - this.player.scrollY + 25, 36);
                    // A touched pen reports sheepSelection i + 3, which keeps pen indices 3–5 apart
                    // from the wanderer indices 0–2 set in drawWanderers.
                    if (this.world.intersects(this.player.x, this.player.y, 10, 20, this.sheepPenPositions[i][0] - this.player.scrollX + 30, this.sheepPenPositions[i][1] - this.player.scrollY, 60, 30)) {
                        this.sheepSelection = i + 3;
                        this.action = 45;
                        this.sceneState = 5;
                        this.world.promptType = 8;
                    }
                    if (this.world.sheepState[i][1] > 0) {
                        this.graphics.drawImage(this.sheepImages[1], this.sheepPenPositions[i][0] - this.player.scrollX + 40, this.sheepPenPositions[i][1] - this.player.scrollY - 19, 20);
                    }
                }
                if (this.world.sheepState[i][5] > 0 && this.world.sheepSprites[i] != null && ((n == (this.sheepPenPositions[i][1] + 30) / this.tileHeight && this.isNight()) || (!this.isNight() && n == this.world.sheepStats[i][1] / this.tileHeight))) {
                    // States 0 and 1 add the per-direction frame offset. State 2 uses frame 2
                    // directly.
                    if (this.world.sheepStats[i][2] < 2) {
                        this.world.sheepSprites[i].setAction(this.world.sheepStats[i][2] + this.sheepFrames[this.world.sheepStats[i][4]]);
                    }
                    else {
                        this.world.sheepSprites[i].setAction(this.world.sheepStats[i][2]);
                    }
                    this.world.sheepSprites[i].paint(this.graphics, this.world.sheepStats[i][0] - this.player.scrollX, this.world.sheepStats[i][1] - this.player.scrollY);
                    this.graphics.drawImage(this.sheepImages[2], this.world.sheepStats[i][0] - this.player.scrollX, this.world.sheepStats[i][1] - this.player.scrollY - 40, GameConstants.ANCHOR_TOP_CENTER);
                    // Bar color follows column 5: above 80 is green (0x00FF00), above 30 is yellow
                    // (0xFFFF00), otherwise red (0xFF0000).
                    if (this.world.sheepState[i][5] > 80) {
                        this.graphics.setColor(65280);
                    }
                    else if (this.world.sheepState[i][5] > 30) {
                        this.graphics.setColor(16776960);
                    }
                    else {
                        this.graphics.setColor(16711680);
                    }
                    // Width scales column 5 onto 36 px, rounding down. A value of 50 gives 18 px.
                    this.graphics.fillRect(this.world.sheepStats[i][0] - this.player.scrollX - 18, this.world.sheepStats[i][1] - this.player.scrollY - 40 + 4, 36 * this.world.sheepState[i][5] / 100, 3);
                    this.world.drawNumber(this.graphics, this.world.sheepStats[i][0] - this.player.scrollX - 5, this.world.sheepStats[i][1] - this.player.scrollY - 48, this.world.sheepState[i][5], 1);
                    this.graphics.drawImage(this.world.iconImages[10], this.world.sheepStats[i][0] - this.player.scrollX - 5, this.world.sheepStats[i][1] - this.player.scrollY - 48, 20);
                    this.world.drawNumberText(this.graphics, this.world.sheepStats[i][0] - this.player.scrollX + 2, this.world.sheepStats[i][1] - this.player.scrollY - 48, 100, 1);
                    this.world.sheepSprites[i].nextFrame();
                    if (this.world.sheepState[i][4] > 0) {
                        this.sheepBubbleSprites[i].setAction(this.world.sheepState[i][4] - 1);
                        this.sheepBubbleSprites[i].paint(this.graphics, this.world.sheepStats[i][0] - this.player.scrollX + 10, this.world.sheepStats[i][1] - this.player.scrollY - 22);
                        this.sheepBubbleSprites[i].nextFrame();
                        // The countdown in column 6 drops once per draw, so its duration depends
                        // on frame rate. At zero the indicator is hidden.
                        --this.world.sheepState[i][6];
                        if (this.world.sheepState[i][6] <= 0) {
                            this.world.sheepState[i][4] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads once, guarded by sheepImages. Sprites for slots 1–2 are copies of slot 0's. Only slots
     * with column 5 above 0 get them. Any exception is swallowed, which can leave the arrays
     * partly filled.
     */
    public void loadSheepImages() {
        try {
            if (this.sheepImages == null) {
                this.sheepImages = new Image[3];
                this.sheepImages[0] = Image.createImage("/yang/yangjuan.png");
                this.sheepImages[1] = Image.createImage("/ji/siliao.png");
                this.sheepImages[2] = Image.createImage("/ji/xuecao.png");
                this.world.sheepSprites = new AnimatedSprite[3];
                this.sheepBubbleSprites = new AnimatedSprite[3];
                if (this.world.sheepState[0][5] > 0) {
                    this.world.sheepSprites[0] = new AnimatedSprite("/spx/yang.sprite", "/spx/yang.png");
                }
                this.sheepBubbleSprites[0] = new AnimatedSprite("/spx/xiangfa.sprite", "/spx/xiangfa.png");
                this.woolSprite = new AnimatedSprite("/yang/yangmao.sprite", "/yang/yangmao.png");
                for (int i = 1; i < this.world.sheepState.length; ++i) {
                    if (this.world.sheepState[i][5] > 0) {
                        this.world.sheepSprites[i] = new AnimatedSprite(this.world.sheepSprites[0]);
                        this.sheepBubbleSprites[i] = new AnimatedSprite(this.sheepBubbleSprites[0]);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Releases only the highest-index live sheep. Player flag i + 8 records this, and spawnSheep
     * clears it.
     */
    public void releaseSheep() {
        for (int i = this.world.sheepState.length - 1; i >= 0; --i) {
            if (this.world.sheepState[i][0] > 0 && this.world.sheepState[i][5] > 0 && this.world.sheepSprites[i] != null) {
                this.world.sheepState[i][5] = 0;
                this.world.sheepSprites[i] = null;
                this.player.setAnimalGone(i + 8, 1);
                break;
            }
        }
    }

    /**
     * Claims the first slot whose column 0 is 0. Returns false when every slot is taken.
     */
    public boolean buildSheepPen() {
        boolean b = false;
        int n;
        for (n = 0; n < this.world.sheepState.length; ++n) {
            if (this.world.sheepState[n][0] == 0) {
                b = true;
                break;
            }
        }
        if (b) {
            this.setSlotState(n, 1);
        }
        return b;
    }

    public int countSheep() {
        int n = 0;
        for (int i = 0; i < this.world.sheepState.length; ++i) {
            if (this.world.sheepState[i][0] > 0) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Revives the first occupied slot without a live sheep, at pen corner +50,+50 with value 100,
     * facing 1 or 3 with even chance. Does nothing when no slot qualifies. Slot 0 loads from
     * resources; the others copy slot 0's sprite.
     */
    public void spawnSheep() {
        int n = 0;
        int i;
        for (i = 0; i < this.world.sheepState.length; ++i) {
            if (this.world.sheepState[i][0] > 0 && (this.world.sheepState[i][5] == 0 || this.world.sheepSprites[i] == null)) {
                n = 1;
                break;
            }
        }
        if (n != 0) {
            this.world.sheepStats[i][0] = this.sheepPenPositions[i][0] + 50;
            this.world.sheepStats[i][1] = this.sheepPenPositions[i][1] + 50;
            if (this.randomInt(100) < 50) {
                this.world.sheepStats[i][4] = 1;
            }
            else {
                this.world.sheepStats[i][4] = 3;
            }
            this.world.sheepState[i][5] = 100;
            this.world.sheepState[i][1] = 0;
            this.player.setAnimalGone(i + 8, 0);
            if (this.world.sheepSprites[i] == null) {
                if (i == 0) {
                    this.world.sheepSprites[i] = new AnimatedSprite("/spx/yang.sprite", "/spx/yang.png");
                }
                else {
                    this.world.sheepSprites[i] = new AnimatedSprite(this.world.sheepSprites[0]);
                }
                this.sheepBubbleSprites[i] = new AnimatedSprite(this.sheepBubbleSprites[0]);
            }
        }
    }

    public void updateSheep() {
        for (int i = 0; i < this.world.sheepState.length; ++i) {
            if (this.world.sheepState[i][0] > 0 && this.world.sheepState[i][5] > 0 && this.world.sheepSprites[i] != null) {
                this.stepSheep(i);
            }
        }
    }

    public void stepSheep(int n) {
        // When isBlocked and isNight both hold, the sheep is parked at pen x + 84, y - 10 in state
        // 2. The indicator starts only if none is showing, with a countdown of 1500000 draws.
        // Blocked otherwise, nothing changes.
        if (this.isBlocked()) {
            if (this.isNight()) {
                this.world.sheepStats[n][2] = 2;
                this.world.sheepStats[n][0] = this.sheepPenPositions[n][0] + 84;
                this.world.sheepStats[n][1] = this.sheepPenPositions[n][1] - 10;
                this.world.sheepStats[n][4] = 1;
                if (this.world.sheepState[n][4] == 0) {
                    this.world.sheepState[n][4] = 1;
                    this.world.sheepState[n][6] = 1500000;
                }
            }
        }
        else {
            // The generic actor update runs on every stage, but the wandering below only runs on
            // stage 1.
            this.world.updateSheep(n);
            if (this.stage != 1) {
                return;
            }
            switch (this.world.sheepStats[n][2]) {
                case 0: {
                    // Moves only on even values of column 3, so a walking sheep shifts one pixel
                    // on each axis every other step.
                    if (this.world.sheepStats[n][3] % 2 == 0) {
                        int n2 = 0;
                        int n3 = 0;
                        // one diagonal step in the current direction
                        switch (this.world.sheepStats[n][4]) {
                            case 0: {
                                ++n2;
                                --n3;
                                break;
                            }
                            case 1: {
                                --n2;
                                ++n3;
                                break;
                            }
                            case 2: {
                                --n2;
                                --n3;
                                break;
                            }
                            case 3: {
                                ++n2;
                                ++n3;
                                break;
                            }
                        }
                        // layerData is indexed [column][row], and the probe sits 10 px above the
                        // sheep. From (900, 650), direction 0 tests (901, 639), which is tile
                        // [28][19].
                        byte b = this.layerData[(this.world.sheepStats[n][0] + n2) / this.tileWidth][(this.world.sheepStats[n][1] + n3 - 10) / this.tileHeight];
                        if (b == 0) {
                            this.world.sheepStats[n][0] += n2;
                            this.world.sheepStats[n][1] += n3;
                            // Even on a free tile, a step reaching x >= 1180 (100 px past the last
                            // pen) or y <= this pen's y + 45 (633) is undone and counts as
                            // blocked.
                            if (this.world.sheepStats[n][0] >= this.sheepPenPositions[2][0] + 100 || this.world.sheepStats[n][1] <= this.sheepPenPositions[n][1] + 45) {
                                b = 1;
                                this.world.sheepStats[n][0] -= n2;
                                this.world.sheepStats[n][1] -= n3;
                            }
                        }
                        // Keeps the same direction until column 3 passes 20, unless blocked.
                        if (this.world.sheepStats[n][3] <= 20 && b != 1) {
                            return;
                        }
                        // blocked: turn to the opposite direction
                        if (b == 1) {
                            if (this.world.sheepStats[n][4] == 0) {
                                this.world.sheepStats[n][4] = 1;
                            }
                            else if (this.world.sheepStats[n][4] == 1) {
                                this.world.sheepStats[n][4] = 0;
                            }
                            else if (this.world.sheepStats[n][4] == 2) {
                                this.world.sheepStats[n][4] = 3;
                            }
                            else if (this.world.sheepStats[n][4] == 3) {
                                this.world.sheepStats[n][4] = 2;
                            }
                        }
                        // The counter restarts at 1, then there is a 30% chance of switching to
                        // idle state 1.
                        this.world.sheepStats[n][3] = 1;
                        if (this.randomInt(100) < 30) {
                            this.world.sheepStats[n][2] = 1;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 1: {
                    // Idle lasts until column 3 passes 20, then walking resumes with the counter
                    // reset to 0.
                    if (this.world.sheepStats[n][3] > 20) {
                        this.world.sheepStats[n][3] = 0;
                        this.world.sheepStats[n][2] = 0;
                        break;
                    }
                    break;
                }
                // State 2 is the parked position. The first unblocked step returns the sheep to
                // its pen entry (+41,+50) facing 1, and clears the column 4 indicator and its
                // countdown.
                case 2: {
                    this.world.sheepStats[n][2] = 0;
                    this.world.sheepStats[n][0] = this.sheepPenPositions[n][0] + 41;
                    this.world.sheepStats[n][1] = this.sheepPenPositions[n][1] + 50;
                    this.world.sheepStats[n][4] = 1;
                    this.world.sheepState[n][4] = 0;
                    this.world.sheepState[n][6] = 0;
                    break;
                }
            }
        }
    }

    /**
     * Each branch loads its sprite first, because the draw methods use it without a null check.
     */
    public void buildSheepBuilding(final int n) {
        if (n == 0) {
            this.loadSheepImages();
            this.buildSheepPen();
        }
        else if (n == 1) {
            this.loadSheepIncubatorSprite();
            this.buildSheepIncubator();
        }
        else {
            this.loadSheepFeederSprite();
            this.buildSheepFeeder();
        }
    }

    /**
     * Labels are spaced fontHeight + 2 apart from y 52. When slots[2] is 0, every entry but
     * travelIndex is grayed. travelModes is indexed in parallel with travelNames.
     */
    public void drawTravelMenu() {
        this.graphics.setColor(0);
        this.graphics.fillRect(115, 50, 90, 140);
        this.graphics.setColor(16777215);
        this.graphics.drawRect(115, 50, 90, 140);
        this.graphics.drawString("\u786e\u5b9a", 117, 188, 36);
        this.graphics.drawString("\u8fd4\u56de", 203, 188, 40);
        for (int i = 0; i < this.travelNames.length; ++i) {
            if (this.travelTimer == i) {
                this.graphics.setColor(15746088);
            }
            else if (this.world.slots[2] == 0 && i != this.travelIndex) {
                this.graphics.setColor(11184810);
            }
            else {
                this.graphics.setColor(16777215);
            }
            this.graphics.drawString(this.travelNames[i], 160, 52 + (GameConstants.FONT_HEIGHT + 2) * i, GameConstants.ANCHOR_TOP_CENTER);
        }
        // travelling is consumed once per press. Picking the current mode does nothing.
        if (this.travelling) {
            this.travelling = false;
            if (this.travelModes[this.travelTimer] != this.currentMode) {
                // some quest steps keep the player here and show a dialog instead
                if (GameController.instance.musicPlayer.storyStep == 79 && this.travelModes[this.travelTimer] == 7) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 51;
                    return;
                }
                if (GameController.instance.musicPlayer.storyStep == 90 && this.travelModes[this.travelTimer] == 7) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 62;
                    return;
                }
                if (GameController.instance.musicPlayer.storyStep < 47 && this.travelModes[this.travelTimer] == 7) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 23;
                    return;
                }
                if (GameController.instance.musicPlayer.storyStep == 94 && this.travelModes[this.travelTimer] == 10) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 63;
                    return;
                }
                if (GameController.instance.musicPlayer.storyStep == 73 && this.travelModes[this.travelTimer] == 10) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 49;
                    return;
                }
                if (GameController.instance.musicPlayer.storyStep == 79 && this.travelModes[this.travelTimer] == 10) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 50;
                    return;
                }
                if (GameController.instance.musicPlayer.storyStep < 60 && this.travelModes[this.travelTimer] == 10) {
                    GameController.instance.musicPlayer.actionReady = true;
                    GameController.instance.musicPlayer.actionCode = 23;
                    return;
                }
                // Travel resets the animation state and starts a transition of 380 before
                // switching stage.
                this.menuFrame = 0;
                this.animFrame = 0;
                this.world.curtainWidth = 380;
                this.bufferDirty = true;
                this.animTicks = 0;
                this.stage = this.travelModes[this.travelTimer];
            }
        }
    }
}
