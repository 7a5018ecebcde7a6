/*
 * Builds on cell 6,6 of a new game, which takes 1000 of the starting 50000. It waits for
 * construction to finish and for a payout to raise the balance. It then saves and checks that
 * stored cash, record 5, is above 0 while funds, record 6, stay "0".
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;

public class SimulationJobTest {
	@Test
	public void aBuildingOnSideZeroIsBuiltThenPaysIntoCashAndBalance() throws Exception {
		Game.newGame();
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);
		Game.openDialog(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals(49000, GameScreen.balance);
		Game.waitFor("construction and its load bar", () -> BoardScreen.typeACount == 1, 60000);
		Game.waitFor("a payout", () -> GameScreen.balance > 49000, 60000);
		Game.gameMenu(2);
		Game.frames(15);
		assertTrue("cash", Integer.parseInt(Game.record(5)) > 0);
		assertEquals("funds", "0", Game.record(6));
	}
}
