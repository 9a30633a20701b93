/*
 * Sidebar section heading showing a folder name: disabled, with icon resource 0, drawn with the
 * header navigation layout and made non-focusable after each bind so focus skips it.
 */
package com.fenlerel.libfilemng.entry;

import androidx.annotation.NonNull;

import app.browser.vault.EntryViewHolder;

import com.fenlerel.soldatra.R;

public class SideBarHeaderEntry extends NoIntentEntry {

    public SideBarHeaderEntry(String folderName) {
        super(folderName, 0);
        _isEnabled = false;
        setViewType(R.layout.navigation_header_item);
    }

    @Override
    public final void bindViewHolder(@NonNull EntryViewHolder h) {
        super.bindViewHolder(h);
        h.itemView.setFocusable(false);
    }
}
