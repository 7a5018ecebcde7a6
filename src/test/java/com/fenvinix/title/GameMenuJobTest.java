/*
 * Drives one game through its in-game menu. Resuming gives the arrows back to the board, and
 * saving writes ten records to the RMS store. The volume entry steps the volume down to 60.
 * Quitting needs a prompt answered twice before the title returns. Each press relies on the cursor
 * the one before it left.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.BoardScreen;

public class GameMenuJobTest {
	@Test
	public void resumeSaveVolumeAndQuitWithItsPrompt() throws Exception {
		Game.newGame();
		Game.gameMenu(1);
		Game.frames(15);
		Game.press(Game.RIGHT);
		assertEquals("resumed", 10, BoardScreen.cursorCol);

		Game.gameMenu(2);
		Game.frames(15);
		RecordStore store = RecordStore.openRecordStore("RMS", false);
		assertEquals(10, store.getNumRecords());
		store.closeRecordStore();
		// Records come back as strings. SaveContinueTest reads record 2 as the balance, and 50000
		// is what a new game starts with.
		assertEquals("1", Game.record(9));
		assertEquals("50000", Game.record(2));
		Game.press(Game.FIRE);

		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.LEFT);
		assertEquals(60, GameView.getVolume());
		Game.press(Game.FIRE);

		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.frames(15);
		// The prompt opens on "no".
		Game.press(Game.FIRE);
		Game.frames(15);
		// Fire on the preselected "no" closes the prompt and leaves the game running, so state 3
		// still holds.
		assertEquals(3, ScreenThread.screenState);
		Game.press(Game.FIRE);
		Game.frames(15);
		// Left moves the reopened prompt to its other answer, and fire on that answer returns to
		// the title, state 2.
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.waitFor("the title", () -> ScreenThread.screenState == 2, 60000);
	}
}
