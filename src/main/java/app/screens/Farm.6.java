/*
 * Drives several slide-in menu panels: a three-entry exchange menu, a buy/sell shop with a
 * category list, item list and quantity panel, and two paged detail views whose counts come from
 * Game.base. Each paint method moves slideOffset 30 per frame toward 240 while opening, or back
 * down while closing. It loads its images the first time it draws and drops them once fully
 * closed, so the caller must set closing and keep painting until slideOffset falls to zero. The
 * navigation methods change shared cursor fields that the paint methods read every frame:
 * lastScore is the menu level, panelWidth the category, selectedIndex and bestScore the list
 * position, and bestTime the quantity. Outcomes reach the caller through actionReady with
 * actionCode, or through message with messageShown.
 */
package app.screens;

import data.ItemCount;
import data.Player;
import game.Game;
import gfx.Sprite;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Farm
{

	public Player farmData;

	int slotCount = 11;

	/**
	 * Sized from slotCount as 11 * 2 + 2, giving 24 entries.
	 */
	public int slots[] = new int[slotCount * 2 + 2];

	public boolean messageShown;

	public String message;

	public boolean actionReady;

	public int actionCode;

	Image itemhui[];

	Image Images[];

	Image iconImages[];

	Image cropIcons[];

	Image buildingImages[];

	Image numberImages[];

	public int level = 1;

	public int gold = 5000;

	/**
	 * One counter for each of items 55 to 59. Buying 55, 56 or 57 sets counters 0 to 2 to 9, and
	 * any value above zero counts as one owned. Counters 3 and 4 add up bought quantities against
	 * a room of 9.
	 */
	public int counters[] = { 0, 0, 0, 0, 0 };

	public boolean opening;

	/**
	 * Indexed by bounceFrame to push the highlighted entry right by 0 to 2 pixels.
	 */
	int bounceOffsets[] = { 0, 0, 1, 1, 2, 2, 1, 1 };

	int bounceFrame;

	public Hashtable items;

	public boolean closing;

	public int slideOffset;

	Sprite bagCursorSprite;

	/**
	 * Compared with selectedSlot in confirmSelection to tell whether the claim was already taken.
	 */
	int claimToken = 1;

	public int cropTimer;

	public int caseIndex;

	public Image images[];

	// current menu level: 0 category list, 1 item list, 2 quantity panel
	public int lastScore;

	int selectedIndex;

	// first visible row of the item list
	int bestScore;

	int bestTime;

	int bestDay;

	int bestHeight;

	int available;

	/**
	 * Added to every panel y as -240 + slideOffset + panelOffsetY, so a fully open panel
	 * (slideOffset 240) has its top at y 48.
	 */
	int panelOffsetY = 48;

	int isMultiSelect;

	int panelWidth;

	// slide-in offset of the quantity panel
	int detailSlide;

	// slide-in offset of the item list
	int listSlide;

	/**
	 * Per-frame sideways shift of the selected row in the item list, read through bgStep, which
	 * cycles 0 to 11. The row sits still for six frames, then shifts 1 for three frames and 2 for
	 * three frames.
	 */
	int SCROLL_MAX[] = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2 };

	int bgStep;

	/**
	 * Moves the item list's footer and category title 30 pixels right of the list's own x.
	 */
	int panelFadeOffset = 30;

	public boolean claimed;

	/**
	 * Starts at -1 so that the first claim never matches claimToken, which is 1.
	 */
	public int selectedSlot = -1;

	Image previewImages[];

	Image labelImages[];

	/**
	 * Read through mapTaskIndex(selectedIndex) to get the cost shown on each page of
	 * paintBuildingDetail.
	 */
	int buildCosts[] = { 300, 500, 800, 1500, 2500, 2000, 3000, 8000, 15000,
			5000, 2000, 3000, 4000, 4000 };

	/**
	 * A non-zero entry, read through the same index mapping, adds an icon row showing that number
	 * in paintBuildingDetail.
	 */
	int sellAmounts[] = { 0, 0, 0, 1, 3, 0, 1, 5, 10, 0, 2, 8, 15, 0 };

	/**
	 * Nine costs, one per page of paintUnitDetail. Its length is also the page total drawn there
	 * and the upper bound used by selectNext3.
	 */
	int costs[] = { 2000, 4000, 6000, 4000, 8000, 12000, 3000, 6000, 9000 };

	/**
	 * Checked before bonusSecondary, so a positive value here hides the secondary one. For
	 * example, index 4 shows 5 beside buildingImages[44].
	 */
	int bonusPrimary[] = { 0, 3, 0, 0, 5, 15, 0, 0, 0 };

	/**
	 * Shown only when bonusPrimary is zero. For example, index 7 shows 3 beside
	 * buildingImages[45].
	 */
	int bonusSecondary[] = { 0, 0, 5, 0, 0, 0, 0, 3, 10 };

	int tooltipY = -64;

	int hintValue;

	String hintText;

	// trades collected items for items 43, 44 or 45
	public void exchangeItems()
	{
		// The first call only moves from the task menu to its detail level. Each later call trades
		// according to selectedIndex. Every case checks all inputs before removing anything, so a
		// shortfall takes nothing away and just sets actionCode 51. A success sets 52 and calls
		// showReward. lastScore stays 1, so repeated calls repeat the trade.
		if (lastScore == 0) {
			lastScore = 1;
		} else if (lastScore == 1) {
			switch (selectedIndex) {
			case 0:
				// Ten of item 34 make one item 43. Case 1 takes five each of items 1 and 9 for one
				// item 44, and case 2 takes one each of items 43 and 44 for one item 45.
				if (farmData.getItemCount(0, 34) >= 10) {
					farmData.removeItem(0, 34, 10);
					farmData.addItem(43, 1);
					actionReady = true;
					actionCode = 52;
					showReward(1, 43, 1);
					break;
				}
				actionReady = true;
				actionCode = 51;
				break;
			case 1:
				if (farmData.getItemCount(0, 1) >= 5
						&& farmData.getItemCount(0, 9) >= 5) {
					farmData.removeItem(0, 1, 5);
					farmData.removeItem(0, 9, 5);
					farmData.addItem(44, 1);
					actionReady = true;
					actionCode = 52;
					showReward(1, 44, 1);
					break;
				}
				actionReady = true;
				actionCode = 51;
				break;
			case 2:
				if (farmData.getItemCount(0, 43) >= 1
						&& farmData.getItemCount(0, 44) >= 1) {
					farmData.removeItem(0, 43, 1);
					farmData.removeItem(0, 44, 1);
					farmData.addItem(45, 1);
					actionReady = true;
					actionCode = 52;
					showReward(1, 45, 1);
					break;
				}
				actionReady = true;
				actionCode = 51;
				break;
			default:
				break;
			}
		}
	}

	public void paintTaskMenu(Graphics graphics)
	{
		// Opening from 0 reaches 240 in eight frames. Closing steps 240, 210 and so on down to 0,
		// where the images are released. One more frame takes slideOffset to -30, and it stays
		// there until the panel opens again.
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			// Images load only when the array is null, meaning on the first frame after a full
			// close. Loading also resets selectedIndex, so a reopened menu starts at its first
			// entry. A failed load is swallowed and leaves later entries null.
			if (images == null) {
				images = new Image[9];
				try {
					selectedIndex = 0;
					images[0] = Image.createImage("/touxiang/touxiang9.png");
					images[1] = Image.createImage("/zhenzhang/renwu.png");
					images[2] = Image.createImage("/zhenzhang/renwu2.png");
					images[3] = Image.createImage("/zhenzhang/renwu3.png");
					images[4] = Image.createImage("/zhenzhang/renwu4.png");
					images[5] = Image.createImage("/zhenzhang/tu1.png");
					images[6] = Image.createImage("/zhenzhang/tu2.png");
					images[7] = Image.createImage("/zhenzhang/tu3.png");
					images[8] = Image.createImage("/app/jiemian1.png");
				} catch (Exception exception) {
				}
			}
			// Anchor 24 is TOP|RIGHT, so the portrait's right edge moves from x 560 to 320 as the
			// panel opens. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
			graphics.drawImage(images[0], 560 - slideOffset, 91, 24);
			graphics.drawImage(images[8], 10, -240 + slideOffset
					+ panelOffsetY, 20);
			graphics.drawImage(images[1], 88, -240 + slideOffset
					+ panelOffsetY + 12, 17);
			// Three entries 23 pixels apart. Only the selected one gets the bounce shift.
			for (int i = 0; i < 3; i++) {
				graphics.drawImage(images[2 + i], 88
						+ (selectedIndex == i ? bounceOffsets[bounceFrame] : 0),
						-240 + slideOffset + panelOffsetY + 35 + 23 * i, 17);
			}
			// At level 1, one of images 5 to 7, chosen by selectedIndex, covers the menu.
			if (lastScore == 1) {
				graphics.drawImage(images[selectedIndex + 5], 10, -240
						+ slideOffset + panelOffsetY, 20);
			}
		}
	}

	public void paintMainPanel(Graphics graphics, int mode)
	{
		// mode is kept in isMultiSelect, and mode 1 adds a third category. Rows come from
		// itemGroups[isMultiSelect * 2 + panelWidth]. For example, mode 1 with panelWidth 1 uses
		// group 3, and panelWidth 2 would use group 4.
		isMultiSelect = mode;
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			if (images == null) {
				images = new Image[8];
				try {
					selectedIndex = 0;
					bestScore = 0;
					panelWidth = 0;
					images[1] = Image.createImage("/app/jiemian1.png");
					images[2] = Image.createImage("/app/jiemian2.png");
					images[3] = Image.createImage("/app/jiemian3.png");
					images[4] = Image.createImage("/app/jiemian4.png");
					images[5] = Image.createImage("/app/jiemian5.png");
					if (mode == 1)
					{
						images[6] = Image.createImage("/app/jiemian6.png");
						images[7] = Image.createImage("/app/jiemian7.png");
					}
				} catch (IOException ioexception) {
				}
			}
			// The category list stays drawn while listSlide is non-zero, so it remains behind the
			// item list as that list slides in or out.
			if (lastScore == 0 || listSlide != 0) {
				graphics.drawImage(images[3], 10,
						-240 + slideOffset + panelOffsetY, 20);
				if (mode == 1) {
					for (int j = 0; j < 3; j++)
					{
						graphics.drawImage(images[4 + j], 68
								+ (panelWidth == j ? bounceOffsets[bounceFrame] : 0),
								-240 + slideOffset + panelOffsetY + 15 + 20 * j,
								17);
					}

				} else {
					for (int k = 0; k < 2; k++)
					{
						graphics.drawImage(images[4 + k], 68
								+ (panelWidth == k ? bounceOffsets[bounceFrame] : 0),
								-240 + slideOffset + panelOffsetY + 20 + 30 * k,
								17);
					}

				}
			}
			// The third category shows a single image at level 1 and no item list. Its confirm
			// action is the claim handled in confirmSelection.
			if (panelWidth == 2 && lastScore == 1) {
				graphics.drawImage(images[7], 10, -240 + slideOffset
						+ panelOffsetY, 20);
				return;
			}
			// The list's x is -310 + listSlide, so it stays off the left edge until listSlide
			// reaches 320 and puts it at x 10.
			if (lastScore == 1 || listSlide != 0)
			{
				updateAvailability();
				graphics.drawImage(images[1], -310 + listSlide, -240 + slideOffset
						+ panelOffsetY, 20);
				// Draws the page counter as selectedIndex + 1 out of the group length, with
				// iconImages[10] drawn between the two numbers.
				drawNumber(graphics, -180 + listSlide, -240 + slideOffset
						+ panelOffsetY + 22, selectedIndex + 1, 1);
				graphics.drawImage(iconImages[10], -179 + listSlide, -240 + slideOffset
						+ panelOffsetY + 22, 20);
				drawNumberText(graphics, -171 + listSlide, -240 + slideOffset
						+ panelOffsetY + 22, itemGroups[isMultiSelect * 2 + panelWidth].length,
						1);
				graphics.setColor(0);
				bgStep++;
				if (bgStep > SCROLL_MAX.length - 1) {
					bgStep = 0;
				}
				// three visible rows starting at the scroll offset
				for (int row = bestScore; row < bestScore + 3; row++) {
					// Rows bestScore to bestScore + 2 are drawn, so the group needs at least three
					// entries. The item id is turned into a decimal string and parsed back, so id
					// 34 looks up the Integer key 34. Anchor 33 is BOTTOM|HCENTER and 36 is
					// BOTTOM|LEFT.
					ItemCount itemcount = (ItemCount) Game.byteCount.items
							.get(Integer.valueOf((new StringBuffer()).append("")
									.append(itemGroups[isMultiSelect * 2 + panelWidth][row]).toString()));
					graphics.drawImage(cropIcons[itemcount.imageIndex],
							-288 + listSlide, -240
									+ slideOffset + panelOffsetY + 51 + 22
									* (row - bestScore), 33);
					graphics.drawImage(
							buildingImages[itemcount.iconIndex],
							46 + (selectedIndex == row ? SCROLL_MAX[bgStep] : 0)
									- 320 + listSlide, -240 + slideOffset
									+ panelOffsetY + 51 + 22 * (row - bestScore),
							36);
					if (selectedIndex == row) {
						cropTimer = 6;
						descriptions[cropTimer] = itemcount.description;
					}
					graphics.drawImage(
							itemhui[2],
							-191 + listSlide,
							-240 + slideOffset + panelOffsetY + 35 + 22
									* (row - bestScore), 24);
					// selling pays half the price
					drawNumberText(
							graphics,
							-190 + listSlide,
							-240 + slideOffset + panelOffsetY + 37
							+ 22 * (row - bestScore), panelWidth == 0 ? itemcount.count : itemcount.count / 2,
							0);
				}

				// The footer shows available, which updateAvailability set earlier in this frame,
				// and images[4 + panelWidth] shows the current category's title.
				graphics.drawImage(
						images[2], -314 + listSlide
						+ panelFadeOffset, -240 + slideOffset + panelOffsetY
								+ 106, 20);
				drawNumberText(graphics, -247 + listSlide
						+ panelFadeOffset, -240 + slideOffset + panelOffsetY
						+ 130, available, 0);
				graphics.drawImage(images[4 + panelWidth], -253 + listSlide
						+ panelFadeOffset
						, -240 + slideOffset + panelOffsetY + 12, 20);
			}

			// The quantity panel shows bestTime out of a limit. When buying the limit is
			// bestHeight, the room left; when selling it is available, the amount owned.
			if (lastScore == 2 || detailSlide != 0)
			{
				graphics.drawImage(images[3], -310 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 20, 20);
				ItemCount itemcount1 = (ItemCount) items.get(Integer
						.valueOf((new StringBuffer()).append("")
								.append(itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex])
								.toString()));
				graphics.drawImage(cropIcons[itemcount1.imageIndex], -248
						+ detailSlide, -240 + slideOffset + panelOffsetY + 48, 33);
				graphics.drawImage(buildingImages[itemcount1.iconIndex], -248
						+ detailSlide, -240 + slideOffset + panelOffsetY + 48, 17);
				drawNumber(graphics, -253 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 68, bestTime, 1);
				graphics.drawImage(iconImages[10], -252 + detailSlide, -240
						+ slideOffset + panelOffsetY + 68, 20);
				drawNumberText(graphics, -244 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 68, panelWidth == 0 ? bestHeight
						: available, 1);
				graphics.drawImage(itemhui[2], -252 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 80, 24);
				// bestDay is the total price and exists only after this paint has run. For
				// example, price 15 and quantity 3 give 45 to buy, while selling uses integer
				// division, 45 / 2, and gives 22.
				if (panelWidth == 0) {
					bestDay = itemcount1.count * bestTime;
				} else {
					bestDay = itemcount1.count * bestTime / 2;
				}
				drawNumberText(graphics, -251 + detailSlide, -240 + slideOffset
						+ panelOffsetY + 82, bestDay, 0);
			}
			// confirmSelection sets listSlide to 1. While at level 1 it then grows by 20 per frame
			// (1, 21, up to 301, then capped at 320), and at level 0 it shrinks back to 0. At
			// level 2 it does not change, so the list stays visible behind the quantity panel.
			if (lastScore == 1) {
				if (listSlide != 0) {
					listSlide += 20;
					if (listSlide > 320) {
						listSlide = 320;
					}
				}
			} else if (lastScore == 0 && listSlide != 0) {
				listSlide -= 20;
				if (listSlide < 0) {
					listSlide = 0;
				}
			}
			// detailSlide grows in the same way only at level 2 and shrinks at any other level.
			if (lastScore == 2) {
				if (detailSlide != 0) {
					detailSlide += 20;
					if (detailSlide > 320) {
						detailSlide = 320;
					}
				}
			} else if (detailSlide != 0) {
				detailSlide -= 20;
				if (detailSlide < 0) {
					detailSlide = 0;
				}
			}
		}
	}

	// owned amount and remaining room of the selected item
	public void updateAvailability()
	{
		// Sets available to the amount owned and bestHeight to the room left. Plain bag items
		// always get a room of 9, however many are owned. For example, with counters[3] at 4, item
		// 58 gives available 4 and room 5. Items 55 to 57 and 60 to 62 allow at most one.
		if (isSpecialAction()) {
			switch (itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex]) {
			case 17:
				available = Game.base.getUnitACount();
				bestHeight = Game.base.getUnitALimit() - available;
				break;
			case 18:
				available = Game.base.getUnitBCount();
				bestHeight = Game.base.getUnitBLimit() - available;
				break;
			case 19:
				available = Game.base.getUnitCCount();
				bestHeight = Game.base.getUnitCLimit() - available;
				break;
			case 55:
				if (counters[0] > 0) {
					available = 1;
				} else {
					available = 0;
				}
				bestHeight = 1 - available;
				break;
			case 56:
				if (counters[1] > 0) {
					available = 1;
				} else {
					available = 0;
				}
				bestHeight = 1 - available;
				break;
			case 57:
				if (counters[2] > 0) {
					available = 1;
				} else {
					available = 0;
				}
				bestHeight = 1 - available;
				break;
			case 58:
				available = counters[3];
				bestHeight = 9 - counters[3];
				break;
			case 59:
				available = counters[4];
				bestHeight = 9 - counters[4];
				break;
			case 60:
				available = Game.base.getSpecialACount();
				bestHeight = 1 - available;
				break;
			case 61:
				available = Game.base.getSpecialBCount();
				bestHeight = 1 - available;
				break;
			case 62:
				available = Game.base.getSpecialCCount();
				bestHeight = 1 - available;
				break;
			default:
				break;
			}
		} else {
			available = farmData.getItemCount(0,
					itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex]);
			bestHeight = 9;
		}
	}

	public void moveUp()
	{
		// At level 0 this moves between categories. At level 1 it moves the row, and the scroll
		// offset moves up with it whenever it is above zero. The third category has no list, so
		// its cursor is frozen.
		if (lastScore == 0) {
			if (panelWidth > 0) {
				panelWidth--;
			}
		} else if (lastScore == 1) {
			if (panelWidth == 2) {
				return;
			}
			if (selectedIndex > 0) {
				selectedIndex--;
			}
			if (bestScore > 0) {
				bestScore--;
			}
		}
	}

	public void moveDown()
	{
		if (lastScore == 0)
		{
			if (isMultiSelect == 1)
			{
				if (panelWidth < 2) {
					panelWidth++;
				}
			} else
			{
				if (panelWidth < 1) {
					panelWidth++;
				}

			}
		}
		if (lastScore == 1) {
			if (panelWidth == 2) {
				return;
			}
			// Once the cursor passes row 2, each step also scrolls, which keeps the selection on
			// the last visible row. For example, moving from row 2 to row 3 sets bestScore to 1,
			// and rows 1 to 3 are shown.
			if (selectedIndex < itemGroups[isMultiSelect * 2 + panelWidth].length - 1) {
				selectedIndex++;
				if (selectedIndex > 2) {
					bestScore++;
				}
			}
		}
	}

	public void decreaseQuantity()
	{
		if (lastScore == 2) {
			// The quantity never goes below 1 here. Only confirmSelection sets it back to 0.
			if (bestTime > 1) {
				bestTime--;
			}
		}
	}

	public void increaseQuantity()
	{
		if (lastScore == 2) {
			// The ceiling is the room left when buying and the amount owned when selling.
			if (bestTime < (panelWidth == 0 ? bestHeight : available)) {
				bestTime++;
			}
		}
	}

	// items 17-19 and those above 54 are not kept in the bag
	public boolean isSpecialAction()
	{
		// For example, ids 17, 18 and 55 return true, while 20 and 54 return false.
		int i = itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex];
		if (i != 17 && i != 18 && i != 19 && i <= 54) {
			return false;
		}
		return true;
	}

	public void confirmSelection()
	{
		// Levels 0 and 1 only move one level deeper. Level 2 carries out the buy or sell.
		if (lastScore < 2)
		{
			// The first claim records the token, steps back to level 0, starts closing the panel
			// and sets a message. A claim that is already taken gives actionCode 24. If
			// selectedSlot already matches the token while claimed is false, the result is 34.
			if (lastScore == 1 && panelWidth == 2) {
				if (claimed) {
					actionReady = true;
					actionCode = 24;
				} else if (selectedSlot != claimToken) {
					selectedSlot = claimToken;
					lastScore--;
					closing = true;
					opening = false;
					claimed = true;
					messageShown = true;
					message = "成功领取委托！";
				} else {
					actionReady = true;
					actionCode = 34;
				}
				return;
			}
			// Entering the item list resets the cursor and scroll, and every advance resets the
			// quantity to 0.
			if (lastScore == 0) {
				selectedIndex = 0;
				bestScore = 0;
			}
			bestTime = 0;
			lastScore++;
			// Setting the slide to 1 instead of 0 makes the value non-zero, which is what starts
			// the animation in paintMainPanel.
			if (lastScore == 1) {
				listSlide = 1;
			}
			if (lastScore == 2) {
				detailSlide = 1;
			}
		} else
		{
			// Pressing confirm with quantity 0 does nothing.
			if (bestTime <= 0) {
				return;
			}
			if (panelWidth == 0)        // buy
			{
				// Items 46 to 54 need a level of at least id - 45. For example, item 50 needs
				// level 5, and buying it at level 4 gives actionCode 17 without changing anything.
				if (itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex] > 45
						&& itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex] < 55
						&& level < itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex] - 45) {
					actionReady = true;
					actionCode = 17;
					return;
				}
				// bestDay comes from the last paint of the quantity panel, so a paint must have
				// run after the last quantity change.
				if (gold >= bestDay) {
					// Drops back to the item list before applying the purchase.
					lastScore--;
					if (isSpecialAction()) {
						switch (itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex]) {
						// The unit cases loop once per unit bought and then break to the shared
						// payment after the switch. The cases that return pay inside the case.
						case 17:
							for (int i = 0; i < bestTime; i++) {
								Game.base.addUnitA();
							}

							break;

						case 18:
							for (int i = 0; i < bestTime; i++) {
								Game.base.addUnitB();
							}

							return;

						case 19:
							for (int i = 0; i < bestTime; i++) {
								Game.base.addUnitC();
							}

							break;

						// Items 55 to 57 set their counter to 9 whatever quantity was chosen.
						case 55:
							counters[0] = 9;
							adjustMoney(false, bestDay);
							return;
						case 56:
							counters[1] = 9;
							adjustMoney(false, bestDay);
							return;
						case 57:
							counters[2] = 9;
							adjustMoney(false, bestDay);
							return;
						case 58:
							counters[3] += bestTime;
							adjustMoney(false, bestDay);
							return;

						case 59:
							counters[4] += bestTime;
							adjustMoney(false, bestDay);
							return;
						case 60:
							Game.base.addSpecialA();
							adjustMoney(false, bestDay);
							return;

						case 61:
							Game.base.addSpecialB();
							adjustMoney(false, bestDay);
							return;

						case 62:
							Game.base.addSpecialC();
							adjustMoney(false, bestDay);
							return;

						default:
							break;
						}
					} else
					{
						farmData.addItem(itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex],
								bestTime);
					}
					adjustMoney(false, bestDay);
				} else {
					actionReady = true;
					actionCode = 1;
				}

			} else if (panelWidth == 1) // sell
			{
				// Selling drops back to the item list first. Special ids other than 17 to 19 and
				// 60 to 62 leave the switch without changing any counts, then go on to the sale
				// record and payment.
				lastScore--;
				if (isSpecialAction()) {
					switch (itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex]) {
					case 17:
						for (int i = 0; i < bestTime; i++) {
							Game.base.removeUnitA();
						}

						break;

					case 18:
						for (int i = 0; i < bestTime; i++) {
							Game.base.removeUnitB();
						}

						break;

					case 19:
						for (int i = 0; i < bestTime; i++) {
							Game.base.removeUnitC();
						}

						break;

					case 60:
						Game.base.removeSpecialA();
						adjustMoney(true, bestDay);
						return;

					case 61:
						Game.base.removeSpecialB();
						adjustMoney(true, bestDay);
						return;

					case 62:
						Game.base.removeSpecialC();
						adjustMoney(true, bestDay);
						return;

					default:
						break;
					}
				} else
				{
					farmData.removeItem(0,
							itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex],
							bestTime);
				}
				// The sale is recorded and paid for every path that reaches here, including units
				// 17 to 19.
				farmData.recordSale(
						itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex],
						bestTime);
				adjustMoney(true, bestDay);
				// items 34-42 raise the level, capped at 9
				if (itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex] > 33
						&& itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex] < 43
						&& level <= itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex] - 33) {
					// For example, selling item 38 at level 3 passes the check (3 <= 5) and sets
					// the level to 6. Selling item 42 would give 10.
					level = ((itemGroups[isMultiSelect * 2 + panelWidth][selectedIndex] - 33) + 1);
					if (level > 9) {

						level = 9;
					}

				}
			}
		}
	}

	public void paintBuildingDetail(Graphics graphics)
	{
		// Works like the other panels, but also drops the preview and label arrays once closed.
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
				previewImages = null;
				labelImages = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			if (images == null) {
				images = new Image[4];
				previewImages = new Image[6];
				labelImages = new Image[6];
				try {
					selectedIndex = 0;
					bestScore = 0;
					images[0] = Image.createImage("/app/jiemian1.png");
					images[1] = Image.createImage("/app/jiemian2.png");
					images[2] = Image.createImage("/app/jiemian4.png");
					// Six pages, each with one preview and one label, loaded from numbered files
					// starting at 1.
					for (int i = 0; i < previewImages.length; i++) {
						previewImages[i] = Image
								.createImage("/moli/jijianshe" + (i + 1) + ".png");
					}

					for (int j = 0; j < labelImages.length; j++) {
						labelImages[j] = Image.createImage("/moli/a" +
								(j + 1) + ".png");
					}

				} catch (IOException ioexception) {
				}
			}
			// Even pages show a limit and odd pages show the level at index 0, for unit types A, B
			// and C in turn.
			if (selectedIndex == 0)
			{
				available = Game.base.getUnitALimit();
			} else if (selectedIndex == 1)
			{
				available = Game.base.getUnitALevel(0);
			} else if (selectedIndex == 2)
			{
				available = Game.base.getUnitBLimit();
			} else if (selectedIndex == 3)
			{
				available = Game.base.getUnitBLevel(0);
			} else if (selectedIndex == 4)
			{
				available = Game.base.getUnitCLimit();
			} else if (selectedIndex == 5)
			{
				available = Game.base.getUnitCLevel(0);
			}
			graphics.drawImage(images[0], 10, -240 + slideOffset
					+ panelOffsetY, 20);
			drawNumber(graphics, 140, -240 + slideOffset
					+ panelOffsetY + 22, selectedIndex + 1, 1);
			graphics.drawImage(iconImages[10], 141, -240 + slideOffset
					+ panelOffsetY + 22, 20);
			drawNumberText(graphics, 149, -240 + slideOffset
					+ panelOffsetY + 22, previewImages.length, 1);
			// Anchor 3 centres the preview on both axes.
			graphics.drawImage(previewImages[selectedIndex], 55, -240 + slideOffset
					+ panelOffsetY + 65, 3);
			graphics.setColor(0);
			graphics.drawImage(labelImages[selectedIndex], 120, -240 + slideOffset
					+ panelOffsetY + 40, 17);
			graphics.drawImage(itemhui[2], 120, -240 + slideOffset
					+ panelOffsetY + 60, 24);
			// Cost and extra amount are both read through mapTaskIndex, so page 0 does not have to
			// line up with entry 0 of buildCosts or sellAmounts.
			drawNumberText(graphics, 121, -240 + slideOffset
					+ panelOffsetY + 62, buildCosts[mapTaskIndex(selectedIndex)], 0);
			if (sellAmounts[mapTaskIndex(selectedIndex)] > 0) {
				graphics.drawImage(buildingImages[43], 105, -240 + slideOffset
						+ panelOffsetY + 82, 20);
				graphics.drawImage(Images[11], 131, -240 + slideOffset
						+ panelOffsetY + 88, 20);
				drawNumberText(graphics, 140, -240 + slideOffset
						+ panelOffsetY + 83, sellAmounts[mapTaskIndex(selectedIndex)], 0);
			}
			graphics.drawImage(images[1], 36, -240 + slideOffset
					+ panelOffsetY + 106, 20);
			drawNumberText(graphics, 103, -240 + slideOffset
					+ panelOffsetY + 130, available, 0);
			graphics.drawImage(images[2], 67, -240 + slideOffset
					+ panelOffsetY + 12, 20);
		}
	}

	public void paintUnitDetail(Graphics graphics)
	{
		// Read before the slide step, on every frame, for the page shown.
		available = Game.base.getHeldCount(selectedIndex);
		if (closing) {
			if (slideOffset >= 0) {
				slideOffset -= 30;
			}
			if (slideOffset <= 0) {
				images = null;
				previewImages = null;
				labelImages = null;
			}
		} else {
			if (slideOffset < 240) {
				slideOffset += 30;
				if (slideOffset >= 240) {
					slideOffset = 240;
				}
			}
		}
		if (slideOffset > 0) {
			if (images == null) {
				images = new Image[4];
				// Nine pages, matching the length of costs, bonusPrimary and bonusSecondary.
				previewImages = new Image[9];
				labelImages = new Image[9];
				try {
					selectedIndex = 0;
					bestScore = 0;
					images[0] = Image.createImage("/app/jiemian1.png");
					images[1] = Image.createImage("/app/jiemian2.png");
					images[2] = Image.createImage("/app/jiemian4.png");
					images[3] = Image.createImage("/touxiang/touxiang4.png");
					for (int i = 0; i < previewImages.length; i++) {
						previewImages[i] = Image
								.createImage("/beilisi/jg" + (i + 1) + ".png");
					}

					for (int j = 0; j < labelImages.length; j++) {
						labelImages[j] = Image.createImage("/beilisi/a"
								+ (j + 1) + ".png");
					}

				} catch (IOException ioexception) {
				}
			}
			// The portrait moves in from the right in the same way as in the task menu.
			graphics.drawImage(images[3], 560 - slideOffset, 91, 24);
			graphics.drawImage(images[0], 10, -240 + slideOffset
					+ panelOffsetY, 20);
			drawNumber(graphics, 140, -240 + slideOffset
					+ panelOffsetY + 22, selectedIndex + 1, 1);
			graphics.drawImage(iconImages[10], 141, -240 + slideOffset
					+ panelOffsetY + 22, 20);
			drawNumberText(graphics, 149, -240 + slideOffset
					+ panelOffsetY + 22, costs.length, 1);
			graphics.drawImage(previewImages[selectedIndex], 55, -240 + slideOffset
					+ panelOffsetY + 65, 3);
			graphics.setColor(0);
			graphics.drawImage(labelImages[selectedIndex], 120, -240 + slideOffset
					+ panelOffsetY + 40, 17);
			graphics.drawImage(itemhui[2], 120, -240 + slideOffset
					+ panelOffsetY + 60, 24);
			drawNumberText(graphics, 121, -240 + slideOffset
					+ panelOffsetY + 62, costs[selectedIndex], 0);
			if (bonusPrimary[selectedIndex] > 0) {
				graphics.drawImage(buildingImages[44], 105, -240 + slideOffset
						+ panelOffsetY + 82, 20);
				graphics.drawImage(Images[11], 131, -240 + slideOffset
						+ panelOffsetY + 88, 20);
				drawNumberText(graphics, 140, -240 + slideOffset
						+ panelOffsetY + 83, bonusPrimary[selectedIndex], 0);
			} else if (bonusSecondary[selectedIndex] > 0) {
				graphics.drawImage(buildingImages[45], 105, -240 + slideOffset
						+ panelOffsetY + 82, 20);
				graphics.drawImage(Images[11], 131, -240 + slideOffset
						+ panelOffsetY + 88, 20);
				drawNumberText(graphics, 140, -240 + slideOffset
						+ panelOffsetY + 83, bonusSecondary[selectedIndex], 0);
			}
			graphics.drawImage(images[1], 36, -240 + slideOffset
					+ panelOffsetY + 106, 20);
			drawNumberText(graphics, 103, -240 + slideOffset
					+ panelOffsetY + 130, available, 0);
			graphics.drawImage(images[2], 67, -240 + slideOffset
					+ panelOffsetY + 12, 20);
		}
	}

	public void selectPrevious()
	{
		// Moves to the previous page and stops at 0.
		if (selectedIndex > 0) {
			selectedIndex--;
		}
	}

	public void selectNext3()
	{
		// Stops at costs.length - 1, which is 8.
		if (selectedIndex < costs.length - 1) {
			selectedIndex++;
		}
	}
}
