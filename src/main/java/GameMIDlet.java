/*
 * Shows one GameCanvas, kept across restarts, and repaints it from a background thread every
 * frameDelay milliseconds while running is set; pauseApp and destroyApp clear the flag, which ends
 * the loop after its current frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the GameCanvas, shows it and runs the paint loop, one frame every
 * frameDelay milliseconds.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	static GameMIDlet instance;
	static int frameDelay = 100;
	private GameCanvas canvas;
	private volatile boolean running;

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
		running = false;
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			canvas.repaint();
			// Blocks until the queued paint has run, so each sleep follows a finished frame.
			canvas.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
