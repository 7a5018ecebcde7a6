package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;

/**
 * A thread which can run other screen objects concurrently.
 **/
public final class ScreenThread implements Runnable
{
	/** Which screen to display. */
	public static int screenState;

	/** Index passed to the game screen. */
	public static int selectedIndex = 0;

	/** Run flag. */
	private boolean running;

	/** Reference to the current GameView object. */
	private GameView canvas;

	/** Reference to the Graphics context. */
	private Graphics graphics;

	public ScreenThread(GameView canvas, Graphics graphics)
	{
		this.canvas = canvas;
		this.graphics = graphics;
		// When configFlag is set, start at screen state 2 with the volume preset to 4.
		if (canvas.configFlag)
		{
			screenState = 2;
			GameView.volume = 4;
		}
	}

	/**
	 * Starts in a new thread.
	 **/
	public final void start()
	{
		running = false;
		new Thread(this).start();
	}

	/**
	 * Handles screen switching and runs the screen selected
	 * by screenState.
	 **/
	public final void run()
	{
		while (true)
		{
			// A fresh screen object is built on every pass, and its runLoop blocks until that
			// screen exits. A state outside 0–3 runs nothing, so the loop just spins.
			switch (screenState)
			{
				case 0:
					new LogoScreen(canvas, graphics).runLoop();
					break;
				case 1:
					new SplashScreen(canvas, graphics).runLoop();
					break;
				case 2:
					new TitleScreen(canvas, graphics).runLoop();
					break;
				case 3:
					new GameScreen(canvas, graphics, selectedIndex).runLoop();
					break;
			}
			// Do garbage collection.
			System.gc();
			try
			{
				Thread.sleep(0L);
			} catch (InterruptedException e) { }
		}
	}

}
