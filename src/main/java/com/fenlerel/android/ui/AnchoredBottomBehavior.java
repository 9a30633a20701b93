/*
 * Coordinator behavior that ties a child's bottom margin to an AppBarLayout, so the child moves in
 * proportion as the app bar scrolls.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AnchoredBottomBehavior
        extends CoordinatorLayout.Behavior<View> {
    /**
     * Bottom margin used while the app bar sits at top 0, that is fully shown.
     */
    public int anchorOffset = 0;

    public AnchoredBottomBehavior() {
    }

    public AnchoredBottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();


        int bottom = anchorOffset;

        // The scale is (child height + offset) / app bar height. Example: child 100, offset 20 and
        // bar height 200 give a ratio of 0.6; with the bar at top -100, the movement is -60 and
        // the bottom margin becomes 20 - 60 = -40.
        float ratioChildTargetHeight = (float)(child.getHeight() + anchorOffset) / dependency.getHeight();
        int appBarMovement = (int) (ratioChildTargetHeight * dependency.getTop());
        bottom += appBarMovement;

        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, bottom);
        child.setLayoutParams(lp);


        // Returns false to report no change to the child's position, even though its layout params
        // were replaced.
        return false;
    }
}
