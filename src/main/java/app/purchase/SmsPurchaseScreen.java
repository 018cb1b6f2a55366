/*
 * Runs an SMS purchase for the item that GameController.instance.musicPlayer.lastUpdate selects:
 * it shows the fee prompt, sends the purchase on a background thread through verifier.findType,
 * and shows the outcome. The byte state drives both paint and onKeyPressed. Confirming on the
 * prompt sets 0 and starts verifyPurchase, which moves state to 30, 27 or 29, or back to 1 after
 * extended mode's extra first message. The lines field caches the wrapped text of the current
 * screen; handlers set it to null so the next draw rebuilds it.
 */
package app.purchase;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import J2ME.Screen;
import text.TextUtils;

public class SmsPurchaseScreen implements Screen {
	private SegmentType verifier = new SegmentType();
	/**
	 * State 0 paints the sending screen, and 2 paints an error screen whose key handler returns to
	 * the menu. 27, 29 and 30 are the values verifyPurchase assigns for its results.
	 */
	private final byte STATE_LOADING = 0;
	private final byte STATE_PROMPT = 1;
	private final byte STATE_SENDING = 2;
	private final byte STATE_FAILED = 27;
	private final byte STATE_CANCELLED = 29;
	private final byte STATE_RESULT = 30;
	private byte state = 1;
	/**
	 * In every handler the left soft key confirms and the right soft key backs out or
	 * acknowledges.
	 */
	private int KEY_LEFT_SOFT = -6;
	private int KEY_RIGHT_SOFT = -7;
	private int screenWidth = 320;
	private int screenHeight = 240;
	Font font;
	Vector lines;
	int lineCount;
	int lineHeight;
	/**
	 * Indexed by musicPlayer.lastUpdate, so that value must lie in 0..10.
	 */
	private static final String[] itemNames = {"购买5000金币","购买永久体力","开启地图选择(直接到达不同场景)","购买2倍加工速度(加工厂所有设备速度提高1倍)","购买幸运大礼包(3个矿石3个齿轮3个木头)","购买永久工具(锄头，镰刀，水壶永久使用)","购买动物不死（当饥饿度为0时候，动物不死）","开启绵羊圈","开启奶牛棚","开启大菜地","开启加工场"};
	/**
	 * Entries 0 and 1 come before the sent and remaining message counts. Entry 3 ends the text in
	 * extended mode, entry 2 otherwise.
	 */
	private static final String[] smsSuffixes={"您已经发送","条短信，还需发送","条短信。","条短信，第一条免费短信是用来接收免费游戏信息。"};
	/**
	 * In extended mode the first confirm sends a message built from altPriceConfig. When it
	 * succeeds, firstSent turns true and the prompt returns, and the next confirm sends the paid
	 * message.
	 */
	boolean extendedMode;
	boolean firstSent;
	/**
	 * Each fee is divided by this to give a message count, so a zero value throws
	 * ArithmeticException on the first prompt draw.
	 */
	int unitPrice;
	String[] priceConfig;
	String[] altPriceConfig;
	String serviceNumber;
	int scrollOffset = 0;
	boolean scrollDown;
	int tickCount;
	int totalFee;
	int firstFee;

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onTimer(long time) {
	}

	public void onEnter() {

	}

	final void verifyPurchase() {
		state = 0;
		String url = GameController.instance.midlet.getAppProperty("MIDlet-Info-URL");
		byte result;
		// Three message forms: the extended first message adds a dash and totalFee after the URL,
		// the extended paid message is priceConfig[0] alone, and the normal message wraps the URL
		// in priceConfig[0] and priceConfig[1].
		if(this.extendedMode&&!this.firstSent)
			result = verifier.findType(this.altPriceConfig[2], (new StringBuffer()).append(this.altPriceConfig[0]).append(url).append(this.altPriceConfig[1]).append("-").append(this.totalFee).toString());
		else if(extendedMode)
			result=verifier.findType(this.priceConfig[2],this.priceConfig[0]);
		else
			result = verifier.findType(this.priceConfig[2], (new StringBuffer()).append(this.priceConfig[0]).append(url).append(this.priceConfig[1]).toString());

		// A result other than 0, 1 or 2 leaves state at 0. Because onKeyPressed has no case for 0,
		// the sending screen then ignores keys.
		switch (result) {
		case 0:
			if(this.extendedMode&&!this.firstSent)
			{
				firstSent=true;
				state=1;
				break;
			}
			// The item is granted only after the paid message succeeds, never after the extended
			// first message.
			GameController.instance.musicPlayer.applyOption(unitPrice);
			state = 30;
			break;
		case 2:
			state = 27;
			break;
		case 1:
			state = 29;
			break;
		}
	}

