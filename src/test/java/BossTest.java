/*
 * Drives a fresh game through all five worlds by jumping straight to each world's boss level,
 * using level offsets computed from levels.bin. For every world it checks the boss actor's type,
 * that world's own object pool, the starting hit count, and that the boss's state changes on its
 * own. The first world's boss is beaten for real so the save record and the next stage screen can
 * be checked. The second world's last attack is driven by direct calls while the game is paused.
 * Clearing the last level must show the ending frames and then name entry.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * The boss that ends each world runs its own set-up and update;
 * beating the first one leads to the next world's stage screen and record; finishing the last
 * level shows the ending, then the score.
 */
public class BossTest {

	/**
	 * Indexed by world: each boss level is expected to have a non-null static array of this name
	 * on BattleScreen.
	 */
	private static final String[] POOLS = { "checkpoints", "particles", "hazards", "decorations", "mines" };

	/** levels.bin offset of each level, from the six counts that start it. */
	private static int[] offsets() throws Exception {
		// Each level is six signed count bytes followed by that many records per kind, where a
		// record of each kind is 3, 3, 3, 8, 4 and 4 bytes long; offset[0] stays 0 and offset[k]
		// is where level k starts. For counts 2, 0, 1, 3, 1, 2 a level takes 6 + 6 + 0 + 3 + 24 +
		// 4 + 8 = 51 bytes.
		DataInputStream in = new DataInputStream(BossTest.class.getResourceAsStream("/levels.bin"));
		int[] size = { 3, 3, 3, 8, 4, 4 }, offset = new int[51];
		for (int level = 0; level < 50; level++) {
			int bytes = 6;
			for (int s : size)
				bytes += in.readByte() * s;
			// The six count bytes are already read, so only the records are skipped to reach the
			// next level's counts.
			in.skipBytes(bytes - 6);
			offset[level + 1] = offset[level] + bytes;
		}
		return offset;
	}

	/** Clears the level being played so that the one at the file's 10 * world + 9 loads next. */
	private static void toBoss(int world, int[] offset) throws Exception {
		// For world 0 the counter becomes 10 and the offset is level 9's. Clearing the level moves
		// the counter to 11 and reads the level at that offset, which is the boss level.
		Emu.set("BattleScreen", "levelNumber", (byte) (10 * world + 10));
		Emu.set("BattleScreen", "levelOffset", offset[10 * world + 9]);
		Emu.set("BattleScreen", "enemiesLeft", (byte) 0);
		// Waiting for the counter to rise proves the load happened before fire is pressed through
		// the stage screen into phase 4.
		Emu.until("BattleScreen", "levelNumber", 10 * world + 11, 20000);
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
	}

	/**
	 * Six values of the actor: position, state, two timers and frame. The boss has moved or
	 * animated on its own once any of them differs from an earlier snapshot.
	 */
	private static int[] where(Object boss) throws Exception {
		Class<?> actor = Emu.type("Actor");
		return new int[] { (Integer) Emu.call(actor, "getX", boss), (Integer) Emu.call(actor, "getY", boss),
				(Byte) Emu.call(actor, "getState", boss), (Integer) Emu.call(actor, "getTimer", boss),
				(Integer) Emu.call(actor, "getPhaseTimer", boss), (Integer) Emu.call(actor, "getFrame", boss) };
	}

