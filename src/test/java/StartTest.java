import static org.junit.Assert.*;

import org.junit.Test;

/** The load bar, the splash for about 3 s, the title with its blinking prompt, a key opens the menu. */
public class StartTest {

	@Test
	public void splashThenTitleThenMenu() throws Exception {
		Emu.start();
		Emu.waitFor("the splash", new Emu.Check() {
			public boolean ok() throws Exception {
				return Emu.screen() == 1;
			}
		}, 20000);
		long splash = System.currentTimeMillis();
		Emu.waitFor("the title", new Emu.Check() {
			public boolean ok() throws Exception {
				return Emu.screen() == 2;
			}
		}, 10000);
		long shown = System.currentTimeMillis() - splash;
		// About 3 s of splash, with slack for polling and load time.
		assertTrue("splash shown " + shown + " ms", shown > 2500 && shown < 6000);
		// A rising stateTimer shows the title keeps ticking, which drives the blink.
		long blink = ((Number) Emu.field(Emu.game(), "stateTimer")).longValue();
		Thread.sleep(300);
		assertTrue("the prompt's blink timer runs", ((Number) Emu.field(Emu.game(), "stateTimer")).longValue() > blink);
		Emu.press(Emu.FIRE);
		assertEquals("a key opens the main menu", 3, Emu.screen());
		// The menu opens on its first entry.
		assertEquals(0, Emu.menu());
	}
}
