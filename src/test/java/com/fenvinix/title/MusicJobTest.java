/*
 * Parses both bundled tunes as MIDI sequences that have at least one track. It then starts a game
 * and waits for more than 20 frames, which shows that the frame loop keeps going where no MIDI
 * device plays.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertTrue;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;

import unnamed.GameScreen;

public class MusicJobTest {
	@Test
	public void bothTunesAreMidiAndTheGameGoesOnWithoutADevice() throws Exception {
		for (String tune : new String[] { "/sounds/title.mid", "/sounds/game.mid" }) {
			Sequence s = MidiSystem.getSequence(getClass().getResourceAsStream(tune));
			assertTrue(tune, s.getTracks().length > 0);
		}
		Game.newGame();
		Game.waitFor("frames", () -> GameScreen.frameCounter > 20, 60000);
	}
}
