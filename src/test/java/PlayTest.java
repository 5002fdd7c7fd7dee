/*
 * Plays the first quick-play level. It walks and jumps with real key events, and checks a bubble
 * against a fake barrier by one direct update. It catches and pops an enemy by placing the player
 * above the bubble, and lets a second enemy take a life. It also checks the bonus-life rule and
 * that clearing the level loads the next.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The player walks, jumps and blows bubbles; a bubble catches an enemy and landing on it
 * pops it for points; an enemy's touch costs a life; a cleared level loads the next.
 */
public class PlayTest {

	/**
	 * Actor's methods are static and take the actor as their first argument, so the target is put
	 * in front of the other arguments.
	 */
	private static Object actor(String method, Object target, Object... args) throws Exception {
		Object[] all = new Object[args.length + 1];
		all[0] = target;
		System.arraycopy(args, 0, all, 1, args.length);
		return Emu.call(Emu.type("Actor"), method, all);
	}

	private static int x(Object a) throws Exception {
		return (Integer) actor("getX", a);
	}

	private static int y(Object a) throws Exception {
		return (Integer) actor("getY", a);
	}

	@Test
	public void walkJumpCatchPopDieAndClear() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.FIRE);
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		final Object player = Emu.get("BattleScreen", "player");
		Object enemy = ((Object[]) Emu.get("BattleScreen", "actors"))[0];
		int startX = x(player), floor = y(player), enemyX = x(enemy);
		Emu.host("keyPressed", Emu.RIGHT);
		Thread.sleep(300);
		Emu.host("keyReleased", Emu.RIGHT);
		assertTrue("right walks", x(player) > startX);
		assertTrue("the enemy walks", x(enemy) != enemyX);
		Emu.host("keyPressed", Emu.UP);
		Thread.sleep(150);
		// A smaller y is higher on screen.
		assertTrue("up jumps", y(player) < floor);
		Emu.host("keyReleased", Emu.UP);
		Emu.waitFor("the landing", new Emu.Check() {
			public boolean ok() throws Exception {
				// State 0 is taken to mean standing on the ground again.
				return (Byte) actor("getState", player) == 0;
			}
		}, 3000);

		// A bubble that meets a barrier stops in front of it and moves no further.
		Emu.command("Pause");
		Class<?> missile = Emu.type("Missile");
		Object shot = ((Object[]) Emu.get("BattleScreen", "missiles"))[0];
		Object barriers = Emu.get("BattleScreen", "barriers");
		// A single barrier 16 by 16 pixels with its left edge at x 100 pixels, seven ints as the
		// level reader lays them out; the real barriers are kept and put back afterwards.
		Emu.set("BattleScreen", "barriers", new int[] { 0, 100 << 8, -64 << 8, 16 << 8, 16 << 8, 0, 0 });
		Emu.call(missile, "setState", shot, (byte) 0);
		Emu.call(missile, "setDirection", shot, (byte) 1);
		Emu.call(missile, "setHeldActor", shot, null);
		Emu.call(missile, "setX", shot, (100 << 8) - 4000);
		Emu.call(missile, "setY", shot, -64 << 8);
		Emu.call(missile, "setFrame", shot, (byte) 0);
		Emu.call(Emu.type("BattleScreen"), "updateMissiles");
		// The shot starts at 25600 - 4000 = 21600 moving right. After one update it must sit at
		// 25600 - 6144 = 19456, which is 24 pixels short of the barrier, with frame 8.
		assertEquals((100 << 8) - 6144, Emu.call(missile, "getX", shot));
		assertEquals((byte) 8, Emu.call(missile, "getFrame", shot));
		Emu.set("BattleScreen", "barriers", barriers);
		// Fire resumes play from the pause menu.
		Emu.press(Emu.FIRE);

		// An enemy just ahead of the player is caught by the bubble and popped from above.
		Emu.call(Emu.type("BattleScreen"), "resetMissiles");
		// The player faces right at 100 pixels, with the enemy 24 pixels ahead and one pixel
		// lower, as an actor stands on its row.
		actor("setX", player, 100 << 8);
		actor("setY", player, floor);
		actor("setFacing", player, (byte) 1);
		actor("setX", enemy, 124 << 8);
		actor("setY", enemy, floor + 256);
		int cooldown = Emu.num("BattleScreen", "enemiesLeft"), gold = Emu.num("BattleScreen", "totalScore");
		Emu.press(Emu.FIRE);
		final Object[] bubble = new Object[1];
		// The bubble holding the enemy is found as the missile in state 2.
		Emu.waitFor("the catch", new Emu.Check() {
			public boolean ok() throws Exception {
				for (Object m : (Object[]) Emu.get("BattleScreen", "missiles"))
					if (((Number) Emu.call(Emu.type("Missile"), "getState", m)).intValue() == 2)
						bubble[0] = m;
				return bubble[0] != null;
			}
		}, 3000);
		// The player is dropped from 45 pixels above the bubble in state 4, with no speed or fall
		// distance, so it lands on the bubble and pops it.
		actor("setX", player, Emu.call(Emu.type("Missile"), "getX", bubble[0]));
		actor("setY", player, (Integer) Emu.call(Emu.type("Missile"), "getY", bubble[0]) - 45 * 256);
		actor("setState", player, (byte) 4);
		actor("setFallDistance", player, 0);
		actor("setVelocityY", player, 0);
		// One enemy fewer left shows the pop happened.
		Emu.until("BattleScreen", "enemiesLeft", cooldown - 1, 3000);
		assertTrue("the pop scores", Emu.num("BattleScreen", "totalScore") > gold);

		// A walking enemy's touch costs a life.
		Emu.untilUnfrozen();
		Object other = ((Object[]) Emu.get("BattleScreen", "actors"))[1];
		int lives = Emu.num("BattleScreen", "lives");
		actor("setState", other, (byte) 1);
		actor("setX", other, x(player));
		actor("setY", other, y(player));
		Emu.until("BattleScreen", "lives", lives - 1, 3000);

		// Every 25000 points give a life, one per award however far it goes.
		lives = Emu.num("BattleScreen", "lives");
		// 24900 + 60000 = 84900 passes 25000, 50000 and 75000, yet lives rise by one and the next
		// award moves only to 50000.
		Emu.set("BattleScreen", "totalScore", 24900);
		Emu.call(Emu.type("BattleScreen"), "addScore", 60000);
		assertEquals(lives + 1, Emu.num("BattleScreen", "lives"));
		assertEquals(50000, Emu.num("BattleScreen", "nextBonusScore"));

		int level = Emu.num("BattleScreen", "levelNumber");
		// With no enemies left the level is cleared; phase 3 follows once the next level is
		// loaded.
		Emu.set("BattleScreen", "enemiesLeft", (byte) 0);
		Emu.until("BattleScreen", "levelNumber", level + 1, 10000);
		Emu.until("BattleScreen", "phase", 3, 5000);
	}
}
