/*
 * Handles a chip's close tap. It deselects the chip's filter and moves the chip to just after the
 * chips that stay selected. It then notifies the adapter and reapplies the filters.
 */
package com.fenlerel.search;

import android.view.View;

public class ChipCloseListener implements View.OnClickListener {

    public final    MDSearchFiltersEntry.ChipViewHolder holder;
    public final MDSearchFiltersEntry.ChipAdapter  adapter;

    public ChipCloseListener(MDSearchFiltersEntry.ChipAdapter adapter, MDSearchFiltersEntry.ChipViewHolder holder) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        MDSearchFiltersEntry.ChipAdapter adapter = this.adapter;
        // Reads the holder's current adapter position at tap time, so earlier moves do not stale
        // it.
        final int pos = this.holder.getAdapterPosition();
        // With nothing selected there is no chip to close.
        if (adapter.selectedFilterIds.isEmpty())
            return;
        //close
        MDSearchFiltersEntry.FilterItem chip = adapter.items.remove(pos);
        // put the chip right after the chips that stay selected
        int newPos = adapter.selectedFilterIds.size() - 1;
        // newPos is computed before the id is removed, so with three selected it is 2, which is
        // just after the two that remain.
        adapter.items.add(newPos, chip);
        adapter.selectedFilterIds.remove(chip.id);
        // Rebinds the chip in its unselected look, then animates its move.
        adapter.notifyItemChanged(pos);
        adapter.notifyItemMoved(pos, newPos);
        adapter.applyFilters();
    }
}
