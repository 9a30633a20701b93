/*
 * Uploads a local file to OneDrive as a child of the target URI's parent through the client's
 * uploadLargeFile, and returns the URI built for the created item. The file is streamed, wrapped
 * for progress reporting when a listener is given, and closed in the finally block.
 */
package app.accounts;

import android.net.Uri;

import accounts.UriUtils;
import app.onedrive.OneDriveItemUploader;
import app.onedrive.remote.RemoteItem;
import app.jalbevex.tasks.ClientOperation;
import app.util.IoUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.io.ProgressNotificationInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileStreamUpload implements ClientOperation<OneDriveItemUploader, Uri> {

    public final Uri uri;
    public final File file;
    public final ProgressNotificationInputStream.ProgressListener progress;

    public FileStreamUpload(Uri uri, File file,
                            ProgressNotificationInputStream.ProgressListener progress) {

        this.uri = uri;
        this.file = file;
        this.progress = progress;
    }

    @Override
    public Uri execute(OneDriveItemUploader client) throws Throwable {

        Uri uri = this.uri;
        File file = this.file;
        ProgressNotificationInputStream.ProgressListener progressListener = this.progress;

        // A URI with no parent has nowhere to upload to. The assertion flags it before the
        // IllegalArgumentException is thrown.
        Uri parentUri = UriUtils.getParentUri(uri);
        if (parentUri == null) {
            Debug.assertNow();
            throw new IllegalArgumentException();
        }

        long size = file.length();
        // The size is passed on as an int, so files over Integer.MAX_VALUE bytes are refused with
        // IOException before any stream is opened.
        if (size > Integer.MAX_VALUE) {
            throw new IOException();
        }

        InputStream stream = null;
        final RemoteItem remoteItem;
        try {
            stream = new FileInputStream(file);
            if (null != progressListener) {
                stream = new ProgressNotificationInputStream(stream, progressListener);
            }

            String path = uri.getLastPathSegment();

            // The name is the last path segment cut at the first '*'. For example, report.docx*123
            // becomes report.docx, and a segment without '*' is used whole.
            int index = path.indexOf('*');
            if (index >= 0) {
                path = path.substring(0, index);
            }

            remoteItem = client.uploadLargeFile(parentUri, path, stream, (int) size);
        } finally {
            IoUtils.closeIfNotNull(stream);
        }
        return OneDriveItemUploader.buildItemUri(client.account, parentUri, remoteItem);
    }
}
