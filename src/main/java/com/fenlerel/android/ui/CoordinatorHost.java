/*
 * Exposes a coordinator layout together with a root view to its callers.
 */
package com.fenlerel.android.ui;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public interface CoordinatorHost {
    CoordinatorLayout getCoordinatorLayout();
    View getView();
}
