package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.purchase.GameController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import model.ItemCount;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import sprite.AnimatedSprite;

/**
 * The ranch: a hen coop emptied and fed with the fire key once its action is armed (as drawEggs
 * and drawActors arm it when the player stands there), the coop feeder, one step of the story
 * script, what each ranch frame runs (trophies, night), the quick menu, the storage at home, the
 * sheep, cows and shops. The game runs in headless MicroEmulator; the ranch talks to the Farm
 * object the GameController built.
 */
public class FarmSceneTest {

    static Farm farm;
    FarmScene ranch;

    @BeforeClass
    public static void startGame() throws Exception {
        farm = RunningGame.start();
    }

    @Before
    public void onTheRanch() {
        ranch = RunningGame.ranch(farm);
        ranch.setState(1);
        farm.farmData.stamina = 100;
        if (farm.chickenSprites == null) {
            farm.chickenSprites = new AnimatedSprite[5];
        }
    }

    /** What standing at an egg (0..4) or at a coop (5..9) arms. */
    private void arm(int selection) {
        ranch.chickenSelection = selection;
        ranch.action = 1;
        ranch.sceneState = 5;
    }

    private void henIn(int coop, int feedLeft) {
        farm.chickenState[coop][0] = 1;
        farm.chickenState[coop][1] = feedLeft;
        farm.chickenState[coop][5] = 40;
        farm.chickenSprites[coop] = new AnimatedSprite("/spx/muji.sprite", "/spx/muji.png");
    }

    private final Graphics screen = Image.createImage(320, 240).getGraphics();

    /** The ranch as showScreen(GameController.SCREEN_RANCH) holds it, its loading frames painted until stage 1 runs (state 1). */
    private void loadRanch() {
        GameController.instance.pauseScreen = ranch;
        ranch.setState(0);
        RunningGame.arrive(ranch);
    }

    /** Presses each key on the ranch and paints twenty frames after it, time for a panel to slide. */
    private void press(int... keys) {
        for (int key : keys) {
            ranch.onKeyPressed(key);
            for (int i = 0; i < 20; i++) {
                ranch.paint(screen);
            }
        }
    }

    /** Fires on the action that standing at its spot arms, as arm does for the hens. */
    private void fireAt(int action) {
        ranch.action = action;
        ranch.sceneState = 5;
        press(-5);
    }

    private int price(int item) {
        return ((ItemCount) farm.itemTable.get(Integer.valueOf(item))).price;
    }

    @Test
    public void fireOnAnEggCollectsIt() {
        farm.chickenState[0][0] = 1;
        farm.chickenState[0][3] = 1;
        int eggs = farm.farmData.getItemCount(0, 0);
        arm(0);
        ranch.onKeyPressed(-5);
        assertEquals(0, farm.chickenState[0][3]);
        assertEquals(eggs + 1, farm.farmData.getItemCount(0, 0));
        assertEquals(95, farm.farmData.stamina);
    }

    /** The hen eats from the highest feed row and its time comes from that row, also for the last unit. */
    @Test
    public void fireOnACoopFeedsItsHenForTheFeedLeft() {
        henIn(1, 0);
        farm.farmData.addItem(22, 1);
        farm.farmData.addItem(20, 1);
        arm(5 + 1);
        ranch.onKeyPressed(-5);
        assertEquals(0, farm.farmData.getItemCount(0, 22));
        assertEquals(1, farm.farmData.getItemCount(0, 20));
        assertEquals(200 * (22 - 19), farm.chickenState[1][1]);
        assertEquals(100, farm.chickenState[1][5]);
        assertEquals(95, farm.farmData.stamina);
        henIn(0, 0);
        arm(5 + 0);
        ranch.onKeyPressed(-5);
        assertEquals(0, farm.farmData.getItemCount(0, 20));
        assertEquals(200 * (20 - 19), farm.chickenState[0][1]);
    }

    @Test
    public void aHenStillEatingIsNotFedAgain() {
        henIn(1, 150);
        farm.farmData.addItem(21, 1);
        arm(5 + 1);
        ranch.onKeyPressed(-5);
        assertEquals(1, farm.farmData.getItemCount(0, 21));
        assertTrue(farm.actionReady);
        assertEquals(6, farm.actionCode);
    }

    @Test
    public void theFeederFeedsTheHenThatAsks() {
        ranch.chickenFeederState[0] = 1;
        henIn(2, 0);
        farm.farmData.addItem(21, 1);
        farm.farmData.addItem(20, 1);
        farm.activeChicken = 2 + 1;
        ranch.runChickenFeeder();
        assertEquals(0, farm.farmData.getItemCount(0, 21));
        assertEquals(200 * (21 - 19), farm.chickenState[2][1]);
        assertEquals(0, farm.activeChicken);
    }

