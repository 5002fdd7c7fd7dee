/*
 * Opens Help from the main menu, checks its pickup icons are loaded and freed again on leaving,
 * then opens About; both screens must scroll down and then return to the top.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Help scrolls, with the pickup icons; About scrolls. */
public class HelpAboutTest {

	/**
	 * Down is held for 400 ms and must leave a negative offset. Up is held twice as long, and the
	 * offset must end exactly at 0, so scrolling stops at the top.
	 */
	private static void scrollsDownAndBack() throws Exception {
		Emu.host("keyPressed", Emu.DOWN);
		Thread.sleep(400);
		Emu.host("keyReleased", Emu.DOWN);
		int down = ((Number) Emu.field(Emu.game(), "scrollOffset")).intValue();
		assertTrue("down scrolls the text up: " + down, down < 0);
		Emu.host("keyPressed", Emu.UP);
		Thread.sleep(800);
		Emu.host("keyReleased", Emu.UP);
		assertEquals("up scrolls back to the top", 0, Emu.field(Emu.game(), "scrollOffset"));
	}

	@Test
	public void helpAndAboutScroll() throws Exception {
		Emu.toMenu();
		// Four downs from the first entry land on entry 4, Help.
		for (int i = 0; i < 4; i++)
			Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		assertEquals("help", 6, Emu.menu());
		Object[] icons = (Object[]) Emu.get("BattleScreen", "pickupImages");
		for (Object icon : icons)
			assertNotNull("the pickup icons are loaded", icon);
		scrollsDownAndBack();
		Emu.press(Emu.FIRE);
		assertEquals(0, Emu.menu());
		assertNull("leaving help frees the icons", Emu.get("BattleScreen", "pickupImages"));
		// Up reaches About only by wrapping from the first entry, so this step expects the marker
		// back at entry 0 after leaving Help.
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		assertEquals("about", 5, Emu.menu());
		scrollsDownAndBack();
		Emu.press(Emu.FIRE);
		assertEquals(0, Emu.menu());
	}
}
