/*
 * Keeps a directory of files ending in "_thumb" within a byte budget by deleting the least
 * recently modified ones. The constructor creates the directory if needed and adds each matching
 * regular file to a synchronized sorted set. It sums their lengths into currentSize and trims at
 * once. trimToSize removes the first entry of that set, the oldest by modification time, until
 * currentSize is no more than maxSize.
 */
package app.jalbevex.tasks;

import androidx.core.util.ObjectsCompat;

import java.io.File;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ThumbnailDiskCache {
    final public long maxSize;

    public final class CacheEntry implements Comparable {

        public File file;
        public long lastModified;

        public CacheEntry(File file) {
            this.file = file;
            lastModified = file.lastModified();
        }

        @Override
        public int compareTo(Object o) {
            CacheEntry other = (CacheEntry) o;
            // Ordered by modification time, then by file name, so entries with equal lastModified
            // are all kept in a TreeSet.
            int byTime = Long.compare(lastModified, other.lastModified);
            // For two entries both modified at time 1000 and named a_thumb and b_thumb, byTime is
            // 0 and the name comparison puts a_thumb first.
            return byTime != 0 ? byTime : file.getName().compareTo(other.file.getName());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheEntry that = (CacheEntry) o;
            return ObjectsCompat.equals(file.getName(), that.file.getName());
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(file.getName());
        }
    }

    public SortedSet<CacheEntry> entries;
    public long currentSize = 0;

    public ThumbnailDiskCache(File directory, long maxSize) {
        this.maxSize = maxSize;

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File[] files = directory.listFiles();
        entries = Collections.synchronizedSortedSet(new TreeSet<CacheEntry>());
        for (File file : files) {
            if (!file.isDirectory() && file.getName().endsWith("_thumb")) {
                entries.add(new CacheEntry(file));
                currentSize += file.length();
            }
        }

        trimToSize();
    }

    /**
     * Deletes the oldest thumbnails until the cache fits its maximum size.
     */
    public final void trimToSize() {
        // With maxSize 100 and files of 60 bytes (oldest) and 70 bytes, currentSize goes from 130
        // to 70 after one pass and the loop stops.
        while (currentSize > maxSize) {
            try {
                CacheEntry oldest = entries.first();
                if (oldest != null) {
                    long fileSize = oldest.file.length();
                    if (!oldest.file.delete()) {
                        oldest.file.toString();
                    }
                    currentSize -= fileSize;
                    entries.remove(oldest);
                    entries.size();
                }
            } catch (Exception e) {
                // If the set empties while currentSize still exceeds maxSize, first() throws
                // NoSuchElementException, so the count is reset to 0 and trimming stops.
                e.toString();
                currentSize = 0;
                break;
            }
        }
    }
}
