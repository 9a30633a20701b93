/*
 * Wraps a ChatStateListener and forwards each event to it by posting to
 * BaseApplication.mainHandler, so the delegate gets them later on that handler's thread, in the
 * order they were posted. isCanceled is the only call answered directly on the calling thread,
 * because it must return a value.
 */
package app.chat;

import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;

public final class DispatchingListener implements ChatStateListener {

    public final ChatStateListener delegate;

    public DispatchingListener(ChatStateListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onWaitingForUser(boolean val) {
        BaseApplication.mainHandler.post(() -> delegate.onWaitingForUser(val));
    }

    @Override
    public void onCompleted(int msgId, Uri uri, String name) {
        BaseApplication.mainHandler.post(() -> delegate.onCompleted(msgId, uri, name));
    }

    @Override
    public void onCancelled(int msgId) {
        BaseApplication.mainHandler.post(() -> delegate.onCancelled(msgId));
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public void onFailed(int msgId, Throwable error) {
        BaseApplication.mainHandler.post(() -> delegate.onFailed(msgId, error));
    }

    @Override
    public void onUploadComplete(FileId parentId, FileId entryId, boolean overwrite, String signature, StreamCreateResponse createResponse) {
        BaseApplication.mainHandler.post(() -> delegate.onUploadComplete(parentId, entryId, overwrite, signature, createResponse));
    }
}
