package com.fenlerel.office;

import android.net.Uri;

import app.filelist.search.CloudUriParser;

import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

import java.util.Collections;

/**
 * Creates a Drive folder called name inside the folder at uri and returns its entry.
 */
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
        z4.b_2 file = new z4.b_2();
        file.t(name);
        file.r("application/vnd.google-apps.folder");
        String id = CloudUriParser.getKeyBetweenStars(CloudUriParser.getLastSegmentDecoded(uri));
        String suffix = null;
        // For "root", no parent is set and suffix stays null. Any other id becomes the single
        // parent, with its suffix used for the request.
        if (!"root".equals(id))
        {
            suffix = CloudUriParser.getSuffixAfterSecondStar(uri);
            file.u(Collections.singletonList(id));
        }
        y4.b_2 request = repo.driveService.new b_2().new a_3(file);
        request.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        z4.b_2 gf = ((y4.a_2.b_2.a_3) DriveFileRepository.prepareRequest(id, suffix, request)).c();
        // The returned entry's parent is the uri of the folder it was created in.
        return new GDriveAccountEntry(repo.account, gf, uri);
    }
}
