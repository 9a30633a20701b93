package com.fenlerel.search;

import android.view.View;

/**
 * Handles taps on a chip's close icon, which is only visible while the chip is selected.
 */
public class ChipCloseListener implements View.OnClickListener {

    public final    MDSearchFiltersEntry.ChipViewHolder holder;
    public final MDSearchFiltersEntry.FilterAdapter  adapter;

    public ChipCloseListener(MDSearchFiltersEntry.FilterAdapter adapter, MDSearchFiltersEntry.ChipViewHolder holder) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MDSearchFiltersEntry.FilterAdapter adapter = this.adapter;
        final int pos = this.holder.getAdapterPosition();
        // With nothing selected there is nothing to close.
        if (adapter.selectedIds.isEmpty())
            return;
        //close
        MDSearchFiltersEntry.FilterChip chip = adapter.chips.remove(pos);
        // put the chip right after the chips that stay selected
        int newPos = adapter.selectedIds.size() - 1;
        // The size still counts this chip. For example, with three selected, newPos is 2, just
        // after the two chips that stay selected at 0 and 1.
        adapter.chips.add(newPos, chip);
        // The id is removed only after newPos is worked out, because newPos depends on the count
        // that still includes this chip.
        adapter.selectedIds.remove(chip.id);
        adapter.notifyItemChanged(pos);
        adapter.notifyItemMoved(pos, newPos);
        adapter.applyFilters();
    }
}
