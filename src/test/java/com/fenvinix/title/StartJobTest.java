/*
 * Starts the MIDlet and waits for state 1, the splash, then state 2, the title. It then checks
 * that the volume store exists and holds 100.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartJobTest {
	@Test
	public void startRunsLogoSplashThenTitle() {
		Game.start(0);
		Game.waitFor("the splash", () -> ScreenThread.screenState == 1, 60000);
		Game.waitFor("the title", () -> ScreenThread.screenState == 2, 60000);
		assertTrue("the volume store", GameView.hasSaveStore());
		assertEquals(100, GameView.getVolume());
	}
}
