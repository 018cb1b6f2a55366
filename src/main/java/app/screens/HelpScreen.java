/*
 * Shows ten help pages in a sliding panel, each with a title image, wrapped text and two bouncing
 * arrows. Left and right keys cycle the pages with wraparound and clear lines. The next paint then
 * rewraps the page text and resets scrollY to 50, and update scrolls only once lines exist. paint
 * also advances the arrow bounce and the slide animation, and on close picks the next screen from
 * GameController.lastScreen. The constructor loads the images once.
 */
package app.screens;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import app.purchase.GameController;
import text.TextUtils;

public class HelpScreen implements Screen
{
    int tick;
    boolean paused;
    boolean ready;
    Image[] helpImages;         // 帮助标题图片，10、11 为导航箭头
    /**
     * Exactly ten entries, one per title image helpImages[0..9], since paint draws
     * helpImages[pageIndex].
     */
    String[] helpTexts = {"通过使用2，4，6，8键进行上左右下的对应操作，5键和左软键为确认，7键打开邮件列表，右软键为返回与快捷菜单。",
            "在自宅中有日历，道具箱，笔记本。日历可以查看天气节日，道具箱可以存取物品，笔记本可以进行存储进度，查看荣誉和睡觉的功能。",
            "进入大菜地后，要先进入商店购买种子。不同的种子会在不同的地上种植。在购买不同的道具来满足菜地中菜的需求。通过使用2，4，6，8键进行上左右下的对应操作，使用5键使用道具，使用0键来放弃使用道具。",
            "游戏中的体力值是很重要的，给动物喂食，拾取产品，使用机械都会消耗一定体力值。当体力值为零时，就不能进行这些动作。补充体力只能通过睡觉和使用道具来恢复。道具可以去道具店购买。",
            "在饲养动物前要先购买饲养动物的建筑物，如鸡舍，羊圈等，然后才可以购买动物。购买动物后，需要定时给动物喂饲料。动物会隔一段时间生产出物品。动物都会有一个饥饿度。当没有饲料时，动物的饥饿度就会减少。当饥饿度为零时，动物就会死亡。",
            "游戏中拾取的加工品和动物产物可以拿到集市上找蓝色商人卖掉。",
            "游戏中除了剧情中的主线任务外，还可以在一些NPC处接到任务，完成这些任务会获得相应的奖励。最适合游戏初期做。",
            "游戏中分为三种季节春暖期，秋雨期和寒冬期。春暖期正常季节，不做任何变化。秋雨季节所有数值将会延迟50%。寒冬季节不可进行设备的改造功能。",
            "游戏中的日期和节日可以通过自宅中的日历来查询。在不同的节日中会触发一些特殊事件。",
            "游戏中动物的生产品可以通过加工机械加工成高级物品，从而获得更多的金钱。加工机械可以从贝里斯工房里找贝里斯购买。每台加工机械在每次的使用中都会减少一定的耐久度，所以需要在使用一段时间后找波利进行修理，还可以进行加工机械的升级。"};
    int pageIndex;  // 当前页索引
    Vector lines;           // 当前页分割好的文字
    int scrollY;
    /**
     * 0 drifts the text up 1 px per update, 1 moves it up 3 px, and 2 moves it down 3 px.
     */
    int scrollDirection;
    int slideOffset;        // 窗口滑动的偏移
    boolean closing;

