/*
 * Shows one guided hint at a time over an activity: a rectangular or circular highlight around an
 * anchor view, plus a bubble with a message and an action button. showHint hides any current hint,
 * builds and shows the new ShowcaseView, and stores it in showcaseView. onHideStart clears that
 * field when the matching view starts hiding, so hasShowcase, hideShowcase and clickTargetIfHit
 * act only on the live hint. For circular hints this presenter is also the event listener: it
 * darkens the status bar when showing starts and restores the saved color when hiding starts.
 */
package com.fenlerel.showcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.SuggestedAppClickListener;
import com.fenlerel.files.ClickActionListener;
import com.fenlerel.soldatra.R;

import showcase.ui.ShowcaseListener;

import java.util.concurrent.ExecutorService;

import app.util2.AppUtils;

public final class ShowcaseHintPresenter implements ShowcaseListener {
    public ShowcaseView showcaseView;
    /**
     * Saved in onShowStart and written back in onHideStart.
     */
    @ColorInt public int originalStatusBarColor;

    /**
     * singleShot picks the shape. The values 2, 4 and 5 give a circle and are passed on unchanged;
     * any other value gives a rectangle, rounded for 3 and 6. For 6 the offset is reset, -1 goes
     * to applySingleShot, and the hint blocks touches and hides on an outside touch. For example,
     * 3 gives a rounded rectangle with single-shot value 3, and 1 gives a square-cornered one with
     * value 1.
     */
    public void showHint(final ViewCenterPointProvider.AnchorViewProvider anchorProvider, final Activity activity, final String text, final @StringRes int buttonText, final int singleShot, final ShowcaseListener showcaseListener) {
        if (showcaseView != null)
            showcaseView.hide(true); //hide old target
        final ViewCenterPointProvider pointAnchorListener = new ViewCenterPointProvider(anchorProvider);

        if (singleShot != 2 && singleShot != 4 && singleShot != 5) {
            // rectangular highlight around the anchor view
            final int rectSingleShot = singleShot == 6 ? -1 : singleShot;
            final View view = anchorProvider.getView();
            // With no anchor view there is nothing to size the rectangle from, so no hint is
            // shown, although the previous hint has already been hidden.
            if (view == null)
                return;
            // HOME_TILE is reached through the type name and mutated here, so each rectangular
            // call overwrites its size, rounding and radius. Its offset is reset only for
            // singleShot 6 and otherwise keeps its earlier value.
            final ShowcaseView.RectType type = ShowcaseView.RectType.HOME_TILE;
            type.setHeight(view.getHeight());
            type.setWidth(view.getWidth());
            type.setRounded((singleShot == 3) || (singleShot == 6));
            type.setRadius(BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.corner_radius));
            if (singleShot == 6)
                type.resetOffset();
            final ShowcaseView.Builder builderRect = new ShowcaseView.Builder(activity);
            activity.getResources();
            // The cut-out gets the anchor's current measured size; a view that has not been laid
            // out yet gives 0 by 0.
            final ShowcaseDrawer rectConfig = new ShowcaseDrawer();
            rectConfig.height = type.getHeight();
            rectConfig.width = type.getWidth();
            rectConfig.roundedRect = type.isRounded();
            rectConfig.radius = type.getRadius();
            ShowcaseView.applyDrawer(builderRect.showcaseView, rectConfig);
            builderRect.showcaseView.setTarget(pointAnchorListener);
            // The rectangular branch reports events to the caller's listener, so the status bar
            // dims and showcaseView clears on hide only if the caller passes this presenter.
            builderRect.showcaseView.setOnShowcaseEventListener(showcaseListener);
            final int offset = type.getOffset();
            final BubbleView bubbleViewRect = new BubbleView(offset, activity);
            bubbleViewRect.highlightType = BubbleView.HighlightType.RECT;
            bubbleViewRect.iconSize = type.getWidth();
            bubbleViewRect.highlightHeight = type.getHeight();
            ((TextView) bubbleViewRect.hintView.findViewById(R.id.hint_message)).setText(text);
            // Measuring runs after the message is set and before bubbleWidth is read for the
            // layout params.
            bubbleViewRect.measureContent();
            ((Button) bubbleViewRect.hintView.findViewById(R.id.hint_action_button)).setText(buttonText);

            final ViewGroup containerRect = builderRect.showcaseView;
            if (containerRect != null)
                containerRect.addView(bubbleViewRect.hintView, new RelativeLayout.LayoutParams(bubbleViewRect.bubbleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            builderRect.showcaseView.setHintView(bubbleViewRect);
            builderRect.showcaseView.bindHintButton();

            ShowcaseView.applySingleShot(builderRect.showcaseView, rectSingleShot);
            ShowcaseView.blockAllTouches(builderRect.showcaseView);
            builderRect.showcaseView.setClickable(true);
            if (singleShot == 6) {
                builderRect.showcaseView.setBlocksTouches(true);
                builderRect.showcaseView.setHideOnTouchOutside(true);
            }
            showcaseView = builderRect.show();
            showcaseView.setOnClickListener(new ClickActionListener(this, anchorProvider, 1));
            return;
        }

        // This is the circle branch for singleShot 2, 4 and 5. ACTION_BAR's radius sizes both the
        // highlight and the bubble's offset argument, and this presenter receives the show and
        // hide events.
        final ShowcaseView.CircleType circleType = ShowcaseView.CircleType.ACTION_BAR;
        final ShowcaseView.Builder builder = new ShowcaseView.Builder(activity);
        activity.getResources();
        final ShowcaseDrawer circleConfig = new ShowcaseDrawer();
        circleConfig.radius = circleType.getRadiusPx();
        circleConfig.roundedRect = false;
        ShowcaseView.applyDrawer(builder.showcaseView, circleConfig);
        builder.showcaseView.setTarget(pointAnchorListener);
        builder.showcaseView.setOnShowcaseEventListener(this);
        final int size = circleType.getRadiusPx();
        final BubbleView bubbleView = new BubbleView(size, activity);
        bubbleView.highlightType = BubbleView.HighlightType.CIRCLE;
        ((TextView) bubbleView.hintView.findViewById(R.id.hint_message)).setText(text);
        bubbleView.measureContent();
        ((Button) bubbleView.hintView.findViewById(R.id.hint_action_button)).setText(buttonText);

        final ViewGroup container = builder.showcaseView;
        if (container != null)
            container.addView(bubbleView.hintView, new RelativeLayout.LayoutParams(bubbleView.bubbleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.showcaseView.setHintView(bubbleView);
        builder.showcaseView.bindHintButton();

        ShowcaseView.applySingleShot(builder.showcaseView, singleShot);
        ShowcaseView.blockAllTouches(builder.showcaseView);
        builder.showcaseView.setClickable(true);
        showcaseView = builder.show();
        showcaseView.setOnClickListener(new SuggestedAppClickListener(this, anchorProvider, 1));
    }


    /**
     * True from showHint's show until that hint starts hiding.
     */
    public boolean hasShowcase() {
        return showcaseView != null;
    }

    public void hideShowcase(final boolean animate) {
        if (!hasShowcase())
            return;

        if (animate)
            showcaseView.hide(true);
        else
            showcaseView.hide(false);
    }

    /**
     * Forwards a tap on the hint to clickedView when the showcase's recorded click point lies
     * inside that view's window box, edges included, and then hides the hint with animation.
     */
    public void clickTargetIfHit(final View clickedView) {
        final boolean hasNoShowcase = clickedView == null || showcaseView == null;

        if (hasNoShowcase)
            return;

        // Left and top come from getLocationInWindow, and right and bottom add width and height.
        // For a view at (100, 200) sized 50 by 40, a click at (150, 240) hits and one at (151,
        // 240) misses.
        int[] r_t = new int[2];
        clickedView.getLocationInWindow(r_t);
        int r_r = r_t[0] + clickedView.getWidth();
        int r_b = r_t[1] + clickedView.getHeight();

        if (showcaseView.getClickX() >= r_t[0] && showcaseView.getClickX() <= r_r &&
                showcaseView.getClickY() >= r_t[1] && showcaseView.getClickY() <= r_b) {
            clickedView.callOnClick();
            hideShowcase(true);
        }
    }

    @Override
    public void onShowStart(ShowcaseView showcaseView) {
        // A context that is not an Activity would throw ClassCastException here.
        final Activity act = (Activity) showcaseView.getContext();

        ExecutorService executor = AppUtils.executor;
        Window window = act.getWindow();
        // The color is kept for onHideStart; 0 is used when there is no window.
        originalStatusBarColor = window != null ? window.getStatusBarColor() : 0;

        // Only the value channel is scaled, so value 1.0 becomes 0.6 while hue and saturation stay
        // the same. HSVToColor without an alpha argument returns an opaque color.
        final float[] hsv = new float[3];
        Color.colorToHSV(originalStatusBarColor, hsv);
        hsv[2] *= 0.60f; // make darker

        final int color = Color.HSVToColor(hsv);
        AppUtils.setStatusBarColor(color, act);
    }

    @Override
    public void onShowEnd(ShowcaseView showcaseView) {}

    @Override
    public void onHideStart(ShowcaseView showcaseView) {
        // Cleared as soon as hiding starts, so hasShowcase and clickTargetIfHit treat the hint as
        // gone during the hide animation. An earlier hint that hides late leaves the current one.
        if (this.showcaseView == showcaseView)
            this.showcaseView = null;

        final Activity act = (Activity) showcaseView.getContext();

        AppUtils.setStatusBarColor(originalStatusBarColor, act);
    }

    @Override
    public void onHideEnd() {}
}
