package com.fenlerel.libfilemng.fragment.chats;

import com.fenlerel.android.BaseApplication;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import browser.DispatchRunnable;
import app.chats.ChatsArgs;
import app.chats.ChatsCache;
import app.chats.ChatsLoadResult;
import app.chats.ChatsLoadTask;
import app.chats.GroupListLoadTask;
import app.chats.GroupSearchLoadTask;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import com.fenlerel.office.chat.ChatNames;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import filesource.FileEntry;

import java.util.ArrayList;
import java.util.Objects;

import network.NetworkUtils;
import utils.DeviceUtils;
import utils.ExecutorHolder;

/**
 * Loader for the chats list. It returns what the cache holds at once, then posts a task that loads
 * the list in the background.
 */
public class ChatsLoader extends BaseDirectoryLoader {
    /**
     * Shared by every instance, so starting a task from any loader cancels the task another loader
     * started.
     */
    @Nullable
    public static ChatsLoadTask activeTask;

    @Deprecated
    public volatile boolean loading;

    @NonNull
    public ChatsFragment fragment;

    public ChatsLoader(@NonNull ChatsFragment fragment) {
        Debug.assertTrue(true);
        this.fragment = fragment;
    }

    @Override
    public DirLoadParams createParams() {
        return new ChatsArgs();
    }

    @Override
    public DirLoadResult createResult(DirLoadParams dirLoadParams) throws Throwable {
        // Checked before the cache is read, so with no network no cached chats are returned
        // either.
        if (!NetworkUtils.isNetworkAvailable()) {
            throw new NetworkNotAvailableException();
        }
        ChatsArgs chatsArgs = (ChatsArgs) dirLoadParams;
        Objects.requireNonNull(ChatNames.INSTANCE);
        ChatsLoadResult buildResult = buildResult(chatsArgs);
        // An empty or null filter lists the groups; any other text runs a group search.
        ChatsLoadTask groupListLoadTask = TextUtils.isEmpty(chatsArgs.filterText) ? new GroupListLoadTask(chatsArgs, this) : new GroupSearchLoadTask(chatsArgs, this);
        // Posted to the main handler, so the task is dispatched after this cached result has been
        // returned.
        BaseApplication.mainHandler.post(new DispatchRunnable(this, groupListLoadTask));
        return buildResult;
    }

    @Override
    public DirLoadResult errorResult(Throwable throwable) {
        return new ChatsLoadResult(throwable);
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        this.loading = true;
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        this.loading = false;
    }

    @Override
    public void onReset() {
        super.onReset();
        this.loading = false;
    }

    @Override
    public void onContentChanged() {
        resetAndNotify();
    }

    @Override
    public void deliverResult(DirLoadResult dirLoadResult) {
        super.deliverResult(dirLoadResult);
        ChatsLoadResult chatsLoadResult = (ChatsLoadResult) dirLoadResult;
        // hasMore is true only when the cache returned null and no filter is set; in that case the
        // delivered result is released.
        if (chatsLoadResult != null && chatsLoadResult.hasMore) {
            releaseResult();
        }
    }

    @Override
    public void setFilterText(@Nullable String str) {
        synchronized (this) {
            // Empty text is stored as null. Clearing the filter therefore shows the unfiltered
            // list and hides the banner instead of searching.
            String nullIfEmpty = BaseDirectoryLoader.nullIfEmpty(str);
            ((ChatsArgs) getParamsLocked()).filterText = nullIfEmpty;
            if (TextUtils.isEmpty(nullIfEmpty)) {
                resetAndNotify();
                this.fragment.setBannerVisible(false);
            } else {
                startLoadTask(new GroupSearchLoadTask((ChatsArgs) super.copyParams(), this));
            }
        }
    }

    @Override
    @Nullable
    public synchronized String getFilterText() {
        return ((ChatsArgs) getParamsLocked()).filterText;
    }

    @Override
    @NonNull
    public synchronized DirLoadParams copyParams() {
        return (ChatsArgs) super.copyParams();
    }

    @Override
    public boolean shouldReuseResult(DirLoadResult dirLoadResult, DirLoadParams dirLoadParams) {
        ChatsArgs chatsArgs = (ChatsArgs) dirLoadResult.originalParams;
        return true ^ DeviceUtils.areEqual(chatsArgs.filterText, ((ChatsArgs) dirLoadParams).filterText);
    }

    @MainThread
    public final synchronized void startLoadTask(ChatsLoadTask chatsLoadTask) {
        // Requests made while the loader is stopped are dropped, not queued.
        if (!this.loading) {
            return;
        }
        ChatsLoadTask previousTask = activeTask;
        if (previousTask != null) {
            previousTask.cancel(true);
        }
        activeTask = chatsLoadTask;
        chatsLoadTask.executeOnExecutor(ExecutorHolder.executor, new Void[0]);
    }

    @NonNull
    @WorkerThread
    public ChatsLoadResult buildResult(ChatsArgs chatsArgs) {
        ChatsLoadResult chatsLoadResult;
        int i;
        // newEventCount counts chats with unseen messages. For example, 5 cached chats with 2
        // unread give 2.
        ArrayList<ChatItem> chats = ChatsCache.getInstance().getChats(chatsArgs.filterText);
        if (chats != null) {
            ArrayList<FileEntry> arrayList = new ArrayList<>(chats.size());
            i = 0;
            for (ChatItem chatItem : chats) {
                ChatsEntry chatsEntry = new ChatsEntry(chatItem);
                if (chatItem.getUnseenMsgNum() > 0) {
                    i++;
                }
                arrayList.add(chatsEntry);
            }
            chatsLoadResult = new ChatsLoadResult(arrayList, true);
        } else {
            chatsLoadResult = new ChatsLoadResult(null, true);
            i = 0;
        }
        chatsLoadResult.newEventCount = i;
        // A null cache answer differs from an empty list here: only null, with no filter, sets
        // hasMore.
        chatsLoadResult.hasMore = chats == null && TextUtils.isEmpty(chatsArgs.filterText);
        chatsLoadResult.originalParams = chatsArgs;
        return chatsLoadResult;
    }
}
