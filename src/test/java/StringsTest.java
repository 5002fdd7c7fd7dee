import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** The strings reader: each CR LF line of /str becomes one string, with its terminator. */
public class StringsTest {

	@Test
	public void everyLineIsOneString() throws Exception {
		Emu.toMenu();
		InputStream in = getClass().getResourceAsStream("/str");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			bytes.write(b);
		String[] lines = new String(bytes.toByteArray(), "ISO-8859-1").split("\r\n", -1);
		char[][] strings = (char[][]) Emu.get("BitmapFont", "strings");
		assertEquals(71, strings.length);
		for (int i = 0; i < 71; i++)
			assertEquals("string " + i, lines[i] + '\0', new String(strings[i]));
	}
}
