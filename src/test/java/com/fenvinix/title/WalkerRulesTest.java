package com.fenvinix.title;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.LevelData;

public class WalkerRulesTest {
	@Test
	public void theWalkerCapStillCyclesAfterAPauseOfOverTenSeconds() throws Exception {
		// Walkers come only while monthFrame is 1, two cycles of 10 s after the game starts.
		for (short[] caps : LevelData.rollTable) {
			caps[0] = 0;
			caps[2] = 0;
		}
		Game.save(Game.board(new int[][] { {6, 6, 100} }), 20000, 0, 0, 0, 0, 1, 1, 1, 0);
		Game.continueGame();
		// The volume screen holds the game's loop for more than ten seconds.
		Game.gameMenu(3);
		final long opened = System.currentTimeMillis();
		Game.waitFor("a pause of over ten seconds", () -> System.currentTimeMillis() - opened > 11000, 60000);
		Game.press(Game.FIRE);
		Game.waitFor("a walker", () -> GameScreen.walkerCount > 0, 60000);
	}
}
