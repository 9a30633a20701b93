/*
 * Stops an app bar from being dragged once its coordinator behavior exists. On each layout change
 * it checks for an AppBarLayout.Behavior, installs NoDragCallback and unregisters itself; until
 * then it checks again on later layouts.
 */
package com.fenlerel.android.ui;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarBehaviorAttacher implements View.OnLayoutChangeListener {
    public final AppBarLayout layout;

    public AppBarBehaviorAttacher(AppBarLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The app bar must be a child of a CoordinatorLayout, or this cast throws.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)layout.getLayoutParams();
        CoordinatorLayout.Behavior behaviour = layoutParams.getBehavior();
        if (behaviour instanceof AppBarLayout.Behavior) {
            ((AppBarLayout.Behavior) behaviour).setDragCallback(new NoDragCallback());
            layout.removeOnLayoutChangeListener(this);
        }
    }
}
