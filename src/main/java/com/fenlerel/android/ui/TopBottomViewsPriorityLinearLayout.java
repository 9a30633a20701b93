/*
 * Vertical layout that re-measures its children when its height is bounded and it has more than
 * two children, so the first and last child are sized before the middle ones. A shared
 * MeasureState carries the height still available from one child to the next, along with the
 * running total height and the widest child. Those totals then become the layout's own size. With
 * two or fewer children, or an unspecified height, LinearLayout's measurement stands.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class TopBottomViewsPriorityLinearLayout extends LinearLayout {

    public TopBottomViewsPriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public MeasureState measureState = new MeasureState();

    /**
     * Gives the child the height that is left minus its margins, then charges its measured height
     * plus margins. Example: remaining 1000, margins 20, child measures 300, so it takes 320,
     * leaving 680 and adding 320 to the total.
     */
    public static void measureChild(View child, MeasureState measureState, int availableHeightMode) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int lpMargins = lp.topMargin + lp.bottomMargin;
        int availableHeight = measureState.remainingHeight - lpMargins;
        child.measure(measureState.widthSpec, MeasureSpec.makeMeasureSpec(availableHeight, availableHeightMode));
        int childHeight = child.getMeasuredHeight() + lpMargins;
        measureState.remainingHeight -= childHeight;
        measureState.totalHeight += childHeight;
        measureState.maxWidth = Math.max(measureState.maxWidth, child.getMeasuredWidth());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int childrenCount = getChildCount();

        // Runs first so every child has a measurement even when the custom pass below is skipped.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            //we let quiet
        } else if (childrenCount > 2) {
            Interpolator interpolator = ViewUtils.interpolator;
            MeasureSpec.getMode(heightMeasureSpec);
            MeasureSpec.getSize(heightMeasureSpec);
            // Reset on each pass because the same state object is reused across measures.
            measureState.remainingHeight = MeasureSpec.getSize(heightMeasureSpec);
            measureState.totalHeight = 0;
            measureState.maxWidth = 0;
            measureState.widthSpec = widthMeasureSpec;

            // top and bottom children are measured first so they get priority over the middle ones
            View child;
            child = getChildAt(0);
            measureChild(child, measureState, MeasureSpec.AT_MOST);

            child = getChildAt(childrenCount - 1);
            measureChild(child, measureState, MeasureSpec.AT_MOST);

            for (int i = 1; i < childrenCount - 1; i++) {
                child = getChildAt(i);
                // Only the last middle child gets the parent's own mode; with EXACTLY it must fill
                // exactly what the others left, while every other child is capped with AT_MOST.
                int childAvailableHeightMode = (i == childrenCount - 2) ? heightMode: MeasureSpec.AT_MOST;
                measureChild(child, measureState, childAvailableHeightMode);
            }

            setMeasuredDimension(measureState.maxWidth, measureState.totalHeight);
        }
    }

    public static class MeasureState {
        public int remainingHeight = 0;
        public int totalHeight = 0;
        public int maxWidth = 0;
        public int widthSpec = 0;
    }
}
