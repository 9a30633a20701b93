/*
 * Lists a folder together with every entry beneath it, for the deep-search screen. The loader
 * hands out a FolderSearchTask that runs on a background thread. It turns content URIs of zip or
 * rar files into archive URIs and lists the top level. It then walks each subtree depth-first into
 * the shared results map, keyed by URI. Meanwhile a main-thread runnable reloads the UI every 500
 * ms, and onPostExecute and onCancelled stop it and clear the in-progress flag that onPreExecute
 * set.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.concurrent.VoidTask;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import filesource.FileEntry;
import com.fenlerel.util.StringUtils;
import archive.ArchiveUris;
import pelvivik.ZipUris;

public class FolderDeepSearch extends RecursiveSearchLoader {
    public FolderDeepSearch(@NonNull Uri uri, @NonNull DeepSearchFragment fragment, boolean includeVaultFiles) {
        super(uri, fragment, includeVaultFiles, null);
    }

    @Override
    @NonNull
    public VoidTask createSearchTask(final @Nullable String name) {
        return new FolderSearchTask();
    }

    @SuppressLint("StaticFieldLeak")
    public class FolderSearchTask extends VoidTask {
        @NonNull
        public final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshUi();
                final Handler handler = BaseApplication.mainHandler;
                handler.removeCallbacks(this);
                handler.postDelayed(this, 500);
            }
        };

        @Override
        public void onPreExecute() {
            fragment.setSearchInProgress(true);
        }

        @Override
        public void onProgressUpdate(Object[] progress) {
            refreshUi();
        }

        @Override
        public void onCancelled() {
            final Handler h = BaseApplication.mainHandler;
            h.removeCallbacks(refreshRunnable);
            fragment.setSearchInProgress(false);
        }

        public final void refreshUi() {
            requestReload();
            resetAndNotify();
        }

        @Override
        public void doInBackground() {
            Uri uriToSearch = uri;
            String scheme = uri.getScheme();
            // Only zip and rar content URIs are searched; any other content URI ends the task with
            // no results, while other schemes are listed as given.
            if (scheme.equals("content")) {
                if (BaseEntry.isZipExtension(StringUtils.getExtension(uri.getPath()))) {
                    uriToSearch = ZipUris.toZipUri(uri, null);
                } else if (BaseEntry.isRarExtension(StringUtils.getExtension(uri.getPath()))) {
                    uriToSearch = ArchiveUris.toArchiveUri(uri);
                } else {
                    return;
                }
            }

            try {
                // The exception is caught below and kept in pendingError, so the loader can report
                // the permission need instead of an empty list.
                if (SafUtils.getUriStatus(uriToSearch) == SafStatus.REQUEST_STORAGE_PERMISSION && !BaseApplication.hasReadStoragePermission()) {
                    throw new NeedsStoragePermission();
                }
                results.clear();

                FileEntry[] entries = UriOps.listChildren(uriToSearch, includeVaultFiles, null);

                // The periodic refresh starts only once the top level has been listed, so the
                // first reload comes 500 ms later.
                BaseApplication.mainHandler.postDelayed(refreshRunnable, 500);
                if (entries == null) {
                    return;
                }
                // The first pass puts every top-level entry for which isSearchable is false, so
                // these appear before any subtree is walked. The second pass passes isPresent true
                // so they are not put twice.
                for (FileEntry entry : entries) {
                    if (!isSearchable(entry)) {
                        results.put(entry.getUri(), entry);
                    }
                }
                for (FileEntry entry : entries) {
                    if (!isSearchable(entry)) {
                        addEntries(entry, true);
                    }
                }
            } catch (InterruptedException e) {

            } catch (Throwable e) {
                // Results are emptied so a partial listing is not shown beside the error.
                pendingError.set(e);
                results.clear();
            }
        }

        /**
         * Each child is put and then descended into if it is a directory. For folder A holding
         * file b and folder C with file d, the order is b, C, d. A folder that fails to list is
         * logged and skipped, and cancellation stops any further descent.
         */
        public final void addEntries(FileEntry entry, boolean isPresent) throws Throwable {
            if (!isPresent) {
                results.put(entry.getUri(), entry);
            }
            if (!entry.isDirectory() || isCancelled())
                return;

            FileEntry[] entries = new FileEntry[0];
            try {
                entries = UriOps.listChildren(entry.getUri(), includeVaultFiles, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entries == null)
                return;
            for (FileEntry child : entries)
                addEntries(child, false);
        }

        @Override
        public void onPostExecute() {
            refreshUi();
            final Handler h = BaseApplication.mainHandler;
            h.removeCallbacks(refreshRunnable);
            fragment.setSearchInProgress(false);
        }
    }
}
