/*
 * Replaces the androidx SwipeRefreshLayout under the same simple name with one change: the final
 * onTouchEvent never lets an Exception from the base handling escape, and reports the event as
 * consumed instead.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // exceptions from the base touch handling are swallowed and the event is consumed
        try {
            return super.onTouchEvent(ev);
        } catch (Exception c) {
            return true;
        }
    }
}
