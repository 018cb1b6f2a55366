/*
 * Holds the farm game's state and draws its loading screen, toast, dialog box and digit images.
 * Each call of a drawing method advances its animation counters by one step, so one call is one
 * frame. drawLoading creates GameData at 0 percent and loads the digit images at 4 percent. trade
 * raises a toast that drawToast animates, and drawMenu wraps and shows the dialog text selected by
 * dialogCode. updatePlots ticks planted plots and flags their needs through addMail. saveData
 * writes chosen fields to numbered records through GameScreens.saves, and resetState restores the
 * defaults for a new game.
 */
package app.text;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import model.GameData;
import model.ItemCount;
import screen.GameScreens;
import sprite.AnimatedSprite;
import util.StringUtils;

public class FarmGame {
	public GameData data;
	int gridRows = 6;
	int rowCount = 11;
	/**
	 * Holds 24 entries, because rowCount is 11. The constructor fills indexes 11 to 21, and record
	 * 2 of saveData writes every entry.
	 */
	public int[] slots = new int[rowCount * 2 + 2];
	public boolean loaded2;
	public boolean saved;
	public int money;
	public int day;
	public String message;
	public boolean actionPending;
	public Vector menuLines;
	int menuHeight;
	int arrowPhase;
	int arrowOffset;
	public int dialogCode;
	public int lastIndex = -1;
	Image[] allImages;
	Image[] buttonImages;
	Image[] arrowIcons;
	public AnimatedSprite arrowSprite;
	Image[] itemIcons;
	Image[] detailIcons;
	Image[] extraIcons;
	int cropStage;
	Vector events2;
	Random random = new Random();
	/**
	 * One flag per achievement checked in checkAchievements. A flag goes from 0 to 1 and is never
	 * cleared there.
	 */
	public int[] achieved = { 0, 0, 0, 0, 0, 0, 0, 0 };
	public int level = 1;
	public int itemCount = 9;
	public int maxRows = 3;
	public int maxCols = 9;
	public int money2 = 5000;
	public int earnedMoney = 0;
	public int reserved2 = 0;
	/**
	 * Each row is one plot. Column 0 is the crop type (0 means empty), column 1 the growth stage,
	 * column 2 a tick counter and column 3 a pending-need state (0 or below means none).
	 */
	public int[][] plots = new int[itemCount][5];
	public int[] counters = { 0, 0, 0, 0, 0 };
	public boolean flagRaised = false;
	public int day2 = 0;
	public static final byte KIND_HIGH = 11;
	Image[] commandImages;
	public Hashtable table;
	int charLimit = 41;
	public boolean active3;
	AnimatedSprite config;
	int baseYear = 2010;
	int season = 3;
	int bonusStep = 1;
	int bonusLimit = 7;
	int bonusFlag = 1;
	int energy = 126;
	Vector events3 = new Vector();
	public boolean hasNewMail;
	public int extraValue;
	public int equippedSlot = -1;
	int shiftY = -37;
	public int choice = -1;
	int[] bonusSlots = { 0, 0, 0 };
	Vector goodsList;
	int answerIndex;
	String title;
	boolean hasChoices;
	String[] tipTexts = {
			"-1~\u8def\u4eba\u7532\uff1a\u5728\u6bcf\u5929\u7684\u52b3\u52a8\u4e2d\uff0c\u4f53\u529b\u4f1a\u4e0d\u65ad\u4e0b\u964d\u3002\u9664\u4e86\u7761\u89c9\u53ef\u4ee5\u6062\u590d\u4f53\u529b\u5916\uff0c\u4e5f\u53ef\u4ee5\u4f7f\u7528\u9053\u5177\u6765\u6062\u590d\u3002",
			"-1~\u8def\u4eba\u7532\uff1a\u6bcf\u5929\u665a\u4e0a21\u70b9\u4ee5\u540e\uff0c\u9547\u5b50\u4e0a\u6240\u6709\u7684\u4eba\u90fd\u4f1a\u56de\u5bb6\u7761\u89c9\u3002",
			"-1~\u8def\u4eba\u7532\uff1a\u83b7\u5f97\u9ad8\u7ea7\u79f0\u53f7\u540e\uff0c\u5c31\u53ef\u4ee5\u79cd\u690d\u9ad8\u7ea7\u7684\u852c\u83dc\u4e86\u3002\u60f3\u8981\u83b7\u5f97\u9ad8\u7ea7\u79f0\u53f7\uff0c\u5c31\u8981\u591a\u79cd\u690d\u852c\u83dc\u6765\u7d2f\u79ef\u7ecf\u9a8c\u3002",
			"-1~\u8def\u4eba\u7532\uff1a\u542c\u8bf4\u9547\u957f\u90a3\u91cc\u53ef\u4ee5\u83b7\u5f97\u7a00\u6709\u7684\u7269\u54c1\uff0c\u4f46\u662f\u9700\u8981\u5b8c\u6210\u76f8\u5e94\u7684\u4efb\u52a1\u540e\u624d\u53ef\u4ee5\u83b7\u5f97\u3002",
			"-1~\u8def\u4eba\u7532\uff1a\u5982\u679c\u6bcf\u5929\u8d85\u8fc70\u70b9\u4ee5\u540e\u7761\u89c9\uff0c\u7b2c\u4e8c\u5929\u4f1a\u6ca1\u6709\u5145\u8db3\u7684\u4f53\u529b\u3002",
			"-1~\u8def\u4eba\u7532\uff1a\u542c\u8bf4\u84dd\u8272\u5546\u4eba\u90a3\u91cc\u6bcf\u5929\u90fd\u53ef\u4ee5\u63a5\u5230\u59d4\u6258\u7ed9\u83ab\u91cc\u5148\u751f\u9001\u725b\u5976\uff0c\u5b8c\u6210\u59d4\u6258\u540e\u4f1a\u83b7\u5f97\u4e00\u4e9b\u5956\u52b1\u3002",
			"-1~\u8def\u4eba\u7532\uff1a\u9ed1\u5e02\u5546\u4eba\u90a3\u91cc\u6709\u4e00\u4e9b\u975e\u5e38\u9ad8\u7ea7\u7684\u673a\u5668\uff0c\u975e\u5e38\u597d\u7528\u3002\u4f46\u662f\u4ef7\u94b1\u5f88\u8d35\uff0c\u6211\u4e70\u4e0d\u8d77\u554a\uff01",
			"-1~\u8def\u4eba\u4e59\uff1a\u5c0f\u739b\u4e3d\u6700\u8fd1\u597d\u50cf\u7279\u522b\u9ad8\u5174\u554a\uff01\u597d\u50cf\u5bf9\u65b0\u6765\u7684\u90a3\u4e2a\u54c8\u65af\u7279\u7684\u4f84\u5b50\u5f88\u6709\u597d\u611f\u554a\uff01",
			"-1~\u8def\u4eba\u4e59\uff1a\u4e0d\u540c\u7684\u5929\u6c14\u4f1a\u5f71\u54cd\u5230\u52a8\u7269\u7684\u751f\u4ea7\u901f\u5ea6\uff0c\u4e5f\u4f1a\u5f15\u8d77\u5e02\u573a\u4e0a\u7684\u4ef7\u683c\u6ce2\u52a8\u3002\u5929\u6c14\u597d\u7684\u65f6\u5019\u5356\u4ea7\u54c1\uff0c\u4f1a\u6bd4\u8f83\u597d\u554a\uff01",
			"-1~\u8def\u4eba\u4e59\uff1a\u7ed9\u52a8\u7269\u5582\u9ad8\u7ea7\u7684\u9972\u6599\u4f1a\u51cf\u7f13\u52a8\u7269\u9965\u997f\u5ea6\u7684\u51cf\u5c0f\u901f\u5ea6\u3002",
			"-1~\u8def\u4eba\u4e59\uff1a\u9ad8\u7ea7\u7684\u52a0\u5de5\u54c1\u9700\u8981\u7528\u4e0d\u540c\u7684\u539f\u6599\u4e00\u8d77\u52a0\u5de5\u5236\u6210\u3002",
			"-1~\u8def\u4eba\u4e59\uff1a\u7ecf\u8fc7\u52a0\u5de5\u7684\u7269\u54c1\u4f1a\u6bd4\u539f\u6599\u5356\u51fa\u66f4\u591a\u7684\u94b1\u3002",
			"-1~\u8def\u4eba\u4e59\uff1a\u60f3\u5347\u7ea7\u80cc\u5305\u548c\u9053\u5177\u7bb1\u7684\u5bb9\u91cf\uff0c\u5c31\u53bb\u8d1d\u91cc\u65af\u5de5\u623f\u627e\u6ce2\u5229\u5427\u3002\u4ed6\u4f1a\u5e2e\u5fd9\u7684\u3002" };
	int[][] chickenState = new int[5][7];
	int[][] chickenStats = new int[5][5];
	int[][] chickenNest = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int[] chickenTimers = { 0, 0, 0, 0, 0 };
	int cropCursor;
	AnimatedSprite[] sprites;
	int[][] sheepState = new int[3][7];
	int[][] sheepStats = new int[3][5];
	int[][] sheepNest = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int[] animalTimers = { 0, 0, 0, 0 };
	int counter;
	AnimatedSprite[] animalSprites;
	int[][] animalStats = new int[3][7];
	int[][] animalCounts = new int[3][5];
	int[][] animalPositions = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int[] animalFlags = { 0, 0, 0, 0 };
	int animalCursor;
	AnimatedSprite[] cowSprites;
	int machineCursor;
	String[] shopItems = { "购买金币", "永久体力", "开启地图", "2倍加工速度", "幸运大礼包", "永久工具", "动物不死" };
	boolean changed;

