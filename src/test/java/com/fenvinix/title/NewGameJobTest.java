/*
 * Starts a new game from the title menu and pages through the tutorial with fire. It then checks
 * the fresh board: the balance, three cells locked at -1, -2 and -3, and cell 6,6 open.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.LevelData;

public class NewGameJobTest {
	@Test
	public void fivePagesOfTutorialThenAFreshBoard() {
		Game.toMenu();
		Game.press(Game.FIRE);
		for (int i = 0; i < 4; i++) Game.press(Game.FIRE);
		Game.frames(6);
		// Four presses reach the last page, and six frames later that page is still waiting for
		// its own press.
		assertEquals("still on the last page", 2, ScreenThread.screenState);
		Game.press(Game.FIRE);
		Game.inGame();
		assertEquals(50000, GameScreen.balance);
		assertEquals(-1, LevelData.states[18][18]);
		assertEquals(-2, LevelData.states[4][12]);
		assertEquals(-3, LevelData.states[0][8]);
		assertEquals(0, LevelData.states[6][6]);
	}
}
