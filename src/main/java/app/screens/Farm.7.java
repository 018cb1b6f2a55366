/*
 * Runs the farm screen's slide-in panels and the buy, upgrade and task logic behind them. Each
 * draw method moves the shared slideOffset 30 pixels per frame toward 240 (open), or toward 0 when
 * closing is set. It loads its images into a shared array on the first visible frame and drops
 * them once fully closed. Action methods act only when the panel is fully open, check gold and
 * farmData item counts, and report the result through actionReady and actionCode. Task state lives
 * in eventDay and bonusStats, and updateTaskProgress both counts sales and writes the task text.
 */
package app.screens;

import model.Player;
import util.TextWrapper;
import gfx.Sprite;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Farm
{
        /**
         * Player state read and changed here: item counts, animal and tool levels, house and
         * worker counts, stock levels and experience.
         */
        public Player farmData;

        int slotCount = 11;
        /**
         * Holds slotCount * 2 + 2 = 24 entries; tryCompleteTask reads slots[7] and slots[8] to
         * decide whether to build or show a Dialog.
         */
        public int[] slots = new int[slotCount * 2 + 2];
        /**
         * Outcome signal for the caller: a method sets actionReady to true and puts the result
         * number in actionCode. A successful tryBuyFeature sets neither.
         */
        public boolean actionReady;
        public int actionCode;
        Image[] frameImages;
        Image[] iconImages;
        Image[] cropIcons;
        public int level = 1;
        /**
         * Gold is checked against every price here and passed to adjustMoney when spent; tasks 12
         * and 13 measure earnings from a snapshot of it.
         */
        public int gold = 5000;
        /**
         * Compared with 85, 71 and 27 to lock entries or end a purchase early.
         */
        public int day = 0;
        public static final byte MAX_ITEMS = 10;
        /**
         * Eight-step sideways offset sequence, indexed by bobIndex, that drawMainPanel adds to the
         * selected row's x position.
         */
        int[] bobOffsets = { 0, 0, 1, 1, 2, 2, 1, 1 };
        int bobIndex;
        public int barValue;
        /**
         * Cap on farmData.toolLevel; the stats panel shows it multiplied by gridCols, 4 * 5 = 20.
         */
        int maxTools2 = 4;
        public int gridCols = 5;
        public boolean closing;
        /**
         * Runs from 0 (hidden) to 240 (fully open) in steps of 30, so opening takes eight frames;
         * every action method ignores input below 240.
         */
        public int slideOffset;
        int listVisibleHeight = 41;
        /**
         * Cap on farmData.animalLevel; the stats panel shows it multiplied by hungerMax, 4 * 5 =
         * 20.
         */
        int animalLimit = 4;
        public int hungerMax = 5;
        Sprite bagCursorSprite;
        int year = 2010;
        int month = 3;
        public int cropTimer;
        int buttonHeight = 45;
        Image[] panelImages;
        /**
         * Selected row, shared by every panel, so each panel's bounds come from its own array
         * length.
         */
        int cursor;
        /**
         * Vertical scroll offset of the main panel rows, 22 pixels per step; reset to 0 whenever
         * the panel's images are reloaded.
         */
        int bestScore;
        /**
         * Shared by tryBuyFeature, mapTaskIndex and tryCompleteTask: it offsets price indices and
         * is compared with each entry's cap.
         */
        int available;
        int panelTop = 48;
        Image[] buildImages;
        /**
         * Fourteen prices indexed by mapTaskIndex; sellAmounts gives the matching count of item 43
         * needed for the same index.
         */
        int[] buildCosts = { 300, 500, 800, 1500, 2500, 2000, 3000, 8000, 15000, 5000, 2000, 3000, 4000, 4000 };
        int[] sellAmounts = { 0, 0, 0, 1, 3, 0, 1, 5, 10, 0, 2, 8, 15, 0 };
        /**
         * Nine prices indexed by cursor in tryBuyFeature; bonusPrimary and bonusSecondary give the
         * counts of items 44 and 45 needed for the same cursor.
         */
        int[] costs = {
                2000,
                4000,
                6000,
                4000,
                8000,
                12000,
                3000,
                6000,
                9000 };
        int[] bonusPrimary = { 0, 3, 0, 0, 5, 15, 0, 0, 0 };
        int[] bonusSecondary = { 0, 0, 5, 0, 0, 0, 0, 3, 10 };
        Image[] hintImages;
        /**
         * Two prices used by tryUpgradeTool and shown in the main panel; its length also bounds
         * selectNext.
         */
        int[] moneyNeeded = { 1000, 1000 };
        /**
         * Count picked in the popup list, kept between 1 and farmData.houseCount by
         * decreaseWorkers and increaseWorkers.
         */
        public int buttonCount;
        /**
         * Number of stocked rows scrolled past in the popup list.
         */
        public int buildingCount;
        int offsetX = -37;
        int offsetY = -60;
        /**
         * Index of the active task, or -1 when none; it indexes titles, giftTexts and taskTexts.
         */
        public int eventDay = -1;
        /**
         * Lines of the wrapped task text, built once per opening and cleared when the task panel
         * closes.
         */
        Vector quests;
        /**
         * Current left shift of the scrolling ticker line, in pixels.
         */
        int questIndex;
        /**
         * Pixel width of the ticker text, used to tell when the ticker has scrolled fully past.
         */
        int questCount;
        /**
         * Either progress counters for a sales task, or for tasks 12 and up the year, month and
         * gold at the moment the task started.
         */
        int[] bonusStats = { 0, 0, 0 };
        boolean pendingAck = false;
        int popupX = -48;
        int hudOffset = -64;
        Image[] buttonImages;
        int cellSize2 = 80;
        int cellPadding = -56;
        /**
         * Index into confirmPrompts for the prompt drawConfirmDialog shows.
         */
        public int barWidth;
        Image[] cropImages;
        int dayCount;
        int menuY = 190;
        int total;
        int lineTotal;
        String message;
        int[] npcCounts = { 0, 0, 0, 0 };
        /**
         * Records which slot (7 or 8) was empty when tryCompleteTask opened a Dialog instead of
         * building.
         */
        int lastUpdate;

        public void tryBuyFeature()
        {
                // Input during the slide animation is ignored; actions run only once the panel is
                // fully open.
                if ( slideOffset < 240 )
                        return;

                // Any positive available value ends here with code 2, before the day lock or any
                // price check.
                if ( available > 0 )
                {
                        this.actionReady = true;
                        this.actionCode = 2;
                        return;
                }
                // Day lock: cursors 3 to 5 open on day 85 and cursors 6 and up on day 71. For
                // example, on day 80 cursor 4 is refused with code 23 while cursor 7 passes.
                if ( ( day < 85 && ( this.cursor > 2 && this.cursor < 6 ) ) || ( day < 71 && this.cursor > 5 ) )
                {
                        this.actionReady = true;
                        this.actionCode = 23;
                        return;
                }

                // All three requirements must hold at once. For example, cursor 5 needs 12000
                // gold, 15 of item 44 and 0 of item 45.
                if ( ( this.gold >= this.costs[this.cursor] ) && ( farmData.getItemCount( 0, 44 ) >= this.bonusPrimary[this.cursor] ) && ( farmData.getItemCount( 0, 45 ) >= this.bonusSecondary[this.cursor] ) )
                {
                        // Nothing is spent until every check above has passed, so a refused
                        // purchase leaves gold and items untouched.
                        adjustMoney( false, this.costs[this.cursor] );
                        // removeItem is called only for a nonzero requirement.
                        if ( this.bonusPrimary[this.cursor] > 0 )
                                farmData.removeItem( 0, 44, this.bonusPrimary[this.cursor] );
                        if ( this.bonusSecondary[this.cursor] > 0 )
                                farmData.removeItem( 0, 45, this.bonusSecondary[this.cursor] );
                        // On success the method returns without setting actionReady, so no result
                        // code is reported.
                        GameMain.instance.farmMap.upgradeBuilding( this.cursor );
                        return;
                }

                // Any unmet requirement gives the same code 1, with no indication of which one
                // failed.
                this.actionReady = true;
                this.actionCode = 1;
        }

        public void drawMainPanel( Graphics g )
        {
                // While closing, the offset drops 30 per frame and can reach -30; once it is at or
                // below 0 the images are released so the next opening reloads them.
                if ( this.closing )
                {
                        if ( this.slideOffset >= 0 )
                                this.slideOffset -= 30;
                        if ( this.slideOffset <= 0 )
                                this.hintImages = null;
                }
                else
                {
                        // Opening clamps the offset at exactly 240, the value every action method
                        // waits for.
                        if ( this.slideOffset < 240 )
                        {
                                this.slideOffset += 30;
                                if ( this.slideOffset >= 240 )
                                        this.slideOffset = 240;
                        }
                }
                if ( this.slideOffset > 0 )
                {
                        // Loading also resets cursor and bestScore, so each opening starts on the
                        // first row. An IOException leaves the remaining entries null.
                        if ( this.hintImages == null )
                        {
                                this.hintImages = new Image[7];
                                try
                                {
                                        this.cursor = 0;
                                        this.bestScore = 0;
                                        this.hintImages[0] = Image.createImage( "/app/jiemian1.png" );
                                        this.hintImages[1] = Image.createImage( "/app/jiemian4.png" );
                                        this.hintImages[2] = Image.createImage( "/boli/boli1.png" );
                                        this.hintImages[3] = Image.createImage( "/boli/boli2.png" );
                                        this.hintImages[4] = Image.createImage( "/boli/boli3.png" );
                                        this.hintImages[5] = Image.createImage( "/boli/boli4.png" );
                                        this.hintImages[6] = Image.createImage( "/touxiang/touxiang3.png" );
                                }
                                catch ( IOException e )
                                {
                                }
                        }

                        // The portrait slides in from the right: x = 560 - slideOffset, which is
                        // 320 when fully open. Anchor 24 is TOP | RIGHT.
                        g.drawImage( hintImages[6], 560 - this.slideOffset, 91, 24 );
                        // The panel slides down from above: y = -240 + slideOffset + panelTop,
                        // which is 48 when fully open.
                        g.drawImage( hintImages[0], 10, -240 + this.slideOffset + this.panelTop, 20 );
                        // Two rows to match the two moneyNeeded entries, placed 22 pixels apart
                        // and shifted up by bestScore rows.
                        for ( int i = 0; i < 2; i++ )
                        {
                                g.drawImage( hintImages[i + 2], 32, -240 + this.slideOffset + this.panelTop + 51 + 22 * ( i - this.bestScore ), 33 );
                                // the selected entry bobs sideways
                                g.drawImage( hintImages[i + 4], 46 + ( this.cursor == i ? this.bobOffsets[this.bobIndex] : 0 ), -240 + this.slideOffset + this.panelTop + 51 + 22 * ( i - this.bestScore ), 36 );
                                g.drawImage( frameImages[2], 129, -240 + this.slideOffset + this.panelTop + 35 + 22 * ( i - this.bestScore ), 24 );
                                // Each row shows its price from moneyNeeded inside the
                                // frameImages[2] box drawn just above it.
                                drawNumberText( g, 130, -240 + this.slideOffset + this.panelTop + 37 + 22 * ( i - this.bestScore ), this.moneyNeeded[i], 0 );
                        }
                }
        }

        public void selectPrevious3()
        {
                // Together with selectNext this keeps cursor within 0 to moneyNeeded.length - 1,
                // that is 0 or 1.
                if ( cursor > 0 )
                        cursor -= 1;
        }

        public void selectNext()
        {
                if ( cursor < moneyNeeded.length - 1 )
                        cursor += 1;
        }

        public void tryUpgradeTool()
        {
                if ( slideOffset < 240 )
                        return;

                // Cursor 0 raises farmData.animalLevel and cursor 1 raises farmData.toolLevel; any
                // other cursor skips straight to the price check.
                switch ( cursor )
                {
                case 0:
                        if ( farmData.animalLevel < animalLimit )
                        {
                                farmData.animalLevel += 1;
                                this.actionReady = true;
                                this.actionCode = 26;
                        }
                        else
                        {
                                // At the cap the method reports code 25 and returns before any
                                // gold is looked at.
                                this.actionReady = true;
                                this.actionCode = 25;
                                return;
                        }
                        break;
                case 1:
                        if ( farmData.toolLevel < this.maxTools2 )
                        {
                                farmData.toolLevel += 1;
                                this.actionReady = true;
                                this.actionCode = 26;
                        }
                        else
                        {
                                this.actionReady = true;
                                this.actionCode = 25;
                                return;
                        }
                        break;
                default:
                        break;
                }

                if ( this.gold >= this.moneyNeeded[this.cursor] )
                {
                        adjustMoney( false, this.moneyNeeded[this.cursor] );
                }
                else
                {
                        this.actionReady = true;
                        this.actionCode = 1;
                }
        }

        // Maps a task cursor to its entry in buildCosts and sellAmounts.
        public int mapTaskIndex( int value )
        {
                // Each cursor maps to its own range of price indices. Cursor 0 maps to available
                // (0 to 4), cursor 1 to 5, cursor 2 to available + 6 (6 to 8), cursor 3 to 9,
                // cursor 4 to available + 10 (10 to 12) and cursor 5 to 13. For example, available
                // 2 and value 4 give 12, which means 4000 gold and 15 of item 43. Any other value
                // gives 0.
                int result = 0;
                switch ( value )
                {
                case 0:
                        result = this.available;
                        break;
                case 1:
                        result = 5;
                        break;
                case 2:
                        result = this.available + 6;
                        break;
                case 3:
                        result = 9;
                        break;
                case 4:
                        result = this.available + 10;
                        break;
                case 5:
                        result = 13;
                        break;
                default:
                        break;
                }
                return result;
        }

        public void scrollUp2()
        {
                if ( this.cursor > 0 )
                        this.cursor -= 1;
        }

        public void scrollDown2()
        {
                // Requires buildImages to be loaded; the cursor stops at its last index.
                if ( this.cursor < this.buildImages.length - 1 )
                        this.cursor += 1;
        }

        public void tryCompleteTask()
        {
                // Same guard as the other actions: the panel must be fully open.
                if ( slideOffset < 240 )
                        return;

                // Day lock for this list: cursors 2 and 3 open on day 85 and cursors 4 and up on
                // day 71, each refused with code 23.
                if ( ( day < 85 && ( this.cursor > 1 && this.cursor < 4 ) ) || ( day < 71 && this.cursor > 3 ) )
                {
                        this.actionReady = true;
                        this.actionCode = 23;
                        return;
                }

                // Price and item 43 count both come from mapTaskIndex(cursor). For example, cursor
                // 0 with available 3 maps to index 3, which needs 1500 gold and 1 of item 43.
                if ( ( this.gold >= buildCosts[mapTaskIndex( cursor )] ) && ( farmData.getItemCount( 0, 43 ) >= sellAmounts[mapTaskIndex( cursor )] ) )
                {
                        adjustMoney( false, buildCosts[mapTaskIndex( cursor )] );
                        if ( sellAmounts[mapTaskIndex( cursor )] > 0 )
                        {
                                farmData.removeItem( 0, 43, sellAmounts[mapTaskIndex( cursor )] );
                        }

                        // On day 27, every entry except the first stops here with code 19 and adds
                        // no building.
                        if ( ( day == 27 ) && ( this.cursor != 0 ) )
                        {
                                this.actionReady = true;
                                this.actionCode = 19;
                                return;
                        }

                        // Each entry has a cap on available that matches its range in
                        // mapTaskIndex: 5, 1, 3, 1, 3 and 1 for cursors 0 to 5. Reaching the cap
                        // gives code 18.
                        switch ( this.cursor )
                        {
                        case 0:
                                if ( this.available < 5 )
                                {
                                        GameMain.instance.farmMap.addPen( 0 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 1:
                                if ( this.available < 1 )
                                {
                                        GameMain.instance.farmMap.addPen( 1 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 2:
                                if ( this.available < 3 )
                                {
                                        GameMain.instance.farmMap.addField( 0 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 3:
                                if ( this.available < 1 )
                                {
                                        // This entry also needs slots[8] to be nonzero. If it is
                                        // zero, a Dialog is shown instead and actionReady is left
                                        // unset.
                                        if ( slots[8] == 0 )
                                        {
                                                this.lastUpdate = 8;
                                                Dialog dialog = new Dialog();
                                                GameMain.instance.screenManager.show( dialog );
                                        }
                                        else
                                        {
                                                GameMain.instance.farmMap.addField( 1 );
                                                this.actionReady = true;
                                                this.actionCode = 0;
                                        }
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 4:
                                if ( this.available < 3 )
                                {
                                        // Same rule as cursor 3, but checking slots[7].
                                        if ( slots[7] == 0 )
                                        {
                                                this.lastUpdate = 7;
                                                Dialog dialog = new Dialog();
                                                GameMain.instance.screenManager.show( dialog );
                                        }
                                        else
                                        {
                                                GameMain.instance.farmMap.addWorkshop( 0 );
                                                this.actionReady = true;
                                                this.actionCode = 0;
                                        }
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        case 5:
                                if ( this.available < 1 )
                                {
                                        GameMain.instance.farmMap.addWorkshop( 1 );
                                        this.actionReady = true;
                                        this.actionCode = 0;
                                }
                                else
                                {
                                        this.actionReady = true;
                                        this.actionCode = 18;
                                }
                                break;
                        default:
                                break;
                        }
                }
                else
                {
                        // Too little gold or too few of item 43 gives code 1 and spends nothing.
                        this.actionReady = true;
                        this.actionCode = 1;
                }
        }

        public void decreaseWorkers()
        {
                // The count never drops below 1. The scroll moves back by one with it while there
                // is scroll to undo.
                if ( buttonCount > 1 )
                {
                        buttonCount--;
                        if ( buildingCount > 0 )
                                buildingCount--;
                }
        }

        public void increaseWorkers()
        {
                // The count is capped at farmData.houseCount. Once it passes 5, each step also
                // scrolls the list by one; for example, going from 5 to 6 makes buildingCount 1.
                if ( buttonCount < farmData.houseCount )
                {
                        buttonCount++;
                        if ( buttonCount > 5 )
                                buildingCount++;
                }
        }

        public void drawPopupList( Graphics g )
        {
                // Same slide animation as the other panels. This panel shares buttonImages with
                // the task and stats panels, so it only loads its own images once the previous
                // panel has fully closed and released the array.
                if ( closing )
                {
                        if ( slideOffset >= 0 )
                                slideOffset -= 30;
                        if ( slideOffset <= 0 )
                                buttonImages = null;
                }
                else
                {
                        if ( slideOffset < 240 )
                        {
                                slideOffset += 30;
                                if ( slideOffset >= 240 )
                                        slideOffset = 240;
                        }
                }
                if ( slideOffset > 0 )
                {
                        if ( buttonImages == null )
                        {
                                // Slot 1 is never filled, since this panel draws from slots 0, 2,
                                // 3 and 4 only.
                                buttonImages = new Image[5];
                                try
                                {
                                        buttonImages[0] = Image.createImage( "/pop/dw.png" );
                                        buttonImages[2] = Image.createImage( "/pop/dw1.png" );
                                        buttonImages[3] = Image.createImage( "/pop/dw2.png" );
                                        buttonImages[4] = Image.createImage( "/pop/dw3.png" );
                                        // Each opening resets the picked count to 1 when there is
                                        // at least one house, or 0 when there are none, and clears
                                        // the scroll.
                                        if ( farmData.houseCount > 0 )
                                                buttonCount = 1;
                                        else
                                                buttonCount = 0;
                                        buildingCount = 0;
                                }
                                catch ( IOException e )
                                {
                                }
                        }
                        g.drawImage( buttonImages[0], 560 - slideOffset + offsetX, 104 + offsetY, 24 );

                        // The picked count and farmData.houseCount are drawn side by side in the
                        // header.
                        drawNumber( g, 560 - this.slideOffset - 31 + offsetX, 110 + offsetY, this.buttonCount, 1 );
                        drawNumberText( g, 560 - slideOffset - 20 + offsetX, 110 + offsetY, farmData.houseCount, 1 );

                        // Counts stocked entries seen so far. Starting at -1 makes the first
                        // stocked entry row 0.
                        int slotIndex = -1;

                        for ( int i = 0; i < farmData.stockLevels.length; i++ )
                        {
                                // Entries with a stock level of 0 or less are skipped and take no
                                // row.
                                int stockIndex = indexIfStocked( i );
                                if ( stockIndex >= 0 )
                                {
                                        slotIndex += 1;
                                        // Rows above the scroll offset buildingCount are counted
                                        // but not drawn.
                                        if ( ( slotIndex >= buildingCount ) && ( stockIndex >= 0 ) )
                                        {
                                                // at most six rows are visible
                                                if ( slotIndex > 4 + buildingCount )
                                                        break;

                                                // The icon depends on the stock index: 0 to 4 use
                                                // cropIcons[17] with buttonImages[2], 5 to 7 use
                                                // cropIcons[18] with buttonImages[3], and 8 and up
                                                // use cropIcons[19] with buttonImages[4]. Rows are
                                                // 28 pixels apart.
                                                if ( stockIndex < 5 )
                                                {
                                                        g.drawImage( cropIcons[17], 560 - this.slideOffset - 125 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 3 );
                                                        g.drawImage( this.buttonImages[2], 560 - this.slideOffset - 114 + this.offsetX, 144 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 36 );
                                                }
                                                else
                                                {
                                                        if ( stockIndex < 8 )
                                                        {
                                                                g.drawImage( cropIcons[18], 560 - this.slideOffset - 125 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 3 );
                                                                g.drawImage( this.buttonImages[3], 560 - this.slideOffset - 114 + this.offsetX, 144 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 36 );
                                                        }
                                                        else
                                                        {
                                                                g.drawImage( cropIcons[19], 560 - this.slideOffset - 125 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 3 );
                                                                g.drawImage( this.buttonImages[4], 560 - this.slideOffset - 114 + this.offsetX, 144 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 36 );
                                                        }
                                                }

                                                drawNumber( g, 560 - this.slideOffset - 21 + this.offsetX, 134 + 28 * ( slotIndex - buildingCount ) + this.offsetY, farmData.stockLevels[stockIndex], 1 );
                                                g.setColor( 16711680 );
                                                // A red bar (0xFF0000) whose right edge is fixed and
                                                // whose width is 34 * (100 - level) / 100 in integer
                                                // math. For example, level 75 gives 34 * 25 / 100 =
                                                // 8 pixels, and level 100 gives no bar.
                                                g.fillRect( 560 - this.slideOffset - 74 + 34 - 34 * ( 100 - farmData.stockLevels[stockIndex] ) / 100 + this.offsetX, 136 + 28 * ( slotIndex - buildingCount ) + this.offsetY, 34 * ( 100 - farmData.stockLevels[stockIndex] ) / 100, 3 );
                                        }
                                }
                        }
                        // blank out the unused rows
                        for ( int i = slotIndex; i < 4; i++ )
                        {
                                g.setColor( 70, 11, 8 );
                                g.fillRect( 560 - slideOffset - 80 + offsetX, 123 + 28 * ( i + 1 ) + offsetY, 75, 23 );
                        }
                }
        }

        public int indexIfStocked( int value )
        {
                // There is no bounds check, so value must be a valid index into stockLevels.
                if ( farmData.stockLevels[value] > 0 )
                {
                        return value;
                }

                return -1;
        }

        public void resetSelection()
        {
                // Clears the counters and sets eventDay to -1, so updateTaskProgress returns 0
                // until a new task is set.
                bonusStats = new int[3];
                eventDay = -1;
        }

        public void setTaskType( int qindex )
        {
                this.eventDay = qindex;
                bonusStats = new int[3];
                // Tasks 12 and up record the start year, month and gold. Their deadline and
                // earnings are measured from these values rather than from zero.
                if ( eventDay >= 12 )
                {
                        bonusStats[0] = year;
                        bonusStats[1] = month;
                        bonusStats[2] = gold;
                }
        }

        // type 0 refreshes the description, type 1 records a sale, anything else checks completion
        public int updateTaskProgress( int type, int itemId, int num )
        {
                // A pending acknowledgement is used up by the first type 2 call, which returns 1
                // before any task logic runs.
                if ( pendingAck && type == 2 )
                {
                        pendingAck = false;
                        return 1;
                }
                // With no active task (eventDay -1), every call returns 0.
                if ( eventDay >= 0 )
                {
                        // Description text is always written to descriptions[6].
                        if ( type == 0 )
                                cropTimer = 6;

                        switch ( eventDay )
                        {
                                case 0:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售鸡蛋" + bonusStats[0] + "/3";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 0 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 )
                                                        return 1;
                                        }
                                        break;

                                case 1:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售大母鸡" + bonusStats[0] + "/3";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 17 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 )
                                                        return 1;
                                        }
                                        break;

                                case 2:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售大白菜" + bonusStats[0] + "/3";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 34 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 )
                                                        return 1;
                                        }
                                        break;

                                case 3:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售蛋黄粉" + bonusStats[0] + "/5";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 1 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 5 )
                                                        return 1;
                                        }
                                        break;

                                case 4:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售大母鸡" + bonusStats[0] + "/10,出售鸡蛋" + bonusStats[1] + "/20，出售蛋黄粉" + bonusStats[2] + "/5";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 17 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 0 )
                                                        bonusStats[1] += num;
                                                if ( itemId == 1 )
                                                        bonusStats[2] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 10 && bonusStats[1] >= 20 && bonusStats[2] >= 5 )
                                                        return 1;
                                        }
                                        break;

                                case 5:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售绵羊" + bonusStats[0] + "/3,出售羊毛" + bonusStats[1] + "/10";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 19 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 8 )
                                                        bonusStats[1] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 && bonusStats[1] >= 10 )
                                                        return 1;
                                        }
                                        break;

                                case 6:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售西红柿" + bonusStats[0] + "/8";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 35 )
                                                        bonusStats[0] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 8 )
                                                        return 1;
                                        }
                                        break;

                                case 7:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已收集木头" + bonusStats[0] + "/1" + ",齿轮" + bonusStats[1] + "/1" + ",矿石" + bonusStats[2] + "/1";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 43 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 44 )
                                                        bonusStats[1] += num;
                                                if ( itemId == 45 )
                                                        bonusStats[2] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 1 && bonusStats[1] >= 1 && bonusStats[2] >= 1 )
                                                        return 1;
                                        }
                                        break;

                                case 8:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "已出售奶牛" + bonusStats[0] + "/3" + ",出售牛奶" + bonusStats[1] + "/10";
                                        else if ( type == 1 )
                                        {
                                                if ( itemId == 18 )
                                                        bonusStats[0] += num;
                                                if ( itemId == 4 )
                                                        bonusStats[1] += num;
                                        }
                                        else
                                        {
                                                if ( bonusStats[0] >= 3 && bonusStats[1] >= 10 )
                                                        return 1;
                                        }
                                        break;

                                case 9:
                                // These tasks only write text. They never return 1, and task 10
                                // falls to the default and does nothing.
                                case 11:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "目前您是" + level + "级种植者！";
                                        break;

                                case 12:
                                case 13:
                                        if ( type == 0 )
                                                descriptions[cropTimer] = "" + "截止日期是：" + ( bonusStats[0] + ( bonusStats[1] + ( eventDay - 11 ) * 6 - 1 ) / 12 ) + "年" + ( ( bonusStats[1] + ( eventDay - 11 ) * 6 - 1 ) % 12 + 1 ) + "月" + ( 30 ) + "日,您目前积累的资金是：" + ( gold - bonusStats[2] );
                                        else if ( type == 2 )
                                        {
                                                // deadline passed
                                                if ( ( bonusStats[0] > year && month - bonusStats[1] + 12 > ( eventDay - 11 ) * 6 ) || ( bonusStats[0] == year && month - bonusStats[1] > ( eventDay - 11 ) * 6 ) )
                                                {
                                                        return 2;
                                                }
                                                // The earnings goal is gold gained since the start:
                                                // 30000 for task 12 and 100000 for task 13, each
                                                // returning 1.
                                                if ( eventDay == 12 )
                                                {
                                                        if ( gold - bonusStats[2] >= 30000 )
                                                                return 1;
                                                }
                                                else if ( gold - bonusStats[2] >= 100000 )
                                                        return 1;
                                        }
                                        break;
                                default:
                                        break;
                        }
                }
                // A result of 0 means there is nothing to report, which covers an incomplete task
                // and any type 0 or type 1 call.
                return 0;
        }

        public void drawTaskDescription( Graphics g )
        {
                // The task text in descriptions is rewritten on every frame this panel is drawn,
                // including while it slides.
                updateTaskProgress( 0, 0, 0 );
                if ( closing )
                {
                        if ( slideOffset >= 0 )
                                slideOffset -= 30;
                        if ( slideOffset <= 0 )
                        {
                                buttonImages = null;
                                // Clearing quests on close makes the next opening wrap the text
                                // again, which may be for a different task.
                                quests = null;
                        }
                }
                else
                {
                        if ( slideOffset < 240 )
                        {
                                slideOffset += 30;
                                if ( slideOffset >= 240 )
                                        slideOffset = 240;
                        }
                }
                if ( slideOffset > 0 )
                {
                        if ( buttonImages == null )
                        {
                                buttonImages = new Image[2];
                                try
                                {
                                        buttonImages[0] = Image.createImage( "/pop/rw.png" );
                                }
                                catch ( IOException e )
                                {
                                }
                        }
                        g.drawImage( buttonImages[0], 560 - slideOffset + popupX, 104 + hudOffset, 24 );
                        // Text appears only once the panel is fully open and a task is set.
                        if ( eventDay >= 0 && slideOffset == 240 )
                        {
                                g.setColor( 16777215 );
                                g.drawString( titles[eventDay], 560 - slideOffset - 64 + popupX, 127 + hudOffset, 17 );
                                if ( quests == null )
                                {
                                        // The gift text is wrapped to 115 pixels once per opening.
                                        // The ticker starts 30 pixels in, and questCount stores
                                        // its text width.
                                        quests = TextWrapper.wrap( giftTexts[eventDay], GameConstants.DEFAULT_FONT, 115, "" );
                                        questIndex = 30;
                                        questCount = GameConstants.DEFAULT_FONT.stringWidth( taskTexts[eventDay] );
                                }
                                for ( int i = 0; i < quests.size(); i++ )
                                        g.drawString( (String) quests.elementAt( i ), 560 - slideOffset - 122 + popupX, 168 + GameConstants.FONT_HEIGHT * i + hudOffset, 20 );
                                // scrolling ticker line
                                g.setClip( 195 + popupX, 0, 118, 240 );
                                // The clip limits the ticker to a 118-pixel-wide strip. Its x
                                // position is 272 - questIndex when fully open, so it moves left
                                // as questIndex grows.
                                g.drawString( taskTexts[eventDay], 560 - slideOffset - questIndex + popupX, 254 + hudOffset, 20 );
                                // The clip is reset to the full 320 by 240 area so later drawing
                                // is not cut off.
                                g.setClip( 0, 0, 320, 240 );
                                // The ticker moves 2 pixels per frame and restarts at 0 after
                                // questCount + 140. For example, a text 200 pixels wide restarts
                                // after reaching 340.
                                questIndex += 2;
                                if ( questIndex > questCount + 140 )
                                        questIndex = 0;
                        }
                }
        }

        public void drawFarmStats( Graphics g )
        {
                if ( closing )
                {
                        if ( slideOffset >= 0 )
                                slideOffset -= 30;
                        if ( slideOffset <= 0 )
                                buttonImages = null;
                }
                else
                {
                        if ( slideOffset < 240 )
                        {
                                slideOffset += 30;
                                if ( slideOffset >= 240 )
                                        slideOffset = 240;
                        }
                }
                if ( slideOffset > 0 )
                {
                        if ( buttonImages == null )
                        {
                                buttonImages = new Image[2];
                                try
                                {
                                        buttonImages[0] = Image.createImage( "/pop/zt.png" );
                                        buttonImages[1] = Image.createImage( "/touxiang/touxiang0.png" );
                                }
                                catch ( IOException e )
                                {
                                }
                        }
                        // Draws the values in rows 19 pixels apart. Tool and animal levels are
                        // shown scaled; for example, toolLevel 2 shows as 2 * 5 = 10 out of 4 * 5
                        // = 20.
                        g.drawImage( buttonImages[0], 560 - slideOffset, 98 + cellPadding, 24 );
                        drawNumber( g, 560 - slideOffset + this.cellSize2 - 117, 110 + cellPadding, farmData.experience, 1 );

                        g.drawImage( iconImages[10], 560 - this.slideOffset + this.cellSize2 - 117, 111 + this.cellPadding, 20 );
                        drawNumberText( g, 560 - this.slideOffset + this.cellSize2 - 110, 110 + this.cellPadding, farmData.experienceMax, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.cellSize2 - 127, 129 + this.cellPadding, this.gold, 1 );
                        drawNumber( g, 560 - this.slideOffset + this.cellSize2 - 117, 148 + this.cellPadding, farmData.toolLevel * this.gridCols, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.cellSize2 - 108, 148 + this.cellPadding, this.maxTools2 * this.gridCols, 1 );
                        drawNumber( g, 560 - this.slideOffset + this.cellSize2 - 117, 167 + this.cellPadding, farmData.animalLevel * this.hungerMax, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.cellSize2 - 108, 167 + this.cellPadding, this.animalLimit * this.hungerMax, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.cellSize2 - 127, 186 + this.cellPadding, farmData.houseCount, 1 );
                        drawNumberText( g, 560 - this.slideOffset + this.cellSize2 - 127, 205 + this.cellPadding, farmData.workerCount, 1 );
                        // The portrait slides in from the left, reaching x 0 when fully open.
                        // Anchor 36 is BOTTOM | LEFT, placing it on the bottom edge.
                        g.drawImage( buttonImages[1], -240 + this.slideOffset, 240, 36 );
                }
        }

        public void drawConfirmDialog( Graphics g )
        {
                // Draws a frame first, then the prompt chosen by barWidth.
                paintFrame( g, 0, 80, 80, 240 );
                g.setColor( 255, 255, 255 );
                // long prompts are split over two lines
                if ( GameConstants.DEFAULT_FONT.stringWidth( this.confirmPrompts[this.barWidth] ) >= 158 * 2 )
                {
                        g.drawString( this.confirmPrompts[this.barWidth].substring( 0, this.confirmPrompts[this.barWidth].length() / 2 ), 160, 90, 17 );

                        g.drawString( this.confirmPrompts[this.barWidth].substring( this.confirmPrompts[this.barWidth].length() / 2 ), 160, 115, 17 );
                }
                else
                {
                        g.drawString( this.confirmPrompts[this.barWidth], 160, 95, 17 );
                }

                // The two option labels are drawn at opposite sides, anchored bottom-left (36) and
                // bottom-right (40).
                g.drawString( "是", 85, 155, 36 );
                g.drawString( "否", 235, 155, 40 );
        }

        public void loadNumberImages()
        {
                try
                {
                        // Loads /pb/1.png to /pb/3.png into cropImages. Any exception is
                        // swallowed, leaving the unloaded entries null.
                        this.cropImages = new Image[3];
                        for ( int i = 0; i < this.cropImages.length; i++ )
                        {
                                this.cropImages[i] = Image.createImage( new StringBuffer().append( "/pb/" ).append( i + 1 ).append( ".png" ).toString() );
                        }
                }
                catch ( Exception e )
                {
                }
        }

        public void resetScroll()
        {
                // Only when dayCount is 0 is menuY moved to -10000, well outside the
                // 240-pixel-high area the other draw calls here use.
                if ( dayCount == 0 )
                        this.menuY = -10000;
        }
}