	/**
	 * With gridRows 6, slots 11 to 16 get 2 and slots 17 to 21 get 4. Slots 0 to 10, 22 and 23
	 * stay 0.
	 */
	public FarmGame() {
		for (int i = 0; i < this.gridRows; i++) {
			slots[i + rowCount] = 2;
		}
		for (int k = this.gridRows; k < rowCount; k++) {
			slots[k + rowCount] = 4;
		}
		loadDefinitions();
		loadUiImages();
	}

	/**
	 * Clearing data makes drawLoading build a fresh GameData the next time it is called with 0
	 * percent. Arrays are reallocated rather than zeroed, so any reference to the old ones keeps
	 * the old values. choice becomes 0 here, not the -1 it starts with.
	 */
	public void resetState() {
		this.data = null;
		this.baseYear = 2010;
		this.season = 3;
		this.bonusStep = 1;
		this.bonusLimit = 7;
		this.bonusFlag = 1;
		this.money2 = 5000;
		this.chickenState = new int[5][7];
		this.sheepState = new int[3][7];
		this.animalStats = new int[3][7];
		this.maxCols = 9;
		this.earnedMoney = 0;
		this.reserved2 = 0;
		this.plots = new int[itemCount][5];
		this.counters = new int[]{ 0, 0, 0, 0, 0, };
		this.flagRaised = false;
		this.day2 = 0;
		this.choice = 0;
		this.achieved = new int[8];
		this.events3 = new Vector();
		this.hasNewMail = false;
	}

