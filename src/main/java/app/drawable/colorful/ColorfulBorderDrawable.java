/*
 * Draws the rounded border drawable coloured in four blocks. The border is rendered into one
 * offscreen bitmap and the blocks into another. The blocks are then composited onto the border
 * with SRC_IN, so colour shows only where the border has pixels. setBounds sizes the border and
 * recreates both bitmaps. draw repaints both each time and copies the result to the bounds'
 * top-left corner.
 */
package app.drawable.colorful;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

/**
 * Can draw a 4 colored broken rectangle with support for Alpha.
 */
public final class ColorfulBorderDrawable extends Drawable {

    public static final class Companion {}
    public static final Companion Companion = new Companion();

    public final Paint maskPaint = new Paint();
    public Bitmap borderBitmap;
    public Bitmap rectanglesBitmap;
    public final Canvas borderCanvas = new Canvas();
    public final Canvas rectanglesCanvas = new Canvas();
    public final Paint fillPaint = new Paint();
    public final Drawable borderDrawable;

    public ColorfulBorderDrawable() {
        // SRC_IN keeps the block colours only inside the border's pixels, taking coverage from the
        // border.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        borderDrawable = ContextCompat.getDrawable(BaseApplication.get(), R.drawable.colorful_rounded_drawable_border);

        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void createBitmaps(int width, int height) {
        // Zero or negative sizes keep the previous bitmaps. draw skips empty bounds, so it never
        // runs before setBounds has made the bitmaps.
        if (width <= 0 || height <= 0)
            return;
        borderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        borderCanvas.setBitmap(borderBitmap);
        rectanglesBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        rectanglesCanvas.setBitmap(rectanglesBitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBounds().isEmpty())
            return;
        // Clearing first stops the previous frame's composite from remaining under the new one.
        borderCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (borderDrawable != null)
            borderDrawable.draw(borderCanvas);

        int width = getBounds().width();
        int height = getBounds().height();
        // The blocks are fractions of the size. For 100 by 100: dark blue 0..60 by 0..60, light
        // blue 60..100 by 0..40, red 0..70 by 60..100, green 70..100 by 40..100. That leaves the
        // square 60..70 by 40..60 unpainted.
        float widthWeighted = 0.6f * width;
        float heightWeighted = 0.6f * height;

        rectanglesCanvas.drawColor(Color.TRANSPARENT);
        fillPaint.setColor(0xff0d7eb9);
        rectanglesCanvas.drawRect(0, 0, widthWeighted, heightWeighted, fillPaint);
        fillPaint.setColor(0xff23a1d7);
        rectanglesCanvas.drawRect(widthWeighted, 0, width, 0.4f * height, fillPaint);
        fillPaint.setColor(0xffd14141);
        rectanglesCanvas.drawRect(0, heightWeighted, 0.7f * width, height, fillPaint);
        fillPaint.setColor(0xff23b746);
        rectanglesCanvas.drawRect(0.7f * width, 0.4f * height, width, height, fillPaint);

        // The mask paint's alpha applies here, so setAlpha fades the coloured border; the final
        // copy below uses no paint.
        borderCanvas.drawBitmap(rectanglesBitmap, 0, 0, maskPaint);
        canvas.drawBitmap(borderBitmap, getBounds().left, getBounds().top, null);
    }

    @Override
    public void setAlpha(int alpha) {
        // An unchanged alpha skips the redraw request.
        if (maskPaint.getAlpha() == alpha)
            return;
        maskPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        // The border is laid out from 0,0 because it is drawn into the offscreen bitmap, which
        // draw places at the bounds' left and top.
        if (borderDrawable != null)
            borderDrawable.setBounds(0, 0, bounds.width(), bounds.height());
        createBitmaps(bounds.width(), bounds.height());
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (borderDrawable != null)
            borderDrawable.setBounds(0, 0, right - left, bottom - top);
        createBitmaps(right - left, bottom - top);
    }

    @Override
    public int getAlpha() {
        return maskPaint.getAlpha();
    }

    /**
     * Colour filters are ignored.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