	private void drawPrompt(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(68, 69, 71);
		g.fillRect(0, screenHeight - 30, screenWidth, 15);
		g.setColor(24, 25, 27);
		g.fillRect(0, screenHeight - 15, screenWidth, 15);
		if (lines == null) {
			// Each item has two fees in slots: the total at slots.length/2-1+lastUpdate and the
			// first-part fee at lastUpdate. With 22 entries and lastUpdate 3, totalFee is slots[13]
			// and firstFee is slots[3].
			this.totalFee=GameController.instance.musicPlayer.slots[GameController.instance.musicPlayer.slots.length/2-1+GameController.instance.musicPlayer.lastUpdate];
			this.firstFee=GameController.instance.musicPlayer.slots[GameController.instance.musicPlayer.lastUpdate];
			// Counts example in normal mode: unitPrice 2, totalFee 6 and firstFee 2 give 3
			// messages in total, 2/2+0 = 1 already sent and 6/2+0-1-0 = 2 still to send. In
			// extended mode after the first message, the text shows 2 sent and 3+1-1-1 = 2
			// remaining.
			lines = TextUtils.wrapText((new StringBuffer()).append("短信点播，您将").append(itemNames[GameController.instance.musicPlayer.lastUpdate]).append(
					"，信息费").append(unitPrice).append("元/条，共").append(this.totalFee/unitPrice).append("条，合计")
					.append(this.totalFee).append("元，不含通信费。点击“确定”开始享受服务，返回则不扣费，客服电话：4000000000。~").append(this.serviceNumber).append("~").append(smsSuffixes[0]).append(this.firstFee/unitPrice+(this.firstSent?1:0)).append(smsSuffixes[1]).append(this.totalFee/unitPrice+(this.extendedMode?1:0)-this.firstFee/unitPrice-(this.extendedMode&&this.firstSent?1:0)).append(this.extendedMode?smsSuffixes[3]:smsSuffixes[2]).toString(), font, screenWidth - 10, "~");
			lineCount = lines.size();
		}
		g.setColor(0xffffff);
		g.drawString("确定", 5, screenHeight - 5, 0x24);
		g.drawString("返回", screenWidth - 5, screenHeight - 5, 0x28);
		// Clipping to the top height-40 pixels keeps scrolled text off the soft-key bars; the
		// labels are drawn before the clip is set.
		g.setClip(0, 0, screenWidth, screenHeight - 40);
		for (int i = 0; i < lineCount; i++) {
			g.drawString((String) lines.elementAt(i), 5, 5 + i * (lineHeight + 1) + scrollOffset, Graphics.LEFT | Graphics.TOP);
		}
		// After 150 frames the text moves up one pixel per paint until its bottom fits above
		// height-40, waits 150 frames, then moves back down to offset 0. With 16 lines of height
		// 14, the bottom starts at 245, so scrolling stops at -45.
		tickCount++;
		if (tickCount > 150) {
			if (scrollDown) {
				if (scrollOffset < 0) {
					scrollOffset++;
				} else {
					scrollDown = false;
					tickCount = 0;
				}
			} else {
				if (5 + lineCount * (lineHeight + 1) + scrollOffset <= screenHeight - 40) {
					scrollDown = true;
					tickCount = 0;
				} else {
					scrollOffset--;
				}
			}
		}
	}

	private void drawError(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(68, 69, 71);
		g.fillRect(0, screenHeight - 30, screenWidth, 15);
		g.setColor(24, 25, 27);
		g.fillRect(0, screenHeight - 15, screenWidth, 15);
		g.setColor(0xffffff);
		g.drawString("获取信息错误！", screenWidth / 2, screenHeight / 2, 0x10 | 1);
		g.drawString("确定", screenWidth - 5, screenHeight - 5, 0x28);
	}

