package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameListener;
import sprite.AnimatedSprite;

public class NewGameScreen implements GameListener
{
    Image background;
    /**
     * -1 means no key held, 0 lowers the volume and 1 raises it. The release code 1000 returns it
     * to -1.
     */
    int inputDirection = -1;
    int state;
    int slideOffset;
    boolean exiting;
    Image[] images;
    AnimatedSprite[] sprites;


    public NewGameScreen()
    {
        loadImages();
    }

    public void pointerPressed(int x, int y)
    {
    }

    public void pointerReleased(int x, int y)
    {
    }

    public void keyPressed(int keyCode)
    {
        switch (keyCode)
        {
            case -7:
                exiting = true;
                break;
            case -6:
                // The left soft key mutes at once: volume 0 and the scene stops.
                Scene.volume = 0;
                Game.GameScreens.sceneRunning = false;
                Game.GameScreens.scene.stop();
                break;
            case -4:
            case 54:
                inputDirection = 1;
                break;
            case -3:
            case 52:
                inputDirection = 0;
                break;
            case 1000:
                inputDirection = -1;
                break;
        }
    }

    /**
     * Runs every update, so a held key moves the volume by 1 per tick within 0..100. Reaching 0
     * stops the scene. Rising from 0 restarts it through startGame.
     */
    public void updateSlider()
    {
        if (inputDirection >= 0)
        {
            if (inputDirection == 0)
            {
                if (Scene.volume > 0)
                    Scene.volume -= 1;
            }
            else if (Scene.volume < 100)
            {
                Scene.volume += 1;
            }

            if (Scene.volume == 0)
            {
                Game.GameScreens.sceneRunning = false;
                Game.GameScreens.scene.stop();
            }
            else if (Game.GameScreens.sceneRunning)
            {
                Game.GameScreens.scene.refresh();
            }
            else
            {
                startGame();
            }
        }
    }

    public void startGame()
    {
        // The guard keeps a running scene from being recreated on every volume step.
        if (!Game.GameScreens.sceneRunning)
        {
            Game.GameScreens.sceneRunning = true;
            Game.GameScreens.scene = Scene.create();
            if (Game.GameScreens.returnMode == 0)
            {
                Game.GameScreens.scene.start(0);
            }
            else
            {
                Game.GameScreens.scene.start(0);
            }
        }
    }

    public void update()
    {
        updateSlider();
    }

    public void paint(Graphics graphics)
    {
        Game.GameScreens.ui.drawMenu(graphics, 0, false, false, 0);
        // The clip keeps the panel, which starts below the screen, inside the 105..176 band.
        graphics.setClip(0, 105, 176, 71);
        Game.GameScreens.ui.drawPanel(graphics, 12, 313 - slideOffset, 71, 208);
        graphics.drawImage(images[3], 88, 278 - slideOffset + 50, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[0], 88, 283 - slideOffset + 68, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[0], 88, 283 - slideOffset + 79, Graphics.HCENTER | Graphics.TOP);

        // the filled part of the bar follows the current percentage
        graphics.setClip(46, 105, 83 * Scene.volume / 100, 71);
        // Only the clipped width of the full bar shows. The width is 83 * volume / 100, so 50
        // gives 41 px.
        graphics.drawImage(images[1], 88, 283 - slideOffset + 73, Graphics.HCENTER | Graphics.TOP);

        graphics.setClip(0, 105, 176, 71);
        sprites[0].draw(graphics, 38, 361 - slideOffset);
        sprites[1].draw(graphics, 138, 361 - slideOffset);
        // Advancing after drawing moves each arrow animation one frame per paint.
        sprites[0].nextFrame();
        sprites[1].nextFrame();

        graphics.setClip(0, 0, 176, 208);
        Game.GameScreens.ui.drawNumber(graphics, 88, 283 - slideOffset + 86, Scene.volume, 1);

        graphics.drawImage(images[2], 88, 283 - slideOffset + 86, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(0, 0, 176, 208);
        Game.GameScreens.ui.drawTitleBar(graphics, 7, 1, 44 * slideOffset / 208);

        if (exiting)
        {
            // Slides out 30 per frame. From 208 it takes 7 frames to reach -2. The target screen
            // then depends on returnMode: 1 gives 7, 2 gives 8, anything else gives 3.
            slideOffset -= 30;
            if (slideOffset <= 0)
            {
                if (Game.GameScreens.returnMode == 1)
                {
                    Game.GameScreens.ui.gameData = null;
                    Game.GameScreens.changeScreen(7);
                }
                else if (Game.GameScreens.returnMode == 2)
                {
                    Game.GameScreens.ui.gameData = null;
                    Game.GameScreens.changeScreen(8);
                }
                else
                {
                    Game.GameScreens.changeScreen(3);
                }
            }
        }
        else
        {
            // Slides in 30 per frame and clamps on the 7th frame (210 becomes 208).
            slideOffset += 30;
            if (slideOffset >= 208)
            {
                slideOffset = 208;
            }
        }

        if ((state == 0) && Game.GameScreens.ui.drawFade(graphics, true))
            state = 1;
        if ((state == 2))
        {
        }
    }

    public void onHide()
    {
    }

    public void loadImages()
    {
        try
        {
            images = new Image[4];
            for (int i = 0; i < 3; i++)
            {
                images[i] = Image.createImage("/app/set" + (i + 1) + ".png");
            }
            images[3] = (Image.createImage("/app/set6.png"));
            sprites = new AnimatedSprite[2];
            sprites[0] = new AnimatedSprite("/spx/jiantou.sprite",
                    "/spx/jiantou.png");
            // The copy is built from the first sprite, and each copy then plays its own action, 1
            // or 2.
            sprites[1] = new AnimatedSprite(sprites[0]);
            sprites[0].setAction(1);
            sprites[1].setAction(2);
        }
        catch (Exception ex)
        {

        }
    }
}
