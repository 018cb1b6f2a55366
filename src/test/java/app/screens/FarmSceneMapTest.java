package app.screens;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import sprite.AnimatedSprite;

/**
 * The ranch maps: loading /map/levelN.map sets the stage's tiles, collision and entry point, and
 * walking into a trigger tile arms its action, which the fire key then performs.
 */
public class FarmSceneMapTest {

    static Farm farm;
    FarmScene ranch;

    @BeforeClass
    public static void startGame() throws Exception {
        farm = RunningGame.start();
    }

    @Before
    public void onTheRanch() {
        ranch = RunningGame.ranch(farm);
        farm.alarmFired = false;
        farm.gameOver = false;
        farm.tutorialEnabled = false;
    }

    /** Holds an arrow key until something is armed (at most 60 frames), lets it go, runs one more frame. */
    private void walk(int key) {
        ranch.setState(1);
        ranch.onKeyPressed(key);
        for (int i = 0; i < 60 && ranch.sceneState == 0; i++) {
            ranch.update();
        }
        ranch.onKeyPressed(1000);
        ranch.update();
    }

    /** Loads the map of stage as entered from the stage from. */
    private void enter(int stage, int from) {
        ranch.stage = stage;
        ranch.currentMode = from;
        ranch.loadLevel(stage);
    }

    private int tileX() {
        return (ranch.player.scrollX + ranch.player.x) / ranch.tileWidth;
    }

    private int tileY() {
        return (ranch.player.scrollY + ranch.player.y) / ranch.tileHeight;
    }

    @Test
    public void loadingTheHomeMapSetsItsTilesCollisionAndEntry() {
        enter(2, 1);
        assertEquals(11 * 32, ranch.player.mapWidth);
        assertEquals(12 * 32, ranch.player.mapHeight);
        assertEquals(1, ranch.tileMap[3][3]);
        assertEquals(1, ranch.layerData[0][0]);
        assertEquals(0, ranch.layerData[5][9]);
        assertEquals(2, ranch.layerData[5][10]);
        assertEquals(5, tileX());
        assertEquals(9, tileY());
        assertEquals(2, ranch.currentMode);
    }

    @Test
    public void walkingIntoTheHomeDoorArmsItAndFireGoesIn() {
        enter(1, 2);
        assertEquals(2, tileX());
        assertEquals(7, tileY());
        walk(-1);
        assertEquals(5, ranch.sceneState);
        assertEquals(5, ranch.action);
        ranch.onKeyPressed(-5);
        assertEquals(2, ranch.stage);
        assertEquals(0, ranch.getState());
        assertEquals(0, ranch.sceneState);
    }

    @Test
    public void theWorkshopIsClosedBeforeItsStoryStep() {
        enter(1, 6);
        farm.day = 40;
        walk(-1);
        assertEquals(9, ranch.action);
        ranch.onKeyPressed(-5);
        assertEquals(1, ranch.stage);
        assertEquals(23, farm.actionCode);
    }

    /** stage, stage entered from, arrow key, action its exit arms (farmscene.md §3.2). */
    static final int[][] EXITS = { { 1, 3, -2, 7 }, { 1, 6, -1, 9 }, { 2, 1, -2, 6 }, { 3, 1, -1, 8 }, { 3, 4, -3, 10 },
            { 3, 5, -1, 12 }, { 3, 7, -4, 21 }, { 3, 10, -2, 25 }, { 3, 11, -1, 31 }, { 4, 3, -4, 11 }, { 5, 3, -2, 13 },
            { 5, 3, -1, 14 }, { 6, 1, -2, 16 }, { 7, 3, -3, 22 }, { 7, 8, -1, 23 }, { 8, 7, -2, 24 }, { 9, 10, -2, 35 },
            { 10, 3, -1, 26 }, { 10, 9, -1, 34 }, { 11, 3, -2, 47 } };

    @Test
    public void everyStageExitIsReachableFromItsEntry() {
        for (int i = 0; i < EXITS.length; i++) {
            onTheRanch();
            enter(EXITS[i][0], EXITS[i][1]);
            walk(EXITS[i][2]);
            assertEquals("stage " + EXITS[i][0] + " from " + EXITS[i][1], EXITS[i][3], ranch.action);
            assertEquals(5, ranch.sceneState);
        }
    }

    /** Steps 13 to 20 at home: the scripted walks end on the door, and step 20 goes out to the farm. */
    @Test
    public void theOpeningStoryLeavesTheHomeWithNoHandWalk() {
        farm.tutorialEnabled = true;
        farm.tutorialActive = true;
        ranch.giftReceived = true;
        ranch.npcShadow = new AnimatedSprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
        enter(2, 1);
        farm.day = 13;
        ranch.setState(1);
        for (int i = 0; i < 3000 && farm.day < 21; i++) {
            if (farm.dialogOpen2) {
                ranch.onKeyPressed(-5);
            }
            ranch.update();
        }
        assertEquals(21, farm.day);
        assertEquals(1, ranch.stage);
    }

    /** A workshop machine walked into takes its ingredient, refuses a second start while busy, then gives its product. */
    @Test
    public void aWorkshopMachineTurnsItsIngredientIntoItsProduct() {
        farm.day = 70;
        ranch.productStock[0] = 1;
        ranch.player.addItem(0, 2);
        enter(6, 1);
        ranch.player.placeAt(12, 13);
        walk(-1);
        assertEquals(36, ranch.action);
        ranch.onKeyPressed(-5);
        assertEquals(1, ranch.player.getItemCount(0, 0));
        walk(-1);
        ranch.onKeyPressed(-5);
        assertEquals(38, farm.actionCode);
        assertEquals(1, ranch.player.getItemCount(0, 0));
        ranch.onKeyPressed(-5);
        for (int i = 0; i < 2000 && ranch.productProgress[0] == 1; i++) {
            ranch.update();
        }
        walk(-1);
        ranch.onKeyPressed(-5);
        assertEquals(1, ranch.player.getItemCount(0, 1));
        assertEquals(0, ranch.productProgress[0]);
    }

    /** The bed at home: sleeping (without saving first) starts the next day at 7:00 with full stamina. */
    @Test
    public void sleepingInTheBedStartsTheNextDay() {
        Graphics g = Image.createImage(320, 240).getGraphics();
        ranch.stage = 2;
        ranch.setState(0);
        for (int i = 0; i < 300 && ranch.getState() == 0; i++) {
            ranch.paint(g);
        }
        farm.hour2 = 22;
        ranch.player.stamina = 10;
        int date = farm.claimToken;
        walk(-3);
        walk(-1);
        assertEquals(2, ranch.action);
        ranch.onKeyPressed(-5);
        ranch.onKeyPressed(-5);
        for (int i = 0; i < 20 && !farm.popupOpen; i++) {
            ranch.paint(g);
        }
        ranch.onKeyPressed(-7);
        ranch.onKeyPressed(-6);
        assertEquals(date + 1, farm.claimToken);
        assertEquals(7, farm.hour2);
        assertEquals(ranch.player.staminaMax, ranch.player.stamina);
    }
}
