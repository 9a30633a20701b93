/*
 * Defines a sort header that uses one header layout in every view mode and, when bound, sets its
 * horizontal padding by the directory view mode.
 */
package com.fenlerel.libfilemng.entry;

import android.view.View;

import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

import app.browser.vault.EntryViewHolder;

import app.util2.DimensionUtils;

import org.jetbrains.annotations.NotNull;

public final class MdSortHeaderListGridEntry extends SortHeaderListGridEntry {
    @NotNull
    private final DirViewMode viewMode;

    public MdSortHeaderListGridEntry(@NotNull String name, @NotNull DirViewMode viewMode) {
        super(name);
        this.viewMode = viewMode;
        this.setViewType(R.layout.md_sort_grid_list_header);
        this.setGridLayoutResId(R.layout.md_sort_grid_list_header);
        this.setGridDirectoryLayoutResId(R.layout.md_sort_grid_list_header);
    }

    @Override
    public final void bindViewHolder(@NotNull EntryViewHolder holder) {
        // Padding is applied after the superclass binding, so it overrides any horizontal padding
        // that binding may set.
        super.bindViewHolder(holder);
        // Converted from density-independent pixels: 16 dp on both sides in List mode, 8 dp in any
        // other mode; top and bottom padding are kept as the view has them.
        int padding = DimensionUtils.dpToPx(16.0F);
        int padding2 = DimensionUtils.dpToPx(8.0F);
        if (this.viewMode == DirViewMode.List) {
            View itemView = holder.itemView;
            itemView.setPadding(padding, itemView.getPaddingTop(), padding, holder.itemView.getPaddingBottom());
        } else {
            View itemView = holder.itemView;
            itemView.setPadding(padding2, itemView.getPaddingTop(), padding2, holder.itemView.getPaddingBottom());
        }

    }
}
