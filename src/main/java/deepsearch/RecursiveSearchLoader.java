/*
 * Loads a directory view and runs a recursive name search below the loader's Uri in a background
 * SearchTask. The account's search passes batches to publishEntries, which stores them in the
 * shared results map by Uri and publishes progress so the UI refreshes. After the search, pending
 * uploads under the same Uri prefix are merged in without replacing results. prefix records the
 * last query that was not cancelled, set under the loader's lock. The search bar is shown before
 * the task runs and hidden on cancel or finish.
 */
package deepsearch;

import app.util2.DialogUtils;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accounts.CloudUris;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.concurrent.VoidTask;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.offline.OfflineFileDatabase;
import app.cloud.tasks.Cancelable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import filesource.FileEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

public class RecursiveSearchLoader
        extends DeepSearchLoader
{
    public RecursiveSearchLoader(@NonNull Uri uri,
                                 @NonNull DeepSearchFragment fragment,
                                 boolean combineRemoteList, @NonNull BaseAccount account)
    {
        super(uri, fragment, combineRemoteList, account);
    }

    @Override
    public DirLoadResult loadFromSource(DirViewState params) throws Throwable
    {
        DeepSearchState dss = (DeepSearchState) params;
        return super.loadFromSource(params);
    }

    /**
     * A search starts again only when the view state carries non-empty search text and the last
     * search was cancelled (a restart without a start); the search of a new query is started by the
     * scheduled restart. With null or empty text, the plain directory result stays as delivered.
     */
    @Override
    public final void deliverResult(DirLoadResult result)
    {
        super.deliverResult(result);
        if (!TextUtils.isEmpty(getState().query) && searchTask != null && searchTask.isCancelled())
            startSearch();
    }

    @NonNull
    @Override
    public final VoidTask createTask(@Nullable String query)
    {
        // Each query gets its own SearchTask, and the query may be null.
        return new SearchTask(query);
    }

    public final void addPendingUploads(final ConcurrentMap<Uri, FileEntry> values)
    {
        final OfflineFileDatabase offlineDatabase = OfflineFileDatabase.getInstance();
        // Pending uploads are looked up by the loader's Uri as a prefix.
        Map<Uri, PendingUploadEntry> pendingEntries =
                readPendingUploads(offlineDatabase.queryPendingByPrefix(uri));
        // A null or empty set of pending uploads adds nothing.
        if (pendingEntries != null && !pendingEntries.isEmpty()) {
            String accountId = BaseApplication.getLoginInstance().getUserId();
            Set<Uri> keys = pendingEntries.keySet();
            for (Uri key : keys) {
                // A key that yields a FileId is skipped; only keys for which createFileId returns
                // null are added.
                boolean alreadyUploaded = CloudUris.createFileId(CloudUris.getKeySegment(key), accountId) != null;
                if (alreadyUploaded) {
                    continue;
                }
                PendingUploadEntry entry = pendingEntries.get(key);
                // putIfAbsent keeps any search result already stored at the same Uri.
                values.putIfAbsent(key, UriOps.accountApi.getNonCreatedEntry(entry, key));
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class SearchTask extends VoidTask implements Cancelable
    {
        @Nullable
        public String query;

        public SearchTask(@Nullable String query)
        {
            this.query = query;
            DebugLog.logLine(4, "RecursiveSearch", " construct (" + this.query + ") " + "" +
                    "onCreate:" + this.hashCode());
        }

        @Override
        public
        final void onPreExecute()
        {
            DebugLog.logLine(4, "RecursiveSearch", "preexecute (" + this.query + ")");
            fragment.setSearchBarVisible(true);
        }

        @Override
        public final void publishEntries(List<FileEntry> entries)
        {
            // A later entry with the same Uri replaces an earlier one. One progress signal is sent
            // per batch, not per entry.
            for (FileEntry entry : entries)
                results.put(entry.getUri(), entry);
            publishProgress();
        }

        @Override
        public
        final void doInBackground()
        {
            DebugLog.logLine(4, "RecursiveSearch", "start (" + this.query + ")");
            ExecutorService executor = DialogUtils.executor;
            NetworkUtils.isNetworkOnline();
            try {
                DebugLog.logLine(Log.INFO, "RecursiveSearch", "executing... (" + this.query + ") doInBackground:" + this.hashCode());

                // The account runs the recursive search and calls back into publishEntries on this
                // task for each batch it finds.
                account.searchRecursiveByName(uri, query, this);

                refreshContent();

                // prefix is updated only for a search that ran to the end, and under the loader's
                // lock, because other threads read it.
                if (!isCancelled()) {
                    synchronized (RecursiveSearchLoader.this) {
                        RecursiveSearchLoader.this.prefix = query;
                    }
                }

                // Pending uploads are merged in after the search, whether or not it was cancelled.
                addPendingUploads(results);

            } catch (Throwable e) {
                // Any failure during the search or the merge is stored with setError instead of
                // being thrown.
                setError(e);
            } finally {
                DebugLog.logLine(Log.INFO, "RecursiveSearch", "done executing... (" + this.query + ") doInBackground:" + this.hashCode());
            }

        }

        @Override
        public
        final void onProgressUpdate(Void[] progress)
        {
            // Runs on the UI side once per published batch, so the view refreshes while the search
            // is still running.
            onContentChanged();
        }

        @Override
        public final void onCancelled()
        {
            DebugLog.logLine(Log.INFO, "RecursiveSearch", "cancel (" + this.query + ") onCancelled:" + this.hashCode());
            // The search bar is hidden on cancel because onPostExecute does not run for a
            // cancelled task.
            fragment.setSearchBarVisible(false);
        }

        @Override
        public
        final void onPostExecute()
        {
            DebugLog.logLine(Log.INFO, "RecursiveSearch", "finished (" + this.query + ")");
            // A final content change shows everything gathered, including the pending uploads
            // merged in last.
            onContentChanged();
            fragment.setSearchBarVisible(false);
        }
    }
}
