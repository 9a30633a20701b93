/*
 * Handles a tap on a filter chip. If the tapped filter is not selected yet, its item moves to
 * index 0 of the adapter's list and its id is marked selected. The adapter is then told of the
 * change and the move, and the filters are applied again. Taps on chips that are already selected
 * do nothing.
 */
package com.fenlerel.search;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Moves specified filter to the start of the list and selects it.
 */
public final class AddFilterListener implements View.OnClickListener {
    @NonNull
    public final MDSearchFiltersEntry.ChipAdapter adapter;
    @NonNull
    public final MDSearchFiltersEntry.ChipViewHolder holder;

    public AddFilterListener(@NonNull MDSearchFiltersEntry.ChipAdapter adapter, @NonNull MDSearchFiltersEntry.ChipViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int pos = holder.getAdapterPosition();
        MDSearchFiltersEntry.FilterItem item = adapter.items.get(pos);
        // Because of this guard, a second tap on a selected chip neither moves it again nor adds
        // its id twice.
        if (!adapter.selectedFilterIds.contains(item.id)) {
            MDSearchFiltersEntry.FilterItem filter = adapter.items.remove(pos);
            adapter.items.add(0, filter);
            adapter.selectedFilterIds.add(filter.id);

            adapter.notifyItemChanged(pos);
            adapter.notifyItemMoved(pos, 0);

            adapter.applyFilters();
        }
    }
}
