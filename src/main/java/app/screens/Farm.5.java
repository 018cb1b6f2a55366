/*
 * Runs a farm screen's HUD, in-game calendar, mailbox and slide-up item menu, all sharing this
 * object's fields. tickClock counts minutes, hours, 30-day months and years, and advanceDay jumps
 * to the next morning and refills current. addMessage puts new mail first; paintMailPanel draws
 * and animates the list and the detail view, while scrollUp, scrollDown and deleteMessage change
 * selectedIndex, firstVisible and läget between frames. slidePopup moves the item menu,
 * paintPopPanel draws its pages with blinkSide and blinkFrame as the selection, and updateTurn
 * acts on the chosen inventory slot. The paint methods load their own images when needed, except
 * paintHud, which needs loadStatusImages, frameImages and iconImages set up first.
 */
package app.screens;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.GameMain;
import app.gfx.Sprite;
import app.model.Player;
import app.text.TextWrapper;

public class Farm
{

    Image panelImages[];
    public Player farmData;
    int slotCount = 11;
    Image eggImages[];
    public boolean actionReady;
    public int actionCode;
    Image frameImages[];
    Image animalImages[];
    Image iconImages[];
    public static final byte STATE_SHOW = 8;
    public static final byte MAX_ITEMS = 10;
    public static final byte SLOT_COUNT = 11;
    /**
     * Calendar state: year, month (1 to 12), claimToken as day of month (1 to 30), hour2 as hour
     * (0 to 23) and dayMode as minute (0 to 59); tickClock and advanceDay roll them over, and
     * addMessage stamps mail with year, month and claimToken.
     */
    int year = 2010;
    int month = 3;
    int claimToken = 1;
    int hour2 = 7;
    int dayMode = 1;
    /**
     * panelMargin insets the mail panel on both sides; buttonHeight is used as its top y and
     * buttonWidth as its height, giving a 310 by 115 box at y 45 once fully slid in.
     */
    int panelMargin = 5;
    int buttonHeight = 45;
    int buttonWidth = 115;
    public int firstVisible;
    public int selectedIndex;
    /**
     * läget steps the message detail view: 0 closed, 1 opening, 2 showing, 3 closing;
     * paintMailPanel advances it.
     */
    public int läget;
    /**
     * buttonX is half the height of the detail band centred on y 120, animated between 0 and 60;
     * buttonY holds the scrollbar thumb height last computed.
     */
    int buttonX;
    int buttonY;
    /**
     * Mail entries, newest at index 0, as kept by addMessage.
     */
    Vector messages2 = new Vector();
    /**
     * Lines of the opened message wrapped to 300 pixels; built once per opening and cleared when
     * the detail view finishes closing.
     */
    Vector buyList;
    public boolean hasNewMail;
    public int eggCount;
    /**
     * Shared slide counter from 0 to 70: paintMessageIcon raises it by 5 per frame and
     * paintPopPanel lowers it by 5.
     */
    public int caseIndex;
    Image mailImages[];
    Image iconImages2[];
    /**
     * blinkFrame is the highlighted row and blinkSide the page (0 or 1) of the pop-up menu.
     */
    public int blinkFrame;
    public int blinkSide;
    public int maxTools = 5;
    /**
     * How far the pop-up menu has slid up, 0 to 101.
     */
    public int coinsDelta;
    public int idleStep;
    /**
     * isHungry and animalCount drive the pulsing highlight colour of the pop-up menu: animalCount
     * climbs by 5 until past 50, then falls until below 0.
     */
    boolean isHungry;
    int animalCount;
    public int lastScore;
    int cursor;
    public int selectedSlot = -1;
    public int eventDay = -1;
    public int dialogIndex2;
    public boolean eventFlag = false;
    int counter;
    int pageIndex;
    int pendingCount;
    int[][] goatState = new int[3][7];
    int pendingCount2;
    public int amount2;
    Sprite bagCursorSprite;
    int bagLeft = -67;
    int lastTick;
    boolean alarmFired;
    /**
     * Per-frame horizontal offsets for the images beside the pop-up page number, indexed by
     * bobIndex.
     */
    int[] bobOffsets = {
        0, 0, 1, 1, 2, 2, 1, 1
    };
    int bobIndex;
    public Hashtable table;
    int idleTicks;
    public int hungerMax = 5;
    public int amount = 1;
    public int bonus;
    public boolean active;
    public int cropCount;
    public int stage;
    public int colCursor;
    public boolean closing;
    /**
     * Mail panel slide position; the panel is drawn at slideOffset minus 240, so 240 is fully
     * shown and 0 or below is off screen.
     */
    public int slideOffset;
    public boolean dialogOpen2;
    public int day = 0;
    public boolean musicEnabled;
    public int pickedId;
    public int cols = 9;
    public int startCount = 3;
    public boolean toggled;
    int startOffset = -60;
    Vector entries;
    String text;
    int count;

