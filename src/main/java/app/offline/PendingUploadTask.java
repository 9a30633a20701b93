/*
 * Queues a file for upload to a cloud uri, even while offline. The file is kept in the offline
 * folder or copied into the given temp directory, then recorded as a pending row through
 * OfflineFileDatabase.upsert. The upload is started through ChatManager and the resulting task id
 * is stored on that row. The listener hears of failure only when the copy fails; otherwise it gets
 * completion with a placeholder revision right after the upload is started.
 */
package app.offline;

import android.net.Uri;

import accounts.CloudUris;
import app.accounts.UploadListener;
import app.concurrent.VoidTask;
import app.network.NetworkUtils;
import app.util.FileUtils2;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ChatManager;
import tempfiles.TempDir;

import java.io.File;
import java.io.IOException;

/**
 * background task that add in pending uploads tables the entry that will be afterwards uploaded
 **/
public class PendingUploadTask extends VoidTask {
    private final Uri sourceUri;
    private final Uri cloudUri;
    private final TempDir directory;
    private final UploadListener listener;
    private final Files.DeduplicateStrategy dedupStrategy;
    private final String mimeType;

    public PendingUploadTask(Uri sourceUri,
                      Uri cloudUri,
                      TempDir directory,
                      UploadListener listener,
                      Files.DeduplicateStrategy dedupStrategy,
                      String mimeType) {
        this.sourceUri = sourceUri;
        this.cloudUri = cloudUri;
        this.directory = directory;
        this.listener = listener;
        this.dedupStrategy = dedupStrategy;
        this.mimeType = mimeType;
    }

    @Override
    public void doInBackground() {
        Uri localUri = this.sourceUri;
        File localFile = new File(localUri.getPath());
        String displayName = CloudUris.getDisplayName(cloudUri);

        // The check compares exact parent paths, so a file directly in the offline folder is used
        // as is, while any other file, even one in a subfolder of it, is copied first. Example:
        // report.docx is copied as report_, then the current milliseconds, then .docx.
        if (!OfflineUtils.getAvailableOfflineDir().equals(localFile.getParent())) {
            String baseName = FileUtils2.getBaseName(displayName);
            String dotExtension = FileUtils2.getDotExtension(displayName);

            File copy = new File(directory.dir, baseName + '_' + System.currentTimeMillis() + dotExtension);

            try {
                FileUtils2.copyFile(localFile, copy);
                localFile = copy;
                localUri = Uri.fromFile(copy);
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(e);
                }
                // When the copy fails, no row is written and no upload is started.
                return;
            }
        }

        OfflineUtils utils = OfflineUtils.INSTANCE;
        // Size and update time come from the file actually stored, which is the copy when one was
        // made.
        OfflineFileDatabase.getInstance().
                upsert(cloudUri, localUri, localFile.length(), System.currentTimeMillis(), dedupStrategy, mimeType);

        String accountPath = utils.getPathByUri(this.cloudUri);

        ChatBundle chatBundle = utils.buildUploadBundle(
                localUri, displayName, mimeType,
                this.cloudUri, dedupStrategy, null, accountPath);
        ChatManager.startUpload(chatBundle, null);
        int taskId = ChatManager.getTaskId(chatBundle);
        // Storing the task id on the row lets TaskStatusRefresher find that row later by the id.
        OfflineFileDatabase.getInstance().setTaskId(taskId, localUri);
        // The notification is not forced, so one that is already active is left alone.
        if (!NetworkUtils.isNetworkOnline()) {
            OfflineUtils.showPendingNotification(displayName, false);
        }
        if (listener != null) {
            listener.onComplete(cloudUri, "unknown_pending_revision");
        }
    }
}
