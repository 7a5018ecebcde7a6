package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MidiPlayer;

/**
 * A volume adjustment screen.
 **/
public final class VolumeScreen
{
	/** Reference to the current GameView object. */
	private GameView canvas;

	/** Reference to the current Graphics object. */
	private Graphics graphics;

	/** Reference to the MidiPlayer object. */
	private MidiPlayer music;

	/** Exit flag. */
	private boolean exit;

	/** Layout mode; selects where the volume icon is placed. */
	private int mode;

	/** Frame delay to limit FPS. */
	private long frameDelay;

	/** "Volume" image sprite */
	private Sprite volumeIcon;

	/** Volume level image sprite */
	private Sprite volumeBar;

	/** Volume level */
	private short volumeLevel;

	public VolumeScreen(GameView canvas, Graphics graphics, MidiPlayer music, int mode)
	{
		this.canvas = canvas;
		this.graphics = graphics;
		this.music = music;
		this.mode = mode;
		canvas.setFullScreenMode(true);
		frameDelay = 33L;

		// Load and parse images
		try
		{
			volumeIcon = new Sprite(Image.createImage("/images/volume.png"));
			Image tempImage = Image.createImage("/images/volume_bar.png");
			// The bar strip holds five equal-width frames, one for each level from 0 to 4.
			volumeBar = new Sprite(tempImage, (tempImage.getWidth() / 5),
				tempImage.getHeight());
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
		// Stored volume moves in steps of 20, so dividing gives the level (60 gives 3). A stored
		// 100 gives 5, which is clamped to 4, as is any negative value.
		volumeLevel = (short)(GameView.getVolume() / 20);
		if (volumeLevel >= 5 || volumeLevel < 0) volumeLevel = 4;
		if (this.mode == 0) {
			// Shifts by half the spare canvas height so the icon stays in place within a
			// screenHeight-tall layout centred vertically.
			volumeIcon.setPosition(20, ((canvas.getHeight() - GameView.screenHeight)/2)+200);
		} else {
			volumeIcon.setPosition(55, ((canvas.getHeight() - GameView.screenHeight)/2)+148);
		}
	}

	/**
	 * Main runtime loop. Checks key input, does rendering, and
	 * flushes to the screen, and finally does a flow control delay.
	 **/
	public final void runLoop()
	{
		while (!exit)
		{
			// Do key input
			switch (canvas.getKeyStates())
			{
			case -5:
			case Canvas.KEY_NUM5:
				exit = true;
				break;
			case -3:
			case Canvas.KEY_NUM4:
				// Levels clamp to 0–4, so a key press always stores 0, 20, 40, 60 or 80.
				volumeLevel--;
				if (volumeLevel < 0) volumeLevel = 0;
				GameView.setVolume(volumeLevel * 20);
				music.setVolume(GameView.getVolume());
				break;
			case -4:
			case Canvas.KEY_NUM6:
				volumeLevel++;
				if (volumeLevel > 4) volumeLevel = 4;
				GameView.setVolume(volumeLevel * 20);
				music.setVolume(GameView.getVolume());
				break;
			}

			// Do rendering
			Graphics gc = graphics;
			volumeIcon.paint(gc);
			// The strip of all five segments is cleared first, so a lower level hides the
			// segments above it.
			gc.setColor(0, 0, 0);
			gc.fillRect(volumeIcon.getX() + 21, volumeIcon.getY() + 7,
				(volumeBar.getWidth() + 1) * 5, volumeBar.getHeight());
			// Draws level + 1 segments. Segment i sits 21 px right of the icon plus (frame width +
			// 1) × i; with a width of 10, segment 2 lands at +43.
			for (int i = 0; i <= volumeLevel; i++)
			{
				volumeBar.setFrame(i);
				volumeBar.setPosition(volumeIcon.getX() + 21 +
					(volumeBar.getWidth() + 1) * i, volumeIcon.getY() + 7);
				volumeBar.paint(gc);
			}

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
