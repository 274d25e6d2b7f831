import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: ids 0 shot, 1 explosion, 2 menu, 4 base hit, 6 menu confirm, each played
 * from /sound/<id>.wav while music_enabled is set. A device without audio plays nothing.
 */
public class Audio {
	static boolean music_enabled = false;
	private static Player player;

	public static void playSound(int id) {
		if (!music_enabled) {
			return;
		}
		stopSound();
		try {
			InputStream in = Audio.class.getResourceAsStream("/sound/" + id + ".wav");
			player = Manager.createPlayer(in, "audio/x-wav");
			player.start();
		} catch (Throwable e) {
			player = null;
		}
	}

	public static void stopSound() {
		if (player != null) {
			try {
				player.close();
			} catch (Throwable e) {
			}
			player = null;
		}
	}
}
