import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont implements SpriteTables {

	/**
	 * Texts filled by loadStrings, each ending in '\0'; the indexed draw, height and width calls
	 * look them up by textIndex.
	 */
	private static char [][]strings;
	/**
	 * Two-slot scratch text for drawChar, allocated only by loadResources.
	 */
	private static char [] charBuffer;
	 
	/**
	 * Advance width in pixels per glyph index: character minus 33 for '!' to '`', and 64 to 79 for
	 * the mapped lowercase letters.
	 */
	private final static int []charWidths = {
		3,4,7,7,7,6,2,3,3,5,6,3,7,2,7,7,
		5,7,7,7,7,7,7,7,7,2,3,4,5,4,7,6,
		7,7,7,7,7,7,7,7,3,7,7,7,7,7,7,7,
		7,7,7,7,7,7,7,7,3,7,3,4,5,3,
		7,6,6,6,6,6,6,6,3,5,6,3,7,6,6,6,
		6,6,6,5,6,6,7,6,6,6,4,2,4,7
		};
	private  static Image fontImage = null;
	
	public BitmapFont() {
		reset();
	}
	
	public static boolean loadResources(GameScreen screen)
	{
		// reset clears fontImage too, so the image is loaded again on every call and the strings
		// must be reloaded afterwards.
		reset();
		if(fontImage == null) {
			try {
				fontImage = Image.createImage("/font.png");
			} catch(Exception e) {
				return false;
			}
		}
		charBuffer = new char[2];
		return true;
	}

	public static void reset() {
		fontImage = null;
		strings = null;
		charBuffer = null;
	}
	
	public static void loadStrings(GameScreen screen)
	{
		byte c;
		String str;
		
		DataInputStream in = new DataInputStream(screen. getClass().getResourceAsStream("/str"));
		
		System.gc();
		Runtime.getRuntime().freeMemory();
		
		strings = new char[71][];
		
		try {
			// Each line ends at a CR or LF, and the byte after it is read and dropped, so lines
			// must end with a two-byte pair. A read error stops loading silently and leaves later
			// entries null.
			for(int i = 0; i < 71; i++)   {
				str = "";
				c = in.readByte();
				while((c != 0x0d) && (c != 0x0a)) {
					str+=(char)c;
					c = in.readByte();					
				}
				c = in.readByte();
				// One extra slot holds the '\0' that the draw loops exclude through length-1 and
				// that measureWidth stops on.
				strings[i] = new char[str.length() + 1 ];
				for(int q=0; q < str.length(); q++)
					strings[i][q] = str.charAt(q);
				strings[i][str.length()] = '\0';
			}
			in.close();
		} catch(Exception e) {
		}
		in = null;
		str = null;
		System.gc();	
	}
	
	/**
	 * Uses the charBuffer from loadResources; the 0 in the second slot is never drawn, since
	 * drawText stops at length-1.
	 */
	public static void drawChar(Graphics g, char character, int x, int y, byte align) {
		charBuffer[0] = character;
		charBuffer[1] = 0;
		drawText(g, charBuffer, x, y, align);
	}
	
	public static void drawIndexed(Graphics g, short textIndex, int x, int y, byte align) {
		drawText(g, strings[textIndex], x, y, align);
	}

	// align: 2 = centered, 1 = right-aligned, anything else = left-aligned
	public static void drawText(Graphics g, char []text, int x, int y, byte align) {
		char character;
		int glyph;
		int length = text.length-1, originalX, i;
		final int glyphWidth = 8, lastRowY = 24;
		
		originalX = x;
	
		// The measured width is halved with a shift for centring, so a 13-pixel line moves left 6
		// pixels.
		if(align == 2)		
			x-=(measureWidth(text, 0)>>1);
		else if(align == 1)
			x-=measureWidth(text, 0);
		
		for(i=0; i < length; i++) {
			character = text[i];
			if(character == ' ') {
				x+=0x08;
				continue;
			}
			else if(character == '\n' || character == '^') {
				// A line break returns to the starting x, moves down 9 pixels and realigns using
				// only the width of the next line.
				x = originalX;
				y+=9;
				if(align == 2)
					x-=(measureWidth(text, i+1)>>1);
				else if(align == 1)
					x-=measureWidth(text, i+1);
				continue;
			}
			
			// Characters below '!' give a negative glyph and are skipped without advancing x.
			glyph = character - 33;
			// lowercase letters select extra glyphs stored after the regular ones
			if((character < 0x00) || (character >= 'a')) {
				if(character == 'a') {
					glyph = 64;
				} else if(character == 'b') {
					glyph = 65;
				} else if(character == 'd') {
					glyph = 66;
				} else if(character == 'e') {
					glyph = 67;
				} else if(character == 'f') {
					glyph = 68;
				} else if(character == 'g') {
					glyph = 69;
				} else if(character == 'h') {
					glyph = 70;
				} else if(character == 'i') {
					glyph = 71;
				} else if(character == 'j') {
					glyph = 72;
				} else if(character == 'k') {
					glyph = 73;
				} else if(character == 'l') {
					glyph = 74;
				} else if(character == 'm') {
					glyph = 75;
				} else if(character == 'o') {
					glyph = 76;
				} else if(character == 'p') {
					glyph = 77;
				} else if(character == 'r') {
					glyph = 78;
				} else if(character == 's') {
					glyph = 79;
				} else  {
					glyph = 2;
				}
			}
			if(glyph < 0)
				continue;	
			// The whole atlas is drawn shifted so the wanted 8x8 cell lands at (x, y), and the
			// clip shows only that cell. Rows hold 22 glyphs: glyph 30 is row 1, column 8, so the
			// image is drawn at x-64, y-8. The clip stays set to the last cell drawn.
			g.setClip(x, y, glyphWidth, 8);
			if(glyph > 65)	{
				g.drawImage(fontImage, x - ((glyph-66)<<3), y-(lastRowY), Graphics.TOP | Graphics.LEFT);				
			} else if(glyph > 43) {
				g.drawImage(fontImage, x - ((glyph-44)<<3), y-(lastRowY-8), Graphics.TOP | Graphics.LEFT);				
			} else if(glyph > 21) {
				g.drawImage(fontImage, x - ((glyph - 22)<<3), y-(lastRowY-16), Graphics.TOP | Graphics.LEFT);
			} else { 
				g.drawImage(fontImage, x - (glyph<<3), y, Graphics.TOP | Graphics.LEFT);				
			}
			x += charWidths[glyph];
		}
	}

	public static void drawClippedIndexed(Graphics g, short textIndex, int x, int y, byte align, int yClip, int yBottomClip) {
		drawClipped(g, strings[textIndex], x, y, align, yClip, yBottomClip);
	}
		
	/**
	 * Same layout as drawText, but glyphs on lines whose y is outside yClip to yBottomClip are
	 * skipped, and 'z', 'x', 'c', 'v' and 't' draw 16-pixel pickup icons from BattleScreen. Every
	 * character on a line shares y, so skipping a glyph without advancing x shifts nothing
	 * visible.
	 */
	public static void drawClipped(Graphics g, char []text, int x, int y, byte align, int yClip, int yBottomClip) {
		char character;
		int glyph;
		int length = text.length-1, originalX, i;
		final int glyphWidth = 8, lastRowY = 24;
		
		originalX = x;
	
		if(align == 2)		
			x-=(measureWidth(text, 0)>>1);
		else if(align == 1)
			x-=measureWidth(text, 0);
		
		for(i=0; i < length; i++) {
			character = text[i];
			if(character == ' ') {
				x+=0x08;
				continue;
			}
			else if(character < 0 || character >= 'a') {
				// these characters are drawn as 16x16 icons
				if(character == 'z' || character == 'x' || character == 'c' || character == 'v' || character == 't')
				{
					if((y > yBottomClip) || (y < yClip))
						continue;
					// Icons are clipped to 16x16 starting 8 pixels above the text line; 't' is
					// offset by (-1, +2).
					g.setClip(x, y-8, 16, 16);
					if (character == 'z') {
						g.drawImage(BattleScreen.pickupImages[2], x, y-8, Graphics.TOP | Graphics.LEFT);									
					} else if(character == 'x'){
						g.drawImage(BattleScreen.pickupImages[1], x, y-8, Graphics.TOP | Graphics.LEFT);									
					} else if(character == 'c'){
						g.drawImage(BattleScreen.pickupImages[3], x, y-8, Graphics.TOP | Graphics.LEFT);						
					} else if(character == 'v'){
						g.drawImage(BattleScreen.pickupImages[0], x, y-8, Graphics.TOP | Graphics.LEFT);
					} else if(character == 't'){
						g.setClip(x-1, y-6, 16, 16);
						g.drawImage(BattleScreen.pickupImages[4], x-1, y-6, Graphics.TOP | Graphics.LEFT);
					}
						
					x+=16;		
					continue;
				} else {
					if(character == 'a') {
						glyph = 64;
					} else if(character == 'b') {
						glyph = 65;
					} else if(character == 'd') {
						glyph = 66;
					} else if(character == 'e') {
						glyph = 67;
					} else if(character == 'f') {
						glyph = 68;
					} else if(character == 'g') {
						glyph = 69;
					} else if(character == 'h') {
						glyph = 70;
					} else if(character == 'i') {
						glyph = 71;
					} else if(character == 'j') {
						glyph = 72;
					} else if(character == 'k') {
						glyph = 73;
					} else if(character == 'l') {
						glyph = 74;
					} else if(character == 'm') {
						glyph = 75;
					} else if(character == 'o') {
						glyph = 76;
					} else if(character == 'p') {
						glyph = 77;
					} else if(character == 'r') {
						glyph = 78;
					} else if(character == 's') {
						glyph = 79;
					} else {
						glyph = 2;
					}
				}
			} else if((character == '\n') || (character == '^')) {
				x = originalX;
				y+=9;
				if(align == 2)
					x-=(measureWidth(text, i+1)>>1);
				else if(align == 1)
					x-=measureWidth(text, i+1);
				continue;
			} else {
				glyph = character - 33;
				if(glyph > 97) {
					glyph = 2;
				}
			}
			if((y > yBottomClip) || (y < yClip))
				continue;
			if(glyph < 0)
				continue;	
			g.setClip(x, y, glyphWidth, 8);
			if(glyph > 65)	{
				g.drawImage(fontImage, x - ((glyph-66)<<3), y-(lastRowY), Graphics.TOP | Graphics.LEFT);				
			} else if(glyph > 43) {
				g.drawImage(fontImage, x - ((glyph-44)<<3), y-(lastRowY-8), Graphics.TOP | Graphics.LEFT);				
			} else if(glyph > 21) {
				g.drawImage(fontImage, x - ((glyph - 22)<<3), y-(lastRowY-16), Graphics.TOP | Graphics.LEFT);
			} else { 
				g.drawImage(fontImage, x - (glyph<<3), y, Graphics.TOP | Graphics.LEFT);				
			}
			x += charWidths[glyph];
		}
	}
	
	/**
	 * Writes the decimal digits of value with '-' for negatives, then a '\0' after them. The buffer
	 * needs room for up to 11 characters plus the terminator.
	 */
	public static void formatInt(int value, char []buffer) {
		// Example -305: digits are written backwards as "503", '-' is appended to make "503-" with
		// pos 4, and reversing the first 4 gives "-305". Zero still writes one '0', since the loop
		// body runs before the test.
		int original = value;

		short pos = 0;
		if(value < 0)
			value*=-1;
		do	{
			buffer[pos++] = (char)(((value) % (10))+'0');
			if((value/=10) <= 0) break;
		} while(true);
		if(original < 0) {
			buffer[pos++] = '-';
		}
		buffer[pos] = '\0';
		reverse(buffer, pos);
	}
	
	
	private static void reverse(char[] a, int count)
	{
		char temp;
		// count is the number of characters and becomes the index of the last one, so the
		// terminator after them is not moved.
		--count;
		for(int i = 0, j = count ; i < j ; i++, j--){
			temp = a[i];
			a[i] = a[j];
			a[j] = temp;
		}
	}
	
	// writes the lowest digitCount decimal digits of value, zero-padded
	public static void formatIntFixed(int value, char []buffer, int digitCount) {
		// Example: value 7 with digitCount 3 gives "007", and 1234 with 2 gives "34"; the buffer
		// needs digitCount+1 slots.
		for(int i = digitCount - 1; i >= 0; i--) {
			buffer[i]=(char)('0' + value % 10);
			value/=10;
		}
		buffer[digitCount] = '\0';
	}
	
	public static int getHeight(short textIndex) {
		int i, height=0;
		char []text = strings[textIndex];
		int length = text.length - 1;
		char c;
		for(i=0; i < length; i++) {
			c = text[i];
			// Adds 9 pixels per line break, so one-line text gives 0 and the first line's own
			// height is not counted.
			if(c == '\n' || c == '^')
				height+=9;
		}
		return height;
	}
	
	public static int getWidthFrom(short textIndex, int from) {
		return measureWidth(strings[textIndex], from); 
	}
	
	/**
	 * Sums advance widths from index from until a '\0', a line break or the end of the array.
	 * Characters below '!' count as 8 pixels.
	 */
	public static int measureWidth(char []str, int from) {		
		int result = 0;
		char c;
		int strLength = str.length, glyph;
		// Example for "Ab" from index 0: 'A' is glyph 32 with width 7 and 'b' maps to 65 with
		// width 6, giving 13.
		while(from<strLength && ((c = str[from++]) != 0) && (c != '\n') && (c != '^')) {
			glyph = c - 33;
			// Lowercase letters and the characters after them are measured as the draw loops
			// map them: the extra glyphs at 64 to 79, and glyph 2 for the rest.
			if(c >= 'a') {
				glyph = "abdefghijklmoprs".indexOf(c);
				glyph = glyph < 0 ? 2 : glyph + 64;
			}
			// The 8 used here matches the 8-pixel space step in drawText and drawClipped.
			if(glyph >=0)
				result += charWidths[glyph];
			else
				result += 0x08;
		}		
		return result;
	}

}
