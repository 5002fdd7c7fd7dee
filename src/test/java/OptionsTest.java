/*
 * Runs the options screen end to end. Music is turned off and must stay off after a restart. A new
 * game is begun and quit, so a saved game exists. Its deletion is first refused and then accepted.
 * A changed top score is reset and saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Music on/off is saved in MCPrefsF and kept after a restart; delete the saved game and
 * reset the high scores ask yes/no; Back leaves.
 */
public class OptionsTest {

	/**
	 * Moves down until the marker is on entry 3; there are six entries and down wraps, so the loop
	 * ends.
	 */
	private static void openOptions() throws Exception {
		while (Emu.entry() != 3)
			Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("options", 4, Emu.menu());
	}

	@Test
	public void musicDeleteSaveAndResetScores() throws Exception {
		Emu.toMenu();
		assertTrue("music starts on", (Boolean) Emu.field(Emu.game(), "musicOn"));
		openOptions();
		// Fire on the first option toggles music.
		Emu.press(Emu.FIRE);
		assertFalse((Boolean) Emu.field(Emu.game(), "musicOn"));
		assertEquals("saved off", 0, Emu.record("MCPrefsF")[0]);
		Emu.command("Back");
		assertEquals(0, Emu.menu());
		// The second Back leaves the menu for the title, where the restart fires Quit.
		Emu.command("Back");
		Emu.restart();
		assertFalse("music stays off after a restart", (Boolean) Emu.field(Emu.game(), "musicOn"));

		// Fire leaves the title, and down moves to entry 1, New game.
		Emu.press(Emu.FIRE);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertNotNull("a new game writes the record", Emu.record("MCSGF"));
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		Emu.command("Pause");
		assertEquals("the pause menu", 7, Emu.menu());
		// Up from the pause menu's first entry wraps to Quit.
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		assertEquals("quit to the title", 2, Emu.screen());
		Emu.press(Emu.FIRE);
		assertTrue("the entry reads Continue", (Boolean) Emu.field(Emu.game(), "saveExists"));
		openOptions();
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("delete the saved game?", 9, Emu.menu());
		// Right moves the choice to No, so the next fire keeps the record.
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.FIRE);
		assertEquals(4, Emu.menu());
		assertNotNull("no keeps the record", Emu.record("MCSGF"));
		// This reopens the delete question, taking the marker to be back on the first option after
		// the dialog; the second fire then accepts Yes.
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		assertFalse("yes deletes it", (Boolean) Emu.call(Emu.type("BattleScreen"), "recordExists"));
		assertFalse("the entry reads New game again", (Boolean) Emu.field(Emu.game(), "saveExists"));

		Object[] table = (Object[]) Emu.field(Emu.game(), "highScores");
		Emu.setField(table[0], "score", 5000);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("reset the high scores?", 10, Emu.menu());
		Emu.press(Emu.FIRE);
		assertEquals(1000, Emu.field(table[0], "score"));
		// The first four bytes of MCHSF, read big-endian, are the top entry's score.
		assertEquals("the reset table is saved", 1000, java.nio.ByteBuffer.wrap(Emu.record("MCHSF")).getInt());
		Emu.command("Back");
		assertEquals("Back leaves the options", 0, Emu.menu());
	}
}
