/*
 * Reads one graphic object from a binary stream and paints it as a group of sprite parts. load
 * takes, in order, a frame duration, a flag, six skipped bytes, a count of events of 9 bytes each,
 * and a count of parts followed by each part's cell index, x and y offset and transform, kept in
 * four parallel arrays of that one length. paint maps each part through the given Sprite2's cells
 * and parts to an image region. It moves the part's offset inside the sprite for the whole
 * object's transform, combines that transform with the part's own, and draws the region when it
 * touches the clip. paint needs load to have reached the part count, since cellIndices is
 * otherwise null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Grupo de partes graficas que se pintan juntas en el mapa
 */
public final class MapObjects {
    /**
     * Duracion del cuadro en milisegundos, leida al inicio del recurso
     */
    public short duration;
    /**
     * Eventos leidos del recurso
     */
    private MapEvent[] groups;
    /**
     * Lista de los indices de las celdas que se utilizaran en este objeto mapa
     */
    private short[] cellIndices;
    /**
     * Coordenadas x,y donde se pintara cada parte/cell del objeto mapa
     */
    private short[] offsetX;
    private short[] offsetY;
    /**
     * La transformacion que se tiene que aplicar a cada parte visual del objeto mapa
     */
    private byte[] transforms;
    /**
     * Bandera leida del recurso
     */
    public boolean enabled;

    /**
     * Everything is read at construction; a stream error is printed and keeps the fields read up
     * to that point.
     */
    public MapObjects(DataInputStream input) {
        load(input);
    }

