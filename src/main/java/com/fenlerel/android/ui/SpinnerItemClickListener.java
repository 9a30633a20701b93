/*
 * Forwards a click on one spinner row to the adapter's item-selected listener with a null parent,
 * the clicked view, the fixed position and its item id; disabled positions are ignored.
 */
package com.fenlerel.android.ui;

import android.view.View;

public final class SpinnerItemClickListener implements View.OnClickListener {
    public final SpinnerArrayAdapter adapter;
    public final int position;

    public SpinnerItemClickListener(SpinnerArrayAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.isEnabled(position)) {
            adapter.onItemSelectedListener.onItemSelected(null, view, position, adapter.getItemId(position));
        }
    }
}
