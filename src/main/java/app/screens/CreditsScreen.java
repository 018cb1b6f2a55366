/*
 * Shows a credits panel that slides in, loops a block of wrapped text, and slides back out to the
 * menu. The constructor wraps the text once into lines. onKeyPressed sets the scroll mode or
 * starts closing, and update moves scrollY each tick. paint draws the frame and text and moves
 * slideOffset 30 px per call; once closing brings it back to 0, the menu replaces this screen.
 */
package app.screens;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import app.purchase.GameController;
import text.TextUtils;

public class CreditsScreen implements Screen
{
    Image backdrop;
    // 以 "~" 分行
    String creditsText = "蓝海互娱中国地区独家发行~" +
            "蓝海互娱是远航集团旗下知名手机游戏发行商~" +
            "开发商：示例软件工作室~" +
            "更多精彩游戏尽在示例乐园games.example~" +
            "客服电话：4000000000~" +
            "邮箱：service@publisher.example";
    Vector lines;
    int scrollY = 50;
    /**
     * 0 (no key) drifts the text up 1 px per update, 1 (down keys) moves it up 3 px, and 2 (up
     * keys) moves it down 3 px.
     */
    int scrollDirection;
    /**
     * Stays in 0..240; at 30 px per paint, opening and closing each take 8 frames.
     */
    int slideOffset;
    boolean closing;


    public CreditsScreen()
    {
        lines = TextUtils.wrapText(creditsText, GameConstants.DEFAULT_FONT, 250, "~");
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
            if (scrollDirection == 0 || scrollDirection == 1)
            {
                // The step is 1 for mode 0 and 3 for mode 1. The test below reduces to scrollY <
                // -lines*(FONT_HEIGHT+2), so the text restarts at 100 once the whole block has
                // passed its start; e.g. 5 lines of 14 px rows wrap when scrollY drops below -70.
                scrollY -= scrollDirection*2+1;
                if (scrollY+21+lines.size()*(GameConstants.FONT_HEIGHT+2)<21)
                    scrollY = 100;
            }    else
            {
                scrollY += 3;
                // Moving the other way wraps the same way: past 100, the block is placed one block
                // height above its start.
                if (scrollY > 100)
                    scrollY = -lines.size() * (GameConstants.FONT_HEIGHT + 2);
            }
    }

    public void paint(Graphics g)
    {
        GameController.instance.musicPlayer.drawMenuBar(g, 0, false, false, 0);
        g.setClip(0, 107, 320, 101);
        GameController.instance.musicPlayer.paintFrame(g, 28, 347 - slideOffset, 101, 240);
        // setClip replaces the previous clip; at full slide (240) it opens y 112 to 202, the text
        // window.
        g.setClip(0, -128 + slideOffset, 320, 106-15);
        g.setColor(0xffffff);
        // Text is skipped while closing, so only the frame slides away.
        if (!closing)
            for (int i = 0; i < lines.size(); i++)
                g.drawString((String) lines.elementAt(i), 35, 240 - 128 + 240 - slideOffset + scrollY + i * (GameConstants.FONT_HEIGHT + 2), 20);
        g.setClip(0, 0, 320, 240);
        GameController.instance.musicPlayer.drawPopupIcons(g, -1, 1, slideOffset * 44 / 240);
        if (closing)
        {
            // The menu is shown only once a paint brings slideOffset to 0 or below.
            slideOffset -= 30;
            if (slideOffset <= 0)
                GameController.instance.showScreen(GameController.SCREEN_MENU);
        }
        else
        {
            slideOffset += 30;
            if (slideOffset >= 240)
                slideOffset = 240;
        }
    }

    public void onEnter()
    {
    }
}
