package app.purchase;

import java.util.Vector;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import text.TextUtils;

/**
 * Pages through ten help texts, each with a picture from loadImages, inside a panel that slides in
 * and out. Left and right change pageIndex with wrap-around and clear lines. paint() rewraps the
 * page whenever lines is null, and update() waits for that wrap. Closing returns to the screen
 * named by the controller's lastScreen.
 */
public class HelpScreen implements Screen {
   boolean helpOpen;
   boolean ready;
   Image[] helpImages;
   String[] helpTexts;
   int pageIndex;
   Vector lines;
   int textY;
   int scrollDir;
   int slideOffset;
   int tickCount;
   boolean closing;
   /**
    * Per-frame nudge for the two page arrows: each value is held for two frames, giving an
    * eight-frame 0-1-2-1 bob.
    */
   int[] arrowOffsets;
   int arrowFrame;

   public HelpScreen() {
      this.helpTexts = new String[]{
            "通过使用2，4，6，8键进行上左右下的对应操作，5键和左软键为确认，7键打开邮件列表，右软键为返回与快捷菜单。",
            "在自宅中有日历，道具箱，笔记本。日历可以查看天气节日，道具箱可以存取物品，笔记本可以进行存储进度，查看荣誉和睡觉的功能。",
            "进入大菜地后，要先进入商店购买种子。不同的种子会在不同的地上种植。在购买不同的道具来满足菜地中菜的需求。通过使用2，4，6，8键进行上左右下的对应操作，使用5键使用道具，使用0键来放弃使用道具。",
            "游戏中的体力值是很重要的，给动物喂食，拾取产品，使用机械都会消耗一定体力值。当体力值为零时，就不能进行这些动作。补充体力只能通过睡觉和使用道具来恢复。道具可以去道具店购买。",
            "在饲养动物前要先购买饲养动物的建筑物，如鸡舍，羊圈等，然后才可以购买动物。购买动物后，需要定时给动物喂饲料。动物会隔一段时间生产出物品。动物都会有一个饥饿度。当没有饲料时，动物的饥饿度就会减少。当饥饿度为零时，动物就会死亡。",
            "游戏中拾取的加工品和动物产物可以拿到集市上找蓝色商人卖掉。",
            "游戏中除了剧情中的主线任务外，还可以在一些NPC处接到任务，完成这些任务会获得相应的奖励。最适合游戏初期做。",
            "游戏中分为三种季节春暖期，秋雨期和寒冬期。春暖期正常季节，不做任何变化。秋雨季节所有数值将会延迟50%。寒冬季节不可进行设备的改造功能。",
            "游戏中的日期和节日可以通过自宅中的日历来查询。在不同的节日中会触发一些特殊事件。",
            "游戏中动物的生产品可以通过加工机械加工成高级物品，从而获得更多的金钱。加工机械可以从贝里斯工房里找贝里斯购买。每台加工机械在每次的使用中都会减少一定的耐久度，所以需要在使用一段时间后找波利进行修理，还可以进行加工机械的升级。"};
      this.pageIndex = 0;
      this.closing = false;
      this.arrowOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
      this.arrowFrame = 0;
      this.loadImages();
   }

