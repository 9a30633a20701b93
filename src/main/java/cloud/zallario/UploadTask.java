/*
 * Progress-dialog task that runs a ContentUploadTask's upload in the background with a name fixed
 * at construction. On cancel it cancels all of the listener's work, and on completion it notifies
 * the owner.
 */
package cloud.zallario;

import android.net.Uri;

import com.fenlerel.android.ui.ProgressDialogTask;
import com.fenlerel.soldatra.R;

import app.versions.SendMessageTask;

public final class UploadTask extends ProgressDialogTask<Uri, Void> {
    public final ContentUploadTask owner;

    public final String uploadName;

    public UploadTask(ContentUploadTask owner, String uploadName) {
        super(R.string.online_docs_progress_title, R.string.common_accountprogress_message);
        this.owner = owner;
        this.uploadName = uploadName;
    }

    @Override
    public final Void doWork(Uri[] uris) {
        // The upload runs on the background thread with the name fixed at construction.
        owner.upload(uploadName, uris);
        return null;
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        if (owner.listener != null) {
            // A non-null listener is assumed to be a SendMessageTask.
            SendMessageTask smt = (SendMessageTask) owner.listener;
            smt.cancelAll();
        }
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The owner hears of completion only after the dialog's own post-execute handling.
        owner.onUploadFinished(result);
    }
}
