package com.fenvinix.title;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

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
					"--resizableDevice", "240", "320", GameMidlet.class.getName() });
			waitFor("the view", () -> GameMidlet.instance != null
					&& Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameView, 10000);
			view = (GameView) Display.getDisplay(GameMidlet.instance).getCurrent();
		}
		waitFor("screen state " + untilState, () -> ScreenThread.screenState == untilState, 10000);
		return view;
	}

	/** Starts the game and goes through the title's intro to its menu. */
	public static GameView toMenu() {
		start(2);
		press(FIRE);
		pause(1500);
		return view;
	}

	/** One key press, then time for a few frames to take it. */
	public static void press(int key) {
		view.keyPressed(key);
		pause(150);
	}

	public static void pause(long ms) {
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
