/*
 * Keeps the farm screen's state as plain fields, followed by the methods that use it: text tables for
 * prompts, hints, shop entries, descriptions and tasks, number tables for costs, levels and
 * building prices, slots for images and sprites, and counters for menus, lists, dialogs, the
 * calendar and animation. Every value comes from field initializers, which run in declaration
 * order each time an instance is built. Most fields are public or package-private, so other code
 * can read and change them directly. The text and number tables are read by position, so inserting
 * or removing an entry shifts every later index. Tables that share an index must be edited
 * together.
 */
package app.screens;

import app.purchase.GameController;
import app.purchase.SmsPurchaseScreen;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import model.ItemCount;
import model.Player;
import model.Product;
import sprite.AnimatedSprite;
import text.TextUtils;
import text.Tokenizer;

public class Farm {

    // ─── Farm state fields ──────────────────────────────
    String currentMessage;
    int frameCounter;
    /**
     * Player state read and changed here: item counts, animal and tool levels, house and
     * worker counts, stock levels and experience.
     */
    public Player farmData;
    public boolean isPreviewMode;
    int cellSize = 6;
    int slotCount = 11;
    /**
     * Holds two runs of slotCount entries plus two counters. canAfford pairs slots[i] with slots[i
     * + length/2 - 1]; with length 2n+2 that offset is n. For slotCount 11 the length is 24, so
     * slots[3] pairs with slots[14], and applyOption bumps slots[22] (option 0) and slots[23]
     * (option 4).
     */
    public int[] slots = new int[slotCount * 2 + 2];
    public boolean messageShown;
    public boolean canBuy;
    public int messageBarWidth;
    public int slideOffsetA;
    public int idleTimer;
    public String message;
    /**
     * Outcome signal for the caller: a method sets actionReady to true and puts the result
     * number in actionCode. A successful tryBuyFeature sets neither.
     */
    public boolean actionReady;
    /**
     * Wrapped story lines; null means the next drawTitleMenu call wraps the text and draws nothing
     * else that frame.
     */
    public Vector dialogLines;
    int dialogHeight;
    int bobDirection;
    int bobOffset;

    // Prompt texts shown to the player, looked up by index
    public String[] actionMessages = {"\u8d2d\u4e70\u6210\u529f\uff01", "\u6761\u4ef6\u4e0d\u8db3,\u65e0\u6cd5\u8d2d\u4e70\uff01",
            "\u6570\u91cf\u8fbe\u5230\u4e0a\u9650\uff0c\u65e0\u6cd5\u518d\u8d2d\u4e70\uff01",
            "\u8bf7\u9009\u62e9\u8d2d\u4e70\u6570\u91cf\uff01",
            "\u8bf7\u5148\u6536\u83b7\u4e0a\u4e00\u79cd\u7c7b\u540e\u624d\u53ef\u8d2d\u4e70\uff01",
            "\u65e0\u8bb0\u5f55\uff01",
            "\u9972\u6599\u69fd\u5185\u8fd8\u6709\u9972\u6599\uff0c\u4e0d\u9700\u8981\u653e\u5165\uff01",
            "\u60a8\u7684\u6bcd\u9e21\u5df2\u7ecf\u6ca1\u6709\u9972\u6599\u5403\u4e86\uff0c\u8bf7\u5feb\u53bb\u5582\u9e21\u5427!",
            "\u60a8\u7684\u6bcd\u9e21\u5df2\u7ecf\u5f88\u957f\u65f6\u95f4\u6ca1\u6709\u9972\u6599\u5403\u4e86",
            "\u60a8\u7684\u6bcd\u9e21\u5c31\u5feb\u8981\u997f\u6b7b\u4e86\uff0c\u5feb\u7ed9\u6bcd\u9e21\u5582\u9972\u6599\u5427",
            "\u60a8\u7684\u6bcd\u9e21\u5df2\u7ecf\u997f\u6b7b\u4e86", "\u8d2d\u4e70\u6210\u529f",
            "\u5267\u60c5\u8fc7\u7a0b\u4e2d\uff0c\u6b64\u9009\u9879\u7981\u6b62",
            "\u80cc\u5305\u5df2\u6ee1\uff0c\u8bf7\u5347\u7ea7\uff0c\u5176\u4f59\u5df2\u653e\u5165\u4ed3\u5e93",
            "\u80cc\u5305\u4ed3\u5e93\u90fd\u5df2\u6ee1\uff0c\u8bf7\u5347\u7ea7",
            "\u665a\u4e0a\u4e86\uff0c\u56de\u53bb\u4f11\u606f\u5427\uff01",
            "\u80cc\u5305\u5185\u6ca1\u6709\u5bf9\u5e94\u9972\u6599\uff0c\u8bf7\u8d2d\u4e70\uff01",
            "\u7b49\u7ea7\u4e0d\u591f\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff01",
            "\u5df2\u8fbe\u5230\u6700\u5927\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff01",
            "\u5fc5\u987b\u8d2d\u4e701\u4e2a\u9e21\u820d\uff01",
            "\u5bfc\u822a\u8fc7\u7a0b\uff0c\u4e0d\u80fd\u8d2d\u4e70\uff01",
            "\u5bfc\u822a\u8fc7\u7a0b\u53ea\u80fd\u4e701\u4e2a\u9e21\u820d!",
            "\u53bb\u627e\u739b\u4e3d\u804a\u804a\u5427\uff01",
            "\u73b0\u5728\u8fd8\u4e0d\u662f\u65f6\u5019\uff0c\u8fd8\u662f\u5148\u5e72\u597d\u81ea\u5df1\u7684\u4e8b\u60c5\u5427\uff01",
            "\u5df2\u9886\u53d6\u59d4\u6258\uff0c\u4e0d\u80fd\u91cd\u590d\u9886\u53d6!",
            "\u5df2\u8fbe\u5230\u6700\u9ad8\u7ea7!", "\u5347\u7ea7\u6210\u529f!",
            "\u80cc\u5305\u5185\u65e0\u9e21\u86cb!", "\u6b63\u5728\u5b75\u5316!",
            "\u6ca1\u6709\u7a7a\u4f59\u9e21\u820d!",
            "\u83b7\u5f97\u5927\u767d\u83dc\u79cd\u5b50x3\uff0c\u83b7\u5f97\u6c34\u58f6x1\uff0c\u83b7\u5f97\u9504\u5934x1\uff0c\u83b7\u5f97\u9570\u5200x1\uff0c\u83b7\u5f97\u6740\u866b\u5242x1\uff0c\u83b7\u5f97\u80a5\u6599x1\u3002",
            "\u8bf7\u6309\u53f3\u8f6f\u952e\u6253\u5f00\u5feb\u6377\u83dc\u5355!",
            "\u8bf7\u9009\u62e9\u80cc\u5305\u67e5\u770b\u83dc\u5355\uff01",
            "\u8bf7\u79cd\u690d\u4e00\u4e2a\u5927\u767d\u83dc\u3002",
            "\u4e00\u5929\u53ea\u80fd\u9886\u53d6\u4e00\u6b21\uff01", "\u8bf7\u9009\u62e9\u79cd\u5b50",
            "\u8be5\u9e21\u820d\u6ca1\u6709\u5bf9\u5e94\u9e21\uff0c\u4e0d\u80fd\u6dfb\u52a0\u9972\u6599",
            "\u6536\u53d6\u6210\u529f\uff01", "\u6b63\u5728\u52a0\u5de5\uff01",
            "\u80cc\u5305\u5185\u65e0\u5bf9\u5e94\u539f\u6599\uff01",
            "\u60a8\u7684\u7ef5\u7f8a\u5df2\u7ecf\u6ca1\u6709\u7267\u8349\u5403\u4e86\uff0c\u8bf7\u5feb\u56de\u53bb\u5582\u7f8a\u5427",
            "\u4f60\u7684\u7ef5\u7f8a\u5df2\u7ecf\u5f88\u957f\u65f6\u95f4\u6ca1\u6709\u7267\u8349\u5403\u4e86",
            "\u60a8\u7684\u7ef5\u7f8a\u5c31\u5feb\u8981\u997f\u6b7b\u4e86\uff0c\u5feb\u7ed9\u7ef5\u7f8a\u5582\u98df\u5427",
            "\u60a8\u7684\u7ef5\u7f8a\u5df2\u7ecf\u997f\u6b7b\u4e86",
            "\u8be5\u7f8a\u5708\u6ca1\u6709\u5bf9\u5e94\u7f8a\uff0c\u4e0d\u80fd\u6dfb\u52a0\u9972\u6599",
            "\u6b63\u5728\u7e41\u6b96!", "\u80cc\u5305\u5185\u65e0\u7ef5\u7f8a\u598a\u5a20\u836f!",
            "\u6ca1\u6709\u7a7a\u4f59\u7f8a\u820d!", "\u6ca1\u6709\u53ef\u4f9b\u7e41\u6b96\u7684\u7f8a!",
            "\u51ef\u8482\u592b\u4eba\u597d\u8c61\u6709\u4ec0\u4e48\u5fc3\u4e8b\uff0c\u5feb\u53bb\u770b\u770b\u5979\u5427\uff01",
            "\u739b\u4e3d\u627e\u6211\u6709\u6025\u4e8b\uff0c\u6211\u8981\u8d76\u5feb\u8fc7\u53bb\u554a\uff01",
            "\u6761\u4ef6\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5151\u6362", "\u5151\u6362\u6210\u529f\uff01",
            "\u60a8\u7684\u5976\u725b\u5df2\u7ecf\u6ca1\u6709\u7267\u8349\u5403\u4e86\uff0c\u8bf7\u5feb\u56de\u53bb\u5582\u725b\u5427",
            "\u4f60\u7684\u5976\u725b\u5df2\u7ecf\u5f88\u957f\u65f6\u95f4\u6ca1\u6709\u7267\u8349\u5403\u4e86",
            "\u60a8\u7684\u5976\u725b\u5c31\u5feb\u8981\u997f\u6b7b\u4e86\uff0c\u5feb\u7ed9\u5976\u725b\u5582\u98df\u5427",
            "\u60a8\u7684\u5976\u725b\u5df2\u7ecf\u997f\u6b7b\u4e86",
            "\u8be5\u725b\u68da\u6ca1\u6709\u5bf9\u5e94\u725b\uff0c\u4e0d\u80fd\u6dfb\u52a0\u9972\u6599",
            "\u6b63\u5728\u7e41\u6b96!", "\u80cc\u5305\u5185\u65e0\u5976\u725b\u598a\u5a20\u836f!",
            "\u6ca1\u6709\u7a7a\u4f59\u725b\u820d!", "\u6ca1\u6709\u53ef\u4f9b\u7e41\u6b96\u7684\u725b!",
            "\u53bb\u8d1d\u91cc\u65af\u5de5\u623f\u627e\u8d1d\u91cc\u65af\u8c08\u8c08\u201d",
            "\u524d\u53bb\u51ef\u8482\u592b\u4eba\u7684\u5e97\u91cc", "\u9053\u5177\u4f7f\u7528\u6210\u529f\uff01",
            "\u4f53\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u64cd\u4f5c\uff01",
            "\u6570\u91cf\u8d85\u51fa\u4ed3\u5e93\u53ef\u5bb9\u7eb3\u7684\u5bb9\u91cf\uff01",
            "\u6570\u91cf\u8d85\u51fa\u80cc\u5305\u53ef\u5bb9\u7eb3\u7684\u5bb9\u91cf\uff01",
            "\u6ca1\u6709\u7a7a\u5730\u53ef\u79cd\uff01", "\u4fdd\u5b58\u6210\u529f\uff01",
            "\u5bfc\u822a\u8fc7\u7a0b\u4e0d\u80fd\u4fdd\u5b58\uff01",
            "\u8be5\u9879\u76ee\u5df2\u7ecf\u5f00\u542f\uff01"};
    /**
     * Set to 30 by an animal whose life reaches 30, and to 71 by confirmOption when canAfford is
     * false; the caller reads it while actionReady is true.
     */
    public int actionCode;
    /**
     * Starts at -1 rather than the int default of 0, so it does not begin equal to index 0 of any
     * table here.
     */
    public int lastDialogIndex = -1;
    /**
     * None of these image arrays is allocated here, so each one stays null and its length is fixed
     * by whatever array gets assigned to it.
     */
    public Image[] frameImages;
    public Image[] digitImages;
    public Image[] iconImages;
    public AnimatedSprite arrowSprite;
    public AnimatedSprite[] bagItems;
    public Image[] cropIcons;
    Image[] buildingImages;
    Image[] loadingImages;
    int frameIndex;

    // Gameplay hints
    String[] tips = {"\u6e38\u620f\u4e2d\u6bcf\u6b21\u52b3\u52a8\u90fd\u4f1a\u6d88\u8017\u4e00\u5b9a\u7684\u4f53\u529b\uff0c\u6ca1\u6709\u4f53\u529b\u65f6\u5c31\u4e0d\u80fd\u5e72\u4efb\u4f55\u4e8b\u60c5\u3002",
            "\u6e38\u620f\u521d\u671f\u53ef\u4ee5\u5728\u84dd\u8272\u5546\u4eba\u5904\u63a5\u53d7\u59d4\u6258\u8d5a\u53d6\u91d1\u94b1",
            "\u5f53\u52a8\u7269\u751f\u4ea7\u51fa\u7269\u54c1\u540e\uff0c\u5982\u4e0d\u62fe\u53d6\u52a8\u7269\u5c31\u4e0d\u4f1a\u518d\u6b21\u751f\u4ea7\u3002",
            "\u5f53\u52a8\u7269\u7684\u9965\u997f\u5ea6\u4e3a\u96f6\u65f6\uff0c\u52a8\u7269\u5c31\u4f1a\u6b7b\u4ea1\u3002\u6240\u4ee5\u4e0d\u8981\u5fd8\u8bb0\u7ed9\u52a8\u7269\u6dfb\u52a0\u9972\u6599\u54e6\u3002",
            "\u8d2d\u4e70\u83dc\u79cd\u5b50\u540e\u53ef\u4ee5\u5728\u5927\u83dc\u5730\u91cc\u79cd\u690d\u852c\u83dc\u3002",
            "\u6e38\u620f\u4e2d\u8fbe\u5230\u76f8\u5e94\u7684\u6761\u4ef6\u540e\uff0c\u4f1a\u5f97\u5230\u76f8\u5e94\u7684\u5956\u676f\u3002",
            "\u5982\u679c\u4e3b\u89d2\u7761\u89c9\u7761\u5f97\u592a\u665a\uff0c\u7b2c\u4e8c\u5929\u5c31\u4f1a\u6ca1\u6709\u5145\u8db3\u7684\u4f53\u529b\u3002",
            "\u6e38\u620f\u4e2d\u7684\u4e00\u4e9b\u7279\u5b9a\u7684\u9053\u5177\u9700\u8981\u5728\u9547\u957f\u5904\u5b8c\u6210\u4efb\u52a1\u540e\u624d\u53ef\u4ee5\u83b7\u5f97\u3002"};
    /**
     * Starts null. The tips table just above has eight entries, so a valid index into it runs from
     * 0 to 7.
     */
    Vector events;
    /**
     * A java.util.Random built with no seed, so each Farm instance gets its own sequence that is
     * not reproducible across runs.
     */
    Random random = new Random();
    /**
     * Eight counters, all starting at zero.
     */
    public int[] achievementDone = {0, 0, 0, 0, 0, 0, 0, 0};
    public int level = 1;
    public int maxSlots = 9;
    public int minLevel = 3;
    /**
     * A separate field from maxSlots, although both start at 9. Changing one does not change
     * the other.
     */
    public int cols = 9;
    /**
     * Gold is checked against every price here and passed to adjustMoney when spent; tasks 12
     * and 13 measure earnings from a snapshot of it.
     */
    public int gold = 5000;
    public int experience = 0;
    public int dayTime = 0;
    /**
     * maxSlots is already 9 here, so there are 9 plot rows of 5 ints. Index 0 is the crop type
     * (above 0 means planted), 1 the stage, 2 a tick counter, and 3 a pending-need code that
     * updatePlots and triggerPlotEvent set.
     */
    public int[][] cellGrid = new int[maxSlots][5];
    /**
     * One counter for each of items 55 to 59. Buying 55, 56 or 57 sets counters 0 to 2 to 9, and
     * any value above zero counts as one owned. Counters 3 and 4 add up bought quantities against
     * a room of 9.
     */
    public int[] counters = {0, 0, 0, 0, 0};

    // Shop items: id, image id, name, price / growth data
    public String[][] seedTable = {{"0", "0", "\u94c1\u9570\u5200", "2500"}, {"1", "1", "\u94c1\u9504\u5934", "2500"},
            {"2", "2", "\u6d47\u6c34\u58f6", "2500"}, {"3", "3", "\u80a5\u6599", "2500"},
            {"4", "4", "\u6740\u866b\u5242", "2500"}, {"5", "5", "\u5927\u767d\u83dc", "1", "75", "75", "75"},
            {"6", "6", "\u897f\u7ea2\u67ff", "2", "75", "75", "75"},
            {"7", "7", "\u9a6c\u94c3\u85af", "2", "75", "75", "75", "75"},
            {"8", "8", "\u7389\u7c73", "1", "75", "75", "75", "75"},
            {"9", "9", "\u9ec4\u74dc", "3", "75", "75", "75", "75"},
            {"10", "10", "\u841d\u535c", "2", "75", "75", "75", "75"},
            {"11", "11", "\u8fa3\u6912", "2", "75", "75", "75", "75"},
            {"12", "12", "\u8304\u5b50", "2", "75", "75", "75", "75"},
            {"13", "13", "\u8611\u83c7", "3", "75", "75", "75", "75"}};
    public boolean eventFlag = false;
    /**
     * In daytime with no dialogue open, isBusy reports busy while this is below 37, so animals
     * don't advance before story step 37.
     */
    public int storyStep = 0;
    public boolean popupVisible;
    public boolean popupOpening;
    public boolean popupFlag;
    public boolean popupOpen;
    public boolean visible;
    int popupOffset;
    int popupHeight;
    int leftIcon;
    int rightIcon;
    int popupTargetHeight;
    String itemName;

    /**
     * These two tile markers are 1 and 2, so a zero-filled int or byte array matches neither of
     * them.
     */
    public static final byte TILE_EMPTY = 1;
    public static final byte TILE_PLANTED = 2;

    // ─── Farm crop/animal states & types ────────────────
    public static final byte STATE_IDLE   = 0;
    public static final byte STATE_ACTIVE = 1;
    public static final byte STATE_DONE   = 2;
    /**
     * The STATE and TYPE constants continue one numbering from 0 to 11 with no repeats, so a
     * single value can hold any one of them without a clash. STATE_SHOW takes 8, between the TYPE
     * values.
     */
    public static final byte TYPE_CROP    = 3;
    public static final byte TYPE_ANIMAL  = 4;
    public static final byte TYPE_TOOL    = 5;
    public static final byte TYPE_SEED    = 6;
    public static final byte TYPE_PRODUCT = 7;
    public static final byte STATE_SHOW   = 8;
    public static final byte TYPE_FOOD    = 9;
    /**
     * Static final primitives with constant initializers are inlined by the Java compiler into any
     * class that uses them. Changing one of these values therefore needs those classes recompiled
     * as well.
     */
    public static final byte MAX_ITEMS    = 10;
    public static final byte SLOT_COUNT   = 11;

    Image[] portraitImages;
    /**
     * Eight-step vertical bob cycle in pixels. bobIndex moves through it once per drawPopupIcons
     * call, and the quantity arrows reuse the same index.
     */
    int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    int bobIndex;
    public int curtainWidth;
    /** True once an opening curtain has finished; the field tutorial and ranch story wait for it. */
    public boolean tutorialEnabled;
    /**
     * Both tables start null. java.util.Hashtable rejects null keys and values with a
     * NullPointerException.
     */
    public Hashtable itemTable;
    public Hashtable productTable;
    /**
     * Ten rows of four ints each. The first column rises from 10 to 225, and the last column is -1
     * in every row.
     */
    int[][] particleData = {{10, -20, 3, -1}, {30, 10, 2, -1}, {50, -50, 1, -1}, {70, 25, 4, -1}, {90, -70, 2, -1},
            {110, -27, 3, -1}, {140, 10, 2, -1}, {170, -90, 3, -1}, {200, 15, 2, -1}, {225, -50, 3, -1}};
    Image backdrop;
    Image[] panelImages;
    /**
     * Cap on farmData.unlockedStorageRows; the stats panel shows it multiplied by storageCols, 4 * 5 = 20.
     */
    int storageRows = 4;
    int storageRow;
    public int storageCols = 5;
    public int storageCol;
    public boolean closing;
    /**
     * Runs from 0 (hidden) to 240 (fully open) in steps of 30, so opening takes eight frames;
     * every action method ignores input below 240.
     */
    public int slideOffset;
    AnimatedSprite selectSprite;
    Image panelBackground;
    int storageY = 41;
    /**
     * Starts at 9, like bagStackMax and maxSlots, but each is a separate field and must be changed
     * on its own.
     */
    public int storageStackMax = 9;
    /**
     * Cap on farmData.unlockedBagRows; the stats panel shows it multiplied by bagCols, 4 * 5 =
     * 20.
     */
    int bagRows = 4;
    int bagRow;
    public int bagCols = 5;
    public int bagCol;
    int bagY = 41;
    public int bagStackMax = 9;
    public boolean transferEnabled;
    public int quantityMode;
    public int quantityState;
    public int quantityPanelX;
    /**
     * Starts at 1 rather than 0, so a total worked out as a price times this field begins
     * non-zero.
     */
    public int quantity = 1;
    public int quantityMax;
    int bagX = -67;
    public int slideTarget;
    Image[] calendarImages;
    AnimatedSprite newMailSprite;
    /**
     * Calendar state: year, month (1 to 12), dayOfMonth (1 to 30), hour (0 to 23) and minute
     * (0 to 59); tickClock and advanceDay roll them over, and addMessage stamps mail with year,
     * month and dayOfMonth.
     */
    int year = 2010;
    int month = 3;
    /**
     * Compared with selectedSlot in confirmSelection to tell whether the claim was already taken.
     */
    int dayOfMonth = 1;
    /**
     * Read by isBusy as the hour; only 7 to 18 inclusive count as the active day.
     */
    int hour = 7;
    int minute = 1;

    // Descriptions of furniture and animal products
    public String[] descriptions = {"",
            "\u53ef\u4f9b\u4eba\u8eba\u5728\u4e0a\u9762\u7761\u89c9\u7684\u5bb6\u5177\uff0c\u53ef\u5b9e\u73b0\u7761\u89c9\uff0c\u5b58\u50a8\u6e38\u620f\uff0c\u67e5\u770b\u8363\u8a89\u7684\u529f\u80fd",
            "\u53ef\u4ee5\u67e5\u770b\u5929\u6c14\u72b6\u51b5\u548c\u8282\u65e5",
            "\u50a8\u85cf\u7269\u54c1\u7684\u7bb1\u5b50",
            "\u6bcd\u9e21\u7684\u4ea7\u7269\uff0c\u53ef\u52a0\u5de5\u6210\u86cb\u9ec4\u7c89",
            "\u5927\u6bcd\u9e21\u7684\u5c0f\u7a9d\uff0c\u5b83\u4f4f\u5728\u91cc\u9762\u4e0d\u6015\u98ce\u5439\u65e5\u6652\uff0c\u505a\u5de5\u5f88\u4e0d\u9519\u7684\u54e6\uff01",
            "", "\u7ef5\u7f8a\u7684\u4ea7\u7269\uff0c\u53ef\u52a0\u5de5\u6210\u6bdb\u7ebf",
            "\u7ef5\u7f8a\u7684\u5c0f\u7a9d\uff0c\u5b83\u4f4f\u5728\u91cc\u9762\u4f1a\u5f88\u584c\u5b9e\uff0c\u5e76\u4e14\u8fd8\u5f88\u7f13\u548c\u54e6\uff01",
            "\u5976\u725b\u7684\u4ea7\u7269\uff0c\u53ef\u52a0\u5de5\u6210\u5976\u916a",
            "\u5976\u725b\u7684\u4f4f\u6240\uff0c\u5e72\u51c0\u6574\u6d01\uff0c\u5b83\u4f4f\u5728\u91cc\u9762\u4f1a\u5f88\u8212\u9002\u54e6\uff01\uff01"};
    int descriptionWidth = 270;
    int descriptionLine;
    /**
     * Starts at 0, the first entry of descriptions. That table has 11 entries, with entries 0 and
     * 6 as empty strings, so valid indexes run from 0 to 10.
     */
    public int descriptionIndex;
    int scrollLine;
    boolean isScrollingUp;
    boolean isScrollingDown;
    Image[] arrowImages;
    /**
     * panelMargin insets the mail panel on both sides; mailPanelY is used as its top y and
     * mailPanelHeight as its height, giving a 310 by 115 box at y 45 once fully slid in.
     */
    int panelMargin = 5;
    int mailPanelY = 45;
    /**
     * With mailPanelY at 45, the box spans rows 45 to 160, since 45 + 115 = 160.
     */
    int mailPanelHeight = 115;
    /**
     * detailHalfHeight is half the height of the detail band centred on y 120, animated between 0
     * and 60; thumbHeight holds the scrollbar thumb height last computed.
     */
    int detailHalfHeight;
    int thumbHeight;
    public int firstVisible;
    public int selectedMail;
    /**
     * mailState steps the message detail view: 0 closed, 1 opening, 2 showing, 3 closing;
     * paintMailPanel advances it.
     */
    public int mailState;
    /**
     * Mail entries, newest at index 0, as kept by addMessage.
     */
    Vector mails = new Vector<>();
    /**
     * Lines of the opened message wrapped to 300 pixels; built once per opening and cleared when
     * the detail view finishes closing.
     */
    Vector mailLines;
    public boolean hasNewMail;
    Image[] mailImages;
    public int eggCount;
    /**
     * Shared slide counter from 0 to 70: paintMessageIcon raises it by 5 per frame and
     * paintPopPanel lowers it by 5.
     */
    public int mailIconSlide;
    public Image[] popImages;
    /**
     * popupRow is the highlighted row and popupPage the page (0 or 1) of the pop-up menu.
     */
    public int popupRow;
    public int popupPage;
    /**
     * Matches the five entries in counters and storageCols's starting value of 5. Each of these is
     * still a separate field.
     */
    public int popupPageSize = 5;
    /**
     * How far the pop-up menu has slid up, 0 to 101.
     */
    public int popupSlide;
    public int idleStep;
    int highlightLevel;
    /**
     * highlightFading and highlightLevel drive the pulsing highlight colour of the pop-up menu:
     * highlightLevel climbs by 5 until past 50, then falls until below 0.
     */
    boolean highlightFading;
    public Image[] images;
    // current menu level: 0 category list, 1 item list, 2 quantity panel
    public int menuLevel;
    /**
     * Selected row, shared by every panel, so each panel's bounds come from its own array
     * length.
     */
    int selectedIndex;
    // first visible row of the item list
    /**
     * Vertical scroll offset of the main panel rows, 22 pixels per step; reset to 0 whenever
     * the panel's images are reloaded.
     */
    int scrollRow;
    int shopQuantity;
    int totalPrice;
    int roomLeft;
    /**
     * Shared by tryBuyFeature, mapTaskIndex and tryCompleteTask: it offsets price indices and
     * is compared with each entry's cap.
     */
    int available;
    /**
     * Added to every panel y as -240 + slideOffset + panelOffsetY, so a fully open panel
     * (slideOffset 240) has its top at y 48.
     */
    int panelOffsetY = 48;
    /**
     * Ten groups of indexes. Groups 4 and 5 are identical, and so are groups 6 and 7, so a change
     * meant for both members of a pair must be made twice. Indexes within a group are not always
     * in ascending order, as group 8 shows.
     */
    int[][] itemGroups = {{31, 32, 33}, {31, 32, 33, 1, 2, 3, 5, 6, 7, 9, 10, 11}, {12, 13, 14, 15, 16},
            {0, 4, 8, 12, 13, 14, 15, 16}, {17, 18, 19, 20, 21, 23, 24, 26, 27, 29, 30},
            {17, 18, 19, 20, 21, 23, 24, 26, 27, 29, 30}, {22, 25, 28, 60, 61, 62}, {22, 25, 28, 60, 61, 62},
            {55, 56, 57, 58, 59, 46, 47, 48, 49, 50, 51, 52, 53, 54},
            {34, 35, 36, 37, 38, 39, 40, 41, 42, 46, 47, 48, 49, 50, 51, 52, 53, 54}};
    int shopMode;
    int shopCategory;
    // slide-in offset of the quantity panel
    int detailSlide;
    // slide-in offset of the item list
    int listSlide;
    /**
     * Per-frame sideways shift of the selected row in the item list, read through bgStep, which
     * cycles 0 to 11. The row sits still for six frames, then shifts 1 for three frames and 2 for
     * three frames.
     */
    int[] highlightOffsets = {0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2};
    int bgStep;
    /**
     * Moves the item list's footer and category title 30 pixels right of the list's own x.
     */
    int panelFadeOffset = 30;
    public boolean claimed;
    /**
     * Starts at -1 so that the first claim never matches dayOfMonth, which is 1.
     */
    public int selectedSlot = -1;
    Image[] previewImages;
    Image[] labelImages;
    /**
     * Fourteen prices indexed by mapTaskIndex; sellAmounts gives the matching count of item 43
     * needed for the same index.
     */
    int[] buildCosts = {300, 500, 800, 1500, 2500, 2000, 3000, 8000, 15000, 5000, 2000, 3000, 4000, 4000};
    /**
     * A non-zero entry, read through the same index mapping, adds an icon row showing that number
     * in paintBuildingDetail.
     */
    int[] sellAmounts = {0, 0, 0, 1, 3, 0, 1, 5, 10, 0, 2, 8, 15, 0};
    /**
     * Nine prices indexed by cursor in tryBuyFeature; bonusPrimary and bonusSecondary give the
     * counts of items 44 and 45 needed for the same cursor.
     */
    int[] costs = {2000, 4000, 6000, 4000, 8000, 12000, 3000, 6000, 9000};
    /**
     * Checked before bonusSecondary, so a positive value here hides the secondary one. For
     * example, index 4 shows 5 beside buildingImages[44].
     */
    int[] bonusPrimary = {0, 3, 0, 0, 5, 15, 0, 0, 0};
    /**
     * Shown only when bonusPrimary is zero. For example, index 7 shows 3 beside
     * buildingImages[45].
     */
    int[] bonusSecondary = {0, 0, 5, 0, 0, 0, 0, 3, 10};
    Image[] hintImages;
    /**
     * Two prices used by tryUpgradeTool and shown in the main panel; its length also bounds
     * nextUpgradeRow.
     */
    int[] moneyNeeded = {1000, 1000};
    /**
     * Count picked in the popup list, kept between 1 and farmData.buildingCount by
     * decreaseWorkers and increaseWorkers.
     */
    public int buttonCount;
    /**
     * Number of stocked rows scrolled past in the popup list.
     */
    public int buildingCount;
    int offsetX = -37;
    int offsetY = -60;
    /**
     * Index of the active task, or -1 when none; it indexes titles, giftTexts and taskTexts.
     */
    public int taskIndex = -1;
    /**
     * Lines of the wrapped task text, built once per opening and cleared when the task panel
     * closes.
     */
    Vector giftLines;
    /**
     * Current left shift of the scrolling ticker line, in pixels.
     */
    int tickerShift;
    /**
     * Pixel width of the ticker text, used to tell when the ticker has scrolled fully past.
     */
    int tickerWidth;

