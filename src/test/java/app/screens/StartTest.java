/*
 * Drives the running game end to end with simulated key presses and checks which screens appear
 * and what state they leave. Before any test, a daemon thread samples the canvas every 5 ms and
 * records each change of screen class, so the first test can assert the exact path from logo to
 * menu. The tests run in name order and depend on it: each one returns the game to the main menu
 * for the next, g writes the save that h and i read, and z destroys the MIDlet, so it must sort
 * last.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import J2ME.MyMIDlet;
import J2ME.Screen;
import app.purchase.GameController;
import app.purchase.LoadingScene;
import app.purchase.MusicPlayer;

/** The start and the main menu, driven by key codes through MyMIDlet and GameController. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Key codes as passed to the display's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static MyMIDlet midlet;
    /**
     * Simple names of the screen classes, in the order the recorder saw them; Vector's methods are
     * synchronized, so the recorder thread and the test thread can share it.
     */
    static final Vector shown = new Vector();

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Starts the game only if this JVM is not already running it, so these tests share the one
        // GameController.
        RunningGame.start();
        midlet = GameController.instance.midlet;
        Thread recorder = new Thread() {
            public void run() {
                Screen last = null;
                while (true) {
                    Screen now = screen();
                    // Records only on a change, so a screen seen across many samples appears once;
                    // a null sample is not recorded but still updates last, so a screen shown
                    // again after a null is listed twice.
                    if (now != last && now != null) {
                        shown.addElement(now.getClass().getSimpleName());
                    }
                    last = now;
                    StartTest.sleep(5);
                }
            }
        };
        // A daemon thread, so its endless loop does not keep the JVM alive after the tests finish.
        recorder.setDaemon(true);
        recorder.start();
    }

    static Screen screen() {
        GameController game = GameController.instance;
        // Null before the controller or its canvas exists; test z expects null after the exit.
        return game == null || game.canvas == null ? null : game.canvas.getScreen();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Waits up to 10 s for the canvas to show a screen of the given class. */
    static Screen waitFor(Class type) {
        // 500 tries of 20 ms give the 10 s limit, and the loop stops as soon as the screen
        // matches.
        for (int i = 0; i < 500 && !type.isInstance(screen()); i++) {
            sleep(20);
        }
        // On failure, the message includes the recorded screen history, which shows where the flow
        // went instead.
        assertTrue("expected " + type.getSimpleName() + ", shown " + shown, type.isInstance(screen()));
        return screen();
    }

    static void hold(int key, long ms) {
        // Keys go in through the MIDlet's display access, the same path a device key takes in the
        // emulator.
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        sleep(ms);
        display.keyReleased(key);
        // The 150 ms after release gives the game loop time to act on the key before the caller
        // checks anything.
        sleep(150);
    }

    static void press(int key) {
        // A 60 ms hold counts as a single tap.
        hold(key, 60);
    }

    /** Waits for the main menu's panel to stop moving, so it takes keys. */
    static MenuScreen menu() {
        MenuScreen menu = (MenuScreen) waitFor(MenuScreen.class);
        // Waits up to 3 s for panelOffset to reach 0 and transition to reach 1.
        for (int i = 0; i < 150 && (menu.panelOffset != 0 || menu.transition != 1); i++) {
            sleep(20);
        }
        return menu;
    }

    static void choose(int item) {
        MenuScreen menu = menu();
        // Steps RIGHT one item at a time; because the menu wraps (see test b), any item can be
        // reached from any start.
        while (menu.selectedItem != item) {
            press(RIGHT);
        }
        press(FIRE);
    }

    @Test
    public void a_startGoesThroughLogosMusicPromptAndTitleToTheMenu() {
        // RIGHT_SOFT at the music prompt turns music down, which is why the volume is 0 and
        // musicOn is false at the end.
        waitFor(LoadingScene.class);
        press(RIGHT_SOFT);
        waitFor(StartScreen.class);
        sleep(200);
        press(FIRE);
        menu();
        // The exact history holds only when this test is the first to drive the game after the
        // recorder starts.
        assertEquals("[LogoScreen, LoadingScene, StartScreen, MenuScreen]", shown.toString());
        assertEquals(0, MusicPlayer.volumeLevel);
        assertFalse(GameController.instance.musicOn);
    }

    @Test
    public void b_menuMovesWithLeftAndRightAndWraps() {
        // The menu starts at item 0: RIGHT gives 1, two LEFTs go 1 to 0 to 4, so there are five
        // items and they wrap; RIGHT from 4 wraps back to 0.
        MenuScreen menu = menu();
        press(RIGHT);
        assertEquals(1, menu.selectedItem);
        press(LEFT);
        press(LEFT);
        assertEquals(4, menu.selectedItem);
        press(RIGHT);
        assertEquals(0, GameController.instance.musicPlayer.menuIndex);
    }

    @Test
    public void c_settingsMoveTheVolumeMuteWithLeftSoftAndReturn() {
        // Item 1 opens the settings, which run as LoadingScreen.
        choose(1);
        waitFor(LoadingScreen.class);
        sleep(400);
        // Holding RIGHT raises the volume and holding LEFT lowers it; the waits let the screen
        // apply each change before the level is read.
        hold(RIGHT, 300);
        sleep(500);
        int raised = MusicPlayer.volumeLevel;
        assertTrue(raised > 0);
        hold(LEFT, 200);
        assertTrue(MusicPlayer.volumeLevel < raised);
        // LEFT_SOFT mutes, setting the level to 0 from whatever it was.
        press(LEFT_SOFT);
        assertEquals(0, MusicPlayer.volumeLevel);
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void d_helpTurnsTenPagesScrollsAndReturns() {
        // Item 2 opens help. LEFT on the first page wraps to page 9, so there are ten pages (0 to
        // 9), and two RIGHTs go 9 to 0 to 1.
        choose(2);
        HelpScreen help = (HelpScreen) waitFor(HelpScreen.class);
        press(LEFT);
        assertEquals(9, help.pageIndex);
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, help.pageIndex);
        sleep(100);
        int top = help.scrollY;
        // Holding UP raises scrollY and holding DOWN lowers it.
        hold(UP, 200);
        assertTrue(help.scrollY > top);
        top = help.scrollY;
        hold(DOWN, 200);
        assertTrue(help.scrollY < top);
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void e_aboutScrollsTheCreditsAndReturns() {
        choose(3);
        CreditsScreen credits = (CreditsScreen) waitFor(CreditsScreen.class);
        int top = credits.scrollY;
        sleep(200);
        // The credits scroll by themselves: scrollY falls within 200 ms with no key pressed.
        assertTrue(credits.scrollY < top);
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void f_exitRightSoftReturnsToTheMenu() {
        // Item 4 opens the exit screen, where RIGHT_SOFT cancels; LEFT_SOFT confirms in test z.
        choose(4);
        waitFor(ExitScreen.class);
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void g_storyWithoutSaveStartsANewGameInTheRanch() {
        assertFalse(GameController.instance.musicPlayer.hasSavedData());
        // With no save, item 0 goes straight to the ranch as a new game, with no submenu.
        choose(0);
        Screen ranch = waitFor(FarmScene.class);
        assertSame(GameController.instance.pauseScreen, ranch);
        assertTrue(GameController.instance.musicPlayer.gameOver);
        Farm farm = GameController.instance.musicPlayer;
        // Waits up to 10 s for the ranch's loading to create the player.
        for (int i = 0; i < 500 && farm.farmData == null; i++) {
            sleep(20);
        }
        assertNotNull("the ranch has its player", farm.farmData);
        // A known amount of gold, saved to slot 1, lets test i check that continuing really loads
        // this save.
        farm.gold = 4321;
        farm.saveData(1);
        // Returns to the menu directly instead of with keys.
        GameController.instance.showScreen(GameController.SCREEN_MENU);
        menu();
    }

    @Test
    public void h_continueWithoutSaveShowsNoRecord() {
        // A copy of slot 1, restored below once clearSaved has run.
        byte[] save = GameController.instance.recordStore.readRecord(1);
        choose(0);
        MenuScreen menu = menu();
        // With a save present, item 0 opens a submenu instead of the ranch.
        assertTrue(menu.inSubMenu);
        // The save is cleared only after the submenu is open, so FIRE on continue finds no record;
        // the prompt for that shows actionReady with code 5, and a second FIRE dismisses it.
        GameController.instance.musicPlayer.clearSaved();
        press(FIRE);
        assertTrue(GameController.instance.musicPlayer.actionReady);
        assertEquals(5, GameController.instance.musicPlayer.actionCode);
        press(FIRE);
        assertFalse(GameController.instance.musicPlayer.actionReady);
        // Restoring the record lets test i load it.
        GameController.instance.recordStore.writeRecord(1, save, 0, save.length);
        press(LEFT);
        press(FIRE);
        assertFalse(menu.inSubMenu);
    }

    @Test
    public void i_continueLoadsTheSave() {
        Farm farm = GameController.instance.musicPlayer;
        // Zeroed gold means that 4321 can only come from loading the save.
        farm.gold = 0;
        choose(0);
        menu();
        press(FIRE);
        waitFor(FarmScene.class);
        assertTrue(farm.continueGame);
        for (int i = 0; i < 500 && farm.gold != 4321; i++) {
            sleep(20);
        }
        // Gold is read in the ranch but checked only after the menu is back, so the next test
        // still starts from the menu even if this check fails.
        int gold = farm.gold;
        GameController.instance.showScreen(GameController.SCREEN_MENU);
        menu();
        assertEquals(4321, gold);
    }

    @Test
    public void j_rightDuringTheFadeStillOpensTheStory() {
        byte[] save = GameController.instance.recordStore.readRecord(1);
        // Without a save, item 0 starts a new game again.
        GameController.instance.musicPlayer.clearSaved();
        MenuScreen menu = menu();
        choose(0);
        // RIGHT, pressed while the screen fades out, must neither move the selection nor stop the
        // story from opening.
        press(RIGHT);
        waitFor(FarmScene.class);
        assertEquals(0, menu.selectedItem);
        Farm farm = GameController.instance.musicPlayer;
        for (int i = 0; i < 500 && farm.farmData == null; i++) {
            sleep(20);
        }
        GameController.instance.recordStore.writeRecord(1, save, 0, save.length);
        GameController.instance.showScreen(GameController.SCREEN_MENU);
        menu();
    }

    @Test
    public void z_exitLeftSoftDestroysTheMidlet() {
        // LEFT_SOFT on the exit screen destroys the MIDlet: afterwards the canvas shows no screen
        // and the MIDlet has no context.
        choose(4);
        waitFor(ExitScreen.class);
        sleep(400);
        press(LEFT_SOFT);
        assertNull(screen());
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
