/*
 * Handles a tap on a chip: an unselected chip joins the selection, moves to the front and the
 * filters are reapplied, while a tap on a chip already selected does nothing.
 */
package com.fenlerel.search;

import android.view.View;

public final class ChipSelectListener implements View.OnClickListener {
    public final MDSearchFiltersEntry.ChipAdapter adapter;
    public final MDSearchFiltersEntry.ChipViewHolder holder;

    public ChipSelectListener(MDSearchFiltersEntry.ChipAdapter adapter, MDSearchFiltersEntry.ChipViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Read at tap time, so it follows any earlier moves of the chip.
        int position = holder.getAdapterPosition();
        MDSearchFiltersEntry.FilterItem clickedItem = adapter.items.get(position);
        if (!adapter.selectedFilterIds.contains(clickedItem.id)) {
            // move the newly selected chip to the front
            MDSearchFiltersEntry.FilterItem moved = adapter.items.remove(position);
            adapter.items.add(0, moved);
            adapter.selectedFilterIds.add(moved.id);
            adapter.notifyItemChanged(position);
            adapter.notifyItemMoved(position, 0);
            adapter.applyFilters();
        }
    }
}
