/*
 * Handles a tap on a selected chip's close icon: the chip leaves the selection, moves to just
 * after the chips still selected, and the loader's filters are reapplied.
 */
package com.fenlerel.search;

import android.view.View;

public final class ChipRemoveListener implements View.OnClickListener {
    public final MDSearchFiltersEntry.ChipAdapter adapter;
    public final MDSearchFiltersEntry.ChipViewHolder holder;

    public ChipRemoveListener(MDSearchFiltersEntry.ChipAdapter adapter, MDSearchFiltersEntry.ChipViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        MDSearchFiltersEntry.ChipAdapter adapter = this.adapter;
        int position = holder.getAdapterPosition();
        if (adapter.selectedFilterIds.isEmpty())
            return;
        // move the deselected chip right behind the remaining selected ones
        MDSearchFiltersEntry.FilterItem removed = adapter.items.remove(position);
        // Selected chips sit at the front and the id is still in the set, so size - 1 is the slot
        // after the others; example: with {images, music} selected, closing images at 0 gives
        // music, images.
        int freePos = adapter.selectedFilterIds.size() - 1;
        adapter.items.add(freePos, removed);
        adapter.selectedFilterIds.remove(removed.id);
        adapter.notifyItemChanged(position);
        adapter.notifyItemMoved(position, freePos);
        adapter.applyFilters();
    }
}
