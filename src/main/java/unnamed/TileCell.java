package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Celda de un objeto: parte grafica y region dentro de ella
 */
public final class TileCell {
    /**
     * Indice de la parte grafica usada por la celda
     */
    public byte partIndex;
    /**
     * Indice de la region dentro de la parte grafica
     */
    public short tileIndex;
    public TileCell(DataInputStream in) {
        try {
            // On a read error the fields keep 0 and the error is only printed.
            partIndex = in.readByte();
            tileIndex = in.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Las transformaciones 4 a 7 intercambian ancho y alto
     */
    static boolean isDiagonal(int trans) {
        return (trans == 4 || trans == 7 || trans == 6 || trans == 5);
    }

    static boolean isInClip(Graphics g, int cx, int cy, int cw, int ch) {
        // Subtracting cw and ch on the low side lets a part that lies partly left of or above the
        // clip still count as visible.
        return cx >= g.getClipX() - cw && cx < g.getClipX() + g.getClipWidth() && cy >= g.getClipY() - ch && cy < g.getClipY() + g.getClipHeight();
    }
}
