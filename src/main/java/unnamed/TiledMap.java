/*
 * Loads a map resource in this order: a layer count, then each layer read by MapLayer, the index
 * of the layer that gives the map its position and size, then a count of ResourceHeader records.
 * All layers share one cache table, so a tileset or map thing named twice is loaded once. The
 * getters all delegate to that current layer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.microemu.MIDletBridge;

public final class TiledMap {
    /**
     * Capas que conforman un Mapa
     */
    public MapLayer[] layers;
    /**
     * Capa con la cual se pintara el mapa
     */
    public MapLayer currentLayer;
    /**
     * Registros leidos tras las capas
     */
    private ResourceHeader[] triggers;

    private TiledMap(DataInputStream in, String path, int w, int h, boolean alternate) {
        read(in, path, w, h, false);
    }

    public static TiledMap load(String name, String path, int w, int h) {
        TiledMap m;
        // The resource is looked up as path + name; if absent, a message is printed and null is
        // returned.
        InputStream inm = MIDletBridge.getResourceAsStream(Sprite2.class, path + name);
        if (inm != null) {
            DataInputStream in = new DataInputStream(inm);
            m = new TiledMap(in, path, w, h, false);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("newsprite error " + name);
            m = null;
        }
        return m;
    }

    private void read(DataInputStream in, String path, int w, int h, boolean alternate) {
        try {
            Hashtable layerTable = new Hashtable();
            byte nlayers = in.readByte();
            layers = new MapLayer[nlayers];
            //Recorre las capas del mapa
            for (int i = 0; i < nlayers; i++) {
                layers[i] = new MapLayer(in, path, layerTable, alternate);
            }
            // The index must be within the layers just read. Otherwise the exception is caught,
            // currentLayer stays null and the getters below throw.
            currentLayer = layers[in.readByte()];
            short i = in.readShort();
            if (i > 0) {
                triggers = new ResourceHeader[i];
                for (i = 0; i < triggers.length; i++) {
                    triggers[i] = new ResourceHeader(in);
                }
                // Only a non-empty record list updates MapLayer's shared sizes used by mode-2
                // layers. Otherwise they keep their previous values, initially a 240 by 320 screen
                // and a 0 by 0 map.
                MapLayer.mapWidth = (short) currentLayer.getWidth();//para posicionar mapa correctamente
                MapLayer.mapHeight = (short) currentLayer.getHeight();//al borde
                MapLayer.screenWidth = (short) w;
                MapLayer.screenHeight = (short) h;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getX() {
        return currentLayer.tiles.getX();
    }

    public final int getY() {
        return currentLayer.tiles.getY();
    }

    public final int getWidth() {
        return currentLayer.getWidth();
    }

    public final int getHeight() {
        return currentLayer.getHeight();
    }
}
