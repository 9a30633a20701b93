/*
 * Handles a tap that deselects a filter chip. The tapped item is taken out of the adapter's list
 * and put back at index one less than the number of selected ids. Its id is then removed from the
 * selected set, the adapter is told of the change and the move, and the filters are applied again.
 */
package com.fenlerel.search;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Moves specified filter right behind the selected filters and deselects it.
 */
public final class RemoveFilterListener implements View.OnClickListener {
    @NonNull
    public final MDSearchFiltersEntry.ChipAdapter adapter;
    @NonNull
    public final MDSearchFiltersEntry.ChipViewHolder holder;

    public RemoveFilterListener(@NonNull MDSearchFiltersEntry.ChipAdapter adapter, @NonNull MDSearchFiltersEntry.ChipViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int pos = holder.getAdapterPosition();
        // When nothing is selected the tap is skipped; otherwise targetIndex below would be -1.
        if (!adapter.selectedFilterIds.isEmpty()) {
            MDSearchFiltersEntry.FilterItem filter = adapter.items.remove(pos);
            // The index is worked out before the id is removed. For example, with three selected
            // filters at indices 0 to 2, tapping index 0 leaves the other two at 0 and 1, and the
            // filter goes back in at index 2, right after them.
            int targetIndex = adapter.selectedFilterIds.size() - 1;
            adapter.items.add(targetIndex, filter);
            adapter.selectedFilterIds.remove(filter.id);

            adapter.notifyItemChanged(pos);
            adapter.notifyItemMoved(pos, targetIndex);

            adapter.applyFilters();
        }
    }
}
