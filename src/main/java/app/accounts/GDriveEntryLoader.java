/*
 * Fetches a single Google Drive file's metadata through the client's drive service and wraps it,
 * with the client's account and the uri's parent, as an account entry. The file id and the
 * resource key both come from the uri. When no id is derived, or the fetched file is trashed, the
 * result is null and no entry is built.
 */
package app.accounts;

import android.net.Uri;

import app.gdrive.GoogleDriveClient;
import app.jalbevex.tasks.ClientOperation;
import com.android.billingclient.api.p_2;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.libfilemng.UriOps;
import driveapi.DriveService;
import drivemodel.CloudEntry;

/**
 * Loads the Google Drive entry for the uri; null when the uri has no file id or the file is trashed.
 */
public class GDriveEntryLoader implements ClientOperation<GDriveAccountEntry, GoogleDriveClient> {

    private final Uri uri;

    public GDriveEntryLoader(Uri uri) {
        this.uri = uri;
    }

    @Override
    public GDriveAccountEntry execute(GoogleDriveClient gDriveClient) throws Throwable {
        String fileId = p_2.n(p_2.l(uri));
        GDriveAccountEntry entry = null;
        if (fileId != null) {
            String resourceKey = p_2.r(uri);
            DriveService drive = gDriveClient.drive;
            DriveService.FileRequests.GetRequest request = drive.new FileRequests().get(fileId);
            // The field list has to include trashed, because the check below reads it from the
            // response.
            request.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey, trashed");
            CloudEntry file = GoogleDriveClient.prepareRequest(fileId, resourceKey, request).execute();
            if (!file.isTrashed()) {
                entry = new GDriveAccountEntry(gDriveClient.account, file, UriOps.getParent(uri));
            }
        }
        return entry;
    }
}
