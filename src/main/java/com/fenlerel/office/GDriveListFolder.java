package com.fenlerel.office;

import android.net.Uri;

import app.filelist.search.CloudUriParser;

import com.google.api.client.util.DateTime;
import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.gdrive.GDriveAccountEntry;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the children of a Drive folder. The account root is shown instead as two fixed folders,
 * "My Drive" and "Shared with me", with no request made.
 */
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
        ArrayList<z4.b_2> list;
        // A compareTo result from -1 to 1 counts as the root. This also covers paths that differ
        // only by one extra trailing character. Example: "/acc" compared with "/acc/" gives -1.
        int comp = uri.getPath().compareTo(repo.account.toUri().getPath());
        if (comp >= -1 && comp <= 1) // root
        {
            z4.b_2 myDrive = new z4.b_2();
            // "root" and "shared_with_me" are the ids later read back from child uris.
            // "shared_with_me" is matched below to switch to the sharedWithMe query.
            String myDrivePath = "root";
            myDrive.q(myDrivePath);
            myDrive.r("application/vnd.google-apps.folder");
            myDrive.t("My Drive");
            z4.b_2.a_2 gdc = new z4.b_2.a_2();
            gdc.e(false);
            gdc.f(false);
            myDrive.o(gdc);
            myDrive.v(0L);
            // The placeholder entries carry the epoch (0 ms) as their time.
            myDrive.s(new DateTime(false, 0L, null));
            myDrive.p("");

            z4.b_2 sharedWithMe = new z4.b_2();
            String sharedWithMePath = "shared_with_me";
            sharedWithMe.q(sharedWithMePath);
            sharedWithMe.r("application/vnd.google-apps.folder");
            sharedWithMe.t("Shared with me");
            z4.b_2.a_2 gdc2 = new z4.b_2.a_2();
            gdc2.e(false);
            gdc2.f(false);
            sharedWithMe.o(gdc2);
            sharedWithMe.v(0L);
            sharedWithMe.s(new DateTime(false, 0L, null));
            sharedWithMe.p("");

            list = new ArrayList<z4.b_2>(2);
            list.add(myDrive);
            list.add(sharedWithMe);
        }
        else
        {
            y4.a_2.b_2.d_2 request = repo.driveService.new b_2().b();
            request.m("nextPageToken, files(id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey)");
            String id = CloudUriParser.getKeyBetweenStars(CloudUriParser.getLastSegmentDecoded(uri));
            // "shared_with_me" is matched ignoring case and queries shared items instead of
            // children of a parent. Both queries add TRASHED_FILTER.
            if ("shared_with_me".equalsIgnoreCase(id))
                request.p("sharedWithMe and " + DriveFileRepository.TRASHED_FILTER);
            else
                request.p("'" + id + "' in parents and " + DriveFileRepository.TRASHED_FILTER);
            String suffix = CloudUriParser.getSuffixAfterSecondStar(uri);
            request = DriveFileRepository.prepareRequest(id, suffix, request);

            z4.c_2 result = request.c();
            List<z4.b_2> files = result.c();
            list = new ArrayList<z4.b_2>(files);
            String nextToken = result.d();
            // The same request is reused with each nextPageToken until the token is null or empty.
            // Results are appended in page order.
            while (nextToken != null && nextToken.length() > 0)
            {
                request.o(nextToken);
                result = request.c();
                nextToken = result.d();
                list.addAll(result.c());
            }
        }
        List<GDriveAccountEntry> entries = new ArrayList<GDriveAccountEntry>();
        // Every entry gets the listed folder's uri as its parent.
        for (z4.b_2 f : list)
            entries.add(new GDriveAccountEntry(repo.account, f, uri));
        return entries.toArray(new FileEntry[entries.size()]);
    }
}
