/*
 * Saves and continues a board with shops on 6,6 and 12,4, then buys the second sale item from a
 * popup. It checks that four corner cells turn 402 and that a badge shows. It then checks that the
 * price leaves the balance and that the cells fall back to -1 once the sale's time is up.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;
import unnamed.LevelData;

public class SaleJobTest {
	@Test
	public void boardWideSaleMarksTheCornersAndEndsAfterItsTime() throws Exception {
		// The shops earn nothing here, so only the sale moves the balance.
		LevelData.payouts[0][0] = 0;
		LevelData.payouts[1][0] = 0;
		Game.save(Game.board(new int[][] { {6, 6, 100}, {12, 4, 100} }), 20000, 0, 0, 0, 0, 1, 1, 1, 0);
		Game.continueGame();
		Game.press(Game.DOWN);
		for (int i = 0; i < 7; i++) Game.press(Game.RIGHT);
		Game.openDialog(Game.UP);
		// Choice 0, both sides built: the items open; the second item costs salePrices[0][1].
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		int before = GameScreen.balance;
		Game.press(Game.FIRE);
		for (int[] c : new int[][] { {10, 18}, {18, 18}, {8, 0}, {16, 0} }) {
			assertEquals(402, LevelData.states[c[0]][c[1]]);
		}
		assertNotNull(BoardScreen.saleBadges[3]);
		Game.waitFor("the price to be taken", () -> GameScreen.balance == before - LevelData.salePrices[0][1], 60000);

		// Moving the first timestamp 150 back makes the sale older, so it can end without its full
		// wait.
		BoardScreen.saleTimestamps[0] -= 150;
		Game.waitFor("the sale to end", () -> LevelData.states[10][18] == -1 && LevelData.states[16][0] == -1, 60000);
	}
}
