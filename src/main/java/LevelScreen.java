import javax.microedition.lcdui.Graphics;

public class LevelScreen {
	static byte stage;
	static int frameCounter;
	Hero player;
	TileMap camera;
	Enemy[] enemies;
	int flashTimer;
	boolean levelClear;
	int score, killCount, enemyTotal, comboCount, levelScale, spawned, wave, introStep;
	Sprite[] bullets, props;
	Sprite selectedItem;

	public LevelScreen(int width, int height) {
		camera = new TileMap(width, height, this);
		player = new Hero(this);
	}
	boolean handleCommand(int step) { return true; }
	void update(boolean a, boolean b) {}
	void render(Graphics g, boolean a, boolean b) {}
	void handleAction(int key) { player.handleKey(key); }
	void handleKey(int key) { player.releaseKey(key); }
	byte[][][] loadSpawnData(String name) { return null; }
	void addEnemy(Enemy e) {}
}
