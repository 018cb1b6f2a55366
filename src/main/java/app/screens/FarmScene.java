package app.screens;

import core.GameMain;
import entity.Player;
import gfx.Sprite;
import J2ME.Screen;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FarmScene implements Screen
{
  int stage = 1;
  int currentMode = 1;
  /**
   * Keep both tile sizes powers of two. The constructor rounds with ~(size - 1), which gives a
   * multiple of the size only in that case.
   */
  public int tileWidth = 32;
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
   * Starts at -1, outside any array index. focusIndex, pendingAction and flowerSelection start the
   * same way.
   */
  int selectedIndex = -1;
  private int menuFrame = 0;
  Graphics graphics;
  World world;
  boolean active = true;
  boolean paused;
  boolean choiceLocked;
  int cursorX;
  int animFrame;
  int animTicks;
  int actionCode;
  boolean busy;
  int counter;
  int panelX = 20;
  int panelY = 105;
  int weatherIndex;
  Image[] weatherImages;
  Sprite weatherSprite;
  int weatherFrame = 0;
  int weatherStep = 2;
  int weatherTimer;
  int weatherX;
  int weatherY;
  int weatherCount;
  Vector weatherDrops;
  String[] weatherNames = { "\u6674\u5929", "\u96e8\u5929", "\u96ea\u5929",
      "\u6240\u6709\u52a8\u7269\u751f\u4ea7\u901f\u5ea6\u4e0d\u53d8",
      "\u6240\u6709\u52a8\u7269\u751f\u4ea7\u901f\u5ea6\u964d\u4f4e20%",
      "\u6240\u6709\u52a8\u7269\u751f\u4ea7\u901f\u5ea6\u964d\u4f4e40%" };
  int weatherLabelX = 52;
  int weatherLabelY = -60;
  public int sceneState;
  boolean animalsShown;
  Sprite[] animalSprites;
  /**
   * Four x,y pairs.
   */
  int[] animalOffsets = { 0, -35, -35, -10, 35, -10, 0, 35 };
  Image[] cloudImages;
  /**
   * cloudX, cloudY, cloudSpeedX and cloudTypes are parallel arrays of five entries each; edit them
   * together.
   */
  int[] cloudX = { -30, 0, -20, 35, 45 };
  int[] cloudY = { 0, 0, 0, 0, 0 };
  int[] cloudSpeedX = { -4, 3, -3, 4, -3 };
  int[] cloudTypes = { 2, 0, 2, 2, 1 };
  Random random = new Random();
  boolean cloudsVisible = true;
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
  int scrollStep = 1;
  int menuIndex;
  Sprite[] menuSprites;
  /**
   * One sixteen-step cycle from -2 to 2 and back. It ends at 0, so wrapping to the start moves the
   * offset by one at most.
   */
  int[] bobOffsets = { -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 };
  int bobFrame;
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
  byte[][] collisionData;
  int[][] neighborTiles = new int[3][3];
  int tileCount;
  Image[] cropImages;
  int cropX;
  int cropY;
  Image[] toolImages;
  Sprite toolSprite;
  Sprite handSprite;
  int[] directionFrames = { 8, 0, 12, 4 };
  int[][] plotPositions = { { 446, 38 }, { 527, 38 }, { 608, 38 }, { 275, 235 }, { 357, 235 } };
  int[] mailboxPosition = { 740, 279 };
  int[] mailboxBounds = { 0, 0, 0, 0 };
  int[][] gateTiles = { { 21, 7, 0 }, { 22, 7, 1 }, { 23, 7, 1 }, { 24, 7, 2 }, { 21, 8, 6 }, { 21, 9, 6 }, { 21, 10, 8 }, { 22, 10, 2 } };
  int[] houseDoorPosition = { 755, 122 };
  int[] houseDoorState = { 0, 0, 0 };
  public int focusIndex = -1;
  boolean focusLocked = false;
  Sprite[] npcSprites;
  Sprite npcSprite;
  Sprite npcShadow;
  int npcX;
  int npcY;
  int npcTargetX;
  int npcTargetY;
  boolean giftReceived = false;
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
  String[][] dayTexts = { { "\u6b21", "\u65e5", "\u6e05", "\u6668", "..." }, { "\u5929", "\u9ed1", "\u4e86", "..." } };
  /**
   * Equals 0xFF000000: a full alpha byte with zero RGB.
   */
  int fadeColor = -16777216;
  int fadeAlpha;
  int fadeIndex;
  Sprite chickenSprite;
  int[] chickenFrames = { 25, 24 };
  Sprite coopSprite;
  /**
   * Each building config holds twelve values and ends in -1. Keep this layout alike in coopConfig,
   * siloConfig, stableConfig, fieldConfig, shopConfig and workshopConfig.
   */
  int[] coopConfig = { 5, 14, 4, 6, 14, 15, 0, 0, 1, 0, 0, -1 };
  /**
   * Both orders are permutations of 0..3.
   */
  int[] directionOrder = { 2, 0, 1, 3 };
  int[] reverseDirectionOrder = { 3, 0, 1, 2 };
  Sprite barnSprite;
  Sprite barnDoorSprite;
  Sprite cowSprite;
  Sprite sheepSprite;
  int barnX;
  int barnY;
  Sprite siloSprite;
  int[] siloConfig = { 4, 5, 4, 4, 5, 8, 0, 0, 0, 0, 0, -1 };
  Sprite stableSprite;
  Sprite stableDoorSprite;
  int[] stableConfig = { 6, 6, 6, 11, 5, 6, 0, 0, 0, 0, 0, -1 };
  int[] fieldConfig = { 7, 15, 6, 8, 15, 16, 0, 0, 1, 1, 0, -1 };
  /**
   * Every non-empty row holds whole groups of three values; the empty rows hold none.
   */
  int[][] sceneObjects = { { 544, 773, 8, 1472, 496, 5 }, new int[0], { 492, 40, 7, 16, 512, 6, 944, 512, 5, 475, 940, 8 },
      { 610, 325, 5 }, { 128, 312, 8 }, new int[0], { 16, 368, 6 }, new int[0], new int[0], { 110, 40, 7 }, new int[0] };
  Sprite signSprite;
  Image signImage;
  int signIndex;
  private Particle[] particles;
  private int maxParticles = 10;
  int particleStep = 1;
  Sprite shopSprite;
  int[] shopConfig = { 23, 16, 19, 23, 16, 17, 0, 0, 1, 0, 0, -1 };
  Sprite workshopSprite;
  int[] workshopConfig = { 15, 20, 14, 15, 20, 25, 0, 0, 1, 0, 0, -1 };
  /**
   * productStock, productProgress, productTimes, productQueue and productDescriptions are parallel
   * arrays of nine entries each. productTimes repeats 30, 40, 50 for each group of three.
   */
  int[] productStock = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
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
  Sprite powderMachineSprite;
  Sprite biscuitMachineSprite;
  Sprite cakeMachineSprite;
  Sprite cheeseMachineSprite;
  Sprite butterMachineSprite;
  Sprite iceCreamMachineSprite;
  Sprite yarnMachineSprite;
  Sprite cashmereMachineSprite;
  Sprite carpetMachineSprite;
  Image[] machineImages;
  int[] machineFrames = { 5, 0, 7, 3 };
  int[][] counterPositions = { { 1106, 62 }, { 1232, 62 }, { 1358, 62 } };
  Sprite[] counterSprites;
  Sprite counterCursor;
  public int pendingAction = -1;
  boolean counterOpen;
  Sprite clerkSprite;
  Sprite clerkShadow;
  int[] clerkPosition = { 1176, 354 };
  int[] clerkBounds = { 0, 0, 0, 0 };
  int[] exitPosition = { 1416, 340 };
  int[] exitState = { 0, 0, 0 };
  Image[] flowerImages;
  int[] flowerFrames = { 5, 0, 7, 3 };
  int[][] flowerPositions = { { 840, 588 }, { 960, 588 }, { 1080, 588 } };
  public int flowerSelection = -1;
  Sprite[] flowerSprites;
  Sprite floristSprite;
  boolean floristTalking;
  Sprite floristCounterSprite;
  Sprite floristDoorSprite;
  int[] floristPosition = { 1405, 650 };
  int[] floristBounds = { 0, 0, 0, 0 };
  int[] floristExitPosition = { 1210, 760 };
  int[] floristExitState = { 0, 0, 0 };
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
   * Sets GameMain.screenMode before the buffer is built and copies the world reference once. If
   * GameMain.world is replaced later, this scene keeps the old one.
   */
  public FarmScene() {
    GameMain.screenMode = 1;
    // off-screen buffer two tiles larger than the 320x240 screen, masked to the tile size
    this.screenWidth = 320 + this.tileWidth * 2 & ~(this.tileWidth - 1);
    // The mask applies after the addition: width is (320 + 64) & ~31 = 384, and height is (240 +
    // 64) & ~31 = 304 rounded down to 288, so the buffer is 384x288.
    this.screenHeight = 240 + this.tileHeight * 2 & ~(this.tileHeight - 1);
    // The buffer is created once, so its size is fixed by the tile sizes at construction time.
    // Changing tileWidth or tileHeight later does not resize it.
    this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
    this.bufferGraphics = this.buffer.getGraphics();
    this.world = GameMain.world;
  }
  
  /**
   * Both key handlers are empty, so key events that reach this screen change nothing.
   */
  public void onKeyPressed(int key, int action) {}
  
  public void onKeyReleased(int key, int action) {}
}
