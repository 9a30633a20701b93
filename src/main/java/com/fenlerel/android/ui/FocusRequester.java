/*
 * Requests focus for a view when run, so that focus can be posted or scheduled as a Runnable.
 */
package com.fenlerel.android.ui;

import android.view.View;

public final class FocusRequester implements Runnable {
    public final View view;

    @Override // java.lang.Runnable
    public final void run() {
        this.view.requestFocus();
    }

    public FocusRequester(View view) {
        this.view = view;
    }
}
