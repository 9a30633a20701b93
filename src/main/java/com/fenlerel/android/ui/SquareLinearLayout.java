/*
 * Measures a LinearLayout from one chosen side. The side setting decides which incoming spec
 * becomes the width spec (size) and which becomes the height spec (offset). With restrict_size on,
 * both are snapped to a scaled width breakpoint.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
    public SideToUseAttributes sizeSpec;

    /**
     * Must stay in ascending order, because the scan stops at the first scaled value that does not
     * fit.
     */
    public int[] breakpoints = new int[]{156, 164, 172, 184, 192, 205};
    public double aspectRatio = 1;

    public boolean restrictSize = false;

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizeSpec = new SideToUseAttributes(attrs);

        if (attrs != null) {
            // Read as a raw attribute with no namespace; only the exact text true turns it on.
            restrictSize = "true".equals(attrs.getAttributeValue(null, "restrict_size"));
        }

        aspectRatio = VersionCompatibilityUtils.getInstance().getScaleFactor();
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        if (sizeSpec != null) {
            int sideToUse = sizeSpec.sideToUse;
            // 0 uses the height spec for both sides and 1 uses the width spec. 2 keeps both
            // original specs when the view is wider than tall, and otherwise uses width for both.
            // 3 uses the smaller side's spec for both. Any other value reuses whatever sizeSpec
            // held before.
            if (sideToUse == 0) {
                sizeSpec.offset = heightSpec;
                sizeSpec.size = heightSpec;
            } else if (sideToUse == 1) {
                sizeSpec.offset = widthSpec;
                sizeSpec.size = widthSpec;
            } else if (sideToUse == 2) {
                int width = MeasureSpec.getSize(widthSpec);
                int height = MeasureSpec.getSize(heightSpec);
                if (height < width) {
                    sizeSpec.offset = heightSpec;
                    sizeSpec.size = widthSpec;
                } else {
                    sizeSpec.offset = widthSpec;
                    sizeSpec.size = widthSpec;
                }
            } else if (sideToUse == 3) {
                int width = MeasureSpec.getSize(widthSpec);
                int height = MeasureSpec.getSize(heightSpec);
                if (height < width) {
                    sizeSpec.offset = heightSpec;
                    sizeSpec.size = heightSpec;
                } else {
                    sizeSpec.offset = widthSpec;
                    sizeSpec.size = widthSpec;
                }
            }

            int newWidthSpec = sizeSpec.size;
            int newHeightSpec = sizeSpec.offset;

            if (restrictSize) {
                int available = MeasureSpec.getSize(newWidthSpec);
                // If even the first scaled breakpoint is wider than the available space, the full
                // available width is kept.
                int width = available;

                // use the largest scaled breakpoint that still fits
                for (int breakpoint : breakpoints) {
                    // Example: with scale 1.5 and 260 available, 234, 246 and 258 fit and 276 is
                    // too wide, so the width is 258.
                    int newWidth = (int) (breakpoint * aspectRatio);
                    if (newWidth > available) {
                        break;
                    }
                    width = newWidth;
                }

                newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(newWidthSpec));
                // The height gets the same pixel value as the width, and each spec keeps its own
                // mode.
                newHeightSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(newHeightSpec));
            }

            super.onMeasure(newWidthSpec, newHeightSpec);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    // ignores requests to scroll a part of this view into sight
    @Override
    public final boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }
}
