/*
 * Wraps one deferred MSCloudListEntry.applyPath call on a fixed entry and path as a Callable whose
 * result is always null.
 */
package com.fenlerel.mscloud;

import java.util.concurrent.Callable;

public final class ListEntryCallable implements Callable {
    public final MSCloudListEntry entry;
    public final String path;

    public ListEntryCallable(MSCloudListEntry entry, String path) {
        this.entry = entry;
        this.path = path;
    }

    @Override
    public final Object call() {
        MSCloudListEntry.applyPath(this.entry, this.path);
        return null;
    }
}
