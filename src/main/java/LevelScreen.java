import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game world: loads a stage (map, map objects, player, enemies) step by step, runs the rules
 * of play and queues the drawing of the stage through Collision.
 */
public class LevelScreen {
	/**
	 * The stage to load, 0..14.
	 */
	static byte stage;
	/**
	 * Counts every paint; blinking and animation frames follow its parity.
	 */
	static int frameCounter;
	/**
	 * The enemy types of each stage in the order they come; the bosses come besides them.
	 */
	static final String[] stageEnemies = {"00000100", "0010010010", "0120120120", "1230123012",
			"501253012350", "712375123705", "0123", "771235701237", "5017350173", "1237",
			"70135701357012", "3571235712357", "73571357135712", "735713573571357", "735735"};
	/**
	 * Where enemies come in: x, y. Boss stages use the lower row, clear of the boss.
	 */
	static final short[][] spawnPoints = {{0, 48}, {120, 48}, {240, 48}};
	static final short[][] bossSpawnPoints = {{0, 144}, {120, 144}, {240, 144}};
	/**
	 * Enemies alive at once, and the ticks between two spawns and between two bonus items.
	 */
	static final int MAX_ALIVE = 4;
	static final int SPAWN_TICKS = 30;
	static final int BONUS_TICKS = 250;

	Hero player;
	TileMap camera;
	/**
	 * A slot is null once its enemy has left the stage.
	 */
	Enemy[] enemies;
	/**
	 * Ticks left of the enemies' freeze.
	 */
	int freezeTimer;
	boolean levelClear;
	int score, killCount, enemyTotal, comboCount, levelScale, spawned, wave, introStep;
	/**
	 * The stage's enemies still to come (x, y, type, direction each), in order; spawned counts
	 * those already started.
	 */
	short[][] pendingEnemies;
	/**
	 * The map objects: props[0] is the player's base, then the houses and OBJ_24.
	 */
	Sprite[] props;
	/**
	 * The bonus item lying on the field, or null.
	 */
	Sprite bonusItem;

	public LevelScreen(int width, int height) {
		camera = new TileMap(width, height, this);
		player = new Hero(this);
	}

	/**
	 * Loads the stage one step per call: 0 the map, 1 the map objects and the player, 2 the
	 * enemies. True once everything is loaded.
	 */
	boolean loadStep(int step) {
		switch (step) {
			case 0:
				camera.loadLevel(stage);
				break;
			case 1:
				// The base at the bottom between two houses (OBJ_9..OBJ_12, by stage), and OBJ_24.
				short[][] objects = {{120, 408, Sprite.OBJ_8}, {24, 408, (short) (Sprite.OBJ_9 + stage % 4)},
						{216, 408, (short) (Sprite.OBJ_9 + (stage + 2) % 4)}, {240, 336, Sprite.OBJ_24}};
				props = new Sprite[objects.length];
				for (int i = 0; i < objects.length; i++) {
					props[i] = new Sprite(this);
					props[i].spawn(objects[i]);
				}
				player.enterLevel(stage);
				// Takes over the new position and direction before the first frame is drawn.
				player.updateState();
				break;
			case 2:
				String types = stageEnemies[stage];
				byte boss = (byte) (stage == 6 ? 8 : stage == 9 ? 9 : stage == 14 ? 4 : -1);
				short[][] points = boss < 0 ? spawnPoints : bossSpawnPoints;
				pendingEnemies = new short[types.length()][];
				for (int i = 0; i < pendingEnemies.length; i++) {
					short[] point = points[i % points.length];
					pendingEnemies[i] = new short[]{point[0], point[1], (short) (types.charAt(i) - '0'), 3};
				}
				enemyTotal = pendingEnemies.length;
				wave = 0;
				levelScale = stage + 1;
				if (boss >= 0) {
					Enemy enemy = new Enemy(this);
					// At the top, the warship's and the weapon's cores off the base's columns; the
					// tank patrols between the steel of its lane.
					enemy.configure(new short[]{(short) (boss == 8 ? 0 : boss == 9 ? 61 : 84), (short) (boss == 9 ? 96 : 72), boss, 3});
					addEnemy(enemy);
					enemyTotal++;
				}
				break;
		}
		return step >= 2;
	}

