/*
 * Describes one file download for the download service: it reports the file title, size and
 * notification texts, and when the download succeeds it builds and starts an intent that opens the
 * saved file. The destination file is read from the "dstFile" argument in the constructor. The
 * file name, MIME type and target component come from the same arguments bundle and are read
 * later, when a title or the tap intent is needed.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.Component;

import java.io.File;

import app.accounts.IntentActivity;
import app.accounts.IntentFactory;
import app.util.ActivityHelper;
import app.util.FileUtils2;

public final class DownloadFinishedNotification extends FileDownloadService.DownloadTask {
    public DownloadFinishedNotification(FileDownloadService service, Bundle args, int id) {
        // DownloadTask is an inner class of FileDownloadService, so the superclass constructor
        // needs this qualified form to bind the service as its enclosing instance.
        service.super(args, id);
        tempFile = (File) args.getSerializable("dstFile");
    }

    @Override
    public final int getTotalSize() {
        // Yields -1 until a connection exists, and whatever length the connection reports after
        // that.
        return connection != null ? connection.getContentLength() : -1;
    }

    @Override
    public final Intent getContentIntent(final Context context) {
        Intent i = new Intent(context, IntentActivity.class);
        i.putExtra("title", getFileTitle());
        return i;
    }

    @Override
    public final String getFileTitle() {
        // Prefers the explicit "fileName" argument and falls back to the destination file's name;
        // the result is null only when both are missing.
        String title = arguments.getString("fileName");
        if (title == null) {
            File file = tempFile;
            if (file != null)
                title = file.getName();
        }
        return title;
    }

    @Override
    public final Intent getTapIntent() {
        File file = tempFile;
        String fileName = file.getPath();
        String fileExt = FileUtils2.getExtension(fileName);

        Uri uri = Uri.fromFile(file);
        uri = UriOps.getShareableUri(uri, null, null);
        Component component = arguments != null ? (Component) arguments.getSerializable("fileComponent") : null;
        // When the download came from the office file browser the view intent is skipped, so the
        // file is opened by its extension instead.
        Intent intent = component == Component.OfficeFileBrowser ? null :
                IntentFactory.createViewIntent(uri, Component.Recognizer, null, true, false);
        if (intent == null) {
            intent = IntentFactory.createOpenIntent(uri, fileExt);
        }

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SKIP_MODULE_INITIAL_SCREEN", true);
            intent.putExtra("extra_downloading_file", true);
            // setDataAndType replaces both fields, so the existing URI is passed back in to keep
            // it while the type is set from "fileMimeType".
            intent.setDataAndType(intent.getData(), arguments != null ? arguments.getString("fileMimeType") : null);
        }

        return intent;
    }

    @Override
    public final void onFinished(boolean result) {
        // A failed download opens nothing.
        if (!result)
            return;

        Intent i = getTapIntent();
        if (i != null) {
            ActivityHelper.startIntentFromApp(i);
        }
    }

    public final String formatTitle(int formatId, int backupId) {
        String fileName = getFileTitle();
        // For example, a title of "report.pdf" is inserted into the formatId string; with no title
        // the plain backupId string is used instead.
        if (fileName == null)
            return BaseApplication.get().getString(backupId);

        String format = BaseApplication.get().getString(formatId);
        return String.format(format, fileName);
    }

    @Override
    public final String getFinishedTitle() {
        return formatTitle(R.string.file_downloaded2, R.string.file_downloaded);
    }

    @Override
    public final String getFailedTitle() {
        return formatTitle(R.string.file_downloading_failed2, R.string.file_downloading_failed);
    }

    @Override
    public final String getTickerText() {
        return formatTitle(R.string.file_downloading2, R.string.file_downloading);
    }

    @Override
    public final String getRunningTitle() {
        return formatTitle(R.string.file_downloading_title2, R.string.file_downloading_title);
    }
}
