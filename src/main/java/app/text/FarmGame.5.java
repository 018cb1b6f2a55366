/*
 * Runs a farm game's status bar, in-game clock, mail box and slide-up pop menu on top of the
 * shared GameData in canvas and the GameScreens singleton. tickClock advances the calendar that
 * drawHud shows and that addMail stamps on each new mail. drawMailPanel animates and draws the
 * mail list and its detail popup, while scrollUp2, scrollDown and deleteSelectedMail change the
 * selection and the popup state it reads. slideMenu, drawPopMenu and the stepping methods share
 * menuY, cropCount and accumulator to drive the pop menu. Mail, frame and pop images load on first
 * draw, but loadStatusBar must run before drawHud.
 */
package app.text;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import data.GameData;
import sprite.AnimatedSprite;
import util.StringUtils;

public class FarmGame {

    /**
     * Shared game data: inventory containers 0 and 1, plus the stored and capacity pair that
     * drawHud shows and consumable items refill.
     */
    public GameData canvas;
    int rowCount = 11;
    public boolean tipVisible;
    public int tipIndex;
    Image[] allImages;
    Image[] buttonImages;
    /** Glyph strip; index 10 is the separator drawn between two numbers. */
    Image[] arrowIcons;
    public int stageCount = 3;
    public int remainingCount = 9;
    public boolean flagRaised = false;
    public int day2 = 0;
    public boolean statusFlag;
    public static final byte KIND_BUILDING = 8;
    public static final byte KIND_EXTRA = 10;
    public static final byte KIND_HIGH = 11;
    /** Horizontal offsets for the pulsing page arrows of the pop menu. */
    int[] arrowOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    int arrowFrame;
    public Hashtable lookupTable;
    int emptySlots;
    public int bonusScore;
    /** True while the mail panel slides out. */
    public boolean closing;
    /** Slide offset of the mail panel (0 hidden, 208 fully shown). */
    public int bounty;
    /**
     * Cursor in the inventory grid; with gridCols columns the slot index is cursorRow * gridCols +
     * cursorCol.
     */
    int cursorRow;
    public int gridCols = 5;
    public int cursorCol;
    /** True while items are being moved from one container to another. */
    public boolean storing;
    /**
     * 0 while no transfer is open and 1 once one is; transferStep is 1 while awaiting the commit
     * and 2 after it.
     */
    public int transferState;
    public int transferStep;
    public int transferAmount = 1;
    /**
     * Stack count of the chosen item at the moment the transfer opened.
     */
    public int transferMax;
    int todoOpenY = -67;
    public int selectedItem;
    /** Status bar background. */
    Image[] buttonImages2;
    AnimatedSprite config;
    /** Calendar: year, month, day, hour and minute. */
    int baseYear = 2010;
    /**
     * Month, 1 to 12; tickClock and advanceDay wrap it back to 1 and raise baseYear.
     */
    int season = 3;
    /**
     * Day of month, 1 to 30, so every month has 30 days.
     */
    int bonusStep = 1;
    /**
     * Hour, 0 to 23; advanceDay resets it to 7.
     */
    int bonusLimit = 7;
    /**
     * Minute, 0 to 59, stepped once per 20 tickClock calls.
     */
    int bonusFlag = 1;
    int tryCount;
    /**
     * tickClock calls since the last minute step, 0 to 19.
     */
    int frameCounter;
    /**
     * Set together with event stage 4 at a month change.
     */
    boolean eventPending;
    Image[] mailImages;
    /**
     * Inset of the mail panel from both edges of the 176-pixel-wide area; drawMailPanel derives
     * all panel geometry from this, marginY and boxHeight.
     */
    int marginX = 5;
    int marginY = 45;
    int boxHeight = 115;
    /** Half height of the mail detail popup. */
    int anchorX;
    /** Height of the mail scroll bar thumb. */
    int anchorY;
    /**
     * Top row of the three-row mail window; selectedIndex is the chosen mail, both indexes into
     * mailList.
     */
    public int firstVisibleRow;
    public int selectedIndex;
    /** Mail detail popup phase: 0 closed, 1 opening, 2 open, 3 closing. */
    public int mailDlgSt;
    /** Received mail, newest first. */
    Vector mailList = new Vector<>();
    /** Word-wrapped text of the mail shown in the detail popup. */
    Vector mailLines;
    /**
     * Set by addMail; drawMessage shows its sprite while this stays set.
     */
    public boolean hasNewMail;
    Image[] dayFrameImages;
    public int extraValue;
    /**
     * 0 to 70, raised by drawMessage and lowered by drawPopMenu in steps of 5.
     */
    public int caseIndex;
    Image[] iconImages;
    /**
     * Highlighted row on the current pop menu page.
     */
    public int accumulator;
    /**
     * Pop menu page, 0 or 1.
     */
    public int cropCount;
    /**
     * Rows per pop menu page.
     */
    public int maxAnimals = 5;
    /**
     * How far the pop menu has slid up, 0 to 101.
     */
    public int menuY;
    public int idleTimer;
    /**
     * Phase of the highlight pulse; pulseDown gives its direction.
     */
    int pauseTicks;
    boolean pulseDown;
    public int eggCount;
    /**
     * 0 to 2, changed by nextPage and previousPage.
     */
    int milkCount;
    /**
     * Cleared to -1 at the start of each new day.
     */
    public int equippedSlot = -1;
    int armY = -60;
    public int choice = -1;
    /**
     * While set, drawPopMenu shows only the confirm dialog; eventStage selects its step.
     */
    public boolean eventActive;
    public int eventStage;
    int offsetY;
    int offsetX;
    Vector itemList;
    String text;
    /**
     * While set, tickClock does not advance the clock.
     */
    public boolean busy;
    int counter;
    int[][] animalStats = new int[3][7];

