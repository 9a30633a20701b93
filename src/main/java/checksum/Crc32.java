package checksum;

/**
 * CRC-32 (the zip polynomial) one byte at a time, on the finished form of the value as
 * java.util.zip.CRC32 reports it.
 */
public final class Crc32 {
    public static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++)
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            TABLE[n] = c;
        }
    }

    /** The CRC of the data that gave crc, followed by the byte b. */
    public static int update(int crc, int b) {
        int c = ~crc;
        c = TABLE[(c ^ b) & 0xFF] ^ (c >>> 8);
        return ~c;
    }
}
