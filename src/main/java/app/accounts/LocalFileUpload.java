/*
 * Uploads a local file to Google Drive and returns that file's URI. It either overwrites the file
 * the URI points to or creates a new one beside it. Names, ids and resource keys come from the URI
 * and from the URI with its last segment cut off. When the URI yields an id, the existing file's
 * MIME type is fetched first. With no id, the type is guessed from the name's extension, and the
 * returned URI is built from the parent and the new entry.
 */
package app.accounts;

import android.net.Uri;

import app.api.client.DriveClient;
import app.cloud.model.CloudEntry;
import app.gdrive.GoogleDriveClient;
import app.jalbevex.tasks.ClientOperation;
import app.upload.StreamUploadSource;
import app.util.FileUtils2;
import app.util2.MimeTypes;
import com.android.billingclient.api.p_2;
import com.fenlerel.io.ProgressNotificationInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class LocalFileUpload implements ClientOperation<GoogleDriveClient, Uri> {

    public final File file;
    public final Uri uri;
    public final ProgressNotificationInputStream.ProgressListener progress;

    public LocalFileUpload(File file, Uri uri, ProgressNotificationInputStream.ProgressListener progress) {
        this.file = file;
        this.uri = uri;
        this.progress = progress;
    }

    @Override
    public Uri execute(GoogleDriveClient client) throws Throwable {
        String lastSegment = p_2.l(uri);
        int idx = lastSegment.indexOf('*');
        // Text before the first '*' is the file name; a segment without '*' is used whole.
        String name = (idx >= 0) ? lastSegment.substring(0, idx) : lastSegment;
        String id = p_2.n(p_2.l(uri));
        String resourceKey = p_2.r(uri);
        // The parent is the URI string up to its last '/', so the parent's id and resource key are
        // read from that shorter URI.
        String parentId = p_2.o(Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf('/'))));
        String resourceKeyParent = p_2.r(Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf('/'))));
        String mimeType = null;

        // No id means a new file, so the MIME type can only come from the extension.
        if (id == null) {
            mimeType = MimeTypes.getMimeTypeOrDefault(FileUtils2.getExtension(name));
        } else {
            DriveClient.FilesRequestBuilder.FilesGetRequest getRequest = client.service.new FilesRequestBuilder().forId(id);
            getRequest.fields("name, mimeType");
            CloudEntry cloudEntry = GoogleDriveClient.applyResourceKey(id, resourceKey, getRequest).execute();
            mimeType = cloudEntry.getMimeType();
            // If Drive reports no MIME type, the extension is used, as for a new file.
            if (mimeType == null) {
                mimeType = MimeTypes.getMimeTypeOrDefault(FileUtils2.getExtension(name));
            } else {
                // Google documents are uploaded with the type they are exported to
                String exportMimeType = GoogleDriveClient.MIME_EXPORT_MAP.get(mimeType);
                mimeType = exportMimeType != null ? exportMimeType : mimeType;
            }
        }

        InputStream inputStream = new FileInputStream(file);
        if (progress != null) {
            inputStream = new ProgressNotificationInputStream(inputStream, progress);
        }

        StreamUploadSource uploadSource = new StreamUploadSource(mimeType, inputStream);
        // The size is taken from the file before uploading and is passed with the stream in the
        // upload source.
        uploadSource.size = file.length();

        CloudEntry entry = client.uploadOrCreateFile(uploadSource, id, resourceKey, name, mimeType, parentId, resourceKeyParent, progress);

        // A new file gets a URI built from the parent and the created entry. An existing file
        // keeps the URI it was given.
        if (id == null) {
            String path = uri.toString();
            return GoogleDriveClient.buildIdPath(Uri.parse(path.substring(0, path.lastIndexOf('/'))), entry);
        }
        return uri;
    }
}
