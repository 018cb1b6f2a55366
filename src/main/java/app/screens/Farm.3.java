/*
 * Holds the farm mode's state and draws its shared overlays: a sliding message bar, a bobbing
 * dialog box, numbers built from digit images, and the loading screen with a tip and a progress
 * bar that grows from the centre. Images load in stages: the constructor loads panel and number
 * images, and drawLoading loads the digit and sprite images when progress reaches 4. Both must
 * happen before drawNumber or drawNumberText draws from those arrays. updatePlots advances every
 * planted plot once per call and posts a message when a plot needs attention. saveData writes the
 * state into records 1 to 3 of GameMain.recordStore, and the order of the writes is the record
 * format.
 */
package app.screens;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameMain;
import model.ItemCount;
import model.Player;
import sprite.Sprite;
import util.TextWrapper;

public class Farm {
	public Player farmData;

	int cellSize = 6;
	int slotCount = 11;
	/**
	 * Field initializers run in textual order, so cellSize (6) and slotCount (11) are already set
	 * here and the array gets 11*2+2 = 24 entries. If those fields moved below this line, they
	 * would still be 0 and the array would have only 2 entries.
	 */
	public int[] slots = new int[slotCount * 2 + 2];
	public boolean messageShown;
	public boolean canBuy;
	public int idleTimer;
	public int coins;
	public String message;
	public boolean actionReady;
	public Vector dialogLines;
	int dialogHeight;
	int bobDirection;
	int bobOffset;
	public int actionCode;
	public int lastDialogIndex = -1;
	Image[] frameImages;
	Image[] animalImages;
	Image[] iconImages;
	public Sprite arrowSprite;
	Image[] cropIcons;
	Image[] buildingImages;
	Image[] loadingImages;
	int frameIndex;
	Vector events;
	Random random = new Random();
	public int[] achievementDone = { 0, 0, 0, 0, 0, 0, 0, 0 };
	public int level = 1;
	public int maxSlots = 9;
	public int minLevel = 3;
	public int cols = 9;
	public int gold = 5000;
	public int exp = 0;
	public int dayTime = 0;
	/**
	 * maxSlots is already 9 here, so there are 9 plot rows of 5 ints. Index 0 is the crop type
	 * (above 0 means planted), 1 the stage, 2 a tick counter, and 3 a pending-need code that
	 * updatePlots and triggerPlotEvent set.
	 */
	public int[][] cellGrid = new int[maxSlots][5];
	public int[] counters = { 0, 0, 0, 0, 0 };
	public boolean eventFlag = false;
	public int day = 0;
	public static final byte SLOT_COUNT = 11;
	Image[] commandImages;
	public Hashtable lookupTable;
	int bagTop = 41;
	public boolean active;
	Sprite bagCursorSprite;
	int year = 2010;
	int month = 3;
	int claimToken = 1;
	int hour2 = 7;
	int dayMode = 1;
	int facingAngle = 270;
	Vector messages2 = new Vector();
	public boolean hasNewMail;
	public int eggCount;
	public int selectedSlot = -1;
	int offsetX = -37;
	public int eventDay = -1;
	int[] bonusStats = { 0, 0, 0 };
	Vector equipList;
	int endChoice;
	String title;
	boolean dialogOpen;

