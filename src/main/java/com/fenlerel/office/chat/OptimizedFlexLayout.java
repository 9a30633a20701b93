/*
 * Caps the width a parent offers at maxWidth before LinearLayout measures, keeping the parent's
 * measure mode, so content narrower than the cap keeps its own width; setMaxWidth asks for a new
 * layout only when the value changes.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * The bubble of a message: it takes the width its content needs, up to a maximum (-1: no
 * maximum).
 */
public class OptimizedFlexLayout extends LinearLayout {

    private int maxWidth = -1;

    public OptimizedFlexLayout(Context context) {
        super(context);
    }

    public OptimizedFlexLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            // The cap is read only during measuring, so a new value takes effect only after this
            // relayout.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With maxWidth 600, an offer of 900 AT_MOST is measured as 600 AT_MOST, while an offer of
        // 400 is left alone; zero or negative maxWidth applies no cap.
        if (maxWidth > 0 && View.MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
