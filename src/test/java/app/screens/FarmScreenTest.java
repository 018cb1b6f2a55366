package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.purchase.GameController;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vegetable field: a tool used on plot 0 (fire key with the cursor on it) changes the plot
 * as the rules say, a sown plot grows to harvest, and a save made in the field comes back on
 * continue. The game runs in headless MicroEmulator; the field reaches the Farm the
 * GameController built through GameController.instance.musicPlayer.
 */
public class FarmScreenTest {

    static Farm farm;
    FarmScreen field;

    @BeforeClass
    public static void startGame() throws Exception {
        farm = RunningGame.start();
    }

    @Before
    public void onTheField() {
        RunningGame.newPlayer(farm);
        farm.actionReady = false;
        farm.dialogueOpen = false;
        farm.confirmVisible = false;
        farm.storyStep = 60;
        field = new FarmScreen();
        field.setState(2);
        // Plot 0's centre on screen with the starting scroll (-56, -210).
        field.cursorX = 180;
        field.cursorY = 65;
        for (int i = 0; i < 5; i++) {
            farm.counters[i] = 9;
        }
    }

    private void use(int tool, int[] plot) {
        farm.cellGrid[0] = plot;
        field.selectedTool = tool;
        field.onKeyPressed(-5);
    }

    @Test
    public void hoeClearsAWeedyPlot() {
        int free = farm.cols;
        use(2, new int[] { 2, -1, 0, 2, 0 });
        assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, farm.cellGrid[0]);
        assertEquals(free + 1, farm.cols);
        assertEquals(8, farm.counters[1]);
    }

    @Test
    public void plantingTakesTheSeedFromTheBag() {
        farm.cellGrid[0] = new int[] { 0, 0, 0, 0, 0 };
        farm.farmData.addItem(47, 2);
        int seeds = farm.farmData.getItemCount(0, 47);
        int free = farm.cols;
        field.setState(5);
        farm.confirmVisible = true;
        farm.pickedId = 47;
        field.onKeyPressed(-5);
        assertEquals(2, farm.cellGrid[0][0]);
        assertEquals(seeds - 1, farm.farmData.getItemCount(0, 47));
        assertEquals(free - 1, farm.cols);
    }

    @Test
    public void waterAnswersTheNeed() {
        use(3, new int[] { 2, 1, 0, 3, 0 });
        assertArrayEquals(new int[] { 2, 1, 0, 0, 0 }, farm.cellGrid[0]);
        assertEquals(8, farm.counters[2]);
    }

    @Test
    public void fertilizerRaisesTheStage() {
        use(4, new int[] { 2, 1, 0, 4, 0 });
        assertArrayEquals(new int[] { 2, 2, 0, 0, 0 }, farm.cellGrid[0]);
        assertEquals(8, farm.counters[3]);
    }

    @Test
    public void pesticideAnswersTheNeed() {
        use(5, new int[] { 2, 2, 0, 5, 0 });
        assertArrayEquals(new int[] { 2, 2, 0, 0, 0 }, farm.cellGrid[0]);
        assertEquals(8, farm.counters[4]);
    }

    /** With its stock used up, the fertiliser slot is not taken and does nothing to a plot. */
    @Test
    public void anEmptyFertilizerSlotIsNotTaken() {
        farm.counters[3] = 0;
        farm.cellGrid[0] = new int[] { 2, 1, 0, 4, 0 };
        // The empty hand over slot 3, as the toolbar's paint leaves it.
        field.hoverTool = 3;
        field.onKeyPressed(-5);
        assertEquals(0, field.selectedTool);
        // Then over plot 0.
        field.hoverTool = -1;
        field.onKeyPressed(-5);
        assertArrayEquals(new int[] { 2, 1, 0, 4, 0 }, farm.cellGrid[0]);
        assertEquals(0, farm.counters[3]);
    }

    @Test
    public void aToolThePlotDoesNotNeedChangesNothing() {
        use(2, new int[] { 2, 1, 0, 3, 0 });
        assertArrayEquals(new int[] { 2, 1, 0, 3, 0 }, farm.cellGrid[0]);
        assertEquals(9, farm.counters[1]);
    }

    /** Saved from the field's menu (entry 1), the sown plot and the step come back on continue. */
    @Test
    public void aSaveInTheFieldComesBackOnContinue() throws Exception {
        RunningGame.ranch(farm);
        GameController.instance.showScreen(GameController.SCREEN_FIELD);
        field = GameController.instance.scoreScreen;
        for (int i = 0; i < 500 && field.getState() == 0; i++) {
            Thread.sleep(20);
        }
        farm.cellGrid[0] = new int[] { 0, 0, 0, 0, 0 };
        farm.farmData.addItem(47, 2);
        field.setState(5);
        farm.confirmVisible = true;
        farm.pickedId = 47;
        field.onKeyPressed(-5);
        field.setState(3);
        farm.popupRow = 1;
        farm.popupPage = 0;
        farm.idleStep = 0;
        farm.popupSlide = 101;
        field.onKeyPressed(-5);
        assertEquals(69, farm.actionCode);
        farm.actionReady = false;
        farm.confirmVisible = true;
        field.onKeyPressed(-5);
        assertEquals(0, farm.storyStep);
        farm.continueGame = true;
        GameController.instance.showScreen(GameController.SCREEN_RANCH);
        for (int i = 0; i < 500 && farm.storyStep != 60; i++) {
            Thread.sleep(20);
        }
        assertEquals(60, farm.storyStep);
        assertEquals(2, farm.cellGrid[0][0]);
        assertEquals(1, farm.farmData.getItemCount(0, 47));
    }

    /**
     * A sown plot grows in the running field, each need it raises met with its tool, until it asks
     * for the sickle; the harvest puts the crop in the bag and leaves weeds.
     */
    @Test
    public void aSownPlotGrowsToHarvestThroughTheFieldsFrames() {
        farm.cellGrid[0] = new int[] { 2, 0, 0, 0, 0 };
        int crop = 34 + 2 - 1;
        int before = farm.farmData.getItemCount(0, crop);
        for (int i = 0; i < 20000 && farm.cellGrid[0][3] != 1; i++) {
            field.update();
            if (farm.cellGrid[0][3] > 1) {
                field.selectedTool = farm.cellGrid[0][3];
                field.onKeyPressed(-5);
            }
        }
        assertEquals(2, farm.cellGrid[0][1]);
        field.selectedTool = 1;
        field.onKeyPressed(-5);
        assertArrayEquals(new int[] { 2, -1, 0, 2, 0 }, farm.cellGrid[0]);
        assertEquals(before + Integer.parseInt(farm.seedTable[2 - 1 + 5][3]), farm.farmData.getItemCount(0, crop));
    }

    /**
     * With the map scrolled fully left, plot 2 (the cursor at its right limit) lies right of the
     * counter at x 300; in the running field its harvested crop still flies in, and the harvest
     * is reported.
     */
    @Test
    public void aCropHarvestedRightOfTheCounterLands() throws Exception {
        RunningGame.ranch(farm);
        GameController.instance.showScreen(GameController.SCREEN_FIELD);
        field = GameController.instance.scoreScreen;
        for (int i = 0; i < 500 && field.getState() == 0; i++) {
            Thread.sleep(20);
        }
        field.offsetX = 0;
        field.cursorX = 305;
        field.cursorY = 65;
        farm.counters[0] = 9;
        farm.cellGrid[2] = new int[] { 2, 2, 0, 1, 0 };
        farm.messageShown = false;
        field.selectedTool = 1;
        field.onKeyPressed(-5);
        assertTrue(field.flyingCrop);
        for (int i = 0; i < 250 && field.flyingCrop; i++) {
            Thread.sleep(20);
        }
        assertFalse(field.flyingCrop);
        assertTrue(farm.messageShown);
    }
}
