/*
 * Draws a bitmap as a circle that fills the smaller side of its bounds, cropping the bitmap like a
 * cover fit. draw computes the scaled target rectangle, maps the whole bitmap onto it with a
 * shader matrix, and paints a circle with that shader, so only the part of the bitmap inside the
 * circle appears.
 */
package app.connect;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.util2.DimensionUtils;

public class CircleBitmapDrawable extends Drawable {

    /**
     * The constructor always overwrites these 75 dp defaults. The stored sizes are only reported
     * as the intrinsic size; drawing uses the bounds.
     */
    public int height = DimensionUtils.dpToPx(75f), width = DimensionUtils.dpToPx(75f);
    public Bitmap bitmap;

    public CircleBitmapDrawable(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }


    @Override
    public void draw(Canvas canvas) {

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        float w = bitmapWidth;
        float h = bitmapHeight;

        float rw;
        float rh;

        // Fits the relatively shorter side to the bounds. For example, bounds of 100x100 and a
        // 300x150 bitmap give rh 100 and rw 200, so dest spans -50 to 150 horizontally and the
        // circle of radius 50 shows the middle half.
        if (w / h > (float)getBounds().width() / getBounds().height()) {
            rh = getBounds().height();
            rw =  w * rh / h;
        } else {
            rw = getBounds().width();
            rh =  h * rw / w;
        }

       RectF src = new RectF(0, 0, w, h);
       RectF dest = new RectF(getBounds().centerX() - rw / 2f, getBounds().centerY() - rh/2f, getBounds().centerX() + rw / 2f, getBounds().centerY() + rh/2f);


        Paint paint = new Paint();


        Matrix shaderMatrix = new Matrix();
        float[] srcCorners=new float[8];
        float[] destCorners=new float[8];

        srcCorners[0]= src.left;
        srcCorners[1]=src.top;
        srcCorners[2]= src.right;
        srcCorners[3]=src.top;
        srcCorners[4]= src.right;
        srcCorners[5]=src.bottom;
        srcCorners[6]=src.left;
        srcCorners[7]=src.bottom;

        destCorners[0]= dest.left;
        destCorners[1]=dest.top;
        destCorners[2]= dest.right;
        destCorners[3]=dest.top;
        destCorners[4]= dest.right;
        destCorners[5]=dest.bottom;
        destCorners[6]=dest.left;
        destCorners[7]=dest.bottom;

        // Mapping four corners onto four corners of axis-aligned rectangles gives a pure scale and
        // translate, which places the shader's bitmap exactly on dest; cover scaling keeps the
        // circle inside dest, so the CLAMP edges are not reached.
        shaderMatrix.setPolyToPoly(srcCorners, 0, destCorners, 0, 4);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        paint.getShader().setLocalMatrix(shaderMatrix);

        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), Math.min(getBounds().width(), getBounds().height())/2, paint);

    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }
}
