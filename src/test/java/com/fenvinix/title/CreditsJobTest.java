package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreditsJobTest {
	@Test
	public void creditsReturnOnAKeyOrAtTheEnd() {
		Game.option(2);
		assertEquals("the version line", "1.0.0", GameMidlet.instance.getAppProperty("MIDlet-Version"));
		Game.press(Game.RIGHT);
		toVolumeAndStepDown();
		assertEquals(60, GameView.getVolume());
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// Half a screen plus three labels, the version line and two more labels, a pixel a frame.
		Game.frames(330);
		toVolumeAndStepDown();
		assertEquals(40, GameView.getVolume());
		// A /set that lists a single menu label scrolls too.
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.start(2).menuLabels = new String[] { "Shop Street" };
		Game.press(Game.FIRE);
		Game.frames(30);
		Game.press(Game.RIGHT);
		toVolumeAndStepDown();
		assertEquals(20, GameView.getVolume());
	}

	/** On the options at Credits, up twice reaches Volume; in the credits the first up leaves them. */
	private static void toVolumeAndStepDown() {
		Game.press(Game.UP);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.LEFT);
	}
}
