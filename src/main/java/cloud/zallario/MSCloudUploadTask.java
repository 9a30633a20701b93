/*
 * Runs an account upload as a background SafeTask and passes its byte progress on. Upload
 * callbacks publish (current, total) pairs at most about every 50 ms. The task's progress handler
 * then writes them, converted to KiB, into the listener's task status and its runner. Cancelling
 * cancels all of the listener's work, and completion calls onUploadFinished. targetPath is the
 * reported remote path, and parentPath is the name handed to upload.
 */
package cloud.zallario;

import android.net.Uri;

import androidx.annotation.Nullable;

import accounts.CloudUris;

import app.accounts.AccountListener;
import app.concurrent.SafeTask;
import app.privovia.PrivoViaService;
import app.privovia.TaskStatus;
import app.versions.SendMessageTask;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import files.api.UploadCallback;

public final class MSCloudUploadTask extends CloudUploadTask<MSCloudUploadTask.ProgressTask> {
    public String targetPath;
    public String parentPath;

    public MSCloudUploadTask(MSCloudAccount account,
                             AccountListener listener,
                             UploadCallback uploadCallback,
                             Uri sourceUri,
                             String remoteUri,
                             String name,
                             Files.DeduplicateStrategy dedupStrategy,
                             String targetLocalPath,
                             String uploadId,
                             @Nullable Uri uploadOriginalFileUri,
                             boolean origIsNative,
                             String token,
                             StreamCreateResponse uploadId1) {
        super(account, listener, uploadCallback, sourceUri, dedupStrategy, targetLocalPath, uploadId,
                uploadOriginalFileUri, origIsNative, token, uploadId1,
                R.string.file_uploaded_successfully);
        // The remote Uri string is stored as targetPath and the name as parentPath, which doWork
        // passes to upload.
        targetPath = remoteUri;
        parentPath = name;
        task = new ProgressTask() {
            @Override
            public final void onProgressUpdate(Long[] progress) {
                super.onProgressUpdate(progress);

                // Without a listener, progress stops at the base class update.
                if (listener == null)
                    return;
                // Whenever a listener is present, it is assumed to be a SendMessageTask whose
                // runner is a PrivoViaService task handle.
                SendMessageTask smt = (SendMessageTask) listener;
                TaskStatus progress2 = smt.progress;
                // Bytes are turned into KiB by integer division. For example, progress [2048,
                // 10240] gives startTime 2 and endTime 10, and 1023 bytes gives 0.
                progress2.startTime = progress[0] / 1024;
                progress2.endTime = progress[1] / 1024;
                ((PrivoViaService.TaskHandle) smt.taskRunner).updateProgress(progress2);
            }
        };
    }

    @Override
    public final String getContentPath(Uri uri) {
        // Only cloud Uris map to a cloud file id; for any other Uri the content path is null.
        if (!UriOps.isMsCloudUri(uri))
            return null;

        return CloudUris.getCloudFileId(uri);
    }

    @Override
    public final String getRemotePath() {
        return targetPath;
    }

    @Override
    public final void onTotalKnown(long currentBytes) {
        // Once the total is known, (0, total) is published so progress starts from zero.
        task.publishThrottled(0, currentBytes);
    }

    @Override
    public final void onUploadProgress(long currentBytes, long totalBytes) {
        task.publishThrottled(currentBytes, totalBytes);
    }

    public class ProgressTask extends SafeTask<Uri, Long, Void> {

        public long lastUpdateTime;

        @Override
        public final Void doWork(Uri[] uris) {
            upload(parentPath, uris);
            return null;
        }

        /**
         * Publishes when more than 50 ms have passed since the last publish, or when the upload is
         * complete. For example, calls at 0, 30 and 60 ms publish at 0 and 60 ms. The final
         * current == total call is never dropped.
         */
        public final void publishThrottled(long currentBytes, long totalBytes) {
            long time = System.currentTimeMillis();
            if ((time - lastUpdateTime) > 50 || currentBytes == totalBytes) {
                lastUpdateTime = time;
                publishProgress(currentBytes, totalBytes);
            }
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            if (listener != null) {
                // A non-null listener is again assumed to be a SendMessageTask, and cancelling the
                // upload cancels all of its work.
                SendMessageTask smt = (SendMessageTask) listener;
                smt.cancelAll();
            }
        }

        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The owner is told the upload finished only after the base post-execute handling.
            onUploadFinished(result);
        }

    }
}
