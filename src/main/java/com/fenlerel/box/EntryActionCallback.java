/*
 * Wraps a deferred rename of a cloud entry as a ClientOperation, which the caller runs later with
 * an API client as the operand. A kind of 0 routes to the Box rename, and any other value routes
 * to the OneDrive rename.
 */
package com.fenlerel.box;

import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.jalbeVex.accounts.ClientOperation;
import com.fenlerel.onedrive.OneDriveAccountEntry;
import com.fenlerel.onedrive.OneDriveUploader;

public final class EntryActionCallback implements ClientOperation {

    public final BaseEntry entry;
    public final String id;
    public final int kind;

    public EntryActionCallback(BaseEntry entry, String id, int kind) {
        this.kind = kind;
        this.entry = entry;
        this.id = id;
    }

    @Override
    public Object execute(Object operand) {

        int i = kind;
        BaseEntry entry = this.entry;
        String id = this.id;

        // The entry and the operand must both match the chosen backend, or the casts throw
        // ClassCastException.
        switch (i) {

            case 0:
                return BoxAccountEntry.renameItem((BoxAccountEntry)entry,id,(BoxApiHelper)operand);

            default:
                return OneDriveAccountEntry.renameItem((OneDriveAccountEntry)entry,id,(OneDriveUploader)operand);
        }
    }
}
