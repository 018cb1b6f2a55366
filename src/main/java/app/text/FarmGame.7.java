/*
 * Runs a group of menu panels that slide in from the screen edge, and the purchases, upgrades and
 * task checks chosen from them. All panels share one slide offset (bounty) and one cursor
 * (milkCount). Each paint method first steps bounty toward 208 (open), or toward 0 when closing is
 * set. It then loads its images on first use and drops them once fully closed. The action methods
 * do nothing until bounty reaches 208, then test money2 and item counts from canvas against price
 * tables indexed by the cursor, and either set actionPending with a dialogCode or call trade and
 * the GameScreens.farm placement methods. A selected task (choice) keeps its counters in
 * bonusSlots, which updateTask fills from sales and reads back to report progress, completion or
 * failure.
 */
package app.text;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import model.GameData;
import screen.GameScreens;
import sprite.AnimatedSprite;
import util.StringUtils;

/**
 * Panel state is held in plain fields that other code reads and writes directly. canvas must be
 * set before the purchase, list or stats methods run, since they read counts and upgrade levels
 * from it.
 */
public class FarmGame
{
    public GameData canvas;
    int slotPairs = 11;
    /**
     * Sized from slotPairs as 11 * 2 + 2 = 24. This works only because slotPairs is declared and
     * initialized above it; moved below, slotPairs would still be 0 here and the array would have
     * length 2. confirmTask reads entries 7 and 8.
     */
    public int[] slots = new int[slotPairs * 2 + 2];
    /**
     * Set together with dialogCode whenever an action wants a dialog. confirmTask tests it,
     * together with dialogCode 0, to decide whether to call trade.
     */
    public boolean actionPending;
    public int dialogCode;
    Image[] allImages;
    Image[] cropImages;
    Image[] itemIcons;
    public int level = 1;
    /**
     * Compared against every price table. setSelection takes a snapshot of it so that timed tasks
     * measure gain from that point.
     */
    public int money2 = 5000;
    public int day2 = 0;
    public static final byte KIND_EXTRA = 10;
    /**
     * Horizontal nudge of 0 to 2 pixels for the highlighted row label in paintPanel. It is indexed
     * by animFrame3, which must stay within 0..7.
     */
    int[] arrowOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    int animFrame3;
    public int cursor;
    int maxBuy = 4;
    public int colCount = 5;
    public boolean closing;
    /**
     * Slide offset shared by every panel: 0 is hidden and 208 is fully open, with steps of 30 per
     * paint. Panels anchored TOP|RIGHT at x 384 - bounty end with their right edge at 176 when
     * open.
     */
    public int bounty;
    int rowLimit = 41;
    int colsVisible = 4;
    public int colCountB = 5;
    AnimatedSprite config;
    int baseYear = 2010;
    /**
     * Paired with baseYear as the current date for timed tasks; updateTask treats this value as
     * wrapping every 12.
     */
    int season = 3;
    public int gold;
    int headerHeight = 45;
    Image[] iconImages;
    /**
     * Shared cursor for whichever panel is showing: 0..1 in the upgrade panel and
     * 0..shopIcons.length - 1 in the shop lists. It is also the index into buyCosts, bonusCosts,
     * altCosts and getTaskOffset.
     */
    int milkCount;
    int animFrame2;
    int available;
    int baseY = 48;
    Image[] shopIcons;
    /**
     * Read through getTaskOffset: entries 0-4 serve index 0, 5 serves 1, 6-8 serve 2, 9 serves 3,
     * 10-12 serve 4 and 13 serves 5, so within a group the price climbs with available. extraCosts
     * is parallel to it and counts item 43.
     */
    int[] costs = {300, 500, 800, 1500, 2500, 2000, 3000, 8000, 15000, 5000, 2000, 3000, 4000, 4000};
    int[] extraCosts = {0, 0, 0, 1, 3, 0, 1, 5, 10, 0, 0, 0, 0, 0};
    /**
     * buyCosts, bonusCosts and altCosts are parallel tables indexed by milkCount in buyItem,
     * giving money, then counts of items 44 and 45. For index 8 that is 9000, none of item 44 and
     * 10 of item 45.
     */
    int[] buyCosts = {2000, 4000, 6000, 4000, 8000, 12000, 3000, 6000, 9000};
    int[] bonusCosts = {0, 3, 0, 0, 5, 15, 0, 0, 0};
    int[] altCosts = {0, 0, 5, 0, 0, 0, 0, 3, 10};
    Image[] hudImages;
    /**
     * Prices of the two upgrades in upgradeAction; the length of this array also caps milkCount in
     * nextTab.
     */
    int[] buyCosts2 = {1000, 1000};
    /**
     * 1-based position of the highlighted row in the item list, kept within 1..animalCount, or 0
     * when the list is empty. saleTotal is the index of the first visible row.
     */
    public int cropYield;
    public int saleTotal;
    /**
     * The popOff, dialogOff/barY and dataOff pairs shift the item list, description and stats
     * panels away from their base coordinates.
     */
    int popOffX = -37;
    int popOffY = -60;
    public int choice = -1;
    /**
     * Wrapped lines of the description text. paintDescription caches them here and drops them when
     * its panel closes.
     */
    Vector pendingSales;
    /**
     * Ticker scroll position in pixels for paintDescription; textWidth holds the measured width of
     * the ticker text.
     */
    int foodLeft;
    int textWidth;
    /**
     * Progress counters for the selected task. For timed tasks (choice 12 and up) they hold the
     * starting baseYear, season and money2 instead.
     */
    int[] bonusSlots = {0, 0, 0};
    /**
     * When set, the next phase-2 updateTask call reports completion once and then clears this
     * flag.
     */
    boolean loaded = false;
    int dialogOffX = -48;
    int barY = -64;
    Image[] dialogImages;
    int dataOffX = -64;
    int dataOffY = -56;
    public int eventStage;
    Image[] pbImages;
    int animFrame;
    int areaHeight = 158;
    int frameCounter;
    int rowCount;
    String title;
    int[] animalTimers = {0, 0, 0, 0};
    int machineCursor;

