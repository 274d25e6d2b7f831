/*
 * Checks stage loading and the first frames of play. It follows the path from the menu through the
 * shop prompt, the loading screen and the briefing into play. It then loads each of the 15 stages
 * directly and checks which images one stage queues for drawing. The assertions look at the map,
 * props, player and enemies, and at the image names that GameHarness.paint returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WorldTest {
	LevelScreen game;

	@Before
	public void boot() throws Exception {
		GameHarness.reset();
		game = GameCanvas.instance.game;
	}

	@Test
	public void newGameLoadsStageZeroThroughBriefingIntoPlay() {
		GameCanvas.setScreen((byte) 2);
		GameHarness.paint();
		GameHarness.press(-5);
		assertEquals(28, GameHarness.screen());
		GameHarness.press(-5);
		assertEquals(6, GameHarness.screen());
		int frames = GameHarness.paintUntilLeft(60);
		// The loading screen must last at least 17 frames before it gives way to briefing screen
		// 25.
		assertTrue("the loading bar runs a while: " + frames, frames >= 17);
		assertEquals(25, GameHarness.screen());
		List<String> drawn = null;
		// Fifteen frames give the briefing time to show its text, and the stage's own images must
		// be drawn as well.
		for (int i = 0; i < 15; i++) {
			drawn = GameHarness.paint();
		}
		assertTrue(drawn.contains("消灭所有敌人,并保护主基地不被敌人破坏"));
		assertTrue("the stage shows under the box: " + drawn, drawn.contains("img:home") && drawn.contains("img:role") && drawn.contains("img:interfacebg"));
		GameHarness.press(-5);
		assertTrue(GameHarness.paintUntilLeft(30) > 0);
		assertEquals(7, GameHarness.screen());
		GameHarness.paint();
		assertTrue(GameHarness.paint().contains("img:role"));
	}

	@Test
	public void everyStageLoadsWithMapBasePlayerOnFreeCellAndItsEnemies() {
		// Expected enemyTotal for each stage, indexed by stage number.
		int[] totals = {8, 10, 10, 10, 12, 12, 5, 12, 10, 5, 14, 13, 14, 15, 7};
		for (int stage = 0; stage < 15; stage++) {
			GameHarness.load(stage);
			assertNotNull(TileMap.tiles);
			// Every map is 12 by 18 tiles held in one flat array.
			assertEquals(12 * 18, TileMap.tiles.length);
			assertEquals(Sprite.OBJ_8, game.props[0].type);
			Hero p = game.player;
			// The player's starting rectangle must pass hitTest with both true and false as the
			// fifth argument, so it starts on a free cell under either check.
			assertTrue("stage " + stage + " entry is free",
					game.camera.hitTest(p.posX, p.posY, p.width, p.height, true, null, false, (byte) 15)
					&& game.camera.hitTest(p.posX, p.posY, p.width, p.height, false, null, false, (byte) 15));
			assertEquals("stage " + stage, totals[stage], game.enemyTotal);
			// Stages 6, 9 and 14 expect enemy type 8, 9 and 4 in slot 0; the others expect -1,
			// which a null enemies array gives.
			int boss = stage == 6 ? 8 : stage == 9 ? 9 : stage == 14 ? 4 : -1;
			assertEquals(boss, game.enemies == null ? -1 : game.enemies[0].type);
			// Painting each freshly loaded stage also checks that its first frame renders without
			// throwing.
			GameHarness.paint();
		}
	}

	@Test
	public void renderQueuesMapObjectsBossPlayerAndHud() {
		GameHarness.load(6);
		List<String> drawn = GameHarness.paint();
		assertTrue(drawn.toString(), drawn.contains("img:home") && drawn.contains("img:house_2") && drawn.contains("img:house_0"));
		assertTrue("the player", drawn.contains("img:role"));
		assertTrue("the HUD: lives, score, enemies left", drawn.contains("img:interfacebg") && drawn.contains("img:num"));
		// The boss image is checked only after the camera is moved to the origin, where it is
		// expected to be in view.
		TileMap.setCamera(0, 0);
		assertTrue("the warship", GameHarness.paint().contains("img:boss1"));
	}
}
