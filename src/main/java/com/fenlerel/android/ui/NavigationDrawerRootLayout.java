/*
 * Reports every mouse-wheel scroll event as handled, so it is not passed on to the parent, while
 * other generic motion events go to NavigationView as usual.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.navigation.NavigationView;

public class NavigationDrawerRootLayout extends NavigationView {

    public NavigationDrawerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        boolean consume = event.getActionMasked() == MotionEvent.ACTION_SCROLL;
        return consume || super.onGenericMotionEvent(event);
    }
}
