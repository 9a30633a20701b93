/*
 * Uploads a stream to Google Drive as a ClientOperation against a GoogleDriveClient and wraps the
 * resulting CloudEntry as a GDriveAccountEntry for the client's account. The constructor captures
 * the stream, parent id, name, size and uri. execute derives the parent folder and last path from
 * the uri, picks a file-backed or stream-backed upload source depending on whether the size is
 * known, and then calls uploadOrCreateFile.
 */
package app.accounts;

import android.net.Uri;

import com.android.billingclient.api.p_2;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.gdrive.GDriveAccountEntry;

import app.gdrive.GoogleDriveClient;
import app.jalbevex.tasks.ClientOperation;
import app.util.IoUtils;
import app.util2.MimeTypes;
import d5.CloudEntry;
import v4.FileUploadSource;
import v4.StreamUploadSource;
import v4.UploadSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class GDriveStreamUpload implements ClientOperation<GDriveAccountEntry, GoogleDriveClient> {

    public final InputStream content;
    public final String parentId;
    public final String fileName;
    /**
     * A value of -1 marks an unknown length and sends execute down the cache-file path.
     */
    public final long size;
    public final Uri uri;

    public GDriveStreamUpload(InputStream content, String parentId, String fileName, long size, Uri uri) {
        this.content = content;
        this.parentId = parentId;
        this.fileName = fileName;
        this.size = size;
        this.uri = uri;
    }

    @Override
    public GDriveAccountEntry execute(GoogleDriveClient client) throws Throwable {
        String parentFolderId = p_2.n(p_2.l(uri));

        String lastPath = p_2.r(uri);
        // A null folder id derived from the uri falls back to Drive's root alias.
        if (parentFolderId == null) {
            parentFolderId = "root";
        }

        UploadSource uploadSource;
        if (size == -1) {
            // The size is unknown, so the stream is buffered into a cache file and uploaded from there
            File cacheFile = new File(BaseApplication.get().getCacheDir(), "gdriveStream." + MimeTypes.getExtensionForMimeType(fileName));
            // Only the cache output stream is closed here, even when the copy throws; this method
            // does not close content.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                IoUtils.copy(content, fos);
            } finally {
                IoUtils.closeQuietly(fos);
            }
            uploadSource = new FileUploadSource(fileName, cacheFile);
        } else {
            // The caller's size becomes the source length, and content is passed on without a
            // local copy.
            StreamUploadSource source = new StreamUploadSource(fileName, content);
            source.length = size;
            uploadSource = source;
        }

        CloudEntry dbEntry = client.uploadOrCreateFile(
                uploadSource,
                null,
                null,
                parentId,
                fileName,
                parentFolderId,
                lastPath,
                null
        );
        // Returns null, not an account entry, when the client produces no CloudEntry.
        return dbEntry != null ? new GDriveAccountEntry(client.account, dbEntry, uri) : null;
    }
}
