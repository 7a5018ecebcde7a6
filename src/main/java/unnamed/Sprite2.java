/*
 * An animated sprite read from a resource stream. The stream supplies parts, cells and frames,
 * then sequences that map each step to a frame number plus an x and y shift. setSequence chooses
 * the active frame order, nextFrame and advance step through it, and paintAt draws the current
 * frame. A frame marked enabled is drawn through an off-screen buffer and turned into a one-color
 * mask; any other frame is painted directly. The position set by setOffset places the sprite, and
 * paintAt's x and y add to it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

public class Sprite2 {
    /**
     * Off-screen image used to build the mask, created on the first buffered paint together with
     * its Graphics and a width*height pixel array.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private int[] bufferPixels;
    private int offsetX;
    private int offsetY;

    private short width = 100;
    private short height = 100;
    private boolean visible = true;
    private boolean useBuffer = true;
    private int colorKey = 0xFFFFFFFF;

    private int counter = 0;
    /**
     * Time built up toward the current frame's duration by advance.
     */
    private int elapsed = 0;
    public SpritePart[] parts;
    private MapObjects[] frames;
    public TileCell[] cells;
    private boolean clipped;

    public byte sequence;
    /**
     * Indexed [sequence][step]: frame number, x shift and y shift for that step.
     */
    private short[][] sequenceData, sequenceOffsetX, sequenceOffsetY;

    /**
     * Active mapping from step to frame number; either a row of sequenceData or the identity order
     * built by setSequence(-1).
     */
    public short[] frameOrder;

    /**
     * Step position within frameOrder, not a frame number; it also indexes frameOffsetX and
     * frameOffsetY.
     */
    public int frameIndex;
    /**
     * Null under the identity order, and getFrameOffsetX/Y read null as 0.
     */
    private short[] frameOffsetX;
    private short[] frameOffsetY;

    /**
     * Starts on sequence 0 when it exists and has frames; a missing or empty first sequence falls
     * back to -1, which plays every stored frame in order.
     */
    private Sprite2(DataInputStream in, String path, boolean alternate) {
        readData(in, path, false);

        if (sequenceData != null) {
            setSequence(0);

            if (frameOrder != null && frameOrder.length != 0) {
                return;
            }
        }

        setSequence(-1);
    }

    /**
     * Shares the frame, part, cell and sequence arrays with the source. Offset, visibility,
     * color key and mask buffer start at their defaults, so the copy builds its own buffer on
     * first paint.
     */
    public Sprite2(Sprite2 copy) {
        width = copy.width;
        height = copy.height;
        parts = copy.parts;
        frames = copy.frames;
        cells = copy.cells;
        clipped = copy.clipped;
        sequence = copy.sequence;
        sequenceData = copy.sequenceData;
        sequenceOffsetX = copy.sequenceOffsetX;
        sequenceOffsetY = copy.sequenceOffsetY;
        frameOrder = copy.frameOrder;
        frameIndex = copy.frameIndex;
        frameOffsetX = copy.frameOffsetX;
        frameOffsetY = copy.frameOffsetY;
    }

    /**
     * frameOrder turns the step into a frame number. Any lookup that throws prints the array
     * lengths and the index, then returns null.
     */
    private MapObjects currentFrame() {
        MapObjects frame;
        try {
            frame = frames[frameOrder[frameIndex]];
        } catch (Exception ex) {
            System.out.println(frames.length + " " +
                    frameOrder.length + " " + frameIndex);
            frame = null;
        }
        return frame;
    }

    /**
     * Loads dir + name, or prints and returns null when the resource is absent.
     */
    public static Sprite2 load(String name, String dir) {
        InputStream in = MIDletBridge.getResourceAsStream(Sprite2.class, dir + name);
        Sprite2 sprite;
        if (in != null) {
            DataInputStream dataIn = new DataInputStream(in);
            // dir is passed as the path, so readData loads the part files from the same folder as
            // the sprite.
            sprite = new Sprite2(dataIn, dir, false);

            try {
                dataIn.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            System.out.println("newsprite error " + name);
            sprite = null;
        }
        return sprite;
    }

    /**
     * Stream layout: width and height, part count (byte) and part ids (int, loaded by decimal name
     * from path), cell count, frame count, clip flag, sequence count. Each sequence follows as
     * a discarded name, a frame count and (frame, dx, dy) short triples. A sequence with no frames
     * stays null. An IOException keeps whatever was read so far.
     */
    private void readData(DataInputStream in, String path, boolean alternate) {
        try {
            width = in.readShort();
            height = in.readShort();
            parts = new SpritePart[in.readByte()];

            int i;

            for (i = 0; i < parts.length; i++) {
                if (alternate) {
                    parts[i] = SpritePart.loadAlternate(String.valueOf(in.readInt()), path);
                } else {
                    parts[i] = SpritePart.load(String.valueOf(in.readInt()), path);
                }
            }

            cells = new TileCell[in.readShort()];

            for (i = 0; i < cells.length; i++) {
                cells[i] = new TileCell(in);
            }

            frames = new MapObjects[in.readShort()];

            for (i = 0; i < frames.length; i++) {
                frames[i] = new MapObjects(in);
            }

            clipped = in.readBoolean();

            byte sequenceCount = in.readByte();

            // A count of zero or less leaves sequenceData null, which the constructor treats as
            // having no sequences.
            if (sequenceCount > 0) {
                sequenceData = new short[sequenceCount][];
                sequenceOffsetX = new short[sequenceCount][];
                sequenceOffsetY = new short[sequenceCount][];

                for (i = 0; i < sequenceCount; i++) {
                    in.readUTF();

                    short frameCount = in.readShort();

                    if (frameCount > 0) {
                        short[] frameData = new short[frameCount];
                        short[] offsetXData = new short[frameData.length];
                        short[] offsetYData = new short[frameData.length];

                        for (int j = 0; j < frameData.length; j++) {
                            frameData[j] = in.readShort();
                            offsetXData[j] = in.readShort();
                            offsetYData[j] = in.readShort();
                        }

                        sequenceData[i] = frameData;
                        sequenceOffsetX[i] = offsetXData;
                        sequenceOffsetY[i] = offsetYData;
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private int getFrameOffsetX() {
        return frameOffsetX != null ? frameOffsetX[frameIndex] : 0;
    }

    private int getFrameOffsetY() {
        return frameOffsetY != null ? frameOffsetY[frameIndex] : 0;
    }

    public final int getSequence() {
        return sequence;
    }

    /**
     * -1 builds an identity order over all frames, clears the shifts and keeps the current
     * frameIndex. Any other value selects that sequence's rows and resets frameIndex to 0, and a
     * value past the last sequence throws ArrayIndexOutOfBoundsException. When there are no
     * sequences, a non-negative value only records sequence.
     */
    public final void setSequence(int seq) {
        sequence = (byte) seq;

        if (seq == -1) {
            frameOrder = new short[frames.length];

            for (int i = 0; i < frameOrder.length; i++) {
                frameOrder[i] = (short) i;
            }

            frameOffsetX = null;
            frameOffsetY = null;
        } else if (sequenceData != null) {
            frameOrder = sequenceData[seq];
            frameOffsetX = sequenceOffsetX[seq];
            frameOffsetY = sequenceOffsetY[seq];
            frameIndex = 0;
        }
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final void paint(Graphics g) {
        paintAt(g, 0, 0);
    }

    public final void paintAt(Graphics g, int x, int y) {
        if (visible) {
            // The active sequence's shift for this step moves the frame; the identity order adds
            // nothing.
            x += getFrameOffsetX();
            y += getFrameOffsetY();

            // The caller's clip is saved so the sprite-sized clip used for clipped sprites can be
            // undone at the end.
            int pX = g.getClipX();
            int pY = g.getClipY();
            int pW = g.getClipWidth();
            int pH = g.getClipHeight();

            if (clipped) {
                g.setClip(offsetX + x, offsetY + y, width, height);
            }

            MapObjects frame = currentFrame();
            if (useBuffer && frame.enabled) {
                if (buffer == null) {
                    buffer = Image.createImage(width, height);
                    bufferGraphics = buffer.getGraphics();
                    bufferPixels = new int[width * height];
                }

                // Clearing fills with the buffer's current color. A new image's Graphics starts
                // out black, which the mask step turns transparent.
                bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            }
            if (useBuffer && frame.enabled) {
                // Into the buffer the frame is painted at x, y only, and the sprite offset is
                // applied when the mask is drawn; the direct path adds the offset here.
                frame.paint(bufferGraphics, this, x, y, 0);
            } else {
                frame.paint(g, this, x + offsetX, y + offsetY, 0);
            }

            if (useBuffer && frame.enabled) {
                // Turn the buffered frame into a mask: black becomes transparent, the rest takes the color key
                buffer.getRGB(bufferPixels, 0, width, 0, 0, width, height);

                for (int i = 0; i < bufferPixels.length; i++) {
                    // Only opaque pure black 0xFF000000 clears; a pixel of 0xFF000001 takes
                    // colorKey, which is opaque white by default.
                    if (bufferPixels[i] == 0xFF000000) {
                        bufferPixels[i] = 0;
                    } else {
                        bufferPixels[i] = colorKey;
                    }
                }

                // The mask is drawn at offsetX, offsetY without x, y or the step shift, and alpha
                // processing lets the cleared pixels show through.
                g.drawRGB(bufferPixels, 0, buffer.getWidth(),
                        offsetX, offsetY,
                        buffer.getWidth(),
                        buffer.getHeight(), true);
            }

            g.setClip(pX, pY, pW, pH);
        }
    }

    /**
     * Wraps frameIndex by the order length and returns true on the step that wraps; for example,
     * length 4 at index 3 gives index 0 and true. An empty order throws ArithmeticException.
     */
    public final boolean nextFrame() {
        int next = frameIndex + 1;
        frameIndex = next % frameOrder.length;
        return next >= frameOrder.length;
    }

    /**
     * Each frame's duration must be positive. Only the remainder is kept per
     * step, so elapsed 250 against durations of 100 leaves 50 after one step, not two.
     */
    public final boolean advance(long delta) {
        elapsed += delta;
        boolean advanced = false;

        // The test is strictly greater, so elapsed equal to the duration waits for a later call.
        // The loop repeats only when the next frame is shorter than the remainder: 250 against
        // 100, then a frame of 30, leaves 20 after two steps.
        while (elapsed > currentFrame().duration) {
            elapsed %= currentFrame().duration;
            nextFrame();
            advanced = true;
        }

        return advanced;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Includes the current step's shift but not the x passed to paintAt.
     */
    public final int getX() {
        return offsetX + getFrameOffsetX();
    }

    public final int getY() {
        return offsetY + getFrameOffsetY();
    }

    /**
     * Counts the steps in the active order, not the stored frames.
     */
    public final int getFrameCount() {
        return frameOrder.length;
    }
}
