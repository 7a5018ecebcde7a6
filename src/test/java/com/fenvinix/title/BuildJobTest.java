/*
 * Plays a new game by keys: buys a level-0 building at (10, 10), street 2 slot 208, which takes
 * 1000 of the opening 50000 and fills tileSprites[8], then tries a width-3 building one cell back
 * at (8, 8), which the taken and locked cells around it refuse.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;
import unnamed.LevelData;

public class BuildJobTest {
	@Test
	public void buyingPlacesTheBuildingAndAWideOneWithoutRoomGetsMessage13() {
		Game.newGame();
		Game.press(Game.DOWN);
		for (int i = 0; i < 3; i++) Game.press(Game.RIGHT);
		Game.openDialog(Game.LEFT);
		assertTrue(BoardScreen.dialogOpen);
		Game.press(Game.FIRE);
		assertEquals(100, LevelData.states[10][10]);
		assertEquals(49000, GameScreen.balance);
		assertNotNull(BoardScreen.tileSprites[8]);

		Game.press(Game.LEFT);
		Game.openDialog(Game.LEFT);
		// Levels 0 to 4 are open at stage 0: seven steps right wrap round to level 2, width 3.
		for (int i = 0; i < 7; i++) Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(13, GameScreen.selectedCell);
		assertEquals(0, LevelData.states[8][8]);
		assertEquals(49000, GameScreen.balance);
	}
}