    /**
     * Buys entry milkCount of buyCosts once the panel is fully open. Refusals are checked in
     * order: any positive available gives dialog 2; indexes 3-5 while day2 < 85 and 6 and up while
     * day2 < 71 give dialog 23; missing money or items give dialog 1. On success no dialog is set:
     * the price goes to trade, items 44 and 45 are removed, and placeBuilding receives the index.
     * For example, index 4 needs money2 >= 8000 and five of item 44.
     */
    public void buyItem()
    {
        if (this.bounty < 208)
        {
            return;
        }

        if (this.available > 0)
        {
            this.actionPending = true;
            this.dialogCode = 2;
        }
        else if (this.day2 < 85 && this.milkCount > 2 && this.milkCount < 6)
        {
            this.actionPending = true;
            this.dialogCode = 23;
        }
        else if (this.day2 < 71 && this.milkCount > 5)
        {
            this.actionPending = true;
            this.dialogCode = 23;
        }
        else
        {
            // All three requirements are checked before anything is taken, so a shortfall in any
            // one of them leaves money2 and the items untouched.
            if (this.money2 >= this.buyCosts[this.milkCount] && this.canvas.getItemCount(0, 44) >= this.bonusCosts[this.milkCount] && this.canvas.getItemCount(0, 45) >= this.altCosts[this.milkCount])
            {
                this.trade(false, this.buyCosts[this.milkCount]);

                // A zero entry skips removeItem, so that item need not be held at all.
                if (this.bonusCosts[this.milkCount] > 0)
                {
                    this.canvas.removeItem(0, 44, this.bonusCosts[this.milkCount]);
                }

                if (this.altCosts[this.milkCount] > 0)
                {
                    this.canvas.removeItem(0, 45, this.altCosts[this.milkCount]);
                }

                GameScreens.farm.placeBuilding(this.milkCount);
                return;
            }

            this.actionPending = true;
            this.dialogCode = 1;
        }
    }

    /**
     * Draws the two-row upgrade panel while animating its slide. Images load on the first open
     * frame, which also resets milkCount and animFrame2 to 0, so the cursor starts on the first
     * row each time the panel opens. A failed load leaves the later entries null. The body drops
     * in from above: its top is at -208 + bounty + baseY, which is -130 on the first frame (bounty
     * 30) and 48 when open.
     */
    public void paintPanel(Graphics graphics)
    {
        // Slide the panel out while closing, in otherwise
        if (this.closing)
        {
            if (this.bounty >= 0)
            {
                // From 208 the steps are 178, 148, ... 28, then -2, so closing takes seven frames
                // and ends below zero.
                this.bounty -= 30;
            }

            if (this.bounty <= 0)
            {
                // Dropping the images makes the next opening load them again and reset the cursor.
                this.hudImages = null;
            }
        }
        else if (this.bounty < 208)
        {
            // From 0 the steps are 30, 60, ... 180, then 210, which is clamped to 208 on the
            // seventh frame.
            this.bounty += 30;

            if (this.bounty >= 208)
            {
                this.bounty = 208;
            }
        }

        if (this.bounty <= 0)
        {
            return;
        }

        if (this.hudImages == null)
        {
            this.hudImages = new Image[7];

            try
            {
                this.milkCount = 0;
                this.animFrame2 = 0;
                this.hudImages[0] = Image.createImage("/app/jiemian1.png");
                this.hudImages[1] = Image.createImage("/app/jiemian4.png");
                this.hudImages[2] = Image.createImage("/boli/boli1.png");
                this.hudImages[3] = Image.createImage("/boli/boli2.png");
                this.hudImages[4] = Image.createImage("/boli/boli3.png");
                this.hudImages[5] = Image.createImage("/boli/boli4.png");
                this.hudImages[6] = Image.createImage("/touxiang/touxiang3.png");
            }
            catch (IOException e)
            {
            }
        }

        // The portrait is anchored TOP|RIGHT at 384 - bounty, so it enters from the right edge
        // while the rest of the panel drops from above.
        graphics.drawImage(this.hudImages[6], 384 - this.bounty, 59, 24);
        graphics.drawImage(this.hudImages[0], 10, -208 + this.bounty + this.baseY, 20);
        int row = 0;

        while (true)
        {
            if (row >= 2)
            {
                return;
            }

            // Each row sits 22 pixels below the previous one, and animFrame2 shifts them up by
            // whole rows. The frame is anchored BOTTOM|HCENTER and the label BOTTOM|LEFT.
            graphics.drawImage(this.hudImages[2 + row], 32, -208 + this.bounty + this.baseY + 51 + 22 * (row - this.animFrame2), 33);
            graphics.drawImage(this.hudImages[4 + row], 46 + (this.milkCount == row ? this.arrowOffsets[this.animFrame3] : 0), -208 + this.bounty + this.baseY + 51 + 22 * (row - this.animFrame2), 36);
            graphics.drawImage(this.allImages[2], 129, -208 + this.bounty + this.baseY + 35 + 22 * (row - this.animFrame2), 24);
            // The price shown comes from buyCosts2, the same table that upgradeAction charges.
            this.drawNumber(graphics, 130, -208 + this.bounty + this.baseY + 37 + 22 * (row - this.animFrame2), this.buyCosts2[row], 0);
            ++row;
        }
    }

