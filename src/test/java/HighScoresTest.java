/*
 * Changes the first high-score entry, saves the table, restarts the MIDlet in the same host, and
 * checks that the changed values are read back from the store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The high-scores entry shows the table saved in MCHSF. */
public class HighScoresTest {

	@Test
	public void showsTheSavedTable() throws Exception {
		Emu.toMenu();
		Object[] table = (Object[]) Emu.field(Emu.game(), "highScores");
		// A new table has ten entries, from 1000 at the top down to 100 at the bottom.
		assertEquals("a new table runs from 1000 down", 1000, Emu.field(table[0], "score"));
		assertEquals(100, Emu.field(table[9], "score"));
		Emu.setField(table[0], "score", 7777);
		((char[]) Emu.field(table[0], "name"))[0] = 'Z';
		Emu.call(Emu.game(), "saveHighScores");
		Emu.command("Back");
		// The restart keeps the record stores, so only the saved copy can bring back 7777 and 'Z'.
		Emu.restart();
		// Fire leaves the title, and two downs move the marker to entry 2, the high scores.
		Emu.press(Emu.FIRE);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("the high-score table", 2, Emu.menu());
		table = (Object[]) Emu.field(Emu.game(), "highScores");
		assertEquals("read back from the store", 7777, Emu.field(table[0], "score"));
		assertEquals('Z', ((char[]) Emu.field(table[0], "name"))[0]);
		Emu.press(Emu.FIRE);
		assertEquals(0, Emu.menu());
	}
}