    @Test
    public void theStoryOpensTheNextDialogAndWaitsForIt() {
        farm.tutorialEnabled = true;
        farm.tutorialActive = true;
        farm.storyStep = 1;
        ranch.updateStory();
        assertEquals(2, farm.storyStep);
        assertTrue(farm.dialogueOpen);
        ranch.updateStory();
        assertEquals(2, farm.storyStep);
    }

    /** Before story step 37 the quick menu's save (its second row) shows tip 70 and writes no record. */
    @Test
    public void theQuickMenuRefusesToSaveBeforeStep37() {
        farm.storyStep = 36;
        loadRanch();
        byte[] record = GameController.instance.recordStore.readRecord(1);
        press(-7);
        assertEquals(2, ranch.getState());
        press(-2, -5);
        assertTrue(farm.actionReady);
        assertEquals(70, farm.actionCode);
        assertArrayEquals(record, GameController.instance.recordStore.readRecord(1));
    }

    /** The storage box at home takes one item from the bag (deposit) and gives it back (withdraw). */
    @Test
    public void theStorageAtHomeTakesAnItemFromTheBagAndGivesItBack() {
        farm.farmData.addItem(34, 2);
        ranch.stage = 2;
        loadRanch();
        fireAt(3);
        press(-5, -5, -4, -5);
        assertEquals(1, farm.farmData.getItemCount(0, 34));
        assertEquals(1, farm.farmData.getItemCount(1, 34));
        press(-7);
        assertEquals(4, ranch.getState());
        press(-4, -5, -5, -4, -5);
        assertEquals(2, farm.farmData.getItemCount(0, 34));
        assertEquals(0, farm.farmData.getItemCount(1, 34));
    }

    /** Each ranch frame unlocks the trophies whose rule holds and steps every hen once. */
    @Test
    public void aRanchFrameUnlocksTrophiesAndStepsEachHenOnce() {
        henIn(0, 100);
        farm.gold = 1000000;
        int calls = farm.chickenStats[0][3];
        ranch.update();
        assertEquals(1, farm.achievementDone[7]);
        assertEquals(0, farm.achievementDone[0]);
        assertEquals(calls + 1, farm.chickenStats[0][3]);
    }

    /** At 19:00 on the farm the screen fades to "天黑了..." and then the night tint is drawn. */
    @Test
    public void nightFallsAtSevenOnTheFarm() {
        loadRanch();
        farm.hour = 19;
        ranch.paint(screen);
        assertTrue(ranch.dayEnding);
        assertEquals("天黑了...", String.join("", ranch.dayTexts[ranch.fadeStep]));
        for (int i = 0; i < 40 && ranch.signImage == null; i++) {
            ranch.update();
            ranch.paint(screen);
        }
        assertNotNull(ranch.signImage);
    }

    /** A sheep bought in Mary's shop for its price, fed at its pen from the sheep feed, lays wool that fire collects. */
    @Test
    public void aSheepBoughtFromMaryIsFedAtItsPenAndGivesWool() {
        farm.sheepState = new int[3][7];
        farm.sheepState[0][0] = 1;
        farm.gold = 1000;
        farm.farmData.addItem(26, 1);
        loadRanch();
        fireAt(19);
        // Mary's shop: buy, the third row (a sheep), quantity one, confirm; then leave the shop.
        press(-5, -2, -2, -5, -4, -5, -7, -7);
        assertEquals(1, ranch.countLoadedSheep());
        assertEquals(1000 - price(19), farm.gold);
        ranch.sheepSelection = 3 + 0;
        fireAt(45);
        assertEquals(0, farm.farmData.getItemCount(0, 26));
        assertEquals(200 * (26 - 25), farm.sheepState[0][1]);
        for (int i = 0; i < 2000 && farm.sheepState[0][3] == 0; i++) {
            ranch.update();
        }
        assertEquals(1, farm.sheepState[0][3]);
        ranch.sheepSelection = 0;
        fireAt(45);
        assertEquals(0, farm.sheepState[0][3]);
        assertEquals(1, farm.farmData.getItemCount(0, 8));
    }

