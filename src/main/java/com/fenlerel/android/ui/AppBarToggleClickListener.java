/*
 * Expands or collapses, with animation, the app bar held as the layout's first child, following
 * the checked state of the clicked button.
 */
package com.fenlerel.android.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarToggleClickListener implements View.OnClickListener {
    public final CoordinatorShowHideLayout layout;

    public AppBarToggleClickListener(CoordinatorShowHideLayout layout) {
        this.layout = layout;
    }

    @Override public final void onClick(View v) {
        // The clicked view must be a CompoundButton and child 0 an AppBarLayout; otherwise the
        // casts throw ClassCastException.
        if (((CompoundButton)v).isChecked())
            ((AppBarLayout) layout.getChildAt(0))
                    .setExpanded(true, true);
        else
            ((AppBarLayout) layout.getChildAt(0))
                    .setExpanded(false, true);
    }
}
