/*
 * Searches a directory, optionally descending into subdirectories, by running a subclass-supplied
 * task on one shared background thread and turning what it collects into directory-load results.
 * Changing the filter text either just re-notifies, when the new text still extends the current
 * query prefix, or schedules a fresh search 500 ms later on the main handler. Results and any
 * pending error sit in concurrent containers that createResult reads, while methods that touch the
 * search state are synchronized.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.concurrent.VoidTask;
import app.filebrowser.AccountsHelper;
import app.filebrowser.HiddenFilesSettings;
import loaders.DispatchRunnable;
import logging.Logger2;
import search.SearchState;

import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public abstract class RecursiveSearchLoader extends BaseDirectoryLoader {
    /**
     * One single-thread executor is shared by every instance, so searches from all loaders run one
     * at a time in submission order.
     */
    public static final Executor searchExecutor = Executors.newSingleThreadExecutor();

    @NonNull
    public final BaseAccount account;

    @NonNull
    public final DeepSearchFragment fragment;
    public final boolean recursive;
    @Nullable
    public volatile VoidTask searchTask;
    public final boolean showHidden = HiddenFilesSettings.isShowHidden();

    @NonNull
    public final Uri uri;
    @Nullable
    public String queryPrefix;

    @NonNull
    public final ConcurrentMap<Uri, FileEntry> results = new ConcurrentHashMap();

    @NonNull
    public final AtomicReference<Throwable> pendingError = new AtomicReference<>();

    @NonNull
    public final Runnable searchRunnable = new DispatchRunnable(this);

    public RecursiveSearchLoader(@NonNull Uri uri, @NonNull DeepSearchFragment deepSearchFragment, boolean recursive, @Nullable BaseAccount baseAccount) {
        this.fragment = deepSearchFragment;
        this.uri = uri;
        // Without an explicit account, one is looked up from the URI.
        if (baseAccount == null) {
            baseAccount = AccountsHelper.getAccount(uri);
        }
        this.account = baseAccount;
        this.recursive = recursive;
        if (recursive) {
            int flags = DeepSearchFragment.DEFAULT_FLAGS;
        }
        // Construction already queues the first search, which starts 500 ms later.
        scheduleSearch();
    }

    @Override
    public synchronized void setFilterText(@Nullable String str) {
        toString();
        String current = getSearchState().filterText;
        // Compares the queries, treating null and empty text as equal
        int comparison = 1;
        if (current == null) {
            if (str != null && str.length() >= 1) {
                comparison = -1;
            } else {
                comparison = 0;
            }
        } else if (str != null) {
            comparison = current.compareTo(str);
        } else if (current.length() < 1) {
            comparison = 0;
        }
        // Equal queries change nothing; null and "" count as equal, as do "" and null.
        if (comparison == 0) {
            return;
        }
        getSearchState().filterText = str;
        // Reuses the current search when a prefix is set and the new text is null or extends it:
        // with prefix "re", typing "rep" only notifies, while "ab" schedules a new search.
        if (!TextUtils.isEmpty(this.queryPrefix) && (str == null || str.startsWith(this.queryPrefix))) {
            notifyChanged();
        } else {
            scheduleSearch();
        }
        super.setFilterText(str);
    }

    @Override
    @NonNull
    public DirLoadParams copyParams() {
        // Taken through the synchronized getLoaderState, so the copy is made under this loader's
        // lock.
        return getLoaderState();
    }

    @Override
    public DirLoadParams createParams() {
        return new SearchState();
    }

    @NonNull
    public abstract VoidTask createSearchTask(@Nullable String str);

    public SearchState getSearchState() {
        return (SearchState) getParamsLocked();
    }

    public boolean isSearchable(FileEntry fileListEntry2) {
        // Only recursive loaders descend, and only into directories whose scheme is not "lib". A
        // URI with a null scheme would throw here.
        return this.recursive && fileListEntry2.isDirectory() && !fileListEntry2.getUri().getScheme().equals("lib");
    }

    @Override
    public void onContentChanged() {
        requestReload();
        resetAndNotify();
    }

    @Override
    public void onReset() {
        // Reads the volatile field once, so the null check and the cancel act on the same task.
        // cancel(true) may interrupt a running task.
        VoidTask voidTask = this.searchTask;
        if (voidTask != null) {
            voidTask.cancel(true);
            this.searchTask = null;
        }
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        releaseResult();
    }

    public void scheduleSearch() {
        // Removing the pending post first means repeated calls within 500 ms push the start back
        // instead of queuing several searches.
        BaseApplication.mainHandler.removeCallbacks(this.searchRunnable);
        BaseApplication.mainHandler.postDelayed(this.searchRunnable, 500L);
    }

    public final synchronized void restartSearch(boolean start) {
        VoidTask voidTask = this.searchTask;
        if (voidTask != null) {
            // Unlike onReset, cancel(false) does not interrupt a task that is already running.
            voidTask.cancel(false);
        }
        // Clearing the results and the prefix means the next load starts empty and later filter
        // changes cannot reuse old results.
        this.results.clear();
        this.queryPrefix = null;
        releaseResult();
        if (start) {
            startSearch();
        }
    }

    @Override
    @Nullable
    public synchronized String getFilterText() {
        return getSearchState().filterText;
    }

    @Override
    @Nullable
    public DirLoadResult createResult(DirLoadParams dirLoadParams) throws Throwable {
        // A stored error is reported only once, because getAndSet clears it and the next load goes
        // back to reading results.
        Throwable andSet = this.pendingError.getAndSet(null);
        if (andSet != null) {
            return new DirLoadResult(andSet);
        }
        if (this.results.size() <= 0) {
            VoidTask voidTask = this.searchTask;
            // With no results, nothing is returned until the task has finished without being
            // cancelled. After that, an empty result marked pinned is returned.
            if (voidTask == null || voidTask.getStatus() != AsyncTask.Status.FINISHED || voidTask.isCancelled()) {
                return null;
            }
            DirLoadResult dirLoadResult = new DirLoadResult((List<FileEntry>) null);
            dirLoadResult.pinned = true;
            return dirLoadResult;
        }
        ArrayList arrayList = new ArrayList(0);
        Objects.requireNonNull((SearchState) dirLoadParams);
        Collection<FileEntry> values = this.results.values();
        int size = arrayList.size();
        arrayList.ensureCapacity(values.size() + size);
        // Recursive mode leaves out directories, so 3 files and 2 folders give 3 entries.
        // Non-recursive mode keeps all of them.
        for (FileEntry fileListEntry2 : values) {
            if (!this.recursive || !fileListEntry2.isDirectory()) {
                arrayList.add(fileListEntry2);
            }
        }
        return new DirLoadResult(arrayList);
    }

    @NonNull
    public synchronized SearchState getLoaderState() {
        return (SearchState) super.copyParams();
    }

    public final synchronized void startSearch() {
        // The task is built from the current filter text under the lock and stored before it runs,
        // so onReset and restartSearch can cancel it.
        this.searchTask = createSearchTask(getSearchState().filterText);
        Logger2.log(4, "RecursiveSearch", "executeOnExecutor new");
        this.searchTask.executeOnExecutor(searchExecutor, new Void[0]);
    }
}
