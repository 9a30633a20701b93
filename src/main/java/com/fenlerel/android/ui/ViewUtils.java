/*
 * Static view helpers: visibility toggles that report whether anything changed, and checks that
 * walk a view's parents up to the activity content view. Others look up the activity of a context,
 * force layout or set the enabled state over a whole view tree, set text or strike-through, break
 * text at its middle, test the screen aspect ratio and fade a view in. Many public methods are
 * aliases of show, hideGone, hideInvisible, setVisibleOrGone, setTextIfNotEmpty or
 * isAspectRatioAbove.
 */
package com.fenlerel.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.fenlerel.soldatra.R;

public final class ViewUtils {
    public static final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();

    public static void forceLayoutRecursive(View view) {
        // forceLayout only marks a view for a new layout pass; the recursion marks every
        // descendant too, so their cached measurements are redone on the next layout.
        view.forceLayout();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            forceLayoutRecursive(group.getChildAt(i));
        }
    }

    @Nullable
    public static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; a theme wrapper around an
        // activity yields that activity, while a chain that ends at a context that is not a
        // wrapper yields null.
        while (!(context instanceof Activity)) {
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public static View findContentView(View view) {
        Context context = view.getContext();
        View decorView;
        // Only a view whose context is itself an Activity is looked up; a view with a wrapped
        // context gets null here even though findActivity could unwrap it.
        if (context instanceof Activity) {
            decorView = findActivity(context).getWindow().getDecorView();
            if (decorView != null) {
                View content = decorView.findViewById(android.R.id.content);
                if (content != null) {
                    return content;
                }
            }
        } else {
            decorView = null;
        }
        // When the content view is missing, the decor view is returned instead.
        return decorView;
    }

    /**
     * Splits the text in two lines at the whitespace nearest to its middle.
     * Returns null if the text has no suitable whitespace.
     */
    public static CharSequence insertLineBreak(CharSequence text) {
        if (text == null) {
            return null;
        }
        int length = text.length();
        if (length != 0) {
            // Scans outward from the middle and checks the forward index before the backward one,
            // so of two equally near spaces the later wins. For "ab cd ef" (length 8) forward
            // starts at 4 and backward at 3; neither is a space, then forward 5 is, giving "ab cd"
            // and "ef".
            int forward = length / 2;
            int backward = (length - 1) / 2;
            NoTextWatcherSpannableStringBuilder builder = new NoTextWatcherSpannableStringBuilder();
            // Index 0 is never checked, so texts of length 1 or 2 skip the loop and return null,
            // as an empty text does.
            while (backward > 0 && forward < length) {
                if (Character.isWhitespace(text.charAt(forward))) {
                    builder.append(text.subSequence(0, forward));
                    builder.append(System.getProperty("line.separator"));
                    builder.append(text.subSequence(forward + 1, length));
                    builder.suppressTextWatchers = false;
                    return builder;
                }
                if (Character.isWhitespace(text.charAt(backward))) {
                    builder.append(text.subSequence(0, backward));
                    builder.append(System.getProperty("line.separator"));
                    builder.append(text.subSequence(backward + 1, length));
                    builder.suppressTextWatchers = false;
                    return builder;
                }
                forward++;
                backward--;
            }
        }
        return null;
    }

    public static void setTextIfNotEmpty(TextView tView, CharSequence text) {
        // Null or empty text keeps the current text instead of clearing it.
        if (!TextUtils.isEmpty(text)) {
            tView.setText(text);
        }
    }

    public static void setStrikeThrough(@NonNull TextView textView, boolean value) {
        int paintFlags = textView.getPaintFlags();
        // Sets or clears only the strike-through bit and keeps the other paint flags.
        textView.setPaintFlags(value ? paintFlags | Paint.STRIKE_THRU_TEXT_FLAG : paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Returns true only when the visibility actually changed; a null view returns false.
     */
    public static boolean setVisibleOrGone(@Nullable View view, boolean visible) {
        if (visible) {
            return show(view);
        }
        return hideGone(view);
    }

    public static boolean hideGone(@Nullable View view) {
        // GONE removes the view from layout, unlike hideInvisible, which keeps its space.
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public static boolean hideInvisible(@Nullable View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    public static boolean show(@Nullable View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public static boolean isEffectivelyVisible(@Nullable View view) {
        if (view == null) {
            return false;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        View content = findContentView(view);
        // Walks ancestors up to, but not including, the content view, so ancestors above it go
        // unchecked. A parent that is not a View is skipped by the instanceof test. If the content
        // view is null the walk runs to the top.
        for (ViewParent parent = view.getParent(); parent != null && parent != content; parent = parent.getParent()) {
            if (parent instanceof View && ((View) parent).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEffectivelyEnabled(View view) {
        if (view == null) {
            return false;
        }
        // Same walk as isEffectivelyVisible, but the view and every checked ancestor must also be
        // enabled.
        if (view.getVisibility() == View.VISIBLE && view.isEnabled()) {
            View content = findContentView(view);
            for (ViewParent parent = view.getParent(); parent != null && parent != content; parent = parent.getParent()) {
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    if (parentView.getVisibility() != View.VISIBLE || !parentView.isEnabled()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isTallScreen(Configuration config) {
        // A 400 x 800 dp screen gives 800 / 400 = 2.0 > 1.85, so true; 411 x 731 gives about 1.78,
        // so false. The division is in double, so a zero short side gives infinity (true) and two
        // zero sides give NaN (false).
        return (double) Math.max(config.screenWidthDp, config.screenHeightDp)
                / Math.min(config.screenWidthDp, config.screenHeightDp) > 1.85;
    }

    public static void fadeIn(View view) {
        // Views that are already visible are left alone, so a repeated call does not restart the
        // fade.
        if (view.getVisibility() != View.VISIBLE) {
            // Alpha drops to 0 before the view turns visible at animation start, so no frame shows
            // it fully opaque.
            view.setAlpha(0.0F);
            view.animate().alpha(1.0F)
                    .setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public static void showActivationError(Activity activity) {
        if (activity != null) {
            // The toast uses the activity as its context before the activity closes; a null
            // activity does nothing.
            Toast.makeText(activity, activity.getString(R.string.activation_error), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    // The same helpers under the names that the callers use.

    public static boolean show2(@Nullable View view) {
        return show(view);
    }

    public static boolean setVisible(@Nullable View view) {
        return show(view);
    }

    /**
     * With false the view becomes GONE, not INVISIBLE.
     */
    public static boolean setVisible(@Nullable View view, boolean visible) {
        return setVisibleOrGone(view, visible);
    }

    public static boolean showIf(@Nullable View view, boolean visible) {
        return setVisibleOrGone(view, visible);
    }

    public static boolean hide(@Nullable View view) {
        return hideGone(view);
    }

    public static boolean setGone(@Nullable View view) {
        return hideGone(view);
    }

    public static boolean makeGone(@Nullable View view) {
        return hideGone(view);
    }

    public static boolean setInvisible(@Nullable View view) {
        return hideInvisible(view);
    }

    public static void setText(TextView tView, CharSequence text) {
        setTextIfNotEmpty(tView, text);
    }

    /**
     * Enables or disables the view and everything inside it.
     */
    public static void setEnabled(@Nullable View view, boolean enabled) {
        // Every descendant gets the same state, so enabling also overrides a child that was
        // disabled on its own.
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * The long screen side divided by the short one is above the given ratio.
     */
    public static boolean isAspectRatioAbove(Configuration config, double ratio) {
        // isTallScreen is this test with the ratio fixed at 1.85.
        return (double) Math.max(config.screenWidthDp, config.screenHeightDp)
                / Math.min(config.screenWidthDp, config.screenHeightDp) > ratio;
    }

    public static boolean checkAspectRatio(Configuration config, double ratio) {
        return isAspectRatioAbove(config, ratio);
    }

    /**
     * A screen whose view could not be made (e.g. no WebView on the device) is closed.
     */
    public static void onViewCreationFailed(@Nullable Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Like the other aliases, these return whether the visibility changed.
     */
    public static boolean visible(@Nullable View view) {
        return show(view);
    }

    public static boolean gone(@Nullable View view) {
        return hideGone(view);
    }

    public static boolean invisible(@Nullable View view) {
        return hideInvisible(view);
    }
}