    /**
     * Acts on the inventory slot under the cursor in container 0 (row 2, column 3 with 5 columns
     * gives slot 13). Storing mode is tried first, then sheepStats 2, and only otherwise are items
     * consumed; each earlier branch returns before the next is tried.
     */
    public void useSelectedItem() {
        if (storing) {
            int itemId = canvas.getItemAt(0, cursorRow * gridCols + cursorCol, false);
            // The first call on a filled slot opens a transfer with amount 0 and the stack count
            // as maximum; a later call commits only once transferAmount is above 0.
            if (transferState == 0 && itemId >= 0) {
                transferState = 1;
                transferStep = 1;
                transferAmount = 0;
                transferMax = canvas.getItemCount(0, itemId);
            } else if (transferState == 1 && transferStep == 1 && transferAmount > 0) {
                transferStep = 2;
                // Adding to container 1 before removing from container 0 moves exactly
                // transferAmount units, and transferStep 2 keeps a further call from repeating the
                // move, since the commit branch needs step 1.
                canvas.addItem(1, itemId, transferAmount);
                canvas.removeItem(0, itemId, transferAmount);
            }
            return;
        }
        if (GameScreens.instance.sheepStats == 2) {
            selectedItem = canvas.getItemAt(0, cursorRow * gridCols + cursorCol, false);
            // Only items 46 to 54 are accepted here, and only while remainingCount is above 0; in
            // every other case a tip is raised instead of the event.
            if (selectedItem >= 46 && selectedItem <= 54) {
                if (remainingCount > 0) {
                    eventActive = true;
                    eventStage = 1;
                } else {
                    tipVisible = true;
                    tipIndex = 68;
                }
            } else {
                tipVisible = true;
                tipIndex = 35;
            }
            return;
        }
        int itemId = canvas.getItemAt(0, cursorRow * gridCols + cursorCol, false);
        // Item ids outside 12 to 16 fall through with no effect and no tip.
        if (itemId >= 12 && itemId <= 16) {
            canvas.removeItem(0, itemId, 1);
            // Items 12 to 16 restore a growing share of the maximum
            if (itemId == 12) {
                // Integer arithmetic truncates: with capacity 95, item 12 adds 95 * 10 / 100 = 9.
                canvas.stored += canvas.capacity * 10 / 100;
            } else if (itemId == 13) {
                canvas.stored += canvas.capacity * 30 / 100;
            } else if (itemId == 14) {
                canvas.stored += canvas.capacity * 50 / 100;
            } else if (itemId == 15) {
                canvas.stored += canvas.capacity * 80 / 100;
            } else {
                canvas.stored += canvas.capacity * 100 / 100;
            }
            // Clamp so a refill never lifts stored above capacity: stored 120 of 150 plus item
            // 13's 45 gives 165, cut to 150.
            if (canvas.stored > canvas.capacity) {
                canvas.stored = canvas.capacity;
            }
            tipVisible = true;
            tipIndex = 64;
        }
    }