   public void onKeyPressed(int key) {
      switch(key) {
      case GameConstants.KEY_SOFT_RIGHT:
         this.closing = true;
         return;
      case GameConstants.KEY_RIGHT:
      // 54 and 52 are the character codes of '6' and '4'; paging wraps, so right from page 10 goes
      // to page 1.
      case 54:
         if (this.pageIndex < this.helpTexts.length - 1) {
            ++this.pageIndex;
         } else {
            this.pageIndex = 0;
         }

         // Cleared so the next paint() wraps the new page and restarts it at textY 50.
         this.lines = null;
         return;
      case GameConstants.KEY_LEFT:
      case 52:
         if (this.pageIndex > 0) {
            --this.pageIndex;
         } else {
            this.pageIndex = this.helpTexts.length - 1;
         }

         this.lines = null;
         return;
      case GameConstants.KEY_DOWN:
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
      if (this.lines == null) {
         this.textY = 50;
         this.lines = TextUtils.wrapText(this.helpTexts[this.pageIndex], GameConstants.SMALL_FONT, 170, "~");
      }

      GameController.instance.musicPlayer.drawMenuBar(graphics, 0, false, false, 0);
      graphics.setClip(0, 187, 240, 101);
      GameController.instance.musicPlayer.paintFrame(graphics, 26, 507 - this.slideOffset, 101, 320);
      // Page counter: current number, a divider icon, then the total (ten) at x 197.
      GameController.instance.musicPlayer.drawNumber(graphics, 190, 523 - this.slideOffset, this.pageIndex + 1, 1);
      graphics.drawImage(GameController.instance.musicPlayer.iconImages[10], 190, 523 - this.slideOffset, 20);
      GameController.instance.musicPlayer.drawNumberText(graphics, 197, 523 - this.slideOffset, this.helpTexts.length, 1);

      // Eighteen tiles 10 pixels apart rule a line from x 30 to x 200.
      for (int i = 0; i < 18; ++i) {
         graphics.drawImage(GameController.instance.musicPlayer.frameBorderImages[5], 30 + 10 * i, 510 - this.slideOffset + 20, 20);
      }

      graphics.drawImage(this.helpImages[this.pageIndex], 120, 514 - this.slideOffset, GameConstants.ANCHOR_TOP_CENTER);
      // The arrows move apart by the same offset, the left one leftward and the right one
      // rightward.
      graphics.drawImage(this.helpImages[10], 75 - this.arrowOffsets[this.arrowFrame], 521 - this.slideOffset, GameConstants.ANCHOR_CENTER);
      graphics.drawImage(this.helpImages[11], 165 + this.arrowOffsets[this.arrowFrame], 521 - this.slideOffset, GameConstants.ANCHOR_CENTER);
      graphics.setClip(0, 215, 240, 68);
      graphics.setColor(16777215);
      if (!this.closing) {
         for (int i = 0; i < this.lines.size(); ++i) {
            // At full slide the first line sits at textY + 215, so a fresh page starts at 265
            // inside the 215–283 clip.
            graphics.drawString((String)this.lines.elementAt(i), 35, this.textY + 320 - 105 + 320 - this.slideOffset + i * (GameConstants.FONT_HEIGHT + 2), 20);
         }
      }

      ++this.arrowFrame;
      if (this.arrowFrame > this.arrowOffsets.length - 1) {
         this.arrowFrame = 0;
      }

      graphics.setClip(0, 0, 240, 320);
      GameController.instance.musicPlayer.drawPopupIcons(graphics, -1, 1, 44 * this.slideOffset / 320);
      if (this.closing) {
         this.slideOffset -= 30;
         if (this.slideOffset <= 0) {
            // lastScreen 1 and 2 go to the ranch and field screens after dropping the music
            // player's menu images; any other value goes to the main menu.
            if (GameController.instance.lastScreen == 1) {
               GameController.instance.musicPlayer.menuImages = null;
               GameController.instance.showScreen(GameController.SCREEN_RANCH);
            } else if (GameController.instance.lastScreen == 2) {
               GameController.instance.musicPlayer.menuImages = null;
               GameController.instance.showScreen(GameController.SCREEN_FIELD);
            } else {
               GameController.instance.showScreen(GameController.SCREEN_MENU);
            }
         }

      } else {
         this.slideOffset += 30;
         if (this.slideOffset >= 320) {
            this.slideOffset = 320;
         }

      }
   }

   public void update() {
      // lines is null until the first paint() after construction or a page change, and the wrap
      // checks need its size.
      if (this.lines != null) {
         if (this.scrollDir != 0 && this.scrollDir != 1) {
            this.textY += 3;
            if (this.textY > 100) {
               this.textY = -this.lines.size() * (GameConstants.FONT_HEIGHT + 2);
            }
         } else {
            this.textY -= this.scrollDir * 2 + 1;
            // Wraps once textY plus the whole text height falls below -24; e.g. 5 lines at a
            // 14-pixel pitch wrap when textY drops below -94.
            if (this.textY + 45 + this.lines.size() * (GameConstants.FONT_HEIGHT + 2) < 21) {
               this.textY = 100;
            }
         }

      }
   }

   public void loadImages() {
      try {
         // Slots 0–9 hold one picture per page, indexed by pageIndex; 10 and 11 hold the left and
         // right arrows.
         this.helpImages = new Image[12];

         for (int i = 0; i < 10; ++i) {
            this.helpImages[i] = Image.createImage("/help/bangzhu" + (i + 1) + ".png");
         }

         this.helpImages[10] = Image.createImage("/caidi/jiantou1.png");
         this.helpImages[11] = Image.createImage("/caidi/jiantou2.png");
      } catch (Exception e) {
         return;
      }
   }
}
