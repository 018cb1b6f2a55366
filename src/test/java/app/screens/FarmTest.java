/*
 * Each test works on a Farm of its own. setUp builds it, installs it in the controller and resets
 * the save store, so code that looks the farm up through GameController.instance sees the same
 * object the test changes. The round-trip tests write with saveData(n) and then read into a second
 * Farm with a fresh Player, so every assert checks what the record carried, not what stayed in
 * memory. The plot-record test reads record 3 as raw ints to pin down its byte layout.
 */
package app.screens;

import static org.junit.Assert.*;

import app.purchase.GameController;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import model.ItemCount;
import model.Player;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import text.TextUtils;

/**
 * Farm's own rules: the save records, /all.map, the calendar, the mailbox and the purchase slots.
 * The game runs in headless MicroEmulator (its record store "MC" lives in memory); each test
 * gives the controller a new game's Farm and sets the three records back to "0", as the
 * controller seeds a new store.
 */
public class FarmTest {
    Farm farm;

    @BeforeClass
    public static void startGame() throws Exception {
        // The Farm that start returns is not kept, because setUp replaces it before every test.
        RunningGame.start();
    }

    @Before
    public void setUp() {
        // Writing "0" into records 1 to 3 makes each test begin from an empty store.
        // freshStoreHoldsNoSave depends on this: hasSavedData is false, and loadState(2) leaves
        // gold at 1.
        byte[] none = "0".getBytes();
        for (int id = 1; id <= 3; id++) {
            GameController.instance.recordStore.writeRecord(id, none, 0, none.length);
        }
        GameController.instance.lastScreen = 2;
        farm = new Farm();
        // The field screen reaches its Farm through musicPlayer, so this assignment points it at
        // this test's instance.
        GameController.instance.musicPlayer = farm;
        RunningGame.newPlayer(farm);
    }

    @Test
    public void freshStoreHoldsNoSave() {
        assertFalse(farm.hasSavedData());
        farm.gold = 1;
        farm.loadState(2);
        assertEquals("a \"0\" record is skipped", 1, farm.gold);
    }

    @Test
    public void aTipShownBeforeQuittingIsNotTakenForTheNextStory() {
        // An offscreen 320x240 image gives drawTip and drawTitleMenu a Graphics to draw on without
        // a display.
        Graphics g = Image.createImage(320, 240).getGraphics();
        farm.actionReady = true;
        farm.actionCode = 19;
        farm.drawTip(g);
        // After reset and gameOver, two title-menu draws must leave dialogLines as the first story
        // text wrapped at 300 px with "~". The tip code 19 set just before must not take its
        // place.
        farm.reset();
        farm.gameOver = true;
        farm.drawTitleMenu(g);
        farm.drawTitleMenu(g);
        assertEquals(TextUtils.wrapText(farm.storyTexts[0], GameConstants.DEFAULT_FONT, 300, "~"), farm.dialogLines);
    }

    @Test
    public void stateRecordRoundTrip() {
        FarmScene ranch = new FarmScene();
        // The state record also carries the ranch's productStock, reached through pauseScreen.
        // Clearing the stock after the save and finding 1 after the load shows the value came back
        // from record 1.
        GameController.instance.pauseScreen = ranch;
        ranch.productStock[2] = 1;
        farm.level = 4;
        farm.gold = 12345;
        farm.taskIndex = 7;
        farm.bonusStats[2] = 9;
        farm.storyStep = 40;
        farm.year = 2011;
        farm.hour = 18;
        farm.farmData.staminaMax = 120;
        farm.farmData.tallies[3] = 5;
        farm.achievementDone[7] = 1;
        farm.farmData.addItem(43, 2);
        // The first argument picks the bag: 0 is the carried bag and 1 the storage at home, as the
        // later getItemCount(1, 12) of 4 confirms.
        farm.farmData.addItem(1, 12, 4);
        farm.cols = 5;
        farm.cellGrid[3][1] = 2;
        farm.counters[0] = 8;
        farm.saveData(1);
        ranch.productStock[2] = 0;

        // A second Farm with its own Player reads record 1, so nothing from the saving farm can
        // leak into these asserts.
        Farm loaded = new Farm();
        loaded.farmData = new Player();
        loaded.loadState(1);
        assertTrue(loaded.hasSavedData());
        assertEquals(4, loaded.level);
        assertEquals(12345, loaded.gold);
        assertEquals(7, loaded.taskIndex);
        assertEquals(9, loaded.bonusStats[2]);
        assertEquals(40, loaded.storyStep);
        assertEquals(2011, loaded.year);
        assertEquals(18, loaded.hour);
        assertEquals(120, loaded.farmData.staminaMax);
        assertEquals(5, loaded.farmData.tallies[3]);
        assertEquals(1, loaded.achievementDone[7]);
        assertEquals(2, loaded.farmData.getItemCount(0, 43));
        assertEquals(4, loaded.farmData.getItemCount(1, 12));
        assertEquals("the ranch's blocks, between the player and the plots", 1, ranch.productStock[2]);
        assertEquals(5, loaded.cols);
        assertEquals(2, loaded.cellGrid[3][1]);
        assertEquals(8, loaded.counters[0]);
    }

