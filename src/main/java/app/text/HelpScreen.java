/*
 * Shows a ten-page help panel whose text scrolls inside a window. Left and right keys switch pages
 * and set lines to null; paint then re-wraps the page from helpTexts and resets the scroll
 * position. update moves textY each tick in the direction set by the up and down keys, wrapping
 * around once the text leaves the window. paint also slides the panel in by 30 per frame up to
 * 208. After the right soft key sets exiting, paint slides the panel back out and opens the ranch,
 * field or menu screen according to lastScreen.
 */
package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import app.purchase.GameController;
import app.screens.GameConstants;
import text.TextUtils;

public class HelpScreen implements Screen
{
    int cursor;
    boolean ready;
    boolean active;
    /**
     * Slots 0-9 hold one picture per help page, indexed by pageIndex, so helpTexts cannot grow
     * past ten entries without more pictures; slots 10 and 11 hold the left and right arrows.
     */
    Image[] pageImages;
    String[] helpTexts = {"通过使用2，4，6，8键进行上左右下的对应操作，5键和左软键为确认，右软键为返回与快捷菜单。",
            "在自宅中有日历，道具箱，笔记本。日历可以查看天气节日，道具箱可以存取物品，笔记本可以进行存储进度，查看荣誉和睡觉的功能。",
            "进入大菜地后，要先进入商店购买种子。不同的种子会在不同的地上种植。在购买不同的道具来满足菜地中菜的需求。通过使用2，4，6，8键进行上左右下的对应操作，使用5键使用道具，使用0键来放弃使用道具。",
            "游戏中的体力值是很重要的，给动物喂食，拾取产品，使用机械都会消耗一定体力值。当体力值为零时，就不能进行这些动作。补充体力只能通过睡觉和使用道具来恢复。道具可以去道具店购买。",
            "在饲养动物前要先购买饲养动物的建筑物，如鸡舍，羊圈等，然后才可以购买动物。购买动物后，需要定时给动物喂饲料。动物会隔一段时间生产出物品。动物都会有一个饥饿度。当没有饲料时，动物的饥饿度就会减少。当饥饿度为零时，动物就会死亡。",
            "游戏中拾取的加工品和动物产物可以拿到集市上找蓝色商人卖掉。",
            "游戏中除了剧情中的主线任务外，还可以在一些NPC处接到任务，完成这些任务会获得相应的奖励。最适合游戏初期做。",
            "游戏中分为三种季节春暖期，秋雨期和寒冬期。春暖期正常季节，不做任何变化。秋雨季节所有数值将会延迟50%。寒冬季节不可进行设备的改造功能。",
            "游戏中的日期和节日可以通过自宅中的日历来查询。在不同的节日中会触发一些特殊事件。",
            "游戏中动物的生产品可以通过加工机械加工成高级物品，从而获得更多的金钱。加工机械可以从贝里斯工房里找贝里斯购买。每台加工机械在每次的使用中都会减少一定的耐久度，所以需要在使用一段时间后找波利进行修理，还可以进行加工机械的升级。"
    };
    int pageIndex;
    /**
     * Wrapped lines of the current page; null means paint must wrap the page again, and while it
     * is null update leaves textY alone.
     */
    Vector lines;
    /**
     * Vertical position of the text block relative to its base; smaller values move the lines up.
     */
    int textY;
    /**
     * 0 drifts the text up 1 px per tick, 1 (down key) moves it up 3 px, and 2 (up key) moves it
     * down 3 px.
     */
    int scrollDir;
    /**
     * 0 when the panel is off screen and 208 when it is fully in; every y in paint subtracts it.
     */
    int slideOffset;
    boolean exiting;

    /**
     * Horizontal nudge for the two arrows, one entry per paint, so they move out and back over an
     * 8-frame cycle.
     */
    int[] arrowPattern = {0, 0, 1, 1, 2, 2, 1, 1};
    int arrowFrame;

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

    public void onKeyPressed(int keyCode)
    {
        switch (keyCode)
        {
            case GameConstants.KEY_RIGHT_SOFT:
                exiting = true;
                break;
            case GameConstants.KEY_RIGHT:
            // 54, 52, 56 and 50 are the MIDP key codes for the 6, 4, 8 and 2 keys, so the keypad
            // mirrors the direction keys.
            case 54:
                if (pageIndex < helpTexts.length - 1)
                    pageIndex += 1;
                else
                    pageIndex = 0;
                // Dropping lines makes the next paint wrap the new page and restart it at textY
                // 50.
                lines = null;
                break;
            case GameConstants.KEY_LEFT:
            case 52:
                if (pageIndex > 0)
                    pageIndex -= 1;
                else
                    pageIndex = helpTexts.length - 1;
                lines = null;
                break;
            case GameConstants.KEY_DOWN:
            case 56:
                scrollDir = 1;
                break;
            case GameConstants.KEY_UP:
            case 50:
                scrollDir = 2;
                break;
            case GameConstants.NO_KEY:
                // Once NO_KEY arrives, scrolling falls back to the 1 px drift.
                scrollDir = 0;
                break;
        }
    }

