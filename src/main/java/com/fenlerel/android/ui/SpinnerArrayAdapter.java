/*
 * An ArrayAdapter that also holds an item-selection listener in a public field. Nothing in this
 * class calls that listener; it is only stored for whoever reads the field.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Rows use the platform simple_spinner_dropdown_item layout. onItemSelectedListener stays null
 * until setItemSelectedListener is called.
 */
public class SpinnerArrayAdapter<E> extends ArrayAdapter<E> implements ItemSelectedListenerRegistrar, ActionCallbacks {
    public AdapterView.OnItemSelectedListener onItemSelectedListener = null;

    public SpinnerArrayAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public final void setItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        // A later call replaces the earlier listener, and passing null clears it.
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
