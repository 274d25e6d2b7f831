import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs GameMIDlet once per JVM on MicroEmulator's headless device (memory RMS, system class
 * loader, so tests see the game's statics) and drives it one frame at a time. The MIDlet's own
 * paint loop is stopped right after the start, so only paint() below draws frames.
 */
final class GameHarness {
	/** The 240x320 offscreen picture that every paint() draws into. */
	static Image image;

	static synchronized void start() throws InterruptedException {
		if (image != null) {
			return;
		}
		// Returns as soon as startApp has run; --quit is not given, so notifyDestroyed does not
		// call System.exit.
		Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
		// Ends the MIDlet's paint loop, then waits out the repaints still pending: the loop's last
		// one and the one the emulator's event thread posts once it has shown the canvas.
		GameMIDlet.instance.pauseApp();
		while (loopRunning() || !GameCanvas.instance.isShown()) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		GameCanvas.instance.serviceRepaints();
		image = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
	}

	private static boolean loopRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals("GameMIDlet") && e.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts if needed, then a fresh boot: empty RMS, a new canvas, sound prompt (30), music off. */
	static void reset() throws Exception {
		start();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		Audio.music_enabled = false;
		new GameCanvas();
		// A fresh start: the enemies' world is the one the first Enemy ever built saw.
		Enemy.game = GameCanvas.instance.game;
		GameCanvas.setScreen((byte) 30);
		GameCanvas.previousScreen = 30;
	}

	static byte screen() {
		return GameCanvas.currentScreen;
	}

	/**
	 * Paints one frame into image and returns what it queued, in queue order: each text as is,
	 * each image as "img:" + its name in Collision.imageNames (or its bank id).
	 */
	static List<String> paint() {
		int first = Collision.nextSlot;
		GameCanvas.instance.paint(image.getGraphics());
		List<String> drawn = new ArrayList<String>();
		for (int s = first; s != Collision.nextSlot; s = (s + 1) % Collision.CAPACITY) {
			if (Collision.type[s] == Collision.DRAW_TEXT) {
				drawn.add(Collision.text[s]);
			} else if (Collision.type[s] == Collision.DRAW_SPRITE) {
				int id = Collision.imageId[s];
				drawn.add("img:" + (id < Collision.imageNames.length ? Collision.imageNames[id] : "" + id));
			}
		}
		return drawn;
	}

	/** Paints until the screen changes; returns the number of frames it took, or -1 after max. */
	static int paintUntilLeft(int max) {
		byte from = screen();
		for (int n = 1; n <= max; n++) {
			paint();
			if (screen() != from) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Paints (up to 20 frames) until the screen takes keys, then sends the key's press and
	 * release and paints one frame, whose drawing it returns. Codes as the emulator sends them:
	 * -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft.
	 */
	static List<String> press(int key) {
		for (int i = 0; i < 20 && (GameCanvas.introPending || GameCanvas.transitionPending); i++) {
			paint();
		}
		GameCanvas.instance.keyPressed(key);
		GameCanvas.instance.keyReleased(key);
		return paint();
	}

	/** Goes through the level load (6) to the mission briefing (25) of the stage. */
	static LevelScreen load(int stage) {
		LevelScreen.stage = (byte) stage;
		GameCanvas.setScreen((byte) 6);
		if (paintUntilLeft(60) < 0 || screen() != 25) {
			throw new AssertionError("stage " + stage + " does not load");
		}
		return GameCanvas.instance.game;
	}

	/** Loads the stage with three lives, closes the briefing and paints up to the play screen (7). */
	static LevelScreen play(int stage) {
		GameCanvas.instance.game.player.lives = 3;
		LevelScreen game = load(stage);
		press(-5);
		paintUntilLeft(30);
		paint();
		return game;
	}
}
