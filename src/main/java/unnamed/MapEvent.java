package unnamed;

import java.io.DataInputStream;

/**
 * Evento del mapa; sus datos se leen y se descartan
 */
public final class MapEvent {

    /**
     * Lee y descarta los datos de este evento del mapa
     * @param in 
     */
    public MapEvent(DataInputStream in) {
        try {
            // Consumes a byte and four shorts, 9 bytes in all, so the stream stays aligned for the
            // data that follows.
            in.readByte();
            in.readShort();
            in.readShort();
            in.readShort();
            in.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
