/*
 * Drives the game from the menu into world 1, then reads BattleScreen's fields through Emu to
 * follow its stage screen from the open box, through two fire presses, to phases 3 and 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A world's stage screen opens its box over its picture, waits for fire, then play follows. */
public class StageScreenTest {

	@Test
	public void worldScreenOpensWaitsAndLeadsToPlay() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Emu.until("BattleScreen", "phase", 1, 10000);
		// assertSame wants the very array at index 0 of stageScreens, not an equal copy.
		assertSame("world 1's screen", ((int[][]) Emu.get("SpriteTables", "stageScreens"))[0], Emu.get("BattleScreen", "stageFrames"));
		assertNotNull("its picture", Emu.get("BattleScreen", "stageScreenImage"));
		Emu.until("BattleScreen", "boxState", 1, 5000);
		// The pause and recheck show that the box stays open without input.
		Thread.sleep(300);
		assertEquals("the open box waits for fire", 1, Emu.num("BattleScreen", "boxState"));
		Emu.press(Emu.FIRE);
		// After fire, frameIndex 1 is the second frame, whose box must open again.
		Emu.until("BattleScreen", "frameIndex", 1, 5000);
		Emu.until("BattleScreen", "boxState", 1, 5000);
		Emu.press(Emu.FIRE);
		Emu.until("BattleScreen", "phase", 3, 5000);
		Emu.until("BattleScreen", "phase", 4, 5000);
	}
}
