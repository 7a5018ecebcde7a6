/*
 * Checks that continue with no save goes through the tutorial to a new game at 50000, and that
 * after Game.save, quitting and continuing restore the balance, every board row and the per-side
 * building counts.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;
import unnamed.LevelData;

public class ContinueJobTest {
	@Test
	public void withoutASaveTheTutorialComesFirstWithOneTheSaveIsRestored() throws Exception {
		Game.toMenu();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.frames(10);
		assertEquals("the tutorial", 2, ScreenThread.screenState);
		for (int i = 0; i < 5; i++) Game.press(Game.FIRE);
		Game.inGame();
		assertEquals(50000, GameScreen.balance);

		// One building per side: 100 on street 2 and a width-2 201 on street 3 with its -5 marker,
		// so each count comes back as 1.
		short[][] board = Game.board(new int[][] { {6, 6, 100}, {12, 4, 201}, {14, 6, -5} });
		Game.save(board, 12345, 0, 0, 4000, 3000, 12, 5, 1, 0);
		// Quit to the title, then continue.
		Game.gameMenu(4);
		Game.frames(15);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.waitFor("the title", () -> ScreenThread.screenState == 2, 60000);
		Game.continueGame();
		assertEquals(12345, GameScreen.balance);
		for (int r = 0; r < 27; r++) assertArrayEquals(board[r], LevelData.states[r]);
		assertEquals(1, BoardScreen.typeACount);
		assertEquals(1, BoardScreen.typeBCount);
	}
}