	/**
	 * day acts as the box width and money as a frame counter. Example: for a 50-pixel message the
	 * width grows 0, 10, 20, 30, 40, 50 and is then clamped to 54. The text shows from the next
	 * frame, and after 40 frames the toast closes unless saved is set.
	 */
	public void drawToast(Graphics graphics) {
		if (this.loaded2) {
			graphics.setColor(10508611);
			graphics.fillRect(0, 49, this.day, GameConfig.lineHeight + 6);
			graphics.setColor(5184045);
			graphics.fillRect(1, 50, this.day - 2, GameConfig.lineHeight + 4);
			// the box grows until it fits the message, then the text is shown
			if (this.day < GameConfig.font.stringWidth(this.message) + 2) {
				this.day = this.day + 10;
				if (this.day > GameConfig.font.stringWidth(this.message) + 4) {
					this.day = GameConfig.font.stringWidth(this.message) + 4;
				}
			} else {
				graphics.setColor(16777215);
				graphics.drawString(this.message, 1, 52, 20);
				++this.money;
				if (this.money >= 40 && !this.saved) {
					// Resetting the width and counter lets the next toast raised by trade grow
					// from zero again.
					this.money = 0;
					this.day = 0;
					this.loaded2 = false;
				}
			}
		}
	}

	/**
	 * Nothing is drawn while actionPending is false. When data exists, its mode is forced to 4 on
	 * every frame the dialog is up.
	 */
	public void drawMenu(Graphics graphics) {
		if (this.actionPending) {
			if (this.data != null) {
				this.data.mode = 4;
			}

			// A new dialogCode drops the wrapped lines. That frame only rewraps the text, and
			// drawing starts on the following frame.
			if (this.lastIndex != this.dialogCode) {
				this.lastIndex = this.dialogCode;
				this.menuLines = null;
			}

			if (this.menuLines == null) {
				this.menuLines = StringUtils.wrap(this.dialogTexts[this.dialogCode], GameConfig.font, 136, "~");
				// Ten pixels of padding around the lines. The box is centred on y 104, so its top
				// is at 104 minus half the height.
				this.menuHeight = this.menuLines.size() * GameConfig.lineHeight + 10;
			} else {
				this.drawFrame(graphics, 0, 104 - this.menuHeight / 2, this.menuHeight, 208);
				graphics.setColor(16777215);
				// The arrow image sits at the bottom edge of the box, shifted sideways by
				// arrowOffset.
				graphics.drawImage(this.allImages[0], 88 + this.arrowOffset, 104 + this.menuHeight / 2, 17);
				// arrow bobs between -2 and 2
				if (this.arrowPhase == 0) {
					if (this.arrowOffset < 2) {
						++this.arrowOffset;
					} else {
						this.arrowPhase = 1;
					}
				} else if (this.arrowPhase == 1) {
					if (this.arrowOffset > -2) {
						--this.arrowOffset;
					} else {
						this.arrowPhase = 0;
					}
				}

				for (int i = 0; i < this.menuLines.size(); ++i) {
					graphics.drawString((String)this.menuLines.elementAt(i), 20, 104 - this.menuHeight / 2 + i * GameConfig.lineHeight + 5, 20);
				}
			}
		}
	}

