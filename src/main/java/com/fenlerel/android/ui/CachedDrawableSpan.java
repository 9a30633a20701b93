/*
 * An image span that holds its drawable through a weak reference and draws it centred vertically
 * in the line, shrinking it to a line-height square when it is taller. Both getSize and draw fetch
 * the drawable through getCachedDrawable. getSize reports the right edge of the drawable's current
 * bounds as the span width and takes the line metrics from the paint.
 */
package com.fenlerel.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class CachedDrawableSpan extends ImageSpan {
    public WeakReference<Drawable> cachedDrawable;

    public CachedDrawableSpan(Drawable drawable) {
        super(drawable, 0);
    }

    /**
     * Returns the cached drawable while it is still reachable. If the weak reference was never set
     * or has been cleared, it calls getDrawable again and caches the new result.
     */
    public final Drawable getCachedDrawable() {
        Reference<Drawable> weakDrawable = cachedDrawable;
        Drawable d = (weakDrawable != null) ? weakDrawable.get() : null;

        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public final void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getCachedDrawable();
        int height = bottom - top;
        // Only a drawable taller than the line is resized, to height by height; a shorter one
        // keeps its bounds.
        if (drawable.getIntrinsicHeight() > height) {
            drawable.setBounds(0, 0, height, height);
        }
        // Saving first lets restore undo the translation, so later drawing on the same canvas is
        // not shifted.
        canvas.save();
        // Example: top 0, bottom 60 and bounds bottom 40 give transY 10.
        int transY = top + (height - drawable.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start,
                             int end,
                             Paint.FontMetricsInt fm) {
        Drawable drawable = getCachedDrawable();
        Rect rect = drawable.getBounds();
        // Copying the paint's own metrics keeps the line height that of the text, so the image
        // does not enlarge the line.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }

        // The width follows whatever bounds the cached drawable holds now, including any square
        // size that draw set on it earlier.
        return rect.right;
    }
}
