/*
 * Reads and discards a UTF string and four shorts from the stream, printing any exception instead
 * of throwing it.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResourceHeader {
    public ResourceHeader(DataInputStream in) {
        try {
            in.readUTF();
            in.readShort();
            in.readShort();
            in.readShort();
            in.readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
