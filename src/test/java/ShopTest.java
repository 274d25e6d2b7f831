/*
 * Drives the shop prompt and the upgrade shop through key presses, checking the screens reached,
 * how the selection wraps and when a purchase goes through. numbers() paints one frame and reads
 * the entries that frame added to Collision's ring buffer. It keeps only the digit-strip sprites
 * to rebuild the money, level and price on screen, so the test can compare what is drawn with the
 * Hero fields it sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {
	Hero player;

	@Before
	public void boot() throws Exception {
		GameHarness.reset();
		player = GameCanvas.instance.game.player;
	}

	@Test
	public void shopPromptOpensTheShopOrGoesOnToTheLevel() {
		GameCanvas.setScreen((byte) 2);
		GameHarness.paint();
		GameHarness.press(-5);
		assertEquals(28, GameHarness.screen());
		assertTrue(GameHarness.paint().contains("是否进入商店?"));
		GameHarness.press(-6);
		assertEquals(27, GameHarness.screen());
		// Both keys must leave the prompt for screen 6, so the screen is set back to 28 before
		// each press.
		for (int key : new int[] {-5, -7}) {
			GameCanvas.setScreen((byte) 28);
			GameHarness.press(key);
			assertEquals("key " + key, 6, GameHarness.screen());
		}
	}

	/** Paints a frame; returns the numbers drawn with the digit strip (money, level, price). */
	private static String numbers() {
		// This frame's entries are the slots from here up to nextSlot after the paint; stepping
		// modulo CAPACITY keeps them in order even when the frame wraps past the end of the
		// buffer.
		int first = Collision.nextSlot;
		GameHarness.paint();
		StringBuilder s = new StringBuilder();
		int y = Integer.MIN_VALUE;
		for (int i = first; i != Collision.nextSlot; i = (i + 1) % Collision.CAPACITY) {
			if (Collision.type[i] == Collision.DRAW_SPRITE && Collision.imageId[i] == 58) {
				// Each digit is the source x divided by the frame width, e.g. srcX 70 with srcW 10
				// gives 7; a change of y starts a new number, so each row becomes one
				// space-separated number.
				s.append(Collision.y[i] != y && y != Integer.MIN_VALUE ? " " : "").append(Collision.srcX[i] / Collision.srcW[i]);
				y = Collision.y[i];
			}
		}
		return s.toString();
	}

	private List<Integer> upgrades() {
		return Arrays.asList((int) player.level, (int) player.capacity, (int) player.shotSpeed, player.maxArmour);
	}

	@Test
	public void upgradeShopPicksWrapsAndSellsOnlyAboveThePrice() {
		GameCanvas.setScreen((byte) 27);
		GameHarness.press(-3);
		// With four upgrades, left from 0 wraps to 3 and right from 3 wraps back to 0.
		assertEquals("left wraps", 3, GameCanvas.selectedIndex);
		GameHarness.press(-4);
		assertEquals("right wraps", 0, GameCanvas.selectedIndex);
		// Effective levels (field minus upgradeSteps {5, -1, 9, 1}): 2, 3, 1, 4.
		player.level = 7;
		player.capacity = 2;
		player.shotSpeed = 10;
		player.maxArmour = 5;
		int[] level = {2, 3, 1, 4};
		for (int i = 0; i < 4; i++) {
			// The price is the effective level times 10000, e.g. capacity at level 3 costs 30000;
			// the frame must show money, level and price in that order.
			int price = level[i] * 10000;
			player.money = price;
			assertEquals("upgrade " + i, price + " " + level[i] + " " + price, numbers());
			List<Integer> before = upgrades();
			GameHarness.press(-5);
			assertEquals("money equal to the price buys nothing", before, upgrades());
			assertEquals(price, player.money);
			// One unit above the price buys, leaving 1, raising only upgrade i by one and the
			// shown price by 10000.
			player.money = price + 1;
			GameHarness.press(-5);
			assertEquals(1, player.money);
			before.set(i, before.get(i) + 1);
			assertEquals(before, upgrades());
			assertEquals("1 " + (level[i] + 1) + " " + (price + 10000), numbers());
			// Selection starts at 0 after the wrap checks, so moving right keeps selectedIndex
			// equal to i on the next pass.
			GameHarness.press(-4);
		}
		GameHarness.press(-6);
		assertEquals(6, GameHarness.screen());
	}
}
