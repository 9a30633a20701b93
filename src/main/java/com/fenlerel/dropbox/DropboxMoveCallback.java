/*
 * Renames a Dropbox entry within its own folder and returns the metadata read back from the new
 * path.
 */
package com.fenlerel.dropbox;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.fenlerel.office.jalbeVex.accounts.ClientOperation;

public final class DropboxMoveCallback implements ClientOperation<Metadata> {

    private final DropboxListEntry entry;
    private final String newName;

    public DropboxMoveCallback(DropboxListEntry entry, String newName) {
        this.entry = entry;
        this.newName = newName;
    }

    @Override
    public final Metadata execute(DbxClientV2 dropbox) throws Throwable {
        // Any failure from the Dropbox calls is thrown out of execute to the caller.
        dropbox.files().move(DropboxListEntry.getPath(entry), DropboxListEntry.siblingPath(entry, newName));

        // Metadata is fetched from the destination path after the move rather than taken from the
        // move call itself.
        return dropbox.files().getMetadata(DropboxListEntry.siblingPath(entry, newName));
    }
}