    /**
     * One mail message: status selects its icons (set to 1 once opened), height 1 draws an extra
     * marker, and offsetX, month and day record the game date it arrived on.
     */
    class MailEntry
    {

	String label;
	int status;
	int height;
	int offsetX;
	int month;
	int day;
    }

    /**
     * Acts on the item in inventory 0 at index pendingCount2 * hungerMax + amount2 (with hungerMax
     * 5, pendingCount2 1 and amount2 2 that is index 7), in a mode chosen first by active, then by
     * GameMain.gameState.
     */
    public void updateTurn()
    {
	if (active)
	{
	    // While active a two-step exchange runs: the first call with a valid item (i >= 0) stores
	    // its value in bonus and zeroes amount; a later call with amount above zero moves that
	    // many from inventory 0 to inventory 1.
	    int i = farmData.getSlot(0, pendingCount2 * hungerMax + amount2, false);
	    if (cropCount == 0 && i >= 0)
	    {
		cropCount = 1;
		stage = 1;
		amount = 0;
		bonus = farmData.getValue(0, i);
	    }
	    else if (cropCount == 1 && stage == 1 && amount > 0)
	    {
		// Stage 2 stops further transfers, since this branch needs stage 1.
		stage = 2;
		farmData.addStock(1, i, amount);
		farmData.removeStock(0, i, amount);
	    }
	    return;
	}
	// In gameState 2, ids 46 to 54 open confirm dialog 1 when cols is positive and otherwise
	// report code 68; any other id reports code 35.
	if (GameMain.gameState == 2)
	{
	    pickedId = farmData.getSlot(0, pendingCount2 * hungerMax + amount2, false);
	    if (pickedId >= 46 && pickedId <= 54)
	    {
		if (cols > 0)
		{
		    musicEnabled = true;
		    dialogIndex2 = 1;
		} else
		{
		    actionReady = true;
		    actionCode = 68;
		}
	    } else
	    {
		actionReady = true;
		actionCode = 35;
	    }
	    return;
	}
	// Otherwise ids 12 to 16 are used up one at a time and restore 10, 30, 50, 80 or 100 percent
	// of max to current.
	int j = farmData.getSlot(0, pendingCount2 * hungerMax + amount2, false);
	if (j >= 12 && j <= 16)
	{
	    farmData.removeStock(0, j, 1);
	    // Integer maths: with max 120, id 13 adds 120 * 30 / 100 = 36; with max 15, id 12 adds 1.
	    if (j == 12)
		farmData.current += farmData.max * 10 / 100;
	    else
	    if (j == 13)
		farmData.current += farmData.max * 30 / 100;
	    else
	    if (j == 14)
		farmData.current += farmData.max * 50 / 100;
	    else
	    if (j == 15)
		farmData.current += farmData.max * 80 / 100;
	    else
		farmData.current += farmData.max * 100 / 100;
	    // Clamps so a large restore never leaves current above max.
	    if (farmData.current > farmData.max)
		farmData.current = farmData.max;
	    // Code 64 is signalled only when an item was used; other ids leave actionReady as it was.
	    actionReady = true;
	    actionCode = 64;
	}
    }

