/*
 * Draws a wrapped drawable at a fixed size, centred in whatever bounds this drawable is given.
 * Every setBounds call recomputes the inner bounds, but the constructor does not, so nothing is
 * placed until bounds are set.
 */
package app.popup;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CenteredDrawable extends Drawable
{
    public Drawable drawable;
    public int width, height;

    public CenteredDrawable(Drawable drawable, int width, int height)
    {
        this.drawable = drawable;
        this.width = width;
        this.height = height;
    }

    /**
     * Example: bounds 0,0,100,60 with width 40 and height 20 give inner bounds 30,20,70,40. Odd
     * sizes lose a pixel to integer halving.
     */
    public void recenterBounds()
    {
        Rect rect = getBounds();
        int halfWidth = width / 2;
        int left = rect.centerX() - halfWidth;
        int top = rect.centerY() - height / 2;
        drawable.setBounds(left, top, left + width, top + height);
    }

    @Override
    public void setBounds(@NonNull Rect bounds)
    {
        super.setBounds(bounds);
        recenterBounds();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        super.setBounds(left, top, right, bottom);
        recenterBounds();
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha)
    {
        // do nothing...
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
        // do nothing...
    }

    @Override
    public int getOpacity()
    {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }
}
