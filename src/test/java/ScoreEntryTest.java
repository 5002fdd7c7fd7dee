/*
 * Ends a game with 550 points and enters a name on the letter grid using delete, space and
 * confirm. It then checks the table's shift, its saved bytes and the title that follows, and calls
 * beginScoreEntry directly for a tie and for a score too low to rank.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Game over with a ranking score opens name entry (delete, space, confirm); the table is
 * saved in MCHSF and shown, then the title follows. Also the ranking rule itself.
 */
public class ScoreEntryTest {

	/**
	 * The name buffer is padded with nul chars, which are dropped.
	 */
	private static String name() throws Exception {
		return new String((char[]) Emu.field(Emu.game(), "nameBuffer")).replace("\0", "");
	}

	@Test
	public void gameOverNameEntrySavesTheTable() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.FIRE);
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		Emu.set("BattleScreen", "totalScore", 550);
		// With one life left, killing the player ends the game.
		Emu.set("BattleScreen", "lives", (byte) 1);
		Emu.untilUnfrozen();
		Emu.call(Emu.type("BattleScreen"), "killPlayer");
		Emu.until("BattleScreen", "nextPhase", 6, 10000);
		assertSame("the game-over screen", ((int[][]) Emu.get("SpriteTables", "stageScreens"))[5], Emu.get("BattleScreen", "stageFrames"));
		Emu.fireThroughStageScreen();
		assertEquals("name entry", 12, Emu.menu());
		// The new table holds 1000, 900 and so on down to 100, so 550 beats the 500 at index 5 and
		// goes there.
		assertEquals("550 ranks sixth", 5, ((Number) Emu.field(Emu.game(), "insertIndex")).intValue());

		// The grid starts on '!'; one right moves to '"'.
		Emu.press(Emu.FIRE);
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.FIRE);
		assertEquals("the first two cells", "!\"", name());
		// Four downs and five rights reach the delete cell, which removes the last char.
		for (int i = 0; i < 4; i++)
			Emu.press(Emu.DOWN);
		for (int i = 0; i < 5; i++)
			Emu.press(Emu.RIGHT);
		Emu.press(Emu.FIRE);
		assertEquals("delete", "!", name());
		// One down and one left from delete reach the space cell, and right from there reaches
		// confirm.
		Emu.press(Emu.DOWN);
		Emu.press(Emu.LEFT);
		Emu.press(Emu.FIRE);
		assertEquals("space", "! ", name());
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.FIRE);
		assertEquals("confirm shows the table", 13, Emu.menu());
		Object[] table = (Object[]) Emu.field(Emu.game(), "highScores");
		assertEquals(550, Emu.field(table[5], "score"));
		assertEquals("! ", new String((char[]) Emu.field(table[5], "name")).replace("\0", ""));
		assertEquals("lower entries move down", 500, Emu.field(table[6], "score"));
		// After the insert the old 100 is pushed out, and the former index 8, 200, is now last.
		assertEquals("the last drops off", 200, Emu.field(table[9], "score"));
		// Each saved entry takes 36 bytes with the score first, so entry 5's score starts at byte
		// 180.
		assertEquals("saved", 550, java.nio.ByteBuffer.wrap(Emu.record("MCHSF"), 5 * 36, 4).getInt());
		Emu.press(Emu.FIRE);
		assertEquals("then the title", 2, Emu.screen());

		// In the table now, 500 is at index 6; an equal score takes index 6 and goes before it.
		Emu.host("beginScoreEntry", 500);
		assertEquals("a tie ranks above the older entry", 6, ((Number) Emu.field(Emu.game(), "insertIndex")).intValue());
		Emu.host("beginScoreEntry", 50);
		// 50 is below the last entry's 200, so the index is 10, one past the end.
		assertEquals("a low score does not rank", 10, ((Number) Emu.field(Emu.game(), "insertIndex")).intValue());
		assertEquals("and opens the main menu", 0, Emu.menu());
	}
}
