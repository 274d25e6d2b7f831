/*
 * Plays stages on the headless device and checks the rules LevelScreen runs: driving, shots
 * against bricks, steel, enemies, the player and the base, spawn limits, bonus items, freeze, boss
 * parts, turret wrecks, the end banners and the pause keys. play() brings a stage to the play
 * screen (7) and marks all of its own enemies as spawned, so only enemies a test adds through
 * spawn() take part. Each painted frame is one update of the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
	LevelScreen game;
	Hero player;

	@Before
	public void boot() throws Exception {
		GameHarness.reset();
	}

	void play(int stage) {
		game = GameHarness.play(stage);
		player = game.player;
		// the stage's own enemies stay away unless a test brings them in
		game.spawned = game.pendingEnemies.length;
		assertEquals(7, GameHarness.screen());
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			GameHarness.paint();
		}
	}

	static boolean hasEffect(java.util.Vector list, int type) {
		for (int i = 0; i < list.size(); i++) {
			if (((int[]) list.elementAt(i))[0] == type) {
				return true;
			}
		}
		return false;
	}

	/** An enemy brought in the way the stage brings them: through the spawn flash. */
	Enemy spawn(int type, int x, int y, int dir) {
		// The OBJ_42 flash gets dir and type in the same argument places that LevelScreen.update
		// fills from a pending entry. The loop then waits up to four frames for an enemy of that
		// type at exactly x, y.
		Sprite.addEffect(Sprite.effects, Sprite.OBJ_42, x, y, 0, 0, dir, type, true, 0);
		for (int n = 0; n < 4; n++) {
			GameHarness.paint();
			for (int i = 0; game.enemies != null && i < game.enemies.length; i++) {
				Enemy e = game.enemies[i];
				if (e != null && e.type == type && e.posX == x && e.posY == y) {
					return e;
				}
			}
		}
		throw new AssertionError("no enemy came in at " + x + "," + y);
	}

	/** A shot lying still over the player, as an enemy's shot that has reached it. */
	void enemyShotAtPlayer() {
		// Sprite.particles is the list that hitPlayer checks, and this box overlaps the player's
		// box, so the next frame counts it as a hit.
		Sprite.addEffect(Sprite.particles, Sprite.OBJ_1, player.posX + 8, player.posY - 8, 4, 4, 3, 0, true, 0);
	}

	@Test
	public void arrowsDriveTheTankUntilAWallWithFootprintsAndScrolling() {
		play(0);
		GameCanvas.instance.keyPressed(-1);
		ticks(6);
		assertTrue("footprints follow", hasEffect(Sprite.effects, Sprite.OBJ_16));
		ticks(20);
		GameCanvas.instance.keyReleased(-1);
		ticks(3);
		// The bricks of row 11 above the entry (col 5, row 13) stop it below row 11.
		assertEquals(120, player.posX);
		// The tank enters at y 336, the point the respawn test checks. posY is the lower edge, so
		// posY > 288 + height keeps its top below row 11's lower edge at 12 * 24 = 288.
		assertTrue("stopped under the wall at " + player.posY, player.posY > 12 * 24 + player.height && player.posY < 336);
		GameCanvas.instance.keyPressed(-4);
		ticks(12);
		GameCanvas.instance.keyReleased(-4);
		assertTrue("the camera follows", TileMap.cameraX > 0);
	}

	@Test
	public void fireBreaksBricksNotSteelOneShotInFlight() {
		play(0);
		// The tile index puts the column first, 18 entries per column: x 48 is column 2 (48 / 24)
		// and x 120 is column 5, matching the 2 * 18 + 8 and 5 * 18 + 11 reads below.
		player.posX = 48;
		GameHarness.press(-5);
		GameHarness.press(-5);
		assertEquals("capacity 0: one shot in flight", 1, Sprite.objects.size());
		ticks(20);
		assertEquals("steel stays", 2, TileMap.tiles[2 * 18 + 8]);
		player.posX = 120;
		GameHarness.press(-5);
		ticks(6);
		assertEquals("the brick breaks", 0, TileMap.tiles[5 * 18 + 11]);
		assertEquals(0, Sprite.objects.size());
	}

	@Test
	public void enemiesComeInUpToTheStageTotalWithAtMostFourAlive() {
		play(1);
		// Lets stage 1's ten pending enemies come in again. The extra lives and the shield set
		// each frame keep the player from ending the stage, since hitPlayer skips the armour while
		// effectTimer is above 0.
		game.spawned = 0;
		player.lives = 100;
		int most = 0;
		// Ten enemies at one per SPAWN_TICKS (30) need at least 300 frames, so 600 leaves room for
		// the waits while four are alive.
		for (int i = 0; i < 600 && game.spawned < game.enemyTotal; i++) {
			player.effectTimer = 100;
			GameHarness.paint();
			int alive = 0;
			for (int e = 0; game.enemies != null && e < game.enemies.length; e++) {
				alive += game.enemies[e] != null ? 1 : 0;
			}
			assertTrue(alive <= game.wave);
			most = Math.max(most, game.wave);
			// frees a place now and then so the rest can come
			if (i % 50 == 49 && game.enemies != null) {
				for (int e = 0; e < game.enemies.length; e++) {
					if (game.enemies[e] != null && !game.enemies[e].destroyed) {
						// An OBJ_4 burst with the true flag, like the one a player's shot leaves
						// in hitEnemies, destroys the first living enemy.
						Sprite.addEffect(Sprite.effects, Sprite.OBJ_4, game.enemies[e].posX, game.enemies[e].posY, 0, 0, 0, 0, true, 0);
						break;
					}
				}
			}
		}
		assertEquals(4, most);
		assertEquals(game.enemyTotal, game.spawned);
	}

	@Test
	public void aShotDestroysAnEnemyForKillScoreAndCombo() {
		play(0);
		// Keeps the enemy still while the shot flies; it stands 36 pixels above the player at 120,
		// 336.
		game.freezeTimer = 50;
		Enemy enemy = spawn(0, 120, 300, 2);
		assertEquals(1, game.wave);
		GameHarness.press(-5);
		ticks(5);
		assertTrue(enemy.destroyed);
		assertEquals(1, game.killCount);
		assertEquals(100, game.score);
		assertEquals(1, game.comboCount);
		assertEquals(0, game.wave);
		for (int i = 0; i < game.enemies.length; i++) {
			assertTrue("a destroyed enemy leaves", game.enemies[i] != enemy);
		}
	}

	@Test
	public void enemyShotsWearArmourThenTheTankRespawnsUntilNoLifeIsLeft() {
		play(0);
		// Two lives, and the entry shield off, so each enemy shot lowers the armour (speed) by one
		// from its starting 2.
		player.lives = 2;
		player.effectTimer = 0;
		game.comboCount = 3;
		enemyShotAtPlayer();
		ticks(2);
		assertEquals(1, player.speed);
		assertEquals(0, game.comboCount);
		assertTrue("smokes at half armour", GameHarness.paint().contains("img:smoke"));
		enemyShotAtPlayer();
		ticks(2);
		assertEquals(Actor.MODE_DESTROYED, player.state);
		assertEquals(1, player.lives);
		ticks(12);
		// Within 12 frames Hero brings the tank back at the entry point with full armour, 2.
		assertEquals("respawned", 0, player.state);
		assertEquals(120, player.posX);
		assertEquals(336, player.posY);
		assertEquals(2, player.speed);
		player.effectTimer = 0;
		enemyShotAtPlayer();
		ticks(1);
		enemyShotAtPlayer();
		ticks(2);
		assertEquals(0, player.lives);
		// With no lives left and the tank destroyed, update opens the end banner (21) with the
		// lost flag; the banner then goes on to 15 and 13.
		assertEquals(21, GameHarness.screen());
		assertFalse("lost", GameCanvas.transitionFlag);
		assertTrue("the banner slides in and holds", GameHarness.paintUntilLeft(60) > 25);
		assertEquals(15, GameHarness.screen());
		assertTrue(GameHarness.paintUntilLeft(20) > 0);
		assertEquals(13, GameHarness.screen());
	}

	@Test
	public void aRammerDestroysTheTankAndItself() {
		play(0);
		player.effectTimer = 0;
		Enemy rammer = spawn(3, player.posX, player.posY - 40, 3);
		ticks(12);
		assertTrue(rammer.destroyed);
		assertEquals(2, player.lives);
		assertEquals(1, game.killCount);
		assertEquals(0, game.wave);
	}

	@Test
	public void theBaseFallsAfterFiveHitsAndTheStageIsLost() {
		play(0);
		Sprite base = game.props[0];
		for (int hit = 1; hit <= 5; hit++) {
			assertEquals(7, GameHarness.screen());
			// An enemy shot at 20, -10 from the base's posX, posY lies in its box, so hitProps
			// sends the base to MODE_HIT.
			Sprite.addEffect(Sprite.particles, Sprite.OBJ_1, base.posX + 20, base.posY - 10, 4, 4, 3, 0, true, 0);
			GameHarness.paint();
			assertEquals(Actor.MODE_HIT, base.nextState);
			if (hit == 1) {
				GameHarness.paint();
				assertTrue("red flash", hasEffect(Sprite.effects, Sprite.OBJ_40));
			}
			ticks(3);
		}
		assertEquals(Actor.MODE_DESTROYED, base.state);
		assertEquals(21, GameHarness.screen());
		assertFalse(GameCanvas.transitionFlag);
	}

	@Test
	public void bonusItemsAppearAndTakingOneShowsItsNoticeAndItsEffectHolds() {
		play(0);
		// introStep reaches a multiple of BONUS_TICKS (250) within these frames, and update then
		// lays an item at a random spawn point.
		ticks(LevelScreen.BONUS_TICKS);
		assertNotNull("an item appears during the stage", game.bonusItem);
		int level = player.level, shotSpeed = player.shotSpeed, capacity = player.capacity, lives = player.lives;
		for (int id = 0; id < 10; id++) {
			// Armour 1 and base stepCount 1 before each item, so the armour refill (id 2) and the
			// base repair (id 9, stepCount 4) show a change.
			player.speed = 1;
			game.props[0].stepCount = 1;
			int score = game.score;
			game.bonusItem = new Sprite(game);
			game.bonusItem.initBonus(new short[]{player.posX, player.posY, (short) (Sprite.OBJ_27 + id)});
			GameHarness.paint();
			assertNull(game.bonusItem);
			assertEquals(26, GameHarness.screen());
			assertEquals(id, GameCanvas.pendingParam);
			switch (id) {
				case 0: assertEquals(level + 1, player.level); break;
				case 1: assertEquals(shotSpeed + 1, player.shotSpeed); break;
				case 2: assertEquals(player.maxArmour, player.speed); break;
				case 3: assertEquals(score + 1000, game.score); break;
				case 4: assertEquals(lives + 1, player.lives); break;
				case 5: assertEquals(capacity + 1, player.capacity); break;
				case 6: assertEquals(100, game.freezeTimer); break;
				case 7: assertTrue("air strike", hasEffect(Sprite.effects, Sprite.OBJ_25)); break;
				case 8: assertTrue("unhurt for a while", player.effectTimer > 90); break;
				case 9: assertEquals(4, game.props[0].stepCount); break;
			}
			ticks(12);
			// freezeTimer still at 100 after 12 frames shows that the notice screen runs no play
			// updates.
			assertTrue("the notice holds the game", id != 6 || game.freezeTimer == 100);
			GameHarness.press(-5);
			assertTrue(GameHarness.paintUntilLeft(20) > 0);
			assertEquals(7, GameHarness.screen());
			GameHarness.paint();
		}
	}

	@Test
	public void frozenEnemiesDoNotMove() {
		play(0);
		game.freezeTimer = 30;
		Enemy enemy = spawn(0, 0, 200, 3);
		int y = enemy.posY;
		// freezeTimer loses one per play frame, so the 40 frames from here use up what remains of
		// 30.
		ticks(10);
		assertEquals(y, enemy.posY);
		ticks(30);
		assertEquals(0, game.freezeTimer);
		assertTrue(enemy.posY != y || enemy.posX != 0);
	}

	@Test
	public void anEnemyBlockedOnAllSidesStillTurnsAndTheStageGoesOn() {
		play(0);
		Enemy enemy = spawn(0, 120, 48, 3);
		// just above the map's top edge, where a push out of another enemy can leave it
		enemy.posY = 0;
		enemy.turnAround(enemy.type);
		ticks(10);
		assertEquals(7, GameHarness.screen());
		assertTrue("back on the map", enemy.posY >= enemy.height);
	}

	@Test
	public void clearingTheStageLeadsThroughBannerAndStatsToTheNextStageEachTime() {
		LevelScreen.stage = 5;
		for (int next : new int[] {7, 8}) {
			play(LevelScreen.stage);
			// One kill short of the total. A frozen type-0 enemy is placed 30 pixels on the side
			// the tank faces, judged by flipped == 3, so the fire press destroys it and clears the
			// stage.
			game.killCount = game.enemyTotal - 1;
			game.freezeTimer = 50;
			boolean down = player.flipped == 3;
			spawn(0, player.posX, player.posY + (down ? 30 : -30), down ? 2 : 3);
			game.bonusItem = null;
			GameHarness.press(-5);
			ticks(6);
			assertEquals(21, GameHarness.screen());
			assertTrue("won", GameCanvas.transitionFlag);
			int score = game.score;
			assertTrue("the banner slides in and holds", GameHarness.paintUntilLeft(60) > 25);
			assertEquals(20, GameHarness.screen());
			GameHarness.paint();
			int worth = LevelScreen.stage + 1;
			// The stats screen adds (stage + 1 + combo + lives) * 100 + 1000; at stage 5 with a
			// combo of 1 and 3 lives that is (6 + 1 + 3) * 100 + 1000 = 2000.
			assertEquals("stage worth, combo, lives and 1000", score + (worth + game.comboCount + player.lives) * 100 + 1000, game.score);
			ticks(6);
			GameHarness.press(-5);
			assertEquals(28, GameHarness.screen());
			assertEquals(next, LevelScreen.stage);
		}
	}

	@Test
	public void bossPartsBreakUnderShotsAndTheCoresFallClearsTheStage() {
		for (int stage : new int[] {9, 14}) {
			play(stage);
			Enemy boss = game.enemies[0];
			assertEquals(stage == 9 ? Enemy.KIND_9 : Enemy.KIND_4, boss.type);
			if (stage == 9) {
				// the weapon's volleys come down the base's columns onto the steel over the base
				ticks(600);
				assertEquals(7, GameHarness.screen());
				assertTrue("the base stands", game.props[0].state != Actor.MODE_DESTROYED);
				// a gun worn to exactly 0 explodes once
				int bursts = Sprite.effects.size();
				boss.hitpoints[1] = 0;
				ticks(1);
				assertEquals(-1, boss.hitpoints[1]);
				assertTrue("its burst", Sprite.effects.size() > bursts && hasEffect(Sprite.effects, Sprite.OBJ_5));
			}
			int core = boss.hitpoints[0];
			// A player's shot (Sprite.objects) placed on the core, parts[0], offset from the
			// boss's posX, posY.
			Sprite.addEffect(Sprite.objects, Sprite.OBJ_1, boss.posX + boss.parts[0][0] + 2, boss.posY + boss.parts[0][1], 4, 4, 2, 0, true, 0);
			ticks(2);
			assertTrue("the core wears down", boss.hitpoints[0] < core);
			// update sets MODE_DESTROYED on a boss whose hitpoints[0] is 0 or less, and the 25
			// frames after that let its fall end the stage as won.
			boss.hitpoints[0] = 0;
			ticks(2);
			assertEquals(Actor.MODE_DESTROYED, boss.state);
			ticks(25);
			assertTrue(game.levelClear);
			assertEquals(21, GameHarness.screen());
			assertTrue(GameCanvas.transitionFlag);
		}
	}

	@Test
	public void aBlastedTurretStaysAsAWreckAndCounts() {
		play(4);
		Enemy turret = spawn(5, 0, 240, 3);
		// The burst sends the turret to MODE_DESTROYED. update counts that as a kill and takes it
		// out of wave, but the turret keeps its slot and is drawn as a wreck.
		Sprite.addEffect(Sprite.effects, Sprite.OBJ_4, turret.posX, turret.posY, 0, 0, 0, 0, true, 0);
		ticks(3);
		assertEquals(Actor.MODE_DESTROYED, turret.state);
		assertEquals(1, game.killCount);
		assertEquals(0, game.wave);
		assertTrue(game.enemies[0] == turret || game.enemies[1] == turret);
		assertTrue(GameHarness.paint().contains("img:paotai"));
	}

	@Test
	public void theBriefingOnlyAnimatesEffectsAndTheNoticeChangesNothing() {
		// The briefing (25) updates with animate but not play, so only effects move: no enemy
		// starts, the player stays and the footprint runs out.
		LevelScreen game = GameHarness.load(0);
		Sprite.addEffect(Sprite.effects, Sprite.OBJ_16, 0, 0, 0, 0, 0, 0, true, 0);
		int x = game.player.posX;
		ticks(40);
		assertEquals(0, game.spawned);
		assertEquals(x, game.player.posX);
		assertEquals(0, Sprite.effects.size());
		// On the notice screen (26) even effects stop, so the footprint is still there 10 frames
		// later.
		GameCanvas.openEndScreen((byte) 3);
		Sprite.addEffect(Sprite.effects, Sprite.OBJ_16, 0, 0, 0, 0, 0, 0, true, 0);
		ticks(10);
		assertEquals(1, Sprite.effects.size());
	}

	@Test
	public void softKeysPauseAndResume() {
		play(0);
		// The left soft key opens the pause menu (3) and fire resumes play. The right soft key
		// goes to 8 and back, and hiding the canvas also goes to 8.
		GameHarness.press(-6);
		assertEquals(3, GameHarness.screen());
		GameHarness.press(-5);
		assertEquals(7, GameHarness.screen());
		GameHarness.press(-7);
		assertEquals(8, GameHarness.screen());
		GameHarness.press(-7);
		assertEquals(7, GameHarness.screen());
		GameCanvas.instance.hideNotify();
		assertEquals(8, GameHarness.screen());
	}
}