    @Test
    public void purchaseRecordRoundTrip() {
        farm.slots[6] = 3;
        farm.slots[4] = 1;
        farm.slots[22] = 5000;
        // With changed set, slots 4 and 6 survive the save. Compare
        // unchangedSaveDropsTheConsumables, where slots 0 and 4 come back 0 and only slot 5 keeps
        // its 2.
        farm.changed = true;
        farm.saveData(2);
        Farm loaded = new Farm();
        loaded.farmData = new Player();
        loaded.loadState(2);
        assertEquals(3, loaded.slots[6]);
        assertEquals(1, loaded.slots[4]);
        assertEquals(4, loaded.slots[17]);
        // The 5000 waiting in slot 22 ends up in gold, and the slot reads 0 afterwards.
        assertEquals("pending gold is paid out", 5000 + 5000, loaded.gold);
        assertEquals(0, loaded.slots[22]);
    }

    @Test
    public void unchangedSaveDropsTheConsumables() {
        farm.slots[0] = 1;
        farm.slots[4] = 1;
        farm.slots[5] = 2;
        farm.saveData(2);
        Farm loaded = new Farm();
        loaded.loadState(2);
        assertEquals(0, loaded.slots[0]);
        assertEquals(0, loaded.slots[4]);
        assertEquals(2, loaded.slots[5]);
    }