	String[] tipTexts = { "-1~路人甲：在每天的劳动中，体力会不断下降。除了睡觉可以恢复体力外，也可以使用道具来恢复。",
			"-1~路人甲：每天晚上21点以后，镇子上所有的人都会回家睡觉。",
			"-1~路人甲：获得高级称号后，就可以种植高级的蔬菜了。想要获得高级称号，就要多种植蔬菜来累积经验。",
			"-1~路人甲：听说镇长那里可以获得稀有的物品，但是需要完成相应的任务后才可以获得。",
			"-1~路人甲：如果每天超过0点以后睡觉，第二天会没有充足的体力。",
			"-1~路人甲：听说蓝色商人那里每天都可以接到委托给莫里先生送牛奶，完成委托后会获得一些奖励。",
			"-1~路人甲：黑市商人那里有一些非常高级的机器，非常好用。但是价钱很贵，我买不起啊！",
			"-1~路人乙：小玛丽最近好像特别高兴啊！好像对新来的那个哈斯特的侄子很有好感啊！",
			"-1~路人乙：不同的天气会影响到动物的生产速度，也会引起市场上的价格波动。天气好的时候卖产品，会比较好啊！",
			"-1~路人乙：给动物喂高级的饲料会减缓动物饥饿度的减小速度。",
			"-1~路人乙：高级的加工品需要用不同的原料一起加工制成。",
			"-1~路人乙：经过加工的物品会比原料卖出更多的钱。",
			"-1~路人乙：想升级背包和道具箱的容量，就去贝里斯工房找波利吧。他会帮忙的。" };
	int[][] cowState = new int[5][7];
	int[][] cowStats = new int[5][5];
	int[][] cowPos = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int[] cowTicks = { 0, 0, 0, 0, 0 };
	int activeCow;
	Sprite[] cowSprites;
	int[][] npcStates = new int[3][7];
	int[][] npcTimers = new int[3][5];
	int[][] npcPositions = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int[] npcCounts = { 0, 0, 0, 0 };
	int counter;
	Sprite[] characterSprites;
	int[][] goatState = new int[3][7];
	int[][] goatStats = new int[3][5];
	int[][] goatPos = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int[] goatTicks = { 0, 0, 0, 0 };
	int activeGoat;
	Sprite[] effectSprites;
	int lastUpdate;
	String[] menuItems = { "购买金币", "永久体力", "开启地图", "2倍加工速度", "幸运大礼包", "永久工具", "动物不死" };

	boolean changed;

	/**
	 * Indices 11 to 16 get 2 and indices 17 to 21 get 4. Indices 0 to 10, 22 and 23 stay 0. Panel
	 * images must load here because drawDialog and drawLoading draw frameImages and iconImages
	 * without checking them.
	 */
	public Farm() {
		for (int i = 0; i < cellSize; i++) {
			slots[i + slotCount] = 2;
		}

		for (int i = cellSize; i < slotCount; i++) {
			slots[i + slotCount] = 4;
		}

		loadMapData();
		loadPanelImages();
	}

	/**
	 * New arrays replace the old ones rather than being cleared. slots, level and the loaded
	 * images are left as they are, so they survive a reset.
	 */
	public void reset() {
		farmData = null;
		year = 2010;
		month = 3;
		claimToken = 1;
		hour2 = 7;
		dayMode = 1;
		gold = 5000;
		cowState = new int[5][7];
		npcStates = new int[3][7];
		goatState = new int[3][7];
		cols = 9;
		exp = 0;
		dayTime = 0;
		cellGrid = new int[maxSlots][5];
		counters = new int[] { 0, 0, 0, 0, 0 };
		eventFlag = false;
		day = 0;
		eventDay = 0;
		achievementDone = new int[8];
		messages2 = new Vector();
		hasNewMail = false;
	}

	/**
	 * coins serves as the bar's current width. It grows 10 px per frame until it reaches the text
	 * width plus 2, and is capped at text width plus 4. With a text width of 95 the widths run 0,
	 * 10 … 90, then 99 (capped from 100). On the next frame 99 is not below 97, so the text is
	 * drawn.
	 */
	public void drawMessage(Graphics graphics) {
		if (messageShown) {
			graphics.setColor(10508611);
			graphics
					.fillRect(0, 49, coins, GameConstants.FONT_HEIGHT + 6);
			graphics.setColor(5184045);
			graphics.fillRect(1, 50, coins - 2, GameConstants.FONT_HEIGHT + 4);

			if (coins < GameConstants.DEFAULT_FONT.stringWidth(message) + 2) {
				coins += 10;
				if (coins > GameConstants.DEFAULT_FONT.stringWidth(message) + 4)
					coins = GameConstants.DEFAULT_FONT.stringWidth(message) + 4;
			} else {
				graphics.setColor(16777215);
				graphics.drawString(message, 1, 52, 20);
				idleTimer++;

				// The text stays up for 40 drawn frames, then the bar collapses to width 0. While
				// canBuy is true it never hides on its own.
				if (idleTimer >= 40 && !canBuy) {
					idleTimer = 0;
					coins = 0;
					messageShown = false;
				}
			}
		}
	}