    /**
     * Moves the upgrade cursor up, stopping at 0.
     */
    public void prevTab()
    {
        if (this.milkCount > 0)
        {
            --this.milkCount;
        }
    }

    /**
     * Stops at the last upgrade, which is index 1 because buyCosts2 has two prices.
     */
    public void nextTab()
    {
        if (this.milkCount < this.buyCosts2.length - 1)
        {
            ++this.milkCount;
        }
    }

    /**
     * Index 0 raises canvas.plotUpgrades and index 1 raises canvas.storageUpgrades. A raise sets
     * dialog 26 and then breaks out to the shared payment step below. A money2 below the price
     * also breaks out, but without any raise, and ends on dialog 1. Any other cursor value skips
     * the switch and goes straight to the payment step.
     */
    public void upgradeAction()
    {
        if (this.bounty < 208)
        {
            return;
        }

        // Upgrades stop at colsVisible plot levels and maxBuy storage levels, 4 each. At the cap
        // dialog 25 is shown and nothing is charged. Below the cap the level rises only when money2
        // covers the price, and the price check follows.
        switch (this.milkCount)
        {
            case 0:
                if (this.canvas.plotUpgrades < this.colsVisible)
                {
                    if (this.money2 < this.buyCosts2[this.milkCount])
                    {
                        break;
                    }

                    ++this.canvas.plotUpgrades;
                    this.actionPending = true;
                    this.dialogCode = 26;
                    break;
                }

                // At the cap the method returns here and skips the payment step.
                this.actionPending = true;
                this.dialogCode = 25;
                return;

            case 1:
                if (this.canvas.storageUpgrades < this.maxBuy)
                {
                    if (this.money2 < this.buyCosts2[this.milkCount])
                    {
                        break;
                    }

                    ++this.canvas.storageUpgrades;
                    this.actionPending = true;
                    this.dialogCode = 26;
                    break;
                }

                this.actionPending = true;
                this.dialogCode = 25;
                return;

            default:
                break;
        }

        // Example: money2 1500 on index 0 with 2 plot upgrades gives 3 upgrades, dialog 26 and
        // trade(false, 1000). With money2 800, nothing rises and dialog 1 is set.
        if (this.money2 >= this.buyCosts2[this.milkCount])
        {
            this.trade(false, this.buyCosts2[this.milkCount]);
            return;
        }

        this.actionPending = true;
        this.dialogCode = 1;
    }

    /**
     * Maps a shop index 0..5 to its entry in costs and extraCosts. Indexes 0, 2 and 4 add
     * available to a group base of 0, 6 or 10; indexes 1, 3 and 5 have fixed entries 5, 9 and 13.
     * Example: available 2 gives entry 2 (800) for index 0, and entry 8 (15000 plus 10 of item 43)
     * for index 2. Any other index gives 0.
     */
    public int getTaskOffset(int index)
    {
        int offset = 0;

        switch (index)
        {
            case 0:
                offset = this.available;
                break;

            case 1:
                offset = 5;
                break;

            case 2:
                offset = this.available + 6;
                break;

            case 3:
                offset = 9;
                break;

            case 4:
                offset = this.available + 10;
                break;

            case 5:
                offset = 13;
                break;

            default:
                break;
        }

        return offset;
    }

    /**
     * Moves the shop cursor up, stopping at 0.
     */
    public void prevItem()
    {
        if (this.milkCount > 0)
        {
            --this.milkCount;
        }
    }

    public void nextItem()
    {
        // Clamped by shopIcons, so that array must be loaded before this runs.
        if (this.milkCount < this.shopIcons.length - 1)
        {
            ++this.milkCount;
        }
    }

