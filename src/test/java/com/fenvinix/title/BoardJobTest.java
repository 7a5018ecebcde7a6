/*
 * Plays a new game by keys and checks the cursor path over LevelData.cells, where each press jumps
 * to another street cell, the camera's scroll, and that fire on a cell a stage still locks opens
 * no popup.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;

public class BoardJobTest {
	@Test
	public void cursorFollowsTheStreetsCameraFollowsAndLockedCellsSayZero() {
		Game.newGame();
		assertCursor(0, 8);
		Game.press(Game.RIGHT);
		assertCursor(2, 10);
		Game.press(Game.LEFT);
		assertCursor(0, 8);
		Game.press(Game.DOWN);
		assertCursor(4, 4);
		Game.press(Game.UP);
		assertCursor(0, 8);
		// Five presses reach street 1's last cell at (10, 18); the sixth leaves the cursor there.
		for (int i = 0; i < 6; i++) Game.press(Game.RIGHT);
		assertCursor(10, 18);
		Game.waitFor("the camera to follow", () -> GameScreen.cameraX < -150, 60000);
		for (int i = 0; i < 3; i++) Game.press(Game.LEFT);
		assertCursor(4, 12);
		Game.press(Game.FIRE);
		assertEquals(0, GameScreen.selectedCell);
		assertTrue(!BoardScreen.popupShown);
	}

	private static void assertCursor(int row, int col) {
		assertEquals("row", row, BoardScreen.cursorRow);
		assertEquals("col", col, BoardScreen.cursorCol);
	}
}
