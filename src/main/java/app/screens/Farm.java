/*
 * Keeps the farm screen's state as plain fields and has no methods of its own: text tables for
 * prompts, hints, shop entries, descriptions and trophies, number tables for costs, levels and
 * building prices, slots for images and sprites, and counters for menus, lists, dialogs, the
 * calendar and animation. Every value comes from field initializers, which run in declaration
 * order each time an instance is built. Most fields are public or package-private, so other code
 * can read and change them directly. The text and number tables are read by position, so inserting
 * or removing an entry shifts every later index. Tables that share an index must be edited
 * together.
 */
package app.screens;

import core.Player;
import gfx.Sprite;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class Farm {

    // ─── Farm state fields ──────────────────────────────
    String currentMessage;
    int frameCounter;
    /**
     * Starts null and is never assigned in this class, so it has to be set from outside before
     * anything reads through it.
     */
    public Player farmData;
    public boolean isPreviewMode;
    int menuRows = 6;
    int menuColumns = 11;
    /**
     * The length is computed once, when the instance is built: 11 * 2 + 2 = 24. menuColumns must
     * stay declared above this line, because Java rejects a forward reference by simple name
     * inside an initializer. Changing menuColumns later does not resize this array.
     */
    public int[] menuPositions = new int[menuColumns * 2 + 2];
    public boolean messageShown;
    public boolean canBuy;
    public int coins;
    public int slideOffset;
    public int idleTimer;
    public String message;
    public boolean hasSaved;
    /**
     * Has no initializer, so it is null until code outside the shown initializers assigns a
     * Vector.
     */
    public Vector dialogLines;
    int dialogIndex;
    int dialogScroll;
    int dialogTimer;

    // Prompt texts shown to the player, looked up by index
    public String[] messages3 = {"\u8d2d\u4e70\u6210\u529f\uff01", "\u6761\u4ef6\u4e0d\u8db3,\u65e0\u6cd5\u8d2d\u4e70\uff01",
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
    public int actionCode;
    /**
     * Starts at -1 rather than the int default of 0, so it does not begin equal to index 0 of any
     * table here.
     */
    public int tempItemId = -1;
    /**
     * None of these image arrays is allocated here, so each one stays null and its length is fixed
     * by whatever array gets assigned to it.
     */
    Image[] images;
    Image[] icons;
    Image[] mails;
    public Sprite arrowSprite;
    public Sprite[] bagItems;
    Image[] productImages;
    Image[] animalImages;
    Image[] cropImages;
    int farmState;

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
    Vector tipQueue;
    /**
     * A java.util.Random built with no seed, so each Farm instance gets its own sequence that is
     * not reproducible across runs.
     */
    Random random = new Random();
    /**
     * Eight counters, all starting at zero.
     */
    public int[] toolCounts = {0, 0, 0, 0, 0, 0, 0, 0};
    public int shopLevel = 1;
    public int storageRows = 9;
    public int bagLevel = 3;
    /**
     * A separate field from storageRows, although both start at 9. Changing one does not change
     * the other.
     */
    public int storageSize = 9;
    public int priceLimit = 5000;
    public int storedCount = 0;
    public int bagCount = 0;
    /**
     * Allocated as 9 by 5 when the instance is built, using storageRows as it stands at that
     * moment. Changing storageRows afterwards leaves this array's size unchanged.
     */
    public int[][] storage = new int[storageRows][5];
    /**
     * Holds five entries, the same width as each row of storage.
     */
    public int[] bagSlots = {0, 0, 0, 0, 0};

    // Shop items: id, image id, name, price / growth data
    String[][] shopItems = {{"0", "0", "\u94c1\u9570\u5200", "2500"}, {"1", "1", "\u94c1\u9504\u5934", "2500"},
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
    public boolean isShopOpen = false;
    /**
     * Starts at row 0 of shopItems, which has 14 rows. Rows 0 to 4 have four columns, rows 5 and 6
     * have seven, and rows 7 to 13 have eight, so any read past column 3 must check the row's
     * length first. In every row the first two columns hold the row index as text.
     */
    public int shopCursor = 0;
    public boolean actionReady;
    public boolean isZoomed;
    public boolean isAnimating;
    public boolean isSelectMode;
    public boolean visible;
    int cursorX;
    int cursorY;
    int scrollX;
    int scrollY;
    int selection;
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

    Image[] weatherImages;
    /**
     * Eight steps that climb 0, 1, 2 and fall back to 1, with each value listed twice. Stepping
     * through it in a loop therefore shows each frame for two steps and swings back and forth
     * without jumping from 2 to 0.
     */
    int[] frameSequence = {0, 0, 1, 1, 2, 2, 1, 1};
    int frameIndex;
    public int currentIndex;
    public boolean isRunning;
    /**
     * Both tables start null. java.util.Hashtable rejects null keys and values with a
     * NullPointerException.
     */
    public Hashtable imageCache;
    public Hashtable dataCache;
    /**
     * Ten rows of four ints each. The first column rises from 10 to 225, and the last column is -1
     * in every row.
     */
    int[][] particleData = {{10, -20, 3, -1}, {30, 10, 2, -1}, {50, -50, 1, -1}, {70, 25, 4, -1}, {90, -70, 2, -1},
            {110, -27, 3, -1}, {140, 10, 2, -1}, {170, -90, 3, -1}, {200, 15, 2, -1}, {225, -50, 3, -1}};
    Image background;
    Image[] numberImages;
    int pageSize = 4;
    int pageIndex;
    public int menuSize = 5;
    public int menuIndex;
    public boolean isMenuOpen;
    public int menuOffset;
    Sprite cursorSprite;
    Image panelImage;
    int panelX = 41;
    /**
     * Starts at 9, like listRows and storageRows, but each is a separate field and must be changed
     * on its own.
     */
    public int panelRows = 9;
    int panelColumns = 4;
    int panelIndex;
    public int listSize = 5;
    public int listIndex;
    int listX = 41;
    public int listRows = 9;
    public boolean isListOpen;
    public int listOffset;
    public int listCount;
    public int listTop;
    /**
     * Starts at 1 rather than 0, so a total worked out as a price times this field begins
     * non-zero.
     */
    public int quantity = 1;
    public int totalPrice;
    int slideY = -67;
    public int slideTarget;
    Image[] calendarImages;
    Sprite calendarSprite;
    /**
     * Every new instance starts the calendar at these fixed values. Nothing in the shown code
     * advances them.
     */
    int year = 2010;
    int month = 3;
    int day = 1;
    int hour = 7;
    int weekday = 1;

    // Descriptions of furniture and animal products
    String[] descriptions = {"",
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
    int boxMargin = 5;
    int boxTop = 45;
    /**
     * With boxTop at 45, the box spans rows 45 to 160, since 45 + 115 = 160.
     */
    int boxHeight = 115;
    int boxX;
    int boxY;
    public int animalIndex;
    public int animalCount;
    public int animalType;
    /**
     * The only Vector here that is created at construction; eventQueue, tipQueue, trophyQueue and
     * dialogLines all start null.
     */
    Vector pendingEvents = new Vector<>();
    Vector eventQueue;
    public boolean isEventActive;
    Image[] eventImages;
    public int eventIndex;
    public int eventTimer;
    Image[] toolImages;
    public int toolIndex;
    public int toolCount;
    /**
     * Matches the five entries in bagSlots and menuSize's starting value of 5. Each of these is
     * still a separate field.
     */
    public int toolSlots = 5;
    public int toolX;
    public int toolY;
    int toolFrame;
    boolean isToolAnimating;
    public Image[] cropStageImages;
    public int cropStage;
    int fieldX;
    int fieldY;
    int fieldWidth;
    int fieldHeight;
    int fieldColumn;
    int fieldRow;
    /**
     * Field and tile positions that are multiples of this size step 48 at a time. For example,
     * column 3 starts at 3 * 48 = 144.
     */
    int tileSize = 48;
    /**
     * Ten groups of indexes. Groups 4 and 5 are identical, and so are groups 6 and 7, so a change
     * meant for both members of a pair must be made twice. Indexes within a group are not always
     * in ascending order, as group 8 shows.
     */
    int[][] menuItemGroups = {{31, 32, 33}, {31, 32, 33, 1, 2, 3, 5, 6, 7, 9, 10, 11}, {12, 13, 14, 15, 16},
            {0, 4, 8, 12, 13, 14, 15, 16}, {17, 18, 19, 20, 21, 23, 24, 26, 27, 29, 30},
            {17, 18, 19, 20, 21, 23, 24, 26, 27, 29, 30}, {22, 25, 28, 60, 61, 62}, {22, 25, 28, 60, 61, 62},
            {55, 56, 57, 58, 59, 46, 47, 48, 49, 50, 51, 52, 53, 54},
            {34, 35, 36, 37, 38, 39, 40, 41, 42, 46, 47, 48, 49, 50, 51, 52, 53, 54}};
    int groupIndex;
    int groupOffset;
    int groupCount;
    int groupSelection;
    /**
     * Twelve entries that split into six of category 0, then three of category 1, then three of
     * category 2.
     */
    int[] itemCategory = {0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2};
    int categoryIndex;
    int lineHeight = 30;
    public boolean isUpgradeMenu;
    /**
     * Starts at -1, which is not a valid index of costTable or of any other array here.
     */
    public int upgradeIndex = -1;
    Image[] upgradeImages;
    Image[] buildingImages;
    /**
     * costTable and levelTable run in parallel, with 14 entries each, so entry i of one pairs with
     * entry i of the other. For example, index 4 pairs 2500 with 3.
     */
    int[] costTable = {300, 500, 800, 1500, 2500, 2000, 3000, 8000, 15000, 5000, 2000, 3000, 4000, 4000};
    int[] levelTable = {0, 0, 0, 1, 3, 0, 1, 5, 10, 0, 2, 8, 15, 0};
    /**
     * buildingPrices, buildingLevels and buildingItems run in parallel, with nine entries each.
     * The prices come in three triples that each scale by one, two and three times a base:
     * 2000/4000/6000, 4000/8000/12000 and 3000/6000/9000.
     */
    int[] buildingPrices = {2000, 4000, 6000, 4000, 8000, 12000, 3000, 6000, 9000};
    int[] buildingLevels = {0, 3, 0, 0, 5, 15, 0, 0, 0};
    int[] buildingItems = {0, 0, 5, 0, 0, 0, 0, 3, 10};
    Image[] trophyImages;
    /**
     * Two equal timer values, each 1000.
     */
    int[] trophyTimers = {1000, 1000};
    public int trophyIndex;
    public int trophyCount;
    int bannerX = -37;
    int bannerY = -60;
    /**
     * Starts at -1, outside trophyNames' index range of 0 to 13.
     */
    public int unlockedTrophy = -1;
    Vector trophyQueue;
    int trophyTimer;
    int trophyFrame;

    // Trophy titles and their rewards
    public String[] trophyNames = {"\u521d\u7ea7\u9972\u517b\u8005", "\u4e2d\u7ea7\u9972\u517b\u8005",
            "\u521d\u7ea7\u79cd\u690d\u8005", "\u673a\u68b0\u5165\u95e8\u8005", "\u5927\u4e70\u5356",
            "\u9ad8\u7ea7\u9972\u517b\u8005", "\u51ef\u8482\u7684\u70e6\u607c", "\u7a00\u6709\u7269\u54c1",
            "\u8d85\u7ea7\u9972\u517b\u8005", "\u4e2d\u7ea7\u79cd\u690d\u8005", "\u673a\u68b0\u987d\u7ae5",
            "\u9ad8\u7ea7\u79cd\u690d\u8005", "\u57ce\u9547\u7684\u82e6\u607c", "\u8363\u8a89\u5927\u4ea8"};
    /**
     * Runs parallel to trophyNames, with 14 entries each, so entry i here goes with entry i there.
     * Adding a trophy means adding to both arrays at the same position.
     */
    public String[] trophyRewards = {"\u65e0", "10\u888b\u9e21\u9972\u6599", "\u8d60\u90014\u4e2a\u897f\u7ea2\u67ff\u79cd\u5b50",
            "\u65e0", "\u8d60\u9001\u91d1\u94b12000G", "\u8d60\u90015\u4e2a\u8584\u8377\u8349",
            "\u5206\u522b\u8d60\u90013\u4e2a\u5927\u767d\u83dc\u4e0e\u897f\u7ea2\u67ff\u79cd\u5b50",
            "\u8d60\u90015\u4e2a\u6df7\u5408\u9972\u6599", "\u8d60\u900110\u4e2a\u9ad8\u7ea7\u7267\u8349",
            "\u8d60\u90014\u4e2a\u841d\u535c", "\u65e0", "\u8d60\u90016\u4e2a\u8611\u83c7", "\u65e0", "\u65e0"};
}
