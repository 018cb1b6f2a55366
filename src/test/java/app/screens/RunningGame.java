package app.screens;

import app.purchase.GameController;
import javax.microedition.lcdui.Image;

/**
 * The program as it runs: MicroEmulator headless starts J2ME.MyMIDlet, which builds the one
 * GameController, which builds the Farm (GameController.instance.musicPlayer). Once per test JVM.
 */
final class RunningGame {

    private RunningGame() {
    }

    /** Starts the game unless this JVM already runs it, and returns its Farm. */
    static synchronized Farm start() throws InterruptedException {
        if (GameController.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] { "--usesystemclassloader",
                            "--resizableDevice", "320", "240", "J2ME.MyMIDlet" });
                }
            });
            host.setDaemon(true);
            host.start();
        }
        for (int i = 0; i < 200 && (GameController.instance == null || GameController.instance.musicPlayer == null); i++) {
            Thread.sleep(50);
        }
        return GameController.instance.musicPlayer;
    }

    /** A new game's player: the first frame of the ranch's loading, where Farm makes its Player. */
    static void newPlayer(Farm farm) {
        farm.farmData = null;
        farm.drawLoading(Image.createImage(320, 240).getGraphics(), 0);
    }
}
