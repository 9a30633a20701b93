package com.fenlerel.search;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Moves specified filter to the start of the list and selects it.
 */
public final class AddFilterListener implements View.OnClickListener {
    @NonNull
    public final MDSearchFiltersEntry.FilterAdapter adapter;
    @NonNull
    public final MDSearchFiltersEntry.FilterViewHolder holder;

    public AddFilterListener(@NonNull MDSearchFiltersEntry.FilterAdapter adapter, @NonNull MDSearchFiltersEntry.FilterViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Example: with items P, A, V, D, clicking V at index 2 gives V, P, A, D with V selected.
        // A click on an already selected chip does nothing.
        int pos = holder.getAdapterPosition();
        MDSearchFiltersEntry.FilterItem item = adapter.items.get(pos);
        if (!adapter.selectedIds.contains(item.filterId)) {
            MDSearchFiltersEntry.FilterItem filter = adapter.items.remove(pos);
            adapter.items.add(0, filter);
            adapter.selectedIds.add(filter.filterId);

            // Rebind first so the chip shows its selected look, then animate its move to the
            // front.
            adapter.notifyItemChanged(pos);
            adapter.notifyItemMoved(pos, 0);

            adapter.applyFilters();
        }
    }
}
