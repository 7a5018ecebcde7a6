/*
 * Builds on cell 6,6 with the build dialog's second item, saves, then quits to the title through
 * the prompt. After continuing, it checks that the board and the balance match what was saved.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ArrayCodec;
import unnamed.GameScreen;
import unnamed.LevelData;

public class SaveContinueTest {
	@Test
	public void aSavedGameContinuesWithTheSameBoardAndBalance() throws Exception {
		Game.newGame();
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);
		Game.openDialog(Game.LEFT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.gameMenu(2);
		Game.frames(15);
		// Record 1 holds the board, decoded as 27 rows of 19 shorts. 201 is the state the second
		// build item gives, where the first item gives 100.
		short[][] saved = ArrayCodec.toShortArray(
				javax.microedition.rms.RecordStore.openRecordStore("RMS", false).getRecord(1), 27, 19);
		assertEquals(201, saved[6][6]);
		int balance = Integer.parseInt(Game.record(2));
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.frames(15);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.waitFor("the title", () -> ScreenThread.screenState == 2, 60000);

		Game.continueGame();
		for (int r = 0; r < 27; r++) assertArrayEquals(saved[r], LevelData.states[r]);
		assertEquals(balance, GameScreen.balance);
	}
}
