/*
 * Shows one hint overlay at a time on top of an activity's content view, highlighting a target
 * view with either a rectangle sized to the view or a circle, plus a bubble holding a message and
 * an action button. showHint builds a ShowcaseView, appends it as the last child of
 * android.R.id.content, and either fades it in or leaves it GONE when its single-shot store
 * reports it was already shown. currentShowcase holds the overlay until onShowcaseHidden clears
 * it. onShowcaseShow and onShowcaseHidden darken and then restore the status bar, sharing
 * savedStatusBarColor and statusBarDarkened. checkTargetClick forwards a click that lands inside
 * the target's bounds to that view and dismisses the hint.
 */
package com.fenlerel.showcase;

import com.fenlerel.android.BaseApplication;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.fenlerel.soldatra.R;

import gd.ShowcaseClickListener;
import gd.ShowcaseEventListener;
import gd.ShowcaseTarget;

import java.util.concurrent.Executor;

import wc.ExecutorHolder;

public class HintShowcasePresenter implements ShowcaseEventListener {
    /**
     * Set at the end of showHint in both branches, even when the view is left GONE because it was
     * already shown, and cleared only by onShowcaseHidden for the same view.
     */
    public ShowcaseView currentShowcase;
    @ColorInt
    public int savedStatusBarColor;
    /**
     * Keeps a second show before a hide from saving the already darkened color as the one to
     * restore.
     */
    private boolean statusBarDarkened;

    /**
     * Does nothing when no overlay is held; animated uses hide(), otherwise
     * hideImmediately(false).
     */
    public void dismissHint(boolean animated) {
        if (!isShowing()) {
            return;
        }

        if (animated) {
            currentShowcase.hide();
        } else {
            currentShowcase.hideImmediately(false);
        }
    }

    public boolean isShowing() {
        return currentShowcase != null;
    }

