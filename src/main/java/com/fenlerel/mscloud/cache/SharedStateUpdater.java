/*
 * Background task that records a changed shared state for one cached file. It builds the file id
 * from the uri's id and account, loads the joined row, and writes it back only when the stored
 * isShared differs, stamping the change time and, on unsharing, clearing the shared root type.
 */
package com.fenlerel.mscloud.cache;

import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import app.concurrent.VoidTask;

public final class SharedStateUpdater extends VoidTask {
    public final Uri uri;
    public final Boolean isShared;

    public SharedStateUpdater(Uri uri, Boolean isShared) {
        this.uri = uri;
        this.isShared = isShared;
    }

    @Override
    public final void doInBackground() {
        MsCloudCache cache = MsCloudCache.get();
        // Unboxing here means isShared must not be null.
        boolean shared = isShared;
        FileId id = MSCloudCommon.cloudIdFromString(MSCloudCommon.getFileId(uri), MSCloudCommon.getAccount(uri));
        if (!Debug.wtf(id == null)) {
            String key = id.getKey();
            MsCloudCacheDao dao = cache.dao;
            CachedMsCloudEntryJoined entryJoined = dao.getJoinedById(key);
            // Equal states cause no write, so sharedTimestamp keeps the time of the last real
            // change.
            if (entryJoined != null && entryJoined.isShared != shared) {
                entryJoined.sharedTimestamp = System.currentTimeMillis();
                entryJoined.isShared = shared;
                if (!shared) {
                    entryJoined.sharedRootType = null;
                }
                dao.insertEntries(entryJoined);
            }
        }
    }
}
