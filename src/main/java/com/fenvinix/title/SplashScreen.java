package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A splash screen, shown after the logo. Shows its image centred on black and hands ScreenThread
 * on to the next state after about two seconds or a key.
 **/
public final class SplashScreen
{
	/** Reference to the current GameView object. */
	private GameView canvas;

	/** Reference to the Graphics context. */
	private Graphics graphics;

	private Image image;

	/** Frames left to show, about two seconds. */
	private int framesLeft;

	/** Screen state that follows. */
	private int nextState;

	/** Done flag. */
	private boolean done;

	/** Frame delay to limit FPS. */
	private long frameDelay;

	public SplashScreen(GameView canvas, Graphics graphics)
	{
		this(canvas, graphics, "/images/splash.png", 2);
	}

	SplashScreen(GameView canvas, Graphics graphics, String imagePath, int nextState)
	{
		this.canvas = canvas;
		this.graphics = graphics;
		this.nextState = nextState;
		canvas.setFullScreenMode(true);
		frameDelay = 33L;
		framesLeft = 60;

		try
		{
			image = Image.createImage(imagePath);
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
	}

	/**
	 * Main runtime loop. Checks key input, does rendering, and
	 * flushes to the screen, and finally does a flow control delay.
	 **/
	public final void runLoop()
	{
		while (!done)
		{
			// Any key skips the rest of the wait.
			if (canvas.getKeyStates() != 0 || --framesLeft <= 0)
				done = true;

			// Do rendering
			Graphics gc = graphics;
			gc.setColor(0, 0, 0);
			gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			if (image != null)
				gc.drawImage(image, canvas.getWidth() / 2, canvas.getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);

			// Flush to screen
			canvas.flushGraphics();

			// Do flow control delay
			try
			{
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) { }
		}
		ScreenThread.screenState = nextState;
	}
}
