package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TitleMenuJobTest {
	@Test
	public void menuRowsWrapAndOptionsBackReturnsToTheMenu() {
		Game.start(2);
		// During the intro a key does nothing; after it, fire moves on to the menu.
		Game.press(Game.FIRE);
		Game.toMenu();
		for (int i = 0; i < 5; i++) Game.press(Game.DOWN);
		// Up from row 0 wraps to row 4, two more reach Options (row 2).
		for (int i = 0; i < 3; i++) Game.press(Game.UP);
		Game.press(Game.FIRE);
		// Up from option 0 wraps to Back (row 3), which leaves the submenu.
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		// Back on the main menu at Options: fire opens it again, and fire on Volume opens that.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.LEFT);
		assertEquals(60, GameView.getVolume());
		assertFalse(Game.ended());
	}
}
