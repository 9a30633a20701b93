/*
 * Loads a cloud folder's entries. loadData returns the cached listing at once and starts a
 * background task that checks the server, lists the folder when needed and posts the fresh result
 * through postResult. Pending uploads aimed at the folder are merged into both the cached and the
 * fetched lists. The forceReload and cacheOnly flags live in the shared LoadParams and change
 * under the loader's lock, and each load resets forceReload. A CanceledException from a background
 * run is stored and rethrown by later loads until onContentChanged clears it.
 */
package accounts;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.soldatra.R;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.jalbeVex.NoAccountException;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import api.ApiCall;
import cache.CloudCache;
import errors.ErrorUtils;
import events.FolderEvents;
import filesource.FileEntry;
import loaders.LoadParams;
import loaders.LoadResult;
import network.Network;
import prefs.SharedPrefs;
import tasks.BackgroundTask;
import uploads.PendingUploadsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class MsCloudLoader extends BaseLoader {
    @Override
    public final synchronized void setForceReload(boolean forceReload) {
        getParams().forceReload = forceReload;
    }

    @Override
    public final synchronized void setCacheOnly(boolean cacheOnly) {
        getParams().cacheOnly = cacheOnly;
    }

    /**
     * Adds placeholder entries for uploads whose parent is this folder and whose key segment does
     * not yet decode to a FileId. A non-cloud folder gets its list back untouched, even if null;
     * for a cloud folder a null list becomes a new list.
     */
    public final List<FileEntry> addPendingUploads(List<FileEntry> list) {
        if (!UriOps.isMsCloudUri(folderUri)) {
            return list;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        Map<Uri, PendingUploadEntry> pending = mapByUri(PendingUploadsManager.getInstance().getUploads(folderUri));
        if (pending != null && !pending.isEmpty()) {
            String account = BaseApplication.getLoginInstance().getAccountId();
            for (Uri uri : pending.keySet()) {
                // only uploads into this folder that do not exist on the server yet
                if (!folderUri.equals(UriOps.getParentUri(uri))
                        || CloudUris.createFileId(CloudUris.getKeySegment(uri), account) != null) {
                    continue;
                }
                PendingUploadEntry entry = pending.get(uri);
                list.add(UriOps.entryProvider.getNonCreatedEntry(entry, uri));
            }
        }
        return list;
    }

    @Override
    public final boolean accept(FileEntry entry, LoadParams params) {
        // Hides entries only when excludeBackups is set and the key is BA__CK__UPS; entries
        // without a FileId are always accepted.
        return !params.excludeBackups || entry.getFileId() == null
                || !"BA__CK__UPS".equals(entry.getFileId().getKey());
    }

    @Override
    public final void onContentChanged() {
        // Clearing the stored cancellation first lets the restarted load run instead of rethrowing
        // it.
        canceledException = null;
        restartLoad();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public final LoadResult loadData(LoadParams params) throws Throwable {
        CanceledException canceled = canceledException;
        if (canceled != null) {
            throw canceled;
        }
        boolean forceReload = params.forceReload;
        boolean[] cached = new boolean[1];
        // cached[0] is filled by CloudCache. An empty list that was not actually cached counts as
        // no data and forces a server listing without the stamp check.
        List<FileEntry> list = addPendingUploads(CloudCache.getInstance().getEntries(folderUri, cached));
        if (list != null && list.isEmpty() && !cached[0]) {
            list = null;
            forceReload = true;
        }
        // Cache-only loads return just the cached list and start no network work; the flag is
        // cleared so the next load goes to the server.
        if (params.cacheOnly) {
            synchronized (this) {
                getParams().cacheOnly = false;
            }
            LoadResult cachedResult = list != null ? new LoadResult(list) : null;
            setForceReload(false);
            return cachedResult;
        }
        final boolean skipStampCheck = forceReload;
        final List<FileEntry> cachedList = list;
        // The cached result below is returned right away, while this task posts the server result
        // later through postResult.
        new BackgroundTask() {
            @Override
            public final void doInBackground() {
                LoadResult loadResult = null;
                try {
                    FileResult result;
                    // The stamp check compares the folder's modified time on the server with the
                    // child stamp saved at the last listing. The root reads its stamp from shared
                    // preferences, and other folders read it from their cached entry. A folder
                    // with no cache entry gets time 1 against stamp 0, so it is listed.
                    if (!skipStampCheck && UriOps.isMsCloudUri(MsCloudLoader.this.folderUri)) {
                        boolean isRoot = UriOps.isMsCloudRootUri(MsCloudLoader.this.folderUri);
                        long stamp = 0L;
                        long time;
                        if (isRoot) {
                            stamp = SharedPrefs.get("ms_cloud_prefs").getLong("drive_root_child_stamp", 0L);
                            FileId id = new FileId(BaseApplication.getLoginInstance().getAccountId(), null);
                            result = (FileResult) ((ApiCall) BaseApplication.getLoginInstance().getFilesApi()
                                    .fileResult(id)).execute();
                            time = result.getModified().getTime();
                        } else {
                            MSCloudListEntry entry = CloudCache.getInstance().getEntry(MsCloudLoader.this.folderUri);
                            UriOps.validateUri(MsCloudLoader.this.folderUri);
                            if (entry != null) {
                                stamp = entry.getChildStamp();
                                result = (FileResult) ((ApiCall) BaseApplication.getLoginInstance().getFilesApi()
                                        .fileResult(entry.getFileId())).execute();
                                time = result.getModified().getTime();
                                // For backups URIs the backup timestamp replaces the modified
                                // time, so against a stamp of 0 a time of -1 or 0 skips the
                                // listing.
                                if (UriOps.isBackupsUri(MsCloudLoader.this.folderUri)) {
                                    time = CloudUris.getBackupTimestamp(result);
                                }
                            } else {
                                time = 1L;
                                result = null;
                            }
                        }
                        // nothing changed on the server since the last listing
                        if (time <= stamp) {
                            return;
                        }
                    } else {
                        result = null;
                    }
                    // The FileResult fetched during the stamp check is passed on, or null when the
                    // check was skipped. A null listing still gives a result that holds the
                    // pending uploads.
                    FileEntry[] entries = MSCloudAccount.forUri(MsCloudLoader.this.folderUri)
                            .listFiles(MsCloudLoader.this.folderUri, true, result);
                    if (entries == null) {
                        List<FileEntry> withPending = MsCloudLoader.this.addPendingUploads(null);
                        loadResult = new LoadResult(withPending);
                    } else {
                        FolderEvents.onFolderListed(MsCloudLoader.this.folderUri);
                        List<FileEntry> listed = new ArrayList<>(Arrays.asList(entries));
                        List<FileEntry> withPending = MsCloudLoader.this.addPendingUploads(listed);
                        loadResult = new LoadResult(withPending);
                    }
                } catch (Throwable t) {
                    // Cancellation is stored for the next loadData and posts nothing. With the
                    // network up, IOException, NoAccountException and NeedsStoragePermission are
                    // posted as they are. Other errors become a generic access message when
                    // nothing was cached, or are dropped when a cached list was already returned.
                    // With the network down, a missing cache gives NetworkNotAvailableException
                    // and a present cache drops the error.
                    Throwable error = t;
                    if (error instanceof CanceledException) {
                        MsCloudLoader.this.canceledException = (CanceledException) error;
                    } else if (Network.isAvailable() && !ErrorUtils.isNetworkError(error)) {
                        if (!(error instanceof IOException) && !(error instanceof NoAccountException)
                                && !(error instanceof NeedsStoragePermission)) {
                            if (cachedList == null) {
                                error = new Exception(BaseApplication.get()
                                        .getString(R.string.error_text_while_cannot_access_account_folder), error);
                            } else {
                                error = null;
                            }
                        }
                    } else if (cachedList == null) {
                        error = new NetworkNotAvailableException();
                    } else {
                        error = null;
                    }
                    if (error != null) {
                        loadResult = new LoadResult(error);
                    }
                }
                // Nothing is posted when the stamp check returned early or the error was dropped,
                // so the cached result stays in place.
                if (loadResult != null) {
                    MsCloudLoader.this.postResult(loadResult, true);
                }
            }
        }.start();
        LoadResult cachedResult = list != null ? new LoadResult(list) : null;
        setForceReload(false);
        return cachedResult;
    }

    public MsCloudLoader(Uri uri) {
        super(uri);
    }
}
