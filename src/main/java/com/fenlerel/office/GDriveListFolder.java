/*
 * Lists the children of the Drive location named by uri and returns them as a FileEntry array of
 * GDriveAccountEntry objects, each with uri as its parent. At the account root it makes no request
 * and returns two fixed folders, My Drive and Shared with me. Elsewhere it queries Drive for the
 * non-trashed children of the folder id, or for shared items, and follows page tokens until none
 * remain.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.android.billingclient.api.p_2;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import com.google.api.client.util.DateTime;
import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.gdrive.GDriveAccountEntry;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

import java.util.ArrayList;
import java.util.List;

public class GDriveListFolder implements AccountOperation
{
    public final Uri uri;

    public GDriveListFolder(AccountMethods ams, Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        DriveFileRepository repo = (DriveFileRepository) api;
        ArrayList<com.google.api.services.drive.model.File> list;
        // String.compareTo gives the length difference when one path is a prefix of the other. So
        // -1..1 accepts the account path itself, or that path with one extra trailing character
        // such as a slash.
        int comp = uri.getPath().compareTo(repo.account.toUri().getPath());
        if (comp >= -1 && comp <= 1) // root
        {
            // The fixed ids 'root' and 'shared_with_me' come back in later uris: 'shared_with_me'
            // selects the sharedWithMe query below, and 'root' is used as a parent id in the
            // in-parents query.
            com.google.api.services.drive.model.File myDrive = new com.google.api.services.drive.model.File();
            String myDrivePath = "root";
            myDrive.setId(myDrivePath);
            myDrive.setMimeType("application/vnd.google-apps.folder");
            myDrive.setName("My Drive");
            com.google.api.services.drive.model.File.Capabilities gdc = new com.google.api.services.drive.model.File.Capabilities();
            // Both folders are non-editable and non-renamable, with zero size, an epoch
            // modification time and an empty description, so every field the entry reads is set.
            gdc.setCanEdit(false);
            gdc.setCanRename(false);
            myDrive.setCapabilities(gdc);
            myDrive.setSize(0L);
            myDrive.setModifiedTime(new DateTime(false, 0L, null));
            myDrive.setDescription("");

            com.google.api.services.drive.model.File sharedWithMe = new com.google.api.services.drive.model.File();
            String sharedWithMePath = "shared_with_me";
            sharedWithMe.setId(sharedWithMePath);
            sharedWithMe.setMimeType("application/vnd.google-apps.folder");
            sharedWithMe.setName("Shared with me");
            com.google.api.services.drive.model.File.Capabilities gdc2 = new com.google.api.services.drive.model.File.Capabilities();
            gdc2.setCanEdit(false);
            gdc2.setCanRename(false);
            sharedWithMe.setCapabilities(gdc2);
            sharedWithMe.setSize(0L);
            sharedWithMe.setModifiedTime(new DateTime(false, 0L, null));
            sharedWithMe.setDescription("");

            list = new ArrayList<com.google.api.services.drive.model.File>(2);
            list.add(myDrive);
            list.add(sharedWithMe);
        }
        else
        {
            Drive.Files.List request = repo.driveService.files().list();
            request.setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename, canDelete), fileExtension, ownedByMe, thumbnailLink, resourceKey)");
            String id = p_2.n(p_2.l(uri));
            // The match ignores case, so 'SHARED_WITH_ME' also selects the shared query.
            if ("shared_with_me".equalsIgnoreCase(id))
                request.setQ("sharedWithMe and " + DriveFileRepository.TRASHED_FILTER);
            else
                request.setQ("'" + id + "' in parents and " + DriveFileRepository.TRASHED_FILTER);
            String suffix = p_2.r(uri);
            // The returned request is reassigned so the paging loop below reissues this same
            // configured request.
            request = DriveFileRepository.applyResourceKey(id, suffix, request);

            FileList result = request.execute();
            List<com.google.api.services.drive.model.File> files = result.getFiles();
            list = new ArrayList<com.google.api.services.drive.model.File>(files);
            String nextToken = result.getNextPageToken();
            // Each round sets the next token and runs the request again. A null or empty token
            // ends paging, so a single-page folder costs exactly one call.
            while (nextToken != null && nextToken.length() > 0)
            {
                request.setPageToken(nextToken);
                result = request.execute();
                nextToken = result.getNextPageToken();
                list.addAll(result.getFiles());
            }
        }
        List<GDriveAccountEntry> entries = new ArrayList<GDriveAccountEntry>();
        for (com.google.api.services.drive.model.File f : list)
            entries.add(new GDriveAccountEntry(repo.account, f, uri));
        return entries.toArray(new FileEntry[entries.size()]);
    }
}
