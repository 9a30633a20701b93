/*
 * Creates a Google Drive folder named folderName under the location given by the URI and returns
 * it as a GDriveAccountEntry. It builds a CloudEntry with the Drive folder MIME type and sets the
 * parent unless the id derived from the URI is root. It then runs a files create request with a
 * fixed field list.
 */
package app.accounts;

import android.net.Uri;

import app.api.client.DriveClient;
import app.api.client.GoogleClientRequest;
import app.cloud.model.CloudEntry;
import app.gdrive.GoogleDriveClient;
import app.jalbevex.tasks.ClientOperation;
import com.android.billingclient.api.p_2;
import com.fenlerel.gdrive.GDriveAccountEntry;

import java.util.Collections;

public final class GoogleDriveFolderTask implements ClientOperation<GoogleDriveClient, GDriveAccountEntry> {

    public final Uri uri;
    public final String folderName;

    public GoogleDriveFolderTask(Uri uri, String folderName) {
        this.uri = uri;
        this.folderName = folderName;
    }

    @Override
    public GDriveAccountEntry execute(GoogleDriveClient client) throws Throwable {

        Uri uri = this.uri;
        String folderName = this.folderName;

        CloudEntry cloudEntry = new CloudEntry();
        cloudEntry.setName(folderName);
        cloudEntry.setMimeType("application/vnd.google-apps.folder");

        String id = p_2.n(p_2.l(uri));

        String resourceKey = null;
        // For root, neither a parent nor a resource key is set, so the folder is created without
        // an explicit parent.
        if (!"root".equals(id)) {
            resourceKey = p_2.r(uri);
            cloudEntry.setParents(Collections.singletonList(id));
        }

        // The response is limited to these fields, so the returned CloudEntry carries only them.
        final String fields = "id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, " +
                "canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey";

        final DriveClient.FilesRequestBuilder files = client.service.new FilesRequestBuilder();
        final GoogleClientRequest createRequest = files.new FilesCreateRequest(cloudEntry);
        createRequest.setFields(fields);

        // applyResourceKey receives the parent id and its key, which is null for root. The request
        // it returns is cast back so it can be executed.
        cloudEntry = ((DriveClient.FilesRequestBuilder.FilesCreateRequest)
                GoogleDriveClient.applyResourceKey(id, resourceKey, createRequest)).execute();

        return new GDriveAccountEntry(client.account, cloudEntry, uri);
    }
}