    /** A cow bought in Mary's shop for an empty pen is paid for like the sheep. */
    @Test
    public void aCowBoughtFromMaryIsPaidFor() {
        farm.cowState = new int[3][7];
        farm.cowState[0][0] = 1;
        farm.gold = 1000;
        loadRanch();
        fireAt(19);
        // Mary's shop: buy, the second row (a cow), quantity one, confirm; then leave the shop.
        press(-5, -2, -5, -4, -5, -7, -7);
        assertEquals(1, ranch.countActiveCows());
        assertEquals(1000 - price(18), farm.gold);
    }

    /** The breeder hatches a second cow from item 29; fed at its pen from the cow feed, it gives milk that fire collects. */
    @Test
    public void aCowHatchedInTheBreederIsFedAtItsPenAndGivesMilk() {
        farm.cowState = new int[3][7];
        farm.cowState[0][0] = 1;
        farm.cowState[0][5] = 100;
        farm.cowState[1][0] = 1;
        ranch.breederState[0] = 1;
        farm.farmData.addItem(29, 1);
        farm.farmData.addItem(23, 1);
        loadRanch();
        fireAt(50);
        assertEquals(0, farm.farmData.getItemCount(0, 29));
        for (int i = 0; i < 500 && ranch.countActiveCows() < 2; i++) {
            ranch.paint(screen);
        }
        assertEquals(2, ranch.countActiveCows());
        ranch.cowSelection = 3 + 1;
        fireAt(49);
        assertEquals(0, farm.farmData.getItemCount(0, 23));
        assertEquals(200 * (23 - 22), farm.cowState[1][1]);
        for (int i = 0; i < 2000 && farm.cowState[1][3] == 0; i++) {
            ranch.update();
        }
        assertEquals(1, farm.cowState[1][3]);
        ranch.cowSelection = 1;
        fireAt(49);
        assertEquals(0, farm.cowState[1][3]);
        assertEquals(1, farm.farmData.getItemCount(0, 4));
    }

    /** The black-clad merchant sells a feed for its price, refuses the next when the gold is short, and buys it back for half. */
    @Test
    public void theMerchantSellsBuysBackForHalfAndRefusesTooLittleGold() {
        farm.gold = price(22) + price(22) / 2;
        loadRanch();
        fireAt(20);
        // The merchant's shop: buy, the first row (feed 22), quantity one, confirm.
        press(-5, -5, -4, -5);
        assertEquals(1, farm.farmData.getItemCount(0, 22));
        assertEquals(price(22) / 2, farm.gold);
        press(-5, -4, -5);
        assertEquals(1, farm.actionCode);
        assertEquals(1, farm.farmData.getItemCount(0, 22));
        assertEquals(price(22) / 2, farm.gold);
        // Close the tip, back to the categories, sell, the first row, quantity one, confirm; then leave.
        press(-5, -7, -7, -2, -5, -5, -4, -5, -7, -7);
        assertEquals(0, farm.farmData.getItemCount(0, 22));
        assertEquals(price(22) / 2 + price(22) / 2, farm.gold);
        assertEquals(1, ranch.getState());
    }

    /** An entry Moli has already built is refused with code 18 and not paid for again. */
    @Test
    public void moliTakesNothingForAnEntryAtItsCap() {
        farm.gold = 5000;
        loadRanch();
        fireAt(18);
        // The second page, build it, close the tip, build it again.
        press(-4, -5, -5, -5);
        assertEquals(18, farm.actionCode);
        assertEquals(5000 - farm.buildCosts[5], farm.gold);
        press(-5, -7);
    }

    /** With less gold than its price the bag upgrade is refused with code 1 and adds no row. */
    @Test
    public void theBagUpgradeNeedsItsPrice() {
        farm.gold = farm.moneyNeeded[0] - 1;
        int rows = farm.farmData.unlockedBagRows;
        loadRanch();
        fireAt(27);
        press(-5);
        assertEquals(1, farm.actionCode);
        assertEquals(rows, farm.farmData.unlockedBagRows);
        assertEquals(farm.moneyNeeded[0] - 1, farm.gold);
        press(-5, -7);
    }

    /** Moli's building shop builds the first coop on the ranch and takes its price. */
    @Test
    public void moliBuildsACoopForItsPrice() {
        farm.chickenState = new int[5][7];
        farm.gold = 1000;
        loadRanch();
        fireAt(18);
        // Build the first page's building (a coop), close the tip, leave the shop.
        press(-5, -5, -7);
        assertEquals(1, ranch.getState());
        assertEquals(1, ranch.countActive());
        assertEquals(1, ranch.layerData[14][1]);
        assertEquals(1000 - farm.buildCosts[0], farm.gold);
    }
}
