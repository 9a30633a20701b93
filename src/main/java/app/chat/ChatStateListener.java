/*
 * Upload callback contract extended with chat transfer events: waiting on the user, completion
 * with the file uri, cancellation and failure, each keyed by task id.
 */
package app.chat;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import files.api.UploadCallback;

public interface ChatStateListener extends UploadCallback {

    @WorkerThread
    void onWaitingForUser(boolean waiting);

    @WorkerThread
    void onCompleted(int taskId, Uri fileUri, String name);

    @AnyThread
    @Deprecated
    boolean isCanceled();

    @WorkerThread
    void onCancelled(int taskId);

    @WorkerThread
    void onFailed(int taskId, Throwable error);
}
