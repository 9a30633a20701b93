/*
 * Click listener tied to one adapter position: if the adapter reports that position enabled, the
 * click goes to the adapter's item-selected listener with a null parent view and the item's id.
 */
package com.fenlerel.android.ui;

import android.view.View;

/**
 * Forwards click to adapter's item selected callback
 */
public class AdapterItemClickListener implements View.OnClickListener
{
    public final SelectableArrayAdapter adapter;
    public final int position;

    public AdapterItemClickListener(final SelectableArrayAdapter adapter, final int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v)
    {
        // A disabled position drops the click. The listener field is read directly, so it must be
        // set before any click arrives.
        if (adapter.isEnabled(position))
            adapter.itemSelectedListener.onItemSelected(null, v, position, adapter.getItemId(position));
    }
}