    /**
     * Buys shop entry milkCount as an animal, once the panel is fully open. The day2 gates come
     * first: indexes 2-3 while day2 < 85 and 4 and up while day2 < 71 give dialog 23. Next, money2
     * and item 43 are tested against the getTaskOffset entry, failing with dialog 1. Each index
     * then has a limit on available: 5 for index 0, 3 for indexes 2 and 4, and 1 for the others.
     * At the limit, dialog 18 is set.
     */
    public void confirmTask()
    {
        if (this.bounty < 208)
        {
            return;
        }

        if (this.day2 < 85 && this.milkCount > 1 && this.milkCount < 4)
        {
            this.actionPending = true;
            this.dialogCode = 23;
        }
        else if (this.day2 < 71 && this.milkCount > 3)
        {
            this.actionPending = true;
            this.dialogCode = 23;
        }
        else if (this.money2 >= this.costs[this.getTaskOffset(this.milkCount)] && this.canvas.getItemCount(0, 43) >= this.extraCosts[this.getTaskOffset(this.milkCount)])
        {
            // On day2 27 only index 0 goes on to add an animal, and the others end on dialog 19.
            if (this.day2 == 27 && this.milkCount != 0)
            {
                this.actionPending = true;
                this.dialogCode = 19;
            }
            else
            {
                switch (this.milkCount)
                {
                    case 0:
                        if (this.available < 5)
                        {
                            GameScreens.farm.addSmallAnimal(0);
                            this.actionPending = true;
                            this.dialogCode = 0;
                        }
                        else
                        {
                            this.actionPending = true;
                            this.dialogCode = 18;
                        }

                        break;

                    case 1:
                        if (this.available < 1)
                        {
                            GameScreens.farm.addSmallAnimal(1);
                            this.actionPending = true;
                            this.dialogCode = 0;
                        }
                        else
                        {
                            this.actionPending = true;
                            this.dialogCode = 18;
                        }

                        break;

                    case 2:
                        if (this.available < 3)
                        {
                            // Indexes 2 and 4 first need slot 8 or slot 7 to be non-zero. While
                            // that slot is zero, machineCursor records the slot and a TaskDialog
                            // is shown instead of adding an animal.
                            if (this.slots[8] == 0)
                            {
                                this.machineCursor = 8;
                                TaskDialog dialog = new TaskDialog();
                                GameScreens.dialogs.show(dialog);
                            }
                            else
                            {
                                GameScreens.farm.addMediumAnimal(0);
                                this.actionPending = true;
                                this.dialogCode = 0;
                            }
                        }
                        else
                        {
                            this.actionPending = true;
                            this.dialogCode = 18;
                        }

                        break;

                    case 3:
                        if (this.available < 1)
                        {
                            GameScreens.farm.addMediumAnimal(1);
                            this.actionPending = true;
                            this.dialogCode = 0;
                        }
                        else
                        {
                            this.actionPending = true;
                            this.dialogCode = 18;
                        }

                        break;

                    case 4:
                        if (this.available < 3)
                        {
                            if (this.slots[7] == 0)
                            {
                                this.machineCursor = 7;
                                TaskDialog dialog = new TaskDialog();
                                GameScreens.dialogs.show(dialog);
                            }
                            else
                            {
                                GameScreens.farm.addLargeAnimal(0);
                                this.actionPending = true;
                                this.dialogCode = 0;
                            }
                        }
                        else
                        {
                            this.actionPending = true;
                            this.dialogCode = 18;
                        }

                        break;

                    case 5:
                        if (this.available < 1)
                        {
                            GameScreens.farm.addLargeAnimal(1);
                            this.actionPending = true;
                            this.dialogCode = 0;
                        }
                        else
                        {
                            this.actionPending = true;
                            this.dialogCode = 18;
                        }

                        break;

                    default:
                }
            }

            // Only an animal that was added (dialog 0) is paid for; a refusal or the dialog takes
            // no money and no item 43.
            if (this.actionPending && this.dialogCode == 0)
            {
                // getTaskOffset is evaluated again here, after the add call, so it reads available
                // as it stands at that point.
                this.trade(false, this.costs[this.getTaskOffset(this.milkCount)]);

                if (this.extraCosts[this.getTaskOffset(this.milkCount)] > 0)
                {
                    this.canvas.removeItem(0, 43, this.extraCosts[this.getTaskOffset(this.milkCount)]);
                }
            }
        }
        else
        {
            this.actionPending = true;
            this.dialogCode = 1;
        }
    }

    /**
     * Moves the highlight up one row, not past row 1, and scrolls back one row whenever the list
     * is scrolled. Together with scrollDown2 this keeps saleTotal = max(0, cropYield - 5), so once
     * the list scrolls the highlight is the fifth visible row.
     */
    public void scrollUp()
    {
        if (this.cropYield > 1)
        {
            --this.cropYield;

            if (this.saleTotal > 0)
            {
                --this.saleTotal;
            }
        }
    }

    /**
     * Moves the highlight down, not past animalCount. Example with 8 animals: going from 5 to 6
     * sets saleTotal to 1, so rows 1-5 (0-based) are shown and the highlight is the last of them.
     */
    public void scrollDown2()
    {
        if (this.cropYield < this.canvas.animalCount)
        {
            ++this.cropYield;

            if (this.cropYield > 5)
            {
                ++this.saleTotal;
            }
        }
    }

