/*
 * Coordinator layout whose first child must be an AppBarLayout. A hider toggle passed to
 * setHiderButton gets a shared click listener, and its checked state follows the app bar's scroll
 * offset.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CoordinatorShowHideLayout extends CoordinatorLayout {
    public static final int INITIAL_STATE = 0;

    public CompoundButton hiderButton;

    public CoordinatorShowHideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        int touchSlop = vc.getScaledTouchSlop();

        // The listener is built here, before any hider exists, and every hider passed later shares
        // it.
        hiderClickListener = new AppBarToggleClickListener(this);
    }

    public AppBarToggleClickListener hiderClickListener;

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        getChildAt(0).getHeight();
    }

    /**
     * A null hider skips the click listener but still registers the offset listener, which does
     * nothing until a hider is set.
     */
    public void setHiderButton(CompoundButton hider) {
        hiderButton = hider;

        if (hider != null) {
            hider.setOnClickListener(hiderClickListener);
        }

        // Throws ClassCastException if the first child is not an AppBarLayout.
        AppBarLayout tabLayout = (AppBarLayout) getChildAt(0);
        tabLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The offset i is 0 when the bar is expanded and negative as it scrolls. With a height
            // of 200, i = -99 leaves the toggle checked and i = -100 unchecks it.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // checked while more than half of the app bar is visible
                if (hiderButton != null)
                    hiderButton.setChecked(-i < appBarLayout.getHeight() / 2);
            }
        });
    }
}
