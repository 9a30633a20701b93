/*
 * Writes one stream to a destination URI on whichever thread runs it and reports the outcome
 * through an EntryPipe. Vault destinations are imported with Vault.importFile. All others go
 * through UriOps.writeEntry, carrying the existing entry's head revision and, for MS cloud
 * entries, a value from OfflineUtils. The result, or null on failure, is handed to the callback
 * through EntryPipe.finish2, and failures can also raise a notification. Both pipe descriptors are
 * closed at the end whatever the outcome.
 */
package app.filebrowser.actions;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;

import app.analytics.NotificationHelper;
import app.offline.OfflineUtils;
import app.util.IoUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.UriOps.EntryPipe;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge;
import crashreport.ErrorDialogs;
import filesource.FileEntry;

import java.io.File;
import java.io.InputStream;

public final class UploadTask implements Runnable {

    public final Uri uri;
    public final String fileName;
    public final InputStream stream;
    public final FileEntry entry;
    public final String displayName;
    public final ParcelFileDescriptor[] pipes;
    public final EntryPipe callback;
    public final boolean notifyOnError;

    /**
     * pipes needs at least two descriptors: run checks pipes[0] for a peer error and, on failure,
     * passes pipes[1] to IoUtils.closeWithError.
     */
    public UploadTask(
            Uri uri,
            String fileName,
            InputStream stream,
            FileEntry entry,
            String displayName,
            ParcelFileDescriptor[] pipes,
            EntryPipe callback,
            boolean notifyOnError) {
        this.uri = uri;
        this.fileName = fileName;
        this.stream = stream;
        this.entry = entry;
        this.displayName = displayName;
        this.pipes = pipes;
        this.callback = callback;
        this.notifyOnError = notifyOnError;
    }

    @Override
    public final void run() {
        Uri uri = this.uri;
        String fileName = this.fileName;
        InputStream stream = this.stream;
        FileEntry entry = this.entry;
        String displayName = this.displayName;
        ParcelFileDescriptor[] pipes = this.pipes;
        EntryPipe callback = this.callback;
        boolean notifyOnError = this.notifyOnError;

        try {
            FileEntry result;
            if (VaultUtils.isVaultUri(uri)) {
                File file = Vault.importFile(uri, fileName, stream);
                result = new FileListEntry(file);
            } else {
                String sid;
                String path;
                // Without an entry, no revision and no sid are passed. For MS cloud entries the
                // sid comes from OfflineUtils.getPathByUri, and the session id stored for that URI
                // is cleared before the write starts.
                if (entry != null) {
                    path = entry.getHeadRevision();
                    Uri entryUri = entry.getUri();
                    if (UriOps.isMsCloudUri(entryUri)) {
                        sid = OfflineUtils.INSTANCE.getPathByUri(entryUri);
                        OfflineUtils.setSessionId(entryUri, null);
                    } else {
                        sid = null;
                    }
                } else {
                    sid = null;
                    path = null;
                }
                result = UriOps.writeEntry(uri, displayName, stream, null, null, entry, null, sid, path);
            }
            // ParcelFileDescriptor.checkError throws if the other side of pipes[0] was closed with
            // an error, so such a failure takes the catch path even though the write itself
            // returned.
            pipes[0].checkError();
            EntryPipe.finish2(callback, result);
        } catch (Throwable t) {
            // On failure the error is passed on through pipes[1], the callback is finished with
            // null, and tooLarge is set afterwards when the upload was rejected as too large.
            IoUtils.closeWithError(pipes[1], t);
            EntryPipe.finish2(callback, null);
            if (t instanceof MsCloudUploadTooLarge) {
                callback.tooLarge = true;
            }
            if (notifyOnError) {
                // The listener may supply its own notification; otherwise a generic upload-failed
                // notification is built, with the error message as its big text.
                Notification notification = UriOps.listener.buildErrorNotification(t, entry);
                if (notification == null) {
                    t.getCause();
                    String contentTitle = BaseApplication.get().getString(R.string.box_net_err_upload_failed);
                    String contentText = ErrorDialogs.getErrorMessage(t, null, null);
                    NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder()
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
                    NotificationHelper.applyBaseStyle(builder, android.R.drawable.stat_notify_error);
                    notification = builder.build();
                }
                NotificationManager manager = (NotificationManager) BaseApplication.get().getSystemService("notification");
                // Id 0 with no tag means each new error notification replaces the previous one.
                manager.notify(0, notification);
            }
        } finally {
            // Runs on success and on failure alike, so the descriptors are closed whatever the
            // outcome.
            IoUtils.closeAll(pipes);
        }
    }
}
