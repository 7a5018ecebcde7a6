package unnamed;

import javax.microedition.lcdui.Image;

public final class PngLoader {
    private byte[] data;
    private int crcOffset;
    private int paletteEntries;
    private int paletteOffset;

    /**
     * Big-endian 32-bit read, the byte order PNG uses for chunk lengths.
     */
    private int readInt(int offset) {

        return (data[offset] & 0xFF) << 24 |
                (data[offset + 1] & 0xFF) << 16 |
                (data[offset + 2] & 0xFF) << 8 |
                data[offset + 3] & 0xFF;
    }

    /**
     * Writes the CRC over the PLTE type and data into the chunk's CRC slot: 16 entries cover 4 +
     * 48 = 52 bytes. data is released afterwards, so this runs once per loadPng.
     */
    public final Image toImage() {
        // Recompute the CRC of the PLTE chunk (type plus data)
        int crc = CrcUtil.crc32(data, paletteOffset - 4, paletteEntries * 3 + 4);

        data[crcOffset] = (byte) (crc >>> 24);
        data[crcOffset + 1] = (byte) (crc >> 16);
        data[crcOffset + 2] = (byte) (crc >> 8);
        data[crcOffset + 3] = (byte) crc;

        Image image = Image.createImage(data, 0, data.length);
        data = null;
        return image;
    }

    /**
     * Copies pngData into sourcePng at headLength, so sourcePng needs room for it. Chunks start
     * after the 8-byte signature, and each spans length + 12 bytes. Without a PLTE chunk the walk
     * runs off the array.
     */
    public final void loadPng(byte[] sourcePng, int headLength, byte[] pngData) {
        for (int i = 0; i < pngData.length; i++) {
            sourcePng[headLength + i] = pngData[i];
        }

        data = sourcePng;
        int offset = 8;

        // Walk the chunks until the PLTE chunk is found
        while (true) {
            if (data[offset + 4] == 'P' &&
                    data[offset + 5] == 'L' &&
                    data[offset + 6] == 'T' &&
                    data[offset + 7] == 'E') {
                int chunkLength = readInt(offset);
                paletteEntries = chunkLength / 3;
                paletteOffset = offset + 8;
                offset = paletteOffset + chunkLength;
                // crcOffset marks the CRC field right after the palette data.
                crcOffset = offset;
                return;
            }

            offset += readInt(offset) + 4 + 8;
        }
    }
}
