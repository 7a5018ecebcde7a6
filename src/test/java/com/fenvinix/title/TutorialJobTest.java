package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TutorialJobTest {
	@Test
	public void pagesWrapBothWaysAndFireReturnsToTheOptions() {
		Game.option(1);
		for (int i = 0; i < 6; i++) Game.press(Game.RIGHT);
		for (int i = 0; i < 8; i++) Game.press(Game.LEFT);
		// In the tutorial up does nothing, so after fire the options cursor is still on row 1.
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.LEFT);
		assertEquals("the volume screen opened from option 0", 60, GameView.getVolume());
	}
}