	private void drawSending(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(68, 69, 71);
		g.fillRect(0, screenHeight - 30, screenWidth, 15);
		g.setColor(24, 25, 27);
		g.fillRect(0, screenHeight - 15, screenWidth, 15);
		g.setColor(0xffffff);
		g.drawString("发送中...", screenWidth / 2, screenHeight / 2, 0x10 | 1);
	}

	private void drawCancelled(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(68, 69, 71);
		g.fillRect(0, screenHeight - 30, screenWidth, 15);
		g.setColor(24, 25, 27);
		g.fillRect(0, screenHeight - 15, screenWidth, 15);
		g.setColor(0xffffff);
		g.drawString("用户取消购买", screenWidth / 2, screenHeight / 2, 0x10 | 1);
		g.drawString("确定", screenWidth - 5, screenHeight - 5, 0x28);
	}

	/**
	 * When canAfford() returns true, the result screen repeats the purchase prompt and the left
	 * key can buy again. Otherwise it shows a success message and only the right key acts.
	 */
	private void drawResult(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(68, 69, 71);
		g.fillRect(0, screenHeight - 30, screenWidth, 15);
		g.setColor(24, 25, 27);
		g.fillRect(0, screenHeight - 15, screenWidth, 15);
		g.setColor(0xffffff);
		if (lines == null) {
			if (GameController.instance.musicPlayer.canAfford()) {
				totalFee=GameController.instance.musicPlayer.slots[GameController.instance.musicPlayer.slots.length/2-1+GameController.instance.musicPlayer.lastUpdate];
				firstFee=GameController.instance.musicPlayer.slots[GameController.instance.musicPlayer.lastUpdate];
				lines = TextUtils.wrapText((new StringBuffer()).append("短信点播，您将").append(itemNames[GameController.instance.musicPlayer.lastUpdate]).append(
						"，信息费").append(unitPrice).append("元/条，共").append(totalFee/unitPrice).append("条，合计")
						.append(totalFee).append("元，不含通信费。点击“确定”开始享受服务，返回则不扣费。~").append(this.serviceNumber).append("~").append(smsSuffixes[0]).append(firstFee/unitPrice+(firstSent?1:0)).append(smsSuffixes[1]).append(totalFee/unitPrice+(this.extendedMode?1:0)-firstFee/unitPrice-(this.extendedMode&&this.firstSent?1:0)).append(this.extendedMode?smsSuffixes[3]:smsSuffixes[2]).toString(), font,
						screenWidth - 10, "~");
			} else {
				lines = TextUtils.wrapText("您好，您已经购买成功，可以继续游戏，祝您游戏愉快！", font,
						screenWidth - 10, " ");
			}
			scrollOffset = 0;
			lineCount = lines.size();
		}
		if (GameController.instance.musicPlayer.canAfford()) {
			g.drawString("确定", 5, screenHeight - 5, 0x24);
		}
		g.drawString("返回", screenWidth - 5, screenHeight - 5, 0x28);
		g.setClip(0, 0, screenWidth, screenHeight - 40);
		for (int i = 0; i < lineCount; i++) {
			g.drawString((String) lines.elementAt(i), 5, 5 + i * (lineHeight + 1) + scrollOffset, 0x14);
		}
		tickCount++;
		if (tickCount > 150) {
			if (scrollDown) {
				if (scrollOffset < 0) {
					scrollOffset++;
				} else {
					scrollDown = false;
					tickCount = 0;
				}
			} else {
				if (5 + lineCount * (lineHeight + 1) + scrollOffset <= screenHeight - 40) {
					scrollDown = true;
					tickCount = 0;
				} else {
					scrollOffset--;
				}
			}
		}
	}

	private void drawFailed(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(68, 69, 71);
		g.fillRect(0, screenHeight - 30, screenWidth, 15);
		g.setColor(24, 25, 27);
		g.fillRect(0, screenHeight - 15, screenWidth, 15);
		g.setColor(0xffffff);
		if (lines == null) {
			lines = TextUtils.wrapText("短信发送不成功！", font, screenWidth - 10, " ");
			lineCount = lines.size();
		}
		for (int i = 0; i < lineCount; i++) {
			g.drawString((String) lines.elementAt(i), 5, 5 + i * (lineHeight + 1), 0x14);
		}
		g.drawString("确定", screenWidth - 5, screenHeight - 5, 0x28);
	}

