/*
 * Answers every child's request to start an action mode with a FakeActionMode built from that
 * child and its callback, instead of passing the request up the view tree.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.widget.FrameLayout;

public class TextViewsActionModeBlocker extends FrameLayout {
    public TextViewsActionModeBlocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final ActionMode startActionModeForChild(View child, ActionMode.Callback callback) {
        return new FakeActionMode(child, callback);
    }
}
