/*
 * Empty view whose height follows the top system window inset: the larger of that inset and 24dp,
 * plus 16dp. Below API 23, or while the root insets are null, the normal measurement is kept.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.Nullable;

import app.util2.DimensionUtils;

public class TopInsetView extends View {
    public TopInsetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets windowInsets = getRootWindowInsets();
            if (windowInsets != null) {
                getMeasuredHeight();
                int insetTop = windowInsets.getSystemWindowInsetTop();
                int minim = DimensionUtils.dpToPx(24.0F);
                // Example: if dpToPx(24) gives 48 and dpToPx(16) gives 32, a 40px inset is raised
                // to 48 and the height becomes 48 + 32 = 80px.
                insetTop = Math.max(insetTop, minim);
                int additionalHeight = DimensionUtils.dpToPx(16.0F);
                int measuredHeight = insetTop + additionalHeight;
                setMeasuredDimension(getMeasuredWidth(), measuredHeight);
            }
        }
    }
}
