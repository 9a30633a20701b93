/*
 * Two-level bitmap cache: a size-limited memory LRU holds bitmaps resized per ImageSize, and a
 * disk LRU holds the original bitmap compressed with the configured format and quality. put writes
 * to memory first, then opens the disk cache if needed and stores the bitmap only when no disk
 * entry exists yet. getFromMemory and getFromDisk read the two levels separately, so callers
 * choose the lookup order. getFromDisk, put and remove wait on lock while initializing is set,
 * then ensureDiskCache checks or reopens the disk cache.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util2.DiskLruCache;

public final class ImageCache {
    /**
     * Target dimensions for memory entries plus a suffix appended to the caller's key, so one
     * image can be cached at several sizes; NONE's -1 dimensions leave bitmaps unresized.
     */
    public static final class ImageSize {
        public static final ImageSize NONE = new ImageSize(-1, -1, "");
        public String key;
        public int width;
        public int height;

        public ImageSize(int w, int h, String k) {
            width = w;
            height = h;
            key = k;
        }
    }

    public static final class CacheConfig {
        public File dir;
        /**
         * Memory capacity in the KiB units that BitmapMemoryCache.sizeOf returns, so 5120 is about
         * 5 MiB of bitmap allocations.
         */
        public int maxSize = 5120;
        public Bitmap.CompressFormat format = DEFAULT_FORMAT;
        public int quality = 100;
    }

    /**
     * Guards opening and flushing the disk cache; threads waiting on it are woken by
     * initDiskCache.
     */
    public final Object lock = new Object();
    /** Set while the disk cache is being opened **/
    public boolean initializing = false;

    /**
     * Returns null when the key has no disk entry, the entry can't be read or its bytes don't
     * decode; throws only if the disk cache can't be opened.
     */
    public final Bitmap getFromDisk(String key) throws IOException {
        synchronized (lock) {
            // Wait for disk cache to initialize
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }

            if (!ensureDiskCache()) {
                throw new IOException("Disk cached couldn't be opened");
            }
        }

        InputStream iss = null;
        Bitmap bitmap = null;
        try {
            // Each entry keeps the bitmap in its first stream, as written by put.
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot != null) {
                iss = snapshot.inputs[0];
                if (iss != null) {
                    iss = new BufferedInputStream(iss);
                    bitmap = BitmapFactory.decodeStream(iss, null, null);
                }
            }
        } catch (IOException ignore) {
        } finally {
            if (iss != null) {
                try {
                    iss.close();
                } catch (IOException ignore) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Finds the resized copy stored by putToMemory, so imageSize must match the one used then.
     */
    public final Bitmap getFromMemory(String key, ImageSize imageSize) {
        if (key == null)
            return null;

        String cacheKey = new StringBuilder().append(key).append(imageSize.key).toString();
        return memoryCache.get(cacheKey);
    }

    /**
     * Scales and center-crops to exactly width by height, e.g. 200x100 to 50x50; returns the same
     * bitmap when it already matches or either target dimension is -1.
     */
    public final Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (((bitmap.getWidth() != width) || (bitmap.getHeight() != height)) && (width != -1 && height != -1))
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);

        return bitmap;
    }

    public BitmapMemoryCache memoryCache;
    public DiskLruCache diskCache;
    public CacheConfig config;

    /**
     * Opens the disk cache only when none is open; with no configured dir it returns and leaves
     * diskCache unset, which ensureDiskCache then reports as false.
     */
    public final void initDiskCache() throws IOException {
        synchronized (lock) {
            initializing = true;
            try {
                if (diskCache == null || diskCache.isClosed()) {
                    // no directory configured, nothing to open
                    if (config.dir == null)
                        return;

                    if (!config.dir.exists())
                        config.dir.mkdirs();

                    diskCache = DiskLruCache.open(config.dir);
                }
            } finally {
                // Runs even on early return or failure, so waiting threads are released.
                initializing = false;
                lock.notifyAll();
            }
        }
    }

    public final boolean ensureDiskCache() throws IOException {
        if (diskCache == null || diskCache.isClosed())
            initDiskCache();
        return (diskCache != null && !diskCache.isClosed());
    }

    /**
     * Disk-open failures are swallowed here; later disk calls retry the open and throw if it still
     * fails.
     */
    public ImageCache(CacheConfig config) {
        this.config = config;
        try {
            if (memoryCache == null)
                memoryCache = new BitmapMemoryCache(this.config.maxSize);

            initDiskCache();
        }
        catch (IOException io) {
        }
    }

    /**
     * Stores the bitmap in the memory cache and, unless already there, in the disk cache.
     */
    public final void put(String key, Bitmap bitmap, ImageSize imageSize) throws IOException {
        // Memory is updated before the disk check, so the memory entry stays even when this method
        // then throws.
        putToMemory(key, bitmap, imageSize);

        synchronized (lock) {
            // Wait for disk cache in case it's not initialized yet
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }

            if (!ensureDiskCache()) {
                throw new IOException("Disk cached couldn't be opened");
            }
        }

        if (key != null) {
            OutputStream out = null;
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                // An existing entry is left as is, so a second put for the same key never replaces
                // the disk image; the unused snapshot stream is closed instead.
                if (snapshot == null) {
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        out = editor.newOutputStream();
                        // The full-size bitmap is stored, not the copy resized for memory.
                        bitmap.compress(config.format, config.quality, out);
                        editor.commit();
                        out.close();
                    }
                } else {
                    snapshot.inputs[0].close();
                }

                synchronized (lock) {
                    try {
                        diskCache.flush();
                    } catch (IOException ignore) {
                    }
                }
            } catch (Exception e) {
                // disk write failures are ignored
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public final void putToMemory(String key, Bitmap bitmap, ImageSize imageSize) {
        key = new StringBuilder().append(key).append(imageSize.key).toString();
        bitmap = resizeBitmap(bitmap, imageSize.width, imageSize.height);

        memoryCache.put(key, bitmap);
    }

    /**
     * Removes the disk cache entry for the given {@code key}.
     */
    public final void remove(String key) throws IOException {
        // Removes only the disk entry; memory entries keyed with size suffixes stay.
        synchronized (lock) {
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            if (!ensureDiskCache())
                throw new IOException("Disk cached couldn't be opened");
        }
        // Remove the entry
        try {
            diskCache.remove(key);
            synchronized (lock) {
                try {
                    diskCache.flush();
                } catch (IOException ignore) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;
}
