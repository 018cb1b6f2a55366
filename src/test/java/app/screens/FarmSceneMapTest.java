package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import J2ME.Screen;
import app.purchase.GameController;
import app.purchase.MusicPlayer;
import app.purchase.SmsPurchaseScreen;
import java.lang.reflect.Field;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import sprite.AnimatedSprite;

/**
 * The ranch maps: loading /map/levelN.map sets the stage's tiles, collision and entry point, and
 * walking into a trigger tile arms its action, which the fire key then performs: the home's
 * story walk, travel (and the SMS purchase of a locked place), the workshop, the bed; and the
 * track each screen plays.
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
        farm.storyStep = 40;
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
        ranch.maryFollowing = true;
        ranch.marySprite = new AnimatedSprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
        enter(2, 1);
        farm.storyStep = 13;
        ranch.setState(1);
        for (int i = 0; i < 3000 && farm.storyStep < 21; i++) {
            if (farm.dialogueOpen) {
                ranch.onKeyPressed(-5);
            }
            ranch.update();
        }
        assertEquals(21, farm.storyStep);
        assertEquals(1, ranch.stage);
    }

    /** The farm's south exit opens the travel menu on the town; fire there takes the player to the town. */
    @Test
    public void theTravelMenuTakesTheFarmToTheTown() {
        ranch.currentMode = 3;
        RunningGame.arrive(ranch);
        walk(-2);
        ranch.onKeyPressed(-5);
        assertEquals(20, ranch.getState());
        ranch.onKeyPressed(-5);
        ranch.paint(Image.createImage(320, 240).getGraphics());
        assertEquals(3, ranch.stage);
        RunningGame.arrive(ranch);
        assertEquals(1, ranch.getState());
        assertEquals(3, ranch.currentMode);
    }

    /**
     * A place the map does not reach yet opens the SMS purchase of the map with its fee; sending
     * fails on the emulator, so nothing is granted, and right soft goes back to the travel menu.
     */
    @Test
    public void aLockedPlaceOffersTheMapPurchaseWhichEndsUnpaid() throws Exception {
        Screen shown = GameController.instance.canvas.getScreen();
        GameController.instance.pauseScreen = ranch;
        ranch.currentMode = 3;
        RunningGame.arrive(ranch);
        walk(-2);
        ranch.onKeyPressed(-5);
        ranch.onKeyPressed(-2);
        ranch.onKeyPressed(-5);
        SmsPurchaseScreen sms = (SmsPurchaseScreen) GameController.instance.canvas.getScreen();
        Field lines = SmsPurchaseScreen.class.getDeclaredField("lines");
        lines.setAccessible(true);
        Graphics g = Image.createImage(320, 240).getGraphics();
        sms.paint(g);
        String text = String.join("", (Vector<String>) lines.get(sms));
        assertTrue(text, text.contains("开启地图选择") && text.contains("合计" + farm.slots[13] + "元"));
        // Through the display's event queue, as a phone's key: the canvas paints this screen, and
        // the queue keeps its paints and keys apart.
        MIDletBridge.getMIDletAccess(GameController.instance.midlet).getDisplayAccess().keyPressed(-6);
        for (int i = 0; i < 250 && !String.valueOf(lines.get(sms)).contains("短信发送不成功"); i++) {
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(lines.get(sms)).contains("短信发送不成功"));
        assertEquals(0, farm.slots[2]);
        sms.onKeyPressed(-7);
        sms.onKeyPressed(-7);
        assertSame(ranch, GameController.instance.canvas.getScreen());
        assertEquals(20, ranch.getState());
        GameController.instance.canvas.setScreen(shown);
    }

    /**
     * Each screen starts its track: the ranch's loading ends on its stage's (farm 4, town 5,
     * flower shop 1, workshop 0) or, in the opening story, on 1; the field's on 4; a new main menu plays 0.
     */
    @Test
    public void eachScreenStartsItsTrack() throws Exception {
        Screen shown = GameController.instance.canvas.getScreen();
        int[][] tracks = { { 1, 4 }, { 3, 5 }, { 8, 1 }, { 9, 0 } };
        for (int i = 0; i < tracks.length; i++) {
            onTheRanch();
            ranch.stage = tracks[i][0];
            RunningGame.arrive(ranch);
            assertEquals("stage " + tracks[i][0], tracks[i][1], MusicPlayer.currentTrack);
        }
        onTheRanch();
        farm.gameOver = true;
        RunningGame.arrive(ranch);
        assertEquals(1, MusicPlayer.currentTrack);
        farm.gameOver = false;
        GameController.instance.showScreen(GameController.SCREEN_FIELD);
        for (int i = 0; i < 500 && MusicPlayer.currentTrack != 4; i++) {
            Thread.sleep(20);
        }
        assertEquals(4, MusicPlayer.currentTrack);
        GameController.instance.showScreen(GameController.SCREEN_MENU);
        assertEquals(0, MusicPlayer.currentTrack);
        GameController.instance.canvas.setScreen(shown);
    }

    /** A workshop machine walked into takes its ingredient, refuses a second start while busy, then gives its product. */
    @Test
    public void aWorkshopMachineTurnsItsIngredientIntoItsProduct() {
        farm.storyStep = 70;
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
        RunningGame.arrive(ranch);
        farm.hour = 22;
        ranch.player.stamina = 10;
        int date = farm.dayOfMonth;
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
        assertEquals(date + 1, farm.dayOfMonth);
        assertEquals(7, farm.hour);
        assertEquals(ranch.player.staminaMax, ranch.player.stamina);
    }
}
