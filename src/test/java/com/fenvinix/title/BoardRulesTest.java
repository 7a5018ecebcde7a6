/*
 * Each test replaces LevelData.states, steers a new BoardScreen with move calls and drives each
 * step with fire, which runs processInput and paints the popup and dialog. Results are read from
 * the board cells, GameScreen.balance and the message number left in GameScreen.selectedCell.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BoardScreen;
import unnamed.GameScreen;
import unnamed.LevelData;

/**
 * BoardScreen's rules, driven as GameScreen drives it, while the game itself waits on the title.
 */
public class BoardRulesTest {
	private static GameView view;
	private static Graphics g;

	@BeforeClass
	public static void host() {
		view = Game.start(2);
		g = Image.createImage(240, 320).getGraphics();
	}

	/** A fresh board with the given anchors and no message, the cursor moved from (0, 8) by the moves. */
	private static BoardScreen board(int[][] anchors, String moves) {
		LevelData.states = Game.board(anchors);
		GameScreen.balance = 50000;
		// -1 clears the message a previous call left, so an assert sees only this board's result.
		GameScreen.selectedCell = -1;
		BoardScreen hud = new BoardScreen(view);
		for (char m : moves.toCharArray()) {
			if (m == 'D') hud.moveDown();
			if (m == 'R') hud.moveRight();
			if (m == 'L') hud.moveLeft();
		}
		return hud;
	}

	private static void fire(BoardScreen hud) {
		GameScreen.frameCounter = 1;
		hud.processInput();
		for (int i = 0; i < 12; i++) {
			hud.paintPopup(g, GameScreen.selectedCell);
			hud.paintDialog(g);
		}
	}

	/** Fire, the purchase action, fire, then the level chosen with right presses, then fire. */
	private static void buy(BoardScreen hud, int level) {
		fire(hud);
		hud.rotateUp();
		fire(hud);
		for (int i = 0; i < level; i++) hud.moveRight();
		fire(hud);
	}

	@Test
	public void placementForwardBackwardAndWithoutRoom() {
		// DR moves from (0, 8) to (4, 4) and on to (6, 6) on street 2; width 1, level 0 gives 1 *
		// 100 + 0 = 100 at the anchor.
		buy(board(new int[0][], "DR"), 0);
		assertEquals(100, LevelData.states[6][6]);
		assertEquals(50000 - LevelData.costs[0][0], GameScreen.balance);

		// Width 2, level 1: 2 * 100 + 1 = 201 on the anchor and -5 on the next street cell.
		buy(board(new int[0][], "DR"), 1);
		assertEquals(201, LevelData.states[6][6]);
		assertEquals(-5, LevelData.states[8][8]);

		// At column 16 a width-2 building cannot reach forward, so it goes back a step.
		buy(board(new int[0][], "DRRRRRR"), 1);
		assertEquals(201, LevelData.states[14][14]);
		assertEquals(-5, LevelData.states[16][16]);

		buy(board(new int[0][], "DR"), 2);
		assertEquals(302, LevelData.states[6][6]);
		assertEquals(-5, LevelData.states[8][8]);
		assertEquals(-6, LevelData.states[10][10]);

		// From (16, 16) width 3 shifts back two steps, so the anchor is (12, 12) and -6 lands on
		// the cursor cell.
		buy(board(new int[0][], "DRRRRRR"), 2);
		assertEquals(302, LevelData.states[12][12]);
		assertEquals(-5, LevelData.states[14][14]);
		assertEquals(-6, LevelData.states[16][16]);

		// (10, 10) is built and (4, 4) is locked: no room either way.
		buy(board(new int[][] { {10, 10, 100} }, "DRR"), 2);
		assertEquals(13, GameScreen.selectedCell);
		assertEquals(0, LevelData.states[8][8]);
		assertEquals(50000, GameScreen.balance);
	}

	@Test
	public void tooLittleMoneyGetsMessage12() {
		BoardScreen hud = board(new int[0][], "DR");
		GameScreen.balance = LevelData.costs[0][0] - 1;
		buy(hud, 0);
		assertEquals(12, GameScreen.selectedCell);
		assertEquals(0, LevelData.states[6][6]);
	}

	@Test
	public void sellingAWideBuildingFromItsMarkerClearsAllItsCells() {
		// The cursor ends on (14, 14), the -5 marker, not on the anchor.
		BoardScreen hud = board(new int[][] { {12, 12, 302}, {14, 14, -5}, {16, 16, -6} }, "DRRRRR");
		assertEquals(14, BoardScreen.cursorCol);
		fire(hud);
		// rotateDown picks the sell action; the second fire opens its dialog and the third
		// confirms.
		hud.rotateDown();
		fire(hud);
		fire(hud);
		// Side 0 level 2 sells for 600, so the balance ends at 50600.
		assertEquals(50000 + LevelData.payouts[0][2], GameScreen.balance);
		assertEquals(0, LevelData.states[12][12]);
		assertEquals(0, LevelData.states[14][14]);
		assertEquals(0, LevelData.states[16][16]);
	}

	@Test
	public void boardWideSaleNeedsBothSidesAndOneSidesChoiceFitsItsOwnCorner() {
		// Seven right steps from (4, 4) reach (18, 18), street 2's sale corner 212.
		BoardScreen hud = board(new int[][] { {6, 6, 100} }, "DRRRRRRR");
		assertEquals(18, BoardScreen.cursorCol);
		BoardScreen.typeACount = 1;
		fire(hud);
		hud.rotateLeft();
		fire(hud);
		fire(hud);
		assertEquals("only side 0 built", 10, GameScreen.selectedCell);
		hud.moveRight();
		hud.moveRight();
		fire(hud);
		assertEquals("side 1's choice on side 0's corner", 17, GameScreen.selectedCell);
		// Both refusals leave the corner idle at -1.
		assertEquals(-1, LevelData.states[18][18]);
	}
}
