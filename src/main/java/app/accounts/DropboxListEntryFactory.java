/*
 * Fetches the Dropbox metadata for one path with the client it is given, and wraps it with the
 * stored account in a DropboxListEntry.
 */
package app.accounts;

import app.jalbevex.tasks.ClientOperation;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.fenlerel.dropbox.DropboxListEntry;
import com.fenlerel.office.jalbeVex.accounts.DropBoxAcc2;

public final class DropboxListEntryFactory implements ClientOperation<DropboxListEntry, DbxClientV2> {
    public final String path;
    public final DropBoxAcc2 account;

    public DropboxListEntryFactory(final String path, final DropBoxAcc2 account) {
        this.path = path;
        this.account = account;
    }

    @Override
    public final DropboxListEntry execute(final DbxClientV2 dbxClientV2) throws Throwable {
        // Any error from the metadata call, such as a missing path, propagates because execute
        // declares Throwable.
        final Metadata metadata = dbxClientV2.files().getMetadata(this.path);
        return new DropboxListEntry(metadata, this.account);
    }
}
