/*
 * Packs a rectangular matrix of shorts into bytes and unpacks it again, two big-endian bytes per
 * element, row after row, as DataOutputStream writes them and DataInputStream reads them. Both
 * methods are static; the constructor only asks for a garbage collection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Convierte arreglos de shorts en bytes y viceversa
 */
public final class ArrayCodec {

    /**
     * Solicita una recoleccion de basura al crearse
     */
    public ArrayCodec()
    {
        System.gc();
    }

    /**
     *
     * @param array
     * @return
     */
    public static byte[] toBytes(short[][] array) {
        byte[] r = null;
        try {
            ByteArrayOutputStream so = new ByteArrayOutputStream();
            DataOutputStream so1 = new DataOutputStream(so);
            for (int i = 0; i < array.length; i++) {
                // Every row is read with the first row's length, so all rows must be that long. A
                // shorter row throws inside the try, and null is returned. Example: {{1, 2}, {3,
                // 4}} gives 8 bytes, 00 01 00 02 00 03 00 04.
                for (int j = 0; j < array[0].length; j++) {
                    so1.writeShort(array[i][j]);
                }
            }
            r = so.toByteArray();
            so1.close();
            so.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     *
     * @param array   los bytes a decodificar
     * @param rows    filas
     * @param columns columnas
     */
    public static short[][] toShortArray(byte[] array, int rows, int columns) {
        short[][] r = new short[rows][columns];
        try {
            ByteArrayInputStream si = new ByteArrayInputStream(array);
            DataInputStream si1 = new DataInputStream(si);
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // If the bytes run out, readShort throws and the matrix comes back with zeros
                    // in the unread cells; surplus bytes are ignored.
                    r[i][j] = si1.readShort();
                }
            }
            si1.close();
            si.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }
}
