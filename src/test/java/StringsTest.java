import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The strings reader: each CR LF line of /str becomes one string, with its terminator; the font's draw and measure. */
public class StringsTest {

	@Test
	public void everyLineIsOneString() throws Exception {
		Emu.toMenu();
		InputStream in = getClass().getResourceAsStream("/str");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			bytes.write(b);
		// ISO-8859-1 keeps one char per byte, and the -1 limit keeps trailing empty lines.
		String[] lines = new String(bytes.toByteArray(), "ISO-8859-1").split("\r\n", -1);
		char[][] strings = (char[][]) Emu.get("BitmapFont", "strings");
		assertEquals(71, strings.length);
		for (int i = 0; i < 71; i++)
			assertEquals("string " + i, lines[i] + '\0', new String(strings[i]));

		// Clipped text draws a lowercase letter that is no icon, and '}' measures as the glyph it draws.
		Image image = Image.createImage(24, 8);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 24, 8);
		Emu.call(Emu.type("BitmapFont"), "drawClipped", g, "Ab\0".toCharArray(), 0, 0, (byte) 0, 0, 8);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 10, 4, 1, 1);
		// The mask drops alpha, so only colour counts against the black fill.
		assertNotEquals("the b", 0, pixel[0] & 0xFFFFFF);
		// The width must match the glyph drawn for '}'.
		assertEquals(7, Emu.call(Emu.type("BitmapFont"), "measureWidth", "}\0".toCharArray(), 0));
	}
}
