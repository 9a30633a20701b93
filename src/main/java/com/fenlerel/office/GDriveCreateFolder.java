/*
 * Creates a Drive folder called name under the folder identified by uri, using the
 * DriveFileRepository handed to call. The created file comes back as a GDriveAccountEntry whose
 * parent is uri.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.android.billingclient.api.p_2;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

import java.util.Collections;

public class GDriveCreateFolder implements AccountOperation
{
    public final Uri uri;
    public final String name;

    public GDriveCreateFolder(AccountMethods ams, Uri uri, String name)
    {
        this.uri = uri;
        this.name = name;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        DriveFileRepository repo = (DriveFileRepository) api;
        com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
        file.setName(name);
        file.setMimeType("application/vnd.google-apps.folder");
        String id = p_2.n(p_2.l(uri));
        String suffix = null;
        // For the id 'root' no parent is set, so Drive places the folder at the top of My Drive,
        // and no resource-key suffix is applied.
        if (!"root".equals(id))
        {
            suffix = p_2.r(uri);
            file.setParents(Collections.singletonList(id));
        }
        Drive.Files.Create request = repo.driveService.files().create(file);
        // The returned file carries only these fields, and the entry is built from them.
        request.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        com.google.api.services.drive.model.File gf = DriveFileRepository.applyResourceKey(id, suffix, request).execute();
        return new GDriveAccountEntry(repo.account, gf, uri);
    }
}
