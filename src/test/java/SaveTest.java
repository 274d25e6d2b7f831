/*
 * Checks that the score, money and four upgrade values survive in the "saves13" record store. One
 * test changes them, drives the game to screen 14 and paints until the save happens and the MIDlet
 * ends, then builds a new GameCanvas and compares what it loaded. Another checks the first-start
 * defaults, and a third plants a three-byte record and checks that it is discarded. Each test
 * starts from GameHarness.reset(), and assertState reads GameCanvas.instance.game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.junit.Test;

public class SaveTest {
	@Before
	public void boot() throws Exception {
		GameHarness.reset();
	}

	/**
	 * Comparing all six values as one list shows every mismatch in a single failure; the casts box
	 * each field as an Integer so it can equal the int arguments.
	 */
	private static void assertState(int score, int money, int engine, int capacity, int shotSpeed, int cycle) {
		LevelScreen g = GameCanvas.instance.game;
		assertEquals(Arrays.asList(score, money, engine, capacity, shotSpeed, cycle), Arrays.asList(g.score,
				g.player.money, (int) g.player.level, (int) g.player.capacity, (int) g.player.shotSpeed, g.player.maxArmour));
	}

	@Test
	public void exitSavesOnTheEighthFrameAndARestartLoadsIt() {
		LevelScreen g = GameCanvas.instance.game;
		// These values all differ from the defaults asserted in firstStartGetsTheDefaults, so a
		// reload that fell back to defaults would fail the final check.
		g.score = 12345;
		g.player.money = 54321;
		g.player.level = 8;
		g.player.capacity = 3;
		g.player.shotSpeed = 12;
		g.player.maxArmour = 4;
		GameCanvas.setScreen((byte) 2);
		GameHarness.paint();
		GameHarness.press(-1);
		GameHarness.press(-5);
		assertEquals(14, GameHarness.screen());
		for (int i = 0; i < 7; i++) {
			GameHarness.paint();
		}
		// A SaveData built over a store with nothing saved reports savedScore 0, so this shows
		// that seven frames on screen 14 have not yet written the record.
		assertEquals("nothing saved before the eighth frame", 0, new SaveData().savedScore);
		assertNotNull("still running", MIDletBridge.getMIDletContext(GameMIDlet.instance));
		GameHarness.paint();
		// The eighth frame both saves and ends the MIDlet, which MIDletBridge shows by returning
		// no context.
		assertNull("the MIDlet has ended", MIDletBridge.getMIDletContext(GameMIDlet.instance));
		new GameCanvas();
		assertState(12345, 54321, 8, 3, 12, 4);
	}

	@Test
	public void firstStartGetsTheDefaults() {
		assertState(0, 0, 6, 0, 10, 2);
	}

	private static void writeShortRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("saves13", true);
		rs.addRecord(new byte[] {1, 2, 3}, 0, 3);
		rs.closeRecordStore();
	}

	@Test
	public void aTooShortRecordIsDeletedAndTheGameStartsWithDefaults() throws Exception {
		// Deletes any store left over so that the short record written next is the only one.
		RecordStore.deleteRecordStore("saves13");
		writeShortRecord();
		new SaveData();
		String[] stores = RecordStore.listRecordStores();
		// listRecordStores may return null when no stores exist, so both null and a list without
		// "saves13" pass.
		assertFalse("store deleted", stores != null && Arrays.asList(stores).contains("saves13"));
		// The record is written again so the GameCanvas start path also meets the short data and
		// must still fall back to defaults.
		writeShortRecord();
		new GameCanvas();
		assertState(0, 0, 6, 0, 10, 2);
	}
}