    /**
     * paintHud draws panelImages[0] without loading it, so this must run first; on failure the
     * stack trace prints and the entry stays null.
     */
    public void loadStatusImages()
    {
	try
	{
	    panelImages = new Image[1];
	    panelImages[0] = Image.createImage("/statu/zhuangtaitiao.png");
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    // Returns the kind of day (0, 1 or 2) for the given day of the current month.
    public int classifyEvent(int i)
    {
	int j = 0;
	// Months outside 1 to 12 match no case and give 0; within a month, listed days take one value
	// and all others the alternative, e.g. month 2 day 29 gives 1 and day 3 gives 2.
	switch (month)
	{
	case 1:
	    if (i == 4 || i == 5 || i == 11 || i == 19 || i == 25 || i == 26)
		j = 0;
	    else
		j = 2;
	    break;

	case 2:
	    if (i == 1 || i == 2 || i == 13 || i == 14 || i == 22 || i == 27 || i == 28)
		j = 0;
	    else
	    if (i == 29 || i == 30)
		j = 1;
	    else
		j = 2;
	    break;

	case 3:
	    if (i == 2 || i == 7 || i == 8 || i == 16 || i == 17 || i == 18 || i == 26)
		j = 1;
	    else
		j = 0;
	    break;

	case 4:
	    if (i == 1 || i == 2 || i == 10 || i == 16 || i == 17 || i == 22 || i == 25 || i == 30)
		j = 1;
	    else
		j = 0;
	    break;

	case 5:
	    if (i == 7 || i == 10 || i == 12 || i == 13 || i == 19 || i == 24 || i == 25)
		j = 1;
	    else
		j = 0;
	    break;

	case 6:
	    if (i == 5 || i == 6 || i == 14 || i == 23)
		j = 1;
	    else
		j = 0;
	    break;

	case 7:
	    if (i == 1 || i == 10 || i == 21)
		j = 1;
	    else
		j = 0;
	    break;

	case 8:
	    if (i == 9 || i == 23 || i == 29 || i == 30)
		j = 1;
	    else
		j = 0;
	    break;

	case 9:
	    if (i == 6 || i == 7 || i == 12 || i == 13 || i == 20 || i == 21 || i == 30)
		j = 0;
	    else
		j = 1;
	    break;

	case 10:
	    if (i == 1 || i == 2 || i == 10 || i == 19 || i == 29 || i == 30)
		j = 0;
	    else
		j = 1;
	    break;

	case 11:
	    if (i == 5 || i == 12 || i == 20 || i == 29 || i == 30)
		j = 0;
	    else
		j = 1;
	    break;

	case 12:
	    if (i == 6 || i == 16 || i == 17 || i == 18 || i == 19 || i == 29)
		j = 0;
	    else
		j = 2;
	    break;
	}
	return j;
    }

    public void paintHud(Graphics g)
    {
	// Anchors are MIDP Graphics flags: 20 is TOP|LEFT and 17 is TOP|HCENTER.
	g.drawImage(panelImages[0], 0, 0, 20);
	g.drawImage(frameImages[2], 39, 23, 17);
	drawNumberText(g, 48, 26, GameMain.player.gold, 0);
	// Shows current over max, with the separator icon between the two numbers.
	drawNumber(g, 64, 6, farmData.current, 1);
	g.drawImage(iconImages[10], 64, 6, 20);
	drawNumberText(g, 71, 6, farmData.max, 1);
	g.setColor(255, 168, 0);
	// The bar is 40 pixels wide when current equals max; current 30 of max 120 gives 10 pixels.
	g.fillRect(49, 15, 40 * farmData.current / farmData.max, 4);
	drawNumber(g, 273, 6, year, 0);
	// One-digit fields get a 0 drawn 7 pixels to the left so they read as two digits, e.g. month 3
	// shows 03.
	if (month > 9)
	{
	    drawNumber(g, 295, 6, month, 0);
	} else
	{
	    drawNumber(g, 288, 6, 0, 0);
	    drawNumber(g, 295, 6, month, 0);
	}
	if (claimToken > 9)
	{
	    drawNumber(g, 316, 6, claimToken, 0);
	} else
	{
	    drawNumber(g, 309, 6, 0, 0);
	    drawNumber(g, 316, 6, claimToken, 0);
	}
	// Second row shows the time, hour2 then dayMode as minutes.
	if (hour2 > 9)
	{
	    drawNumber(g, 295, 26, hour2, 0);
	} else
	{
	    drawNumber(g, 288, 26, 0, 0);
	    drawNumber(g, 295, 26, hour2, 0);
	}
	if (dayMode > 9)
	{
	    drawNumberText(g, 300, 26, dayMode, 0);
	} else
	{
	    drawNumberText(g, 300, 26, 0, 0);
	    drawNumberText(g, 307, 26, dayMode, 0);
	}
    }

    // Advances the in-game clock by one minute every 20 ticks.
    public void tickClock()
    {
	// An open dialog pauses the clock entirely; lastTick keeps its count.
	if (dialogOpen2)
	    return;
	lastTick++;
	// At 20 calls per minute an in-game hour takes 1200 calls; each unit rolls into the next:
	// minute 59 to 0, hour 23 to 0, day 30 to 1, month 12 to 1.
	if (lastTick >= 20)
	{
	    lastTick = 0;
	    dayMode++;
	    if (dayMode > 59)
	    {
		dayMode = 0;
		hour2++;
		if (hour2 > 23)
		{
		    hour2 = 0;
		    claimToken++;
		    // A new day clears the selected slot.
		    selectedSlot = -1;
		    if (claimToken > 30)
		    {
			claimToken = 1;
			month++;
			if (month > 12)
			{
			    month = 1;
			    year++;
			}
			// Only at a month change in gameState 1: eventDay 12 or 13 with updateTaskProgress(2,
			// 0, 0) returning 2 opens dialog 4 and sets alarmFired.
			if (GameMain.gameState == 1)
			{
			    if (eventDay == 12 && updateTaskProgress(2, 0, 0) == 2)
			    {
				musicEnabled = true;
				dialogIndex2 = 4;
				alarmFired = true;
			    }
			    if (eventDay == 13 && updateTaskProgress(2, 0, 0) == 2)
			    {
				musicEnabled = true;
				dialogIndex2 = 4;
				alarmFired = true;
			    }
			}
		    }
		}
	    }
	    // Checked on every minute step, not only at rollovers: moves day from 103 to 104 and
	    // raises eventFlag, after which day no longer matches 103.
	    if (GameMain.gameState == 1 && eventDay == 13 && day == 103 && updateTaskProgress(2, 0, 0) == 1)
	    {
		day = 104;
		eventFlag = true;
	    }
	}
    }

    /**
     * Skips to 07:01 on the next day with the same month and year rollover as tickClock, but
     * without its month-end event checks, and refills current to max.
     */
    public void advanceDay()
    {
	hour2 = 7;
	dayMode = 1;
	claimToken++;
	selectedSlot = -1;
	if (claimToken > 30)
	{
	    claimToken = 1;
	    month++;
	    if (month > 12)
	    {
		month = 1;
		year++;
	    }
	}
	farmData.current = farmData.max;
    }

    public void loadMailImages()
    {
	try
	{
	    // Fills indices 0 to 18 from files numbered 1 to 19; an exception stops the loop and
	    // leaves later entries null.
	    mailImages = new Image[19];
	    for (int i = 0; i < 19; i++)
		mailImages[i] = Image.createImage((new StringBuffer()).append("/youjian/yj").append(i + 1).append(".png").toString());

	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    public void setMessageStatus(int i, int j)
    {
	// Indices at or past the end are ignored.
	if (messages2.size() > i)
	{
	    MailEntry mailentry = (MailEntry)messages2.elementAt(i);
	    mailentry.status = j;
	    messages2.setElementAt(mailentry, i);
	}
    }

    /**
     * Inserts the new entry at the front, so index 0 is always the newest, and stamps it with the
     * current game date.
     */
    public void addMessage(String s, int i, int j)
    {
	hasNewMail = true;
	MailEntry mailentry = new MailEntry();
	mailentry.label = s;
	mailentry.status = i;
	mailentry.height = j;
	mailentry.offsetX = year;
	mailentry.month = month;
	mailentry.day = claimToken;
	// Appending first grows the vector by one, so the shift below has room.
	messages2.addElement(mailentry);
	// Shifts entries one place toward the end, starting from the back so nothing is overwritten
	// before it is copied: [A, B] becomes [A, B, C], then [A, A, B], and setting index 0 gives [C,
	// A, B].
	for (int k = messages2.size() - 2; k >= 0; k--)
	{
	    MailEntry mailentry1 = (MailEntry)messages2.elementAt(k);
	    messages2.setElementAt(mailentry1, k + 1);
	}

	messages2.setElementAt(mailentry, 0);
	// The passed j is overridden with 1 when the new size is 2, 5, 8 and so on.
	if (messages2.size() % 3 == 2)
	    mailentry.height = 1;
    }

    /**
     * Both animates and draws: each call moves slideOffset and, while läget is set, buttonX, so it
     * must run once per frame for the transitions to finish.
     */
    public void paintMailPanel(Graphics g)
    {
	if (mailImages == null)
	    loadMailImages();
	// Closing steps down 30 per frame while slideOffset is 0 or more, so from 240 it ends at -30;
	// opening steps up 30 and clamps at 240.
	if (closing)
	{
	    if (slideOffset >= 0)
	    {
		slideOffset -= 30;
		idleTicks = 0;
		colCursor = 0;
	    }
	} else
	if (slideOffset < 240)
	{
	    slideOffset += 30;
	    if (slideOffset >= 240)
		slideOffset = 240;
	}

	g.setColor(255, 252, 236);
	g.fillRect(panelMargin, (-240 + slideOffset) + buttonHeight, 320 - 2 * panelMargin, buttonWidth);
	g.setColor(239, 226, 164);
	// Four row separators, 22 pixels apart, starting 25 below the panel top.
	for (int i = 0; i < 4; i++)
	    g.fillRect(panelMargin, (-240 + slideOffset) + buttonHeight + 25 + 22 * i, 320 - 2 * panelMargin, 1);

	// Border tiles are 10 pixels: top and bottom edges along the width, left and right edges down
	// the height, then the four corners drawn over them.
	for (int j = 0; j < (320 - 2 * panelMargin) / 10; j++)
	{
	    g.drawImage(mailImages[5], panelMargin + 10 * j, (-240 + slideOffset) + buttonHeight, 20);
	    g.drawImage(mailImages[5], panelMargin + 10 * j, (-240 + slideOffset) + buttonHeight + buttonWidth, 36);
	}

	for (int k = 0; k < buttonWidth / 10; k++)
	{
	    g.drawImage(mailImages[4], panelMargin, (-240 + slideOffset) + buttonHeight + 10 * k, 20);
	    g.drawImage(mailImages[4], 320 - panelMargin, (-240 + slideOffset) + buttonHeight + 10 * k, 24);
	}

	g.drawImage(mailImages[0], panelMargin, (-240 + slideOffset) + buttonHeight, 20);
	g.drawImage(mailImages[1], 320 - panelMargin, (-240 + slideOffset) + buttonHeight, 24);
	g.drawImage(mailImages[2], panelMargin, (-240 + slideOffset) + buttonHeight + buttonWidth, 36);
	g.drawImage(mailImages[3], 320 - panelMargin, (-240 + slideOffset) + buttonHeight + buttonWidth, 40);
	g.drawImage(mailImages[6], panelMargin + 17, (-240 + slideOffset) + buttonHeight + 25, 36);
	// Page counter reads selectedIndex + 1 over the message count.
	if (messages2.size() > 0)
	{
	    drawNumber(g, (320 - panelMargin) - 37, (-240 + slideOffset) + buttonHeight + 12, selectedIndex + 1, 0);
	    g.drawImage(animalImages[10], (320 - panelMargin) - 37, (-240 + slideOffset) + buttonHeight + 12, 20);
	    drawNumberText(g, ((320 - panelMargin) - 37) + 8, (-240 + slideOffset) + buttonHeight + 12, messages2.size(), 0);
	}
	// Only three rows are visible, starting at firstVisible; rows past the end are skipped.
	for (int l = firstVisible; l < firstVisible + 3; l++)
	{
	    if (l >= messages2.size())
		continue;
	    if (selectedIndex == l)
	    {
		g.setColor(128, 81, 65);
		g.fillRect(panelMargin + 10, (-240 + slideOffset) + buttonHeight + 25 + 22 * (l - firstVisible), 320 - 2 * panelMargin - 20, 22);
		g.setColor(255, 255, 255);
	    } else
	    {
		g.setColor(128, 81, 65);
	    }
	    MailEntry mailentry = (MailEntry)messages2.elementAt(l);
	    // A read message from an earlier day gets the "old" icons.
	    if (mailentry.status == 1 && (year != mailentry.offsetX || (year == mailentry.offsetX && month != mailentry.month) || (year == mailentry.offsetX && month == mailentry.month && claimToken != mailentry.day)))
	    {
		g.drawImage(mailImages[10], panelMargin + 10, (-240 + slideOffset) + buttonHeight + 36 + (l - firstVisible) * 22, 6);
		g.drawImage(mailImages[14], (320 - panelMargin) - 18, (-240 + slideOffset) + buttonHeight + 36 + (l - firstVisible) * 22, 10);
	    } else
	    {
		// Icons come from two ranges, 7 plus status and 11 plus status, so status 0 uses 7 and 11
		// and status 1 uses 8 and 12.
		g.drawImage(mailImages[7 + mailentry.status], panelMargin + 10, (-240 + slideOffset) + buttonHeight + 36 + (l - firstVisible) * 22, 6);
		g.drawImage(mailImages[11 + mailentry.status], (320 - panelMargin) - 18, (-240 + slideOffset) + buttonHeight + 36 + (l - firstVisible) * 22, 10);
	    }
	    if (mailentry.height == 1)
		g.drawImage(mailImages[18], panelMargin + 17, (-240 + slideOffset) + buttonHeight + 36 + (l - firstVisible) * 22, 6);
	    // Labels over 6 characters show their first 5 followed by three dots.
	    if (mailentry.label.length() > 6)
		g.drawString((new StringBuffer()).append(mailentry.label.substring(0, 5)).append("...").toString(), panelMargin + 32, (-240 + slideOffset) + buttonHeight + 47 + (l - firstVisible) * 22, 36);
	    else
		g.drawString(mailentry.label, panelMargin + 32, (-240 + slideOffset) + buttonHeight + 47 + (l - firstVisible) * 22, 36);
	}

	g.setColor(255, 120, 0);
	g.fillRect((320 - panelMargin) - 14, (-240 + slideOffset) + buttonHeight + 7, 10, buttonWidth - 15);
	g.setColor(106, 22, 30);
	g.drawRect((320 - panelMargin) - 14, (-240 + slideOffset) + buttonHeight + 7, 10, buttonWidth - 15);
	// The scrollbar thumb appears only with two or more messages: its height is 100 / size and its
	// top 100 * selectedIndex / size, so with 4 messages and selectedIndex 2 it is 25 tall and 50
	// pixels down the track.
	if (messages2.size() > 1)
	{
	    buttonY = (buttonWidth - 15) / messages2.size();
	    g.setColor(252, 255, 0);
	    g.fillRect((320 - panelMargin) - 14, (-240 + slideOffset) + buttonHeight + 7 + ((buttonWidth - 15) * selectedIndex) / messages2.size(), 10, buttonY);
	    g.setColor(106, 22, 30);
	    g.drawRect((320 - panelMargin) - 14, (-240 + slideOffset) + buttonHeight + 7 + ((buttonWidth - 15) * selectedIndex) / messages2.size(), 10, buttonY);
	}
	// Detail view: a band 2 * buttonX tall centred on y 120 covers the list; it is drawn before
	// this frame's animation step.
	if (läget > 0)
	{
	    g.setColor(255, 252, 236);
	    g.fillRect(0, 120 - buttonX, 320, buttonX * 2);
	    for (int i1 = 0; i1 < 33; i1++)
	    {
		g.drawImage(mailImages[5], 10 * i1, 120 - buttonX, 20);
		g.drawImage(mailImages[5], 10 * i1, 120 + buttonX, 36);
	    }

	    if (läget == 2)
	    {
		MailEntry mailentry1 = (MailEntry)messages2.elementAt(selectedIndex);
		g.drawImage(mailImages[7 + mailentry1.status], 20, (120 - buttonX) + 28, 40);
		g.drawImage(mailImages[11 + mailentry1.status], 21, (120 - buttonX) + 28, 36);
		// Wrapping runs once when the view is first shown and is reused on later frames.
		if (buyList == null)
		    buyList = TextWrapper.wrap(mailentry1.label, Layout.font, 300, "");
		g.setColor(128, 81, 65);
		for (int j1 = 0; j1 < buyList.size(); j1++)
		    g.drawString((String)buyList.elementAt(j1), 10, (120 - buttonX) + 32 + 20 * j1, 20);

		// Arrival date drawn as year, month and day with separator images between and a leading 0
		// on single digits.
		drawNumber(g, 105, (120 + buttonX) - 23, mailentry1.offsetX, 0);
		g.drawImage(mailImages[15], 106, (120 + buttonX) - 23, 20);
		if (mailentry1.month > 9)
		{
		    drawNumber(g, 137, (120 + buttonX) - 23, mailentry1.month, 0);
		} else
		{
		    drawNumber(g, 130, (120 + buttonX) - 23, 0, 0);
		    drawNumber(g, 137, (120 + buttonX) - 23, mailentry1.month, 0);
		}
		g.drawImage(mailImages[16], 138, (120 + buttonX) - 23, 20);
		if (mailentry1.day > 9)
		{
		    drawNumber(g, 165, (120 + buttonX) - 23, mailentry1.day, 0);
		} else
		{
		    drawNumber(g, 158, (120 + buttonX) - 23, 0, 0);
		    drawNumber(g, 165, (120 + buttonX) - 23, mailentry1.day, 0);
		}
		g.drawImage(mailImages[17], 166, (120 + buttonX) - 23, 20);
	    }
	    // Opening grows buttonX by 10 per frame up to 60, then switches to showing and marks the
	    // message read with status 1.
	    if (läget == 1)
		if (buttonX < 60)
		{
		    buttonX += 10;
		} else
		{
		    läget = 2;
		    setMessageStatus(selectedIndex, 1);
		}
	    // Closing shrinks buttonX to 0, then returns to the list and drops the cached wrap so the
	    // next message is wrapped afresh.
	    if (läget == 3)
		if (buttonX > 0)
		{
		    buttonX -= 10;
		} else
		{
		    läget = 0;
		    buyList = null;
		}
	}
    }

    /**
     * Moves the selection up one; firstVisible also drops whenever it is above 0, so firstVisible
     * 1 with selectedIndex 3 becomes 0 and 2, keeping the selection on the bottom visible row.
     */
    public void scrollUp()
    {
	if (selectedIndex > 0)
	{
	    selectedIndex--;
	    if (firstVisible > 0)
		firstVisible--;
	}
    }

    /**
     * The three-row window scrolls once the selection passes row 2: selectedIndex 2 to 3 moves
     * firstVisible from 0 to 1.
     */
    public void scrollDown()
    {
	if (selectedIndex < messages2.size() - 1)
	{
	    selectedIndex++;
	    if (selectedIndex > 2)
		firstVisible++;
	}
    }

    /**
     * Two-stage action driven by läget: from the list it starts opening the selected message; only
     * while a message is fully shown does it remove it, start the close animation and move the
     * selection up one. One call never does both, because läget is 1 after the first branch.
     */
    public void deleteMessage()
    {
	if (läget == 0 && messages2.size() > 0)
	    läget = 1;
	if (läget == 2)
	{
	    messages2.removeElementAt(selectedIndex);
	    läget = 3;
	    if (selectedIndex > 0)
		selectedIndex--;
	}
    }

    /**
     * Loads six border pieces; any failure is swallowed and leaves later entries null.
     */
    public void loadFrameImages()
    {
	try
	{
	    eggImages = new Image[6];
	    for (int i = 0; i < 6; i++)
		eggImages[i] = Image.createImage((new StringBuffer()).append("/day/kuang").append(i + 1).append(".png").toString());

	}
	catch (Exception _ex)
	{
	}
    }

    /**
     * Draws a framed box laid out like the mail panel: panelLeft insets both sides, panelY is the
     * top, panelHeight the height and panelTop the slide offset, with the box fully shown at 240.
     */
    public void paintFrame(Graphics g, int panelLeft, int panelY, int panelHeight, int panelTop)
    {
	if (eggImages == null)
	    loadFrameImages();
	g.setColor(70, 11, 8);
	g.fillRect(panelLeft, (-240 + panelTop) + panelY, 320 - 2 * panelLeft, panelHeight);
	for (int j = 0; j < (320 - 2 * panelLeft) / 10; j++)
	{
	    g.drawImage(eggImages[5], panelLeft + 10 * j, (-240 + panelTop) + panelY, 20);
	    g.drawImage(eggImages[5], panelLeft + 10 * j, (-240 + panelTop) + panelY + panelHeight, 36);
	}

	for (int k = 0; k < panelHeight / 10; k++)
	{
	    g.drawImage(eggImages[4], panelLeft, (-240 + panelTop) + panelY + 10 * k, 20);
	    g.drawImage(eggImages[4], 320 - panelLeft, (-240 + panelTop) + panelY + 10 * k, 24);
	}

	g.drawImage(eggImages[0], panelLeft, (-240 + panelTop) + panelY, 20);
	g.drawImage(eggImages[1], 320 - panelLeft, (-240 + panelTop) + panelY, 24);
	g.drawImage(eggImages[2], panelLeft, (-240 + panelTop) + panelY + panelHeight, 36);
	g.drawImage(eggImages[3], 320 - panelLeft, (-240 + panelTop) + panelY + panelHeight, 40);
    }

    /**
     * Maps caseIndex 0 to 70 onto 0 to 40 for drawPageArrows, e.g. 35 gives 20, then raises
     * caseIndex and eggCount by 5 per frame up to 70.
     */
    public void paintMessageIcon(Graphics g)
    {
	drawPageArrows(g, 10, 11, caseIndex * 40 / 70);
	// The new-mail sprite is created only when caseIndex is exactly 70 and is freed as soon as
	// hasNewMail clears.
	if (hasNewMail && caseIndex == 70)
	{
	    if (bagCursorSprite == null)
		bagCursorSprite = new Sprite("/spx/xiaoxi.sprite", "/spx/xiaoxi.png");
	    bagCursorSprite.draw(g, 38, 190);
	    bagCursorSprite.nextFrame();
	} else
	if (!hasNewMail && bagCursorSprite != null)
	{
	    bagCursorSprite.hide();
	    bagCursorSprite.release();
	    bagCursorSprite = null;
	}
	if (eggCount < 70)
	    eggCount += 5;
	if (caseIndex < 70)
	    caseIndex += 5;
    }

    /**
     * Loads twelve images numbered from 0; paintPopPanel draws index 0 as the menu back, 1 to 9 as
     * entries and 10 and 11 beside the page number.
     */
    public void loadPopImages()
    {
	try
	{
	    iconImages2 = new Image[12];
	    for (int i = 0; i < 12; i++)
		iconImages2[i] = Image.createImage((new StringBuffer()).append("/pop/pop").append(i).append(".png").toString());

	}
	catch (Exception _ex)
	{
	}
    }

    /**
     * Lowers caseIndex by 5 per frame, then draws either the confirm dialog, when musicEnabled is
     * set, or the item menu.
     */
    public void paintPopPanel(Graphics g)
    {
	if (iconImages2 == null)
	    loadPopImages();
	if (caseIndex > 0)
	    caseIndex -= 5;
	if (musicEnabled)
	{
	    drawConfirmDialog(g);
	} else
	{
	    // Anchor 40 is BOTTOM|RIGHT: the menu bottom sits at 341 - coinsDelta, so at coinsDelta
	    // 101 it rests at y 240.
	    g.drawImage(iconImages2[0], 320, 341 - coinsDelta, 40);
	    g.setColor(76 + animalCount * 2, 200 - animalCount * 2, 41);
	    if (!isHungry)
	    {
		animalCount += 5;
		if (animalCount > 50)
		    isHungry = true;
	    } else
	    {
		animalCount -= 5;
		if (animalCount < 0)
		    isHungry = false;
	    }
	    // The highlight sits on row blinkFrame; rows are 19 pixels and the first is 19 * maxTools
	    // above the menu bottom.
	    g.fillRect(235, ((341 - coinsDelta) - 19 * maxTools) - 1 + 19 * blinkFrame, 80, 15);
	    // Page blinkSide shows maxTools items starting at blinkSide * maxTools, and only items
	    // below 9 are drawn, so with maxTools 5 page 0 holds 0 to 4 and page 1 holds 5 to 8.
	    for (int i = blinkSide * maxTools; i < blinkSide * maxTools + maxTools; i++)
		if (i < 9)
		    g.drawImage(iconImages2[i + 1], 275, (341 - coinsDelta) - 19 * maxTools + 19 * (i - blinkSide * maxTools), 17);

	    g.drawImage(iconImages2[10], 287 - bobOffsets[bobIndex], ((341 - coinsDelta) - 19 * maxTools) - 14, 17);
	    // Page indicator reads blinkSide + 1 over a fixed total of 2.
	    drawNumber(g, 297, ((341 - coinsDelta) - 19 * maxTools) - 14, blinkSide + 1, 1);
	    g.drawImage(iconImages[10], 301, ((341 - coinsDelta) - 19 * maxTools) - 14, 17);
	    drawNumber(g, 310, ((341 - coinsDelta) - 19 * maxTools) - 14, 2, 1);
	    g.drawImage(iconImages2[11], 315 + bobOffsets[bobIndex], ((341 - coinsDelta) - 19 * maxTools) - 14, 17);
	}
    }

    /**
     * With i 0 the menu slides up 13 per call, clamped at 101, and returns true only on the call
     * that reaches it (the eighth from 0); any other i slides it down and returns true at 0,
     * resetting row and page. Once closed, every further closing call returns true again, since 0
     * still passes the >= 0 test.
     */
    public boolean slidePopup(int i)
    {
	boolean flag = false;
	if (i == 0)
	{
	    if (coinsDelta < 101)
	    {
		coinsDelta += 13;
		if (coinsDelta >= 101)
		{
		    coinsDelta = 101;
		    flag = true;
		}
	    }
	} else
	if (coinsDelta >= 0)
	{
	    coinsDelta -= 13;
	    if (coinsDelta <= 0)
	    {
		coinsDelta = 0;
		flag = true;
		blinkFrame = 0;
		blinkSide = 0;
	    }
	}
	return flag;
    }

    /**
     * With two pages, both page moves wrap between 0 and 1 and return the highlight to the first
     * row.
     */
    public void selectPrevious2()
    {
	if (blinkSide > 0)
	    blinkSide--;
	else
	    blinkSide = 1;
	blinkFrame = 0;
	idleStep = 0;
    }

    public void selectNext2()
    {
	if (blinkSide < 1)
	    blinkSide++;
	else
	    blinkSide = 0;
	blinkFrame = 0;
	idleStep = 0;
    }

    /**
     * Moves the highlight up one row, wrapping from the top to the last row: 3 on page 1, which
     * has four items, and 4 on page 0.
     */
    public void updateBlink()
    {
	if (blinkFrame > 0)
	    blinkFrame--;
	else
	if (blinkSide == 1)
	    blinkFrame = 3;
	else
	    blinkFrame = 4;
    }

    /**
     * Moves the highlight down, wrapping past the last row back to 0.
     */
    public void advanceBlink()
    {
	if (blinkSide == 1)
	{
	    if (blinkFrame < 3)
		blinkFrame++;
	    else
		blinkFrame = 0;
	} else
	if (blinkFrame < 4)
	    blinkFrame++;
	else
	    blinkFrame = 0;
    }

    /**
     * cursor stays within 0 to 2 and changes only while lastScore is 0.
     */
    public void decreasePage()
    {
	if (lastScore == 0 && cursor > 0)
	    cursor--;
    }

    public void increasePage()
    {
	if (lastScore == 0 && cursor < 2)
	    cursor++;
    }
}
