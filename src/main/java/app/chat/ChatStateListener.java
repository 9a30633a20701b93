package app.chat;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import files.api.UploadCallback;

/**
 * Worker-thread callbacks must post to the main thread before touching views, as
 * DispatchingListener does.
 */
public interface ChatStateListener extends UploadCallback {

    @WorkerThread
    void onStatusChanged(boolean val);

    @WorkerThread
    void onFileAdded(int msgId, Uri fileUri, String name);

    @AnyThread
    @Deprecated
    boolean isCanceled();

    @WorkerThread
    void onMessageSent(int msgId);

    @WorkerThread
    void onMessageFailed(int msgId, Throwable error);
}
