/*
 * Runnable that, each time it runs, asks Android to re-measure and re-lay out its View.
 */
package com.fenlerel.files;

import android.view.View;

final class LayoutRefresher implements Runnable {
    private final View view;

    public LayoutRefresher(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
