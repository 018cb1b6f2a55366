/*
 * Runs the main menu as a small state machine inside paint. State 0 opens the curtain, state 1
 * slides the panel in (or back out when closing is set), and state 2 closes the curtain. Both the
 * slide-out and the curtain close end in confirmSelection, which opens the screen matching
 * selectedIndex. Left and right keys set scrollOffset, and paint steps it by 4 until the selection
 * moves. When a save exists, the first entry opens a three-option sub-menu. Keys are ignored until
 * the panel is fully in, and while actionReady is set they are swallowed.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import app.purchase.GameController;
import app.screens.GameConstants;

public class MenuScreen implements Screen
{
    /**
     * Index 0..4 into menuItems, matching the cases in confirmSelection.
     */
    int selectedIndex;
    /**
     * Sub-menu choice, also an index into subImages: 0 continues a save, 1 starts over with
     * gameOver set, 2 closes the sub-menu.
     */
    int subIndex = 0;
    boolean subMenuOpen = false;
    String[] menuItems = {"故事模式", "游戏设置", "游戏帮助", "游戏关于", "退出游戏"};
    /**
     * 0 means the curtain is opening, 1 the menu is interactive, 2 the curtain is closing before
     * confirmSelection.
     */
    int state;
    /**
     * Nonzero while a move animates; +20 heads toward the previous entry and -20 toward the next.
     */
    int scrollOffset = 0;
    /**
     * Set by fire on entries 1-4; state 1 then slides the panel out before calling
     * confirmSelection.
     */
    boolean closing;
    /**
     * 28 means the panel is fully out and 0 fully in. drawMenuBar receives 208 * slideOffset / 28,
     * e.g. 28 gives 208 and 14 gives 104.
     */
    int slideOffset = 28;


    int[] blinkPattern = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    int frameIndex;
    /**
     * Grows by 50 per paint up to 208 and is reset to 0 by confirmSelection.
     */
    int revealOffset;
    Image[] subImages;

    public MenuScreen()
    {
        // lastScreen 0 makes screens such as help and settings return to the menu when they exit.
        GameController.instance.lastScreen = 0;
    }

    public void onPointerPressed(int x, int y)
    {
    }

    public void onPointerReleased(int x, int y)
    {
    }

    public void onKeyPressed(int key)
    {
        // Input waits until the panel has slid fully in.
        if (slideOffset != 0)
            return;

        // While actionReady is set, every key is consumed and only fire or 5 clears the flag.
        if (GameController.instance.musicPlayer.actionReady)
        {
            if ((key == GameConstants.KEY_FIRE) || (key == 53))
                GameController.instance.musicPlayer.actionReady = false;
            return;
        }

        switch (key)
        {
            case (-7):
                // -7 jumps straight to the exit screen with no fade.
                GameController.instance.showScreen(GameController.SCREEN_EXIT);
                break;
            case (-6):
            case (-5):
            case (53):
                if (selectedIndex == 0)
                {
                    if (!subMenuOpen)
                    {
                        if (GameController.instance.musicPlayer.hasSavedData())
                        {
                            // The sub-menu images load the first time the sub-menu opens.
                            if (subImages == null)
                                loadSubImages();
                            subMenuOpen = true;
                        }
                        else
                        {
                            // With no save, the sub-menu is skipped: the screen fades out with
                            // gameOver set, and confirmSelection then opens the ranch.
                            state = 2;
                            GameController.instance.musicPlayer.gameOver = true;
                        }
                    }
                    else
                    {
                        // Records the chosen main entry, which is always 0 on this path.
                        GameController.instance.lastKey = selectedIndex;
                        if (subIndex == 2)
                        {
                            subMenuOpen = false;
                            subIndex = 0;
                        }
                        else if (subIndex == 1)
                        {
                            state = 2;
                            GameController.instance.musicPlayer.gameOver = true;
                        }
                        else if (GameController.instance.musicPlayer.hasSavedData())
                        {
                            GameController.instance.musicPlayer.continueGame = true;
                            state = 2;
                        }
                        else
                        {
                            // Continuing without a save raises actionReady with code 5, which a
                            // later fire or 5 press must clear.
                            GameController.instance.musicPlayer.actionReady = true;
                            GameController.instance.musicPlayer.actionCode = 5;
                        }
                    }
                }
                else if (selectedIndex > 0)
                {
                    // Entries 1-4 leave by sliding the panel out rather than through the curtain.
                    if (slideOffset <= 0)
                        closing = true;
                }
                else
                {
                    state = 2;
                }
                break;
            case (-4):
            case (54):
                // The step in paint moves past ±20 on the next frame (-20 becomes -24), so the
                // selection changes one frame after the key. The selection holds while the
                // fade-out runs.
                if (state != 2)
                    scrollOffset = -20;
                break;
            case (-3):
            case (52):
                if (state != 2)
                    scrollOffset = 20;
                break;
        }
    }

    public void confirmSelection()
    {
        revealOffset = 0;
        switch (selectedIndex)
        {
            case 0:
                GameController.instance.showScreen(GameController.SCREEN_RANCH);
                GameController.instance.musicPlayer.farmData = null;
                break;
            case 1:
                GameController.instance.showScreen(GameController.SCREEN_SETTINGS);
                break;
            case 2:
                GameController.instance.showScreen(GameController.SCREEN_HELP);
                break;
            case 3:
                GameController.instance.showScreen(GameController.SCREEN_CREDITS);
                break;
            case 4:
                GameController.instance.showScreen(GameController.SCREEN_EXIT);
                break;
        }
    }

    public void update()
    {

    }

    public void paint(Graphics graphics)
    {
        GameController.instance.musicPlayer.menuIndex = selectedIndex;
        // The last argument maps slideOffset 0..28 onto 0..208.
        GameController.instance.musicPlayer.drawMenuBar(graphics, scrollOffset, true, subMenuOpen, 208 * slideOffset / 28);
        if (subMenuOpen)
        {
            graphics.drawImage(subImages[subIndex], 88, 153, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Cycles through the 12 entries of blinkPattern, one per paint.
        if (frameIndex < blinkPattern.length - 1)
        {
            frameIndex += 1;
        }
        else
        {
            frameIndex = 0;
        }

        if (revealOffset < 208)
        {
            revealOffset += 50;
            if (revealOffset > 208)
                revealOffset = 208;
        }

        if (scrollOffset != 0)
        {
            if (scrollOffset > 0)
            {
                // Moving left: 20 becomes 24, then the offset resets and the previous entry is
                // selected, wrapping from 0 to 4 (or from 0 to 2 in the sub-menu).
                scrollOffset += 4;
                if (scrollOffset >= 20)
                {
                    scrollOffset = 0;
                    if (!subMenuOpen)
                    {
                        selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : menuItems.length - 1;
                    }
                    else
                    {
                        subIndex = (subIndex > 0) ? subIndex - 1 : 2;
                    }
                }
            }
            else
            {
                // Moving right mirrors this, wrapping from 4 to 0 (or from 2 to 0 in the
                // sub-menu).
                scrollOffset -= 4;
                if (scrollOffset <= -20)
                {
                    scrollOffset = 0;
                    if (!subMenuOpen)
                    {
                        selectedIndex = (selectedIndex < menuItems.length - 1) ? selectedIndex + 1 : 0;
                    }
                    else
                    {
                        subIndex = (subIndex < 2) ? subIndex + 1 : 0;
                    }
                }
            }
        }

        GameController.instance.musicPlayer.drawTip(graphics);
        // The icon offset grows as the panel comes in: 44 * (28 - slideOffset) / 28, so 14 gives
        // 22.
        GameController.instance.musicPlayer.drawPopupIcons(graphics, 0, 1, 44 * (28 - slideOffset) / 28);

        if (state == 1)
        {
            if (closing)
            {
                // Closing from 0 runs 4, 8, ..., 28; on the eighth frame 32 is capped and closing
                // is cleared before confirmSelection runs, so it runs only once.
                slideOffset += 4;
                if (slideOffset > 28)
                {
                    slideOffset = 28;
                    closing = false;
                    confirmSelection();
                }
            }
            else if (slideOffset > 0)
            {
                // Slides in from 28 to 0 over 7 frames of 4, after which keys are accepted.
                slideOffset -= 4;
            }
        }
        // The state changes only on a frame where drawCurtain returns true.
        if ((state == 0) && GameController.instance.musicPlayer.drawCurtain(graphics, true))
            state = 1;
        if ((state == 2) && GameController.instance.musicPlayer.drawCurtain(graphics, false))
        {
            // state returns to 0 before the target screen is shown.
            state = 0;
            confirmSelection();
        }
    }

    public void onEnter()
    {
    }


    public void loadSubImages()
    {
        try
        {
            // Indexed by subIndex 0..2.
            subImages = new Image[3];
            subImages[0] = (Image.createImage("/menu/erji1.png"));
            subImages[1] = (Image.createImage("/menu/erji3.png"));
            subImages[2] = (Image.createImage("/menu/erji5.png"));
        }
        catch (Exception ex)
        {
        }
    }
}
