/*
 * Lists a Dropbox folder through the client given to call, following the continuation cursor until
 * no pages remain. The entries that still exist are returned as a FileEntry array tied to the
 * account.
 */
package com.fenlerel.office;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.fenlerel.dropbox.DropboxListEntry;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;

import java.util.ArrayList;

public class DropboxListFolder implements AccountOperation
{
    public final String folderId;
    public final DropBoxAcc2 account;

    public DropboxListFolder(AccountMethods ams, String folderId, DropBoxAcc2 account)
    {
        this.folderId = folderId;
        this.account = account;
    }

    @Override
    public Object call(Object api) throws Throwable
	{
	    DbxClientV2 client = (DbxClientV2) api;
        ArrayList<FileEntry> entries = new ArrayList();
        ListFolderResult lfr = client.files().listFolder(folderId);
        while (true)
        {
            // DeletedMetadata items are dropped, so the array holds only live files and folders.
            for (Metadata md : lfr.getEntries())
                if (!(md instanceof DeletedMetadata))
                    entries.add(new DropboxListEntry(md, account));
            if (!lfr.getHasMore())
                break;

            // Each page's cursor fetches the next page. An empty folder gives one page with no
            // entries, and the result is an empty array.
            lfr = client.files().listFolderContinue(lfr.getCursor());
        }
        return entries.toArray(new FileEntry[entries.size()]);
    }
}
