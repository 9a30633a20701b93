/*
 * Directory loader whose listing comes from a background search rather than a single folder read.
 * A task from the subclass's createTask fills the results map, keyed by Uri, on one shared
 * single-thread executor. loadFromSource turns that map, or a stored error, into a DirLoadResult.
 * Query changes go through scheduleUpdate, which after a 500 ms pause on the main thread calls
 * restart to cancel the running task, clear results and start a new one. The query itself lives in
 * the DeepSearchState returned by getState.
 */
package deepsearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.CloudHelper;
import app.accounts.HiddenFilesSettings;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.concurrent.VoidTask;
import app.log.DebugLog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads the entries of a folder and its subfolders for deep search.
 */
public abstract class DeepSearchLoader extends DirectoryLoader {

    @NonNull
    public final Uri uri;
    @NonNull
    public final Runnable scheduleRunnable = () -> restart(true);
    public final boolean cacheEnabled = HiddenFilesSettings.isEnabled();
    public final boolean recursive;
    @NonNull
    public final BaseAccount account;
    @NonNull
    public final DeepSearchFragment fragment;
    /**
     * Shared by all loaders, so one search runs at a time and a new task waits until the previous
     * one returns.
     */
    public static final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    /**
     * When set, a new query that still starts with it is served by refreshing the current results
     * instead of searching again; restart resets it to null.
     */
    @Nullable
    public String prefix;
    @NonNull
    public final ConcurrentHashMap<Uri, FileEntry> results = new ConcurrentHashMap<>();
    @NonNull
    public final AtomicReference<Throwable> error = new AtomicReference<>();
    @Nullable
    public volatile VoidTask searchTask;

    public DeepSearchLoader(@NonNull Uri uri, @NonNull DeepSearchFragment fragment, boolean recursive, @Nullable BaseAccount account) {
        this.fragment = fragment;
        this.uri = uri;
        if (account == null)
            this.account = CloudHelper.findAccount(uri);
        else
            this.account = account;
        this.recursive = recursive;

        // recursive mode is rejected
        if (recursive)
            throw new NullPointerException();

        scheduleUpdate();
    }

    @Override
    public final synchronized void setNameFilter(@Nullable String query) {
        String thisq = this.toString();
        String currentQuery = getState().query;

        // d is 0 when the query is unchanged, with null and empty counted as equal. Example:
        // current null and new "" give 0 and return early, while current "ab" and new null give 1.
        int d;
        if (currentQuery == null)
            d = query == null || query.length() < 1 ? 0 : -1;
        else if (query != null)
            d = currentQuery.compareTo(query);
        else
            d = currentQuery.length() < 1 ? 0 : 1;

        if (d == 0) {
            return;
        }

        getState().query = query;
        if (TextUtils.isEmpty(prefix) || (query != null && !query.startsWith(prefix))) {
            scheduleUpdate();
        } else {
            notifyContentChanged();
        }

        super.setNameFilter(query);
    }

    @AnyThread
    public final void setError(Throwable e) {
        // Clearing the results makes the next loadFromSource report this error.
        error.set(e);
        results.clear();
    }

    public final void scheduleUpdate() {
        Handler h = BaseApplication.mainHandler;
        // Removing the pending runnable first debounces calls. Three calls 100 ms apart lead to
        // one restart, 500 ms after the last.
        h.removeCallbacks(scheduleRunnable);
        h.postDelayed(scheduleRunnable, 500);
    }

    public final synchronized void restart(boolean startNow) {
        AsyncTask task = searchTask;
        // cancel(false) does not interrupt the running task, unlike onReset, which cancels with
        // interruption.
        if (task != null)
            task.cancel(false);

        results.clear();
        prefix = null;
        releaseLastResult();

        if (startNow)
            startSearch();
    }

    public final synchronized void startSearch() {
        searchTask = createTask(getState().query);
        DebugLog.logLine(4, "RecursiveSearch", "executeOnExecutor new");
        searchTask.executeOnExecutor(searchExecutor, new Void[0]);
    }

    @Override
    public final void onContentChanged() {
        markReset();
        refreshContent();
    }

    @Override
    public final void onReset() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public final void onStartLoading() {
        super.onStartLoading();
        releaseLastResult();
    }

    @Override
    public DirLoadResult loadFromSource(DirViewState params) throws Throwable {
        // getAndSet clears the error, so a single load reports it.
        Throwable error = this.error.getAndSet(null);
        if (error != null)
            return new DirLoadResult(error);

        if (results.size() > 0) {
            ArrayList<FileEntry> es = new ArrayList<>(0);
            DeepSearchState state = (DeepSearchState) params;
            Collection<FileEntry> col = results.values();

            int osz = es.size();
            es.ensureCapacity(osz + col.size());
            for (FileEntry e : col) {
                // Directories are dropped when recursive is set; otherwise every entry is kept.
                if (!recursive || !e.isDirectory())
                    es.add(e);
            }
            return new DirLoadResult(es);
        }
        else {
            AsyncTask task = searchTask;
            // Empty results from a task that ran to completion mean the search found nothing, so a
            // complete, empty result is returned. While the task is missing, running or cancelled,
            // null is returned.
            if (task != null && task.getStatus() == AsyncTask.Status.FINISHED && !task.isCancelled()) {
                DirLoadResult dirLoadResult = new DirLoadResult((List<FileEntry>) null);
                dirLoadResult.isComplete = true;
                return dirLoadResult;
            }
            return null;
        }
    }

    @Override
    @NonNull
    public DirViewState getLoadParamsCopy() {
        // getTypedState calls the superclass copy, not this override, so this does not recurse.
        return getTypedState();
    }

    @NonNull
    public abstract VoidTask createTask(@Nullable String query);

    public DeepSearchState getState() {
        return (DeepSearchState) getLoadParams();
    }

    @Nullable
    @Override
    public final synchronized String getNameFilter() {
        return getState().query;
    }

    public final boolean shouldSkip(FileEntry fe) {
        // Used by the task to decide which entries to add and descend into; in recursive mode
        // folders are skipped unless their Uri scheme is "lib".
        return recursive && fe.isDirectory() && !fe.getUri().getScheme().equals("lib");
    }

    @Override
    public DirViewState createLoadParams() {
        return new DeepSearchState();
    }

    @NonNull
    public synchronized DeepSearchState getTypedState() {
        return (DeepSearchState) super.getLoadParamsCopy();
    }
}
