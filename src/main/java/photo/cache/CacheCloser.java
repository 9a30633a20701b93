/*
 * Closes the loader's disk cache while holding the cache's lock, so no other cache access overlaps
 * the close. An absent or already closed disk cache is skipped, and any failure while closing is
 * ignored.
 */
package photo.cache;

import app.cache.ImageCache;
import app.util2.DiskLruCache;

import java.io.IOException;

public final class CacheCloser implements Runnable {
    public final ContactPhotoLoader loader;

    public CacheCloser(ContactPhotoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ImageCache cache = loader.cache;
        synchronized (cache.lock) {
            try {
                DiskLruCache diskCache = cache.diskCache;
                if (diskCache != null && !diskCache.isClosed()) {
                    cache.diskCache.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