    int[] bounceOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1}; //两个箭头的弹越偏移量
    /**
     * Advances once per paint, cycling through the eight bounceOffsets.
     */
    int bounceIndex;

    public HelpScreen()
    {
        loadImages();
    }

    public void onPointerPressed(int x, int y)
    {
    }

    public void onPointerReleased(int x, int y)
    {
    }

    public void onKeyPressed(int key)
    {
        switch (key)
        {
            case GameConstants.KEY_RIGHT_SOFT:
                closing = true;
                break;
            case GameConstants.KEY_LEFT:
            case 52:
                // Page 0 wraps to the last page, and the last page wraps to 0 below.
                if (pageIndex > 0)
                    pageIndex--;
                else
                    pageIndex = helpTexts.length - 1;
                // A null lines makes the next paint rewrap the new page and restart its scroll at
                // 50.
                lines = null;
                break;
            case GameConstants.KEY_RIGHT:
            case 54:
                if (pageIndex < helpTexts.length - 1)
                    pageIndex++;
                else
                    pageIndex = 0;
                lines = null;
                break;
            case GameConstants.KEY_UP:
            case 50:
                scrollDirection = 2;
                break;
            case GameConstants.KEY_DOWN:
            case 56:
                scrollDirection = 1;
                break;
            case GameConstants.NO_KEY:
                scrollDirection = 0;
                break;
        }
    }

    public void update()
    {
        // Before the first paint, or just after a page change, there are no lines yet, so
        // scrolling waits.
        if (lines != null)
            if (scrollDirection == 0 || scrollDirection == 1)
            {
                scrollY -= scrollDirection * 2 + 1;
                // The test reduces to scrollY < -24 - lines*(FONT_HEIGHT+2); e.g. a 6-line page
                // with 14 px rows restarts at 100 once scrollY falls below -108.
                if (scrollY + 90 - 45 + lines.size() * (GameConstants.FONT_HEIGHT + 2) < 128 - 107)
                    scrollY = 100;
            }
            else
            {
                // Moving down, past 100 the text is placed one block height above its start.
                scrollY += 3;
                if (scrollY > 100)
                    scrollY = -lines.size() * (GameConstants.FONT_HEIGHT + 2);
            }
    }

    public void paint(Graphics g)
    {
        if (lines == null)
        {
            scrollY = 50;
            lines = TextUtils.wrapText(helpTexts[pageIndex], GameConstants.DEFAULT_FONT, 250, "~");
        }
        GameController.instance.musicPlayer.drawMenuBar(g, 0, false, false, 0);
        g.setClip(0, 107, 320, 101);
        GameController.instance.musicPlayer.paintFrame(g, 26, 347 - slideOffset, 101, 240); //画背景
        // Border tiles are placed every 10 px from x 30 to x 280, sliding with the panel.
        for (int i = 0; i < 26; i++)                     //画顶部装饰
            g.drawImage(GameController.instance.musicPlayer.frameBorderImages[5], 30 + i * 10, 350 - slideOffset + 20, 20);
        g.drawImage(helpImages[pageIndex], 160, 354 - slideOffset, GameConstants.ANCHOR_TOP_CENTER);               //画标题
        // Both arrows shift outward by the same offset, so they bounce apart symmetrically by up
        // to 2 px.
        g.drawImage(helpImages[10], 115 - bounceOffsets[bounceIndex], 361 - slideOffset, GameConstants.ANCHOR_CENTER); //画箭头
        g.drawImage(helpImages[11], 205 + bounceOffsets[bounceIndex], 361 - slideOffset, GameConstants.ANCHOR_CENTER);

        // The text window is y 135 to 202, below the title and arrows.
        g.setClip(0, 107 + 28, 320, 68);
        g.setColor(0xffffff);   //画字
        // At full slide a line's y is scrollY + 105 + i*(FONT_HEIGHT+2), so the starting scrollY
        // of 50 puts the first line at 155, inside the window.
        if (!closing)
            for (int i = 0; i < lines.size(); i++)
                g.drawString((String) lines.elementAt(i), 35, (scrollY + 240 - 107 - 28) + 240 - slideOffset + i * (GameConstants.FONT_HEIGHT + 2), 20);
        // The bounce advances per paint, not per update, so its speed follows the paint rate.
        bounceIndex++;
        if (bounceIndex > bounceOffsets.length - 1)
            bounceIndex = 0;
        g.setClip(0, 0, 320, 240);
        //画窗口亮度
        GameController.instance.musicPlayer.drawPopupIcons(g, -1, 1, (slideOffset * 44) / 240);
        if (closing)
        {
            // Closing takes 8 frames at 30 px. lastScreen picks the screen to return to, and modes
            // 1 and 2 drop the menu images first.
            slideOffset -= 30;
            if (slideOffset <= 0)
            {
                if (GameController.instance.lastScreen == 1)
                {
                    GameController.instance.musicPlayer.menuImages = null;
                    GameController.instance.showScreen(GameController.SCREEN_RANCH);
                }
                else if (GameController.instance.lastScreen == 2)
                {
                    GameController.instance.musicPlayer.menuImages = null;
                    GameController.instance.showScreen(GameController.SCREEN_FIELD);
                }
                else
                    GameController.instance.showScreen(GameController.SCREEN_MENU);
            }
        }
        else
        {
            // Opening stops at 240, the fully shown position that the y offsets above are built
            // around.
            slideOffset += 30;
            if (slideOffset >= 240)
                slideOffset = 240;
        }
    }

    public void onEnter()
    {
    }

    public void loadImages()
    {
        // A failed load ends the try with no report, leaving that entry and every later one null.
        try
        {
            helpImages = new Image[12];
            for (int i = 0; i < 10; i++)
            {
                // Resource numbers run one ahead of the array index.
                helpImages[i] = Image.createImage("/help/bangzhu" + (i + 1) + ".png");
            }
            helpImages[10] = Image.createImage("/caidi/jiantou1.png");
            helpImages[11] = Image.createImage("/caidi/jiantou2.png");
        }
        catch (Exception e)
        {
        }
    }
}
