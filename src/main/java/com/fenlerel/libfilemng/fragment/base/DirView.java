/*
 * Directory list view built on a nested-scrolling RecyclerView that adjusts three framework hooks.
 * While nested scrolling, it counts consecutive dispatches that moved nothing vertically and halts
 * the scroll on the third. Moving focus down or forward out of the list can jump to a visible,
 * enabled floating action button. For a grid layout, it shrinks the measured width so the space
 * inside the padding divides evenly by the column count.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.soldatra.R;

public class DirView extends NestedScrollingRecyclerView {
    public DirView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts back-to-back dispatchNestedScroll calls with dyConsumed of 0. Any vertical movement
     * resets it to 0, and it also returns to 0 once it reaches 3.
     */
    public int nestedScrollCount;

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        // The parent receives the scroll first, and its result is passed back unchanged whatever
        // the counter does.
        boolean result = super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
        if (dyConsumed != 0) {
            // reset counter
            nestedScrollCount = 0;
        } else {
            // increment counter of not consumed
            nestedScrollCount++;
        }
        // stop scrolling after three nested scrolls in a row without vertical movement
        if (nestedScrollCount == 3) {
            stopScroll();
            // Resetting here means a later stall needs three fresh idle dispatches before it stops
            // the scroll again.
            nestedScrollCount = 0;
        }
        return result;
    }

    @Override
    public final View focusSearch(View focused, int direction) {
        View ret = super.focusSearch(focused, direction);
        // Only the down and forward directions are rerouted; every other direction returns the
        // framework's choice as is.
        if (direction == FOCUS_DOWN || direction == FOCUS_FORWARD) {
            // moving focus down past the list goes to the floating action button when it is usable
            if (ret == null || R.id.bottom_navigation_container == ret.getId() || R.id.bottom_navigation == ret.getId() || R.id.main_layout == ret.getId()) {
                // The search starts at the root view, so the button can sit anywhere in the
                // window; fb_fab_outer is the fallback id when fb_fab is absent.
                View fabView = getRootView().findViewById(R.id.fb_fab);
                if (fabView == null) {
                    fabView = getRootView().findViewById(R.id.fb_fab_outer);
                }
                // A hidden or disabled button leaves the framework's result in place, and that
                // result may be null.
                if (fabView != null && fabView.getVisibility() == View.VISIBLE && fabView.isEnabled()) {
                    ret = fabView;
                }
            }
        }
        return ret;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(widthSpec);
        // Mode 0 is UNSPECIFIED, whose size sets no bound, so the width is only trimmed under
        // EXACTLY or AT_MOST.
        if (mode != 0) {
            RecyclerView.LayoutManager lm = getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                // trim the content width to a multiple of the column count
                GridLayoutManager glm = (GridLayoutManager) lm;
                int cols = glm.getSpanCount();
                int width = MeasureSpec.getSize(widthSpec);
                int pl = getPaddingLeft();
                int pr = getPaddingRight();
                width -= pl + pr;
                // Example: width 1000, padding 16 on each side, 3 columns: 968 / 3 = 322, 322 * 3
                // = 966, plus 32 gives 998, so the 2 leftover pixels are dropped.
                width = width / cols * cols + pl + pr;
                widthSpec = MeasureSpec.makeMeasureSpec(width, mode);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

}
