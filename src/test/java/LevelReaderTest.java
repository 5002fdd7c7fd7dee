/*
 * Starts quick play and reads the first level of levels.bin itself, field by field. Each record is
 * compared with the pool entry the game filled: the three flat rectangle arrays, the steering
 * blocks, the pickups, and the actors, including the player.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/** The level reader: each record of the first level in levels.bin lands in the right pool entry. */
public class LevelReaderTest {

	/**
	 * Reads one int of a flat static pool in which each rectangle takes seven ints.
	 */
	private static int at(String pool, int i) throws Exception {
		return ((int[]) Emu.get("BattleScreen", pool))[i];
	}

	/**
	 * Calls a static getter of the given class with the object as its argument, and widens the
	 * result to int.
	 */
	private static int of(String holder, String getter, Object target) throws Exception {
		return ((Number) Emu.call(Emu.type(holder), getter, target)).intValue();
	}

	@Test
	public void firstLevelFillsThePools() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.FIRE);
		// Phase 1 is the stage screen, reached only once the level has been read.
		Emu.until("BattleScreen", "phase", 1, 10000);
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/levels.bin"));
		int[] count = new int[6];
		for (int i = 0; i < 6; i++)
			count[i] = in.readByte();
		String[] rects = { "blockRects", "barriers", "sceneryRects" };
		for (int s = 0; s < 3; s++) {
			// The array length shows each pool holds exactly the file's records, at seven ints per
			// record.
			assertEquals(rects[s], count[s] * 7, ((int[]) Emu.get("BattleScreen", rects[s])).length);
			for (int n = 0; n < count[s]; n++) {
				assertEquals(rects[s] + " type", in.readUnsignedByte(), at(rects[s], n * 7));
				// Positions are stored as whole pixels in the file and as pixels times 256 in the
				// game, so x 3 in the file becomes 768.
				assertEquals(rects[s] + " x", in.readUnsignedByte() << 8, at(rects[s], n * 7 + 1));
				assertEquals(rects[s] + " y", in.readUnsignedByte() << 8, at(rects[s], n * 7 + 2));
				// Width and height are not in the file; they only need to be positive here.
				assertTrue(rects[s] + " size from the type", at(rects[s], n * 7 + 3) > 0 && at(rects[s], n * 7 + 4) > 0);
			}
		}
		Object[] blocks = (Object[]) Emu.get("BattleScreen", "steeringBlocks");
		for (int n = 0; n < count[3]; n++) {
			for (String chance : new String[] { "Jump", "JumpRight", "JumpLeft", "WalkLeft", "JumpUp", "WalkRight" })
				assertEquals("chance " + chance, in.readByte(), of("Block", "get" + chance + "Chance", blocks[n]));
			assertEquals(in.readUnsignedByte() << 8, of("Block", "getX", blocks[n]));
			assertEquals(in.readUnsignedByte() << 8, of("Block", "getY", blocks[n]));
		}
		// The block after the last one read must still hold -1, the marker this test takes for a
		// free slot.
		assertEquals("the next block is free", -1, of("Block", "getJumpChance", blocks[count[3]]));
		Object[] pickups = (Object[]) Emu.get("BattleScreen", "pickups");
		for (int n = 0; n < count[4]; n++) {
			assertEquals("pickup kind", in.readByte(), of("Pickup", "getKind", pickups[n]));
			assertEquals(in.readUnsignedByte() << 8, of("Pickup", "getX", pickups[n]));
			assertEquals(in.readUnsignedByte() << 8, of("Pickup", "getY", pickups[n]));
			assertEquals("its delay", in.readUnsignedByte() << 8, of("Pickup", "getDelay", pickups[n]));
		}
		Object[] actors = (Object[]) Emu.get("BattleScreen", "actors");
		Object player = Emu.get("BattleScreen", "player");
		int enemies = 0;
		for (int n = 0; n < count[5]; n++) {
			int type = in.readByte();
			// The second byte of an actor record is read only to keep the stream in step.
			in.readUnsignedByte();
			// Type -1 is the player; every other record fills the next slot of the actor array in
			// file order.
			Object actor = type == -1 ? player : actors[enemies++];
			assertEquals("actor type", type, of("Actor", "getType", actor));
			assertEquals(in.readUnsignedByte() << 8, of("Actor", "getX", actor));
			assertEquals("one pixel below its row", (in.readUnsignedByte() << 8) + 256, of("Actor", "getY", actor));
		}
		// Only the non-player records are counted, and the level-clear counter must match that
		// number.
		assertEquals("every enemy counts towards the clear", enemies, Emu.num("BattleScreen", "enemiesLeft"));
	}
}
