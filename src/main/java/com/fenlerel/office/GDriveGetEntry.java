/*
 * Looks up the single Drive file named by uri through the repository given to call and wraps it as
 * a GDriveAccountEntry. It returns null when the uri yields no id.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.android.billingclient.api.p_2;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

public class GDriveGetEntry implements AccountOperation
{
    public final Uri uri;

    public GDriveGetEntry(AccountMethods ams, Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        GDriveAccountEntry res = null;
        DriveFileRepository repo = (DriveFileRepository) api;
        String id = p_2.n(p_2.l(uri));
        // A null id skips the request altogether and leaves res null.
        if (id != null)
        {
            String suffix = p_2.r(uri);
            Drive.Files.Get request = repo.driveService.files().get(id);
            // trashed is requested only for the check below, because Drive returns just the fields
            // that are named.
            request.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey, trashed");
            com.google.api.services.drive.model.File gf = DriveFileRepository.applyResourceKey(id, suffix, request).execute();
            // A trashed file gives null. Otherwise the entry's parent comes from uri, not from the
            // response.
            if (!Boolean.TRUE.equals(gf.getTrashed()))
                res = new GDriveAccountEntry(repo.account, gf, UriOps.getParentUri(uri));
            }
        return res;
    }
}
