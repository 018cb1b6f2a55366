/*
 * Holds the single display, canvas and record store, and switches which screen the canvas shows.
 * The constructor publishes itself as GameController.instance, starts the canvas on its own
 * thread, opens the record store (or creates and seeds it), then shows the logo. showScreen builds
 * or reuses the target screen, drops references to screens the transition leaves behind, and hands
 * the screen to canvas.setScreen. The menu, ranch and field transitions call musicController, so
 * that field must be set before any of them runs.
 */
package app.purchase;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;
import app.screens.CreditsScreen;
import app.screens.ExitScreen;
import app.screens.Farm;
import app.screens.FarmScene;
import app.screens.FarmScreen;
import app.screens.HelpScreen;
import app.screens.LoadingScreen;
import app.screens.LogoScreen;
import app.screens.MenuScreen;
import app.screens.StartScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameController {
	int screenIndex = 0;
	/**
	 * Set by the constructor; other screens, such as SmsPurchaseScreen, reach the controller and
	 * its fields through it.
	 */
	public static GameController instance = null;
	/**
	 * Argument values for showScreen. SCREEN_RESULT has no case there, so passing it leaves the
	 * current screen in place.
	 */
	public static final int SCREEN_LOGO = 0;
	public static final int SCREEN_MUSIC_PROMPT = 1;
	public static final int SCREEN_START = 2;
	public static final int SCREEN_MENU = 3;
	public static final int SCREEN_HELP = 4;
	public static final int SCREEN_CREDITS = 5;
	public static final int SCREEN_SETTINGS = 6;
	public static final int SCREEN_RANCH = 7;
	public static final int SCREEN_FIELD = 8;
	public static final int SCREEN_STATE = 9;
	public static final int SCREEN_RESULT = 10;
	public static final int SCREEN_EXIT = 11;
	LogoScreen logoScreen;
	LoadingScene musicPromptScene;
	StartScreen startScreen;
	MenuScreen menuScreen;
	LoadingScreen settingsScreen;
	HelpScreen helpScreen;
	CreditsScreen creditsScreen;
	public FarmScene pauseScreen;
	/** The ranch last built; unlike pauseScreen it stays while the field runs (saveData(1)). */
	public FarmScene ranch;
	public FarmScreen scoreScreen;
	public StateScene stateScene;
	ExitScreen exitScreen;
	public GameCanvas canvas; // 画布,最顶层的容器
	public Display display;
	public MyMIDlet midlet;
	public boolean musicOn;
	public boolean soundOn = true;
	public MusicPlayer musicController;
	public RecordStoreWrapper recordStore;
	public Farm musicPlayer;
	/**
	 * Read by SmsPurchaseScreen when it leaves: SCREEN_START sends the player to the field, and
	 * any other value sends them to the ranch.
	 */
	public int lastScreen;
	public int lastKey;

	public GameController(MyMIDlet midlet) {
		this.midlet = midlet;
		// Published first so anything that reads GameController.instance during the rest of
		// construction sees this object.
		instance = this;

		// 设定唯一显示
		if (display == null) {
			display = midlet.display;
		}
		// 设定唯一画布
		if (canvas == null) {
			canvas = new GameCanvas();
			display.setCurrent(canvas);
			(new Thread(canvas)).start();
		}
		musicPlayer = new Farm();
		String recordName = "MC";
		// hasRecordStore reports false only when the store is not found. The store is then created
		// empty and seeded with three records by initSaveSlots, which needs recordStore assigned
		// first.
		if (this.hasRecordStore(recordName)) {
			this.recordStore = new RecordStoreWrapper(recordName);
		} else {
			RecordStoreWrapper.deleteStore(recordName);
			this.recordStore = new RecordStoreWrapper(recordName);

			this.initSaveSlots();
		}

		showScreen(SCREEN_LOGO);
	}

	public void showScreen(int toScreen) {
		switch (toScreen) {
		case SCREEN_LOGO:
			logoScreen = new LogoScreen();
			canvas.setScreen(logoScreen);
			break;
		case SCREEN_MUSIC_PROMPT:
			logoScreen = null;
			musicPromptScene = new LoadingScene();
			canvas.setScreen(musicPromptScene);
			break;
		case SCREEN_START:
			musicPromptScene = null;
			startScreen = new StartScreen();
			canvas.setScreen(startScreen);
			break;
		case SCREEN_MENU:
			startScreen = null;
			// Clearing the game scenes here means the next ranch or field transition builds a new
			// scene and stops the music again.
			pauseScreen = null;
			settingsScreen = null;
			scoreScreen = null;
			logoScreen = null;
			// An existing MenuScreen is reused, and the menu track starts only when one is
			// newly created.
			if(menuScreen==null){
				menuScreen = new MenuScreen();
				instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
			}
			canvas.setScreen(menuScreen);
			break;
		case SCREEN_HELP:
			helpScreen = new HelpScreen();
			canvas.setScreen(helpScreen);
			break;
		case SCREEN_CREDITS:
			creditsScreen = new CreditsScreen();
			canvas.setScreen(creditsScreen);
			break;
		case SCREEN_SETTINGS:
			settingsScreen = new LoadingScreen();
			canvas.setScreen(settingsScreen);
			break;
		case SCREEN_RANCH:
			settingsScreen = null;
			helpScreen = null;
			creditsScreen = null;
			// Dropping the menu makes the next SCREEN_MENU build a new MenuScreen, which restarts
			// the menu track.
			menuScreen = null;
			scoreScreen = null;
			// Music stops only when a new FarmScene is built; returning to an existing one keeps
			// the current state.
			if(pauseScreen==null){
				instance.musicController.stopTrack();
				pauseScreen = new FarmScene();
			}
			canvas.setScreen(pauseScreen);
			break;
		case SCREEN_FIELD:
			menuScreen = null;
			settingsScreen = null;
			helpScreen = null;
			creditsScreen = null;
			pauseScreen = null;
			if(scoreScreen==null){
				instance.musicController.stopTrack();
				scoreScreen = new FarmScreen();
			}
			canvas.setScreen(scoreScreen);
			break;
		case SCREEN_STATE:
			// No transition clears stateScene, so one StateScene is built and then reused for
			// every later SCREEN_STATE.
			if (stateScene == null) {
				stateScene = new StateScene();
			}
			canvas.setScreen(stateScene);
			break;
		case SCREEN_EXIT:
			exitScreen = new ExitScreen();
			canvas.setScreen(exitScreen);
			break;
		}
	}

	public boolean hasRecordStore(String name) {
		RecordStore store = null;
		boolean result = true;

		try {
			store = RecordStore.openRecordStore(name, false);

		} catch (RecordStoreNotFoundException ex) {
			// Only a missing store yields false; any other exception while opening leaves result
			// true.
			result = false;
		} catch (Exception e) {
		} finally {
			try {
				// When opening failed, store is null here; the inner catch absorbs the resulting
				// exception.
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Appends three records in order, each holding the bytes of the string "0".
	 */
	public void initSaveSlots() {
		byte[] slot1 = ("0").getBytes();
		recordStore.appendRecord(slot1, 0, slot1.length);

		byte[] slot2 = ("0").getBytes();
		recordStore.appendRecord(slot2, 0, slot2.length);

		byte[] slot3 = ("0").getBytes();
		recordStore.appendRecord(slot3, 0, slot3.length);
	}

}