    /**
     * Styles 2, 4 and 5 get a circle highlight and every other value a rectangle; styles 3 and 6
     * round its corners. Any previous overlay is asked to hide before the new one is built, and
     * the rectangle path returns early when the provider has no view, leaving no overlay in its
     * place.
     */
    public void showHint(ViewCenterTarget.ViewProvider provider, Activity activity, String message, @StringRes int actionButtonText, int style, ShowcaseEventListener listener) {
        if (currentShowcase != null) {
            currentShowcase.hide();
        }

        ViewCenterTarget target = new ViewCenterTarget(provider);
        if (style != 2 && style != 4 && style != 5) {
            // a highlighted element is not limited to a single showing
            int singleShotId = style == 6 ? -1 : style;
            View targetView = provider.getView();
            if (targetView == null) {
                return;
            }
            // HOME_TILE is reached through the type and mutated below, so its size and corner
            // settings are shared and overwritten by each call.
            ShowcaseView.RectType rectType = ShowcaseView.RectType.HOME_TILE;
            // Uses the view's current layout size, which is 0 before the view has been laid out.
            rectType.setHeight(targetView.getHeight());
            rectType.setWidth(targetView.getWidth());
            rectType.setRounded(style == 3 || style == 6);
            rectType.setCornerRadius(BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.corner_radius));
            if (style == 6) {
                rectType.setPadding(0);
            }

            ShowcaseView showcaseView = new ShowcaseView(activity);
            showcaseView.setTarget(ShowcaseTarget.NONE);

            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Adding at the current child count appends the overlay last, so it draws above the
            // existing content.
            int index = content.getChildCount();

            activity.getResources();
            ShowcaseDrawer drawer = new ShowcaseDrawer();
            drawer.height = rectType.getHeight();
            drawer.width = rectType.getWidth();
            drawer.rounded = rectType.isRounded();
            drawer.radius = rectType.getCornerRadius();
            ShowcaseView.applyDrawer(showcaseView, drawer);

            showcaseView.setTarget(target);
            showcaseView.setOnShowcaseEventListener(listener);

            BubbleView bubbleView = new BubbleView(rectType.getBubbleOffset(), activity);
            bubbleView.highlightType = BubbleView.HighlightType.RECT;
            bubbleView.highlightWidth = rectType.getWidth();
            bubbleView.highlightHeight = rectType.getHeight();
            ((TextView) bubbleView.contentView.findViewById(R.id.hint_message)).setText(message);
            // Runs after the message text is set and before bubbleWidth is read for the layout
            // params below.
            bubbleView.layoutBubble();
            ((Button) bubbleView.contentView.findViewById(R.id.hint_action_button)).setText(actionButtonText);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bubbleView.bubbleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            showcaseView.addView(bubbleView.contentView, params);
            showcaseView.setHintView(bubbleView);
            showcaseView.setActionButtonClickListener(null);

            ShowcaseView.applySingleShot(showcaseView, singleShotId);
            ShowcaseView.blockTouches(showcaseView, true);
            showcaseView.setClickable(true);

            // Only style 6 makes touches outside the highlight hide the hint.
            if (style == 6) {
                showcaseView.setBlocksTouches(true);
                showcaseView.setHideOnTouchOutside(true);
            }

            int insertIndex = ShowcaseView.insertIndex;
            content.addView(showcaseView, index);
            if (!showcaseView.singleShotStore.hasShot()) {
                ShowcaseTarget shownTarget = showcaseView.target;
                if (shownTarget != null) {
                    shownTarget.prepare(showcaseView);
                }
                showcaseView.showing = true;
                // Measured sizes are 0 before the first layout pass, so updateShowcase runs here
                // only when the view was already measured.
                if (showcaseView.getMeasuredHeight() > 0 && showcaseView.getMeasuredWidth() > 0) {
                    showcaseView.updateShowcase();
                }
                showcaseView.eventListener.onShowcaseShow(showcaseView);
                ShowcaseConfig config = showcaseView.animationConfig;
                long duration = showcaseView.fadeInDuration;
                ShowcaseAnimatorHolder showListener = new ShowcaseAnimatorHolder(showcaseView);
                // Assumes animationConfig is an AnimatorShowcaseConfig; any other config makes
                // this cast throw.
                AnimatorShowcaseConfig animatorConfig = (AnimatorShowcaseConfig) config;
                // fade the showcase in
                ObjectAnimator animator = ObjectAnimator.ofFloat(showcaseView, "alpha", 0.0F, 1.0F);
                animator.setDuration(duration).addListener(new FadeInAnimatorListener(animatorConfig, showListener));
                animator.start();
            } else {
                showcaseView.showing = false;
                showcaseView.setVisibility(View.GONE);
            }
            currentShowcase = showcaseView;

            // The last argument is 1 for the rectangle path and 0 for the circle path.
            showcaseView.setOnClickListener(new ShowcaseClickListener(this, provider, 1));
            return;
        }

        // styles 2, 4 and 5 highlight the target with a circle
        ShowcaseView.CircleType circleType = ShowcaseView.CircleType.ACTION_BAR;
        ShowcaseView showcaseView = new ShowcaseView(activity);
        showcaseView.setTarget(ShowcaseTarget.NONE);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int index = content.getChildCount();

        activity.getResources();
        ShowcaseDrawer drawer = new ShowcaseDrawer();
        // Only the radius is copied here; width and height are left at the drawer's defaults.
        drawer.radius = circleType.getRadius();
        drawer.rounded = false;
        ShowcaseView.applyDrawer(showcaseView, drawer);

        showcaseView.setTarget(target);
        // Unlike the rectangle path, the presenter itself is the listener here, so its status bar
        // handling applies to circle hints.
        showcaseView.setOnShowcaseEventListener(this);

        BubbleView bubbleView = new BubbleView(circleType.getRadius(), activity);
        bubbleView.highlightType = BubbleView.HighlightType.CIRCLE;
        ((TextView) bubbleView.contentView.findViewById(R.id.hint_message)).setText(message);
        bubbleView.layoutBubble();
        ((Button) bubbleView.contentView.findViewById(R.id.hint_action_button)).setText(actionButtonText);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bubbleView.bubbleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        showcaseView.addView(bubbleView.contentView, params);
        showcaseView.setHintView(bubbleView);
        showcaseView.setActionButtonClickListener(null);

        // The single-shot id is the style itself, so each of styles 2, 4 and 5 is tracked on its
        // own.
        ShowcaseView.applySingleShot(showcaseView, style);
        ShowcaseView.blockTouches(showcaseView, true);
        showcaseView.setClickable(true);

