/*
 * ArrayAdapter that holds a single item-selected listener. AdapterItemClickListener reads that
 * public field when a row is clicked.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class SelectableArrayAdapter<E> extends ArrayAdapter<E> implements ItemSelectionNotifier, DropDownAdapter
{

    /**
     * Null until setOnItemSelectedListener is called. A later call replaces the earlier listener.
     */
    public AdapterView.OnItemSelectedListener itemSelectedListener = null;

    public SelectableArrayAdapter(final Context context, final int textViewResourceId)
    {
        super(context, textViewResourceId);
    }

    @Override
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener)
    {
        itemSelectedListener = listener;
    }
}
