/*
 * Checks ArrayCodec's round trip, including a byte array too short for the table. It also checks
 * NumberDisplay's digit frames, using a Sprite subclass that records each frame it is given in
 * place of drawing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import com.fenvinix.title.Game;

public class CodecAndDigitsTest {
	@Test
	public void arrayCodecRoundTripsAndLeavesMissingCellsZero() {
		short[][] table = { {1, -2, 300}, {-32768, 32767, 0} };
		byte[] bytes = ArrayCodec.toBytes(table);
		// Six shorts at two bytes each make 12 bytes.
		assertEquals(12, bytes.length);
		short[][] back = ArrayCodec.toShortArray(bytes, 2, 3);
		assertArrayEquals(table[0], back[0]);
		assertArrayEquals(table[1], back[1]);

		// Bytes 0 and 5 read big-endian as 5. The lone third byte and every cell after it stay 0.
		short[][] cut = ArrayCodec.toShortArray(new byte[] {0, 5, 1}, 2, 3);
		assertArrayEquals(new short[] {5, 0, 0}, cut[0]);
		assertArrayEquals(new short[] {0, 0, 0}, cut[1]);
	}

	/** Keeps the frames a number is drawn with. */
	static final class Digits extends Sprite {
		final List<Integer> frames = new ArrayList<Integer>();

		Digits() {
			super(Image.createImage(120, 10), 10, 10);
		}

		public void setFrame(int frame) {
			frames.add(frame);
		}
	}

	@Test
	public void numberDisplaySplitsDigitsAndSkipsLeadingZeros() {
		Game.start(0);
		Graphics g = Image.createImage(10, 10).getGraphics();
		NumberDisplay five = new NumberDisplay(5);
		Digits d = new Digits();
		five.setScore(1234567);
		five.paintScore(g, d, 0, 0, 0);
		// 1234567 has seven digits, but a five-digit display keeps only the last five, 3 to 7.
		assertEquals(Arrays.asList(3, 4, 5, 6, 7), d.frames);
		d.frames.clear();
		five.setScore(420);
		five.paintScore(g, d, 0, 0, 1);
		// 420 draws its three digits with no leading zeros added.
		assertEquals(Arrays.asList(4, 2, 0), d.frames);
		d.frames.clear();
		five.setScore(0);
		five.paintScore(g, d, 0, 0, 0);
		// Zero still draws a single 0 frame.
		assertEquals(Arrays.asList(0), d.frames);

		// The counter draws its symbol (10), the digits, then a separator (11) past 999.
		d.frames.clear();
		new NumberDisplay(7).paintCounter(g, d, 0, 0, 50000);
		assertEquals(Arrays.asList(10, 5, 0, 0, 0, 0, 11), d.frames);
	}
}
