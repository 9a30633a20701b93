/*
 * Fast-scroll view that adds nothing to FastScrollerBase; its constructor and its final onLayout
 * pass straight through to the base class.
 */
package com.fenlerel.android.ui.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.fastscroll.FastScrollerBase;

public class FCFastScroller extends FastScrollerBase {
    public FCFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