	/**
	 * Each frame that actionReady is set, the player's state is forced to 4. When actionCode
	 * changes, the text is wrapped again. The frame that does the wrapping draws nothing, because
	 * drawing happens only in the else branch.
	 */
	public void drawDialog(Graphics graphics) {
		if (actionReady) {
			if (farmData != null) {
				farmData.state = 4;
			}

			if (lastDialogIndex != actionCode) {
				lastDialogIndex = actionCode;
				dialogLines = null;
			}

			if (dialogLines == null) {
				dialogLines = TextWrapper.wrap(messages3[actionCode], GameConstants.DEFAULT_FONT, 280, "~");
				// The box is dialogHeight tall and centred on y=120. Its height is the number of
				// lines times the font height, plus 10 of padding.
				dialogHeight = dialogLines.size() * GameConstants.FONT_HEIGHT + 10;
			} else {
				paintFrame(graphics, 0, 120 - dialogHeight / 2, dialogHeight,
						240);
				graphics.setColor(16777215);
				graphics.drawImage(frameImages[0], 160 + bobOffset,
						120 + dialogHeight / 2, 17);

				// The arrow moves one pixel per frame between offsets -2 and +2, flipping
				// direction at each end.
				if (bobDirection == 0) {
					if (bobOffset < 2)
						bobOffset++;
					else
						bobDirection = 1;
				} else if (bobDirection == 1) {
					if (bobOffset > -2)
						bobOffset--;
					else
						bobDirection = 0;
				}

				for (int i = 0; i < dialogLines.size(); i++)
					graphics.drawString((String) dialogLines.elementAt(i), 20,
							120 - dialogHeight / 2 + i * GameConstants.FONT_HEIGHT + 5, 20);
			}
		}
	}

	/**
	 * Anchor 24 is TOP|RIGHT, so x is the right edge and digits are placed right to left. For 305
	 * the digits drawn are 5, 0, 3 at x, x-7 and x-14 with format 0. Negative values are clamped
	 * to 0, so the array index is never negative.
	 */
	public void drawNumber(Graphics graphics, int x, int y, int value, int format) {
		if (value < 0)
			value = 0;

		int tens = 1;

		// Drawn right to left, one digit image per decimal place
		for (int ccount = new StringBuffer().append(value).append("").toString().length(); ccount > 0; ccount--) {
			if (format == 0) {
				graphics.drawImage(animalImages[value / tens % 10], x, y, 24);
				x -= 7;
			} else {
				graphics.drawImage(iconImages[value / tens % 10], x, y, 24);
				x -= 5;
			}

			tens *= 10;
		}
	}

	/**
	 * Anchor 20 is TOP|LEFT, so digits go left to right from x, reading each character of the
	 * decimal string as an index into the image array.
	 */
	public void drawNumberText(Graphics graphics, int x, int y, int val,
			int f) {
		if (val < 0)
			val = 0;

		String str = new StringBuffer().append(val).append("").toString();

		for (int i = 0; i < str.length(); i++) {
			if (f == 0) {
				graphics.drawImage(animalImages[Integer.parseInt(str.substring(
						i, i + 1))], x, y, 20);
				x += 7;
			} else {
				graphics.drawImage(iconImages[Integer.parseInt(str.substring(i,
						i + 1))], x, y, 20);
				x += 5;
			}
		}
	}

