/*
 * LRU bitmap cache whose entry sizes and capacity are both counted in KiB.
 */
package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapMemoryCache extends LruCache<String, Bitmap> {

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(String key, Bitmap obj) {
        // A 40000-byte bitmap weighs 39; anything under 1024 bytes still weighs 1.
        int size = obj.getAllocationByteCount() / 1024;
        if (size == 0)
            return 1;
        return size;
    }
}
