/*
 * Checks that the right soft key opens and closes help, and that once help is closed, the right
 * arrow moves the board cursor again.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.BoardScreen;

public class HelpJobTest {
	@Test
	public void helpTakesTheArrowsUntilTheRightSoftKeyClosesIt() {
		Game.newGame();
		Game.press(Game.RIGHT_SOFT);
		for (int i = 0; i < 7; i++) Game.press(Game.RIGHT);
		for (int i = 0; i < 8; i++) Game.press(Game.LEFT);
		assertEquals(8, BoardScreen.cursorCol);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.RIGHT);
		assertEquals(10, BoardScreen.cursorCol);
	}
}
