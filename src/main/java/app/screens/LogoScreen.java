/*
 * Shows three logos in turn, each for 1000 ms counted in 40 ms updates, which is 25 updates each.
 * The first two are shown on white and the last on a dark fill. After the last logo it requests
 * the music prompt screen.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.purchase.GameController;

// 开机Logo界面
public class LogoScreen implements J2ME.Screen {

    Image[] logoImages;
    long elapsedMs;      // 已显示毫秒数
    int logoIndex = 0; // 当前显示的logo索引
    
    public LogoScreen() {
        loadLogos();
    } 
    
    // 定时更新界面逻辑，每帧调用
    public void update() {
        // 更新logo显示逻辑
        elapsedMs += GameConstants.FRAME_MS;
        
        // 每1000毫秒切换一次logo
        if (elapsedMs >= GameConstants.LOGO_DURATION_MS) { 
            // Reset to zero rather than reduced by 1000; since 1000 is a multiple of 40, no time
            // is lost.
            elapsedMs = 0;
            logoIndex++;
            // After the third logo the index becomes 3. The screen change is only requested here,
            // so paint may still run with that value.
            if (logoIndex >= logoImages.length) {
                // logo显示完毕，切换界面
                GameController.instance.showScreen(GameController.SCREEN_MUSIC_PROMPT);
            }
        }
    }
    
    // 绘制当前界面内容，每帧调用
    public void paint(Graphics g) {
        // 绘制logo界面
        if (logoIndex < 2) {
            g.setColor(0xffffff);
        } else {
            g.setColor(0x423331);
        }
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH,GameConstants.SCREEN_HEIGHT);
     
        // Clamps the index to the last image, so an index of 3 still draws logo 3.
        g.drawImage(logoImages[logoIndex > logoImages.length - 1? logoImages.length - 1 : logoIndex], 160, 120, GameConstants.ANCHOR_CENTER);
    }
    
    // 界面进入回调，屏幕切换时调用
    public void onEnter() {
    }
    
    // 触屏按下事件回调
    public void onPointerPressed(int x, int y) {
        // Logo界面不响应触屏
    }
    
    // 触屏释放事件回调
    public void onPointerReleased(int x, int y) {
        // Logo界面不响应触屏
    }
    
    // 键盘按下事件回调
    public void onKeyPressed(int keyCode) {
        // Logo界面不响应键盘事件
    }
    
    // 加载图片方法
    public void loadLogos() {
        try {
            logoImages = new Image[3];
            logoImages[0] = Image.createImage("/logo/logo1.png");
            logoImages[1] = Image.createImage("/logo/logo2.png");
            logoImages[2] = Image.createImage("/logo/logo3.png");
        } catch (Exception e) {
        }
    }
}
