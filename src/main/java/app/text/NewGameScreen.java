/*
 * Shows a volume panel. Left and right keys set inputDirection, and each update then steps
 * MusicPlayer.volumeLevel by 1 and stops, adjusts or restarts the music to match. paint draws a
 * bar whose fill is clipped to the current level, slides the panel in by 30 per frame up to 208,
 * and after the right soft key slides it out and opens the ranch, field or menu screen according
 * to lastScreen.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import app.purchase.GameController;
import app.screens.GameConstants;
import app.purchase.MusicPlayer;
import sprite.AnimatedSprite;

public class NewGameScreen implements Screen
{
    Image background;
    /**
     * -1 is idle, 0 lowers and 1 raises; the value stays set until NO_KEY, so a held key keeps
     * stepping.
     */
    int inputDirection = -1;
    /**
     * 0 until the opening curtain finishes, then 1.
     */
    int state;
    int slideOffset;
    boolean exiting;
    /**
     * Entries 0-2 load from set1-set3 and entry 3 from set6; images[1] is the fill drawn under the
     * volume clip.
     */
    Image[] images;
    /**
     * Two arrow sprites built from one loaded sprite and shown with actions 1 and 2.
     */
    AnimatedSprite[] sprites;


    public NewGameScreen()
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
            // Starts the slide-out; paint then performs the screen change.
            case GameConstants.KEY_RIGHT_SOFT:
                exiting = true;
                break;
            case GameConstants.KEY_LEFT_SOFT:
                // The left soft key mutes at once: volume 0 and the music stops.
                MusicPlayer.volumeLevel = 0;
                GameController.instance.musicOn = false;
                GameController.instance.musicController.stopTrack();
                break;
            case GameConstants.KEY_RIGHT:
            case 54:
                inputDirection = 1;
                break;
            case GameConstants.KEY_LEFT:
            case 52:
                inputDirection = 0;
                break;
            case GameConstants.NO_KEY:
                inputDirection = -1;
                break;
        }
    }

    /**
     * Runs every update, so a held key moves the volume by 1 per tick within 0..100. Reaching 0
     * stops the music. Rising from 0 restarts it through startMusic.
     */
    public void updateSlider()
    {
        // -1 means no key is held, so nothing changes.
        if (inputDirection >= 0)
        {
            if (inputDirection == 0)
            {
                if (MusicPlayer.volumeLevel > 0)
                    MusicPlayer.volumeLevel -= 1;
            }
            else if (MusicPlayer.volumeLevel < 100)
            {
                MusicPlayer.volumeLevel += 1;
            }

            // This check runs after every step, even when the level was already 0, so holding left
            // at 0 calls stopTrack on each tick.
            if (MusicPlayer.volumeLevel == 0)
            {
                GameController.instance.musicOn = false;
                GameController.instance.musicController.stopTrack();
            }
            else if (GameController.instance.musicOn)
            {
                // Music that is already playing only needs the new level applied.
                GameController.instance.musicController.applyVolume();
            }
            else
            {
                startMusic();
            }
        }
    }

    public void startMusic()
    {
        // The guard keeps running music from being restarted on every volume step.
        if (!GameController.instance.musicOn)
        {
            GameController.instance.musicOn = true;
            // The player is fetched again before the track starts.
            GameController.instance.musicController = MusicPlayer.getInstance();
            if (GameController.instance.lastScreen == 0)
            {
                GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
            }
            else
            {
                GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
            }
        }
    }

    public void update()
    {
        updateSlider();
    }

    public void paint(Graphics graphics)
    {
        GameController.instance.musicPlayer.drawMenuBar(graphics, 0, false, false, 0);
        graphics.setClip(0, 105, 176, 71);
        GameController.instance.musicPlayer.paintFrame(graphics, 12, 313 - slideOffset, 71, 208);
        // Offsets are relative to 283 - slideOffset, which is 75 when the panel is fully in.
        graphics.drawImage(images[3], 88, 278 - slideOffset + 50, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[0], 88, 283 - slideOffset + 68, Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(images[0], 88, 283 - slideOffset + 79, Graphics.HCENTER | Graphics.TOP);

        // the filled part of the bar follows the current percentage
        graphics.setClip(46, 105, 83 * MusicPlayer.volumeLevel / 100, 71);
        // For example, volume 50 opens a clip 41 px wide starting at x 46, and volume 100 opens
        // the full 83 px.
        graphics.drawImage(images[1], 88, 283 - slideOffset + 73, Graphics.HCENTER | Graphics.TOP);

        graphics.setClip(0, 105, 176, 71);
        // Arrows sit at x 38 and 138, and each advances one frame per paint.
        sprites[0].paint(graphics, 38, 361 - slideOffset);
        sprites[1].paint(graphics, 138, 361 - slideOffset);
        sprites[0].nextFrame();
        sprites[1].nextFrame();

        graphics.setClip(0, 0, 176, 208);
        // The level is drawn as a number at x 88, with images[2] placed right after it at the same
        // y.
        GameController.instance.musicPlayer.drawNumber(graphics, 88, 283 - slideOffset + 86, MusicPlayer.volumeLevel, 1);

        graphics.drawImage(images[2], 88, 283 - slideOffset + 86, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(0, 0, 176, 208);
        // The icon offset scales from 0 when the panel is out to 44 when it is fully in.
        GameController.instance.musicPlayer.drawPopupIcons(graphics, 7, 1, 44 * slideOffset / 208);

        if (exiting)
        {
            // Slides out 30 per frame. From 208 it takes 7 frames to reach -2. The target screen
            // then depends on lastScreen: 1 gives 7, 2 gives 8, anything else gives 3.
            slideOffset -= 30;
            if (slideOffset <= 0)
            {
                if (GameController.instance.lastScreen == 1)
                {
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

        // The state moves to 1 only on a frame where drawCurtain returns true.
        if ((state == 0) && GameController.instance.musicPlayer.drawCurtain(graphics, true))
            state = 1;
        if ((state == 2))
        {
        }
    }

    public void onEnter()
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
            // The second sprite is copied from the first, and each is then given its own action.
            sprites[1] = new AnimatedSprite(sprites[0]);
            sprites[0].setAction(1);
            sprites[1].setAction(2);
        }
        catch (Exception ex)
        {

        }
    }
}
