package app.screens;

import static org.junit.Assert.assertEquals;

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
}
