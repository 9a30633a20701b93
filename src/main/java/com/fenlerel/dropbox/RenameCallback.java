/*
 * Renames a Dropbox entry inside its own folder. It moves the entry's path to the sibling path
 * carrying the new name, then asks for the metadata at that new path and returns it, which
 * DropboxListEntry stores as its new md.
 */
package com.fenlerel.dropbox;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationErrorException;

import app.jalbevex.tasks.ClientOperation;

public final class RenameCallback implements ClientOperation {
    private final DropboxListEntry entry;
    private final String newName;

    public RenameCallback(DropboxListEntry entry, String newName) {
        this.entry = entry;
        this.newName = newName;
    }

    @Override
    public Object execute(Object op) throws Throwable {
        DbxClientV2 client = (DbxClientV2) op;
        try {
            DbxUserFilesRequests client1 = client.files();
            String path = DropboxListEntry.getPath(entry);
            String newPath = DropboxListEntry.siblingPath(entry, newName);
            client1.move(path /* SrcPath */,
                    newPath /* TargetPath */);
            DbxUserFilesRequests client2 = client.files();
            // A second request is made because the move result is not used; the sibling path is
            // recomputed from the entry's still-unchanged path.
            Metadata metadata = client2
                    .getMetadata(DropboxListEntry.siblingPath(entry, newName));
            return metadata;
        } catch (RelocationErrorException e) {
            throw e;
        }
    }
}
