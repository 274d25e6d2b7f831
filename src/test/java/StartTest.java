/*
 * Follows the start sequence from the screen 30 prompt, where fire turns music on, through two
 * timed logo screens to screen 1, which stays until a key leads to screen 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
	@Before
	public void boot() throws Exception {
		GameHarness.reset();
	}

	@Test
	public void soundPromptThenTwoLogosThenPressAnyKeyThenMenu() {
		assertEquals(30, GameHarness.screen());
		assertTrue(GameHarness.paint().containsAll(java.util.Arrays.asList("是否开启音乐", "是", "否")));
		GameHarness.press(-5);
		assertTrue("fire turns music on", Audio.music_enabled);
		assertEquals(31, GameHarness.screen());
		// paintUntilLeft gives the frames painted before the screen changed, or -1 when it stays
		// for the whole limit, as the screen 1 check expects.
		int first = GameHarness.paintUntilLeft(40);
		assertEquals(0, GameHarness.screen());
		int second = GameHarness.paintUntilLeft(40);
		assertEquals(1, GameHarness.screen());
		assertTrue("each logo page stays a while: " + first + ", " + second, first > 5 && second > 5);
		assertEquals("screen 1 waits for a key", -1, GameHarness.paintUntilLeft(30));
		GameHarness.press(-3);
		assertEquals(2, GameHarness.screen());
	}
}
