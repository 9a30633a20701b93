/*
 * A file-list entry that shows the go-premium card. It uses one container layout for the list,
 * grid and grid-directory views, passes every filter and reports `FileEntry.goPremiumUri` as its
 * address. Binding hooks the inner card layout up to its container and reapplies its width.
 */
package com.fenlerel.files.GoPremium;

import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.entry.GoPremiumSubheader;
import com.fenlerel.soldatra.R;

import app.browser.vault.EntryViewHolder;

import filesource.FileEntry;

public class GoPremiumCard extends GoPremiumSubheader
{
    public GoPremiumCard()
    {
        setViewType(R.layout.md_go_premium_card_container);
        setGridLayoutResId(R.layout.md_go_premium_card_container);
        setGridDirectoryLayoutResId(R.layout.md_go_premium_card_container);
    }

    @Override
    public boolean matchesFilter(@Nullable Boolean dirFilter, @Nullable Boolean typeFilter)
    {
        return true;
    }

    @Override
    public Uri getUri()
    {
        return FileEntry.goPremiumUri;
    }

    @Override
    public void bindViewHolder(EntryViewHolder holder)
    {
        super.bindViewHolder(holder);

        final View c = holder.findCachedView(R.id.go_premium_card_layout_md);
        // The cast runs only when `checkAssert` returns true, so a cached view of another type
        // skips the attach and width steps instead of throwing `ClassCastException`.
        if (Debug.checkAssert(c instanceof GoPremiumCardLayout))
        {
            GoPremiumCardLayout gpcl = (GoPremiumCardLayout) c;
            gpcl.attachToContainer(true);
            // Passing null is fine because `GoPremiumCardLayout.onConfigurationChanged` never
            // reads its argument; it only reapplies the fixed width.
            gpcl.onConfigurationChanged(null);
        }

        // The root is made non-focusable so that focus goes to the card layout, which moves focus
        // itself in `setSelected`.
        final View rootView = holder.findCachedView(R.id.root);
        if (rootView != null)
            rootView.setFocusable(false);
    }
}
