/*
 * Measures dialog buttons vertically with a running height budget. When the height is bounded and
 * there are at least two children, it remeasures them against the space left after padding,
 * margins and earlier children. It then sizes itself to the widest child and the summed heights.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical linear layout for dialog buttons.
 * <p>
 * The last child is measured first, then the first child, then the children in between
 * with the height that remains.
 */
public class DialogButtonsLinearLayout extends LinearLayout {

    public DialogButtonsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Orientation is forced to vertical here, over any value from XML.
        setOrientation(VERTICAL);
    }

    /**
     * Running state shared by successive measureChild calls within one onMeasure, reset at the
     * start of each pass.
     */
    public static final class MeasureState {
        public int remainingHeight;
        public int usedHeight;
        public int maxChildWidth;
        public int childWidthSpec;

        MeasureState() {
            remainingHeight = 0;
            usedHeight = 0;
            maxChildWidth = 0;
            childWidthSpec = 0;
        }
    }
    public MeasureState ms = new MeasureState();

    public static void measureChild(View child, MeasureState ms, int mode) {
        int lp_vMargin = ((LinearLayout.LayoutParams) child.getLayoutParams()).topMargin + ((LinearLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
        // Each child gets the remaining height minus its vertical margins. With 500 px left and 16
        // px of margins it is measured with at most 484; if it measures 100, remaining drops to
        // 384 and used rises to 116.
        child.measure (ms.childWidthSpec, MeasureSpec.makeMeasureSpec(ms.remainingHeight - lp_vMargin, mode));
        int h = child.getMeasuredHeight() + lp_vMargin;
        ms.remainingHeight -= h;
        ms.usedHeight += h;
        ms.maxChildWidth = Math.max(ms.maxChildWidth, child.getMeasuredWidth());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childCount = getChildCount();
        // The standard measurement runs first and is kept when the height is unspecified or there
        // are fewer than two children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (heightMode != MeasureSpec.UNSPECIFIED && childCount >= 2) {
            ms.remainingHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            ms.usedHeight = 0;
            ms.maxChildWidth = 0;
            // Children share one width spec: the parent's width less horizontal padding, in the
            // parent's width mode.
            ms.childWidthSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()), MeasureSpec.getMode(widthMeasureSpec));
            measureChild(getChildAt(childCount - 1), ms, MeasureSpec.AT_MOST); //last child
            measureChild(getChildAt(0), ms, MeasureSpec.AT_MOST); //first child
            for (int i = 1; i < childCount - 1; i++) {
                // the last middle child is measured with the parent's height mode,
                // the other middle children at most the remaining height
                measureChild(getChildAt(i), ms, i == childCount - 2?heightMode:MeasureSpec.AT_MOST);
            }
            setMeasuredDimension(
                    Math.max (getMinimumWidth(), ms.maxChildWidth  + getPaddingLeft() + getPaddingRight()),
                    Math.max (getMinimumHeight(),ms. usedHeight  + getPaddingTop() + getPaddingBottom())
            );
        }
    }
}
