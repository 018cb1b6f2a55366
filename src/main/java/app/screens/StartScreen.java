/*
 * Title screen: starts the menu track when built, then draws the background and a "press any key"
 * image on each paint. A key press is only accepted after the second paint, when flickerCount
 * becomes -1. While waiting, the prompt blinks 5 frames on and 5 off. After a key, flickerCount
 * counts up each paint and the prompt shows on even counts. At 20 the curtain fades out and the
 * menu screen is requested.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.purchase.GameController;
import app.purchase.MusicPlayer;

// 开始界面
public class StartScreen implements J2ME.Screen {
    Image startBackground;
    Image pressAnyKeyImage;

    int blinkTimer;
    int flickerCount = -2; // -2初始状态，-1等待按键，按键后从0开始递增，达到20后开始淡出
    int phase = 0;     // 状态机：0=淡入，1=稳定显示，2=淡出
    
    
    public StartScreen() {
      GameController.instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
      loadImages();
    }

    // 定时更新界面逻辑，每帧调用
    public void update() {
    }
    
    // 绘制当前界面内容，每帧调用
    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);

        g.drawImage(startBackground, 0, 0, 0x14);

        // blinkTimer is checked before it is incremented, so it equals 1 on the second paint. Keys
        // pressed before then are ignored.
        switch (blinkTimer) {
            case 1:
                flickerCount = -1;
                break;
        }
        blinkTimer++;
        if (flickerCount < 0) {
            // The prompt is visible when blinkTimer mod 10 is 0 to 4.
            if (blinkTimer % 10 < 5) {
                g.drawImage(pressAnyKeyImage, (GameConstants.SCREEN_WIDTH / 2),213, GameConstants.ANCHOR_TOP_CENTER);
            }
        } else {
            switch (flickerCount % 2) {
                case 0:
                    g.drawImage(pressAnyKeyImage, (GameConstants.SCREEN_WIDTH / 2),213, GameConstants.ANCHOR_TOP_CENTER);
                    // flickerCount reaches 20 twenty paints after the key press. It keeps rising
                    // during the fade, so phase stays 2.
                    if (flickerCount >= 20) {
                        phase = 2;
                    }
                break;
            }
            
        }
        if (flickerCount > -1) {
            flickerCount++;
        }

        switch(phase){
            case 0:
                if(GameController.instance.musicPlayer.drawCurtain(g, true)){
                    phase = 1;
                }
            break;
            case 2:
                if(GameController.instance.musicPlayer.drawCurtain(g, false)){
                    phase = 0;
                    GameController.instance.showScreen(GameController.SCREEN_MENU);
                }
            break;
        }
    }
    
    // 界面进入回调，屏幕切换时调用
    public void onEnter() {
    }
    
    // 触屏按下事件回调
    public void onPointerPressed(int x, int y) {
        // Start界面不响应触屏
    }
    
    // 触屏释放事件回调
    public void onPointerReleased(int x, int y) {
        // Start界面不响应触屏
    }
    
    // 键盘按下事件回调
    public void onKeyPressed(int key) {
        // 按任意键结束开始界面，转到主菜单
        if (key != GameConstants.NO_KEY && flickerCount == -1 ) {
            flickerCount = 0;
        }
    }
    public void loadImages() {
        try {
            startBackground = Image.createImage("/start.png");
            pressAnyKeyImage = Image.createImage("/renyijian.png");
        } catch (Exception e) {
        }
    }
    
}