	/**
	 * Digits are taken from the least significant end using divisor, and each is drawn with a
	 * top-right anchor while x moves left. Example: 305 draws 5, then 0, then 3, so the number
	 * ends at the given x. Style 0 uses 7-pixel digit images, any other style uses 5-pixel ones.
	 */
	public void drawNumberRtl(Graphics graphics, int x, int y, int value, int style) {
		if (value < 0) {
			value = 0;
		}

		int divisor = 1;
		for (int length = (value + "").length(); length > 0; length--) {
			if (style == 0) {
				graphics.drawImage(this.buttonImages[value / divisor % 10], x, y, 24);
				x -= 7;
			} else {
				graphics.drawImage(this.arrowIcons[value / divisor % 10], x, y, 24);
				x -= 5;
			}
			divisor *= 10;
		}
	}

	/**
	 * Left-to-right counterpart of drawNumberRtl. Each character of the decimal string indexes a
	 * digit image drawn with a top-left anchor. Negative values show as 0 because they are clamped
	 * first.
	 */
	public void drawNumber(Graphics graphics, int x, int y, int value, int style) {
		if (value < 0) {
			value = 0;
		}

		String digits = value + "";

		for (int i = 0; i < digits.length(); ++i) {
			if (style == 0) {
				graphics.drawImage(this.buttonImages[Integer.parseInt(digits.substring(i, i + 1))], x, y, 20);
				x += 7;
			} else {
				graphics.drawImage(this.arrowIcons[Integer.parseInt(digits.substring(i, i + 1))], x, y, 20);
				x += 5;
			}
		}
	}

