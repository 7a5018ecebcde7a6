package com.fenvinix.title;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A credits viewer, with a scrolling list of credits.
 **/
public final class CreditsScreen
{
	/** Reference to the current GameView object. */
	private GameView canvas;

	/** Reference to the Graphics context. */
	private Graphics graphics;

	private Image background;

	/**
	 * Pixels scrolled, one per frame. Row r is drawn at height + r × fontHeight − scrollY, and the
	 * credits end once scrollY reaches height plus all rows. For example, with height 320, font 16
	 * and 10 labels, scrolling runs from 160 to 480.
	 */
	private short scrollY;

	/** Done flag. */
	private boolean done;

	/** Frame delay to limit FPS. */
	private long frameDelay;

	public CreditsScreen(GameView canvas, Graphics graphics)
	{
		this.canvas = canvas;
		this.graphics = graphics;
		canvas.setFullScreenMode(true);
		frameDelay = 33L;

		// Build background image
		buildBackground();

		// Start credits at mid-screen
		scrollY = (short)(canvas.getHeight() / 2);
	}

	/**
	 * Build the background.
	 **/
	private void buildBackground()
	{
		// Build the background
		background =
			Image.createImage(canvas.getWidth(), canvas.getHeight());
		Graphics gc = background.getGraphics();
		// Paints 10 px strips, height/10 + 1 of them so any remainder is covered. Each RGB
		// component fades linearly from topRed/topGreen/topBlue at the top to
		// bottomRed/bottomGreen/bottomBlue at the bottom. A height below 10 makes the divisor zero.
		for (int i = 0; i <= (canvas.getHeight() / 10); i++)
		{
			gc.setColor(canvas.topRed - ((canvas.topRed -
						canvas.bottomRed) * i / (canvas.getHeight() / 10)),
						canvas.topGreen - ((canvas.topGreen -
						canvas.bottomGreen) * i / (canvas.getHeight() / 10)),
						canvas.topBlue - ((canvas.topBlue -
						canvas.bottomBlue) * i / (canvas.getHeight() / 10)));
			gc.fillRect(0, i * 10, canvas.getWidth(), 10);
		}
	}

	/**
	 * Main runtime loop. Checks key input, does rendering, and
	 * flushes to the screen, and finally does a flow control delay.
	 **/
	public final void runLoop()
	{
		// Main loop
		while (!done)
		{
			// Check if scrolling has finished
			if (canvas.getHeight() + ((canvas.menuLabels.length +
				canvas.altLabels.length) * graphics.getFont().getHeight()) -
				scrollY <= 0)
				done = true;

			// Check key input
			switch (canvas.getKeyStates())
			{
				// Any soft key, direction key or keypad key skips the rest of the credits.
				case -7:
				case -6:
				case -5:
				case -4:
				case -3:
				case -2:
				case -1:
				case Canvas.KEY_NUM0:
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM4:
				case Canvas.KEY_NUM5:
				case Canvas.KEY_NUM6:
				case Canvas.KEY_NUM7:
				case Canvas.KEY_NUM8:
				case Canvas.KEY_NUM9:
				case Canvas.KEY_STAR:
				case Canvas.KEY_POUND:
					done = true;
				break;
			}

			// Do rendering
			Graphics gc = graphics;
			gc.setColor(0, 0, 0);
			gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			gc.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			gc.setColor(255, 255, 255);
			// Draw credits text; a list shorter than two labels leaves the missing rows blank.
			for (int i = 0; i < 2 && i < canvas.menuLabels.length; i++)
			{
				// A row is drawn only while its top lies between −10 and the bottom edge.
				if (canvas.getHeight() + (gc.getFont().getHeight() * i) -
					scrollY > -10)
				{
					if (canvas.getHeight() + (gc.getFont().getHeight() * i) -
						scrollY < canvas.getHeight())
					{
						gc.drawString(canvas.menuLabels[i], canvas.getWidth() /
							2, canvas.getHeight() + (gc.getFont().getHeight() *
							i) - scrollY, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			if (canvas.getHeight() + (gc.getFont().getHeight() * 2) -
				scrollY > -10)
			{
				if (canvas.getHeight() + (gc.getFont().getHeight() * 2) -
					scrollY < canvas.getHeight())
				{
					// The version line takes row 2 and is read from the MIDlet-Version application
					// property.
					gc.drawString("版本：" + GameMidlet.instance.getAppProperty("MIDlet-Version"), canvas.getWidth() /
						2, canvas.getHeight() + (gc.getFont().getHeight()
						* 2) - scrollY, Graphics.TOP | Graphics.HCENTER);
				}
			}
			// From index 2 on, menu labels move down one row to make room for the version line.
			for (int i = 2; i < canvas.menuLabels.length; i++)
			{
				if (canvas.getHeight() + (gc.getFont().getHeight() * (i + 1)) -
					scrollY > -10)
				{
					if (canvas.getHeight() + (gc.getFont().getHeight() * (i + 1)) -
						scrollY < canvas.getHeight())
					{
						gc.drawString(canvas.menuLabels[i], canvas.getWidth() /
							2, canvas.getHeight() + (gc.getFont().getHeight() *
							(i + 1)) - scrollY, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			// Alternate labels are drawn two rows past their index, leaving one blank row after
			// the last menu label.
			for (int i = 0; i < canvas.altLabels.length; i++)
			{
				if (canvas.getHeight() + (gc.getFont().getHeight() *
					(canvas.menuLabels.length + i + 2)) - scrollY > -10)
				{
					if (canvas.getHeight() + (gc.getFont().getHeight() *
						(canvas.menuLabels.length + i + 2)) -
						scrollY < canvas.getHeight())
					{
						gc.drawString(canvas.altLabels[i], canvas.getWidth() /
							2, canvas.getHeight() + (gc.getFont().getHeight() *
							(canvas.menuLabels.length + i + 2)) -
							scrollY, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}

			// Scroll text
			scrollY++;

			// Flush to screen
			canvas.flushGraphics();

			// Do flow control delay
			try
			{
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) { }
		}
	}
}
