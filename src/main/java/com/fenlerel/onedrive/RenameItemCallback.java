/*
 * Renames the drive item behind an account entry. execute takes the OneDriveGraphClient passed in,
 * resolves the entry's own URI to a drive path and patches that item with a DriveItem that has
 * only its name set. A name clash reported by Graph becomes FileAlreadyExistsException carrying
 * the entry's directory flag and the requested name. Any other failure is rethrown as it is.
 */
package com.fenlerel.onedrive;

import android.net.Uri;

import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.http.GraphServiceException;
import com.microsoft.graph.models.DriveItem;
import com.microsoft.graph.requests.DriveItemRequest;
import com.microsoft.graph.requests.DriveItemRequestBuilder;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.jalbeVex.accounts.ClientOperation;

public final class RenameItemCallback implements ClientOperation {

    public final String name;
    public final MsalGraphAccountEntry entry;

    public RenameItemCallback(MsalGraphAccountEntry entry, String name) {
        this.entry = entry;
        this.name = name;
    }

    @Override
    public Object execute(Object ocClient) {
        try {
            String name = this.name;
            MsalGraphAccountEntry entry = this.entry;

            OneDriveGraphClient client = (OneDriveGraphClient) ocClient;

            final Uri uri = entry.getUri();

            try {
                // The path is that of the entry itself, not its parent, so the patch renames the
                // item in place.
                final String driveRelativePath = OneDriveGraphClient.buildPath(uri);
                DriveItem folder = new DriveItem();
                folder.name = name;
                DriveItemRequestBuilder selectedFolder = client.graphClient.me()
                        .drive()
                        .root()
                        .itemWithPath(driveRelativePath);
                DriveItemRequest newFolderReq = selectedFolder.buildRequest();
                return newFolderReq.patch(folder);
            }
            catch (GraphServiceException ex) {
                // Both the error body and its inner error may be absent, so each is checked before
                // the code is compared.
                if (ex.getError() != null)
                    if (ex.getError().error != null)
                        if (ex.getError().error.isError(GraphErrorCodes.NAME_ALREADY_EXISTS)) {
                            FileAlreadyExistsException faee = new FileAlreadyExistsException(entry.isDirectory(), ex);
                            faee.setName(name);
                            throw faee;
                        }
                throw ex;
            }
        } catch (Throwable thrown) {
            // Whatever was thrown, checked or not, leaves execute as the same object, not wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so the unchecked cast lets any throwable
        // be thrown as it is; the method never returns, and its return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}
