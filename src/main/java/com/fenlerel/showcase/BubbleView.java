/*
 * Holds the measurements and anchor data for a hint bubble inflated from the hint_box layout. The
 * constructor reads the bubble width and elevation padding from resources, detects right-to-left
 * layout and measures the content once. The showcase view fills in and reads the remaining public
 * fields when it places the bubble and its arrow.
 */
package com.fenlerel.showcase;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.soldatra.R;

import showcase.ui.ShowcaseMarker;

public final class BubbleView implements ShowcaseMarker {
    /**
     * Added to a 10 dp gap to give the vertical distance between the anchor and the bubble.
     */
    public int position;
    public View hintView;
    public boolean isRtl;
    /**
     * Under a RECT highlight, half of this is subtracted from anchorX during positioning.
     */
    public int iconSize;
    public int arrowSize;
    public int arrowOffset;
    public HighlightType highlightType;
    /** Height of a RECT highlight; its width is iconSize. */
    public int highlightHeight;
    public int bubbleWidth;
    public int contentWidth;
    public int contentHeight;
    public int parentWidth;
    public int elevationPadding;
    public boolean arrowUp;
    /**
     * Anchor coordinates are relative to the showcase view; anchorX is mirrored from the right
     * edge when isRtl is set.
     */
    public int anchorX;
    public int anchorY;

    public BubbleView(int pos, Context targetContext) {
        this.position = pos;
        Resources r = BaseApplication.get().getResources();
        bubbleWidth = r.getDimensionPixelSize(R.dimen.hint_bubble_width);
        elevationPadding = r.getDimensionPixelSize(R.dimen.hint_bubble_elevation_padding);
        hintView = LayoutInflater.from(targetContext).inflate(R.layout.hint_box, null);
        // The layout direction comes from the application configuration, not from targetContext.
        int layoutDirection = VersionCompatibilityUtils.get().getLayoutDirection(BaseApplication.get().getResources().getConfiguration());
        isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        measureContent();
    }

    public final void measureContent() {
        // The width is fixed at bubbleWidth and the height is unconstrained, so contentHeight is
        // whatever height the hint needs at that width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(bubbleWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        hintView.measure(widthMeasureSpec, heightMeasureSpec);
        contentWidth = hintView.getMeasuredWidth();
        contentHeight = hintView.getMeasuredHeight();
    }

    /**
     * RECT moves the anchor horizontally by half the tile icon size minus half iconSize; CIRCLE
     * leaves it unchanged.
     */
    public enum HighlightType {
        CIRCLE, RECT
    }

}
