/*
 * Continues a board with two shops and four cells at 401, with 4 in the save's last field. It
 * waits for at least five walkers at once, then for the count to drop below its highest.
 */
package com.fenvinix.title;

import org.junit.Test;

import unnamed.GameScreen;

public class WalkersJobTest {
	@Test
	public void aSaleBringsMoreWalkersAndTheyLeaveAtTheirEnd() throws Exception {
		short[][] board = Game.board(new int[][] { {6, 6, 100}, {12, 4, 100},
				{10, 18, 401}, {18, 18, 401}, {8, 0, 401}, {16, 0, 401} });
		Game.save(board, 20000, 0, 0, 0, 0, 1, 1, 1, 4);
		Game.continueGame();
		// Without a sale at most four walk at once.
		Game.waitFor("five walkers", () -> GameScreen.walkerCount >= 5, 60000);
		final int most = GameScreen.walkerCount;
		Game.waitFor("a walker to leave", () -> GameScreen.walkerCount < most, 120000);
	}
}
