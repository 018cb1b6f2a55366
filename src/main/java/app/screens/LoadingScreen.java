/*
 * Runs the volume settings panel. While a direction key is held, update moves
 * MusicPlayer.volumeLevel by one per frame within 0..100 and keeps musicOn and the music
 * controller in step with it. paint slides the panel in as the exit screen does, draws the volume
 * bar clipped to the level, two arrow sprites and the number, and fades in once. The right soft
 * key slides the panel out and then returns to the screen recorded in GameController.lastScreen.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.purchase.GameController;
import app.purchase.MusicPlayer;
import sprite.AnimatedSprite;

// 音量设置界面
public class LoadingScreen implements J2ME.Screen {
   Image backgroundImage;
    int moveDir = -1;   // -1无方向，1向右，0向左
    int fadeState;     // 0：淡入，1：稳定显示
    int slideOffset;   // 面板滑动偏移
    boolean exiting;   // 退出动画标志
    
    Image[] setImages; // set1-3与set6图片
    /**
     * Two arrow sprites; the second is built from the first and set to a different action.
     */
    AnimatedSprite[] sprites;
    
    public LoadingScreen() {
        loadAssets();
    } 
    
    // 定时更新界面逻辑，每帧调用
    public void update() {
        updateVolume();
    }
    
    // 根据按键方向调整音量
    public void updateVolume() {
        
        // moveDir stays set until a NO_KEY event arrives, so the level keeps changing on every
        // update while it is set. For example, ten updates moving right from 50 give 60.
        if (moveDir >= 0) {
            if (moveDir == 0) {
                if (MusicPlayer.volumeLevel > 0) {
                    MusicPlayer.volumeLevel--; // 减小音量
                }
            } else {
                if (MusicPlayer.volumeLevel < 100) {
                    MusicPlayer.volumeLevel ++;
                } 
            }
            // Level 0 turns the music off. Any level above 0 while the music is off starts it
            // again, so one step right from 0 replays the track at level 1.
            if (MusicPlayer.volumeLevel == 0) {
                // 音量为0时关闭音乐
                GameController.instance.musicOn = false;
                GameController.instance.musicController.stopTrack();
            } else if (GameController.instance.musicOn) {
                GameController.instance.musicController.applyVolume();// 音乐已播放时更新音量
            } else {
                startMusic();
            }
        }
    }
    
    public void startMusic() {
        // No-op when the music is already on, so repeated calls don't restart the track.
        if (!GameController.instance.musicOn) {
            GameController.instance.musicOn = true;
            GameController.instance.musicController = MusicPlayer.getInstance();
            if(GameController.instance.lastScreen == 0){
                GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
            }else{
               GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
            }
        }
    }
    
    // 绘制当前界面内容，每帧调用
    public void paint(Graphics g) {
        GameController.instance.musicPlayer.drawMenuBar(g, 0, false, false, 0);
        g.setClip(0, 137, 320, 71);
        GameController.instance.musicPlayer.paintFrame(g, 12, 377 - slideOffset, 71, 240);
        // setImages[3] holds set6 and setImages[0] holds set1, which is drawn twice, 11 pixels
        // apart.
        g.drawImage(setImages[3], 160, 342 - slideOffset + 50, GameConstants.ANCHOR_TOP_CENTER);
        g.drawImage(setImages[0], 160, 347 - slideOffset + 68, GameConstants.ANCHOR_TOP_CENTER);
        g.drawImage(setImages[0], 160, 347 - slideOffset + 79, GameConstants.ANCHOR_TOP_CENTER);
        // Clip width scales the level to 0..83 pixels from x 118, e.g. level 50 gives 41. Only
        // that left part of the set2 bar shows.
        g.setClip(118, 137, (83 *  MusicPlayer.volumeLevel) / 100, 71);
        g.drawImage(setImages[1], 160, 347 - slideOffset + 73, GameConstants.ANCHOR_TOP_CENTER);
        // Restores the panel band before the sprites are drawn, so the bar clip doesn't cut them.
        g.setClip(0, 137, 320, 71);
        sprites[0].paint(g, 115, 425 - slideOffset);
        sprites[1].paint(g, 205, 425 - slideOffset);
        // Each sprite advances one frame per paint.
        sprites[0].nextFrame();
        sprites[1].nextFrame();
        g.setClip(0, 0, 320, 240);
        // The level number and the set3 image share the same y position.
        GameController.instance.musicPlayer.drawNumber(g, 160, (347 - slideOffset + 86), MusicPlayer.volumeLevel, 1);
        g.drawImage(setImages[2], 160, 347 - slideOffset + 86, 0x14);
        g.setClip(0, 0, 320, 240);
        // Same 0..44 scaling of slideOffset as on the exit screen, with 7 as the first argument
        // here.
        GameController.instance.musicPlayer.drawPopupIcons(g, 7, 1, (44 * slideOffset) / 240);
        if(exiting){
            // Sliding out takes 8 frames from 240. lastScreen 1 goes to state 7 and 2 goes to
            // state 8, both with menuImages cleared. Any other value goes to state 3.
            slideOffset -= 30;
            if (slideOffset <= 0) {
                // 退出动画完成，返回进入设置前的界面
                if (GameController.instance.lastScreen == 1) {
                    GameController.instance.musicPlayer.menuImages = null;
                    GameController.instance.showScreen(GameController.SCREEN_RANCH);
                } else if (GameController.instance.lastScreen == 2) {
                    GameController.instance.musicPlayer.menuImages = null;
                    GameController.instance.showScreen(GameController.SCREEN_FIELD);
                } else {
                    // 返回主菜单
                    GameController.instance.showScreen(GameController.SCREEN_MENU);
                }
            }
        }else{
            // The slide in takes 8 frames of 30 and is clamped at 240.
            slideOffset += 30;
            if(slideOffset >= 240){
                slideOffset = 240;
            }
        }

        // fadeState 0 fades in once. Nothing in this class sets it to 2.
        if (fadeState == 0 && GameController.instance.musicPlayer.drawCurtain(g, true)) {
            fadeState = 1;
        }

        if (fadeState == 2) {
        }
    }
    
    // 界面进入回调，屏幕切换时调用
    public void onEnter() {
    }
    
    // 触屏按下事件回调
    public void onPointerPressed(int x, int y) {
    }
    
    // 触屏释放事件回调
    public void onPointerReleased(int x, int y) {
    }
    
    // 键盘按下事件回调
    public void onKeyPressed(int keyCode) {
        // 54 and 52 are the character codes of the '6' and '4' keypad keys, used here as right and
        // left.
        switch (keyCode) {
            case GameConstants.KEY_LEFT_SOFT:
                // 左软键：关闭音乐
                MusicPlayer.volumeLevel = 0;
                GameController.instance.musicOn = false;
                GameController.instance.musicController.stopTrack();
                break;
            case GameConstants.KEY_RIGHT_SOFT:
                exiting = true; // 开始退出动画
                break;
            case GameConstants.KEY_RIGHT:
            case 54:{
                moveDir = 1;
                break;
            }
            case GameConstants.KEY_LEFT:
            case 52:{
                moveDir = 0;
                break;
            } 
            case GameConstants.NO_KEY:
                moveDir = -1;
                break;
        }
    }
    
    // 加载所有资源
    public void loadAssets() {
        try {
            // 加载set1-3图片
            setImages = new Image[4];
            for(int i = 0; i < 3; i++) {
                setImages[i] = Image.createImage("/app/set" + (i+1) + ".png");
            }
            // 加载set6图片
            setImages[3] = Image.createImage("/app/set6.png");
            sprites = new AnimatedSprite[2];
            sprites[0] = new AnimatedSprite("/spx/jiantou.sprite", "/spx/jiantou.png");
            sprites[1] = new AnimatedSprite(sprites[0]);
            sprites[0].setAction(1);
            sprites[1].setAction(2);
        } catch (Exception e) {
        }
    }
}
