/*
 * Starts quick play from the first menu entry, checks that play begins at round 2 with the
 * quickPlay flag set, and checks that no MCSGF record is written.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The first entry starts play without a saved record. */
public class QuickPlayTest {

	@Test
	public void firstEntryPlaysWithoutARecord() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.FIRE);
		assertEquals("play", 6, Emu.screen());
		assertTrue((Boolean) Emu.get("BattleScreen", "quickPlay"));
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		assertEquals("the first round", 2, Emu.num("BattleScreen", "levelNumber"));
		assertNull("no record is written", Emu.record("MCSGF"));
	}
}
