// Stand-in for Apache POI's org.apache.poi.util.LittleEndian: the app reads one little-endian
// unsigned short with it; POI (and the four jars it pulls in) is not added for that one call.
package org.apache.poi.util;

public final class LittleEndian {

    private LittleEndian() {
    }

    /** The unsigned 16-bit little-endian value at data[offset..offset+1]. */
    public static int getUShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }
}
