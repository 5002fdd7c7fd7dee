import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts Mid in MicroEmulator's headless host inside the test's JVM. The host loads
 * the game's classes in a class loader of its own, so their state is reached by reflection.
 */
final class Emu {

	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT = -6;

	static MIDlet midlet;

	static void start() throws Exception {
		Headless.main(new String[] { "Mid" });
		waitFor("the game thread", new Check() {
			public boolean ok() throws Exception {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				if (m == null || !m.getClass().getName().equals("Mid") || field(m, "game") == null)
					return false;
				midlet = m;
				return true;
			}
		}, 20000);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static Object game() throws Exception {
		return field(midlet, "game");
	}

	static Class<?> type(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	private static Field find(Class<?> c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	static Object field(Object target, String name) throws Exception {
		return find(target.getClass(), name).get(target);
	}

	static Object get(String cls, String name) throws Exception {
		return find(type(cls), name).get(null);
	}

	static int num(String cls, String name) throws Exception {
		return ((Number) get(cls, name)).intValue();
	}

	static void set(String cls, String name, Object value) throws Exception {
		find(type(cls), name).set(null, value);
	}

	static void setField(Object target, String name, Object value) throws Exception {
		find(target.getClass(), name).set(target, value);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
		throw new NoSuchMethodException(name);
	}

	/** Calls a method of the game's canvas on the host's event thread, as the host delivers input. */
	static void host(final String method, final Object... args) throws Exception {
		final Exception[] failure = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					call(game(), method, args);
				} catch (Exception e) {
					failure[0] = e;
				}
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("the event thread did not run " + method);
		if (failure[0] != null)
			throw failure[0];
	}

	/** A key as the host delivers it: pressed, held for a few frames, released. */
	static void press(int keyCode) throws Exception {
		host("keyPressed", keyCode);
		Thread.sleep(80);
		// A fire press is held until the game loop takes it, as a player's press outlasts a frame.
		for (int i = 0; keyCode == FIRE && (num("BattleScreen", "keyState") & 16) != 0 && i < 20; i++)
			Thread.sleep(20);
		host("keyReleased", keyCode);
		Thread.sleep(80);
	}

	/** Record 1 of a record store of the running MIDlet, or null when the store does not exist. */
	static byte[] record(String store) throws Exception {
		String[] names = RecordStore.listRecordStores();
		if (names == null || !java.util.Arrays.asList(names).contains(store))
			return null;
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Waits until the static int field holds the value. */
	static void until(final String cls, final String name, final int value, long millis) throws Exception {
		waitFor(cls + "." + name + " == " + value, new Check() {
			public boolean ok() throws Exception {
				return num(cls, name) == value;
			}
		}, millis);
	}

	/** Presses the key until the static int field holds the value. */
	static void pressUntil(String cls, String name, int value, int key) throws Exception {
		for (int i = 0; num(cls, name) != value; i++) {
			if (i > 100)
				throw new AssertionError("timed out waiting for " + cls + "." + name + " == " + value);
			press(key);
		}
	}

	/** Waits until the blinking that follows the player's spawn ends; until then nothing hurts it. */
	static void untilUnfrozen() throws Exception {
		waitFor("the end of the start's blinking", new Check() {
			public boolean ok() throws Exception {
				return !(Boolean) get("BattleScreen", "frozen");
			}
		}, 8000);
	}

	/** Presses fire on each frame of the stage screen that waits for it, until the menus come. */
	static void fireThroughStageScreen() throws Exception {
		while (screen() != 3)
			if (num("BattleScreen", "boxState") == 1)
				press(FIRE);
			else
				Thread.sleep(50);
	}

	/** From a fresh start to the main menu. */
	static void toMenu() throws Exception {
		start();
		until("BattleScreen", "appState", 2, 20000);
		press(FIRE);
	}

	/** Fires the soft command with this label among those the screen shows, or a new one. */
	static void command(String label) throws Exception {
		Command fired = new Command(label, Command.BACK, 1);
		for (Object c : (Vector<?>) field(game(), "menuCommands"))
			if (((Command) c).getLabel().equals(label))
				fired = (Command) c;
		host("commandAction", fired, game());
	}

	/** Quits from the title and starts Mid again in the same host, which keeps the record stores. */
	static void restart() throws Exception {
		final MIDlet first = midlet;
		command("Quit");
		waitFor("the MIDlet to end", new Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != first;
			}
		}, 5000);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("Mid again", new Check() {
			public boolean ok() throws Exception {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				if (m == first || m == null || !m.getClass().getName().equals("Mid") || field(m, "game") == null)
					return false;
				midlet = m;
				return true;
			}
		}, 20000);
		until("BattleScreen", "appState", 2, 20000);
	}

	/** The top-level state of the game loop: 1 splash, 2 title, 3 menus, 6 play. */
	static int screen() throws Exception {
		return num("BattleScreen", "appState");
	}

	static int menu() throws Exception {
		return ((Number) field(game(), "screenState")).intValue();
	}

	static int entry() throws Exception {
		return ((Number) field(game(), "selectedEntry")).intValue();
	}
}