        int insertIndex = ShowcaseView.insertIndex;
        content.addView(showcaseView, index);
        if (!showcaseView.singleShotStore.hasShot()) {
            ShowcaseTarget shownTarget = showcaseView.target;
            if (shownTarget != null) {
                shownTarget.prepare(showcaseView);
            }
            showcaseView.showing = true;
            if (showcaseView.getMeasuredHeight() > 0 && showcaseView.getMeasuredWidth() > 0) {
                showcaseView.updateShowcase();
            }
            showcaseView.eventListener.onShowcaseShow(showcaseView);
            ShowcaseConfig config = showcaseView.animationConfig;
            long duration = showcaseView.fadeInDuration;
            ShowcaseAnimatorHolder showListener = new ShowcaseAnimatorHolder(showcaseView);
            AnimatorShowcaseConfig animatorConfig = (AnimatorShowcaseConfig) config;
            // fade the showcase in
            ObjectAnimator animator = ObjectAnimator.ofFloat(showcaseView, "alpha", 0.0F, 1.0F);
            animator.setDuration(duration).addListener(new FadeInAnimatorListener(animatorConfig, showListener));
            animator.start();
        } else {
            showcaseView.showing = false;
            showcaseView.setVisibility(View.GONE);
        }
        currentShowcase = showcaseView;

        showcaseView.setOnClickListener(new ShowcaseClickListener(this, provider, 0));
    }

    /**
     * Saves the current status bar color, or 0 when there is no window, unless an earlier hint
     * already darkened it. Then it darkens the saved color.
     */
    @Override
    public void onShowcaseShow(ShowcaseView showcaseView) {
        // Assumes the overlay was created with an Activity as its context.
        Activity activity = (Activity) showcaseView.getContext();
        Executor executor = ExecutorHolder.executor;
        Window window = activity.getWindow();
        int statusBarColor;
        if (window != null) {
            statusBarColor = window.getStatusBarColor();
        } else {
            statusBarColor = 0;
        }
        if (!statusBarDarkened) {
            savedStatusBarColor = statusBarColor;
        }
        statusBarDarkened = true;

        // darken the status bar while the hint is shown
        float[] hsv = new float[3];
        Color.colorToHSV(savedStatusBarColor, hsv);
        // Only the brightness is scaled: a value of 1.0 becomes 0.6 while hue and saturation stay.
        // HSVToColor returns an opaque color, so a saved value of 0 comes out as opaque black.
        hsv[2] *= 0.6F;
        @ColorInt
        int darkerColor = Color.HSVToColor(hsv);
        Window darkenedWindow = activity.getWindow();
        if (darkenedWindow != null) {
            darkenedWindow.setStatusBarColor(darkerColor);
        }
    }

    @Override
    public void onShowcaseTouch(MotionEvent event, ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseHidden(ShowcaseView showcaseView) {
        // The identity check keeps a late hidden callback from an older, replaced overlay from
        // clearing the newer one.
        if (currentShowcase == showcaseView) {
            currentShowcase = null;
        }
        // Reset so that the next show saves the status bar color afresh.
        statusBarDarkened = false;
        Activity activity = (Activity) showcaseView.getContext();
        ExecutorHolder.setStatusBarColor(savedStatusBarColor, activity);
    }

    /**
     * Compares the overlay's last click position with the target's bounds in window coordinates,
     * edges included. For a view at (100, 200) sized 50 by 40, a click at (150, 240) counts, while
     * one at (151, 240) does not.
     */
    public final void checkTargetClick(View targetView) {
        if (targetView == null)
            return;

        if (currentShowcase == null)
            return;

        int[] targetLoc = new int[2];
        targetView.getLocationInWindow(targetLoc);
        int leftTarget = targetLoc[0];
        int rightTarget = leftTarget + targetView.getWidth();
        int topTarget = targetLoc[1];
        int bottomTarget = topTarget + targetView.getHeight();

        if (currentShowcase.getClickX() >= targetLoc[0] && currentShowcase.getClickX() <= rightTarget &&
                currentShowcase.getClickY() >= targetLoc[1] && currentShowcase.getClickY() <= bottomTarget) {
            // The target's own click handling runs before the hint starts its animated hide.
            targetView.callOnClick();
            dismissHint(true);
        }
    }
}
