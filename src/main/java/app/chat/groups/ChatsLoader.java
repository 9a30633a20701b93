/*
 * Loads the chat list for ChatsFragment in two stages. loadFromSource returns the ChatCache list
 * for the current search text at once, then posts a network task to the main thread. startTask
 * runs one FolderLoadTask at a time on AppUtils.executor, cancelling the previous one, and only
 * while the loader is started; that task later delivers its own result through deliverSorted.
 * setNameFilter stores the search text in the shared SearchState and either refreshes the full
 * list or starts a group search.
 */
package app.chat.groups;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.network.NetworkUtils;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.ChatManager;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import java.util.ArrayList;
import java.util.Objects;

public final class ChatsLoader extends DirectoryLoader {

    @NonNull
    public ChatsFragment fragment;

    public ChatsLoader(@NonNull ChatsFragment fragment) {
        Debug.assertTrue(fragment != null);
        this.fragment = fragment;
    }

    @Override
    public boolean isResultStale(DirLoadResult result, DirViewState newLoadParams) {
        SearchState resultRequest = result.searchState;
        SearchState newRequest = (SearchState) newLoadParams;
        // Only the search text decides staleness: a result loaded for "abc" is stale once the
        // filter becomes "ab".
        return !DialogUtils.isEqual(resultRequest.searchText2, newRequest.searchText2);
    }

    @Override
    public DirLoadResult loadFromSource(DirViewState dirViewState) throws Throwable {
        if (!NetworkUtils.isNetworkOnline()) {
            // Offline, the load fails before the cache is read, so no cached list is returned
            // either.
            throw new NetworkNotAvailableException();
        }

        SearchState sState = (SearchState) dirViewState;
        Objects.requireNonNull(ChatManager.instance);
        DirLoadResult subdirResult = loadChats(sState);
        // An empty search text lists all groups; any other text runs a group search.
        FolderLoadTask task = TextUtils.isEmpty(sState.searchText2)
                ? new GroupsListLoader(sState, this)
                : new GroupSearchLoader(sState, this);
        // startTask is synchronized and marked main-thread, so the network task is handed to the
        // main handler rather than started from this worker thread.
        BaseApplication.mainHandler.post(() -> startTask(task));
        return subdirResult;
    }

    @Override
    public DirLoadResult createErrorResult(Throwable error) {
        return new ChatsLoadResult(error);
    }

    @NonNull
    @WorkerThread
    public ChatsLoadResult loadChats(SearchState sState) {
        ArrayList<ChatItem> chatItems = ChatCache.getInstance().getItems(sState.searchText2);

        ArrayList entries1 = null;
        int newEvents = 0;

        if (chatItems != null) {
            entries1 = new ArrayList<>(chatItems.size());

            for (ChatItem chatItem : chatItems) {
                ChatsEntry entry1 = new ChatsEntry(chatItem);
                // This counts chats with unseen messages, not messages: three chats with 5, 0 and
                // 2 unseen give 2.
                newEvents += chatItem.getUnseenMsgNum() > 0 ? 1 : 0;
                entries1.add(entry1);
            }
        }
        ChatsLoadResult aResult = new ChatsLoadResult(entries1);
        aResult.newEventCount = newEvents;
        // The empty state shows only when nothing is cached and no search text is set; a search
        // with nothing cached yields false.
        aResult.showEmptyState = (chatItems == null);
        aResult.showEmptyState &= TextUtils.isEmpty(sState.searchText2);
        aResult.searchState = sState;
        return aResult;
    }

    @Deprecated
    public volatile boolean isStarted;

    @MainThread
    public synchronized void startTask(FolderLoadTask t) {
        // Tasks posted after onStopLoading or onReset are dropped here.
        if (!isStarted) {
            return;
        }

        // currentTask is static, so a new task cancels whichever task any loader started last.
        AsyncTask currentT = currentTask;
        if (currentT != null) {
            currentT.cancel(true);
        }

        currentTask = t;
        t.executeOnExecutor(AppUtils.executor, new Void[0]);
    }

    @Override
    public void deliverResult(DirLoadResult data) {
        super.deliverResult(data);
        ChatsLoadResult data2 = (ChatsLoadResult) data;
        if (data2 != null && data2.showEmptyState) {
            releaseLastResult();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        isStarted = false;
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        isStarted = true;
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        isStarted = false;
    }

    @Nullable
    public static FolderLoadTask currentTask;

    @Override
    public void onContentChanged() {
        refreshContent();
    }

    @Override
    public DirViewState createLoadParams() {
        return new SearchState();
    }

    @Override
    @NonNull
    public DirViewState getLoadParamsCopy() {
        synchronized (this) {
            return (SearchState) super.getLoadParamsCopy();
        }
    }

    @Override
    @Nullable
    public synchronized String getNameFilter() {
        return ((SearchState) getLoadParams()).searchText2;
    }

    @Override
    public void setNameFilter(@Nullable String nameFilter) {
        synchronized (this) {
            // Empty text becomes null, so both null and "" clear the search.
            nameFilter = emptyToNull(nameFilter);
            ((SearchState) getLoadParams()).searchText2 = nameFilter;
            if (TextUtils.isEmpty(nameFilter)) {
                // Clearing the filter reloads the full list and hides the search bar instead of
                // starting a search.
                refreshContent();
                setSearchBarVisible(false);
                return;
            }

            SearchState selectedParams;
            synchronized (this) {
                // The search task gets a copy of the params, so later edits to the filter do not
                // change its request.
                selectedParams = (SearchState) super.getLoadParamsCopy();
            }

            startTask(new GroupSearchLoader(selectedParams, this));
        }
    }

    public void setSearchBarVisible(boolean visible) {
        fragment.setBannerVisible(visible);
    }
}