    @Test
    public void plotRecordHoldsTheGrid() throws Exception {
        farm.minLevel = 4;
        farm.cols = 7;
        farm.cellGrid[8][4] = 9;
        farm.counters[4] = 6;
        farm.saveData(3);
        // Layout of record 3: minLevel, cols, the 9x5 grid row by row, then the five counters, 52
        // ints in all. cellGrid[8][4] is the 45th grid int, so 44 are skipped before it.
        // counters[4] comes after skipping four, and read() returning -1 shows nothing follows.
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(GameController.instance.recordStore.readRecord(3)));
        assertEquals(4, in.readInt());
        assertEquals(7, in.readInt());
        for (int i = 0; i < 9 * 5 - 1; i++) {
            in.readInt();
        }
        assertEquals(9, in.readInt());
        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        assertEquals(6, in.readInt());
        assertEquals(-1, in.read());
    }

    @Test
    public void allMapHoldsEveryItem() {
        // Ids 0 to 62, 63 entries, must all be present in the table loaded from /all.map.
        for (int id = 0; id <= 62; id++) {
            assertNotNull("item " + id, farm.itemTable.get(new Integer(id)));
        }
        ItemCount ore = (ItemCount) farm.itemTable.get(new Integer(45));
        assertEquals(45, ore.nameImage);
        assertTrue(ore.icon < 60);
        // Player's static itemTable must be the very same object, so both classes see one price
        // and icon table.
        assertSame(farm.itemTable, Player.itemTable);
    }

    @Test
    public void calendarRollsOverAtYearEnd() {
        // At 23:59 on 30 December, one tickClock (with the same lastTick of 19 the other clock
        // tests use) rolls over to 00:00 on 1 January 2011. So December has 30 days here, and the
        // rollover clears selectedSlot to -1.
        farm.year = 2010;
        farm.month = 12;
        farm.dayOfMonth = 30;
        farm.hour = 23;
        farm.minute = 59;
        farm.selectedSlot = 5;
        farm.lastTick = 19;
        farm.tickClock();
        assertEquals(2011, farm.year);
        assertEquals(1, farm.month);
        assertEquals(1, farm.dayOfMonth);
        assertEquals(0, farm.hour);
        assertEquals(0, farm.minute);
        assertEquals(-1, farm.selectedSlot);
    }

    /** The six-month task started in September 2010 has failed by April 2011. */
    @Test
    public void aTimedTaskFailsOnceItsDeadlinePassesInTheNextYear() {
        farm.year = 2010;
        farm.month = 9;
        // A task of type 12 started in September 2010 must report 2 from updateTaskProgress by
        // April 2011, crossing the year boundary.
        farm.setTaskType(12);
        farm.year = 2011;
        farm.month = 4;
        assertEquals(2, farm.updateTaskProgress(2, 0, 0));
    }

    @Test
    public void clockPausesWhileADialogIsOpen() {
        farm.dialogueOpen = true;
        farm.lastTick = 19;
        farm.tickClock();
        assertEquals(1, farm.minute);
    }

    @Test
    public void nextDayStartsAtSevenWithFullStamina() {
        // Day 30 of May becomes 1 June, consistent with 30-day months. The new day starts at hour
        // 7 with stamina raised from 3 to staminaMax.
        farm.dayOfMonth = 30;
        farm.month = 5;
        farm.farmData.stamina = 3;
        farm.advanceDay();
        assertEquals(6, farm.month);
        assertEquals(1, farm.dayOfMonth);
        assertEquals(7, farm.hour);
        assertEquals(farm.farmData.staminaMax, farm.farmData.stamina);
    }

    @Test
    public void newMailGoesFirstAndEveryThirdGetsTheMarker() {
        // The newest mail goes to index 0 and gets height 1, while the older one keeps 0. Each
        // entry also records a year, here 2010.
        farm.addMessage("a", 0, 0);
        farm.addMessage("b", 0, 0);
        assertEquals("b", ((Farm.MailEntry) farm.mails.elementAt(0)).label);
        assertEquals(1, ((Farm.MailEntry) farm.mails.elementAt(0)).height);
        assertEquals(0, ((Farm.MailEntry) farm.mails.elementAt(1)).height);
        assertEquals(2010, ((Farm.MailEntry) farm.mails.elementAt(1)).year);
        assertTrue(farm.hasNewMail);
    }

    @Test
    public void mailWindowScrollsPastTheThirdRow() {
        for (int i = 0; i < 5; i++) {
            farm.addMessage("m" + i, 0, 0);
        }
        // With five mails, six scrollDown calls stop the selection at the last index, 4, and
        // firstVisible 2 keeps it in a three-row window. One scrollUp moves both back by one.
        for (int i = 0; i < 6; i++) {
            farm.scrollDown();
        }
        assertEquals(4, farm.selectedMail);
        assertEquals(2, farm.firstVisible);
        farm.scrollUp();
        assertEquals(3, farm.selectedMail);
        assertEquals(1, farm.firstVisible);
    }

    @Test
    public void deleteOpensFirstThenRemovesTheShownMail() {
        farm.addMessage("a", 0, 0);
        farm.addMessage("b", 0, 0);
        farm.selectedMail = 1;
        // In the starting mail state, delete only opens the mail (state 1) and removes nothing. In
        // state 2 it removes index 1, the older "a", then moves to state 3 and resets the
        // selection to 0.
        farm.deleteMessage();
        assertEquals(1, farm.mailState);
        assertEquals(2, farm.mails.size());
        farm.mailState = 2;
        farm.deleteMessage();
        assertEquals(1, farm.mails.size());
        assertEquals("b", ((Farm.MailEntry) farm.mails.elementAt(0)).label);
        assertEquals(3, farm.mailState);
        assertEquals(0, farm.selectedMail);
    }

    @Test
    public void oneSentMessageAlreadyKeepsAnimalsAlive() {
        // With slots[6] at 1, a hen left on its last life and fed nothing still reads 1 in
        // stockLevels[0] after the update; with 0 it reads 0.
        farm.slots[6] = 1;
        assertEquals(1, starveHen());
        farm.slots[6] = 0;
        assertEquals(0, starveHen());
    }

    /** One update of hen 0 with one life left; returns its life slot in the player afterwards. */
    private int starveHen() {
        // A fresh sprite array is created so updateChicken has hen slots to work on, and lastTick
        // 19 lets this single call advance hen 0.
        farm.chickenSprites = new sprite.AnimatedSprite[5];
        farm.chickenState[0][5] = 1;
        farm.chickenState[0][1] = 0;
        farm.chickenState[0][3] = 1;
        farm.chickenTicks[0] = 1;
        farm.lastTick = 19;
        farm.updateChicken(0);
        return farm.farmData.stockLevels[0];
    }

    @Test
    public void anOptionStaysOnSaleUntilFullyPaid() {
        // canAfford is true with lastUpdate 7 and turns false once slots[7] reaches 4.
        farm.lastUpdate = 7;
        assertTrue(farm.canAfford());
        farm.slots[7] = 4;
        assertFalse(farm.canAfford());
    }
}
