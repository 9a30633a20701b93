/*
 * Builds and tracks one showcase overlay at a time, highlighting an anchor view with a bubble
 * holding a description and a button. show picks a circular or rectangular highlight from the
 * numeric type, wires a ShowcaseAnchorTracker for position and a PopupAnchor for bounds and click
 * routing, and stores the built view. As a ShowcaseListener it records shown steps in shared
 * preferences, darkens the status bar in onHide and restores the saved colour in onShowEnd, which
 * also clears the stored view. onTargetClicked forwards taps inside the anchor bounds to the
 * anchor and then dismisses.
 */
package com.fenlerel.showcase;

import com.fenlerel.android.BaseApplication;
import app.connect2.ConfigOverrides;
import com.fenlerel.android.ui.DeviceUtils;
import app.lambda.DelegatingCallback;
import app.lambda.DialogClickListener;
import hints.HintView;
import app.lambda.ShowcaseClickListener;
import app.lambda.ShowcaseListener;
import app.functions2.PopupAnchor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.content.SharedPrefsUtils;

public final class ShowcaseManager implements ShowcaseListener {

    /**
     * Read once at class load; when set, both branches of show give the overlay shot id -1 instead
     * of its type.
     */
    public static final boolean debugEnabled =
            ConfigOverrides.getBoolean("ShowcaseManagerDebug");

    /**
     * Also fixed at class load; when true, show builds no overlay and tells the caller's listener
     * the step was shown.
     */
    public static final boolean hintsDisabled =
            ConfigOverrides.getBoolean("disableHintFeatures") ||
                    DeviceUtils.isTelevision();
    /**
     * Current overlay: set by show, cleared in onShowEnd, read by dismiss and onTargetClicked.
     */
    public ShowcaseView showcaseView;
    /**
     * Colour captured in onHide and written back in onShowEnd; it holds 0 if the window was null
     * at capture.
     */
    @ColorInt public int savedStatusBarColor;

    public final void dismiss(final boolean animated) {
        if (showcaseView != null) {
            if (animated) {
                showcaseView.hide(true);
            } else {
                showcaseView.hide(false);
            }
        }
    }

    @Override
    public final void onStep(int step, boolean wasShown) {
        // Only steps reported as shown are persisted, under "hasShot" plus the step number in the
        // "showcase_internal" store, so step 3 sets hasShot3 to true; a false report leaves the
        // store untouched.
        if (wasShown) {
            SharedPrefsUtils.h("showcase_internal", "hasShot" + step, true);
        }
    }

    @Override
    public final void onShowStart(final ShowcaseView showcaseView) {

    }

