package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class VolumeJobTest {
	@Test
	public void leftAndRightStepTheVolumeWithinLevelsZeroToFour() throws Exception {
		Game.option(0);
		// The stored 100 shows as level 4; a step down gives 60.
		Game.press(Game.LEFT);
		assertEquals(60, GameView.getVolume());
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
}
