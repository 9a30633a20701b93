/*
 * Disables the given view while a generic scroll runs and enables it again afterwards, whatever
 * its enabled state was before the scroll.
 */
package com.fenlerel.android.ui;

import android.view.View;

public final class ViewEnabledScrollListener implements NestedScrollingRecyclerView.GenericScrollListener {
    public final View view;

    public ViewEnabledScrollListener(View view) {
        this.view = view;
    }

    @Override
    public final void onBeforeGenericScroll() {
        view.setEnabled(false);
    }

    @Override
    public final void onAfterGenericScroll() {
        view.setEnabled(true);
    }
}
