/*
 * ScrollView that caps its measured height at a value set through setMaxGovernedHeight, shows its
 * vertical scroll bar once its content is at least as tall as its laid-out height, and reports
 * height changes to the DropDownPopup registered as its HeightChangeListener. onMeasure stores the
 * uncapped height in contentHeight before any cap is applied, and onLayout compares it with the
 * final bounds. A maxHeight of -2 means no cap.
 */
package app.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public final class GovernedScrollView extends ScrollView implements HeightGovernedView {
    /**
     * Height from the first, uncapped measure of each pass; read in onLayout.
     */
    public int contentHeight = 0;
    public HeightChangeListener heightListener;
    public int height;
    public int maxHeight = -2;
    public int width;

    public GovernedScrollView(Context context) {
        super(context);
        // The vertical bar starts hidden and is turned on in onLayout.
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalFadingEdgeEnabled(false);
        this.setScrollbarFadingEnabled(false);
        this.setVerticalScrollBarEnabled(false);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.heightListener != null) {
            ((DropDownPopup)this.heightListener).dismissIfOrientationChanged(configuration);
        }

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: contentHeight 500 in a 300 px view gives 200, which is at least 0, so the bar
        // turns on; equal heights turn it on too. Nothing here turns it off again.
        if (this.contentHeight - (bottom - top) >= 0) {
            this.setVerticalScrollBarEnabled(true);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = widthMeasureSpec;
        this.height = heightMeasureSpec;
        this.contentHeight = this.getMeasuredHeight();
        int maxHeight = this.maxHeight;
        if (maxHeight != -2 && this.contentHeight > maxHeight) {
            // Unlike GovernedLinearLayout, the cap is applied as an upper bound (Integer.MIN_VALUE
            // is MeasureSpec.AT_MOST) and no popup is notified.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, Integer.MIN_VALUE));
        }

        int measuredHeight = this.getMeasuredHeight();
        int resultHeight = measuredHeight;
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            try {
                View child = this.getChildAt(0);
                resultHeight = measuredHeight;
                if (child instanceof ListView) {
                    // A ListView first child under an UNSPECIFIED spec scales the height by its
                    // item count, capped at maxHeight: 40 px and 10 items give 400, or 250 with a
                    // cap of 250.
                    resultHeight = measuredHeight * ((ListView)child).getCount();
                    if (maxHeight != -2 && resultHeight > maxHeight) {
                        resultHeight = maxHeight;
                    }
                }
            } catch (Exception ignored) {
                // Any failure falls back to the plain measured height.
                resultHeight = measuredHeight;
            }
        }

        this.setMeasuredDimension(this.getMeasuredWidth(), resultHeight);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldh != h && this.heightListener != null) {
            DropDownPopup dropDownPopup = (DropDownPopup)this.heightListener;
            // Same hand-off as in GovernedLinearLayout: the new height becomes the popup's
            // vertical offset and its layout listener is fired with placeholder arguments.
            dropDownPopup.verticalOffset = h;
            if (dropDownPopup.layoutListener != null) {
                dropDownPopup.layoutListener.onLayoutChange((View)null, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final int getLastMeasureSpecHeight() {
        return this.height;
    }

    @Override
    public final int getLastMeasureSpecWidth() {
        return this.width;
    }

    @Override
    public final void setChildHeightChangeListener(HeightChangeListener heightListener) {
        this.heightListener = heightListener;
    }

    @Override
    public final void setMaxGovernedHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