    public void update()
    {
        if (lines != null)
        {
            if ((scrollDir == 0) || (scrollDir == 1))
            {
                // scrollDir 0 gives a step of 1 and scrollDir 1 a step of 3.
                textY -= (scrollDir * 2 + 1);
                // Once the block has left the top of the window, it restarts at textY 100, below
                // the window. For example, with 5 lines and a FONT_HEIGHT of 12 the test is textY
                // + 45 + 70 < 21, which holds for textY below -94.
                if (textY + 45 + lines.size() * (GameConstants.FONT_HEIGHT + 2) < 21)
                    textY = 100;
            }
            else
            {
                textY += 3;
                // Scrolling down past 100 jumps to minus the block's height, so the text comes
                // back in from the top.
                if (textY > 100)
                    textY = -lines.size() * (GameConstants.FONT_HEIGHT + 2);
            }
        }
    }

    public void paint(Graphics graphics)
    {
        if (lines == null)
        {
            // New pages start at textY 50; with the panel fully in, the first line lands at y 153
            // (50 + 311 - 208).
            textY = 50;
            lines = TextUtils.wrapText(helpTexts[pageIndex], GameConstants.DEFAULT_FONT, 106, "~");
        }

        GameController.instance.musicPlayer.drawMenuBar(graphics, 0, false, false, 0);

        // The frame is drawn at 283 - slideOffset, so it reaches the top of this clip (y 75)
        // exactly when slideOffset is 208.
        graphics.setClip(0, 75, 176, 101);
        GameController.instance.musicPlayer.paintFrame(graphics, 26, 283 - slideOffset, 101, 208);

        for (int i = 0; i < 12; i++)
        {
            // Twelve border tiles placed 10 px apart span x 30 to 140.
            graphics.drawImage(GameController.instance.musicPlayer.frameBorderImages[5], 30 + 10 * i, 286 - slideOffset + 20, Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawImage(pageImages[pageIndex], 88, 290 - slideOffset, Graphics.HCENTER | Graphics.TOP);

        // The left arrow shifts left and the right arrow shifts right by the same nudge.
        graphics.drawImage(pageImages[10], 43 - arrowPattern[arrowFrame], 297 - slideOffset, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(pageImages[11], 133 + arrowPattern[arrowFrame], 297 - slideOffset, Graphics.HCENTER | Graphics.VCENTER);

        // The narrower clip keeps scrolled lines inside the text window, y 103 to 170.
        graphics.setClip(0, 103, 176, 68);
        graphics.setColor(16777215);
        if (!exiting)
        {
            for (int i = 0; i < lines.size(); i++)
            {
                // A line's y works out to textY + 311 - slideOffset plus one row of FONT_HEIGHT +
                // 2 per index; update uses the same row height in its wrap tests.
                graphics.drawString((String) (lines.elementAt(i)), 35, textY + (208 - 100) - 5 + 208 - slideOffset + i * (GameConstants.FONT_HEIGHT + 2), Graphics.TOP | Graphics.LEFT);
            }
        }
        arrowFrame += 1;
        if (arrowFrame > arrowPattern.length - 1)
            arrowFrame = 0;

        graphics.setClip(0, 0, 176, 208);
        // The last argument scales with the slide: 0 when the panel is out and 44 when slideOffset
        // is 208.
        GameController.instance.musicPlayer.drawPopupIcons(graphics, -1, 1, 44 * slideOffset / 208);

        if (exiting)
        {
            // Exit works like the settings screen: 7 frames of 30 px, then lastScreen picks screen
            // 7, 8 or 3.
            slideOffset -= 30;
            if (slideOffset <= 0)
            {
                if (GameController.instance.lastScreen == 1)
                {
                    // farmData is cleared before returning to the ranch or field screen, but not
                    // before returning to the menu.
                    GameController.instance.musicPlayer.farmData = null;
                    GameController.instance.showScreen(GameController.SCREEN_RANCH);
                }
                else if (GameController.instance.lastScreen == 2)
                {
                    GameController.instance.musicPlayer.farmData = null;
                    GameController.instance.showScreen(GameController.SCREEN_FIELD);
                }
                else
                {
                    GameController.instance.showScreen(GameController.SCREEN_MENU);
                }
            }
        }
        else
        {
            // Slides in as 30, 60, ..., 180, and the seventh frame's 210 is capped to 208.
            slideOffset += 30;
            if (slideOffset >= 208)
            {
                slideOffset = 208;
            }
        }
    }

    public void onEnter()
    {
    }

    public void loadImages()
    {
        try
        {
            // A failed load is caught and ignored, which leaves that slot and every later slot
            // null.
            pageImages = new Image[12];
            for (int i = 0; i < 10; i++)
            {
                pageImages[i] = Image.createImage("/help/bangzhu" + (i + 1) + ".png");
            }
            pageImages[10] = (Image.createImage("/caidi/jiantou1.png"));
            pageImages[11] = (Image.createImage("/caidi/jiantou2.png"));
        }
        catch (Exception ex)
        {

        }
    }
}
