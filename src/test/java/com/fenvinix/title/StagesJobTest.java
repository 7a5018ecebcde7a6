/*
 * Continues a save with 50000 cash and checks that stage 1 opens cells 4,12 and 8,16. It also
 * checks that the left soft key only closes the stage panel, and that the build dialog now offers
 * higher levels, where five rights pick state 305.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;
import unnamed.LevelData;

public class StagesJobTest {
	@Test
	public void cashOf50000OpensStageOneItsCellsAndHigherLevels() throws Exception {
		Game.save(Game.board(new int[0][]), 50000, 0, 0, 50000, 0, 1, 1, 1, 0);
		Game.continueGame();
		assertEquals(1, GameScreen.cashStage);
		assertEquals(0, LevelData.states[4][12]);
		assertEquals(0, LevelData.states[8][16]);
		// The panel holds the keys: the menu does not open, the press only closes the panel.
		Game.press(Game.LEFT_SOFT);
		Game.frames(15);
		Game.press(Game.DOWN);
		assertEquals(4, BoardScreen.cursorRow);
		Game.press(Game.RIGHT);
		Game.openDialog(Game.LEFT);
		for (int i = 0; i < 5; i++) Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(305, LevelData.states[6][6]);
	}
}
