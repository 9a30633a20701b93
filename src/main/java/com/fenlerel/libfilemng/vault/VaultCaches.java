/*
 * Holds process-wide concurrent maps for open decrypted files and for cached strings, each with an
 * atomic counter; the string cache is bounded by a rough byte estimate and emptied all at once
 * when it passes one mebibyte.
 */
package com.fenlerel.libfilemng.vault;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class VaultCaches
{
    public static final ConcurrentHashMap<File, DecryptedFile> openFiles = new ConcurrentHashMap<>();

    public static final AtomicInteger openFileCount = new AtomicInteger();

    public static final int maxStringCacheBytes = 1024 * 1024;

    public static final ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<>();

    public static final AtomicInteger stringCacheBytes = new AtomicInteger();

    public static void cacheString(String key, String value)
    {
        if (stringCache.putIfAbsent(key, value) != null)
            return;
        // Counts two bytes per char, so a 10-char key with a 20-char value adds 60 bytes.
        int newBytes = 2 * (key.length() + value.length());
        int off = stringCacheBytes.addAndGet(newBytes);
        if (off > maxStringCacheBytes)
        {
            stringCache.clear();
            stringCacheBytes.set(0);
        }
    }
}
