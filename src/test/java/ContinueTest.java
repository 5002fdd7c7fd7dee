import static org.junit.Assert.*;

import org.junit.Test;

/** A new game writes the record and starts world 1; Continue resumes at the saved world. */
public class ContinueTest {

	@Test
	public void newGameSavesAndContinueResumesTheSavedWorld() throws Exception {
		Emu.toMenu();
		assertFalse("no record: the entry reads New game", (Boolean) Emu.field(Emu.game(), "saveExists"));
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertArrayEquals("a new game writes the record at once", new byte[] { 0, 0, 0, 0, 0, 1 }, Emu.record("MCSGF"));
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		assertEquals("world 1", 0, Emu.num("BattleScreen", "world"));
		// Each finished level loads the next; after the tenth the second world starts and is saved.
		while (Emu.num("BattleScreen", "world") == 0) {
			Emu.set("BattleScreen", "phase", (byte) 7);
			Emu.waitFor("the next level", new Emu.Check() {
				public boolean ok() throws Exception {
					int phase = Emu.num("BattleScreen", "phase");
					return phase == 1 || phase == 3;
				}
			}, 10000);
		}
		byte[] saved = Emu.record("MCSGF");
		assertEquals("the second world is saved", 1, saved[0]);
		assertEquals(11, saved[5]);
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		Emu.command("Pause");
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		assertEquals("quit to the title", 2, Emu.screen());
		Emu.press(Emu.FIRE);
		assertTrue("the entry reads Continue", (Boolean) Emu.field(Emu.game(), "saveExists"));
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		assertEquals("play resumes in the saved world", 1, Emu.num("BattleScreen", "world"));
		assertEquals("at its first round", 12, Emu.num("BattleScreen", "levelNumber"));
		assertEquals(java.nio.ByteBuffer.wrap(saved, 1, 4).getInt(), Emu.num("BattleScreen", "levelOffset") - levelSize(saved));
	}

	/** The bytes of the level that starts at the saved offset: six counts, then the records. */
	private static int levelSize(byte[] saved) throws Exception {
		java.io.DataInputStream in = new java.io.DataInputStream(ContinueTest.class.getResourceAsStream("/levels.bin"));
		in.skipBytes(java.nio.ByteBuffer.wrap(saved, 1, 4).getInt());
		int[] size = { 3, 3, 3, 8, 4, 4 };
		int bytes = 6;
		for (int s : size)
			bytes += in.readByte() * s;
		return bytes;
	}
}
