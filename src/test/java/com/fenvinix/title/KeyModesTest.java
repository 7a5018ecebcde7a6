/*
 * Checks GameView's key mapping for each keyMode without showing a view. An instance is allocated
 * without its constructor, and its private keyMode is set by reflection. Each read feeds one code
 * to keyPressed and returns getKeyStates. A second read without a new press gives 0.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class KeyModesTest {
	/** A view that is never shown: GameView's constructor would start a second game. */
	private static GameView view(int keyMode) throws Exception {
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		// allocateInstance runs no constructor and leaves every field at its default, so keyMode
		// is the only field set.
		GameView view = (GameView) unsafeClass.getMethod("allocateInstance", Class.class)
				.invoke(unsafeField.get(null), GameView.class);
		Field mode = GameView.class.getDeclaredField("keyMode");
		mode.setAccessible(true);
		mode.setInt(view, keyMode);
		// The first read after construction passes the raw code on.
		view.getKeyStates();
		return view;
	}

	private static int read(GameView view, int code) {
		view.keyPressed(code);
		return view.getKeyStates();
	}

	@Test
	public void eachModeMapsItsDeviceCodesAndAKeyIsReadOnce() throws Exception {
		GameView mode0 = view(0);
		assertEquals(-6, read(mode0, -6));
		assertEquals("consumed", 0, mode0.getKeyStates());
		assertEquals(53, read(mode0, 53));

		GameView mode1 = view(1);
		assertEquals(-5, read(mode1, -20));
		assertEquals(-2, read(mode1, -6));
		assertEquals(-3, read(mode1, -2));

		assertEquals(-6, read(view(2), -21));
		assertEquals(-6, read(view(3), -7));
		assertEquals(-7, read(view(4), -11));
		assertEquals("unlisted codes pass", -99, read(view(4), -99));
	}
}
