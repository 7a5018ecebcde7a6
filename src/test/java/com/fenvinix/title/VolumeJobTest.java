package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class VolumeJobTest {
	@Test
	public void leftAndRightStepTheVolumeWithinLevelsZeroToFour() throws Exception {
		Game.option(0);
		assertEquals("the fifth segment lit", 0x3CA03C, fifthSegment());
		// The stored 100 shows as level 4; a step down gives 60 and hides the fifth segment.
		Game.press(Game.LEFT);
		assertEquals(60, GameView.getVolume());
		assertEquals("the fifth segment cleared", 0, fifthSegment());
		for (int i = 0; i < 4; i++) Game.press(Game.LEFT);
		assertEquals(0, GameView.getVolume());
		Game.press(Game.RIGHT);
		assertEquals(20, GameView.getVolume());
		for (int i = 0; i < 5; i++) Game.press(Game.RIGHT);
		assertEquals(80, GameView.getVolume());
		// The volume is kept in record 1 of sh_RMS, read back as GameView's constructor reads it.
		RecordStore store = RecordStore.openRecordStore("sh_RMS", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(80, in.readInt());
		in.readBoolean();
		// Fire returns to the options, where left does nothing.
		Game.press(Game.FIRE);
		Game.press(Game.LEFT);
		assertEquals(80, GameView.getVolume());
	}

	/** The colour in the middle of the bar's fifth segment, on the screen's buffer. */
	private static int fifthSegment() throws Exception {
		Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
		buffer.setAccessible(true);
		int[] pixel = new int[1];
		((Image) buffer.get(Game.start(2))).getRGB(pixel, 0, 1, 20 + 21 + 11 * 4 + 5, 223 + 7 + 5, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}
}
