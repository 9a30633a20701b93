/*
 * Connects stream-level progress to an UploadFileTask. Each byte count is published as the task's
 * progress, and the stream is told the transfer is cancelled once the task is cancelled.
 */
package com.fenlerel.office.jalbeVex.accounts;

import com.fenlerel.io.ProgressNotificationInputStream;

public final class UploadProgressListener implements ProgressNotificationInputStream.ProgressListener {

    public final UploadFileTask task;

    public UploadProgressListener(final UploadFileTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(long progressInBytes) {
        // Boxed into a one-element array because publishProgress takes an array of values.
        Long[] values = {progressInBytes};
        UploadFileTask.postProgress(task, values);
    }

    @Override
    public final boolean isTransferCancelled() {
        return task.isCancelled();
    }
}
