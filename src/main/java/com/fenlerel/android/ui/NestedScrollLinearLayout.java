/*
 * Lets a LinearLayout take part in nested scrolling on both sides, with each side delegated to an
 * androidx helper. As a child, it forwards start, stop, scroll, pre-scroll and fling dispatches to
 * a NestedScrollingChildHelper, which finds and calls a cooperating parent. As a parent, it lets a
 * NestedScrollingParentHelper record the axes of an accepted nested scroll and clear them when the
 * scroll stops. The other parent callbacks, such as onStartNestedScroll and onNestedScroll, keep
 * ViewGroup's behavior.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

public class NestedScrollLinearLayout extends LinearLayout implements NestedScrollingChild, NestedScrollingParent {

    public NestedScrollingChildHelper nestedChildHelper;
    public NestedScrollingParentHelper nestedParentHelper;

    public NestedScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each helper is bound to this view; the child helper holds the enabled flag and the
        // current nested-scroll parent.
        nestedChildHelper = new NestedScrollingChildHelper(this);
        nestedParentHelper = new NestedScrollingParentHelper(this);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        // The enabled flag lives in the helper rather than in View's own state.
        return nestedChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        return nestedChildHelper.startNestedScroll(axes);
    }

    @Override
    public final void stopNestedScroll() {
        nestedChildHelper.stopNestedScroll();
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        return nestedChildHelper.hasNestedScrollingParent();
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // Returns true only when a nested-scrolling parent exists and received the scroll;
        // offsetInWindow, if given, receives how far this view moved.
        return nestedChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public int getNestedScrollAxes() {
        // Reports the axes recorded by onNestedScrollAccepted, or none after onStopNestedScroll.
        return nestedParentHelper.getNestedScrollAxes();
    }

    @Override
    public final void onNestedScrollAccepted(View child, View target, int axes) {
        nestedParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public final void onStopNestedScroll(View target) {
        nestedParentHelper.onStopNestedScroll(target);
    }
}
