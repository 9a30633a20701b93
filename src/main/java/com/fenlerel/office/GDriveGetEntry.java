package com.fenlerel.office;

import android.net.Uri;

import app.filelist.search.CloudUriParser;

import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

/**
 * Fetches metadata for the single Drive item named by the last segment of uri.
 */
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
        String id = CloudUriParser.getKeyBetweenStars(CloudUriParser.getLastSegmentDecoded(uri));
        // With no key between stars in the last segment, no request is made and null is returned.
        if (id != null)
        {
            String suffix = CloudUriParser.getSuffixAfterSecondStar(uri);
            y4.b_2 request = repo.driveService.new b_2().a(id);
            request.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey, trashed");
            z4.b_2 gf = ((y4.a_2.b_2.c_2) DriveFileRepository.prepareRequest(id, suffix, request)).c();
            // When gf.n() is true, null is returned. Otherwise the entry's parent comes from uri,
            // not from the response.
            if (!gf.n())
                res = new GDriveAccountEntry(repo.account, gf, UriOps.getParentUri(uri));
            }
        return res;
    }
}
