package app.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import J2ME.HeadlessHost;
import app.purchase.GameController;
import model.Player;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vegetable field: a tool used on plot 0 (fire key with the cursor on it) changes the plot
 * as the rules say. The field reaches the Farm through GameController.instance.musicPlayer.
 */
public class FarmScreenTest {

    Farm farm;
    FarmScreen field;

    @BeforeClass
    public static void join() throws Exception {
        HeadlessHost.start();
    }

    @Before
    public void onTheField() throws Exception {
        // The controller is made without its constructor (it opens the display); it holds the Farm
        // as the program's does.
        GameController.instance = (GameController) FarmTest.allocate(GameController.class);
        farm = new Farm();
        farm.farmData = new Player();
        GameController.instance.musicPlayer = farm;
        field = new FarmScreen();
        field.setState(2);
        // Plot 0's centre on screen with the starting scroll (-56, -210).
        field.cursorX = 180;
        field.cursorY = 65;
        farm.day = 60;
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

    @Test
    public void harvestPutsTheCropInTheBagAndLeavesWeeds() {
        int crop = 34 + 2 - 1;
        int before = farm.farmData.getItemCount(0, crop);
        use(1, new int[] { 2, 3, 0, 1, 0 });
        assertArrayEquals(new int[] { 2, -1, 0, 2, 0 }, farm.cellGrid[0]);
        assertEquals(before + Integer.parseInt(farm.seedTable[2 - 1 + 5][3]), farm.farmData.getItemCount(0, crop));
    }

    @Test
    public void aToolThePlotDoesNotNeedChangesNothing() {
        use(2, new int[] { 2, 1, 0, 3, 0 });
        assertArrayEquals(new int[] { 2, 1, 0, 3, 0 }, farm.cellGrid[0]);
        assertEquals(9, farm.counters[1]);
    }
}
