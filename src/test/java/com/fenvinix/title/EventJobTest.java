package com.fenvinix.title;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;

public class EventJobTest {
	@Test
	public void theSecondAnswerOfAnEventLowersTheBalance() throws Exception {
		Game.save(Game.board(new int[][] { {6, 6, 100}, {12, 4, 100} }), 9999999, 0, 0, 5000, 5000, 1, 1, 1, 0);
		Game.continueGame();
		// The board freezes, cursor included, while the question panel is up.
		Game.waitFor("the question panel", () -> {
			int frame = BoardScreen.cursor.frameIndex;
			Game.frames(20);
			return frame == BoardScreen.cursor.frameIndex;
		}, 120000);
		// The opening effects play, then the question is chosen.
		Game.frames(150);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.frames(10);
		Game.press(Game.FIRE);
		Game.waitFor("the answer's balance change", () -> GameScreen.balance < 9999999, 60000);
		assertTrue(GameScreen.balance >= 9999999 - 450);
	}
}
