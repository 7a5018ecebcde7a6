package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

/**
 * The logo screen, shown first: the splash screen's run with the logo, handing on to state 1.
 **/
public final class LogoScreen
{
	/** Reference to the current GameView object. */
	private GameView canvas;

	/** Reference to the Graphics context. */
	private Graphics graphics;

	public LogoScreen(GameView canvas, Graphics graphics)
	{
		this.canvas = canvas;
		this.graphics = graphics;
	}

	public final void runLoop()
	{
		new SplashScreen(canvas, graphics, "/images/logo.png", 1).runLoop();
	}
}
