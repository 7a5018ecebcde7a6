/*
 * Listens to the emulator's messages and fires on the title menu's fourth row. It checks that the
 * MIDlet ends and that the first message ends with the game's web address.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class WebsiteJobTest {
	@Test
	public void websiteRowRequestsTheAddressThenEnds() {
		final List<String> messages = new CopyOnWriteArrayList<String>();
		// The list is copy-on-write so the listener can add to it while waitFor reads it.
		Message.addListener((level, title, text, e) -> messages.add(text));
		Game.toMenu();
		for (int i = 0; i < 3; i++) Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitFor("the MIDlet to end", Game::ended, 60000);
		Game.waitFor("the platform request", () -> !messages.isEmpty(), 60000);
		assertTrue(messages.toString(), messages.get(0).endsWith("http://games.example/"));
	}
}
