package app.purchase;

import java.util.Vector;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import text.TextUtils;

/**
 * Shows a credits panel that slides up into view. Its tilde-separated text is wrapped once in the
 * constructor to 170 pixels, scrolled by update() and drawn by paint(). Keys only set flags: the
 * right soft key sets closing and the vertical keys set scrollDir. paint() moves slideOffset 30
 * pixels per frame and returns to the menu once closing brings it to zero or below.
 */
public class CreditsScreen implements Screen {
   Image background;
   Vector lines;
   String creditsText;
   int textY;
   int scrollDir;
   int slideOffset;
   boolean closing;

   public CreditsScreen() {
      this.creditsText = "晨光游戏中国地区独家发行~晨光游戏是远山集团旗下知名手机游戏发行商~开发商：示例工作室~更多精彩游戏尽在示例游戏站games.example~客服电话：4000000000~邮箱：contact@publisher.example";
      this.textY = 50;
      this.closing = false;
      this.lines = TextUtils.wrapText(this.creditsText, GameConstants.SMALL_FONT, 170, "~");
   }

   public void onKeyPressed(int key) {
      switch(key) {
      case GameConstants.KEY_SOFT_RIGHT:
         this.closing = true;
         return;
      case GameConstants.KEY_DOWN:
      // 56 and 50 are the character codes of '8' and '2', so those number keys work like the
      // arrows.
      case 56:
         this.scrollDir = 1;
         return;
      case GameConstants.KEY_UP:
      case 50:
         this.scrollDir = 2;
         return;
      case GameConstants.KEY_NONE:
         this.scrollDir = 0;
      default:
      }
   }

   public void onPointerReleased(int x, int y) {
   }

   public void onPointerPressed(int x, int y) {
   }

   public void onEnter() {
   }

   public void paint(Graphics graphics) {
      GameController.instance.musicPlayer.drawMenuBar(graphics, 0, false, false, 0);
      graphics.setClip(0, 187, 240, 101);
      GameController.instance.musicPlayer.paintFrame(graphics, 28, 507 - this.slideOffset, 101, 320);
      graphics.setClip(0, -128 + this.slideOffset, 240, 91);
      graphics.setColor(16777215);
      if (!this.closing) {
         for (int i = 0; i < this.lines.size(); ++i) {
            // At full slide (320) the first line sits at textY + 192, so the starting textY of 50
            // puts it at 242, inside the 192–283 clip.
            graphics.drawString((String)this.lines.elementAt(i), 35, this.textY + 320 - 128 + 320 - this.slideOffset + i * (GameConstants.FONT_HEIGHT + 2), 20);
         }
      }

      graphics.setClip(0, 0, 240, 320);
      GameController.instance.musicPlayer.drawPopupIcons(graphics, -1, 1, 44 * this.slideOffset / 320);
      if (this.closing) {
         this.slideOffset -= 30;
         if (this.slideOffset <= 0) {
            GameController.instance.showScreen(GameController.SCREEN_MENU);
         }

      } else {
         this.slideOffset += 30;
         if (this.slideOffset >= 320) {
            this.slideOffset = 320;
         }

      }
   }

   public void update() {
      // scrollDir 0 (idle) moves the text up 1 pixel per tick and 1 moves it up 3; 2 moves it down
      // 3, wrapping to the opposite edge once it is fully past.
      if (this.scrollDir != 0 && this.scrollDir != 1) {
         this.textY += 3;
         if (this.textY > 100) {
            this.textY = -this.lines.size() * (GameConstants.FONT_HEIGHT + 2);
         }
      } else {
         this.textY -= this.scrollDir * 2 + 1;
         if (this.textY + 21 + this.lines.size() * (GameConstants.FONT_HEIGHT + 2) < 21) {
            this.textY = 100;
         }
      }

   }
}
