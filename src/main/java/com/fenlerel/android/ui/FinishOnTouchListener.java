/*
 * Closes the sort activity on the first ACTION_DOWN and consumes that event; any other action
 * returns false, so the event is not consumed.
 */
package com.fenlerel.android.ui;

import android.view.MotionEvent;
import android.view.View;

public final class FinishOnTouchListener implements View.OnTouchListener {
    public final SortByBottomActivity activity;

    public FinishOnTouchListener(SortByBottomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.finish();
            return true;
        } else {
            return false;
        }
    }
}
