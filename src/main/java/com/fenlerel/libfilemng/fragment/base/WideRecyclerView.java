/*
 * RecyclerView that marks its measured width as too small after every measure pass, telling its
 * parent it wants more width. It turns off the layout manager's measurement cache, so items are
 * measured afresh each pass.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class WideRecyclerView extends RecyclerView {
    public WideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // The base class sets the measured size first. The state bit is ORed onto it, and the
        // width value itself does not change.
        super.onMeasure(widthSpec, heightSpec);
        // report that the content wants more width than it got
        setMeasuredDimension(getMeasuredWidth() | MEASURED_STATE_TOO_SMALL, getMeasuredHeight());
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        if (layout != null) {
            // With caching off, children are remeasured on every pass instead of reusing earlier
            // results; a null layout is passed on unchanged.
            layout.setMeasurementCacheEnabled(false);
        }
        super.setLayoutManager(layout);
    }
}
