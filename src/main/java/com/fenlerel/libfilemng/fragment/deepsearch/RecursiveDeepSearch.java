/*
 * Searches an account's folder tree by name for the deep-search screen. Each search runs in a
 * RecursiveSearchTask, which calls the account's recursive search with the task itself. Its
 * publishEntries method puts entries into the shared results map and publishes progress, and every
 * progress update and the finish reload the UI. Pending uploads under uri from the offline store
 * are then merged in. A failure is stored in pendingError and empties the results.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.concurrent.VoidTask;
import app.cloud.tasks.Cancelable;
import app.filelist.search.MsCloudUris;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import offline.files.OfflineFileStore;
import threading.DeviceUtils;
import network.NetworkUtils;
import log.Logger2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

public class RecursiveDeepSearch extends RecursiveSearchLoader {
    public RecursiveDeepSearch(@NonNull Uri uri, @NonNull DeepSearchFragment fragment, boolean includeVaultFiles,
                               @NonNull BaseAccount account) {
        super(uri, fragment, includeVaultFiles, account);
    }

    @Override
    @NonNull
    public VoidTask createSearchTask(@Nullable String name) {
        return new RecursiveSearchTask(name);
    }

    /**
     * Pending uploads are skipped when createFileId yields an id for the current user. The rest
     * are added with putIfAbsent, so entries the search already found take precedence.
     */
    public final void addPendingUploads(ConcurrentMap<Uri, FileEntry> results) {
        Map<Uri, PendingUploadEntry> pending = readPendingUploads(OfflineFileStore.getInstance().queryPendingByPrefix(uri));

        if (pending != null && !pending.isEmpty()) {
            String myEmail = BaseApplication.getLoginInstance().getUserId();

            for (Uri uploadedUri : pending.keySet()) {
                if (MsCloudUris.createFileId(MsCloudUris.getFileKey(uploadedUri), myEmail) != null)
                    continue;
                PendingUploadEntry pendingEntry = pending.get(uploadedUri);

                results.putIfAbsent(uploadedUri, UriOps.entryFactory.getNonCreatedEntry(pendingEntry, uploadedUri));
            }
        }
    }

    @Override
    public void deliverResult(DirLoadResult result) {
        super.deliverResult(result);
        // With a non-empty query, the delivered result is released right after delivery.
        if (!TextUtils.isEmpty(getLoaderState().query)) {
            releaseResult();
        }
    }

    @Override
    public DirLoadResult createResult(DirLoadParams params) throws Throwable {
        return super.createResult(params);
    }

    @SuppressLint("StaticFieldLeak")
    public class RecursiveSearchTask extends VoidTask implements Cancelable {
        @Nullable
        public String searchName;

        public RecursiveSearchTask(@Nullable String searchName) {
            this.searchName = searchName;

            Logger2.log(4, "RecursiveSearch", " construct (" + this.searchName + ") onCreate:" + hashCode());
        }

        /**
         * Entries are keyed by URI, so an entry published twice replaces the earlier one.
         */
        public void publishEntries(List<FileEntry> entries) {
            for (FileEntry entry : entries) {
                results.put(entry.getUri(), entry);
            }

            publishProgress();
        }

        @Override
        public void doInBackground() {
            Logger2.log(4, "RecursiveSearch", "start (" + this.searchName + ")");
            Executor executor = DeviceUtils.executor;
            NetworkUtils.refreshNetworkState();

            try {
                Logger2.log(4, "RecursiveSearch", "executing... (" + this.searchName +
                        ") doInBackground:" + hashCode());
                account.searchRecursiveByName(uri, this.searchName, this);

                // Only a search that ran to completion is recorded as lastSearchName. The lock is
                // the outer loader, which this field belongs to.
                if (!isCancelled()) {
                    synchronized (RecursiveDeepSearch.this) {
                        lastSearchName = this.searchName;
                    }
                }

                // Pending uploads are merged even after cancellation, but not when the search
                // threw.
                addPendingUploads(results);
            } catch (Throwable e) {
                pendingError.set(e);
                results.clear();
            } finally {
                Logger2.log(4, "RecursiveSearch", "done executing... (" + this.searchName + ")" +
                        " doInBackground:" + hashCode());
            }
        }

        @Override
        public void onPreExecute() {
            Logger2.log(4, "RecursiveSearch", "preexecute (" + this.searchName + ")");
            fragment.setSearchInProgress(true);
        }

        @Override
        public void onProgressUpdate(Object[] progress) {
            requestReload();
            resetAndNotify();
        }

        @Override
        public void onCancelled() {
            Logger2.log(4, "RecursiveSearch", "cancel (" + this.searchName + ") onCancelled:" + hashCode());
            // A cancelled search clears the flag without reloading, so results already shown stay
            // as they were.
            fragment.setSearchInProgress(false);
        }

        @Override
        public void onPostExecute() {
            Logger2.log(4, "RecursiveSearch", "finished (" + this.searchName + ")");
            requestReload();
            resetAndNotify();
            fragment.setSearchInProgress(false);
        }
    }
}