	/**
	 * Any failing image aborts the remaining loads, including loadIconsAndGoods, and the exception
	 * is only printed.
	 */
	public void loadDigitsAndSprite() {
		try {
			this.buttonImages = new Image[12];

			for (int i = 0; i < 12; ++i) {
				this.buttonImages[i] = Image.createImage("/statu/shuzi" + i + ".png");
			}

			this.arrowSprite = new AnimatedSprite("/spx/jiantou.sprite", "/spx/jiantou.png");
			this.loadIconsAndGoods();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Icon files are numbered from 0 and goods files from 1, so detailIcons[i] holds file a(i+1).
	 * A failure leaves the rest of the array null, with no trace printed.
	 */
	public void loadIconsAndGoods() {
		try {
			this.itemIcons = new Image[60];
			this.detailIcons = new Image[63];

			for (int i = 0; i < this.itemIcons.length; ++i) {
				this.itemIcons[i] = Image.createImage("/icon/icon" + i + ".png");
			}

			for (int i = 0; i < this.detailIcons.length; ++i) {
				this.detailIcons[i] = Image.createImage("/goods/a" + (i + 1) + ".png");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs from the constructor, so arrowIcons exist before drawLoading uses index 11 for the
	 * percent display.
	 */
	public void loadUiImages() {
		try {
			this.commandImages = new Image[12];

			for (int i = 0; i < this.commandImages.length; ++i) {
				this.commandImages[i] = Image.createImage("/app/command" + i + ".png");
			}

			this.allImages = new Image[6];

			for (int i = 0; i < this.allImages.length; ++i) {
				this.allImages[i] = Image.createImage("/app/all" + (i + 1) + ".png");
			}

			this.arrowIcons = new Image[13];

			for (int i = 0; i < 13; ++i) {
				this.arrowIcons[i] = Image.createImage("/num/shuzi" + i + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both are rebuilt lazily by drawLoading, so clearing them makes the next loading screen pick
	 * a new tip and a new portrait.
	 */
	public void clearLoadScreen() {
		this.events2 = null;
		this.extraIcons = null;
	}

	public void loadLoadingImages() {
		try {
			// Index 2 is left null. The portrait index is the absolute value of a remainder by 10,
			// so it falls in 0 to 9.
			this.extraIcons = new Image[4];
			this.extraIcons[0] = Image.createImage("/load/xiaotishi.png");
			this.extraIcons[1] = Image.createImage("/load/duquzhong.png");
			int portrait = Math.abs(this.random.nextInt() % 10);
			this.extraIcons[3] = Image.createImage("/touxiang/touxiang" + portrait + ".png");
		} catch (Exception e) {
		}
	}

	/**
	 * The percent guards load each resource once. GameData appears only at exactly 0 and the digit
	 * and status images only at exactly 4, so a caller that skips those values never loads them
	 * here.
	 */
	public void drawLoading(Graphics graphics, int percent) {
		if (this.extraIcons == null) {
			this.loadLoadingImages();
		}

		if (percent == 0 && this.data == null) {
			this.data = new GameData();
		}

		if (percent == 4 && this.buttonImages == null) {
			this.loadDigitsAndSprite();
			this.loadStatusImages();
		}

		graphics.drawImage(this.extraIcons[0], 0, 0, 20);
		graphics.drawImage(this.extraIcons[3], 176, 191, 40);
		++this.cropStage;
		if (this.cropStage >= 36) {
			this.cropStage = 0;
		}

		if (this.events2 == null) {
			this.random = new Random();
			// The tip is chosen and wrapped once per loading screen, and stays until
			// clearLoadScreen nulls events2.
			this.events2 = StringUtils.wrap(this.tips[Math.abs(this.random.nextInt() % this.tips.length)], GameConfig.font, 156, "");
		}

		graphics.setColor(16777215);

		for (int i = 0; i < this.events2.size(); ++i) {
			graphics.drawString((String)this.events2.elementAt(i), 10, 35 + 21 * i, 20);
		}

		// progress bar, clipped to the loaded share and coloured in bands
		graphics.setClip(88 - 88 * percent / 100, 196, 88 * percent / 100 * 2, 8);

		// Each column's colour depends on how close it is to the centre, with nearer bands drawn
		// in deeper orange.
		for (int x = 5; x < 171; ++x) {
			if (x >= 32 && x <= 144) {
				if (x >= 59 && x <= 117) {
					if (x >= 86 && x <= 90) {
						if (x >= 113 && x <= 63) {
							graphics.setColor(255, 60, 0);
						} else {
							graphics.setColor(255, 114, 0);
						}
					} else {
						graphics.setColor(255, 150, 0);
					}
				} else {
					graphics.setColor(255, 192, 0);
				}
			} else {
				graphics.setColor(255, 252, 0);
			}

			graphics.fillRect(x, 196, 1, 8);
		}

		// Restores a full 176 by 208 clip so later drawing is not cut to the bar.
		graphics.setClip(0, 0, 176, 208);
		if (percent < 100) {
			// The number is right-aligned to end at x 88, with arrowIcons[11] drawn left-aligned
			// from x 88 just after it.
			this.drawNumberRtl(graphics, 88, 197, percent, 1);
			graphics.drawImage(this.arrowIcons[11], 88, 197, 20);
			graphics.drawImage(this.extraIcons[1], 6, 175, 20);
		}
	}

	/**
	 * Does nothing while day2 is below 28. Otherwise it moves amount into or out of money2, tracks
	 * the total earned or spent, and raises a toast by setting loaded2 and message.
	 */
	public void trade(boolean selling, int amount) {
		if (this.day2 < 28) {
			return;
		}
		if (selling) {
			this.money2 += amount;
			this.earnedMoney += amount;
			this.loaded2 = true;
			this.message = "卖出成功，获得金钱：" + amount;
		} else {
			this.money2 -= amount;
			this.reserved2 += amount;
			this.loaded2 = true;
			this.message = "购买成功，花费金钱：" + amount;
		}
	}

	/**
	 * Needs data to be non-null. Only flags still at 0 are tested, so an achievement stays earned
	 * even if the value later drops. Case 6 needs fatigue to equal exactly 15.
	 */
	public void checkAchievements() {
		for (int i = 0; i < this.achieved.length; ++i) {
			if (this.achieved[i] == 0) {
				switch(i) {
					case 0:
						if (this.data.skills[0] >= 30) {
							this.achieved[i] = 1;
						}
						break;
					case 1:
						if (this.data.skills[0] >= 100) {
							this.achieved[i] = 1;
						}
						break;
					case 2:
						if (this.data.skills[13] >= 10) {
							this.achieved[i] = 1;
						}
						break;
					case 3:
						if (this.data.skills[13] >= 50) {
							this.achieved[i] = 1;
						}
						break;
					case 4:
						if (this.data.skills[14] >= 10) {
							this.achieved[i] = 1;
						}
						break;
					case 5:
						if (this.data.skills[14] >= 50) {
							this.achieved[i] = 1;
						}
						break;
					case 6:
						if (this.data.fatigue == 15) {
							this.achieved[i] = 1;
						}
						break;
					case 7:
						if (this.money2 >= 1000000) {
							this.achieved[i] = 1;
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Only planted plots with no pending need advance. The required time comes from cropTable, and
	 * the tick count divided by 20 is compared with it. Example: a table value of 3 needs 60
	 * ticks.
	 */
	public void updatePlots() {
		for (int i = 0; i < this.plots.length; ++i) {
			if (this.plots[i][0] > 0 && this.plots[i][3] <= 0) {
				this.plots[i][2]++;
				// The crop type used for the table row is read from GameScreens.farm's plots, not
				// from this instance.
				if (this.plots[i][2] / 20 >= Integer.parseInt(cropTable[GameScreens.farm.plots[i][0] + 4][4 + this.plots[i][1]])) {
					// Types 1 and 2 can upgrade at stages 0 and 1, and types above 2 can also
					// upgrade at stage 2. Otherwise the plot becomes ready for harvest (state 1).
					if (this.plots[i][1] < 2 && this.plots[i][0] < 3 || this.plots[i][1] < 3 && this.plots[i][0] > 2) {
						this.plots[i][3] = 4;
						this.addMail("菜地有升级的需求啦！", 0, 0);
					} else {
						this.plots[i][3] = 1;
						this.addMail("菜地有收获的需求啦！", 0, 0);
					}

					// Resetting the tick count restarts timing for the next stage once the need is
					// handled.
					this.plots[i][2] = 0;
				} else if (this.plots[i][2] % 800 == 0) {
					this.randomPlotEvent(i);
				}
			}
		}
	}

	/**
	 * Splits roughly evenly between need state 3 and need state 5, each posting its own mail.
	 */
	public void randomPlotEvent(int plot) {
		if (Math.abs(this.random.nextInt() % 100) < 50) {
			this.plots[plot][3] = 3;
			this.addMail("菜地有浇水的需求啦！", 0, 0);
		} else {
			this.plots[plot][3] = 5;
			this.addMail("菜地有杀虫的需求啦！", 0, 0);
		}
	}

	// record 1: full game state, 2: slot settings, 3: field state only
	public void saveData(int record) {
		ByteArrayOutputStream stream = null;
		DataOutputStream out = null;

		try {
			stream = new ByteArrayOutputStream();
			out = new DataOutputStream(stream);
			// Fields are written in a fixed order, so any reader must read them back in exactly
			// this order and with the same array lengths. An unknown record number writes an empty
			// record.
			switch(record) {
				case 1:
					out.writeInt(this.level);
					out.writeInt(this.money2);
					out.writeInt(this.earnedMoney);
					out.writeInt(this.reserved2);
					out.writeInt(this.choice);

					for (int i = 0; i < this.bonusSlots.length; ++i) {
						out.writeInt(this.bonusSlots[i]);
					}

					out.writeInt(this.day2);
					out.writeInt(this.baseYear);
					out.writeInt(this.season);
					out.writeInt(this.bonusStep);
					out.writeInt(this.equippedSlot);
					out.writeInt(this.bonusLimit);
					out.writeInt(this.bonusFlag);
					out.writeInt(this.data.age);
					out.writeInt(this.data.health);
					out.writeInt(this.data.strength);
					out.writeInt(this.data.patience);
					out.writeInt(this.data.mood);
					out.writeInt(this.data.fatigue);

					for (int i = 0; i < this.data.skills.length; ++i) {
						out.writeInt(this.data.skills[i]);
					}

					for (int i = 0; i < this.data.affinities.length; ++i) {
						out.writeInt(this.data.affinities[i]);
					}

					for (int i = 0; i < this.achieved.length; ++i) {
						out.writeInt(this.achieved[i]);
					}

					out.writeInt(this.data.bagItems.size());

					for (int i = 0; i < this.data.bagItems.size(); ++i) {
						ItemCount item = (ItemCount)this.data.bagItems.elementAt(i);
						out.writeInt(item.id);
						out.writeInt(item.count);
					}

					out.writeInt(this.data.toolItems.size());

					for (int i = 0; i < this.data.toolItems.size(); ++i) {
						ItemCount item = (ItemCount)this.data.toolItems.elementAt(i);
						out.writeInt(item.id);
						out.writeInt(item.count);
					}

					// The store writes its shop, tools, backpack and extra data in the middle of
					// the record, so its format is part of record 1's layout.
					GameScreens.store.writeShop(out);
					GameScreens.store.writeTools(out);
					GameScreens.store.writeBackpack(out);
					GameScreens.store.writeExtras(out);
					out.writeInt(this.maxRows);
					out.writeInt(this.maxCols);

					for (int i = 0; i < this.plots.length; ++i) {
						// Row length comes from plots[0], which assumes every plot row has the
						// same length.
						for (int j = 0; j < this.plots[0].length; ++j) {
							out.writeInt(this.plots[i][j]);
						}
					}

					for (int i = 0; i < this.counters.length; ++i) {
						out.writeInt(this.counters[i]);
					}
					break;
				case 2:
					// Unless changed was set, slots 0 and 4 are zeroed before writing. changed is
					// then cleared, so the next save zeroes them again unless it is set anew.
					if (!this.changed) {
						this.slots[0] = 0;
						this.slots[4] = 0;
					}

					for (int i = 0; i < this.slots.length; ++i) {
						out.writeInt(this.slots[i]);
					}

					this.changed = false;
					break;
				case 3:
					// Record 3 repeats the tail of record 1: grid size, plots and counters.
					out.writeInt(this.maxRows);
					out.writeInt(this.maxCols);
					for (int i = 0; i < this.plots.length; ++i) {
						for (int j = 0; j < this.plots[0].length; ++j) {
							out.writeInt(this.plots[i][j]);
						}
					}

					for (int i = 0; i < this.counters.length; ++i) {
						out.writeInt(this.counters[i]);
					}
					break;
				default:
					break;
			}

			byte[] bytes = stream.toByteArray();
			// The bytes go to the record numbered record through GameScreens.saves. The streams
			// are closed only after a successful write.
			GameScreens.saves.write(record, bytes, 0, bytes.length);
			bytes = null;
			out.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
