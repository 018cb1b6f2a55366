package app.purchase;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StateScene implements Screen{
    /**
     * In state 0, drawButton(true) runs until it returns true, then state is 1. Key -7 sets state
     * 2 from any state. In state 2, drawButton(false) runs until true, then state returns to 0 and
     * screen 3 is shown.
     */
    int state;
    Image image;
    public StateScene() {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void keyPressed(int keyCode) {
         switch (keyCode) {
            case -7:
             state = 2;
            break;
        }
    }

    public void update() {
    }

    public void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(0x000000);
         graphics.drawString("奖杯室", 120, 50, Graphics.TOP|Graphics.HCENTER);
         graphics.drawString("返回",240, 320, Graphics.BOTTOM|Graphics.RIGHT);
         if(state == 0 ) {
        if(GameContext.Game.panel.drawButton(graphics, true)) {
         state = 1;
          }
         }
        if(state == 2) {
         if(GameContext.Game.panel.drawButton(graphics, false) ) {
            state = 0;
            GameContext.Game.showScreen(3);
          }
         }
        
        }
    public void hide() {
    }
    }
