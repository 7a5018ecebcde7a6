package unnamed;

import javax.microedition.lcdui.Image;

public final class PngLoader {
    private byte[] data;
    private int pngEnd;
    private int pixelCount;
    private int pixelOffset;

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
        int crc = CrcUtil.crc32(data, pixelOffset - 4, pixelCount * 3 + 4);

        data[pngEnd] = (byte) (crc >>> 24);
        data[pngEnd + 1] = (byte) (crc >> 16);
        data[pngEnd + 2] = (byte) (crc >> 8);
        data[pngEnd + 3] = (byte) crc;

        Image image = Image.createImage(data, 0, data.length);
        data = null;
        return image;
    }

    /**
     * Copies pngData into sourcePng at imageSize, so sourcePng needs room for it. Chunks start
     * after the 8-byte signature, and each spans length + 12 bytes. Without a PLTE chunk the walk
     * runs off the array.
     */
    public final void loadPng(byte[] sourcePng, int imageSize, byte[] pngData) {
        for (int i = 0; i < pngData.length; i++) {
            sourcePng[imageSize + i] = pngData[i];
        }

        data = sourcePng;
        int offset = 8;

        // Walk the chunks until the PLTE chunk is found
        while (true) {
            if (data[offset + 4] == 80 &&
                    data[offset + 5] == 76 &&
                    data[offset + 6] == 84 &&
                    data[offset + 7] == 69) {
                int pngLength = readInt(offset);
                pixelCount = pngLength / 3;
                pixelOffset = offset + 8;
                offset = pixelOffset + pngLength;
                // pngEnd marks the CRC field right after the palette data.
                pngEnd = offset;
                return;
            }

            offset += readInt(offset) + 4 + 8;
        }
    }
}
