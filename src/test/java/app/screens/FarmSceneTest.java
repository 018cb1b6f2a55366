package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.purchase.GameController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import sprite.AnimatedSprite;

/**
 * The ranch: a hen coop emptied and fed with the fire key once its action is armed (as drawEggs
 * and drawActors arm it when the player stands there), the coop feeder, one step of the story
 * script, and what each ranch frame runs (trophies, night). The game runs in headless MicroEmulator; the ranch talks to the Farm object the
 * GameController built.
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
        if (farm.cowSprites == null) {
            farm.cowSprites = new AnimatedSprite[5];
        }
    }

    /** What standing at an egg (0..4) or at a coop (5..9) arms. */
    private void arm(int selection) {
        ranch.focusIndex = selection;
        ranch.action = 1;
        ranch.sceneState = 5;
    }

    private void henIn(int coop, int feedLeft) {
        farm.cowState[coop][0] = 1;
        farm.cowState[coop][1] = feedLeft;
        farm.cowState[coop][5] = 40;
        farm.cowSprites[coop] = new AnimatedSprite("/spx/muji.sprite", "/spx/muji.png");
    }

    @Test
    public void fireOnAnEggCollectsIt() {
        farm.cowState[0][0] = 1;
        farm.cowState[0][3] = 1;
        int eggs = farm.farmData.getItemCount(0, 0);
        arm(0);
        ranch.onKeyPressed(-5);
        assertEquals(0, farm.cowState[0][3]);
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
        assertEquals(200 * (22 - 19), farm.cowState[1][1]);
        assertEquals(100, farm.cowState[1][5]);
        assertEquals(95, farm.farmData.stamina);
        henIn(0, 0);
        arm(5 + 0);
        ranch.onKeyPressed(-5);
        assertEquals(0, farm.farmData.getItemCount(0, 20));
        assertEquals(200 * (20 - 19), farm.cowState[0][1]);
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
        ranch.houseDoorState[0] = 1;
        henIn(2, 0);
        farm.farmData.addItem(21, 1);
        farm.farmData.addItem(20, 1);
        farm.activeCow = 2 + 1;
        ranch.collectHarvest();
        assertEquals(0, farm.farmData.getItemCount(0, 21));
        assertEquals(200 * (21 - 19), farm.cowState[2][1]);
        assertEquals(0, farm.activeCow);
    }

    @Test
    public void theStoryOpensTheNextDialogAndWaitsForIt() {
        farm.tutorialEnabled = true;
        farm.tutorialActive = true;
        farm.day = 1;
        ranch.updateStory();
        assertEquals(2, farm.day);
        assertTrue(farm.dialogOpen2);
        ranch.updateStory();
        assertEquals(2, farm.day);
    }

    /** Paints ranch frames as the canvas does: the loading of stage (unless 0) to its end, then n more. */
    private void frames(int stage, int n) {
        Graphics g = Image.createImage(320, 240).getGraphics();
        if (stage > 0) {
            ranch.stage = stage;
            ranch.setState(0);
        }
        for (int i = 0; i < 300 && ranch.getState() == 0; i++) {
            ranch.paint(g);
        }
        for (int i = 0; i < n; i++) {
            ranch.paint(g);
        }
    }

    /** Before story step 37 the quick menu's save (its second row) shows tip 70 and writes no record. */
    @Test
    public void theQuickMenuRefusesToSaveBeforeStep37() {
        farm.day = 36;
        frames(1, 0);
        byte[] record = GameController.instance.recordStore.readRecord(1);
        ranch.onKeyPressed(-7);
        frames(0, 10);
        assertEquals(2, ranch.getState());
        ranch.onKeyPressed(-2);
        ranch.onKeyPressed(-5);
        assertTrue(farm.actionReady);
        assertEquals(70, farm.actionCode);
        assertArrayEquals(record, GameController.instance.recordStore.readRecord(1));
    }

    /** The storage box at home takes one item from the bag (deposit) and gives it back (withdraw). */
    @Test
    public void theStorageAtHomeTakesAnItemFromTheBagAndGivesItBack() {
        farm.farmData.addItem(34, 2);
        frames(2, 0);
        ranch.action = 3;
        ranch.sceneState = 5;
        ranch.onKeyPressed(-5);
        ranch.onKeyPressed(-5);
        frames(0, 10);
        ranch.onKeyPressed(-5);
        ranch.onKeyPressed(-4);
        ranch.onKeyPressed(-5);
        assertEquals(1, farm.farmData.getItemCount(0, 34));
        assertEquals(1, farm.farmData.getItemCount(1, 34));
        frames(0, 20);
        ranch.onKeyPressed(-7);
        frames(0, 10);
        assertEquals(4, ranch.getState());
        ranch.onKeyPressed(-4);
        ranch.onKeyPressed(-5);
        frames(0, 10);
        ranch.onKeyPressed(-5);
        ranch.onKeyPressed(-4);
        ranch.onKeyPressed(-5);
        assertEquals(2, farm.farmData.getItemCount(0, 34));
        assertEquals(0, farm.farmData.getItemCount(1, 34));
    }

    /** Each ranch frame unlocks the trophies whose rule holds and steps every hen once. */
    @Test
    public void aRanchFrameUnlocksTrophiesAndStepsEachHenOnce() {
        henIn(0, 100);
        farm.gold = 1000000;
        int calls = farm.cowStats[0][3];
        ranch.update();
        assertEquals(1, farm.achievementDone[7]);
        assertEquals(0, farm.achievementDone[0]);
        assertEquals(calls + 1, farm.cowStats[0][3]);
    }

    /** At 19:00 on the farm the screen fades to "天黑了..." and then the night tint is drawn. */
    @Test
    public void nightFallsAtSevenOnTheFarm() {
        Graphics g = Image.createImage(320, 240).getGraphics();
        ranch.stage = 1;
        ranch.setState(0);
        for (int i = 0; i < 300 && ranch.getState() == 0; i++) {
            ranch.paint(g);
        }
        farm.hour2 = 19;
        ranch.paint(g);
        assertTrue(ranch.dayEnding);
        assertEquals("天黑了...", String.join("", ranch.dayTexts[ranch.fadeStep]));
        for (int i = 0; i < 40 && ranch.signImage == null; i++) {
            ranch.update();
            ranch.paint(g);
        }
        assertNotNull(ranch.signImage);
    }
}
