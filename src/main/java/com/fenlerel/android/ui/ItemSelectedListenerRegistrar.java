/*
 * Lets an object accept a listener for adapter item selection events.
 */
package com.fenlerel.android.ui;

import android.widget.AdapterView;

public interface ItemSelectedListenerRegistrar {
    void setItemSelectedListener(AdapterView.OnItemSelectedListener listener);
}
