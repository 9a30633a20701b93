/*
 * An ArchiveCache named "rar_cache" that reports the ".rar" suffix and is reached through
 * getInstance.
 */
package rar.cache;

import filecache.ArchiveCache;

import java.io.IOException;

public final class RarCache extends ArchiveCache {
    /**
     * Creates the shared instance on the first call. An IOException from the constructor
     * propagates and leaves instance null.
     */
    public static RarCache getInstance() throws IOException {
        if (instance == null) {
            instance = new RarCache();
        }
        return instance;
    }

    // Lazily created single instance
    public static RarCache instance;

    public RarCache() throws IOException {
        super("rar_cache");
    }

    @Override
    public final String getSuffix() {
        return ".rar";
    }
}
