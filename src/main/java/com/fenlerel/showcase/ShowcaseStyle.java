/*
 * Holds the drawing values for a showcase highlight: a mask paint for the highlighted area, plus
 * padding, offsets, radius and a highlight flag. The circle constructor takes its radius from the
 * circle type and turns the highlight off. The plain constructor leaves those fields for the
 * caller to fill.
 */
package com.fenlerel.showcase;

import hints.AnalyticsEvent;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.NonNull;

public final class ShowcaseStyle implements AnalyticsEvent {
    public final Paint maskPaint = new Paint();
    public int offsetX;
    public int offsetY;
    public int padding;
    public float radius;
    public boolean highlightEnabled;

    public final Paint paint;

    public ShowcaseStyle() {
        // Fully transparent paint in MULTIPLY mode for the highlighted area.
        maskPaint.setColor(0xFFFFFF);
        maskPaint.setAlpha(0);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        maskPaint.setAntiAlias(true);
        paint = new Paint();
    }

    public ShowcaseStyle(@NonNull ShowcaseView.CircleType circleType) {
        this();
        radius = circleType.getRadius();
        // Circular styles never enable the highlight flag, whatever the circle type.
        highlightEnabled = false;
    }

}
