/*
 * Computes the standard reflected CRC-32 over data from offset for length bytes, filling a shared
 * 256-entry table on the first call; synchronized stops two first calls from filling it at once.
 */
package unnamed;

final class CrcUtil {
    private static int[] crcTable;

    static synchronized int crc32(byte[] data, int offset, int length) {
        int crc = -1;

        if (crcTable == null) {
            crcTable = new int[256];

            for (int i = 0; i < 256; i++) {
                int value = i;

                for (int j = 0; j < 8; j++) {
                    if ((value & 1) == 1) {
                        value = (value >>> 1) ^ 0xEDB88320;
                    } else {
                        value >>>= 1;
                    }
                }
                crcTable[i] = value;
            }
        }

        // Seeding with -1 and inverting at the end gives the standard CRC-32 value; a length of 0
        // returns 0.
        for (int i = offset; i < offset + length; i++) {
            crc = (crc >>> 8) ^ crcTable[(data[i] ^ crc) & 0xFF];
        }

        return ~crc;
    }
}
