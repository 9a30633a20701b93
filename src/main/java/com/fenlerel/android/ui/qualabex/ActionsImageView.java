/*
 * Keeps an action image's width and side padding in step with the current dimension resources
 * after each configuration change, and drops hover state when the view is disabled. Both values
 * are compared with the freshly read ones first, so a layout pass is requested only when one of
 * them changed.
 */
package com.fenlerel.android.ui.qualabex;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenlerel.soldatra.R;

public class ActionsImageView extends AppCompatImageView
{
    public ActionsImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Resources resources = getContext().getResources();
        int actionWidth = resources.getDimensionPixelSize(R.dimen.mstrt_tabs_action_width);
        int actionPadding = resources.getDimensionPixelSize(R.dimen.mstrt_tabs_action_padding);
        boolean dirty = false;
        // The params are edited in place, so requestLayout below is what makes a new width take
        // effect; the view must already carry layout params here.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams.width != actionWidth)
        {
            dirty = true;
            layoutParams.width = actionWidth;
        }
        if (getPaddingLeft() != actionPadding || getPaddingRight() != actionPadding)
        {
            dirty = true;
            setPadding(actionPadding, getPaddingTop(), actionPadding, getPaddingBottom());
        }
        if (dirty)
        {
            requestLayout();
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Clearing hover keeps a disabled action from showing a highlight it picked up while
        // enabled.
        if (!enabled)
            setHovered(false);
    }

}