    /**
     * Draws the list of animals whose canvas.animalStatus is above 0, five rows at a time starting
     * at row saleTotal. The header shows cropYield over animalCount. Opening the panel loads the
     * images, sets the highlight to 1 (or 0 when there are no animals) and sets the scroll to 0.
     */
    public void paintItemList(Graphics graphics)
    {
        if (this.closing)
        {
            if (this.bounty >= 0)
            {
                this.bounty -= 30;
            }

            if (this.bounty <= 0)
            {
                this.dialogImages = null;
            }
        }
        else if (this.bounty < 208)
        {
            this.bounty += 30;

            if (this.bounty >= 208)
            {
                this.bounty = 208;
            }
        }

        if (this.bounty <= 0)
        {
            return;
        }

        if (this.dialogImages == null)
        {
            this.dialogImages = new Image[5];

            try
            {
                this.dialogImages[0] = Image.createImage("/pop/dw.png");
                this.dialogImages[2] = Image.createImage("/pop/dw1.png");
                this.dialogImages[3] = Image.createImage("/pop/dw2.png");
                this.dialogImages[4] = Image.createImage("/pop/dw3.png");

                if (this.canvas.animalCount > 0)
                {
                    this.cropYield = 1;
                }
                else
                {
                    this.cropYield = 0;
                }

                this.saleTotal = 0;
            }
            catch (IOException e)
            {
            }
        }

        graphics.drawImage(this.dialogImages[0], 384 - this.bounty + this.popOffX, 104 + this.popOffY, 24);
        this.drawNumberRtl(graphics, 384 - this.bounty - 31 + this.popOffX, 110 + this.popOffY, this.cropYield, 1);
        this.drawNumber(graphics, 384 - this.bounty - 20 + this.popOffX, 110 + this.popOffY, this.canvas.animalCount, 1);
        int row = -1;

        for (int i = 0; i < this.canvas.animalStatus.length; ++i)
        {
            // row counts only listed animals, so it is the list position rather than the status
            // index. The icon choice below uses the status index: below 5, below 8, and the rest.
            int animal = this.availableIndex(i);

            if (animal >= 0)
            {
                ++row;

                if (row >= this.saleTotal && animal >= 0)
                {
                    // At most five rows are visible
                    if (row > 4 + this.saleTotal)
                    {
                        break;
                    }

                    if (animal < 5)
                    {
                        graphics.drawImage(this.itemIcons[17], 384 - this.bounty - 125 + this.popOffX, 134 + 28 * (row - this.saleTotal) + this.popOffY, 3);
                        graphics.drawImage(this.dialogImages[2], 384 - this.bounty - 114 + this.popOffX, 144 + 28 * (row - this.saleTotal) + this.popOffY, 36);
                    }
                    else if (animal < 8)
                    {
                        graphics.drawImage(this.itemIcons[18], 384 - this.bounty - 125 + this.popOffX, 134 + 28 * (row - this.saleTotal) + this.popOffY, 3);
                        graphics.drawImage(this.dialogImages[3], 384 - this.bounty - 114 + this.popOffX, 144 + 28 * (row - this.saleTotal) + this.popOffY, 36);
                    }
                    else
                    {
                        graphics.drawImage(this.itemIcons[19], 384 - this.bounty - 125 + this.popOffX, 134 + 28 * (row - this.saleTotal) + this.popOffY, 3);
                        graphics.drawImage(this.dialogImages[4], 384 - this.bounty - 114 + this.popOffX, 144 + 28 * (row - this.saleTotal) + this.popOffY, 36);
                    }

                    // The status number is anchored TOP|RIGHT, followed by a red (0xFF0000) bar
                    // for the part below 100, whose right end is fixed 40 pixels left of the
                    // panel's reference x. Status 75 gives width 34 * 25 / 100 = 8, so the bar
                    // grows leftward; status 100 gives width 0.
                    this.drawNumberRtl(graphics, 384 - this.bounty - 21 + this.popOffX, 134 + 28 * (row - this.saleTotal) + this.popOffY, this.canvas.animalStatus[animal], 1);
                    graphics.setColor(16711680);
                    graphics.fillRect(384 - this.bounty - 74 + 34 - 34 * (100 - this.canvas.animalStatus[animal]) / 100 + this.popOffX, 136 + 28 * (row - this.saleTotal) + this.popOffY, 34 * (100 - this.canvas.animalStatus[animal]) / 100, 3);
                }
            }
        }

        // Cover the rows left empty
        for (int i = row; i < 4; ++i)
        {
            // Each pass blanks the right-hand area of the next row in colour (70, 11, 8). With two
            // animals row ends at 1, so rows 2-4 are blanked; with none it is -1 and all five rows
            // are blanked. From row 4 on, nothing is blanked.
            graphics.setColor(70, 11, 8);
            graphics.fillRect(384 - this.bounty - 80 + this.popOffX, 123 + 28 * (i + 1) + this.popOffY, 75, 23);
        }
    }

    /**
     * Returns i for an animal whose status is above 0 and -1 otherwise, so a zero or negative
     * status hides the entry from the list.
     */
    public int availableIndex(int i)
    {
        return this.canvas.animalStatus[i] > 0 ? i : -1;
    }