    // Task titles and their rewards
    public String[] titles = {"\u521d\u7ea7\u9972\u517b\u8005", "\u4e2d\u7ea7\u9972\u517b\u8005",
            "\u521d\u7ea7\u79cd\u690d\u8005", "\u673a\u68b0\u5165\u95e8\u8005", "\u5927\u4e70\u5356",
            "\u9ad8\u7ea7\u9972\u517b\u8005", "\u51ef\u8482\u7684\u70e6\u607c", "\u7a00\u6709\u7269\u54c1",
            "\u8d85\u7ea7\u9972\u517b\u8005", "\u4e2d\u7ea7\u79cd\u690d\u8005", "\u673a\u68b0\u987d\u7ae5",
            "\u9ad8\u7ea7\u79cd\u690d\u8005", "\u57ce\u9547\u7684\u82e6\u607c", "\u8363\u8a89\u5927\u4ea8"};
    /**
     * Runs parallel to titles, with 14 entries each, so entry i here goes with entry i there.
     * Adding a task means adding to both arrays at the same position.
     */
    public String[] giftTexts = {"\u65e0", "10\u888b\u9e21\u9972\u6599", "\u8d60\u90014\u4e2a\u897f\u7ea2\u67ff\u79cd\u5b50",
            "\u65e0", "\u8d60\u9001\u91d1\u94b12000G", "\u8d60\u90015\u4e2a\u8584\u8377\u8349",
            "\u5206\u522b\u8d60\u90013\u4e2a\u5927\u767d\u83dc\u4e0e\u897f\u7ea2\u67ff\u79cd\u5b50",
            "\u8d60\u90015\u4e2a\u6df7\u5408\u9972\u6599", "\u8d60\u900110\u4e2a\u9ad8\u7ea7\u7267\u8349",
            "\u8d60\u90014\u4e2a\u841d\u535c", "\u65e0", "\u8d60\u90016\u4e2a\u8611\u83c7", "\u65e0", "\u65e0"};

/*
 * Chinese text tables for quest goals, confirmation prompts, story pages and menu hints, plus
 * image arrays and counters for layout, paging, scrolling and animation that other code reads
 * and sets.
 */
	AnimatedSprite sprite;
	//任务说明
	public String[] taskTexts = {"收集3个鸡蛋，并且出售给蓝色商人。",
		"孵化出3只大母鸡，并且将3只大母鸡出售给玛丽。",
		"种植3个大白菜种子，并且将3个大白菜果实出售给凯蒂夫人。",
		"在贝里斯处购买一台蛋粉机，并且加工出5个蛋黄粉出售给红色商人。",
		"出售10只大母鸡，收集20个鸡蛋，加工出5个蛋黄粉，并且将这些东西全部出售后找玛丽。",
		"在玛丽处购买1只绵羊，并且收集10个羊毛，出售3只绵羊，全部出售后找玛丽。",
		"收获8个西红柿，出售给凯蒂夫人。",
		"去见镇长，并且收集一个木头，一个齿轮，一个稀有矿石找玛丽。",
		"饲养3只奶牛，收获10个牛奶，并且将它们全部出售后找玛丽。",
		"将个人种植等级达到5级种植者后找玛丽。",
		"将大母鸡，绵羊，奶牛共9种加工机械全部购买齐全后找贝里斯。",
		"将个人种植等级达到八级种植者。",
		"6个月内积攒30000金钱，并且找镇长进行对话。",
		"1年内积攒100000金钱。"};
	/**
	 * Either progress counters for a sales task, or for tasks 12 and up the year, month and
	 * gold at the moment the task started.
	 */
	public int[] bonusStats = {0, 0, 0};
	boolean pendingAck = false;
	int taskPanelX = -48;
	int taskPanelY = -64;
	Image[] buttonImages;
	int statsPanelX = 80;
	int statsPanelY = -56;
	public boolean confirmVisible;
	/**
	 * Index into confirmPrompts for the prompt drawConfirmDialog shows.
	 */
	public int confirmIndex;
	//确认框说明
	String[] confirmPrompts = {"是否返回主菜单？", "是否要种植这个种子？", "是否返回大菜地？", "是否返回我的牧场？", "您没能完成大家对你的期望,是否重新接受任务？"};
	Image[] cropImages;
	int mode;
	int column;
	int row;
	Vector itemList;
	public boolean ready;
	//故事介绍
	String[] storyTexts = {"玩家扮演一位名叫哈里克的热血青年，从小在繁华都市中长大的哈里克，对于喧闹的都市生活已经厌烦。希望自己能象叔叔哈斯特一样，在乡下经营一座牧场并且享受着美丽的田园风光。有一天，叔叔哈斯特因为自己要外出旅行，所以邀请哈里克前往，并替自己管理牧场。哈里克收到邀请后，就动身前往自己梦寐以求的田园生活``````",
		"从此以后，哈里克爱上了这个宁静的小镇。每天过着他所希望的田园生活，与镇子上的伙伴们快乐生活！"};
	int dayCount;
	/**
	 * Baseline y of the first story line; starts below the 240-pixel screen and drops one pixel
	 * per frame.
	 */
	int menuY = 190;
	/**
	 * One RGB triple per story line, with all three channels always moved together in steps of 5,
	 * so each line is a shade of grey from 0 to 250.
	 */
	int[][] storyLineColors;
	/**
	 * Rises 0, 4, ... 44 and then stays at 44.
	 */
	int fadeIn;
	public Image[] menuImages;
	int speed = 5;
	public int menuIndex = 0;
	//菜单说明
	String[] menuTexts = {"开始新的一段故事，好好经营自己的牧场吧！", "可对游戏声音进行设置。", "可对游戏进行全面的解说，帮助您更快游戏。", "开发商与运营商的信息。", "退出游戏，返回手机桌面。"};
	int labelWidth;
	/**
	 * Current x of the scrolling menu caption, not a count; it restarts at 240 when the caption
	 * width changes.
	 */
	int captionX;
	/**
	 * Sixteen-frame vertical bounce, 0 up to 4 and back, for the title image.
	 */
	int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1};
	int tick;
	/**
	 * The current title wrapped at 310 pixels on "^"; rebuilt lazily by drawDialog after being set
	 * to null.
	 */
	Vector titleLines;
	int round;
	int baseY;
	int linesPerPage = 2;
	int step;
	int delay;
	/**
	 * Which row of the current page is being revealed, 0 or 1 with linesPerPage 2.
	 */
	int revealRow = 0;
	Image[] tileImages;
	int tileIndex;
	/**
	 * Portrait anchor per face index, used with anchor 36 (BOTTOM|LEFT), so y 210 is the
	 * portrait's bottom edge.
	 */
	int[][] faceCoords = {{0, 210}, {194, 210}, {194, 210}, {191, 210}, {196, 210}, {171, 210}, {202, 210}, {133, 210},
			{193, 210}, {221, 210}};
	/**
	 * Nineteen steps that climb from 0 to 3, hold 3 for seven steps, then return to 0.
	 */
	int[] walkFrames = {0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
	int animIndex = 0;
	int total;
	int baseX;
	Image[] buttonImages2;
	Vector entries;
	String text;
	int scrollY;
	int limit;
	boolean paused;
	int phase;
	boolean moving;
	Image background;
	public boolean finished;

/*
 * Holds the farm mode's state and draws its shared overlays: a sliding message bar, a bobbing
 * dialog box, numbers built from digit images, and the loading screen with a tip and a progress
 * bar that grows from the centre. Images load in stages: the constructor loads panel and number
 * images, and drawLoading loads the digit and sprite images when progress reaches 4. Both must
 * happen before drawNumber or drawNumberText draws from those arrays. updatePlots advances every
 * planted plot once per call and posts a message when a plot needs attention. saveData writes the
 * state into records 1 to 3 of GameController.instance.recordStore, and the order of the writes is the record
 * format.
 */

	Vector equipList;
	/**
	 * Highlighted prompt option, 0 or 1; onDialogKey toggles it and drawDialog bobs the chosen
	 * image.
	 */
	int endChoice;
	String title;
	/**
	 * Set when the head entry's type is 10; it turns on the two-choice prompt after the last page.
	 */
	boolean choicePending;

	String[] tipTexts = { "-1~路人甲：在每天的劳动中，体力会不断下降。除了睡觉可以恢复体力外，也可以使用道具来恢复。",
			"-1~路人甲：每天晚上21点以后，镇子上所有的人都会回家睡觉。",
			"-1~路人甲：获得高级称号后，就可以种植高级的蔬菜了。想要获得高级称号，就要多种植蔬菜来累积经验。",
			"-1~路人甲：听说镇长那里可以获得稀有的物品，但是需要完成相应的任务后才可以获得。",
			"-1~路人甲：如果每天超过0点以后睡觉，第二天会没有充足的体力。",
			"-1~路人甲：听说蓝色商人那里每天都可以接到委托给莫里先生送牛奶，完成委托后会获得一些奖励。",
			"-1~路人甲：黑市商人那里有一些非常高级的机器，非常好用。但是价钱很贵，我买不起啊！",
			"-1~路人乙：小玛丽最近好像特别高兴啊！好像对新来的那个哈斯特的侄子很有好感啊！",
			"-1~路人乙：不同的天气会影响到动物的生产速度，也会引起市场上的价格波动。天气好的时候卖产品，会比较好啊！",
			"-1~路人乙：给动物喂高级的饲料会减缓动物饥饿度的减小速度。",
			"-1~路人乙：高级的加工品需要用不同的原料一起加工制成。",
			"-1~路人乙：经过加工的物品会比原料卖出更多的钱。",
			"-1~路人乙：想升级背包和道具箱的容量，就去贝里斯工房找波利吧。他会帮忙的。" };
	/**
	 * Per chicken, by use: [0] occupied, [1] countdown before life starts dropping, [2] production
	 * steps, [3] product waiting, [4] and [6] set at life warnings, [5] life.
	 */
	int[][] chickenState = new int[5][7];
	/**
	 * Per chicken, by use: [0] and [1] position, [2] state (3 before producing, 4 freezes updates),
	 * [3] call counter.
	 */
	int[][] chickenStats = new int[5][5];
	/**
	 * Where a chicken's egg appears: its position shifted 8 pixels up.
	 */
	int[][] chickenPos = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * Counts lastTick-19 calls; a chicken steps on every second one.
	 */
	int[] chickenTicks = { 0, 0, 0, 0, 0 };
	int activeChicken;
	AnimatedSprite[] chickenSprites;
	/**
	 * Same seven-field layout as chickenState for the three sheep, updated by
	 * updateSheep.
	 */
	int[][] sheepState = new int[3][7];
	int[][] sheepStats = new int[3][5];
	int[][] sheepPos = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * Four entries, but only indices 0 to 2 are reached by updateSheep.
	 */
	int[] sheepTicks = { 0, 0, 0, 0 };
	int activeSheep;
	AnimatedSprite[] sheepSprites;
	/**
	 * Same layout again for the three cows, updated by updateCow.
	 */
	int[][] cowState = new int[3][7];
	int[][] cowStats = new int[3][5];
	int[][] cowPos = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int[] cowTicks = { 0, 0, 0, 0 };
	int activeCow;
	AnimatedSprite[] cowSprites;
	/**
	 * Records which slot (7 or 8) was empty when tryCompleteTask opened the purchase screen instead of
	 * building.
	 */
	public int lastUpdate;
	public String[] menuItems = { "购买金币", "永久体力", "开启地图", "2倍加工速度", "幸运大礼包", "永久工具", "动物不死" };

	boolean changed;

	/**
	 * Indices 11 to 16 get 2 and indices 17 to 21 get 4. Indices 0 to 10, 22 and 23 stay 0. Panel
	 * images must load here because drawTip and drawLoading draw frameImages and iconImages
	 * without checking them.
	 */
	public Farm() {
		for (int i = 0; i < cellSize; i++) {
			slots[i + slotCount] = 2;
		}

		for (int i = cellSize; i < slotCount; i++) {
			slots[i + slotCount] = 4;
		}

		loadMapData();
		loadPanelImages();
	}

	/**
	 * New arrays replace the old ones rather than being cleared. slots, level and the loaded
	 * images are left as they are, so they survive a reset.
	 */
	public void reset() {
		farmData = null;
		year = 2010;
		month = 3;
		dayOfMonth = 1;
		hour = 7;
		minute = 1;
		gold = 5000;
		chickenState = new int[5][7];
		sheepState = new int[3][7];
		cowState = new int[3][7];
		cols = 9;
		experience = 0;
		dayTime = 0;
		cellGrid = new int[maxSlots][5];
		counters = new int[] { 0, 0, 0, 0, 0 };
		eventFlag = false;
		storyStep = 0;
		taskIndex = 0;
		achievementDone = new int[8];
		mails = new Vector();
		hasNewMail = false;
		freshStart = false;
		// The tip box and the story text share dialogLines: a tip's lines left here would be
		// taken for the next new game's story text.
		dialogLines = null;
	}

	/**
	 * messageBarWidth is the bar's current width. It grows 10 px per frame until it reaches the text
	 * width plus 2, and is capped at text width plus 4. With a text width of 95 the widths run 0,
	 * 10 … 90, then 99 (capped from 100). On the next frame 99 is not below 97, so the text is
	 * drawn.
	 */
	public void drawMessage(Graphics graphics) {
		if (messageShown) {
			graphics.setColor(10508611);
			graphics
					.fillRect(0, 49, messageBarWidth, GameConstants.FONT_HEIGHT + 6);
			graphics.setColor(5184045);
			graphics.fillRect(1, 50, messageBarWidth - 2, GameConstants.FONT_HEIGHT + 4);

			if (messageBarWidth < GameConstants.DEFAULT_FONT.stringWidth(message) + 2) {
				messageBarWidth += 10;
				if (messageBarWidth > GameConstants.DEFAULT_FONT.stringWidth(message) + 4)
					messageBarWidth = GameConstants.DEFAULT_FONT.stringWidth(message) + 4;
			} else {
				graphics.setColor(16777215);
				graphics.drawString(message, 1, 52, 20);
				idleTimer++;

				// The text stays up for 40 drawn frames, then the bar collapses to width 0. While
				// canBuy is true it never hides on its own.
				if (idleTimer >= 40 && !canBuy) {
					idleTimer = 0;
					messageBarWidth = 0;
					messageShown = false;
				}
			}
		}
	}

	/**
	 * Each frame that actionReady is set, the player's state is forced to 4. When actionCode
	 * changes, the text is wrapped again. The frame that does the wrapping draws nothing, because
	 * drawing happens only in the else branch.
	 */
	public void drawTip(Graphics graphics) {
		if (actionReady) {
			if (farmData != null) {
				farmData.direction = 4;
			}

			if (lastDialogIndex != actionCode) {
				lastDialogIndex = actionCode;
				dialogLines = null;
			}

			if (dialogLines == null) {
				dialogLines = TextUtils.wrapText(actionMessages[actionCode], GameConstants.DEFAULT_FONT, 280, "~");
				// The box is dialogHeight tall and centred on y=120. Its height is the number of
				// lines times the font height, plus 10 of padding.
				dialogHeight = dialogLines.size() * GameConstants.FONT_HEIGHT + 10;
			} else {
				paintFrame(graphics, 0, 120 - dialogHeight / 2, dialogHeight,
						240);
				graphics.setColor(16777215);
				graphics.drawImage(frameImages[0], 160 + bobOffset,
						120 + dialogHeight / 2, 17);

				// The arrow moves one pixel per frame between offsets -2 and +2, flipping
				// direction at each end.
				if (bobDirection == 0) {
					if (bobOffset < 2)
						bobOffset++;
					else
						bobDirection = 1;
				} else if (bobDirection == 1) {
					if (bobOffset > -2)
						bobOffset--;
					else
						bobDirection = 0;
				}

				for (int i = 0; i < dialogLines.size(); i++)
					graphics.drawString((String) dialogLines.elementAt(i), 20,
							120 - dialogHeight / 2 + i * GameConstants.FONT_HEIGHT + 5, 20);
			}
		}
	}

	/**
	 * Anchor 24 is TOP|RIGHT, so x is the right edge and digits are placed right to left. For 305
	 * the digits drawn are 5, 0, 3 at x, x-7 and x-14 with format 0. Negative values are clamped
	 * to 0, so the array index is never negative.
	 */
	public void drawNumber(Graphics graphics, int x, int y, int value, int format) {
		if (value < 0)
			value = 0;

		int tens = 1;

		// Drawn right to left, one digit image per decimal place
		for (int ccount = new StringBuffer().append(value).append("").toString().length(); ccount > 0; ccount--) {
			if (format == 0) {
				graphics.drawImage(digitImages[value / tens % 10], x, y, 24);
				x -= 7;
			} else {
				graphics.drawImage(iconImages[value / tens % 10], x, y, 24);
				x -= 5;
			}

			tens *= 10;
		}
	}

	/**
	 * Anchor 20 is TOP|LEFT, so digits go left to right from x, reading each character of the
	 * decimal string as an index into the image array.
	 */
	public void drawNumberText(Graphics graphics, int x, int y, int val,
			int f) {
		if (val < 0)
			val = 0;

		String str = new StringBuffer().append(val).append("").toString();

		for (int i = 0; i < str.length(); i++) {
			if (f == 0) {
				graphics.drawImage(digitImages[Integer.parseInt(str.substring(
						i, i + 1))], x, y, 20);
				x += 7;
			} else {
				graphics.drawImage(iconImages[Integer.parseInt(str.substring(i,
						i + 1))], x, y, 20);
				x += 5;
			}
		}
	}

	/**
	 * Any failed load skips the remaining images in this try, including the arrow sprite and
	 * icons. The exception is only printed.
	 */
	public void loadSprites() {
		try {
			digitImages = new Image[12];

			for (int i = 0; i < 12; i++)
				digitImages[i] = Image.createImage(new StringBuffer().append("/statu/shuzi").append(i).append(".png")
						.toString());

			arrowSprite = new AnimatedSprite("/spx/jiantou.sprite", "/spx/jiantou.png");
			loadIconsAndGoods();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are swallowed silently, so one missing file leaves that entry and all later ones
	 * null. Goods file names start at 1, so entry i holds file i+1.
	 */
	public void loadIconsAndGoods() {
		try {
			cropIcons = new Image[60];
			buildingImages = new Image[63];

			for (int i = 0; i < cropIcons.length; i++)
				cropIcons[i] = Image.createImage(new StringBuffer().append("/icon/icon").append(i).append(".png")
						.toString());

			for (int i = 0; i < buildingImages.length; i++)
				buildingImages[i] = Image.createImage(new StringBuffer().append("/goods/a").append(i + 1).append(".png")
						.toString());
		} catch (Exception e) {
		}
	}

	public void loadPanelImages() {
		try {
			portraitImages = new Image[12];

			for (int i = 0; i < portraitImages.length; i++)
				portraitImages[i] = Image.createImage(new StringBuffer().append("/app/command").append(i).append(".png")
						.toString());

			frameImages = new Image[6];

			for (int i = 0; i < frameImages.length; i++)
				frameImages[i] = Image.createImage(new StringBuffer().append("/app/all").append(i + 1).append(".png")
						.toString());

			iconImages = new Image[13];

			for (int i = 0; i < 13; i++)
				iconImages[i] = Image.createImage(new StringBuffer().append("/num/shuzi").append(i).append(".png")
						.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearLoading() {
		events = null;
		loadingImages = null;
	}

	public void loadLoadingImages() {
		try {
			loadingImages = new Image[4];
			loadingImages[0] = Image.createImage("/load/xiaotishi.png");
			loadingImages[1] = Image.createImage("/load/duquzhong.png");
			// The remainder lies in -9..9, and abs maps it to 0..9.
			int num = Math.abs(random.nextInt() % 10);
			loadingImages[3] = Image.createImage(new StringBuffer().append("/touxiang/touxiang").append(num).append(".png")
					.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * The steps that create the player and load sprites run only when progress is exactly 0 and
	 * exactly 4. A caller that skips those values never triggers them.
	 */
	public void drawLoading(Graphics graphics, int progress) {
		if (loadingImages == null)
			loadLoadingImages();

		if (progress == 0 && farmData == null)
			farmData = new Player();

		if (progress == 4 && digitImages == null) {
			loadSprites();
			loadStatusImages();
		}

		graphics.drawImage(loadingImages[0], 0, 0, 20);
		graphics.drawImage(loadingImages[3], 320, 223, 40);
		frameIndex++;

		if (frameIndex >= 36)
			frameIndex = 0;

		// A tip is chosen once and kept until clearLoading sets events back to null, so the text
		// does not change from frame to frame.
		if (events == null) {
			random = new Random();
			events = TextUtils.wrapText(tips[Math.abs(random.nextInt() % tips.length)], GameConstants.DEFAULT_FONT, 300, "");
		}

		graphics.setColor(16777215);

		for (int i = 0; i < events.size(); i++)
			graphics
					.drawString((String) events.elementAt(i), 10, 35 + 21 * i, 20);

		// Progress bar grows from the centre outwards
		graphics.setClip(160 - 160 * progress / 100, 228,
				(160 * progress / 100) * 2, 8);

		// The stripe runs from x=5 to 314 in five colour bands of about 27 px, mirrored around the
		// centre, so the bar stays symmetric as the clip widens.
		for (int i = 5; i < 315; i++) {
			if (i < 32 || i > 288) {
				graphics.setColor(255, 252, 0);
			} else if (i < 59 || i > 261) {
				graphics.setColor(255, 192, 0);
			} else if (i < 86 || i > 234) {
				graphics.setColor(255, 150, 0);
			} else if (i < 113 || i > 207) {
				graphics.setColor(255, 114, 0);
			} else {
				graphics.setColor(255, 60, 0);
			}

			graphics.fillRect(i, 228, 1, 8);
		}

		// The full 320x240 clip is restored so that later drawing this frame is not cut to the
		// bar.
		graphics.setClip(0, 0, 320, 240);

		// The percentage is right-aligned to end at x=160, and iconImages[11] starts at that same
		// x.
		if (progress < 100) {
			drawNumber(graphics, 160, 229, progress, 1);
			graphics.drawImage(iconImages[11], 160, 229, 20);
			graphics.drawImage(loadingImages[1], 6, 207, 20);
		}
	}

	/**
	 * Before story step 28 nothing happens, including no message. A sale adds cost to both gold and exp.
	 * A purchase subtracts cost from gold and adds it to dayTime.
	 */
	public void adjustMoney(boolean sell, int cost) {
		if (storyStep < 28) {
			return;
		} else if (sell) {
			gold += cost;
			experience += cost;
			messageShown = true;
			message = new StringBuffer().append("卖出成功，获得金钱：").append(cost).toString();
		} else {
			gold -= cost;
			dayTime += cost;
			messageShown = true;
			message = new StringBuffer().append("购买成功，花费金钱：").append(cost).toString();
		}
	}

	/**
	 * Each flag only goes from 0 to 1 and is never checked again once set. farmData must be
	 * non-null. Cases come in pairs with thresholds on tallies 0, 13 and 14, plus one on rank and
	 * one on gold.
	 */
	public void checkAchievements() {
		for (int i = 0; i < achievementDone.length; i++) {
			if (achievementDone[i] == 0)
				switch (i) {
				case 0:
					if (farmData.tallies[0] >= 30)
						achievementDone[i] = 1;

					break;
				case 1:
					if (farmData.tallies[0] >= 100)
						achievementDone[i] = 1;

					break;
				case 2:
					if (farmData.tallies[13] >= 10)
						achievementDone[i] = 1;

					break;
				case 3:
					if (farmData.tallies[13] >= 50)
						achievementDone[i] = 1;

					break;
				case 4:
					if (farmData.tallies[14] >= 10)
						achievementDone[i] = 1;

					break;
				case 5:
					if (farmData.tallies[14] >= 50)
						achievementDone[i] = 1;

					break;
				case 6:
					if (farmData.collectedCount == 15)
						achievementDone[i] = 1;

					break;
				case 7:
					if (gold >= 1000000)
						achievementDone[i] = 1;

					break;
				}
		}
	}

	// Advances the growth ticks of each planted plot and raises its next need
	public void updatePlots() {
		// Only planted plots with no pending need advance. Once a need is set, growth stops until
		// something clears index 3.
		for (int i = 0; i < cellGrid.length; i++) {
			if (cellGrid[i][0] > 0 && cellGrid[i][3] <= 0) {
				cellGrid[i][2]++;

				// Ticks are compared in units of 20 against the seed table cell for this crop and
				// stage. With a cell value of 3, the need appears on tick 60.
				if (cellGrid[i][2]
						/ 20
						>= Integer
								.parseInt(seedTable[cellGrid[i][0] + 4][4 + cellGrid[i][1]])) {
					// Crop types 1 and 2 get the upgrade need below stage 2, and types above 2 get
					// it below stage 3. Past that stage the harvest need is set instead.
					if ((cellGrid[i][1] < 2 && cellGrid[i][0] < 3)
							|| (cellGrid[i][1] < 3 && cellGrid[i][0] > 2)) {
						cellGrid[i][3] = 4;
						addMessage("菜地有升级的需求啦！", 0, 0);
					} else {
						cellGrid[i][3] = 1;
						addMessage("菜地有收获的需求啦！", 0, 0);
					}

					// The counter restarts at 0 after each need. If a stage's threshold is 800
					// ticks or fewer, the reset comes first and the 800-tick event can never fire
					// for it.
					cellGrid[i][2] = 0;
				} else if (cellGrid[i][2] % 800 == 0) {
					triggerPlotEvent(i);
				}
			}
		}
	}

	/**
	 * abs of a remainder by 100 lies in 0..99, so codes 3 and 5 are each chosen with even odds.
	 */
	public void triggerPlotEvent(int plotId) {
		if (Math.abs(random.nextInt() % 100) < 50) {
			cellGrid[plotId][3] = 3;
			addMessage("菜地有浇水的需求啦！", 0, 0);
		} else {
			cellGrid[plotId][3] = 5;
			addMessage("菜地有杀虫的需求啦！", 0, 0);
		}
	}

	// Record 1 holds the full game state, record 2 the slot table, record 3 the plots only
	public void saveData(int id) {
		// Each id builds a separate byte array and writeRecord stores it under the same id. The
		// streams are closed only when no exception occurs. Record 1 reads farmData fields, so it
		// needs a player.

		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);
			int i;

			switch (id) {
			case 1:
				dataOut.writeInt(level);
				dataOut.writeInt(gold);
				dataOut.writeInt(experience);
				dataOut.writeInt(dayTime);
				dataOut.writeInt(taskIndex);

				for (i = 0; i < bonusStats.length; i++)
					dataOut.writeInt(bonusStats[i]);

				dataOut.writeInt(storyStep);
				dataOut.writeInt(year);
				dataOut.writeInt(month);
				dataOut.writeInt(dayOfMonth);
				dataOut.writeInt(selectedSlot);
				dataOut.writeInt(hour);
				dataOut.writeInt(minute);
				dataOut.writeInt(farmData.stamina);
				dataOut.writeInt(farmData.staminaMax);
				dataOut.writeInt(farmData.unlockedStorageRows);
				dataOut.writeInt(farmData.unlockedBagRows);
				dataOut.writeInt(farmData.buildingCount);
				dataOut.writeInt(farmData.collectedCount);

				for (i = 0; i < farmData.tallies.length; i++)
					dataOut.writeInt(farmData.tallies[i]);

				for (i = 0; i < farmData.stockLevels.length; i++)
					dataOut.writeInt(farmData.stockLevels[i]);

				for (i = 0; i < achievementDone.length; i++)
					dataOut.writeInt(achievementDone[i]);

				// Each item list is written as a count followed by id/count pairs, so a reader
				// knows how many pairs follow.
				dataOut.writeInt(farmData.bagItems.size());

				ItemCount item;
				for (i = 0; i < farmData.bagItems.size(); i++) {
					item = (ItemCount) farmData.bagItems.elementAt(i);
					dataOut.writeInt(item.id);
					dataOut.writeInt(item.count);
				}

				dataOut.writeInt(farmData.storageItems.size());

				for (i = 0; i < farmData.storageItems.size(); i++) {
					item = (ItemCount) farmData.storageItems.elementAt(i);
					dataOut.writeInt(item.id);
					dataOut.writeInt(item.count);
				}

				// The world's data sits between the player data and the plot data, so any reader
				// must read it in exactly this order.
				GameController.instance.ranch.writeObjects(dataOut);
				GameController.instance.ranch.writePositions(dataOut);
				GameController.instance.ranch.writeFlags(dataOut);
				GameController.instance.ranch.writeTimers(dataOut);
				dataOut.writeInt(minLevel);
				dataOut.writeInt(cols);

				// Plots are written row by row, using row 0's length for every row: 9×5 = 45 ints.
				for (i = 0; i < cellGrid.length; i++) {
					for (int j = 0; j < cellGrid[0].length; j++)
						dataOut.writeInt(cellGrid[i][j]);
				}

				for (i = 0; i < counters.length; i++)
					dataOut.writeInt(counters[i]);

				break;
			case 2:

				// Unless changed was set, entries 0 and 4 are zeroed in memory before writing.
				// changed is cleared afterwards, so the next save zeroes them again.
				if (!changed) {
					slots[0] = 0;
					slots[4] = 0;
				}

				for (i = 0; i < slots.length; i++)
					dataOut.writeInt(slots[i]);

				changed = false;
				break;
			case 3:
				// Record 3 repeats the plot part of record 1, so it can be written without the
				// player data.
				dataOut.writeInt(minLevel);
				dataOut.writeInt(cols);

				for (i = 0; i < cellGrid.length; i++) {
					for (int j = 0; j < cellGrid[0].length; j++)
						dataOut.writeInt(cellGrid[i][j]);
				}

				for (i = 0; i < counters.length; i++)
					dataOut.writeInt(counters[i]);

				break;
			}

			byte[] data = byteOut.toByteArray();
			GameController.instance.recordStore.writeRecord(id, data, 0, data.length);
			data = null;
			dataOut.close();
			byteOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


/*
 * Holds one farm session's state and draws its overlay panels. Saved records from GameController.instance.recordStore are
 * read into fields and into farmData: record 1 holds progress, inventory and world data, and
 * record 2 holds exchange slots. An item and product catalogue is parsed from /all.map. Per-frame
 * draw methods animate a popup, a striped curtain and sliding storage and bag grids. The storage
 * and bag grids share slideOffset, panelImages, selectSprite and the quantity fields, so only one
 * should be open at a time. loadMapData must run before loadState reads record 1 with inventory,
 * because saved items are looked up in itemTable.
 */

    /**
     * A record holding exactly the one-character text "0" is the empty marker written by
     * clearSaved; any other content counts as saved data.
     */
    public boolean hasSavedData() {
        byte[] data = GameController.instance.recordStore.readRecord(1);
        return !new String(data, 0, data.length).equals("0");
    }

    public void clearSaved() {
        byte[] bytes = "0".getBytes();
        GameController.instance.recordStore.writeRecord(1, bytes, 0, bytes.length);
    }

    /**
     * The reads must follow the writer's field order exactly, because DataInputStream has no field
     * markers. On freshStart most farm progress is read and thrown away, but the player fields,
     * achievements and world sections are still applied. Any exception is printed and swallowed,
     * which can leave fields partly updated.
     */
    public void loadState(int recordId) {
        try {
            byte[] data = GameController.instance.recordStore.readRecord(recordId);
            if (!new String(data, 0, data.length).equals("0")) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(byteStream);
                switch (recordId) {
                    case 1:
                        // Covers level, gold, experience, dayTime, taskIndex, the three
                        // bonusStats and seven more ints: 5 + 3 + 7 = 15 reads in both branches.
                        if (freshStart) {
                            // Values are read and discarded so the stream stays aligned.
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            for (int i2 = 0; i2 < bonusStats.length; i2++) {
                                input.readInt();
                            }
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                        } else {
                            level = input.readInt();
                            gold = input.readInt();
                            experience = input.readInt();
                            dayTime = input.readInt();
                            taskIndex = input.readInt();
                            for (int i2 = 0; i2 < bonusStats.length; i2++) {
                                bonusStats[i2] = input.readInt();
                            }
                            storyStep = input.readInt();
                            year = input.readInt();
                            month = input.readInt();
                            dayOfMonth = input.readInt();
                            selectedSlot = input.readInt();
                            hour = input.readInt();
                            minute = input.readInt();
                        }
                        // These player fields and the arrays below are loaded whether or not
                        // freshStart is set.
                        farmData.stamina = input.readInt();
                        farmData.staminaMax = input.readInt();
                        farmData.unlockedStorageRows = input.readInt();
                        farmData.unlockedBagRows = input.readInt();
                        farmData.buildingCount = input.readInt();
                        farmData.collectedCount = input.readInt();
                        // The in-memory array lengths decide how many ints are consumed, so
                        // resizing tallies, stockLevels or achievementDone shifts every later
                        // field in the record.
                        for (int i2 = 0; i2 < farmData.tallies.length; i2++) {
                            farmData.tallies[i2] = input.readInt();
                        }
                        for (int i2 = 0; i2 < farmData.stockLevels.length; i2++) {
                            farmData.stockLevels[i2] = input.readInt();
                        }
                        for (int i2 = 0; i2 < achievementDone.length; i2++) {
                            achievementDone[i2] = input.readInt();
                        }
                        // Bag and storage are each stored as a count followed by (id, count)
                        // pairs. Here the pairs are consumed without use.
                        if (freshStart) {
                            int bagItemCount = input.readInt();
                            for (int i2 = 0; i2 < bagItemCount; i2++) {
                                input.readInt();
                                input.readInt();
                            }
                            int storageItemCount = input.readInt();
                            for (int i2 = 0; i2 < storageItemCount; i2++) {
                                input.readInt();
                                input.readInt();
                            }
                        } else {
                            int bagItemCount = input.readInt();
                            // Bag entries are the catalogue objects from itemTable themselves, so
                            // the saved count is written onto the shared table entry.
                            farmData.bagItems = new Vector<>();
                            for (int i2 = 0; i2 < bagItemCount; i2++) {
                                // Formatting the id as decimal text and parsing it back yields an
                                // Integer equal to the keys that parseItems stored.
                                ItemCount item = (ItemCount) itemTable.get(Integer.valueOf(new StringBuffer().append("")
                                        .append(input.readInt()).toString()));
                                item.count = input.readInt();
                                farmData.bagItems.addElement(item);
                            }
                            int storageItemCount = input.readInt();
                            farmData.storageItems = new Vector<>();
                            for (int i2 = 0; i2 < storageItemCount; i2++) {
                                ItemCount item = (ItemCount) itemTable.get(Integer.valueOf(new StringBuffer().append("")
                                        .append(input.readInt()).toString()));
                                // Storage entries are copies so their counts stay separate from the shared table entry.
                                ItemCount copy = new ItemCount();
                                copy.id = item.id;
                                copy.icon = item.icon;
                                copy.nameImage = item.nameImage;
                                copy.count = item.count;
                                copy.price = item.price;
                                copy.name = item.name;
                                copy.description = item.description;
                                // Replaces the catalogue count copied just above with the saved
                                // stack size.
                                copy.count = input.readInt();
                                farmData.storageItems.addElement(copy);
                            }
                        }
                        // The world sections sit between the inventory and the grid in the record,
                        // and they are read in this order in both modes.
                        GameController.instance.pauseScreen.readCrops(input);
                        GameController.instance.pauseScreen.readAnimals(input);
                        GameController.instance.pauseScreen.readBuildings(input);
                        GameController.instance.pauseScreen.readTasks(input);
                        // On freshStart the header ints, the grid and the counters are skipped,
                        // and the case ends early.
                        if (freshStart) {
                            input.readInt();
                            input.readInt();
                            for (int i2 = 0; i2 < cellGrid.length; i2++) {
                                for (int i3 = 0; i3 < cellGrid[0].length; i3++) {
                                    input.readInt();
                                }
                            }
                            for (int i2 = 0; i2 < counters.length; i2++) {
                                input.readInt();
                            }
                            break;
                        }
                        minLevel = input.readInt();
                        cols = input.readInt();
                        // Reads cellGrid row by row, with each row's width taken from row 0.
                        for (int i2 = 0; i2 < cellGrid.length; i2++) {
                            for (int i3 = 0; i3 < cellGrid[0].length; i3++) {
                                cellGrid[i2][i3] = input.readInt();
                            }
                        }
                        for (int i2 = 0; i2 < counters.length; i2++) {
                            counters[i2] = input.readInt();
                        }
                        break;
                    case 2:
                        // Each pending bundle adds one call each for items 43, 44 and 45 with
                        // argument 3; for example, a stored 2 gives six addItem calls. Both
                        // trailing entries are zeroed in memory after being applied.
                        for (int i2 = 0; i2 < slots.length; i2++) {
                            slots[i2] = input.readInt();
                        }
                        // The last two entries hold pending gold and pending item bundles.
                        if (slots[slots.length - 2] != 0) {
                            gold += slots[slots.length - 2];
                            slots[slots.length - 2] = 0;
                        }
                        if (slots[slots.length - 1] != 0) {
                            for (int i2 = 0; i2 < slots[slots.length - 1]; i2++) {
                                farmData.addItem(43, 3);
                                farmData.addItem(44, 3);
                                farmData.addItem(45, 3);
                            }
                            slots[slots.length - 1] = 0;
                        }
                        break;
                    default:
                        break;
                }
                // The stream is closed only on the non-empty path; an exception before this point
                // skips the close.
                input.close();
                byteStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records what the next popup will show. Opening it is left to the caller setting
     * popupVisible and popupOpening, which drawPopup then animates.
     */
    public void setPopup(int leftIcon, int rightIcon, int popupTargetHeight, boolean popupFlag) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.popupTargetHeight = popupTargetHeight;
        this.popupFlag = popupFlag;
    }

    /**
     * Called once per frame. While opening, the height grows 7 px per frame up to
     * popupTargetHeight and the icon offset grows up to 38. For a target of 70, the height reaches
     * it in 10 frames and popupOpen turns true. The offset goes 7, 14, 35, then 42, which is
     * clamped to 38. While closing, both shrink by 7, and popupVisible drops only once the height
     * hits 0.
     */
    public void drawPopup(Graphics graphics, int offsetY) {
        if (popupVisible) {
            if (popupOpening) {
                if (popupHeight < popupTargetHeight) {
                    popupHeight += 7;
                    if (popupHeight >= popupTargetHeight) {
                        popupHeight = popupTargetHeight;
                        popupOpen = true;
                    }
                }
                if (popupOffset < 38) {
                    popupOffset += 7;
                    if (popupOffset >= 38) {
                        popupOffset = 38;
                    }
                }
            } else {
                // popupOpen clears at the very start of closing, so input gated on it stops at
                // once.
                popupOpen = false;
                if (popupOffset > 0) {
                    popupOffset -= 7;
                    if (popupOffset <= 0) {
                        popupOffset = 0;
                    }
                }
                if (popupHeight > 0) {
                    popupHeight -= 7;
                    if (popupHeight <= 0) {
                        popupHeight = 0;
                        popupVisible = false;
                    }
                }
            }
            paintFrame(graphics, 0, 120 + offsetY - popupHeight / 2, popupHeight, 240);
            drawPopupIcons(graphics, leftIcon, rightIcon, popupOffset);
        }
    }

    /**
     * Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the left bubble hugs x 0 and the right
     * one hugs x 320. Each portrait sits 16 px above its bubble's bottom edge. A negative icon
     * index hides that side.
     */
    public void drawPopupIcons(Graphics graphics, int leftIcon, int rightIcon, int offset) {
        if (leftIcon >= 0) {
            graphics.drawImage(frameImages[1], 0, 284 - offset - bobOffsets[bobIndex] + 4, 36);
            graphics.drawImage(portraitImages[leftIcon], 10, 284 - offset - 16 - bobOffsets[bobIndex] + 4, 36);
        }
        if (rightIcon >= 0) {
            graphics.drawImage(frameImages[1], 320, 284 - offset - bobOffsets[bobIndex] + 4, 40);
            graphics.drawImage(portraitImages[rightIcon], 310, 284 - offset - 16 - bobOffsets[bobIndex] + 4, 40);
        }
        // The bob phase advances once per call, so its speed follows the frame rate. It advances
        // even when both icons are hidden.
        bobIndex++;
        if (bobIndex > bobOffsets.length - 1) {
            bobIndex = 0;
        }
    }

    /**
     * Draws 25 black 5-px strips every 10 px. The left strips grow from x 0 and the right ones
     * from x 320, shifted 5 px down so that the two sets interleave. The width changes by 20 after
     * drawing, so each frame shows the previous width. Opening from 0 finishes when the width
     * reaches 380, after 19 frames. Closing finishes at 0 or below, and only closing sets
     * tutorialEnabled.
     */
    public boolean drawCurtain(Graphics graphics, boolean closing) {
        tutorialEnabled = false;
        boolean finished = false;
        graphics.setColor(0);
        for (int i1 = 0; i1 < 25; i1++) {
            graphics.fillRect(0, 10 * i1, curtainWidth, 5);
            graphics.fillRect(320 - curtainWidth, 5 + 10 * i1, curtainWidth, 5);
        }
        if (closing) {
            curtainWidth -= 20;
            if (curtainWidth <= 0) {
                finished = true;
                tutorialEnabled = true;
            }
        } else {
            curtainWidth += 20;
            if (curtainWidth >= 380) {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * The map text holds two brace-delimited blocks, items first and then products. Each block
     * ends at the first closing brace after it starts, so nested braces are not supported.
     */
    public void loadMapData() {
        String text = TextUtils.readResource("/all.map");
        int itemStart = text.indexOf("{");
        int itemEnd = text.indexOf("}", itemStart);
        parseItems(text.substring(itemStart + 1, itemEnd));
        int productStart = text.indexOf("{", itemEnd + 1);
        parseProducts(text.substring(productStart + 1, text.indexOf("}", productStart + 1)));
    }

    /**
     * Rows are split on '#' and fields on '|' in the order id | icon | nameImage | name | price |
     * description. Parsing stops at the first blank row. A repeated id replaces the earlier entry,
     * and the finished table replaces itemTable as a whole.
     */
    private void parseItems(String text) {
        Tokenizer rows = new Tokenizer(text, "#");
        Hashtable hashtable = new Hashtable<>();
        while (rows.hasMoreTokens()) {
            String row = rows.nextToken();
            if (row.trim().length() == 0) {
                break;
            }
            ItemCount item = new ItemCount();
            Tokenizer fields = new Tokenizer(row, "|");
            item.id = Integer.parseInt(fields.nextToken().trim());
            item.icon = Integer.parseInt(fields.nextToken().trim());
            item.nameImage = Integer.parseInt(fields.nextToken().trim());
            item.name = fields.nextToken().trim();
            item.price = Integer.parseInt(fields.nextToken().trim());
            item.description = fields.nextToken().trim();
            hashtable.put(new Integer(item.id), item);
        }
        itemTable = hashtable;
        Player.itemTable = hashtable;
    }

    /**
     * Same row format as items but without the description field, and the finished table replaces
     * productTable.
     */
    private void parseProducts(String text) {
        Tokenizer rows = new Tokenizer(text, "#");
        Hashtable hashtable = new Hashtable<>();
        while (rows.hasMoreTokens()) {
            String row = rows.nextToken();
            if (row.trim().length() == 0) {
                break;
            }
            Product product = new Product();
            Tokenizer fields = new Tokenizer(row, "|");
            product.id = Integer.parseInt(fields.nextToken().trim());
            product.icon = Integer.parseInt(fields.nextToken().trim());
            product.nameImage = Integer.parseInt(fields.nextToken().trim());
            product.name = fields.nextToken().trim();
            product.price = Integer.parseInt(fields.nextToken().trim());
            hashtable.put(new Integer(product.id), product);
        }
        productTable = hashtable;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as intersecting. For example,
     * (0,0,10,10) and (10,0,5,5) give true because 10 <= 0 + 10.
     */
    public boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    public void drawOverlay(Graphics graphics, int value) {}

    /**
     * Slot 3 is the panel header: kind 0 loads the storage image, kind 1 loads the bag image, and
     * any other kind leaves it null. A failed load is printed and leaves that slot and all later
     * slots null.
     */
    public void loadPanelImages(int kind) {
        try {
            panelImages = new Image[7];
            panelImages[0] = Image.createImage("/app/kuang1.png");
            panelImages[1] = Image.createImage("/app/kuang2.png");
            panelImages[2] = Image.createImage("/app/kuangzi.png");
            if (kind == 0) {
                panelImages[3] = Image.createImage("/app/cangku2.png");
            }
            if (kind == 1) {
                panelImages[3] = Image.createImage("/app/beibao.png");
            }
            panelImages[4] = Image.createImage("/app/name1.png");
            panelImages[5] = Image.createImage("/caidi/jiantou1.png");
            panelImages[6] = Image.createImage("/caidi/jiantou2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing panelImages makes the next drawStorage or drawBag rebuild selectSprite and reload
     * the images.
     */
    public void releasePanel() {
        panelBackground = null;
        selectSprite = null;
        panelImages = null;
    }

    /**
     * Called every frame. Opening adds 30 to slideOffset until it is clamped at 240, which takes 8
     * frames. Closing keeps subtracting while the value is still zero or more, so from 240 it
     * stops at -30. The cursor is reset to the first cell on every closing step.
     */
    public void drawStorage(Graphics graphics, boolean transferEnabled) {
        this.transferEnabled = transferEnabled;
        if (closing) {
            if (slideOffset >= 0) {
                slideOffset -= 30;
                storageRow = 0;
                storageCol = 0;
            }
        } else if (slideOffset < 240) {
            slideOffset += 30;
            if (slideOffset >= 240) {
                slideOffset = 240;
            }
        }
        // Images are loaded on first draw and reused until releasePanel. Kind 0 selects the
        // storage header.
        if (panelImages == null) {
            selectSprite = new AnimatedSprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
            loadPanelImages(0);
        }
        graphics.drawImage(panelImages[3], 319, -240 + slideOffset + storageY, 40);
        // Cells are 34 px square. Rows up to unlockedStorageRows use the first frame image, and
        // the remaining rows up to storageRows use the second.
        for (int i1 = 0; i1 < farmData.unlockedStorageRows; i1++) {
            for (int i2 = 0; i2 < storageCols; i2++) {
                graphics.drawImage(panelImages[0], 1 + i2 * 34, -240 + slideOffset + storageY + i1 * 34, 20);
            }
        }
        for (int row = farmData.unlockedStorageRows; row < storageRows; row++) {
            for (int i1 = 0; i1 < storageCols; i1++) {
                graphics.drawImage(panelImages[1], 1 + i1 * 34, -240 + slideOffset + storageY + row * 34, 20);
            }
        }
        // i1 counts grid cells across all items: column i1 % storageCols, row i1 / storageCols.
        // With a limit of 9, a count of 20 fills three cells showing 9, 9 and 2.
        int i1 = 0;
        int i2 = 0;
        for (int i3 = 0; i3 < farmData.storageItems.size(); i3++) {
            ItemCount item = (ItemCount) farmData.storageItems.elementAt(i3);
            int remaining = item.count;
            // A stack larger than the cell limit spills over into the following cells.
            do {
                graphics.drawImage(cropIcons[item.icon], 1 + i1 % storageCols * 34 + 17,
                        -240 + slideOffset + storageY + i1 / storageCols * 34 + 17, 3);
                if (remaining > storageStackMax) {
                    graphics.drawImage(iconImages[12], 1 + i1 % storageCols * 34 + 25,
                            -240 + slideOffset + storageY + i1 / storageCols * 34 + 24, 24);
                    drawNumber(graphics, 1 + i1 % storageCols * 34 + 30,
                            -240 + slideOffset + storageY + i1 / storageCols * 34 + 22, storageStackMax, 1);
                    remaining -= storageStackMax;
                    i1++;
                } else {
                    graphics.drawImage(iconImages[12], 1 + i1 % storageCols * 34 + 25,
                            -240 + slideOffset + storageY + i1 / storageCols * 34 + 24, 24);
                    drawNumber(graphics, 1 + i1 % storageCols * 34 + 30,
                            -240 + slideOffset + storageY + i1 / storageCols * 34 + 22, remaining, 1);
                    remaining = 0;
                }
            } while (remaining > 0);
            // Steps past the cell that held the final part of the stack, so the next item starts
            // in a fresh cell.
            i1++;
        }
        selectSprite.paint(graphics, 1 + storageCol * 34 + 17, -240 + slideOffset + storageY + storageRow * 34 + 17);
        selectSprite.nextFrame();
        // Anchor 17 is TOP|HCENTER, which centres the name strip at x 160 just below the last grid
        // row.
        graphics.drawImage(panelImages[2], 160, -240 + slideOffset + storageY + storageRows * 34, GameConstants.ANCHOR_TOP_CENTER);
        // Type 1 addresses storageItems and type 0 addresses bagItems. The cell index under the
        // cursor is mapped to a list index, and a negative result means an empty cell.
        int index = farmData.getItemAt(1, storageRow * storageCols + storageCol, true);
        if (index >= 0) {
            ItemCount item = (ItemCount) farmData.storageItems.elementAt(index);
            descriptionIndex = 6;
            descriptions[descriptionIndex] = item.description;
            graphics.setColor(16777215);
            graphics.drawImage(buildingImages[item.nameImage], 160,
                    -240 + slideOffset + storageY + storageRows * 34 + 21, 33);
        } else {
            descriptionIndex = 0;
        }
        // In state 1 the quantity panel slides right by 10 px per frame up to x 160. In any other
        // state it slides back. On reaching 0 it resets quantity and leaves quantity mode, which
        // unlocks cursor movement again.
        if (quantityMode == 1) {
            if (quantityState == 1) {
                if (quantityPanelX < 160) {
                    quantityPanelX += 10;
                } else {
                    quantityPanelX = 160;
                }
            } else if (quantityPanelX > 0) {
                quantityPanelX -= 10;
            } else {
                quantityPanelX = 0;
                quantity = 0;
                quantityMode = 0;
            }
            graphics.drawImage(panelImages[4], quantityPanelX, 120, GameConstants.ANCHOR_CENTER);
            drawNumberText(graphics, quantityPanelX, 125, quantity, 0);
            graphics.drawImage(panelImages[5], quantityPanelX - 40 - bobOffsets[bobIndex], 131, GameConstants.ANCHOR_CENTER);
            graphics.drawImage(panelImages[6], quantityPanelX + 40 + bobOffsets[bobIndex], 131, GameConstants.ANCHOR_CENTER);
        }
    }

    /**
     * Moves wrap around through all storageRows, including locked rows. They are ignored while a
     * quantity is being chosen.
     */
    public void storageUp() {
        if (quantityMode == 0) {
            if (storageRow > 0) {
                storageRow--;
            } else {
                storageRow = storageRows - 1;
            }
        }
    }

    public void storageDown() {
        if (quantityMode == 0) {
            if (storageRow < storageRows - 1) {
                storageRow++;
            } else {
                storageRow = 0;
            }
        }
    }

    /**
     * In quantity mode left lowers the amount, but not below 0, instead of moving the cursor.
     */
    public void storageLeft() {
        if (quantityMode == 1) {
            if (quantity > 0) {
                quantity--;
            }
            return;
        }
        if (storageCol > 0) {
            storageCol--;
        } else {
            storageCol = storageCols - 1;
        }
    }

    /**
     * The amount is capped both by quantityMax, which is the stack size, and by spaceFor for
     * the bag side (type 0). Reaching the transfer cap raises tip 67 instead.
     */
    public void storageRight() {
        if (quantityMode == 1) {
            if (quantity < quantityMax) {
                int index = farmData.getItemAt(1, storageRow * storageCols + storageCol, false);
                int limit = farmData.spaceFor(0, index, storageStackMax);
                if (quantity < limit) {
                    quantity++;
                } else {
                    actionReady = true;
                    actionCode = 67;
                }
            }
            return;
        }
        if (storageCol < storageCols - 1) {
            storageCol++;
        } else {
            storageCol = 0;
        }
    }

    /**
     * Works only when the last drawStorage allowed transfers. The first press on an occupied cell
     * opens quantity mode with the cell's count as the maximum. A second press with a positive
     * amount moves that many items from storage to the bag and sets state 2 so the panel slides
     * out. A press with an amount of 0 does nothing.
     */
    public void confirmStorage() {
        if (transferEnabled) {
            int index = farmData.getItemAt(1, storageRow * storageCols + storageCol, false);
            if (quantityMode == 0 && index >= 0) {
                quantityMode = 1;
                quantityState = 1;
                quantity = 0;
                quantityMax = farmData.getItemCount(1, index);
            } else if (quantityMode == 1 && quantityState == 1 && quantity > 0) {
                quantityState = 2;
                farmData.addItem(0, index, quantity);
                farmData.removeItem(1, index, quantity);
            }
            return;
        }
    }

    /**
     * Mirrors drawStorage for bagItems with the bag limits and the bag header image. The grid's
     * left edge is 70 + bagX = 3 instead of 1.
     */
    public void drawBag(Graphics graphics, boolean transferEnabled) {
        this.transferEnabled = transferEnabled;
        if (closing) {
            if (slideOffset >= 0) {
                slideOffset -= 30;
                bagRow = 0;
                bagCol = 0;
            }
        } else if (slideOffset < 240) {
            slideOffset += 30;
            if (slideOffset >= 240) {
                slideOffset = 240;
            }
        }
        if (panelImages == null) {
            selectSprite = new AnimatedSprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
            loadPanelImages(1);
        }
        for (int i1 = 0; i1 < farmData.unlockedBagRows; i1++) {
            for (int i2 = 0; i2 < bagCols; i2++) {
                graphics.drawImage(panelImages[0], 70 + bagX + i2 * 34, -240 + slideOffset + bagY + i1 * 34, 20);
            }
        }
        for (int row = farmData.unlockedBagRows; row < bagRows; row++) {
            for (int i1 = 0; i1 < bagCols; i1++) {
                graphics.drawImage(panelImages[1], 70 + bagX + i1 * 34, -240 + slideOffset + bagY + row * 34, 20);
            }
        }
        int i1 = 0;
        int i2 = 0;
        for (int i3 = 0; i3 < farmData.bagItems.size(); i3++) {
            ItemCount item = (ItemCount) farmData.bagItems.elementAt(i3);
            int remaining = item.count;
            // A stack larger than the cell limit spills over into the following cells.
            do {
                graphics.drawImage(cropIcons[item.icon], 70 + bagX + i1 % bagCols * 34 + 17,
                        -240 + slideOffset + bagY + i1 / bagCols * 34 + 17, 3);
                if (remaining > bagStackMax) {
                    graphics.drawImage(iconImages[12], 70 + bagX + i1 % bagCols * 34 + 25,
                            -240 + slideOffset + bagY + i1 / bagCols * 34 + 24, 24);
                    drawNumber(graphics, 70 + bagX + i1 % bagCols * 34 + 30,
                            -240 + slideOffset + bagY + i1 / bagCols * 34 + 22, bagStackMax, 1);
                    remaining -= bagStackMax;
                    i1++;
                } else {
                    graphics.drawImage(iconImages[12], 70 + bagX + i1 % bagCols * 34 + 25,
                            -240 + slideOffset + bagY + i1 / bagCols * 34 + 24, 24);
                    drawNumber(graphics, 70 + bagX + i1 % bagCols * 34 + 30,
                            -240 + slideOffset + bagY + i1 / bagCols * 34 + 22, remaining, 1);
                    remaining = 0;
                }
            } while (remaining > 0);
            i1++;
        }
        selectSprite.paint(graphics, 70 + bagX + bagCol * 34 + 17, -240 + slideOffset + bagY + bagRow * 34 + 17);
        selectSprite.nextFrame();
        graphics.drawImage(panelImages[2], 160, -240 + slideOffset + bagY + bagRows * 34, GameConstants.ANCHOR_TOP_CENTER);
        // Looks up bag (type 0) contents under the cursor to show its name and description.
        int index = farmData.getItemAt(0, bagRow * bagCols + bagCol, true);
        if (index >= 0) {
            ItemCount item = (ItemCount) farmData.bagItems.elementAt(index);
            descriptionIndex = 6;
            descriptions[descriptionIndex] = item.description;
            graphics.setColor(16777215);
            graphics.drawImage(buildingImages[item.nameImage], 160, -240 + slideOffset + bagY + bagRows * 34 + 21, 33);
        } else {
            descriptionIndex = 0;
        }
        // The same slide-in and slide-out cycle as the storage quantity panel, which shares its
        // fields.
        if (quantityMode == 1) {
            if (quantityState == 1) {
                if (quantityPanelX < 160) {
                    quantityPanelX += 10;
                } else {
                    quantityPanelX = 160;
                }
            } else if (quantityPanelX > 0) {
                quantityPanelX -= 10;
            } else {
                quantity = 0;
                quantityPanelX = 0;
                quantityMode = 0;
            }
            graphics.drawImage(panelImages[4], quantityPanelX, 120, GameConstants.ANCHOR_CENTER);
            drawNumberText(graphics, quantityPanelX, 125, quantity, 0);
            graphics.drawImage(panelImages[5], quantityPanelX - 40 - bobOffsets[bobIndex], 131, GameConstants.ANCHOR_CENTER);
            graphics.drawImage(panelImages[6], quantityPanelX + 40 + bobOffsets[bobIndex], 131, GameConstants.ANCHOR_CENTER);
        }
    }

    /**
     * Moves wrap through all bagRows and are blocked while quantity mode is active.
     */
    public void bagUp() {
        if (quantityMode == 0) {
            if (bagRow > 0) {
                bagRow--;
            } else {
                bagRow = bagRows - 1;
            }
        }
    }

    public void bagDown() {
        if (quantityMode == 0) {
            if (bagRow < bagRows - 1) {
                bagRow++;
            } else {
                bagRow = 0;
            }
        }
    }

    /**
     * In quantity mode left lowers the amount, but not below 0, instead of moving the cursor.
     */
    public void bagLeft() {
        if (quantityMode == 1) {
            if (quantity > 0) {
                quantity--;
            }
            return;
        }
        if (bagCol > 0) {
            bagCol--;
        } else {
            bagCol = bagCols - 1;
        }
    }

    /**
     * The amount is capped by quantityMax and by spaceFor toward storage (type 1) with the
     * bag stack limit. Hitting the cap raises tip 66.
     */
    public void bagRight() {
        if (quantityMode == 1) {
            if (quantity < quantityMax) {
                int index = farmData.getItemAt(0, bagRow * bagCols + bagCol, false);
                int limit = farmData.spaceFor(1, index, bagStackMax);
                if (quantity < limit) {
                    quantity++;
                } else {
                    actionReady = true;
                    actionCode = 66;
                }
            }
            return;
        }
        if (bagCol < bagCols - 1) {
            bagCol++;
        } else {
            bagCol = 0;
        }
    }

/*
 * Runs a farm screen's HUD, in-game calendar, mailbox and slide-up item menu, all sharing this
 * object's fields. tickClock counts minutes, hours, 30-day months and years, and advanceDay jumps
 * to the next morning and refills stamina. addMessage puts new mail first; paintMailPanel draws
 * and animates the list and the detail view, while scrollUp, scrollDown and deleteMessage change
 * selectedMail, firstVisible and mailState between frames. slidePopup moves the item menu,
 * paintPopPanel draws its pages with popupPage and popupRow as the selection, and updateTurn
 * acts on the chosen inventory slot. The paint methods load their own images when needed, except
 * paintHud, which needs loadStatusImages, frameImages and iconImages set up first.
 */

    public Image frameBorderImages[];
    /**
     * Advances by 2 per page, together with firstLine; paging stops once it reaches lineTotal - 2.
     */
    int pageIndex;
    int speakerX;
    /**
     * Animal updates only progress on calls where this equals 19.
     */
    int lastTick;
    boolean alarmFired;
    /**
     * True while a dialogue entry is on screen; showTexts and showTextAt set it, and onDialogKey
     * clears it when the queue runs dry or key 48 is pressed.
     */
    public boolean dialogueOpen;
    public int pickedId;
    public boolean toggled;
    int count;

    /**
     * One mail message: status selects its icons (set to 1 once opened), height 1 draws an extra
     * marker, and year, month and day record the game date it arrived on.
     */
    class MailEntry
    {

	String label;
	int status;
	int height;
	int year;
	int month;
	int day;
    }

    /**
     * Acts on the item in inventory 0 at index bagRow * bagCols + bagCol (with bagCols
     * 5, bagRow 1 and bagCol 2 that is index 7), in a mode chosen first by active, then by
     * GameController.instance.lastScreen.
     */
    public void updateTurn()
    {
	if (transferEnabled)
	{
	    // While active a two-step exchange runs: the first call with a valid item (i >= 0) stores
	    // its value in quantityMax and zeroes quantity; a later call with quantity above zero moves that
	    // many from inventory 0 to inventory 1.
	    int i = farmData.getItemAt(0, bagRow * bagCols + bagCol, false);
	    if (quantityMode == 0 && i >= 0)
	    {
		quantityMode = 1;
		quantityState = 1;
		quantity = 0;
		quantityMax = farmData.getItemCount(0, i);
	    }
	    else if (quantityMode == 1 && quantityState == 1 && quantity > 0)
	    {
		// Stage 2 stops further transfers, since this branch needs stage 1.
		quantityState = 2;
		farmData.addItem(1, i, quantity);
		farmData.removeItem(0, i, quantity);
	    }
	    return;
	}
	// In gameState 2, ids 46 to 54 open confirm dialog 1 when cols is positive and otherwise
	// report code 68; any other id reports code 35.
	if (GameController.instance.lastScreen == 2)
	{
	    pickedId = farmData.getItemAt(0, bagRow * bagCols + bagCol, false);
	    if (pickedId >= 46 && pickedId <= 54)
	    {
		if (cols > 0)
		{
		    confirmVisible = true;
		    confirmIndex = 1;
		} else
		{
		    actionReady = true;
		    actionCode = 68;
		}
	    } else
	    {
		actionReady = true;
		actionCode = 35;
	    }
	    return;
	}
	// Otherwise ids 12 to 16 are used up one at a time and restore 10, 30, 50, 80 or 100 percent
	// of staminaMax to stamina.
	int j = farmData.getItemAt(0, bagRow * bagCols + bagCol, false);
	if (j >= 12 && j <= 16)
	{
	    farmData.removeItem(0, j, 1);
	    // Integer maths: with max 120, id 13 adds 120 * 30 / 100 = 36; with max 15, id 12 adds 1.
	    if (j == 12)
		farmData.stamina += farmData.staminaMax * 10 / 100;
	    else
	    if (j == 13)
		farmData.stamina += farmData.staminaMax * 30 / 100;
	    else
	    if (j == 14)
		farmData.stamina += farmData.staminaMax * 50 / 100;
	    else
	    if (j == 15)
		farmData.stamina += farmData.staminaMax * 80 / 100;
	    else
		farmData.stamina += farmData.staminaMax * 100 / 100;
	    // Clamps so a large restore never leaves current above max.
	    if (farmData.stamina > farmData.staminaMax)
		farmData.stamina = farmData.staminaMax;
	    // Code 64 is signalled only when an item was used; other ids leave actionReady as it was.
	    actionReady = true;
	    actionCode = 64;
	}
    }

    /**
     * paintHud draws calendarImages[0] without loading it, so this must run first; on failure the
     * stack trace prints and the entry stays null.
     */
    public void loadStatusImages()
    {
	try
	{
	    calendarImages = new Image[1];
	    calendarImages[0] = Image.createImage("/statu/zhuangtaitiao.png");
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    // Returns the kind of day (0, 1 or 2) for the given day of the current month.
    public int classifyEvent(int i)
    {
	int j = 0;
	// Months outside 1 to 12 match no case and give 0; within a month, listed days take one value
	// and all others the alternative, e.g. month 2 day 29 gives 1 and day 3 gives 2.
	switch (month)
	{
	case 1:
	    if (i == 4 || i == 5 || i == 11 || i == 19 || i == 25 || i == 26)
		j = 0;
	    else
		j = 2;
	    break;

	case 2:
	    if (i == 1 || i == 2 || i == 13 || i == 14 || i == 22 || i == 27 || i == 28)
		j = 0;
	    else
	    if (i == 29 || i == 30)
		j = 1;
	    else
		j = 2;
	    break;

	case 3:
	    if (i == 2 || i == 7 || i == 8 || i == 16 || i == 17 || i == 18 || i == 26)
		j = 1;
	    else
		j = 0;
	    break;

	case 4:
	    if (i == 1 || i == 2 || i == 10 || i == 16 || i == 17 || i == 22 || i == 25 || i == 30)
		j = 1;
	    else
		j = 0;
	    break;

	case 5:
	    if (i == 7 || i == 10 || i == 12 || i == 13 || i == 19 || i == 24 || i == 25)
		j = 1;
	    else
		j = 0;
	    break;

	case 6:
	    if (i == 5 || i == 6 || i == 14 || i == 23)
		j = 1;
	    else
		j = 0;
	    break;

	case 7:
	    if (i == 1 || i == 10 || i == 21)
		j = 1;
	    else
		j = 0;
	    break;

	case 8:
	    if (i == 9 || i == 23 || i == 29 || i == 30)
		j = 1;
	    else
		j = 0;
	    break;

	case 9:
	    if (i == 6 || i == 7 || i == 12 || i == 13 || i == 20 || i == 21 || i == 30)
		j = 0;
	    else
		j = 1;
	    break;

	case 10:
	    if (i == 1 || i == 2 || i == 10 || i == 19 || i == 29 || i == 30)
		j = 0;
	    else
		j = 1;
	    break;

	case 11:
	    if (i == 5 || i == 12 || i == 20 || i == 29 || i == 30)
		j = 0;
	    else
		j = 1;
	    break;

	case 12:
	    if (i == 6 || i == 16 || i == 17 || i == 18 || i == 19 || i == 29)
		j = 0;
	    else
		j = 2;
	    break;
	}
	return j;
    }

    public void paintHud(Graphics g)
    {
	// Anchors are MIDP Graphics flags: 20 is TOP|LEFT and 17 is TOP|HCENTER.
	g.drawImage(calendarImages[0], 0, 0, 20);
	g.drawImage(frameImages[2], 39, 23, GameConstants.ANCHOR_TOP_CENTER);
	drawNumberText(g, 48, 26, gold, 0);
	// Shows current over max, with the separator icon between the two numbers.
	drawNumber(g, 64, 6, farmData.stamina, 1);
	g.drawImage(iconImages[10], 64, 6, 20);
	drawNumberText(g, 71, 6, farmData.staminaMax, 1);
	g.setColor(255, 168, 0);
	// The bar is 40 pixels wide when stamina equals staminaMax; stamina 30 of staminaMax 120 gives 10 pixels.
	g.fillRect(49, 15, 40 * farmData.stamina / farmData.staminaMax, 4);
	drawNumber(g, 273, 6, year, 0);
	// One-digit fields get a 0 drawn 7 pixels to the left so they read as two digits, e.g. month 3
	// shows 03.
	if (month > 9)
	{
	    drawNumber(g, 295, 6, month, 0);
	} else
	{
	    drawNumber(g, 288, 6, 0, 0);
	    drawNumber(g, 295, 6, month, 0);
	}
	if (dayOfMonth > 9)
	{
	    drawNumber(g, 316, 6, dayOfMonth, 0);
	} else
	{
	    drawNumber(g, 309, 6, 0, 0);
	    drawNumber(g, 316, 6, dayOfMonth, 0);
	}
	// Second row shows the time, hour then minute.
	if (hour > 9)
	{
	    drawNumber(g, 295, 26, hour, 0);
	} else
	{
	    drawNumber(g, 288, 26, 0, 0);
	    drawNumber(g, 295, 26, hour, 0);
	}
	if (minute > 9)
	{
	    drawNumberText(g, 300, 26, minute, 0);
	} else
	{
	    drawNumberText(g, 300, 26, 0, 0);
	    drawNumberText(g, 307, 26, minute, 0);
	}
    }

    // Advances the in-game clock by one minute every 20 ticks.
    public void tickClock()
    {
	// An open dialog pauses the clock entirely; lastTick keeps its count.
	if (dialogueOpen)
	    return;
	lastTick++;
	// At 20 calls per minute an in-game hour takes 1200 calls; each unit rolls into the next:
	// minute 59 to 0, hour 23 to 0, day 30 to 1, month 12 to 1.
	if (lastTick >= 20)
	{
	    lastTick = 0;
	    minute++;
	    if (minute > 59)
	    {
		minute = 0;
		hour++;
		if (hour > 23)
		{
		    hour = 0;
		    dayOfMonth++;
		    // A new day clears the selected slot.
		    selectedSlot = -1;
		    if (dayOfMonth > 30)
		    {
			dayOfMonth = 1;
			month++;
			if (month > 12)
			{
			    month = 1;
			    year++;
			}
			// Only at a month change in gameState 1: taskIndex 12 or 13 with updateTaskProgress(2,
			// 0, 0) returning 2 opens dialog 4 and sets alarmFired.
			if (GameController.instance.lastScreen == 1)
			{
			    if (taskIndex == 12 && updateTaskProgress(2, 0, 0) == 2)
			    {
				confirmVisible = true;
				confirmIndex = 4;
				alarmFired = true;
			    }
			    if (taskIndex == 13 && updateTaskProgress(2, 0, 0) == 2)
			    {
				confirmVisible = true;
				confirmIndex = 4;
				alarmFired = true;
			    }
			}
		    }
		}
	    }
	    // Checked on every minute step, not only at rollovers: moves the story step from 103 to 104 and
	    // raises eventFlag, after which the step no longer matches 103.
	    if (GameController.instance.lastScreen == 1 && taskIndex == 13 && storyStep == 103 && updateTaskProgress(2, 0, 0) == 1)
	    {
		storyStep = 104;
		eventFlag = true;
	    }
	}
    }

    /**
     * Skips to 07:01 on the next day with the same month and year rollover as tickClock, but
     * without its month-end event checks, and refills stamina to staminaMax.
     */
    public void advanceDay()
    {
	hour = 7;
	minute = 1;
	dayOfMonth++;
	selectedSlot = -1;
	if (dayOfMonth > 30)
	{
	    dayOfMonth = 1;
	    month++;
	    if (month > 12)
	    {
		month = 1;
		year++;
	    }
	}
	farmData.stamina = farmData.staminaMax;
    }

    public void loadMailImages()
    {
	try
	{
	    // Fills indices 0 to 18 from files numbered 1 to 19; an exception stops the loop and
	    // leaves later entries null.
	    mailImages = new Image[19];
	    for (int i = 0; i < 19; i++)
		mailImages[i] = Image.createImage((new StringBuffer()).append("/youjian/yj").append(i + 1).append(".png").toString());

	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    public void setMessageStatus(int i, int j)
    {
	// Indices at or past the end are ignored.
	if (mails.size() > i)
	{
	    MailEntry mailentry = (MailEntry)mails.elementAt(i);
	    mailentry.status = j;
	    mails.setElementAt(mailentry, i);
	}
    }

    /**
     * Inserts the new entry at the front, so index 0 is always the newest, and stamps it with the
     * current game date.
     */
    public void addMessage(String s, int i, int j)
    {
	hasNewMail = true;
	MailEntry mailentry = new MailEntry();
	mailentry.label = s;
	mailentry.status = i;
	mailentry.height = j;
	mailentry.year = year;
	mailentry.month = month;
	mailentry.day = dayOfMonth;
	// Appending first grows the vector by one, so the shift below has room.
	mails.addElement(mailentry);
	// Shifts entries one place toward the end, starting from the back so nothing is overwritten
	// before it is copied: [A, B] becomes [A, B, C], then [A, A, B], and setting index 0 gives [C,
	// A, B].
	for (int k = mails.size() - 2; k >= 0; k--)
	{
	    MailEntry shifted = (MailEntry)mails.elementAt(k);
	    mails.setElementAt(shifted, k + 1);
	}

	mails.setElementAt(mailentry, 0);
	// The passed j is overridden with 1 when the new size is 2, 5, 8 and so on.
	if (mails.size() % 3 == 2)
	    mailentry.height = 1;
    }

    /**
     * Both animates and draws: each call moves slideOffset and, while mailState is set,
     * detailHalfHeight, so it must run once per frame for the transitions to finish.
     */
    public void paintMailPanel(Graphics g)
    {
	if (mailImages == null)
	    loadMailImages();
	// Closing steps down 30 per frame while slideOffset is 0 or more, so from 240 it ends at -30;
	// opening steps up 30 and clamps at 240.
	if (closing)
	{
	    if (slideOffset >= 0)
	    {
		slideOffset -= 30;
		storageRow = 0;
		storageCol = 0;
	    }
	} else
	if (slideOffset < 240)
	{
	    slideOffset += 30;
	    if (slideOffset >= 240)
		slideOffset = 240;
	}

	g.setColor(255, 252, 236);
	g.fillRect(panelMargin, (-240 + slideOffset) + mailPanelY, 320 - 2 * panelMargin, mailPanelHeight);
	g.setColor(239, 226, 164);
	// Four row separators, 22 pixels apart, starting 25 below the panel top.
	for (int i = 0; i < 4; i++)
	    g.fillRect(panelMargin, (-240 + slideOffset) + mailPanelY + 25 + 22 * i, 320 - 2 * panelMargin, 1);

	// Border tiles are 10 pixels: top and bottom edges along the width, left and right edges down
	// the height, then the four corners drawn over them.
	for (int j = 0; j < (320 - 2 * panelMargin) / 10; j++)
	{
	    g.drawImage(mailImages[5], panelMargin + 10 * j, (-240 + slideOffset) + mailPanelY, 20);
	    g.drawImage(mailImages[5], panelMargin + 10 * j, (-240 + slideOffset) + mailPanelY + mailPanelHeight, 36);
	}

	for (int k = 0; k < mailPanelHeight / 10; k++)
	{
	    g.drawImage(mailImages[4], panelMargin, (-240 + slideOffset) + mailPanelY + 10 * k, 20);
	    g.drawImage(mailImages[4], 320 - panelMargin, (-240 + slideOffset) + mailPanelY + 10 * k, 24);
	}

	g.drawImage(mailImages[0], panelMargin, (-240 + slideOffset) + mailPanelY, 20);
	g.drawImage(mailImages[1], 320 - panelMargin, (-240 + slideOffset) + mailPanelY, 24);
	g.drawImage(mailImages[2], panelMargin, (-240 + slideOffset) + mailPanelY + mailPanelHeight, 36);
	g.drawImage(mailImages[3], 320 - panelMargin, (-240 + slideOffset) + mailPanelY + mailPanelHeight, 40);
	g.drawImage(mailImages[6], panelMargin + 17, (-240 + slideOffset) + mailPanelY + 25, 36);
	// Page counter reads selectedMail + 1 over the message count.
	if (mails.size() > 0)
	{
	    drawNumber(g, (320 - panelMargin) - 37, (-240 + slideOffset) + mailPanelY + 12, selectedMail + 1, 0);
	    g.drawImage(digitImages[10], (320 - panelMargin) - 37, (-240 + slideOffset) + mailPanelY + 12, 20);
	    drawNumberText(g, ((320 - panelMargin) - 37) + 8, (-240 + slideOffset) + mailPanelY + 12, mails.size(), 0);
	}
	// Only three rows are visible, starting at firstVisible; rows past the end are skipped.
	for (int l = firstVisible; l < firstVisible + 3; l++)
	{
	    if (l >= mails.size())
		continue;
	    if (selectedMail == l)
	    {
		g.setColor(128, 81, 65);
		g.fillRect(panelMargin + 10, (-240 + slideOffset) + mailPanelY + 25 + 22 * (l - firstVisible), 320 - 2 * panelMargin - 20, 22);
		g.setColor(255, 255, 255);
	    } else
	    {
		g.setColor(128, 81, 65);
	    }
	    MailEntry mailentry = (MailEntry)mails.elementAt(l);
	    // A read message from an earlier day gets the "old" icons.
	    if (mailentry.status == 1 && (year != mailentry.year || (year == mailentry.year && month != mailentry.month) || (year == mailentry.year && month == mailentry.month && dayOfMonth != mailentry.day)))
	    {
		g.drawImage(mailImages[10], panelMargin + 10, (-240 + slideOffset) + mailPanelY + 36 + (l - firstVisible) * 22, 6);
		g.drawImage(mailImages[14], (320 - panelMargin) - 18, (-240 + slideOffset) + mailPanelY + 36 + (l - firstVisible) * 22, 10);
	    } else
	    {
		// Icons come from two ranges, 7 plus status and 11 plus status, so status 0 uses 7 and 11
		// and status 1 uses 8 and 12.
		g.drawImage(mailImages[7 + mailentry.status], panelMargin + 10, (-240 + slideOffset) + mailPanelY + 36 + (l - firstVisible) * 22, 6);
		g.drawImage(mailImages[11 + mailentry.status], (320 - panelMargin) - 18, (-240 + slideOffset) + mailPanelY + 36 + (l - firstVisible) * 22, 10);
	    }
	    if (mailentry.height == 1)
		g.drawImage(mailImages[18], panelMargin + 17, (-240 + slideOffset) + mailPanelY + 36 + (l - firstVisible) * 22, 6);
	    // Labels over 6 characters show their first 5 followed by three dots.
	    if (mailentry.label.length() > 6)
		g.drawString((new StringBuffer()).append(mailentry.label.substring(0, 5)).append("...").toString(), panelMargin + 32, (-240 + slideOffset) + mailPanelY + 47 + (l - firstVisible) * 22, 36);
	    else
		g.drawString(mailentry.label, panelMargin + 32, (-240 + slideOffset) + mailPanelY + 47 + (l - firstVisible) * 22, 36);
	}

	g.setColor(255, 120, 0);
	g.fillRect((320 - panelMargin) - 14, (-240 + slideOffset) + mailPanelY + 7, 10, mailPanelHeight - 15);
	g.setColor(106, 22, 30);
	g.drawRect((320 - panelMargin) - 14, (-240 + slideOffset) + mailPanelY + 7, 10, mailPanelHeight - 15);
	// The scrollbar thumb appears only with two or more messages: its height is 100 / size and its
	// top 100 * selectedMail / size, so with 4 messages and selectedMail 2 it is 25 tall and 50
	// pixels down the track.
	if (mails.size() > 1)
	{
	    thumbHeight = (mailPanelHeight - 15) / mails.size();
	    g.setColor(252, 255, 0);
	    g.fillRect((320 - panelMargin) - 14, (-240 + slideOffset) + mailPanelY + 7 + ((mailPanelHeight - 15) * selectedMail) / mails.size(), 10, thumbHeight);
	    g.setColor(106, 22, 30);
	    g.drawRect((320 - panelMargin) - 14, (-240 + slideOffset) + mailPanelY + 7 + ((mailPanelHeight - 15) * selectedMail) / mails.size(), 10, thumbHeight);
	}
	// Detail view: a band 2 * detailHalfHeight tall centred on y 120 covers the list; it is drawn before
	// this frame's animation step.
	if (mailState > 0)
	{
	    g.setColor(255, 252, 236);
	    g.fillRect(0, 120 - detailHalfHeight, 320, detailHalfHeight * 2);
	    for (int i1 = 0; i1 < 33; i1++)
	    {
		g.drawImage(mailImages[5], 10 * i1, 120 - detailHalfHeight, 20);
		g.drawImage(mailImages[5], 10 * i1, 120 + detailHalfHeight, 36);
	    }

	    if (mailState == 2)
	    {
		MailEntry openedMail = (MailEntry)mails.elementAt(selectedMail);
		g.drawImage(mailImages[7 + openedMail.status], 20, (120 - detailHalfHeight) + 28, 40);
		g.drawImage(mailImages[11 + openedMail.status], 21, (120 - detailHalfHeight) + 28, 36);
		// Wrapping runs once when the view is first shown and is reused on later frames.
		if (mailLines == null)
		    mailLines = TextUtils.wrapText(openedMail.label, GameConstants.DEFAULT_FONT, 300, "");
		g.setColor(128, 81, 65);
		for (int j1 = 0; j1 < mailLines.size(); j1++)
		    g.drawString((String)mailLines.elementAt(j1), 10, (120 - detailHalfHeight) + 32 + 20 * j1, 20);

		// Arrival date drawn as year, month and day with separator images between and a leading 0
		// on single digits.
		drawNumber(g, 105, (120 + detailHalfHeight) - 23, openedMail.year, 0);
		g.drawImage(mailImages[15], 106, (120 + detailHalfHeight) - 23, 20);
		if (openedMail.month > 9)
		{
		    drawNumber(g, 137, (120 + detailHalfHeight) - 23, openedMail.month, 0);
		} else
		{
		    drawNumber(g, 130, (120 + detailHalfHeight) - 23, 0, 0);
		    drawNumber(g, 137, (120 + detailHalfHeight) - 23, openedMail.month, 0);
		}
		g.drawImage(mailImages[16], 138, (120 + detailHalfHeight) - 23, 20);
		if (openedMail.day > 9)
		{
		    drawNumber(g, 165, (120 + detailHalfHeight) - 23, openedMail.day, 0);
		} else
		{
		    drawNumber(g, 158, (120 + detailHalfHeight) - 23, 0, 0);
		    drawNumber(g, 165, (120 + detailHalfHeight) - 23, openedMail.day, 0);
		}
		g.drawImage(mailImages[17], 166, (120 + detailHalfHeight) - 23, 20);
	    }
	    // Opening grows detailHalfHeight by 10 per frame up to 60, then switches to showing and marks the
	    // message read with status 1.
	    if (mailState == 1)
		if (detailHalfHeight < 60)
		{
		    detailHalfHeight += 10;
		} else
		{
		    mailState = 2;
		    setMessageStatus(selectedMail, 1);
		}
	    // Closing shrinks detailHalfHeight to 0, then returns to the list and drops the cached wrap so the
	    // next message is wrapped afresh.
	    if (mailState == 3)
		if (detailHalfHeight > 0)
		{
		    detailHalfHeight -= 10;
		} else
		{
		    mailState = 0;
		    mailLines = null;
		}
	}
    }

    /**
     * Moves the selection up one; firstVisible also drops whenever it is above 0, so firstVisible
     * 1 with selectedMail 3 becomes 0 and 2, keeping the selection on the bottom visible row.
     */
    public void scrollUp()
    {
	if (selectedMail > 0)
	{
	    selectedMail--;
	    if (firstVisible > 0)
		firstVisible--;
	}
    }

    /**
     * The three-row window scrolls once the selection passes row 2: selectedMail 2 to 3 moves
     * firstVisible from 0 to 1.
     */
    public void scrollDown()
    {
	if (selectedMail < mails.size() - 1)
	{
	    selectedMail++;
	    if (selectedMail > 2)
		firstVisible++;
	}
    }

    /**
     * Two-stage action driven by mailState: from the list it starts opening the selected message; only
     * while a message is fully shown does it remove it, start the close animation and move the
     * selection up one. One call never does both, because mailState is 1 after the first branch.
     */
    public void deleteMessage()
    {
	if (mailState == 0 && mails.size() > 0)
	    mailState = 1;
	if (mailState == 2)
	{
	    mails.removeElementAt(selectedMail);
	    mailState = 3;
	    if (selectedMail > 0)
		selectedMail--;
	}
    }

    /**
     * Loads six border pieces; any failure is swallowed and leaves later entries null.
     */
    public void loadFrameImages()
    {
	try
	{
	    frameBorderImages = new Image[6];
	    for (int i = 0; i < 6; i++)
		frameBorderImages[i] = Image.createImage((new StringBuffer()).append("/day/kuang").append(i + 1).append(".png").toString());

	}
	catch (Exception _ex)
	{
	}
    }

    /**
     * Draws a framed box laid out like the mail panel: panelLeft insets both sides, panelY is the
     * top, panelHeight the height and panelTop the slide offset, with the box fully shown at 240.
     */
    public void paintFrame(Graphics g, int panelLeft, int panelY, int panelHeight, int panelTop)
    {
	if (frameBorderImages == null)
	    loadFrameImages();
	g.setColor(70, 11, 8);
	g.fillRect(panelLeft, (-240 + panelTop) + panelY, 320 - 2 * panelLeft, panelHeight);
	for (int j = 0; j < (320 - 2 * panelLeft) / 10; j++)
	{
	    g.drawImage(frameBorderImages[5], panelLeft + 10 * j, (-240 + panelTop) + panelY, 20);
	    g.drawImage(frameBorderImages[5], panelLeft + 10 * j, (-240 + panelTop) + panelY + panelHeight, 36);
	}

	for (int k = 0; k < panelHeight / 10; k++)
	{
	    g.drawImage(frameBorderImages[4], panelLeft, (-240 + panelTop) + panelY + 10 * k, 20);
	    g.drawImage(frameBorderImages[4], 320 - panelLeft, (-240 + panelTop) + panelY + 10 * k, 24);
	}

	g.drawImage(frameBorderImages[0], panelLeft, (-240 + panelTop) + panelY, 20);
	g.drawImage(frameBorderImages[1], 320 - panelLeft, (-240 + panelTop) + panelY, 24);
	g.drawImage(frameBorderImages[2], panelLeft, (-240 + panelTop) + panelY + panelHeight, 36);
	g.drawImage(frameBorderImages[3], 320 - panelLeft, (-240 + panelTop) + panelY + panelHeight, 40);
    }

    /**
     * Maps mailIconSlide 0 to 70 onto 0 to 40 for drawPopupIcons, e.g. 35 gives 20, then raises
     * mailIconSlide and eggCount by 5 per frame up to 70.
     */
    public void paintMessageIcon(Graphics g)
    {
	drawPopupIcons(g, 10, 11, mailIconSlide * 40 / 70);
	// The new-mail sprite is created only when mailIconSlide is exactly 70 and is freed as soon as
	// hasNewMail clears.
	if (hasNewMail && mailIconSlide == 70)
	{
	    if (newMailSprite == null)
		newMailSprite = new AnimatedSprite("/spx/xiaoxi.sprite", "/spx/xiaoxi.png");
	    newMailSprite.paint(g, 38, 190);
	    newMailSprite.nextFrame();
	} else
	if (!hasNewMail && newMailSprite != null)
	{
	    newMailSprite.hide();
	    newMailSprite.release();
	    newMailSprite = null;
	}
	if (eggCount < 70)
	    eggCount += 5;
	if (mailIconSlide < 70)
	    mailIconSlide += 5;
    }

    /**
     * Loads twelve images numbered from 0; paintPopPanel draws index 0 as the menu back, 1 to 9 as
     * entries and 10 and 11 beside the page number.
     */
    public void loadPopImages()
    {
	try
	{
	    popImages = new Image[12];
	    for (int i = 0; i < 12; i++)
		popImages[i] = Image.createImage((new StringBuffer()).append("/pop/pop").append(i).append(".png").toString());

	}
	catch (Exception _ex)
	{
	}
    }

    /**
     * Lowers mailIconSlide by 5 per frame, then draws either the confirm dialog, when confirmVisible is
     * set, or the item menu.
     */
    public void paintPopPanel(Graphics g)
    {
	if (popImages == null)
	    loadPopImages();
	if (mailIconSlide > 0)
	    mailIconSlide -= 5;
	if (confirmVisible)
	{
	    drawConfirmDialog(g);
	} else
	{
	    // Anchor 40 is BOTTOM|RIGHT: the menu bottom sits at 341 - popupSlide, so at popupSlide
	    // 101 it rests at y 240.
	    g.drawImage(popImages[0], 320, 341 - popupSlide, 40);
	    g.setColor(76 + highlightLevel * 2, 200 - highlightLevel * 2, 41);
	    if (!highlightFading)
	    {
		highlightLevel += 5;
		if (highlightLevel > 50)
		    highlightFading = true;
	    } else
	    {
		highlightLevel -= 5;
		if (highlightLevel < 0)
		    highlightFading = false;
	    }
	    // The highlight sits on row popupRow; rows are 19 pixels and the first is 19 * popupPageSize
	    // above the menu bottom.
	    g.fillRect(235, ((341 - popupSlide) - 19 * popupPageSize) - 1 + 19 * popupRow, 80, 15);
	    // Page popupPage shows popupPageSize items starting at popupPage * popupPageSize, and only
	    // items below 9 are drawn, so with popupPageSize 5 page 0 holds 0 to 4 and page 1 holds 5 to 8.
	    for (int i = popupPage * popupPageSize; i < popupPage * popupPageSize + popupPageSize; i++)
		if (i < 9)
		    g.drawImage(popImages[i + 1], 275, (341 - popupSlide) - 19 * popupPageSize + 19 * (i - popupPage * popupPageSize), GameConstants.ANCHOR_TOP_CENTER);

	    g.drawImage(popImages[10], 287 - bobOffsets[bobIndex], ((341 - popupSlide) - 19 * popupPageSize) - 14, GameConstants.ANCHOR_TOP_CENTER);
	    // Page indicator reads popupPage + 1 over a fixed total of 2.
	    drawNumber(g, 297, ((341 - popupSlide) - 19 * popupPageSize) - 14, popupPage + 1, 1);
	    g.drawImage(iconImages[10], 301, ((341 - popupSlide) - 19 * popupPageSize) - 14, GameConstants.ANCHOR_TOP_CENTER);
	    drawNumber(g, 310, ((341 - popupSlide) - 19 * popupPageSize) - 14, 2, 1);
	    g.drawImage(popImages[11], 315 + bobOffsets[bobIndex], ((341 - popupSlide) - 19 * popupPageSize) - 14, GameConstants.ANCHOR_TOP_CENTER);
	}
    }

    /**
     * With i 0 the menu slides up 13 per call, clamped at 101, and returns true only on the call
     * that reaches it (the eighth from 0); any other i slides it down and returns true at 0,
     * resetting row and page. Once closed, every further closing call returns true again, since 0
     * still passes the >= 0 test.
     */
    public boolean slidePopup(int i)
    {
	boolean flag = false;
	if (i == 0)
	{
	    if (popupSlide < 101)
	    {
		popupSlide += 13;
		if (popupSlide >= 101)
		{
		    popupSlide = 101;
		    flag = true;
		}
	    }
	} else
	if (popupSlide >= 0)
	{
	    popupSlide -= 13;
	    if (popupSlide <= 0)
	    {
		popupSlide = 0;
		flag = true;
		popupRow = 0;
		popupPage = 0;
	    }
	}
	return flag;
    }

    /**
     * With two pages, both page moves wrap between 0 and 1 and return the highlight to the first
     * row.
     */
    public void previousPopupPage()
    {
	if (popupPage > 0)
	    popupPage--;
	else
	    popupPage = 1;
	popupRow = 0;
	idleStep = 0;
    }

    public void nextPopupPage()
    {
	if (popupPage < 1)
	    popupPage++;
	else
	    popupPage = 0;
	popupRow = 0;
	idleStep = 0;
    }

    /**
     * Moves the highlight up one row, wrapping from the top to the last row: 3 on page 1, which
     * has four items, and 4 on page 0.
     */
    public void previousPopupRow()
    {
	if (popupRow > 0)
	    popupRow--;
	else
	if (popupPage == 1)
	    popupRow = 3;
	else
	    popupRow = 4;
    }

    /**
     * Moves the highlight down, wrapping past the last row back to 0.
     */
    public void nextPopupRow()
    {
	if (popupPage == 1)
	{
	    if (popupRow < 3)
		popupRow++;
	    else
		popupRow = 0;
	} else
	if (popupRow < 4)
	    popupRow++;
	else
	    popupRow = 0;
    }

    /**
     * shopCategory stays within 0 to 2 and changes only while menuLevel is 0.
     */
    public void decreasePage()
    {
	if (menuLevel == 0 && shopCategory > 0)
	    shopCategory--;
    }

    public void increasePage()
    {
	if (menuLevel == 0 && shopCategory < 2)
	    shopCategory++;
    }

/*
 * Drives several slide-in menu panels: a three-entry exchange menu, a buy/sell shop with a
 * category list, item list and quantity panel, and two paged detail views whose counts come from
 * GameController.instance.pauseScreen. Each paint method moves slideOffset 30 per frame toward 240 while opening, or back
 * down while closing. It loads its images the first time it draws and drops them once fully
 * closed, so the caller must set closing and keep painting until slideOffset falls to zero. The
 * navigation methods change shared cursor fields that the paint methods read every frame:
 * menuLevel is the menu level, shopCategory the category, selectedIndex and scrollRow the list
 * position, and shopQuantity the quantity. Outcomes reach the caller through actionReady with
 * actionCode, or through message with messageShown.
 */





















































	int hintValue;

	String hintText;

	// trades collected items for items 43, 44 or 45
	public void exchangeItems()
	{
		// The first call only moves from the task menu to its detail level. Each later call trades
		// according to selectedIndex. Every case checks all inputs before removing anything, so a
		// shortfall takes nothing away and just sets actionCode 51. A success sets 52 and calls
		// updateTaskProgress. menuLevel stays 1, so repeated calls repeat the trade.
		if (menuLevel == 0) {
			menuLevel = 1;
		} else if (menuLevel == 1) {
			switch (selectedIndex) {
			case 0:
				// Ten of item 34 make one item 43. Case 1 takes five each of items 1 and 9 for one
				// item 44, and case 2 takes one each of items 43 and 44 for one item 45.
				if (farmData.getItemCount(0, 34) >= 10) {
					farmData.removeItem(0, 34, 10);
					farmData.addItem(43, 1);
					actionReady = true;
					actionCode = 52;
					updateTaskProgress(1, 43, 1);
					break;
				}
				actionReady = true;
				actionCode = 51;
				break;
			case 1:
				if (farmData.getItemCount(0, 1) >= 5
						&& farmData.getItemCount(0, 9) >= 5) {
					farmData.removeItem(0, 1, 5);
					farmData.removeItem(0, 9, 5);
					farmData.addItem(44, 1);
					actionReady = true;
					actionCode = 52;
					updateTaskProgress(1, 44, 1);
					break;
				}
				actionReady = true;
				actionCode = 51;
				break;
			case 2:
				if (farmData.getItemCount(0, 43) >= 1
						&& farmData.getItemCount(0, 44) >= 1) {
					farmData.removeItem(0, 43, 1);
					farmData.removeItem(0, 44, 1);
					farmData.addItem(45, 1);
					actionReady = true;
					actionCode = 52;
					updateTaskProgress(1, 45, 1);
					break;
				}
				actionReady = true;
				actionCode = 51;
				break;
			default:
				break;
			}
		}
	}

	public void paintTaskMenu(Graphics graphics)
	{
		// Opening from 0 reaches 240 in eight frames. Closing steps 240, 210 and so on down to 0,
		// where the images are released. One more frame takes slideOffset to -30, and it stays
		// there until the panel opens again.
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			// images load only when the array is null, meaning on the first frame after a full
			// close. Loading also resets selectedIndex, so a reopened menu starts at its first
			// entry. A failed load is swallowed and leaves later entries null.
			if (images == null) {
				images = new Image[9];
				try {
					selectedIndex = 0;
					images[0] = Image.createImage("/touxiang/touxiang9.png");
					images[1] = Image.createImage("/zhenzhang/renwu.png");
					images[2] = Image.createImage("/zhenzhang/renwu2.png");
					images[3] = Image.createImage("/zhenzhang/renwu3.png");
					images[4] = Image.createImage("/zhenzhang/renwu4.png");
					images[5] = Image.createImage("/zhenzhang/tu1.png");
					images[6] = Image.createImage("/zhenzhang/tu2.png");
					images[7] = Image.createImage("/zhenzhang/tu3.png");
					images[8] = Image.createImage("/app/jiemian1.png");
				} catch (Exception exception) {
				}
			}
			// Anchor 24 is TOP|RIGHT, so the portrait's right edge moves from x 560 to 320 as the
			// panel opens. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
			graphics.drawImage(images[0], 560 - slideOffset, 91, 24);
			graphics.drawImage(images[8], 10, -240 + slideOffset
					+ panelOffsetY, 20);
			graphics.drawImage(images[1], 88, -240 + slideOffset
					+ panelOffsetY + 12, 17);
			// Three entries 23 pixels apart. Only the selected one gets the bounce shift.
			for (int i = 0; i < 3; i++) {
				graphics.drawImage(images[2 + i], 88
						+ (selectedIndex == i ? bobOffsets[bobIndex] : 0),
						-240 + slideOffset + panelOffsetY + 35 + 23 * i, 17);
			}
			// At level 1, one of images 5 to 7, chosen by selectedIndex, covers the menu.
			if (menuLevel == 1) {
				graphics.drawImage(images[selectedIndex + 5], 10, -240
						+ slideOffset + panelOffsetY, 20);
			}
		}
	}

	public void paintMainPanel(Graphics graphics, int mode)
	{
		// mode is kept in shopMode, and mode 1 adds a third category. Rows come from
		// itemGroups[shopMode * 2 + shopCategory]. For example, mode 1 with shopCategory 1 uses
		// group 3, and shopCategory 2 would use group 4.
		shopMode = mode;
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			if (images == null) {
				images = new Image[8];
				try {
					selectedIndex = 0;
					scrollRow = 0;
					shopCategory = 0;
					images[1] = Image.createImage("/app/jiemian1.png");
					images[2] = Image.createImage("/app/jiemian2.png");
					images[3] = Image.createImage("/app/jiemian3.png");
					images[4] = Image.createImage("/app/jiemian4.png");
					images[5] = Image.createImage("/app/jiemian5.png");
					if (mode == 1)
					{
						images[6] = Image.createImage("/app/jiemian6.png");
						images[7] = Image.createImage("/app/jiemian7.png");
					}
				} catch (IOException ioexception) {
				}
			}
			// The category list stays drawn while listSlide is non-zero, so it remains behind the
			// item list as that list slides in or out.
			if (menuLevel == 0 || listSlide != 0) {
				graphics.drawImage(images[3], 10,
						-240 + slideOffset + panelOffsetY, 20);
				if (mode == 1) {
					for (int j = 0; j < 3; j++)
					{
						graphics.drawImage(images[4 + j], 68
								+ (shopCategory == j ? bobOffsets[bobIndex] : 0),
								-240 + slideOffset + panelOffsetY + 15 + 20 * j,
								17);
					}

				} else {
					for (int k = 0; k < 2; k++)
					{
						graphics.drawImage(images[4 + k], 68
								+ (shopCategory == k ? bobOffsets[bobIndex] : 0),
								-240 + slideOffset + panelOffsetY + 20 + 30 * k,
								17);
					}

				}
			}
			// The third category shows a single image at level 1 and no item list. Its confirm
			// action is the claim handled in confirmSelection.
			if (shopCategory == 2 && menuLevel == 1) {
				graphics.drawImage(images[7], 10, -240 + slideOffset
						+ panelOffsetY, 20);
				return;
			}
			// The list's x is -310 + listSlide, so it stays off the left edge until listSlide
			// reaches 320 and puts it at x 10.
			if (menuLevel == 1 || listSlide != 0)
			{
				updateAvailability();
				graphics.drawImage(images[1], -310 + listSlide, -240 + slideOffset
						+ panelOffsetY, 20);
				// Draws the page counter as selectedIndex + 1 out of the group length, with
				// iconImages[10] drawn between the two numbers.
				drawNumber(graphics, -180 + listSlide, -240 + slideOffset
						+ panelOffsetY + 22, selectedIndex + 1, 1);
				graphics.drawImage(iconImages[10], -179 + listSlide, -240 + slideOffset
						+ panelOffsetY + 22, 20);
				drawNumberText(graphics, -171 + listSlide, -240 + slideOffset
						+ panelOffsetY + 22, itemGroups[shopMode * 2 + shopCategory].length,
						1);
				graphics.setColor(0);
				bgStep++;
				if (bgStep > highlightOffsets.length - 1) {
					bgStep = 0;
				}
				// three visible rows starting at the scroll offset
				for (int row = scrollRow; row < scrollRow + 3; row++) {
					// Rows scrollRow to scrollRow + 2 are drawn, so the group needs at least three
					// entries. The item id is turned into a decimal string and parsed back, so id
					// 34 looks up the Integer key 34. Anchor 33 is BOTTOM|HCENTER and 36 is
					// BOTTOM|LEFT.
					ItemCount itemcount = (ItemCount) itemTable
							.get(Integer.valueOf((new StringBuffer()).append("")
									.append(itemGroups[shopMode * 2 + shopCategory][row]).toString()));
					graphics.drawImage(cropIcons[itemcount.icon],
							-288 + listSlide, -240
									+ slideOffset + panelOffsetY + 51 + 22
									* (row - scrollRow), 33);
					graphics.drawImage(
							buildingImages[itemcount.nameImage],
							46 + (selectedIndex == row ? highlightOffsets[bgStep] : 0)
									- 320 + listSlide, -240 + slideOffset
									+ panelOffsetY + 51 + 22 * (row - scrollRow),
							36);
					if (selectedIndex == row) {
						descriptionIndex = 6;
						descriptions[descriptionIndex] = itemcount.description;
					}
					graphics.drawImage(
							frameImages[2],
							-191 + listSlide,
							-240 + slideOffset + panelOffsetY + 35 + 22
									* (row - scrollRow), 24);
					// selling pays half the price
					drawNumberText(
							graphics,
							-190 + listSlide,
							-240 + slideOffset + panelOffsetY + 37
							+ 22 * (row - scrollRow), shopCategory == 0 ? itemcount.price : itemcount.price / 2,
							0);
				}

				// The footer shows available, which updateAvailability set earlier in this frame,
				// and images[4 + shopCategory] shows the current category's title.
				graphics.drawImage(
						images[2], -314 + listSlide
						+ panelFadeOffset, -240 + slideOffset + panelOffsetY
								+ 106, 20);
				drawNumberText(graphics, -247 + listSlide
						+ panelFadeOffset, -240 + slideOffset + panelOffsetY
						+ 130, available, 0);
				graphics.drawImage(images[4 + shopCategory], -253 + listSlide
						+ panelFadeOffset
						, -240 + slideOffset + panelOffsetY + 12, 20);
			}

			// The quantity panel shows shopQuantity out of a limit. When buying the limit is
			// roomLeft; when selling it is available, the amount owned.
			if (menuLevel == 2 || detailSlide != 0)
			{
				graphics.drawImage(images[3], -310 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 20, 20);
				ItemCount itemcount1 = (ItemCount) itemTable.get(Integer
						.valueOf((new StringBuffer()).append("")
								.append(itemGroups[shopMode * 2 + shopCategory][selectedIndex])
								.toString()));
				graphics.drawImage(cropIcons[itemcount1.icon], -248
						+ detailSlide, -240 + slideOffset + panelOffsetY + 48, 33);
				graphics.drawImage(buildingImages[itemcount1.nameImage], -248
						+ detailSlide, -240 + slideOffset + panelOffsetY + 48, 17);
				drawNumber(graphics, -253 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 68, shopQuantity, 1);
				graphics.drawImage(iconImages[10], -252 + detailSlide, -240
						+ slideOffset + panelOffsetY + 68, 20);
				drawNumberText(graphics, -244 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 68, shopCategory == 0 ? roomLeft
						: available, 1);
				graphics.drawImage(frameImages[2], -252 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 80, 24);
				// totalPrice is set only by this paint, so it exists only after it has run. For
				// example, price 15 and quantity 3 give 45 to buy, while selling uses integer
				// division, 45 / 2, and gives 22.
				if (shopCategory == 0) {
					totalPrice = itemcount1.price * shopQuantity;
				} else {
					totalPrice = itemcount1.price * shopQuantity / 2;
				}
				drawNumberText(graphics, -251 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 82, totalPrice, 0);
			}
			// confirmSelection sets listSlide to 1. While at level 1 it then grows by 20 per frame
			// (1, 21, up to 301, then capped at 320), and at level 0 it shrinks back to 0. At
			// level 2 it does not change, so the list stays visible behind the quantity panel.
			if (menuLevel == 1) {
				if (listSlide != 0) {
					listSlide += 20;
					if (listSlide > 320) {
						listSlide = 320;
					}
				}
			} else if (menuLevel == 0 && listSlide != 0) {
				listSlide -= 20;
				if (listSlide < 0) {
					listSlide = 0;
				}
			}
			// detailSlide grows in the same way only at level 2 and shrinks at any other level.
			if (menuLevel == 2) {
				if (detailSlide != 0) {
					detailSlide += 20;
					if (detailSlide > 320) {
						detailSlide = 320;
					}
				}
			} else if (detailSlide != 0) {
				detailSlide -= 20;
				if (detailSlide < 0) {
					detailSlide = 0;
				}
			}
		}
	}

	// owned amount and remaining room of the selected item
	public void updateAvailability()
	{
		// Sets available to the amount owned and roomLeft to the room left. Plain bag items
		// always get a room of 9, however many are owned. For example, with counters[3] at 4, item
		// 58 gives available 4 and room 5. Items 55 to 57 and 60 to 62 allow at most one.
		if (isSpecialAction()) {
			switch (itemGroups[shopMode * 2 + shopCategory][selectedIndex]) {
			case 17:
				available = GameController.instance.pauseScreen.countChickens();
				roomLeft = GameController.instance.pauseScreen.countActive() - available;
				break;
			case 18:
				available = GameController.instance.pauseScreen.countActiveCows();
				roomLeft = GameController.instance.pauseScreen.countOccupiedSlots() - available;
				break;
			case 19:
				available = GameController.instance.pauseScreen.countLoadedSheep();
				roomLeft = GameController.instance.pauseScreen.countSheep() - available;
				break;
			case 55:
				if (counters[0] > 0) {
					available = 1;
				} else {
					available = 0;
				}
				roomLeft = 1 - available;
				break;
			case 56:
				if (counters[1] > 0) {
					available = 1;
				} else {
					available = 0;
				}
				roomLeft = 1 - available;
				break;
			case 57:
				if (counters[2] > 0) {
					available = 1;
				} else {
					available = 0;
				}
				roomLeft = 1 - available;
				break;
			case 58:
				available = counters[3];
				roomLeft = 9 - counters[3];
				break;
			case 59:
				available = counters[4];
				roomLeft = 9 - counters[4];
				break;
			case 60:
				available = GameController.instance.pauseScreen.hasChickenFeeder();
				roomLeft = 1 - available;
				break;
			case 61:
				available = GameController.instance.pauseScreen.hasCowFeeder();
				roomLeft = 1 - available;
				break;
			case 62:
				available = GameController.instance.pauseScreen.hasSheepFeeder();
				roomLeft = 1 - available;
				break;
			default:
				break;
			}
		} else {
			available = farmData.getItemCount(0,
					itemGroups[shopMode * 2 + shopCategory][selectedIndex]);
			roomLeft = 9;
		}
	}

	public void moveUp()
	{
		// At level 0 this moves between categories. At level 1 it moves the row, and the scroll
		// offset moves up with it whenever it is above zero. The third category has no list, so
		// its cursor is frozen.
		if (menuLevel == 0) {
			if (shopCategory > 0) {
				shopCategory--;
			}
		} else if (menuLevel == 1) {
			if (shopCategory == 2) {
				return;
			}
			if (selectedIndex > 0) {
				selectedIndex--;
			}
			if (scrollRow > 0) {
				scrollRow--;
			}
		}
	}

	public void moveDown()
	{
		if (menuLevel == 0)
		{
			if (shopMode == 1)
			{
				if (shopCategory < 2) {
					shopCategory++;
				}
			} else
			{
				if (shopCategory < 1) {
					shopCategory++;
				}

			}
		}
		if (menuLevel == 1) {
			if (shopCategory == 2) {
				return;
			}
			// Once the cursor passes row 2, each step also scrolls, which keeps the selection on
			// the last visible row. For example, moving from row 2 to row 3 sets scrollRow to 1,
			// and rows 1 to 3 are shown.
			if (selectedIndex < itemGroups[shopMode * 2 + shopCategory].length - 1) {
				selectedIndex++;
				if (selectedIndex > 2) {
					scrollRow++;
				}
			}
		}
	}

	public void decreaseQuantity()
	{
		if (menuLevel == 2) {
			// The quantity never goes below 1 here. Only confirmSelection sets it back to 0.
			if (shopQuantity > 1) {
				shopQuantity--;
			}
		}
	}

	public void increaseQuantity()
	{
		if (menuLevel == 2) {
			// The ceiling is the room left when buying and the amount owned when selling.
			if (shopQuantity < (shopCategory == 0 ? roomLeft : available)) {
				shopQuantity++;
			}
		}
	}

	// items 17-19 and those above 54 are not kept in the bag
	public boolean isSpecialAction()
	{
		// For example, ids 17, 18 and 55 return true, while 20 and 54 return false.
		int i = itemGroups[shopMode * 2 + shopCategory][selectedIndex];
		if (i != 17 && i != 18 && i != 19 && i <= 54) {
			return false;
		}
		return true;
	}

	public void confirmSelection()
	{
		// Levels 0 and 1 only move one level deeper. Level 2 carries out the buy or sell.
		if (menuLevel < 2)
		{
			// The first claim records the token, steps back to level 0, starts closing the panel
			// and sets a message. A claim that is already taken gives actionCode 24. If
			// selectedSlot already matches the token while claimed is false, the result is 34.
			if (menuLevel == 1 && shopCategory == 2) {
				if (claimed) {
					actionReady = true;
					actionCode = 24;
				} else if (selectedSlot != dayOfMonth) {
					selectedSlot = dayOfMonth;
					menuLevel--;
					closing = true;
					popupOpening = false;
					claimed = true;
					messageShown = true;
					message = "成功领取委托！";
				} else {
					actionReady = true;
					actionCode = 34;
				}
				return;
			}
			// Entering the item list resets the cursor and scroll, and every advance resets the
			// quantity to 0.
			if (menuLevel == 0) {
				selectedIndex = 0;
				scrollRow = 0;
			}
			shopQuantity = 0;
			menuLevel++;
			// Setting the slide to 1 instead of 0 makes the value non-zero, which is what starts
			// the animation in paintMainPanel.
			if (menuLevel == 1) {
				listSlide = 1;
			}
			if (menuLevel == 2) {
				detailSlide = 1;
			}
		} else
		{
			// Pressing confirm with quantity 0 does nothing.
			if (shopQuantity <= 0) {
				return;
			}
			if (shopCategory == 0)        // buy
			{
				// Items 46 to 54 need a level of at least id - 45. For example, item 50 needs
				// level 5, and buying it at level 4 gives actionCode 17 without changing anything.
				if (itemGroups[shopMode * 2 + shopCategory][selectedIndex] > 45
						&& itemGroups[shopMode * 2 + shopCategory][selectedIndex] < 55
						&& level < itemGroups[shopMode * 2 + shopCategory][selectedIndex] - 45) {
					actionReady = true;
					actionCode = 17;
					return;
				}
				// totalPrice comes from the last paint of the quantity panel, so a paint must have
				// run after the last quantity change.
				if (gold >= totalPrice) {
					// Drops back to the item list before applying the purchase.
					menuLevel--;
					if (isSpecialAction()) {
						switch (itemGroups[shopMode * 2 + shopCategory][selectedIndex]) {
						// The unit cases loop once per unit bought and then break to the shared
						// payment after the switch. The cases that return pay inside the case.
						case 17:
							for (int i = 0; i < shopQuantity; i++) {
								GameController.instance.pauseScreen.spawnChicken();
							}

							break;

						case 18:
							for (int i = 0; i < shopQuantity; i++) {
								GameController.instance.pauseScreen.spawnCow();
							}

							break;

						case 19:
							for (int i = 0; i < shopQuantity; i++) {
								GameController.instance.pauseScreen.spawnSheep();
							}

							break;

						// Items 55 to 57 set their counter to 9 whatever quantity was chosen.
						case 55:
							counters[0] = 9;
							adjustMoney(false, totalPrice);
							return;
						case 56:
							counters[1] = 9;
							adjustMoney(false, totalPrice);
							return;
						case 57:
							counters[2] = 9;
							adjustMoney(false, totalPrice);
							return;
						case 58:
							counters[3] += shopQuantity;
							adjustMoney(false, totalPrice);
							return;

						case 59:
							counters[4] += shopQuantity;
							adjustMoney(false, totalPrice);
							return;
						case 60:
							GameController.instance.pauseScreen.buildChickenFeeder();
							adjustMoney(false, totalPrice);
							return;

						case 61:
							GameController.instance.pauseScreen.buildCowFeeder();
							adjustMoney(false, totalPrice);
							return;

						case 62:
							GameController.instance.pauseScreen.buildSheepFeeder();
							adjustMoney(false, totalPrice);
							return;

						default:
							break;
						}
					} else
					{
						farmData.addItem(itemGroups[shopMode * 2 + shopCategory][selectedIndex],
								shopQuantity);
					}
					adjustMoney(false, totalPrice);
				} else {
					actionReady = true;
					actionCode = 1;
				}

			} else if (shopCategory == 1) // sell
			{
				// Selling drops back to the item list first. Special ids other than 17 to 19 and
				// 60 to 62 leave the switch without changing any counts, then go on to the sale
				// record and payment.
				menuLevel--;
				if (isSpecialAction()) {
					switch (itemGroups[shopMode * 2 + shopCategory][selectedIndex]) {
					case 17:
						for (int i = 0; i < shopQuantity; i++) {
							GameController.instance.pauseScreen.releaseLastChicken();
						}

						break;

					case 18:
						for (int i = 0; i < shopQuantity; i++) {
							GameController.instance.pauseScreen.removeCow();
						}

						break;

					case 19:
						for (int i = 0; i < shopQuantity; i++) {
							GameController.instance.pauseScreen.releaseSheep();
						}

						break;

					case 60:
						GameController.instance.pauseScreen.removeChickenFeeder();
						adjustMoney(true, totalPrice);
						return;

					case 61:
						GameController.instance.pauseScreen.removeCowFeeder();
						adjustMoney(true, totalPrice);
						return;

					case 62:
						GameController.instance.pauseScreen.removeSheepFeeder();
						adjustMoney(true, totalPrice);
						return;

					default:
						break;
					}
				} else
				{
					farmData.removeItem(0,
							itemGroups[shopMode * 2 + shopCategory][selectedIndex],
							shopQuantity);
				}
				// The sale is recorded and paid for every path that reaches here, including units
				// 17 to 19.
				farmData.recordSale(
						itemGroups[shopMode * 2 + shopCategory][selectedIndex],
						shopQuantity);
				adjustMoney(true, totalPrice);
				// items 34-42 raise the level, capped at 9
				if (itemGroups[shopMode * 2 + shopCategory][selectedIndex] > 33
						&& itemGroups[shopMode * 2 + shopCategory][selectedIndex] < 43
						&& level <= itemGroups[shopMode * 2 + shopCategory][selectedIndex] - 33) {
					// For example, selling item 38 at level 3 passes the check (3 <= 5) and sets
					// the level to 6. Selling item 42 would give 10.
					level = ((itemGroups[shopMode * 2 + shopCategory][selectedIndex] - 33) + 1);
					if (level > 9) {

						level = 9;
					}

				}
			}
		}
	}

	public void paintBuildingDetail(Graphics graphics)
	{
		// Works like the other panels, but also drops the preview and label arrays once closed.
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
				previewImages = null;
				labelImages = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			if (images == null) {
				images = new Image[4];
				previewImages = new Image[6];
				labelImages = new Image[6];
				try {
					selectedIndex = 0;
					scrollRow = 0;
					images[0] = Image.createImage("/app/jiemian1.png");
					images[1] = Image.createImage("/app/jiemian2.png");
					images[2] = Image.createImage("/app/jiemian4.png");
					// Six pages, each with one preview and one label, loaded from numbered files
					// starting at 1.
					for (int i = 0; i < previewImages.length; i++) {
						previewImages[i] = Image
								.createImage("/moli/jijianshe" + (i + 1) + ".png");
					}

					for (int j = 0; j < labelImages.length; j++) {
						labelImages[j] = Image.createImage("/moli/a" +
								(j + 1) + ".png");
					}

				} catch (IOException ioexception) {
				}
			}
			// Even pages show a limit and odd pages show the level at index 0, for unit types A, B
			// and C in turn.
			if (selectedIndex == 0)
			{
				available = GameController.instance.pauseScreen.countActive();
			} else if (selectedIndex == 1)
			{
				available = GameController.instance.pauseScreen.chickenIncubatorStatus(0);
			} else if (selectedIndex == 2)
			{
				available = GameController.instance.pauseScreen.countOccupiedSlots();
			} else if (selectedIndex == 3)
			{
				available = GameController.instance.pauseScreen.breederStatus(0);
			} else if (selectedIndex == 4)
			{
				available = GameController.instance.pauseScreen.countSheep();
			} else if (selectedIndex == 5)
			{
				available = GameController.instance.pauseScreen.sheepIncubatorStatus(0);
			}
			graphics.drawImage(images[0], 10, -240 + slideOffset
					+ panelOffsetY, 20);
			drawNumber(graphics, 140, -240 + slideOffset
					+ panelOffsetY + 22, selectedIndex + 1, 1);
			graphics.drawImage(iconImages[10], 141, -240 + slideOffset
					+ panelOffsetY + 22, 20);
			drawNumberText(graphics, 149, -240 + slideOffset
					+ panelOffsetY + 22, previewImages.length, 1);
			// Anchor 3 centres the preview on both axes.
			graphics.drawImage(previewImages[selectedIndex], 55, -240 + slideOffset
					+ panelOffsetY + 65, 3);
			graphics.setColor(0);
			graphics.drawImage(labelImages[selectedIndex], 120, -240 + slideOffset
					+ panelOffsetY + 40, 17);
			graphics.drawImage(frameImages[2], 120, -240 + slideOffset
					+ panelOffsetY + 60, 24);
			// Cost and extra amount are both read through mapTaskIndex, so page 0 does not have to
			// line up with entry 0 of buildCosts or sellAmounts.
			drawNumberText(graphics, 121, -240 + slideOffset
					+ panelOffsetY + 62, buildCosts[mapTaskIndex(selectedIndex)], 0);
			if (sellAmounts[mapTaskIndex(selectedIndex)] > 0) {
				graphics.drawImage(buildingImages[43], 105, -240 + slideOffset
						+ panelOffsetY + 82, 20);
				graphics.drawImage(digitImages[11], 131, -240 + slideOffset
						+ panelOffsetY + 88, 20);
				drawNumberText(graphics, 140, -240 + slideOffset
						+ panelOffsetY + 83, sellAmounts[mapTaskIndex(selectedIndex)], 0);
			}
			graphics.drawImage(images[1], 36, -240 + slideOffset
					+ panelOffsetY + 106, 20);
			drawNumberText(graphics, 103, -240 + slideOffset
					+ panelOffsetY + 130, available, 0);
			graphics.drawImage(images[2], 67, -240 + slideOffset
					+ panelOffsetY + 12, 20);
		}
	}

	public void paintUnitDetail(Graphics graphics)
	{
		// Read before the slide step, on every frame, for the page shown.
		available = GameController.instance.pauseScreen.getCollected(selectedIndex);
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
				previewImages = null;
				labelImages = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			if (images == null) {
				images = new Image[4];
				// Nine pages, matching the length of costs, bonusPrimary and bonusSecondary.
				previewImages = new Image[9];
				labelImages = new Image[9];
				try {
					selectedIndex = 0;
					scrollRow = 0;
					images[0] = Image.createImage("/app/jiemian1.png");
					images[1] = Image.createImage("/app/jiemian2.png");
					images[2] = Image.createImage("/app/jiemian4.png");
					images[3] = Image.createImage("/touxiang/touxiang4.png");
					for (int i = 0; i < previewImages.length; i++) {
						previewImages[i] = Image
								.createImage("/beilisi/jg" + (i + 1) + ".png");
					}

					for (int j = 0; j < labelImages.length; j++) {
						labelImages[j] = Image.createImage("/beilisi/a"
								+ (j + 1) + ".png");
					}

				} catch (IOException ioexception) {
				}
			}
			// The portrait moves in from the right in the same way as in the task menu.
			graphics.drawImage(images[3], 560 - slideOffset, 91, 24);
			graphics.drawImage(images[0], 10, -240 + slideOffset
					+ panelOffsetY, 20);
			drawNumber(graphics, 140, -240 + slideOffset
					+ panelOffsetY + 22, selectedIndex + 1, 1);
			graphics.drawImage(iconImages[10], 141, -240 + slideOffset
					+ panelOffsetY + 22, 20);
			drawNumberText(graphics, 149, -240 + slideOffset
					+ panelOffsetY + 22, costs.length, 1);
			graphics.drawImage(previewImages[selectedIndex], 55, -240 + slideOffset
					+ panelOffsetY + 65, 3);
			graphics.setColor(0);
			graphics.drawImage(labelImages[selectedIndex], 120, -240 + slideOffset
					+ panelOffsetY + 40, 17);
			graphics.drawImage(frameImages[2], 120, -240 + slideOffset
					+ panelOffsetY + 60, 24);
			drawNumberText(graphics, 121, -240 + slideOffset
					+ panelOffsetY + 62, costs[selectedIndex], 0);
			if (bonusPrimary[selectedIndex] > 0) {
				graphics.drawImage(buildingImages[44], 105, -240 + slideOffset
						+ panelOffsetY + 82, 20);
				graphics.drawImage(digitImages[11], 131, -240 + slideOffset
						+ panelOffsetY + 88, 20);
				drawNumberText(graphics, 140, -240 + slideOffset
						+ panelOffsetY + 83, bonusPrimary[selectedIndex], 0);
			} else if (bonusSecondary[selectedIndex] > 0) {
				graphics.drawImage(buildingImages[45], 105, -240 + slideOffset
						+ panelOffsetY + 82, 20);
				graphics.drawImage(digitImages[11], 131, -240 + slideOffset
						+ panelOffsetY + 88, 20);
				drawNumberText(graphics, 140, -240 + slideOffset
						+ panelOffsetY + 83, bonusSecondary[selectedIndex], 0);
			}
			graphics.drawImage(images[1], 36, -240 + slideOffset
					+ panelOffsetY + 106, 20);
			drawNumberText(graphics, 103, -240 + slideOffset
					+ panelOffsetY + 130, available, 0);
			graphics.drawImage(images[2], 67, -240 + slideOffset
					+ panelOffsetY + 12, 20);
		}
	}

	public void previousUnitPage()
	{
		// Moves to the previous page and stops at 0.
		if (selectedIndex > 0) {
			selectedIndex--;
		}
	}

	public void nextUnitPage()
	{
		// Stops at costs.length - 1, which is 8.
		if (selectedIndex < costs.length - 1) {
			selectedIndex++;
		}
	}

/*
 * Runs the farm screen's slide-in panels and the buy, upgrade and task logic behind them. Each
 * draw method moves the shared slideOffset 30 pixels per frame toward 240 (open), or toward 0 when
 * closing is set. It loads its images into a shared array on the first visible frame and drops
 * them once fully closed. Action methods act only when the panel is fully open, check gold and
 * farmData item counts, and report the result through actionReady and actionCode. Task state lives
 * in taskIndex and bonusStats, and updateTaskProgress both counts sales and writes the task text.
 */

        int lineTotal;

        public void tryBuyFeature()
        {
                // Input during the slide animation is ignored; actions run only once the panel is
                // fully open.
                if ( slideOffset < 240 )
                        return;

                // Any positive available value ends here with code 2, before the story lock or any
                // price check.
                if ( available > 0 )
                {
                        this.actionReady = true;
                        this.actionCode = 2;
                        return;
                }
                // Story lock: cursors 3 to 5 open at step 85 and cursors 6 and up at step 71. For
                // example, at step 80 cursor 4 is refused with code 23 while cursor 7 passes.
                if ( ( storyStep < 85 && ( this.selectedIndex > 2 && this.selectedIndex < 6 ) ) || ( storyStep < 71 && this.selectedIndex > 5 ) )
                {
                        this.actionReady = true;
                        this.actionCode = 23;
                        return;
                }

                // All three requirements must hold at once. For example, cursor 5 needs 12000
                // gold, 15 of item 44 and 0 of item 45.
                if ( ( this.gold >= this.costs[this.selectedIndex] ) && ( farmData.getItemCount( 0, 44 ) >= this.bonusPrimary[this.selectedIndex] ) && ( farmData.getItemCount( 0, 45 ) >= this.bonusSecondary[this.selectedIndex] ) )
                {
                        // Nothing is spent until every check above has passed, so a refused
                        // purchase leaves gold and items untouched.
                        adjustMoney( false, this.costs[this.selectedIndex] );
                        // removeItem is called only for a nonzero requirement.
                        if ( this.bonusPrimary[this.selectedIndex] > 0 )
                                farmData.removeItem( 0, 44, this.bonusPrimary[this.selectedIndex] );
                        if ( this.bonusSecondary[this.selectedIndex] > 0 )
                                farmData.removeItem( 0, 45, this.bonusSecondary[this.selectedIndex] );
                        // On success the method returns without setting actionReady, so no result
                        // code is reported.
                        GameController.instance.pauseScreen.markCollected( this.selectedIndex );
                        return;
                }

                // Any unmet requirement gives the same code 1, with no indication of which one
                // failed.
                this.actionReady = true;
                this.actionCode = 1;
        }

        public void drawMainPanel( Graphics g )
        {
                // While closing, the offset drops 30 per frame and can reach -30; once it is at or
                // below 0 the images are released so the next opening reloads them.
                if ( this.closing )
                {
                        if ( this.slideOffset >= 0 )
                                this.slideOffset -= 30;
                        if ( this.slideOffset <= 0 )
                                this.hintImages = null;
                }
                else
                {
                        // Opening clamps the offset at exactly 240, the value every action method
                        // waits for.
                        if ( this.slideOffset < 240 )
                        {
                                this.slideOffset += 30;
                                if ( this.slideOffset >= 240 )
                                        this.slideOffset = 240;
                        }
                }
                if ( this.slideOffset > 0 )
                {
                        // Loading also resets cursor and scrollRow, so each opening starts on the
                        // first row. An IOException leaves the remaining entries null.
                        if ( this.hintImages == null )
                        {
                                this.hintImages = new Image[7];
                                try
                                {
                                        this.selectedIndex = 0;
                                        this.scrollRow = 0;
                                        this.hintImages[0] = Image.createImage( "/app/jiemian1.png" );
                                        this.hintImages[1] = Image.createImage( "/app/jiemian4.png" );
                                        this.hintImages[2] = Image.createImage( "/boli/boli1.png" );
                                        this.hintImages[3] = Image.createImage( "/boli/boli2.png" );
                                        this.hintImages[4] = Image.createImage( "/boli/boli3.png" );
                                        this.hintImages[5] = Image.createImage( "/boli/boli4.png" );
                                        this.hintImages[6] = Image.createImage( "/touxiang/touxiang3.png" );
                                }
                                catch ( IOException e )
                                {
                                }
                        }

                        // The portrait slides in from the right: x = 560 - slideOffset, which is
                        // 320 when fully open. Anchor 24 is TOP | RIGHT.
                        g.drawImage( hintImages[6], 560 - this.slideOffset, 91, 24 );
                        // The panel slides down from above: y = -240 + slideOffset + panelOffsetY,
                        // which is 48 when fully open.
                        g.drawImage( hintImages[0], 10, -240 + this.slideOffset + this.panelOffsetY, 20 );
                        // Two rows to match the two moneyNeeded entries, placed 22 pixels apart
                        // and shifted up by scrollRow rows.
                        for ( int i = 0; i < 2; i++ )
                        {
                                g.drawImage( hintImages[i + 2], 32, -240 + this.slideOffset + this.panelOffsetY + 51 + 22 * ( i - this.scrollRow ), 33 );
                                // the selected entry bobs sideways
                                g.drawImage( hintImages[i + 4], 46 + ( this.selectedIndex == i ? this.bobOffsets[this.bobIndex] : 0 ), -240 + this.slideOffset + this.panelOffsetY + 51 + 22 * ( i - this.scrollRow ), 36 );
                                g.drawImage( frameImages[2], 129, -240 + this.slideOffset + this.panelOffsetY + 35 + 22 * ( i - this.scrollRow ), 24 );
                                // Each row shows its price from moneyNeeded inside the
                                // frameImages[2] box drawn just above it.
                                drawNumberText( g, 130, -240 + this.slideOffset + this.panelOffsetY + 37 + 22 * ( i - this.scrollRow ), this.moneyNeeded[i], 0 );
                        }
                }
        }

        public void previousUpgradeRow()
        {
                // Together with nextUpgradeRow this keeps cursor within 0 to moneyNeeded.length - 1,
                // that is 0 or 1.
                if ( selectedIndex > 0 )
                        selectedIndex -= 1;
        }

        public void nextUpgradeRow()
        {
                if ( selectedIndex < moneyNeeded.length - 1 )
                        selectedIndex += 1;
        }

        public void tryUpgradeTool()
        {
                if ( slideOffset < 240 )
                        return;

                // Cursor 0 raises farmData.unlockedBagRows and cursor 1 raises farmData.unlockedStorageRows
                // when the gold covers the price; too little gold or any other cursor skips straight
                // to the price check.
                switch ( selectedIndex )
                {
                case 0:
                        if ( farmData.unlockedBagRows < bagRows )
                        {
                                if ( this.gold < this.moneyNeeded[this.selectedIndex] )
                                        break;
                                farmData.unlockedBagRows += 1;
                                this.actionReady = true;
                                this.actionCode = 26;
                        }
                        else
                        {
                                // At the cap the method reports code 25 and returns before any
                                // gold is looked at.
                                this.actionReady = true;
                                this.actionCode = 25;
                                return;
                        }
                        break;
                case 1:
                        if ( farmData.unlockedStorageRows < this.storageRows )
                        {
                                if ( this.gold < this.moneyNeeded[this.selectedIndex] )
                                        break;
                                farmData.unlockedStorageRows += 1;
                                this.actionReady = true;
                                this.actionCode = 26;
                        }
                        else
                        {
                                this.actionReady = true;
                                this.actionCode = 25;
                                return;
                        }
                        break;
                default:
                        break;
                }

                if ( this.gold >= this.moneyNeeded[this.selectedIndex] )
                {
                        adjustMoney( false, this.moneyNeeded[this.selectedIndex] );
                }
                else
                {
                        this.actionReady = true;
                        this.actionCode = 1;
                }
        }

        // Maps a task cursor to its entry in buildCosts and sellAmounts.
        public int mapTaskIndex( int value )
        {
                // Each cursor maps to its own range of price indices. Cursor 0 maps to available
                // (0 to 4), cursor 1 to 5, cursor 2 to available + 6 (6 to 8), cursor 3 to 9,
                // cursor 4 to available + 10 (10 to 12) and cursor 5 to 13. For example, available
                // 2 and value 4 give 12, which means 4000 gold and 15 of item 43. Any other value
                // gives 0.
                int result = 0;
                switch ( value )
                {
                case 0:
                        result = this.available;
                        break;
                case 1:
                        result = 5;
                        break;
                case 2:
                        result = this.available + 6;
                        break;
                case 3:
                        result = 9;
                        break;
                case 4:
                        result = this.available + 10;
                        break;
                case 5:
                        result = 13;
                        break;
                default:
                        break;
                }
                return result;
        }

        public void previousBuildingPage()
        {
                if ( this.selectedIndex > 0 )
                        this.selectedIndex -= 1;
        }

        public void nextBuildingPage()
        {
                // Requires labelImages to be loaded; the cursor stops at its last index.
                if ( this.selectedIndex < this.labelImages.length - 1 )
                        this.selectedIndex += 1;
        }

        public void tryCompleteTask()
        {
                // Same guard as the other actions: the panel must be fully open.
                if ( slideOffset < 240 )
                        return;

                // Story lock for this list: cursors 2 and 3 open at step 85 and cursors 4 and up at
                // step 71, each refused with code 23.
                if ( ( storyStep < 85 && ( this.selectedIndex > 1 && this.selectedIndex < 4 ) ) || ( storyStep < 71 && this.selectedIndex > 3 ) )
                {
                        this.actionReady = true;
                        this.actionCode = 23;
                        return;
                }

                // Price and item 43 count both come from mapTaskIndex(cursor). For example, cursor
                // 0 with available 3 maps to index 3, which needs 1500 gold and 1 of item 43.
                if ( ( this.gold >= buildCosts[mapTaskIndex( selectedIndex )] ) && ( farmData.getItemCount( 0, 43 ) >= sellAmounts[mapTaskIndex( selectedIndex )] ) )
                {
                        // At story step 27, every entry except the first stops here with code 19 and adds
                        // no building.
                        if ( ( storyStep == 27 ) && ( this.selectedIndex != 0 ) )
                        {
                                this.actionReady = true;
                                this.actionCode = 19;
                                return;
                        }

                        // Each entry has a cap on available that matches its range in
                        // mapTaskIndex: 5, 1, 3, 1, 3 and 1 for cursors 0 to 5. Reaching the cap
                        // gives code 18.
                        switch ( this.selectedIndex )
                        {
                        case 0:
                                if ( this.available < 5 )
                                {
                                        GameController.instance.pauseScreen.buildChickenBuilding( 0 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 1:
                                if ( this.available < 1 )
                                {
                                        GameController.instance.pauseScreen.buildChickenBuilding( 1 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 2:
                                if ( this.available < 3 )
                                {
                                        // This entry also needs slots[8] to be nonzero. If it is
                                        // zero, the purchase screen opens and actionReady is left
                                        // unset.
                                        if ( slots[8] == 0 )
                                        {
                                                this.lastUpdate = 8;
                                                SmsPurchaseScreen dialog = new SmsPurchaseScreen();
                                                GameController.instance.canvas.setScreen( dialog );
                                        }
                                        else
                                        {
                                                GameController.instance.pauseScreen.buildCowBuilding( 0 );
                                                this.actionReady = true;
                                                this.actionCode = 0;
                                        }
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 3:
                                if ( this.available < 1 )
                                {
                                        GameController.instance.pauseScreen.buildCowBuilding( 1 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 4:
                                if ( this.available < 3 )
                                {
                                        // Same rule as cursor 2, but checking slots[7].
                                        if ( slots[7] == 0 )
                                        {
                                                this.lastUpdate = 7;
                                                SmsPurchaseScreen dialog = new SmsPurchaseScreen();
                                                GameController.instance.canvas.setScreen( dialog );
                                        }
                                        else
                                        {
                                                GameController.instance.pauseScreen.buildSheepBuilding( 0 );
                                                this.actionReady = true;
                                                this.actionCode = 0;
                                        }
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 5:
                                if ( this.available < 1 )
                                {
                                        GameController.instance.pauseScreen.buildSheepBuilding( 1 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        default:
                                break;
                        }

                        // Only an entry that was built (code 0) is paid for; a refusal or the
                        // purchase screen takes no gold and no item 43.
                        if ( this.actionReady && this.actionCode == 0 )
                        {
                                adjustMoney( false, buildCosts[mapTaskIndex( selectedIndex )] );
                                if ( sellAmounts[mapTaskIndex( selectedIndex )] > 0 )
                                {
                                        farmData.removeItem( 0, 43, sellAmounts[mapTaskIndex( selectedIndex )] );
                                }
                        }
                }
                else
                {
                        // Too little gold or too few of item 43 gives code 1 and spends nothing.
                        this.actionReady = true;
                        this.actionCode = 1;
                }
        }

        public void decreaseWorkers()
        {
                // The count never drops below 1. The scroll moves back by one with it while there
                // is scroll to undo.
                if ( buttonCount > 1 )
                {
                        buttonCount--;
                        if ( buildingCount > 0 )
                                buildingCount--;
                }
        }

        public void increaseWorkers()
        {
                // The count is capped at farmData.buildingCount. Once it passes 5, each step also
                // scrolls the list by one; for example, going from 5 to 6 makes buildingCount 1.
                if ( buttonCount < farmData.buildingCount )
                {
                        buttonCount++;
                        if ( buttonCount > 5 )
                                buildingCount++;
                }
        }

        public void drawPopupList( Graphics g )
        {
                // Same slide animation as the other panels. This panel shares buttonImages with
                // the task and stats panels, so it only loads its own images once the previous
                // panel has fully closed and released the array.
                if ( closing )
                {
                        if ( slideOffset >= 0 )
                                slideOffset -= 30;
                        if ( slideOffset <= 0 )
                                buttonImages = null;
                }
                else
                {
                        if ( slideOffset < 240 )
                        {
                                slideOffset += 30;
                                if ( slideOffset >= 240 )
                                        slideOffset = 240;
                        }
                }
                if ( slideOffset > 0 )
                {
                        if ( buttonImages == null )
                        {
                                // Slot 1 is never filled, since this panel draws from slots 0, 2,
                                // 3 and 4 only.
                                buttonImages = new Image[5];
                                try
                                {
                                        buttonImages[0] = Image.createImage( "/pop/dw.png" );
                                        buttonImages[2] = Image.createImage( "/pop/dw1.png" );
                                        buttonImages[3] = Image.createImage( "/pop/dw2.png" );
                                        buttonImages[4] = Image.createImage( "/pop/dw3.png" );
                                        // Each opening resets the picked count to 1 when there is
                                        // at least one house, or 0 when there are none, and clears
                                        // the scroll.
                                        if ( farmData.buildingCount > 0 )
                                                buttonCount = 1;
                                        else
                                                buttonCount = 0;
                                        buildingCount = 0;
                                }
                                catch ( IOException e )
                                {
                                }
                        }
                        g.drawImage( buttonImages[0], 560 - slideOffset + offsetX, 104 + offsetY, 24 );

                        // The picked count and farmData.buildingCount are drawn side by side in the
                        // header.
                        drawNumber( g, 560 - this.slideOffset - 31 + offsetX, 110 + offsetY, this.buttonCount, 1 );
                        drawNumberText( g, 560 - slideOffset - 20 + offsetX, 110 + offsetY, farmData.buildingCount, 1 );

                        // Counts stocked entries seen so far. Starting at -1 makes the first
                        // stocked entry row 0.
                        int slotIndex = -1;

                        for ( int i = 0; i < farmData.stockLevels.length; i++ )
                        {
                                // Entries with a stock level of 0 or less are skipped and take no
                                // row.
                                int stockIndex = indexIfStocked( i );
                                if ( stockIndex >= 0 )
                                {
                                        slotIndex += 1;
                                        // Rows above the scroll offset buildingCount are counted
                                        // but not drawn.
                                        if ( ( slotIndex >= buildingCount ) && ( stockIndex >= 0 ) )
                                        {
                                                // at most six rows are visible
                                                if ( slotIndex > 4 + buildingCount )
                                                        break;

                                                // The icon depends on the stock index: 0 to 4 use
                                                // cropIcons[17] with buttonImages[2], 5 to 7 use
                                                // cropIcons[18] with buttonImages[3], and 8 and up
                                                // use cropIcons[19] with buttonImages[4]. Rows are
                                                // 28 pixels apart.
                                                if ( stockIndex < 5 )
                                                {
                                                        g.drawImage( cropIcons[17], 560 - this.slideOffset - 125 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 3 );
                                                        g.drawImage( this.buttonImages[2], 560 - this.slideOffset - 114 + this.offsetX, 144 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 36 );
                                                }
                                                else
                                                {
                                                        if ( stockIndex < 8 )
                                                        {
                                                                g.drawImage( cropIcons[18], 560 - this.slideOffset - 125 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 3 );
                                                                g.drawImage( this.buttonImages[3], 560 - this.slideOffset - 114 + this.offsetX, 144 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 36 );
                                                        }
                                                        else
                                                        {
                                                                g.drawImage( cropIcons[19], 560 - this.slideOffset - 125 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 3 );
                                                                g.drawImage( this.buttonImages[4], 560 - this.slideOffset - 114 + this.offsetX, 144 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 36 );
                                                        }
                                                }

                                                drawNumber( g, 560 - this.slideOffset - 21 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, farmData.stockLevels[stockIndex], 1 );
                                                g.setColor( 16711680 );
                                                // A red bar (0xFF0000) whose right edge is fixed and
                                                // whose width is 34 * (100 - level) / 100 in integer
                                                // math. For example, level 75 gives 34 * 25 / 100 =
                                                // 8 pixels, and level 100 gives no bar.
                                                g.fillRect( 560 - this.slideOffset - 74 + 34 - 34 * ( 100 - farmData.stockLevels[stockIndex] ) / 100 + this.offsetX, 136 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 34 * ( 100 - farmData.stockLevels[stockIndex] ) / 100, 3 );
                                        }
                                }
                        }
                        // blank out the unused rows
                        for ( int i = slotIndex; i < 4; i++ )
                        {
                                g.setColor( 70, 11, 8 );
                                g.fillRect( 560 - slideOffset - 80 + offsetX, 123 + 28 * ( i + 1 ) + offsetY, 75, 23 );
                        }
                }
        }

        public int indexIfStocked( int value )
        {
                // There is no bounds check, so value must be a valid index into stockLevels.
                if ( farmData.stockLevels[value] > 0 )
                {
                        return value;
                }

                return -1;
        }

        public void resetSelection()
        {
                // Clears the counters and sets taskIndex to -1, so updateTaskProgress returns 0
                // until a new task is set.
                bonusStats = new int[3];
                taskIndex = -1;
        }

        public void setTaskType( int qindex )
        {
                this.taskIndex = qindex;
                bonusStats = new int[3];
                // Tasks 12 and up record the start year, month and gold. Their deadline and
                // earnings are measured from these values rather than from zero.
                if ( taskIndex >= 12 )
                {
                        bonusStats[0] = year;
                        bonusStats[1] = month;
                        bonusStats[2] = gold;
                }
        }

        // type 0 refreshes the description, type 1 records a sale, anything else checks completion
        public int updateTaskProgress( int type, int itemId, int num )
        {
                // A pending acknowledgement is used up by the first type 2 call, which returns 1
                // before any task logic runs.
                if ( pendingAck && type == 2 )
                {
                        pendingAck = false;
                        return 1;
                }
                // With no active task (taskIndex -1), every call returns 0.
                if ( taskIndex >= 0 )
                {
                        // Description text is always written to descriptions[6].
                        if ( type == 0 )
                                descriptionIndex = 6;

                        switch ( taskIndex )
                        {
                                case 0:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售鸡蛋" + bonusStats[0] + "/3";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 0 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 )
                                                        return 1;
                                        }
                                        break;

                                case 1:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售大母鸡" + bonusStats[0] + "/3";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 17 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 )
                                                        return 1;
                                        }
                                        break;

                                case 2:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售大白菜" + bonusStats[0] + "/3";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 34 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 )
                                                        return 1;
                                        }
                                        break;

                                case 3:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售蛋黄粉" + bonusStats[0] + "/5";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 1 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 5 )
                                                        return 1;
                                        }
                                        break;

                                case 4:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售大母鸡" + bonusStats[0] + "/10,出售鸡蛋" + bonusStats[1] + "/20，出售蛋黄粉" + bonusStats[2] + "/5";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 17 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 0 )
                                                        bonusStats[1] += num;
                                                if ( itemId == 1 )
                                                        bonusStats[2] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 10 && bonusStats[1] >= 20 && bonusStats[2] >= 5 )
                                                        return 1;
                                        }
                                        break;

                                case 5:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售绵羊" + bonusStats[0] + "/3,出售羊毛" + bonusStats[1] + "/10";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 19 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 8 )
                                                        bonusStats[1] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 && bonusStats[1] >= 10 )
                                                        return 1;
                                        }
                                        break;

                                case 6:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售西红柿" + bonusStats[0] + "/8";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 35 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 8 )
                                                        return 1;
                                        }
                                        break;

                                case 7:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已收集木头" + bonusStats[0] + "/1" + ",齿轮" + bonusStats[1] + "/1" + ",矿石" + bonusStats[2] + "/1";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 43 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 44 )
                                                        bonusStats[1] += num;
                                                if ( itemId == 45 )
                                                        bonusStats[2] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 1 && bonusStats[1] >= 1 && bonusStats[2] >= 1 )
                                                        return 1;
                                        }
                                        break;

                                case 8:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "已出售奶牛" + bonusStats[0] + "/3" + ",出售牛奶" + bonusStats[1] + "/10";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 18 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 4 )
                                                        bonusStats[1] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 && bonusStats[1] >= 10 )
                                                        return 1;
                                        }
                                        break;

                                case 9:
                                // These tasks only write text. They never return 1, and task 10
                                // falls to the default and does nothing.
                                case 11:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "目前您是" + level + "级种植者！";
                                        break;

                                case 12:
                                case 13:
                                        if ( type == 0 )
                                                descriptions[descriptionIndex] = "" + "截止日期是：" + ( bonusStats[0] + ( bonusStats[1] + ( taskIndex - 11 ) * 6 - 1 ) / 12 ) + "年" + ( ( bonusStats[1] + ( taskIndex - 11 ) * 6 - 1 ) % 12 + 1 ) + "月" + ( 30 ) + "日,您目前积累的资金是：" + ( gold - bonusStats[2] );
                                        else if ( type == 2 )
                                        {
                                                // deadline passed
                                                if ( ( bonusStats[0] < year && month - bonusStats[1] + 12 > ( taskIndex - 11 ) * 6 ) || ( bonusStats[0] == year && month - bonusStats[1] > ( taskIndex - 11 ) * 6 ) )
                                                {
                                                        return 2;
                                                }
                                                // The earnings goal is gold gained since the start:
                                                // 30000 for task 12 and 100000 for task 13, each
                                                // returning 1.
                                                if ( taskIndex == 12 )
                                                {
                                                        if ( gold - bonusStats[2] >= 30000 )
                                                                return 1;
                                                }
                                                else if ( gold - bonusStats[2] >= 100000 )
                                                        return 1;
                                        }
                                        break;
                                default:
                                        break;
                        }
                }
                // A result of 0 means there is nothing to report, which covers an incomplete task
                // and any type 0 or type 1 call.
                return 0;
        }

        public void drawTaskDescription( Graphics g )
        {
                // The task text in descriptions is rewritten on every frame this panel is drawn,
                // including while it slides.
                updateTaskProgress( 0, 0, 0 );
                if ( closing )
                {
                        if ( slideOffset >= 0 )
                                slideOffset -= 30;
                        if ( slideOffset <= 0 )
                        {
                                buttonImages = null;
                                // Clearing giftLines on close makes the next opening wrap the text
                                // again, which may be for a different task.
                                giftLines = null;
                        }
                }
                else
                {
                        if ( slideOffset < 240 )
                        {
                                slideOffset += 30;
                                if ( slideOffset >= 240 )
                                        slideOffset = 240;
                        }
                }
                if ( slideOffset > 0 )
                {
                        if ( buttonImages == null )
                        {
                                buttonImages = new Image[2];
                                try
                                {
                                        buttonImages[0] = Image.createImage( "/pop/rw.png" );
                                }
                                catch ( IOException e )
                                {
                                }
                        }
                        g.drawImage( buttonImages[0], 560 - slideOffset + taskPanelX, 104 + taskPanelY, 24 );
                        // Text appears only once the panel is fully open and a task is set.
                        if ( taskIndex >= 0 && slideOffset == 240 )
                        {
                                g.setColor( 16777215 );
                                g.drawString( titles[taskIndex], 560 - slideOffset - 64 + taskPanelX, 127 + taskPanelY, 17 );
                                if ( giftLines == null )
                                {
                                        // The gift text is wrapped to 115 pixels once per opening.
                                        // The ticker starts 30 pixels in, and tickerWidth stores
                                        // its text width.
                                        giftLines = TextUtils.wrapText( giftTexts[taskIndex], GameConstants.DEFAULT_FONT, 115, "" );
                                        tickerShift = 30;
                                        tickerWidth = GameConstants.DEFAULT_FONT.stringWidth( taskTexts[taskIndex] );
                                }
                                for ( int i = 0; i < giftLines.size(); i++ )
                                        g.drawString( (String) giftLines.elementAt( i ), 560 - slideOffset - 122 + taskPanelX, 168 + GameConstants.FONT_HEIGHT * i + taskPanelY, 20 );
                                // scrolling ticker line
                                g.setClip( 195 + taskPanelX, 0, 118, 240 );
                                // The clip limits the ticker to a 118-pixel-wide strip. Its x
                                // position is 272 - tickerShift when fully open, so it moves left
                                // as tickerShift grows.
                                g.drawString( taskTexts[taskIndex], 560 - slideOffset - tickerShift + taskPanelX, 254 + taskPanelY, 20 );
                                // The clip is reset to the full 320 by 240 area so later drawing
                                // is not cut off.
                                g.setClip( 0, 0, 320, 240 );
                                // The ticker moves 2 pixels per frame and restarts at 0 after
                                // tickerWidth + 140. For example, a text 200 pixels wide restarts
                                // after reaching 340.
                                tickerShift += 2;
                                if ( tickerShift > tickerWidth + 140 )
                                        tickerShift = 0;
                        }
                }
        }

        public void drawFarmStats( Graphics g )
        {
                if ( closing )
                {
                        if ( slideOffset >= 0 )
                                slideOffset -= 30;
                        if ( slideOffset <= 0 )
                                buttonImages = null;
                }
                else
                {
                        if ( slideOffset < 240 )
                        {
                                slideOffset += 30;
                                if ( slideOffset >= 240 )
                                        slideOffset = 240;
                        }
                }
                if ( slideOffset > 0 )
                {
                        if ( buttonImages == null )
                        {
                                buttonImages = new Image[2];
                                try
                                {
                                        buttonImages[0] = Image.createImage( "/pop/zt.png" );
                                        buttonImages[1] = Image.createImage( "/touxiang/touxiang0.png" );
                                }
                                catch ( IOException e )
                                {
                                }
                        }
                        // Draws the values in rows 19 pixels apart. Tool and animal levels are
                        // shown scaled; for example, unlockedStorageRows 2 shows as 2 * 5 = 10 out of 4 * 5
                        // = 20.
                        g.drawImage( buttonImages[0], 560 - slideOffset, 98 + statsPanelY, 24 );
                        drawNumber( g, 560 - slideOffset + this.statsPanelX - 117, 110 + statsPanelY, farmData.stamina, 1 );

                        g.drawImage( iconImages[10], 560 - this.slideOffset + this.statsPanelX - 117, 111 + this.statsPanelY, 20 );
                        drawNumberText( g, 560 - this.slideOffset + this.statsPanelX - 110, 110 + this.statsPanelY, farmData.staminaMax, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.statsPanelX - 127, 129 + this.statsPanelY, this.gold, 1 );
                        drawNumber( g, 560 - this.slideOffset + this.statsPanelX - 117, 148 + this.statsPanelY, farmData.unlockedStorageRows * this.storageCols, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.statsPanelX - 108, 148 + this.statsPanelY, this.storageRows * this.storageCols, 1 );
                        drawNumber( g, 560 - this.slideOffset + this.statsPanelX - 117, 167 + this.statsPanelY, farmData.unlockedBagRows * this.bagCols, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.statsPanelX - 108, 167 + this.statsPanelY, this.bagRows * this.bagCols, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.statsPanelX - 127, 186 + this.statsPanelY, farmData.buildingCount, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.statsPanelX - 127, 205 + this.statsPanelY, farmData.collectedCount, 1 );
                        // The portrait slides in from the left, reaching x 0 when fully open.
                        // Anchor 36 is BOTTOM | LEFT, placing it on the bottom edge.
                        g.drawImage( buttonImages[1], -240 + this.slideOffset, 240, 36 );
                }
        }

        public void drawConfirmDialog( Graphics g )
        {
                // Draws a frame first, then the prompt chosen by confirmIndex.
                paintFrame( g, 0, 80, 80, 240 );
                g.setColor( 255, 255, 255 );
                // long prompts are split over two lines
                if ( GameConstants.DEFAULT_FONT.stringWidth( this.confirmPrompts[this.confirmIndex] ) >= 158 * 2 )
                {
                        g.drawString( this.confirmPrompts[this.confirmIndex].substring( 0, this.confirmPrompts[this.confirmIndex].length() / 2 ), 160, 90, 17 );

                        g.drawString( this.confirmPrompts[this.confirmIndex].substring( this.confirmPrompts[this.confirmIndex].length() / 2 ), 160, 115, 17 );
                }
                else
                {
                        g.drawString( this.confirmPrompts[this.confirmIndex], 160, 95, 17 );
                }

                // The two option labels are drawn at opposite sides, anchored bottom-left (36) and
                // bottom-right (40).
                g.drawString( "是", 85, 155, 36 );
                g.drawString( "否", 235, 155, 40 );
        }

        public void loadNumberImages()
        {
                try
                {
                        // Loads /pb/1.png to /pb/3.png into cropImages. Any exception is
                        // swallowed, leaving the unloaded entries null.
                        this.cropImages = new Image[3];
                        for ( int i = 0; i < this.cropImages.length; i++ )
                        {
                                this.cropImages[i] = Image.createImage( new StringBuffer().append( "/pb/" ).append( i + 1 ).append( ".png" ).toString() );
                        }
                }
                catch ( Exception e )
                {
                }
        }

        public void resetScroll()
        {
                // Only when dayCount is 0 is menuY moved to -10000, well outside the
                // 240-pixel-high area the other draw calls here use.
                if ( dayCount == 0 )
                        this.menuY = -10000;
        }

/*
 * Runs the farm-side game state and most of its drawing for a MIDP screen. It draws a scrolling
 * story with per-line fades, an animated menu bar with a marquee caption, a dialogue box that
 * reveals text line by line with an optional two-choice prompt, and an option panel backed by the
 * slots array, and it times three groups of animals. Dialogue is a queue: addText appends raw
 * "type~..." entries, nextText parses the head into title, portrait and emoji state, drawDialog
 * paints the current title each frame, and onDialogKey pages through it or pulls the next entry,
 * clearing dialogueOpen once the queue is empty. In the field animals advance through updateAnimals,
 * only while isBusy returns false; on the ranch its own loops step each one.
 */

    /**
     * Gates drawTitleMenu; the scroll clears it once the last story line has passed the top.
     */
    public boolean gameOver;

    int lastSlot;
    /**
     * Slide-in x of the prompt images, 0 to 130 in steps of 10 (13 frames); confirm is ignored
     * until it reaches 130.
     */
    int endSlide;
    /**
     * Paired with speakerX as the y and x of the speaker taken from the entry when its type is
     * above 100.
     */
    int speakerY;
    Vector dialogueQueue;
    int faceIndex;
    /**
     * Entry type from the first "~" field; 10 becomes 1 with choicePending set, and values above 100
     * select an emoji set. drawDialog counts it down one per frame and shows the entry at 0.
     */
    int entryType;
    boolean hasFace;
    int firstLine;
    /**
     * Width of the reveal clip for the current row; grows 16 per frame, so a row takes 20 frames
     * to reach 320.
     */
    int revealWidth;
    Image[] choiceImages;
    Image[] emojiImages;
    /**
     * Vertical lift applied to the dialogue box and its text; nextText zeroes it whenever it
     * returns an entry.
     */
    int dialogLift;

    /**
     * Picks the second story text instead of the intro, and changes what happens when the scroll
     * ends.
     */
    boolean fromFarm;
    int frameCount;



    /**
     * Each frame paints black, then brightens lines whose y lies in (80, 180] by 5 per channel up
     * to 250 and darkens lines at y 80 or above back toward 0. Lines start black, so a line below
     * 180 is invisible until it scrolls into the band.
     */
    public void drawTitleMenu(Graphics graphics) {
        if (gameOver) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            int index;
            if (dialogLines == null) {
                dayCount = 0;
                if (fromFarm) {
                    dayCount = 1;
                }

                dialogLines = TextUtils.wrapText(storyTexts[dayCount], GameConstants.DEFAULT_FONT, 300, "~");
                storyLineColors = new int[dialogLines.size()][3];
            } else {
                for (index = 0; index < dialogLines.size(); ++index) {
                    if (menuY + index * GameConstants.FONT_HEIGHT <= 180 && menuY + index * GameConstants.FONT_HEIGHT > 80) {
                        if (storyLineColors[index][0] < 250) {
                            storyLineColors[index][0] += 5;
                            storyLineColors[index][1] += 5;
                            storyLineColors[index][2] += 5;
                        }
                    } else if (menuY + index * GameConstants.FONT_HEIGHT <= 80 && storyLineColors[index][0] > 0) {
                        storyLineColors[index][0] -= 5;
                        storyLineColors[index][1] -= 5;
                        storyLineColors[index][2] -= 5;
                    }

                    graphics.setColor(storyLineColors[index][0], storyLineColors[index][1], storyLineColors[index][2]);
                    graphics.drawString((String) dialogLines.elementAt(index), 10, menuY + index * GameConstants.FONT_HEIGHT, 20);
                }

                // Scrolling stops once the last line's offset has passed above the top: menuY must
                // drop to -size*FONT_HEIGHT.
                if (menuY > -dialogLines.size() * GameConstants.FONT_HEIGHT) {
                    --menuY;
                } else {
                    gameOver = false;
                    dialogLines = null;
                    frameCount = 0;
                    menuY = 190;
                    // The intro story goes to screen 4; the other story also resets the farm,
                    // clears the canvas and switches to mode 3.
                    if (dayCount == 0) {
                        GameController.instance.showScreen(GameController.SCREEN_HELP);
                    } else {
                        fromFarm = false;
                        gameOver = false;
                        dialogLines = null;
                        frameCount = 0;
                        menuY = 190;
                        dayCount = 0;
                        reset();
                        GameController.instance.canvas.setScreen(null);
                        GameController.instance.showScreen(GameController.SCREEN_MENU);
                    }
                }
            }

            if (dayCount == 0) {
                // With fadeIn a multiple of 4 up to 44, 44 * fadeIn / 44 equals fadeIn.
                drawPopupIcons(graphics, -1, 9, 44 * fadeIn / 44);
            }

            if (fadeIn < 44) {
                fadeIn += 4;
            }
        }
    }

    /**
     * Index layout: 0 background, 1 to 5 the per-option labels drawn as menuIndex + 1, 6 and 7 the
     * left and right arrows, 8 the title. A failed load leaves that entry and all later ones null.
     */
    public void loadMenuImages() {
        try {
            menuImages = new Image[9];
            menuImages[0] = Image.createImage("/menu/caidanfengmian.png");
            menuImages[1] = Image.createImage("/menu/gushimoshi.png");
            menuImages[2] = Image.createImage("/menu/youxishezhi.png");
            menuImages[3] = Image.createImage("/menu/baozhuxinxi.png");
            menuImages[4] = Image.createImage("/menu/youxiguanyu.png");
            menuImages[5] = Image.createImage("/menu/tuichuyouxi.png");
            menuImages[6] = Image.createImage("/caidi/jiantou1.png");
            menuImages[7] = Image.createImage("/caidi/jiantou2.png");
            menuImages[8] = Image.createImage("/menu/biaoti.png");
        } catch (Exception e) {
        }

    }

    /**
     * Loads images on first use, draws the background and, if showButtons, the framed option label
     * with bobbing arrows, then the bouncing title and the marquee caption. Call once per frame,
     * because the title bounce and caption scroll advance on every call.
     */
    public void drawMenuBar(Graphics g, int position, boolean showButtons, boolean hideLabel, int offsetY) {
        if (menuImages == null) {
            loadMenuImages();
        }

        // A new menuIndex changes the caption width, which restarts the marquee at x 240.
        if (labelWidth != GameConstants.DEFAULT_FONT.stringWidth(menuTexts[menuIndex])) {
            captionX = 240;
            labelWidth = GameConstants.DEFAULT_FONT.stringWidth(menuTexts[menuIndex]);
        }

        g.drawImage(menuImages[0], 0, 0, 20);
        if (showButtons) {
            paintFrame(g, 48, 170 + offsetY, 31, 240);
            if (!hideLabel) {
                g.drawImage(menuImages[menuIndex + 1], 160, 185 + offsetY, GameConstants.ANCHOR_CENTER);
            }

            // The left arrow bobs left and the right arrow bobs right by the same offset.
            g.drawImage(menuImages[6], 115 - (showButtons ? bobOffsets[bobIndex] : 0), 185 + offsetY, GameConstants.ANCHOR_CENTER);
            g.drawImage(menuImages[7], 205 + (showButtons ? bobOffsets[bobIndex] : 0), 185 + offsetY, GameConstants.ANCHOR_CENTER);
            g.setClip(0, 0, 320, 240);
        }

        ++animIndex;
        if (animIndex > animFrames.length - 1) {
            animIndex = 0;
        }

        g.drawImage(menuImages[8], 160, 5 + animFrames[animIndex], GameConstants.ANCHOR_TOP_CENTER);
        g.setColor(16777215);
        g.drawString(menuTexts[menuIndex], captionX, 233, 36);
        // Moves 2 pixels left per frame; for a 60-pixel caption it restarts at 320 once x drops
        // below -60.
        captionX -= 2;
        if (captionX + labelWidth < 0) {
            captionX = 320;
        }

    }

    /**
     * Does nothing while title is null. Otherwise draws the portrait, the three-row frame, every
     * line from firstLine on with the row being revealed clipped to revealWidth, the arrow sprite
     * and, on the last page of a type-10 entry, the sliding choice prompt.
     */
    public void drawDialog(Graphics g, boolean visible) {
        if (title != null) {
            idleTimer = 0;
            int line;
            if (entryType > 0) {
                entryType--;
            }

            // The portrait comes from loadFace and is placed by faceCoords[faceIndex].
            if (hasFace && entryType <= 0) {
                g.drawImage(background, faceCoords[faceIndex][0], faceCoords[faceIndex][1], 36);
            }

            if (entryType > 0) {
                return;
            }

            if (titleLines == null) {
                titleLines = TextUtils.wrapText(title, GameConstants.DEFAULT_FONT, 310, "^");
                lineTotal = titleLines.size();
            }

            paintFrame(g, 0, 240 - dialogLift - 3 * GameConstants.FONT_HEIGHT, 3 * GameConstants.FONT_HEIGHT, 240);
            g.setColor(16777215);
            // Once a row is fully shown, the reveal moves to the next row of the page; after the
            // last row it stays at 320 until a key is pressed.
            if (revealWidth < 320) {
                revealWidth += 16;
            } else if (revealRow < linesPerPage - 1) {
                revealWidth = 0;
                ++revealRow;
            }

            // The first row of a page sits two rows above the bottom and the second one row above;
            // later lines land at the bottom edge or lower.
            for (line = firstLine; line < lineTotal; ++line) {
                String text;
                if (line < titleLines.size()) {
                    if (revealRow == line % linesPerPage) {
                        // The clip is not reset within the loop, so it also limits any lines drawn
                        // after the revealing row.
                        setTextClip(g, linesPerPage, revealRow, revealWidth);
                    }

                    g.setColor(255, 255, 255);
                    if (line == 0) {
                        text = titleLines.elementAt(line) + "";
                        g.drawString(text, 5, 240 - (GameConstants.FONT_HEIGHT + 2) * (linesPerPage - line + firstLine) - dialogLift - (GameConstants.FONT_HEIGHT - 4) / 2, 20);
                        // The speaker name up to the colon is drawn again in green
                        g.setColor(0, 255, 0);
                        g.drawString(text.substring(0, text.indexOf("：") + 1), 5, 240 - (GameConstants.FONT_HEIGHT + 2) * (linesPerPage - line + firstLine) - dialogLift - (GameConstants.FONT_HEIGHT - 4) / 2, 20);
                    } else {
                        text = titleLines.elementAt(line) + "";
                        g.drawString(text, 5, 240 - (GameConstants.FONT_HEIGHT + 2) * (linesPerPage - line + firstLine) - dialogLift - (GameConstants.FONT_HEIGHT - 4) / 2, 20);
                    }
                }
            }

            g.setClip(0, 0, 320, 240);
            arrowSprite.setAction(4);
            arrowSprite.paint(g, 160, 180);
            arrowSprite.nextFrame();
            // The prompt shows when the entry was type 10, the current row is fully revealed and
            // paging has reached its end.
            if (choicePending && revealWidth >= 320 && pageIndex >= lineTotal - 2) {
                // Images load once per prompt; onDialogKey nulls the array again when the prompt
                // is answered.
                if (choiceImages == null) {
                    choiceImages = new Image[3];

                    try {
                        choiceImages[0] = Image.createImage("/app/jiemian3.png");
                        choiceImages[1] = Image.createImage("/app/jiemian8.png");
                        choiceImages[2] = Image.createImage("/app/jiemian9.png");
                        endSlide = 0;
                    } catch (IOException e) {
                    }
                }

                if (endSlide < 130) {
                    endSlide += 10;
                }

                g.setClip(0, 0, 320, 320);
                g.drawImage(choiceImages[0], endSlide, 70, 24);
                g.drawImage(choiceImages[1], endSlide - 58 + (endChoice == 0 ? bobOffsets[bobIndex] : 0), 88, GameConstants.ANCHOR_TOP_CENTER);
                g.drawImage(choiceImages[2], endSlide - 58 + (endChoice == 1 ? bobOffsets[bobIndex] : 0), 124, GameConstants.ANCHOR_TOP_CENTER);
            }

        }
    }

    /**
     * Clips to one row of height FONT_HEIGHT + 2, placed at the same y formula the text uses for
     * that row, growing in width as the reveal advances.
     */
    private void setTextClip(Graphics g, int lineCount, int currentLine, int width) {
        g.setClip(0, 240 - (GameConstants.FONT_HEIGHT - 4) / 2 - (GameConstants.FONT_HEIGHT + 2) * (lineCount - currentLine) - dialogLift, width, GameConstants.FONT_HEIGHT + 2);
    }

    public void addText(String p) {
        if (dialogueQueue == null) {
            this.dialogueQueue = new Vector();
        }

        // Null, empty and whitespace-only texts are dropped, so they never reach nextText.
        if (p != null && p.trim().length() > 0) {
            this.dialogueQueue.addElement(p);
        }

    }

    /**
     * Removes and parses the head entry, or returns null when the queue is absent or empty. Three
     * fields set the type, the portrait and emoji state and, for types above 100, the speaker
     * position; two fields give an entry with no portrait. A non-numeric type or speaker makes
     * parseInt throw before removeElementAt, so the entry stays at the head.
     */
    public String nextText() {
        String text = null;
        if (dialogueQueue != null && dialogueQueue.size() > 0) {
            // Entries are "type~speaker~text" or "type~text"
            String[] parts = TextUtils.split((String) dialogueQueue.elementAt(0), "~");
            if (parts.length > 2) {
                this.faceIndex = Integer.parseInt(parts[1]);
                this.entryType = Integer.parseInt(parts[0]);
                if (this.entryType == 10) {
                    this.choicePending = true;
                    this.entryType = 1;
                } else {
                    this.choicePending = false;
                }

                this.hasFace = true;
                this.loadFace(this.faceIndex);
                text = parts[2];
                // Type 101 loads images 0 to 3, type 102 images 4 to 7, and so on.
                if (this.entryType > 100) {
                    this.loadEmojis(this.entryType - 100);
                    int[] position;
                    // Speaker 0 uses the player position 40 pixels higher; 7 is derived from the
                    // map scroll; 5 is placed off screen at -100 outside map 1. Other speakers
                    // keep the previous position.
                    if (this.faceIndex == 0) {
                        this.speakerX = this.farmData.x;
                        this.speakerY = this.farmData.y - 40;
                    } else if (this.faceIndex == 1) {
                        position = GameController.instance.pauseScreen.getMaryPos();
                        this.speakerX = position[0];
                        this.speakerY = position[1];
                    } else if (this.faceIndex == 2) {
                        position = GameController.instance.pauseScreen.getMoliScreenPos();
                        this.speakerX = position[0];
                        this.speakerY = position[1];
                    } else if (this.faceIndex == 8) {
                        position = GameController.instance.pauseScreen.getZhenzhangPos();
                        this.speakerX = position[0];
                        this.speakerY = position[1];
                    } else if (this.faceIndex == 7) {
                        this.speakerX = 179 - this.farmData.scrollX;
                        this.speakerY = 99 - this.farmData.scrollY - 40;
                    } else if (this.faceIndex == 5) {
                        if (GameController.instance.pauseScreen.stage == 1) {
                            position = GameController.instance.pauseScreen.getBeilisiPos();
                            this.speakerX = position[0];
                            this.speakerY = position[1];
                        } else {
                            this.speakerX = -100;
                            this.speakerY = -100;
                        }
                    } else if (this.faceIndex == 4) {
                        position = GameController.instance.pauseScreen.getLansePos();
                        this.speakerX = position[0];
                        this.speakerY = position[1];
                    } else if (this.faceIndex == 9) {
                        position = GameController.instance.pauseScreen.getKaidifuPos();
                        this.speakerX = position[0];
                        this.speakerY = position[1];
                    }
                }
            } else {
                text = parts[1];
                this.hasFace = false;
                this.entryType = Integer.parseInt(parts[0]);
            }

            this.dialogueQueue.removeElementAt(0);
        }

        // The lift is only reset when an entry was actually taken.
        if (text != null) {
            this.dialogLift = 0;
        }

        return text;
    }

    /**
     * On failure the previous portrait stays in background.
     */
    public void loadFace(int index) {
        try {
            this.background = Image.createImage("/touxiang/touxiang" + index + ".png");
        } catch (Exception e) {
        }

    }

    /**
     * Loads four images numbered (set - 1) * 4 onward; a set of 0 or below leaves emojiImages
     * unchanged, and a failed image leaves it and the following slots null.
     */
    public void loadEmojis(int set) {
        if (set > 0) {
            this.emojiImages = new Image[4];

            try {
                for (int i = 0; i < 4; ++i) {
                    this.emojiImages[i] = Image.createImage("/biaoqing/" + ((set - 1) * 4 + i) + ".png");
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Ignored unless dialogueOpen. Key 48 ('0') drops the whole queue. Key 53 ('5') or -5 first
     * completes the current page, then turns the page, and on the last page takes the next entry.
     */
    public void onDialogKey(int key) {
        if (dialogueOpen) {
            if (choicePending && revealWidth >= 320 && pageIndex >= lineTotal - 2) {
                // 2/up and 8/down toggle between the two choices
                if (key != 50 && key != GameConstants.KEY_UP) {
                    if (key == 56 || key == GameConstants.KEY_DOWN) {
                        if (endChoice == 0) {
                            endChoice = 1;
                        } else {
                            endChoice = 0;
                        }
                    }
                } else if (endChoice == 0) {
                    endChoice = 1;
                } else {
                    endChoice = 0;
                }

                // Confirm only counts after the slide-in finishes. Choice 0 closes the prompt and
                // takes the next entry; choice 1 keeps titleLines and choicePending and restarts the
                // same entry from its first page, so the prompt returns after rereading.
                if (endSlide >= 130) {
                    if (key == 53 || key == GameConstants.KEY_FIRE) {
                        if (endChoice == 0) {
                            choicePending = false;
                            titleLines = null;
                            firstLine = 0;
                            revealWidth = 0;
                            revealRow = 0;
                            pageIndex = 0;
                            choiceImages = null;
                            endChoice = 0;
                            endSlide = 0;
                            title = nextText();
                            if (title == null) {
                                dialogueOpen = false;
                            }
                        } else {
                            firstLine = 0;
                            revealWidth = 0;
                            revealRow = 0;
                            pageIndex = 0;
                            choiceImages = null;
                            endChoice = 0;
                            endSlide = 0;
                        }
                    }

                }
            } else if (key == 48) {
                titleLines = null;
                firstLine = 0;
                revealWidth = 0;
                revealRow = 0;
                pageIndex = 0;
                title = null;
                dialogueQueue = null;
                dialogueOpen = false;
            } else if (key == GameConstants.KEY_FIRE || key == 53) {
                // While the head entry's type is above 0, confirm is ignored.
                if (entryType > 0) {
                    return;
                }

                // For lineTotal 5, pages start at firstLine 0, 2 and 4; pageIndex runs 0, 2, 4,
                // and at 4 (not below 3) the next press takes the next entry.
                if (revealWidth < 320) {
                    revealRow = linesPerPage - 1;
                    revealWidth = 320;
                } else if (pageIndex < lineTotal - 2) {
                    pageIndex += 2;
                    firstLine += linesPerPage;
                    if (!hasFace) {
                        revealWidth = 0;
                    } else {
                        revealWidth = 80;
                    }

                    revealRow = 0;
                } else {
                    titleLines = null;
                    firstLine = 0;
                    revealWidth = 0;
                    revealRow = 0;
                    pageIndex = 0;
                    title = nextText();
                    if (title == null) {
                        dialogueOpen = false;
                    }
                }
            }

        }
    }

    /**
     * Queues every line of dialogueLines[index], shows the first and opens the dialogue; blank
     * lines are skipped by addText.
     */
    public void showTexts(int index) {
        for (int i = 0; i < dialogueLines[index].length; ++i) {
            this.addText(dialogueLines[index][i]);
        }

        title = nextText();
        dialogueOpen = true;
    }

    public void showTextAt(int index) {
        this.addText(tipTexts[index]);
        title = nextText();
        dialogueOpen = true;
    }

    /**
     * Returns false only when actionReady is off, the hour is 7 to 18, no dialogue is open and the story
     * step is at least 37. While actionReady is on, the call also sets farmData.direction to 4.
     */
    public boolean isBusy() {
        if (actionReady) {
            farmData.direction = 4;
            return true;
        } else if (hour < 19 && hour >= 7) {
            if (dialogueOpen) {
                return true;
            } else {
                return storyStep < 37;
            }
        } else {
            return true;
        }
    }

    /**
     * Counts every call in chickenStats[3], but steps only on every second call with lastTick 19. A
     * step first advances production and reports life, then runs down the [1] countdown; once that
     * is zero, life [5] drops by one per step, with warnings at exactly 100, 50 and 30.
     */
    public void updateChicken(int index) {
        ++chickenStats[index][3];
        if (lastTick == 19) {
            ++chickenTicks[index];
            if (chickenTicks[index] > 1) {
                // State 4 returns before the tick counter resets, so a frozen chicken re-checks on
                // every later 19-tick call.
                if (chickenStats[index][2] == 4) {
                    return;
                }

                chickenTicks[index] = 0;
                // Production counts only while no product is waiting: steps 11 and 12 set state 3
                // and step 13 lays the product and starts over at 0.
                if (chickenState[index][3] == 0) {
                    ++chickenState[index][2];
                    if (chickenState[index][2] > 10) {
                        chickenStats[index][2] = 3;
                        if (chickenState[index][2] > 12) {
                            this.addMessage("母鸡产蛋一颗！", 0, 0);
                            chickenStats[index][2] = 0;
                            chickenState[index][3] = 1;
                            chickenPos[index][0] = chickenStats[index][0];
                            chickenPos[index][1] = chickenStats[index][1] - 8;
                            chickenState[index][2] = 0;
                        }
                    }
                }

                farmData.setAnimalLife(index, chickenState[index][5]);
                if (chickenState[index][1] <= 0) {
                    // Marks this chicken, as index + 1, once its countdown has run out.
                    activeChicken = index + 1;
                }

                if (chickenState[index][1] > 0) {
                    --chickenState[index][1];
                } else {
                    if (chickenState[index][5] == 100) {
                        chickenState[index][4] = 3;
                        chickenState[index][6] = 40;
                        this.addMessage(actionMessages[7], 0, 0);
                    }

                    if (chickenState[index][5] == 50) {
                        chickenState[index][4] = 3;
                        chickenState[index][6] = 80;
                        this.addMessage(actionMessages[8], 0, 0);
                    }

                    // Life 30 also copies the warning into actionMessages[30] and raises actionReady
                    // with code 30, which makes isBusy halt further animal updates.
                    if (chickenState[index][5] == 30) {
                        chickenState[index][4] = 3;
                        chickenState[index][6] = 150;
                        actionMessages[30] = actionMessages[9];
                        actionReady = true;
                        actionCode = 30;
                        this.addMessage(actionMessages[9], 0, 0);
                    }

                    --chickenState[index][5];
                    // At zero life with slots[6] at 0 the animal is removed; a null sprite and
                    // zero life keep updateAnimals from calling this again.
                    if (chickenState[index][5] == 0 && slots[6] == 0) {
                        chickenSprites[index] = null;
                        farmData.setAnimalGone(index, 1);
                        this.addMessage(actionMessages[10], 2, 0);
                    }

                }
            }
        }
    }

    /**
     * Same cycle as updateChicken for the sheep, freezing at state 2 and reporting to farmData
     * at index + 8.
     */
    public void updateSheep(int index) {
        ++sheepStats[index][3];
        if (lastTick == 19) {
            ++sheepTicks[index];
            if (sheepTicks[index] > 1) {
                if (sheepStats[index][2] == 2) {
                    return;
                }

                sheepTicks[index] = 0;
                if (sheepState[index][3] == 0) {
                    ++sheepState[index][2];
                    if (sheepState[index][2] > 10) {
                        sheepStats[index][2] = 3;
                        if (sheepState[index][2] > 12) {
                            this.addMessage("羊产下羊毛一卷！", 0, 0);
                            sheepStats[index][2] = 0;
                            sheepState[index][3] = 1;
                            sheepPos[index][0] = sheepStats[index][0];
                            sheepPos[index][1] = sheepStats[index][1] - 8;
                            sheepState[index][2] = 0;
                        }
                    }
                }

                farmData.setAnimalLife(index + 8, sheepState[index][5]);
                if (sheepState[index][1] <= 0) {
                    activeSheep = index + 1;
                }

                if (sheepState[index][1] > 0) {
                    --sheepState[index][1];
                } else {
                    if (sheepState[index][5] == 100) {
                        sheepState[index][4] = 3;
                        sheepState[index][6] = 40;
                        this.addMessage(actionMessages[40], 0, 0);
                    }

                    if (sheepState[index][5] == 50) {
                        sheepState[index][4] = 3;
                        sheepState[index][6] = 80;
                        this.addMessage(actionMessages[8], 1, 0);
                    }

                    if (sheepState[index][5] == 30) {
                        sheepState[index][4] = 3;
                        sheepState[index][6] = 150;
                        actionMessages[30] = actionMessages[42];
                        actionReady = true;
                        actionCode = 30;
                        this.addMessage(actionMessages[42], 0, 0);
                    }

                    --sheepState[index][5];
                    if (sheepState[index][5] == 0 && slots[6] == 0) {
                        sheepSprites[index] = null;
                        farmData.setAnimalGone(index + 8, 1);
                        this.addMessage(actionMessages[43], 2, 0);
                    }

                }
            }
        }
    }

    /**
     * Same cycle as updateChicken for the cows, freezing at state 2 and reporting to farmData
     * at index + 5.
     */
    public void updateCow(int index) {
        ++cowStats[index][3];
        if (lastTick == 19) {
            ++cowTicks[index];
            if (cowTicks[index] > 1) {
                if (cowStats[index][2] == 2) {
                    return;
                }

                cowTicks[index] = 0;
                if (cowState[index][3] == 0) {
                    ++cowState[index][2];
                    if (cowState[index][2] > 10) {
                        cowStats[index][2] = 3;
                        if (cowState[index][2] > 12) {
                            this.addMessage("奶牛产下牛奶一桶！", 0, 0);
                            cowStats[index][2] = 0;
                            cowState[index][3] = 1;
                            cowPos[index][0] = cowStats[index][0];
                            cowPos[index][1] = cowStats[index][1] - 8;
                            cowState[index][2] = 0;
                        }
                    }
                }

                farmData.setAnimalLife(index + 5, cowState[index][5]);
                if (cowState[index][1] <= 0) {
                    activeCow = index + 1;
                }

                if (cowState[index][1] > 0) {
                    --cowState[index][1];
                } else {
                    if (cowState[index][5] == 100) {
                        cowState[index][4] = 3;
                        cowState[index][6] = 40;
                        this.addMessage(actionMessages[53], 0, 0);
                    }

                    if (cowState[index][5] == 50) {
                        cowState[index][4] = 3;
                        cowState[index][6] = 80;
                        this.addMessage(actionMessages[8], 0, 0);
                    }

                    if (cowState[index][5] == 30) {
                        cowState[index][4] = 3;
                        cowState[index][6] = 150;
                        actionMessages[30] = actionMessages[55];
                        actionReady = true;
                        actionCode = 30;
                        this.addMessage(actionMessages[55], 0, 0);
                    }

                    --cowState[index][5];
                    if (cowState[index][5] == 0 && slots[6] == 0) {
                        cowSprites[index] = null;
                        farmData.setAnimalGone(index + 5, 1);
                        this.addMessage(actionMessages[56], 2, 0);
                    }

                }
            }
        }
    }

    /**
     * Steps only slots that are occupied, still alive and still have a sprite, and only while
     * isBusy is false.
     */
    public void updateAnimals() {
        if (!isBusy()) {
            int index;
            for (index = 0; index < chickenState.length; ++index) {
                if (chickenState[index][0] > 0 && chickenState[index][5] > 0 && chickenSprites[index] != null) {
                    updateChicken(index);
                }
            }

            for (index = 0; index < sheepState.length; ++index) {
                if (sheepState[index][0] > 0 && sheepState[index][5] > 0 && sheepSprites[index] != null) {
                    updateSheep(index);
                }
            }

            for (index = 0; index < cowState.length; ++index) {
                if (cowState[index][0] > 0 && cowState[index][5] > 0 && cowSprites[index] != null) {
                    updateCow(index);
                }
            }
        }

    }


    /**
     * Paints a 120 by 190 panel with a double border, soft-key labels in both bottom corners, and
     * the items with the lastUpdate row in red.
     */
    public void drawPriceBox(Graphics g) {
        g.setColor(40, 125, 106);
        g.fillRect(100, 50, 120, 190);
        g.setColor(211, 108, 6);
        g.drawRect(100, 50, 120, 190);
        g.setColor(134, 53, 0);
        g.drawRect(101, 51, 118, 188);
        g.setColor(233, 226, 38);
        g.drawString("确定", 103, 237, 36);
        g.drawString("返回", 217, 237, 40);

        for (int i = 0; i < menuItems.length; i++) {
            if (lastUpdate == i) {
                g.setColor(16711680);
            } else {
                g.setColor(16777215);
            }

            g.drawString(menuItems[i], 160, 58 + (GameConstants.FONT_HEIGHT + 2) * i, GameConstants.ANCHOR_TOP_CENTER);
        }

    }

    /**
     * Wraps from the first item to the last.
     */
    public void prevOption() {
        if (lastUpdate > 0) {
            lastUpdate--;
        } else {
            lastUpdate = menuItems.length - 1;
        }

    }

    /**
     * Wraps from the last item to the first.
     */
    public void nextOption() {
        if (lastUpdate < menuItems.length - 1) {
            lastUpdate++;
        } else {
            lastUpdate = 0;
        }

    }

    /**
     * True when the selected slot differs from its partner n entries later; with length 12 and
     * lastUpdate 2 it compares slots[2] with slots[7].
     */
    public boolean canAfford() {
        return slots[lastUpdate] != slots[lastUpdate + slots.length / 2 - 1];
    }

    /**
     * Options 0 and 4 zero their slot and always open the notice; any other option only opens it
     * when canAfford is true, and otherwise raises actionCode 71 instead.
     */
    public void confirmOption() {
        if (lastUpdate == 0 || lastUpdate == 4) {
            slots[lastUpdate] = 0;
        } else if (!canAfford()) {
            actionReady = true;
            actionCode = 71;
            return;
        }

        SmsPurchaseScreen notice = new SmsPurchaseScreen();
        GameController.instance.canvas.setScreen(notice);
    }

    /**
     * Adds amount to the selected slot; option 0 also adds 5000 to both gold and the
     * second-to-last slot, option 4 bumps the last slot and adds items 43 to 45 with 3 each, then
     * the state is saved.
     */
    public void applyOption(int amount) {
        changed = true;
        slots[lastUpdate] += amount;
        switch (lastUpdate) {
            case 0:
                slots[slots.length - 2] += 5000;
                gold += 5000;
                break;
            case 4:
                slots[slots.length - 1]++;
                this.farmData.addItem(43, 3);
                this.farmData.addItem(44, 3);
                this.farmData.addItem(45, 3);
                break;
            default:
                break;
        }

        saveData(2);
    }

    // ─── Dialogue groups, and state the ranch, the field and the menus share ──────
    /**
     * Dialogue groups queued by showTexts(index); callers use indices 0 to 55. Each entry is
     * "type~text" or "type~speaker~text" like tipTexts. The story lines themselves are not in the
     * sources, so every group holds one placeholder entry that shows and closes like a real one.
     */
    String[][] dialogueLines = {
            {"-1~dialogue 0"}, {"-1~dialogue 1"}, {"-1~dialogue 2"}, {"-1~dialogue 3"}, {"-1~dialogue 4"}, {"-1~dialogue 5"}, {"-1~dialogue 6"},
            {"-1~dialogue 7"}, {"-1~dialogue 8"}, {"-1~dialogue 9"}, {"-1~dialogue 10"}, {"-1~dialogue 11"}, {"-1~dialogue 12"}, {"-1~dialogue 13"},
            {"-1~dialogue 14"}, {"-1~dialogue 15"}, {"-1~dialogue 16"}, {"-1~dialogue 17"}, {"-1~dialogue 18"}, {"-1~dialogue 19"}, {"-1~dialogue 20"},
            {"-1~dialogue 21"}, {"-1~dialogue 22"}, {"-1~dialogue 23"}, {"-1~dialogue 24"}, {"-1~dialogue 25"}, {"-1~dialogue 26"}, {"-1~dialogue 27"},
            {"-1~dialogue 28"}, {"-1~dialogue 29"}, {"-1~dialogue 30"}, {"-1~dialogue 31"}, {"-1~dialogue 32"}, {"-1~dialogue 33"}, {"-1~dialogue 34"},
            {"-1~dialogue 35"}, {"-1~dialogue 36"}, {"-1~dialogue 37"}, {"-1~dialogue 38"}, {"-1~dialogue 39"}, {"-1~dialogue 40"}, {"-1~dialogue 41"},
            {"-1~dialogue 42"}, {"-1~dialogue 43"}, {"-1~dialogue 44"}, {"-1~dialogue 45"}, {"-1~dialogue 46"}, {"-1~dialogue 47"}, {"-1~dialogue 48"},
            {"-1~dialogue 49"}, {"-1~dialogue 50"}, {"-1~dialogue 51"}, {"-1~dialogue 52"}, {"-1~dialogue 53"}, {"-1~dialogue 54"}, {"-1~dialogue 55"}};
    /**
     * Set when the ranch leaves for the field, after it saved record 1 (the ranch object is
     * rebuilt on return): the next ranch intro reads record 1 back keeping only the ranch's own
     * part (see loadState), and its loadLevel puts the player at the field gate and clears it.
     */
    public boolean freshStart;
    /** Set by the menu just before the ranch is shown for a continued game. */
    public boolean continueGame;
    /** True while the field tutorial runs; the field screen sets and clears it. */
    public boolean tutorialActive;
    /** Screen the help or volume screen was opened from the field screen with (4 or 3). */
    public int returnScreen;
    /** Kind of prompt icon the ranch shows next to the toast (FarmScene). */
    public int promptType;
    /** Cleared by the 240x320 field screen while its tutorial waits; nothing reads it. */
    public boolean showHint;
    /**
     * Flags the ranch (FarmScene) sets or reads for its story and stages. Those that FarmScene
     * only writes keep the last value written.
     */
    public boolean inputHeld, controlEnabled, menuEnabled, sceneChanging, showAlert;
    public int inputX, inputY;
    public boolean iconShown, levelReady;
    /** Story event the ranch marks for the house (FarmScene). */
    public int eventId;
}
