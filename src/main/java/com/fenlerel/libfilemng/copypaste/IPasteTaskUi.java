/*
 * UI contract a paste task talks to, split by thread. Main-thread methods receive the connection,
 * progress reports, cancellation and the final result. Worker-thread methods are called from the
 * running task and return the user's answer to an error, password, overwrite, large-file or
 * premium prompt. Because they return that answer, the task's work waits until the user responds.
 */
package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaUIConnection;
import com.fenlerel.android.ui.modaltaskservice.TaskProgressStatus;
import filesource.FileEntry;

import java.util.List;
import java.util.Map;

public interface IPasteTaskUi extends PasteTreeNode.PasteTaskHost
{
    @MainThread
    void setMtc(@NonNull PrivoViaUIConnection mtc);
    @UiThread
    void uiResumedUi();
    @MainThread
    void mtcReportProgress(@NonNull TaskProgressStatus message);
    /**
     * The returned ErrorResult is the user's reaction. The retryable flag and both button labels
     * are supplied by the caller.
     */
    @WorkerThread
    ErrorResult waitForDialogShowError(@NonNull PasteTask task, @NonNull String msg, boolean retryable, @NonNull String positiveText, @NonNull String negativeText, @NonNull Throwable reason);
    /**
     * Nullable result: a null return is possible when no password is obtained.
     */
    @Nullable
    @WorkerThread
    String waitForDialogAskForPassword(@NonNull PasteTask task);
    @Nullable
    @WorkerThread
    String waitForDialogAskForSmbPassword(@NonNull PasteTask task, String title, String text);
    /**
     * Never null. The OverwriteResult carries both the chosen overwrite type and whether it should
     * apply to all.
     */
    @NonNull
    @WorkerThread
    OverwriteResult askForOverwriteUi(@NonNull PasteTask task, boolean showApplyToAll, @NonNull String message, @NonNull String title);
    @WorkerThread
    boolean askForLargeFiles(@NonNull PasteTask task, @NonNull List<FileEntry> largeEntries);
    @WorkerThread
    void waitForPremiumDialog(@NonNull PasteTask task, @NonNull String mm, boolean showCancel, @NonNull String negativeText, @NonNull String positiveText);
    @MainThread
    void onCancelledUi();
    /**
     * Receives whether any tasks ran, the added entries, a URI-to-entry cache and the optional
     * paste arguments.
     */
    @MainThread
    void onFinished(boolean anyTasks, @NonNull List<FileEntry> added, @NonNull Map<Uri, FileEntry> fileListEntryCache, @Nullable PasteArgs pasteArgs);
}
