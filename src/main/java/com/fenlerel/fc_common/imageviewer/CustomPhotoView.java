/*
 * Extends PhotoView so that a RuntimeException thrown while drawing is caught instead of
 * propagating and is reported once to the registered listener.
 */
package com.fenlerel.fc_common.imageviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.chrisbanes.photoview.PhotoView;

import app.imageload.TaskHandle;

public class CustomPhotoView extends PhotoView {
    /*
    Callback for runtime exceptions thrown while drawing.
     */
    public TaskHandle runtimeExceptionListener;

    @Override
    protected final void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException runtime) {
            if (runtimeExceptionListener != null) {
                // The cast requires the listener to be an ImageFragment. That fragment's
                // errorShown flag limits the reaction to the first failure, although onDraw may
                // keep failing.
                ImageFragment fragment = (ImageFragment) runtimeExceptionListener;
                if (!fragment.errorShown) {
                    // Resource id 0 leaves the view without a drawable. showError(null) then shows
                    // the generic not-loaded text, or a snackbar if a thumbnail is on screen.
                    fragment.photoView.setImageResource(0);
                    fragment.showError(null);
                    fragment.errorShown = true;
                }
            }
        }
    }

    public void setRuntimeExceptionListener(TaskHandle runtimeExceptionListener) {
        this.runtimeExceptionListener = runtimeExceptionListener;
    }

    public CustomPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
