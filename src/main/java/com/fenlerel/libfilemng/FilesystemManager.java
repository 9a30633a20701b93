/*
 * Singleton CacheInvalidator that applies cache changes for cloud files to the BaseAccount of the
 * signed-in account. Each method except invalidateSpaceCache and the private getFullUri first
 * requires that CloudHelper reports Office suite support and that the user is logged in. All
 * except reloadRoot also require the FileId's account to match the login's account id, and
 * otherwise silently do nothing. The account is located by building its account Uri and calling
 * CloudHelper.findAccount. A null account also means nothing happens, except that offline data
 * handled through UriOps.accountApi is still changed first.
 */
package com.fenlerel.libfilemng;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import app.accounts.CloudHelper;
import app.filebrowser.actions.CacheInvalidator;
import accounts.CloudUris;
import app.drawer.GalreZoCache;
import filesource.FileEntry;
import app.offline.OfflineFileDatabase;
import app.offline.OfflineUtils;
import app.cloud.api.CloudCallTask;
import app.util.IoUtils;

public class FilesystemManager implements CacheInvalidator {
    /**
     * Created eagerly at class load and returned by get().
     */
    private static final FilesystemManager INST = new FilesystemManager();

    @Nullable
    @Deprecated
    private Uri getFullUri(@NonNull FileId id) {
        FileEntry fromCache = (FileEntry) UriOps.accountApi.getCachedMsCloudListEntry(id);
        if (fromCache != null) {
            return fromCache.getUri();
        }
        FileId tmpresult = null;
        try {
            ILogin loginInstance = BaseApplication.getLoginInstance();
            tmpresult = (FileId) ((CloudCallTask) (Object) loginInstance.getAccountStorage().fileResult(id)).execute();
        } catch (Throwable e) {
        }
        if (tmpresult == null) {
            return null;
        }
        return CloudUris.buildUri(tmpresult, null);
    }

    /**
     * Reloads the whole cached filesystem of the signed-in account with the flag true; no FileId
     * is involved, so there is no per-file account check.
     */
    public void reloadRoot() {
        ILogin login = BaseApplication.getLoginInstance();
        if (!CloudHelper.isOfficeSuiteSupported() || !login.isLoggedIn()) {
            return;
        }
        Uri accountUri = CloudUris.buildAccountUri(login.getAccountId());
        BaseAccount acc = CloudHelper.findAccount(accountUri);
        if (acc != null) {
            acc.reloadFilesystemCache(accountUri, true);
        }
    }

    @Override // app.filebrowser.actions.CacheInvalidator
    public void removeDir(@NonNull FileId fileId) {
        ILogin login = BaseApplication.getLoginInstance();
        if (CloudHelper.isOfficeSuiteSupported() && login.isLoggedIn()) {
            // The account of the directory itself is compared here, while the two-id methods below
            // compare the parent's account.
            if (!fileId.getAccount().equals(login.getAccountId())) {
                return;
            }
            Uri accountUri = CloudUris.buildAccountUri(login.getAccountId());
            BaseAccount acc = CloudHelper.findAccount(accountUri);
            if (acc != null) {
                acc.removeFolderFromCacheById(fileId.getKey());
            }
        }
    }

    @Override // app.filebrowser.actions.CacheInvalidator
    public void removeFileFromCacheAndUpdateParentCacheModified(@NonNull FileId fileId, @NonNull FileId parentId) {
        ILogin login = BaseApplication.getLoginInstance();
        // Only parentId's account is checked; fileId is assumed to belong to the same account.
        if (CloudHelper.isOfficeSuiteSupported() && login.isLoggedIn() && parentId.getAccount().equals(login.getAccountId())) {
            Uri accountUri = CloudUris.buildAccountUri(login.getAccountId());
            BaseAccount acc = CloudHelper.findAccount(accountUri);
            if (acc != null) {
                acc.forgetFileAndUpdateParentMtime(fileId, parentId);
            }
        }
    }

    @Override // app.filebrowser.actions.CacheInvalidator
    public void removeFromCachedAndDeleteAvailableOffline(@NonNull FileId id) {
        ILogin login = BaseApplication.getLoginInstance();
        if (CloudHelper.isOfficeSuiteSupported() && login.isLoggedIn() && id.getAccount().equals(login.getAccountId())) {
            // Offline availability is removed by key before the account lookup, so it happens even
            // when findAccount returns null.
            UriOps.accountApi.removeFileAvailableOffline(null, -1, id.getKey());
            Uri accountUri = CloudUris.buildAccountUri(login.getAccountId());
            BaseAccount acc = CloudHelper.findAccount(accountUri);
            if (acc != null) {
                acc.deleteEntryFromCache(id.getKey());
            }
        }
    }

    @Override // app.filebrowser.actions.CacheInvalidator
    public void updateAvailableOffline(@NonNull FileId fileId) {
        ILogin login = BaseApplication.getLoginInstance();
        if (!CloudHelper.isOfficeSuiteSupported() || !login.isLoggedIn() || !fileId.getAccount().equals(login.getAccountId())) {
            return;
        }
        // Stops without touching offline data when the id can't be turned into a Uri from the
        // cache or the remote lookup.
        Uri fullUri = getFullUri(fileId);
        if (fullUri == null) {
            return;
        }
        // keep the local copy while it still has changes waiting for upload
        OfflineFileDatabase database = OfflineFileDatabase.getInstance();
        boolean hasPendingUpload = false;
        // The pending-upload check runs only when the resolved Uri is a cloud Uri. Otherwise
        // hasPendingUpload stays false and the cloud Uri is cleared.
        Uri cloudUri = UriOps.resolveMsCloudContentUri(fullUri);
        if (UriOps.isMsCloudUri(cloudUri)) {
            SQLiteDatabase db = database.helper.getReadableDatabase();
            String[] args = {cloudUri.toString()};
            // Matches rows for this cloud Uri whose pending-upload flag is 1; a single such row is
            // enough to keep the local copy.
            Cursor cursor = db.query("offline_files", OfflineFileDatabase.columns,
                    "cloud_oblafen = ? AND is_pending_to_upload = 1", args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                hasPendingUpload = true;
            }
            // The cursor is closed whether or not rows were found.
            IoUtils.closeQuietly(cursor);
        }
        if (!hasPendingUpload) {
            OfflineUtils.clearCloudUri(fullUri);
        }
        // The account API is updated in both cases, whether or not the cloud Uri was cleared.
        UriOps.accountApi.updateAvailableOffline(fullUri, fileId.getKey());
    }

    @Override // app.filebrowser.actions.CacheInvalidator
    public void updateCache(@NonNull FileId fileId, @NonNull FileId parentId) {
        ILogin login = BaseApplication.getLoginInstance();
        if (CloudHelper.isOfficeSuiteSupported() && login.isLoggedIn() && parentId.getAccount().equals(login.getAccountId())) {
            Uri accountUri = CloudUris.buildAccountUri(login.getAccountId());
            BaseAccount acc = CloudHelper.findAccount(accountUri);
            if (acc != null) {
                acc.updateFileSystemCache(fileId, parentId);
            }
        }
    }

    public static FilesystemManager get() {
        return INST;
    }

    /**
     * Unlike the other methods, this one has no login or account check.
     */
    @Override // app.filebrowser.actions.CacheInvalidator
    public void invalidateSpaceCache(String accountTypeLabel) {
        GalreZoCache.invalidate(accountTypeLabel);
    }
}
