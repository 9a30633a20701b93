/*
 * Defines a placeholder entry that shows the recents loading layout in list, grid and
 * grid-directory views, and reports itself failed and not new.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.soldatra.R;

public class LoadingEntry extends NoIntentEntry {
    public LoadingEntry() {
        super(null, 0);
        setViewType(R.layout.recents_loading_entry);
        setGridDirectoryLayoutResId(R.layout.recents_loading_entry);
        setGridLayoutResId(R.layout.recents_loading_entry);
    }

    @Override
    public final boolean isFailed() {
        return true;
    }

    @Override
    public final boolean isNew() {
        return false;
    }
}
