package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvinix.title.Game;

public class SpriteAndMapTest {
	@BeforeClass
	public static void host() {
		Game.start(0);
	}

	@Test
	public void sprite2ReadsSequencesAndStepsItsFrames() {
		Sprite2 title = Sprite2.load("title", "/file/newsprite/");
		assertEquals(200, title.getWidth());
		assertEquals(0, title.sequence);
		assertEquals(8, title.frameOrder.length);
		assertNull(Sprite2.load("missing", "/file/newsprite/"));

		title.setSequence(3);
		title.frameIndex = 5;
		title.setSequence(-1);
		assertEquals("the identity order keeps the frame", 5, title.frameIndex);
		assertEquals(7, title.frameOrder[7]);

		title.frameIndex = 7;
		assertTrue("wraps", title.nextFrame());
		assertEquals(0, title.frameIndex);
		assertFalse(title.nextFrame());

		// Frames last 100 ms: 250 ms steps once and keeps 50, 60 more step again.
		title.frameIndex = 0;
		assertTrue(title.advance(250));
		assertEquals(1, title.frameIndex);
		assertFalse(title.advance(40));
		assertTrue(title.advance(20));
		assertEquals(2, title.frameIndex);

		// One frame and one sequence with none: it plays the frame in stored order.
		Sprite2 empty = Sprite2.load("emptyseq", "/sprites/");
		assertEquals(-1, empty.sequence);
		assertEquals(1, empty.frameOrder.length);
	}

	/** Keeps each drawRegion's transform and place. */
	static final class Regions extends Graphics {
		final List<int[]> calls = new ArrayList<int[]>();

		public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
			calls.add(new int[] {transform, dx, dy, w, h});
		}

