/*
 * Requests a new layout of the held view when run, for example when posted through a handler.
 */
package com.fenlerel.files;

import android.view.View;

public final class RequestLayoutRunnable implements Runnable {
    public final View view;

    @Override
    public void run() {
        this.view.requestLayout();
    }

    public RequestLayoutRunnable(View view) {
        this.view = view;
    }
}
