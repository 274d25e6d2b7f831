/*
 * Drives the main menu (screen 2), the pause menu (3) and the help, about and settings screens
 * with GameHarness key presses. Each test checks selectedIndex, the screen reached and the texts
 * each frame queues, and each starts from a fresh boot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	@Before
	public void boot() throws Exception {
		GameHarness.reset();
	}

	/** Opens menu screen 2 or 3, moves down to the entry and presses Enter. */
	private static void open(int menu, int entry) {
		GameCanvas.setScreen((byte) menu);
		GameHarness.paint();
		for (int i = 0; i < entry; i++) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5);
	}

	@Test
	public void mainMenuWrapsAndOpensEachEntry() {
		GameCanvas.setScreen((byte) 2);
		GameHarness.paint();
		GameHarness.press(-1);
		// Up from entry 0 wraps to the last of the six entries, and down from there wraps back to
		// 0.
		assertEquals("up from the first entry", 5, GameCanvas.selectedIndex);
		GameHarness.press(-2);
		assertEquals("down from the last entry", 0, GameCanvas.selectedIndex);
		// The screen each main-menu entry leads to: entries 0 and 1 both reach 28, entry 2 the
		// settings (10), entry 3 the help pages (4) and entry 4 the about page (5).
		int[] target = {28, 28, 10, 4, 5, 14};
		for (int i = 0; i < 6; i++) {
			// Stage 9 and no lives beforehand, so entries 0 and 1 show that they set the stage (0
			// or 6) and refill the lives to 3.
			LevelScreen.stage = 9;
			GameCanvas.instance.game.player.lives = 0;
			open(2, i);
			assertEquals("entry " + i, target[i], GameHarness.screen());
			if (i < 2) {
				assertEquals(i == 0 ? 0 : 6, LevelScreen.stage);
				assertEquals("lives", 3, GameCanvas.instance.game.player.lives);
			}
		}
	}

	@Test
	public void helpAndAboutPageStopAtTheEndsAndGoBack() {
		open(2, 3);
		List<String> page = GameHarness.paint();
		assertTrue(page.toString(), page.containsAll(Arrays.asList("游戏帮助", "1/2", "方向键或2/4/6/8键:移动坦克", ">>")));
		assertFalse(page.contains("<<"));
		// Left on the first page and right on the last page leave the page as it is.
		assertTrue(GameHarness.press(-3).contains("1/2"));
		page = GameHarness.press(-4);
		assertTrue(page.toString(), page.containsAll(Arrays.asList("2/2", "商店:左右键选择升级项目", "消灭敌人,保护主基地", "<<")));
		assertFalse(page.contains(">>"));
		assertTrue(GameHarness.press(-4).contains("2/2"));
		GameHarness.press(-5);
		assertEquals(2, GameHarness.screen());

		open(2, 4);
		assertTrue(GameHarness.paint().containsAll(Arrays.asList("关于游戏", "版本:1.0", "1/1")));
		assertTrue(GameHarness.press(-4).contains("1/1"));
		GameHarness.press(-6);
		assertEquals(2, GameHarness.screen());

		open(3, 2); // help from the pause menu goes back there
		assertEquals(4, GameHarness.screen());
		GameHarness.press(-7);
		assertEquals(3, GameHarness.screen());
	}

	@Test
	public void settingsToggleMusicEnterKeepsF2Cancels() {
		open(2, 2);
		assertTrue(GameHarness.paint().contains("关"));
		String[] expected = {"开", "关", "开", "关", "开"};
		// Each arrow key, whether up, down, left or right, flips the shown value, so the five
		// presses end opposite to the start.
		int[] keys = {-1, -2, -3, -4, -4};
		for (int i = 0; i < keys.length; i++) {
			assertTrue("key " + keys[i], GameHarness.press(keys[i]).contains(expected[i]));
		}
		// Fire takes the shown value and returns to the main menu.
		GameHarness.press(-5);
		assertTrue(Audio.music_enabled);
		assertEquals(2, GameHarness.screen());

		open(2, 2);
		assertTrue(GameHarness.paint().contains("开"));
		assertTrue(GameHarness.press(-2).contains("关"));
		GameHarness.press(-7);
		assertTrue("F2 keeps the old setting", Audio.music_enabled);
		assertEquals(2, GameHarness.screen());
	}
}
