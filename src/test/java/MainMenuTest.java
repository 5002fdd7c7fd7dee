/*
 * Walks the marker over all six main-menu entries, checking that it wraps at both ends, opens
 * About and leaves it, then goes back to the title and fires Quit there until the MIDlet is
 * replaced.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Up and down move the marker over the six entries, fire opens one; Quit on the title ends the MIDlet. */
public class MainMenuTest {

	@Test
	public void markerWrapsAndFireOpensAnEntryAndQuitEnds() throws Exception {
		Emu.toMenu();
		// Each down moves the marker by one, from 0 up to entry 5.
		for (int i = 1; i <= 5; i++) {
			Emu.press(Emu.DOWN);
			assertEquals(i, Emu.entry());
		}
		Emu.press(Emu.DOWN);
		assertEquals("down wraps to the first entry", 0, Emu.entry());
		Emu.press(Emu.UP);
		assertEquals("up wraps to the last entry", 5, Emu.entry());
		Emu.press(Emu.FIRE);
		assertEquals("the last entry is About", 5, Emu.menu());
		Emu.press(Emu.FIRE);
		assertEquals(0, Emu.menu());
		// The Back command is built fresh here, not taken from the screen.
		Emu.host("commandAction", new Command("Back", Command.BACK, 1), Emu.game());
		assertEquals("Back in the menu shows the title", 2, Emu.screen());
		// On the title the first command shown is Quit.
		Command quit = (Command) ((java.util.Vector<?>) Emu.field(Emu.game(), "menuCommands")).elementAt(0);
		assertEquals("Quit", quit.getLabel());
		Emu.host("commandAction", quit, Emu.game());
		Emu.waitFor("the MIDlet to end", new Emu.Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != Emu.midlet;
			}
		}, 5000);
	}
}
