/*
 * Sets item offsets for a grid of file entries. EntryItemDecoration gets the first chance to set
 * subheader offsets. Native ad and premium entries, and the holders the parent class treats as
 * subheaders, keep the parent decoration's offsets. Every other entry gets spacing from
 * GridSpacingItemDecoration, with spacingPx passed as both spacing values.
 */
package com.fenlerel.android.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.soldatra.dir.EntryItemDecoration;
import app.browser.vault.EntryViewHolder;
import app.browser.vault.GridItemDecoration;
import com.fenlerel.libfilemng.entry.GoPremiumSubheader;
import com.fenlerel.libfilemng.entry.NativeAdGridEntry;
import kotlin.jvm.internal.Intrinsics;

/**
 * Uses common spacing for regular entry items
 */
public final class SpacingItemDecoration extends GridItemDecoration {
    /**
     * Pixel value used for both spacing arguments of applyOffsets.
     */
    public final int spacingPx;

    @Override
    public void getItemOffsets(Rect outRect,
        View view,
        RecyclerView parent,
        RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // When this returns true the rest is skipped, and outRect keeps whatever the helper wrote.
        if (!EntryItemDecoration.Companion.setSubheaderOffsets(outRect, view, parent, state, holder)) {
            boolean isProPromoHolder = (holder instanceof EntryViewHolder) &&
                ((((EntryViewHolder) holder).entry instanceof NativeAdGridEntry) ||
                    (((EntryViewHolder) holder).entry instanceof GoPremiumSubheader));
            // Promo entries and subheaders take the parent offsets instead of the grid spacing.
            if (isProPromoHolder || isSubheader(holder))
                super.getItemOffsets(outRect, view, parent, state);
            else
                GridSpacingItemDecoration.Companion.applyOffsets(outRect, view, parent, spacingPx, spacingPx, true, true);
        }
    }

    public SpacingItemDecoration(int spacingPx) {
        this.spacingPx = spacingPx;
    }
}