    @Override
    public final void onShowEnd(ShowcaseView showcaseView) {
        // Dropping the reference turns later dismiss and onTargetClicked calls into no-ops.
        this.showcaseView = null;

        // The context is cast to Activity, so the overlay must have been built from one, as show
        // does.
        Activity activity = (Activity)showcaseView.getContext();
        @ColorInt int color = savedStatusBarColor;
        Window window = activity.getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    @Override
    public final void onHide(ShowcaseView showcaseView) {
        Activity activity = (Activity) showcaseView.getContext();

        Window window = activity.getWindow();
        // With no window, the saved colour and the darkened colour both fall back from 0.
        @ColorInt int color = window != null ? window.getStatusBarColor() : 0;
        savedStatusBarColor = color;

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling the HSV value by 0.6 darkens without shifting hue: opaque red 0xFFFF0000 becomes
        // 0xFF990000, since 255 × 0.6 = 153. HSVToColor returns an opaque colour, so any
        // translucency in the original is lost.
        hsv[2] *= 0.6f; // value component
        @ColorInt int newColor = Color.HSVToColor(hsv);

        Window newWindow = activity.getWindow();
        if (newWindow != null) {
            newWindow.setStatusBarColor(newColor);
        }
    }

    public final void onTargetClicked(PopupAnchor popupAnchor) {
        // Acts only while the anchor is valid and an overlay is live, using the overlay's last
        // recorded click point.
        if (popupAnchor.valid && showcaseView != null) {
            int touchX = showcaseView.getClickX();
            int touchY = showcaseView.getClickY();

            // With bounds (10,20)-(110,80), a click at (50,50) reaches the target and the overlay
            // is dismissed with animation, while a click at (200,50) does nothing.
            if (popupAnchor.getBounds().contains(touchX, touchY)) {
                View target = popupAnchor.viewProvider.invoke();
                if (target != null) {
                    // callOnClick runs only the attached click listener; a null target still leads
                    // to dismissal.
                    target.callOnClick();
                }
                dismiss(true);
            }
        }
    }

    public final void show(@NonNull ShowcaseAnchorTracker.AnchorProvider anchorProvider,
                    @NonNull Activity activity,
                    @NonNull String description,
                    @StringRes int buttonText,
                    final int showcaseType,
                    ShowcaseListener showcaseEventListener) {
        // The PopupAnchor and the tracker both read the same provider, so bounds, click routing
        // and position follow one view.
        PopupAnchor popupAnchor = new PopupAnchor(anchorProvider::getAnchorView);
        ShowcaseAnchorTracker showcaseCallback = new ShowcaseAnchorTracker();
        // The tracker's getOffset writes into this rectangle, so it must exist before the overlay
        // starts.
        showcaseCallback.visibleRect = new Rect();
        showcaseCallback.anchorProvider = anchorProvider;

        // Checked after the helpers are built, so with hints disabled they are discarded unused.
        if (hintsDisabled) {
            showcaseEventListener.onStep(showcaseType, true);
            return;
        }

        // Any previous overlay is hidden with animation before the new one replaces the stored
        // reference.
        if (showcaseView != null) {
            showcaseView.hide(true);
        }

        // Type 9 builds its bubble with the hide-action flag and, unlike types 2, 4 and 5, sends
        // overlay events to the caller's listener rather than this manager.
        boolean hideActionVisible = showcaseType == 9;

        // Types 2, 4, 5 and 9 get a circular highlight, all others a rectangular one.
        final boolean rectHighlight =
                showcaseType != 2 &&
                showcaseType != 4 &&
                showcaseType != 5 &&
                showcaseType != 9;

        // Circle branch: ACTION_BAR for types 2, 4 and 5, DEFAULT for 9; the circle type's radius
        // sizes both the style and the bubble.
        if (rectHighlight == false) {
            ShowcaseView.CircleType circleType;
            if (showcaseType == 2 ||
                showcaseType == 4 ||
                showcaseType == 5
                    )
            {
                circleType = ShowcaseView.CircleType.ACTION_BAR;

            } else if (showcaseType == 9) {

                circleType = ShowcaseView.CircleType.DEFAULT;
            } else {
                Debug.wtf();
                circleType = ShowcaseView.CircleType.DEFAULT;
            }

            ShowcaseView.Builder builder = new ShowcaseView.Builder(activity);
            activity.getResources();
            ShowcaseStyle style = new ShowcaseStyle(circleType);
            ShowcaseView showcase = builder.showcaseView;
            ShowcaseView.applyStyle(showcase, style);
            showcase.setTarget(showcaseCallback);
            // Only this manager's listener darkens and restores the status bar, so type 9 overlays
            // leave that to the caller's listener.
            showcase.setOnShowcaseEventListener(!hideActionVisible ? this : showcaseEventListener);

            BubbleView bubbleView = new BubbleView(circleType.getRadius(), activity, hideActionVisible);
            bubbleView.highlightType = BubbleView.HighlightType.CIRCLE;
            ((TextView) bubbleView.contentView.findViewById(2131362562)).setText(description);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(bubbleView.bubbleWidth, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View content = bubbleView.contentView;
            // The description is set first so the content is measured with it, at exactly the
            // bubble width and unbounded height; the resulting size is stored on the bubble before
            // it is attached.
            content.measure(widthSpec, heightSpec);
            bubbleView.measuredBubbleWidth = content.getMeasuredWidth();
            bubbleView.measuredBubbleHeight = content.getMeasuredHeight();
            ((Button) bubbleView.contentView.findViewById(2131362558)).setText(buttonText);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bubbleView.bubbleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            showcase.addView(bubbleView.contentView, params);
            showcase.setHintView(bubbleView);
            HintView hintView = showcase.hintView;
            if (hintView != null) {
                // The bubble's button gets the overlay's button listener, so pressing it acts like
                // the overlay's own button.
                View.OnClickListener listener = showcase.buttonClickListener;
                ((Button) ((BubbleView) hintView).contentView.findViewById(2131362558)).setOnClickListener(listener);
            }
            // Debug mode forces shot id -1; otherwise the type also serves as the shot id.
            ShowcaseView.setShotId(showcase, debugEnabled ? -1 : showcaseType);
            ShowcaseView.prepare(showcase);
            showcase.setClickable(true);

            showcaseView = builder.build();
            // The size provider and the click listener share the same PopupAnchor, and the click
            // listener also gets this manager.
            showcaseView.setShowcaseAnchorSizeProvider(new DelegatingCallback(popupAnchor, 0));
            showcaseView.setOnClickListener(new ShowcaseClickListener(0, this, popupAnchor));
            return;
        }

        // Type 6 always gets shot id -1, as does every type in debug mode.
        int overriddenType = debugEnabled ? -1 : showcaseType;
        if (showcaseType == 6) {
            overriddenType = -1;
        }

        // An invalid anchor stops show before any view is built, and the caller's listener is told
        // the step was not shown.
        if (!popupAnchor.valid) {
            showcaseEventListener.onStep(showcaseType, false);
            return;
        }

        // RectType.INSTANCE is one shared object; each call overwrites its size, background and
        // padding, so these must be set before the style and bubble read them below.
        ShowcaseView.RectType rectType = ShowcaseView.RectType.INSTANCE;

        Rect anchorRect = popupAnchor.getBounds();
        rectType.setHeight(anchorRect.height());
        rectType.setWidth(anchorRect.width());

        // Types 3, 6 and 7 get a background.
        boolean hasBackground =
                showcaseType == 3 ||
                showcaseType == 6 ||
                showcaseType == 7;

        rectType.setHasBackground(hasBackground);

        // Type 7 takes one dimension resource, type 8 gets no padding, and every other rectangular
        // type takes a second dimension resource.
        int padding;
        if (showcaseType == 7) {
            padding = BaseApplication.get().getResources().getDimensionPixelSize(2131166618);
        } else if (showcaseType != 8) {
            padding = BaseApplication.get().getResources().getDimensionPixelSize(2131165387);
        } else {
            padding = 0;
        }

        rectType.setPadding(padding);

        // The position fix is applied only for types 6, 7 and 8.
        boolean positionFix = showcaseType == 6 ||
                showcaseType == 7 ||
                showcaseType == 8;

        if (positionFix) {
            rectType.applyPositionFix();
        }

        // Bubble alignment is Start for type 7, Center for type 8 and Default otherwise.
        BubbleView.BubbleHorizontalAlignment horizontalAlignment = BubbleView.BubbleHorizontalAlignment.Default;

        if (showcaseType == 7) {
            horizontalAlignment = BubbleView.BubbleHorizontalAlignment.Start;
        } else if (showcaseType == 8) {
            horizontalAlignment = BubbleView.BubbleHorizontalAlignment.Center;
        }

        ShowcaseView.Builder builder = new ShowcaseView.Builder(activity);

        activity.getResources();
        // The no-argument style is filled from the RectType values just set, so its padding,
        // offset, highlight flag and radius follow this anchor's bounds.
        ShowcaseStyle style = new ShowcaseStyle();
        style.padding = rectType.getPadding();
        style.offsetY = rectType.getOffset();
        style.highlightEnabled = rectType.isHighlightEnabled();
        style.radius = rectType.getRadius();

        ShowcaseView showcase = builder.showcaseView;
        ShowcaseView.applyStyle(showcase, style);
        showcase.setTarget(showcaseCallback);
        showcase.setOnShowcaseEventListener(showcaseEventListener);

        // Unlike the circle branch, the bubble is sized from the rectangle's highlight size, and
        // it gets the RectType offset as its x offset and the padding as its bottom margin.
        BubbleView bubbleView = new BubbleView(rectType.getHighlightSize(), activity, false);
        bubbleView.highlightType = BubbleView.HighlightType.RECT;
        bubbleView.xOffset = rectType.getOffset();
        bubbleView.bottomMargin = rectType.getPadding();
        ((TextView) bubbleView.contentView.findViewById(2131362562)).setText(description);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(bubbleView.bubbleWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View content = bubbleView.contentView;
        content.measure(widthSpec, heightSpec);
        bubbleView.measuredBubbleWidth = content.getMeasuredWidth();
        bubbleView.measuredBubbleHeight = content.getMeasuredHeight();
        ((Button) bubbleView.contentView.findViewById(2131362558)).setText(buttonText);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bubbleView.bubbleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        showcase.addView(bubbleView.contentView, params);
        bubbleView.horizontalAlignment = horizontalAlignment;
        showcase.setHintView(bubbleView);
        HintView hintView = showcase.hintView;
        if (hintView != null) {
            View.OnClickListener listener = showcase.buttonClickListener;
            ((Button) ((BubbleView) hintView).contentView.findViewById(2131362558)).setOnClickListener(listener);
        }

        ShowcaseView.setShotId(showcase, overriddenType);
        ShowcaseView.prepare(showcase);
        showcase.setClickable(true);

        // Only type 6 blocks touches to the views beneath and hides when touched outside.
        if (showcaseType == 6) {
            showcase.setBlocksTouches(true);
            showcase.setHideOnTouchOutside(true);
        }

        showcaseView = builder.build();
        showcaseView.setShowcaseAnchorSizeProvider(new DelegatingCallback(popupAnchor, 0));
        // Rectangular overlays route clicks through a DialogClickListener, while circular ones use
        // a ShowcaseClickListener.
        showcaseView.setOnClickListener(new DialogClickListener(0, this, popupAnchor));
    }
}
