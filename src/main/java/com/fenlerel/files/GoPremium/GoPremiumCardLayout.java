/*
 * A `RelativeLayout` that places a container from the hosting `FileBrowserActivity` inside its
 * `go_premium_card` child and hides itself when the activity supplies none. Attaching runs once
 * when inflation finishes and again each time `GoPremiumCard` binds it. The layout can pin its
 * width to a dimension resource. When the window loses focus it posts the bar's pending action one
 * second later. Selection changes move focus between the card and its parent.
 */
package com.fenlerel.files.GoPremium;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;

import app.agitation.BarActionRunnable;

public class GoPremiumCardLayout extends RelativeLayout
{
    public FileBrowserActivity activity = null;
    @Nullable public ViewGroup container;

    public boolean useFixedWidth;

    public GoPremiumCardLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if (attrs != null)
        {
            TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.GoPremiumCardLayout);
            // Index 0 is the first attribute of the `GoPremiumCardLayout` styleable, and it
            // defaults to true when unset; with no `attrs` at all the field stays false, so no
            // width is applied.
            useFixedWidth = attrArray.getBoolean(0, true);
            attrArray.recycle();
        }
    }

    /**
     * Returns true only when the container was just added to the card. It returns false when the
     * activity gave no container, in which case the view is hidden, or when the container already
     * has a parent.
     */
    public final boolean attachToContainer(boolean inflating)
    {
        activity = (FileBrowserActivity)ViewUtils.findActivity(this.getContext());
        container = activity.getExtraContainer(container);

        if(container == null)
        {
            ViewUtils.hideGone(this);
        }
        else if(container.getParent() == null)
        {
            ViewGroup card = findViewById(R.id.go_premium_card);
            card.addView(container);
            return true;
        }
        return false;
    }

    @Override
    public final void onFinishInflate()
    {
        super.onFinishInflate();

        attachToContainer(false);
    }

    @Override
    public void onConfigurationChanged(@Nullable Configuration newConfig)
    {
        if (!useFixedWidth)
            return;

        ViewGroup.LayoutParams lp = getLayoutParams();
        // `getDimension` gives pixels as a float, and the cast truncates any fraction.
        lp.width = (int) getResources().getDimension(R.dimen.fb_home_content_width);
        setLayoutParams(lp);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);

        // `activity` is set by `attachToContainer`, which `onFinishInflate` runs, so it is filled
        // in before the window can report focus changes.
        LannoVio myBar = activity.getLannoVio();

        if (myBar != null)
        {
            // `pendingShow` is cleared before posting, so repeated focus losses schedule only one
            // `BarActionRunnable`.
            if (!hasWindowFocus && myBar.pendingShow)
            {
                myBar.pendingShow = false;
                BarActionRunnable action = new BarActionRunnable(myBar);
                BaseApplication.mainHandler.postDelayed(action, 1000L);
            }
        }
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        if (getParent() != null)
        {
            View parent = (View)getParent();
            // Focus moves only when the parent holds it: selecting pulls focus into this card, and
            // deselecting hands it back to the parent.
            if (parent.hasFocus())
            {
                if (selected)
                    requestFocus();
                else
                    parent.requestFocus();
            }
        }
    }
}
