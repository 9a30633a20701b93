package com.fenlerel.libfilemng.vault;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileNameCache
{
    public static final ConcurrentHashMap<File, VaultReader> sessions =
        new ConcurrentHashMap<>();
    public static final AtomicInteger sessionCount =
        new AtomicInteger();

    /**
     * A simple cache without any kind of refcounting; it can always be
     * discarded and re-generated.
     */
    public static final ConcurrentHashMap<String, String> nameCache =
        new ConcurrentHashMap<>();
    public static final AtomicInteger nameCacheSize =
        new AtomicInteger(); // sum(length)*2 bytes

    public static void cacheName(String dstName, String fn)
    {
        // Only the first insert for a key is counted, so repeated inserts do not grow the size.
        final String oldName = nameCache.putIfAbsent(dstName, fn);
        if (oldName != null)
            return;

        @SuppressWarnings("UnnecessaryLocalVariable")
        final int amount = (dstName.length() + fn.length()) * 2;

        final int size = nameCacheSize.addAndGet(amount);
        // Passing 1048576 drops the whole cache at once rather than evicting single entries.
        if (size > 1024 * 1024)
        {
            // Cache larger than 1MB; remove it
            nameCache.clear();
            nameCacheSize.set(0);
        }
    }
}
