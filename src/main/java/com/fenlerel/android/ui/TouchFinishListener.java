/*
 * Closes the upload screen as soon as a touch starts on the view this listener is attached to.
 */
package com.fenlerel.android.ui;

import android.view.MotionEvent;
import android.view.View;

public final class TouchFinishListener implements View.OnTouchListener {
    public final UploadFilesBottomActivity activity;

    public TouchFinishListener(UploadFilesBottomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.finish();
            // Returning true consumes the down event; other actions return false and are left to
            // the view.
            return true;
        }
        return false;
    }
}
