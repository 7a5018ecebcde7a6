package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Capa de un mapa
 */
public final class MapLayer {
    // medidas de pantalla y de la capa actual usadas en el modo 2
    public static short screenWidth = 240;
    public static short screenHeight = 320;
    public static short mapWidth = 0;
    public static short mapHeight = 0;
    /**
     * Escenario visual de la capa
     */
    TiledLayer tiles;
    /**
     * Modo de la capa: 0 fija, 1 se mueve con el tiempo, 2 se ajusta al mapa
     */
    private byte mode;
    /**
     * Tileset de la capa
     */
    private SpritePart tileset;
    /**
     * Objetos del mapa
     */
    private Sprite2[] mapThings;
    private int elapsed;
    private short period;//al superar elapsed este valor, la capa se mueve
    private short moveDx;//x move animation
    private short moveDy;//y move animation

    public MapLayer(DataInputStream in, String path, Hashtable caches, boolean alternate) {
        load(in, path, caches, alternate);
    }

    private void load(DataInputStream in, String path, Hashtable caches, boolean alternate) {
        try {
            short idlayer = in.readShort();
            // Cache keys carry a prefix, so tileset and object entries in the shared table never
            // collide.
            String name = "layer" + idlayer;
            if (caches.containsKey(name)) {//si ya hay informacion de la layer
                tileset = (SpritePart) caches.get(name);
            } else {
                if (alternate) {
                    tileset = SpritePart.loadAlternate(String.valueOf(idlayer), path);
                } else {
                    tileset = SpritePart.load(String.valueOf(idlayer), path);
                }
                caches.put(name, tileset);
            }
            short rows = in.readShort();
            short cols = in.readShort();
            // TiledLayer takes columns before rows, while the resource stores rows first.
            tiles = new TiledLayer(cols, rows, tileset.getImage(),
                    tileset.tileWidth, tileset.tileHeight);
            //load map layer
            for (int rowI = 0; rowI < rows; rowI++) {
                for (int colI = 0; colI < cols; colI++) {
                    // Example: stored 5 becomes tile 6. Stored 0 maps to the blank tile 1, so it
                    // and negative values leave the cell at TiledLayer's empty value 0.
                    int cell = in.readShort() + 1;//the first is a empty tile
                    if (cell > 1) {//Si en la celda [x,y] existe un tile que no sea el vacio
                        tiles.setCell(colI, rowI, cell);
                    }
                }
            }
            mode = in.readByte();
            period = in.readShort();
            moveDx = in.readShort();
            moveDy = in.readShort();
            short length = in.readShort();
            if (length > 0) {
                mapThings = new Sprite2[length];
                for (int i = 0; i < length; i++) {
                    String nthing = in.readUTF();
                    short seq = in.readShort();//seq
                    short cx = in.readShort();//cx offset
                    short cy = in.readShort();//cy offset
                    String key = "mapthing" + nthing;
                    Sprite2 spr;
                    if (caches.containsKey(key)) {
                        spr = (Sprite2) caches.get(key);
                    } else {
                        spr = Sprite2.load(nthing, path);
                        caches.put(key, spr);
                    }
                    // Each entry gets a new instance, so its offset and sequence leave the cached
                    // one unchanged. A negative seq leaves the sequence unset.
                    mapThings[i] = new Sprite2(spr);
                    mapThings[i].setOffset(cx, cy);
                    if (seq >= 0) {
                        mapThings[i].setSequence(seq);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getWidth() {
        return tiles.getWidth();
    }

    public final void paint(Graphics g, int x, int y, long time) {
        // Mode 1 ignores x and y. Any mode other than 0 to 2 leaves the position as it is.
        switch (mode) {
            case 0:
                tiles.setPosition(x, y);
                break;
            case 1:
                elapsed += time;
                if (elapsed > period) {
                    // Only one step is moved per call, however much time passed. The remainder
                    // carries over to the next call; with a period of 0 the layer moves every call.
                    elapsed = period != 0 ? elapsed % period : 0;
                    tiles.move(moveDx, moveDy);
                }
                break;
            case 2://background: fill map
                // Maps the map's scroll range 0 to screenWidth - mapWidth linearly onto 0 to
                // screenWidth - layer width. Example: screenWidth 240, mapWidth 960, layer 480, x
                // -360 gives -240 * -360 / -720 = -120. A map exactly as wide or as high as the
                // screen has no range there, so 0.
                tiles.setPosition(screenWidth != mapWidth ? (screenWidth - tiles.getWidth()) * x / (screenWidth - mapWidth) : 0,
                        screenHeight != mapHeight ? (screenHeight - tiles.getHeight()) * y / (screenHeight - mapHeight) : 0);
                break;
        }
        tiles.paint(g);
        if (mapThings != null) {
            for (int i = 0; i < mapThings.length; i++) {
                // Objects are painted relative to the layer position just set, then advanced by
                // time.
                mapThings[i].paintAt(g, tiles.getX(), tiles.getY());
                mapThings[i].advance(time);
            }
        }
    }

    public final int getHeight() {
        return tiles.getHeight();
    }
}
