package app.screens;

import J2ME.HeadlessHost;
import J2ME.MyMIDlet;
import app.purchase.GameController;
import app.purchase.MusicPlayer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * The program as it runs: J2ME.MyMIDlet started in headless MicroEmulator builds the one
 * GameController, which builds the Farm (GameController.instance.musicPlayer). Once per test JVM.
 */
final class RunningGame {

    private RunningGame() {
    }

    /** Starts the game unless this JVM already runs it, and returns its Farm. */
    static synchronized Farm start() throws Exception {
        if (GameController.instance == null) {
            HeadlessHost.start();
            // A context of its own, so that destroying this MIDlet leaves the host's one alone.
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            MyMIDlet midlet = new MyMIDlet();
            MIDletBridge.setCurrentMIDlet(midlet);
            MIDletBridge.getMIDletAccess(midlet).startApp();
        }
        return GameController.instance.musicPlayer;
    }

    /** A new game's player: the first frame of the ranch's loading, where Farm makes its Player. */
    static void newPlayer(Farm farm) {
        farm.farmData = null;
        farm.drawLoading(Image.createImage(320, 240).getGraphics(), 0);
    }

    /**
     * A new ranch with a new game's player at story step 60, at 10 o'clock, no dialog or tutorial running,
     * and the music player that answering the music prompt makes.
     */
    static FarmScene ranch(Farm farm) {
        GameController.instance.musicController = MusicPlayer.getInstance();
        FarmScene ranch = new FarmScene();
        newPlayer(farm);
        ranch.player = farm.farmData;
        farm.storyStep = 60;
        farm.hour = 10;
        farm.actionReady = false;
        farm.dialogueOpen = false;
        farm.tutorialActive = false;
        return ranch;
    }

    /** Paints the ranch's loading frames, as the canvas does, until its stage runs (state 1). */
    static void arrive(FarmScene ranch) {
        Graphics g = Image.createImage(320, 240).getGraphics();
        for (int i = 0; i < 300 && ranch.getState() == 0; i++) {
            ranch.paint(g);
        }
    }
}
