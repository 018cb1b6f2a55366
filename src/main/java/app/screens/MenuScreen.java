/*
 * Main menu with five entries, plus a three-entry submenu for story mode when saved data exists.
 * paint drives all the animation. panelOffset slides the panel from 28 to 0 once the fade-in ends.
 * A direction key sets scrollOffset to ±20, and the next paint turns that into one selection step.
 * Story mode choices fade out with the curtain (transition 2), and other entries slide the panel
 * closed; both then call activateSelected to switch screens. The screen passes state through
 * shared musicPlayer fields: menuIndex, actionReady, actionCode, gameOver and continueGame.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.purchase.GameController;

// 菜单界面 - 主菜单（故事模式、游戏设置、游戏帮助、游戏关于、退出游戏）
public class MenuScreen implements J2ME.Screen {
    int selectedItem;   // 主菜单选项索引
    int subItem = 0;     // 子菜单选项索引
    boolean inSubMenu = false; // 是否在子菜单中
    String[] menuItems = {"故事模式", "游戏设置", "游戏帮助", "游戏关于", "退出游戏"}; // 主菜单选项
    int transition;     // 状态机：0=淡入，1=稳定显示，2=淡出
    int scrollOffset = 0; // 滚动偏移量   
    boolean closing;     // 是否正在关闭
    int panelOffset = 28;     // 面板滑动偏移量
    
    // 动画相关
    int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    int animIndex;
    int introOffset;     // 用于进入动画的偏移
    
    Image[] subMenuImages;
    
    public MenuScreen() {
        // With lastScreen 0, the settings screen goes back to state 3 when it exits.
        GameController.instance.lastScreen = 0; // 设置界面退出后返回主菜单
    }

    // 定时更新界面逻辑，每帧调用
    public void update() {}
    
    // 绘制当前界面内容，每帧调用
    public void paint(Graphics g) {
        GameController.instance.musicPlayer.menuIndex = selectedItem;
        // Scales panelOffset 0..28 to 0..240, e.g. 14 gives 120.
        GameController.instance.musicPlayer.drawMenuBar(g, scrollOffset, true, this.inSubMenu, (240 * panelOffset) / 28);
        if(inSubMenu){
            g.drawImage(subMenuImages[subItem], 160, 185, GameConstants.ANCHOR_CENTER);
        }
        // animIndex cycles 0 to 11, one step per paint, then wraps to 0.
        if (animIndex < animFrames.length - 1) {
            animIndex++;
        } else {
            animIndex = 0;
        }
        if(introOffset < 240){
            introOffset += 50;
                if (introOffset > 240) {
                    introOffset = 240;
                }
        }
        
        // Trace for a right key: scrollOffset is -20, the next paint makes it -24, which passes
        // -20, so it resets and the selection moves down one. The main list wraps from 4 to 0 and
        // the submenu wraps within 0..2.
        if(scrollOffset != 0){
            if(scrollOffset > 0){
                scrollOffset += 4;
                if(scrollOffset >= GameConstants.SCROLL_THRESHOLD){//上一项
                    scrollOffset = 0;
                    if(!inSubMenu){
                        selectedItem = selectedItem > 0 ? selectedItem - 1 : menuItems.length - 1;
                    }else{
                        subItem = subItem > 0 ? subItem - 1 : 2;
                    }
                }
            }else{
                scrollOffset -= 4;
                if(scrollOffset <= -GameConstants.SCROLL_THRESHOLD){ //下一项
                    scrollOffset = 0;
                    if(!inSubMenu){
                        selectedItem = selectedItem < menuItems.length - 1 ? selectedItem + 1 : 0;
                    }else{
                        subItem = subItem < 2 ? subItem + 1 : 0;
                    }
                }
            }
        }
        GameController.instance.musicPlayer.drawTip(g);
        // Uses 28 - panelOffset, so the icons grow as the panel slides in: offset 0 gives 44 and
        // offset 28 gives 0.
        GameController.instance.musicPlayer.drawPopupIcons(g, 0, 1, (44 * (28 - panelOffset)) / 28);
        // The panel only moves once the fade-in is done. Sliding in takes 7 frames of 4.
        if(transition == 1){
            if (closing) {
                panelOffset += 4;
                // Counting up from 0, offset 28 is not yet above 28, so the eighth frame reaches
                // 32. It is clamped there and the selection is activated on that frame.
                if(panelOffset > 28){
                    panelOffset = 28;
                    closing = false;
                    activateSelected();
                }
            } else {
                if(panelOffset > 0){
                    panelOffset -= 4;
                }
                
            }
        }
        switch(transition){
            case 0:
                if(GameController.instance.musicPlayer.drawCurtain(g, true)){
                    transition = 1;
                }
            break;
            case 2:
                if(GameController.instance.musicPlayer.drawCurtain(g, false)){
                    transition = 0;
                    activateSelected();
                }
            break;
        }
    }
    
    // 界面进入回调，屏幕切换时调用
    public void onEnter() {}

    // 触屏按下事件回调
    public void onPointerPressed(int x, int y) {

    }
    
    // 触屏释放事件回调
    public void onPointerReleased(int x, int y) {

    }
    
    // 键盘按下事件回调
    public void onKeyPressed(int keyCode) {
        // Keys are ignored until the panel is fully in; this also blocks input while it closes.
        if(panelOffset != 0){
          return;
        }
        // 提示框显示中，只响应确定键
        if(GameController.instance.musicPlayer.actionReady){
            if(keyCode == GameConstants.KEY_FIRE || keyCode == 53){//确定
                GameController.instance.musicPlayer.actionReady = false;
            }
            return;
        }
        switch (keyCode) {
            case GameConstants.KEY_RIGHT_SOFT:
                GameController.instance.showScreen(GameController.SCREEN_EXIT); // 跳转到退出界面
                break;
            case GameConstants.KEY_LEFT_SOFT:
            case GameConstants.KEY_FIRE:
            case 53: {
                // 菜单选择逻辑，根据选中项跳转到不同界面
                if(selectedItem == 0){//故事模式
                    if(!inSubMenu){
                        if(GameController.instance.musicPlayer.hasSavedData()){
                            if(subMenuImages == null){
                                loadSubMenuImages();
                            }
                            inSubMenu = true; // 显示二级菜单
                            return;
                        }else{
                            transition = 2;
                            GameController.instance.musicPlayer.gameOver = true;
                            return;
                        }
                    }else{
                        // Records the main menu index before a submenu choice is acted on.
                        GameController.instance.lastKey = selectedItem;
                        if(subItem == 2){
                            inSubMenu = false;
                            subItem = 0;
                            return;
                        }else if(subItem == 1){
                            transition = 2;
                            GameController.instance.musicPlayer.gameOver = true;
                            return;
                        }else{
                            if(GameController.instance.musicPlayer.hasSavedData()){
                                GameController.instance.musicPlayer.continueGame = true;
                                transition = 2;
                            }else{
                                GameController.instance.musicPlayer.actionReady = true;
                                GameController.instance.musicPlayer.actionCode = 5;
                            }
                        }
                    }
                
                }else if (selectedItem > 0) {
                     if(panelOffset <= 0){
                       closing = true;// 菜单关闭动画
                     }
                     break;
                 }else{
                    transition = 2;
                 }
            }
            break;
            case GameConstants.KEY_RIGHT:
            case 54:{
                // The selection holds while the fade-out runs.
                if(transition != 2){
                    scrollOffset = -GameConstants.SCROLL_THRESHOLD;
                }
                break;
            }
            case GameConstants.KEY_LEFT:
            case 52:{
                if(transition != 2){
                    scrollOffset = GameConstants.SCROLL_THRESHOLD;
                }
                break;
            }    
        }
    }
    
    /**
     * Maps selection 0..4 to its target screen and resets introOffset so the entry slide restarts.
     */
    public void activateSelected() {
        introOffset = 0; // 重置进入动画
        switch (selectedItem) {
            case 0: // 故事模式
                GameController.instance.showScreen(GameController.SCREEN_RANCH);
                // menuImages is cleared after the state change is requested.
                GameController.instance.musicPlayer.menuImages = null;
                break;
            case 1: // 游戏设置
                GameController.instance.showScreen(GameController.SCREEN_SETTINGS);
                break;
            case 2: // 游戏帮助
                GameController.instance.showScreen(GameController.SCREEN_HELP);
                break;
            case 3: // 游戏关于
                GameController.instance.showScreen(GameController.SCREEN_CREDITS);
                break;
            case 4: // 退出游戏
                GameController.instance.showScreen(GameController.SCREEN_EXIT);
                break;
        }
    }
    
    public void loadSubMenuImages() {
        try {
            // Indices 0..2 match subItem, so erji1, erji3 and erji5 are drawn for submenu items 0,
            // 1 and 2.
            subMenuImages = new Image[3];
            subMenuImages[0] = Image.createImage("/menu/erji1.png");
            subMenuImages[1] = Image.createImage("/menu/erji3.png");
            subMenuImages[2] = Image.createImage("/menu/erji5.png");
        } catch (Exception e) {
        }
    }
}
