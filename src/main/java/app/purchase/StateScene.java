package app.purchase;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StateScene implements Screen{
    /**
     * In state 0, drawCurtain(true) runs until it returns true, then state is 1. Key -7 sets state
     * 2 from any state. In state 2, drawCurtain(false) runs until true, then state returns to 0 and
     * screen 3 is shown.
     */
    int state;
    Image image;
    public StateScene() {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onKeyPressed(int keyCode) {
         switch (keyCode) {
            case GameConstants.KEY_SOFT_RIGHT:
             state = 2;
            break;
        }
    }

    public void update() {
    }

    public void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 320, 240);
         graphics.setColor(0x000000);
         graphics.drawString("奖杯室", 160, 50, Graphics.TOP|Graphics.HCENTER);
         graphics.drawString("返回",320, 240, Graphics.BOTTOM|Graphics.RIGHT);
         if(state == 0 ) {
        if(GameController.instance.musicPlayer.drawCurtain(graphics, true)) {
         state = 1;
          }
         }
        if(state == 2) {
         if(GameController.instance.musicPlayer.drawCurtain(graphics, false) ) {
            state = 0;
            GameController.instance.showScreen(GameController.SCREEN_MENU);
          }
         }
        
        }
    public void onEnter() {
    }
    }
