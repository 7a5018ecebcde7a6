package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Parte grafica de un sprite, o el tileset de una capa del mapa
 */
public final class SpritePart {
    /**
     * Medida de un tile cuando la parte es un tileset
     */
    public short tileWidth;
    public short tileHeight;
    private short[] sourceX;
    private short[] sourceY;
    private short[] widths;
    private short[] heights;
    private Image image;

    /**
     * Reads path + name, or prints the name and returns null when the resource is absent.
     */
    public static SpritePart load(String name, String path) {
        return read(name, path, false);
    }

    /**
     * As load, with the alternate palette in place of the PNG's own.
     */
    public static SpritePart loadAlternate(String name, String path) {
        return read(name, path, true);
    }

    /**
     * Stream layout: tile width and height, region count and (x, y, width, height) per region, all
     * shorts; an int length and the PNG's head (signature, IHDR and PLTE, so the PLTE data ends 4
     * bytes before the head does); an int length and the rest of the PNG; a short length and an
     * alternate palette of the same size as the PLTE data.
     */
    private static SpritePart read(String name, String path, boolean alternate) {
        InputStream is = MIDletBridge.getResourceAsStream(SpritePart.class, path + name);
        if (is == null) {
            System.out.println("newsprite error " + name);
            return null;
        }
        SpritePart part = new SpritePart();
        DataInputStream in = new DataInputStream(is);
        try {
            part.tileWidth = in.readShort();
            part.tileHeight = in.readShort();
            int count = in.readShort();
            part.sourceX = new short[count];
            part.sourceY = new short[count];
            part.widths = new short[count];
            part.heights = new short[count];
            for (int i = 0; i < count; i++) {
                part.sourceX[i] = in.readShort();
                part.sourceY[i] = in.readShort();
                part.widths[i] = in.readShort();
                part.heights[i] = in.readShort();
            }
            byte[] head = new byte[in.readInt()];
            in.readFully(head);
            byte[] rest = new byte[in.readInt()];
            in.readFully(rest);
            byte[] palette = new byte[in.readShort()];
            in.readFully(palette);
            if (alternate) {
                System.arraycopy(palette, 0, head, head.length - 4 - palette.length, palette.length);
            }
            // PngLoader appends the rest after the head and rewrites the palette's CRC.
            byte[] png = new byte[head.length + rest.length];
            System.arraycopy(head, 0, png, 0, head.length);
            PngLoader loader = new PngLoader();
            loader.loadPng(png, head.length, rest);
            part.image = loader.toImage();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return part;
    }

    public final Image getImage() {
        return image;
    }

    public final int getSourceX(int i) {
        return sourceX[i];
    }

    public final int getSourceY(int i) {
        return sourceY[i];
    }

    public final int getWidth(int i) {
        return widths[i];
    }

    public final int getHeight(int i) {
        return heights[i];
    }
}
