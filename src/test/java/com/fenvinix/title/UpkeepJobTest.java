package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameScreen;

public class UpkeepJobTest {
	@Test
	public void theSeventhDayShowsMessage15AndAKeyChargesUpkeep() throws Exception {
		// At the balance's ceiling payouts change nothing, so only the upkeep can lower it.
		Game.save(Game.board(new int[][] { {6, 6, 100} }), 9999999, 0, 0, 0, 0, 6, 3, 1, 0);
		Game.continueGame();
		Game.waitFor("day 7", () -> GameScreen.upkeepNotice, 120000);
		Game.frames(10);
		assertEquals(9999999, GameScreen.balance);
		Game.press(Game.FIRE);
		Game.waitFor("the upkeep", () -> GameScreen.balance < 9999999, 60000);
	}
}
