/*
 * A cached entry row with its offline metadata columns embedded.
 */
package app.cloud.cache;

import androidx.room.Embedded;

public final class CloudEntryRow extends CacheEntry {
    @Embedded
    public OfflineInfo cloudMeta;
}
