package com.fenlerel.android.ui;


import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} that scrolls to the bottom on configuration changes and layout requests
 * while it is not scrolled horizontally.
 */
public class VisibleBottomScrollView extends ScrollView {
    public static final int INITIAL_SCROLL = 0;

    public VisibleBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only runs while there is no horizontal scroll.
        if (getScrollX() == INITIAL_SCROLL) {
            fullScroll(FOCUS_DOWN);
        }
    }

    @Override
    public final void requestLayout() {
        super.requestLayout();
        scrollToBottom();
    }

    private void scrollToBottom() {
        if (getScrollX() == INITIAL_SCROLL) {
            // Every layout request posts the runnable again. It runs later on the UI thread, not
            // inside requestLayout.
            post(() -> fullScroll(FOCUS_DOWN));
        }
    }
}
