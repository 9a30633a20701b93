/*
 * Tracks thumbnail files in a directory and keeps their total size within a byte limit. The
 * constructor creates the directory if it is missing. It then registers every non-directory file
 * whose name ends in "_thumb", sums their lengths into currentSize and calls evict. evict deletes
 * entries starting with the oldest modification time. Entries live in a synchronized sorted set,
 * ordered by modification time and then by name.
 */
package com.fenlerel.office.jalbeVex.accounts;

import androidx.core.util.ObjectsCompat;

import java.io.File;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ThumbnailFileCache {
    public ThumbnailFileCache(final File dir, final long maxSize) {
        this.maxSize = maxSize;

        if (!dir.exists())
            dir.mkdirs();

        final File[] files = dir.listFiles();

        // The order comes from CacheEntry.compareTo, so first() is always the entry with the
        // oldest recorded modification time.
        this.entries = Collections.synchronizedSortedSet(new TreeSet<CacheEntry>());
        for (final File f : files) {
            if (!f.isDirectory() && f.getName().endsWith("_thumb")) {
                entries.add(new CacheEntry(f));
                this.currentSize += f.length();
            }
        }

        evict();
    }

    // Deletes the oldest files until the cache fits into maxSize
    public final void evict() {
        final SortedSet<CacheEntry> s = entries;

        // Example: with maxSize 100 and files of 60 bytes (older) and 70 bytes, currentSize is
        // 130. The 60-byte file is deleted, leaving 70, and the loop stops.
        while (this.currentSize > this.maxSize) {
            try {
                final CacheEntry entry = s.first();
                if (entry == null) {
                    continue;
                }

                final File f = entry.file;
                // The length is read before deleting, because a file that no longer exists reports
                // a length of zero.
                final long fileSize = f.length();
                final boolean fileDeleted = f.delete();

                if (!fileDeleted) {
                    f.toString();
                }

                // currentSize drops by the file's size, and the entry is removed, whether or not
                // the delete succeeded.
                this.currentSize -= fileSize;

                s.remove(entry);
                s.size();
            } catch (Exception e) {
                e.toString();
                this.currentSize = 0;
                break;
            }
        }
    }

    public final long maxSize;
    public final SortedSet<CacheEntry> entries;
    /**
     * Running byte total of tracked files. Only the constructor adds to it, and only evict
     * subtracts from it.
     */
    public long currentSize = 0;

    /**
     * Holds a file and its modification time read once at construction, so later changes to the
     * file do not reorder the set.
     */
    public final class CacheEntry implements Comparable<Object> {
        public final File file;
        public final long lastModified;

        public CacheEntry(final File file) {
            this.file = file;
            this.lastModified = file.lastModified();
        }

        @Override
        public final int compareTo(final Object o) {
            final long otherModified = ((CacheEntry) o).lastModified;
            final int byTime = Long.compare(this.lastModified, otherModified);
            // A time tie falls back to the file name, so two files modified in the same
            // millisecond stay distinct. A TreeSet would drop an element that compares as 0.
            return byTime != 0 ? byTime : this.file.getName().compareTo(((CacheEntry) o).file.getName());
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || CacheEntry.class != o.getClass()) return false;
            CacheEntry that = (CacheEntry) o;
            // Equality and hashing use only the file name, ignoring the directory and the time.
            return ObjectsCompat.equals(this.file.getName(), that.file.getName());
        }

        @Override
        public final int hashCode() {
            return ObjectsCompat.hash(this.file.getName());
        }
    }
}
