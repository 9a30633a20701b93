/*
 * Lists one Dropbox folder for an account and turns each live entry into a DropboxListEntry,
 * returned as a FileEntry array. execute reads the first page with listFolder and then keeps
 * calling listFolderContinue with the latest cursor until a result reports no more entries.
 */
package app.accounts;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeletedMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;

import java.util.ArrayList;

import app.jalbevex.tasks.ClientOperation;
import filesource.FileEntry;

public final class DropboxFolderLoader implements ClientOperation<FileEntry[], DbxClientV2>
{
    public final String folderPath;
    public final DropBoxAcc2 account;

    public DropboxFolderLoader(String path, DropBoxAcc2 account)
    {
        this.folderPath = path;
        this.account = account;
    }

    @Override
    public FileEntry[] execute(DbxClientV2 client) throws Throwable
    {
        ArrayList<DropboxListEntry> cloudEntries = new ArrayList<>();

        ListFolderResult result = client.files().listFolder(folderPath);

        do
        {
            for (Metadata metadata : result.getEntries())
            {
                // Deleted entries are dropped so removed files do not appear in the listing.
                if (metadata instanceof DeletedMetadata)
                {
                    continue;
                }
                cloudEntries.add(new DropboxListEntry(metadata, account));
            }
            // Checked after the page has been consumed, so the entries of the last page are kept
            // before the loop stops.
            if (!result.getHasMore())
            {
                break;
            }
            result = client.files().listFolderContinue(result.getCursor());
        }
        while (true);

        // An empty folder yields a zero-length array, not null.
        FileEntry[] arr = new FileEntry[cloudEntries.size()];
        return cloudEntries.toArray(arr);
    }
}