	/**
	 * Left sets state 0 before starting the thread, so the next paint shows the sending screen.
	 * Right goes to the field when lastScreen is SCREEN_START, and to the ranch otherwise.
	 */
	private void handlePromptKey(int key) {
		if (key == KEY_LEFT_SOFT) {
			state = STATE_LOADING;
			Thread verifyThread = new Thread() {
				public void run() {
					verifyPurchase();
				}
			};
			verifyThread.start();
			lines = null;
		} else {
			if (key == KEY_RIGHT_SOFT) {
				lines = null;
				if (GameController.instance.lastScreen == GameController.SCREEN_START) {
					GameController.instance.showScreen(GameController.SCREEN_FIELD);
				} else {
					GameController.instance.showScreen(GameController.SCREEN_RANCH);
				}
			}
		}
	}

	private void handleErrorKey(int key) {
		if (key == KEY_RIGHT_SOFT) {
			GameController.instance.showScreen(GameController.SCREEN_MENU);
		}
	}

	private void handleCancelKey(int key) {
		if (key == KEY_RIGHT_SOFT) {
			state = STATE_PROMPT;
			GameController.instance.showScreen(GameController.SCREEN_MENU);
		}
	}

	private void handleResultKey(int key) {
		if (key == KEY_LEFT_SOFT) {
			if (GameController.instance.musicPlayer.canAfford()) {
				state = STATE_LOADING;
				Thread verifyThread = new Thread() {
					public void run() {
						verifyPurchase();
					}
				};
				verifyThread.start();
				lines = null;
			}
		}
		if (key == KEY_RIGHT_SOFT) {
			lines = null;
			if (GameController.instance.lastScreen == GameController.SCREEN_START) {
				GameController.instance.showScreen(GameController.SCREEN_FIELD);
			} else {
				GameController.instance.showScreen(GameController.SCREEN_RANCH);
			}
		}
	}

	/**
	 * Returns to the prompt; clearing lines makes the prompt rebuild its text with the current
	 * counts.
	 */
	private void handleFailedKey(int key) {
		if (key == KEY_RIGHT_SOFT) {
			state = STATE_PROMPT;
			lines = null;
		}
	}

	/**
	 * No case for state 0, so keys are ignored while verifyPurchase runs.
	 */
	public void onKeyPressed(int key) {
		switch (state) {
		case STATE_PROMPT:
			handlePromptKey(key);
			break;
		case STATE_SENDING:
			handleErrorKey(key);
			break;
		case STATE_CANCELLED:
			handleCancelKey(key);
			break;
		case STATE_RESULT:
			handleResultKey(key);
			break;
		case STATE_FAILED:
			handleFailedKey(key);
			break;
		}
	}

	public void update() {
	}

	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(255);
		for (int i = 0; i < 4; i++) {
			g.drawRect(i, i, screenWidth - (i * 2), screenHeight - (i * 2));
		}
		g.setFont(font);
		switch (state) {
		case STATE_LOADING:
			drawSending(g);
			break;
		case STATE_PROMPT:
			drawPrompt(g);
			break;
		case STATE_SENDING:
			drawError(g);
			break;
		case STATE_CANCELLED:
			drawCancelled(g);
			break;
		case STATE_RESULT:
			drawResult(g);
			break;
		case STATE_FAILED:
			drawFailed(g);
			break;
		}
	}

	public void onHide() {
	}

	/**
	 * Font 64, 0, 8 is the MIDP proportional face, plain style, small size, and lineHeight spaces
	 * every text line. unitPrice is read first because both the price entry and serviceNumber are
	 * looked up by it.
	 */
	public SmsPurchaseScreen() {
		font = Font.getFont(64, 0, 8);
		lineHeight = font.getHeight();
		unitPrice=SmsCodeConfig.detectVersion();
		priceConfig = SmsCodeConfig.loadSmsEntry(unitPrice);
		// A leading X or x in the third field selects extended mode and is stripped.
		// altPriceConfig is loaded only then, and verifyPurchase reads it only in extended mode.
		if(priceConfig[2].indexOf("X")==0||priceConfig[2].indexOf("x")==0){
			extendedMode=true;
			priceConfig[2]=priceConfig[2].substring(1);
			altPriceConfig = SmsCodeConfig.loadFreeEntry();
		}
		serviceNumber=SmsCodeConfig.getSmsDesc(unitPrice);
	}
	 
}
