package J2ME;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** MicroEmulator without a window (memory RMS, default device), started once per test JVM. */
public final class HeadlessHost {
    private static MIDlet midlet;

    private HeadlessHost() {
    }

    /** Starts the host; the returned MIDlet is the current one, so a Canvas it shows gets painted. */
    public static synchronized MIDlet start() {
        if (midlet == null) {
            Headless.main(new String[0]);
            midlet = new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            };
            MIDletBridge.setCurrentMIDlet(midlet);
        }
        return midlet;
    }
}
