/*
 * Four downs from the title menu's first row reach the quit row, and fire on that row ends the
 * MIDlet.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class QuitJobTest {
	@Test
	public void quitRowEndsTheMidlet() {
		Game.toMenu();
		assertFalse(Game.ended());
		for (int i = 0; i < 4; i++) Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitFor("the MIDlet to end", Game::ended, 60000);
	}
}