    /**
     * drawHud draws buttonImages2[0], so this must run before the first drawHud; a load failure is
     * printed and the entry stays null.
     */
    public void loadStatusBar() {
        try {
            buttonImages2 = new Image[1];
            buttonImages2[0] = Image.createImage("/statu/zhuangtaitiao.png");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /** Returns the kind (0, 1 or 2) of the given day of the current month. */
    public int getDayType(int day) {
        // Each month lists some days that get one kind, while every other day gets another. Months
        // 1 and 12 give 0 on listed days and 2 otherwise; month 2 gives 0 on listed days, 1 on
        // days 29 and 30 and 2 otherwise; months 3 to 8 give 1 on listed days and 0 otherwise;
        // months 9 to 11 give 0 on listed days and 1 otherwise. A season outside 1 to 12 gives 0.
        int type = 0;
        switch (season) {
            case 1:
                if (day != 4 && day != 5 && day != 11 && day != 19 && day != 25 && day != 26) {
                    type = 2;
                    break;
                }
                type = 0;
                break;
            case 2:
                if (day != 1 && day != 2 && day != 13 && day != 14 && day != 22 && day != 27 && day != 28) {
                    if (day != 29 && day != 30) {
                        type = 2;
                        break;
                    }
                    type = 1;
                    break;
                }
                type = 0;
                break;
            case 3:
                if (day != 2 && day != 7 && day != 8 && day != 16 && day != 17 && day != 18 && day != 26) {
                    type = 0;
                    break;
                }
                type = 1;
                break;
            case 4:
                if (day != 1 && day != 2 && day != 10 && day != 16 && day != 17 && day != 22 && day != 25 && day != 30) {
                    type = 0;
                    break;
                }
                type = 1;
                break;
            case 5:
                if (day != 7 && day != 10 && day != 12 && day != 13 && day != 19 && day != 24 && day != 25) {
                    type = 0;
                    break;
                }
                type = 1;
                break;
            case 6:
                if (day != 5 && day != 6 && day != 14 && day != 23) {
                    type = 0;
                    break;
                }
                type = 1;
                break;
            case 7:
                if (day != 1 && day != 10 && day != 21) {
                    type = 0;
                    break;
                }
                type = 1;
                break;
            case 8:
                if (day != 9 && day != 23 && day != 29 && day != 30) {
                    type = 0;
                    break;
                }
                type = 1;
                break;
            case 9:
                if (day != 6 && day != 7 && day != 12 && day != 13 && day != 20 && day != 21 && day != 30) {
                    type = 1;
                    break;
                }
                type = 0;
                break;
            case 10:
                if (day != 1 && day != 2 && day != 10 && day != 19 && day != 29 && day != 30) {
                    type = 1;
                    break;
                }
                type = 0;
                break;
            case 11:
                if (day != 5 && day != 12 && day != 20 && day != 29 && day != 30) {
                    type = 1;
                    break;
                }
                type = 0;
                break;
            case 12:
                if (day != 6 && day != 16 && day != 17 && day != 18 && day != 19 && day != 29) {
                    type = 2;
                    break;
                }
                type = 0;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Draws money, stored over capacity with a fill bar, and the date and time. Month, day and
     * hour below 10 get a 0 digit 7 pixels to the left, and the minute a 0 digit before it, so
     * each takes two digits. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    public void drawHud(Graphics graphics) {
        graphics.drawImage(buttonImages2[0], 0, 0, 20);
        graphics.drawImage(allImages[2], 39, 23, 17);
        drawNumber(graphics, 48, 26, GameScreens.instance.player.money, 0);
        drawNumberRtl(graphics, 64, 6, canvas.stored, 1);
        graphics.drawImage(arrowIcons[10], 64, 6, 20);
        drawNumber(graphics, 71, 6, canvas.capacity, 1);
        graphics.setColor(255, 168, 0);
        // The bar scales to 40 pixels: stored 75 of capacity 150 gives 40 * 75 / 150 = 20.
        // Multiplying before dividing keeps integer precision; capacity must be nonzero.
        graphics.fillRect(49, 15, (40 * canvas.stored) / canvas.capacity, 4);
        drawNumberRtl(graphics, 129, 6, baseYear, 0);
        if (season > 9) {
            drawNumberRtl(graphics, 151, 6, season, 0);
        } else {
            drawNumberRtl(graphics, 144, 6, 0, 0);
            drawNumberRtl(graphics, 151, 6, season, 0);
        }
        if (bonusStep > 9) {
            drawNumberRtl(graphics, 172, 6, bonusStep, 0);
        } else {
            drawNumberRtl(graphics, 165, 6, 0, 0);
            drawNumberRtl(graphics, 172, 6, bonusStep, 0);
        }
        if (bonusLimit > 9) {
            drawNumberRtl(graphics, 151, 26, bonusLimit, 0);
        } else {
            drawNumberRtl(graphics, 144, 26, 0, 0);
            drawNumberRtl(graphics, 151, 26, bonusLimit, 0);
        }
        if (bonusFlag > 9) {
            drawNumber(graphics, 156, 26, bonusFlag, 0);
        } else {
            drawNumber(graphics, 156, 26, 0, 0);
            drawNumber(graphics, 163, 26, bonusFlag, 0);
        }
    }

    /**
     * Advances the calendar by one minute every 20 calls, carrying minute 59 into the hour, hour
     * 23 into the day, day 30 into the month and month 12 into the year. At 23:59 on day 30 of
     * month 12, the 20th call gives 00:00 on day 1 of month 1 of the next year. Nothing moves
     * while busy is set.
     */
    public void tickClock() {
        if (busy) {
            return;
        }
        frameCounter++;
        if (frameCounter >= 20) {
            frameCounter = 0;
            bonusFlag++;
            if (bonusFlag > 59) {
                bonusFlag = 0;
                bonusLimit++;
                if (bonusLimit > 23) {
                    bonusLimit = 0;
                    bonusStep++;
                    // Each new day clears equippedSlot.
                    equippedSlot = -1;
                    if (bonusStep > 30) {
                        bonusStep = 1;
                        season++;
                        if (season > 12) {
                            season = 1;
                            baseYear++;
                        }
                        // On a month change with sheepStats 1 and choice 12 or 13, a result of 2
                        // from updateTask(2, 0, 0) starts event stage 4 and sets eventPending.
                        if (GameScreens.instance.sheepStats == 1) {
                            if (choice == 12 && updateTask(2, 0, 0) == 2) {
                                eventActive = true;
                                eventStage = 4;
                                eventPending = true;
                            }
                            if (choice == 13 && updateTask(2, 0, 0) == 2) {
                                eventActive = true;
                                eventStage = 4;
                                eventPending = true;
                            }
                        }
                    }
                }
            }
            // Checked on every minute step, not only at a month change; moving day2 from 103 to
            // 104 means it fires at most once.
            if (GameScreens.instance.sheepStats == 1 && choice == 13 && day2 == 103 && updateTask(2, 0, 0) == 1) {
                day2 = 104;
                flagRaised = true;
            }
        }
    }

    /**
     * Jumps to 07:01 of the next day, with the same month and year carry as tickClock, clears
     * equippedSlot and refills stored to capacity. It does not run tickClock's month-change event
     * checks.
     */
    public void advanceDay() {
        bonusLimit = 7;
        bonusFlag = 1;
        bonusStep++;
        equippedSlot = -1;
        if (bonusStep > 30) {
            bonusStep = 1;
            season++;
            if (season > 12) {
                season = 1;
                baseYear++;
            }
        }
        canvas.stored = canvas.capacity;
    }

    /**
     * Loads 19 images numbered from 1; on the first failure the catch prints it and the later
     * entries stay null. drawMailPanel calls this when mailImages is null.
     */
    public void loadMailImages() {
        try {
            mailImages = new Image[19];
            for (int i = 0; i < 19; i++) {
                mailImages[i] = Image.createImage("/youjian/yj" + (i + 1) + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the quantity of the entry at index, ignoring indexes past the end. drawMailPanel passes
     * 1 to mark a mail opened once its popup is fully open.
     */
    public void setMailFlag(int index, int quantity) {
        if (mailList.size() > index) {
            MailEntry mailEntry = (MailEntry) this.mailList.elementAt(index);
            mailEntry.quantity = quantity;
            mailList.setElementAt(mailEntry, index);
        }
    }

    /**
     * Stamps the mail with the current year, month and day and puts it at the front. The new entry
     * is appended, each entry is then copied one slot down from the end, and slot 0 is
     * overwritten. With [A, B] the steps give [A, B, N], [A, B, B], [A, A, B] and [N, A, B].
     */
    public void addMail(String label, int quantity, int important) {
        hasNewMail = true;
        MailEntry mailEntry = new MailEntry();
        mailEntry.label = label;
        mailEntry.quantity = quantity;
        mailEntry.important = important;
        mailEntry.index = baseYear;
        mailEntry.level = season;
        mailEntry.day = bonusStep;
        mailList.addElement(mailEntry);
        // Shift all entries down so the new one goes first
        for (int size = mailList.size() - 2; size >= 0; size--) {
            MailEntry mailEntry2 = (MailEntry) mailList.elementAt(size);
            mailList.setElementAt(mailEntry2, size + 1);
        }
        mailList.setElementAt(mailEntry, 0);
        // When the new size leaves remainder 2 after division by 3 (2, 5, 8 and so on), the new
        // mail is marked important whatever the argument was.
        if (mailList.size() % 3 == 2) {
            mailEntry.important = 1;
        }
    }

    /**
     * Animates and draws the mail list, then the detail popup over it. Every panel y is offset by
     * bounty - 208, so at bounty 0 the panel sits 208 pixels above its place and it slides down 30
     * pixels per frame. The popup state changes happen inside this method, so it must be called
     * every frame for an animation to finish.
     */
    public void drawMailPanel(Graphics graphics) {
        if (mailImages == null) {
            loadMailImages();
        }
        if (closing) {
            // Closing steps by 30 while bounty is not negative, so from 208 it stops at -2 after
            // seven frames; emptySlots and bonusScore are cleared on each closing frame.
            if (bounty >= 0) {
                bounty -= 30;
                emptySlots = 0;
                bonusScore = 0;
            }
        } else {
            if (bounty < 208) {
                bounty += 30;
                if (bounty >= 208) {
                    bounty = 208;
                }
            }
        }
        graphics.setColor(255, 252, 236);
        // Border tiles are 10 pixels: the top and bottom edges use image 5, the sides use image 4,
        // and images 0 to 3 fill the corners with anchors TOP|LEFT (20), TOP|RIGHT (24),
        // BOTTOM|LEFT (36) and BOTTOM|RIGHT (40).
        graphics.fillRect(marginX, (-208) + bounty + marginY, 176 - (marginX * 2), boxHeight);
        graphics.setColor(239, 226, 164);
        // Four 1-pixel rules 22 pixels apart, starting 25 below the top, frame the three visible
        // rows.
        for (int i = 0; i < 4; i++) {
            graphics.fillRect(marginX, (marginY + 25 + 22 * i) - 208 + bounty,
                    176 - (marginX * 2), 1);
        }
        for (int i2 = 0; i2 < (176 - (marginX * 2)) / 10; i2++) {
            graphics.drawImage(mailImages[5], (i2 * 10) + marginX,
                    marginY - 208 + bounty, 20);
            graphics.drawImage(mailImages[5], (i2 * 10) + marginX,
                    marginY - 208 + bounty + boxHeight, 36);
        }
        for (int i3 = 0; i3 < boxHeight / 10; i3++) {
            graphics.drawImage(mailImages[4], marginX, marginY - 208 + bounty
                    + (i3 * 10), 20);
            graphics.drawImage(mailImages[4], 176 - marginX, marginY - 208
                    + bounty + (i3 * 10), 24);
        }
        graphics.drawImage(mailImages[0], marginX, marginY - 208 + bounty, 20);
        graphics.drawImage(mailImages[1], 176 - marginX,
                marginY - 208 + bounty, 24);
        graphics.drawImage(mailImages[2], marginX, marginY - 208 + bounty
                + boxHeight, 36);
        graphics.drawImage(mailImages[3], 176 - marginX, marginY - 208
                + bounty + boxHeight, 40);
        graphics.drawImage(mailImages[6], marginX + 17, marginY - 208
                + bounty + 25, 36);
        // Shows the selected position and the total, with image 10 of buttonImages between them.
        if (mailList.size() > 0) {
            drawNumberRtl(graphics, (176 - marginX) - 37, marginY - 208
                    + bounty + 12, selectedIndex + 1, 0);
            graphics.drawImage(buttonImages[10], (176 - marginX) - 37, marginY
                    - 208 + bounty + 12, 20);
            drawNumber(graphics, (176 - marginX) - 37 + 8, marginY - 208
                    + bounty + 12, mailList.size(), 0);
        }
        // Only the three rows from firstVisibleRow are drawn; the selected row gets a filled
        // background and white text.
        for (int i4 = this.firstVisibleRow; i4 < this.firstVisibleRow + 3; i4++) {
            if (i4 < mailList.size()) {
                if (selectedIndex == i4) {
                    graphics.setColor(128, 81, 65);
                    graphics.fillRect(
                            marginX + 10,
                            (25 + marginY + 22
                                    * (i4 - this.firstVisibleRow))
                                    - 208 + bounty,
                            (176 - (marginX * 2)) - 20, 22);
                    graphics.setColor(255, 255, 255);
                } else {
                    graphics.setColor(128, 81, 65);
                }
                MailEntry mailEntry = (MailEntry) mailList.elementAt(i4);
                // Read mail from an earlier day gets its own icons
                if (mailEntry.quantity == 1
                        && (baseYear != mailEntry.index
                        || baseYear == mailEntry.index
                        && season != mailEntry.level || baseYear == mailEntry.index
                        && season == mailEntry.level
                        && bonusStep != mailEntry.day)) {
                    // The condition amounts to the stamp's year, month or day differing from
                    // today. Unread mail and mail read today use images 7 or 8 and 11 or 12,
                    // picked by quantity.
                    graphics.drawImage(mailImages[10], marginX + 10, marginY
                            + 36 + ((i4 - this.firstVisibleRow) * 22) - 208
                            + bounty, 6);
                    graphics.drawImage(mailImages[14], (176 - marginX) - 18,
                            marginY + 36 + ((i4 - this.firstVisibleRow) * 22)
                                    - 208 + bounty, 10);
                } else {
                    graphics.drawImage(mailImages[7 + mailEntry.quantity],
                            marginX + 10, marginY + 36
                                    + ((i4 - this.firstVisibleRow) * 22) - 208
                                    + bounty, 6);
                    graphics.drawImage(mailImages[11 + mailEntry.quantity],
                            (176 - marginX) - 18, marginY + 36
                                    + ((i4 - this.firstVisibleRow) * 22) - 208
                                    + bounty, 10);
                }
                if (mailEntry.important == 1) {
                    graphics.drawImage(mailImages[18], marginX + 17, marginY
                            + 36 + ((i4 - this.firstVisibleRow) * 22) - 208
                            + bounty, 6);
                }
                // Labels over 6 characters are cut to their first 5 plus "...", so a 7-character
                // label shows 5 characters and the dots; anchor 36 is BOTTOM|LEFT.
                if (mailEntry.label.length() > 6) {
                    graphics.drawString(
                            mailEntry.label.substring(0, 5) + "...", marginX
                                    + 32, marginY + 47
                                    + ((i4 - this.firstVisibleRow) * 22) - 208
                                    + bounty, 36);
                } else {
                    graphics.drawString(mailEntry.label, marginX + 32, marginY
                            + 47 + ((i4 - this.firstVisibleRow) * 22) - 208
                            + bounty, 36);
                }
            }
        }
        graphics.setColor(255, 120, 0);
        graphics.fillRect((176 - marginX) - 14, marginY + 7 - 208 + bounty, 10,
                boxHeight - 15);
        graphics.setColor(106, 22, 30);
        graphics.drawRect((176 - marginX) - 14, marginY + 7 - 208 + bounty, 10,
                boxHeight - 15);
        if (mailList.size() > 1) {
            // Thumb height is the 100-pixel track divided by the mail count, and its top moves by
            // the same share per index: with 4 mails the thumb is 25 tall and mail 2 puts it 50
            // pixels down. It is drawn only for two or more mails.
            this.anchorY = (boxHeight - 15) / mailList.size();
            graphics.setColor(252, 255, 0);
            graphics.fillRect((176 - marginX) - 14, marginY + 7 - 208
                    + bounty + (((boxHeight - 15) * selectedIndex) / mailList.size()),
                    10, this.anchorY);
            graphics.setColor(106, 22, 30);
            graphics.drawRect((176 - marginX) - 14, marginY + 7 - 208 + bounty
                    + (((boxHeight - 15) * selectedIndex) / mailList.size()), 10,
                    this.anchorY);
        }
        // The popup is a full-width band from 104 - anchorX to 104 + anchorX, edged with image 5
        // tiles.
        if (mailDlgSt > 0) {
            graphics.setColor(255, 252, 236);
            graphics.fillRect(0, 104 - this.anchorX, 176, this.anchorX * 2);
            for (int i5 = 0; i5 < 18; i5++) {
                graphics.drawImage(mailImages[5], i5 * 10, 104 - this.anchorX,
                        20);
                graphics.drawImage(mailImages[5], i5 * 10, 104 + this.anchorX,
                        36);
            }
            // Content is drawn only while fully open; mailLines is wrapped once to 156 pixels and
            // kept until the popup closes.
            if (mailDlgSt == 2) {
                MailEntry mailEntry2 = (MailEntry) mailList.elementAt(selectedIndex);
                graphics.drawImage(mailImages[7 + mailEntry2.quantity], 20,
                        (104 - this.anchorX) + 28, 40);
                graphics.drawImage(mailImages[11 + mailEntry2.quantity], 21,
                        (104 - this.anchorX) + 28, 36);
                if (this.mailLines == null) {
                    this.mailLines = StringUtils.wrap(mailEntry2.label,
                            GameConfig.font, 156, "");
                }
                graphics.setColor(128, 81, 65);
                for (int i6 = 0; i6 < this.mailLines.size(); i6++) {
                    graphics.drawString((String) this.mailLines.elementAt(i6), 10,
                            (104 - this.anchorX) + 32 + 20 * i6, 20);
                }
                // The stamp reads year, month and day, with images 15, 16 and 17 after each number
                // and a 0 digit before a month or day below 10.
                drawNumberRtl(graphics, 105, (104 + this.anchorX) - 23,
                        mailEntry2.index, 0);
                graphics.drawImage(mailImages[15], 106, (104 + this.anchorX) - 23, 20);
                if (mailEntry2.level > 9) {
                    drawNumberRtl(graphics, 137, (104 + this.anchorX) - 23,
                            mailEntry2.level, 0);
                } else {
                    drawNumberRtl(graphics, 130, (104 + this.anchorX) - 23, 0, 0);
                    drawNumberRtl(graphics, 137, (104 + this.anchorX) - 23,
                            mailEntry2.level, 0);
                }
                graphics.drawImage(mailImages[16], 138,
                        (104 + this.anchorX) - 23, 20);
                if (mailEntry2.day > 9) {
                    drawNumberRtl(graphics, 165, (104 + this.anchorX) - 23,
                            mailEntry2.day, 0);
                } else {
                    drawNumberRtl(graphics, 158, (104 + this.anchorX) - 23, 0, 0);
                    drawNumberRtl(graphics, 165, (104 + this.anchorX) - 23,
                            mailEntry2.day, 0);
                }
                graphics.drawImage(mailImages[17], 166,
                        (104 + this.anchorX) - 23, 20);
            }
            // Opening grows anchorX by 10 per frame up to 60, six frames from 0; on the frame it
            // reaches 60 the popup counts as open and the mail is marked read.
            if (mailDlgSt == 1) {
                if (this.anchorX < 60) {
                    this.anchorX += 10;
                } else {
                    mailDlgSt = 2;
                    setMailFlag(selectedIndex, 1);
                }
            }
            // Closing shrinks anchorX by 10 per frame; at 0 the popup is gone and mailLines is
            // dropped, so the next mail opened is wrapped afresh.
            if (mailDlgSt == 3) {
                int i7 = this.anchorX;
                if (i7 > 0) {
                    this.anchorX = i7 - 10;
                } else {
                    mailDlgSt = 0;
                    this.mailLines = null;
                }
            }
        }
    }

    /**
     * Moves the selection up one mail, and moves the window up too whenever it is not already at
     * the top: selected 4 with first row 2 becomes 3 with first row 1.
     */
    public void scrollUp2() {
        if (selectedIndex > 0) {
            selectedIndex--;
            if (firstVisibleRow > 0) {
                firstVisibleRow--;
            }
        }
    }

    /**
     * Moves the selection down within the list; past index 2, each step also moves the three-row
     * window, so selecting mail 3 shows rows 1 to 3.
     */
    public void scrollDown() {
        if (selectedIndex < mailList.size() - 1) {
            selectedIndex++;
            if (selectedIndex > 2) {
                firstVisibleRow++;
            }
        }
    }

    /**
     * A two-step action driven by mailDlgSt: with the popup closed and mail present, a call starts
     * opening it, and a call while it is fully open removes that mail and starts closing. Calls
     * during either animation do nothing, and because the closed check sets state 1 first, one
     * call cannot both open and remove.
     */
    public void deleteSelectedMail() {
        if (mailDlgSt == 0 && mailList.size() > 0) {
            mailDlgSt = 1;
        }
        if (mailDlgSt == 2) {
            mailList.removeElementAt(selectedIndex);
            mailDlgSt = 3;
            // Stepping back keeps the selection inside the list when the last mail is removed;
            // firstVisibleRow is left unchanged.
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        }
    }

    /**
     * Loads six frame images numbered from 1; a failure is swallowed and leaves the rest of the
     * array null.
     */
    public void loadDayFrames() {
        try {
            dayFrameImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                dayFrameImages[i] = Image.createImage("/day/kuang" + (i + 1) + ".png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws a dark filled box with the same tile border as the mail panel: left inset i mirrored
     * on the right of the 176-pixel width, top i2 and height i3. Every y adds i4 - 208, so i4
     * slides the box in the way bounty slides the mail panel. Images load on first use.
     */
    public void drawFrame(Graphics g, int i, int i2, int i3, int i4) {
        if (dayFrameImages == null) {
            loadDayFrames();
        }
        g.setColor(70, 11, 8);
        g.fillRect(i, i2 + i4 - 208, 176 - (i * 2), i3);
        for (int i5 = 0; i5 < (176 - (i * 2)) / 10; i5++) {
            g.drawImage(dayFrameImages[5], i + (i5 * 10), i2 + i4 - 208, 20);
            g.drawImage(dayFrameImages[5], i + (i5 * 10), (i2 + i3) + i4 - 208, 36);
        }
        for (int i6 = 0; i6 < i3 / 10; i6++) {
            g.drawImage(dayFrameImages[4], i, i2 + i4 - 208 + (i6 * 10), 20);
            g.drawImage(dayFrameImages[4], 176 - i, i2 + i4 - 208 + (i6 * 10), 24);
        }
        g.drawImage(dayFrameImages[0], i, i2 + i4 - 208, 20);
        g.drawImage(dayFrameImages[1], 176 - i, i2 + i4 - 208, 24);
        g.drawImage(dayFrameImages[2], i, (i2 + i3) + i4 - 208, 36);
        g.drawImage(dayFrameImages[3], 176 - i, (i2 + i3) + i4 - 208, 40);
    }

    public void drawMessage(Graphics graphics) {
        // paintArrows gets caseIndex scaled from 0..70 to 0..40: caseIndex 35 gives 20.
        paintArrows(graphics, 10, 11, (caseIndex * 40) / 70);
        // The message sprite is built on demand and animated only while new mail exists and
        // caseIndex has reached 70; once hasNewMail clears, it is hidden, released and dropped, so
        // it is rebuilt next time.
        if (hasNewMail && caseIndex == 70) {
            if (config == null) {
                config = new AnimatedSprite("/spx/xiaoxi.sprite", "/spx/xiaoxi.png");
            }
            config.draw(graphics, 38, 158);
            config.advanceFrame();
        } else {
            if (!hasNewMail && config != null) {
                config.hide();
                config.release();
                config = null;
            }
        }
        int i = extraValue;
        if (i < 70) {
            // extraValue and caseIndex each climb by 5 per call up to 70, while drawPopMenu lowers
            // caseIndex, so the two draw paths move it in opposite directions.
            extraValue = i + 5;
        }
        int i2 = caseIndex;
        if (i2 < 70) {
            caseIndex = i2 + 5;
        }
    }

    /**
     * Loads twelve images numbered from 0; drawPopMenu draws image 0 at the menu's bottom right, 1
     * to 9 as entry icons and 10 and 11 as page arrows.
     */
    public void loadPopImages() {
        try {
            iconImages = new Image[12];
            for (int i = 0; i < 12; i++) {
                iconImages[i] = Image.createImage("/pop/pop" + i + ".png");
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Draws the slide-up menu with its bottom edge at y 309 - menuY, so menuY 101 puts it at 208.
     * Entries are paged maxAnimals at a time and capped at nine overall: page 0 shows entries 0 to
     * 4 and page 1 shows entries 5 to 8.
     */
    public void drawPopMenu(Graphics graphics) {
        if (iconImages == null) {
            loadPopImages();
        }
        if (caseIndex > 0) {
            caseIndex -= 5;
        }
        if (eventActive) {
            paintConfirmDialog(graphics);
            return;
        }
        graphics.drawImage(iconImages[0], 176, 309 - menuY, 40);
        // The highlight colour pulses: pauseTicks climbs by 5 until it passes 50, then falls by 5
        // until it drops below 0, and red rises while green falls by twice its value.
        graphics.setColor(76 + pauseTicks * 2, 200 - pauseTicks * 2, 41);
        if (!pulseDown) {
            pauseTicks += 5;
            if (pauseTicks > 50) {
                pulseDown = true;
            }
        } else {
            pauseTicks -= 5;
            if (pauseTicks < 0) {
                pulseDown = false;
            }
        }
        // The highlight bar covers the row at accumulator, 19 pixels per row below the top of the
        // list.
        graphics.fillRect(91,
                ((309 - menuY) - (19 * maxAnimals)) - 1 + (19 * accumulator),
                80, 15);
        for (int i = cropCount * maxAnimals; i < (cropCount * maxAnimals)
                + maxAnimals; i++) {
            if (i < 9) {
                graphics.drawImage(iconImages[i + 1], 131,
                        (309 - menuY) - (19 * maxAnimals)
                                + (19 * (i - (cropCount * maxAnimals))), 17);
            }
        }
        graphics.drawImage(iconImages[10],
                143 - arrowOffsets[arrowFrame], 309 - menuY - (19 * maxAnimals) - 14, 17);
        // The page indicator reads cropCount + 1 over a fixed 2, between arrows shifted by
        // arrowOffsets[arrowFrame].
        drawNumberRtl(graphics, 153, (309 - menuY) - (19 * maxAnimals) - 14,
                cropCount + 1, 1);
        graphics.drawImage(arrowIcons[10], 157,
                (309 - menuY) - (19 * maxAnimals) - 14, 17);
        drawNumberRtl(graphics, 166, (309 - menuY) - (19 * maxAnimals) - 14, 2, 1);
        graphics.drawImage(iconImages[11],
                171 + arrowOffsets[arrowFrame], 309 - menuY - (19 * maxAnimals) - 14, 17);
    }

    /** Slides the pop menu in (0) or out (other values); returns true once it has arrived. */
    public boolean slideMenu(int direction) {
        boolean done = false;
        // Moves in steps of 13 pixels: opening from 0 reaches 101 on the eighth call, where 104 is
        // clamped. Closing returns true on every call once at 0 and resets the highlight and page,
        // so the menu reopens at its first entry.
        if (direction == 0) {
            if (menuY < 101) {
                menuY += 13;
                if (menuY >= 101) {
                    menuY = 101;
                    done = true;
                }
            }
        } else {
            if (menuY >= 0) {
                menuY -= 13;
                if (menuY <= 0) {
                    menuY = 0;
                    done = true;
                    accumulator = 0;
                    cropCount = 0;
                }
            }
        }
        return done;
    }

    /**
     * Flips between the two menu pages, wrapping 0 to 1, puts the highlight on the first row and
     * clears idleTimer.
     */
    public void previousView() {
        if (cropCount > 0) {
            cropCount--;
        } else {
            cropCount = 1;
        }
        accumulator = 0;
        idleTimer = 0;
    }

    /**
     * Mirror of previousView, wrapping 1 back to 0.
     */
    public void nextView() {
        if (cropCount < 1) {
            cropCount++;
        } else {
            cropCount = 0;
        }
        accumulator = 0;
        idleTimer = 0;
    }

    /**
     * Moves the highlight up a row, wrapping to the page's last row: row 3 on page 1, which holds
     * four entries, and row 4 on page 0.
     */
    public void stepAnimationBack() {
        if (accumulator > 0) {
            accumulator--;
        } else if (cropCount == 1) {
            accumulator = 3;
        } else {
            accumulator = 4;
        }
    }

    /**
     * Moves the highlight down, wrapping to row 0 after the page's last row; the limits match the
     * five and four entries that drawPopMenu shows.
     */
    public void stepAnimation() {
        if (cropCount == 1) {
            if (accumulator < 3) {
                accumulator++;
            } else {
                accumulator = 0;
            }
        } else if (accumulator < 4) {
            accumulator++;
        } else {
            accumulator = 0;
        }
    }

    public void previousPage() {
        // milkCount only changes while eggCount is 0 and stays within 0 to 2.
        if (eggCount == 0 && milkCount > 0) {
            milkCount--;
        }
    }

    public void nextPage() {
        if (eggCount == 0 && milkCount < 2) {
            milkCount++;
        }
    }

    /**
     * One mail: label text, the year, month and day it was added in index, level and day, quantity
     * 0 for unread or 1 once opened through setMailFlag, and important 1 to draw the marker image.
     */
    class MailEntry {
        int day;
        String label;
        int level;
        int important;
        int index;
        int quantity;
    }
}
