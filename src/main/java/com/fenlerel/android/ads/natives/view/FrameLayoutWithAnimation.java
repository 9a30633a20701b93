/*
 * A FrameLayout that, when its execute callback fires, pads itself by 2 dp at the bottom only and
 * applies the same insets to layer 1 of its background if that is an AdManager.AdLayerDrawable; it
 * also runs an optional Runnable on each attach to a window.
 */
package com.fenlerel.android.ads.natives.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.DimensionUtils;
import com.fenlerel.android.ads.AdManager;
import com.fenlerel.monetization.ActionCallback;

public class FrameLayoutWithAnimation extends FrameLayout implements ActionCallback {
    public Runnable attachedRunnable = null;
    public boolean topInset = true;
    public boolean bottomInset = true;


    public FrameLayoutWithAnimation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void execute() {
        // Both flags are overwritten on every call, so top always ends as 0 and bottom as 2 dp.
        topInset = false;
        bottomInset = true;
        Drawable adLayerDrawable = getBackground();
        // Any other background leaves padding and layer insets untouched.
        if (adLayerDrawable instanceof AdManager.AdLayerDrawable) {
            //Size
            int inset = DimensionUtils.dpToPx(2.0F);
            int top = (topInset ? inset : 0);
            int bottom = (bottomInset ? inset : 0);
            setPadding(0, top, 0, bottom);

            //Background
            ((AdManager.AdLayerDrawable) adLayerDrawable).setLayerInset(1, 0, top, 0, bottom);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after super, and again on every re-attach.
        if (attachedRunnable != null)
            attachedRunnable.run();
    }

    public void setAttachedToWindowRunnable(Runnable attachedRunnable) {
        this.attachedRunnable = attachedRunnable;
    }
}
