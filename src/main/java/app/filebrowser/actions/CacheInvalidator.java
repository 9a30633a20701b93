/*
 * Interface for keeping file caches in step with changes: updating or removing a file's entry
 * together with its parent, dropping a directory, and refreshing offline-availability and space
 * caches.
 */
package app.filebrowser.actions;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.files.FileId;

public interface CacheInvalidator {
    void updateCache(@NonNull FileId fileId, @NonNull FileId parentId);

    void removeFileFromCacheAndUpdateParentCacheModified(@NonNull FileId fileId, @NonNull FileId parentId);

    void removeDir(@NonNull FileId dirId);

    void updateAvailableOffline(@NonNull FileId fileId);

    void removeFromCachedAndDeleteAvailableOffline(@NonNull FileId fileId);

    void invalidateSpaceCache(String s);
}