	@Test
	public void eachWorldEndsWithItsOwnBoss() throws Exception {
		int[] offset = offsets();
		Emu.toMenu();
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		// Entry 1 is New game, which makes play start at world 0.
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		for (int world = 0; world < 5; world++) {
			toBoss(world, offset);
			assertEquals("world", world, Emu.num("BattleScreen", "world"));
			Object boss = ((Object[]) Emu.get("BattleScreen", "actors"))[0];
			assertEquals("its boss", 20 + world, ((Number) Emu.call(Emu.type("Actor"), "getType", boss)).intValue());
			assertNotNull("its own set-up", Emu.get("BattleScreen", POOLS[world]));
			assertEquals(16, Emu.num("BattleScreen", "bossHitsLeft"));
			// Plenty of lives, so the boss's attacks cannot end the game while the test waits.
			Emu.set("BattleScreen", "lives", (byte) 50);
			final int[] before = where(boss);
			final Object moving = boss;
			Emu.waitFor("boss " + world + "'s own update", new Emu.Check() {
				public boolean ok() throws Exception {
					return !java.util.Arrays.equals(before, where(moving));
				}
			}, 5000);
			if (world == 0) {
				// The beach boss's shots are caught in bubbles; its last point ends the level.
				Emu.set("BattleScreen", "bossHitsLeft", 1);
				// Fire is held down rather than tapped, so bubbles keep coming until the last hit
				// lands and phase 5 is reached.
				Emu.host("keyPressed", Emu.FIRE);
				Emu.until("BattleScreen", "phase", 5, 60000);
				Emu.host("keyReleased", Emu.FIRE);
				Emu.until("BattleScreen", "phase", 1, 20000);
				assertEquals("the next world's stage screen", 1, Emu.num("BattleScreen", "world"));
				// Byte 0 of the save record holds the world, now 1.
				assertEquals("its record", 1, Emu.record("MCSGF")[0]);
				Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
				assertNull("its screen's picture is let go", Emu.get("BattleScreen", "stageScreenImage"));
			}
			if (world == 1) {
				// Each of the twelve fireballs of the forest boss's last attack hurts, not one in three.
				Emu.command("Pause");
				Class<?> actor = Emu.type("Actor"), battle = Emu.type("BattleScreen");
				Object player = Emu.get("BattleScreen", "player"), fire = ((Object[]) Emu.get("BattleScreen", "particles"))[1];
				// State 0 and no freezing let the player take damage. All particles are then moved
				// far off, so only the one placed later can touch the player.
				Emu.call(actor, "setState", player, (byte) 0);
				Emu.set("BattleScreen", "frozen", false);
				for (Object p : (Object[]) Emu.get("BattleScreen", "particles"))
					Emu.setField(p, "x", -100000);
				// The boss's stored value is kept and then set to 2 for the attack under test. It
				// is restored afterwards, so later frames of the boss run as before.
				Object mode = Emu.call(actor, "getStoredValue", boss);
				Emu.call(actor, "setStoredValue", boss, 2);
				Emu.set("BattleScreen", "orbAttackStep", (byte) 0);
				Emu.set("BattleScreen", "orbX", 0);
				Emu.set("BattleScreen", "orbY", 0);
				int lives = Emu.num("BattleScreen", "lives");
				Emu.call(battle, "updateForestBoss");
				assertEquals("no fireball near", lives, Emu.num("BattleScreen", "lives"));
				// Particle 1 is placed 2816 and 4608 units from the player, which is 11 and 18
				// pixels at 256 units a pixel, close enough to touch.
				Emu.setField(fire, "x", (Integer) Emu.call(actor, "getX", player) + 2816);
				Emu.setField(fire, "y", (Integer) Emu.call(actor, "getY", player) + 4608);
				Emu.call(battle, "updateForestBoss");
				assertEquals("the second fireball's touch", lives - 1, Emu.num("BattleScreen", "lives"));
				Emu.call(actor, "setStoredValue", boss, mode);
				// Fire on the pause menu's first entry resumes play before the next world's boss
				// is loaded.
				Emu.press(Emu.FIRE);
			}
		}
		// After the loop the last world's boss level is running, so clearing it is the end of the
		// game.
		Emu.set("BattleScreen", "enemiesLeft", (byte) 0);
		Emu.until("BattleScreen", "nextPhase", 6, 20000);
		assertEquals("the ending is a stage screen", 1, Emu.num("BattleScreen", "phase"));
		assertSame("the ending's", ((int[][]) Emu.get("SpriteTables", "stageScreens"))[6], Emu.get("BattleScreen", "stageFrames"));
		Emu.fireThroughStageScreen();
		assertEquals("then the score is entered", 12, Emu.menu());
	}
}
