/*
 * A subheader row that uses one layout for list, grid and grid-directory views. It reports itself
 * as failed, never new and never cloud. bindViewHolder saves the item view's focusable state and
 * then makes the view unfocusable. onBindExtras puts the saved state back, so the two must run in
 * that order on the same holder.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.soldatra.R;

import app.browser.vault.EntryViewHolder;

/**
 * Subheader entry used in list and grid modes
 */
public class SubheaderListGridEntry extends NoIntentEntry {

    private boolean focusBackup;

    public SubheaderListGridEntry(String name, int iconId) {
        super(name, iconId);

        int resId = R.layout.file_grid_list_subheader;
        setViewType(resId);
        setGridLayoutResId(resId);
        setGridDirectoryLayoutResId(resId);
    }

    @Override
    public void bindViewHolder(EntryViewHolder h) {
        super.bindViewHolder(h);
        // The value is read after the base bind, so it reflects whatever the base bind left on the
        // view.
        focusBackup = h.itemView.isFocusable();
        h.itemView.setFocusable(false);
    }

    @Override
    public final void onBindExtras(EntryViewHolder h) {
        h.itemView.setFocusable(focusBackup);
    }

    /**
     * Returns false only for NativeAdGridEntry instances, including its subclasses.
     */
    public boolean isNotNativeAd() {
        return !(this instanceof NativeAdGridEntry);
    }

    @Override
    public final boolean isFailed() {
        return true;
    }

    @Override
    public final boolean isNew() {
        return false;
    }

    @Override
    public final boolean isCloud() {
        return false;
    }
}
