/*
 * Copies the content behind a uri into a file in a target directory as a background task with a
 * progress dialog, then opens the copy with a viewer. doWork takes the uri, MIME type and
 * destination from its three string parameters, reads the size and display name from the content
 * resolver, and streams the bytes. onPostExecute runs afterwards and opens the file only if doWork
 * left downloadedFile set. Cancellation is reported to the owning DownloadApkActivity, while a
 * failure just leaves no file to open.
 */
package com.fenlerel.libfilemng;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import account.ui.ConnectResultCallback;
import app.accounts.IntentFactory;
import app.util.IntentHelper;
import app.util.IoUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ProgressDialogTask;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a file from a content uri into a local folder and opens the copy.
 */
public final class DownloadApkTask extends ProgressDialogTask {
    /**
     * Request code sent with the open intent, both on the direct attempt and on the chooser
     * fallback.
     */
    public static final int REQUEST_CODE = 0;

    public DownloadApkActivity activity;
    public String mimeType;
    public String destinationDir;
    /**
     * Set in doWork to the target file and reset to null when the copy fails; onPostExecute treats
     * a non-null value as the signal to open the file.
     */
    public File downloadedFile;
    public Uri sourceUri;

    public DownloadApkTask(DownloadApkActivity activity) {
        super(R.string.download_button, R.string.downloading_online_document);
        this.activity = activity;
    }

    @Override
    public final Object doWork(Object... params) {
        // Fallback name, kept when the query returns no row.
        String name = "test.apk";
        long contentLength;
        // The task is started raw, so the three strings arrive in an Object array.
        String[] bundle = {(String) params[0], (String) params[1], (String) params[2]};

        sourceUri = (Uri.parse(bundle[0]));
        mimeType = bundle[1];
        destinationDir = bundle[2];

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            String[] projections = {MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME};
            Cursor cursor = BaseApplication.get().getContentResolver().query(sourceUri,
                    projections, null, null, null);
            // A query with no row leaves contentLength at -1, which later selects indeterminate
            // progress.
            if (cursor.moveToFirst()) {
                contentLength = cursor.getLong(cursor.getColumnIndex(projections[0]));
                name = cursor.getString(cursor.getColumnIndex(projections[1]));
            } else {
                contentLength = -1;
            }

            cursor.close();

            // Replaces the resource-based message with text formatted with the file name;
            // messageRes is cleared alongside, so only the formatted text stays set.
            message = BaseApplication.get().getString(R.string.downloading_online_document, name);
            messageRes = 0;
            showIndeterminateProgress();
            inputStream = BaseApplication.get().getContentResolver().openInputStream(sourceUri);

            // A known size, for example 1,048,576 bytes, switches the dialog to byte progress;
            // zero or the -1 fallback keeps it indeterminate.
            if (contentLength > 0) {
                showBytesProgress(contentLength);
            } else {
                showIndeterminateProgress();
            }

            // The name comes from the content provider, so it is resolved inside destinationDir
            // and rejected if it would land outside it.
            downloadedFile = resolveInDir(destinationDir, name);
            fileOutputStream = new FileOutputStream(downloadedFile);

            int read;
            byte[] buffer = new byte[4096];
            int progress = 0;
            // Copies in 4 KB chunks and stops early once the task is cancelled; progress is the
            // running byte total, published only when the size is known.
            while ((read = inputStream.read(buffer)) != -1 && !isCancelled()) {
                fileOutputStream.write(buffer, 0, read);
                progress += read;
                if (contentLength > 0) {
                    publishProgressValue(progress);
                }
            }
        } catch (Exception e) {
            // any failure just ends the copy and drops the partial file
            if (downloadedFile != null) {
                downloadedFile.delete();
                downloadedFile = null;
            }
        } finally {
            // Both streams are closed whether the copy finished, failed or was cancelled; either
            // may still be null if an earlier step threw.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(fileOutputStream);
            try {
                if (isCancelled()) {
                    activity.onDownloadCancelled();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds dir/name and requires its canonical path to start with the canonical directory plus a
     * trailing separator. With dir /data/files, a.apk gives /data/files/a.apk and passes, while
     * ../x.apk becomes /data/x.apk and throws IOException; the added separator also stops
     * /data/files2/x from matching /data/files. A null dir is compared as the empty path.
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        File target = new File(dir, name);
        String basePath = new File(dir == null ? "" : dir).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    @Override
    public final void onPostExecute(Object result) {
        // Marks the activity's download as finished before any open attempt, whether or not a file
        // was written.
        super.onPostExecute(null);
        activity.downloadFinished = true;
        // Opens the copy only when it was written completely. Below SDK 24 the file uri is opened
        // directly; later versions resolve it through UriOps first.
        if (downloadedFile != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                openFile(Uri.fromFile(downloadedFile));
            } else {
                UriOps.getEntryAsync(Uri.fromFile(downloadedFile), null, new ConnectResultCallback(this, 2), null);
            }
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        activity.onDownloadCancelled();
    }

    /**
     * Tries the direct open intent first; if no activity handles it, starts a system chooser for
     * the same intent through a helper, with the same request code.
     */
    public final void openFile(@NonNull Uri uri) {
        Intent openIntent = IntentFactory.createOpenIntent(uri, mimeType);
        try {
            activity.startActivityForResult(openIntent, REQUEST_CODE);
            return;
        } catch (ActivityNotFoundException e) {
            Intent chooserIntent = Intent.createChooser(openIntent, null);
            IntentHelper.startActivityForResultSafe(activity, chooserIntent, REQUEST_CODE);
        }
    }
}