    private void load(DataInputStream in) {
        try {
            // Duration and flag are kept as public fields; the three values after them are read
            // only to keep the stream aligned.
            duration = in.readShort();
            enabled = in.readBoolean();

            // datos que se leen y se descartan
            in.readInt();
            in.readByte();
            in.readByte();

            // The event count reuses i, which then serves as the loop index; a count of zero or
            // less leaves groups null and reads no events.
            short i = in.readShort();
            if (i > 0) {
                groups = new MapEvent[i];
                for (i = 0; i < groups.length; i++) {
                    groups[i] = new MapEvent(in);
                }
            }
            // A negative part count throws NegativeArraySizeException, which the IOException
            // handler below does not catch, so it propagates out of the constructor.
            cellIndices = new short[in.readShort()];// cantidad de partes que tiene el objeto
            offsetY = new short[cellIndices.length];
            offsetX = new short[cellIndices.length];
            transforms = new byte[cellIndices.length];
            // Each part takes 7 bytes, read interleaved as index, x, y, transform. The arrays are
            // sized before reading, so a truncated stream leaves zeros in the unread entries.
            for (i = 0; i < cellIndices.length; i++) {
                cellIndices[i] = in.readShort();//indice de la celda en el objeto de items
                offsetX[i] = in.readShort();
                offsetY[i] = in.readShort();
                transforms[i] = in.readByte();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the object with its origin at x, y. tran is the whole object's transform in the MIDP
     * Sprite numbering that drawRegion takes: 2 mirrors horizontally, 1 vertically, 3 turns 180
     * degrees, 5 and 6 are quarter turns, and 4 and 7 mirror along a diagonal.
     */
    final void paint(Graphics g, Sprite2 sp, int x, int y, int tran) {
        int aux;
        TileCell cell;
        int cx, cy, w, h;
        SpritePart part;
        // Going from the last part to the first means lower-indexed parts are drawn later and so
        // cover the others.
        for (int k = cellIndices.length - 1; k >= 0; k--) { //recorre las partes de la ultima a la primera
            // cellIndices[k] must be a valid index into sp.cells, and cell.partIndex into
            // sp.parts. An out-of-range value throws outside the try below.
            cell = sp.cells[cellIndices[k]];//obtiene informacion de la imagen de Sprite
            cx = offsetX[k];
            cy = offsetY[k];
            aux = transforms[k];
            part = sp.parts[cell.partIndex];
            // Source position and size of the part's region in its image; w and h are as stored,
            // before any transform.
            int isx = part.getSourceX(cell.tileIndex);
            int isy = part.getSourceY(cell.tileIndex);
            w = part.getWidth(cell.tileIndex);
            h = part.getHeight(cell.tileIndex);

            // recoloca la parte segun la transformacion del objeto;
            // las transformaciones 4 a 7 intercambian ancho y alto
            if (tran == 2) {
                // A part whose own transform is 4 to 7 occupies h by w rather than w by h, so each
                // branch subtracts the extent that lies along that axis. Example for the mirror:
                // sprite width 40, part at x 5 and 10 wide, not diagonal, gives 40 - 5 - 10 = 25.
                if (TileCell.isDiagonal(aux)) {
                    cx = sp.getWidth() - cx - h;
                } else {
                    cx = sp.getWidth() - cx - w;
                }
            } else if (tran == 5) {
                if (TileCell.isDiagonal(aux)) {
                    // Here aux is only a temporary for the swap; the part's transform is read
                    // again from transforms[k] further down.
                    aux = cx;
                    cx = sp.getWidth() - cy - w;
                    cy = aux;
                } else {
                    aux = cx;
                    cx = sp.getWidth() - cy - h;
                    cy = aux;
                }
            } else if (tran == 3) {
                if (TileCell.isDiagonal(aux)) {
                    cx = sp.getWidth() - cx - h;
                    cy = sp.getHeight() - cy - w;
                } else {
                    cx = sp.getWidth() - cx - w;
                    cy = sp.getHeight() - cy - h;
                }
            } else if (tran == 6) {
                if (TileCell.isDiagonal(aux)) {
                    aux = cy;
                    cy = sp.getHeight() - h - cx;
                    cx = aux;
                } else {
                    aux = cy;
                    cy = sp.getHeight() - w - cx;
                    cx = aux;
                }
            } else if (tran == 7) {
                if (TileCell.isDiagonal(aux)) {
                    aux = cx;
                    cx = sp.getWidth() - cy - w;
                    cy = sp.getHeight() - aux - h;
                } else {
                    aux = cx;
                    cx = sp.getWidth() - cy - h;
                    cy = sp.getHeight() - aux - w;
                }
            } else if (tran == 1) {
                if (TileCell.isDiagonal(aux)) {
                    cy = sp.getHeight() - cy - w;
                } else {
                    cy = sp.getHeight() - cy - h;
                }
            } else if (tran == 4) {
                if (TileCell.isDiagonal(aux)) {
                    aux = cx;
                    // Both branches are the same because swapping x and y does not depend on the
                    // part's size.
                    cx = cy;
                    cy = aux;
                } else {
                    aux = cx;
                    cx = cy;
                    cy = aux;
                }
            }
            // combina la transformacion de la parte con la del objeto; 0 si no es valida
            aux = transforms[k];
            // Finds the single transform equal to the part's transform followed by the object's.
            // Part 0 takes tran unchanged. For any other part, case 0 of tran breaks and keeps the
            // part's value reset just above, which is why that reset is needed after aux was used
            // for swapping. Examples: mirror 2 with mirror 2 gives 0, quarter turn 5 with 5 gives
            // 3, and 6 with 5 gives 0. A value outside 0 to 7 on either side yields 0, except tran
            // with part 0.
            switch (transforms[k]) {
                case 0:
                    aux = tran;
                    break;
                case 1:
                    switch (tran) {
                        case 0:
                            break;
                        case 1:
                            aux = 0;
                            break;
                        case 2:
                            aux = 3;
                            break;
                        case 3:
                            aux = 2;
                            break;
                        case 4:
                            aux = 5;
                            break;
                        case 5:
                            aux = 4;
                            break;
                        case 6:
                            aux = 7;
                            break;
                        case 7:
                            aux = 6;
                            break;
                        default:
                            aux = 0;
                            break;
                    }
                    break;
                case 2:
                    switch (tran) {
                        case 0:
                            break;
                        case 1:
                            aux = 3;
                            break;
                        case 2:
                            aux = 0;
                            break;
                        case 3:
                            aux = 1;
                            break;
                        case 4:
                            aux = 6;
                            break;
                        case 5:
                            aux = 7;
                            break;
                        case 6:
                            aux = 4;
                            break;
                        case 7:
                            aux = 5;
                            break;
                        default:
                            aux = 0;
                            break;
                    }
                    break;
                case 3:
                    switch (tran) {
                        case 0:
                            break;
                        case 1:
                            aux = 2;
                            break;
                        case 2:
                            aux = 1;
                            break;
                        case 3:
                            aux = 0;
                            break;
                        case 4:
                            aux = 7;
                            break;
                        case 5:
                            aux = 6;
                            break;
                        case 6:
                            aux = 5;
                            break;
                        case 7:
                            aux = 4;
                            break;
                        default:
                            aux = 0;
                            break;
                    }
                    break;
                case 4:
                    switch (tran) {
                        case 0:
                            break;
                        case 1:
                            aux = 6;
                            break;
                        case 2:
                            aux = 5;
                            break;
                        case 3:
                            aux = 7;
                            break;
                        case 4:
                            aux = 0;
                            break;
                        case 5:
                            aux = 2;
                            break;
                        case 6:
                            aux = 1;
                            break;
                        case 7:
                            aux = 3;
                            break;
                        default:
                            aux = 0;
                            break;
                    }
                    break;
                case 5:
                    switch (tran) {
                        case 0:
                            break;
                        case 1:
                            aux = 7;
                            break;
                        case 2:
                            aux = 4;
                            break;
                        case 3:
                            aux = 6;
                            break;
                        case 4:
                            aux = 1;
                            break;
                        case 5:
                            aux = 3;
                            break;
                        case 6:
                            aux = 0;
                            break;
                        case 7:
                            aux = 2;
                            break;
                        default:
                            aux = 0;
                            break;
                    }
                    break;
                case 6:
                    switch (tran) {
                        case 0:
                            break;
                        case 1:
                            aux = 4;
                            break;
                        case 2:
                            aux = 7;
                            break;
                        case 3:
                            aux = 5;
                            break;
                        case 4:
                            aux = 2;
                            break;
                        case 5:
                            aux = 0;
                            break;
                        case 6:
                            aux = 3;
                            break;
                        case 7:
                            aux = 1;
                            break;
                        default:
                            aux = 0;
                            break;
                    }
                    break;
                case 7:
                    switch (tran) {
                        case 0:
                            break;
                        case 1:
                            aux = 5;
                            break;
                        case 2:
                            aux = 6;
                            break;
                        case 3:
                            aux = 4;
                            break;
                        case 4:
                            aux = 3;
                            break;
                        case 5:
                            aux = 1;
                            break;
                        case 6:
                            aux = 2;
                            break;
                        case 7:
                            aux = 0;
                            break;
                        default:
                            aux = 0;
                            break;
                    }
                    break;
                default:
                    aux = 0;
                    break;
            }
            // The offsets are relative to the object; adding x and y turns them into drawing
            // coordinates.
            cx += x;
            cy += y;
            try {
                // With a diagonal final transform the drawn region is h wide and w tall, so the
                // clip test gets the sizes swapped. isInClip accepts a left edge from clipX minus
                // the width up to just before the clip's right edge, and likewise vertically.
                // Example: clip x 0, clip width 240, part 10 wide: cx from -10 to 239 passes.
                if (TileCell.isDiagonal(aux)) {
                    if (TileCell.isInClip(g, cx, cy, h, w)) {
                        g.drawRegion(part.getImage(), isx, isy, w, h, aux, cx, cy, 0);
                    }
                } else {
                    if (TileCell.isInClip(g, cx, cy, w, h)) {
                        g.drawRegion(part.getImage(), isx, isy, w, h, aux, cx, cy, 0);
                    }
                }
            } catch (Exception e) {
                // If drawRegion throws, for a region outside the image or a rejected transform,
                // the whole part image is drawn at the graphics origin instead.
                g.drawImage(part.getImage(), 0, 0, 0);
            }
        }
    }
}
