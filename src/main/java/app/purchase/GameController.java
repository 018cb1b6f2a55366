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
	public static GameController instance = null;
	public static final int SCREEN_NONE = 0;
	public static final int SCREEN_MENU = 1;
	public static final int SCREEN_HELP = 2;
	public static final int SCREEN_GAME = 3;
	public static final int SCREEN_OPTIONS = 4;
	public static final int SCREEN_ABOUT = 5;
	public static final int SCREEN_LOADING = 6;
	public static final int SCREEN_PAUSE = 7;
	public static final int SCREEN_SHOP = 8;
	public static final int SCREEN_SCORE = 9;
	public static final int SCREEN_RESULT = 10;
	public static final int SCREEN_RECORD = 11;
	LogoScreen splashScreen;
	LoadingScene currentScreen;
	StartScreen menuScreen;
	MenuScreen shopScreen;
	LoadingScreen helpScreen;
	HelpScreen optionsScreen;
	CreditsScreen aboutScreen;
	public FarmScene pauseScreen;
	/** The ranch last built; unlike pauseScreen it stays while the field runs (saveData(1)). */
	public FarmScene world;
	public FarmScreen scoreScreen;
	public StateScene recordScreen;
	ExitScreen resultScreen;
	public GameCanvas canvas; // 画布,最顶层的容器
	public Display display;
	public MyMIDlet midlet;
	public boolean paused;
	public boolean soundOn = true;
	public MusicPlayer musicController;
	public RecordStoreWrapper recordStore;
	public Farm musicPlayer;
	public int lastScreen;
	public int lastKey;

	public GameController(MyMIDlet midlet) {
		this.midlet = midlet;
		// Set before any screen is built so that screens can reach the controller through
		// instance.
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
		// A missing "MC" store is created anew and seeded with three "0" records. An existing one
		// is opened unchanged.
		if (this.hasRecordStore(recordName)) {
			this.recordStore = new RecordStoreWrapper(recordName);
		} else {
			RecordStoreWrapper.deleteStore(recordName);
			this.recordStore = new RecordStoreWrapper(recordName);

			this.initSaveSlots();
		}

		showScreen(SCREEN_NONE);
	}

	public void showScreen(int toScreen) {
		// Only the listed values act; any other value, such as SCREEN_RESULT, leaves the canvas on
		// its current screen.
		switch (toScreen) {
		case SCREEN_NONE:
			splashScreen = new LogoScreen();
			canvas.setScreen(splashScreen);
			break;
		case SCREEN_MENU:
			splashScreen = null;
			currentScreen = new LoadingScene();
			canvas.setScreen(currentScreen);
			break;
		case SCREEN_HELP:
			currentScreen = null;
			menuScreen = new StartScreen();
			canvas.setScreen(menuScreen);
			break;
		case SCREEN_GAME:
			menuScreen = null;
			pauseScreen = null;
			helpScreen = null;
			pauseScreen = null;
			scoreScreen = null;
			splashScreen = null;
			// An existing MenuScreen is reused, and the menu track starts only when one is
			// newly created.
			if(shopScreen==null){
				shopScreen = new MenuScreen();
				instance.musicController.playTrack(MusicPlayer.TRACK_MENU);
			}
			canvas.setScreen(shopScreen);
			break;
		case SCREEN_OPTIONS:
			optionsScreen = new HelpScreen();
			canvas.setScreen(optionsScreen);
			break;
		case SCREEN_ABOUT:
			aboutScreen = new CreditsScreen();
			canvas.setScreen(aboutScreen);
			break;
		case SCREEN_LOADING:
			helpScreen = new LoadingScreen();
			canvas.setScreen(helpScreen);
			break;
		case SCREEN_PAUSE:
			helpScreen = null;
			optionsScreen = null;
			aboutScreen = null;
			optionsScreen = null;
			helpScreen = null;
			shopScreen = null;
			scoreScreen = null;
			// Music stops only when a new FarmScene is built; returning to an existing one keeps
			// the current state.
			if(pauseScreen==null){
				instance.musicController.stopTrack();
				pauseScreen = new FarmScene();
			}
			canvas.setScreen(pauseScreen);
			break;
		case SCREEN_SHOP:
			shopScreen = null;
			helpScreen = null;
			optionsScreen = null;
			aboutScreen = null;
			pauseScreen = null;
			if(scoreScreen==null){
				instance.musicController.stopTrack();
				scoreScreen = new FarmScreen();
			}
			canvas.setScreen(scoreScreen);
			break;
		case SCREEN_SCORE:
			if (recordScreen == null) {
				recordScreen = new StateScene();
			}
			canvas.setScreen(recordScreen);
			break;
		case SCREEN_RECORD:
			resultScreen = new ExitScreen();
			canvas.setScreen(resultScreen);
			break;
		}
	}

	public boolean hasRecordStore(String name) {
		RecordStore hello = null;
		// Only RecordStoreNotFoundException yields false; any other error while opening still
		// counts as present.
		boolean result = true;

		try {
			hello = RecordStore.openRecordStore(name, false);

		} catch (RecordStoreNotFoundException ex) {
			result = false;
		} catch (Exception e) {
		} finally {
			try {
				// When opening failed, hello is null here; the inner catch absorbs the resulting
				// exception.
				hello.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public void initSaveSlots() {
		// Three records appended in order to a new store, each holding "0".
		byte[] slot1 = ("0").getBytes();
		recordStore.appendRecord(slot1, 0, slot1.length);

		byte[] slot2 = ("0").getBytes();
		recordStore.appendRecord(slot2, 0, slot2.length);

		byte[] slot3 = ("0").getBytes();
		recordStore.appendRecord(slot3, 0, slot3.length);
	}

}
