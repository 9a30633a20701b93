/*
 * Lists a Google Drive location as FileEntry objects for a GoogleDriveClient. When the URI path
 * matches the account root, execute returns two fixed folder entries without calling the service;
 * otherwise it builds a list request for the folder id taken from the URI, follows page tokens
 * until none remain, and wraps every collected item in a GDriveAccountEntry tied to the account
 * and the requested URI.
 */
package app.accounts;

import android.net.Uri;

import com.google.api.client.util.DateTime;
import com.fenlerel.gdrive.GDriveAccountEntry;

import java.util.ArrayList;

import app.jalbevex.tasks.ClientOperation;
import app.gdrive.GoogleDriveClient;
import filesource.FileEntry;

public final class GDriveFolderLoader implements ClientOperation<GoogleDriveClient, FileEntry[]>
{
    public final Uri uri;

    public GDriveFolderLoader(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public FileEntry[] execute(GoogleDriveClient client) throws Throwable
    {
        Uri uri = this.uri;
        // Paths whose compareTo result lies between -1 and 1, including equal paths (0), take the
        // root branch.
        int compareTo = uri.getPath().compareTo(client.account.toUri().getPath());
        ArrayList<d5.b_2> cloudEntries;
        if (compareTo >= -1 && compareTo <= 1)
        {
            // The account root holds the virtual "My Drive" and "Shared with me" folders.
            d5.b_2.a_2 capabilities = new d5.b_2.a_2();
            capabilities.k();
            capabilities.l();
            // Both fixed entries share this one capabilities object, a zero size and a zero
            // timestamp; they differ only in the literal id and title strings passed to them.
            Long size = 0L;
            DateTime modifiedTime = new DateTime(false, 0L, null);
            d5.b_2 myDrive = new d5.b_2();
            myDrive.w("root");
            myDrive.x("application/vnd.google-apps.folder");
            myDrive.z("My Drive");
            myDrive.u(capabilities);
            myDrive.B(size);
            myDrive.y(modifiedTime);
            myDrive.v();
            d5.b_2 sharedWithMe = new d5.b_2();
            sharedWithMe.w("shared_with_me");
            sharedWithMe.x("application/vnd.google-apps.folder");
            sharedWithMe.z("Shared with me");
            sharedWithMe.u(capabilities);
            sharedWithMe.B(size);
            sharedWithMe.y(modifiedTime);
            sharedWithMe.v();
            cloudEntries = new ArrayList<>(2);
            cloudEntries.add(myDrive);
            cloudEntries.add(sharedWithMe);
        }
        else
        {
            c5.a_2 driveService = client.drive;
            c5.a_2.b_2.d_2 request = driveService.new b_2().b();
            // Requests nextPageToken alongside the listed file fields, so each page can point to
            // the next one.
            request.p("nextPageToken, files(id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey)");
            String folderId = com.android.billingclient.api.p_2.n(com.android.billingclient.api.p_2.l(uri));
            // The virtual 'shared_with_me' id, compared without regard to case, switches the query
            // from a parent filter to the sharedWithMe filter; both forms append baseQuery.
            if ("shared_with_me".equalsIgnoreCase(folderId))
            {
                request.u("sharedWithMe and " + GoogleDriveClient.baseQuery);
            }
            else
            {
                request.u("'" + folderId + "' in parents and " + GoogleDriveClient.baseQuery);
            }
            GoogleDriveClient.prepareListRequest(folderId, com.android.billingclient.api.p_2.r(uri), request);
            d5.c_2 page = request.f();
            // The items of the first page seed the list; later pages are appended in the order
            // they arrive.
            cloudEntries = new ArrayList<>(page.i());
            // follow the page tokens until the last page
            d5.c_2 nextPage;
            // A null or empty token ends the loop; each pass sets the token on the same request
            // object before fetching again.
            for (String pageToken = page.j(); pageToken != null && pageToken.length() > 0; pageToken = nextPage.j())
            {
                request.t(pageToken);
                nextPage = request.f();
                cloudEntries.addAll(nextPage.i());
            }
        }
        ArrayList<FileEntry> entries = new ArrayList<>();
        for (d5.b_2 cloudEntry : cloudEntries)
        {
            // Each entry keeps the listing URI, so every child is tied to the folder it was listed
            // from.
            entries.add(new GDriveAccountEntry(client.account, cloudEntry, uri));
        }
        FileEntry[] arr = new FileEntry[entries.size()];
        return entries.toArray(arr);
    }
}
