/*
 * Image view that tints itself with the icon color using SRC_IN in a light theme when makeWhite or
 * useThemeTint is set, and clears any tint in a dark theme. It never asks its parents to scroll it
 * into view.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.entries.PurchaseUtils;
import app.connect.ThemeUtils;

import com.fenlerel.android.ui.slowstufflist.SizeTellingImageView;
import com.fenlerel.soldatra.R;

public class ImageViewThemed extends SizeTellingImageView {

    public boolean makeWhite;
    public boolean useThemeTint;

    public final void applyTint() {
        if(ThemeUtils.isDarkTheme(getContext())) {
            setColorFilter(null);
        } else {
            if (makeWhite || useThemeTint) {
                setColorFilter(getContext().getResources().getColor(R.color.ms_iconColor), PorterDuff.Mode.SRC_IN);
            } else {
                setColorFilter(null);
            }
        }
    }

    public final void resetTint () {
        useThemeTint = false;
        makeWhite = false;
        applyTint();
        invalidate();
    }

    @Override
    public final boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }

    public ImageViewThemed(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads index 0 of the attribute set, defaulting to true, and tints right away;
            // without attrs both flags stay false and no tint is applied here.
            useThemeTint = getContext ().obtainStyledAttributes (attrs, PurchaseUtils.alwaysWhiteAttrs).getBoolean(0, true);
            applyTint();
        }
    }

    public void setMakeWhite(boolean whiteMode) {
        // The call is ignored when the value is unchanged or theme tinting is on, since theme
        // tinting already applies the same tint.
        if(makeWhite == whiteMode || useThemeTint) {
            return;
        }

        makeWhite = whiteMode;
        applyTint();
        invalidate();
    }
}
