/*
 * Cache row extended with the matching offline file record, which Room flattens into the same
 * result through @Embedded.
 */
package com.fenlerel.mscloud.cache;

import app.cache.dao.OfflineFileEntity;

import androidx.room.Embedded;

public class CachedMsCloudEntryJoined extends CachedMsCloudEntry {
    @Embedded
    public OfflineFileEntity joinedEntry;
}
