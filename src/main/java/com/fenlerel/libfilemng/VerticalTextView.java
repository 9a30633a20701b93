package com.fenlerel.libfilemng;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single constructor taking attrs, so this view is created from layouts.
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // swap measure specs to measure our height based on input width and vice versa
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    }

}
