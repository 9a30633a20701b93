/*
 * Holds the paints, shape settings and background color that ShowcaseView uses to cut the
 * highlight out of its overlay bitmap.
 */
package com.fenlerel.showcase;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import showcase.ui.ShowcaseObserver;

public final class ShowcaseDrawer implements ShowcaseObserver {
    public final Paint clearPaint = new Paint();
    public final Paint bitmapPaint;
    public float radius;
    public boolean roundedRect;
    public int width;
    public int height;

    public ShowcaseDrawer() {
        // White with zero alpha under MULTIPLY; dispatchDraw paints the cutout shape with this
        // paint.
        clearPaint.setColor(0xffffff);
        clearPaint.setAlpha(0);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        clearPaint.setAntiAlias(true);
        bitmapPaint = new Paint();
    }

    public int backgroundColor;
}
