package app.purchase;

import java.io.IOException;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
	/**
	 * The current track being played.
	 */
	public static int currentTrack;

	/**
	 * Singleton instance of this music player.
	 */
	public static MusicPlayer instance;

	/**
	 * Volume level 0-100.
	 */
	public static byte volumeLevel = 60;

	/**
	 * Player object.
	 */
	private Player player = null;

	/**
	 * Index of the loaded track.
	 */
	public int trackIndex;

	/**
	 * Game track.
	 */
	public static final int TRACK_MENU = 0;
	public static final int TRACK_DB = 1;
	public static final int TRACK_XIAX = 2;
	public static final int TRACK_XIUX = 3;
	public static final int TRACK_WOMC = 4;
	public static final int TRACK_CZ = 5;
	private String[] trackPaths = { "/music/menu.mid",
			"/music/db.mid", "/music/xiax.mid",
			"/music/xiux.mid", "/music/womc.mid", "/music/cz.mid"};

	// volume controller
	public static VolumeControl volume;

	Random random = new Random();

	public void loadTrack(int index) {
		// load the requested midi track
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(
					trackPaths[index]), "audio/midi");
			player.prefetch();
			player.setLoopCount(-1); // -1, loop infinitly
			applyVolume();

			// playTrack sets trackIndex to the real index right after this call. Load errors are
			// swallowed and leave player null, so player.start in playTrack throws and that catch
			// absorbs it.
			trackIndex = 0;
			currentTrack = index;
		} catch (IOException ioError) {

		} catch (MediaException mediaError) {

		}
	}

	/**
	 * Obtain the shared instance of the music player, creating it if needed.
	 * 
	 * @return the shared music player instance.
	 */
	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	/**
	 * Plays the specified track, loading it first if it is not the current one.
	 * 
	 * @param index
	 *            The index of the track to play.
	 */
	public void playTrack(int index) {
		// A volume of 0 skips playback entirely rather than playing silently.
		if (volumeLevel > 0) {
			try {
				if (player == null) {
					loadTrack(index);
					trackIndex = index;
				} else if (trackIndex != index) {
					stopTrack();
					loadTrack(index);
					trackIndex = index;
				}
				player.start();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stops the currently playing track if any.
	 */
	public void stopTrack() {
		try {
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();

				player = null;
				// The cached VolumeControl belongs to the closed player, so it is dropped and
				// fetched again from the next one.
				volume = null;
			}
		} catch (Exception ex) {
		}
	}

	public void applyVolume() {
		if (player != null) {
			if (volume == null) {
				// The control is fetched once per player and reused for later level changes.
				volume = (VolumeControl) player.getControl("VolumeControl");
				volume.setLevel(volumeLevel);
			} else {
				volume.setLevel(volumeLevel);
			}
		}
	}

}
