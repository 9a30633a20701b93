/*
 * Reacts to upload and chat-state events for a ShareOptionsPickerFragment, whose fields hold all
 * the shared state. When an upload completes, it stores the stream response in the offline files
 * table on a background task. It then either passes the returned link to the fragment or asks the
 * fragment to create one from a cloud URI. Cancellation and failure both go to the fragment's
 * error handler. The waiting state arms or cancels a 2.5-second timeout on the main handler.
 */
package com.fenlerel.share;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;

import accounts.CloudUris;
import app.chat.ChatStateListener;
import app.concurrent.VoidTask;
import app.offline.OfflineFileDatabase;

public final class ShareOptionsCallback implements ChatStateListener {
    /**
     * The callback reads and changes this fragment directly: its activity, chatBundle,
     * timeoutTask, loading and waitingForLink fields.
     */
    public final ShareOptionsPickerFragment fragment;

    public ShareOptionsCallback(ShareOptionsPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean isCanceled() {
        // Returns false unconditionally, so this listener never asks the operation to stop.
        return false;
    }

    @Override
    public final void onUploadComplete(
            final FileId localFileId,
            FileId fileId,
            boolean isFolder,
            String url,
            final StreamCreateResponse streamResponse
    ) {
        Activity activity = fragment.getActivity();
        // Returns before any database write or link work when the host activity is gone or
        // closing, so neither the offline row nor the fragment is touched.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The SQLite update runs on a separate task, and the link handling below does not wait for
        // it to finish.
        new VoidTask() {
            @Override
            public final void doInBackground() {
                OfflineFileDatabase database = OfflineFileDatabase.getInstance();
                Uri localUri = ShareOptionsCallback.this.fragment.chatBundle.getUri();
                ContentValues values = new ContentValues(1);
                // The whole response is stored as one JSON string in a single column, which is why
                // the ContentValues is sized for one entry.
                values.put("stream_create_response", new Gson().toJson(streamResponse));
                String[] selectionArgs = new String[1];
                // The row is matched by the chat bundle's local URI. It is written into
                // a selection-argument array owned by this task just before the update.
                selectionArgs[0] = localUri.toString();
                // Updates every offline_files row whose local_uri equals the bundle URI; if no row
                // matches, the table is left unchanged.
                database.helper.getWritableDatabase().update("offline_files", values, "local_uri = ?", selectionArgs);
            }
        }.start();

        // A null or empty url means the upload returned no link, so the fragment builds one from
        // the cloud URI for fileId; otherwise the given url is used as it is.
        if (TextUtils.isEmpty(url)) {
            Uri uri = CloudUris.buildUri(fileId, null);
            fragment.createShareLink(uri);
        } else {
            ShareOptionsPickerFragment.onLinkReady(fragment, url);
        }
    }

    @Override
    public final void onCompleted(int requestId, Uri uri, String mimeType) {
    }

    @Override
    public final void onCancelled(int requestId) {
        // A cancel and a failure are handled the same way, with no throwable passed on.
        fragment.handleError(null);
    }

    @Override
    public final void onFailed(int requestId, Throwable e) {
        fragment.handleError(null);
    }

    @Override
    public final void onWaitingForUser(boolean loaded) {
        // When loading has finished, the pending timeout is removed and both flags are cleared
        // before the view is refreshed. Otherwise timeoutTask is armed to run after 2500 ms and
        // the fragment is marked as waiting for the link.
        if (loaded) {
            BaseApplication.mainHandler
                    .removeCallbacks(fragment.timeoutTask);
            fragment.loading = false;
            fragment.waitingForLink = false;
            fragment.refreshView();
        } else {
            BaseApplication.mainHandler.postDelayed(
                    fragment.timeoutTask, 2500L);
            fragment.waitingForLink = true;
        }
    }
}