    /**
     * With choice at -1, updateTask reports no progress unless loaded is set.
     */
    public void resetSelection()
    {
        this.bonusSlots = new int[3];
        this.choice = -1;
    }

    /**
     * Selects task i with fresh zero counters, discarding the progress of the previous task.
     */
    public void setSelection(int i)
    {
        this.choice = i;
        this.bonusSlots = new int[3];

        // Timed tasks remember the start date and the money at the start
        if (this.choice >= 12)
        {
            this.bonusSlots[0] = this.baseYear;
            this.bonusSlots[1] = this.season;
            this.bonusSlots[2] = this.money2;
        }
    }

    // phase 0 builds the progress text, 1 counts a sale, 2 checks the task (1 done, 2 failed)
    public int updateTask(int phase, int item, int amount)
    {
        // Checked before choice, so a set loaded flag yields one completion even when no task is
        // selected.
        if (this.loaded && phase == 2)
        {
            this.loaded = false;
            return 1;
        }

        if (this.choice >= 0)
        {
            if (phase == 0)
            {
                // The progress text always goes to itemDescriptions entry 6; gold doubles as that
                // slot index.
                this.gold = 6;
            }

            // Single-counter tasks compare bonusSlots[0] with the number after the slash in their
            // text. Tasks 4, 5, 7 and 8 need every counter met. Phase 1 adds amount only for
            // matching item ids; for example, task 4 counts item 17 in slot 0, item 0 in slot 1
            // and item 1 in slot 2, and needs 10, 20 and 5.
            switch (this.choice)
            {
                case 0:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u9e21\u86cb").append(this.bonusSlots[0]).append("/3").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 0)
                        {
                            this.bonusSlots[0] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 3)
                    {
                        return 1;
                    }

                    return 0;

                case 1:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u5927\u6bcd\u9e21").append(this.bonusSlots[0]).append("/3").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 17)
                        {
                            this.bonusSlots[0] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 3)
                    {
                        return 1;
                    }

                    return 0;

                case 2:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u5927\u767d\u83dc").append(this.bonusSlots[0]).append("/3").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 34)
                        {
                            this.bonusSlots[0] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 3)
                    {
                        return 1;
                    }

                    return 0;

                case 3:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u86cb\u9ec4\u7c89").append(this.bonusSlots[0]).append("/5").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 1)
                        {
                            this.bonusSlots[0] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 5)
                    {
                        return 1;
                    }

                    return 0;

                case 4:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u5927\u6bcd\u9e21").append(this.bonusSlots[0]).append("/10,\u51fa\u552e\u9e21\u86cb").append(this.bonusSlots[1]).append("/20\uff0c\u51fa\u552e\u86cb\u9ec4\u7c89").append(this.bonusSlots[2]).append("/5").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 17)
                        {
                            this.bonusSlots[0] += amount;
                        }

                        if (item == 0)
                        {
                            this.bonusSlots[1] += amount;
                        }

                        if (item == 1)
                        {
                            this.bonusSlots[2] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 10 && this.bonusSlots[1] >= 20 && this.bonusSlots[2] >= 5)
                    {
                        return 1;
                    }

                    return 0;

                case 5:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u7ef5\u7f8a").append(this.bonusSlots[0]).append("/3,\u51fa\u552e\u7f8a\u6bdb").append(this.bonusSlots[1]).append("/10").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 19)
                        {
                            this.bonusSlots[0] += amount;
                        }

                        if (item == 8)
                        {
                            this.bonusSlots[1] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 3 && this.bonusSlots[1] >= 10)
                    {
                        return 1;
                    }

                    return 0;

                case 6:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u897f\u7ea2\u67ff").append(this.bonusSlots[0]).append("/8").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 35)
                        {
                            this.bonusSlots[0] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 8)
                    {
                        return 1;
                    }

                    return 0;

                case 7:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u6536\u96c6\u6728\u5934").append(this.bonusSlots[0]).append("/1,\u9f7f\u8f6e").append(this.bonusSlots[1]).append("/1,\u77ff\u77f3").append(this.bonusSlots[2]).append("/1").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 43)
                        {
                            this.bonusSlots[0] += amount;
                        }

                        if (item == 44)
                        {
                            this.bonusSlots[1] += amount;
                        }

                        if (item == 45)
                        {
                            this.bonusSlots[2] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 1 && this.bonusSlots[1] >= 1 && this.bonusSlots[2] >= 1)
                    {
                        return 1;
                    }

                    return 0;

                case 8:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u5df2\u51fa\u552e\u5976\u725b").append(this.bonusSlots[0]).append("/3,\u51fa\u552e\u725b\u5976").append(this.bonusSlots[1]).append("/10").toString();
                    }
                    else if (phase == 1)
                    {
                        if (item == 18)
                        {
                            this.bonusSlots[0] += amount;
                        }

                        if (item == 4)
                        {
                            this.bonusSlots[1] += amount;
                        }
                    }
                    else if (this.bonusSlots[0] >= 3 && this.bonusSlots[1] >= 10)
                    {
                        return 1;
                    }

                    return 0;

                // Tasks 9 and 11 only put level into their text and never complete here. Task 10
                // and any unknown value reach the default case and also return 0.
                case 9:
                case 11:
                    if (phase == 0)
                    {
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u76ee\u524d\u60a8\u662f").append(this.level).append("\u7ea7\u79cd\u690d\u8005\uff01").toString();
                    }

                    return 0;

                default:
                    return 0;

                case 12:
                case 13:
                    if (phase == 0)
                    {
                        // The deadline is the start value plus 6 periods (task 12) or 12 periods
                        // (task 13), with every twelve carried into the year. Start 2010 and 3
                        // gives 2010 and 9 for task 12, and 2011 and 3 for task 13. The last
                        // number is money2 minus the starting money.
                        itemDescriptions[this.gold] = (new StringBuffer()).append("\u622a\u6b62\u65e5\u671f\u662f\uff1a").append(this.bonusSlots[0] + (this.bonusSlots[1] + (this.choice - 11) * 6 - 1) / 12).append("\u5e74").append((this.bonusSlots[1] + (this.choice - 11) * 6 - 1) % 12 + 1).append("\u6708").append(30).append("\u65e5,\u60a8\u76ee\u524d\u79ef\u7d2f\u7684\u8d44\u91d1\u662f\uff1a").append(this.money2 - this.bonusSlots[2]).toString();
                    }
                    else if (phase == 2)
                    {
                        // Failure is tested before the money goal, so a task past its span fails
                        // even if the goal was reached. With start 2010/3 and task 12, season 10
                        // of 2010 gives 7 > 6 and fails, as does season 2 of 2011 (2 - 3 + 12 =
                        // 11).
                        if (this.bonusSlots[0] < this.baseYear && this.season - this.bonusSlots[1] + 12 > (this.choice - 11) * 6 || this.bonusSlots[0] == this.baseYear && this.season - this.bonusSlots[1] > (this.choice - 11) * 6)
                        {
                            return 2;
                        }

                        // The goal is a gain of 30000 for task 12, or 100000 for task 13, over the
                        // money held at setSelection.
                        if (this.choice == 12)
                        {
                            if (this.money2 - this.bonusSlots[2] >= 30000)
                            {
                                return 1;
                            }
                        }
                        else if (this.money2 - this.bonusSlots[2] >= 100000)
                        {
                            return 1;
                        }
                    }

                    return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Draws jobNames[choice] centred at the top, rewardNames[choice] wrapped to 115 pixels, and
     * quests[choice] as a scrolling ticker, all only once the panel is fully open. The
     * updateTask(0, ...) call comes first, so the progress text is refreshed every frame, even
     * while the panel is hidden.
     */
    public void paintDescription(Graphics graphics)
    {
        this.updateTask(0, 0, 0);

        if (this.closing)
        {
            if (this.bounty >= 0)
            {
                this.bounty -= 30;
            }

            if (this.bounty <= 0)
            {
                this.dialogImages = null;
                // pendingSales is dropped along with the images, so the next opening wraps the
                // current task's text again.
                this.pendingSales = null;
            }
        }
        else if (this.bounty < 208)
        {
            this.bounty += 30;

            if (this.bounty >= 208)
            {
                this.bounty = 208;
            }
        }

        if (this.bounty <= 0)
        {
            return;
        }

        if (this.dialogImages == null)
        {
            this.dialogImages = new Image[2];

            try
            {
                this.dialogImages[0] = Image.createImage("/pop/rw.png");
            }
            catch (IOException e)
            {
            }
        }

        graphics.drawImage(this.dialogImages[0], 384 - this.bounty + this.dialogOffX, 104 + this.barY, 24);

        if (this.choice >= 0 && this.bounty == 208)
        {
            graphics.setColor(16777215);
            graphics.drawString(jobNames[this.choice], 384 - this.bounty - 64 + this.dialogOffX, 127 + this.barY, 17);

            if (this.pendingSales == null)
            {
                // Wrapping and measuring happen once per opening. foodLeft restarts at 30, so the
                // ticker begins partly inside its window.
                this.pendingSales = StringUtils.wrapText(rewardNames[this.choice], GameConfig.font, 115, "");
                this.foodLeft = 30;
                this.textWidth = GameConfig.font.stringWidth(quests[this.choice]);
            }

            for (int i = 0; i < this.pendingSales.size(); ++i)
            {
                graphics.drawString((String)this.pendingSales.elementAt(i), 384 - this.bounty - 122 + this.dialogOffX, 168 + GameConfig.lineHeight * i + this.barY, 20);
            }

            // Scrolling ticker line
            graphics.setClip(51 + this.dialogOffX, 0, 118, 208);
            // When the panel is open the ticker's x is 128 - foodLeft, and the clip spans x 3 to
            // 120. At foodLeft 30 the text starts at 98 and moves 2 pixels left each frame,
            // restarting after textWidth + 140 pixels.
            graphics.drawString(quests[this.choice], 384 - this.bounty - this.foodLeft + this.dialogOffX, 254 + this.barY, 20);
            // Restores the full 176 x 208 clip so that later drawing is not cut to the ticker
            // window.
            graphics.setClip(0, 0, 176, 208);
            this.foodLeft += 2;

            if (this.foodLeft > this.textWidth + 140)
            {
                this.foodLeft = 0;
            }
        }
    }

    /**
     * Shows experience over experienceNeeded, money2, two capacity pairs, animalCount and
     * totalHarvest. The portrait is anchored BOTTOM|LEFT at -208 + bounty, so it slides in from
     * the left and sits at x 0 when open.
     */
    public void paintStats(Graphics graphics)
    {
        if (this.closing)
        {
            if (this.bounty >= 0)
            {
                this.bounty -= 30;
            }

            if (this.bounty <= 0)
            {
                this.dialogImages = null;
            }
        }
        else if (this.bounty < 208)
        {
            this.bounty += 30;

            if (this.bounty >= 208)
            {
                this.bounty = 208;
            }
        }

        if (this.bounty <= 0)
        {
            return;
        }

        if (this.dialogImages == null)
        {
            this.dialogImages = new Image[2];

            try
            {
                this.dialogImages[0] = Image.createImage("/pop/zt.png");
                this.dialogImages[1] = Image.createImage("/touxiang/touxiang0.png");
            }
            catch (IOException e)
            {
            }
        }

        graphics.drawImage(this.dialogImages[0], 384 - this.bounty, 98 + this.dataOffY, 24);
        this.drawNumberRtl(graphics, 411 - this.bounty + this.dataOffX, 110 + this.dataOffY, this.canvas.experience, 1);
        // cropImages[10] is drawn between the two numbers, so cropImages must already be loaded.
        graphics.drawImage(this.cropImages[10], 411 - this.bounty + this.dataOffX, 111 + this.dataOffY, 20);
        this.drawNumber(graphics, 418 - this.bounty + this.dataOffX, 110 + this.dataOffY, this.canvas.experienceNeeded, 1);
        this.drawNumber(graphics, 401 - this.bounty + this.dataOffX, 129 + this.dataOffY, this.money2, 1);
        // Upgrade counts are scaled by five per level: 2 storage upgrades show 10 against maxBuy *
        // colCount = 20. Plots use colCountB the same way against colsVisible.
        this.drawNumberRtl(graphics, 411 - this.bounty + this.dataOffX, 148 + this.dataOffY, this.canvas.storageUpgrades * this.colCount, 1);
        this.drawNumber(graphics, 420 - this.bounty + this.dataOffX, 148 + this.dataOffY, this.maxBuy * this.colCount, 1);
        this.drawNumberRtl(graphics, 411 - this.bounty + this.dataOffX, 167 + this.dataOffY, this.canvas.plotUpgrades * this.colCountB, 1);
        this.drawNumber(graphics, 420 - this.bounty + this.dataOffX, 167 + this.dataOffY, this.colsVisible * this.colCountB, 1);
        this.drawNumber(graphics, 401 - this.bounty + this.dataOffX, 186 + this.dataOffY, this.canvas.animalCount, 1);
        this.drawNumber(graphics, 401 - this.bounty + this.dataOffX, 205 + this.dataOffY, this.canvas.totalHarvest, 1);
        graphics.drawImage(this.dialogImages[1], -208 + this.bounty, 208, 36);
    }

    /**
     * Draws confirmPrompts[eventStage] centred at x 88 inside a frame from drawFrame, with two
     * option labels anchored to the bottom-left and bottom-right corners.
     */
    public void paintConfirmDialog(Graphics graphics)
    {
        this.drawFrame(graphics, 0, 64, 80, 208);
        graphics.setColor(255, 255, 255);

        // Long prompts are split over two lines
        if (GameConfig.font.stringWidth(confirmPrompts[this.eventStage]) < 172)
        {
            graphics.drawString(confirmPrompts[this.eventStage], 88, 64 + 15, 17);
        }
        else
        {
            // The split falls at half the character count, not at a word or pixel boundary.
            graphics.drawString(confirmPrompts[this.eventStage].substring(0, confirmPrompts[this.eventStage].length() / 2), 88, 64 + 10, 17);
            graphics.drawString(confirmPrompts[this.eventStage].substring(confirmPrompts[this.eventStage].length() / 2), 88, 64 + 35, 17);
        }

        graphics.drawString("\u662f", 13, 64 + 75, 36);
        graphics.drawString("\u5426", 163, 64 + 75, 40);
    }

    /**
     * Loads /pb/1.png to /pb/3.png into pbImages. If a load throws, the remaining entries stay
     * null and the exception is swallowed.
     */
    public void loadPbImages()
    {
        try
        {
            this.pbImages = new Image[3];

            for (int i = 0; i < 3; ++i)
            {
                this.pbImages[i] = Image.createImage((new StringBuffer()).append("/pb/").append(i + 1).append(".png").toString());
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets areaHeight to -10000 only when animFrame is 0; otherwise areaHeight keeps its value.
     */
    public void clearCooldown()
    {
        if (this.animFrame == 0)
        {
            this.areaHeight = -10000;
        }
    }
}
