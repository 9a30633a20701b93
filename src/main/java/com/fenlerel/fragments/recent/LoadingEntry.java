/*
 * A placeholder entry with no data of its own, shown with the loading layout in both list and grid
 * views and never selectable.
 */
package com.fenlerel.fragments.recent;

import com.fenlerel.libfilemng.entry.NoIntentEntry;
import com.fenlerel.soldatra.R;

public class LoadingEntry extends NoIntentEntry {

    public LoadingEntry() {
        super(null, 0);
        setViewType(R.layout.recents_loading_entry);
        setGridDirectoryLayoutResId(R.layout.recents_loading_entry);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isPlaceholder() {
        return true;
    }
}
