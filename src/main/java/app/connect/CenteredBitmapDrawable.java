/*
 * Draws a bitmap scaled to cover its bounds, centered and cropped, with partial alpha over a black
 * fill of the canvas.
 */
package app.connect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class CenteredBitmapDrawable extends BitmapDrawable {

    public CenteredBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }
    

    /**
     * Returning -1 here and for the height reports no intrinsic size, so the drawable takes
     * whatever bounds its host gives it.
     */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

	@Override
    public void draw(Canvas canvas) {

        Bitmap b = this.getBitmap();

        float w = getBounds().width();
        float h = getBounds().height();
        float rw = w;
        float rh = h;

        // Cover scaling fits the relatively shorter side and lets the other overflow. For example,
        // bounds of 100x100 and a 200x100 bitmap give rw 200 and rh 100, so dest runs from -50 to
        // 150 horizontally and the outer halves are clipped.
        if ((float) b.getWidth() / b.getHeight() > rw / rh) {
            rw = h * b.getWidth() / b.getHeight();
        } else {
            rh = w * b.getHeight() / b.getWidth();
        }

        Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
        RectF dest = new RectF(getBounds().centerX() - rw / 2f, getBounds().centerY() - rh / 2f, getBounds().centerX() + rw / 2f, getBounds().centerY() + rh/2f);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setAlpha(143);

        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(this.getBitmap(), src, dest, paint);


    }
}