		public int getClipX() { return 0; }
		public int getClipY() { return 0; }
		public int getClipWidth() { return 1000; }
		public int getClipHeight() { return 1000; }
	}

	private static MapObjects frameWithPart(int x, int y, int transform) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(100);
		out.writeBoolean(false);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(0);
		out.writeShort(x);
		out.writeShort(y);
		out.writeByte(transform);
		return new MapObjects(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void mapObjectsCombinesThePartTransformWithTheObjects() throws Exception {
		// title is 200 x 240 with one 200 x 240 region; a part 10, 4 from the corner.
		Sprite2 sprite = Sprite2.load("title", "/file/newsprite/");
		Regions g = new Regions();
		frameWithPart(10, 4, 2).paint(g, sprite, 0, 0, 2);
		frameWithPart(10, 4, 0).paint(g, sprite, 0, 0, 3);
		frameWithPart(10, 4, 5).paint(g, sprite, 0, 0, 4);
		frameWithPart(10, 4, 1).paint(g, sprite, 7, 8, 0);
		frameWithPart(10, 4, 7).paint(g, sprite, 0, 0, 5);
		int[][] expected = {
				{0, 200 - 10 - 200, 4},   // two mirrors cancel
				{3, 200 - 10 - 200, 240 - 4 - 240},
				{1, 4, 10},
				{1, 17, 12},
				{1, 200 - 4 - 200, 10} }; // a mirror then two quarter turns
		for (int i = 0; i < expected.length; i++) {
			assertEquals("transform " + i, expected[i][0], g.calls.get(i)[0]);
			assertEquals("x " + i, expected[i][1], g.calls.get(i)[1]);
			assertEquals("y " + i, expected[i][2], g.calls.get(i)[2]);
		}
	}

	@Test
	public void tiledMapReadsItsLayerAndTileset() {
		TiledMap map = TiledMap.load("map_1.map", "/file/newsprite/", 240, 273);
		assertEquals(1, map.layers.length);
		assertSame(map.layers[0], map.currentLayer);
		assertEquals(480, map.getWidth());
		assertEquals(320, map.getHeight());
		assertNull(TiledMap.load("none.map", "/file/newsprite/", 240, 273));
	}

	/** A one-row layer of the map's 40 px tiles, the given columns wide, in the given mode. */
	private static MapLayer layer(int cols, int mode, int period) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(125);
		out.writeShort(1);
		out.writeShort(cols);
		for (int i = 0; i < cols; i++) out.writeShort(0);
		out.writeByte(mode);
		out.writeShort(period);
		out.writeShort(3);
		out.writeShort(2);
		out.writeShort(0);
		return new MapLayer(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "/file/newsprite/", new java.util.Hashtable(), false);
	}

	@Test
	public void mapLayersFollowTheMapOrMoveWithTime() throws Exception {
		Graphics g = Image.createImage(240, 320).getGraphics();
		// Mode 2 on a map as wide and as high as the screen: nothing to scroll, so it stays at 0.
		MapLayer.screenWidth = 240;
		MapLayer.screenHeight = 40;
		MapLayer.mapWidth = 240;
		MapLayer.mapHeight = 40;
		MapLayer fill = layer(6, 2, 0);
		fill.paint(g, -50, -20, 0);
		assertEquals(0, fill.tiles.getX());
		assertEquals(0, fill.tiles.getY());
		// Mode 1 steps once a period has passed; with no period, on every call.
		MapLayer timed = layer(2, 1, 100);
		timed.paint(g, 0, 0, 60);
		assertEquals(0, timed.tiles.getX());
		timed.paint(g, 0, 0, 60);
		assertEquals(3, timed.tiles.getX());
		MapLayer always = layer(2, 1, 0);
		always.paint(g, 0, 0, 30);
		always.paint(g, 0, 0, 30);
		assertEquals(4, always.tiles.getY());
	}

	@Test
	public void crcOfAPaletteChunkIsCrc32AndPngLoaderWritesIt() throws Exception {
		Sprite2 title = Sprite2.load("title", "/file/newsprite/");
		assertNotNull(title.parts[0].getImage());
		byte[] chunk = "PLTE\u0001\u0002\u0003\u00ff\u0080\u0000".getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(chunk, 0, chunk.length);
		assertEquals((int) crc.getValue(), CrcUtil.crc32(chunk, 0, chunk.length));

		// A one-colour 1 x 1 PNG whose PLTE CRC is zeroed: toImage writes the right one back.
		byte[] png = onePixelPng();
		int plte = 8 + 25;
		png[plte + 8 + 3] = 0;
		png[plte + 8 + 3 + 1] = 0;
		byte[] head = java.util.Arrays.copyOf(png, plte + 15);
		byte[] rest = java.util.Arrays.copyOfRange(png, plte + 15, png.length);
		byte[] whole = new byte[png.length];
		System.arraycopy(head, 0, whole, 0, head.length);
		PngLoader loader = new PngLoader();
		loader.loadPng(whole, head.length, rest);
		Image image = loader.toImage();
		crc.reset();
		crc.update(whole, plte + 4, 7);
		assertEquals((int) crc.getValue(), java.nio.ByteBuffer.wrap(whole, plte + 11, 4).getInt());
		assertEquals(1, image.getWidth());
	}

	private static byte[] onePixelPng() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 3, 0, 0, 0});
		chunk(out, "PLTE", new byte[] {10, 20, 30});
		java.util.zip.Deflater d = new java.util.zip.Deflater();
		d.setInput(new byte[] {0, 0});
		d.finish();
		byte[] z = new byte[64];
		chunk(out, "IDAT", java.util.Arrays.copyOf(z, d.deflate(z)));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes("ISO-8859-1");
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	@Test
	public void spritePartLoadsItsImageOrItsAlternatePalette() throws Exception {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/newsprite/title"));
		in.readShort();
		in.readShort();
		in.readByte();
		String id = String.valueOf(in.readInt());
		SpritePart part = SpritePart.load(id, "/file/newsprite/");
		SpritePart alternate = SpritePart.loadAlternate(id, "/file/newsprite/");
		assertEquals(200, part.getWidth(0));
		assertEquals(240, part.getHeight(0));
		int[] pixel = new int[1];
		part.getImage().getRGB(pixel, 0, 1, 0, 0, 1, 1);
		int plain = pixel[0] & 0xFFFFFF;
		alternate.getImage().getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals("the alternate palette is the inverse", 0xFFFFFF ^ plain, pixel[0] & 0xFFFFFF);
		assertNull(SpritePart.load("999999", "/file/newsprite/"));
	}
}
