/*
 * Opens the pause menu in two ways, with the Pause command and with the host's pauseApp. Resume,
 * Help and the pause options are checked to lead back where expected, and Quit must return to the
 * title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The Pause command and the host's pause open the pause menu: resume, help, options, quit. */
public class PauseTest {

	@Test
	public void pauseMenuResumesOpensHelpAndOptionsAndQuits() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.FIRE);
		Emu.pressUntil("BattleScreen", "phase", 4, Emu.FIRE);
		Emu.command("Pause");
		// Screen 3 is the menus, where the pause menu is menu 7.
		assertEquals(3, Emu.screen());
		assertEquals("the pause menu", 7, Emu.menu());
		Emu.press(Emu.FIRE);
		assertEquals("resume", 6, Emu.screen());

		// The lifecycle call is made directly on the MIDlet, as a host would make it.
		Emu.call(Emu.midlet, "pauseApp");
		assertEquals("the host's pause opens the pause menu", 7, Emu.menu());
		Emu.call(Emu.midlet, "startApp");
		assertFalse((Boolean) Emu.field(Emu.game(), "suspended"));
		Thread.sleep(1100); // the suspended game loop polls once a second
		// Down then fire opens Help, the second entry.
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("help", 6, Emu.menu());
		Emu.press(Emu.FIRE);
		assertEquals("help goes back to the pause menu", 7, Emu.menu());
		// Two downs from the first entry reach Options, the third entry, so this expects the
		// marker back on the first entry after Help.
		Emu.press(Emu.DOWN);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("options", 8, Emu.menu());
		// In the pause options, down then fire chooses the entry that goes back.
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("back to the pause menu", 7, Emu.menu());
		// Up from the first entry wraps to Quit.
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		assertEquals("quit to the title", 2, Emu.screen());
	}
}
