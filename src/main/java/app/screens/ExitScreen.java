/*
 * Shows the exit confirmation panel over the menu bar. Each paint slides a framed panel with the
 * exit image 30 pixels per frame until its offset reaches 240, and plays a fade-in curtain once.
 * The right soft key makes the panel slide back and return to the menu when the offset reaches
 * zero. The left soft key stops the music, clears the canvas screen and ends the MIDlet.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.purchase.GameController;

// 退出确认界面
public class ExitScreen implements J2ME.Screen {
    int phase;
    int slideOffset;
    boolean exiting;
    
    Image exitImage;

    public ExitScreen() {
        loadImages();
    } 

    // 定时更新界面逻辑，每帧调用
    public void update() {}
    
    // 绘制当前界面内容，每帧调用
    public void paint(Graphics g) {
        GameController.instance.musicPlayer.drawMenuBar(g, 0, false, false, 0);
        g.setClip(0, 127, 320, 80);
        // Panel top is 408 - slideOffset, so at offset 240 it sits at y 168 inside the clip band
        // 127 to 207. At offset 0 it lies below the clip and is hidden.
        GameController.instance.musicPlayer.paintFrame(g, 20, 408 - slideOffset, 40, 240);
        g.drawImage(exitImage, 160, 408 - slideOffset + 12, GameConstants.ANCHOR_TOP_CENTER);
        g.setClip(0, 0, 320, 240);
        // Scales slideOffset 0..240 to 0..44 for the icons, e.g. offset 120 gives 22.
        GameController.instance.musicPlayer.drawPopupIcons(g, 0, 1, (44 * slideOffset) / 240);

        // The slide advances inside paint, so its speed follows the paint rate: 8 frames of 30
        // cover 240 either way.
        if(exiting){
            slideOffset -= 30;
            if (slideOffset <= 0) {
                GameController.instance.showScreen(GameController.SCREEN_MENU);
            }
        }else{
            slideOffset += 30;
            if(slideOffset >= 240){
                slideOffset = 240;
            }
        }

        if (phase == 0 && GameController.instance.musicPlayer.drawCurtain(g, true)) {
            phase = 1;
        }
        if (phase == 2 && GameController.instance.musicPlayer.drawCurtain(g, false)) {
            phase = 0;
            GameController.instance.showScreen(GameController.SCREEN_MENU);
        }    
    }
    
    // 界面进入回调，屏幕切换时调用
    public void onEnter() {
    }
    
    // 触屏按下事件回调
    public void onPointerPressed(int x, int y) {}
    
    // 触屏释放事件回调
    public void onPointerReleased(int x, int y) {}
    
    // 键盘按下事件回调
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case GameConstants.KEY_RIGHT_SOFT:
		        exiting = true;
            break;
            case GameConstants.KEY_LEFT_SOFT:
                GameController.instance.musicController.stopTrack();
                GameController.instance.canvas.setScreen(null);
                GameController.instance.midlet.notifyDestroyed();
            break;
        }
    }
    
    public void loadImages() {
        try {
            exitImage = Image.createImage("/app/tuichu.png");
        } catch (Exception e) {
        }
    }
    
}
