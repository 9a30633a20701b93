/*
 * Toolbar that widens any ActionMenuView added to it to match the toolbar, so the action menu
 * spans the whole bar.
 */
package com.fenlerel.fc_common.imageviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.appbar.MaterialToolbar;

public class SplitToolbar extends MaterialToolbar {
    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof ActionMenuView) {
            // The caller's LayoutParams object is changed in place before being passed on.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }

    public SplitToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
