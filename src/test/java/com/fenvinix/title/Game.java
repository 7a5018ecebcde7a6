package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.ArrayCodec;
import unnamed.GameScreen;

/**
 * Starts GameMidlet in MicroEmulator, as the README's headless command does, once per test JVM
 * (each test class runs in a JVM of its own), and plays it with key presses.
 */
public final class Game {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static GameView view;

	private Game() { }

	/** Starts the MIDlet and returns once ScreenThread has reached the given state. */
	public static synchronized GameView start(int untilState) {
		if (view == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", GameMidlet.class.getName(), "--propertiesjad", "target/title.jad" });
			waitFor("the view", () -> Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameView, 60000);
			view = (GameView) Display.getDisplay(GameMidlet.instance).getCurrent();
		}
		waitFor("screen state " + untilState, () -> ScreenThread.screenState == untilState, 60000);
		return view;
	}

	/**
	 * Starts the game and lets the title's intro play, then a key moves on to the menu. Only
	 * TitleScreen sees its animations, so each gets the frames it takes (about 25) and more.
	 */
	public static void toMenu() {
		start(2);
		frames(40);
		press(FIRE);
		frames(40);
	}

	/** From the menu: Options (row 2), then fire on the given option row. */
	public static void option(int row) {
		toMenu();
		press(DOWN);
		press(DOWN);
		press(FIRE);
		for (int i = 0; i < row; i++) press(DOWN);
		press(FIRE);
	}

	/** From the menu: row 0, then five pages of the tutorial, then the board. */
	public static void newGame() {
		toMenu();
		press(FIRE);
		for (int i = 0; i < 5; i++) press(FIRE);
		inGame();
	}

	/** From the menu: row 1, with a save in store "RMS". */
	public static void continueGame() {
		toMenu();
		press(DOWN);
		press(FIRE);
		inGame();
	}

	/** Waits for GameScreen to run its frames. */
	public static void inGame() {
		waitFor("the game screen", () -> ScreenThread.screenState == 3 && GameScreen.frameCounter > 0, 60000);
		frames(10);
	}

	/** Fire on the cursor cell, the given key to pick a popup action, fire to open its dialog. */
	public static void openDialog(int actionKey) {
		press(FIRE);
		frames(15);
		press(actionKey);
		press(FIRE);
		frames(25);
	}

	/** Opens the game menu and fires on row 1 to 4. */
	public static void gameMenu(int row) {
		press(LEFT_SOFT);
		frames(25);
		for (int i = 1; i < row; i++) press(UP);
		press(FIRE);
	}

	/** A new game's board (sale corners idle, stage cells locked) with the given anchors. */
	public static short[][] board(int[][] anchors) {
		short[][] states = new short[27][19];
		int[][] locks = { {0, 8, -3}, {2, 10, -3}, {4, 12, -2}, {6, 14, -2}, {8, 16, -2}, {4, 4, -3},
				{18, 2, -2}, {20, 4, -2}, {22, 6, -2}, {24, 8, -3}, {26, 10, -3}, {22, 14, -3},
				{10, 18, -1}, {18, 18, -1}, {8, 0, -1}, {16, 0, -1} };
		for (int[] c : locks) states[c[0]][c[1]] = (short) c[2];
		for (int[] c : anchors) states[c[0]][c[1]] = (short) c[2];
		return states;
	}

	/**
	 * Writes store "RMS" as GameScreen saves it: board, balance, score stage, cash stage, cash,
	 * funds, day, month, save flag, mode.
	 */
	public static void save(short[][] states, int... values) throws Exception {
		if (view == null) start(0);
		try {
			RecordStore.deleteRecordStore("RMS");
		} catch (Exception e) {
			// none yet
		}
		RecordStore store = RecordStore.openRecordStore("RMS", true);
		byte[] table = ArrayCodec.toBytes(states);
		store.addRecord(table, 0, table.length);
		for (int v : values) {
			byte[] b = Integer.toString(v).getBytes();
			store.addRecord(b, 0, b.length);
		}
		store.closeRecordStore();
	}

	public static String record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("RMS", false);
		try {
			return new String(store.getRecord(id));
		} finally {
			store.closeRecordStore();
		}
	}

	/** True once the MIDlet has ended. */
	public static boolean ended() {
		return MIDletBridge.getMIDletContext(GameMidlet.instance) == null;
	}

	/**
	 * One key press: waits until a frame has read it, then for the frames that act on it (the
	 * second ends the frame that read it).
	 */
	public static void press(int key) {
		view.keyPressed(key);
		waitFor("the key to be read", () -> viewInt("lastKey") == 0, 60000);
		frames(4);
	}

	/**
	 * Waits until the screen has read n more frames (each screen reads the keys once a frame, and
	 * GameView counts the reads), or until the MIDlet has ended and no frame will come.
	 */
	public static void frames(int n) {
		final int from = viewInt("repeatCounter");
		waitFor(n + " frames", () -> viewInt("repeatCounter") >= from + n || ended(), 60000);
	}

	private static int viewInt(String name) {
		try {
			java.lang.reflect.Field field = GameView.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits until the condition holds, failing with its name after the timeout. */
	public static void waitFor(String what, Condition condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			try {
				if (condition.holds()) return;
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			pause(20);
		}
	}
}
