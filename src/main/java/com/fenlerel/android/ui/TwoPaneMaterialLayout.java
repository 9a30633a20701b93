/*
 * Two-pane sliding layout in which the left pane takes a share of the width that depends on
 * orientation. The right pane spans everything except a strip of miniWidth that leaves the left
 * pane's edge uncovered. During measure, the right pane gets padding on its trailing side that
 * grows with the slide offset. The inner slide listener records that offset from SlidingPaneLayout
 * events and relays each event to every entry of panelSlideListeners. The shadow edge is mirrored
 * for right-to-left layouts.
 */
package com.fenlerel.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

public class TwoPaneMaterialLayout extends SlidingPaneLayout {

    /**
     * Fraction of the total width given to the left pane; it is set again on every configuration
     * change.
     */
    public float leftRatio = 0.0f;
    public int miniWidth;
    /**
     * Last known slide position, from 0 when closed to 1 when open; it scales the right pane's
     * trailing padding.
     */
    public float slideOffset = 0.0f;
    public boolean isRtl = false;

    /**
     * setPanelSlideListener holds a single listener, which this layout uses for itself; other code
     * receives the slide events through this list.
     */
    public List<PanelSlideListener> panelSlideListeners = new ArrayList<PanelSlideListener>();

    public TwoPaneMaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        int accountType = screenOrientation(getContext());
        // Landscape orientations (SCREEN_ORIENTATION_LANDSCAPE 0 and _REVERSE_LANDSCAPE 8) get a
        // 22% left pane and all others 32%. The same rule is repeated
        // in onConfigurationChanged.
        if (accountType != 0 && accountType != 8) {
            leftRatio = 0.32f;
        } else {
            leftRatio = 0.22f;
        }

        // Width of the strip left for the left pane; it is used as the right pane's start margin
        // and is subtracted from the right pane's width.
        miniWidth = getContext().getResources().getDimensionPixelSize(R.dimen.fb_twopane_mini_width);

        int attr[] = {R.attr.fb_twopane_shadow_drawable};
        TypedArray a = getContext().obtainStyledAttributes(attr);
        Drawable shadowDrawable = a.getDrawable(0);
        a.recycle();

        // if the main direction is RTL, set shadow drawable to right side
        isRtl = VersionCompatibilityUtils.get().getLayoutDirection(getResources().getConfiguration()) == LayoutDirection.RTL;
        if (isRtl) {
            // mutate gives this view its own drawable state, so turning the gradient does not
            // change other drawables loaded from the same resource.
            GradientDrawable mutated = (GradientDrawable) shadowDrawable.mutate();
            mutated.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
            setShadowDrawableRight(mutated);
        } else {
            setShadowDrawableLeft(shadowDrawable);
        }

        // Color 0 is fully transparent, so the covered pane is not faded.
        setSliderFadeColor(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed here because the constructor chooses the ratio only once.
        int accountType = screenOrientation(getContext());
        if (accountType != 0 && accountType != 8) {
            leftRatio = 0.32f;
        } else {
            leftRatio = 0.22f;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onFinishInflate() {
        super.onFinishInflate();

        // Needs a second child that is a ViewGroup; its start margin of miniWidth keeps the left
        // strip uncovered.
        ViewGroup right = (ViewGroup) getChildAt(1);
        SlidingPaneLayout.LayoutParams params = (SlidingPaneLayout.LayoutParams) right.getLayoutParams();
        params.setMarginStart(miniWidth);
        right.setLayoutParams(params);

        setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                super.onPanelSlide(panel, slideOffset);
                TwoPaneMaterialLayout.this.slideOffset = slideOffset;
                for (PanelSlideListener psl: panelSlideListeners) {
                    psl.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                super.onPanelOpened(panel);
                for (PanelSlideListener psl: panelSlideListeners) {
                    psl.onPanelOpened(panel);
                    TwoPaneMaterialLayout.this.slideOffset = 1.0f;
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                super.onPanelClosed(panel);
                for (PanelSlideListener psl: panelSlideListeners) {
                    psl.onPanelClosed(panel);
                    TwoPaneMaterialLayout.this.slideOffset = 0.0f;
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // A bounds exception from the superclass is printed and the touch is not intercepted,
            // instead of the exception propagating.
            return super.onInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the pane is slideable and open, the offset is forced to 1 so the padding below
        // matches the open state even if no slide event has set it.
        if (isSlideable() && isOpen()) {
            slideOffset = 1.0f;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Example: width 1000, ratio 0.32, miniWidth 72 give a left pane of 320 and a right pane
        // of 928; the right pane then gets 248 padding at offset 1 and 124 at offset 0.5.
        int leftWidth = (int) (width * leftRatio);
        int rightWidth = width - miniWidth;

        getChildAt(0).getLayoutParams().width = leftWidth;
        getChildAt(1).getLayoutParams().width = rightWidth;

        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        ViewGroup child = (ViewGroup) getChildAt(1);
        int padding = (int) ((leftWidth - miniWidth) * slideOffset);
        int leftPadding = isRtl ? padding : child.getPaddingLeft();
        int rightPadding = isRtl ? child.getPaddingRight() : padding;
        child.setPadding(leftPadding, child.getPaddingTop(), rightPadding, child.getPaddingBottom());

        // The superclass then measures and lays out using the widths written into the children's
        // layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The current screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value.
     */
    public static int screenOrientation(Context context) {
        // Landscape maps to 0 and any other orientation value, including undefined, maps to 1.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
