/*
 * Empty sidebar row: disabled, nameless, with icon resource 0, drawn with the empty navigation
 * layout and made non-focusable after the base binding so focus skips it.
 */
package com.fenlerel.libfilemng.entry;

import androidx.annotation.NonNull;

import app.browser.vault.EntryViewHolder;

import com.fenlerel.soldatra.R;

public class SideBarEmptyEntry extends NoIntentEntry {

    public SideBarEmptyEntry() {
        super(null, 0);
        _isEnabled = false;
        setViewType(R.layout.navigation_empty_item);
    }

    @Override
    public final void bindViewHolder(@NonNull EntryViewHolder h) {
        super.bindViewHolder(h);
        h.itemView.setFocusable(false);
    }
}
