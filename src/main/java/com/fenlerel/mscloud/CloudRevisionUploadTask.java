/*
 * Uploads a local, asset, template or content Uri as a new cloud revision through the shared
 * upload flow in CloudUploadBase, running it on a background SafeAsyncTask. The constructor builds
 * the inner UploadProgressTask and stores it in the base's task field, and the caller then
 * executes that task with the source Uri. Upload progress callbacks are throttled and posted to
 * the UI thread, where they are written in kilobytes into the MsCloudUploadTask progress status.
 * When the task ends or is cancelled, it releases that target's wake lock and notifies.
 */
package com.fenlerel.mscloud;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.modaltaskservice.TaskProgressStatus;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.threads.SafeAsyncTask;

import app.accounts.ops.OfficeUploadListener;
import app.filesapi.StreamCreateListener;
import app.ui.dialogs.MsCloudUploadTask;

public final class CloudRevisionUploadTask extends CloudUploadBase<CloudRevisionUploadTask.UploadProgressTask> {
    /**
     * Returned as the display name, so upload uses its extension for the MIME lookup and sends it
     * as the request's file name.
     */
    public final String filePath;
    /**
     * Passed to upload as documentType, which becomes the MIME type only when the extension lookup
     * finds nothing.
     */
    public final String fileName2;

    public final class UploadProgressTask extends SafeAsyncTask<Uri, Long, Void> {
        @NonNull
        public final OfficeUploadListener progressTarget;
        /**
         * Starts at 0, so the first publish always passes the 50 ms throttle.
         */
        public long lastPublishTime;

        public UploadProgressTask(@NonNull OfficeUploadListener progressTarget) {
            this.progressTarget = progressTarget;
        }

        @Override
        public final Void runInBackground(Uri[] uris) {
            // Only the first Uri is uploaded, and an empty array throws
            // ArrayIndexOutOfBoundsException.
            Uri uri = uris[0];
            CloudRevisionUploadTask.this.upload(uri, fileName2);
            return null;
        }

        public final void publishThrottled(long progress, long total) {
            long now = System.currentTimeMillis();
            // Example: publishes at 1000 ms and 1030 ms drop the second, but progress == total
            // always passes, so the final value is never lost; setTotalSize(0) also passes because
            // 0 == 0.
            if (now - lastPublishTime > 50 || progress == total) {
                lastPublishTime = now;
                publishProgress(progress, total);
            }
        }

        @Override
        public final void onProgressUpdate(Long[] values) {
            long progress = values[0];
            long total = values[1];

            final MsCloudUploadTask pt = (MsCloudUploadTask) progressTarget;
            TaskProgressStatus status = pt.progressStatus;
            // Integer division by 1024: 1500 bytes becomes 1, and anything under 1024 shows as 0.
            status.progress = progress / 1024;
            status.max = total / 1024;
        }

        @Override
        public final void onCancelled() {
            if (progressTarget instanceof MsCloudUploadTask)
                ((MsCloudUploadTask) progressTarget).releaseWakeLock();
            // listener is the base field, which holds the same progressTarget object.
            if (listener != null)
                listener.onUploadCanceled();
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            // Shows an error dialog or success toast only when no listener was given.
            onUploadFinished();
            if (progressTarget instanceof MsCloudUploadTask)
                ((MsCloudUploadTask) progressTarget).releaseWakeLock();
        }
    }

    public CloudRevisionUploadTask(MSCloudAccount account, 
            OfficeUploadListener progressTarget, 
            StreamCreateListener uploadParams, Uri uri, String filePath, String fileName2, 
            Files.DeduplicateStrategy deduplicateStrategy, String fileName, String hash, boolean overwrite, 
            String sourceId, StreamCreateResponse response) {
        // The string resource is the toast the base shows on success when there is no listener.
        super(account, progressTarget, uploadParams, uri, deduplicateStrategy, fileName, hash, overwrite, sourceId, response,
                R.string.task_uploading_created_version);
        this.filePath = filePath;
        this.fileName2 = fileName2;
        // setTotalSize and onUploadProgress dereference task, so upload must not start before this
        // assignment.
        task = new UploadProgressTask(progressTarget);
    }

    @Override
    public final void setTotalSize(long totalSize) {
        // Publishes 0 of totalSize so the status maximum is set before any bytes are read.
        task.publishThrottled(0, totalSize);
    }

    @Override
    public final void onUploadProgress(long progress, long total) {
        task.publishThrottled(progress, total);
    }

    @Override
    public final String getDisplayName() {
        return filePath;
    }

    @Override
    public final String getRevision(Uri uri) {
        if (UriOps.isMsCloudUri(uri))
            return MSCloudCommon.getRevision(uri);
        return null;
    }
}
