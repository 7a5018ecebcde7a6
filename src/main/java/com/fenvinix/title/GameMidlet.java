/*
 * Entry point that stores itself in the static instance for other screens and builds one GameView
 * on the first startApp; later calls keep that canvas.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance;
	
	private GameView canvas;

	public GameMidlet() {
		instance = this;
	}
	
	public void destroyApp(boolean unconditional) {
		
	}

	public void pauseApp() {
		
	}

	public void startApp() {
		if (canvas == null) {
			canvas = new GameView(Display.getDisplay(this));
		}
	}

}
