/*
 * Builds on cell 6,6 of a new game and opens that cell's popup twice. The info entry's dialog
 * closes back onto the popup. The sell entry's dialog pays the cell's payout and clears both the
 * cell state and its sprite.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;
import unnamed.LevelData;

public class InfoSellJobTest {
	@Test
	public void infoReturnsToThePopupAndSellingPaysAndClears() {
		Game.newGame();
		Game.press(Game.DOWN);
		Game.press(Game.RIGHT);
		Game.openDialog(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals(100, LevelData.states[6][6]);

		Game.openDialog(Game.DOWN);
		assertTrue("info dialog", BoardScreen.dialogOpen);
		Game.press(Game.FIRE);
		assertTrue("back on the popup", BoardScreen.popupShown);
		assertFalse(BoardScreen.dialogOpen);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.frames(25);
		assertTrue("sell dialog", BoardScreen.dialogOpen);
		Game.press(Game.FIRE);
		// 49000 is what a new game keeps after this build, as SimulationJobTest checks, so the
		// sale adds only payouts[0][0].
		assertEquals(49000 + LevelData.payouts[0][0], GameScreen.balance);
		assertEquals(0, LevelData.states[6][6]);
		assertNull(BoardScreen.tileSprites[6]);
	}
}
