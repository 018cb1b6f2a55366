/*
 * Shows the title image with a slowly blinking prompt and starts the menu track on construction.
 * After a key press the prompt switches to a fast blink, then the curtain closes and the menu
 * screen opens. phase and stage drive this sequence, and keys count only while phase is -1.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import app.purchase.GameController;
import app.screens.GameConstants;
import app.purchase.MusicPlayer;

public class TitleScreen implements Screen
{
    Image startImage;
    Image pressKeyImage;
    int frameCounter;
    /**
     * phase -2 ignores keys, -1 waits for a key, and 0 upward counts frames after the press; stage
     * 0 is the opening curtain, 1 idle, 2 closing.
     */
    int phase = -2, stage = 0;

    public TitleScreen()
    {
        GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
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
        // 1000 is the key-release code
        if ((keyCode != GameConstants.NO_KEY) && (phase == -1))
        {
            phase = 0;
        }
    }


    public void update()
    {

    }

    public void paint(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(startImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Keys are accepted from the second paint on.
        if (frameCounter == 1)
            phase = -1;
        frameCounter += 1;
        if (phase < 0)
        {
            // Slow blink: the prompt shows for 5 frames out of every 10.
            if (frameCounter % 10 < 5)
                graphics.drawImage(pressKeyImage, 88, 181, Graphics.HCENTER | Graphics.TOP);
        }
        else if (phase % 2 == 0)
        {
            // After the press the prompt shows only on even phases; at phase 20, about 20 frames
            // after the key, the curtain starts closing.
            graphics.drawImage(pressKeyImage, 88, 181, Graphics.HCENTER | Graphics.TOP);
            if (phase >= 20)
                stage = 2;
        }

        if (phase > -1)
            phase += 1;
        if ((stage == 0) && (GameController.instance.musicPlayer.drawCurtain(graphics, true)))
            stage = 1;
        if ((stage == 2) && GameController.instance.musicPlayer.drawCurtain(graphics, false))
        {
            stage = 0;
            // stage resets to 0 before the menu screen is shown.
            GameController.instance.showScreen(GameController.SCREEN_MENU);
        }
    }

    public void onEnter()
    {
    }

    public void loadImages()
    {
        try
        {
            startImage = Image.createImage("/start.png");
            pressKeyImage = Image.createImage("/renyijian.png");
        }
        catch (Exception ex)
        {

        }
    }
}
