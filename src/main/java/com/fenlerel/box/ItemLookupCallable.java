/*
 * Defers a lookup of one item by id in a cloud account, as a Callable for running on an executor.
 * A kind of 0 fetches through the Box entry, and any other value treats the entry as a OneDrive
 * account.
 */
package com.fenlerel.box;

import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.onedrive.OneDriveAccountEntry;

import java.util.concurrent.Callable;

public final class ItemLookupCallable implements Callable {

    public final BaseEntry entry;
    public final String id;
    public final int kind;

    public ItemLookupCallable(BaseEntry entry, String id, int kind) {
        this.kind = kind;
        this.entry = entry;
        this.id = id;
    }

    @Override
    public Object call() {

        int i = kind;
        BaseEntry baseEntry = entry;
        String str = id;

        switch (i) {

            case 0:
                return BoxAccountEntry.fetchItem((BoxAccountEntry)baseEntry,str);

            default:
                return OneDriveAccountEntry.fetchDriveItem((OneDriveAccountEntry)baseEntry,str);
        }
    }
}