	/**
	 * animate: effects move on; play: everything else runs too. Neither: nothing changes.
	 */
	void update(boolean animate, boolean play) {
		if (!animate) {
			return;
		}
		if (!play) {
			Sprite.updateEffects(Sprite.effects);
			return;
		}
		introStep++;
		if (freezeTimer > 0) {
			freezeTimer--;
		}
		player.updateState();
		boolean alive = player.state != Actor.MODE_DESTROYED && Hero.pendingState != Actor.MODE_DESTROYED;
		if (spawned < pendingEnemies.length && wave < MAX_ALIVE && introStep % SPAWN_TICKS == 1) {
			short[] next = pendingEnemies[spawned++];
			Sprite.addEffect(Sprite.effects, Sprite.OBJ_42, next[0], next[1], 0, 0, next[3], next[2], true, 0);
		}
		if (bonusItem == null && introStep % BONUS_TICKS == 0) {
			short[] point = spawnPoints[Collision.randomBelow(spawnPoints.length)];
			bonusItem = new Sprite(this);
			bonusItem.initBonus(new short[]{point[0], point[1], (short) (Sprite.OBJ_27 + Collision.randomBelow(10))});
		}
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				Enemy enemy = enemies[i];
				if (enemy == null) {
					continue;
				}
				boolean wasDestroyed = enemy.destroyed;
				// A turret sent to state 10 by a blast stays as a wreck and counts as destroyed.
				if (enemy.type == Enemy.KIND_5 && enemy.nextUpdate == Actor.MODE_DESTROYED && enemy.state != Actor.MODE_DESTROYED) {
					wave--;
					countKill();
				}
				enemy.updateState();
				// A rammer that exploded on the player leaves the living enemies.
				if (enemy.destroyed && !wasDestroyed && !isBoss(enemy)) {
					wave--;
				}
			}
		}
		for (int i = 0; i < props.length; i++) {
			props[i].updateState();
		}
		Sprite.updateEffects(Sprite.objects);
		Sprite.updateEffects(Sprite.particles);
		Sprite.updateEffects(Sprite.effects);
		hitEnemies();
		hitProps(Sprite.objects);
		hitProps(Sprite.particles);
		if (alive) {
			hitPlayer();
			takeBonus();
		}
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				Enemy enemy = enemies[i];
				if (enemy == null) {
					continue;
				}
				if (enemy.destroyed) {
					enemies[i] = null;
					countKill();
				} else if (isBoss(enemy) && enemy.hitpoints[0] <= 0 && enemy.state != Actor.MODE_DESTROYED
						&& enemy.nextUpdate != Actor.MODE_DESTROYED) {
					enemy.setState(Actor.MODE_DESTROYED);
				}
			}
		}
		if (alive && (player.speed <= 0 || Hero.pendingState == Actor.MODE_DESTROYED)) {
			// Destroyed by shots or rammed: one life less; Hero respawns it while lives are left.
			player.setState(Actor.MODE_DESTROYED);
			player.lives--;
			comboCount = 0;
			Sprite.addEffect(Sprite.effects, Sprite.OBJ_5, player.posX + player.width / 2, player.posY - player.height / 2, 0, 0, 0, 0, false, 0);
			Audio.playSound(1);
		}
		if (GameCanvas.currentScreen == GameCanvas.STATE_PLAY) {
			if (levelClear || killCount >= enemyTotal) {
				GameCanvas.switchScreenWithFlag(GameCanvas.STATE_END_BANNER, true);
			} else if (player.lives <= 0 && Hero.pendingState == Actor.MODE_DESTROYED) {
				GameCanvas.switchScreenWithFlag(GameCanvas.STATE_END_BANNER, false);
			}
		}
		camera.centerCamera();
	}

	private static boolean isBoss(Enemy enemy) {
		return enemy.type == Enemy.KIND_4 || enemy.type == Enemy.KIND_8 || enemy.type == Enemy.KIND_9;
	}

	private void countKill() {
		killCount++;
		comboCount++;
		score += 100;
	}

	/**
	 * A player's shot that reaches an enemy bursts there; the burst destroys the enemy, or wears
	 * down the boss parts it covers.
	 */
	private void hitEnemies() {
		Vector shots = Sprite.objects;
		for (int s = shots.size() - 1; s >= 0 && enemies != null; s--) {
			int[] shot = (int[]) shots.elementAt(s);
			for (int i = 0; i < enemies.length; i++) {
				Enemy enemy = enemies[i];
				if (enemy != null && !enemy.destroyed && enemy.state != Actor.MODE_DESTROYED
						&& Collision.overlaps(shot[1], shot[2], shot[3], shot[4], enemy.posX, enemy.posY, enemy.width, enemy.height)) {
					shots.removeElementAt(s);
					Sprite.addEffect(Sprite.effects, Sprite.OBJ_4, shot[1], shot[2], 0, 0, 0, 0, true, 0);
					break;
				}
			}
		}
	}

	/**
	 * A shot that reaches the base or a house hits it.
	 */
	private void hitProps(Vector shots) {
		for (int s = shots.size() - 1; s >= 0; s--) {
			int[] shot = (int[]) shots.elementAt(s);
			for (int i = 0; i < props.length; i++) {
				Sprite prop = props[i];
				if (prop.type != Sprite.OBJ_24 && prop.state != Actor.MODE_DESTROYED && prop.nextState != Actor.MODE_DESTROYED
						&& Collision.overlaps(shot[1], shot[2], shot[3], shot[4], prop.posX, prop.posY, prop.width, prop.height)) {
					shots.removeElementAt(s);
					prop.setState(Actor.MODE_HIT);
					Sprite.addEffect(Sprite.effects, Sprite.OBJ_4, shot[1], shot[2], 0, 0, 0, 0, false, 0);
					break;
				}
			}
		}
	}

	/**
	 * An enemy's shot that reaches the player wears down its armour, unless the entry shield is
	 * up.
	 */
	private void hitPlayer() {
		Vector shots = Sprite.particles;
		for (int s = shots.size() - 1; s >= 0; s--) {
			int[] shot = (int[]) shots.elementAt(s);
			if (Collision.overlaps(shot[1], shot[2], shot[3], shot[4], player.posX, player.posY, player.width, player.height)) {
				shots.removeElementAt(s);
				Sprite.addEffect(Sprite.effects, Sprite.OBJ_4, shot[1], shot[2], 0, 0, 0, 0, false, 0);
				if (player.effectTimer <= 0) {
					player.speed--;
					comboCount = 0;
				}
			}
		}
	}

	/**
	 * Driving over a bonus item takes it: its notice shows and its effect holds.
	 */
	private void takeBonus() {
		Sprite item = bonusItem;
		if (item == null || !Collision.overlaps(player.posX, player.posY, player.width, player.height, item.posX, item.posY, item.width, item.height)) {
			return;
		}
		bonusItem = null;
		int id = item.type - Sprite.OBJ_27;
		switch (id) {
			case 0:
				player.level++;
				break;
			case 1:
				player.shotSpeed++;
				break;
			case 2:
				player.speed = (short) player.maxArmour;
				break;
			case 3:
				score += 1000;
				break;
			case 4:
				player.lives++;
				break;
			case 5:
				player.capacity++;
				break;
			case 6:
				freezeTimer = 100;
				break;
			case 7:
				Sprite.addEffect(Sprite.effects, Sprite.OBJ_25, TileMap.cameraX + 60, TileMap.cameraY + GameCanvas.SCREEN_HEIGHT + 40, 0, 0, 0, 0, false, 0);
				break;
			case 8:
				player.effectTimer = 100;
				break;
			case 9:
				props[0].stepCount = 4;
				props[0].setState(Actor.MODE_IDLE);
				break;
		}
		GameCanvas.openEndScreen((byte) id);
	}

	/**
	 * Queues the stage: map and HUD, map objects, bonus item, enemies, player and the three effect
	 * lists.
	 */
	void render(Graphics g, boolean animate, boolean play) {
		camera.paintMap(g);
		for (int i = 0; props != null && i < props.length; i++) {
			props[i].draw();
		}
		if (bonusItem != null) {
			bonusItem.draw();
		}
		for (int i = 0; enemies != null && i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].draw();
			}
		}
		player.draw();
		Sprite.drawEffects(Sprite.objects);
		Sprite.drawEffects(Sprite.particles);
		Sprite.drawEffects(Sprite.effects);
	}

	/**
	 * A press on the play screens goes to the player.
	 */
	void handleAction(int key) {
		player.handleKey(key);
	}

	/**
	 * A release on the play screens goes to the player.
	 */
	void handleKey(int key) {
		player.releaseKey(key);
	}

	/**
	 * Reads a frame file: a group count, then per group an entry count, then per entry a length
	 * and that many bytes. [0] holds part lists of 5-byte records, [2] frame rectangles.
	 */
	byte[][][] loadSpawnData(String name) {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
		byte[][][] data = null;
		try {
			data = new byte[in.readUnsignedByte()][][];
			for (int i = 0; i < data.length; i++) {
				data[i] = new byte[in.readUnsignedByte()][];
				for (int j = 0; j < data[i].length; j++) {
					data[i][j] = new byte[in.readUnsignedByte()];
					in.readFully(data[i][j]);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Puts the enemy in the first free slot, growing the array when none is free.
	 */
	void addEnemy(Enemy e) {
		if (enemies == null) {
			enemies = new Enemy[MAX_ALIVE + 1];
		}
		int i = 0;
		while (i < enemies.length && enemies[i] != null) {
			i++;
		}
		if (i == enemies.length) {
			Enemy[] grown = new Enemy[i * 2];
			System.arraycopy(enemies, 0, grown, 0, i);
			enemies = grown;
		}
		enemies[i] = e;
	}
}
