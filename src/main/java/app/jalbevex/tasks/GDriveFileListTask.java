/*
 * Lists every Drive file that matches any of the given MIME types or file extensions and is not
 * excluded by the trashed-file condition. It builds one query from the two conditions joined with
 * "or", wraps it in parentheses and adds the TRASHED_QUERY with "and". It then requests a fixed
 * field set in pages of up to 1000. Each returned file becomes an entry tied to the client's
 * account and URI, and entries reporting themselves hidden are left out.
 */
package app.jalbevex.tasks;

import android.net.Uri;

import com.fenlerel.gdrive.GDriveAccountEntry;

import app.api.client.DriveClient;
import app.gdrive.GoogleDriveClient;
import app.util2.DriveQuery;

import model.CloudEntry;
import model.FilePage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public final class GDriveFileListTask
                implements ClientOperation<ArrayList<GDriveAccountEntry>, GoogleDriveClient> {
    //<editor-fold desc="Instance fields">
    public final Set<String> mimeTypes, fileExtensions;
    //</editor-fold>

    //<editor-fold desc="ClientOperation implementation">
    @Override
    public ArrayList<GDriveAccountEntry> execute(final GoogleDriveClient client) throws IOException {
        // The mime type and file extension conditions are combined with "or".
        String query = "or";

        String queryMimes = null;
        if (mimeTypes != null)
            queryMimes = DriveQuery.anyOf("mimeType contains", mimeTypes);
        String queryExtensions = DriveQuery.anyOf("fileExtension =", fileExtensions);

        String queryCombined = DriveQuery.combine(query, queryMimes, queryExtensions);
        ArrayList<GDriveAccountEntry> ret = new ArrayList<GDriveAccountEntry>();

        DriveClient.FileRequests driveService = client.service.new FileRequests();
        DriveClient.FileRequests.ListRequest files = driveService.list();

        files.setQuery("(" + queryCombined + ") and " + GoogleDriveClient.TRASHED_QUERY);

        // Only these fields come back for each file, so entry code reading any other property will
        // see it unset.
        files.setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size," +
                " description, capabilities(canEdit, canRename)," +
                " fileExtension, ownedByMe, thumbnailLink, resourceKey, parents)");
        files.setPageSize(1000);
        
        FilePage driveFiles = files.execute();

        String pageToken;
        // The do-while processes the first page even when it is empty; the loop ends once a page
        // reports no next-page token.
        do {
            for (CloudEntry file : driveFiles.getFiles()) {
                // The account URI is read once for every file and passed into each entry.
                Uri uri = client.account.toUri();
                GDriveAccountEntry entry = new GDriveAccountEntry(client.account, file, uri);
                if (!entry.isHidden())
                    ret.add(entry);
            }

            pageToken = driveFiles.getNextPageToken();
            files.setPageToken(pageToken);
            driveFiles = files.execute();
        } while (pageToken != null);

        return ret;
    }
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public GDriveFileListTask(final Set<String> mimeTypes, final Set<String> fileExtensions) {
        this.mimeTypes = mimeTypes;
        this.fileExtensions = fileExtensions;
    }
    //</editor-fold>
}
