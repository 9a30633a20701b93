/*
 * Uploads a local file to the OneDrive folder that is the parent of the target URI, optionally
 * reporting read progress, and returns the URI of the stored item. The client is supplied to
 * execute, and the file stream is opened and closed within that one call.
 */
package app.accounts;

import android.net.Uri;

import app.jalbevex.tasks.ClientOperation;
import app.onedrive.OneDriveGraphClient;

import accounts.UriUtils;

import com.microsoft.graph.models.BaseItem;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.AccountMethods;
import app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class GraphFileUpload implements ClientOperation {
    public final Uri uri;
    public final File file;
    public final ProgressNotificationInputStream.ProgressListener progressListener;

    public GraphFileUpload(Uri uri2, File file2, ProgressNotificationInputStream.ProgressListener progressListener2) {
        this.uri = uri2;
        this.file = file2;
        this.progressListener = progressListener2;
    }

    @Override
    public final Object execute(Object obj) throws IOException {
        Uri uri2 = this.uri;
        File file2 = this.file;
        ProgressNotificationInputStream.ProgressListener progressListener2 = this.progressListener;
        OneDriveGraphClient client = (OneDriveGraphClient) obj;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(client);
        Uri parentUri = UriUtils.getParentUri(uri2);
        // A URI with no parent has no folder to upload into, so the assertion failure is thrown
        // and the file is never read.
        if (parentUri != null) {
            long length = file2.length();
            // The upload size has to fit in an int
            if (length <= 2147483647L) {
                InputStream stream = null;
                try {
                    FileInputStream fileInputStream = new FileInputStream(file2);
                    stream = fileInputStream;
                    // Progress is reported by wrapping the file stream, so the listener sees bytes
                    // as the upload reads them.
                    if (progressListener2 != null) {
                        stream = new ProgressNotificationInputStream(fileInputStream, progressListener2);
                    }
                    BaseItem item = client.uploadFile(parentUri, uri2.getLastPathSegment(), stream, length);
                    // The result uses the name the server returned. For a target .../Docs/a.txt,
                    // the item is sent as a.txt to .../Docs, and the returned URI is .../Docs with
                    // item.name appended.
                    return parentUri.buildUpon().appendPath(item.name).build();
                } finally {
                    // Closes the outermost stream that was opened, even when the upload throws.
                    IoUtils.closeIfNotNull(stream);
                }
            } else {
                throw new IOException();
            }
        } else {
            throw Debug.assertFailed();
        }
    }
}
