/*
 * Uploads the content behind a source Uri while showing a progress dialog. The constructor creates
 * an UploadTask that later calls upload with the given name. When the total byte count is known,
 * the dialog switches to determinate progress with the uploading message, and each progress
 * callback passes the current byte count to that dialog task.
 */
package cloud.zallario;

import android.net.Uri;

import androidx.annotation.StringRes;

import accounts.CloudUris;

import com.fenlerel.android.ui.ProgressDialogTask;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import app.accounts.UploadListener;

public final class ContentUploadTask extends CloudUploadTask<ProgressDialogTask<Uri, Void>> {
    public ContentUploadTask(MSCloudAccount account,
                             UploadListener listener,
                             Uri sourceUri,
                             String uploadName,
                             Files.DeduplicateStrategy dedupStrategy,
                             @StringRes int successMsgId) {

        // A null dedup strategy falls back to the override strategy. The remaining upload options
        // are passed as null or false.
        super(account, listener, null, sourceUri,
                dedupStrategy != null ? dedupStrategy : Files.DeduplicateStrategy.override,
                null, null, null, false, null, null, successMsgId);
        // The task can only be created after super returns, because it keeps a reference to this
        // fully built owner.
        task = new UploadTask(this, uploadName);
    }

    @Override
    public final void onTotalKnown(long currentBytes) {
        // The cast holds because the constructor always stores an UploadTask, which is a
        // ProgressDialogTask.
        ProgressDialogTask dlg = (ProgressDialogTask) task;
        dlg.messageRes = R.string.uloading_file_message;
        dlg.message = null;
        dlg.showDeterminateProgress(currentBytes);
    }

    @Override
    public final String getRemotePath() {
        // The remote path shown is the display name of the source Uri, not a cloud path.
        return CloudUris.getDisplayName(sourceUri);
    }

    @Override
    public final void onUploadProgress(long currentBytes, long totalBytes) {
        task.publishProgressValue(currentBytes);
    }

}