	/**
	 * Any failed load skips the remaining images in this try, including the arrow sprite and
	 * icons. The exception is only printed.
	 */
	public void loadSprites() {
		try {
			animalImages = new Image[12];

			for (int i = 0; i < 12; i++)
				animalImages[i] = Image.createImage(new StringBuffer().append("/statu/shuzi").append(i).append(".png")
						.toString());

			arrowSprite = new Sprite("/spx/jiantou.sprite", "/spx/jiantou.png");
			loadIconsAndGoods();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are swallowed silently, so one missing file leaves that entry and all later ones
	 * null. Goods file names start at 1, so entry i holds file i+1.
	 */
	public void loadIconsAndGoods() {
		try {
			cropIcons = new Image[60];
			buildingImages = new Image[63];

			for (int i = 0; i < cropIcons.length; i++)
				cropIcons[i] = Image.createImage(new StringBuffer().append("/icon/icon").append(i).append(".png")
						.toString());

			for (int i = 0; i < buildingImages.length; i++)
				buildingImages[i] = Image.createImage(new StringBuffer().append("/goods/a").append(i + 1).append(".png")
						.toString());
		} catch (Exception e) {
		}
	}

	public void loadPanelImages() {
		try {
			commandImages = new Image[12];

			for (int i = 0; i < commandImages.length; i++)
				commandImages[i] = Image.createImage(new StringBuffer().append("/app/command").append(i).append(".png")
						.toString());

			frameImages = new Image[6];

			for (int i = 0; i < frameImages.length; i++)
				frameImages[i] = Image.createImage(new StringBuffer().append("/app/all").append(i + 1).append(".png")
						.toString());

			iconImages = new Image[13];

			for (int i = 0; i < 13; i++)
				iconImages[i] = Image.createImage(new StringBuffer().append("/num/shuzi").append(i).append(".png")
						.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearLoading() {
		events = null;
		loadingImages = null;
	}

	public void loadLoadingImages() {
		try {
			loadingImages = new Image[4];
			loadingImages[0] = Image.createImage("/load/xiaotishi.png");
			loadingImages[1] = Image.createImage("/load/duquzhong.png");
			// The remainder lies in -9..9, and abs maps it to 0..9.
			int num = Math.abs(random.nextInt() % 10);
			loadingImages[3] = Image.createImage(new StringBuffer().append("/touxiang/touxiang").append(num).append(".png")
					.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * The steps that create the player and load sprites run only when progress is exactly 0 and
	 * exactly 4. A caller that skips those values never triggers them.
	 */
	public void drawLoading(Graphics graphics, int progress) {
		if (loadingImages == null)
			loadLoadingImages();

		if (progress == 0 && farmData == null)
			farmData = new Player();

		if (progress == 4 && animalImages == null) {
			loadSprites();
			loadStatusImages();
		}

		graphics.drawImage(loadingImages[0], 0, 0, 20);
		graphics.drawImage(loadingImages[3], 320, 223, 40);
		frameIndex++;

		if (frameIndex >= 36)
			frameIndex = 0;

		// A tip is chosen once and kept until clearLoading sets events back to null, so the text
		// does not change from frame to frame.
		if (events == null) {
			random = new Random();
			events = TextWrapper.wrap(tips[Math.abs(random.nextInt() % tips.length)], GameConstants.DEFAULT_FONT, 300, "");
		}

		graphics.setColor(16777215);

		for (int i = 0; i < events.size(); i++)
			graphics
					.drawString((String) events.elementAt(i), 10, 35 + 21 * i, 20);

		// Progress bar grows from the centre outwards
		graphics.setClip(160 - 160 * progress / 100, 228,
				(160 * progress / 100) * 2, 8);

		// The stripe runs from x=5 to 314 in five colour bands of about 27 px, mirrored around the
		// centre, so the bar stays symmetric as the clip widens.
		for (int i = 5; i < 315; i++) {
			if (i < 32 || i > 288) {
				graphics.setColor(255, 252, 0);
			} else if (i < 59 || i > 261) {
				graphics.setColor(255, 192, 0);
			} else if (i < 86 || i > 234) {
				graphics.setColor(255, 150, 0);
			} else if (i < 113 || i > 207) {
				graphics.setColor(255, 114, 0);
			} else {
				graphics.setColor(255, 60, 0);
			}

			graphics.fillRect(i, 228, 1, 8);
		}

		// The full 320x240 clip is restored so that later drawing this frame is not cut to the
		// bar.
		graphics.setClip(0, 0, 320, 240);

		// The percentage is right-aligned to end at x=160, and iconImages[11] starts at that same
		// x.
		if (progress < 100) {
			drawNumber(graphics, 160, 229, progress, 1);
			graphics.drawImage(iconImages[11], 160, 229, 20);
			graphics.drawImage(loadingImages[1], 6, 207, 20);
		}
	}

	/**
	 * Before day 28 nothing happens, including no message. A sale adds cost to both gold and exp.
	 * A purchase subtracts cost from gold and adds it to dayTime.
	 */
	public void adjustMoney(boolean sell, int cost) {
		if (day < 28) {
			return;
		} else if (sell) {
			gold += cost;
			exp += cost;
			messageShown = true;
			message = new StringBuffer().append("卖出成功，获得金钱：").append(cost).toString();
		} else {
			gold -= cost;
			dayTime += cost;
			messageShown = true;
			message = new StringBuffer().append("购买成功，花费金钱：").append(cost).toString();
		}
	}

	/**
	 * Each flag only goes from 0 to 1 and is never checked again once set. farmData must be
	 * non-null. Cases come in pairs with thresholds on tallies 0, 13 and 14, plus one on rank and
	 * one on gold.
	 */
	public void checkAchievements() {
		for (int i = 0; i < achievementDone.length; i++) {
			if (achievementDone[i] == 0)
				switch (i) {
				case 0:
					if (farmData.tallies[0] >= 30)
						achievementDone[i] = 1;

					break;
				case 1:
					if (farmData.tallies[0] >= 100)
						achievementDone[i] = 1;

					break;
				case 2:
					if (farmData.tallies[13] >= 10)
						achievementDone[i] = 1;

					break;
				case 3:
					if (farmData.tallies[13] >= 50)
						achievementDone[i] = 1;

					break;
				case 4:
					if (farmData.tallies[14] >= 10)
						achievementDone[i] = 1;

					break;
				case 5:
					if (farmData.tallies[14] >= 50)
						achievementDone[i] = 1;

					break;
				case 6:
					if (farmData.rank == 15)
						achievementDone[i] = 1;

					break;
				case 7:
					if (gold >= 1000000)
						achievementDone[i] = 1;

					break;
				}
		}
	}

	// Advances the growth ticks of each planted plot and raises its next need
	public void updatePlots() {
		// Only planted plots with no pending need advance. Once a need is set, growth stops until
		// something clears index 3.
		for (int i = 0; i < cellGrid.length; i++) {
			if (cellGrid[i][0] > 0 && cellGrid[i][3] <= 0) {
				cellGrid[i][2]++;

				// Ticks are compared in units of 20 against the seed table cell for this crop and
				// stage. With a cell value of 3, the need appears on tick 60.
				if (cellGrid[i][2]
						/ 20
						>= Integer
								.parseInt(seedTable[GameMain.farm.cellGrid[i][0] + 4][4 + cellGrid[i][1]])) {
					// Crop types 1 and 2 get the upgrade need below stage 2, and types above 2 get
					// it below stage 3. Past that stage the harvest need is set instead.
					if ((cellGrid[i][1] < 2 && cellGrid[i][0] < 3)
							|| (cellGrid[i][1] < 3 && cellGrid[i][0] > 2)) {
						cellGrid[i][3] = 4;
						Farm.this.addMessage("菜地有升级的需求啦！", 0, 0);
					} else {
						cellGrid[i][3] = 1;
						Farm.this.addMessage("菜地有收获的需求啦！", 0, 0);
					}

					// The counter restarts at 0 after each need. If a stage's threshold is 800
					// ticks or fewer, the reset comes first and the 800-tick event can never fire
					// for it.
					cellGrid[i][2] = 0;
				} else if (cellGrid[i][2] % 800 == 0) {
					triggerPlotEvent(i);
				}
			}
		}
	}

	/**
	 * abs of a remainder by 100 lies in 0..99, so codes 3 and 5 are each chosen with even odds.
	 */
	public void triggerPlotEvent(int plotId) {
		if (Math.abs(random.nextInt() % 100) < 50) {
			cellGrid[plotId][3] = 3;
			Farm.this.addMessage("菜地有浇水的需求啦！", 0, 0);
		} else {
			cellGrid[plotId][3] = 5;
			Farm.this.addMessage("菜地有杀虫的需求啦！", 0, 0);
		}
	}

	// Record 1 holds the full game state, record 2 the slot table, record 3 the plots only
	public void saveData(int id) {
		// Each id builds a separate byte array and writeRecord stores it under the same id. The
		// streams are closed only when no exception occurs. Record 1 reads farmData fields, so it
		// needs a player.
		Object outputStream = null;

		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);
			int i;

			switch (id) {
			case 1:
				dataOut.writeInt(level);
				dataOut.writeInt(gold);
				dataOut.writeInt(exp);
				dataOut.writeInt(dayTime);
				dataOut.writeInt(eventDay);

				for (i = 0; i < bonusStats.length; i++)
					dataOut.writeInt(bonusStats[i]);

				dataOut.writeInt(day);
				dataOut.writeInt(year);
				dataOut.writeInt(month);
				dataOut.writeInt(claimToken);
				dataOut.writeInt(selectedSlot);
				dataOut.writeInt(hour2);
				dataOut.writeInt(dayMode);
				dataOut.writeInt(farmData.sceneId);
				dataOut.writeInt(farmData.tileX);
				dataOut.writeInt(farmData.tileY);
				dataOut.writeInt(farmData.facing);
				dataOut.writeInt(farmData.stamina);
				dataOut.writeInt(farmData.rank);

				for (i = 0; i < farmData.tallies.length; i++)
					dataOut.writeInt(farmData.tallies[i]);

				for (i = 0; i < farmData.upgrades.length; i++)
					dataOut.writeInt(farmData.upgrades[i]);

				for (i = 0; i < achievementDone.length; i++)
					dataOut.writeInt(achievementDone[i]);

				// Each item list is written as a count followed by id/count pairs, so a reader
				// knows how many pairs follow.
				dataOut.writeInt(farmData.bagItems.size());

				ItemCount item;
				for (i = 0; i < farmData.bagItems.size(); i++) {
					item = (ItemCount) farmData.bagItems.elementAt(i);
					dataOut.writeInt(item.id);
					dataOut.writeInt(item.count);
				}

				dataOut.writeInt(farmData.boxItems.size());

				for (i = 0; i < farmData.boxItems.size(); i++) {
					item = (ItemCount) farmData.boxItems.elementAt(i);
					dataOut.writeInt(item.id);
					dataOut.writeInt(item.count);
				}

				// The world's data sits between the player data and the plot data, so any reader
				// must read it in exactly this order.
				GameMain.world.writeObjects(dataOut);
				GameMain.world.writePositions(dataOut);
				GameMain.world.writeFlags(dataOut);
				GameMain.world.writeTimers(dataOut);
				dataOut.writeInt(minLevel);
				dataOut.writeInt(cols);

				// Plots are written row by row, using row 0's length for every row: 9×5 = 45 ints.
				for (i = 0; i < cellGrid.length; i++) {
					for (int j = 0; j < cellGrid[0].length; j++)
						dataOut.writeInt(cellGrid[i][j]);
				}

				for (i = 0; i < counters.length; i++)
					dataOut.writeInt(counters[i]);

				break;
			case 2:

				// Unless changed was set, entries 0 and 4 are zeroed in memory before writing.
				// changed is cleared afterwards, so the next save zeroes them again.
				if (!changed) {
					slots[0] = 0;
					slots[4] = 0;
				}

				for (i = 0; i < slots.length; i++)
					dataOut.writeInt(slots[i]);

				changed = false;
				break;
			case 3:
				// Record 3 repeats the plot part of record 1, so it can be written without the
				// player data.
				dataOut.writeInt(minLevel);
				dataOut.writeInt(cols);

				for (i = 0; i < cellGrid.length; i++) {
					for (int j = 0; j < cellGrid[0].length; j++)
						dataOut.writeInt(cellGrid[i][j]);
				}

				for (i = 0; i < counters.length; i++)
					dataOut.writeInt(counters[i]);

				break;
			}

			byte[] data = byteOut.toByteArray();
			GameMain.recordStore.writeRecord(id, data, 0, data.length);
			data = null;
			dataOut.close();
			byteOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
