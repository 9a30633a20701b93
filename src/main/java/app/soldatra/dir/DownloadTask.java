package app.soldatra.dir;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

import app.concurrent.VoidTask;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;

import crashreport.ErrorDialogs;
import filesource.FileEntry;

/**
 * Downloads the chosen drive files to the device (MdBrivaRiaDelegate.onLocationChosen). In the
 * background each file's download link is asked from the server (FileEntry.getQuotaExceededUri),
 * and the delegate hands the link to the system DownloadManager. A file without a link is skipped;
 * an exceeded download quota stops the task and is shown as an error.
 */
public final class DownloadTask extends VoidTask {
    private final List<FileEntry> entries;
    private final MdBrivaRiaDelegate delegate;

    public DownloadTask(@NonNull List<FileEntry> entries, @NonNull MdBrivaRiaDelegate delegate) {
        this.entries = entries;
        this.delegate = delegate;
    }

    @Override
    public void doInBackground() {
        for (FileEntry entry : entries) {
            Uri url;
            try {
                url = entry.getQuotaExceededUri(null);
            } catch (DownloadQuotaExceededException e) {
                BaseApplication.mainHandler.post(() -> ErrorDialogs.showError(delegate.dir.getActivity(), e, null));
                return;
            }
            if (Debug.assertNot(url == null)) {
                continue;
            }
            delegate.enqueueDownload(entry, url);
        }
    }
}
