/*
 * Continues a save holding 50000 in both cash and funds. Cash reaches stage 1 at once, but funds
 * stay at stage 0 and cell 18,2 stays locked until fire closes the cash panel. Funds then reach
 * stage 1, opening 18,2 and 22,6 only.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.LevelData;

public class StageRulesTest {
	@Test
	public void fundsOpenTheirOwnCellsButOnlyAfterTheCashPanelIsClosed() throws Exception {
		Game.save(Game.board(new int[0][]), 50000, 0, 0, 50000, 50000, 1, 1, 1, 0);
		Game.continueGame();
		assertEquals(1, GameScreen.cashStage);
		assertEquals(0, GameScreen.fundsStage);
		assertEquals(-2, LevelData.states[18][2]);
		Game.press(Game.FIRE);
		Game.waitFor("the funds stage", () -> GameScreen.fundsStage == 1, 60000);
		assertEquals(0, LevelData.states[18][2]);
		assertEquals(0, LevelData.states[22][6]);
		assertEquals("stage 2's cells stay locked", -3, LevelData.states[24][8]);
	}
}
