/*
 * Keeps a process-wide map from encoded to decoded names, counts its approximate size in bytes,
 * and discards the whole map once that count passes the budget.
 */
package com.fenlerel.libfilemng.vault;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NameCache {
    // encName => decName
    public final static ConcurrentHashMap<String, String> names = new ConcurrentHashMap<>();

    public final static ConcurrentHashMap<File, FileEntry> fileEntries = new ConcurrentHashMap<>();
    // approximate byte size of the cached names
    public final static AtomicInteger nameCharCount = new AtomicInteger();
    public final static AtomicInteger fileEntryCount = new AtomicInteger();
    private static final int MAX_CACHE_SIZE = 1024 * 1024;

    public static void putName(final String enc, final String dec) {
        // An existing mapping wins, so a duplicate enc keeps its first dec and adds no cost.
        String old = names.putIfAbsent(enc, dec);
        if (old != null) {
            return;
        }
        int cost = (enc.length() + dec.length()) * Character.BYTES;
        // For example, 10 + 6 chars cost 32 bytes. Once the running total passes 1 MiB, every
        // entry is dropped, including the one just added, and counting restarts at zero.
        if (nameCharCount.addAndGet(cost) > MAX_CACHE_SIZE) {
            names.clear();
            nameCharCount.set(0);
        }
    }
}
